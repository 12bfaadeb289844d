/*
 * Vertical rocker view whose thumb drawable follows the finger's Y and springs back to the middle
 * when the touch ends. onSizeChanged() derives a float pixel scale per unit and the center from
 * the view height and mMax, then resets. Each MOVE turns the finger position into positionY
 * (finger Y divided by scale) and reports it with a direction to the registered listener. UP and
 * CANCEL report the center with NONE.
 */
package melratro.vison.com.ceshi.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import melratro.vison.com.ceshi.R;

@SuppressLint("AppCompatCustomView")
public class VRocker extends ImageView {


    /* 上下滑动进度条的最小高度**/
    private int mHeight;
    /** 上下滑动进度条的最小宽度**/
    private int mWidth;
    /*进度条最大值**/
    private int mMax = 10;

    /**
     * Top of the thumb in pixels, kept between 0 and the height minus the thumb height.
     */
    private float uiprogress = 0.0f;

    /**
     * Thumb top that centres the thumb vertically; the thumb returns here on reset.
     */
    private int uicenter = 0;

    /**当前值**/
    private float curValue = 0.0f;

    /**当前居中值**/
    private int curCenter = 0;
    /* 上下滑动进度条每一项高度**/
    private float scale = 0;
    /* 用于计算手指滑动 */
    private float y = 0;
    /* 方向*/
    private int mDirection = 0;

    /**
     * A finger moving down the view reports UP; every other move reports DOWN.
     */
    public static final int NONE = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;

    private Drawable mThumbDrawable;

    /**
     * positionY is the reported value. positionX is set only by resetX(), so it holds the center
     * from the last size change.
     */
    private int positionY,positionX;

    public VRocker(Context context) {
        this(context,null);
    }

    public VRocker(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Reads the attributes of the VSollbar styleable, which this view shares. progressMax defaults
     * to 10.
     */
    @SuppressLint("ServiceCast")
    public VRocker(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // Without the progressThumb attribute the thumb is an empty drawable of size 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VSollbar);
        mThumbDrawable = a.getDrawable(R.styleable.VSollbar_progressThumb);
        if (mThumbDrawable == null) mThumbDrawable = new ColorDrawable();
        mMax = a.getInteger(R.styleable.VSollbar_progressMax, 10);


        a.recycle();

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);

        this.mWidth = width;
        this.mHeight = height;

        // Example: height 200 and mMax 10 give a scale of 20. A 20 px thumb then gives uicenter
        // (200 - 20) / 2 = 90, and curCenter is 5.
        this.scale = (float) mHeight / mMax;

        this.uicenter = (mHeight - mThumbDrawable.getMinimumHeight()) / 2;
        this.uiprogress = uicenter;

        this.curCenter = mMax / 2;
        this.curValue = curCenter;
        // resetY() also calls the listener, so a listener set before layout receives the center
        // value here.
        resetY();
        resetX();

    }



    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The thumb is centred horizontally, and its top is at uiprogress.
        if(mThumbDrawable != null){

            /*声明该Drawable边界 **/
            mThumbDrawable.setBounds((mWidth - mThumbDrawable.getMinimumWidth()) / 2, // 左
                    (int) uiprogress, // 上
                    (mWidth + mThumbDrawable.getMinimumWidth()) / 2, // 右
                    mThumbDrawable.getMinimumHeight() + (int) uiprogress); // 下


            mThumbDrawable.draw(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            // Only a finger more than one scale below its down point reports UP. Any other move,
            // including no movement, reports DOWN.
            case MotionEvent.ACTION_MOVE: //移动
                //是否上下滑动 判断
                // The finger's Y, not the thumb's, decides the clamping, so the thumb stays inside
                // the view and the value within 0..mMax.
                if(event.getY() - y > scale){
                    if(event.getY() < (mHeight - mThumbDrawable.getMinimumHeight())){
                        this.uiprogress = (int) event.getY();
                        this.curValue = (int) event.getY();
                    }else{
                        this.uiprogress = (mHeight - mThumbDrawable.getMinimumHeight());
                        // At the bottom curValue is the full height, so positionY becomes mMax;
                        // for example, 200 / 20 = 10.
                        this.curValue = mHeight;
                    }
                    mDirection = UP;
                }else{
                    if(event.getY() > 0){
                        // The thumb is clamped to the track, but curValue takes the raw Y.
                        this.uiprogress = Math.min(event.getY(), mHeight - mThumbDrawable.getMinimumHeight());
                        this.curValue = event.getY();
                    }else{
                        this.uiprogress = 0;
                        this.curValue = 0;
                    }
                    mDirection = DOWN;
                }

                // Example: a finger at Y 150 with scale 20 gives positionY 7.
                positionY = (int)(this.curValue / scale);
                invalidate();

                if(onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged(positionY, mDirection);
                }

                break;

            case MotionEvent.ACTION_DOWN: //按下
                // Only the down point is stored. The thumb jumps to the finger on the first MOVE.
                y = event.getY();
                break;

            // Releasing or cancelling the touch always returns the thumb to the middle.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetY();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Puts the thumb at uicenter and reports curCenter with NONE; with mMax 10 that reports 5.
     */
    private void resetY()
    {
        this.mDirection = NONE;
        this.uiprogress = uicenter;
        this.positionY = curCenter;
        invalidate();

        if(onProgressChangedListener != null){
            onProgressChangedListener.onProgressChanged(positionY,mDirection);
        }
    }

    /**
     * Called only from onSizeChanged().
     */
    private void resetX()
    {
        this.positionX  =curCenter;
    }


    public int getMax() {
        return mMax;
    }

    /**
     * Recomputes scale and curCenter from the current height but leaves the drawn center and
     * positionY alone until the next reset. Before layout mHeight is 0, and onSizeChanged()
     * recomputes both anyway.
     */
    public void setMax(int max) {
        this.mMax = max;
        this.scale = (float) mHeight / mMax;
        this.curCenter = mMax / 2;
    }


    public int getValueY()
    {
        return positionY;
    }


    public int getValueX()
    {
        return positionX;
    }


    /**
     * Receives positionY and one of NONE, UP or DOWN.
     */
    public interface onProgressChangedListener{
        void onProgressChanged(int value, int direction);
    }
    private onProgressChangedListener onProgressChangedListener;
    public void setProgressChangedListener(onProgressChangedListener onProgressChangedListener){
        this.onProgressChangedListener = onProgressChangedListener;
    }
}
