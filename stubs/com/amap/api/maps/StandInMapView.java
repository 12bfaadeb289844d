// Stand-in shared by the two map SDK stand-ins (AMap's TextureMapView and Google's MapView); no SDK
// has this class. A plain View: keeps the camera and the overlays, draws them at their Web-Mercator
// positions over a plain background (no tiles), pans on drag and turns a tap into lat/lng.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StandInMapView extends View {

    /** A marker, line or circle on the map. */
    public interface Overlay {
        void draw(Canvas canvas);

        /** Markers answer whether the screen point falls on their icon. */
        default boolean hit(float x, float y) {
            return false;
        }
    }

    private static final float DEFAULT_MARKER = 36;    // px, marker without icon
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137;

    // camera; both SDKs number their map types 1 normal, 2 satellite
    public double targetLat, targetLng;
    /**
     * Any zoom is accepted unclamped, and tilt is stored only to be reported back, because the
     * projection ignores it. The SDKs clamp zoom to their levels and draw a tilted camera in
     * perspective.
     */
    public float zoom = 18, tilt, bearing;
    private int mapType = AMap.MAP_TYPE_NORMAL;

    private final List<Overlay> overlays = new ArrayList<>();
    private final Map<Integer, Drawable> icons = new HashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location myLocation;
    private int myLocationIcon;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public StandInMapView(Context context) {
        super(context);
    }

    // SDK view lifecycle: nothing to load or release here
    public void onCreate(Bundle bundle) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle bundle) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void add(Overlay overlay) {
        overlays.add(overlay);
        invalidate();
    }

    public void remove(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    public void setCamera(double lat, double lng, float zoom, float tilt, float bearing) {
        targetLat = lat;
        targetLng = lng;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        invalidate();
    }

    /**
     * The my-location layer. follow: the camera centres on every fix; otherwise only on the first.
     */
    public void setMyLocation(Location location, boolean follow, int iconRes) {
        if (follow || myLocation == null) {
            targetLat = location.getLatitude();
            targetLng = location.getLongitude();
        }
        myLocation = location;
        myLocationIcon = iconRes;
        invalidate();
    }

    // ---- projection: Web-Mercator, a 256 px world at zoom 0, turned by the bearing about the centre

    private double worldSize() {
        return 256 * Math.pow(2, zoom);
    }

    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public PointF toScreen(double lat, double lng) {
        double dx = (mercatorX(lng) - mercatorX(targetLng)) * worldSize();
        double dy = (mercatorY(lat) - mercatorY(targetLat)) * worldSize();
        double b = Math.toRadians(bearing);
        return new PointF((float) (getWidth() / 2.0 + dx * Math.cos(b) + dy * Math.sin(b)),
                (float) (getHeight() / 2.0 - dx * Math.sin(b) + dy * Math.cos(b)));
    }

    /** Inverse of toScreen: {lat, lng}. */
    public double[] fromScreen(float x, float y) {
        double sx = x - getWidth() / 2.0;
        double sy = y - getHeight() / 2.0;
        double b = Math.toRadians(bearing);
        double mx = mercatorX(targetLng) + (sx * Math.cos(b) - sy * Math.sin(b)) / worldSize();
        double my = mercatorY(targetLat) + (sx * Math.sin(b) + sy * Math.cos(b)) / worldSize();
        return new double[]{Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180};
    }

    // ---- drawing helpers for the overlays

    private Drawable icon(int resId) {
        Drawable drawable = icons.get(resId);
        if (drawable == null) {
            drawable = getResources().getDrawable(resId, null);
            icons.put(resId, drawable);
        }
        return drawable;
    }

    /** Icon bounds of a marker: centred above its point (anchor 0.5, 1). resId 0: a plain dot. */
    public RectF markerBounds(double lat, double lng, int resId) {
        PointF p = toScreen(lat, lng);
        float w = DEFAULT_MARKER;
        float h = DEFAULT_MARKER;
        if (resId != 0 && icon(resId).getIntrinsicWidth() > 0) {
            w = icon(resId).getIntrinsicWidth();
            h = icon(resId).getIntrinsicHeight();
        }
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    /** rotation: degrees clockwise on the screen. */
    public void drawMarker(Canvas canvas, double lat, double lng, int resId, float rotation) {
        RectF r = markerBounds(lat, lng, resId);
        canvas.save();
        canvas.rotate(rotation, r.centerX(), r.bottom);
        if (resId == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
        } else {
            Drawable drawable = icon(resId);
            drawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    /** latLngs: lat0, lng0, lat1, lng1, ... */
    public void drawLine(Canvas canvas, double[] latLngs, int color, float width) {
        Path path = new Path();
        for (int i = 0; i < latLngs.length; i += 2) {
            PointF p = toScreen(latLngs[i], latLngs[i + 1]);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    public void drawCircle(Canvas canvas, double lat, double lng, double radiusMetres, int fillColor, int strokeColor, float strokeWidth) {
        PointF p = toScreen(lat, lng);
        double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(lat)) / worldSize();
        float r = (float) (radiusMetres / metresPerPixel);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawCircle(p.x, p.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(p.x, p.y, r, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mapType == AMap.MAP_TYPE_SATELLITE ? 0xFF3B4A36 : 0xFFF2EFE9);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas);
        }
        // The location shows only as an icon or a blue dot, without the accuracy circle the SDKs
        // draw around the fix.
        if (myLocation != null) {
            if (myLocationIcon != 0) {
                drawMarker(canvas, myLocation.getLatitude(), myLocation.getLongitude(), myLocationIcon, 0);
            } else {
                PointF p = toScreen(myLocation.getLatitude(), myLocation.getLongitude());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLUE);
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }

    // ---- touch: a drag pans the camera, a tap goes to the topmost marker under it or to the map

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first pointer is read, and only a one-finger drag and a tap are handled. There
        // is no pinch zoom, two-finger rotate or tilt, and no fling, all of which the SDK map
        // views offer by default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    // the point under the finger stays under it
                    double[] target = fromScreen(getWidth() / 2f - (event.getX() - lastX), getHeight() / 2f - (event.getY() - lastY));
                    setCamera(target[0], target[1], zoom, tilt, bearing);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    Overlay marker = null;
                    for (int i = overlays.size() - 1; i >= 0 && marker == null; i--) {
                        if (overlays.get(i).hit(event.getX(), event.getY())) {
                            marker = overlays.get(i);
                        }
                    }
                    if (marker != null) {
                        onMarkerTap(marker);
                    } else {
                        double[] latLng = fromScreen(event.getX(), event.getY());
                        onMapTap(latLng[0], latLng[1]);
                    }
                }
                break;
        }
        onMapTouch(event);
        return true;
    }

    protected abstract void onMarkerTap(Overlay marker);

    protected abstract void onMapTap(double lat, double lng);

    protected void onMapTouch(MotionEvent event) {
    }
}
