/*
 * View on which the user drags out a rectangle while touch mode is on; the rectangle is drawn as a
 * translucent filled box with an outline and an optional label below it. Touch events update the
 * shared rect field. On release the box is checked against a minimum size and a shape limit, then
 * either cleared with onError or reported through OnFollowListener.follow. Callers can also place
 * a box with setFollowRect, clear it with cleanView, and set its colour and label, all of which
 * onDraw reads from the same fields.
 */
package melratro.vison.com.ceshi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class FollowView extends View {

    private Paint paint;
    private Paint paintFill;
    private Paint textPaint;
    private OnFollowListener onFollowListener;
    /**
     * While false, onTouchEvent changes nothing and returns false, so touches pass to the views
     * beneath.
     */
    private boolean touch = false;
    private boolean clean = false;
    private Rect rect;
    /**
     * The down point anchors the box during the drag.
     */
    private int downX;
    private int downY;
    /**
     * Minimum side length in pixels, worked out from the view height on the first release and kept
     * once it is nonzero.
     */
    private int minSize = 0;
    private String text;

    public FollowView(Context context) {
        super(context);
        init(context);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f);
        paint.setColor(Color.GREEN);
        rect = new Rect();

        paintFill = new Paint();
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.GREEN);
        paintFill.setAlpha(50);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.GREEN);
        textPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touch) {
            // Every touch sets the outline back to green, replacing any colour given through
            // setColor.
            paint.setColor(Color.GREEN);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    // A new touch starts a new box, so a tap is not taken for the last one.
                    rect.setEmpty();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Edges are ordered so that left <= right and top <= bottom, whichever way the
                    // finger moves from the down point.
                    if (event.getX() > downX) {
                        rect.left = downX;
                        rect.right = (int) event.getX();
                    } else {
                        rect.left = (int) event.getX();
                        rect.right = downX;
                    }
                    if (event.getY() > downY) {
                        rect.top = downY;
                        rect.bottom = (int) event.getY();
                    } else {
                        rect.top = (int) event.getY();
                        rect.bottom = downY;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                // A cancelled gesture is checked and reported the same way as a release.
                case MotionEvent.ACTION_CANCEL:
                    if (minSize == 0) {
                        // The height is counted in whole 720 px steps of 80 px each: a 1440 px
                        // view gets 160, a 1000 px view gets 80.
                        minSize = (getHeight() / 720) * 80;
                    }

                    // Both sides must be longer than minSize. With minSize 160, a box exactly 160
                    // px tall is cleared and reported as an error.
                    if ((rect.bottom - rect.top) <= minSize || (rect.right - rect.left) <= minSize) {
                        rect.left = 0;
                        rect.right = 0;
                        rect.top = 0;
                        rect.bottom = 0;
                        if (onFollowListener != null) {
                            onFollowListener.onError();
                        }
                        break;
                    }

                    // Rejects boxes at least four times taller than they are wide: 100 wide and
                    // 400 tall gives 400 / 4 = 100 >= 100.
                    if ((rect.bottom - rect.top) / 4 >= (rect.right - rect.left)) {
                        rect.left = 0;
                        rect.right = 0;
                        rect.top = 0;
                        rect.bottom = 0;
                        Toast.makeText(getContext(), "Error!", Toast.LENGTH_SHORT).show();
                        if (onFollowListener != null) {
                            onFollowListener.onError();
                        }
                        break;
                    }
                    if (onFollowListener != null) {
                        onFollowListener.follow(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
                    }
                    break;
            }
            // Redraws after every handled event, so the box follows the finger during the drag.
            invalidate();
        }


        return touch;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill follows the outline's colour at alpha 50 of 255, and the outline itself is
        // drawn at alpha 220.
        paintFill.setColor(paint.getColor());
        paintFill.setAlpha(50);
        paint.setAlpha(220);
        canvas.drawRect(rect, paintFill);
        canvas.drawRect(rect, paint);
        if (text != null && !text.isEmpty()) {
            textPaint.setColor(paint.getColor());
            // The label is centred under the box, with its baseline 50 px below the bottom edge.
            canvas.drawText(text, rect.centerX(), rect.bottom + 50, textPaint);
        }
    }

    public void setOnFollowListener(OnFollowListener listener) {
        onFollowListener = listener;
    }

    public interface OnFollowListener {
        /**
         * Receives the selected rectangle as left, top, width and height.
         */
        void follow(int left, int top, int width, int height);

        /**
         * Called when a released box is rejected and cleared.
         */
        void onError();
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public void cleanView() {
        rect.set(0, 0, 0, 0);
        text = null;
        invalidate();
    }

    /**
     * Converts width and height into edges: (10, 20, 100, 50) gives right 110 and bottom 70.
     */
    public void setFollowRect(int x, int y, int w, int h) {
        rect.left = x;
        rect.top = y;
        rect.right = x + w;
        rect.bottom = y + h;
        invalidate();
    }

    /**
     * The given Rect itself becomes the box, so later drags and cleanView change the caller's
     * object.
     */
    public void setFollowRect(Rect rect) {
        this.rect = rect;
        invalidate();
    }

    /**
     * Shows on the next draw, because this method does not call invalidate.
     */
    public void setText(String text){
        this.text = text;
    }

    /**
     * Applies on the next draw, and the next touch resets it to green.
     */
    public void setColor(@ColorInt int color){
        paint.setColor(color);
    }


    public class StyleInfo {
    }

}
