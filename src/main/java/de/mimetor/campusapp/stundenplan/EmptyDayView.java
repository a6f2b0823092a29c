package de.mimetor.campusapp.stundenplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;

/**
 * create an {@link TextView} to display when {@link Schedule} is available but no {@link Veranstaltung} on the
 * selected day
 * 
 */
@SuppressWarnings("deprecation")
public class EmptyDayView extends LinearLayout {
	private TextView mCreate;

	public EmptyDayView(Context context) {
		super(context);
		// create from xml layout
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, the two-argument inflate attaches the layout's views as children
		// of this view.
		layoutInflater.inflate(R.layout.stpl_f_empty_day, this);
		mCreate = (TextView) super.findViewById(R.id.stpl_empty_create);

		// create listener
		mCreate.setOnClickListener(mClickListener);

	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor uses it.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the create entry is handled; clicks from any other id do nothing.
			switch (v.getId()) {
			case R.id.stpl_empty_create:
				Functions.FunctionsFragment.switchToVeranstaltungEditOwn(-1);
				break;
			}
		}
	};
}
