/*
 * Puts the gesture model from the assets into the app's private files directory once and gives its
 * absolute path. An existing file counts as a complete copy, because copyAsset only renames its
 * temporary file into place after the whole asset was written.
 */
package melratro.vison.com.ceshi.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * The gesture model: copied once from assets/hand/hand_model.dat to filesDir/hand_model.dat.
 */
public class HandRecUtils {

    private static final String HAND_FILE = "hand_model.dat";

    public static void initHandFile(Context context) {
        File out = new File(getHandFilePath(context));
        if (out.exists()) {
            return;
        }
        try {
            AssetsUtils.copyAsset(context, "hand/" + HAND_FILE, out);
        } catch (IOException e) {
            // A failed copy is only logged and the file stays absent, so the next call tries
            // again.
            LogUtils.e("拷贝手势模型失败", e);
        }
    }

    public static String getHandFilePath(Context context) {
        return new File(context.getFilesDir(), HAND_FILE).getAbsolutePath();
    }
}
