/*
 * Names the room and building tables and their columns, and builds the SQL that creates them.
 * DbHelper calls onCreate for a fresh database and onUpgrade on a version change. DaoRoom reads
 * and writes rows through the same column constants, so renaming one here changes both the schema
 * and every query.
 */
package de.mimetor.campusapp._db;

import android.database.sqlite.SQLiteDatabase;

import de.mimetor.campusapp.Functions;

public class TableRoom {

    // Raum
    public static final String TABLE_ROOM = "room";

    /**
     * Primary key of the room table, which lets DaoRoom.replaceRoom overwrite a room by this id.
     */
    public static final String C_ROOM_R_ID = "r_ID";
    /**
     * Same column name as C_BUILDING_G_ID; it links a room to its building row.
     */
    public static final String C_ROOM_G_ID = "g_ID";
    public static final String C_ROOM_NAME = "name";
    public static final String C_ROOM_LEVEL = "level";
    public static final String C_ROOM_LINK1 = "link1";
    public static final String C_ROOM_LINK2 = "link2";
    public static final String C_ROOM_TYPE = "type";
    /**
     * Ordering stamp set by DaoRoom.replaceRoom; a value of 0 or NULL keeps a room out of the
     * history query.
     */
    public static final String C_ROOM_RECENT = "recent";

    // Gebäude
    public static final String TABLE_BUILDING = "building";

    /**
     * Primary key of the building table, so DaoRoom.replaceBuildings overwrites rows by this id.
     */
    public static final String C_BUILDING_G_ID = "g_ID";
    public static final String C_BUILDING_KTXT = "ktxt";
    public static final String C_BUILDING_LTXT = "ltxt";
    public static final String C_BUILDING_PLZ = "plz";
    public static final String C_BUILDING_STRASSE = "strasse";
    public static final String C_BUILDING_ORT = "ort";
    /**
     * Holds the text "lat,lon" as written by BuildingItem.getGPSString.
     */
    public static final String C_BUILDING_GPS = "gps";
    /**
     * Holds points joined by ";", each one "lat,lon", as written by BuildingItem.getUmrissString.
     */
    public static final String C_BUILDING_UMRISS = "umriss";


    public static void onCreate(SQLiteDatabase db) {
        // Tabelle Räume
        StringBuilder sbRoom = new StringBuilder();
        // IF NOT EXISTS leaves a table that is already there untouched, so schema changes reach
        // installed databases only through a version bump and onUpgrade.
        sbRoom.append("CREATE TABLE IF NOT EXISTS ");
        sbRoom.append(TABLE_ROOM);
        sbRoom.append("(");
        sbRoom.append(C_ROOM_R_ID).append(" INTEGER PRIMARY KEY, ");
        sbRoom.append(C_ROOM_G_ID).append(" INTEGER, ");
        sbRoom.append(C_ROOM_NAME).append(" TEXT, ");
        sbRoom.append(C_ROOM_LEVEL).append(" TEXT, ");
        sbRoom.append(C_ROOM_LINK1).append(" TEXT, ");
        sbRoom.append(C_ROOM_LINK2).append(" TEXT, ");
        sbRoom.append(C_ROOM_TYPE).append(" TEXT, ");
        sbRoom.append(C_ROOM_RECENT).append(" INTEGER");
        sbRoom.append(");");

        Functions.FunctionsDebug.log(TableRoom.class, sbRoom.toString());
        db.execSQL(sbRoom.toString());

        // Tabelle Gebäude
        StringBuilder sbBuilding = new StringBuilder();
        sbBuilding.append("CREATE TABLE IF NOT EXISTS ");
        sbBuilding.append(TABLE_BUILDING);
        sbBuilding.append("(");
        sbBuilding.append(C_BUILDING_G_ID).append(" INTEGER PRIMARY KEY, ");
        sbBuilding.append(C_BUILDING_KTXT).append(" TEXT, ");
        sbBuilding.append(C_BUILDING_LTXT).append(" TEXT, ");
        sbBuilding.append(C_BUILDING_PLZ).append(" TEXT, ");
        sbBuilding.append(C_BUILDING_STRASSE).append(" TEXT, ");
        sbBuilding.append(C_BUILDING_ORT).append(" TEXT, ");
        sbBuilding.append(C_BUILDING_GPS).append(" TEXT, ");
        sbBuilding.append(C_BUILDING_UMRISS).append(" TEXT");
        sbBuilding.append(");");

        Functions.FunctionsDebug.log(TableRoom.class, sbBuilding.toString());
        db.execSQL(sbBuilding.toString());
    }

    /**
     * Ignores both version numbers: any upgrade drops both tables with all stored rooms and
     * buildings, then creates them empty.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tabelle Räume
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM);

        // Tabelle Gebäude
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUILDING);

        onCreate(db);
    }

}
