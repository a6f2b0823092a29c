/*
 * Opens a single-table SQLite database of news entries and upgrades it in place. onCreate builds
 * the full table, including content_web. onUpgrade only adds that column for databases older than
 * version 6, so existing rows survive an upgrade and hold null in the new column.
 */
package de.mimetor.campusapp._util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.mimetor.campusapp.Functions;

public class DbHelper_News extends SQLiteOpenHelper {
		
	public static final int 	DB_VERSION 					= 		6;
	public static final String 	DB_NAME 					= 		"news.db";

	// DB-Table
	public static final String 	TABLE_NEWS 					=		"news";

	// DB-Columns of Table news
	public static final String 	C_NEWS_N_ID 				=		"n_ID";
	public static final String 	C_NEWS_TITLE 				=		"title";
	public static final String 	C_NEWS_AUTHOR 				=		"author";
	public static final String 	C_NEWS_UPDATED 				=		"updated";
	public static final String 	C_NEWS_CONTENT 				=		"content";
	public static final String 	C_NEWS_LINK 				=		"link";
	public static final String 	C_NEWS_EBENE1 				= 		"ebene1";
	public static final String 	C_NEWS_EBENE2 				= 		"ebene2";
	public static final String 	C_NEWS_CONTENT_WEB 			= 		"content_web";


	// SQL-Statement create Table
	@Override
	public void onCreate(SQLiteDatabase db) {
		// n_ID is INT PRIMARY KEY, so SQLite rejects a second row with the same n_ID.
		String sql = String.format("CREATE TABLE IF NOT EXISTS %s (%s INT PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT)",
				TABLE_NEWS, 
				C_NEWS_N_ID, 						// INT
				C_NEWS_TITLE, C_NEWS_AUTHOR, 		// TEXT
				C_NEWS_UPDATED, 					// TEXT
				C_NEWS_CONTENT,						// TEXT (Short Content)
				C_NEWS_LINK,						// Link to Homepage 
				C_NEWS_EBENE1, C_NEWS_EBENE2, 		// Categories
				C_NEWS_CONTENT_WEB);					// Full Content
		Functions.FunctionsDebug.log(this, sql);
		db.execSQL(sql);
	}

	// CONSTRUCTOR
	public DbHelper_News(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	} 
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A database created at version 5 gets content_web added here; one built by the current
		// onCreate already has the column and never has oldVersion below 6.
		if(oldVersion < 6){
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT", TABLE_NEWS, C_NEWS_CONTENT_WEB);
			db.execSQL(sql);
		}
	}
	
	
	
}
