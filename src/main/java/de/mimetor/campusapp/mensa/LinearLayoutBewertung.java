/*
 * Shows a rating panel with four rows of five stars each and keeps the chosen star count for every
 * row. The constructor inflates the panel, finds the four row layouts by id and attaches click
 * listeners to their stars. A click on the n-th star calls setStars, which repaints that row and
 * stores n in the matching rating field; callers read the ratings through the getters.
 * Fragment_MensaDay.sSelectedMeal must be set before construction, because it decides whether the
 * portion row is shown.
 */
package de.mimetor.campusapp.mensa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mimetor.campusapp.R;

public class LinearLayoutBewertung extends LinearLayout {

	/**
	 * Each rating starts at 5 and keeps that value until a star in its row is clicked or its
	 * setter is called.
	 */
	private int					mBewPortion		= 5;
	private int					mBewOptik		= 5;
	private int					mBewGeschmack	= 5;
	private int					mBewGesamt		= 5;

	private int					mWidthMax;

	private boolean				mFirstCheck		= true;

	private LinearLayout		mLinGeschm;
	private LinearLayout		mLinOptik;
	private LinearLayout		mLinPortion;
	private LinearLayout		mLinGesamt;

	public LinearLayoutBewertung(Context context) {
		super(context);

		// layout erzeugen
		LayoutInflater l = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		l.inflate(R.layout.panel_bewertung, this);

		// LinearLayouts holen
		mLinGeschm = (LinearLayout) findViewById(R.id.linGeschmackValN);
		mLinOptik = (LinearLayout) findViewById(R.id.linOptikValN);
		mLinPortion = (LinearLayout) findViewById(R.id.linPortionValN);
		mLinGesamt = (LinearLayout) findViewById(R.id.linGesamtValN);

		// Wenn sich bei Hauptgerichten die Portion auf die Hauptbeilage bezieht
		// -> button "Portion" und feld "portionen gesamt" entfernen

		if (Fragment_MensaDay.sSelectedMeal.isPpHG()) {
			// When isPpHG is true, the portion row and the total-portion text are hidden.
			// Listeners are still attached to the hidden row below, so mBewPortion then stays at
			// its last value.
			mLinPortion.setVisibility(View.GONE);

			TextView txtPortion = (TextView) findViewById(R.id.mensaTxtPortionGes);
			txtPortion.setVisibility(View.GONE);
		}

		// Stern-Listener für alle Bewertungszeilen setzen
		setStarListener(mLinGeschm);
		setStarListener(mLinOptik);
		setStarListener(mLinPortion);
		setStarListener(mLinGesamt);
	}

	private void setStarListener(final LinearLayout l) {

		// Stars are looked up inside the given row, so the same ids myStar1 to myStar5 resolve to
		// different views in each row.
		final ImageView[] myStars = new ImageView[5];
		myStars[0] = (ImageView) l.findViewById(R.id.myStar1);
		myStars[1] = (ImageView) l.findViewById(R.id.myStar2);
		myStars[2] = (ImageView) l.findViewById(R.id.myStar3);
		myStars[3] = (ImageView) l.findViewById(R.id.myStar4);
		myStars[4] = (ImageView) l.findViewById(R.id.myStar5);

		for (int i = 0; i < 5; i++) {
			myStars[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// The clicked view's id maps to a star position; for example, myStar3 calls
					// setStars(l, 3).
					switch (v.getId()) {
						case R.id.myStar1:
							setStars(l, 1);
							break;
						case R.id.myStar2:
							setStars(l, 2);
							break;
						case R.id.myStar3:
							setStars(l, 3);
							break;
						case R.id.myStar4:
							setStars(l, 4);
							break;
						case R.id.myStar5:
							setStars(l, 5);
							break;
						default:
							break;
					}

				}
			});
		}
	}

	/**
	 * Repaints row l and records count for it. Listeners pass 1 to 5; a larger value fills all
	 * five stars, and the stored value is not clamped.
	 */
	public void setStars(LinearLayout l, int count) {

		ImageView[] myStars = new ImageView[5];
		myStars[0] = (ImageView) l.findViewById(R.id.myStar1);
		myStars[1] = (ImageView) l.findViewById(R.id.myStar2);
		myStars[2] = (ImageView) l.findViewById(R.id.myStar3);
		myStars[3] = (ImageView) l.findViewById(R.id.myStar4);
		myStars[4] = (ImageView) l.findViewById(R.id.myStar5);

		for (int i = 0; i < 5; i++) {
			// Stars before index count get the filled drawable and the rest get the grey one;
			// count 3 fills stars 1 to 3 and greys stars 4 and 5.
			if (i < count) {
				myStars[i].setImageResource(R.drawable.ic_blackberry_star);
			} else {
				myStars[i].setImageResource(R.drawable.ic_grey_star);
			}

		}

		// The row is identified by comparing view ids, so l must be one of the four rows found in
		// the constructor. Any other layout gets its stars repainted but changes no rating.
		if (l.getId() == mLinPortion.getId()) {
			mBewPortion = count;
		}
		if (l.getId() == mLinOptik.getId()) {
			mBewOptik = count;
		}
		if (l.getId() == mLinGeschm.getId()) {
			mBewGeschmack = count;
		}

		if (l.getId() == mLinGesamt.getId())
			mBewGesamt = count;

	}

	public int getmBewPortion() {
		return mBewPortion;
	}

	public int getmBewOptik() {
		return mBewOptik;
	}

	public int getmBewGeschmack() {
		return mBewGeschmack;
	}

	public int getmBewGesamt() {
		return mBewGesamt;
	}

	public void setmBewPortion(int mBewPortion) {
		this.mBewPortion = mBewPortion;
	}

	public void setmBewOptik(int mBewOptik) {
		this.mBewOptik = mBewOptik;
	}

	public void setmBewGeschmack(int mBewGeschmack) {
		this.mBewGeschmack = mBewGeschmack;
	}

	public void setmBewGesamt(int mBewGesamt) {
		this.mBewGesamt = mBewGesamt;
	}

	public LinearLayout getmLinGeschm() {
		return mLinGeschm;
	}

	public LinearLayout getmLinOptik() {
		return mLinOptik;
	}

	public LinearLayout getmLinPortion() {
		return mLinPortion;
	}

	public LinearLayout getmLinGesamt() {
		return mLinGesamt;
	}

}
