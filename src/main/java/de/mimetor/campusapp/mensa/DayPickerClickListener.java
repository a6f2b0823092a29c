/*
 * Handles a tap on a day in the picker dialog. The tapped view's content description carries the
 * date, which sets Fragment_MensaDay's selected date and title before a fresh day fragment
 * replaces the parent and the dialog closes.
 */
package de.mimetor.campusapp.mensa;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import de.mimetor.campusapp.Functions;

public class DayPickerClickListener implements View.OnClickListener {

	private Fragment mParent;
	private Dialog mDialog;

	public DayPickerClickListener(Fragment parent, Dialog dialog) {
		mParent = parent;
		mDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The description must match a date in DayAvailable's list, or the title lookup returns
		// null.
		Fragment_MensaDay.sSelectedDate = (String) v.getContentDescription();
		
		// Set header and show day again
		Fragment_MensaDay.sSelectedDateTitle = DayAvailable.getDayAvailableByDate((String)v.getContentDescription()).getTitleString();
		showDayFragment();
		mDialog.dismiss();
	}
	
	private void showDayFragment() {
		Fragment newFragment = new Fragment_MensaDay();
		Functions.FunctionsFragment.replace(mParent, newFragment);
	}
}
