/*
 * Drives a drone flight screen. On-screen sticks and buttons set values on a
 * LiHuangSendControlThread, while typed telemetry packets arriving through data() update distance
 * and speed readouts, map position, battery level, GPS mode and button states. Camera frames from
 * onUpdateFrame go to a hand-gesture detector and a target tracker while those threads exist. Both
 * post results to myHandler, which runs the photo countdown, the flash, follow-box drawing and the
 * one-second resets of the take-off, land and unlock pulses. The send-control thread is created
 * after the first layout pass and can be closed and recreated as tracking stops and starts.
 * onDestroy cancels the threads and drops every pending handler message.
 */
package melratro.vison.com.ceshi.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import butterknife.OnClick;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.baselibrary.widgets.SlideUnLockView;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.model.LngLat;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Locale;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.application.MyApplication;
import melratro.vison.com.ceshi.manager.DataUtils;
import melratro.vison.com.ceshi.thread.DetectorHandThread;
import melratro.vison.com.ceshi.thread.LiHuangSendControlThread;
import melratro.vison.com.ceshi.thread.LiHuangSendFollowThread;
import melratro.vison.com.ceshi.thread.LiHuangSendPointThread;
import melratro.vison.com.ceshi.thread.TrackThread;
import melratro.vison.com.ceshi.utils.FollowUtils;
import melratro.vison.com.ceshi.utils.SPUtils;
import melratro.vison.com.ceshi.utils.SettingSPUtils;
import melratro.vison.com.ceshi.utils.SharedPreferencesUtils;
import melratro.vison.com.ceshi.widget.FilterDialog;
import melratro.vison.com.ceshi.widget.FollowView;
import melratro.vison.com.ceshi.widget.SurroundDialog;
import melratro.vison.com.ceshi.widget.UnLookDialog;

public class LiHuangControlActivity extends BaseControlActivity implements AnalysisListener {

    public static final int NOTIFY_TYPE_STREAM_INFO = 2018;
    /**
     * Posted 1500 ms after the GPS area is tapped to re-enable it, so a double tap cannot open the
     * seek screen twice.
     */
    public static final int NOTIFY_TYPE_GPS_STATUS_IV = 2026;

    /**
     * 关闭发送线程
     **/
    private static final int NOTIFY_CLOSE_SEND_CONTROL = 2011;

    /**
     * 清除跟随框
     **/
    private static final int NOTIFY_CLEAN_FOLLOW_RECT = 2014;

    /**
     * 拍照
     **/
    private static final int NOTIFY_PHOTO = 3008;

    /**
     * 手势识别
     **/
    private static final int NOTIFY_DETECTOR_HAND = 3010;

    /**
     * 重置手势识别
     **/
    private static final int NOTIFY_CONTINUE_DETECTOR = 3011;

    /**
     * The overlay created in initView. It draws the tracker's box and reports the box a user drags
     * out through OnFollowListener.
     */
    private FollowView followView;
    private LiHuangSendControlThread sendControlThread;
    private boolean isHand = false;
    /**
     * The heading taken from packet 219. It is passed to the map and stored when the aircraft
     * stops.
     */
    private float nowPlaneAngle;
    private SharedPreferencesUtils sharedPreferencesUtils;
    private LiHuangSendFollowThread sendFollowThread;
    /**
     * The longitude and latitude decoded from packet 214. Zero means no position has arrived yet,
     * and several paths skip work while either one is zero.
     */
    private double nowPlaneLon = 0;
    private double nowPlaneLat = 0;
    private SettingSPUtils settingSPUtils;
    private FilterDialog mFilterDialog;
    /**
     * The raw satellite code from packet 212. Packet 4027 falls back to it to pick GPS or attitude
     * mode before any mode text has been seen.
     */
    private int mGpsNum;
    private DetectorHandThread detectorHandThread;
    /**
     * Ratios of video frame size to screen size. They stay 0 until the first follow selection
     * computes them, and MSG_RECT divides by them to map tracker boxes back to the screen.
     */
    private double coefficientX = 0;
    private double coefficientY = 0;

    /**
     * Set when a box is selected and cleared when the tracker reports the target lost. Only while
     * it is true do tracker boxes steer the aircraft's rotation.
     */
    private boolean isFollow = false;
    private TrackThread trackThread;
    private long gpsButtonClickTime = 0;
    private int gpsButtonClickCount = 0;
    /**
     * Static, so a later instance of this screen sees and replaces a waypoint sender started
     * earlier. A 4029 reply from the aircraft also cancels it.
     */
    public static LiHuangSendPointThread liHuangSendPointThread;
    private boolean isUnlock = false;
    /**
     * The surround bit from the previous 4031 packet. Keeping it lets a change from 1 to 0 reset
     * the cycle button exactly once.
     */
    private int lastSurroundStatus;
    //控制器电量
    private float mControlV = 0;
    /**
     * 模式数据是否开始切换
     **/
    private boolean isSwitchOver = false;


    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NOTIFY_PHOTO:
                    // Takes the photo through the normal button path, then flashes a white overlay
                    // from 0.9 to 0 alpha over 800 ms. The overlay is visible only while the
                    // animation runs.
                    photoBtn.callOnClick();
                    imageBgGps.setBackgroundColor(Color.WHITE);
                    ObjectAnimator flashAnimator = ObjectAnimator.ofFloat(imageBgGps, "alpha", 0.9f, 0f);
                    flashAnimator.setDuration(800);
                    flashAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            imageBgGps.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageBgGps.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    flashAnimator.start();

                    // The detector is re-armed 1200 ms later, after the 800 ms flash has finished,
                    // so the gesture that started the countdown cannot set off another at once.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR, 1200);
                    break;

                case NOTIFY_CONTINUE_DETECTOR:
                    LogUtils.i("---clean---");
                    if (detectorHandThread != null) {
                        // Resets the detector so it acts on gestures again, and clears both hand
                        // states to -1 so the next gesture is read fresh rather than compared with
                        // the one that just fired.
                        detectorHandThread.setAction(true);
                        detectorHandThread.setNowHand(-1);
                        detectorHandThread.setLastHand(-1);
                    }
                    break;
                case NOTIFY_CLOSE_SEND_CONTROL:
                    // Posted 1000 ms after tracking is switched off. The thread is set to null
                    // here so that the next layout pass or tracking start creates a new one.
                    if (sendControlThread != null) {
                        sendControlThread.cancel();
                        sendControlThread = null;
                    }
                    setOutputVideo(false);
                    break;
                // Ends the one-second unlock pulse. click sets the value to 1 and posts this
                // message, and here it returns to 0 and the button is enabled again.
                case 4028:
                    sendControlThread.setUnLockValue(0);
                    ViewUtils.setEnabledByAlpha(unlockBtn, true);
                    break;
                // The same one-second pulse for take-off. The value goes 1, then 0 a second later,
                // and the fly button stays disabled and pressed-looking in between.
                case 2005:
                    sendControlThread.setToFlyValue(0);
                    flyBtn.setEnabled(true);
                    flyBtn.setBackgroundResource(R.drawable.icon_fly_normal);
                    break;
                // The land pulse, handled the same way as take-off with message 2006.
                case 2006:
                    sendControlThread.setToLandValue(0);
                    landBtn.setEnabled(true);
                    landBtn.setBackgroundResource(R.drawable.icon_land_normal);
                    break;

                // A photo countdown step. The first message carries no text and shows "3", then
                // each step reposts itself a second later with the next number.
                case DetectorHandThread.MSG_PHOTO:
                    SoundPoolUtil.play(LiHuangControlActivity.this, R.raw.countdown);
                    AnimationSet countSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            18.0f, 1.0f,//X轴的初始值，X轴缩放结束值
                            18.0f, 1.0f,//Y轴的初始值，Y轴缩放结束值
                            Animation.RELATIVE_TO_SELF, 0.5f,//Pivot 即支点。设置支点的X轴坐标为自身的一半。Pivot用于设置缩放的支点。
                            Animation.RELATIVE_TO_SELF, 0.5f//Pivot 即支点。设置支点的Y轴坐标为自身的一半。Pivot用于设置缩放的支点。
                    );
//                    缩放+透明度组合动画
                    scaleAnimation.setDuration(900);
                    countSet.addAnimation(scaleAnimation);
                    AlphaAnimation  alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(900);
                    countSet.addAnimation(alphaAnimation);
                    countSet.setFillAfter(true);//动画执行完后保持的效果
                    // A null obj marks the start of the countdown, so the sequence shown is 3, 2,
                    // 1.
                    String time = (String) msg.obj;
                    if (msg.obj == null) {
                        time = "3";
                    }
                    handCountDownTv.setText(time);
                    handCountDownTv.startAnimation(countSet);

                    Message message = new Message();
                    message.what = DetectorHandThread.MSG_PHOTO;
                    // "3" schedules "2" and "2" schedules "1". Any other text, which in practice
                    // is "1", schedules the photo one second later, so the shot comes about three
                    // seconds after the gesture.
                    switch (time) {
                        case "3":
                            message.obj = "2";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        case "2":
                            message.obj = "1";
                            myHandler.sendMessageDelayed(message, 1000);
                            break;
                        default:
                            myHandler.sendEmptyMessageDelayed(NOTIFY_PHOTO, 1000);
                            break;
                    }
                    break;

                case DetectorHandThread.MSG_VIDEO:
                    // Toggles recording through the video button, then waits 3000 ms before the
                    // detector may act again.
                    videoBtn.callOnClick();
                    SoundPoolUtil.play(LiHuangControlActivity.this, R.raw.video_rec);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CONTINUE_DETECTOR,3000);
                    break;

                case NOTIFY_CLEAN_FOLLOW_RECT:
                    followView.cleanView();
                    break;

                case NOTIFY_TYPE_GPS_STATUS_IV:
                    gpsLl.setEnabled(true);
                    break;
                case TrackThread.MSG_LOST:
                    // The target was lost. Following stops, the PID state is cleared and rotation
                    // returns to 64, the same value set when tracking is turned off by hand.
                    isFollow = false;
                    LogUtils.e("跟丢了！！！！");
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }

                    // The box is cleared 200 ms later rather than at once, so it does not stay on
                    // screen after a final MSG_RECT.
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    showToast(R.string.lost_please_reselect_the_target);
                    break;
                case TrackThread.MSG_RECT:
                    // The tracker sends x, y, width and height in frame pixels. A box with any
                    // zero field is ignored and nothing is drawn or steered.
                    int[] data = (int[]) msg.obj;
                    if (data[0] != 0 && data[1] != 0 && data[2] != 0 && data[3] != 0) {

                        Rect rect = new Rect();
                        // Frame coordinates are divided back to screen coordinates. With
                        // coefficientX at 1280/1920 ≈ 0.667, a frame x of 640 maps to screen x
                        // 960.
                        rect.left = (int) (data[0] / coefficientX);
                        rect.top = (int) (data[1] / coefficientY);
                        rect.right = rect.left + (int) (data[2] / coefficientX);
                        rect.bottom = rect.top + (int) (data[3] / coefficientY);
                        followView.setFollowRect(rect);
                            // The rotation comes from the box's horizontal center in frame pixels;
                            // x 600 and width 80 give 640. The box is always drawn, but the
                            // aircraft is steered only while isFollow is true.
                            int rotate = FollowUtils.getPidRotate(data[0] + data[2] / 2);
                            if (isFollow) {
                                if (sendControlThread != null) {
                                    sendControlThread.setRotate(rotate);
                                }
                            }
                    }
                    break;
                case TrackThread.MSG_TIME:
                        LogUtils.i("跟随耗时：" + msg.obj);
                    break;
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because it creates followView, which initYuvListener then sets
        // listeners on.
        initView();
        initListener();
        initYuvListener();
        SPUtils.getInstance().clear();

        LogRecordUtils.addLog(getClass().getName());
        // Registers this screen so telemetry packets reach data(). onDestroy clears the
        // registration again.
        MyApplication.getInstance().setAnalysisListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is unregistered first, so no packet updates views while the threads below
        // are stopping.
        MyApplication.getInstance().setAnalysisListener(null);
        // Stop what this screen started, or its senders keep writing beside the next visit's.
        if (sendControlThread != null) {
            sendControlThread.cancel();
        }
        if (trackThread != null) {
            trackThread.cancel();
        }
        if (detectorHandThread != null) {
            detectorHandThread.cancel();
        }
        sendFollowThread.interrupt();
        // Pulses, the countdown and the delayed photo must not fire on the closed screen.
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds a five-byte command from three fixed header bytes, then type, then value cut to its
     * low 8 bits, so a value of 300 is sent as 44. The write runs on a new thread to keep it off
     * the main thread.
     */
    private void changed(final byte type, final int value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = {(byte) 116, (byte) 117, (byte) 115, type, (byte) value};
                LogUtils.i(data);
                MyApplication.getInstance().writeTCPCmd(data);
            }
        }).start();
    }

    private void initView() {
        settingSPUtils = new SettingSPUtils(this);
        followView = new FollowView(getContext());
        // Inserted at child index 1 so the follow overlay sits above child 0 and fills the whole
        // layout.
        mLayout.addView(followView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Both sticks report 0 to 255 on each axis, the range the send-control thread reads from
        // them.
        leftRocker.setMaxX(255);
        leftRocker.setMaxY(255);
        rightRocker.setMaxX(255);
        rightRocker.setMaxY(255);

        // These tags hold toggle state. They must be set before any click, because click casts
        // getTag() to boolean and a missing tag would be null.
        followBtn.setTag(false);
        backFlyBtn.setTag(false);
        followsBtn.setTag(false);
        unlockBtn.setTag(false);

        //是否VR
        settingSPUtils.setVR(false);
        //是否反转
        settingSPUtils.setReverse(false);

        // Tag 0 is the normal map type. The satellite button flips it between 0 and 1 and casts it
        // to int.
        mTypeMap.setTag(0);
        sharedPreferencesUtils = new SharedPreferencesUtils(getContext());
        // Created here and kept for the life of the screen. It starts its location updates at
        // once, and the follow button later checks its accuracy.
        sendFollowThread = new LiHuangSendFollowThread(getContext());
        sendFollowThread.startLocation();

        // Global layout can fire many times. The null check means the send thread is created only
        // once it is missing, after the sticks have been laid out.
        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (sendControlThread == null) {
                    sendControlThread = new LiHuangSendControlThread(leftRocker,rightRocker);
                    sendControlThread.start();
                }
            }
        });
    }

    private void initListener() {
        //地图点击监听事件
        mapView.setOnMapClickListener(new CustomMapView.OnMapClickListener() {
            @Override
            public void onMapClick(LngLat lngLat) {
                mapView.addMarker(lngLat);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initYuvListener() {
        followView.setOnFollowListener(new FollowView.OnFollowListener() {
            @Override
            public void follow(int left, int top, int width, int height) {
                // The frame-to-screen ratios are fixed on first use, assuming 1280×720 video. With
                // a 1920-pixel-wide screen, coefficientX becomes 0.667.
                if (coefficientX == 0 || coefficientY == 0) {
                    coefficientX = 1280.0f / AppUtils.WIDTH_PIXELS;
                    coefficientY = 720.0f / AppUtils.HEIGHT_PIXELS;
                }

                // Screen coordinates are scaled into frame pixels. A box from left 960 with width
                // 120 becomes x1 640 and x2 720 at that ratio.
                int x1 = (int) (left * coefficientX);
                int y1 = (int) (top * coefficientY);
                int x2 = (int) ((left + width) * coefficientX);
                int y2 = (int) ((top + height) * coefficientY);

                LogUtils.i("开始跟随", x1, y1, x2, y2);
                // This array holds corner coordinates (x1, y1, x2, y2), unlike the x, y, width,
                // height read in the MSG_RECT handler.
                int[] data = new int[]{x1, y1, x2, y2};
                // isFollow is set before the data is handed over, so the first tracker box already
                // steers. Without a running tracker the selection is dropped.
                isFollow = true;
                if (trackThread != null) {
                    trackThread.setFollowData(data);
                }
            }

            @Override
            public void onError() {
                // An overlay error is handled exactly like a tracker loss.
                myHandler.sendEmptyMessage(TrackThread.MSG_LOST);
            }
        });

        followView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new touch pauses the tracker while a fresh box is drawn. Returning false lets
                // FollowView still receive the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (trackThread != null) {
                        trackThread.setFollow(false);
                    }
                }
                return false;
            }
        });

    }

    /**
     * The view binder routes these fifteen ids here, and the switch picks the action by the tapped
     * view's id.
     */
    @OnClick({R.id.button_control, R.id.button_follow, R.id.button_follow_s, R.id.button_fly_back, R.id.button_land,
            R.id.button_fly, R.id.gesture_btn, R.id.unlock_btn, R.id.button_send, R.id.button_delete, R.id.button_cycle,
            R.id.gps_ll, R.id.button_delete_last, R.id.button_satellite, R.id.button_filter})
    void click(View view) {
        switch (view.getId()) {
            case R.id.button_control:
                // The rocker visibility decides the toggle, and both sticks change together.
                if (ViewUtils.isVisible(leftRocker)) {
                    leftRocker.setVisibility(View.INVISIBLE);
                    rightRocker.setVisibility(View.INVISIBLE);
                    buttonControl.setBackgroundResource(R.drawable.icon_control_normal);
                } else {
                    leftRocker.setVisibility(View.VISIBLE);
                    rightRocker.setVisibility(View.VISIBLE);
                    buttonControl.setBackgroundResource(R.drawable.icon_control_press);
                }
                break;
            //手势
            case R.id.gesture_btn:
                // Switching on creates and starts a detector only if none exists and turns video
                // output on so it gets frames. Switching off cancels it and turns output off.
                isHand = !isHand;
                if (isHand) {
                    gestureBtn.setBackgroundResource(R.drawable.icon_gesture_press);
                    if (detectorHandThread==null){
                        detectorHandThread = new DetectorHandThread(myHandler);
                        setOutputVideo(true);
                        detectorHandThread.start();
                    }
                } else {
                    gestureBtn.setBackgroundResource(R.drawable.icon_gesture);
                    if (detectorHandThread!=null) {
                        detectorHandThread.cancel();
                        detectorHandThread = null;
                        setOutputVideo(false);
                    }
                }
                break;
            //起飞
            case R.id.button_fly:
                // Take-off is a one-second pulse: the value is set to 1 here and message 2005 sets
                // it back to 0.
                sendControlThread.setToFlyValue(1);
                flyBtn.setEnabled(false);
                flyBtn.setBackgroundResource(R.drawable.icon_fly_press);
                myHandler.sendEmptyMessageDelayed(2005, 1000);
                break;
            case R.id.button_fly_back:
                // Turning return-home on first stops target tracking and resets its button, so the
                // aircraft is not steered toward a target while it flies home.
                if (!(boolean) backFlyBtn.getTag()) {
                    if (trackThread != null) {
                        trackThread.cancel();

                        showToast(R.string.clear_the_picture_frame);
                    }
                    trackThread = null;
                    followsBtn.setTag(false);
                    followsBtn.setBackgroundResource(R.drawable.icon_follow_s);
                    sendControlThread.setGoHome(1);
                    backFlyBtn.setBackgroundResource(R.drawable.icon_fly_back_press);
                    backFlyBtn.setTag(true);
                } else {
                    // Turning return-home off clears the flag immediately, with no timed pulse.
                    sendControlThread.setGoHome(0);
                    backFlyBtn.setBackgroundResource(R.drawable.icon_fly_back_normal);
                    backFlyBtn.setTag(false);
                }
                break;
            case R.id.button_follow:
                if (!(boolean) followBtn.getTag()) {
                    // Position following starts only when the location accuracy is 10 or better.
                    // Otherwise a weak-signal toast is shown and nothing changes.
                    if (sendFollowThread.getAccuracy() > 10) {
                        showToast(R.string.weak_satellite_signal);
                        return;
                    }
                    sendFollowThread.setFollow(true);
                    followBtn.setTag(true);
                    followBtn.setBackgroundResource(R.drawable.icon_follow_press);
                } else {
                    sendFollowThread.setFollow(false);
                    followBtn.setTag(false);
                    followBtn.setBackgroundResource(R.drawable.icon_follow_normal);
                }
                break;

            case R.id.button_follow_s:
                // With no tracker, the user must slide to unlock in a dialog before tracking
                // starts. The sticks are hidden as soon as the dialog appears.
                if (trackThread == null) {
                    UnLookDialog unLookDialog = new UnLookDialog(getContext());
                    unLookDialog.setTitle(R.string.track_dialog_title, 13);
                    unLookDialog.setMessage(R.string.track_dialog_message);
                    unLookDialog.setOnUnLockListener(new SlideUnLockView.OnUnLockListener() {
                        @Override
                        public void onSuccess() {
                            unLookDialog.dismiss();
                            // On unlock: tracking starts, the overlay accepts box drawing, video
                            // output begins, and the send thread is recreated if an earlier
                            // tracking stop closed it.
                            trackThread = new TrackThread(myHandler);
                            trackThread.start();
                            followsBtn.setTag(true);
                            followsBtn.setBackgroundResource(R.drawable.icon_follow_s_press);
                            followView.setTouch(true);
                            setOutputVideo(true);
                            if (sendControlThread==null){
                                sendControlThread = new LiHuangSendControlThread(leftRocker,rightRocker);
                                sendControlThread.start();
                            }
                            //控制 取消并锁定跟随按钮
                            ViewUtils.setEnabledByAlpha(followBtn, false);
                        }
                    });
                    unLookDialog.show();
                    leftRocker.setVisibility(View.INVISIBLE);
                    rightRocker.setVisibility(View.INVISIBLE);
                    buttonControl.setBackgroundResource(R.drawable.icon_control_normal);

                } else {
                    // Stopping tracking clears the PID state, sets rotation to 64 and re-enables
                    // the follow button. The box is cleared 200 ms later and the send thread is
                    // closed 1000 ms later.
                    trackThread.cancel();
                    trackThread = null;
                    followsBtn.setTag(false);
                    followsBtn.setBackgroundResource(R.drawable.icon_follow_s);
                    followView.setTouch(false);
                    FollowUtils.cancelPid();
                    if (sendControlThread != null) {
                        sendControlThread.setRotate(64);
                    }
                    //恢复跟随按钮可用
                    ViewUtils.setEnabledByAlpha(followBtn, true);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLEAN_FOLLOW_RECT, 200);
                    myHandler.sendEmptyMessageDelayed(NOTIFY_CLOSE_SEND_CONTROL, 1000);
                }
                break;
            case R.id.button_land:
                // Landing pulses the value to 1 and stops any tracking. Message 2006, a second
                // later, resets the value and re-enables the land button.
                sendControlThread.setToLandValue(1);
                landBtn.setEnabled(false);
                if (trackThread != null) {
                    trackThread.cancel();
                    showToast(R.string.clear_the_picture_frame);
                }
                trackThread = null;
                followsBtn.setTag(false);
                followsBtn.setBackgroundResource(R.drawable.icon_follow_s);
                landBtn.setBackgroundResource(R.drawable.icon_land_press);
                myHandler.sendEmptyMessageDelayed(2006, 1000);
                break;
            case R.id.unlock_btn:
                //不可触摸
                ViewUtils.setEnabledByAlpha(unlockBtn, false);
                // The unlock pulse keeps the button disabled for a second, until message 4028
                // restores it. The pressed look comes from packet 4031, not from this click.
                sendControlThread.setUnLockValue(1);
                myHandler.sendEmptyMessageDelayed(4028, 1000);
                break;
            case R.id.button_cycle:
                // With surround off, the dialog asks for a radius, and surround is switched on
                // only once a radius is entered. With it on, the tap switches it off.
                if (sendControlThread.getSurroundValue() == 0) {
                    SurroundDialog dialog = new SurroundDialog(getContext());
                    dialog.setOnInputListener(new SurroundDialog.OnInputListener() {
                        @Override
                        public void onInput(int radius) {
                            sendControlThread.setSurroundRadius(radius);
                            sendControlThread.setSurroundValue(1);
                            cycleBtn.setBackgroundResource(R.drawable.icon_cycle_press);
                        }
                    });
                    dialog.show();
                } else {
                    cycleBtn.setBackgroundResource(R.drawable.icon_cycle_normal);
                    sendControlThread.setSurroundValue(0);
                }
                break;

            //删除最后一个航点
            case R.id.button_delete_last:
                mapView.cleanLastMarker();
                break;

            //删除所有航点
            case R.id.button_delete:
                mapView.cleanAllMarker();
                break;

            //地图模式
            case R.id.button_satellite:
                // The tag tracks the current map type. Type 1 switches back to 0 and anything else
                // switches to 1.
                int type = (int) mTypeMap.getTag();
                if (type == 1) {
                    mapView.setMapType(0);
                    mTypeMap.setTag(0);
                    mTypeMap.setBackgroundResource(R.drawable.ic_map_type_normal);
                } else {
                    mapView.setMapType(1);
                    mTypeMap.setTag(1);
                    mTypeMap.setBackgroundResource(R.drawable.ic_map_type_satellite);
                }
                break;

            //滤镜
            case R.id.button_filter:
                // The filter dialog is created on first use and reused afterwards.
                if (mFilterDialog == null) {
                    mFilterDialog = new FilterDialog(this);
                }
                mFilterDialog.show();
                break;

            case R.id.button_send:
                LogUtils.i(mapView.getAllLngLat());
                // With no markers nothing is sent. Otherwise any running upload is cancelled
                // before a new sender starts, so only one uploads at a time.
                if (!mapView.getAllLngLat().isEmpty()) {
                    if (liHuangSendPointThread != null) {
                        liHuangSendPointThread.cancel();
                        liHuangSendPointThread = null;
                    }
                    liHuangSendPointThread = new LiHuangSendPointThread(mapView.getAllLngLat());
                    liHuangSendPointThread.start();
                }
                break;
            case R.id.gps_ll:
                // The GPS area stays disabled while the seek screen opens, and it is re-enabled
                // 1500 ms later.
                gpsLl.setEnabled(false);
                startActivity(SeekPlaneActivity.class);
                myHandler.sendEmptyMessageDelayed(NOTIFY_TYPE_GPS_STATUS_IV, 1500);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The plane index moves on each time this screen finishes, after the base class's finish
        // has run.
        sharedPreferencesUtils.nextPlaneIndex();
    }

    @Override
    public void onUpdateFrame(byte[] yuvFrame, int width, int height) {
        super.onUpdateFrame(yuvFrame, width, height);
        // The detector gets every frame along with the current recording state. The tracker gets
        // only frames that are not null.
        if (detectorHandThread!=null){
            detectorHandThread.setYuvInfo(yuvFrame, width, height);
            detectorHandThread.setRecording((boolean) videoBtn.getTag());
        }

        if (trackThread != null) {
            if (yuvFrame!=null) {
                trackThread.setYuvInfo(yuvFrame, width, height);
            }
        }
    }

    @Override
    public void data(int backType, byte[] data) {
        switch (backType) {
            case 161:
                // Each value is a two-byte word in tenths. Distance and height are also scaled by
                // 1.2, so a raw 250 shows as D:30.0.
                float distance = ObjectUtils.byte2ToShort2(new byte[]{data[0], data[1]}) / 10f * 1.2f;
                float height = ObjectUtils.byte2ToShort2(new byte[]{data[2], data[3]}) / 10f * 1.2f;
                float speed = ObjectUtils.byte2ToShort2(new byte[]{data[4], data[5]}) / 10f;
                float verticalSpeed = ObjectUtils.byte2ToShort2(new byte[]{data[6], data[7]}) / 10f;
                if (distance < 0) distance = 0;
                // Only small negative heights, between -2 and 0, show as 0. Lower readings stay
                // negative. Vertical speed keeps its sign.
                if (height < 0 && height > -2) {
                    height = 0;
                }
                if (speed < 0) speed = 0;
                DecimalFormat format = new DecimalFormat("###0.0");
                distanceText.setText(String.format(Locale.ENGLISH,"D:%s", format.format(distance)));
                heightText.setText(String.format(Locale.ENGLISH,"H:%s", format.format(height)));
                dsText.setText(String.format(Locale.ENGLISH,"DS:%s", format.format(speed)));
                vsText.setText(String.format(Locale.ENGLISH,"VS:%s", format.format(verticalSpeed)));
                // The straight-line distance: distance 30 and height 40 give SL 50.0.
                lineText.setText(String.format(Locale.ENGLISH,"SL:%s", format.format(Math.sqrt(distance * distance + height * height))));
                if (flightBean != null) {
                    // Each flight record keeps only the largest distance, altitude and speed seen
                    // since take-off created it.
                    if (distance > flightBean.getDistance()) {
                        flightBean.setDistance(distance);
                    }
                    if (height > flightBean.getAltitude()) {
                        flightBean.setAltitude(height);
                    }
                    if (speed > flightBean.getSpeed()) {
                        flightBean.setSpeed(speed);
                    }
                }
                break;

            case 216:
                //控制器电量
                mControlV = DataUtils.toFloat(data[0]);
                LogUtils.d("遥控器电量",mControlV);
                break;
            case 215:

                //默认
                int planePowerLevel = 0;
                float planeV = DataUtils.toFloat(data[0]);
                // Voltage is banded into levels 5 down to 0 in steps of 0.2 V. For example, 7.7 V
                // is in [7.6, 7.8) and gives level 3.
                if (planeV >= 8.0F) {
                    planePowerLevel = 5;
                }else if (planeV < 8F && planeV >= 7.8F){
                    planePowerLevel = 4;
                }else if (planeV < 7.8F && planeV >= 7.6F){
                    planePowerLevel = 3;
                }else if (planeV < 7.6F && planeV >= 7.4F){
                    planePowerLevel = 2;
                }else if (planeV < 7.4F && planeV >= 7.2F){
                    planePowerLevel = 1;
                }else{
                    planePowerLevel = 0;
                }
                planePower.setImageLevel(planePowerLevel);
                if (MyApplication.mDroneType == 2){
                    switchCamera.setVisibility(View.VISIBLE);
                }
                break;

            case 212:
                // Codes 0 to 3 are shown as 0, 3, 9 and 15. Any other code leaves the text
                // unchanged but is still stored in mGpsNum.
                mGpsNum = data[0];
                if (data[0] == 0) {
                    gpsHint.setText("0");
                } else if (data[0] == 1) {
                    gpsHint.setText("3");
                } else if (data[0] == 2) {
                    gpsHint.setText("9");
                } else if (data[0] == 3) {
                    gpsHint.setText("15");
                }
                break;

            case 214:
                // Four little-endian bytes form a signed integer in units of 1e-7 degrees. Bytes
                // 0x80, 0x96, 0x98, 0x00 give 10000000, which is 1.0.
                int lonValue = data[0] & 0xFF;
                lonValue |= ((data[1] << 8) & 0xFF00);
                lonValue |= ((data[2] << 16) & 0xFF0000);
                lonValue |= ((data[3] << 24) & 0xFF000000);
                nowPlaneLon = lonValue / 10000000d;

                int latValue = data[4] & 0xFF;
                latValue |= ((data[5] << 8) & 0xFF00);
                latValue |= ((data[6] << 16) & 0xFF0000);
                latValue |= ((data[7] << 24) & 0xFF000000);
                nowPlaneLat = latValue / 10000000d;
                break;
            //飞机角度
            case 219:
                // The heading is a big-endian unsigned 16-bit value. Bytes 0x01, 0x2C give 300.
                int value = data[1] & 0xFF;
                value |= ((data[0] << 8) & 0xFF00);
                nowPlaneAngle = value;
                // The marker moves only once both coordinates are non-zero, but the last location
                // is saved on every heading packet, zeros included.
                if (nowPlaneLat != 0) {
                    if (nowPlaneLon != 0) {
                        mapView.movePlane(nowPlaneLon, nowPlaneLat, nowPlaneAngle);
                    }
                }
                sharedPreferencesUtils.savePlaneLastLocation(nowPlaneLon, nowPlaneLat);
                break;

            case 209:
                // The remote's photo request is ignored while a recording is running.
                if (!((boolean) videoBtn.getTag())){
                    photoBtn.callOnClick();
                }
                break;
            case 208:
                // 32 stops a running recording and 16 starts one. Each acts only when the current
                // state differs, so repeated packets do nothing.
                if (data[0] == 32 && ((boolean) videoBtn.getTag())){
                    videoRecording(false);
                }else  if (data[0] == 16 && !((boolean) videoBtn.getTag())){
                    videoRecording(true);
                }
                break;
            case 4027:
                try {
                    // The status text is decoded as GBK. A low-voltage message is replaced with a
                    // not-connected notice when the controller reading is below 2.5.
                    String str = new String(data, "GBK");
                    LogRecordUtils.addLog(str);
                    if (mControlV < 2.5
                            && (str.contains("遥控器电压低")||str.contains("Remote control low voltage"))) {
                        str = getString(R.string.control_unconnected);
                    }
                    // After the first mode message, isSwitchOver stays true. From then on only
                    // mode text changes isGpsMode; before that, any non-zero satellite code counts
                    // as GPS mode.
                    if (str.contains("GPS模式")||str.contains("GPS mode")) {
                        isSwitchOver = true;
                    }else if (str.contains("姿态模式")||str.contains("Attitude mode")) {
                        isSwitchOver = true;
                    }

                    if (isSwitchOver) {
                        if (str.contains("GPS模式")||str.contains("GPS mode")) {
                            isGpsMode = true;
                            if (PlayInfo.streamMode==1){
                                switchCamera();
                            }
                        }else if (str.contains("姿态模式")||str.contains("Attitude mode")) {
                            isGpsMode = false;
                        }
                    }else {
                        if (mGpsNum > 0) {
                            isGpsMode = true;
                            if (PlayInfo.streamMode==1){
                                switchCamera();
                            }
                        }else {
                            isGpsMode = false;
                        }
                    }

                    gpsText.setText(str);

                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                break;
            case 194:
                LogUtils.i(data[0]);
                break;
            case 4029:
                // Any reply ends the waypoint upload. Codes 1 to 5 each show a toast, and other
                // codes only end the upload.
                byte pointBack = data[0];
                LogUtils.i(pointBack);
                if (liHuangSendPointThread!=null){
                    liHuangSendPointThread.cancel();
                    liHuangSendPointThread = null;
                }
                if (pointBack == 1) {
                    showToast(getString(R.string.receives_data));
                } else if (pointBack == 2) {
                    showToast(getString(R.string.start_flying));
                } else if (pointBack == 3) {
                    showToast(getString(R.string.flight_interruption));
                } else if (pointBack == 4) {
                    showToast(getString(R.string.flight_completed));
                } else if (pointBack == 5) {
                    showToast(getString(R.string.not_flight));
                }
                break;
            case 4030:
                byte backInt = data[0];
                // 0 and 1 are the settings handshake. 2 and 8 both store the last position, when
                // it is known, and save the flight record. 3 starts a new record and marks the
                // take-off point.
                if (backInt == 0) {
                    LogUtils.i("飞机收到设置数据");
                    settingPopupWindow.sendSuccess();
                } else if (backInt == 1) {
                    LogUtils.i("请求设置数据");
                    settingPopupWindow.sendSettingData();
                } else if (backInt == 2) {
                    LogUtils.i("飞机正常停止");
                    if (nowPlaneLat != 0 && nowPlaneLon != 0) {
                        settingSPUtils.setPlaneLat((float) nowPlaneLat);
                        settingSPUtils.setPlaneLon((float) nowPlaneLon);
                        settingSPUtils.setPlaneAngle(nowPlaneAngle);
                    }
                    saveFlightBean();
                } else if (backInt == 3) {
                    LogUtils.i("飞机起飞");
                    initFlightBean();
                    if (0 != nowPlaneLon &&
                            0 != nowPlaneLat)
                        mapView.showPlaneToFlyMarker(new LngLat(nowPlaneLon, nowPlaneLat));
                } else if (backInt == 8) {
                    LogUtils.i("飞机紧急停止");
                    if (nowPlaneLat != 0 && nowPlaneLon != 0) {
                        settingSPUtils.setPlaneLat((float) nowPlaneLat);
                        settingSPUtils.setPlaneLon((float) nowPlaneLon);
                        settingSPUtils.setPlaneAngle(nowPlaneAngle);
                    }
                    saveFlightBean();
                }
                break;

            case 4031:
                // Bits of one status byte: 0 means phone or remote control, 1 surround, 2
                // navigation, 6 formation, 7 unlock. For example, 0x83 sets phone control,
                // surround and unlock.
                byte handControl = (byte) (data[0] & 0x1);
                byte surround = (byte) ((data[0] >> 1) & 0x1);
                byte navigation = (byte) ((data[0] >> 2) & 0x1);
                byte following = (byte) ((data[0] >> 2) & 0x1);
                byte formation = (byte) ((data[0] >> 6) & 0x1);
                byte unlock = (byte) ((data[0] >> 7) & 0x1);
                String s = (handControl == 1 ? "手机控制中" : "遥控器控制中")
                        + (surround == 0 ? "" : "    环绕飞行中")
                        + (navigation == 0 ? "" : "    航点飞行中")
                        + (following == 0 ? "" : "    跟随飞行中")
                        + (formation == 0 ? "" : "    飞行中")
                        + (unlock == 0 ? "" : "    解锁");

                LogUtils.d("解锁 = " + unlock);
                LogRecordUtils.addLog(s);
                if (unlock == 1) {
                    unlockBtn.setBackgroundResource(R.drawable.icon_unlock_press);
                } else {
                    unlockBtn.setBackgroundResource(R.drawable.icon_unlock_normal);
                }
                // When the aircraft reports surround has ended, the button and the sent value are
                // reset once, on the change from 1 to 0.
                if (lastSurroundStatus == 1 && surround == 0) {
                    cycleBtn.setBackgroundResource(R.drawable.icon_cycle_normal);
                    if (sendControlThread != null) {
                        sendControlThread.setSurroundValue(0);
                    }
                }
                lastSurroundStatus = surround;
                break;
        }
    }
}
