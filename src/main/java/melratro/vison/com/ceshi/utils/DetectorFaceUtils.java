/*
 * Runs face detection on a background thread over camera frames supplied by a GLFrameRenderer, and
 * tells that renderer where to draw a chosen ornament picture over the face. The renderer's YUV
 * listener, registered in the constructor, hands the newest NV21 frame to run() through nowYuvData
 * and allocates the pixel buffers on the first frame. run() converts a frame to ARGB, searches the
 * whole frame with Android's FaceDetector until a face is found, then searches a 280x240 window
 * around the last face. A hit goes to onResults, which scales the face into screen pixels and
 * places the picture; a miss in the window hides it through onClean. setOrnamentType picks the
 * picture and supplies the size the placement math divides by.
 */
package melratro.vison.com.ceshi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import com.tzutalin.dlibtest2.ImageUtils;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.LogUtils;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.mode.FaceInfo;
import melratro.vison.com.ceshi.mode.OrnamentType;

public class DetectorFaceUtils extends Thread {

    private Context mContext;
    /**
     * Frames are scaled or cut to 720x576 before detection, so all face coordinates kept below are
     * in that space; CHECK_HEIGHT2 only sizes the first placeholder sub-bitmaps.
     */
    private static final int CHECK_WIDTH = 720;
    private static final int CHECK_HEIGHT = 576;
    private static final int CHECK_HEIGHT2 = 380;
    private Bitmap mRGBframeBitmap = null;
    private Bitmap mCroppedBitmap = null;
    private Bitmap mSubBitmap = null;
    private Bitmap mBitmap565;
    private Bitmap mResizedBitmap = null;
    private Bitmap mInversedBipmap = null;
    private Bitmap mCheckBitmap = null;
    private Bitmap mCheckBitmap565;
    private Bitmap mSubBitmap565 = null;
    private boolean isFace = false;
    private int frame = 0;
    private int yOffset = 0;//检测的起始点
    private int faceTop = 0;
    private int faceLeft = 0;
    private int faceWidth = 0;
    private int faceHeight = 0;
    private int videoWidth;
    private int videoHeight;
    /**
     * Hand-off slot between the renderer callback and this thread: null means no frame is waiting,
     * and run() sets it back to null after each pass.
     */
    private volatile byte[] nowYuvData;
    private GLFrameRenderer glFrameRenderer;

    /**
     * Volatile because the listener reads it on the renderer's thread while setOrnamentType writes
     * it on the caller's thread.
     */
    private volatile OrnamentType ornamentType = OrnamentType.no;
    /**
     * Last placement passed to setShowSignImage, in screen pixels, with signY counted up from the
     * screen bottom.
     */
    private int signX = 0, signY = 0;
    private int signWidth = 300, signHeight = 300;
    private int ornamentWidth = 0, ornamentHeight = 0;
    private Bitmap ornamentBitmap;

    private int realFaceNum;
    /**
     * Allocated once, sized width*height from the first frame the listener stores, and reused by
     * each conversion.
     */
    private int[] rgbData;
    /**
     * Loop flag for run(); stopDetector clears it, and the loop checks it only at the top of each
     * pass.
     */
    private volatile boolean detector = true;
    private Rect rectZoom;

    /**
     * glFrameRenderer must be assigned before setOrnamentType, because that call passes the
     * default picture to the renderer and hides it.
     */
    public DetectorFaceUtils(Context context, GLFrameRenderer glFrameRenderer) {

        this.mContext = context;
        this.glFrameRenderer = glFrameRenderer;

        setOrnamentType(OrnamentType.no);

        glFrameRenderer.setOnYuvUpdateListener(new GLFrameRenderer.OnYuvUpdateListener() {

            @Override
            public void onUpdate(byte[] yuvData, int width, int height) {
                // While no ornament is chosen, frames are never stored, so run() keeps looping
                // without detecting anything.
                if (ornamentType == OrnamentType.no) {
                    return;
                }
                nowYuvData = yuvData;
                videoWidth = width;
                videoHeight = height;
                // Buffers are created only on the first stored frame; later frames of any size
                // reuse them.
                if (rgbData == null) {
                    rgbData = new int[width * height];
                    mRGBframeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mBitmap565 = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    mSubBitmap = Bitmap.createBitmap(width, CHECK_HEIGHT2, Bitmap.Config.ARGB_8888);
                    mSubBitmap565 = Bitmap.createBitmap(width, CHECK_HEIGHT2, Bitmap.Config.RGB_565);
                    mCheckBitmap = Bitmap.createBitmap(CHECK_WIDTH, CHECK_HEIGHT, Bitmap.Config.ARGB_8888);
                    mCheckBitmap565 = Bitmap.createBitmap(CHECK_WIDTH, CHECK_HEIGHT, Bitmap.Config.RGB_565);
                }

            }
        });

    }

    @Override
    public void run() {
        super.run();

        // Polls without sleeping: when no frame is waiting it goes straight back to the top of the
        // loop.
        while (detector) {
            if (nowYuvData == null) {
                continue;
            }

            //已检测到人脸时每3帧识别一次，否则每4帧识别一次
            if (!isFace) {
                // Without a face the counter goes 1,2,3,0, and with a face it goes 1,2,0, so
                // detection runs only on passes where it lands on 0.
                if (frame >= 3) {
                    frame = 0;
                } else {
                    frame += 1;
                }
            } else {
                if (frame >= 2) {
                    frame = 0;
                } else {
                    frame += 1;
                }
            }

            if (frame == 0) {

                //当前为420数据NV21格式
                ImageUtils.convertYUV420SPToARGB8888(nowYuvData, rgbData, videoWidth, videoHeight, false);
                mRGBframeBitmap.setPixels(rgbData, 0, videoWidth, 0, 0, videoWidth, videoHeight);
                mBitmap565 = mRGBframeBitmap.copy(Bitmap.Config.RGB_565, true);

                if (!isFace) {

                    // A 720x576 frame is used whole; a 1280x720 frame is first scaled to 720x576,
                    // so the detector sees one coordinate space either way.
                    if (videoWidth == CHECK_WIDTH && videoHeight == CHECK_HEIGHT) {
                        mSubBitmap = Bitmap.createBitmap(mRGBframeBitmap, 0, 0, videoWidth, CHECK_HEIGHT);
                        mSubBitmap565 = mSubBitmap.copy(Bitmap.Config.RGB_565, true);
                    } else if (videoWidth == 1280 && videoHeight == 720) {
                        mResizedBitmap = Bitmap.createScaledBitmap(mRGBframeBitmap, CHECK_WIDTH, CHECK_HEIGHT, true);
                        mSubBitmap = Bitmap.createBitmap(mResizedBitmap, 0, 0, CHECK_WIDTH, CHECK_HEIGHT);
                        mSubBitmap565 = mSubBitmap.copy(Bitmap.Config.RGB_565, true);
                    }

                    // Asks for at most 2 faces, but only face[0] is used, and only when its
                    // confidence is above 0.5099.
                    FaceDetector faceDetector = new FaceDetector(mSubBitmap565.getWidth(), mSubBitmap565.getHeight(), 2);
                    FaceDetector.Face[] face = new FaceDetector.Face[2];
                    realFaceNum = faceDetector.findFaces(mSubBitmap565, face);
                    LogUtils.i("isFace", realFaceNum > 0 && face[0].confidence() > 0.5099f);
                    if (realFaceNum > 0 && face[0].confidence() > 0.5099f) {
                        isFace = true;
                        Rect rect = new Rect();
                        PointF pf = new PointF();
                        face[0].getMidPoint(pf);
                        // Builds a square with side eyesDistance, centred on the point between the
                        // eyes. For example, a midpoint of (360,200) with eyesDistance 60 gives
                        // 330..390 across and 170..230 down.
                        rect.left = (int) (pf.x - face[0].eyesDistance() / 2);
                        rect.right = (int) (pf.x + face[0].eyesDistance() / 2);
                        rect.top = (int) (pf.y - face[0].eyesDistance() / 2);
                        rect.bottom = (int) (pf.y + face[0].eyesDistance() / 2);
                        // These values are what the tracking branch centres its search window on
                        // in the next detection pass.
                        faceLeft = rect.left;
                        faceTop = rect.top;
                        faceWidth = rect.right - rect.left;
                        faceHeight = rect.bottom - rect.top;

                        // rectZoom is a copy, widened by half the square on each side: 330..390
                        // becomes 300..420.
                        rectZoom = new Rect(rect);
                        rectZoom.left = rect.left - rect.width() / 2;
                        rectZoom.top = rect.top - rect.height() / 2;
                        rectZoom.right = rect.right + rect.width() / 2;
                        rectZoom.bottom = rect.bottom + rect.height() / 2;

                        // FaceInfo carries the widened rect, the midpoint and the eye distance,
                        // all in 720x576 coordinates; onResults places the picture from the
                        // midpoint and eye distance.
                        FaceInfo faceInfo = new FaceInfo();
                        faceInfo.setRect(rectZoom);
                        PointF midPoint = new PointF();
                        face[0].getMidPoint(midPoint);
                        faceInfo.setMidPoint(midPoint);
                        faceInfo.setEyesDistance(face[0].eyesDistance());

                        onResults(faceInfo);
                    }
                } else {
                    //确认是否是人脸,重新定位检测区域
                    double center = (faceLeft + faceWidth * 0.5);
                    // Centres a 280x240 window on the last face. A face at left 330, width 60, top
                    // 170, height 60 gives cx 360-140=220 and cy 200-120=80.
                    int cx = (int) (center - 140.0f);
                    if (cx < 0)
                        cx = 0;
                    center = (faceTop + faceHeight * 0.5);
                    int cy = (int) (center - 120) + yOffset;
                    if (cy < 0)
                        cy = 0;
                    // Clamps the window inside 720x576: 440 is 720-280 and 336 is 576-240.
                    if ((cx + 280) > CHECK_WIDTH)
                        cx = 440;
                    if ((cy + 240) > CHECK_HEIGHT)
                        cy = 336;

                    // Any frame size other than 720x576 is scaled to 720x576 here, so cx and cy
                    // index the same space as faceLeft and faceTop.
                    if (videoWidth == CHECK_WIDTH && videoHeight == CHECK_HEIGHT) {
                        mCheckBitmap = Bitmap.createBitmap(mRGBframeBitmap, cx, cy, 280, 240);
                        mCheckBitmap565 = mCheckBitmap.copy(Bitmap.Config.RGB_565, true);
                    } else {
                        mResizedBitmap = Bitmap.createScaledBitmap(mRGBframeBitmap, CHECK_WIDTH, CHECK_HEIGHT, true);
                        mCheckBitmap = Bitmap.createBitmap(mResizedBitmap, cx, cy, 280, 240);
                        mCheckBitmap565 = mCheckBitmap.copy(Bitmap.Config.RGB_565, true);
                    }


                    FaceDetector faceDetector = new FaceDetector(mCheckBitmap565.getWidth(), mCheckBitmap565.getHeight(), 2);
                    FaceDetector.Face[] face = new FaceDetector.Face[2];
                    realFaceNum = faceDetector.findFaces(mCheckBitmap565, face);
                    if (realFaceNum > 0 && face[0].confidence() > 0.5099f) {
                        isFace = true;
                        Rect rect = new Rect();
                        PointF pf = new PointF();
                        face[0].getMidPoint(pf);
                        // The detector reports positions relative to the window, so cx and cy are
                        // added to turn them back into 720x576 coordinates.
                        rect.left = (int) (pf.x - face[0].eyesDistance() / 2) + cx;
                        rect.right = (int) (pf.x + face[0].eyesDistance() / 2) + cx;
                        rect.top = (int) (pf.y - face[0].eyesDistance() / 2) + cy;
                        rect.bottom = (int) (pf.y + face[0].eyesDistance() / 2) + cy;
                        faceLeft = rect.left;
                        faceTop = rect.top;
                        faceWidth = rect.right - rect.left;
                        faceHeight = rect.bottom - rect.top;

                        // Widened the same way as above, on a copy.
                        rectZoom = new Rect(rect);
                        rectZoom.left = rect.left - rect.width() / 2;
                        rectZoom.top = rect.top - rect.height() / 2;
                        rectZoom.right = rect.right + rect.width() / 2;
                        rectZoom.bottom = rect.bottom + rect.height() / 2;

                        FaceInfo faceInfo = new FaceInfo();
                        faceInfo.setRect(rectZoom);
                        PointF midPoint = new PointF();
                        face[0].getMidPoint(midPoint);
                        // The midpoint is shifted the same way, because onResults places the
                        // picture from it.
                        midPoint.x += cx;
                        midPoint.y += cy;
                        faceInfo.setMidPoint(midPoint);
                        faceInfo.setEyesDistance(face[0].eyesDistance());

                        onResults(faceInfo);

                    } else {
                        // Losing the face sends the next detection pass back to the full-frame
                        // search and hides the picture.
                        isFace = false;
                        faceLeft = 0;
                        faceTop = 0;
                        faceWidth = 0;
                        faceHeight = 0;
                        onClean();
                    }

                }
            }
            // Marks the frame as used, including frames skipped by the counter, so the next pass
            // waits for a new delivery.
            nowYuvData = null;
        }
    }

    /**
     * Converts a face from 720x576 detector space to screen pixels and places the picture
     * according to ornamentType.
     */
    private void onResults(FaceInfo faceInfo) {

        LogUtils.i("----onResults----");

        float ratioW = 0.0f, ratioH = 0.0f;
        // Both branches map 720x576 coordinates onto the screen. With a 1920x1080 screen and
        // 1280-wide video, ratioW = 1.5*1.7778 ≈ 2.667 and ratioH = 1.5*1.25 = 1.875, which are
        // 1920/720 and 1080/576. For any other width both ratios stay 0.
        if (videoWidth == 1280) {
            ratioW = (float) (1.0 * GLFrameRenderer.mScreenWidth / 1280) * 1.7778f;
            ratioH = (float) (1.0 * GLFrameRenderer.mScreenHeight / 720) * (720 / 576f);
        } else if (videoWidth == 720) {
            ratioW = (float) (1.0 * GLFrameRenderer.mScreenWidth / videoWidth);
            ratioH = (float) (1.0 * GLFrameRenderer.mScreenHeight / videoHeight);
        }


        if (faceInfo != null) {
            Rect rect = faceInfo.getRect();
            PointF midPoint = faceInfo.getMidPoint();
            // Only ratioW scales the eye distance, and the result is used for both horizontal
            // sizes and vertical offsets.
            float eyesDistance = faceInfo.getEyesDistance() * ratioW;
            switch (ornamentType) {
                case no://检测中选了“无”：不再显示
                    return;
                case glasses:
                    // Dividing by ornamentWidth and multiplying it back makes signWidth equal to 2
                    // eye distances, while signHeight keeps the picture's aspect ratio. With
                    // eyesDistance 160 and a 400x200 picture: scale 0.8, size 320x160, and a
                    // midpoint x of 960 gives signX 800.
                    float glassesScale = eyesDistance * 2 / ornamentWidth;
                    signWidth = (int) (ornamentWidth * glassesScale);
                    signHeight = (int) (ornamentHeight * glassesScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    // signY is measured up from the screen bottom, hence mScreenHeight minus
                    // a downward y.
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH + signHeight / 2);
                    break;
                case mouth1:
                    // Four eye distances wide, anchored two eye distances below the eye line.
                    float mouthScale = eyesDistance * 4 / ornamentWidth;
                    signWidth = (int) (ornamentWidth * mouthScale);
                    signHeight = (int) (ornamentHeight * mouthScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH + eyesDistance * 2);
                    break;
                case mouth2:
                    // 1.2 eye distances wide, with its full height plus 0.4 eye distances below
                    // the eye line.
                    mouthScale = eyesDistance * 1.2f / ornamentWidth;
                    signWidth = (int) (ornamentWidth * mouthScale);
                    signHeight = (int) (ornamentHeight * mouthScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH + eyesDistance * 0.4f + signHeight);
                    break;
                case nose1:
                case nose2:

                    // Both nose pictures are exactly one eye distance wide, sitting 0.2 eye
                    // distances plus their height below the eyes.
                    float noseScale = eyesDistance / ornamentWidth;
                    signWidth = (int) (ornamentWidth * noseScale);
                    signHeight = (int) (ornamentHeight * noseScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH + eyesDistance * 0.2f + signHeight);
                    break;
                case nose3:
                    noseScale = eyesDistance * 1.3f / ornamentWidth;
                    signWidth = (int) (ornamentWidth * noseScale);
                    signHeight = (int) (ornamentHeight * noseScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH + signHeight);
                    break;
                case cap1:
                case cap2:
                case cap5:
                case cap6:
                case cap7:
                    // The five caps share one rule: 2 eye distances wide, anchored 0.7 eye
                    // distances above the eye line, so the subtraction raises signY.
                    float capScale = eyesDistance * 2 / ornamentWidth;
                    signWidth = (int) (ornamentWidth * capScale);
                    signHeight = (int) (ornamentHeight * capScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH - eyesDistance * 0.7f);
                    break;
                case cap3:
                    // 7 eye distances wide, with the anchor pushed below the eyes by 2 eye
                    // distances plus half its height.
                    capScale = eyesDistance * 7f / ornamentWidth;
                    signWidth = (int) (ornamentWidth * capScale);
                    signHeight = (int) (ornamentHeight * capScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH + eyesDistance * 2 + signHeight / 2);
                    break;
                case cap4:
                    // 12 eye distances wide, with the anchor lowered by 2 eye distances plus 1.2
                    // times its height.
                    capScale = eyesDistance * 12f / ornamentWidth;
                    signWidth = (int) (ornamentWidth * capScale);
                    signHeight = (int) (ornamentHeight * capScale);
                    signX = (int) (midPoint.x * ratioW - signWidth / 2);
                    signY = GLFrameRenderer.mScreenHeight - (int) (midPoint.y * ratioH + eyesDistance * 2 + signHeight * 1.2f);
                    break;
            }

            LogUtils.i("setShowSignImage", signX, signY,signWidth,signHeight);
            // Also runs for picture types with no case here, in which case the previous sign
            // values are passed again.
            glFrameRenderer.setShowSignImage(true, signX, signY, signWidth, signHeight);
        }

    }

    /**
     * Zero size and show=false hide the picture; this is called when tracking loses the face.
     */
    private void onClean() {
        glFrameRenderer.setShowSignImage(false, 0, 0, 0, 0);
    }

    /**
     * Decodes the picture on each call, and its size becomes the divisor in onResults.
     * OrnamentType.no falls to the default picture but keeps it hidden.
     */
    public void setOrnamentType(OrnamentType ornamentType) {
        this.ornamentType = ornamentType;
        Bitmap ornamentBitmap = loadOrnamentBitmap();
        ornamentWidth = ornamentBitmap.getWidth();
        ornamentHeight = ornamentBitmap.getHeight();
        glFrameRenderer.setSignBitmap(ornamentBitmap);

        if (ornamentType == OrnamentType.no) {
            glFrameRenderer.setShowSignImage(false, 0, 0, 0, 0);
        }
    }

    /**
     * The thread finishes its current pass before it sees the flag and leaves run().
     */
    public void stopDetector() {
        this.detector = false;
    }

    /**
     * Maps each OrnamentType to a drawable; no and cap7 both reach the default branch.
     */
    private Bitmap loadOrnamentBitmap() {
        Bitmap bitmap;
        switch (ornamentType) {
            case glasses://眼镜
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_glasses);
                break;
            case mouth1://嘴巴1
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_mouth);
                break;
            case mouth2://嘴巴2
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_mouth2);
                break;
            case nose1:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_nose);
                break;
            case nose2:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_nose2);
                break;
            case nose3:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_nose3);
                break;
            case cap1:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_cap);
                break;
            case cap2:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_cap2);
                break;
            case cap5:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_cap5);
                break;
            case cap6:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_cap6);
                break;
            case cap3:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_cap3);
                break;
            case cap4:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_cap4);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_face_cap7);
                break;
        }
        return bitmap;
    }

}
