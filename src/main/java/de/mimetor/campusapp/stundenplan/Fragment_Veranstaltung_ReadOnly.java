/*
 * Shows one timetable event read-only from its first matching date row and offers edit and delete
 * through the options menu. onCreate takes the event id from the arguments. onCreateView queries
 * the row, fills the labels and keeps the person, room and hislsf ids. Those ids then decide which
 * icons react to taps and which editor Edit opens, while Delete asks for confirmation before
 * removing the event row and going back.
 */
package de.mimetor.campusapp.stundenplan;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp.provider.StundenplanContract;

import java.util.Locale;

public class Fragment_Veranstaltung_ReadOnly extends SherlockFragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener {

	private TextView mName;
	private TextView mPerson;
	private ImageView mPersonLink;
	private TextView mRaum;
	private ImageView mRaumLink;
	private TextView mBeginnTag;
	private TextView mBeginnZeit;
	private TextView mEndeZeit;
	private TextView mRhythmus;
	private View mFragmentView;
	/**
	 * Ids read from the row in onCreateView; hislsf -1 marks an event made in the own-event
	 * editor, and person or room -1 means no link.
	 */
	private long hislsf_id = -1;
	private long person_id = -1;
	private long raum_id = -1;
	private long veranstaltung_id = -1;
	private ContentResolver resolver;

	// Actions

	private void actionEdit() {

		// The own-event editor saves hislsf as -1, so such events go back to it; any other value
		// opens the HISLSF editor.
		if (this.hislsf_id == -1)
			Functions.FunctionsFragment.switchToVeranstaltungEditOwn((int) this.veranstaltung_id);
		else
			Functions.FunctionsFragment.switchToVeranstaltungEditHISLSF((int) this.veranstaltung_id);
	}

	/**
	 * Reached only when person_id is not -1, because the icon gets its listener only then;
	 * actionRoom is reached the same way for the room.
	 */
	private void actionPerson() {
		Functions.FunctionsFragment.switchToPersonDetails((int) this.person_id);
	}

	private void actionRoom() {
		Functions.FunctionsFragment.switchToRoomDetails((int) this.raum_id);
	}

	/**
	 * Reads a column by name as a string from the cursor's current row.
	 */
	private String getValue(Cursor c, String name) {
		int colIndex = c.getColumnIndex(name);
		String colValue = c.getString(colIndex);
		return colValue;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.stpl_veranstaltung_room_image:
			this.actionRoom();
			break;
		case R.id.stpl_veranstaltung_dozent_image:
			this.actionPerson();
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.getSherlockActivity().getSupportMenuInflater()
				.inflate(R.menu.stpl_veranstaltung_readonly, menu);
		// Each inflated item routes its click to onMenuItemClick.
		for (int i = 0; i < menu.size(); i++)
			menu.getItem(i).setOnMenuItemClickListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// As in the editor, Bundle.getInt yields 0 when the key is missing.
		this.veranstaltung_id = this.getArguments().getInt("veranstaltungid");
		this.resolver = getActivity().getContentResolver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The locale filter picks the rhythm text in the device language; rhythm rows exist for
		// "en" and "de" only, so any other language takes the German text. Only the first
		// matching row is shown.
		Cursor c = this.resolver.query(StundenplanContract.TerminExtended.CONTENT_URI,
				StundenplanContract.TerminExtended.PROJECTION_ALL, 
				"veranstaltungid = ? AND locale = ?",
				new String[] { "" + this.veranstaltung_id,
						Locale.getDefault().getLanguage().equals("en") ? "en" : "de" }, null);

		this.mFragmentView = inflater.inflate(R.layout.stpl_f_readonly, null);
		this.mName = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_name);
		this.mPerson = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_dozent);
		this.mPersonLink = (ImageView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_dozent_image);
		this.mRaum = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_room);
		this.mRaumLink = (ImageView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_room_image);
		this.mBeginnTag = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_startdate);
		this.mBeginnZeit = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_starttime);
		this.mEndeZeit = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_endtime);
		this.mRhythmus = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_rhythmus);

		c.moveToFirst();

		this.mName.setText(getValue(c, "name"));
		this.mPerson.setText(getValue(c, "person"));
		this.mRaum.setText(getValue(c, "raum"));
		
		// Stored date and time strings are parsed into AppDate and AppTime and shown in their
		// display form.
		this.mBeginnTag.setText(AppDate.parseAppDate(getValue(c, "beginndatum")).toString(AppDate.DATE));
		this.mBeginnZeit.setText(AppTime.parseAppTime(getValue(c, "beginn")).toString(AppTime.TIME));
		this.mEndeZeit.setText(AppTime.parseAppTime(getValue(c, "ende")).toString(AppTime.TIME));

		this.mRhythmus.setText(getValue(c, "rhythmus"));
		
		
		// Ids arrive as strings and are parsed to longs; a stored -1 leaves the matching icon
		// without a listener.
		this.raum_id = Long.parseLong(getValue(c, "raumid"));
		this.person_id = Long.parseLong(getValue(c, "personid"));
		this.hislsf_id = Long.parseLong(getValue(c, "hislsf"));

		// Without a linked room or person the icon gets no listener, so tapping it does nothing.
		if (this.raum_id != -1)
			this.mRaumLink.setOnClickListener(this);

		if (this.person_id != -1)
			this.mPersonLink.setOnClickListener(this);

		c.close();
		return this.mFragmentView;

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Unknown items return false, so their click goes on to the usual menu handling.
		boolean done = true;
		switch (item.getItemId()) {
		case R.id.menu_stundenplan_veranstaltung_delete:
			this.actionDelete();
			break;
		case R.id.menu_stundenplan_veranstaltung_edit:
			this.actionEdit();
			break;
		default:
			done = false;
		}
		return done;
	}

	@Override
	public void onResume() {
		Functions.FunctionsGUI.setActionBarTitleMode(this, "Veranstaltung");
		// The options menu is requested on each resume; onCreateOptionsMenu then inflates it and
		// wires its items.
		this.setHasOptionsMenu(true);

		super.onResume();
	}

	private void actionDelete() {

		// Deletion waits for the Yes button; No closes the dialog and changes nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(R.string.stpl_confirm_delete)
				.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Deletes the event row by its id through the resolver, then
								// leaves the screen through the activity's back handling.
								Fragment_Veranstaltung_ReadOnly.this.resolver.delete(ContentUris.withAppendedId(StundenplanContract.Veranstaltung.CONTENT_URI,
														Fragment_Veranstaltung_ReadOnly.this.veranstaltung_id),null, null);
								getActivity().onBackPressed();
							}
				}).setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int id) {
								// User cancelled the dialog
								}
				});
		builder.create().show();

	}
}
