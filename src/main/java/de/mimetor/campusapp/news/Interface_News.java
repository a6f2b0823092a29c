/*
 * Static helpers behind the news screens: they parse server JSON into Item_News objects, store
 * them in the local news table while skipping duplicates, delete old rows, and read rows back for
 * the list and the details view. Each database helper opens its own DbHelper_News on
 * MainActivity.sActivity and closes it at the end. Timestamps are stored and parsed as 'yyyy-MM-dd
 * HH:mm:ss' and reformatted for display. The static fields are shared state: news_show is the back
 * stack of opened IDs, days and minutes set retention and refresh intervals, and webview_content
 * holds the HTML the details view renders.
 */
package de.mimetor.campusapp.news;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp._item.Item_News;
import de.mimetor.campusapp._util.DbHelper_News;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interface_News {

    /**
     * Back stack of opened news IDs; the last entry is the item the details view shows.
     */
    public static ArrayList<Integer> news_show = new ArrayList<Integer>();
    /**
     * Retention in days: older rows are deleted by deleteOldNews, and getLastUpdated never returns
     * a time before this cutoff.
     */
    public static Integer days = 10;
    /**
     * Minimum number of minutes between automatic refreshes, checked by refreshDate.
     */
    public static Integer minutes = 30;

    /**
     * Web HTML for the item in the details view; null or empty means the item's stored content is
     * shown.
     */
    public static String webview_content = null;

    //UTIL - NEWS

    public static Item_News parseNews(JSONArray data, Integer position) {
        // Builds the item at position in data with the next free ID: the highest stored n_ID plus
        // one, or 0 for an empty table. Because the ID comes from the database, two calls with no
        // databaseNews insert between them return the same ID. ebene1 is lowercased with the
        // default locale, ebene2 is left empty, and a missing JSON field makes the result null.
        Item_News news = null;

        try {

            // GET JSONObject
            JSONObject job = data.getJSONObject(position);

            // CREATE NEW ID
            Integer n_ID = 0;

            // FETCH LAST ID
            DbHelper_News dbHelper = new DbHelper_News(MainActivity.sActivity);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            //QUERY
            Cursor cursor = db.query("news", null, null, null, null, null, "n_ID DESC", null);

            if (cursor.moveToFirst()) {

                // ADD ID + 1
                n_ID = cursor.getInt(cursor.getColumnIndex("n_ID")) + 1;
            }

            // DATABASE CLOSE
            cursor.close();
            db.close();
            dbHelper.close();

            // CREATE New
            news = new Item_News(n_ID, job.getString("title"), job.getString("author"), job.getString("updated"),
                    job.getString("content"), job.getString("link"),
                    job.getString("ebene1").toLowerCase(Locale.getDefault()), "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return news;
    }

    /**
     * Inserts the item unless a row already has the same title and updated value, or the same
     * link. A re-fetched item whose link is already stored is therefore skipped even if its title
     * changed. sqlEscapeString quotes each value, so text containing apostrophes still forms a
     * valid clause.
     */
    public static void databaseNews(Item_News news) {

        DbHelper_News dbHelper = new DbHelper_News(MainActivity.sActivity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //WHERE
        Cursor cursor = db.query("news", null, "(title = " + DatabaseUtils.sqlEscapeString(news.getTitle()) + " AND " + "updated = " + DatabaseUtils.sqlEscapeString(news.getUpdated()) + ") OR link = " + DatabaseUtils.sqlEscapeString(news.getLink()), null, null, null, null, null);

        //ADD IF NOT STORED YET
        if (!cursor.moveToFirst()) {

            //ADD
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("n_ID", news.getN_ID());
            cv.put("title", news.getTitle());
            cv.put("author", news.getAuthor());
            cv.put("updated", news.getUpdated());
            cv.put("content", news.getContent());
            cv.put("link", news.getLink());
            cv.put("ebene1", news.getEbene1());
            cv.put("ebene2", news.getEbene2());

            db.insert("news", null, cv);
        }

        cursor.close();
        db.close();
        dbHelper.close();
    }

    /**
     * Stores fetched web content on the row with this ID; when no row matches, nothing changes.
     */
    public static void databaseNewsContent_Web(Integer n_ID, String content_web) {

        DbHelper_News dbHelper = new DbHelper_News(MainActivity.sActivity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put("content_web", content_web);

        //UPDATE
        db.update("news", cv, "n_ID = " + n_ID, null);

        //CLOSING
        db.close();
        dbHelper.close();
    }

    // REFRESH
    public static Boolean refreshDate() {

        // Returns true, and saves the current time as news_updated, only when the last stored
        // refresh lies more than minutes ago. With a last refresh at 10:00 and the time now 10:45,
        // the cutoff is 10:15, so the result is true and 10:45 is saved; at 10:20 the cutoff is
        // 9:50 and the result is false. An unparsable setting becomes the current time in toDate,
        // which gives false.
        Date last_refresh = toDate(Functions.getSetting("news_updated"));

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        Date date = c.getTime();

        c.add(Calendar.MINUTE, -minutes); //minus number would decrement the minutes
        Date date_minutes = c.getTime();

        Functions.FunctionsDebug.log(null, formatDate(last_refresh) + " BEFORE " + formatDate(date_minutes) + "?");

        // IF REFRESH NEEDED
        if (last_refresh.before(date_minutes)) {

            // Saved before returning so the next check measures a full interval from now, in the
            // pattern toDate reads.
            Functions.setSetting("news_updated", formatDate(date));
            return true;

        } else {
            return false;
        }
    }

    //FORMAT

    public static String formatDate(String string) {
        // Turns a stored timestamp into 'dd.MM.yyyy HH:mm' for display, dropping the seconds.
        SimpleDateFormat sdf_out = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        return sdf_out.format(toDate(string));
    }

    public static String formatDate(Date date) {
        // Produces the stored pattern, so the result can be read back by toDate.
        SimpleDateFormat sdf_out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf_out.format(date);
    }

    public static String formatDay(String string) {
        // Section header text: the full weekday name, day of month and full month name in the
        // device locale.
        SimpleDateFormat sdf_out = new SimpleDateFormat("EEEE dd. MMMM", Locale.getDefault());
        return sdf_out.format(toDate(string));
    }

    public static Date toDate(String string) {

        // On a parse error the Calendar keeps its initial value, so the current time is returned
        // rather than null. DateFormat.parse(String) need not consume the whole text, so anything
        // after the seconds is ignored.
        SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Calendar c = Calendar.getInstance();

        try {

            c.setTime(sdf_in.parse(string));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return c.getTime();
    }

    // DELETE News
    public static void deleteOldNews() {

        // Deletes each row whose updated time, with a '+00:00' suffix removed, is earlier than now
        // minus days. With days = 10, a row from eleven days ago is removed and one from nine days
        // ago is kept.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        c.add(Calendar.DATE, -days); //minus number would decrement the days
        Date date_days = c.getTime();

        DbHelper_News dbHelper = new DbHelper_News(MainActivity.sActivity);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        //QUERY
        Cursor cursor = db.query("news", null, null, null, null, null, "updated DESC", null);

        while (cursor.moveToNext()) {

            Date date_db = Interface_News.toDate(cursor.getString(cursor.getColumnIndex("updated")).replace("+00:00", ""));

            if (date_db.before(date_days)) {

                Integer last = cursor.getInt(cursor.getColumnIndex("n_ID"));

                // DELETE
                db.delete("news", "n_ID = " + last, null);
            }
        }

        //CLOSING
        cursor.close();
        db.close();
        dbHelper.close();
    }

    // LAST UPDATED
    // #######

    // GET LAST UPDATED
    public static String getLastUpdated() {

        // Gives the start time for the next fetch: the updated value of the row with the highest
        // n_ID, which parseNews makes the latest inserted, moved up to now minus days if it is
        // older. An empty table also yields that cutoff, in the stored pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Calendar c = Calendar.getInstance();

        // DATE MIN
        String updated = null;
        Date date_db = null;

        DbHelper_News dbHelper = new DbHelper_News(MainActivity.sActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //QUERY
        Cursor cursor = db.query("news", null, null, null, null, null, "n_ID DESC", null);

        if (cursor.moveToFirst()) {

            // The '+00:00' suffix is stripped both for parsing and in the returned string.
            updated = cursor.getString(cursor.getColumnIndex("updated")).replace("+00:00", "");
            date_db = Interface_News.toDate(updated);
        }

        // OLDEST DATE ALLOWED
        c.setTime(new Date());
        c.add(Calendar.DATE, -days); //minus number would decrement the days
        Date date_days = c.getTime();

        // updated is tested first, so date_db is read only when a row was found.
        if (updated == null || date_db.before(date_days)) {

            updated = sdf.format(date_days);
        }

        cursor.close();
        db.close();
        dbHelper.close();

        return updated;
    }

    //DATABASE

    public static ArrayList<Item_News> getNews() {

        // Reads every row with the newest updated value first, the order getNewsDB's day headers
        // depend on. content_web is not loaded here; only getNewsDetails sets it.
        ArrayList<Item_News> news_list = new ArrayList<Item_News>();

        DbHelper_News dbHelper = new DbHelper_News(MainActivity.sActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //QUERY
        Cursor cursor = db.query("news", null, null, null, null, null, "updated DESC", null);

        while (cursor.moveToNext()) {

            if (cursor.getCount() != 0) {

                Item_News news;

                news = new Item_News(cursor.getInt(cursor.getColumnIndex("n_ID")), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("author")), cursor.getString(cursor.getColumnIndex("updated")), cursor.getString(cursor.getColumnIndex("content")), cursor.getString(cursor.getColumnIndex("link")), cursor.getString(cursor.getColumnIndex("ebene1")), cursor.getString(cursor.getColumnIndex("ebene2")));

                //ADD LIST
                news_list.add(news);
            }
        }

        cursor.close();
        db.close();
        dbHelper.close();

        return news_list;
    }

    public static Item_News getNewsDetails(Integer n_ID) {

        // Returns the row with this ID including its content_web, or null when no row matches.
        Item_News news = null;

        DbHelper_News dbHelper = new DbHelper_News(MainActivity.sActivity);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //QUERY
        Cursor cursor = db.query("news", null, "n_ID = " + n_ID, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            news = new Item_News(n_ID, cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("author")), cursor.getString(cursor.getColumnIndex("updated")), cursor.getString(cursor.getColumnIndex("content")), cursor.getString(cursor.getColumnIndex("link")), cursor.getString(cursor.getColumnIndex("ebene1")), cursor.getString(cursor.getColumnIndex("ebene2")));

            // ADD CONTENT WEB
            news.setContent_Web(cursor.getString(cursor.getColumnIndex("content_web")));
        }

        cursor.close();
        db.close();
        dbHelper.close();

        return news;
    }
}
