package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 摇杆: a base circle and a knob that follows the finger inside it and springs back to the
 * centre on release. X is 0 (left) .. maxX (right), Y is 0 (bottom) .. maxY (top), centre max/2.
 * The values are read by the control thread, hence volatile.
 */
public class RockerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected int maxX = 255;
    protected int maxY = 255;
    protected volatile int valueX = maxX / 2;
    protected volatile int valueY = maxY / 2;

    // 摇杆位置, as a fraction of the travel radius: -1 (left / top) .. 1 (right / bottom)
    protected float knobX;
    protected float knobY;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius the knob's centre can travel: base radius minus knob radius. */
    private float travel() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        float t = travel();
        // 底盘
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, r, paint);
        // 摇杆
        paint.setColor(0xDDFFFFFF);
        canvas.drawCircle(cx + knobX * t, cy + knobY * t, r - t, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float t = travel();
                float dx = t > 0 ? (event.getX() - getWidth() / 2f) / t : 0;
                float dy = t > 0 ? (event.getY() - getHeight() / 2f) / t : 0;
                // 限制在圆内
                float len = (float) Math.hypot(dx, dy);
                if (len > 1) {
                    dx /= len;
                    dy /= len;
                }
                knobX = dx;
                knobY = dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 回到中心
                knobX = 0;
                knobY = 0;
                break;
        }
        update();
        return true;
    }

    /** Works the values out of the knob position. */
    protected void update() {
        valueX = (int) ((knobX + 1) * maxX / 2);
        valueY = (int) ((1 - knobY) * maxY / 2);
        invalidate();
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        update();
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
        update();
    }

    public int getValueX() {
        return valueX;
    }

    public int getValueY() {
        return valueY;
    }
}
