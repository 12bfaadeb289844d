/*
 * Hosts a single MyRockerView joystick inside a FrameLayout and moves it to wherever the user
 * presses, so the joystick can be grabbed anywhere in the container. Size, default gravity,
 * margins, initial visibility and edge clamping come from XML attributes read once in the
 * constructor. Each gesture on the container is replayed to the joystick as synthetic events in
 * the joystick's own coordinates: a press at its centre, moves offset by the finger's travel, then
 * a release. After release the joystick is centred in the container and shown or hidden according
 * to showRockerUp. Value getters and setters pass straight through to the joystick.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 摇杆控件容器
 */
public class MyRockerGroupView extends FrameLayout {

    /**
     * The only child of this container; its layout params are replaced on every press and every
     * release.
     */
    private MyRockerView rockerView;  // 摇杆控件

    /**
     * Receives every raw event, even while canTouch is false, and cannot stop the container from
     * handling it.
     */
    private OnRockerTouchListener onRockerTouchListener;


    private int rockerSize;           // 摇杆控件的大小
    /**
     * Overwritten in the constructor from default_gravity, which falls back to the same CENTER
     * value.
     */
    private int defaultGravity = Gravity.CENTER; // 摇杆控件的默认位置
    /**
     * The four default margins are applied only by initDefaultPosition, so they affect the
     * joystick only until the first touch moves it.
     */
    private int defaultTopMargin;
    private int defaultBottomMargin;
    private int defaultLeftMargin;
    private int defaultRightMargin;

    /**
     * Each flag keeps the joystick's centre at least rockerSizeHalf from that edge on press, so
     * the whole joystick stays inside the container; the flags are set once in the constructor.
     */
    private boolean REPOSITION_TOP;
    private boolean REPOSITION_BOTTOM;
    private boolean REPOSITION_LEFT;
    private boolean REPOSITION_RIGHT;


    /**
     * Used both to clamp the press point and as the joystick's own centre in the synthetic events.
     */
    private int rockerSizeHalf;      // 摇杆控件一半的大小
    private boolean showRocker = true;

    /**
     * Holds the press point after clamping; moves are measured from this clamped value, not from
     * where the finger really landed.
     */
    private int downX;  // 触点按下的X坐标
    private int downY;  // 触点按下的Y坐标

    /**
     * Decides whether the joystick stays visible after release; read only when a gesture ends.
     */
    private boolean showRockerUp = false;
    /**
     * When false, events go to FrameLayout's default handling and the joystick is neither moved
     * nor fed.
     */
    private boolean canTouch = true;


    public MyRockerGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // A defStyleAttr of 0 means only the XML attributes and theme supply values.
        this(context, attrs, 0);
    }

    public MyRockerGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 摇杆控件
        rockerView = new MyRockerView(context, attrs);
        // 获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MyRockerGroupView);
        // getDimension gives pixels as a float, truncated here; with no attribute the size is
        // ViewUtils.dp2px(context, 120).
        rockerSize = (int) ta.getDimension(
                R.styleable.MyRockerGroupView_rocker_size,
                ViewUtils.dp2px(context, 120));
        defaultGravity = ta.getInt(R.styleable.MyRockerGroupView_default_gravity,
                Gravity.CENTER);
        defaultTopMargin = (int) ta.getDimension(
                R.styleable.MyRockerGroupView_default_top_margin,
                0);
        defaultBottomMargin = (int) ta.getDimension(
                R.styleable.MyRockerGroupView_default_bottom_margin,
                0);
        defaultLeftMargin = (int) ta.getDimension(
                R.styleable.MyRockerGroupView_default_left_margin,
                0);
        defaultRightMargin = (int) ta.getDimension(
                R.styleable.MyRockerGroupView_default_right_margin,
                0);
        showRocker = ta.getBoolean(
                R.styleable.MyRockerGroupView_show_rocker,
                true);
        // Matched exactly, so only the listed values set flags. Other combinations, such as
        // top|bottom, leave every edge unclamped.
        int reposition = ta.getInt(R.styleable.MyRockerGroupView_edge_reposition,
                Gravity.NO_GRAVITY);
        // 回收
        ta.recycle();
        // The FILL case turns on all four flags; any value not listed leaves all four off.
        switch (reposition) {
            case Gravity.TOP:
                REPOSITION_TOP = true;
                break;
            case Gravity.BOTTOM:
                REPOSITION_BOTTOM = true;
                break;
            case Gravity.LEFT:
                REPOSITION_LEFT = true;
                break;
            case Gravity.RIGHT:
                REPOSITION_RIGHT = true;
                break;
            case Gravity.TOP | Gravity.LEFT:
                REPOSITION_TOP = true;
                REPOSITION_LEFT = true;
                break;
            case Gravity.TOP | Gravity.RIGHT:
                REPOSITION_TOP = true;
                REPOSITION_RIGHT = true;
                break;
            case Gravity.BOTTOM | Gravity.LEFT:
                REPOSITION_BOTTOM = true;
                REPOSITION_LEFT = true;
                break;
            case Gravity.BOTTOM | Gravity.RIGHT:
                REPOSITION_BOTTOM = true;
                REPOSITION_RIGHT = true;
                break;
            case Gravity.FILL:
                REPOSITION_TOP = true;
                REPOSITION_BOTTOM = true;
                REPOSITION_LEFT = true;
                REPOSITION_RIGHT = true;
                break;
            default:
                break;
        }

        // 摇杆控件一半的大小
        rockerSizeHalf = rockerSize / 2;

        // 将摇杆控件添加到进去, 并计算控件位置
        addView(rockerView, new FrameLayout.LayoutParams(rockerSize, rockerSize));
        // Replaces the plain params passed to addView with the configured gravity and margins.
        initDefaultPosition();
        // 设置摇杆显示状态, 背景为透明色
        showRocker(showRocker);
        // A transparent background means only what MyRockerView draws is visible over the
        // container.
        rockerView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onRockerTouchListener != null) {
            onRockerTouchListener.onTouchEvent(event);
        }

        if (canTouch) {
            // Actions other than these four, such as secondary-pointer events, match no case and
            // are still consumed below.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按下时, 将坐标保存下来, 并在触摸点的中间显示出摇杆的中心
                    downX = (int) event.getX();
                    downY = (int) event.getY();

                    // Only flagged edges are clamped: with rockerSize 120 (half 60) and
                    // REPOSITION_RIGHT on a 1080-wide container, a press at x 1050 becomes x 1020.
                    if (REPOSITION_TOP) {
                        if (downY < rockerSizeHalf) {
                            downY = rockerSizeHalf;
                        }
                    }
                    if (REPOSITION_LEFT) {
                        if (downX < rockerSizeHalf) {
                            downX = rockerSizeHalf;
                        }
                    }
                    if (REPOSITION_RIGHT) {
                        if (downX > getWidth() - rockerSizeHalf) {
                            downX = getWidth() - rockerSizeHalf;
                        }
                    }
                    if (REPOSITION_BOTTOM) {
                        if (downY > getHeight() - rockerSizeHalf) {
                            downY = getHeight() - rockerSizeHalf;
                        }
                    }

                    LayoutParams lp = new LayoutParams(
                            rockerSize, rockerSize);
                    // With no gravity set, FrameLayout places the child from its top-left, so
                    // subtracting half the size puts the joystick's centre on the press point.
                    lp.leftMargin = downX - lp.width / 2;
                    lp.topMargin = downY - lp.height / 2;
                    rockerView.setLayoutParams(lp);
                    // Starts the joystick's own gesture at its exact centre, whatever the real
                    // press point was.
                    rockerView.onTouchEvent(MotionEvent.obtain(System
                            .currentTimeMillis(), System.currentTimeMillis(),
                            MotionEvent.ACTION_DOWN, rockerSizeHalf, rockerSizeHalf, 0));
                    showRocker(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The joystick sees its centre plus the finger's travel from the clamped press
                    // point. With half 60, a press at x 20 clamped to 60, then a move to x 30,
                    // gives 60 - (60 - 30) = 30, i.e. 30 left of centre.
                    rockerView
                            .onTouchEvent(MotionEvent
                                    .obtain(System.currentTimeMillis(),
                                            System.currentTimeMillis(),
                                            MotionEvent.ACTION_MOVE,
                                            rockerSizeHalf
                                                    - (downX - event.getX()),
                                            rockerSizeHalf
                                                    - (downY - event.getY()),
                                            0));
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release goes to the joystick before it is repositioned, and only the
                    // action matters to it here.
                    rockerView.onTouchEvent(MotionEvent.obtain(System
                            .currentTimeMillis(), System.currentTimeMillis(),
                            MotionEvent.ACTION_UP, 0, 0, 0));

                    // After release the joystick sits in the container's centre with no margins,
                    // not at the default gravity and margins used at construction.
                    LayoutParams lp2 = new LayoutParams(rockerSize, rockerSize);
                    lp2.gravity = Gravity.CENTER;
                    rockerView.setLayoutParams(lp2);

                    if (showRockerUp) {
                        showRocker(true);
                    } else {
                        showRocker(false);
                    }
                    break;
            }
            // Returning true for the press keeps the rest of the gesture coming to this view.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Builds the resting layout from the constructor's attribute values; called only once, from
     * the constructor.
     */
    private void initDefaultPosition() {
        LayoutParams lp = new LayoutParams(rockerSize, rockerSize);
        lp.gravity = defaultGravity;
        lp.topMargin = defaultTopMargin;
        lp.bottomMargin = defaultBottomMargin;
        lp.leftMargin = defaultLeftMargin;
        lp.rightMargin = defaultRightMargin;
        rockerView.setLayoutParams(lp);
    }

    /**
     * 显示摇杆
     */
    public void showRocker(boolean showRocker) {
        this.showRocker = showRocker;
        // INVISIBLE rather than GONE keeps the joystick's layout space and position.
        rockerView.setVisibility(this.showRocker ? VISIBLE : INVISIBLE);
    }

    public void showRockerUp(boolean showRockerUp) {
        // Takes effect at the end of the next gesture.
        this.showRockerUp = showRockerUp;
    }

    public void setCanTouch(boolean canTouch) {
        // Checked on every event, so a change mid-gesture applies to that gesture's remaining
        // events.
        this.canTouch = canTouch;
    }

    /**
     * 设置最大变化范围
     */
    public void setValueMax(int valueMax) {
        // Value range, current values and their setters all live in MyRockerView; this container
        // stores none of them.
        rockerView.setValueMax(valueMax);
    }

    /**
     * 获取最大变化范围
     */
    public int getValueMax() {
        return rockerView.getValueMax();
    }

    public int getValueX() {
        return rockerView.getValueX();
    }

    public int getValueY() {
        return rockerView.getValueY();
    }

    public void setValueX(int valueX) {
        rockerView.setValueX(valueX);
    }

    public void setValueY(int valueY) {
        rockerView.setValueY(valueY);
    }

    public MyRockerView getRockerView() {
        // Any layout params set on the returned view are replaced at the next press or release.
        return rockerView;
    }

    /**
     * 设置触摸事件监听
     */
    public void setOnRockerTouchListener(OnRockerTouchListener onRockerTouchListener) {
        this.onRockerTouchListener = onRockerTouchListener;
    }
}
