/*
 * Loads the days that have menus and builds the day-selection panel shown in a dialog. getDays
 * reads all rows of DayTable and rebuilds the DayAvailable list with one entry per date, then
 * sorts it. It then sets Fragment_MensaDay's selected date and title to the first day, or to the
 * closed text and EMPTY_VIEW when there are no days. The constructor inflates the panel and calls
 * registerDays, which marks the weekdays present in DayAvailable and highlights the selected one.
 * getDays must run first for the panel to reflect the stored days.
 */
package de.mimetor.campusapp.mensa;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._util.DbHelper_Mensa;

public class MensaDayPicker extends LinearLayout {
	private Context			mContext;
	private View			mView;
	private Fragment		mParent;
	private Dialog			mDialog;

	/**
	 * parent and dialog are handed to every DayPickerClickListener created in registerDays.
	 */
	public MensaDayPicker(Fragment parent, Context context, Dialog dialog) {
		super(context);
		mContext = context;
		mParent = parent;
		mDialog = dialog;

		// layout übergeben
		LayoutInflater l = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = l.inflate(R.layout.mensa_daypicker, this);
		registerDays();
	}

	/**
	 * 
	 * Get all Days ---> find all saved days in database and register in DayAvailable list
	 * 
	 */
	public static void getDays() {
		// Db Helper
		DbHelper_Mensa dbHelper = new DbHelper_Mensa(MainActivity.sActivity.getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Sortieren der Liste nach Woche und Datum
		Cursor c = db.rawQuery("SELECT * FROM DayTable ORDER BY " + "week" + ", " + "date", null);
		Log.d("debugSQL", "SELECT * FROM DayTable ORDER BY " + "week" + ", " + "date");
		// Liste leeren
		DayAvailable.clearList();
		// Tage aus der Datenbank übernehmen
		c.moveToFirst();
		// The list is cleared before this loop, so repeated calls rebuild it instead of adding to
		// it; an empty table leaves it empty.
		while (!c.isAfterLast()) {
			// Only the first row for a given date creates an entry; later rows with the same date
			// are skipped.
			if (!DayAvailable.containsDate(c.getString(1))) {
				new DayAvailable(c.getInt(3), c.getString(2), c.getString(1));
			}
			c.moveToNext();
		}
		// The cursor, the database and the helper are all closed before the list is used, so no
		// database handle stays open after this method.
		c.close();
		db.close();
		dbHelper.close();
		
		// Sorting happens after loading, so the first element used below follows DayAvailable's
		// own ordering, not just the SQL order.
		DayAvailable.sortList();
		
		for (DayAvailable d : DayAvailable.dayAvailableList) {
			System.out.println("DATESORT: " + d.getDateObject());
		}
		
		// Ausgewähltes Datum und Datumstitel setzen
		if (DayAvailable.dayAvailableList.isEmpty()) {
			System.out.println("UPDATE: EMPTY");
			// With no days stored, the title becomes the closed text and the selected date becomes
			// the EMPTY_VIEW marker.
			Fragment_MensaDay.sSelectedDateTitle = MainActivity.sActivity.getResources().getString(R.string.mensa_text_closed);
			Fragment_MensaDay.sSelectedDate = Fragment_MensaDay.EMPTY_VIEW;
		} else {
			System.out.println("UPDATE: NOT EMPTY");
			// Otherwise the first day of the sorted list becomes the selection.
			Fragment_MensaDay.sSelectedDateTitle = DayAvailable.dayAvailableList.get(0).getTitleString();
			Fragment_MensaDay.sSelectedDate = DayAvailable.dayAvailableList.get(0).getDate();
		}
	}

	/**
	 * 
	 * Register Days in Dialog
	 */
	public void registerDays() {
		// blue_ca marks an available day and brombeer marks the currently selected one.
		int blue_ca = MainActivity.sActivity.getResources().getColor(R.color.blue_ca);
		int brombeer = MainActivity.sActivity.getResources().getColor(R.color.brombeer);

		//
		// Wochen in Liste mit Wochen durchgehen
		for (int i = 1; i < 3; i++) {
			// i is the week index passed to DayAvailable: 1 fills the thisWeek layout and 2 fills
			// the nextWeek layout.
			LinearLayout linWeek = null;
			if (i == 1)
				linWeek = (LinearLayout) mView.findViewById(R.id.mensa_dayPicker_thisWeek); // Woche
																							// in
																							// LinearLayout
																							// "diese
																							// Woche"
			else
				linWeek = (LinearLayout) mView.findViewById(R.id.mensa_dayPicker_nextWeek); // Woche
																							// in
																							// LinearLayout
																							// "nächste
																							// Woche"
			// Tag in Liste mit gespeicherten Tagen durchgehen
			if (DayAvailable.isAvailable(i, "Montag")) {
				// Montag
				LinearLayout linDay = (LinearLayout) linWeek.findViewById(R.id.linMo);
				// Only available days get a colour, a date and a listener here; the other day
				// cells keep their layout defaults and get no click listener.
				linDay.setBackgroundColor(blue_ca);
				// The date is stored as the content description, which the check below compares
				// with sSelectedDate.
				linDay.setContentDescription(DayAvailable.getDate(i, "Montag"));
				linDay.setOnClickListener(new DayPickerClickListener(mParent, mDialog));

				// The highlight is applied after the blue background, so the selected day ends up
				// brombeer and every other available day stays blue.
				if (linDay.getContentDescription().equals(Fragment_MensaDay.sSelectedDate)) {
					linDay.setBackgroundColor(brombeer);
				}
			}

			if (DayAvailable.isAvailable(i, "Dienstag")) {
				// Dienstag
				LinearLayout linDay = (LinearLayout) linWeek.findViewById(R.id.linDi);
				linDay.setBackgroundColor(blue_ca);
				linDay.setContentDescription(DayAvailable.getDate(i, "Dienstag"));
				linDay.setOnClickListener(new DayPickerClickListener(mParent, mDialog));

				if (linDay.getContentDescription().equals(Fragment_MensaDay.sSelectedDate)) {
					linDay.setBackgroundColor(brombeer);
				}
			}

			if (DayAvailable.isAvailable(i, "Mittwoch")) {
				// Mittwoch
				LinearLayout linDay = (LinearLayout) linWeek.findViewById(R.id.linMi);
				linDay.setBackgroundColor(blue_ca);
				linDay.setContentDescription(DayAvailable.getDate(i, "Mittwoch"));
				linDay.setOnClickListener(new DayPickerClickListener(mParent, mDialog));

				if (linDay.getContentDescription().equals(Fragment_MensaDay.sSelectedDate)) {
					linDay.setBackgroundColor(brombeer);
				}
			}

			if (DayAvailable.isAvailable(i, "Donnerstag")) {
				// Donnerstag
				LinearLayout linDay = (LinearLayout) linWeek.findViewById(R.id.linDo);
				linDay.setBackgroundColor(blue_ca);
				linDay.setContentDescription(DayAvailable.getDate(i, "Donnerstag"));
				linDay.setOnClickListener(new DayPickerClickListener(mParent, mDialog));

				if (linDay.getContentDescription().equals(Fragment_MensaDay.sSelectedDate)) {
					linDay.setBackgroundColor(brombeer);
				}
			}

			if (DayAvailable.isAvailable(i, "Freitag")) {
				// Freitag
				LinearLayout linDay = (LinearLayout) linWeek.findViewById(R.id.linFr);
				linDay.setBackgroundColor(blue_ca);
				linDay.setContentDescription(DayAvailable.getDate(i, "Freitag"));
				linDay.setOnClickListener(new DayPickerClickListener(mParent, mDialog));

				if (linDay.getContentDescription().equals(Fragment_MensaDay.sSelectedDate)) {
					linDay.setBackgroundColor(brombeer);
				}
			}

		}

	}
}
