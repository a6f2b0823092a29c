/*
 * Runs a paged event search off the UI thread and feeds the results into a ListAdapter_Suche.
 * Before the search starts, the adapter shows a progress row. Each search string is posted as a
 * JSON query whose range is taken from the adapter's current count. Each returned entry is turned
 * into an Ergebnis. Afterwards, all results are added to the adapter and the progress row is
 * removed; an empty page marks the adapter as having found everything.
 */
package de.mimetor.campusapp._util;

import android.os.AsyncTask;
import android.util.Log;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.stundenplan.Ergebnis;
import de.mimetor.campusapp.stundenplan.ListAdapter_Suche;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_SearchVeranstaltung extends AsyncTask<String, Void, Ergebnis[]> {

	/**
	 * Page size: each query asks for this many entries past the current list position.
	 */
	private static int EXPECTED_RESULT_LENGTH = 20;
	private ListAdapter_Suche mListAdapter;

	public Task_SearchVeranstaltung(ListAdapter_Suche mListAdapter) {
		this.mListAdapter = mListAdapter;
	}

	@Override
	protected void onPreExecute() {
		mListAdapter.addSearchProgress();
	}

	@Override
	protected Ergebnis[] doInBackground(String... params) {

		ArrayList<Ergebnis> list = new ArrayList<>();

		for (int i = 0; i < params.length; i++) {
			JSONArray jArr = new JSONArray();

			String url = "ca/event/geteventsearch/";
			// The search term is quoted and escaped as a JSON string
			String content = String.format("[{\"search\":%s,\"range_min\":\"%s\",\"range_max\":\"%s\"}]", JSONObject.quote(params[i]),
					mListAdapter.getCount() - 1, mListAdapter.getCount() - 1 + EXPECTED_RESULT_LENGTH);

			Log.d("camp_stpl", "Task_SearchVeranstaltung: " + url);
			Log.d("camp_stpl", "Task_SearchVeranstaltung: " + content);

			JSONObject object = Functions.FunctionsJSON.postJSONfromURL(url, content);

			try {
				JSONObject jData;

				jArr = object.getJSONArray("data");

				// A page with no entries means the server has nothing further, so the adapter is
				// told not to ask again.
				if (jArr.length() == 0) {
					mListAdapter.setAllFound(true);
				}

				for (int j = 0; j < jArr.length(); j++) {
					jData = jArr.getJSONObject(j);
					
					Ergebnis e = extraxtFromJSONObject(jData);
					
					// Entries whose required fields are missing come back as null and are skipped
					// rather than added.
					if(e != null)
					list.add(e);
				}

			} catch (Exception e) {
				Log.i("camp", "Error getting JSONArray from URL");
			}

		}

		return list.toArray(new Ergebnis[list.size()]);
	}

	@SuppressWarnings("deprecation")
	private Ergebnis extraxtFromJSONObject(JSONObject job) {
		try {
			JSONArray jArrVeranstaltung = job.getJSONArray("veranstaltung");
			JSONArray jArrTermin = job.getJSONArray("termin");

			JSONObject jobVeranstaltung = jArrVeranstaltung.getJSONObject(0);

			String name = jobVeranstaltung.getString("dtxt");
			Long hislsf_ID = jobVeranstaltung.getLong("veranstaltung_ID");

			JSONObject jobTermin = jArrTermin.getJSONObject(0);

			String info = "";
			// Extract Day of Week and Time
			try {
				String start = jobTermin.getString("beginUhrzeit");
				String end = jobTermin.getString("endeUhrzeit");
				String day = jobTermin.getString("wochentag");

				info = day + ", " + start + " - " + end;
			} catch (JSONException e) {}
			// Extract Location
			try {
				JSONObject jobRaum = jobTermin.getJSONObject("raum");
				String room = jobRaum.getString("ktxt");
				String gebaeude = jobRaum.getString("g_ktxt");

				info = gebaeude + " " + room + " | " + info;
			} catch (JSONException e) {
				// Without a room, the result carries only the time text (or an empty string), the
				// same as the normal path would give.
				return new Ergebnis(name, hislsf_ID, info);
			}

			Ergebnis e = new Ergebnis(name, hislsf_ID, info);

			return e;

		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Ergebnis[] result) {
		// Results are added before the progress row is removed, so the list never shows neither.
		mListAdapter.addErgebnis(result);
		mListAdapter.removeSearchProgress();
	}
}
