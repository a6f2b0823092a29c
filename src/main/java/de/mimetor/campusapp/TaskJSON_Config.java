/*
 * Fetches feature flags from "/ca/settings/getFeatureStatus/". actionBackground caches the
 * "wahlomat" object in the "feature_wahlomat" setting, which MainActivity and Fragment_StudiMat
 * read. It also keeps the whole response in data, which actionPostExecute hands to
 * MainActivity.onSettingsRefresh when the target object is a MainActivity.
 */
package de.mimetor.campusapp;

import de.mimetor.campusapp._custom.CustomTaskJSON2;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskJSON_Config extends CustomTaskJSON2 {

	public TaskJSON_Config(Object object) {
		super(object);
	}

	JSONObject data;
	
	@Override
	public JSONObject actionRequest() {
		return Functions.FunctionsJSON.getJSONfromURL("/ca/settings/getFeatureStatus/"); 
	}

	@Override
	public void actionBackground(Object object, JSONObject jsonObject) {

		try {
			data = jsonObject;
			
			if(jsonObject.has("wahlomat")) {
				// Stored as text so later readers can rebuild it with new JSONObject.
				Functions.setSetting("feature_wahlomat", jsonObject.getJSONObject("wahlomat").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPostExecute(Object object) {
		
		if(object instanceof MainActivity) {
			((MainActivity)object).onSettingsRefresh(data);
		}
	}
}
