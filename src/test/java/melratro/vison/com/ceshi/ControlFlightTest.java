/*
 * Robolectric tests of the control screen's flight controls, judged by the frames a Drone
 * connected through TestSupport receives. Outgoing frames are 5A 56 len type body xor, and
 * sent(type) picks those of one type; type 1 is the 13-byte control frame whose 8-byte body holds
 * the stick values at 0..3, the gimbal at 4, flag bits at 5, the surround radius at 6 and 64 at 7.
 * Type 6 frames carry the flight settings, and raw 5-byte "tus" frames the image filter values.
 * Each test calls start() first; tearDown ends the activity before stopping the drone.
 */
package melratro.vison.com.ceshi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valdelix.baselibrary.widgets.RockerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melratro.vison.com.ceshi.activity.LiHuangControlActivity;
import melratro.vison.com.ceshi.utils.SPUtils;
import melratro.vison.com.ceshi.utils.SettingSPUtils;
import melratro.vison.com.ceshi.widget.FilterDialog;
import melratro.vison.com.ceshi.widget.SettingPW;
import melratro.vison.com.ceshi.widget.SurroundDialog;
import standin.Drone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sticks, flight buttons, settings popup and filter dialog of the control screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ControlFlightTest {
    private Drone drone;
    private ActivityController<LiHuangControlActivity> ctrl;
    private LiHuangControlActivity act;
    /**
     * Settings store read by the asserts; the settings test seeds it before start() so the popup
     * opens with those values.
     */
    private final SettingSPUtils sp = new SettingSPUtils(RuntimeEnvironment.getApplication());

    private void start() throws Exception {
        // Static field, cleared before every activity start.
        SettingPW.sendSetThread = null;
        drone = TestSupport.connectedDrone("LM2040910G");
        ctrl = Robolectric.buildActivity(LiHuangControlActivity.class).setup();
        act = ctrl.get();
        // Returns once the drone has received a first control frame, so the screen's sender is
        // running before any test step.
        TestSupport.until(15000, () -> !sent(1).isEmpty());
    }

    @After
    public void tearDown() {
        if (ctrl != null) ctrl.pause().stop().destroy();
        if (drone != null) drone.stop();
    }

    private List<byte[]> sent(int type) {
        // Any frame with the 5A 56 header and the given type byte counts, whatever its length;
        // drone.received() is read again on each call, so counts grow over time.
        List<byte[]> l = new ArrayList<>();
        for (byte[] f : drone.received()) {
            if (f.length > 4 && f[0] == 0x5A && f[1] == 0x56 && f[3] == type) l.add(f);
        }
        return l;
    }

    /** Body of the newest control frame, its length and xor checked. */
    private byte[] controlBody() {
        List<byte[]> l = sent(1);
        byte[] f = l.get(l.size() - 1);
        // An 8-byte body plus header, length, type and xor gives 13 bytes.
        assertEquals(13, f.length);
        // The xor covers index 2 up to the byte before the last, the same range
        // DataTransformUtils.frame uses.
        assertEquals(xor(f), f[12]);
        return Arrays.copyOfRange(f, 4, 12);
    }

    private static byte xor(byte[] f) {
        byte x = 0;
        for (int i = 2; i < f.length - 1; i++) x ^= f[i];
        return x;
    }

    private View click(int id) {
        View v = act.findViewById(id);
        v.performClick();
        // Gives the screen 100 ms after each click before the test asserts.
        TestSupport.run(100);
        return v;
    }

    private static void touch(View v, int action, float x, float y) {
        // A single-pointer event at view-local coordinates, with downTime and eventTime 0 and no
        // meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean sticks(int... v) {
        byte[] b = controlBody();
        // Compares unsigned values, so sticks(127, 255, 0, 127) means body[1] at 255 and body[2]
        // at 0.
        for (int i = 0; i < 4; i++) if ((b[i] & 0xFF) != v[i]) return false;
        return b[7] == 64;
    }

    @Test
    public void rockersDriveTheControlFramesSentOverAndOver() throws Exception {
        start();
        RockerView left = act.findViewById(R.id.rocker_left), right = act.findViewById(R.id.rocker_right);
        click(R.id.button_control);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // Waits for layout, since the touch points below are derived from the rockers' width and
        // height.
        TestSupport.until(10000, () -> left.getHeight() > 0 && right.getWidth() > 0);
        TestSupport.until(10000, () -> sticks(127, 127, 127, 127));
        touch(left, MotionEvent.ACTION_DOWN, left.getWidth() / 2f, 0);    // throttle full up
        touch(right, MotionEvent.ACTION_DOWN, 0, right.getHeight() / 2f); // roll full left
        TestSupport.until(10000, () -> sticks(127, 255, 0, 127));
        int n = sent(1).size();
        // More than ten further frames while the sticks are unchanged show the frame is sent again
        // and again, not only on change.
        TestSupport.until(10000, () -> sent(1).size() > n + 10);
        touch(left, MotionEvent.ACTION_UP, 0, 0);
        touch(right, MotionEvent.ACTION_UP, 0, 0);
        TestSupport.until(10000, () -> sticks(127, 127, 127, 127));
        // leaving with the throttle held stops the sender; coming back gives one stream of the new sticks
        touch(left, MotionEvent.ACTION_DOWN, left.getWidth() / 2f, 0);
        TestSupport.until(10000, () -> sticks(127, 255, 127, 127));
        ctrl.pause().stop().destroy();
        TestSupport.run(300);
        // After destroy no GPS location listener may remain registered.
        assertTrue(shadowOf(act.getSystemService(LocationManager.class)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        int gone = sent(1).size();
        TestSupport.run(1000);
        // No new control frame in the second after leaving: the sender has stopped.
        assertEquals(gone, sent(1).size());
        ctrl = Robolectric.buildActivity(LiHuangControlActivity.class).setup();
        act = ctrl.get();
        TestSupport.until(15000, () -> sent(1).size() > gone);
        int from = sent(1).size();
        long t0 = System.nanoTime();
        TestSupport.run(2000);
        List<byte[]> back = sent(1).subList(from, sent(1).size());
        // Fewer than 30 frames per second over about 2 s of wall time, so only one sender is
        // running.
        assertTrue(back.size() * 1e9 / (System.nanoTime() - t0) < 30);
        // f[5] is body byte 1, which the held throttle had set to 255; the new screen sends it
        // centred at 127.
        for (byte[] f : back) assertEquals(127, f[5] & 0xFF);
    }

    @Test
    public void unlockTakeOffLandPulseAndReturnHomeToggles() throws Exception {
        start();
        int[] ids = {R.id.unlock_btn, R.id.button_fly, R.id.button_land};
        for (int i = 0; i < ids.length; i++) {
            // Unlock, take-off and land use flag bits 1, 2 and 4 of body byte 5, in that order.
            int bit = 1 << i;
            long t0 = SystemClock.uptimeMillis();
            View b = click(ids[i]);
            // The button is disabled at once, so the pulse can't be started again while it runs.
            assertFalse(b.isEnabled());
            TestSupport.until(10000, () -> (controlBody()[5] & bit) != 0);
            // The bit has to clear and the button come back, and the next assert needs at least
            // 1000 ms to have passed since the click.
            TestSupport.until(15000, () -> b.isEnabled() && (controlBody()[5] & bit) == 0);
            assertTrue(SystemClock.uptimeMillis() - t0 >= 1000);
        }
        // Return home is a toggle on bit 8: one click sets it, the next clears it.
        click(R.id.button_fly_back);
        TestSupport.until(10000, () -> (controlBody()[5] & 8) != 0);
        click(R.id.button_fly_back);
        TestSupport.until(10000, () -> (controlBody()[5] & 8) == 0);
    }

    @Test
    public void surroundAsksRadiusAndEndsOnFallingEdge() throws Exception {
        start();
        click(R.id.button_cycle);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof SurroundDialog && d.isShowing());
        // OK with the field still empty: only the error toast, and the dialog stays open.
        d.findViewById(R.id.surround_ok_btn).performClick();
        assertEquals(act.getString(R.string.surround_input_error), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.surround_radius_et)).setText("20");
        d.findViewById(R.id.surround_ok_btn).performClick();
        TestSupport.run(100);
        assertFalse(d.isShowing());
        // Bit 16 marks surround, and body byte 6 carries the radius 20 entered above.
        TestSupport.until(10000, () -> (controlBody()[5] & 16) != 0 && controlBody()[6] == 20);
        // In the drone's type 0 frames, byte 2 going from 2 to 0 is the falling edge that ends the
        // surround and clears bit 16.
        drone.send(Drone.frame(0, (byte) 80, (byte) 0, (byte) 2));
        drone.send(Drone.frame(0, (byte) 80, (byte) 0, (byte) 0));
        TestSupport.until(10000, () -> (controlBody()[5] & 16) == 0);
        click(R.id.button_cycle); // ended: asks a radius again
        // A new SurroundDialog instance is shown, not the old one.
        assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
    }

    private View openSettings() {
        TestSupport.until(20000, () -> !sent(6).isEmpty()); // sent on start, acked by the drone
        TestSupport.run(500);
        click(R.id.button_fly_setting);
        // The application's shadow gives the popup window that was shown last, here the settings
        // popup.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pw.isShowing());
        return pw.getContentView();
    }

    private int settingFrames(int altitude) {
        int n = 0;
        // f[4] is the first body byte, which the settings tests compare with the altitude.
        for (byte[] f : sent(6)) if (f[4] == altitude) n++;
        return n;
    }

    @Test
    public void settingsSaveSendsFrameStoresOnAckAndResendsOnRequest() throws Exception {
        // Seeded before start() so the popup opens with novice off and these limits.
        sp.setNovice(false);
        sp.setDistance(500);
        sp.setFlyAltitude(80);
        sp.setFlyReturn(60);
        start();
        View v = openSettings();
        assertEquals("60", text(v, R.id.return_tv));
        ((SeekBar) v.findViewById(R.id.altitude_sb)).setProgress(90);
        // The altitude text is progress + 10 here: 90 shows "100".
        assertEquals("100", text(v, R.id.altitude_tv));
        v.findViewById(R.id.save_btn).performClick();
        TestSupport.until(20000, () -> settingFrames(100) > 0);
        byte[] f = sent(6).get(sent(6).size() - 1);
        assertEquals(12, f.length);
        // Bytes 2..7: length 8 (7-byte body + type), type 6, altitude 100, then 0xFA, return 60
        // and 0x20; byte 8 is not compared.
        assertArrayEquals(new byte[]{8, 6, 100, (byte) 0xFA, 60, 0x20}, Arrays.copyOfRange(f, 2, 8));
        // 0xF4, 1 is 500 little-endian (1 * 256 + 244), the seeded distance, followed by the xor.
        assertArrayEquals(new byte[]{(byte) 0xF4, 1, xor(f)}, Arrays.copyOfRange(f, 9, 12));
        // The altitude is only stored once the drone acks, hence the wait; the other stored values
        // keep what was seeded.
        TestSupport.until(10000, () -> sp.getFlyAltitude() == 100);
        assertEquals(500, sp.getDistance());
        assertEquals(60, sp.getFlyReturn());
        assertFalse(sp.isNovice());
        // The popup has closed on the ack.
        assertFalse(v.isShown());
        int n = settingFrames(100);
        // A type 0x0B frame with body 1 from the drone asks for the settings again, and another
        // altitude-100 frame must follow.
        drone.send(Drone.frame(0x0B, (byte) 1));
        TestSupport.until(20000, () -> settingFrames(100) > n);
        // novice on, closed unsaved: reopening shows what is stored, asks nothing, sliders free
        v = openSettings();
        v.findViewById(R.id.novice_switch).performClick();
        v.findViewById(R.id.back_btn).performClick();
        // Reset here so the check below only sees an alert raised by reopening.
        ShadowAlertDialog.reset();
        v = openSettings();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(((CompoundButton) v.findViewById(R.id.novice_switch)).isChecked());
        assertEquals("100", text(v, R.id.altitude_tv));
        assertTrue(v.findViewById(R.id.altitude_sb).isEnabled() && v.findViewById(R.id.return_sb).isEnabled());
    }

    @Test
    public void noviceSwitchFixesLimitsAndLeavingItAsksConfirmation() throws Exception {
        start();
        View v = openSettings();
        View nov = v.findViewById(R.id.novice_switch);
        SeekBar dist = v.findViewById(R.id.distance_sb), alt = v.findViewById(R.id.altitude_sb),
                ret = v.findViewById(R.id.return_sb);
        // Novice is on when the popup opens, so all three sliders are locked.
        assertFalse(dist.isEnabled() || alt.isEnabled() || ret.isEnabled());
        nov.performClick(); // off: only after "leave" are the limits lifted
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertFalse(dist.isEnabled());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.run(100);
        // Only the positive "leave" button unlocks the sliders; before it the distance slider
        // stayed locked.
        assertTrue(dist.isEnabled() && alt.isEnabled() && ret.isEnabled());
        assertEquals("2000", text(v, R.id.distance_tv));
        alt.setProgress(90);
        ret.setProgress(90);
        nov.performClick(); // on: fixed 30 / 30 / 25
        assertEquals(Arrays.asList("30", "30", "25"), Arrays.asList(text(v, R.id.distance_tv),
                text(v, R.id.altitude_tv), text(v, R.id.return_tv)));
        // The fixed limits as slider progress: distance 10 shows 30, altitude 20 shows 30, return
        // 15 shows 25.
        assertEquals(Arrays.asList(10, 20, 15), Arrays.asList(dist.getProgress(), alt.getProgress(), ret.getProgress()));
        assertFalse(dist.isEnabled() || alt.isEnabled() || ret.isEnabled());
        nov.performClick(); // off, then "stay": the switch is on again and save sends novice
        // The negative button is "stay": the switch turns back on and the sliders stay locked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.run(100);
        assertTrue(((CompoundButton) nov).isChecked());
        assertFalse(dist.isEnabled() || alt.isEnabled() || ret.isEnabled());
        int n = sent(6).size();
        v.findViewById(R.id.save_btn).performClick();
        TestSupport.until(20000, () -> sent(6).size() > n);
        // The first frame after the save carries 30, 30, 25 in body bytes 0..2 and 0x2F in byte 3,
        // where the non-novice frame had 0x20.
        assertArrayEquals(new byte[]{30, 30, 25, 0x2F}, Arrays.copyOfRange(sent(6).get(n), 4, 8));
        // The popup closes only on the drone's ack, and the novice flag is stored then.
        TestSupport.until(10000, () -> !v.isShown()); // acked
        assertTrue(sp.isNovice());
    }

    @Test
    public void stopAfterTakeOffStoresLastPositionAndFlightRecord() throws Exception {
        start();
        // 1139000000 and 225000000 are 113.9 and 22.5 degrees in 1e-7 degree units, little-endian,
        // followed by one more byte; the asserts read them as longitude, then latitude.
        byte[] pos = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(1139000000).putInt(225000000).put((byte) 3).array();
        // one TCP write: position, take-off (map never opened), stop
        drone.send(ByteBuffer.allocate(30).put(Drone.frame(1, pos)).put(Drone.frame(0x0B, (byte) 3))
                .put(Drone.frame(0x0B, (byte) 2)).array());
        // Polls until the last position has been stored after the stop frame.
        TestSupport.until(15000, () -> sp.getPlaneLat() != 0);
        assertEquals(22.5, sp.getPlaneLat(), 1e-4);
        assertEquals(113.9, sp.getPlaneLon(), 1e-4);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(act.getDatabasePath("flight.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // Exactly one row in table flight of flight.db: take-off followed by stop makes one
            // flight record.
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "flight"));
        } finally {
            db.close();
        }
    }

    private int lastTus(int type) {
        // -1 if no tus frame of that type was received; otherwise the value byte of the last one,
        // unsigned.
        int v = -1;
        for (byte[] f : drone.received()) {
            // Raw 5-byte frames: ASCII "tus", a type byte and a value byte, with no 5A 56 header.
            if (f.length == 5 && f[0] == 't' && f[1] == 'u' && f[2] == 's' && f[3] == type) v = f[4] & 0xFF;
        }
        return v;
    }

    @Test
    public void filterSlidersSendTusSaveStoresResetRestoresDefaults() throws Exception {
        start();
        click(R.id.button_filter);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof FilterDialog && d.isShowing());
        SeekBar b = d.findViewById(R.id.sb_bright), c = d.findViewById(R.id.sb_contrast),
                s = d.findViewById(R.id.sb_saturation);
        b.setProgress(200);
        c.setProgress(50);
        // 0x6c follows the brightness slider and 0x64 the contrast slider.
        TestSupport.until(10000, () -> lastTus(0x6c) == 200 && lastTus(0x64) == 50);
        d.findViewById(R.id.btn_save).performClick();
        assertFalse(d.isShowing());
        // Save closes the dialog and stores the progress under bright_pro and contrast_pro in
        // SPUtils.
        assertEquals(200, SPUtils.getInstance().getInt("bright_pro", 0));
        assertEquals(50, SPUtils.getInstance().getInt("contrast_pro", 0));
        click(R.id.button_filter);
        // The same dialog instance is shown again.
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_reset).performClick();
        // Reset sets the sliders back to 144, 18 and 96 and sends brightness and contrast again.
        assertEquals(Arrays.asList(144, 18, 96), Arrays.asList(b.getProgress(), c.getProgress(), s.getProgress()));
        TestSupport.until(10000, () -> lastTus(0x6c) == 144 && lastTus(0x64) == 18);
    }
}
