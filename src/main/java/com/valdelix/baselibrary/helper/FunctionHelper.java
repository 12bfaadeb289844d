package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拍照、录像（Motion-JPEG）、缩放、VR、画面翻转。当前的 GLFrameRenderer 由 BaseFilterActivity 设置。
 */
public class FunctionHelper {

    private static GLFrameRenderer glFrameRenderer;

    // 拍照和录像共用一个后台线程
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "FunctionHelper");
            t.setDaemon(true);
            return t;
        }
    });

    private static volatile boolean recording;
    private static volatile MediaPixel videoPixel;
    private static OutputStream videoOut;//只在 worker 中使用
    private static final AtomicBoolean writing = new AtomicBoolean();

    public static void setRenderer(GLFrameRenderer renderer) {
        glFrameRenderer = renderer;
    }

    public static void photograph(Activity a, OnPhotographListener l) {
        photograph(a, MediaPixel.getDefault(), l);
    }

    public static void photograph(final Activity a, final MediaPixel pixel, final OnPhotographListener l) {
        final GLFrameRenderer renderer = glFrameRenderer;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = renderer.getFrameBitmap();
                if (frame == null) {
                    return;//还没有画面
                }
                final String path = BaseApplication.SAVE_PATH + "/IMG_" + time("yyyyMMdd_HHmmss_SSS") + ".jpg";
                try (OutputStream out = new FileOutputStream(path)) {
                    writeJpeg(frame, pixel, out);
                } catch (IOException e) {
                    LogUtils.e("photograph", e);
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        l.onSuccess();
                        ((BaseFilterActivity) a).onCbData(0, path.getBytes(), 0);
                    }
                });
            }
        });
    }

    /**
     * 录像到 SAVE_PATH/VID_*.mjpeg，JPEG 帧一个接一个；写入忙时来的帧丢掉。无声音。
     */
    public static void recordByGL(Activity a, boolean start, boolean audio, MediaPixel pixel, final OnRecordListener l) {
        if (start) {
            videoPixel = pixel;
            final File file = new File(BaseApplication.SAVE_PATH, "VID_" + time("yyyyMMdd_HHmmss") + ".mjpeg");
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoOut = new BufferedOutputStream(new FileOutputStream(file));
                    } catch (IOException e) {
                        LogUtils.e("record", e);
                        return;
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            l.onStart();
                        }
                    });
                }
            });
            recording = true;
        } else {
            recording = false;
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (videoOut != null) videoOut.close();
                    } catch (IOException e) {
                        LogUtils.e("record", e);
                    }
                    videoOut = null;
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            l.onStop();
                        }
                    });
                }
            });
        }
    }

    /**
     * 相机线程每来一帧调用一次：录像时把最新一帧写进视频
     */
    public static void onNewFrame() {
        if (!recording || !writing.compareAndSet(false, true)) {
            return;
        }
        final GLFrameRenderer renderer = glFrameRenderer;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap frame = renderer.getFrameBitmap();
                    if (videoOut != null && frame != null) {
                        writeJpeg(frame, videoPixel, videoOut);
                    }
                } catch (IOException e) {
                    LogUtils.e("record", e);
                } finally {
                    writing.set(false);
                }
            }
        });
    }

    public static void setZoomScale(float scale) {
        glFrameRenderer.setZoomScale(scale);
    }

    public static void switchVRMode(OnSwitchVRModeListener l) {
        if (glFrameRenderer.switchVRMode()) {
            l.onOpen();
        } else {
            l.onClose();
        }
    }

    public static void switchRev() {
        glFrameRenderer.switchRev();
    }

    private static void writeJpeg(Bitmap frame, MediaPixel pixel, OutputStream out) throws IOException {
        Bitmap scaled = Bitmap.createScaledBitmap(frame, pixel.getWidth(), pixel.getHeight(), true);
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
    }

    private static String time(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
