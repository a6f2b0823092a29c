/*
 * Defines a local SQLite database of people and four tables of per-person data, and rebuilds it on
 * any version change. Only the person table has a primary key. The institution, details, room and
 * secretariat rows carry p_ID and e_ID columns with no declared keys, so rows are linked only by
 * matching values. onUpgrade drops all five tables and calls onCreate, so every stored row,
 * including the favorite and recent columns, is lost when DB_VERSION is raised.
 */
package de.mimetor.campusapp._util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.mimetor.campusapp.Functions;

public class DbHelper_Person extends SQLiteOpenHelper {
		
	/**
	 * Any increase here wipes every table on the next open through onUpgrade.
	 */
	public static final int 	DB_VERSION 					= 		14;
	public static final String 	DB_NAME 					= 		"person.db";

	// DB-Table
	public static final String 	TABLE_PERSON 				=		"person",
								TABLE_INSTITUTION			=		"institution",
								TABLE_DETAILS				=		"details",
								TABLE_ROOM					=		"room",
								TABLE_SECRETARIAT			=		"secretariat";

	// DB-Columns of the tables
	public static final String 	C_PERSON_P_ID 				=		"p_ID",
								C_PERSON_TITLE 				=		"title",
								C_PERSON_FIRST_NAME 		=		"first_name",
								C_PERSON_LAST_NAME 			=		"last_name",
								C_PERSON_GENDER 			=		"gender",
								C_PERSON_FAVORITE			=		"favorite",
								C_PERSON_RECENT				= 		"recent",
								C_INSTITUTION_P_ID			=		"p_ID",
								C_INSTITUTION_E_ID			=		"e_ID",
								C_INSTITUTION_TYPE			=		"type",
								C_INSTITUTION_NAME			=		"name",
								C_DETAILS_P_ID				=		"p_ID",
								C_DETAILS_E_ID				=		"e_ID",
								C_DETAILS_TYPE				=		"type",
								C_DETAILS_VALUE				=		"value",
								C_ROOM_P_ID					=		"p_ID",
								C_ROOM_E_ID					=		"e_ID",
								C_ROOM_R_ID					=		"r_ID",
								C_ROOM_G_ID					=		"g_ID",
								C_ROOM_NAME					=		"name",
								C_ROOM_LEVEL				=		"level",
								C_SECRETARIAT_P_ID			=		"p_ID",
								C_SECRETARIAT_E_ID			=		"e_ID",
								C_SECRETARIAT_S_ID			=		"s_ID",
								C_SECRETARIAT_TITLE			=		"title",
								C_SECRETARIAT_FIRST_NAME 	=		"first_name",
								C_SECRETARIAT_LAST_NAME 	=		"last_name",
								C_SECRETARIAT_PHONE			=		"phone";


	// SQL-Statement create Table
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Several column constants share one string; for example, C_PERSON_P_ID, C_ROOM_P_ID and
		// C_SECRETARIAT_P_ID are all "p_ID". So each table has a p_ID column, and joins need
		// table-qualified names. Here p_ID as INT PRIMARY KEY rejects a second person with the
		// same p_ID.
		String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s INT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INT, %s INT)",
				TABLE_PERSON, 
				C_PERSON_P_ID, 						// INT
				C_PERSON_TITLE,						// TEXT
				C_PERSON_FIRST_NAME, 				// TEXT
				C_PERSON_LAST_NAME, 				// TEXT
				C_PERSON_GENDER, 					// TEXT
				C_PERSON_FAVORITE,					// INT
				C_PERSON_RECENT);					// INT
		Functions.FunctionsDebug.log(this, sql);
		db.execSQL(sql);
		// The sql variable is logged and executed before each reassignment, so the tables are
		// created one after another.
		sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s INT, %s INT, %s TEXT, %s TEXT)",
				TABLE_INSTITUTION, 
				C_INSTITUTION_P_ID, 				// INT
				C_INSTITUTION_E_ID,					// INT
				C_INSTITUTION_TYPE,					// TEXT
				C_INSTITUTION_NAME);				// TEXT
		Functions.FunctionsDebug.log(this, sql);
		db.execSQL(sql);
		sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s INT, %s INT, %s TEXT, %s TEXT)",
				TABLE_DETAILS, 
				C_DETAILS_P_ID, 					// INT
				C_DETAILS_E_ID,						// INT
				C_DETAILS_TYPE,						// TEXT
				C_DETAILS_VALUE);					// TEXT
		Functions.FunctionsDebug.log(this, sql);
		db.execSQL(sql);
		sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s INT, %s INT, %s INT, %s INT, %s TEXT, %s TEXT)",
				TABLE_ROOM, 
				C_ROOM_P_ID, 						// INT
				C_ROOM_E_ID,						// INT
				C_ROOM_R_ID,						// INT
				C_ROOM_G_ID,						// INT
				C_ROOM_NAME,						// TEXT
				C_ROOM_LEVEL);						// TEXT
		Functions.FunctionsDebug.log(this, sql);
		db.execSQL(sql);
		// Here e_ID is the first column and p_ID the second, the reverse of the other child
		// tables, which matters for any insert that relies on column position.
		sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s INT, %s INT, %s INT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
				TABLE_SECRETARIAT, 
				C_SECRETARIAT_E_ID,					// INT
				C_SECRETARIAT_P_ID,					// INT
				C_SECRETARIAT_S_ID,					// INT
				C_SECRETARIAT_TITLE,				// TEXT
				C_SECRETARIAT_FIRST_NAME,			// TEXT
				C_SECRETARIAT_LAST_NAME,			// TEXT
				C_SECRETARIAT_PHONE);				// TEXT
		Functions.FunctionsDebug.log(this, sql);
		db.execSQL(sql);
	}

	// CONSTRUCTOR
	public DbHelper_Person(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	} 
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All five tables are dropped, not only changed ones, because onCreate's IF NOT EXISTS
		// would otherwise keep an old table with its old columns.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PERSON);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTITUTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DETAILS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECRETARIAT);
		onCreate(db);
	}
	
	
	
}
