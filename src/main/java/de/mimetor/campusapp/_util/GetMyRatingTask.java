/*
 * Fetches this device's earlier rating of one meal on a background thread and, when one exists,
 * shows it in a rating layout. doInBackground posts the meal and device ids and parses the reply
 * into five fields. onPostExecute, which AsyncTask runs on the UI thread afterwards, reads those
 * fields to set four star rows and hide a hint view. The fields are the only channel between the
 * two methods.
 */
package de.mimetor.campusapp._util;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp.mensa.LinearLayoutBewertung;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyRatingTask extends AsyncTask<Object, Object, Object> {
	
	private LinearLayoutBewertung mLinBewertungAbgeben;
	private View mFragmentView;
	private int mMealID;

	private JSONObject mJSON;
	
	private int mMyPortion, mMyGeschmack, mMyOptik, mMyGesamt;
	private String mMessage;
 	
	public GetMyRatingTask(View v, LinearLayoutBewertung layoutRating, int mealID) {
	  this.mFragmentView = v ;
	  this.mLinBewertungAbgeben = layoutRating ;
	  this.mMealID = mealID ;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		String url = "ca/mensa/getrating/";
		// %s formats the int meal id as a quoted string; for example, mealID 42 gives
		// "meal_id":"42".
		String content =  String.format(
					"[{\"meal_id\":\"%s\",\"device_id\":\"%s\"}]" ,
					this.mMealID , MainActivity.sDeviceID
				) ;
		// POST REQUEST AND GET JSON FROM URL
		this.mJSON = Functions.FunctionsJSON.postJSONfromURL(url, content);
		if(mJSON != null){
			try {
				JSONArray jArr = mJSON.getJSONArray("data");
				// Each entry overwrites the same fields, so with several entries the last one
				// wins; an empty array leaves mMessage null.
				for(int i = 0; i < jArr.length(); ++i){
					JSONObject job = jArr.getJSONObject(i);
					mMessage = job.getString("message");
					mMyPortion = job.getInt("Portion");
					mMyGeschmack = job.getInt("Geschmack");
					mMyOptik = job.getInt("Optik");
					mMyGesamt = job.getInt("Gesamt");
				}
			} catch (JSONException e) {
				Log.e("camp", "Error getting JSONArray from parsed GetRating");
				e.printStackTrace();
			}
		 } 
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Calling equals on the literal handles a null mMessage, which is what a failed request or
		// parse leaves, so in that case nothing is shown.
		if("vorhanden".equals(mMessage)){
			mLinBewertungAbgeben.setStars(mLinBewertungAbgeben.getmLinPortion(),  mMyPortion);
			mLinBewertungAbgeben.getmLinPortion().requestLayout();
			mLinBewertungAbgeben.setStars(mLinBewertungAbgeben.getmLinGeschm(),  mMyGeschmack);
			mLinBewertungAbgeben.getmLinGeschm().requestLayout();
			mLinBewertungAbgeben.setStars(mLinBewertungAbgeben.getmLinOptik(),  mMyOptik);
			mLinBewertungAbgeben.getmLinOptik().requestLayout();
			mLinBewertungAbgeben.setStars(mLinBewertungAbgeben.getmLinGesamt(),  mMyGesamt);
			mLinBewertungAbgeben.getmLinGesamt().requestLayout();
			// HIDE HINT
			mFragmentView.findViewById(R.id.hintRate).setVisibility(View.GONE);
		} 
	}

}
