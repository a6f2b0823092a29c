package de.mimetor.campusapp.stundenplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import de.mimetor.campusapp.R;

/**
 * create an {@link TextView} to display when not event is available and the Cursor of the {@link StundenplanSearchFragment} is empty
 * 
 */
public class EmptySearchView extends LinearLayout {

	public EmptySearchView(Context context) {
		super(context);
		// create from xml layout
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached as a child of this view. It gets no click listeners.
		layoutInflater.inflate(R.layout.stpl_f_empty_search, this);
	}
}
