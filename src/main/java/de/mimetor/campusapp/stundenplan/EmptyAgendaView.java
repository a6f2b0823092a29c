/*
 * Inflates the stpl_f_empty_agenda layout into this LinearLayout and attaches one shared click
 * listener to both of its text views, create and import. The listener tells them apart by view ID:
 * create calls switchToVeranstaltungEditOwn(-1), and import calls switchToSearch with an empty
 * string.
 */
package de.mimetor.campusapp.stundenplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;

/**
 * create an {@link TextView} to display when no {@link Schedule} is available and the Cursor of the {@link StundenplanAgendaFragment} is empty
 * 
 */
@SuppressWarnings("deprecation")
public class EmptyAgendaView extends LinearLayout {
	private TextView mCreate;
	private TextView mImport;

	public EmptyAgendaView(Context context) {
		super(context);
		// create from xml layout
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.stpl_f_empty_agenda, this);
		mCreate = (TextView) super.findViewById(R.id.stpl_empty_create);
		mImport = (TextView) super.findViewById(R.id.stpl_empty_import);

		// Only the left drawable is set; the top, right and bottom slots are cleared with null.
		mImport.setCompoundDrawablesWithIntrinsicBounds(
				Functions.FunctionsXML.drawable(R.drawable.ic_action_search, R.color.grey_light), null, null, null);

		// create listener
		mCreate.setOnClickListener(mClickListener);
		mImport.setOnClickListener(mClickListener);

	}

	/**
	 * Field initializers run before the constructor body, so this listener is already set when the
	 * constructor attaches it.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stpl_empty_create:
				Functions.FunctionsFragment.switchToVeranstaltungEditOwn(-1);
				break;
			case R.id.stpl_empty_import:
				Functions.FunctionsFragment.switchToSearch("");
				break;
			}
		}
	};
}
