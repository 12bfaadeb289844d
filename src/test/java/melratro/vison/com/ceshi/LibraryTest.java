/*
 * Robolectric tests on a landscape 1280x720 mdpi screen that drive two custom widgets with
 * synthetic touches and check byte and float conversions, coordinate transforms and distances.
 * They also cover the map view's plane marker and flight route, and settings and app queries that
 * depend on the device build, the Wi-Fi SSID and the device type. The touch, tap and overlay
 * helpers are statically imported from MapTest. TestSupport advances the clock or waits for a
 * condition.
 */
package melratro.vison.com.ceshi;

import android.app.Activity;
import android.app.Application;
import android.net.wifi.*;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.StandInMapView;
import com.fh.lib.PlayInfo;
import com.google.android.gms.maps.model.*;
import com.valdelix.baselibrary.widgets.MyRockerGroupView;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.location.LocationUtils;
import com.ws.maplibrary.utils.CoordinateTransformUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.List;

import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.*;
import melratro.vison.com.ceshi.widget.VSollbar;
import standin.Drone;

import static android.view.MotionEvent.*;
import static melratro.vison.com.ceshi.MapTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Views from attributes, and library calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LibraryTest {
    /**
     * Robolectric supplies a fresh application for each test, so preferences and system-service
     * shadows start empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void vSollbarAndRockerGroupFromAttributes() {
        // The thumb drawable and a maximum progress of 8 are read from the attribute set, as they
        // would be from a layout file.
        VSollbar bar = new VSollbar(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressThumb, "@drawable/icon_holder").addAttribute(R.attr.progressMax, "8").build());
        bar.layout(0, 0, 60, 220); // 200 - 36 (thumb) = 164: steps of 20 from the centre 82
        // The lambda copies progress and direction into this array, because a lambda can only
        // write into an effectively final local.
        int[] got = new int[2];
        bar.setProgressChangedListener((p, d) -> System.arraycopy(new int[]{p, d}, 0, got, 0, 2));
        // The touch goes down at y 100 and moves 30 px, more than one 20 px step, so progress must
        // be 5 and direction UP.
        touch(bar, ACTION_DOWN, 30, 100);
        touch(bar, ACTION_MOVE, 30, 130);
        assertArrayEquals(new int[]{5, VSollbar.UP}, got);
        touch(bar, ACTION_MOVE, 30, 110); // within a step of the down point: stays
        assertArrayEquals(new int[]{5, VSollbar.NONE}, got);
        // At y 70 the drag has gone 40 px the other way from 110, so the reported values must be 4
        // and DOWN.
        touch(bar, ACTION_MOVE, 30, 70);
        assertArrayEquals(new int[]{4, VSollbar.DOWN}, got);
        // No thumb attribute is given here, and layout must still finish, because an exception
        // would fail the test.
        new VSollbar(app).layout(0, 0, 60, 220); // no thumb

        MyRockerGroupView g = new MyRockerGroupView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rocker_size, "90px").addAttribute(R.attr.edge_reposition, "top|left").build());
        // An exact 400x400 measure fixes the group's size before the touches.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        g.measure(spec, spec);
        g.layout(0, 0, 400, 400);
        View rocker = g.getRockerView();
        touch(g, ACTION_DOWN, 10, 10); // pulled in to (45, 45): the rocker in the corner
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rocker.getLayoutParams();
        // A 90 px rocker centred on (45, 45) has its top-left margin at (0, 0), and the touch-down
        // must make it visible.
        assertArrayEquals(new int[]{0, 0, View.VISIBLE}, new int[]{lp.leftMargin, lp.topMargin, rocker.getVisibility()});
        touch(g, ACTION_MOVE, 75, 45); // the full travel (30 px) right of the clamped centre
        // X reaches 255 at full right travel, while Y, which has not moved, stays at its centre
        // value 127.
        assertArrayEquals(new int[]{255, 127}, new int[]{g.getValueX(), g.getValueY()});
        touch(g, ACTION_UP, 75, 45);
        // Releasing returns X to its centre and hides the rocker again.
        assertArrayEquals(new int[]{127, View.INVISIBLE}, new int[]{g.getValueX(), rocker.getVisibility()});
    }

    @Test
    public void conversionsAndDistances() {
        // The low byte comes first: 0x1234 is split into 0x34 and then 0x12.
        assertArrayEquals(new byte[]{0x34, 0x12}, TransformationUtils.shortToByte((short) 0x1234));
        assertEquals(0.5f, TransformationUtils.byte2ToFloat(new byte[]{(byte) 0xFB, (byte) 0xFF}), 0); // -5 LE

        double[] gcj = CoordinateTransformUtil.wgs84togcj02(116.404, 39.915);
        assertArrayEquals(new double[]{116.41024449916938, 39.91640428150164}, gcj, 1e-9);
        // The inverse only has to bring the point back within 1e-8 degrees, a looser bound than
        // the forward check.
        assertArrayEquals(new double[]{116.404, 39.915}, CoordinateTransformUtil.gcj02towgs84(gcj[0], gcj[1]), 1e-8);
        // London lies outside the region these transforms shift, so a delta of 0 requires both
        // directions to return it unchanged.
        double[] london = {-0.1276, 51.5072};
        assertArrayEquals(london, CoordinateTransformUtil.gcj02towgs84(london[0], london[1]), 0);
        assertArrayEquals(london, CoordinateTransformUtil.wgs84togcj02(london[0], london[1]), 0);

        // One degree of longitude at 60° is about 111.2 km × cos 60° ≈ 55.6 km. Arguments are
        // ordered lng, lat, lng, lat.
        assertEquals(55596.9, LocationUtils.getDistance(10, 60, 11, 60), 0.5);
    }

    @Test
    public void planeMarkerAndRouteOnTheMap() {
        // setup() creates, starts and resumes the activity, so the map view gets a live window.
        var c = Robolectric.buildActivity(Activity.class).setup();
        CustomMapView map = new CustomMapView(c.get());
        c.get().setContentView(map);
        map.init(c.get()); // no fix, English: the Google side
        TestSupport.run(2000); // moves count 1.5 s after the map is ready
        // The first child of CustomMapView is the StandInMapView, which records every overlay
        // added to it.
        StandInMapView v = (StandInMapView) map.getChildAt(0);
        // Two moves are made to check that the plane's single marker is updated in place, with the
        // later position and a rotation of 360 − 30 = 330.
        map.movePlane(116, 40, 10);
        map.movePlane(116.001, 40.001, 30);
        Marker plane = all(v, Marker.class).get(0);
        assertArrayEquals(new double[]{40.001, 330}, new double[]{plane.getPosition().latitude, plane.getRotation()}, 0);

        // With a click listener set, a tap at (10, 10) registers on the map, and the route below
        // must end at that point.
        map.setOnMapClickListener(p -> { });
        tap(v, 10, 10);
        map.beginFlying(116.002, 40.002);
        map.beginFlying(116.003, 40.003); // replaces the route and the target
        // One marker is the plane and the other is the target. The second beginFlying must leave
        // no extra marker or polyline.
        assertArrayEquals(new int[]{2, 1}, new int[]{all(v, Marker.class).size(), all(v, Polyline.class).size()});
        Polyline route = all(v, Polyline.class).get(0);
        assertEquals(40.003, route.getPoints().get(0).latitude, 0);
        assertEquals(v.fromScreen(10, 10)[0], route.getPoints().get(1).latitude, 1e-9);
        map.finishFlying();
        assertTrue(all(v, Polyline.class).isEmpty());
        assertEquals(List.of(plane), all(v, Marker.class)); // moved, not duplicated
        // The activity is torn down explicitly because this test builds its own controller.
        c.pause().stop().destroy();
    }

    @Test
    public void deviceSettingsAndAppQueries() throws Exception {
        // The build's manufacturer and model are set through ShadowBuild before PhoneUtils.decode
        // reads them.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-N9005");
        assertFalse(PhoneUtils.decode());

        // On fresh preferences the defaults must be novice on, VR and reverse off, distance 30,
        // altitude 30 and return 25.
        SettingSPUtils s = new SettingSPUtils(app);
        assertTrue(s.isNovice() && !s.isVR() && !s.isReverse() && s.getDistance() == 30 && s.getFlyAltitude() == 30
                && s.getFlyReturn() == 25);

        MyApplication my = MyApplication.getInstance();
        // The WifiInfo is registered as the connection info, so app code that reads it from
        // WifiManager sees this SSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("JJRC-5G-1234");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The SSID stays the same and only the static device type changes: HZ_5G_720_2 shows the
        // sign image and UDP_1080 does not.
        PlayInfo.deviceType = PlayInfo.DeviceType.HZ_5G_720_2;
        assertTrue(my.isShowSignImage());
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_1080;
        assertFalse(my.isShowSignImage());
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
        // The SSID is changed on the same WifiInfo object, and a name without the JJRC prefix must
        // make isJJRC false.
        shadowOf(info).setSSID("DRONE-1234");
        assertFalse(my.isJJRC());

        Drone drone = TestSupport.connectedDrone("LM2040910G");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // System.out is captured so the wait below can look for the printed packet text.
            System.setOut(new PrintStream(printed, true)); // the stand-in prints UDP packets
            my.requestPlaneType();
            TestSupport.until(10000, () -> printed.toString().contains("udp: 30"));
        } finally {
            // System.out is restored before the drone stops, and both happen in the finally block,
            // so a timed-out wait does not leave either in place for later tests.
            System.setOut(out);
            drone.stop();
        }
    }
}
