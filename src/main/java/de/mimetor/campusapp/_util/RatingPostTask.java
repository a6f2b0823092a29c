/*
 * Posts one user's rating of a meal and shows the new summary. doInBackground sends the four
 * scores and the device id, then copies the server's aggregated sums and rating count into fields.
 * onPostExecute, on the UI thread, reads those fields, forces a MensaUpdateTask to refresh the
 * stored ratings, and redraws the four score rows, the average text, the count text and the user's
 * star row. Each shown score is a sum divided by the count in integer arithmetic.
 */
package de.mimetor.campusapp._util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingPostTask extends AsyncTask<Object, Object, Object>{

    private int mealID;
    private int portion;
    private int geschmack;
    private int optik;
    private int gesamt;

    private String message;
    private int portionNew, geschmackNew, optikNew, gesamtNew, countNew;

    private LinearLayout linPortionVal, linGeschmackVal, linOptikVal, linGesamtVal, linStarsGesamt;
    private TextView txtTotal, txtAverage;

    private Context con;

    /**
     * The views are kept so that onPostExecute can redraw them. Each LinearLayout must contain the
     * five star image views that setStars looks up.
     */
    public RatingPostTask(Context con, int mealID, int portion, int geschmack,
                          int optik, int gesamt, LinearLayout linPortionVal,
                          LinearLayout linGeschmackVal, LinearLayout linOptikVal,
                          LinearLayout linGesamtVal, TextView txtTotal, TextView txtAverage,
                          LinearLayout linStarsGesamt
    ) {
        super();

        this.con = con;
        this.mealID = mealID;
        this.portion = portion;
        this.geschmack = geschmack;
        this.optik = optik;
        this.gesamt = gesamt;

        this.linPortionVal = linPortionVal;
        this.linGeschmackVal = linGeschmackVal;
        this.linOptikVal = linOptikVal;
        this.linGesamtVal = linGesamtVal;
        this.txtTotal = txtTotal;
        this.txtAverage = txtAverage;
        this.linStarsGesamt = linStarsGesamt;
    }

    @Override
    protected Object doInBackground(Object... arg0) {

        String url = "ca/mensa/postrating/";
        // Every value is formatted with %s inside quotes, so the server receives the numbers as
        // JSON strings.
        String content = String.format("[{\"meal_id\":\"%s\",\"portion\":\"%s\",\"optik\":\"%s\",\"geschmack\":\"%s\",\"gesamt\":\"%s\",\"device_id\":\"%s\"}]", mealID, portion, optik, geschmack, gesamt, MainActivity.sDeviceID);
        JSONObject json = Functions.FunctionsJSON.postJSONfromURL(url, content);

        // If the response is null, all the *New fields keep their initial 0, and onPostExecute
        // leaves the summary unchanged.
        if(json != null) {
            try {
                JSONArray jArr;
                jArr = json.getJSONArray("data");

                // Each element overwrites the same fields, so with several elements the last one
                // wins.
                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject job = jArr.getJSONObject(i);

                    message = job.getString("message");
                    portionNew = job.getInt("aggPortion");
                    geschmackNew = job.getInt("aggGeschmack");
                    optikNew =  job.getInt("aggOptik");
                    gesamtNew = job.getInt("aggGesamt");
                    countNew = job.getInt("countVal");
                }
            } catch (JSONException e) {
                Log.e("camp", "Error getting JSONArray from parsed Rating Response");
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object object) {
        super.onPostExecute(object);

        // Geauftrag die App zu neu laden, Caching der DB etc.
        MensaUpdateTask.sForce = true;
        // sForce skips the once-per-hour check, and type 1 refreshes only AggTable. The forced
        // refresh starts even when the post failed, and MensaUpdateTask clears sForce when it
        // finishes.
        MensaUpdateTask task = new MensaUpdateTask(con, 1);
        task.execute();

        // Without an answer (or with an empty one) the count stays 0; the summary then keeps
        // what it shows.
        if (countNew == 0) {
            return;
        }

        // Sterne aktualisieren:
        // Portion
        setStars(linPortionVal, portionNew / countNew);
        // requestLayout asks the row to be measured and drawn again after its images change.
        linPortionVal.requestLayout();
        // Geschmack
        setStars(linGeschmackVal, geschmackNew / countNew);
        linGeschmackVal.requestLayout();
        // Optik
        setStars(linOptikVal, optikNew / countNew);
        linOptikVal.requestLayout();
        // Gesamt
        setStars(linGesamtVal, gesamtNew / countNew);
        linGesamtVal.requestLayout();

        // Durchschnitt aktualisieren (Text)
        float avg = ((float) gesamtNew / countNew) * 10.0F;
        // For example, gesamtNew 17 and countNew 4 give avg 42.5. Math.round makes that 43, so the
        // text reads 4.3, while the star rows above show 17 / 4 = 4 stars.
        txtAverage.setText(String.valueOf( Math.round( avg ) / 10.0 ) );

        // Anzahl der Bewertungen aktualisieren (Text)
        txtTotal.setText(countNew +" "+ MainActivity.sActivity.getResources().getString(R.string.mensa_text_ratingCount));

        // Sterne für User aktualiseieren
        setStars(linStarsGesamt, gesamtNew/countNew);
    }

    /**
     * Fills the first count stars and greys the rest. A count of 3 fills star1 to star3, any count
     * of 5 or more fills all five, and 0 or less fills none.
     */
    private void setStars(LinearLayout l, int count){
        ImageView[] stars = new ImageView[5];
        stars[0] = (ImageView) l.findViewById(R.id.star1);
        stars[1] = (ImageView) l.findViewById(R.id.star2);
        stars[2] = (ImageView) l.findViewById(R.id.star3);
        stars[3] = (ImageView) l.findViewById(R.id.star4);
        stars[4] = (ImageView) l.findViewById(R.id.star5);

        for(int i = 0; i < 5; i++){
            if (i < count)
                stars[i].setImageResource(R.drawable.ic_blackberry_star);
            else
                stars[i].setImageResource(R.drawable.ic_grey_star);
        }
    }
}
