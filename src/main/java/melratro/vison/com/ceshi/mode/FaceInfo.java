/*
 * Mutable holder for one detected face: a box, a mid point and the eye distance. The setters keep
 * the Rect and PointF they are given, so those objects stay shared with the caller.
 */
package melratro.vison.com.ceshi.mode;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * 一张人脸的检测结果（720x576 坐标）。
 */
public class FaceInfo {

    private Rect rect;
    private PointF midPoint;
    private float eyesDistance;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public PointF getMidPoint() {
        return midPoint;
    }

    public void setMidPoint(PointF midPoint) {
        this.midPoint = midPoint;
    }

    public float getEyesDistance() {
        return eyesDistance;
    }

    public void setEyesDistance(float eyesDistance) {
        this.eyesDistance = eyesDistance;
    }
}
