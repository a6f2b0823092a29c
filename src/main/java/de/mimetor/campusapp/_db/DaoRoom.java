/*
 * Reads and writes the room and building tables of the local SQLite database, turning rows into
 * RoomItem and BuildingItem objects and back. Callers either pass a DbHelper and call open()
 * before any query, or pass an already open SQLiteDatabase; every query and replace then goes
 * through the db field. Buildings are written in bulk by replaceBuildings and looked up by g_ID.
 * Rooms are written one at a time by replaceRoom, which stamps a rising recent counter that
 * getHistoryRooms sorts on, and getHistoryRooms attaches each room's building through getBuilding.
 */
package de.mimetor.campusapp._db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import de.mimetor.campusapp._item.BuildingItem;
import de.mimetor.campusapp._item.RoomItem;

import java.util.ArrayList;

public class DaoRoom {

    // Database fields
    private SQLiteDatabase db;
    private DbHelper dbHelper;

    /**
     * Leaves db null, so open() must run before any query or replace.
     */
    public DaoRoom(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Takes a database opened elsewhere; dbHelper stays null, so this path does not use open().
     */
    public DaoRoom(SQLiteDatabase db) {
        this.db = db;
    }

    public void open() throws SQLException {
        this.db = this.dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper when one was given, so the helper's own connection is released;
     * otherwise closes the database that was passed in.
     */
    public void close() {
        if (this.dbHelper != null)
            this.dbHelper.close();
        else
            this.db.close();
    }

    // TRANSFORM
    private RoomItem transformCursorToItemRoom(Cursor cursor) {
        // The building is not filled in here; getHistoryRooms adds it afterwards with a separate
        // lookup.
        RoomItem itemRoom = new RoomItem();
        itemRoom.setRId(cursor.getInt(cursor.getColumnIndex(TableRoom.C_ROOM_R_ID)));
        itemRoom.setGId(cursor.getInt(cursor.getColumnIndex(TableRoom.C_ROOM_G_ID)));
        itemRoom.setName(cursor.getString(cursor.getColumnIndex(TableRoom.C_ROOM_NAME)));
        itemRoom.setLevel(cursor.getString(cursor.getColumnIndex(TableRoom.C_ROOM_LEVEL)));
        itemRoom.setLink1(cursor.getString(cursor.getColumnIndex(TableRoom.C_ROOM_LINK1)));
        itemRoom.setLink2(cursor.getString(cursor.getColumnIndex(TableRoom.C_ROOM_LINK2)));
        itemRoom.setType(cursor.getString(cursor.getColumnIndex(TableRoom.C_ROOM_TYPE)));
        itemRoom.setRecent(cursor.getInt(cursor.getColumnIndex(TableRoom.C_ROOM_RECENT)));
        return itemRoom;
    }

    private BuildingItem transformCursorToItemBuilding(Cursor cursor) {
        // The gps and umriss columns hold the text written by getGPSString and getUmrissString,
        // and setGPS and setUmriss parse it back into points.
        BuildingItem itemBuilding = new BuildingItem();
        itemBuilding.setGId(cursor.getInt(cursor.getColumnIndex(TableRoom.C_BUILDING_G_ID)));
        itemBuilding.setKTxt(cursor.getString(cursor.getColumnIndex(TableRoom.C_BUILDING_KTXT)));
        itemBuilding.setLTxt(cursor.getString(cursor.getColumnIndex(TableRoom.C_BUILDING_LTXT)));
        itemBuilding.setPlz(cursor.getString(cursor.getColumnIndex(TableRoom.C_BUILDING_PLZ)));
        itemBuilding.setStrasse(cursor.getString(cursor.getColumnIndex(TableRoom.C_BUILDING_STRASSE)));
        itemBuilding.setOrt(cursor.getString(cursor.getColumnIndex(TableRoom.C_BUILDING_ORT)));
        itemBuilding.setGPS(cursor.getString(cursor.getColumnIndex(TableRoom.C_BUILDING_GPS)));
        itemBuilding.setUmriss(cursor.getString(cursor.getColumnIndex(TableRoom.C_BUILDING_UMRISS)));
        return itemBuilding;
    }

    private ContentValues transformItemToContentValues(RoomItem itemRoom) {
        // Only replaceRoom uses this, and it sets recent first, so the new stamp is what gets
        // stored.
        ContentValues values = new ContentValues();
        values.put(TableRoom.C_ROOM_R_ID, itemRoom.getRId());
        values.put(TableRoom.C_ROOM_G_ID, itemRoom.getGId());
        values.put(TableRoom.C_ROOM_NAME, itemRoom.getName());
        values.put(TableRoom.C_ROOM_LEVEL, itemRoom.getLevel());
        values.put(TableRoom.C_ROOM_LINK1, itemRoom.getLink1());
        values.put(TableRoom.C_ROOM_LINK2, itemRoom.getLink2());
        values.put(TableRoom.C_ROOM_TYPE, itemRoom.getType());
        values.put(TableRoom.C_ROOM_RECENT, itemRoom.getRecent());
        return values;
    }

    private ContentValues transformItemToContentValues(BuildingItem itemBuilding) {
        // Position and outline are stored as text through getGPSString and getUmrissString, the
        // same format setGPS and setUmriss read back.
        ContentValues values = new ContentValues();
        values.put(TableRoom.C_BUILDING_G_ID, itemBuilding.getGId());
        values.put(TableRoom.C_BUILDING_KTXT, itemBuilding.getKTxt());
        values.put(TableRoom.C_BUILDING_LTXT, itemBuilding.getLTxt());
        values.put(TableRoom.C_BUILDING_PLZ, itemBuilding.getPlz());
        values.put(TableRoom.C_BUILDING_STRASSE, itemBuilding.getStrasse());
        values.put(TableRoom.C_BUILDING_ORT, itemBuilding.getOrt());
        values.put(TableRoom.C_BUILDING_GPS, itemBuilding.getGPSString());
        values.put(TableRoom.C_BUILDING_UMRISS, itemBuilding.getUmrissString());
        return values;
    }

    // GLOBAL
    public void replaceBuildings(ArrayList<BuildingItem> listBuildings) {
        // g_ID is the primary key of the building table, so replace overwrites a stored building
        // and inserts a new one; an empty list writes nothing.
        for (int i = 0; i < listBuildings.size(); i++) {
            // Neue Daten erzeugen
            ContentValues values = transformItemToContentValues(listBuildings.get(i));
            // Datensatz einfügen
            db.replace(TableRoom.TABLE_BUILDING, null, values);
        }
    }

    // RETURN
    public BuildingItem getBuilding(Integer g_ID) {
        // Stays null when no row has this g_ID; since g_ID is the primary key, at most one row can
        // match.
        BuildingItem buildingItem = null;
        Cursor cursor = db.query(TableRoom.TABLE_BUILDING, null, TableRoom.C_BUILDING_G_ID + " = " + g_ID, null, null, null, null);
        if (cursor.moveToFirst()) {
            buildingItem = transformCursorToItemBuilding(cursor);
        }
        cursor.close();

        return buildingItem;
    }

    public ArrayList<BuildingItem> getAllBuildings() {
        ArrayList<BuildingItem> listBuildings = new ArrayList<>();
        // Every building, ordered by ktxt ascending; an empty table gives an empty list, never
        // null.
        Cursor cursor = db.query(TableRoom.TABLE_BUILDING, null, null, null, null, null, TableRoom.C_BUILDING_KTXT + " ASC");

        while (cursor.moveToNext()) {
            BuildingItem itemBuilding = transformCursorToItemBuilding(cursor);
            listBuildings.add(itemBuilding);
        }

        cursor.close();

        return listBuildings;
    }

    public ArrayList<RoomItem> getHistoryRooms() {
        ArrayList<RoomItem> listRooms = new ArrayList<>();
        // Only rooms stamped by replaceRoom (recent above 0) qualify, newest stamp first, at most
        // 10 rows; for example, stamps 1 to 12 return rooms 12 down to 3.
        Cursor cursor = db.query(TableRoom.TABLE_ROOM, null, TableRoom.C_ROOM_RECENT + " > 0", null, null, null, TableRoom.C_ROOM_RECENT + " DESC", "10");

        while (cursor.moveToNext()) {
            RoomItem itemRoom = transformCursorToItemRoom(cursor);
            // One extra query per room; the building stays null if its g_ID has no building row.
            itemRoom.setBuilding(getBuilding(itemRoom.getGId()));
            listRooms.add(itemRoom);
        }

        cursor.close();

        return listRooms;
    }

    public void replaceRoom(RoomItem itemRoom) {
        // Highest "recent" value so far + 1 marks this room as most recent
        Cursor cursor = db.query(TableRoom.TABLE_ROOM, null, null, null, null, null, TableRoom.C_ROOM_RECENT + " DESC", null);
        // Example: stored stamps 4 and 9 give this room 10; an empty table gives 1.
        if (cursor.moveToFirst())
            itemRoom.setRecent(cursor.getInt(cursor.getColumnIndex(TableRoom.C_ROOM_RECENT)) + 1);
        else
            itemRoom.setRecent(1);
        cursor.close();

        // Neue Daten erzeugen
        ContentValues values = transformItemToContentValues(itemRoom);

        // r_ID is the primary key, so opening a stored room again replaces its row with the new
        // stamp and moves it to the top of getHistoryRooms instead of adding a duplicate.
        db.replace(TableRoom.TABLE_ROOM, null, values);
    }
}
