/*
 * A slide-to-unlock track: the round thumb is dragged right, calls onSuccess on reaching the end,
 * and otherwise animates back to 0 on release. After unlocking, no later touch starts a drag.
 */
package com.valdelix.baselibrary.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.baselibrary.utils.ViewUtils;

/**
 * 滑动解锁: a track with a round thumb on its left. Dragging the thumb to the right end calls
 * onSuccess() once; released earlier, the thumb slides back.
 */
public class SlideUnLockView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    /**
     * Range 0..width-height, because the thumb is a circle with the view's height as its diameter.
     */
    private float thumbX;      // 滑块左边的位置, 0 .. width - height
    private float offsetX;     // 手指与滑块左边的距离
    private boolean dragging;
    /**
     * Stays true once set, and ACTION_DOWN refuses touches while it is true.
     */
    private boolean unlocked;
    /**
     * Kept so that a new touch can cancel a slide-back still in progress.
     */
    private ValueAnimator backAnimator;

    private OnUnLockListener onUnLockListener;

    public SlideUnLockView(Context context) {
        this(context, null);
    }

    public SlideUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width applies to the arrow drawn in STROKE style.
        paint.setStrokeWidth(ViewUtils.dp2px(context, 3));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Width follows the spec; height resolves to 48 dp unless the parent fixes or caps it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content height: 48dp
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(ViewUtils.dp2px(getContext(), 48), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        // Half the height is both the track's corner radius and the thumb radius.
        float r = h / 2;
        // 轨道
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66000000);
        canvas.drawRoundRect(0, 0, getWidth(), h, r, r, paint);
        // 滑块 with an arrow
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX + r, r, r, paint);
        arrow.reset();
        // A right-pointing chevron from 0.8r to 1.2r across the thumb centre.
        arrow.moveTo(thumbX + r * 0.8f, r * 0.6f);
        arrow.lineTo(thumbX + r * 1.2f, r);
        arrow.lineTo(thumbX + r * 0.8f, r * 1.4f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF888888);
        canvas.drawPath(arrow, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For example, width 600 and height 100 give a thumb travel of 500.
        float max = getWidth() - getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 只有按在滑块上才能拖动
                if (unlocked || event.getX() < thumbX || event.getX() > thumbX + getHeight()) {
                    // Returning false on DOWN means the view receives no more events from that
                    // gesture.
                    return false;
                }
                if (backAnimator != null) {
                    // Stops the slide-back so it does not overwrite thumbX during the new drag.
                    backAnimator.cancel();
                }
                dragging = true;
                // Keeps the finger at the same spot on the thumb, so the thumb does not jump.
                offsetX = event.getX() - thumbX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                }
                thumbX = Math.max(0, Math.min(event.getX() - offsetX, max));
                if (thumbX >= max) {
                    // Clearing dragging here means the later UP does not animate back, and
                    // onSuccess runs only once.
                    dragging = false;
                    unlocked = true;
                    if (onUnLockListener != null) {
                        onUnLockListener.onSuccess();
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // 没到终点, 滑回去
                    backAnimator = ValueAnimator.ofFloat(thumbX, 0);
                    backAnimator.setDuration(200);
                    backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            thumbX = (float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    backAnimator.start();
                }
                break;
        }
        // True keeps MOVE and UP events coming after a DOWN that was accepted.
        return true;
    }

    public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
        this.onUnLockListener = onUnLockListener;
    }

    public interface OnUnLockListener {
        void onSuccess();
    }
}
