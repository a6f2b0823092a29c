// Small stand-in written for this project for osmbonuspack (org.osmdroid.bonuspack), which no
// package registry serves. It holds only the Polygon members Fragment_Room calls.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/** A closed outline on the map, filled and stroked. */
public class Polygon extends Overlay {

    private final List<GeoPoint> mPoints = new ArrayList<GeoPoint>();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Point mPixel = new Point();

    public Polygon(Context context) {
        super(context);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0x00000000);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(0xFF000000);
        mStrokePaint.setStrokeWidth(10.0f);
    }

    public void setPoints(List<GeoPoint> points) {
        mPoints.clear();
        if (points != null)
            mPoints.addAll(points);
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        mStrokePaint.setStrokeWidth(width);
    }

    public void setVisible(boolean visible) {
        setEnabled(visible);
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || !isEnabled() || mPoints.size() < 2)
            return;
        Projection projection = mapView.getProjection();
        mPath.rewind();
        // The path is a single ring through the points in order, so this stub cuts no holes out of
        // the fill, unlike osmbonuspack's Polygon, whose setHoles adds inner rings that are left
        // unfilled.
        for (int i = 0; i < mPoints.size(); i++) {
            projection.toPixels(mPoints.get(i), mPixel);
            if (i == 0)
                mPath.moveTo(mPixel.x, mPixel.y);
            else
                mPath.lineTo(mPixel.x, mPixel.y);
        }
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);
    }
}
