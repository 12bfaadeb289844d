package melratro.vison.com.ceshi;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handrec.HandRecognizer;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import melratro.vison.com.ceshi.activity.LiHuangControlActivity;
import melratro.vison.com.ceshi.mode.MusicBean;
import melratro.vison.com.ceshi.mode.OrnamentType;
import melratro.vison.com.ceshi.utils.AssetsUtils;
import melratro.vison.com.ceshi.widget.FollowView;
import standin.Drone;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Visual tracking, gestures, music video and face ornaments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VisionTest {

    /**
     * W by H is the frame size written to the frame files. S is the side of the tracked square and
     * TOP is its top row.
     */
    private static final int W = 1280, H = 720, S = 100, TOP = 310;
    /**
     * Set back to null by tests that destroy the activity themselves, so that tearDown does not
     * destroy it a second time.
     */
    private ActivityController<LiHuangControlActivity> ctl;
    private LiHuangControlActivity act;
    private Drone drone;
    /**
     * The temp frame file for the current test, or null if the test made none.
     */
    private File frames;

    @After
    public void tearDown() {
        // Resets the recognizer first, because a gesture left showing would carry over into the
        // next test.
        HandRecognizer.see(HandRecognizer.NONE);
        if (ctl != null) ctl.pause().stop().destroy();
        if (drone != null) drone.stop();
        System.clearProperty("camera.frames");
        if (frames != null) frames.delete();
    }

    /**
     * setup takes the activity through create, start and resume. The 300 ms run then gives its
     * threads time to start.
     */
    private void open() {
        ctl = Robolectric.buildActivity(LiHuangControlActivity.class).setup();
        act = ctl.get();
        TestSupport.run(300);
    }

    private View child(Class<?> type) {
        // Searches only the direct children of the content view's first child. If no child
        // matches, it throws an AssertionError naming the class.
        ViewGroup l = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < l.getChildCount(); i++) if (type.isInstance(l.getChildAt(i))) return l.getChildAt(i);
        throw new AssertionError(type);
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up from the runtime class, so fields declared in superclasses are found too.
        // NoSuchFieldException escapes only after Object itself has been searched.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time 0 and meta state 0. The event is recycled once the view has handled it.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags a box given in frame pixels across the whole screen (screen pixels). */
    private void dragBox(int x1, int y1, int x2, int y2) {
        // Scales frame coordinates to screen pixels. For example, on a 2560-pixel-wide screen kx
        // is 2, so frame x 450 becomes screen x 900.
        float kx = AppUtils.WIDTH_PIXELS / (float) W, ky = AppUtils.HEIGHT_PIXELS / (float) H;
        View screen = act.getWindow().getDecorView();
        touch(screen, ACTION_DOWN, x1 * kx, y1 * ky);
        touch(screen, ACTION_MOVE, x2 * kx, y2 * ky);
        touch(screen, ACTION_UP, x2 * kx, y2 * ky);
        TestSupport.run(100);
    }

    /** Left edge of the bright square in the frame the screen shows, -1 if none. */
    private int squareX() {
        Bitmap b = ((GLFrameRenderer) child(GLFrameRenderer.class)).getFrameBitmap();
        // Scans the square's middle row, TOP + S / 2 = 360, for the first pixel whose green
        // channel is above 200. Luma 235 passes this test and luma 60 does not. A null bitmap
        // gives -1.
        for (int x = 0; b != null && x < W; x++) if (Color.green(b.getPixel(x, TOP + S / 2)) > 200) return x;
        return -1;
    }

    private List<Integer> rotates() {
        // Keeps 13-byte frames whose byte 3 is 1 and returns byte 11 as an unsigned value, in the
        // order the drone received them.
        return drone.received().stream().filter(f -> f.length == 13 && f[3] == 1)
                .map(f -> f[11] & 0xFF).collect(Collectors.toList());
    }

    private String lost() {
        return act.getString(R.string.lost_please_reselect_the_target);
    }

    @Test
    public void trackingFollowsSteersLosesAndRefusesBadBoxes() throws Exception {
        // 30 frames: a bright square right of centre moving right 12 px a frame until it leaves the picture
        frames = File.createTempFile("track", ".nv21");
        // An NV21 frame is W*H luma bytes followed by W*H/2 chroma bytes: 1,382,400 bytes at 1280
        // by 720.
        byte[] f = new byte[W * H * 3 / 2];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(frames))) {
            // x takes the values 900, 912 and so on up to 1248, giving 30 frames. From x 1181
            // onward, Math.min clips the square at the right edge.
            for (int x = 900; x < 900 + 30 * 12; x += 12) {
                Arrays.fill(f, 0, W * H, (byte) 60);
                // A chroma of 128 keeps the picture grey, so only luma marks the square.
                Arrays.fill(f, W * H, f.length, (byte) 128);
                for (int y = TOP; y < TOP + S; y++) Arrays.fill(f, y * W + x, y * W + Math.min(W, x + S), (byte) 235);
                out.write(f);
            }
        }
        // Set before the drone connects and before the activity opens. tearDown clears the
        // property and deletes the file.
        System.setProperty("camera.frames", frames.getPath());
        drone = TestSupport.connectedDrone("LM2040910G");
        open();
        act.findViewById(R.id.button_follow_s).performClick();
        TestSupport.run(200);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The unlock slider must be swiped its full width before following starts. The dialog
        // closing is the check that the swipe was accepted.
        View slide = dialog.findViewById(R.id.unlock_slide_view);
        touch(slide, ACTION_DOWN, 10, 10);
        touch(slide, ACTION_MOVE, slide.getWidth(), 10);
        TestSupport.run(100);
        assertFalse(dialog.isShowing());
        TestSupport.until(10000, () -> rotates().size() > 0);
        // Before any target is picked, every rotate value the drone receives is 64.
        assertTrue(rotates().stream().allMatch(r -> r == 64));

        FollowView follow = (FollowView) child(FollowView.class);
        // A one-element array lets the lambda keep the last squareX reading for use after the
        // wait.
        int[] at = new int[1];
        // A left edge of 900 to 960 means one of the first six frames, when the whole square is
        // still well inside the picture.
        TestSupport.until(10000, () -> (at[0] = squareX()) >= 900 && at[0] <= 960);
        int x0 = at[0];
        ShadowToast.reset();
        // The box is padded around the square by 20 px on the left, 60 px on the right and 30 px
        // above and below. For x0 900 this is 880..1060 by 280..440, that is 180 by 160 frame
        // pixels.
        dragBox(x0 - 20, TOP - 30, x0 + S + 60, TOP + S + 30);
        // the box follows the square to the right, the rotate PID turns right, then the square leaves
        TestSupport.until(10000, () -> {
            try {
                return ((Rect) field(follow, "rect")).left > x0 + 40;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so reflection failures become
                // assertion errors.
                throw new AssertionError(e);
            }
        });
        TestSupport.until(10000, () -> rotates().stream().anyMatch(r -> r > 64));
        TestSupport.until(10000, () -> lost().equals(ShadowToast.getTextOfLatestToast()));
        // The count is taken after the lost toast, so the next wait sees only rotate frames sent
        // after the loss. That wait then asks for more than two of them, with the latest back at
        // 64.
        int seen = rotates().size();
        TestSupport.until(5000, () -> rotates().size() > seen + 2 && rotates().get(rotates().size() - 1) == 64);

        // too small, then too tall and narrow: refused with the lost toast
        ShadowToast.reset();
        // A box of 50 by 50 frame pixels.
        dragBox(400, 300, 450, 350);
        assertEquals(lost(), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A box of 90 by 400 frame pixels.
        dragBox(400, 100, 490, 500);
        assertEquals(lost(), ShadowToast.getTextOfLatestToast());
        // After the refusals, the tracking view's rect is empty.
        assertEquals(new Rect(), field(follow, "rect"));

        // a tap after an accepted box is refused, not taken for that box again
        FollowView box = new FollowView(act);
        // A standalone view laid out at frame size, so touch coordinates are view pixels. It is
        // never attached to the window.
        box.layout(0, 0, W, H);
        box.setTouch(true);
        List<String> picks = new ArrayList<>();
        box.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int l, int t, int w, int h) {
                picks.add(l + "," + t + "," + w + "," + h);
            }

            @Override
            public void onError() {
                picks.add("error");
            }
        });
        touch(box, ACTION_DOWN, 100, 100);
        touch(box, ACTION_MOVE, 300, 300);
        touch(box, ACTION_UP, 300, 300);
        touch(box, ACTION_DOWN, 500, 500);
        touch(box, ACTION_UP, 500, 500);
        // The drag from (100,100) to (300,300) reports left 100, top 100, width 200 and height
        // 200. The tap at (500,500) reports only an error.
        assertEquals(Arrays.asList("100,100,200,200", "error"), picks);
    }

    @Test
    public void gesturesCountDownToPhotoAndToggleVideo() throws Exception {
        open();
        File dir = new File(BaseApplication.SAVE_PATH);
        // Counts every entry, so the later check of before + 1 allows exactly one new file of any
        // kind.
        int before = dir.list().length;
        TextView count = act.findViewById(R.id.hand_count_down_tv);
        View video = act.findViewById(R.id.button_video);
        act.findViewById(R.id.gesture_btn).performClick();
        HandRecognizer.see(HandRecognizer.PHOTO);
        // The photo gesture starts the countdown at 3. Showing NONE right after shows that the
        // countdown goes on without the gesture being held.
        TestSupport.until(10000, () -> "3".contentEquals(count.getText()));
        HandRecognizer.see(HandRecognizer.NONE);
        TestSupport.until(5000, () -> "2".contentEquals(count.getText()));
        TestSupport.until(5000, () -> "1".contentEquals(count.getText()));
        // Waits for a jpg larger than 100 bytes, so a file still being written is not counted.
        TestSupport.until(20000, () -> dir.listFiles((d, n) -> n.endsWith(".jpg") && new File(d, n).length() > 100).length == 1);
        File jpg = dir.listFiles((d, n) -> n.endsWith(".jpg"))[0];
        try (FileInputStream in = new FileInputStream(jpg)) {
            // A JPEG file starts with the SOI marker bytes FF D8.
            assertEquals(0xFFD8, in.read() << 8 | in.read());
        }
        assertEquals(before + 1, dir.list().length);

        HandRecognizer.see(HandRecognizer.VIDEO);
        // The video button's tag is the recording flag, and it becomes true once the video gesture
        // is seen.
        TestSupport.until(10000, () -> (boolean) video.getTag());
        // while recording the photo gesture does nothing (the detector re-arms after 3 s)
        HandRecognizer.see(HandRecognizer.PHOTO);
        count.setText("");
        // 90 steps of 50 ms make 4.5 s with PHOTO showing, which is longer than the 3 s re-arm.
        // Clearing the text first makes any new countdown visible.
        for (int i = 0; i < 90; i++) {
            TestSupport.run(50);
            assertEquals("", count.getText().toString());
        }
        HandRecognizer.see(HandRecognizer.VIDEO);
        TestSupport.until(10000, () -> !(boolean) video.getTag());

        // leaving during a countdown takes no photo
        HandRecognizer.see(HandRecognizer.PHOTO);
        TestSupport.until(10000, () -> "3".contentEquals(count.getText()));
        HandRecognizer.see(HandRecognizer.NONE);
        ctl.pause().stop().destroy();
        // Cleared so that tearDown does not destroy the activity a second time.
        ctl = null;
        TestSupport.run(4000);
        // Still only the first test photo after 4 s, so the countdown that was cut short saved
        // nothing.
        assertEquals(1, dir.listFiles((d, n) -> n.endsWith(".jpg")).length);
    }

    @Test
    public void musicVideoRecordsWhileTrackPlaysAndStopsAtItsEnd() throws Exception {
        open();
        MusicBean track = AssetsUtils.getMusicList(act).get(1);//Sunrise, 6 s
        DataSource source = DataSource.toDataSource(track.getPath());
        // Registers the track's duration with no preparation delay, so the shadow player can open
        // that path.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) track.getDurationMs(), 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            player[0] = p;
            // Keeps the latest player for the later checks. ASSERT makes any call in a wrong
            // player state fail the test.
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        // content is the panel that holds imageBg_gps, and edit is the panel that holds the close
        // button.
        View content = (View) act.findViewById(R.id.imageBg_gps).getParent();
        View close = act.findViewById(R.id.close_btn);
        View edit = (View) close.getParent();
        View videoBtn = act.findViewById(R.id.video_btn);
        TextView musicTv = act.findViewById(R.id.music_tv);
        ViewGroup select = act.findViewById(R.id.select_music_view);
        // Row 0 is "no music", so music list entry i is row i + 1: Sunrise, entry 1, is row 2.
        ViewGroup rows = (ViewGroup) select.getChildAt(0);

        act.findViewById(R.id.music_btn).performClick();
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        videoBtn.performClick();
        // With no track chosen, starting a video is refused with a toast.
        assertEquals(act.getString(R.string.please_choose_music), ShadowToast.getTextOfLatestToast());
        musicTv.performClick();
        assertEquals(View.VISIBLE, select.getVisibility());
        assertTrue(((TextView) rows.getChildAt(2)).getText().toString().startsWith("Sunrise"));
        rows.getChildAt(2).performClick();
        assertEquals(View.GONE, select.getVisibility());

        videoBtn.performClick();
        TestSupport.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(10000, () -> (boolean) videoBtn.getTag());
        ProgressBar bar = act.findViewById(R.id.progress_bar);
        // For the 6 s track the test expects a maximum of 8.
        assertEquals(6 + 2, bar.getMax());
        assertTrue(player[0].isPlaying());
        assertEquals(source, shadowOf(player[0]).getDataSource());
        // Closing the panel and changing the music are both locked while recording.
        assertFalse(close.isEnabled() || musicTv.isEnabled());
        TestSupport.run(1500);
        // a second a tick (the chronometer's window is not shown under Robolectric, so tick by hand)
        Chronometer chr = act.findViewById(R.id.video_time_chronometer);
        int ticks = 0;
        // The cap of 20 ticks stops the loop if the bar never fills.
        for (; bar.getProgress() < bar.getMax() && ticks < 20; ticks++) chr.getOnChronometerTickListener().onChronometerTick(chr);
        // Filling the bar took 6 to 8 ticks, and recording was still on at that point. The next
        // wait then expects recording to stop.
        assertTrue(ticks >= 6 && ticks <= 8 && (boolean) videoBtn.getTag());
        TestSupport.until(5000, () -> !(boolean) videoBtn.getTag());
        // At the end of recording the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        assertTrue(close.isEnabled() && musicTv.isEnabled());
        // the file's sound is Sunrise (8 kHz, 8 bit, mono) from its start
        File[] vid = new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.startsWith("VID_"));
        TestSupport.Avi avi = TestSupport.readAvi(vid[0]);
        // Two streams, with 8000 samples per second, one channel and 8 bits per sample.
        assertEquals(Arrays.asList(2, 8000, 1, 8), Arrays.asList(avi.streams, avi.sampleRate, avi.channels, avi.bits));
        byte[] sound = avi.sound.toByteArray(), wav = Files.readAllBytes(new File(track.getPath()).toPath());
        // More than 8000 bytes is more than one second of 8 kHz, 8-bit mono sound.
        assertTrue(avi.frames.size() > 0 && sound.length > 8000);
        // Skips the track's 44-byte WAV header, so the recorded sound must match the track's
        // sample bytes from the start.
        assertArrayEquals(Arrays.copyOfRange(wav, 44, 44 + sound.length), sound);

        // a track the player can't open: the video is made without playback
        ShadowMediaPlayer.addException(DataSource.toDataSource(AssetsUtils.getMusicList(act).get(0).getPath()), new IOException());
        musicTv.performClick();
        rows.getChildAt(1).performClick();
        videoBtn.performClick();
        TestSupport.run(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.until(10000, () -> (boolean) videoBtn.getTag());
        // player[0] now holds the player created for the failing track, and it is already released
        // while recording goes on.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        videoBtn.performClick();
        TestSupport.until(5000, () -> !(boolean) videoBtn.getTag());

        // "no music" clears the choice
        musicTv.performClick();
        rows.getChildAt(0).performClick();
        // Picking row 0 puts back the prompt text, and starting a video is refused again.
        assertEquals(act.getString(R.string.click_select_music), musicTv.getText().toString());
        ShadowToast.reset();
        videoBtn.performClick();
        assertEquals(act.getString(R.string.please_choose_music), ShadowToast.getTextOfLatestToast());
        close.performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    /** FaceDetector under the host: one face, eyes at the centre of the bright pixels; one pass waits on hold. */
    @Implements(FaceDetector.class)
    public static class BrightFaceDetector {
        /**
         * held signals that a pass has reached the wait, and hold is the latch that pass waits on.
         * The test sets held before hold.
         */
        static volatile CountDownLatch held, hold;
        @RealObject
        private FaceDetector real;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws InterruptedException {
            // Counts the pixels whose green channel is above 200 and sums their coordinates, so x
            // / n and y / n give their centroid.
            int w = bitmap.getWidth(), n = 0;
            int[] px = new int[w * bitmap.getHeight()];
            bitmap.getPixels(px, 0, w, 0, 0, w, bitmap.getHeight());
            float x = 0, y = 0;
            for (int i = 0; i < px.length; i++) {
                if (Color.green(px[i]) > 200) {
                    n++;
                    x += i % w;
                    y += i / w;
                }
            }
            CountDownLatch h = hold;
            if (h != null) {
                // Taken and cleared in one pass, so only the first call after hold is set waits.
                // That call waits even when it finds no bright pixels.
                hold = null;
                held.countDown();
                h.await();
            }
            if (n == 0) return 0;
            // Face is an inner class, so its constructor takes the detector as its outer instance.
            faces[0] = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
            ReflectionHelpers.setField(faces[0], "mConfidence", 1f);
            ReflectionHelpers.setField(faces[0], "mMidPointX", x / n);
            ReflectionHelpers.setField(faces[0], "mMidPointY", y / n);
            // Confidence 1, the bright centroid as the eyes' midpoint and a fixed 40-pixel eye
            // distance.
            ReflectionHelpers.setField(faces[0], "mEyesDist", 40f);
            return 1;
        }
    }

    /**
     * An unchecked form of field for use inside lambdas.
     */
    private static Object get(Object o, String name) {
        try {
            return field(o, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @Config(shadows = BrightFaceDetector.class)
    public void faceOrnamentPickRunsDetectorUntilScreenIsDestroyed() throws Exception {
        // a bright disc as the face, its centre at (640, 375): y 300 of the detector's 576
        frames = File.createTempFile("face", ".nv21");
        byte[] f = new byte[W * H * 3 / 2];
        Arrays.fill(f, W * H, f.length, (byte) 128);
        // Pixels within 40 px of (640, 375) get luma 235, and all others get 60.
        for (int i = 0; i < W * H; i++) f[i] = (byte) (Math.hypot(i % W - 640, i / W - 375) < 40 ? 235 : 60);
        Files.write(frames.toPath(), f);
        System.setProperty("camera.frames", frames.getPath());
        open();
        RecyclerView rv = act.findViewById(R.id.face_ornament_rv);
        assertEquals(OrnamentType.values().length, rv.getAdapter().getItemCount());
        // The adapter has one row per OrnamentType, and row 0 is "no".
        assertEquals("no", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        Object renderer = child(GLFrameRenderer.class);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();//glasses
        // The detector thread is read from the activity, so the test can later check that it is
        // reused and that it ends.
        Thread detector = (Thread) field(act, "detectorFaceUtils");
        assertEquals(OrnamentType.glasses, field(detector, "ornamentType"));
        // The renderer's sign bitmap must come from the glasses drawable.
        assertEquals(R.drawable.img_face_glasses, shadowOf((Bitmap) field(renderer, "signBitmap")).getCreatedFromResId());
        TestSupport.until(10000, () -> (boolean) get(renderer, "showSign"));//the face in the video
        int glassesW = (int) field(renderer, "signW"), h = GLFrameRenderer.mScreenHeight;
        // signY counts up from the bottom, so the sign's centre, measured from the top, is h -
        // signY - signH / 2. With h 720 that centre must fall within 3 px of 375.
        assertEquals(300f * h / 576, h - (int) field(renderer, "signY") - (int) field(renderer, "signH") / 2f, 3);//on the eyes
        assertTrue(detector.isAlive());
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();//mouth1
        // Switching ornaments keeps the same detector thread.
        assertSame(detector, field(act, "detectorFaceUtils"));
        assertEquals(OrnamentType.mouth1, field(detector, "ornamentType"));
        assertEquals(R.drawable.img_face_mouth, shadowOf((Bitmap) field(renderer, "signBitmap")).getCreatedFromResId());
        // Waits for a sign more than one and a half times the glasses' width.
        TestSupport.until(10000, () -> (int) get(renderer, "signW") > glassesW * 3 / 2);
        // the mouth's centre is below the eye line (signY counts up from the bottom)
        assertTrue(h - (int) field(renderer, "signY") - (int) field(renderer, "signH") / 2f > 300f * h / 576);
        // "no" picked while a pass is held in findFaces leaves nothing on the face
        CountDownLatch release = new CountDownLatch(1);
        BrightFaceDetector.held = new CountDownLatch(1);
        BrightFaceDetector.hold = release;
        // Waits until a detector pass is blocked inside findFaces. "no" is then clicked before
        // that pass can finish.
        assertTrue(BrightFaceDetector.held.await(10, TimeUnit.SECONDS));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();//no
        release.countDown();
        TestSupport.run(1000);
        // The pass released after the click must not bring the sign back.
        assertFalse((boolean) field(renderer, "showSign"));

        ctl.pause().stop().destroy();
        ctl = null;
        // Waits up to 10 s for the thread to end once the activity has been destroyed.
        detector.join(10000);
        assertFalse(detector.isAlive());
    }
}
