/*
 * Opens the app's SQLite file database.db at schema version 6, hands table creation and upgrades
 * to TableRoom, and logs each step.
 */
package de.mimetor.campusapp._db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.mimetor.campusapp.Functions;

public class DbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "database.db";
    /**
     * Raising this makes every existing install run onUpgrade, which drops both tables and all
     * their rows.
     */
    public static final int DB_VERSION = 6;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Functions.FunctionsDebug.log(null, "-----  DATABASE: open     -> " + DB_NAME + " (" + DB_VERSION + ")");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Functions.FunctionsDebug.log(null, "-----  DATABASE: create");
        TableRoom.onCreate(db);
        Functions.FunctionsDebug.log(null, "-----  DATABASE: insert");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Functions.FunctionsDebug.log(null, "-----  DATABASE: upgrade  -> " + newVersion + " (" + oldVersion + ")");
        TableRoom.onUpgrade(db, oldVersion, newVersion);
        // TableRoom.onUpgrade has already recreated the tables; this second create does nothing
        // because its statements use IF NOT EXISTS.
        onCreate(db);
    }
}
