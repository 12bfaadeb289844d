/*
 * Stores and reads single Serializable objects by key through Java serialization, one file per
 * key, with put overwriting. get builds a fresh instance on each call over the same directory, so
 * instances share files but no in-memory state.
 */
package melratro.vison.com.ceshi.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File cache: each key is one file in cacheDir/ACache holding a serialized object.
 */
public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            // A failed write is only logged, and the caller gets no signal.
            LogUtils.e("ACache put", key, e);
        }
    }

    /**
     * The stored object, or defaultValue when nothing (readable) is stored under key.
     */
    public Object getAsObject(String key, Object defaultValue) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return defaultValue;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            // Every exception is caught here, class-not-found included, so the caller cannot tell
            // a damaged file from a missing key.
            LogUtils.e("ACache get", key, e);
            return defaultValue;
        }
    }
}
