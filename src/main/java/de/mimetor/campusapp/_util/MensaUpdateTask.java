package de.mimetor.campusapp._util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp.mensa.Fragment_MensaDay;
import de.mimetor.campusapp.mensa.MensaDayPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the mensa SQLite tables from the server. A refresh runs only when the current hour
 * (counted from 1970) differs from the stored one, or when sForce is set. The Boolean result is
 * always false.
 */
public class MensaUpdateTask extends AsyncTask<Boolean, Integer, Boolean> {

    private Context mContext;
    private long mEstimatedTime;
    long mStartTime;
    private JSONObject mJSON;
    private int mLastUpdated;
    private int mType;

    // Importand for UI Updates
    private boolean reload;
    /**
     * This flag is static and shared by every instance. Set it before execute() to skip the hour
     * check once. onPostExecute clears it.
     */
    public static boolean sForce = false;

    /**
     * The constructor
     * @param con the current application context
     * @param type flag for forcing. 1 updates agg_table, 0 updates all tables
     */
    public MensaUpdateTask(Context con, int type) {
        mContext = con;
        mType = type;
        this.reload = false;
    }

    /**
     * Same as the two-argument constructor. With reload true, the mensa day fragment is replaced
     * after the run.
     */
    public MensaUpdateTask(Context con, int type, boolean reload) {
        mContext = con;
        mType = type;
        this.reload = reload;
    }

    /**
     * Without a connection, progress 3 is published and onProgressUpdate ignores it. No table is
     * touched, but getDays still runs.
     */
    @Override
    protected Boolean doInBackground(Boolean... onlyOnReload) {
        if(!Functions.FunctionsDevice.hasConnection()){
            publishProgress(3);
        }
        else{
            mStartTime = System.currentTimeMillis();
            DbHelper_Mensa dbHelper = new DbHelper_Mensa(mContext);

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Get time of last updated
            Cursor c = db.rawQuery("SELECT * FROM AppData", null);
            c.moveToFirst();
            // The first column of the first AppData row holds the hour of the last update, written
            // by updateMasterData. This assumes AppData has at least one row.
            mLastUpdated = c.getInt(0);
            c.close();
            // The hours are counted from 1970, so the date counts too. For example, a last update
            // at 14:10 skips a refresh at 14:50 but not at 15:05, nor at 14:00 on a later day.
            Time time = new Time();
            time.setToNow();

            // Noch nichts aktualisieren
            if(Math.abs(time.toMillis(false) / 3600000 - mLastUpdated) <= 0 && !sForce){
                // Update sagen
                publishProgress(0);

                // Wenn reload dann vorjedem fall frisch laden
                if(reload) {
                    // This replaces the fragment in the no-refresh path. onPostExecute replaces it
                    // again when reload is set.
                    MensaDayPicker.getDays();
                    Functions.FunctionsFragment.replace(Functions.FunctionsFragment.get(), new Fragment_MensaDay());
                }
            }
            // Jetzt zeugs aktualisieren
            else {
                // Update sagen!
                publishProgress(1);

                // Type 0 refreshes days, ratings and master data. Master data goes last because it
                // writes the lastUpdate hour. Type 1 refreshes ratings only and leaves the hour
                // unchanged. Any other type refreshes nothing, although the updating toast was
                // already shown.
                switch (mType){
                    case 0: // Alle
                        updateDayTable(db, dbHelper);
                        updateAggTable(db, dbHelper);
                        updateMasterData(db, dbHelper);
                        break;

                    case 1: // Ratings
                        updateAggTable(db, dbHelper);
                        break;

                    default:
                        break;
                }
            }
            // The database is closed on both paths, whether or not a refresh ran.
            db.close();
            dbHelper.close();
        }

        // Reload MensaDayPicker and change list if needed
        MensaDayPicker.getDays();

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result){
        Time time = new Time();
        time.setToNow();

        // Wenn update, dann zeit schätzen
        if (Math.abs(time.toMillis(false) / 3600000 - mLastUpdated) > 0 || sForce)  {
            mEstimatedTime = System.currentTimeMillis() - mStartTime;
        }

        // This is cleared after every run, including offline ones, so one forced run never carries
        // over to later tasks.
        sForce = false;

        if(reload) {
            Functions.FunctionsFragment.replace(Functions.FunctionsFragment.get(), new Fragment_MensaDay());
        }
    }

    @Override
    protected void onProgressUpdate(Integer... status){
        // Only status 1 (refresh starting) shows a toast. Statuses 0 and 3 are silent.
        if(status[0] == 1) {
            Toast.makeText(mContext, MainActivity.sActivity.getResources().getString(R.string.mensa_message_updating), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces AggTable with the aggregated ratings from the server.
     */
    private void updateAggTable (SQLiteDatabase db, DbHelper_Mensa dbHelper){
        mJSON = Functions.FunctionsJSON.getJSONfromURL("ca/mensa/get_allratings");

        // Get JSON from ->LINK<- and safe it in DB
        try {
            JSONArray jArr;
            // A null download makes this throw NullPointerException. The catch below logs it as a
            // connection error, and no DELETE runs.
            jArr = mJSON.getJSONArray("data");

            db.beginTransaction();
            db.execSQL("DELETE FROM AggTable");

            // Binding is positional: meal_id, aggPortion, aggOptik, aggGeschmack, aggGesamt,
            // count. This order must match the column order of AggTable.
            String sqlInsert = "INSERT INTO AggTable VALUES(?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sqlInsert);

            for (int i = 0; i < jArr.length(); i++) {
                JSONObject job = jArr.getJSONObject(i);

                // One compiled statement is reused for every row, so old bindings are cleared
                // first.
                statement.clearBindings();
                statement.bindLong(1, job.getInt("meal_id"));
                statement.bindLong(2, job.getInt("aggPortion"));
                statement.bindLong(3, job.getInt("aggOptik"));
                statement.bindLong(4, job.getInt("aggGeschmack"));
                statement.bindLong(5, job.getInt("aggGesamt"));
                statement.bindLong(6, job.getInt("count"));

                statement.execute();
            }
            // If any getInt throws, this line is skipped and endTransaction rolls back the
            // delete and the inserted rows, so the old rows stay.
            db.setTransactionSuccessful();
            // Debug
            Log.d("debugSQL", "AGGTABLE READY");

        } catch (JSONException e) {
            Log.e("camp", "Error getting JSONArray from parsed AggTable Table");
            e.printStackTrace();
        }
        catch (NullPointerException e){
            Log.e("camp", "Error getting internet connection");
        }
        finally {
            // An exception before beginTransaction, such as a null JSON or a missing "data" key,
            // leaves no transaction open.
            if(db.inTransaction()){
                db.endTransaction();
            }
        }
    }

    /**
     * Replaces MasterData with all meals, then records the current hour in AppData.
     */
    private void updateMasterData (SQLiteDatabase db, DbHelper_Mensa dbHelper){
        mJSON = Functions.FunctionsJSON.getJSONfromURL("ca/mensa/get_allmeals");

        // Get JSON from ->LINK<- and safe it in DB
        try {
            JSONArray jArr;
            jArr = mJSON.getJSONArray("data");

            db.beginTransaction();
            db.execSQL("DELETE FROM MasterData");

            String sqlInsert = "INSERT INTO MasterData VALUES(?,?,?,?,?,?,?);";
            SQLiteStatement statement = db.compileStatement(sqlInsert);

            for (int i = 0; i < jArr.length(); i++) {
                JSONObject job = jArr.getJSONObject(i);

                statement.clearBindings();
                statement.bindLong(1, job.getInt("id"));
                statement.bindString(2, job.getString("name"));
                statement.bindString(3, job.getString("cat"));
                statement.bindLong(4, job.getInt("ppHg"));
                statement.bindString(5, job.getString("category"));
                statement.bindString(6, job.getString("zusatz"));
                statement.bindString(7, job.getString("beilage"));

                statement.execute();
            }

            // Set the time of the updated
            Time time = new Time();
            time.setToNow();
            // The hour (counted from 1970) is written with the meals, so a failed fetch or parse
            // leaves the old one and the next run refreshes again.
            db.execSQL("UPDATE AppData SET lastUpdate = ?", new Object[] { time.toMillis(false) / 3600000 });
            db.setTransactionSuccessful();

        } catch (JSONException e) {
            Log.e("camp", "Error getting JSONArray from parsed MasterData Table");
            e.printStackTrace();
        }
        catch (NullPointerException e){
            Log.e("camp", "Error getting internet connection");
        }
        finally {
            if(db.inTransaction()){
                db.endTransaction();
            }
        }

        // Debug
        Log.d("debugSQL", "MASTERDATA READY");
    }

    /**
     * Replaces DayTable with the served days. The three prices are stored as strings, exactly as
     * received.
     */
    private void updateDayTable (SQLiteDatabase db, DbHelper_Mensa dbHelper){
        mJSON = Functions.FunctionsJSON.getJSONfromURL("ca/mensa/get_alldays");

        // Get JSON from ->LINK<- and safe it in DB
        try {
            JSONArray jArr;
            jArr = mJSON.getJSONArray("data");

            db.beginTransaction();
            db.execSQL("DELETE FROM DayTable");

            String sqlInsert = "INSERT INTO DayTable VALUES(?,?,?,?,?,?,?)";
            SQLiteStatement statement = db.compileStatement(sqlInsert);

            for (int i = 0; i < jArr.length(); i++) {
                JSONObject job = jArr.getJSONObject(i);

                statement.clearBindings();
                statement.bindLong(1, job.getInt("meal_id"));
                statement.bindString(2, job.getString("date"));
                statement.bindString(3, job.getString("dayName"));
                statement.bindLong(4, job.getInt("week"));
                statement.bindString(5, job.getString("priceStudent"));
                statement.bindString(6, job.getString("priceStaff"));
                statement.bindString(7, job.getString("priceGuest"));

                statement.execute();
            }
            db.setTransactionSuccessful();

            // Debug
            Log.d("debugSQL", "DAYTABLE READY");

        } catch (JSONException e) {
            Log.e("camp", "Error getting JSONArray from parsed DayTable Table");
            e.printStackTrace();
        }
        catch (NullPointerException e){
            Log.e("camp", "Error getting internet connection");
        }
        finally {
            if(db.inTransaction()){
                db.endTransaction();
            }
        }
    }
}
