package melratro.vison.com.ceshi;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import melratro.vison.com.ceshi.activity.LiHuangControlActivity;
import melratro.vison.com.ceshi.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SmokeTest {
    @Test
    public void launcher() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btn_help).performClick();
        System.out.println("next: " + shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void control() throws Exception {
        ActivityController<LiHuangControlActivity> c = Robolectric.buildActivity(LiHuangControlActivity.class).setup();
        for (int i = 0; i < 10; i++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(100); }
        c.pause().stop().destroy();
    }
}
