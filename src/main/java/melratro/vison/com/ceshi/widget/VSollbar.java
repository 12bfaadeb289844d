/*
 * Vertical slider whose thumb moves in integer pixel steps derived from the track height and mMax.
 * The track is the view height minus 20 px, and the thumb top stays between 20 and the track minus
 * the thumb height. On every MOVE the thumb top divided by scale becomes position, which goes to
 * the listener together with the direction. Nothing resets the thumb on release, so it stays where
 * the last step left it.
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

/**
 * Stepped vertical slider. Each MOVE event more than one step below or above where the finger
 * went down moves the thumb by one scale step, however far the finger went.
 */
@SuppressLint("AppCompatCustomView")
public class VSollbar extends ImageView {

    /* 上下滑动进度条的最小高度**/
    private int mHeight;
    /** 上下滑动进度条的最小宽度**/
    private int mWidth;
    /*进度条最大值**/
    private int mMax = 10;

    /* 当前进度**/
    private int progress =20;

    /**
     * Thumb top that centres the thumb on the track; it is the starting position after layout.
     */
    private int center = 0;
    /* 上下滑动进度条每一项高度**/
    private int scale = 0;
    /* 用于计算手指滑动 */
    private float y = 0;
    /* 方向*/
    private int mDirection = 0;
    /*当前进度**/
    private int position;

    /**
     * Moving the finger downward reports UP, moving it upward reports DOWN, and a move within one
     * step reports NONE.
     */
    public static final int NONE = 0;
    public static final int UP = 1;
    public static final int DOWN = 2;

    private Drawable mThumbDrawable;

    public VSollbar(Context context) {
        this(context,null);
    }

    public VSollbar(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Uses the same styleable as VRocker, with progressMax defaulting to 10.
     */
    public VSollbar(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VSollbar);
        mThumbDrawable = a.getDrawable(R.styleable.VSollbar_progressThumb);
        // Without the progressThumb attribute the thumb is an empty drawable of size 0.
        if (mThumbDrawable == null) mThumbDrawable = new ColorDrawable();
        mMax = a.getInteger(R.styleable.VSollbar_progressMax, 10);
        a.recycle();

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);

        this.mWidth = width;
        // 20 px are taken off the height, matching the 20 px floor on the thumb top.
        this.mHeight = height-20;

        // Integer pixels per step. Example: view height 240 gives a track of 220; with a 20 px
        // thumb and mMax 10, scale is (220 - 20) / 10 = 20. mMax must not be 0, and a track
        // shorter than mMax pixels gives scale 0.
        this.scale = (mHeight - mThumbDrawable.getMinimumHeight()) / mMax;
        this.center = (mHeight - mThumbDrawable.getMinimumHeight()) / 2;
        // The thumb starts centred, 100 in the example above.
        this.progress = center;

    }



    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if(mThumbDrawable != null){

            /*声明该Drawable边界 **/
            mThumbDrawable.setBounds((mWidth - mThumbDrawable.getMinimumWidth()) / 2, // 左
                    progress, // 上
                    (mWidth + mThumbDrawable.getMinimumWidth()) / 2, // 右
                    mThumbDrawable.getMinimumHeight() + progress); // 下


            mThumbDrawable.draw(canvas);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE: //移动
                //是否上下滑动 判断
                if(event.getY() - y > scale){
                    if(progress < (mHeight - mThumbDrawable.getMinimumHeight())){
                        progress += scale;
                    }else{
                        progress = (mHeight - mThumbDrawable.getMinimumHeight());
                    }
                    mDirection = UP;
                }else if(y - event.getY() > scale){
                    // The top never goes above 20 px.
                    if(progress > 20){
                        progress -= scale;
                    }else{
                        progress = 20;
                    }
                    mDirection = DOWN;
                }else{
                    // Within one step of where the finger went down: the thumb stays.
                    mDirection = NONE;
                }

                // position counts whole steps from the top; for example, 100 / 20 = 5. It needs
                // scale above 0.
                position = progress/scale;
                invalidate();

                if(onProgressChangedListener != null){
                    onProgressChangedListener.onProgressChanged(position,mDirection);
                }
                break;

            // The down point is never updated while the finger moves, so each further MOVE beyond
            // one step adds another step.
            case MotionEvent.ACTION_DOWN: //按下
                y = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Only mMax changes here. scale and center keep their values until the next onSizeChanged().
     */
    public void setMax(int max) {
        this.mMax = max;
    }


    /**
     * Returns 0 until the first MOVE, because position is set nowhere else.
     */
    public int getPosition()
    {
        return position;
    }

    public interface onProgressChangedListener{
        void onProgressChanged(int progress, int direction);
    }
    private onProgressChangedListener onProgressChangedListener;
    public void setProgressChangedListener(onProgressChangedListener onProgressChangedListener){
        this.onProgressChangedListener = onProgressChangedListener;
    }
}
