/*
 * Imports one course found in a search into the timetable provider. onPreExecute hides the plus
 * button and announces the import. doInBackground posts the course id and inserts one course row
 * from the first data element. It then inserts one appointment row per entry of its termin array,
 * each linked to the new course row and to a rhythm id looked up by name. Any exception in that
 * work deletes the course row if it was inserted and yields false. onPostExecute reports the
 * outcome and shows the plus button again only on failure.
 */
package de.mimetor.campusapp._util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.provider.StundenplanContract;
import de.mimetor.campusapp.stundenplan.AppDate;
import de.mimetor.campusapp.stundenplan.AppTime;
import de.mimetor.campusapp.stundenplan.Ergebnis;

import org.json.JSONArray;
import org.json.JSONObject;

public class Task_ImportVeranstaltung extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private ContentResolver resolver;
    private Ergebnis mErgebnis;
    /**
     * Both inserts share one ContentValues. After the course insert it is cleared and the course
     * reference is put once. Each loop pass then overwrites the same appointment keys before
     * inserting.
     */
    private ContentValues values = new ContentValues();
    private Uri uri;
    private ImageView mImageViewPlus;

    public Task_ImportVeranstaltung(Context con, Ergebnis e, ImageView plus) {
        mContext = con;
        mErgebnis = e;
        mImageViewPlus = plus;
        resolver = mContext.getContentResolver();
    }

    @Override
    protected void onPreExecute() {
        mImageViewPlus.setVisibility(View.INVISIBLE);
        Toast.makeText(mContext, "Veranstaltung " + mErgebnis.getName() + " wird importiert...",
                Toast.LENGTH_SHORT).show();

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        JSONArray jArr;
        JSONObject job;

        try {
            // Hole aus dem Web alle Informationen zur Veranstaltung günstigerwiese nur einen Fetch
            String url = "ca/event/getevent/";
            // The id is sent as a JSON string inside a one-element array.
            String content = String.format("[{\"vid\":\"%s\"}]", mErgebnis.getHislsf_ID());
            Log.d("camp_stpl", "Task_ImportVeranstaltung: " + url);

            // A null response makes the next line throw a NullPointerException. The catch below
            // turns that into false, with nothing inserted.
            JSONObject json = Functions.FunctionsJSON.postJSONfromURL(url, content);

            // Lade data
            jArr = json.getJSONArray("data");
            // Only the first element of data is read, and below only the first entry of
            // veranstaltung.
            job = jArr.getJSONObject(0);

            // Lade Veranstaltung
            JSONArray jArrV = job.getJSONArray("veranstaltung");
            JSONObject jobV = jArrV.getJSONObject(0);
            long hislsf_id = jobV.getLong("veranstaltung_ID");
            String name = jobV.getString("dtxt");


            // Importiere die Veranstaltung in die  Datenbank
            values.clear();
            values.put("name", name);
            values.put("hislsf", hislsf_id);
            // The course row is inserted before any appointment. If the loop later throws, that
            // row is deleted again, as a course is deleted in the timetable.
            uri = resolver.insert(StundenplanContract.Veranstaltung.CONTENT_URI, values);

            // Lade die Termine unter einem Veranstaltungs Objekt
            values.clear();
            // The last path segment of the URI returned by the course insert is stored as the
            // appointment's course reference.
            values.put("veranstaltungid",
                    uri.getLastPathSegment());
            JSONArray jArrT = job.getJSONArray("termin");


            for (int i = 0; i < jArrT.length(); i++) {
                JSONObject jobT = jArrT.getJSONObject(i);
                AppDate beginnDatum = AppDate.parseAppDate(jobT.getString("beginDatum"));
                AppDate endeDatum = AppDate.parseAppDate(jobT.getString("endeDatum"));
                AppTime beginnUhrzeit = AppTime.parseAppTime(jobT.getString("beginUhrzeit"));
                AppTime endeUhrzeit = AppTime.parseAppTime(jobT.getString("endeUhrzeit"));
                String rhythmus = jobT.getString("rhythmus");
                JSONObject jobR = jobT.getJSONObject("raum");
                long raum_id = jobR.getLong("r_ID");
                String raum = jobR.getString("g_ktxt") + " " + jobR.getString("ktxt");

                // Suche den Rhythmus
                Cursor c = resolver.query(StundenplanContract.Rhythmus.CONTENT_URI,
                        new String[]{"rhythmusid"},
                        "rhythmus = ?",
                        new String[]{rhythmus}, null);
                int rhythmus_id = -1; // wenn keine Rückgabe dann bleibt rhythmus_id = -1
                if (c.moveToFirst()) {
                    // If several rhythm rows share the name, the first one returned is used.
                    rhythmus_id = c.getInt(c.getColumnIndex("rhythmusid"));
                }
                c.close();

                // Füge den Termin in die Datenbank
                values.put("beginn", beginnUhrzeit.toString());
                values.put("ende", endeUhrzeit.toString());
                values.put("beginndatum", beginnDatum.toString());
                values.put("endedatum", endeDatum.toString());
                values.put("raum", raum);
                values.put("raumid", raum_id);
                // No person is imported, so every appointment gets an empty person name and person
                // id -1.
                values.put("person", "");
                values.put("personid", -1);
                values.put("rhythmusid", rhythmus_id);

                resolver.insert(StundenplanContract.Termin.CONTENT_URI, values);
            }

        } catch (Exception e) {
            // Catching Exception covers missing JSON keys, a null response and any exception
            // thrown by the date and time parsers or by the provider.
            Log.d("camp", "Die Veranstaltung (" + mErgebnis.getName() + ") ist nicht vollständig korrekt eingepflegt und kann nicht importiert werden.");
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            Toast.makeText(mContext, "Veranstaltung " + mErgebnis.getName() + " erfolgreich importiert.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "Veranstaltung " + mErgebnis.getName() + " import fehlgeschlagen.", Toast.LENGTH_LONG).show();
            // The plus button was hidden in onPreExecute. Showing it again lets the user start
            // another import.
            mImageViewPlus.setVisibility(View.VISIBLE);
        }

        super.onPostExecute(result);
    }


}
