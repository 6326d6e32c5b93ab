// Stand-in for AMap (com.amap.api.*): plain stand-in, no location service, map tiles or search server.
// No tiles: the view draws a plain background with the markers (and the stand-in position when my-location is on)
// placed around the camera target by Web Mercator projection at the camera zoom.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.location.StandInPosition;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * These lifecycle calls do nothing here, while AMap's MapView needs them to create, resume,
     * pause and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        if (map.isMyLocationEnabled()) {
            BitmapDescriptor icon = map.getMyLocationStyle() == null ? null : map.getMyLocationStyle().getMyLocationIcon();
            drawPoint(canvas, new LatLng(StandInPosition.latitude(), StandInPosition.longitude()), icon, null, Color.rgb(0x1E, 0x88, 0xE5));
        }
        for (Marker marker : map.markers) {
            MarkerOptions o = marker.getOptions();
            if (o.isVisible() && o.getPosition() != null) drawPoint(canvas, o.getPosition(), o.getIcon(), o.getTitle(), Color.RED);
        }
    }

    private void drawPoint(Canvas canvas, LatLng point, BitmapDescriptor icon, String title, int color) {
        double scale = 256 * Math.pow(2, map.zoom);
        float x = (float) (getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(map.cameraTarget.longitude)) * scale);
        float y = (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(map.cameraTarget.latitude)) * scale);
        Bitmap bitmap = icon == null ? null : icon.getBitmap();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight(), null);
        } else {
            paint.setColor(color);
            canvas.drawCircle(x, y, 12, paint);
        }
        if (title != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(32);
            canvas.drawText(title, x + 16, y, paint);
        }
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
