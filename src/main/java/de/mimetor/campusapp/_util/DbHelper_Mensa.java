/*
 * Defines the schema of a local SQLite database of four tables and rebuilds it from scratch on any
 * version change. SQLiteOpenHelper calls onCreate the first time the file is opened, and onUpgrade
 * when the stored version is below DB_VERSION. onUpgrade drops every table and then calls
 * onCreate, so both paths end with the same empty schema plus one AppData row. The column
 * constants are public so other code can build queries with the same names that onCreate uses.
 */
package de.mimetor.campusapp._util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper_Mensa extends SQLiteOpenHelper {
	
	// general
	private static final String TAG = DbHelper_Mensa.class.getSimpleName();
    public static final String 	DB_NAME 	    = "MensaDB.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards all cached rows in the
     * four tables.
     */
    public static final int    	DB_VERSION		= 23;
    
	public DbHelper_Mensa(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
    
	public static final String 	TABLE_DAYTABLE		= "DayTable",
    							TABLE_MASTERDATA	= "MasterData",
    							TABLE_APPDATA		= "AppData",
                                TABLE_AGGTABLE      = "AggTable";
	
    /**
     * C_ID is the key column of MasterData, while C_MEALID appears in DayTable and AggTable
     * instead.
     */
    public static final String 	C_ID 				= "id",
    							C_MEALID 			= "meal_id";
    public static final String 	C_NAME 				= "name",
    							C_DATE 				= "date",
                                C_DAYNAME 			= "dayName",
                                C_WEEK 				= "week",
                                C_PRICESTUDENT 		= "priceStudent",
                                C_PRICESTAFF 		= "priceStaff",
                                C_PRICEGUEST 		= "priceGuest",
                                C_CAT 				= "cat",
                                C_PPHG 				= "ppHg",
                                C_CATEGORY 			= "category",
                                C_ADDITIVE 			= "zusatz",
                                C_SIDE 				= "beilage";
    public static final String 	C_AGGPORTION 	= "aggPortion",
    							C_AGGOPTIK 		= "aggOptik",
    							C_AGGGESCHMACK 	= "aggGeschmack",
    							C_AGGGESAMT 	= "aggGesamt";
    public static final String 	C_COUNT 		= "count";
    
    public static final String 	C_LASTUPDATE 		= "lastUpdate";

    // create db
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
        // DayTable stores week as int but the three prices as TEXT, so price values come back as
        // strings.
        String sql = String.format(
        		"create table %s (%s int,  %s TEXT, %s TEXT, %s int, %s TEXT, %s TEXT, %s TEXT)", 
            	TABLE_DAYTABLE, 
            	C_MEALID, C_DATE, C_DAYNAME, C_WEEK,
            	C_PRICESTUDENT, C_PRICESTAFF, C_PRICEGUEST);
            Log.d(TAG, "onCreate sql: " + sql);
            db.execSQL(sql);
            
        String sql2 = String.format(
            	"create table %s (%s int,  %s TEXT, %s TEXT, %s int, %s TEXT, %s TEXT, %s TEXT)", 
            	TABLE_MASTERDATA, 
            	C_ID, C_NAME, C_CAT, C_PPHG, C_CATEGORY, C_ADDITIVE, C_SIDE);
                Log.d(TAG, "onCreate sql: " + sql2);
                db.execSQL(sql2);
                
            // AggTable holds only int columns: a meal_id, four aggregate values and a count.
            String sql3 = String.format(
                    "create table %s (%s int,  %s int, %s int, %s int, %s int, %s int)", 
                    TABLE_AGGTABLE, 
                    C_MEALID, C_AGGPORTION, C_AGGOPTIK, C_AGGGESCHMACK, C_AGGGESAMT, C_COUNT);
                        Log.d(TAG, "onCreate sql: " + sql3);
                        db.execSQL(sql3);
            
                String sql4 = String.format(
                        		"create table %s (%s int)", 
                        		TABLE_APPDATA, 
                        		C_LASTUPDATE);
                        	Log.d(TAG, "onCreate sql: " + sql4);
                        	db.execSQL(sql4);
                        	
                         // Seeds AppData with its one row, lastUpdate = 0, so the table has a
                         // value to read right after creation.
                         String sql5 = "INSERT INTO " + TABLE_APPDATA + " VALUES(0)";
                         	db.execSQL(sql5);                	
                         	Log.d(TAG, "onCreate sql: INSERT INTO " + TABLE_APPDATA + " VALUES(50)");
            
            
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops all four tables, AppData included, before recreating them; "if exists" keeps a
		// missing table from failing the upgrade.
		db.execSQL("drop table if exists " + TABLE_DAYTABLE);
		Log.d(TAG, "onUpdate dropped table " + TABLE_DAYTABLE );
		db.execSQL("drop table if exists " + TABLE_MASTERDATA);
		Log.d(TAG, "onUpdate dropped table " + TABLE_MASTERDATA );
		db.execSQL("drop table if exists " + TABLE_AGGTABLE);
		Log.d(TAG, "onUpdate dropped table " + TABLE_AGGTABLE );
		db.execSQL("drop table if exists " + TABLE_APPDATA);
		Log.d(TAG, "onUpdate dropped table " + TABLE_APPDATA );		
		// Rebuilds the schema and the AppData seed row.
		onCreate(db);
	}
	
	
}
