/*
 * Pairs an Android GPS listener with a send loop. Location callbacks arrive on the main looper and
 * only replace the volatile location, while this thread reads it each cycle and sends it when
 * follow is on. startLocation registers the listener before starting the thread, and run removes
 * it however the loop ends.
 */
package melratro.vison.com.ceshi.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.valdelix.baselibrary.utils.LogUtils;

import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.DataTransformUtils;

/**
 * Keeps the phone's GPS fix and, while following, sends it in a follow frame (type 0x02) every
 * 500 ms: lng, lat as 1e-7 degree int32 little-endian. Ends on interrupt().
 */
public class LiHuangSendFollowThread extends Thread {

    private static final byte TYPE_FOLLOW = 0x02;

    // 发送到创建时的应用实例
    private final MyApplication app = MyApplication.getInstance();
    private final Context context;
    private volatile Location location;//最近一次定位
    private volatile boolean follow;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location l) {
            location = l;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LiHuangSendFollowThread(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * GPS updates on the main looper, then starts sending.
     */
    public void startLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Updates come at most every 1000 ms with no minimum distance. A failure here is only
            // logged and the thread still starts, but with no fix nothing is ever sent.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // 没有定位权限或没有 GPS：没有定位，不能跟随
            LogUtils.e("GPS 定位失败", e);
        }
        start();
    }

    /**
     * Accuracy of the last fix in metres, Float.MAX_VALUE before any fix.
     */
    public float getAccuracy() {
        Location l = location;
        // Float.MAX_VALUE makes a comparison such as accuracy < limit false until the first fix
        // arrives.
        return l == null ? Float.MAX_VALUE : l.getAccuracy();
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    @Override
    public void run() {
        try {
            follow();
        } finally {
            // 线程结束时移除自己的定位监听
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    private void follow() {
        while (!isInterrupted()) {
            // The location is copied to a local, so the null check and both coordinates use the
            // same fix.
            Location l = location;
            if (follow && l != null) {
                byte[] body = new byte[8];
                // Longitude fills bytes 0..3 and latitude bytes 4..7. A stale fix keeps being
                // resent, since nothing marks a location as used.
                DataTransformUtils.putDegree(body, 0, l.getLongitude());
                DataTransformUtils.putDegree(body, 4, l.getLatitude());
                app.writeTCPCmd(DataTransformUtils.frame(TYPE_FOLLOW, body));
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
