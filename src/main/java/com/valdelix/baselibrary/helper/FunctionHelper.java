/*
 * Static helpers behind the video screen's photo, recording, zoom, VR and flip controls. Photos
 * and video frames both come from the renderer's latest frame, scaled to a MediaPixel size and
 * JPEG-encoded. All file work runs on one single-thread worker in submission order, so a
 * recording's open, its frame writes and its close never overlap. Listeners are called back on the
 * main thread. The zoom, VR and flip calls forward to the renderer and need setRenderer to have
 * run.
 */
package com.valdelix.baselibrary.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.AviWriter;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.WavFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拍照、录像（AVI：MJPEG 和 PCM 声音）、缩放、VR、画面翻转。当前的 GLFrameRenderer 由 BaseFilterActivity 设置。
 */
public class FunctionHelper {

    /**
     * Set by BaseFilterActivity.onCreate; each capture reads whichever renderer was set last.
     */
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

    /**
     * Read by onNewFrame on the camera thread, hence volatile; it gates whether frames are queued
     * at all.
     */
    private static volatile boolean recording;
    private static volatile MediaPixel videoPixel;
    /**
     * Mic sample rate in Hz; with mono 16-bit samples one second is 44100 × 2 = 88200 bytes, the
     * buffer size used in open.
     */
    private static final int MIC_RATE = 44100;
    private static AviWriter videoOut;//只在 worker 中使用
    /**
     * True while one frame write is queued or running; frames that arrive meanwhile are dropped
     * instead of piling up on the worker.
     */
    private static final AtomicBoolean writing = new AtomicBoolean();

    public static void setRenderer(GLFrameRenderer renderer) {
        glFrameRenderer = renderer;
    }

    public static void photograph(Activity a, OnPhotographListener l) {
        photograph(a, MediaPixel.getDefault(), l);
    }

    public static void photograph(final Activity a, final MediaPixel pixel, final OnPhotographListener l) {
        // Captured now, so a later setRenderer does not change which screen the photo comes from.
        final GLFrameRenderer renderer = glFrameRenderer;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = renderer.getFrameBitmap();
                if (frame == null) {
                    return;//还没有画面
                }
                // Millisecond precision in the name keeps two photos taken within the same second
                // from sharing a file.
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
                        // a must be a BaseFilterActivity; it receives cmd 0 with the saved path as
                        // bytes.
                        l.onSuccess();
                        ((BaseFilterActivity) a).onCbData(0, path.getBytes(), 0);
                    }
                });
            }
        });
    }

    public static void recordByGL(Activity a, boolean start, boolean audio, MediaPixel pixel, OnRecordListener l) {
        // The Activity argument is unused and no music file is passed, so sound comes from the mic
        // or is absent.
        record(start, audio, null, pixel, l);
    }

    /**
     * 录像到 SAVE_PATH/VID_*.avi（MJPEG）；写入忙时来的帧丢掉。声音：audio 时录麦克风，
     * 有 musicPath 时是这个 WAV 从头开始的样本，都没有时无声音。
     */
    public static void record(boolean start, final boolean audio, final String musicPath, MediaPixel pixel, final OnRecordListener l) {
        if (start) {
            videoPixel = pixel;
            final File file = new File(BaseApplication.SAVE_PATH, "VID_" + time("yyyyMMdd_HHmmss") + ".avi");
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoOut = open(file, audio, musicPath, videoPixel);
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
            // Set at once, before the worker has opened the file; frame tasks queued meanwhile run
            // after open in worker order, and the videoOut null check covers an open that failed.
            recording = true;
        } else {
            // Cleared before queueing the close so no new frame tasks are queued; any already
            // queued run before the close on the single worker thread.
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

    private static AviWriter open(File file, boolean audio, String musicPath, MediaPixel pixel) throws IOException {
        // Microphone takes priority: when audio is true, musicPath is ignored, and a mic that
        // fails to initialise falls through to a silent file, not to the music.
        if (audio) {
            final AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, MIC_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, MIC_RATE * 2);
            if (mic.getState() == AudioRecord.STATE_INITIALIZED) {
                AviWriter out = new AviWriter(file, pixel.getWidth(), pixel.getHeight(), MIC_RATE, 1, 16);
                mic.startRecording();
                // Only the bulk read is supported; close() on this stream stops and releases the
                // AudioRecord.
                out.writeSound(new InputStream() {
                    @Override
                    public int read() {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public int read(byte[] b, int off, int len) {
                        return mic.read(b, off, len);
                    }

                    @Override
                    public void close() {
                        mic.stop();
                        mic.release();
                    }
                }, Long.MAX_VALUE);
                return out;
            }
            mic.release();//没有麦克风或没有录音权限：无声音
        } else if (!ObjectUtils.isEmpty(musicPath)) {
            // The WAV header fields set the AVI audio format, so the sound track keeps the file's
            // own rate, channels and bit depth.
            WavFile wav = WavFile.read(new File(musicPath));
            AviWriter out = new AviWriter(file, pixel.getWidth(), pixel.getHeight(), wav.sampleRate, wav.channels, wav.bits);
            InputStream in = new FileInputStream(musicPath);
            // Skipping to dataOffset makes the stream start at the first sample; dataSize is
            // passed as the sound length.
            in.skip(wav.dataOffset);
            out.writeSound(in, wav.dataSize);
            return out;
        }
        // Zero rate, channels and bits: a file with video only.
        return new AviWriter(file, pixel.getWidth(), pixel.getHeight(), 0, 0, 0);
    }

    /**
     * 相机线程每来一帧调用一次：录像时把最新一帧写进视频
     */
    public static void onNewFrame() {
        // compareAndSet lets one caller through until the worker's finally resets the flag; e.g.
        // at 30 fps with a 50 ms write, the frame at 33 ms is dropped and the one at 66 ms is
        // queued, so about every other frame is kept.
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
                        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                        writeJpeg(frame, videoPixel, jpeg);
                        videoOut.writeVideo(jpeg.toByteArray());
                    }
                } catch (IOException e) {
                    LogUtils.e("record", e);
                } finally {
                    // Reset in finally so a failed write does not block every later frame.
                    writing.set(false);
                }
            }
        });
    }

    public static void setZoomScale(float scale) {
        glFrameRenderer.setZoomScale(scale);
    }

    public static void switchVRMode(OnSwitchVRModeListener l) {
        // switchVRMode returns the new state, true right after switching on.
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
        // Scaled to the target size whatever the source aspect ratio, then encoded at quality 90;
        // e.g. P_720 gives a 1280×720 JPEG.
        Bitmap scaled = Bitmap.createScaledBitmap(frame, pixel.getWidth(), pixel.getHeight(), true);
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
    }

    private static String time(String pattern) {
        // Locale.US keeps the digits in file names ASCII whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static void runOnMain(Runnable r) {
        // Posting to a main-looper Handler moves listener calls from the worker onto the UI
        // thread.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
