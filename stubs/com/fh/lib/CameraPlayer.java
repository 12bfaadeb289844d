// Stand-in for the camera's video library (com.fh.lib): instead of the drone's stream it plays
// 1280x720 NV21 frames from the file named by the system property camera.frames, in a loop at
// 15 fps (a plain grey frame when unset), to a callback on its own daemon thread.
package com.fh.lib;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class CameraPlayer {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    private static final int FRAME_SIZE = WIDTH * HEIGHT * 3 / 2;

    public interface Callback {
        void onFrame(byte[] nv21, int width, int height);
    }

    private volatile Thread thread;

    public void start(final Callback callback) {
        final String path = System.getProperty("camera.frames");
        Thread t = new Thread("CameraPlayer") {
            private DataInputStream in;

            @Override
            public void run() {
                while (thread == this) {
                    long time = System.currentTimeMillis();
                    callback.onFrame(nextFrame(path), WIDTH, HEIGHT);
                    long wait = 1000 / 15 - (System.currentTimeMillis() - time);
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                close();
            }

            // 每帧一个新数组，收到帧的一方可以一直留着它
            private byte[] nextFrame(String path) {
                byte[] frame = new byte[FRAME_SIZE];
                if (path != null) {
                    try {
                        for (int i = 0; i < 2; i++) {
                            if (in == null) {
                                in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
                            }
                            try {
                                in.readFully(frame);
                                return frame;
                            } catch (EOFException e) {
                                close();//文件放完，从头再放
                            }
                        }
                    } catch (IOException e) {
                        close();
                    }
                }
                Arrays.fill(frame, (byte) 128);//灰色
                return frame;
            }

            private void close() {
                try {
                    if (in != null) in.close();
                } catch (IOException ignored) {
                }
                in = null;
            }
        };
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    public void stop() {
        thread = null;
    }

    /**
     * 切换摄像头
     */
    public void switchStream() {
        PlayInfo.streamMode = PlayInfo.streamMode == 0 ? 1 : 0;
    }
}
