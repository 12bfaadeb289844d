package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handrec.HandRecognizer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Run harness, not a test (surefire's default includes skip it): starts the drone stand-in, runs an
 * activity of the app against it in Robolectric for some seconds, prints the screen's views and saves
 * target/screenshot.png. Run: mvn -q test -Dtest=AppRun [-Drun.activity=LiHuangControlActivity]
 * [-Drun.seconds=5] [-Drun.frames=file] [-Drun.code=LM2040910G] [-Drun.gesture=photo|video|n]
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    /**
     * Shared by startDrone and stopDrone; it stays null if reading the frames file or building the
     * Drone throws.
     */
    private static Drone drone;

    // before the Application is created, so its link finds the stand-in at once
    @BeforeClass
    public static void startDrone() throws Exception {
        // Only fills in a default, so a -Ddrone.host given on the command line is kept.
        if (System.getProperty("drone.host") == null) System.setProperty("drone.host", "127.0.0.1");
        // A relative path, resolved against the working directory of the test JVM.
        String frames = System.getProperty("run.frames", "stubs/standin/example-frames.txt");
        // Integer.getInteger falls back to 8888 or 8889 when the property is missing or is not a
        // number.
        drone = new Drone(Integer.getInteger("drone.tcp.port", 8888), Integer.getInteger("drone.udp.port", 8889),
                System.getProperty("run.code", "LM2040910G"), Files.readAllLines(Paths.get(frames)));
        drone.start();
    }

    @AfterClass
    public static void stopDrone() {
        // Nothing was started if startDrone failed before assigning the field.
        if (drone != null) drone.stop();
    }

    @Test
    public void run() throws Exception {
        String name = System.getProperty("run.activity", "MainActivity");
        // A bare name such as MainActivity becomes melratro.vison.com.ceshi.activity.MainActivity;
        // a name containing a dot is used as given. asSubclass throws if the class is not an
        // Activity.
        if (!name.contains(".")) name = "melratro.vison.com.ceshi.activity." + name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
                .setup().get();
        String gesture = System.getProperty("run.gesture");
        if (gesture != null) {
            // Case-insensitive photo or video; any other value must parse as an int, or
            // NumberFormatException ends the run.
            HandRecognizer.see("photo".equalsIgnoreCase(gesture) ? HandRecognizer.PHOTO
                    : "video".equalsIgnoreCase(gesture) ? HandRecognizer.VIDEO : Integer.parseInt(gesture));
        }
        int seconds = Integer.getInteger("run.seconds", 5);
        // Ten rounds per second, so the default of 5 gives 50 rounds. Each round runs main-looper
        // tasks due within 100 ms of looper time, then sleeps 100 ms of real time so background
        // threads can deliver data.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Runs what was posted during the last sleep without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        dump(decor, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one is dumped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog " + dialog.getClass().getSimpleName());
            dump(dialog.getWindow().getDecorView(), 0);
        }
        System.out.println("== latest toast: " + ShadowToast.getTextOfLatestToast());

        int w = decor.getWidth(), h = decor.getHeight();
        // An unlaid decor has zero size. It is laid out at display size instead: the
        // w1280dp-h720dp mdpi qualifier gives 1280x720 px.
        if (w == 0 || h == 0) {
            w = activity.getResources().getDisplayMetrics().widthPixels;
            h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file.getAbsolutePath() + " " + w + "x" + h);
    }

    /**
     * Prints the tree depth first, one line per view, indented two spaces per level.
     */
    private static void dump(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        String cls = v.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the full name is printed instead.
        sb.append(cls.isEmpty() ? v.getClass().getName() : cls);
        if (v.getId() != View.NO_ID) {
            try {
                // Ids set in code have no resource entry, so the numeric id is printed instead.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #").append(v.getId());
            }
        }
        int vis = v.getVisibility();
        // Any value other than VISIBLE or INVISIBLE is printed as gone.
        sb.append(vis == View.VISIBLE ? " visible" : vis == View.INVISIBLE ? " invisible" : " gone");
        sb.append(v.isEnabled() ? " enabled" : " disabled");
        // Also covers TextView subclasses such as Button and EditText.
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            sb.append(" level=").append(((ImageView) v).getDrawable().getLevel());
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
