package de.mimetor.campusapp.mensa;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import de.mimetor.campusapp.R;

/**
 * Dreht die Bewertungskarte um die Y-Achse: von der Vorderseite (Zusammenfassung) zur Rückseite
 * (Bewertungsformular) oder, nach reverse(), zurück.
 * The end visibilities do not wait for the animation frames. They are applied in reverse() and when
 * the animation is handed to the view (View.startAnimation calls reset()), so they also hold when
 * no frame is ever drawn (Robolectric). The constructor changes nothing, because the caller tests
 * the face's visibility after constructing to decide the direction. The rotation is cosmetic.
 */
public class CardFlipAnimation extends Animation {

	private View		mFragmentRoot;
	private View		mFromView;
	private View		mToView;
	private boolean		mForward	= true;

	private Camera		mCamera;
	private float		mCenterX, mCenterY;

	/**
	 * @param fragmentRoot root of the fragment; holds R.id.btnBewerten
	 * @param fromView the card face (summary)
	 * @param toView the card back (rating form)
	 */
	public CardFlipAnimation(View fragmentRoot, View fromView, View toView) {
		mFragmentRoot = fragmentRoot;
		mFromView = fromView;
		mToView = toView;
		setDuration(400);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	/**
	 * Umkehren: von der Rückseite zurück zur Vorderseite. Back GONE, face VISIBLE at once.
	 */
	public void reverse() {
		mForward = false;
		View tmp = mFromView;
		mFromView = mToView;
		mToView = tmp;
		applyVisibilities();
	}

	/**
	 * Called by View.setAnimation (from startAnimation) on the device and under Robolectric.
	 */
	@Override
	public void reset() {
		super.reset();
		applyVisibilities();
	}

	private void applyVisibilities() {
		// reset() may run before the fields are set
		if (mFromView == null || mToView == null) {
			return;
		}
		mFromView.setVisibility(View.GONE);
		mToView.setVisibility(View.VISIBLE);
		if (mForward && mFragmentRoot != null) {
			View button = mFragmentRoot.findViewById(R.id.btnBewerten);
			if (button != null) {
				button.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Drehpunkt in der Mitte der Karte
		mCenterX = width / 2f;
		mCenterY = height / 2f;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mCamera == null) {
			return;
		}
		// The new side swings in from edge-on (90°) to flat (0°).
		float degrees = (mForward ? -90f : 90f) * (1f - interpolatedTime);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
