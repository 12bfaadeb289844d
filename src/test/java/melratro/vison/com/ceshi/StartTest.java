/*
 * Robolectric tests that drive the app from launch: startup file copies and log line,
 * MainActivity's permission requests and buttons, a link with a Drone peer, TCP frame splitting
 * and customer codes fed straight to onTcpReceiveData, denied-permission dialogs, language
 * switching and the help screen's hidden log list. Parsed frames are gathered in got through
 * listen. The static drone-type, animation and map-circle flags are set back by reset before and
 * after each test, so no test sees values left by another. Activities built through main are kept
 * in ctl so tearDown can take them down.
 */
package melratro.vison.com.ceshi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.photoalbum.entity.Setting;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.ws.maplibrary.CustomMapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import melratro.vison.com.ceshi.activity.CalibrationActivity;
import melratro.vison.com.ceshi.activity.HelpActivity;
import melratro.vison.com.ceshi.activity.MainActivity;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.HandRecUtils;
import melratro.vison.com.ceshi.utils.LanguageUtils;
import standin.Drone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs on a landscape 1280x720 dp screen at mdpi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {
    /**
     * Only the link test sets this; tearDown stops it when present.
     */
    private Drone drone;
    /**
     * Latest controller, from main or the log-list step; tearDown ends it and helpText reads its
     * current activity.
     */
    private ActivityController<?> ctl;
    /**
     * One "type:text" entry per listener call, in arrival order; JUnit 4 builds a new test
     * instance per test, so it starts empty each time.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * The drone link is stopped first, then the activity is paused, stopped and destroyed, then
     * the statics are cleared.
     */
    @After
    public void tearDown() {
        if (drone != null) drone.stop();
        if (ctl != null) ctl.pause().stop().destroy();
        reset();
    }

    /**
     * Also called from tearDown, so the flags are cleared both before and after each test.
     */
    @Before
    public void reset() {
        MyApplication.mDroneType = -1;
        MyApplication.isAnimShow = false;
        CustomMapView.showCircle = false;
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by clicks, dialogs and handlers
     * lands before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup takes the activity through create, start and resume before it is returned.
     */
    private MainActivity main() {
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        return (MainActivity) ctl.get();
    }

    private static long assetSize(Context c, String name) throws Exception {
        try (InputStream in = c.getAssets().open(name)) {
            // Skips to the end; the skipped count is used as the asset's length, which each copied
            // file must match.
            return in.skip(Long.MAX_VALUE);
        }
    }

    private void listen() {
        // A call off the main looper adds " off main" to its entry, so any off-main delivery fails
        // the list equality checks.
        MyApplication.getInstance().setAnalysisListener((type, data) -> got.add(type + ":" + new String(data)
                + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main")));
    }

    @Test
    public void startRunsAppInitAndButtonsOpenScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Each asset under music must exist in the external music folder at full length.
        for (String m : app.getAssets().list("music")) {
            assertEquals(assetSize(app, "music/" + m), new File(app.getExternalFilesDir("music"), m).length());
        }
        assertEquals(assetSize(app, "hand/hand_model.dat"), new File(HandRecUtils.getHandFilePath(app)).length());
        // At least one log line must be a timestamp followed by the version text.
        assertTrue(LogRecordUtils.getLogs().toString(), LogRecordUtils.getLogs().stream().anyMatch(
                l -> l.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d APP:Drone GPS APP version:1\\.5\\.9")));
        assertEquals(Locale.getDefault(), Setting.locale);
        assertTrue(Setting.showVideo && !Setting.debug);

        MainActivity a = main();
        // The first request covers both location permissions, read from the intent Robolectric
        // records for it.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(a).getNextStartedActivityForResult().intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        a.findViewById(R.id.btn_calibration).performClick();
        assertEquals(CalibrationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_language).performClick();
        // The language dialog is posted, so the looper must run before it shows.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.language_zh));
    }

    @Test
    public void droneLinkDispatchesFramesAndAnswersCodeRequest() throws Exception {
        listen();
        // The peer reports LM2040910G as its customer code.
        drone = TestSupport.connectedDrone("LM2040910G");
        TestSupport.until(15000, () -> CustomMapView.showCircle);
        TestSupport.run(300);
        // During the 300 ms after the circle shows, no frame with type byte 0x04 at index 3 may
        // have been sent; the length check skips shorter frames.
        assertFalse(drone.received().stream().anyMatch(f -> f.length > 3 && f[3] == 0x04));
        drone.send(Drone.frame(0x05, "OK".getBytes()));
        TestSupport.until(15000, () -> MyApplication.mDroneType == 2);
        assertTrue(MyApplication.isAnimShow);
        // The 0x05 frame reaches the listener once, as type 4027, on the main thread.
        assertEquals(Arrays.asList("4027:OK"), got);
        List<String> sent = new ArrayList<>();
        for (byte[] f : drone.received()) sent.add(Arrays.toString(f));
        // Both expected frames have type byte 0x04; the last byte is the XOR of length, type and
        // body: 2^4^1 = 7 here, 3^4^1^9 = 0x0F in the next.
        assertTrue(sent.toString(), sent.contains(Arrays.toString(new byte[]{0x5A, 0x56, 2, 4, 1, 7})));
        assertTrue(sent.toString(), sent.contains(Arrays.toString(new byte[]{0x5A, 0x56, 3, 4, 1, 9, 0x0F})));
    }

    @Test
    public void frameCuttingChecksumAndCustomerCodeRules() throws Exception {
        listen();
        MyApplication app = MyApplication.getInstance();
        // The low bit of the last byte is flipped so the XOR check fails.
        byte[] bad = Drone.frame(0x05, (byte) 'B');
        bad[bad.length - 1] ^= 1;
        // Only the first five bytes, so the frame is cut short before its end.
        byte[] part = Arrays.copyOf(Drone.frame(0x05, (byte) 'S'), 5);
        byte[] good = Drone.frame(0x05, (byte) 'G');
        // a body holding 5a 60, and one whose hex holds "5a60" across two bytes
        byte[] head = Drone.frame(0x05, (byte) 0x5a, (byte) 0x60), across = Drone.frame(0x05, (byte) 0x35, (byte) 0xa6, (byte) 0x0a);
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        // Everything, plus two stray trailing bytes, arrives as one read, so the parser must split
        // the frames and skip the damaged pieces.
        for (byte[] b : new byte[][]{Drone.frame(0x05, (byte) 'A'), bad, part, head, across, good, {0x11, 0x22}}) buf.write(b);
        app.onTcpReceiveData(buf.toByteArray());
        // A, the 0x5a 0x60 body (text Z`), the three-byte body and G come out in order; the bad
        // and cut frames and the trailing bytes yield nothing.
        assertEquals(Arrays.asList("4027:A", "4027:Z`", "4027:" + new String(new byte[]{0x35, (byte) 0xa6, 0x0a}), "4027:G"), got);

        // A type 0x09 frame carries the customer code; LM20409003 gives drone type 1 with the
        // animation flag on.
        app.onTcpReceiveData(Drone.frame(0x09, "LM20409003".getBytes()));
        assertEquals(1, MyApplication.mDroneType);
        assertTrue(MyApplication.isAnimShow);
        // XY1 leaves the type at 1 but turns the animation flag off.
        app.onTcpReceiveData(Drone.frame(0x09, "XY1".getBytes()));
        assertEquals(1, MyApplication.mDroneType);
        assertFalse(MyApplication.isAnimShow);
        // LM77G gives type 2, as LM2040910G does in the link test.
        app.onTcpReceiveData(Drone.frame(0x09, "LM77G".getBytes()));
        assertEquals(2, MyApplication.mDroneType);
    }

    @Test
    public void refusedPermissionsOfferAppDetails() {
        MainActivity a = main();
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] msgs = {"位置", "储存"};
        AlertDialog[] d = new AlertDialog[2];
        // Each round answers the pending request and expects a dialog naming that permission: 位置
        // (location) first, then 储存 (storage).
        for (int i = 0; i < 2; i++) {
            // the system's answer: refused
            Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(perms[i], req.getStringArrayExtra(names)[0]);
            // The result extras name the one permission with PERMISSION_DENIED as its result.
            shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(names, new String[]{perms[i]})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
            idle();
            d[i] = (AlertDialog) ShadowDialog.getLatestDialog();
            String msg = ((TextView) d[i].findViewById(android.R.id.message)).getText().toString();
            assertTrue(i + msg, msg.contains(msgs[i]));
        }
        // Each dialog's positive button must open this app's details page in settings, addressed
        // by its package URI.
        for (AlertDialog x : d) {
            x.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, in.getAction());
            assertEquals("package:melratro.vison.com.ceshi", in.getDataString());
        }
    }

    /**
     * Clicks the language button on the given activity and returns the dialog once the looper has
     * run.
     */
    private Dialog openLanguages(MainActivity a) {
        a.findViewById(R.id.btn_language).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Read through ctl.get() so it follows the controller's current activity, not one captured
     * earlier.
     */
    private String helpText() {
        return ((TextView) ctl.get().findViewById(R.id.btn_help)).getText().toString();
    }

    @Test
    public void languagePickIsStoredAndShown() {
        MainActivity a = main();
        Dialog d = openLanguages(a);
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.id.language_zh, R.id.language_en, R.id.language_ja, R.id.language_de,
                R.id.language_fr, R.id.language_it, R.id.language_es}) {
            names.add(((TextView) d.findViewById(id)).getText().toString());
        }
        // Seven names, each written in its own language, in dialog order.
        assertEquals(Arrays.asList("中文", "English", "日本語", "Deutsch", "Français", "Italiano", "Español"), names);
        // Before any pick, the default resources give Help.
        assertEquals("Help", helpText());
        d.findViewById(R.id.language_zh).performClick();
        idle();
        // A pick closes the dialog, stores the language and changes the strings shown.
        assertFalse(d.isShowing());
        assertEquals(LanguageUtils.CHINESE, LanguageUtils.getLanguageType(a));
        assertEquals("帮助", helpText());

        // The dialog is opened again on the controller's current activity for each pick.
        d = openLanguages((MainActivity) ctl.get());
        d.findViewById(R.id.language_de).performClick();
        idle();
        assertEquals(LanguageUtils.GERMAN, LanguageUtils.getLanguageType(a));
        assertEquals("Hilfe", helpText());

        d = openLanguages((MainActivity) ctl.get());
        d.findViewById(R.id.language_en).performClick();
        idle();
        assertEquals(LanguageUtils.ENGLISH, LanguageUtils.getLanguageType(a));
        assertEquals("Help", helpText());

        d = openLanguages((MainActivity) ctl.get());
        // Cancel closes the dialog at once, without running the looper.
        d.findViewById(R.id.language_cancel).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void helpBackAndNineTapsOpenLogList() {
        ActivityController<HelpActivity> hc = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity h = hc.get();
        // Before each of the nine taps nothing has been started; only the ninth starts
        // LogListActivity.
        for (int i = 1; i <= 9; i++) {
            assertNull(shadowOf(h).getNextStartedActivity());
            h.findViewById(R.id.img_help).performClick();
            idle();
        }
        Intent in = shadowOf(h).getNextStartedActivity();
        assertEquals(LogListActivity.class.getName(), in.getComponent().getClassName());
        // The log list is built from the intent the help screen sent.
        ctl = Robolectric.buildActivity(LogListActivity.class, in).setup();
        ListView lv = ctl.get().findViewById(R.id.log_list_view);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) shown.add((String) lv.getItemAtPosition(i));
        // The list must show the recorded logs in the same order, the version line first.
        assertEquals(LogRecordUtils.getLogs(), shown);
        assertTrue(shown.get(0).endsWith("APP version:1.5.9"));
        h.findViewById(R.id.back_btn).performClick();
        idle(); // ButterKnife's click gate is static: let it open again
        assertTrue(h.isFinishing());
        hc.pause().stop().destroy();
    }
}
