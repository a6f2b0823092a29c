/*
 * Lists the meals served on the date held in the static sSelectedDate, read from the local mensa
 * database and grouped under category headers. Tapping a meal stores it in sSelectedMeal and
 * switches to Fragment_MensaMeal. The statics are shared: DayPickerClickListener writes the date
 * and title before building a new instance, and onCreateView reads them, so they must be set
 * first. The menu opens the day picker or starts a forced update, and back leads to the news
 * fragment.
 */
package de.mimetor.campusapp.mensa;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._util.DbHelper_Mensa;
import de.mimetor.campusapp._util.MensaUpdateTask;
import de.mimetor.campusapp.news.Fragment_News;

import java.util.ArrayList;

/**
 * Das Fragment pro Tag mit den Mensen
 *
 */
public class Fragment_MensaDay extends SherlockFragment implements MainActivity.Callbacks{
	
	public static final String EMPTY_VIEW = "empty";
	/**
	 * Holds EMPTY_VIEW until a day is chosen; in that case onCreateView makes the empty-state text
	 * visible.
	 */
	public static String sSelectedDate  = EMPTY_VIEW;
	public static String sSelectedDateTitle;
	public static Meal sSelectedMeal;
	
	//View
	private View mFragmentView;
	
	//Objekte
	private MensaDetailListAdapter mListAdapter;
	
	public Fragment_MensaDay() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);
		// Stores this fragment in MainActivity.sCallbacks, the MainActivity.Callbacks slot that
		// this class implements.
		MainActivity.sCallbacks = this;
		mFragmentView = inflater.inflate(R.layout.fragment_mensa_day, null);
		
		// Set the action bar title to the selected date
		getSherlockActivity().getSupportActionBar().setTitle(sSelectedDateTitle);
		Functions.FunctionsGUI.setActionBarTitleMode(this, sSelectedDateTitle);
		
		// Mensa List
		ListView lv = (ListView) mFragmentView.findViewById(R.id.listViewMensaDay);
		// The adapter is created before addTodaysMeals runs, because that method fills it with
		// section headers and meals.
		mListAdapter = new MensaDetailListAdapter(mFragmentView.getContext());
		// Add Titles And Cafeteria
		addTodaysMeals(sSelectedDate);
		lv.setAdapter(mListAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		@Override
		public void onItemClick(final AdapterView<?> arg0, View arg1, final int position,long arg3) {
					// Positions in the adapter's section list are category headers, not meals, so
					// taps on them are ignored.
					if(!mListAdapter.getmSectionPos().contains(position)){

						sSelectedMeal = mListAdapter.getMeal(position);
						showMealFragment(sSelectedMeal.getName());
					}
				}
		});
		setHasOptionsMenu(true);
		
		if (sSelectedDate.equals(EMPTY_VIEW)) {
			mFragmentView.findViewById(R.id.txtMensaEmpty).setVisibility(View.VISIBLE);
		}
		return mFragmentView;
	}
	
	/**
	 * Zeigt das Fragment der ausgewählten Mahlzeit an
	 * @param title Name der Mahlzeit
	 */
	private void showMealFragment(String title) {
		Fragment newFragment = new Fragment_MensaMeal();
		Functions.FunctionsFragment.replace(this, newFragment);
	}

	/**
	 * Fügt die Meals des Tages nach Kategorien sortiert in die Liste ein
	 * @param textDate Datum, an dem sich befragt werden soll
	 * @return ArrayList<Meal> Liste aller Mahlzeiten an diesem Tag
	 */
	private ArrayList<Meal> addTodaysMeals(String textDate) {

		ArrayList<Meal> allList = new ArrayList<Meal>();
		ArrayList<String> sectionsList = new ArrayList<String>();
		
		SQLiteDatabase db = new DbHelper_Mensa(mFragmentView.getContext()).getReadableDatabase();
		// The inner join keeps only meals listed in DayTable for the given date. The left outer
		// join adds AggTable rating columns where they exist, so unrated meals still appear. Rows
		// come in descending priceStudent order.
		Cursor c = db.rawQuery("SELECT * FROM MasterData INNER JOIN DayTable on DayTable.date= ? AND DayTable.meal_id = MasterData.id left outer join AggTable on AggTable.meal_id = MasterData.id ORDER BY priceStudent DESC", new String[] { textDate });
		
		Log.d("debugSQL","SELECT * FROM MasterData INNER JOIN DayTable on DayTable.date= '" + textDate + "' AND DayTable.meal_id = MasterData.id left outer join AggTable on DayTable.meal_id = MasterData.id");
		
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Meal m = new Meal(	c.getInt(c.getColumnIndex("id")),
			        			c.getString(c.getColumnIndex("name")),
			        			c.getString(c.getColumnIndex("cat")),
			        			c.getInt(c.getColumnIndex("ppHg")),
			        			c.getString(c.getColumnIndex("category")),
			        			c.getString(c.getColumnIndex("priceStudent")),
			        			c.getString(c.getColumnIndex("priceStaff")),
			        			c.getString(c.getColumnIndex("priceGuest")),
			        			c.getInt(c.getColumnIndex("aggPortion")),
			        			c.getInt(c.getColumnIndex("aggOptik")),
			        			c.getInt(c.getColumnIndex("aggGeschmack")),
			        			c.getInt(c.getColumnIndex("aggGesamt")),
			        			c.getInt(c.getColumnIndex("count")),
			        			c.getString(c.getColumnIndex("zusatz")),
			        			c.getString(c.getColumnIndex("beilage")));
			// A meal whose cat is "Hinweis" also reveals the empty-state text, yet it is still
			// added to the list.
			if (m.getCat().equals("Hinweis")) {
				mFragmentView.findViewById(R.id.txtMensaEmpty).setVisibility(View.VISIBLE);
			}
			allList.add(m);
			
			
			// Column 4 of the joined row names the section. Each value is recorded once, in order
			// of first appearance.
			if (!sectionsList.contains(c.getString(4))) {
				sectionsList.add(c.getString(4));
			}
			// Go to next row and Meal
			c.moveToNext();
		}
		c.close();
		db.close();
		
		// For each section in first-seen order, its header is added, followed by every meal whose
		// category equals it, in query order. Example: rows with categories A, B, A give header A
		// with rows one and three, then header B with row two.
		for (String s: sectionsList) {
			mListAdapter.addSection(s);
			for (Meal m: allList) {
				if (m.getCategory().equals(s)) {
					mListAdapter.addItem(m);
				}
			}
		}
		return allList;
	}
	
	@Override
	public void onBackPressedCallback() {
		Fragment newFragment = new Fragment_News();
		Functions.FunctionsFragment.replace(this, newFragment);
		
	}
	
	/**
	 * Menu Stuff
	 */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.mensa_day, menu);
    	super.onCreateOptionsMenu(menu, inflater);
    	menu.findItem(R.id.action_selectday).setVisible(true);
    	menu.findItem(R.id.action_mensa_refresh).setVisible(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_selectday:
        	Dialog dialog = new Dialog(mFragmentView.getContext());
        	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	// MensaDayPicker receives both this fragment and the dialog it is shown in.
        	dialog.setContentView(new MensaDayPicker(this, mFragmentView.getContext(), dialog));
        	dialog.show();
        	return true;
		case R.id.action_mensa_refresh:
			// Sets MensaUpdateTask's static sForce flag before a new task is run with this
			// fragment's context.
			MensaUpdateTask.sForce = true;
			new MensaUpdateTask(mFragmentView.getContext(), 0, true).execute();
			return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
