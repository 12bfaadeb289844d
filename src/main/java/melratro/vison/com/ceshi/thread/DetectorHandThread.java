/*
 * Hand-gesture detector fed by the camera. setYuvInfo hands over frames under a lock, and the run
 * loop takes only the newest one, runs HandRecognizer.detect on it and compares the result with
 * the previous one. The volatile flags let other threads arm or disarm detection, mark recording
 * and reset the gesture history.
 */
package melratro.vison.com.ceshi.thread;

import android.os.Handler;

import com.handrec.HandRecognizer;
import com.valdelix.baselibrary.utils.AppUtils;

import melratro.vison.com.ceshi.utils.HandRecUtils;

/**
 * Asks the gesture engine about each new frame while armed. The same gesture in two frames in a
 * row fires once: photo -> MSG_PHOTO (obj null, not while recording), video -> MSG_VIDEO; firing
 * disarms until setAction(true).
 */
public class DetectorHandThread extends Thread {

    public static final int MSG_PHOTO = 180501;
    public static final int MSG_VIDEO = 180502;

    private final Handler handler;
    private final Object lock = new Object();
    private byte[] yuv;//最新一帧，由 lock 保护
    private int width, height;

    private volatile boolean recording;
    private volatile boolean action = true;//是否识别
    private volatile int nowHand = HandRecognizer.NONE;
    private volatile int lastHand = HandRecognizer.NONE;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    public void cancel() {
        interrupt();
    }

    public void setYuvInfo(byte[] nv21, int w, int h) {
        // While disarmed, frames are dropped before the lock is taken. The caller's array is
        // stored as is, not copied, and it replaces any frame the loop has not taken yet.
        if (!action) {
            return;
        }
        synchronized (lock) {
            yuv = nv21;
            width = w;
            height = h;
            lock.notify();
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setNowHand(int nowHand) {
        this.nowHand = nowHand;
    }

    public void setLastHand(int lastHand) {
        this.lastHand = lastHand;
    }

    @Override
    public void run() {
        // If the recognizer fails to initialise from the file HandRecUtils names, the thread ends
        // at once and examines no frame.
        if (!HandRecognizer.init(HandRecUtils.getHandFilePath(AppUtils.getContext()))) {
            return;
        }
        while (!isInterrupted()) {
            byte[] frame;
            int w, h;
            synchronized (lock) {
                try {
                    while (yuv == null) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                frame = yuv;
                // Clearing the slot makes the next wait block until a newer frame arrives, so no
                // frame is examined twice.
                yuv = null;
                w = width;
                h = height;
            }
            if (!action) {
                continue;
            }
            int hand = HandRecognizer.detect(frame, w, h);
            // Example: PHOTO then PHOTO fires on the second frame, and NONE, VIDEO, PHOTO, PHOTO
            // fires only on the last. A PHOTO pair during recording fires nothing and stays armed.
            lastHand = nowHand;
            nowHand = hand;
            if (hand == HandRecognizer.NONE || hand != lastHand) {
                continue;
            }
            if (hand == HandRecognizer.PHOTO && !recording) {
                action = false;
                handler.sendEmptyMessage(MSG_PHOTO);
            } else if (hand == HandRecognizer.VIDEO) {
                action = false;
                handler.sendEmptyMessage(MSG_VIDEO);
            }
        }
    }
}
