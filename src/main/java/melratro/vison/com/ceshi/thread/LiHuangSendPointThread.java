/*
 * Resends one fixed waypoint frame on a timer. The constructor builds the frame once from the
 * list, and run writes that same array each cycle until cancel clears the flag or interrupts the
 * sleep.
 */
package melratro.vison.com.ceshi.thread;

import com.ws.maplibrary.model.LngLat;

import java.util.List;

import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.DataTransformUtils;

/**
 * Sends the waypoint frame (type 0x03) every 500 ms until cancel(): count, then lng, lat of each
 * point as 1e-7 degree int32 little-endian (at most 16 points).
 */
public class LiHuangSendPointThread extends Thread {

    private static final byte TYPE_POINT = 0x03;
    private static final int MAX_POINTS = 16;

    // 发送到创建时的应用实例
    private final MyApplication app = MyApplication.getInstance();
    private final byte[] frame;
    private volatile boolean isRun = true;

    public LiHuangSendPointThread(List<LngLat> points) {
        // 构造时组包：调用者给的是地图的实时列表
        int n = Math.min(points.size(), MAX_POINTS);
        // Example: three points give a 25-byte body, with point 1 at offsets 9 (lng) and 13 (lat).
        // Points past the sixteenth are dropped, and an empty list still sends a body holding only
        // the count 0.
        byte[] body = new byte[1 + 8 * n];
        body[0] = (byte) n;
        for (int i = 0; i < n; i++) {
            DataTransformUtils.putDegree(body, 1 + 8 * i, points.get(i).getLongitude());
            DataTransformUtils.putDegree(body, 5 + 8 * i, points.get(i).getLatitude());
        }
        frame = DataTransformUtils.frame(TYPE_POINT, body);
    }

    @Override
    public void run() {
        while (isRun) {
            app.writeTCPCmd(frame);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void cancel() {
        isRun = false;
        interrupt();
    }
}
