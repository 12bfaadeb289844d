/*
 * Recording control panel: the user picks a backing track, then starts and stops a recording whose
 * length is tied to that track. The track is chosen in SelectMusicView, whose callback stores a
 * MusicBean. The record button then asks for confirmation and calls record, which passes a
 * listener to FunctionUtils.recordByGL. That listener's onStart and onStop play the track, run the
 * progress bar and chronometer, and lock or unlock the other controls. A chronometer tick ends the
 * recording once the bar is full, and the record button's tag holds whether a recording is
 * running.
 */
package melratro.vison.com.ceshi.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;

import java.io.IOException;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.mode.MusicBean;

public class EditModeView extends RelativeLayout implements View.OnClickListener {

    private ImageButton closeBtn;
    private TextView musicTv;
    private CustomButton videoBtn;
    private Chronometer videoTimeChr;
    private ProgressBar progressBar;
    private SelectMusicView selectMusicView;

    /**
     * Track chosen in the picker. While it is null the record button only shows a prompt, and
     * record reads both the path and the duration from it.
     */
    private MusicBean musicBean;

    /**
     * Created in onStart and released and nulled in onStop or when preparing fails, so a non-null
     * value means the track is playing.
     */
    private MediaPlayer mediaPlayer;

    public EditModeView(Context context) {
        this(context, null);
    }

    public EditModeView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditModeView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.layout_edit, this);
        closeBtn = findViewById(R.id.close_btn);
        musicTv = findViewById(R.id.music_tv);
        videoBtn = findViewById(R.id.video_btn);
        videoTimeChr = findViewById(R.id.video_time_chronometer);
        // The tag holds the Boolean recording flag that onClick unboxes. It must be set here
        // because unboxing a null tag would throw.
        videoBtn.setTag(false);
        progressBar = findViewById(R.id.progress_bar);
        selectMusicView = findViewById(R.id.select_music_view);

        musicTv.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        // The chronometer ticks about once a second and each tick moves the bar one step. onStart
        // sets the max to the track's seconds plus two, so a 30-second track stops after about 32
        // ticks.
        videoTimeChr.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                int progress = progressBar.getProgress() + 1;
                progressBar.setProgress(progress);
                if (progress >= progressBar.getMax()) {
                    LogUtils.i("倒计时结束");
                    record(false);
                }
            }
        });

        // A tap on the panel's empty area closes the music picker if it is open.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * The owner supplies the close action; onStart and onStop disable and re-enable this button
     * around a recording.
     */
    public void setOnCloseListener(OnClickListener listener) {
        closeBtn.setOnClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_tv:
                // The select listener is set again on every tap, before the picker is toggled, so
                // it is always in place while the picker is visible.
                selectMusicView.setOnSelectListener(new SelectMusicView.OnSelectListener() {
                    @Override
                    public void select(MusicBean bean) {
                        // A bean with an empty path counts as no music: the label goes back to its
                        // white prompt and the stored choice is cleared.
                        if (ObjectUtils.isEmpty(bean.getPath())) {
                            musicTv.setTextColor(Color.WHITE);
                            musicTv.setText(R.string.click_select_music);
                            musicBean = null;
                        } else {
                            musicTv.setTextColor(Color.parseColor("#118BD6"));
                            String hint = String.format(getResources().getString(R.string.selected_music_hint), bean.getName(), bean.getDuration());
                            musicTv.setText(hint);
                            musicBean = bean;
                        }
                    }
                });
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                } else {
                    selectMusicView.setVisibility(VISIBLE);
                }
                break;
            case R.id.video_btn:
                // Hide the picker first, even when the music check below stops the tap.
                if (ViewUtils.isVisible(selectMusicView)) {
                    selectMusicView.setVisibility(GONE);
                }
                if (musicBean == null) {
                    Toast.makeText(getContext(), R.string.please_choose_music, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A false tag means idle, so starting needs confirmation in a dialog whose message
                // uses the name and then the duration twice. A true tag means recording, and the
                // tap stops it at once.
                if (!(boolean) videoBtn.getTag()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(String.format(getResources().getString(R.string.selected_music_dialog_title), musicBean.getName(), musicBean.getDuration(), musicBean.getDuration()))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    record(true);
                                }
                            })
                            .show();
                } else {
                    record(false);
                }
                break;
        }
    }

    /**
     * Builds the listener that updates this view and passes it, with the start flag and the track
     * path, to FunctionUtils.recordByGL. All UI changes happen in the listener's callbacks.
     * musicBean must be set, because both the path argument and onStart read it.
     */
    public void record(boolean start) {
        FunctionUtils.OnRecordListener recordListener = new FunctionUtils.OnRecordListener() {
            @Override
            public void onStart() {
                // Only one player is made; a player that already exists is left untouched.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(musicBean.getPath());
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        // A track that can't be played leaves the recording without playback.
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }
                videoBtn.setTag(true);
                videoBtn.setBackgroundResource(R.drawable.ic_record_video_on);
                // Integer division drops the remainder: 30500 ms gives 30, so the bar max becomes
                // 32 and the tick listener stops the recording at that count.
                int sec = (int) (musicBean.getDurationMs() / 1000);
                LogUtils.i("sec", sec);
                progressBar.setMax(sec + 2);
                progressBar.setProgress(0);
                progressBar.setVisibility(VISIBLE);
                videoTimeChr.setVisibility(VISIBLE);
                // Setting the base to the current time makes the displayed time start from zero.
                videoTimeChr.setBase(SystemClock.elapsedRealtime());
                videoTimeChr.start();
                // The picker and close button stay locked until onStop, so the track can't change
                // during a recording.
                musicTv.setEnabled(false);
                ViewUtils.setEnabledByAlpha(closeBtn, false);

            }

            @Override
            public void onStop() {
                videoBtn.setTag(false);
                videoBtn.setBackgroundResource(R.drawable.ic_record_video_off);
                progressBar.setVisibility(GONE);
                videoTimeChr.setVisibility(INVISIBLE);
                videoTimeChr.stop();
                // The player is null when preparing failed, so there is nothing to stop.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                musicTv.setEnabled(true);
                ViewUtils.setEnabledByAlpha(closeBtn, true);
                // Shown on every stop, whether it came from a tap or from the full progress bar.
                Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
            }
        };

        FunctionUtils.recordByGL(start, musicBean.getPath(), MediaPixel.getDefault(), recordListener);

    }

}
