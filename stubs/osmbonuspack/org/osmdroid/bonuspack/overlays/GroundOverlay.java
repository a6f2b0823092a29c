// Small stand-in written for this project for osmbonuspack (org.osmdroid.bonuspack), which no
// package registry serves. It holds only the GroundOverlay members Fragment_Room calls.
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * An image laid on the map: centred on its position, width x height metres, turned clockwise by
 * its bearing (degrees from north). Transparency 0 is opaque, 1 is invisible.
 */
public class GroundOverlay extends Overlay {

    private Drawable mImage;
    private GeoPoint mPosition;
    private float mWidth, mHeight = -1.0f, mBearing, mTransparency;
    private final Point mCenter = new Point(), mEdge = new Point();

    public GroundOverlay(Context context) {
        super(context);
    }

    public void setPosition(GeoPoint position) {
        mPosition = position;
    }

    public void setImage(Drawable image) {
        mImage = image;
    }

    public void setDimensions(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setBearing(float bearing) {
        mBearing = bearing;
    }

    public void setTransparency(float transparency) {
        mTransparency = Math.max(0.0f, Math.min(1.0f, transparency));
    }

    public float getTransparency() {
        return mTransparency;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mImage == null || mPosition == null || mTransparency >= 1.0f)
            return;
        Projection projection = mapView.getProjection();
        projection.toPixels(mPosition, mCenter);
        // Half the width to the east and half the height to the south, measured in pixels.
        projection.toPixels(mPosition.destinationPoint(mWidth / 2.0, 90.0f), mEdge);
        int halfWidth = Math.abs(mEdge.x - mCenter.x);
        float height = mHeight >= 0 ? mHeight
                : mWidth * mImage.getIntrinsicHeight() / Math.max(1, mImage.getIntrinsicWidth());
        projection.toPixels(mPosition.destinationPoint(height / 2.0, 180.0f), mEdge);
        int halfHeight = Math.abs(mEdge.y - mCenter.y);

        canvas.save();
        canvas.rotate(mBearing, mCenter.x, mCenter.y);
        mImage.setBounds(mCenter.x - halfWidth, mCenter.y - halfHeight,
                mCenter.x + halfWidth, mCenter.y + halfHeight);
        mImage.setAlpha(Math.round(255 * (1.0f - mTransparency)));
        mImage.draw(canvas);
        canvas.restore();
    }
}
