/*
 * Robolectric tests of the control screen's display and camera side. Most tests feed frames
 * straight into MyApplication.onTcpReceiveData and idle the main looper, then read view text,
 * image levels or private fields through reflection; only the gimbal and Wi-Fi tests connect a
 * Drone through TestSupport. Photos and videos are checked as files in BaseApplication.SAVE_PATH.
 * tearDown ends the activity and the drone and puts back the static values the tests change.
 */
package melratro.vison.com.ceshi;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.google.android.gms.maps.model.Marker;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.ws.maplibrary.CustomMapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import melratro.vison.com.ceshi.activity.BaseControlActivity;
import melratro.vison.com.ceshi.activity.LiHuangControlActivity;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.DataTransformUtils;
import melratro.vison.com.ceshi.utils.SharedPreferencesUtils;
import melratro.vison.com.ceshi.widget.VRocker;
import standin.Drone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Control screen (LiHuangControlActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ControlScreenTest {
    private ActivityController<LiHuangControlActivity> ctl;
    private LiHuangControlActivity act;
    private Drone drone;

    @After
    public void tearDown() {
        if (ctl != null) ctl.pause().stop().destroy();
        if (drone != null) drone.stop();
        // These are static and some tests set them, so they go back to -1, 0, false and the
        // centred gimbal 127 before the next test.
        MyApplication.mDroneType = -1;
        PlayInfo.streamMode = 0;
        BaseApplication.wifiConnected = false;
        DataTransformUtils.getInstance().planeHolder(127);
    }

    private void open() {
        ctl = Robolectric.buildActivity(LiHuangControlActivity.class).setup();
        act = ctl.get();
        // Gives the screen 100 ms after setup before the first frame is fed.
        TestSupport.run(100);
    }

    private void feed(int type, int... body) {
        byte[] b = new byte[body.length];
        // Lets tests write body bytes as ints 0..255; the cast keeps the low 8 bits, so 0xF6
        // becomes -10.
        for (int i = 0; i < b.length; i++) b[i] = (byte) body[i];
        feed(type, b);
    }

    private void feed(int type, byte[] body) {
        // Skips the socket: the frame goes straight into the application's receive handler, and
        // idling the main looper runs what that posts to the UI.
        MyApplication.getInstance().onTcpReceiveData(Drone.frame(type, body));
        shadowOf(getMainLooper()).idle();
    }

    private void status(String text) {
        // Type 0x05 frames carry the status text as GBK bytes.
        feed(0x05, text.getBytes(Charset.forName("GBK")));
    }

    private View v(int id) {
        return act.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int level(int id) {
        // Battery, Wi-Fi bars and similar icons are read from their drawable's level.
        return ((ImageView) v(id)).getDrawable().getLevel();
    }

    /**
     * Reads a private field declared on c, which may be a superclass of o's class, and turns
     * reflection failures into test failures.
     */
    private static Object field(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private boolean gpsMode() {
        // isGpsMode is declared on BaseControlActivity, so it is looked up there rather than on
        // the subclass.
        return (boolean) field(act, BaseControlActivity.class, "isGpsMode");
    }

    private boolean recording() {
        // The video button's tag holds the recording state as a Boolean.
        return (boolean) v(R.id.button_video).getTag();
    }

    private File[] media(String prefix) {
        // Files in SAVE_PATH whose name starts with prefix, IMG_ for photos and VID_ for videos;
        // null if the folder can't be listed.
        return new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.startsWith(prefix));
    }

    @Test
    public void telemetryFramesShowAndMoveThePlane() {
        open();
        // Opens the map so it can create the plane marker.
        click(R.id.button_flight_line);
        feed(0x00, 80, 30, 0);
        feed(0x02, 0x2C, 0x01, 0x90, 0x01, 55, 0, 0xF6, 0xFF);
        feed(0x07, 1);
        status("GPS mode");
        // Battery 80 gives level 5.
        assertEquals(5, level(R.id.button_plane_power));
        assertEquals("D:36.0 H:48.0 DS:5.5 VS:-1.0 SL:60.0", text(R.id.distance_text) + " " + text(R.id.height_text)
                + " " + text(R.id.ds_text) + " " + text(R.id.vs_text) + " " + text(R.id.line_text));
        assertEquals("GPS mode", text(R.id.gps_text));
        assertTrue(gpsMode());
        // 01: lng 10.5, lat 20.25 (1e-7 degrees, LE), satellite level 2, heading 300
        CustomMapView map = (CustomMapView) v(R.id.custom_mapview);
        TestSupport.until(15000, () -> {
            // Fed again on every poll until the map has made its Google plane marker, which can
            // appear only later.
            feed(0x01, 0x40, 0x2C, 0x42, 0x06, 0xA0, 0xE7, 0x11, 0x0C, 2, 0x01, 0x2C, 0, 0);
            return field(map, CustomMapView.class, "googlePlaneMarker") != null;
        });
        // Satellite level 2 shows "9".
        assertEquals("9", text(R.id.gps_hint));
        Marker plane = (Marker) field(map, CustomMapView.class, "googlePlaneMarker");
        assertEquals(20.25, plane.getPosition().latitude, 1e-5);
        assertEquals(10.5, plane.getPosition().longitude, 1e-5);
        // The location is also saved, ordered longitude then latitude.
        assertArrayEquals(new double[]{10.5, 20.25}, new SharedPreferencesUtils(act).getPlaneLastLocation(), 1e-5);
    }

    @Test
    public void telemetryRules() {
        open();
        // Pairs of battery value and expected level: level is (battery - 70) / 2 rounded down, so
        // 79 gives 4, 75 gives 2 and 71 gives 0.
        int[][] battery = {{80, 5}, {79, 4}, {78, 4}, {77, 3}, {76, 3}, {75, 2}, {74, 2}, {73, 1}, {72, 1}, {71, 0}};
        for (int[] b : battery) {
            feed(0x00, b[0], 0, 0);
            assertEquals("battery " + b[0], b[1], level(R.id.button_plane_power));
        }
        // Satellite levels 0..3 show 0, 3, 9 and 15; the fifth round feeds level 7, which also
        // shows 15.
        String[] sats = {"0", "3", "9", "15", "15"};
        for (int n = 0; n < sats.length; n++) {
            feed(0x01, 0, 0, 0, 0, 0, 0, 0, 0, n == 4 ? 7 : n, 0, 0, 0, 0);
            assertEquals(sats[n], text(R.id.gps_hint));
        }
        // small negative heights (above -2 m) show 0; negative distance and speed show 0
        feed(0x02, 0xF1, 0xFF, 0xF1, 0xFF, 0xF1, 0xFF, 0, 0);
        assertEquals("D:0.0 H:0.0 DS:0.0", text(R.id.distance_text) + " " + text(R.id.height_text) + " " + text(R.id.ds_text));
        feed(0x02, 0, 0, 0xE7, 0xFF, 0, 0, 0, 0);
        assertEquals("H:-3.0", text(R.id.height_text));
        // low voltage of the remote while none is reported: "not connected"; with 3.0 V the text stays
        status("Remote control low voltage");
        assertEquals(act.getString(R.string.control_unconnected), text(R.id.gps_text));
        feed(0x00, 80, 30, 0);
        status("Remote control low voltage");
        assertEquals("Remote control low voltage", text(R.id.gps_text));
        // before any mode text the satellites decide the mode, afterwards only the text does
        feed(0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        status("ok");
        assertFalse(gpsMode());
        feed(0x01, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0);
        status("ok");
        assertTrue(gpsMode());
        status("姿态模式");
        assertEquals("姿态模式", text(R.id.gps_text));
        assertFalse(gpsMode());
        status("ok");
        assertFalse(gpsMode());
        // A later GPS mode text turns gpsMode on and puts the stream mode back to 0.
        PlayInfo.streamMode = 1;
        status("GPS mode");
        assertTrue(gpsMode());
        assertEquals(0, PlayInfo.streamMode);
    }

    @Test
    public void photoByButtonAndFrameButNotWhileRecording() throws Exception {
        open();
        click(R.id.button_photo);
        // The path handed to the media scanner is the saved photo.
        TestSupport.until(20000, () -> ShadowMediaScannerConnection.getSavedPaths().size() == 1);
        File img = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(new File(BaseApplication.SAVE_PATH), img.getParentFile());
        byte[] jpeg = Files.readAllBytes(img.toPath());
        // A JPEG begins with the bytes FF D8.
        assertTrue(img.getName().endsWith(".jpg") && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        TestSupport.run(900);
        // A type 0x03 frame with body 1 takes a photo from the drone side.
        feed(0x03, 1);
        TestSupport.until(20000, () -> ShadowMediaScannerConnection.getSavedPaths().size() == 2);
        assertEquals(2, media("IMG_").length);
        click(R.id.button_video);
        TestSupport.until(15000, this::recording);
        TestSupport.run(900);
        // While recording the same frame adds no photo, so the count below stays 2.
        feed(0x03, 1);
        click(R.id.button_video);
        TestSupport.until(15000, () -> !recording());
        assertEquals(2, media("IMG_").length);
    }

    @Test
    public void videoByButtonByFrameAndStopsOnLeaving() throws Exception {
        open();
        click(R.id.button_video);
        TestSupport.until(15000, this::recording);
        assertEquals(View.VISIBLE, v(R.id.video_time_button).getVisibility());
        // Media and photo buttons are disabled while recording.
        assertFalse(v(R.id.button_media_gps).isEnabled() || v(R.id.button_photo).isEnabled());
        TestSupport.until(20000, () -> media("VID_").length == 1 && media("VID_")[0].length() > 0);
        long head = media("VID_")[0].length();
        // The file keeps growing after its first bytes, so frames are written while recording
        // runs.
        TestSupport.until(20000, () -> media("VID_")[0].length() > head);//a frame is written
        click(R.id.button_video);
        TestSupport.until(15000, () -> !recording());
        assertEquals(View.GONE, v(R.id.video_time_button).getVisibility());
        assertTrue(v(R.id.button_media_gps).isEnabled() && v(R.id.button_photo).isEnabled());
        assertEquals(act.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        TestSupport.Avi avi = TestSupport.readAvi(media("VID_")[0]);
        // The first video frame is a JPEG, and without the voice button the file has a single
        // stream.
        assertTrue(avi.frames.size() > 0 && avi.frames.get(0)[0] == (byte) 0xFF && avi.frames.get(0)[1] == (byte) 0xD8);
        assertEquals(1, avi.streams);
        assertTrue(media("VID_")[0].delete());
        // with the voice button on, the microphone's tone is the file's sound
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int n;

            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Writes little-endian 16-bit samples of the tone; n runs on across reads so the
                // signal continues, and k + 1 < len keeps each pair inside the buffer.
                for (int k = 0; k + 1 < len; k += 2, n++) {
                    short s = tone(n);
                    b[off + k] = (byte) s;
                    b[off + k + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
        click(R.id.button_voice);
        // The voice button asks for RECORD_AUDIO through the platform's permission request, whose
        // intent lists the names under this extra.
        Intent ask = shadowOf(act).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{android.Manifest.permission.RECORD_AUDIO},
                ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Type 0x04 with body 16 starts recording, with 32 stops it.
        feed(0x04, 16);
        TestSupport.until(15000, this::recording);
        TestSupport.run(1500);
        feed(0x04, 32);
        TestSupport.until(15000, () -> !recording());
        avi = TestSupport.readAvi(media("VID_")[0]);
        // Now two streams: video and audio at 44100 Hz, mono, 16 bits.
        assertEquals(Arrays.asList(2, 44100, 1, 16), Arrays.asList(avi.streams, avi.sampleRate, avi.channels, avi.bits));
        assertTrue(avi.frames.size() > 0);
        ByteBuffer pcm = ByteBuffer.wrap(avi.sound.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // More than 44100 bytes is more than 0.5 s of 16-bit mono sound.
        assertTrue(pcm.limit() > 44100);
        // Every sample equals the tone from index 0 on, so none was lost, added or reordered.
        for (int i = 0; pcm.remaining() > 1; i++) assertEquals(tone(i), pcm.getShort());
        feed(0x04, 16);
        TestSupport.until(15000, this::recording);
        // Pausing alone ends the recording; ctl is cleared afterwards so tearDown doesn't destroy
        // it again.
        ctl.pause();
        TestSupport.until(15000, () -> !recording());
        ctl.stop().destroy();
        ctl = null;
    }

    private static short tone(int i) {
        // A 440 Hz sine at 44100 samples per second with peak 8000, well within the 16-bit range.
        return (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
    }

    @Test
    public void mediaListsSavePathAndGoesBack() throws Exception {
        open();
        // An empty file is enough, the list shows names.
        assertTrue(new File(BaseApplication.SAVE_PATH, "IMG_test.jpg").createNewFile());
        click(R.id.button_media_gps);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), i.getComponent().getClassName());
        // Opening the media list finishes the control screen.
        assertTrue(act.isFinishing());
        ActivityController<MediaActivity> m = Robolectric.buildActivity(MediaActivity.class, i).setup();
        ListView list = m.get().findViewById(R.id.media_list_view);
        assertEquals(new File(BaseApplication.SAVE_PATH).list().length, list.getAdapter().getCount());
        assertEquals("IMG_test.jpg", list.getAdapter().getItem(0));
        // Back from the media list starts the control screen again and finishes the list.
        m.get().findViewById(R.id.media_back_btn).performClick();
        Intent back = shadowOf(m.get()).getNextStartedActivity();
        assertEquals(LiHuangControlActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(m.get().isFinishing());
        m.pause().stop().destroy();
    }

    private float zoom() {
        // The view two levels under the content root holds zoomScale; the field is looked up on
        // its runtime class.
        View r = ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        return (float) field(r, r.getClass(), "zoomScale");
    }

    private void pinch(float from, float to) {
        // Pointer index 1 shifted into the action marks the second finger for POINTER_DOWN and
        // POINTER_UP.
        int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | secondPointer, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | secondPointer};
        float[] spans = {from, to, to};
        for (int k = 0; k < 3; k++) {
            MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pp[1].id = 1;
            pc[0].x = 500;
            // Finger 0 stays at x 500 and finger 1 sits span pixels to its right, both at y 300,
            // so span is the distance between the fingers.
            pc[1].x = 500 + spans[k];
            pc[0].y = pc[1].y = 300;
            act.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[k], 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void zoomButtonsAndPinchStayWithinLimits() {
        open();
        click(R.id.button_zoom);
        assertEquals(View.VISIBLE, v(R.id.button_zoom_in).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.button_zoom_out).getVisibility());
        click(R.id.button_zoom_in);
        // Zoom in lowers zoomScale by 0.05 from 3, giving 2.95; two zoom-outs then give 3.05.
        assertEquals(2.95f, zoom(), 1e-4);
        click(R.id.button_zoom_out);
        click(R.id.button_zoom_out);
        assertEquals(3.05f, zoom(), 1e-4);
        // 50 more steps would reach 5.55 and stop at 5; the 90 zoom-ins below would reach 0.5 and
        // stop at 1.
        for (int k = 0; k < 50; k++) click(R.id.button_zoom_out);
        assertEquals(5f, zoom(), 0f);
        for (int k = 0; k < 90; k++) click(R.id.button_zoom_in);
        assertEquals(1f, zoom(), 0f);
        // A pinch multiplies zoomScale by end span / start span: 1 * 300 / 100 = 3, then 3 * 4 =
        // 12 is held at 5, 5 * 100 / 400 = 1.25, and 1.25 * 0.1 is held at 1.
        pinch(100, 300);
        assertEquals(3f, zoom(), 1e-3);
        pinch(100, 400);
        assertEquals(5f, zoom(), 0f);
        pinch(400, 100);
        assertEquals(1.25f, zoom(), 1e-3);
        pinch(100, 10);
        assertEquals(1f, zoom(), 0f);
        click(R.id.button_zoom);
        assertEquals(View.GONE, v(R.id.button_zoom_in).getVisibility());
        // With the zoom buttons hidden, a pinch no longer zooms.
        pinch(100, 300);
        assertEquals(1f, zoom(), 0f);
    }

    @Test
    public void gimbalRockerGoesIntoControlFrames() throws Exception {
        drone = TestSupport.connectedDrone("LM2040910G");
        open();
        View rocker = v(R.id.vtv_camera_up_down);
        click(R.id.button_holder);
        assertEquals(View.VISIBLE, rocker.getVisibility());
        TestSupport.until(10000, () -> rocker.getHeight() > 0);
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 0, 0));
        // Down at y 0, then a move to y 60, takes the value off the middle.
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20, 60, 0));
        int holder = DataTransformUtils.getInstance().getHolder();
        assertNotEquals(127, holder);
        // The gimbal value kept in DataTransformUtils is the rocker's Y value; f[8] is body byte 4
        // of the 13-byte control frame.
        assertEquals(((VRocker) rocker).getValueY(), holder);
        TestSupport.until(15000, () -> drone.received().stream()
                .anyMatch(f -> f.length == 13 && f[3] == 0x01 && (f[8] & 0xFF) == holder));
        // past the bottom: the maximum; back up: follows again; past the top: 0; let go: the middle
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 20, 400, 0));
        assertEquals(254, ((VRocker) rocker).getValueY());
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 20, 60, 0));
        assertEquals(holder, ((VRocker) rocker).getValueY());
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 20, -50, 0));
        assertEquals(0, ((VRocker) rocker).getValueY());
        rocker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, -50, 0));
        assertEquals(127, DataTransformUtils.getInstance().getHolder());
        click(R.id.button_holder);
        assertEquals(View.GONE, rocker.getVisibility());
    }

    @Test
    public void cameraSwitchOnlyInAttitudeMode() {
        // With drone type 2 the camera switch button is shown.
        MyApplication.mDroneType = 2;
        open();
        View sw = v(R.id.button_switch_camera);
        assertEquals(View.VISIBLE, sw.getVisibility());
        click(R.id.button_switch_camera);
        // In GPS mode, which the screen starts in here, the switch is refused with a toast and the
        // stream mode stays 0.
        assertEquals(act.getString(R.string.gps_not_switch), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlayInfo.streamMode);
        status("Attitude mode");
        click(R.id.button_switch_camera);
        assertEquals(1, PlayInfo.streamMode);
        assertFalse(sw.isEnabled());
        // The button stays disabled for about 5 s: still off at 4900 ms, on again by 5100 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(sw.isEnabled());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(sw.isEnabled());
    }

    @Test
    public void fullScreenAndBackOrder() {
        open();
        click(R.id.button_full);
        int[] bars = {R.id.layout_left, R.id.layout_right, R.id.layout_top_gps};
        // Full screen makes the left, right and top bars invisible, while the back button stays
        // shown.
        for (int id : bars) assertEquals(View.INVISIBLE, v(id).getVisibility());
        assertTrue(v(R.id.button_back_gps).isShown());
        click(R.id.button_flight_line);
        assertEquals(View.VISIBLE, v(R.id.custom_mapview).getVisibility());
        // Back closes the map first, then leaves full screen, and only a third press finishes the
        // screen.
        click(R.id.button_back_gps);
        assertEquals(View.GONE, v(R.id.custom_mapview).getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.layout_left).getVisibility());
        click(R.id.button_back_gps);
        for (int id : bars) assertEquals(View.VISIBLE, v(id).getVisibility());
        assertFalse(act.isFinishing());
        click(R.id.button_back_gps);
        assertTrue(act.isFinishing());
    }

    private void rssi(int rssi, float percent) {
        WifiManager wm = (WifiManager) act.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(wm).setConnectionInfo(info);
        // the shadow computes the level from this, not from the RSSI: keep both in step
        ShadowWifiManager.setSignalLevelInPercent(percent);
        // The broadcast makes the screen read the connection info again.
        act.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void wifiBarsFollowRssiWhileConnected() throws Exception {
        drone = TestSupport.connectedDrone("LM2040910G");
        open();
        BaseApplication.wifiConnected = false;
        rssi(-50, 1f);
        // While not connected the bars stay at 0, whatever the signal.
        assertEquals(0, level(R.id.wifi_level));
        BaseApplication.wifiConnected = true;
        rssi(-50, 1f);
        // Once connected, full signal gives 3 bars and 34% gives 1.
        assertEquals(3, level(R.id.wifi_level));
        rssi(-80, 0.34f);
        assertEquals(1, level(R.id.wifi_level));
    }
}
