/*
 * Plays short raw-resource sounds through one shared, lazily created SoundPool limited to 4
 * streams. The first call for a resource only loads it, and the load listener plays it when
 * loading finishes. Later calls play the stored sound id directly.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 播放短音效：一个 SoundPool，首次加载完成后播放，之后直接播放
 */
public class SoundPoolUtil {

    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray(); // raw id -> sound id

    public static synchronized void play(Context context, int rawResId) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Status 0 means a successful load; this is the path that plays a sound on its
                    // first request.
                    if (status == 0) {
                        pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                    }
                }
            });
        }
        // SparseIntArray returns 0 for an absent key, which here means not yet loaded.
        int soundId = soundIds.get(rawResId);
        if (soundId != 0) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        } else {
            soundIds.put(rawResId, soundPool.load(context, rawResId, 1));
        }
    }
}
