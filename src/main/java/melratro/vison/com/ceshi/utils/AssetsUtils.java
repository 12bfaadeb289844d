package melratro.vison.com.ceshi.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.WavFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melratro.vison.com.ceshi.mode.MusicBean;

/**
 * Music tracks: copied once from assets/music to getExternalFilesDir("music").
 */
public class AssetsUtils {

    private static final String MUSIC = "music";

    public static void initMusicFile(Context context) {
        File dir = context.getExternalFilesDir(MUSIC);
        try {
            for (String name : context.getAssets().list(MUSIC)) {
                File out = new File(dir, name);
                if (!out.exists()) {
                    copyAsset(context, MUSIC + "/" + name, out);
                }
            }
        } catch (IOException e) {
            LogUtils.e("拷贝音乐失败", e);
        }
    }

    /**
     * The copied .wav files by name; the name drops the extension, the duration comes from the
     * WAV header.
     */
    public static List<MusicBean> getMusicList(Context context) {
        List<MusicBean> list = new ArrayList<>();
        File[] files = context.getExternalFilesDir(MUSIC).listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (name.toLowerCase().endsWith(".wav")) {
                list.add(new MusicBean(file.getAbsolutePath(), name.substring(0, name.length() - 4), wavDurationMs(file)));
            }
        }
        return list;
    }

    /**
     * data chunk size * 1000 / byte rate of the fmt chunk; 0 if the header can't be read.
     */
    private static long wavDurationMs(File file) {
        try {
            return WavFile.read(file).getDurationMs();
        } catch (IOException e) {
            LogUtils.e("读取音乐时长失败", file, e);
        }
        return 0;
    }

    /**
     * Copies an asset to out through a temporary file, so a broken copy is never taken as done.
     */
    static void copyAsset(Context context, String asset, File out) throws IOException {
        File tmp = new File(out.getPath() + ".tmp");
        try (InputStream in = context.getAssets().open(asset); OutputStream os = new FileOutputStream(tmp)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
        if (!tmp.renameTo(out)) {
            throw new IOException("rename failed: " + out);
        }
    }
}
