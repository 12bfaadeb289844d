/*
 * Robolectric tests of the calibration screen, which shows the level step, then the compass step,
 * then opens the control screen and finishes. The current step is read back from the resource id
 * the step image was made from. Steps move on the Next button or on GBK status text frames, fed
 * straight into MyApplication or sent over TCP by a Drone connected through TestSupport.
 */
package melratro.vison.com.ceshi;

import android.os.Looper;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import melratro.vison.com.ceshi.activity.CalibrationActivity;
import melratro.vison.com.ceshi.activity.LiHuangControlActivity;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.utils.LanguageUtils;
import standin.Drone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CalibrationTest {
    private Drone drone;
    /**
     * Only built here; each test calls setup() on it, and tearDown pauses, stops and destroys it.
     */
    private final ActivityController<CalibrationActivity> ctl = Robolectric.buildActivity(CalibrationActivity.class);

    @After
    public void tearDown() {
        if (drone != null) drone.stop();
        ctl.pause().stop().destroy();
    }

    private int step() {
        // getCreatedFromResId gives the drawable's resource id, so ic_level_cal means the level
        // step and ic_compass_cal the compass step.
        return shadowOf(((ImageView) ctl.get().findViewById(R.id.iv_cal_text)).getDrawable()).getCreatedFromResId();
    }

    private void assertOpenedControl(CalibrationActivity a) {
        assertEquals(LiHuangControlActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    private static void levelAnimationShows(CalibrationActivity a) {
        ImageView anim = a.findViewById(R.id.iv_cal_anim);
        // Polls up to 10 s because the animation image is only set some time after setup.
        TestSupport.until(10000, () -> anim.getDrawable() != null);
    }

    private static byte[] status(String text) throws Exception {
        // Type 0x05 frames carry status text, encoded as GBK bytes.
        return Drone.frame(0x05, text.getBytes("GBK"));
    }

    @Test
    public void nextShowsCompassThenOpensControlAndBackCloses() throws Exception {
        CalibrationActivity a = ctl.setup().get();
        assertEquals(R.drawable.ic_level_cal, step());
        levelAnimationShows(a);
        a.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_compass_cal, step());
        // Still on the compass step: nothing has been started yet.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpenedControl(a);

        // A second screen, used to check that Back finishes it and that after destroy it no longer
        // reacts to status frames.
        ActivityController<CalibrationActivity> other = Robolectric.buildActivity(CalibrationActivity.class).setup();
        other.get().findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.get().isFinishing());
        other.pause().stop().destroy();
        // the closed screen no longer gets the status text
        MyApplication.getInstance().onTcpReceiveData(status("水平校准成功"));
        assertEquals(R.drawable.ic_level_cal, shadowOf(((ImageView) other.get().findViewById(R.id.iv_cal_text)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statusTextMovesTheSteps() throws Exception {
        drone = TestSupport.connectedDrone("LM2040910G");
        LanguageUtils.putLanguageType(RuntimeEnvironment.getApplication(), LanguageUtils.CHINESE);
        CalibrationActivity a = ctl.setup().get();
        levelAnimationShows(a);
        // compass success before the level step is done: stays
        MyApplication.getInstance().onTcpReceiveData(status("指南针校准成功"));
        assertEquals(R.drawable.ic_level_cal, step());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Now over TCP: level success moves to the compass step, and a later compass success opens
        // the control screen and finishes this one.
        drone.send(status("水平校准成功"));
        TestSupport.until(15000, () -> step() == R.drawable.ic_compass_cal);
        assertFalse(a.isFinishing());
        drone.send(status("指南针校准成功"));
        TestSupport.until(15000, a::isFinishing);
        assertOpenedControl(a);
    }
}
