package melratro.vison.com.ceshi.thread;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Arrays;

/**
 * Visual tracking by template matching on the luma (Y) plane of NV21 frames. The box given to
 * setFollowData is sampled from the next frame; each later frame is searched around the last
 * place (mean absolute difference on a subsampled grid, coarse then fine). Posts MSG_RECT int[]{x,
 * y, w, h} and MSG_TIME Long ms per frame; a too poor match, or a box whose centre leaves the
 * picture, posts MSG_LOST once and tracking idles until the next setFollowData.
 */
public class TrackThread extends Thread {

    public static final int MSG_LOST = 180600;
    public static final int MSG_RECT = 180601;
    public static final int MSG_TIME = 180602;

    private static final int GRID = 32;//模板最多 32x32 个采样点
    private static final int RANGE = 64;//搜索半径（像素）
    private static final int COARSE = 4;//粗搜步长（像素）
    private static final int LOST_DIFF = 40;//平均亮度差大于它即跟丢

    private final Handler handler;
    private final Object lock = new Object();

    // 以下由 lock 保护
    private boolean follow = true;
    private boolean tracking;//有目标
    private int[] newBox;//待用的新框 {x, y, w, h}
    private byte[] luma;//最新一帧的亮度
    private int width, height;

    // 以下只在本线程使用
    private int[] box;//当前框 {x, y, w, h}
    private int step;//采样间隔
    private int cols, rows;
    private int[] template;

    public TrackThread(Handler handler) {
        this.handler = handler;
    }

    public void cancel() {
        interrupt();
    }

    /**
     * false pauses (frames are dropped), true goes on with the same target.
     */
    public void setFollow(boolean follow) {
        synchronized (lock) {
            this.follow = follow;
        }
    }

    /**
     * A new target: corners {x1, y1, x2, y2} in frame pixels. Also resumes following.
     */
    public void setFollowData(int[] corners) {
        synchronized (lock) {
            newBox = new int[]{Math.min(corners[0], corners[2]), Math.min(corners[1], corners[3]),
                    Math.abs(corners[2] - corners[0]), Math.abs(corners[3] - corners[1])};
            follow = true;
        }
    }

    public void setYuvInfo(byte[] nv21, int w, int h) {
        synchronized (lock) {
            if (follow && (tracking || newBox != null)) {
                luma = Arrays.copyOf(nv21, w * h);
                width = w;
                height = h;
                lock.notify();
            }
        }
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            byte[] y;
            int w, h;
            synchronized (lock) {
                try {
                    while (luma == null || !follow) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (newBox != null) {
                    box = newBox;
                    newBox = null;
                    template = null;
                    tracking = true;
                }
                y = luma;
                luma = null;
                w = width;
                h = height;
                if (!tracking) {
                    continue;
                }
            }
            long start = SystemClock.uptimeMillis();
            if (template == null) {
                if (!takeTemplate(y, w, h)) {
                    lost();
                }
                continue;
            }
            int diff = search(y, w, h);
            int cx = box[0] + box[2] / 2;
            int cy = box[1] + box[3] / 2;
            if (diff > LOST_DIFF || cx < 0 || cy < 0 || cx >= w || cy >= h) {
                lost();
                continue;
            }
            handler.obtainMessage(MSG_RECT, new int[]{box[0], box[1], box[2], box[3]}).sendToTarget();
            handler.obtainMessage(MSG_TIME, SystemClock.uptimeMillis() - start).sendToTarget();
        }
    }

    /**
     * Samples the box (cut to the picture) from this frame; false if nothing of it is left.
     */
    private boolean takeTemplate(byte[] y, int w, int h) {
        int x0 = Math.max(0, box[0]);
        int y0 = Math.max(0, box[1]);
        int x1 = Math.min(w, box[0] + box[2]);
        int y1 = Math.min(h, box[1] + box[3]);
        if (x1 - x0 < 2 || y1 - y0 < 2) {
            return false;
        }
        box = new int[]{x0, y0, x1 - x0, y1 - y0};
        step = Math.max(1, Math.max(box[2], box[3]) / GRID);
        cols = (box[2] + step - 1) / step;
        rows = (box[3] + step - 1) / step;
        template = new int[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                template[r * cols + c] = y[(y0 + r * step) * w + x0 + c * step] & 0xFF;
            }
        }
        return true;
    }

    /**
     * Moves the box to the best match near it; returns that match's mean difference.
     */
    private int search(byte[] y, int w, int h) {
        int bx = box[0], by = box[1];
        int best = diff(y, w, h, bx, by);
        for (int dy = -RANGE; dy <= RANGE; dy += COARSE) {
            for (int dx = -RANGE; dx <= RANGE; dx += COARSE) {
                int d = diff(y, w, h, box[0] + dx, box[1] + dy);
                if (d < best) {
                    best = d;
                    bx = box[0] + dx;
                    by = box[1] + dy;
                }
            }
        }
        int fx = bx, fy = by;
        for (int dy = 1 - COARSE; dy < COARSE; dy++) {
            for (int dx = 1 - COARSE; dx < COARSE; dx++) {
                int d = diff(y, w, h, fx + dx, fy + dy);
                if (d < best) {
                    best = d;
                    bx = fx + dx;
                    by = fy + dy;
                }
            }
        }
        box[0] = bx;
        box[1] = by;
        return best;
    }

    /**
     * Mean absolute difference between the template and the box at (x, top), over the samples
     * inside the picture; Integer.MAX_VALUE when less than a quarter of them are inside.
     */
    private int diff(byte[] y, int w, int h, int x, int top) {
        long sum = 0;
        int n = 0;
        for (int r = 0; r < rows; r++) {
            int py = top + r * step;
            if (py < 0 || py >= h) {
                continue;
            }
            for (int c = 0; c < cols; c++) {
                int px = x + c * step;
                if (px >= 0 && px < w) {
                    sum += Math.abs((y[py * w + px] & 0xFF) - template[r * cols + c]);
                    n++;
                }
            }
        }
        return n * 4 < template.length ? Integer.MAX_VALUE : (int) (sum / n);
    }

    /**
     * Posts MSG_LOST once and idles, unless a new box came meanwhile.
     */
    private void lost() {
        synchronized (lock) {
            if (newBox != null) {
                return;
            }
            tracking = false;
        }
        handler.sendEmptyMessage(MSG_LOST);
    }
}
