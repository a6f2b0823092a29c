/*
 * Turns one server JSON person record into an Item_Person and keeps a local copy of persons in the
 * person, institution, details, room and secretariat tables. parsePerson builds the object, adding
 * the stored favorite and recent values. updatePerson writes it, getPerson and getPersonDetails
 * read it back, and deletePerson removes it. The recent column works as a counter: each save sets
 * it to one more than the highest stored value, and lists sort by it. Every method opens and
 * closes its own DbHelper_Person on MainActivity.sActivity, so that activity must be set before
 * any call.
 */
package de.mimetor.campusapp.person;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._item.BuildingItem;
import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp._util.DbHelper_Person;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interface_Person {
    /**
     * Search results shared across screens; findPerson and setPerson look up and replace entries
     * here by p_ID.
     */
    public static ArrayList<Item_Person> person_search = new ArrayList<Item_Person> ();
    public static String person_searchterm;
    public static ArrayList<Integer> person_show = new ArrayList<Integer> ();
    public static Boolean person_select = false;
    public static Item_Person person_return;
    
    public static Integer config_search_count = 20;
    /**
     * Row limit for the recent list that getPerson option 2 returns.
     */
    public static Integer config_recent_count = 5;
    /**
     * String.matches needs the whole input to match: one to three words, each a letter followed by
     * at least two letters, underscores, dots or hyphens, with optional whitespace after each
     * word. For example, "Meier" passes and "Li" fails.
     */
    public static String config_regex = "([A-Za-z]+[A-Za-z_\\.-]{2,}[\\s]?){1,3}";
    
    /**
     * Returns null when the JSON is malformed, or when index is outside the array, since both
     * raise JSONException. A room whose building is not found throws a plain Exception, which
     * reaches the caller.
     */
    public static Item_Person parsePerson(JSONArray personArray, Integer index) throws Exception {
	JSONArray jArr;
	JSONObject job;
	
	Item_Person person = null;
	
	try {
	    Integer p_ID, e_ID, s_ID, r_ID, g_ID;
	    String title, first_name, last_name, gender, phone, email, 
	    	name, level, room, type_dtxt, dtxt,
	    	hyperlink, fax, s_title, s_first_name, s_last_name, s_phone;
	    ArrayList<Integer> list_e_IDs = new ArrayList<Integer>();
	    ArrayList<Integer> list_r_IDs = new ArrayList<Integer>();
	    Integer favorite = 0;
	    Integer recent = 0;
	    
	    // Get JSONObject at the given index
	    JSONObject jObj = personArray.getJSONObject(index);
		
	    // Parsing
	    
	    // personal
	    jArr = jObj.getJSONArray("personal");
	    // Only the first entry of the personal array is read.
	    job = jArr.getJSONObject(0);
		    
	    p_ID = job.getInt("p_ID");
	    title = job.getString("akadgrad").trim();
	    first_name = job.getString("vorname").trim();
	    last_name = job.getString("nachname").trim();
	    gender = job.getString("geschlecht");
	    
	    // Database
	    DbHelper_Person dbHelper = new DbHelper_Person(MainActivity.sActivity);
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    Cursor cursor;
	    // A person with no stored row keeps favorite and recent at 0.
	    cursor = db.query("person", null, "p_ID = " + p_ID, null, null, null, null, null);
	    if (cursor.moveToFirst()) {
		favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
		recent = cursor.getInt(cursor.getColumnIndex("recent"));
	    }
	    cursor.close();
	    db.close();
	    dbHelper.close();
	    
	    person = new Item_Person(p_ID, title, first_name, last_name, gender, favorite, recent);
	    
	    // R_PEK
	    jArr = jObj.getJSONArray("R_PEK");
	    // Collects e_IDs in R_PEK order; the kontakt loop reads them back by the same index, so
	    // contacts are paired with institutions by position. A null e_ID keeps its place as 0, the
	    // e_ID of no institution.
	    for (int j = 0; j < jArr.length(); j++) {
		Boolean single = false;
		job = jArr.getJSONObject(j);
		
		Boolean skip = false;
			
		String temp;
			
		// org.json returns JSONObject.NULL for a JSON null, whose string form is "null"; such
		// entries add the e_ID 0.
		temp = String.valueOf(job.get("e_ID"));
		if (!temp.equals("null")) {
		    list_e_IDs.add(Integer.valueOf(temp));
		    if (single)
			list_e_IDs.add(Integer.valueOf(temp));
		    else
			skip = false;
		} else {
		    list_e_IDs.add(0);
		    skip = true;
		}
	    }			
	    
	    // einrichtung
	    jArr = jObj.getJSONArray("einrichtung");
	    for (int j = 0; j < jArr.length(); j++) {
		job = jArr.getJSONObject(j);
			
		if (job.length() != 0) {
		    e_ID = job.getInt("e_ID");
		    type_dtxt = job.getString("type_dtxt");
		    dtxt = job.getString("dtxt");
		
		    person.setInstitution(e_ID, type_dtxt, dtxt);
		}
	    }
		
	    // kontakt
	    jArr = jObj.getJSONArray("kontakt");
	    for (int j = 0; j < jArr.length(); j++) {
		job = jArr.getJSONObject(j);
			
		if (job.length() != 0) {
		    // Pairs this contact with the R_PEK e_ID at the same position. kontakt must not have
		    // more entries than R_PEK, or get throws IndexOutOfBoundsException.
		    e_ID = list_e_IDs.get(j);
		    JSONArray jArr_sekr = job.getJSONArray("sekr");
		    
		    for (int k = 0; k < jArr_sekr.length(); k++) {
			JSONObject job_sekr = jArr_sekr.getJSONObject(k);
			
			if (job_sekr.length() != 0) {
			    s_ID = job_sekr.getInt("p_ID");
			    s_title = job_sekr.getString("akadgrad");
			    s_first_name = job_sekr.getString("vorname");
			    s_last_name = job_sekr.getString("nachname");
			    s_phone = job_sekr.getString("telefon");
			    
			    // A secretariat entry that names the person themselves is dropped.
			    if (!s_ID.equals(p_ID))
				person.setSecretariat(e_ID, s_ID, s_title, s_first_name, s_last_name, s_phone);
			}
		    }
		    
		    email = job.getString("email");
		    phone = job.getString("telefon");
		    fax = job.getString("fax");
		    hyperlink = job.getString("hyperlink");

		    // One entry per kontakt object, 0 when raum is null or the object is empty, so the raum
		    // loop can map a room back to the e_ID at the same position.
		    room = String.valueOf(job.get("raum"));
		    // The raw value was checked against "null" first, so getInt runs only on a present
		    // room id.
		    list_r_IDs.add(room.equals("null") ? 0 : job.getInt("raum"));
		    
		    person.setDetails(e_ID, email, phone, fax, hyperlink);
		} else {
		    // Empty contacts still add a 0, so list_r_IDs stays aligned with list_e_IDs.
		    list_r_IDs.add(0);
		}
	    }
	    
	    // raum
	    jArr = jObj.getJSONArray("raum");
	    for (int j = 0; j < jArr.length(); j++) {
		job = jArr.getJSONObject(j);
			
		if (job.length() != 0) {
		    e_ID = 0;
		    r_ID = job.getInt("r_ID");
		    // Has no break, so the last matching position wins, and no match leaves e_ID 0.
		    // Example: list_r_IDs [0, 42] and list_e_IDs [7, 9] give room 42 the e_ID 9.
		    for (int k = 0; k < list_r_IDs.size(); k++) {
			if (list_r_IDs.get(k).equals(r_ID))
			    e_ID = list_e_IDs.get(k);
		    }
		    g_ID = job.getInt("g_ID");
		    name = job.getString("dtxt");
		    level = job.getString("geschoss");
		    BuildingItem building = CustomActivity.getDbRoom().getBuilding(g_ID);
		    if (building == null) throw new Exception();
			
		    person.setRoom(e_ID, r_ID, g_ID, name, building, level);		    
		}
	    }
	    
	} catch (JSONException e) {
		e.printStackTrace();
		person = null;
	}
	
	return person;
    }
    
    /**
     * A null favorite_boolean keeps the person's current favorite value. force deletes all stored
     * rows first, so the insert branch writes a fresh full copy. The same person object is
     * returned.
     */
    public static Item_Person updatePerson(Item_Person person, Boolean favorite_boolean, Boolean force) {
		Integer favorite = 0, recent = 1;
		
		if (favorite_boolean == null)
		    favorite = person.getFavorite();
		else
		    favorite = favorite_boolean ? 1 : 0;
	
		DbHelper_Person dbHelper = new DbHelper_Person(MainActivity.sActivity);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		// recent
		Cursor cursor_1 = db.query("person", null, null, null, null, null, null, null),
		       cursor_2 = null;
		// recent becomes the highest stored recent plus one, or stays 1 on an empty table.
		// Example: a top value of 7 makes this save 8.
		if (cursor_1.moveToFirst()) {
		    cursor_2 = db.query("person", null, null, null, null, null, "recent DESC", null);
		    if (cursor_2.moveToFirst() && cursor_2.getCount() != 0)
		    	recent = cursor_2.getInt(cursor_2.getColumnIndex("recent")) + 1;
		    cursor_2.close();
		}
		cursor_1.close();
		
		// Delete Person (if existing)
		if (force)
		    deletePerson(person.getPId());
		
		// PERSON
		Cursor cursor = db.query("person", null, "p_ID = " + person.getPId(), null, null, null, null, null);
		// A new person gets the person row and one row per institution, detail, room and
		// secretariat.
		if (!cursor.moveToFirst() && cursor.getCount() == 0) { /// Not in database
		    // Regular
		    cv.clear();
		    cv.put("p_ID", person.getPId());
		    cv.put("first_name", person.getFirstName());
		    cv.put("last_name", person.getLastName());
		    cv.put("title", person.getTitle());
		    cv.put("gender", person.getGender());
	
		    cv.put("favorite", favorite); // Favorite column value
		    cv.put("recent", recent); // Recent column value

		    db.insert("person", null, cv);
		    person.setFavorite(favorite);

		    // INSTITUTION
		    for (int i = 0; i < person.getInstitutionCount(); i++) {
			cv.clear();
			cv.put("p_ID", person.getPId());
			cv.put("e_ID", person.getInstitution(i).getEId());
			cv.put("type", person.getInstitution(i).getType());
			cv.put("name", person.getInstitution(i).getName());
	
			db.insert("institution", null, cv);
		    }

		    // DETAILS
		    for (int i = 0; i < person.getCount(); i++) {
			if (person.getListItem(i).isDetail()) {
			    cv.clear();
			    cv.put("p_ID", person.getPId());
			    cv.put("e_ID", person.getListItem(i).getDetail().getEId());
			    cv.put("type", person.getListItem(i).getDetail().getType());
			    cv.put("value", person.getListItem(i).getDetail().getValue());
	
			    db.insert("details", null, cv);
			    
			    /// ROOM
			} else if (person.getListItem(i).isRoom()) {
			    cv.clear();
			    cv.put("p_ID", person.getPId());
			    cv.put("e_ID", person.getListItem(i).getRoom().getEId());
			    cv.put("r_ID", person.getListItem(i).getRoom().getRId());
			    cv.put("name", person.getListItem(i).getRoom().getName());
			    cv.put("g_ID", person.getListItem(i).getRoom().getGId());
			    cv.put("level", person.getListItem(i).getRoom().getLevel());
	
			    db.insert("room", null, cv);
			    
			    /// SECRETARIAT
			} else if (person.getListItem(i).isSecretariat()) {
			    cv.clear();
			    cv.put("p_ID", person.getPId());
			    cv.put("e_ID", person.getListItem(i).getSecretariat().getEId());
			    cv.put("s_ID", person.getListItem(i).getSecretariat().getSId());
			    cv.put("title", person.getListItem(i).getSecretariat().getTitle());
			    cv.put("first_name", person.getListItem(i).getSecretariat().getFirstName());
			    cv.put("last_name", person.getListItem(i).getSecretariat().getLastName());
			    cv.put("phone", person.getListItem(i).getSecretariat().getPhone());
	
			    db.insert("secretariat", null, cv);
			}
		    }
		} else {

		    cv.clear();
		    if (favorite_boolean != null) {
			cv.put("favorite", favorite);
			person.setFavorite(favorite);
		    }
		    cv.put("recent", recent);
		    db.update("person", cv, "p_ID = " + person.getPId(), null);
		    person.setRecent(recent);
		}
		cursor.close();
		
		db.close();
		dbHelper.close();
		
		return person;
    }
    
    /**
     * Option 1 returns favorites. Option 2 returns non-favorites with a nonzero recent, capped at
     * config_recent_count. Both are newest first. Only 1 and 2 are handled; any other value leaves
     * cursor null. Only institutions are loaded, not details, rooms or secretariats.
     */
    public static ArrayList<Item_Person> getPerson(int option) {
	    ArrayList<Item_Person> person_list = new ArrayList<Item_Person>();
	    Cursor cursor = null;
	    
	    DbHelper_Person dbHelper = new DbHelper_Person(MainActivity.sActivity);
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    
	    switch (option) {
	    case 1: // FAVORITES
		cursor = db.query("person", null, "favorite = 1", null, null, null, "recent DESC", null);
		break;
	    case 2: // RECENT
		cursor = db.query("person", null, "favorite = 0 AND recent <> 0", null, null, null, "recent DESC", String.valueOf(config_recent_count));
		break;
	    }
	    
	    while (cursor.moveToNext() && cursor.getCount() != 0) {
	    	Integer   p_ID      = cursor.getInt(cursor.getColumnIndex("p_ID")),
	    			  favorite  = cursor.getInt(cursor.getColumnIndex("favorite")),
	    			  recent 	= cursor.getInt(cursor.getColumnIndex("recent"));
	    	String    title     = cursor.getString(cursor.getColumnIndex("title")),
	    			  first_name= cursor.getString(cursor.getColumnIndex("first_name")),
	    			  last_name = cursor.getString(cursor.getColumnIndex("last_name")),
	    			  gender    = cursor.getString(cursor.getColumnIndex("gender"));
	    	
	    	Item_Person person = new Item_Person(p_ID, title, first_name, last_name, gender, favorite, recent);
	    	
	    	// Extend
	    	Cursor cursor_2 = db.query("institution", null, "p_ID = " + p_ID, null, null, null, null, null);
		    while (cursor_2.moveToNext() && cursor_2.getCount() != 0) {
		    	Integer e_ID = cursor_2.getInt(cursor_2.getColumnIndex("e_ID"));
		    	String  type = cursor_2.getString(cursor_2.getColumnIndex("type")),
		    			name = cursor_2.getString(cursor_2.getColumnIndex("name"));
		    	
		    	person.setInstitution(e_ID, type, name);
		    }
		    cursor_2.close();
		    person_list.add(person);
	    }
	    cursor.close();
	    db.close();
	    dbHelper.close();
	    
	    return person_list;
    }
    
    public static Item_Person getPersonDetails(Integer p_ID) {
	    // Stays the empty Item_Person when no person row exists for p_ID.
	    Item_Person person = new Item_Person();
	    
	    DbHelper_Person dbHelper = new DbHelper_Person(MainActivity.sActivity);
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    
	    Cursor cursor = db.query("person", null, "p_ID = " + p_ID, null, null, null, null, null);
	    if (cursor.moveToNext()) {
	    	String  title     = cursor.getString(cursor.getColumnIndex("title")),
	    			first_name= cursor.getString(cursor.getColumnIndex("first_name")),
	    			last_name = cursor.getString(cursor.getColumnIndex("last_name")),
	    			gender    = cursor.getString(cursor.getColumnIndex("gender"));
	    	Integer favorite  = cursor.getInt(cursor.getColumnIndex("favorite")),
	    			recent	  = cursor.getInt(cursor.getColumnIndex("recent"));
	    	
	    	person = new Item_Person(p_ID, title, first_name, last_name, gender, favorite, recent);
	    }
	    cursor.close();
	    
	    Cursor cursor_1 = db.query("institution", null, "p_ID = " + p_ID, null, null, null, null, null);
	    while (cursor_1.moveToNext() && cursor_1.getCount() != 0) {
	    	Integer e_ID = cursor_1.getInt(cursor_1.getColumnIndex("e_ID"));
	    	String  type = cursor_1.getString(cursor_1.getColumnIndex("type")),
	    			name = cursor_1.getString(cursor_1.getColumnIndex("name"));
	    	
	    	person.setInstitution(e_ID, type, name);
	    }
	    cursor_1.close();
	    
	    Cursor cursor_2 = db.query("details", null, "p_ID = " + p_ID, null, null, null, null, null);
	    while (cursor_2.moveToNext() && cursor_2.getCount() != 0) {
	    	Integer e_ID  = cursor_2.getInt(cursor_2.getColumnIndex("e_ID"));
	    	String  type  = cursor_2.getString(cursor_2.getColumnIndex("type")),
	    			value = cursor_2.getString(cursor_2.getColumnIndex("value"));
	    	
	    	person.setDetail(e_ID, type, value);
	    }
	    cursor_2.close();
	    
	    Cursor cursor_3 = db.query("secretariat", null, "p_ID = " + p_ID, null, null, null, null, null);
	    while (cursor_3.moveToNext() && cursor_3.getCount() != 0) {
	    	Integer e_ID = cursor_3.getInt(cursor_3.getColumnIndex("e_ID")),
	    			s_ID = cursor_3.getInt(cursor_3.getColumnIndex("s_ID"));
	    	String  title = cursor_3.getString(cursor_3.getColumnIndex("title")),
	    			first_name = cursor_3.getString(cursor_3.getColumnIndex("first_name")),
	    			last_name = cursor_3.getString(cursor_3.getColumnIndex("last_name")),
	    			phone = cursor_3.getString(cursor_3.getColumnIndex("phone"));
	    			
	    	person.setSecretariat(e_ID, s_ID, title, first_name, last_name, phone);
	    }
	    cursor_3.close();
	    
	    Cursor cursor_4 = db.query("room", null, "p_ID = " + p_ID, null, null, null, null, null);
	    while (cursor_4.moveToNext() && cursor_4.getCount() != 0) {
	    	Integer e_ID = cursor_4.getInt(cursor_4.getColumnIndex("e_ID")),
	    			r_ID = cursor_4.getInt(cursor_4.getColumnIndex("r_ID")),
	    			g_ID = cursor_4.getInt(cursor_4.getColumnIndex("g_ID"));
	    	String  name = cursor_4.getString(cursor_4.getColumnIndex("name")),
	    			level = cursor_4.getString(cursor_4.getColumnIndex("level"));
	    	// Rooms whose building is not found are skipped here, whereas parsePerson throws for
	    	// them.
	    	BuildingItem building = CustomActivity.getDbRoom().getBuilding(g_ID);
	    	if (building != null)
	    		person.setRoom(e_ID, r_ID, g_ID, name, building, level);			
	    }
	    cursor_4.close();
	    
	    // Viewing details counts as a use: an existing person gets a new highest recent, and a
	    // missing one is inserted.
	    person = updatePerson(person, null, false);
	    
	    db.close();
	    dbHelper.close();
	    
	    return person;
    }

    /**
     * Clears the person and every child table for p_ID. updatePerson relies on this when force is
     * set.
     */
    public static void deletePerson(Integer p_ID) {
	DbHelper_Person dbHelper = new DbHelper_Person(MainActivity.sActivity);
	SQLiteDatabase db = dbHelper.getWritableDatabase();

	db.delete("person", "p_ID = " + p_ID, null);
	db.delete("details", "p_ID = " + p_ID, null);
	db.delete("room", "p_ID = " + p_ID, null);
	db.delete("secretariat", "p_ID = " + p_ID, null);
	db.delete("institution", "p_ID = " + p_ID, null);
	
	db.close();
	dbHelper.close();
    }
    
    /**
     * Returns the index of the first person_search entry with this p_ID, or null if there is none.
     */
    public static Integer findPerson(Integer p_ID) {
		Integer i_ID = null;
		
		for (int i = 0; i < person_search.size(); i++) {
		    if (p_ID.equals(person_search.get(i).getPId())) {
		    	i_ID = i;
		    	break;
		    }
		}
		
		return i_ID;
    }
    
    /**
     * Does nothing when p_ID is not in person_search.
     */
    public static void setPerson(Integer p_ID, Item_Person person) {
    	if (findPerson(p_ID) != null)
    		person_search.set(findPerson(p_ID), person);
    }

    /**
     * On a mismatch, shows the regex error toast before returning false.
     */
    public static Boolean validate(String search) {
		if (!search.matches(config_regex)) {
			Functions.FunctionsGUI.toast(null, Functions.FunctionsXML.string(R.string.general_error__regex));
			return false;
		}
		return true;
    }
}
