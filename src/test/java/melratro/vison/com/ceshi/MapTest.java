/*
 * Robolectric tests of the control activity's map features: placing, deleting and sending
 * waypoints, following the phone's GPS fix, saving plane locations and showing them on the seek
 * screen, and the slot rules in SharedPreferencesUtils. Before each test, fine location is
 * granted, GPS is enabled and a Drone is connected. Frames the app sends are read back through
 * drone.received() and filtered by type in sent, and frames from the drone are injected with
 * drone.send. tearDown destroys any open activity, stops the drone and resets the static
 * showCircle flag, which would otherwise carry into later tests. The static helpers all, touch and
 * tap are shared with LibraryTest.
 */
package melratro.vison.com.ceshi;

import android.app.Activity;
import android.app.Application;
import android.location.*;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.StandInMapView;
import com.amap.api.maps.model.*;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.location.LocationUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.nio.*;
import java.util.List;

import melratro.vison.com.ceshi.activity.LiHuangControlActivity;
import melratro.vison.com.ceshi.activity.SeekPlaneActivity;
import melratro.vison.com.ceshi.utils.SharedPreferencesUtils;
import standin.Drone;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Waypoints, GPS follow and finding the plane. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MapTest {
    private static final double LAT = 39.9087, LNG = 116.3975; // in China: the AMap side
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager lm;
    private Drone drone;
    /**
     * Holds the activity opened last, so tearDown can destroy it. open() overwrites it.
     */
    private ActivityController<?> ctl;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(GPS_PROVIDER, true);
        drone = TestSupport.connectedDrone("LM2040910G");
    }

    @After
    public void tearDown() {
        // It is null when a test opened no activity, as in planeSlotRules.
        if (ctl != null) ctl.pause().stop().destroy();
        drone.stop();
        CustomMapView.showCircle = false;
    }

    @Test
    public void waypointsAreSentUntilTheDroneAnswers() {
        // The flag is set before the activity opens, so the circle overlay is created and is the
        // only overlay left after the final delete.
        CustomMapView.showCircle = true;
        lm.setLastKnownLocation(GPS_PROVIDER, fix(5));
        LiHuangControlActivity a = open();
        click(a, R.id.button_flight_line);
        CustomMapView map = a.findViewById(R.id.custom_mapview);
        StandInMapView v = (StandInMapView) map.getChildAt(0);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // The taps form a grid of 5 columns 50 px apart and rows 60 px apart, 40 px below the
        // centre. Tap 17 (i = 16) lands at (cx − 50, cy + 100) and must be refused with the alert.
        for (int i = 0; i < 17; i++) {
            // No toast may appear before the 17th tap, which relies on toast() returning null when
            // none has been shown.
            assertNull(i == 16 ? toast() : null);
            tap(v, cx + (i % 5 - 2) * 50, cy + (i / 5 - 2) * 60 + 40);
        }
        assertEquals(app.getString(R.string.marker_mix_alert), toast());
        List<Marker> m = all(v, Marker.class);
        assertEquals(16, m.size());
        assertEquals(R.drawable.icon_gcoding2, m.get(1).getIcon().getResId());

        // Deleting the last waypoint leaves 15 markers, moves the end icon onto the new last one
        // and shortens the polyline to 15 points.
        click(a, R.id.button_delete_last);
        m = all(v, Marker.class);
        assertEquals(15, m.size());
        assertEquals(R.drawable.icon_gcoding_end, m.get(14).getIcon().getResId());
        assertEquals(15, all(v, Polyline.class).get(0).getPoints().size());

        // drag the map away, then tap outside the 300 m circle
        touch(v, ACTION_DOWN, 2 * cx - 5, cy);
        touch(v, ACTION_MOVE, 5, cy);
        touch(v, ACTION_UP, 5, cy);
        tap(v, cx, cy);
        // The tap after the drag falls outside the circle and must add no waypoint.
        assertEquals(15, map.getAllLngLat().size());

        click(a, R.id.button_satellite);
        assertEquals(AMap.MAP_TYPE_SATELLITE, v.getMapType());

        click(a, R.id.button_send);
        // Waiting for two type-3 frames shows that the app resends the route while the drone has
        // not answered.
        TestSupport.until(15000, () -> sent(3).size() >= 2);
        byte[] f = sent(3).get(0);
        // The checksum is the XOR of bytes 2 up to the last byte, and the last byte holds it. The
        // length byte is 2 + 8 × 15 = 122.
        byte x = 0;
        for (int i = 2; i < f.length - 1; i++) x ^= f[i];
        assertArrayEquals(new int[]{2 + 8 * 15, 15, x}, new int[]{f[2], f[4], f[f.length - 1]});
        for (int i = 0; i < 15; i++) {
            var p = map.getAllLngLat().get(i);
            // Each point takes 8 bytes from offset 5, a little-endian longitude and then latitude
            // in units of 1e-7 degrees. Point 1 therefore sits at offsets 13 and 17.
            double lng = le(f, 5 + 8 * i) / 1e7, lat = le(f, 9 + 8 * i) / 1e7;
            assertArrayEquals(new double[]{p.getLongitude(), p.getLatitude()}, new double[]{lng, lat}, 1e-7);
            // WGS-84 (not the map's GCJ-02), so inside 300 m of the phone
            assertTrue(LocationUtils.getDistance(LNG, LAT, lng, lat) < 300);
        }
        // These are the toasts expected for status bytes 1 to 5, in order, carried in a type 0x08
        // frame.
        int[] texts = {R.string.receives_data, R.string.start_flying, R.string.flight_interruption,
                R.string.flight_completed, R.string.not_flight};
        for (int c = 1; c <= 5; c++) {
            String want = app.getString(texts[c - 1]);
            drone.send(Drone.frame(0x08, (byte) c));
            TestSupport.until(10000, () -> want.equals(toast()));
        }
        // Once the drone has answered, no further type-3 frame may be sent within 1.5 s.
        int n = sent(3).size();
        TestSupport.run(1500);
        assertEquals(n, sent(3).size());

        click(a, R.id.button_delete);
        assertTrue(v.getOverlays().size() == 1 && map.getAllLngLat().isEmpty()); // the circle alone
    }

    @Test
    public void followNeedsAGoodFix() {
        LiHuangControlActivity a = open();
        // A 50 m accuracy fix counts as weak: the follow click gives a toast, and no type-2 frame
        // is sent within 1.5 s.
        lm.simulateLocation(fix(50));
        // The 300 ms run delivers the location to the activity's listener before the click.
        TestSupport.run(300);
        click(a, R.id.button_follow);
        assertEquals(app.getString(R.string.weak_satellite_signal), toast());
        TestSupport.run(1500);
        assertTrue(sent(2).isEmpty());

        lm.simulateLocation(fix(5));
        TestSupport.run(300);
        click(a, R.id.button_follow);
        TestSupport.until(10000, () -> !sent(2).isEmpty());
        byte[] f = sent(2).get(0);
        // The frame has byte 9 at index 2, then longitude and latitude as little-endian ints. For
        // example, 116.3975 × 1e7 = 1,163,975,000, which fits in an int.
        assertArrayEquals(new long[]{9, Math.round(LNG * 1e7), Math.round(LAT * 1e7)}, new long[]{f[2], le(f, 4), le(f, 8)});
    }

    @Test
    public void seekPlaneMarksSavedLocations() {
        LiHuangControlActivity a = open();
        // A type-1 frame carrying the plane's coordinates is saved as a location in the current
        // slot.
        drone.send(planeFrame(113.9, 22.5));
        TestSupport.until(10000, () -> new SharedPreferencesUtils(app).getAllLocation().size() == 1);
        click(a, R.id.button_back_gps); // finish: the next slot
        ctl.pause().stop().destroy();

        a = open();
        // The second activity saves the new position in the next slot, which brings the count to
        // 2.
        drone.send(planeFrame(-0.1, 51.5));
        TestSupport.until(10000, () -> new SharedPreferencesUtils(app).getAllLocation().size() == 2);
        click(a, R.id.gps_ll);
        ctl.pause().stop().destroy();
        // The SeekPlaneActivity intent that the gps_ll click started is taken from the shadow and
        // built directly.
        ctl = Robolectric.buildActivity(SeekPlaneActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        // no fix, English: the Google side (WGS-84 as given)
        StandInMapView v = (StandInMapView) ((CustomMapView) ctl.get().findViewById(R.id.seek_map_view)).getChildAt(0);
        // The wait lasts until both saved locations appear as overlays.
        TestSupport.until(10000, () -> v.getOverlays().size() == 2);
        var m = all(v, com.google.android.gms.maps.model.Marker.class);
        assertArrayEquals(new double[]{22.5, -0.1}, new double[]{m.get(0).getPosition().latitude, m.get(1).getPosition().longitude}, 1e-5);
        assertEquals(R.drawable.img_plane_location1, m.get(1).getIcon().getResId()); // slot 1's icon
    }

    @Test
    public void planeSlotRules() {
        SharedPreferencesUtils sp = new SharedPreferencesUtils(app);
        assertFalse(sp.nextPlaneIndex());
        // The saves for i = 1 to 5 fill slots 0 to 4, and the sixth reuses slot 0. Each save must
        // let nextPlaneIndex return true.
        for (int i = 1; i <= 6; i++) {
            sp.savePlaneLastLocation(i, -i);
            assertTrue(sp.nextPlaneIndex());
        }
        assertEquals(6, sp.getAllLocation().get(0).getLongitude(), 0); // 6 wrapped round to slot 0
        SharedPreferencesUtils again = new SharedPreferencesUtils(app);
        assertEquals(2, again.getPlaneLastLocation()[0], 0); // reads the stored current slot, 1
        // Saving (0, 0) into the current slot makes nextPlaneIndex return false, just as it did
        // with nothing saved.
        again.savePlaneLastLocation(0, 0);
        assertFalse(again.nextPlaneIndex());
    }

    /**
     * The 300 ms run gives the activity's posted startup work time to run before the test acts.
     */
    private LiHuangControlActivity open() {
        ctl = Robolectric.buildActivity(LiHuangControlActivity.class).setup();
        TestSupport.run(300);
        return (LiHuangControlActivity) ctl.get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The 100 ms run lets work posted by the click handler run before the assertions.
        TestSupport.run(100);
    }

    private static Location fix(float accuracy) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LNG);
        l.setAccuracy(accuracy);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos()); // the GPS listener's 1 s interval
        return l;
    }

    /**
     * The 13-byte little-endian payload holds the longitude and then the latitude, in units of
     * 1e-7 degrees, and its last 5 bytes are zero.
     */
    private static byte[] planeFrame(double lng, double lat) {
        return Drone.frame(1, ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) Math.round(lng * 1e7)).putInt((int) Math.round(lat * 1e7)).array());
    }

    /**
     * Frames are selected when they start with 0x5A and carry the given type at index 3.
     */
    private List<byte[]> sent(int type) {
        return drone.received().stream().filter(f -> f[0] == 0x5A && f[3] == type).toList();
    }

    /**
     * Reads a signed 32-bit little-endian int at off.
     */
    private static int le(byte[] f, int off) {
        return ByteBuffer.wrap(f, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * The overlays of one class are returned in the order the view lists them.
     */
    static <T> List<T> all(StandInMapView v, Class<T> c) {
        return v.getOverlays().stream().filter(c::isInstance).map(c::cast).toList();
    }

    /**
     * The event's down time and event time are both 0 and it has no meta state, which is enough
     * for the views under test.
     */
    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
    }

    /**
     * A tap is a down and an up at the same point with no move between them.
     */
    static void tap(View v, float x, float y) {
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_UP, x, y);
    }
}
