/*
 * Keeps app settings as rows of one SQLite table, one row per named setting with its category,
 * value, type, options, active flag and image. onCreate builds the table and seeds the full
 * current set of rows. onUpgrade instead brings an older database to the same set through a chain
 * of independent "oldVersion < N" blocks that run in ascending order. A setting added to onCreate
 * must also be inserted by a new upgrade block, with DB_VERSION raised to that block's number, or
 * upgraded installs lack it. Multi-valued settings hold '#'-separated lists in value and options.
 */
package de.mimetor.campusapp._util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.mimetor.campusapp._item.Item_Setting;

import java.util.ArrayList;
import java.util.UUID;

public class DbHelper_Settings extends SQLiteOpenHelper {
	
	public static final 	String 	DB_NAME = "DbHelper_Settings.db";
	/**
	 * 63 matches the last upgrade block; a database stored at 63 skips every block in onUpgrade.
	 */
	public static final 	int 	DB_VERSION = 63 ;

	// Einstellungen
	public static final 	String	TABLE_SETTINGS 			= "Einstellungen",
									C_SETTINGS_S_ID 			= "s_ID",
									C_SETTINGS_NAME 			= "name",
									C_SETTINGS_CATEGORY 		= "category",
									C_SETTINGS_VALUE 			= "value",
									C_SETTINGS_TYPE 			= "type",
									C_SETTINGS_OPTIONS 			= "options",
									C_SETTINGS_ACTIVE 			= "active",
									C_SETTINGS_IMAGE			=	"image";									
									
	public DbHelper_Settings (Context context) {
		super(context, DB_NAME, null, DB_VERSION) ; 
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each setting is one row. The inserts below never fill s_ID, so rows are found by the
		// name column, as every update and delete in onUpgrade does.
		String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s INT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INT)", 
				TABLE_SETTINGS,
				C_SETTINGS_S_ID, C_SETTINGS_NAME, C_SETTINGS_CATEGORY, C_SETTINGS_VALUE, C_SETTINGS_TYPE, C_SETTINGS_OPTIONS, C_SETTINGS_ACTIVE, C_SETTINGS_IMAGE) ;
		db.execSQL(sql);
		ArrayList<Item_Setting> setting_list = new ArrayList<Item_Setting>() ;
		setting_list.add(new Item_Setting("pricavy", "general", "false", "boolean", null, null, 0));
		setting_list.add(new Item_Setting("first_start", "general", "true", "boolean", null, null, 0));
		setting_list.add(new Item_Setting("studimat", "general", "true", "boolean", null, null, 0));
		// device_id gets a fresh random UUID each time this runs, so every newly created database
		// holds its own value.
		setting_list.add(new Item_Setting("device_id" , "general", UUID.randomUUID().toString(), "string", null, null, 0));
		setting_list.add(new Item_Setting("feature_wahlomat", "feature", "{\"isActive\":false}", "json", null, null, 0));
		setting_list.add(new Item_Setting("news_updated", "news", "2011-11-11 11:11:11", "none", null, null, 0));
		// For multiple-type settings, value starts equal to options, here all nine department keys
		// joined by '#'.
		setting_list.add(new Item_Setting("news_filter", "news", "general_department__fai#general_department__jura#general_department__philso#general_department__philhist#general_department__mntf#general_department__wiwi#general_department__kthf#general_department__presse#general_department__studierende", "multiple", "general_department__fai#general_department__jura#general_department__philso#general_department__philhist#general_department__mntf#general_department__wiwi#general_department__kthf#general_department__presse#general_department__studierende", null, 0));
		setting_list.add(new Item_Setting("abfahrten_stationen", "abfahrten", "Königsplatz#Fachoberschule#Messe Süd#Universität#BBW/Institut f.Physik#Bukowina-Institut/PCI", "multiple", "Königsplatz#Fachoberschule#Messe Süd#Universität#BBW/Institut f.Physik#Bukowina-Institut/PCI", null, 0));
		// Action rows have a null value and active 1, unlike plain preferences, which use active
		// 0.
		setting_list.add(new Item_Setting("room_download", "room", null, "action", null, null, 1)) ;
		setting_list.add(new Item_Setting("map_download", "room", null, "action", null, null, 1)) ;
		setting_list.add(new Item_Setting("building_update", "room", null, "action", null, null, 1)) ;
		setting_list.add(new Item_Setting("building_last_updated", "room", "false", "boolean", null, null, 0)) ;
		setting_list.add(new Item_Setting("timetable_delete", "timetable", null, "action", null, null, 1)) ;
		// The sixth argument lands in the image column through getImage, matching the "info" and
		// "language" images that onUpgrade writes for these two rows.
		setting_list.add(new Item_Setting("version", "info", null, "none", null, "info", 1)) ;
		setting_list.add(new Item_Setting("language", "info", null, "none", null, "language", 1)) ;
		setting_list.add(new Item_Setting("tutorial", "general", null, "action", null, null, 1)) ;
		setting_list.add(new Item_Setting("tutorial_items", "general", "room#room_detail#person#person_detail#news", "multiple", "room#room_detail#person#person_detail#news", null, 0)) ;
		ContentValues cv = new ContentValues()  ;
		for(int i=0;i<setting_list.size();i++){
			// One ContentValues is reused for every row; clearing it first keeps one row's keys
			// from carrying into the next.
			cv.clear();
			cv.put(C_SETTINGS_NAME, setting_list.get(i).getName());
			cv.put(C_SETTINGS_CATEGORY, setting_list.get(i).getCategory());
			cv.put(C_SETTINGS_VALUE, setting_list.get(i).getValue());
			cv.put(C_SETTINGS_TYPE, setting_list.get(i).getType());
			cv.put(C_SETTINGS_OPTIONS, setting_list.get(i).getOptions());
			cv.put(C_SETTINGS_IMAGE, setting_list.get(i).getImage());
			cv.put(C_SETTINGS_ACTIVE, setting_list.get(i).getActive());
			// insert returns -1 on failure instead of throwing, so a rejected row is skipped
			// without stopping the loop.
			db.insert(TABLE_SETTINGS, null, cv);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Databases older than 42 lack the image column that onCreate's rows and the later
			// blocks rely on, so it is added first.
			if (oldVersion < 42) {
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", TABLE_SETTINGS, C_SETTINGS_IMAGE);
			 db.execSQL(sql);
			}
			
			if(oldVersion < 58){
				ContentValues cv = new ContentValues();
				cv.clear() ;
				cv.put(C_SETTINGS_IMAGE, "info") ;
				// The where clause matches by name, so every row named "version" gets image
				// "info".
				db.update(TABLE_SETTINGS, cv, C_SETTINGS_NAME + " = 'version'", null) ;
				ContentValues cv0 = new ContentValues();
				cv0.clear() ;
				cv0.put(C_SETTINGS_IMAGE, "language") ;
				db.update(TABLE_SETTINGS, cv0, C_SETTINGS_NAME + " = 'language'", null) ;
				
				ContentValues cv1 = new ContentValues();
				cv1.clear() ;
				cv1.put(C_SETTINGS_ACTIVE, 0) ;      
				db.update(TABLE_SETTINGS, cv1, C_SETTINGS_NAME + " = 'news_filter'", null) ;
				
				// Set building last updated on false
				ContentValues cv3 = new ContentValues();
				cv3.clear() ;
				cv3.put(C_SETTINGS_VALUE, "false") ;    
				db.update(TABLE_SETTINGS, cv3, C_SETTINGS_NAME + " = 'building_last_updated'", null) ;
				
				// Update news filter options
				ContentValues cv4 = new ContentValues();
				cv4.clear() ;
				cv4.put(C_SETTINGS_OPTIONS, "general_department__fai#general_department__jura#general_department__philso#general_department__philhist#general_department__mntf#general_department__wiwi#general_department__kthf#general_department__presse#general_department__studierende") ;
				db.update(TABLE_SETTINGS, cv4, C_SETTINGS_NAME + " = 'news_filter'", null) ;
				
				// SQL replace renames the old department key inside the stored list. For example,
				// "general_department__mnf#general_department__jura" becomes
				// "general_department__mntf#general_department__jura". An entry already reading
				// "mntf" does not contain "mnf" and is left alone.
				db.execSQL("UPDATE " + TABLE_SETTINGS + " SET " + C_SETTINGS_VALUE + " = replace( " + C_SETTINGS_VALUE + ", 'general_department__mnf', 'general_department__mntf' ) WHERE " + C_SETTINGS_NAME + " = 'news_filter'") ;
				
				// Insert tutorial action into settings
				ContentValues cv5 = new ContentValues();
				cv5.clear() ;
				cv5.put(C_SETTINGS_NAME,"tutorial");
				cv5.put(C_SETTINGS_CATEGORY,"general");
				cv5.put(C_SETTINGS_TYPE, "action");
				cv5.put(C_SETTINGS_ACTIVE, 1);
				// Inserted action rows leave value null, matching the action rows that onCreate
				// seeds.
				db.insert(TABLE_SETTINGS, null, cv5) ;
				
				// Insert room action into settings
				ContentValues cv6 = new ContentValues();
				cv6.clear() ;
				cv6.put(C_SETTINGS_NAME,"map_download");
				cv6.put(C_SETTINGS_CATEGORY,"room");
				cv6.put(C_SETTINGS_TYPE, "action");
				cv6.put(C_SETTINGS_ACTIVE, 1);
				db.insert(TABLE_SETTINGS, null, cv6) ;
				
				// Insert studimat setting
				ContentValues cv7 = new ContentValues();
				cv7.clear() ;
				cv7.put(C_SETTINGS_NAME,"studimat");
				cv7.put(C_SETTINGS_CATEGORY,"general");
				cv7.put(C_SETTINGS_VALUE,"true");
				cv7.put(C_SETTINGS_TYPE, "boolean");
				cv7.put(C_SETTINGS_ACTIVE, 0);
				db.insert(TABLE_SETTINGS, null, cv7) ;
				
				// Insert tutorial_items setting
				ContentValues cv8 = new ContentValues();
				cv8.clear() ;
				cv8.put(C_SETTINGS_NAME,"tutorial_items");
				cv8.put(C_SETTINGS_CATEGORY,"general");
				cv8.put(C_SETTINGS_VALUE,"room#room_detail#person#person_detail#news");
				cv8.put(C_SETTINGS_TYPE, "multiple");
				cv8.put(C_SETTINGS_OPTIONS, "room#room_detail#person#person_detail#news");
				cv8.put(C_SETTINGS_ACTIVE, 0);
				db.insert(TABLE_SETTINGS, null, cv8) ;
				
				// Delete unused settings
				db.delete(TABLE_SETTINGS, C_SETTINGS_NAME + " = 'cafeteria_update'", null) ;
				// onCreate seeds neither cafeteria_update nor debug, so deleting both rows keeps
				// upgraded tables in line with fresh ones.
				db.delete(TABLE_SETTINGS, C_SETTINGS_NAME + " = 'debug'", null) ;
				
			}
			
			if(oldVersion < 59){
				// Blocks run in order, so a database at version 57 first gets studimat from the <
				// 58 block, loses it here, and gets it again at < 61, ending with one row. A
				// database at 59 or 60 only gets the < 61 insert.
				db.delete(TABLE_SETTINGS, C_SETTINGS_NAME + " = 'studimat'", null) ;
			}
			
			if(oldVersion < 60){
				ContentValues cv = new ContentValues();
				cv.clear() ;
				cv.put(C_SETTINGS_NAME,"abfahrten_stationen");
				cv.put(C_SETTINGS_CATEGORY,"abfahrten");
				cv.put(C_SETTINGS_VALUE,"Königsplatz#Fachoberschule#Messe Süd#Universität#BBW/Institut f.Physik#Bukowina-Institut/PCI");
				cv.put(C_SETTINGS_TYPE, "multiple");
				cv.put(C_SETTINGS_OPTIONS, "Königsplatz#Fachoberschule#Messe Süd#Universität#BBW/Institut f.Physik#Bukowina-Institut/PCI");
				cv.put(C_SETTINGS_ACTIVE, 0);
				// A database from before version 60 gets the station list with value equal to
				// options, as onCreate seeds it.
				db.insert(TABLE_SETTINGS, null, cv) ;
			}
			
			if(oldVersion < 61){
				ContentValues cv = new ContentValues();
				cv.clear() ;
				cv.put(C_SETTINGS_NAME,"studimat");
				cv.put(C_SETTINGS_CATEGORY,"general");
				cv.put(C_SETTINGS_VALUE,"true");
				cv.put(C_SETTINGS_TYPE, "boolean");
				cv.put(C_SETTINGS_ACTIVE, 0);
				db.insert(TABLE_SETTINGS, null, cv) ;
			}
			
			if(oldVersion < 62){
				ContentValues cv = new ContentValues();
				cv.clear() ;
				cv.put(C_SETTINGS_NAME,"feature_wahlomat");
				cv.put(C_SETTINGS_CATEGORY,"feature");
				cv.put(C_SETTINGS_VALUE,"{\"isActive\":false}");
				cv.put(C_SETTINGS_TYPE, "json");
				cv.put(C_SETTINGS_ACTIVE, 0);
				// feature_wahlomat starts as a JSON string with isActive false.
				db.insert(TABLE_SETTINGS, null, cv) ;
			}
			
			if(oldVersion < 63){
				ContentValues cv = new ContentValues();
				cv.clear() ;
				cv.put(C_SETTINGS_NAME,"device_id");
				cv.put(C_SETTINGS_CATEGORY,"general");
				// Each upgrade from below 63 inserts exactly one device_id row with a new random
				// UUID.
				cv.put(C_SETTINGS_VALUE, UUID.randomUUID().toString());
				cv.put(C_SETTINGS_TYPE, "string");
				cv.put(C_SETTINGS_ACTIVE, 0);
				db.insert(TABLE_SETTINGS, null, cv) ;
			}
		}
}
