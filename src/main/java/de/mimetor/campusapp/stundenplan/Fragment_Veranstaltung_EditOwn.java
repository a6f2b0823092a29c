/*
 * Lets the user create or change an own timetable event together with one of its date rows, all
 * through the content resolver. onCreate reads the event id from the arguments, where -1 means a
 * new event. onCreateView then fills the form with defaults or with the first stored date row, and
 * starts a loader that fills the rhythm spinner in the device language. The date and time labels
 * open picker dialogs that change the held AppDate and AppTime objects in place, while person and
 * room come back through Functions when the screen resumes. Save inserts or updates both rows from
 * the form and the held ids, then goes back.
 */
package de.mimetor.campusapp.stundenplan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp._item.RoomItem;
import de.mimetor.campusapp.provider.StundenplanContract;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

public class Fragment_Veranstaltung_EditOwn extends SherlockFragment implements View.OnClickListener, View.OnFocusChangeListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener {
	/**
	 * Loader id passed to initLoader and matched in each loader callback.
	 */
	private static final int LOADER_RHYTHMUS = 0;

	private EditText mName;
	private EditText mPerson;
	private EditText mRaum;
	private ImageView mLinkPerson;
	private ImageView mLinkRaum;
	private TextView mBeginnTag;
	private TextView mBeginnZeit;
	private TextView mEndeTag;
	private TextView mEndeZeit;
	private Spinner mRhythmus;
	private View mFragmentView;
	private SimpleCursorAdapter mRhythmusAdapter;
	/**
	 * For person_id and raum_id, -1 means the typed text is not linked to a stored person or room.
	 * It is saved that way and makes the link icon open a search instead of a details screen.
	 */
	private long person_id = -1;
	private long raum_id = -1;
	private ContentResolver resolver = null;
	/**
	 * Stays -1 until a rhythm is known; onLoadFinished then takes the first row's id, and
	 * onItemSelected keeps it in step with the spinner.
	 */
	private long rhythmus_id = -1;
	/**
	 * Id of the date row being edited, read from the stored row in onCreateView or taken from the
	 * insert when a new event is saved.
	 */
	private long termin_id = -1;
	/**
	 * One ContentValues object serves each insert and update; it is cleared before each use so
	 * event columns never end up in the date row.
	 */
	private ContentValues values = new ContentValues();
	/**
	 * -1 for a new event; after the first save it holds the inserted id, so a later save from the
	 * same fragment updates instead of inserting again.
	 */
	private long veranstaltung_id = -1;
	/**
	 * The four date and time objects stay null until the first onCreateView; a null beginnTag is
	 * how onCreateView tells a first view from one made again.
	 */
	private AppDate beginnTag;
	private AppTime beginnZeit;
	private AppDate endeTag;
	private AppTime endeZeit;
	private View mActionBar;

	// CAB

	private Button mSave;
	private Button mCancel;

	private void actionCancel() {
		getActivity().onBackPressed();
	}

	/**
	 * Writes the form and leaves the screen; with an empty name only a toast is shown, nothing is
	 * written and the screen stays open.
	 */
	private void actionSave() {
		if (mName.getText().toString().equals(""))
			Toast.makeText(getActivity(), "Bitte Veranstaltungsnamen angeben",
					Toast.LENGTH_SHORT).show();
		else {
			// For a new event the event row is inserted first, because the date row needs its
			// generated id; an existing event has both rows updated by their held ids.
			if (veranstaltung_id==-1) {


				this.values.clear();
				this.values.put("name", mName.getText().toString());
				// hislsf -1 marks the event as made by the user, which the read-only screen checks
				// to open this editor instead of the HISLSF one.
				this.values.put("hislsf", -1);
				// The insert returns the new row's URI, and its last path segment is the generated
				// id, so a URI ending in /17 gives 17.
				veranstaltung_id = Long.parseLong(resolver.insert(StundenplanContract.Veranstaltung.CONTENT_URI, this.values).getLastPathSegment());
				Log.d("camp", "Veranstaltung :" + veranstaltung_id);

				this.values.clear();
				this.values.put("veranstaltungid", this.veranstaltung_id);
				this.values.put("beginn", this.beginnZeit.toString());
				this.values.put("beginndatum",this.beginnTag.toString());
				this.values.put("ende", this.endeZeit.toString());
				this.values.put("endedatum", this.endeTag.toString());
				this.values.put("person", mPerson.getText().toString());
				// personid and raumid are stored even when -1, so an unlinked name stays plain
				// text.
				this.values.put("personid", this.person_id);
				this.values.put("raum", mRaum.getText().toString());
				this.values.put("raumid", this.raum_id);
				this.values.put("rhythmusid", this.rhythmus_id);
				Log.d("camp","rhythmus_id: "+rhythmus_id);
				termin_id = Long.parseLong(resolver.insert(StundenplanContract.Termin.CONTENT_URI,
						this.values).getLastPathSegment());
				Log.d("camp", "Termin :" + termin_id);
			}
			else {
				this.values.clear();
				this.values.put("name", mName.getText().toString());
				// Only the name changes on the event row; its hislsf value is not touched.
				resolver.update(
						ContentUris.withAppendedId(StundenplanContract.Veranstaltung.CONTENT_URI,
								veranstaltung_id), values, null, null);
				this.values.clear();
				this.values.put("beginn", this.beginnZeit.toString());
				this.values.put("beginndatum", this.beginnTag.toString());
				this.values.put("ende", this.endeZeit.toString());
				this.values.put("endedatum", this.endeTag.toString());
				this.values.put("person", mPerson.getText().toString());
				this.values.put("personid", this.person_id);
				this.values.put("raum", mRaum.getText().toString());
				this.values.put("raumid", this.raum_id);
				this.values.put("rhythmusid", this.rhythmus_id);
				// Updates only the date row loaded in onCreateView; any other date rows of the
				// event are left as they are.
				resolver.update(
						ContentUris.withAppendedId(StundenplanContract.Termin.CONTENT_URI,
								termin_id), values, null, null);
			}
			// Leaves the editor through the activity's back handling, the same way Cancel does.
			getActivity().onBackPressed();

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		switch (loader.getId()) {
		case LOADER_RHYTHMUS:
			// Detaches the cursor that the loader is about to release, so the adapter stops
			// reading from it.
			this.mRhythmusAdapter.swapCursor(null);
			break;
		}

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {
		case LOADER_RHYTHMUS:
			this.mRhythmusAdapter.swapCursor(cursor);
			
			// With no rhythm known yet, as for a new event, the first row is selected and its id
			// becomes the default.
			if (rhythmus_id == -1){
				mRhythmus.setSelection(0);
				rhythmus_id = getRhythmusId((Cursor) this.mRhythmusAdapter
						.getItem(0));
			}
			else {
				// Walks the cursor from its first row to find the row whose id matches rhythmus_id.
				// A cursor delivered again to a view made again may stand on any row. i stays
				// equal to the spinner position. Without a match the selection is left unchanged.
				int i = 0;
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					if (rhythmus_id == getRhythmusId(cursor)) {
						mRhythmus.setSelection(i);
						break;
					}
					i++;
				}
			}
			break;
		}
		// Puts the event URI on the delivered cursor, so a change notified for events makes the
		// loader load the rhythm list again.
		cursor.setNotificationUri(getActivity().getContentResolver(),
				StundenplanContract.Veranstaltung.CONTENT_URI);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		// Rhythm rows exist for "en" and "de" only, so any device language but English takes the
		// German rows, as AppDate and AppTime do. LIKE without wildcards matches that exact code.
		// Sorting by rhythmusid keeps spinner positions in id order, which onItemSelected depends
		// on.
		String locale = Locale.getDefault().getLanguage().equals("en") ? "en" : "de";
		switch (id) {
		case LOADER_RHYTHMUS:
			String[] selArgs = new String[] { locale };
			// rhythm entries in the current language
			loader = new CursorLoader(getActivity(),
					StundenplanContract.Rhythmus.CONTENT_URI, StundenplanContract.Rhythmus.PROJECTION_ALL,
					"locale LIKE ?", selArgs,
					"rhythmusid ASC");
			break;
		}
		return loader;
	}

	/**
	 * Reads a column by name as a string from the cursor's current row; the caller positions the
	 * cursor first.
	 */
	private String getValue(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// CAB
		case R.id.cab_stpl_cancel:
			this.mCancel = (Button) view;
			this.actionCancel();
			break;
		case R.id.cab_stpl_save:
			this.mSave = (Button) view;
			this.actionSave();
			break;
		case R.id.stpl_veranstaltung_startdate:
			this.valueStartDate();
			break;
		case R.id.stpl_veranstaltung_starttime:
			this.valueStartTime();
			break;
		case R.id.stpl_veranstaltung_endtime:
			this.valueEndTime();
			break;
		case R.id.stpl_veranstaltung_room_image:
			this.valueRoom();
			break;
		case R.id.stpl_veranstaltung_dozent_image:
			this.valueDozent();
			break;
		case R.id.stpl_veranstaltung_enddate:
			this.valueEndDate();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Bundle.getInt yields 0 when the key is missing, so a new event needs -1 passed
		// explicitly in the arguments.
		this.veranstaltung_id = this.getArguments().getInt("veranstaltungid");
		// The resolver is kept for the query in onCreateView and for the inserts and updates in
		// actionSave.
		this.resolver = getActivity().getContentResolver();
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mFragmentView = inflater.inflate(R.layout.stpl_f_editown, null);
		this.mName = (EditText) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_name);
		this.mPerson = (EditText) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_dozent);
		this.mRaum = (EditText) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_room);
		this.mLinkPerson = (ImageView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_dozent_image);
		this.mLinkRaum = (ImageView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_room_image);
		this.mBeginnTag = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_startdate);
		this.mBeginnZeit = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_starttime);
		this.mEndeTag = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_enddate);
		this.mEndeZeit = (TextView) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_endtime);
		this.mRhythmus = (Spinner) this.mFragmentView.findViewById(R.id.stpl_veranstaltung_rhythmus);

		// Starts the rhythm loader or reconnects to it; results arrive in onLoadFinished, which
		// fills the spinner adapter.
		getLoaderManager().initLoader(LOADER_RHYTHMUS, null, this);

		// The adapter starts without a cursor and shows the "rhythmus" column of each row as text;
		// onLoadFinished supplies the rows.
		this.mRhythmusAdapter = new SimpleCursorAdapter(this.getActivity(),
				android.R.layout.simple_spinner_item, null,
				new String[] { "rhythmus" }, new int[] { android.R.id.text1 },
				0);

		this.mRhythmusAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mRhythmus.setAdapter(this.mRhythmusAdapter);

		this.mLinkPerson.setOnClickListener(this);
		this.mLinkRaum.setOnClickListener(this);
		this.mBeginnTag.setOnClickListener(this);
		this.mBeginnZeit.setOnClickListener(this);
		this.mEndeTag.setOnClickListener(this);
		this.mEndeZeit.setOnClickListener(this);
		// Leaving the person or room field drops its link, see onFocusChange.
		this.mPerson.setOnFocusChangeListener(this);
		this.mRaum.setOnFocusChangeListener(this);
		this.mRhythmus.setOnItemSelectedListener(this);

		// Defaults for a new event: today and now, ending four weeks later at a time 90 minutes
		// later. For example, a start of 10:00 on the 1st gives an end of 11:30 on the 29th.
		// They are set only for the first view; a view made again after the person or room
		// screen shows the values already picked.
		if (this.veranstaltung_id == -1) {

			mName.setText("");
			mPerson.setText("");
			mRaum.setText("");
			if (this.beginnTag == null) {
				this.beginnTag = new AppDate();
				this.beginnZeit = new AppTime();
				this.endeTag = this.beginnTag.clone().addWeek(4);
				this.endeZeit = this.beginnZeit.clone().addMinute(90);
			}
			mBeginnTag.setText(beginnTag.toString(AppDate.DATE));
			mEndeTag.setText(endeTag.toString(AppDate.DATE));
			mBeginnZeit.setText(beginnZeit.toString(AppTime.TIME));
			mEndeZeit.setText(endeZeit.toString(AppTime.TIME));
			
			return this.mFragmentView;
		}
		else {

			// Only the first date row of the event is loaded and later updated. It is loaded for
			// the first view only; a view made again shows the values already picked.
			if (this.beginnTag == null) {
				// Reads the event name together with the date row's columns for this event; ids
				// stored as -1 come back as -1 and leave person or room unlinked.
				Cursor c = this.resolver
						.query(StundenplanContract.TerminExtended.CONTENT_URI,
								StundenplanContract.TerminExtended.PROJECTION_ALL,
								"veranstaltungid = ?",
								new String[] { "" + this.veranstaltung_id }, null);
				c.moveToFirst();
				this.mName.setText(getValue(c, "name"));
				this.mPerson.setText(getValue(c, "person"));
				this.mRaum.setText(getValue(c, "raum"));
				this.person_id = Long.parseLong(getValue(c, "personid"));
				this.raum_id = Long.parseLong(getValue(c, "raumid"));
				this.beginnTag = AppDate.parseAppDate(getValue(c, "beginndatum"));
				this.beginnZeit = AppTime.parseAppTime(getValue(c, "beginn"));
				this.endeTag = AppDate.parseAppDate(getValue(c, "endedatum"));
				this.endeZeit = AppTime.parseAppTime(getValue(c, "ende"));
			
				this.mRhythmus.setSelection(Integer.parseInt(getValue(c, "rhythmusid")));
				// "_id" is the date row's id, which actionSave uses to update that same row.
				this.termin_id = Long.parseLong(getValue(c, "_id"));
				this.rhythmus_id = Long.parseLong(getValue(c, "rhythmusid"));
				c.close();
			}
			this.mBeginnTag.setText(this.beginnTag.toString(AppDate.DATE));
			this.mBeginnZeit.setText(this.beginnZeit.toString(AppTime.TIME));
			this.mEndeTag.setText(this.endeTag.toString(AppDate.DATE));
			this.mEndeZeit.setText(this.endeZeit.toString(AppTime.TIME));
			return this.mFragmentView;
		}
		
	}

	/**
	 * Reads the rhythmusid column of the cursor's current row as an int; the caller moves the
	 * cursor first.
	 */
	private int getRhythmusId(Cursor c) {
		return c
				.getInt(c
						.getColumnIndex("rhythmusid"));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When the person or room field loses focus its id is reset to -1 whatever was typed, so
		// the saved text no longer points at a stored entry until a new one is picked.
		if (!hasFocus && v.getId() == this.mPerson.getId())
			this.person_id = -1;

		else if (!hasFocus && v.getId() == this.mRaum.getId())
			this.raum_id = -1;

		else if (!hasFocus && v.getId() == this.mName.getId()) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mName,
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	public void onResume() {
		// The custom action bar is set again on each resume, so reconnectActionBar looks up Save
		// and Cancel and wires their listeners each time.
		this.mActionBar = Functions.FunctionsGUI.setActionBarCustomMode(this, R.layout.stpl_cab);
		this.reconnectActionBar();
		
		// A person or room chosen on the search or details screen is picked up here when this
		// screen comes back; its id links the field again until the field next loses focus.
		Item_Person p = Functions.FunctionsFragment.getPersonSelect();
		if (p!= null) {
			this.person_id = p.getPId().intValue();
			mPerson.setText(p.getName());	
		}

		RoomItem r= Functions.FunctionsFragment.getRoomSelect();
		if (r!= null) {
			this.raum_id = r.getRId().intValue();
			mRaum.setText(r.getName());	

		}

		
		
		super.onResume();
	}

	private void reconnectActionBar() {
		this.mSave = (Button) mActionBar.findViewById(R.id.cab_stpl_save);
		this.mCancel = (Button) mActionBar.findViewById(R.id.cab_stpl_cancel);
		this.mCancel.setOnClickListener(this);
		this.mSave.setOnClickListener(this);

	}

	// Actions
	private void valueDozent() {
		// Without a linked person the typed text starts a person search; with one, that person's
		// details are shown.
		if (this.person_id == -1)
			Functions.FunctionsFragment.switchToPersonSearch(this.mPerson.getText()
					.toString());
		else
			Functions.FunctionsFragment.switchToPersonDetails((int) this.person_id);
	}

	private void valueEndDate() {
		
		// Opens on the held end date and writes the picked date back into endeTag before
		// refreshing its label; nothing reaches the provider until Save.
		DatePickerDialog dpd = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

				endeTag.set(year, monthOfYear, dayOfMonth);
				mEndeTag.setText(endeTag.toString(AppDate.DATE));
			}
		}, this.endeTag.getYear(), this.endeTag.getMonth(),this.endeTag.getDayOfMonth());
		
		dpd.show();
	}
	
	/**
	 * Parses midnight as "12:00 AM" with the US short format and formats it with the device
	 * locale's long format. A 12-hour locale writes midnight with 12 and a 24-hour locale with 0
	 * or 00, so a result without "12" means a 24-hour clock. If parsing fails the string stays
	 * empty and the method returns true.
	 */
	private static boolean is24HourClock() {

		DateFormat _24 = DateFormat.getTimeInstance(DateFormat.SHORT,Locale.US);
		DateFormat _12 = DateFormat.getTimeInstance(DateFormat.LONG,Locale.getDefault());

		String t_24 = "";

		try {
			t_24 = _12.format(_24.parse("12:00 AM"));
		} catch (ParseException e) {
		}

		return (t_24.contains("12")) ? false : true;
	}
	
	private void valueEndTime() {
		// Opens on the held end time in the device's clock style; the picked hour and minute are
		// written into endeZeit and its label.
		TimePickerDialog tpd = new TimePickerDialog(getActivity(),new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				endeZeit.setHourOfDay(hourOfDay);
				endeZeit.setMinute(minute);
				mEndeZeit.setText(endeZeit.toString(AppTime.TIME));
			}
		},this.endeZeit.getHourOfDay(),this.endeZeit.getMinute(),is24HourClock());
		
		tpd.show();
	}

	private void valueRoom() {
		// Works as valueDozent does, with the room search or room details.
		if (this.raum_id == -1)
			Functions.FunctionsFragment.switchToRoomSearch(this.mRaum.getText()
					.toString());
		else
			Functions.FunctionsFragment.switchToRoomDetails((int) this.raum_id);
	}

	private void valueStartDate() {

		// Works as valueEndDate does, on beginnTag and its label.
		DatePickerDialog dpd = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

				beginnTag.set(year, monthOfYear, dayOfMonth);
				mBeginnTag.setText(beginnTag.toString(AppDate.DATE));
			}
		}, this.beginnTag.getYear(), this.beginnTag.getMonth(),this.beginnTag.getDayOfMonth());
		
		dpd.show();
	}

	private void valueStartTime() {
		
		// Works as valueEndTime does, on beginnZeit and its label.
		TimePickerDialog tpd = new TimePickerDialog(getActivity(),new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				beginnZeit.setHourOfDay(hourOfDay);
				beginnZeit.setMinute(minute);
				mBeginnZeit.setText(beginnZeit.toString(AppTime.TIME));
			}
		},this.beginnZeit.getHourOfDay(),this.beginnZeit.getMinute(),is24HourClock());
		
		tpd.show();
	}

	@Override
	public void onItemSelected(AdapterView<?> spinner, View item, int position,
			long id) {
		// Positions map to ids by adding one, so position 0 gives id 1 and position 2 gives id 3.
		// This matches the stored ids only while they run 1, 2, 3 in the sorted order
		// onCreateLoader requests.
		switch (spinner.getId()) {
		case R.id.stpl_veranstaltung_rhythmus:
			this.rhythmus_id = position + 1;
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
}
