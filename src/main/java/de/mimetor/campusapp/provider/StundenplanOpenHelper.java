/*
 * Creates and versions the SQLite file behind the timetable provider. onCreate builds five tables,
 * the views that join event, termin and veranstaltung rows, two cascading foreign-key columns and
 * the default rhythmus rows, logging each statement under the tag camp. SQLiteOpenHelper calls
 * onCreate when no file exists and onUpgrade when the stored version is lower than VERSION.
 * StundenplanProvider owns the helper and opens the database through it.
 */
package de.mimetor.campusapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StundenplanOpenHelper extends SQLiteOpenHelper {

	private final static String NAME = "stundenplan.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	 * file. onUpgrade acts only for stored versions 0 to 22, so a file at 23, 24 or 25 reaches 26
	 * with no schema change.
	 */
	private final static int VERSION = 26;

	public StundenplanOpenHelper(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Links between tables are plain INTEGER columns: termin.veranstaltungid holds a
		// veranstaltung._id and event.terminid holds a termin._id, and every view below joins on
		// these.
		db.execSQL("CREATE TABLE IF NOT EXISTS veranstaltung ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, hislsf INTEGER, veranstaltungsartid INTEGER, name TEXT" + ")");
		Log.d("camp", "CREATE TABLE IF NOT EXISTS veranstaltung ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, hislsf INTEGER, veranstaltungsartid INTEGER, name TEXT" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS termin ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, veranstaltungid INTEGER, raumid INTEGER, raum TEXT, rhythmusid INTEGER,"
				+ " beginn TEXT, ende TEXT, beginndatum TEXT, endedatum TEXT, personid INTEGER, person TEXT" + ")");
		Log.d("camp", "CREATE TABLE IF NOT EXISTS termin ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, veranstaltungid INTEGER, raumid INTEGER, raum TEXT, rhythmusid INTEGER,"
				+ " beginn TEXT, ende TEXT, beginndatum TEXT, endedatum TEXT, personid INTEGER, person TEXT" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS event ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, terminid INTEGER, datum TEXT" + ")");
		Log.d("camp", "CREATE TABLE IF NOT EXISTS event ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, terminid INTEGER, datum TEXT" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS veranstaltungsart("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, veranstaltungartid INTEGER, name TEXT, locale TEXT" + ")");
		Log.d("camp", "CREATE TABLE IF NOT EXISTS veranstaltungsart("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, veranstaltungartid INTEGER, name TEXT, locale TEXT" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS rhythmus ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, rhythmusid INTEGER, rhythmus TEXT, locale TEXT" + ")");
		Log.d("camp", "CREATE TABLE IF NOT EXISTS rhythmus ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, rhythmusid INTEGER, rhythmus TEXT, locale TEXT" + ")");
		// agenda yields one row per event. Its _id is the veranstaltung id, so a course appears
		// once per date, and event_id tells those rows apart.
		db
				.execSQL("CREATE VIEW IF NOT EXISTS agenda AS SELECT veranstaltung._id, name, beginn, ende, datum, raum, event._id AS event_id FROM event, termin, veranstaltung WHERE event.terminid = termin._id AND termin.veranstaltungid = veranstaltung._id");
		Log.d("camp", "CREATE VIEW IF NOT EXISTS agenda AS SELECT veranstaltung._id, name, beginn, ende, datum, raum, event._id AS event_id FROM event, termin, veranstaltung WHERE event.terminid = termin._id AND termin.veranstaltungid = veranstaltung._id");
		db
				.execSQL("CREATE VIEW IF NOT EXISTS day AS SELECT veranstaltung._id, name, beginn, ende, datum, raum FROM event, termin, veranstaltung WHERE event.terminid = termin._id AND termin.veranstaltungid = veranstaltung._id");
		Log.d("camp", "CREATE VIEW IF NOT EXISTS day AS SELECT veranstaltung._id, name, beginn, ende, datum, raum FROM event, termin, veranstaltung WHERE event.terminid = termin._id AND termin.veranstaltungid = veranstaltung._id");
		// days has at most two rows, the latest and the earliest datum, compared as text. With a
		// single event both halves give the same row and UNION keeps one. With an empty event
		// table each half gives one row of NULLs, and these also merge into one.
		db
				.execSQL("CREATE VIEW IF NOT EXISTS days AS SELECT _id, MAX(datum) AS datum FROM event UNION SELECT _id, MIN(datum) AS datum FROM event");
		Log.d("camp", "CREATE VIEW IF NOT EXISTS days AS SELECT _id, MAX(datum) AS datum FROM event UNION SELECT _id, MIN(datum) AS datum FROM event");
		// The inner join drops any veranstaltung without termin rows, so anzahl is at least 1 for
		// each listed course.
		db.execSQL("CREATE VIEW IF NOT EXISTS meineveranstaltungen AS "
				+ "SELECT veranstaltung._id, name, COUNT(termin._id) AS 'anzahl' FROM veranstaltung, termin WHERE termin.veranstaltungid = veranstaltung._id GROUP BY veranstaltung._id");
		Log.d("camp", "CREATE VIEW IF NOT EXISTS meineveranstaltungen AS "
				+ "SELECT veranstaltung._id, name, COUNT(termin._id) AS 'anzahl' FROM veranstaltung, termin WHERE termin.veranstaltungid = veranstaltung._id GROUP BY veranstaltung._id");
		// Joins rhythmus on its rhythmusid column, not its _id. If the same rhythmusid is stored
		// for several locales, a termin shows once per locale, and the locale column lets callers
		// pick one.
		db
				.execSQL("CREATE VIEW IF NOT EXISTS terminextended AS SELECT termin._id, veranstaltungid, name, hislsf, raumid, raum, rhythmus, rhythmus.rhythmusid, beginn, beginndatum, ende, endedatum, person, personid, locale FROM veranstaltung, termin, rhythmus WHERE termin.veranstaltungid = veranstaltung._id AND termin.rhythmusid = rhythmus.rhythmusid");
		Log.d("camp", "CREATE VIEW IF NOT EXISTS terminextended AS SELECT termin._id, veranstaltungid, name, hislsf, raumid, raum, rhythmus, rhythmus.rhythmusid, beginn, beginndatum, ende, endedatum, person, personid, locale FROM veranstaltung, termin, rhythmus WHERE termin.veranstaltungid = veranstaltung._id AND termin.rhythmusid = rhythmus.rhythmusid");

		// The views and the provider link rows through veranstaltungid and terminid, so a cascade
		// through these added columns reaches only rows that also have them set.
		db
				.execSQL("ALTER TABLE termin ADD fk_veranstaltung_id REFERENCES veranstaltung (_id) ON DELETE CASCADE");
		Log.d("camp", "ALTER TABLE termin ADD fk_veranstaltung_id REFERENCES veranstaltung (_id) ON DELETE CASCADE");
		db.execSQL("ALTER TABLE event ADD fk_termin_id REFERENCES termin (_id) ON DELETE CASCADE");
		Log.d("camp", "ALTER TABLE event ADD fk_termin_id REFERENCES termin (_id) ON DELETE CASCADE");
		
		// Each entry is one bind-argument array in placeholder order: rhythmus, rhythmusid,
		// locale. terminextended shows a termin only if its rhythmusid matches one of these rows.
		for (int i = 0; i < DbSchema.RHYTHMUS_DEFAULT_VALUES.length; i++) {
			db
					.execSQL(
							"INSERT INTO rhythmus (rhythmus, rhythmusid, locale) VALUES (?, ?, ?)",
							DbSchema.RHYTHMUS_DEFAULT_VALUES[i]);
		}
        Log.d("camp", "INSERT INTO rhythmus (rhythmus, rhythmusid, locale) VALUES (?, ?, ?)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("camp", "Datenbank Upgrade: " + oldVersion + " --> " + newVersion);
		switch (oldVersion) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			// CREATE VIEW IF NOT EXISTS leaves an existing view unchanged, so the old agenda must
			// be dropped before it is rebuilt with the onCreate definition. Cases 0 to 22 all fall
			// through to this one step, and tables and other views stay as they are.
			db.execSQL("DROP VIEW IF EXISTS agenda");
			Log.d("camp", "DROP VIEW IF EXISTS agenda");
			db
					.execSQL("CREATE VIEW IF NOT EXISTS agenda AS SELECT veranstaltung._id, name, beginn, ende, datum, raum, event._id AS event_id FROM event, termin, veranstaltung WHERE event.terminid = termin._id AND termin.veranstaltungid = veranstaltung._id");
			Log.d("camp", "CREATE VIEW IF NOT EXISTS agenda AS SELECT veranstaltung._id, name, beginn, ende, datum, raum, event._id AS event_id FROM event, termin, veranstaltung WHERE event.terminid = termin._id AND termin.veranstaltungid = veranstaltung._id");

		}
	}

}
