/*
 * Downloads the next departures off the UI thread for a Fragment_Abfahrten passed to the
 * constructor, handing each array entry to parseAbfahrten. Back on the UI thread, it calls
 * action_refresh so the fragment rebuilds its list and releases its refresh guard. Elapsed time
 * since onPreExecute is logged at the start, after the download and at the end. For any other
 * object or none, it only logs.
 */
package de.mimetor.campusapp.abfahrten;

import android.os.AsyncTask;

import de.mimetor.campusapp.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Abfahrten extends AsyncTask<Object, Integer, Object> {
	
	private Object object = null;
	private Long mStartTime;

	public Task_Abfahrten() {}
	public Task_Abfahrten(Object object) {		
		this.object = object;
	}
	
	@Override
	protected void onPreExecute() {
		mStartTime = System.currentTimeMillis();
		Functions.FunctionsDebug.log(this, "ASYNC::START");
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		
		Functions.FunctionsDebug.log(this, "--TIME::START    -> " + (System.currentTimeMillis() - mStartTime) + "ms");
		
		if (object instanceof Fragment_Abfahrten) {
			
			JSONObject mJSON = Functions.FunctionsJSON.getJSONfromURL("ca/abfahrten/getNextDepartures");
			
			Functions.FunctionsDebug.log(this, "--TIME::DOWNLOAD -> " + (System.currentTimeMillis() - mStartTime) + "ms");
			
			// With no response, nothing is parsed, but onPostExecute still calls action_refresh,
			// so the fragment's guard is released.
			if (mJSON != null) {
				try {
					JSONArray data = mJSON.getJSONArray("data");	
					
					for (int i = 0; i < data.length(); i++) {
						
						try {
							((Fragment_Abfahrten) object).parseAbfahrten(data, i);
						} catch (Exception e) {
							// The first exception stops all remaining entries; parseAbfahrten
							// handles JSONException itself, so only other exceptions reach this
							// point.
							break;
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		Functions.FunctionsDebug.log(this, "ASYNC::END       -> " + (System.currentTimeMillis() - mStartTime) + "ms");
		
		if (object instanceof Fragment_Abfahrten) {
			((Fragment_Abfahrten) object).action_refresh();
		}
	}
}
