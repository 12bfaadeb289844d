/*
 * Runs the drone control screen: live video with photo, recording, zoom, camera-holder, map-route
 * and face-ornament controls, plus reactions to device callbacks. onCreate inflates the layout,
 * binds the views, wires listeners in initView and registers a receiver that updates the Wi-Fi
 * signal icon. onClick then dispatches each wired button by id. State lives in plain flags
 * (isFull, isZoom, isHolder, isAudio, isGpsMode) and in view tags: videoBtn's Boolean tag records
 * whether a recording is running, and imageBgGps's tag records whether the background still needs
 * fading. A static handler delivers the delayed UI work: fading the background, re-enabling camera
 * switching and hiding the controls in VR mode.
 */
package melratro.vison.com.ceshi.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BaseFilterActivity;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.FileUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.RockerView;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.utils.SharePreferenceHelp;

import java.io.File;
import java.lang.ref.WeakReference;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.mode.FlightBean;
import melratro.vison.com.ceshi.mode.FlightDao;
import melratro.vison.com.ceshi.mode.OrnamentType;
import melratro.vison.com.ceshi.utils.DetectorFaceUtils;
import melratro.vison.com.ceshi.utils.DataTransformUtils;
import melratro.vison.com.ceshi.utils.LanguageUtils;
import melratro.vison.com.ceshi.widget.EditModeView;
import melratro.vison.com.ceshi.widget.SettingPW;
import melratro.vison.com.ceshi.widget.VRocker;

/**
 * contentView, mLayout, glFrameRenderer, initTouchZoom, setTouchZoomScale, switchCamera() and the
 * default onCbData handling are not declared here and come from the base filter activity.
 */
public class BaseControlActivity extends BaseFilterActivity implements View.OnClickListener {

    /**
     * These are handler message codes. The code 2013, which hides the controls, has no constant
     * and is written out in both handleMessage and onTouchEvent, so the two places must change
     * together.
     */
    private final static int NOTIFY_HIDE_BG = 3002;
    private final static int NOTIFY_CAMERA_SWITCH = 2018;//切换摄像头延迟消息

    @Bind(R.id.custom_mapview)
    CustomMapView mapView;
    @Bind(R.id.button_video)
    CustomButton videoBtn;
    @Bind(R.id.video_time_button)
    Chronometer videoTimeButton;
    @Bind(R.id.button_media_gps)
    CustomButton mediaBtn;
    @Bind(R.id.button_photo)
    CustomButton photoBtn;
    @Bind(R.id.button_voice)
    CustomButton voiceBtn;
    @Bind(R.id.imageBg_gps)
    ImageView imageBgGps;
    @Bind(R.id.rocker_left)
    RockerView leftRocker;
    @Bind(R.id.rocker_right)
    RockerView rightRocker;
    @Bind(R.id.button_control)
    CustomButton buttonControl;
    @Bind(R.id.button_follow)
    CustomButton followBtn;
    @Bind(R.id.button_fly)
    CustomButton flyBtn;
    @Bind(R.id.button_land)
    CustomButton landBtn;
    @Bind(R.id.button_send)
    Button sendBtn;
    @Bind(R.id.button_delete)
    Button deleteBtn;
    @Bind(R.id.button_satellite)
    Button mTypeMap;
    @Bind(R.id.unlock_btn)
    CustomButton unlockBtn;
    @Bind(R.id.button_plane_power)
    ImageView planePower;
    @Bind(R.id.power)
    TextView powerText;
    @Bind(R.id.gps_hint)
    TextView gpsHint;
    @Bind(R.id.distance_text)
    TextView distanceText;
    @Bind(R.id.height_text)
    TextView heightText;
    @Bind(R.id.ds_text)
    TextView dsText;
    @Bind(R.id.vs_text)
    TextView vsText;
    @Bind(R.id.line_text)
    TextView lineText;
    @Bind(R.id.gps_text)
    TextView gpsText;
    @Bind(R.id.button_cycle)
    CustomButton cycleBtn;
    @Bind(R.id.button_full)
    CustomButton fullBtn;
    @Bind(R.id.button_flight_line)
    CustomButton flightLineBtn;
    @Bind(R.id.data_text)
    LinearLayout dataText;
    @Bind(R.id.gps_ll)
    LinearLayout gpsLl;
    @Bind(R.id.power_ll)
    LinearLayout powerLl;
    @Bind(R.id.face_ornament_rv)
    RecyclerView faceOrnamentRv;
    @Bind(R.id.gyro_calibration_btn)
    CustomButton gyroCalibrationBtn;
    @Bind(R.id.level_calibration_btn)
    CustomButton levelCalibrationBtn;
    @Bind(R.id.music_btn)
    CustomButton musicBtn;
    @Bind(R.id.button_back_gps)
    CustomButton buttonBackGps;
    @Bind(R.id.button_fly_setting)
    CustomButton buttonFlySetting;
    @Bind(R.id.button_fly_back)
    CustomButton backFlyBtn;
    @Bind(R.id.wifi_level)
    ImageView wifiLevel;
    @Bind(R.id.gesture_btn)
    CustomButton gestureBtn;
    @Bind(R.id.button_follow_s)
    CustomButton followsBtn;
    @Bind(R.id.hand_count_down_tv)
    TextView handCountDownTv;
    @Bind(R.id.button_delete_last)
    Button deleteLast;
    @Bind(R.id.layout_left)
    LinearLayout leftLayout;
    @Bind(R.id.layout_right)
    LinearLayout rightLayout;
    @Bind(R.id.layout_top_gps)
    RelativeLayout topLayout;
    @Bind(R.id.middle_rl)
    RelativeLayout controlLayout;
    @Bind(R.id.button_filter)
    CustomButton buttonFilter;
    @Bind(R.id.vtv_camera_up_down)
    VRocker cameraVTV;
    @Bind(R.id.button_holder)
    CustomButton holderBtn;
    @Bind(R.id.button_zoom)
    CustomButton zoomBtn;
    @Bind(R.id.button_zoom_in)
    CustomButton zoomInBtn;
    @Bind(R.id.button_zoom_out)
    CustomButton zoomOutBtn;
    @Bind(R.id.button_switch_camera)
    CustomButton switchCamera;

    /**
     * Gates the auto-hide of the controls in onTouchEvent; while false, touches never schedule
     * message 2013.
     */
    private boolean vrMode = false;//默认关闭VR
    private boolean isHolder = false;//默认非云台模式
    /**
     * Passed by value to recordByGL on each start and stop call, so toggling it changes only the
     * calls made afterwards.
     */
    private boolean isAudio = false;//默认不录音
    /**
     * True while the zoom step buttons are shown and touch zoom is switched on.
     */
    private boolean isZoom = false;

    /**
     * Time in milliseconds of the last photo that was actually taken, used by the 800 ms throttle
     * in photograph.
     */
    private long mPhotographLastTime;//记存上一次拍照的时间

    /**
     * Set by the full-screen button and cleared by the back button, which restores the side and
     * top panels.
     */
    protected boolean isFull=false;// 默认非全屏

    public SharePreferenceHelp sharePreferenceHelp;
    public SettingPW settingPopupWindow;//设置弹框
    /**
     * Non-null only between initFlightBean and saveFlightBean, which resets it so the next flight
     * starts a new record.
     */
    public FlightBean flightBean;
    public FlightDao flightDao;
    private EditModeView editModeView;//绘制轨迹界面
    /**
     * Stays null until the first ornament pick; onDestroy stops the detector only if one was
     * created.
     */
    private DetectorFaceUtils detectorFaceUtils;//人脸饰品

    /**
     * A static nested class holding a weak reference, so messages delayed by up to 5 s do not keep
     * a finished activity alive. Being created during construction, it is bound to the creating
     * thread's looper.
     */
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {

        private final WeakReference<BaseControlActivity> mActivity;

        public MyHandler(BaseControlActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already be collected when a delayed message arrives; in that case
            // the message is simply dropped.
            BaseControlActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case NOTIFY_HIDE_BG:
                        // The tag is a Boolean set to true in initView. Flipping it to false
                        // before animating makes the one-second fade from alpha 1 to 0 run only
                        // the first time, even if callback 5 arrives again.
                        if ((boolean) activity.imageBgGps.getTag()) {
                            activity.imageBgGps.setTag(false);
                            ObjectAnimator animator = ObjectAnimator.ofFloat(activity.imageBgGps, "alpha", 1, 0);
                            animator.setDuration(1000);
                            animator.start();
                        }
                        break;
                    case NOTIFY_CAMERA_SWITCH:
                        // Ends the 5 s lockout that starts when the switch-camera button is
                        // pressed.
                        ViewUtils.setEnabledByAlpha(activity.switchCamera, true);
                        break;
                    // Arrives 2 s after the latest touch in VR mode. onTouchEvent removes earlier
                    // copies, so only the final touch triggers the hide.
                    case 2013:
                        // 延迟隐藏控制界面
                        activity.contentView.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Both the pinch handler and the zoom step buttons clamp mScaleFactor into 1.0 to 5.0 before
     * passing it to FunctionHelper.setZoomScale.
     */
    public float MAX_SCALE_FACTOR = 5.0f;//最大缩放级别
    public float MIN_SCALE_FACTOR = 1.0f;//最小缩放级别
    /**
     * Starts at 1.0, but every press of the zoom toggle resets it to 3.0.
     */
    private float mScaleFactor = 1.0f;//当前缩放级别


    /**
     * Defaults to true. While true, the switch-camera button only shows a toast; the field is
     * protected so subclasses can change it.
     */
    protected boolean isGpsMode = true;//摇控模式


    /**
     * Order matters here. The locale is set before the layout is inflated so the layout's strings
     * use it. Views are bound after setContentView and before initView reads them. The receiver
     * registered here is unregistered in onDestroy.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.setLocale(this);
        setContentView(R.layout.activity_control_gps);
        ButterKnife.bind(this);
        initView();
        registerReceiver(mBroadcastReceiver, getFilter());
        // initView runs before this assignment, so any code it reaches in this class still sees
        // sharePreferenceHelp as null.
        sharePreferenceHelp = SharePreferenceHelp.getInstance(this);
    }

    /**
     * Receives only RSSI changes (see getFilter). It refreshes the icon only while both the device
     * and Wi-Fi are reported connected; otherwise the last level stays on screen.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(WifiManager.RSSI_CHANGED_ACTION, action) && MyApplication.isDeviceConnected() &&
                    BaseApplication.wifiConnected) {
                refreshWifi();
            }
        }
    };

    private void refreshWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int rssi = wifiInfo.getRssi();
        // With four levels, calculateSignalLevel maps the RSSI to 0 through 3: for example, -50
        // dBm gives 3 and -100 dBm gives 0. The drawable level then selects the icon.
        int level = WifiManager.calculateSignalLevel(rssi, 4);
        wifiLevel.setImageLevel(level);
    }

    private IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        return intentFilter;
    }

    /**
     * Must run after binding. The edit view is added hidden over the layout, and the background is
     * tagged true for its one-time fade. videoBtn's tag starts as false, meaning no recording, and
     * both rockers start invisible.
     */
    private void initView() {
        editModeView = new EditModeView(this);
        mLayout.addView(editModeView);
        editModeView.setVisibility(View.GONE);
        settingPopupWindow = new SettingPW(this);
        settingPopupWindow.sendSettingData();
        setMJHideView(imageBgGps);
        imageBgGps.setTag(true);
        videoBtn.setTag(false);
        leftRocker.setVisibility(View.INVISIBLE);
        rightRocker.setVisibility(View.INVISIBLE);
        buttonBackGps.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        voiceBtn.setOnClickListener(this);
        mediaBtn.setOnClickListener(this);
        fullBtn.setOnClickListener(this);
        buttonFlySetting.setOnClickListener(this);
        musicBtn.setOnClickListener(this);
        flightLineBtn.setOnClickListener(this);

        zoomOutBtn.setOnClickListener(this);
        holderBtn.setOnClickListener(this);
        zoomInBtn.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        switchCamera.setOnClickListener(this);

        // Reverses what the music button does: it hides the edit view and brings contentView back.
        editModeView.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editModeView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        });

        // Only the horizontal progress reaches the holder; see onCameraAdjust.
        cameraVTV.setProgressChangedListener(new VRocker.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progressX, int progressY) {
                onCameraAdjust(progressX, progressY);
            }
        });

        // The button is made visible only when mDroneType equals 2; otherwise it keeps the
        // visibility set in the layout.
        if (MyApplication.mDroneType == 2)
            switchCamera.setVisibility(View.VISIBLE);

        // Pinch gestures go to GestureDetectorListener, which multiplies and clamps mScaleFactor.
        initTouchZoom(new GestureDetectorListener());

        faceOrnamentRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        faceOrnamentRv.setAdapter(new OrnamentAdapter());
    }

    /**
     * Lists the ornaments; a pick starts the face detector on the video once and sets the ornament.
     */
    private class OrnamentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * ViewHolder is abstract, so an empty anonymous subclass wraps a plain white TextView.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(Color.WHITE);
            textView.setPadding(16, 8, 16, 8);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions map directly onto OrnamentType declaration order, so reordering the enum
            // reorders the list.
            final OrnamentType type = OrnamentType.values()[position];
            ((TextView) holder.itemView).setText(type.name());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detector is created and started on the first pick only, on top of the
                    // base class's renderer. Later picks just change the ornament type.
                    if (detectorFaceUtils == null) {
                        detectorFaceUtils = new DetectorFaceUtils(getContext(), glFrameRenderer);
                        detectorFaceUtils.start();
                    }
                    detectorFaceUtils.setOrnamentType(type);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Matches the enum size, so every constant appears exactly once.
            return OrnamentType.values().length;
        }
    }

    private void onCameraAdjust(int progressX, int progressY) {
        // Only progressX drives the holder; progressY is logged and otherwise ignored.
        LogUtils.d("镜头调节", progressX, progressY);
        DataTransformUtils.getInstance().planeHolder(progressX);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the media album with this activity's class and the save folder, then finishes
            // this screen.
            case R.id.button_media_gps:
                //多媒体
                startActivity(MediaActivity.intent(getContext(), getClass(), MyApplication.SAVE_PATH));
                finish();
                break;
            // Back works in steps: an open map closes first, then a full-screen layout is
            // restored, and only after that does the activity finish.
            case R.id.button_back_gps:

                // The isInit check keeps this branch from touching a map that was never
                // initialized.
                if (mapView.isInit() && ViewUtils.isVisible(mapView)) {
                    unlockBtn.setVisibility(View.VISIBLE);
                    flightLineBtn.setBackgroundResource(R.drawable.icon_fligh_line_normal);
                    mapView.setVisibility(View.GONE);
                    mapView.cleanAllMarker();
                    mapView.onPause();
                    sendBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    deleteLast.setVisibility(View.GONE);
                    mTypeMap.setVisibility(View.GONE);

                } else {
                    if (isFull) {
                        leftLayout.setVisibility(View.VISIBLE);
                        rightLayout.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.VISIBLE);
                        isFull = false;

                    } else {
                        finish();
                    }
                }
                break;

            case R.id.button_photo:
                photograph();
                break;
            // videoBtn's tag is true only while recording, so one press starts a recording when
            // idle and stops it when recording.
            case R.id.button_video:
                videoRecording(!(boolean) videoBtn.getTag());
                break;
            case R.id.button_voice:
                isAudio = !isAudio;
                if (isAudio) {
                    voiceBtn.setBackgroundResource(R.drawable.icon_voice_press);
                    // 没有录音权限时申请；拒绝则录像没有声音
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
                    }
                } else {
                    voiceBtn.setBackgroundResource(R.drawable.icon_voice_normal);
                }
                break;
            case R.id.button_flight_line:
                // The map is initialized lazily on the first press; later presses just toggle it.
                if (!mapView.isInit()) {
                    mapView.init(getContext());
                }
                if (ViewUtils.isVisible(mapView)) {
                    unlockBtn.setVisibility(View.VISIBLE);
                    flightLineBtn.setBackgroundResource(R.drawable.icon_fligh_line_normal);
                    mapView.setVisibility(View.GONE);
                    mapView.cleanAllMarker();
                    mapView.onPause();
                    sendBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    deleteLast.setVisibility(View.GONE);
                    mTypeMap.setVisibility(View.GONE);
                } else {
                    // While the map is open, the unlock button is hidden and the route edit
                    // buttons are shown. Both branches clear all markers, so each opening starts
                    // empty.
                    unlockBtn.setVisibility(View.GONE);
                    flightLineBtn.setBackgroundResource(R.drawable.icon_fligh_line_press);
                    mapView.setVisibility(View.VISIBLE);
                    mapView.cleanAllMarker();
                    mapView.onResume();
                    sendBtn.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                    deleteLast.setVisibility(View.VISIBLE);
                    mTypeMap.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.button_full:
                // Full screen hides the side and top panels with INVISIBLE, hides the rockers and
                // closes the map. The back button restores only the three panels.
                leftLayout.setVisibility(View.INVISIBLE);
                rightLayout.setVisibility(View.INVISIBLE);
                topLayout.setVisibility(View.INVISIBLE);
                if(ViewUtils.isVisible(leftRocker)){
                    leftRocker.setVisibility(View.INVISIBLE);
                    rightRocker.setVisibility(View.INVISIBLE);
                    buttonControl.setBackgroundResource(R.drawable.icon_control_normal);
                }
                if (mapView.isInit() && ViewUtils.isVisible(mapView)) {
                    unlockBtn.setVisibility(View.VISIBLE);
                    flightLineBtn.setBackgroundResource(R.drawable.icon_fligh_line_normal);
                    mapView.setVisibility(View.GONE);
                    mapView.cleanAllMarker();
                    mapView.onPause();
                    sendBtn.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    deleteLast.setVisibility(View.GONE);
                    mTypeMap.setVisibility(View.GONE);
                }
                isFull = true;
                break;
            case R.id.button_fly_setting:
                settingPopupWindow.show(v);
                break;
            case R.id.music_btn:
                // The edit view takes over the screen with contentView hidden until its close
                // listener swaps them back.
                contentView.setVisibility(View.GONE);
                editModeView.setVisibility(View.VISIBLE);
                break;

            case R.id.button_zoom:
                // Every toggle resets the factor to 3.0, so the next step or pinch starts from
                // 3.0.
                isZoom = !isZoom;
                mScaleFactor = 3.0f;
                if (isZoom) {
                    zoomInBtn.setVisibility(View.VISIBLE);
                    zoomOutBtn.setVisibility(View.VISIBLE);
                    zoomBtn.setBackgroundResource(R.drawable.icon_showscale_normal);
                    setTouchZoomScale(true);
                    if (ViewUtils.isVisible(leftRocker)) {
                        leftRocker.setVisibility(View.INVISIBLE);
                        rightRocker.setVisibility(View.INVISIBLE);
                        buttonControl.setBackgroundResource(R.drawable.icon_control_normal);
                    }
                    // The music button stays disabled while zoom is on and is re-enabled when zoom
                    // is turned off.
                    ViewUtils.setEnabledByAlpha(musicBtn, false);

                } else {
                    zoomInBtn.setVisibility(View.GONE);
                    zoomOutBtn.setVisibility(View.GONE);
                    zoomBtn.setBackgroundResource(R.drawable.icon_showscale_press);
                    setTouchZoomScale(false);
                    ViewUtils.setEnabledByAlpha(musicBtn, true);

                }

                break;
            case R.id.button_zoom_in:
                // Steps down by 0.05 and then clamps. For example, 1.02 becomes 0.97, which is
                // clamped to 1.0; at 1.0 nothing changes.
                if (mScaleFactor > MIN_SCALE_FACTOR) {
                    mScaleFactor = mScaleFactor - 0.05f;
                }

                if (mScaleFactor < MIN_SCALE_FACTOR) {
                    mScaleFactor = MIN_SCALE_FACTOR;
                }

                FunctionHelper.setZoomScale(mScaleFactor);
                break;

            case R.id.button_zoom_out:
                // Steps up by 0.05 and then clamps. For example, 4.98 becomes 5.03, which is
                // clamped to 5.0; the clamps absorb any float rounding drift.
                if (mScaleFactor < MAX_SCALE_FACTOR) {
                    mScaleFactor = mScaleFactor + 0.05f;
                }

                if (mScaleFactor > MAX_SCALE_FACTOR) {
                    mScaleFactor = MAX_SCALE_FACTOR;
                }
                FunctionHelper.setZoomScale(mScaleFactor);
                break;

            case R.id.button_holder:
                // The holder toggle shows or hides the VRocker that drives onCameraAdjust.
                isHolder = !isHolder;
                if (isHolder) {
                    cameraVTV.setVisibility(View.VISIBLE);
                    holderBtn.setBackgroundResource(R.drawable.icon_holder_press);
                } else {
                    cameraVTV.setVisibility(View.GONE);
                    holderBtn.setBackgroundResource(R.drawable.icon_holder);
                }
                break;

            case R.id.button_switch_camera:
                // Switching is refused in GPS mode. After a switch, the icon follows
                // PlayInfo.streamMode, with 1 giving the pressed icon. The button is then greyed
                // out until NOTIFY_CAMERA_SWITCH re-enables it 5 s later, which throttles repeated
                // switches.
                if (!isGpsMode) {
                    switchCamera();
                    if (PlayInfo.streamMode == 1)
                        switchCamera.setBackgroundResource(R.drawable.icon_switch_camera_press);
                    else
                        switchCamera.setBackgroundResource(R.drawable.icon_switch_camera);
                    ViewUtils.setEnabledByAlpha(switchCamera, false);
                    handler.sendEmptyMessageDelayed(NOTIFY_CAMERA_SWITCH, 5000);
                } else {
                    showToast(R.string.gps_not_switch);
                }
                break;

            default:
                break;

        }
    }


    /**
     * cmd 0 reports a saved photo and cmd 5 starts the background fade; every other cmd falls
     * through to the base class.
     */
    @Override
    public void onCbData(int cmd, byte[] obj, int arg1) {
        switch (cmd) {
            // The photo path arrives as bytes and is decoded with the platform default charset.
            case 0:
                // 拍照完成，obj 为图片路径
                String path = new String(obj, 0, obj.length);
                // An empty path is skipped. Otherwise the file is registered with the media store
                // so galleries list it at once.
                if (!ObjectUtils.isEmpty(path)) {
                    File file = new File(path);
                    FileUtils.refreshMediaFile(getContext(), file);
                    MyApplication.getInstance().isJJRC();
                }
                break;

            case 5:
                // Posting through the handler makes the fade run on the handler's looper rather
                // than on the callback's thread.
                handler.sendEmptyMessage(NOTIFY_HIDE_BG);
                break;
            default:
                super.onCbData(cmd, obj, arg1);
                break;
        }
    }

    /**
     * 拍照
     */
    public void photograph() {
        // Presses within 800 ms of the last accepted one are ignored, and only accepted presses
        // update mPhotographLastTime. For example, presses at 1000 ms and 1500 ms give one photo,
        // while a press at 1900 ms gives a second.
        long time = System.currentTimeMillis();
        if (time - mPhotographLastTime > 800) {
            mPhotographLastTime = time;
            OnPhotographListener listener = new OnPhotographListener() {
                @Override
                public void onSuccess() {
                    SoundPoolUtil.play(getContext(), R.raw.mic_photograph);
                }
            };
            // These six device types take photos at P_4K; all other types use the helper's
            // default.
            if (PlayInfo.DeviceType.UDP_720 == PlayInfo.deviceType || PlayInfo.DeviceType.HZ_5G_720_1 == PlayInfo.deviceType || PlayInfo.DeviceType.HZ_5G_720_2 == PlayInfo.deviceType
                    || PlayInfo.DeviceType.UDP_1080 == PlayInfo.deviceType || PlayInfo.DeviceType.HZ_5G_1080_1 == PlayInfo.deviceType || PlayInfo.DeviceType.HZ_5G_1080_2 == PlayInfo.deviceType) {
                FunctionHelper.photograph(this, MediaPixel.P_4K, listener);
            } else {
                FunctionHelper.photograph(this, listener);
            }

        }
    }

    /**
     * 录像
     *
     * @param isStart
     */
    public void videoRecording(boolean isStart) {
        //模拟按钮按下
        videoBtn.setBackgroundResource(R.drawable.icon_video_select);
        // The background set just above must be an animation-list or this cast fails. The
        // animation starts only in onStart, after the recorder confirms.
        final AnimationDrawable animationDrawable = (AnimationDrawable) videoBtn.getBackground();
        // UI state changes only in these callbacks, so videoBtn's tag tracks what the recorder
        // reported rather than the press itself. The media and photo buttons stay disabled while
        // recording.
        OnRecordListener listener = new OnRecordListener() {
            @Override
            public void onStart() {
                videoBtn.setTag(true);
                animationDrawable.start();
                videoTimeButton.setVisibility(View.VISIBLE);
                videoTimeButton.setBase(SystemClock.elapsedRealtime());
                videoTimeButton.start();
                mediaBtn.setEnabled(false);
                ViewUtils.setEnabledByAlpha(mediaBtn, false);
                photoBtn.setEnabled(false);
                ViewUtils.setEnabledByAlpha(photoBtn, false);
            }

            @Override
            public void onStop() {
                videoBtn.setTag(false);
                animationDrawable.stop();
                videoBtn.setBackgroundResource(R.drawable.icon_video_normal);
                videoTimeButton.setVisibility(View.GONE);
                videoTimeButton.stop();
                mediaBtn.setEnabled(true);
                ViewUtils.setEnabledByAlpha(mediaBtn, true);
                photoBtn.setEnabled(true);
                ViewUtils.setEnabledByAlpha(photoBtn, true);
                showToast(R.string.save_success);
            }
        };
        // Three 1080 device types record at P_1080 and all others at the default pixel setting;
        // isStart chooses between start and stop.
        if (PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_1 || PlayInfo.deviceType == PlayInfo.DeviceType.HZ_5G_1080_2 || PlayInfo.deviceType == PlayInfo.DeviceType.UDP_1080) {
            FunctionHelper.recordByGL(this, isStart, isAudio, MediaPixel.P_1080, listener);
        } else {
            FunctionHelper.recordByGL(this, isStart, isAudio, MediaPixel.getDefault(), listener);
        }
    }

    //飞行记录初始化
    public void initFlightBean() {
        // Repeated calls keep the first record, so its date marks the start of the flight.
        if (flightBean == null) {
            flightBean = new FlightBean();
            flightBean.setDate(System.currentTimeMillis());
        }
    }

    //保存飞行记录
    public void saveFlightBean() {
        if (flightBean != null) {
            if (flightDao == null) {
                flightDao = new FlightDao(this);
            }
            // Duration is now minus the start time in ms. For example, starting at 1,000 and
            // saving at 91,000 gives 90,000.
            flightBean.setDuration(System.currentTimeMillis() - flightBean.getDate());
            flightDao.save(flightBean);
            LogUtils.i("保存飞行记录 " + flightBean);
            flightBean = null;
        } else {
            // Saving without a prior initFlightBean only logs and stores nothing.
            LogUtils.e("保存飞行记录失败");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In VR mode, each finger lift shows the controls and restarts the 2 s timer. Queued 2013
        // messages are removed first, so only the last touch hides the controls.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (vrMode) {
                contentView.setVisibility(View.VISIBLE);
                handler.removeMessages(2013);
                handler.sendEmptyMessageDelayed(2013, 2000);
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mapView becomes null after unbinding, hence the same check in every lifecycle method
        // here.
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        //暂停Activity时停止录像
        if ((boolean) videoBtn.getTag()) {
            // Stops a running recording when the screen leaves the foreground; the tag is true
            // only between the recorder's onStart and onStop.
            videoRecording(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards the map's state so the map can restore itself after recreation.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        // The detector exists only if an ornament was picked.
        if (detectorFaceUtils != null) {
            detectorFaceUtils.stopDetector();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * 捏合放大 监听实现
     */
    private class GestureDetectorListener extends MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener {
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
            // Pinch multiplies the factor and then clamps it. For example, 3.0 with a scale of 2.0
            // gives 6.0, clamped to 5.0, and 1.2 with 0.5 gives 0.6, clamped to 1.0.
            mScaleFactor *= detector.getScale();
            mScaleFactor = Math.max(MIN_SCALE_FACTOR, Math.min(mScaleFactor, MAX_SCALE_FACTOR));
            FunctionHelper.setZoomScale(mScaleFactor);
        }
    }

}
