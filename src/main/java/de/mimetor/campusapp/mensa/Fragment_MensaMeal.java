/*
 * Shows the meal stored in Fragment_MensaDay.sSelectedMeal: its prices, its sides, and its rating
 * totals turned into averages and star rows. A card holds the rating summary on its face and a
 * LinearLayoutBewertung form on its back. Tapping the face flips to the form when online, and the
 * rate button posts the form's four values with RatingPostTask, passing along the summary views,
 * then flips the card. When a connection exists, GetMyRatingTask is started with the form and the
 * meal id. An additives dialog is offered through the menu only for meals that have additives.
 */
package de.mimetor.campusapp.mensa;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._util.GetMyRatingTask;
import de.mimetor.campusapp._util.RatingPostTask;

/**
 * Das Fragment einer Mahlzeit welches die Zusatzstoffe, die Beilagen und die Bewertungen enthält und ändert
 *
 */
public class Fragment_MensaMeal extends SherlockFragment implements MainActivity.Callbacks{
	
	//View
	private View mFragmentView;

	//Objects
	private Button mBtnBewerten;
	private LinearLayoutBewertung mLinBewertungAbgeben;
	
	public Fragment_MensaMeal() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);
		MainActivity.sCallbacks = this;
		mFragmentView = inflater.inflate(R.layout.fragment_mensa_meal, null);
		// Set the action bar title to the meal name and its sides
		Functions.FunctionsGUI.setActionBarTitleMode(this, Fragment_MensaDay.sSelectedMeal.getName()+" "+ Fragment_MensaDay.sSelectedMeal.getSides());
		
		//Contextmenu, falls eine Bedeutung der Zusatzstoffe besteht
		if (Fragment_MensaDay.sSelectedMeal.hasAdditives()) {
			// Without this call onCreateOptionsMenu is not invoked, so a meal without additives
			// gets no additives action.
			setHasOptionsMenu(true);
		}
		
		// Meal to display
		Meal m = Fragment_MensaDay.sSelectedMeal;

		// TextViews
		TextView txtPriceStud = (TextView) mFragmentView.findViewById(R.id.txtPriceStud);
		TextView txtPriceStaff = (TextView) mFragmentView.findViewById(R.id.txtPriceStaff);
		TextView txtPriceGuest = (TextView) mFragmentView.findViewById(R.id.txtPriceGuest);
		TextView txtTitel = (TextView) mFragmentView.findViewById(R.id.txtTitel);		
		TextView txtPortionGes = (TextView) mFragmentView.findViewById(R.id.mensaTxtPortionGes);	
		TextView txtAverage = (TextView) mFragmentView.findViewById(R.id.txtAverage);		
		TextView txtTotal = (TextView) mFragmentView.findViewById(R.id.txtTotal);		
		LinearLayout linPortionVal = (LinearLayout) mFragmentView.findViewById(R.id.linPortionValN);
		LinearLayout linOptikVal = (LinearLayout) mFragmentView.findViewById(R.id.linOptikValN);
		LinearLayout linGeschmackVal = (LinearLayout) mFragmentView.findViewById(R.id.linGeschmackValN);
		LinearLayout linGesamtVal = (LinearLayout) mFragmentView.findViewById(R.id.linGesamtValN);
		LinearLayout linStarsGesamt = (LinearLayout) mFragmentView.findViewById(R.id.linStarsGesamt);
		
		LinearLayout linBewContainer = (LinearLayout) mFragmentView.findViewById(R.id.linBewContainer);
		mBtnBewerten = (Button) mFragmentView.findViewById(R.id.btnBewerten);
		// The rate button starts hidden, and flipCard hides it again when turning back to the
		// face.
		mBtnBewerten.setVisibility(View.GONE);
		
		TextView txtSides = (TextView) mFragmentView.findViewById(R.id.txtMealAdditive);
		
		mLinBewertungAbgeben = new LinearLayoutBewertung(mFragmentView.getContext());
		// The form is created in code, hidden, and added to the card so that flipCard can animate
		// between it and linBewContainer.
		mLinBewertungAbgeben.setVisibility(View.GONE);
		
		((ViewGroup) mFragmentView.findViewById(R.id.cardBewertung)).addView(mLinBewertungAbgeben);
		
		//Bewertung, die der User schon abgegeben hat, holen
		if (Functions.FunctionsDevice.hasConnection()) {
			new GetMyRatingTask(mFragmentView, mLinBewertungAbgeben, m.getId()).execute();
		}
		
		txtPriceStud.setText(m.getPriceStudent()+" Euro");
		txtPriceStaff.setText(m.getPriceStaff()+" Euro");
		txtPriceGuest.setText(m.getPriceGuest()+" Euro");
		txtTitel.setText(m.getName());
		if (Fragment_MensaDay.sSelectedMeal.hasSides()) {
			txtSides.setText(Fragment_MensaDay.sSelectedMeal.getSides());
			txtSides.setSelected(true);
		} else {
			txtSides.setVisibility(View.GONE);
		}
		
		// No portion rating for PpHG meals
		if (Fragment_MensaDay.sSelectedMeal.isPpHG()) {
			// PpHG meals hide both the portion stars and their label.
			linPortionVal.setVisibility(View.GONE);
			txtPortionGes.setVisibility(View.GONE);
		}
		
		//Falls vom Server noch keine Wertung vorliegen
		if (m.getCount() == 0) {
			// A count of zero means there are no ratings. The average shows a dash and all stars
			// stay grey, which also keeps the divisions below from dividing by zero.
			txtAverage.setText("-");
			
			//Von XML holen
			txtTotal.setText("0 "+MainActivity.sActivity.getResources().getString(R.string.mensa_text_ratingCount));
			setStars(linStarsGesamt, 0);
			
		} else {

			// Rating durch Anzahl
			float avg = (float) m.getGesamt()/m.getCount()*10;
			// The header stars use the rounded mean; for a total of 17 over 4 ratings, 4.25 gives
			// 4 stars.
			setStars(linStarsGesamt, (int) Math.round((double) m.getGesamt()/m.getCount()));
			// avg is ten times the mean, so rounding it and dividing by 10 keeps one decimal: with
			// 17 over 4, 42.5 rounds to 43 and the text shows 4.3.
			txtAverage.setText(String.valueOf((Math.round(avg)) / 10d));

			txtTotal.setText(String.valueOf(m.getCount()) + " "+MainActivity.sActivity.getResources().getString(R.string.mensa_text_ratingCount));
			
			// Set all stars
			setStars(linPortionVal, m.getPortion()/m.getCount());
			// These category rows use integer division, which truncates. A total of 19 over 4
			// gives 4 stars here, while the rounded header mean of 4.75 gives 5.
			setStars(linGeschmackVal, m.getGeschmack()/m.getCount());
			setStars(linOptikVal, m.getOptik()/m.getCount());
			setStars(linGesamtVal, m.getGesamt()/m.getCount());
		}
		
		linBewContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (Functions.FunctionsDevice.hasConnection()) {
					// flipCard runs only when a connection exists; otherwise a toast says the
					// feature needs an internet connection.
					flipCard();
				} else {
					Toast.makeText(mFragmentView.getContext(), "Für diese Funktion wird eine aktive Internetverbindung benötigt", Toast.LENGTH_SHORT).show();
				}
			}});
		
		mBtnBewerten.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if (Functions.FunctionsDevice.hasConnection())  {
					Meal m = Fragment_MensaDay.sSelectedMeal;
					// Besides the four form values and the meal id, the task receives the summary
					// views and text fields.
					new RatingPostTask(mFragmentView.getContext(),
						 m.getId(), 
						 mLinBewertungAbgeben.getmBewPortion(), 
						 mLinBewertungAbgeben.getmBewGeschmack(), 
						 mLinBewertungAbgeben.getmBewOptik(), 
						 mLinBewertungAbgeben.getmBewGesamt(), 
						 linPortionVal, linGeschmackVal, linOptikVal, 
						 linGesamtVal, txtTotal, txtAverage, 
						 linStarsGesamt).execute();
				} else {
					Toast.makeText(mFragmentView.getContext(), "Keine Datenverbindung", Toast.LENGTH_SHORT).show();
				}
				
				// flipCard runs in both branches, so the card turns even when no post was started.
				flipCard();
			}
			
		});
		
		return mFragmentView;
	}
	
	/**
	 * Dreht die Karte (wie das Layout beim Bewertungsabgeben heisst)
	 */
	private void flipCard(){

		// hintRate is hidden on the first flip, and nothing in this class shows it again.
		mFragmentView.findViewById(R.id.hintRate).setVisibility(View.GONE);
		
        View rootLayout = mFragmentView.findViewById(R.id.cardBewertung);
        View cardFace = mFragmentView.findViewById(R.id.linBewContainer);
        View cardBack = mLinBewertungAbgeben;
 
        CardFlipAnimation flipAnimation = new CardFlipAnimation(mFragmentView, cardFace, cardBack);
 
        // A hidden face means the form is showing, so the animation runs reversed back to the face
        // and the rate button is hidden again.
        if (cardFace.getVisibility() == View.GONE)
        {
            flipAnimation.reverse();
            mBtnBewerten.setVisibility(View.GONE);
        }
        rootLayout.startAnimation(flipAnimation);
	}
	
	/**
	 * Verändert die Anzahl der Sterne
	 * @param l LinearLayout mit den Sternen
	 * @param count Anzahl der gelben Sterne
	 */
	private void setStars(LinearLayout l, int count) {
		
		ImageView[] stars = { 	(ImageView) l.findViewById(R.id.star1),
					(ImageView) l.findViewById(R.id.star2),
					(ImageView) l.findViewById(R.id.star3),
					(ImageView) l.findViewById(R.id.star4),
					(ImageView) l.findViewById(R.id.star5) };
		
		// Set the first count stars to the blackberry star image, the rest to grey
		for (int i=0; i < 5; i++) {
			// The first count stars use the blackberry image and the rest use the grey one. A
			// count of 0 or less leaves all five grey, and 5 or more colors all five.
			if (i < count) {
				stars[i].setImageResource(R.drawable.ic_blackberry_star);
			} else {
				stars[i].setImageResource(R.drawable.ic_grey_star);
			}
		}
	}
	
	@Override
	public void onBackPressedCallback() {
		// This only sets MainActivity's static sBackPressed flag; unlike the day fragment, it
		// builds no replacement fragment.
		MainActivity.sBackPressed = true;
		
	}
	
	
    /**
     * Menü damit man die Zusatzstoffe sieht 
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.mensa_meal, menu);
    	super.onCreateOptionsMenu(menu, inflater);
    	// The icon comes from Functions.FunctionsXML.drawable, called with the about icon and the
    	// white color resource.
    	menu.findItem(R.id.action_additive).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_about,R.color.white)); 
    	menu.findItem(R.id.action_additive).setVisible(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Create Dialog with Additives of current Meal
        case R.id.action_additive:
        	final Dialog dialog = new Dialog(mFragmentView.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_mensa_additive);
            dialog.setTitle("Additives");
            ListView lv = (ListView) dialog.findViewById(R.id.lstMensaAdditiveDialog);
            // The adapter reads the additive strings of the same static selected meal.
            lv.setAdapter(new AdditiveListAdapter(mFragmentView.getContext(), Fragment_MensaDay.sSelectedMeal.getAdditives()));
            // Closing
            Button dialogButton = (Button) dialog.findViewById(R.id.btnMensaAdditiveClose);
            dialogButton.setOnClickListener(new View.OnClickListener() {
            	@Override public void onClick(View v) {
            		dialog.dismiss();
            	}
            });
            // Show the Dialog
            dialog.show();
        	return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
}
