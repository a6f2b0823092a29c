/*
 * Hosts the navigation drawer and swaps the content fragment. onCreate wires up two drawer lists
 * (features from app_fragments, extras from DrawerAddListAdapter) and the drawer toggle. Unless
 * the "pricavy" setting is "true", it then shows a privacy dialog that cannot be cancelled, whose
 * accept button runs init. init shows the first fragment, starts TaskJSON_Config and the Mensa and
 * building updates, and shows the first-start dialogs. TaskJSON_Config calls back
 * onSettingsRefresh, which adds or removes a trailing "Studi-Mat" entry. Static fields expose the
 * activity, fragment manager and drawer to other classes, and sCallbacks with sBackPressed lets a
 * fragment take over the back key.
 */
package de.mimetor.campusapp;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._util.MensaUpdateTask;
import de.mimetor.campusapp.abfahrten.Fragment_Abfahrten;
import de.mimetor.campusapp.mensa.Fragment_MensaDay;
import de.mimetor.campusapp.news.Fragment_News;
import de.mimetor.campusapp.news.MyWebViewClient;
import de.mimetor.campusapp.person.Fragment_Person;
import de.mimetor.campusapp.room.Fragment_Room;
import de.mimetor.campusapp.room.TaskJSON_BuildingList;
import de.mimetor.campusapp.settings.Fragment_Settings;
import de.mimetor.campusapp.stundenplan.Fragment_Agenda;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CustomActivity {
	
	/**
	 * Set in onCreate and replaced by each new instance, so they point at the most recently
	 * created activity.
	 */
	public static Activity sActivity;
	public static FragmentManager sFragmentManager;
	public static ActionBarDrawerToggle sDrawerToggle;
	public static DrawerLayout mDrawerLayout;
	/**
	 * Comes from the telephony service when it reports an id, otherwise from the stored
	 * "device_id" setting.
	 */
	public static String sDeviceID;
	/**
	 * A fragment registers here to see back presses while it is added. It can set sBackPressed to
	 * false to stop the default back handling.
	 */
	public static Callbacks sCallbacks = null;
	public static Boolean sBackPressed = true;
	
	Account mAccount;
	/**
	 * The fragment title saved while the drawer is open; null means onDrawerClosed has nothing to
	 * restore.
	 */
	private CharSequence mTitle = null;
	/**
	 * The activity's own title, shown in the action bar while the drawer is open.
	 */
	private CharSequence mDrawerTitle;
	/**
	 * Labels of the main drawer list, also searched by highlightNavItem; holds one extra trailing
	 * "Studi-Mat" while studiMatAdded is true.
	 */
	private String[] mFragmentTitles;
	private String[] mFragmentTitlesAdd;
	private LinearLayout mDrawerLinearLayout;
	private ListView mDrawerList;
	private ListView mDrawerListAdd;
	/**
	 * Kept because init may run later, from the privacy dialog's accept button, and needs to know
	 * whether the activity was re-created.
	 */
	private Bundle sSavedInstanceState;
	/**
	 * Stops "Studi-Mat" from being appended twice when both onCreate and onSettingsRefresh see the
	 * feature as active.
	 */
	private Boolean studiMatAdded = false;
	public interface Callbacks {
		public void onBackPressedCallback();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
	
		// Stored before the privacy check, since init may only run after the dialog.
		sSavedInstanceState = savedInstanceState;
		sActivity 			= this;
		sFragmentManager 	= getSupportFragmentManager();
		
		TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		sDeviceID = tm.getDeviceId();
		if(sDeviceID == null) {
			sDeviceID = Functions.getSetting("device_id");
		}
		
		Functions.FunctionsDebug.log(this,"DEVICE::ID -> " + sDeviceID);
		
		// Title
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Both titles start as the activity title; mTitle is cleared by selectItem and
		// onDrawerClosed.
		mTitle = mDrawerTitle = getTitle();
		mFragmentTitles = getResources().getStringArray(R.array.app_fragments);
		mFragmentTitlesAdd = getResources().getStringArray(R.array.app_fragments_add);
	
		// Navigation Drawer
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		mDrawerLinearLayout = (LinearLayout) findViewById(R.id.drawer_linearLayout);

		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		mDrawerListAdd = (ListView) findViewById(R.id.drawer_list_add);

		// Reads the feature JSON cached by an earlier TaskJSON_Config run; if it fails to parse,
		// the catch leaves the plain title list.
		String json_string = Functions.getSetting("feature_wahlomat");
		
		try {
			JSONObject json = new JSONObject(json_string);
			
			if(json.has("isActive") && json.getBoolean("isActive")) 
			{
				if (!studiMatAdded) {
					// selectItem maps positions 0 to 5 to fixed fragments and 6 to
					// Fragment_StudiMat. With six entries in app_fragments, copyOf yields seven
					// slots and "Studi-Mat" lands at index 6.
					mFragmentTitles = Arrays.copyOf(mFragmentTitles, mFragmentTitles.length + 1);
					mFragmentTitles[mFragmentTitles.length - 1] = "Studi-Mat";
					
		    		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mFragmentTitles));
				}
		    	studiMatAdded = true;
		    	
			    // On a first start the notice waits until the welcome dialog in init is closed.
			    Boolean firstStart = Boolean.parseBoolean(Functions.getSetting("first_start"));
				if(!firstStart) {
					studiMatNotification();
				} 
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		// Sets the adapter only when the Studi-Mat branch above has not already set it.
		if (!studiMatAdded) {
 			mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mFragmentTitles));
		}
    	mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    	mDrawerListAdd.setAdapter(new DrawerAddListAdapter(getApplicationContext()));
    	// One listener class serves both lists and tells them apart by the parent's id.
    	mDrawerListAdd.setOnItemClickListener(new DrawerItemClickListener());
    	
		sDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, 0, 0) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				// mTitle is non-null only if onDrawerOpened saved it and selectItem did not clear
				// it, so closing after a selection keeps the new fragment's title.
				if(mTitle!=null) {
					getSupportActionBar().setTitle(mTitle);
					supportInvalidateOptionsMenu();
					mTitle = null;
				}
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				// Hides the keyboard so it does not stay over the open drawer.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(drawerView.getWindowToken(),  
				                                   InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Saves the current fragment's title so onDrawerClosed can put it back.
				mTitle = getSupportActionBar().getTitle(); 
				getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Below an offset of 0.3 the drawer is mostly hidden, so the highlight is
				// re-applied before much of the list shows. For example, at 0.1 the bold row is
				// refreshed, and at 0.5 it is not.
				if (slideOffset < 0.3) {
					highlightNavItem();
				}
			    super.onDrawerSlide(drawerView, slideOffset);
			}
		};

    	// Set de drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(sDrawerToggle);

		// parseBoolean gives false for anything but "true" in any case, including null, so a
		// missing setting shows the dialog.
		Boolean pricavy = Boolean.parseBoolean(Functions.getSetting("pricavy"));
		
		if(!pricavy) {
			
		    final Dialog dialog = new Dialog(this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    // Neither back nor an outside touch closes the dialog; only decline or accept do.
		    dialog.setCanceledOnTouchOutside(false);
		    dialog.setCancelable(false);
		    dialog.setContentView(R.layout.dialog_pricavy);
		    
		    TextView textView_title = (TextView) dialog.findViewById(R.id.textView_title);
		    textView_title.setText(Functions.FunctionsXML.string(R.string.general_text__privacy));
		    
	    	WebView webView = (WebView) dialog.findViewById(R.id.webView);
	    	webView.setWebViewClient(new MyWebViewClient(""));
	    	webView.loadData(Functions.FunctionsXML.raw(R.raw.pricavy), "text/html; charset=UTF-8", null);
		    
	    	RelativeLayout relativeLayout_decline = (RelativeLayout) dialog.findViewById(R.id.relativeLayout_decline);
	    	relativeLayout_decline.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Declining ends the activity, so init never runs.
		        	finish();
		        }
		    });
	    	
	    	RelativeLayout relativeLayout_accept= (RelativeLayout) dialog.findViewById(R.id.relativeLayout_accept);
	    	relativeLayout_accept.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// The acceptance is stored first so the next launch skips the dialog; init
		        	// then runs while the dialog is dismissed.
		        	Functions.setSetting("pricavy", "true");
		        	init();
		        	dialog.dismiss();
		        }
		    });
	    	
		    dialog.show();
		}
		else {
			init();
		}
	}
	
	private void init() {

		// Activate first entry on start up
		if (sSavedInstanceState == null) {
			// Only on a fresh start: after re-creation the fragment manager brings back the
			// fragment that was shown.
			selectItem(0, 0, true);
		}	
		
    	// Get JSON of Settings
		new TaskJSON_Config(this).execute();
		
	    Boolean firstStart = Boolean.parseBoolean(Functions.getSetting("first_start"));
		if(firstStart) {

			// Set before the MensaUpdateTask started at the end of init, so that run sees it.
			MensaUpdateTask.sForce = true;
			
		    final Dialog dialog = new Dialog(this);
		    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    dialog.setContentView(R.layout.dialog_welcome);
		    dialog.setCancelable(false);
		    dialog.show();
		    
		    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// Dims the screen behind the welcome dialog to 70 percent.
			lp.dimAmount=0.7f;
			dialog.getWindow().setAttributes(lp);

			LinearLayout welcomeClose = (LinearLayout) dialog.findViewById(R.id.btnWelcomeClose);
	        welcomeClose.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Clearing first_start means later launches go straight to
	                // studiMatNotification; here the drawer opens and the notice follows only
	                // after the welcome dialog closes.
	                Functions.setSetting("first_start", "false");
	                dialog.dismiss();
	                
	                // run() is called directly on the current thread; nothing is posted.
	                openDrawerRunnable().run();
	                studiMatNotification();
	            }
	        });
			
		} else {
			studiMatNotification();
		}
		
		// Update Mensa items
		new MensaUpdateTask(this, 0).execute();
		
		// Update room builidngs
		if(Functions.getSetting("building_last_updated").equals("false")) {
			// Runs only while the "building_last_updated" setting reads "false", with null given
			// as the task's target.
			new TaskJSON_BuildingList(null).execute();
		}
		
	}

	/**
	 * Shows the Studi-Mat notice once: only when the cached feature JSON says isActive and the
	 * "studimat" setting is "true". Afterwards the setting is set to "false". If the JSON fails to
	 * parse, isActive stays false and nothing is shown.
	 */
	private void studiMatNotification() {
    	
		String json = Functions.getSetting("feature_wahlomat");
		Boolean isActive = false;
		
    	try {
			isActive = new JSONObject(json).getBoolean("isActive");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (isActive && Functions.getSetting("studimat").equals("true")) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle("Studi-Mat");
	        builder.setMessage(Functions.FunctionsXML.string(R.string.studimat));
	        builder.setPositiveButton(Functions.FunctionsXML.string(R.string.general_action__ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
	        		dialog.dismiss();
	        	}
	        });
	        builder.show();
	        // Written right after show(), so the dialog is not repeated even if the user never
	        // taps OK.
	        Functions.setSetting("studimat", "false");
		}
    }

	/**
	 * Wraps opening the left drawer in a Runnable.
	 */
	private Runnable openDrawerRunnable() {
		return new Runnable() {
            @Override
            public void run() {
            	mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        };
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				
				// The home button toggles the drawer; returning true below marks the item as
				// handled.
				if (mDrawerLayout.isDrawerOpen(mDrawerLinearLayout))
					mDrawerLayout.closeDrawer(mDrawerLinearLayout);
				else
					mDrawerLayout.openDrawer(mDrawerLinearLayout);
			
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/*
	 * Navigation Drawer
	 * 
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{	
		/**
		 * Clears every bold row, bolds the tapped one, then passes the list (1 for the extras
		 * list, 0 otherwise) and the position to selectItem.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			clearBold();
			
			int list;
			if (parent.getId() == mDrawerListAdd.getId()) {
				list = 1;
				TextView tv = (TextView)v.findViewById(R.id.drawerAddText);
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextColor(getResources().getColor(R.color.brombeer));
			} else {
				list = 0;
				TextView tv = (TextView)v.findViewById(R.id.drawerItemText);
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextColor(getResources().getColor(R.color.brombeer));
			}
			selectItem(list, position, false);		
		}
	}
	
	public void selectItem(int list, int position, boolean first) {
		// Fragment_News is the default, so a position missing from both switches still shows news.
		Fragment fragment = new Fragment_News();
		
		if(list == 0) {
			switch(position) {
				case 0: fragment = new Fragment_News();  		break;
				case 1: fragment = new Fragment_MensaDay();		break;
				case 2: fragment = new Fragment_Room(); 		break;
				case 3: fragment = new Fragment_Person(); 		break;
				case 4: fragment = new Fragment_Agenda();		break;
				case 5: fragment = new Fragment_Abfahrten();	break;		
				case 6: fragment = new Fragment_StudiMat();	break;		

				default:
			}
		}
		else {
			switch(position){
				case 0: fragment = new Fragment_Settings();		break;
				
				// type is set right after construction because Fragment_Info's onCreateView reads
				// it to pick the page and the title.
				case 1: 
					Fragment_Info fragmentInfo_im = new Fragment_Info();
					fragmentInfo_im.type = R.string.info_text__impressum;
					fragment = fragmentInfo_im;
					break;
				case 2: 
					Fragment_Info fragmentInfo_di = new Fragment_Info();
					fragmentInfo_di.type = R.string.info_text__disclaimer;
					fragment = fragmentInfo_di;
					break;
				case 3: 
					Fragment_Info fragmentInfo_dp = new Fragment_Info();
					fragmentInfo_dp.type = R.string.info_text__pricavy;
					fragment = fragmentInfo_dp;
					break;
			}
		}
		
		// On the first call there is no current fragment to pass; later calls pass the one from
		// FunctionsFragment.get().
		if(first) {
			Functions.FunctionsFragment.replace(null, fragment);
		} else {
			Functions.FunctionsFragment.replace(Functions.FunctionsFragment.get(), fragment);
		}
		
		// Cleared so onDrawerClosed does not put the old title back over the new fragment's title.
		mTitle = null;
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerLinearLayout);
	}
	
	@Override
    public void onBackPressed() {
		// Reset before the callback so only a callback that sets it to false stops the default
		// handling. It is reset again afterwards so the next press starts from true.
		sBackPressed = true;

		// sCallbacks must be a Fragment for this cast; a fragment that registered but is no longer
		// added is skipped.
		if(sCallbacks!=null && ((Fragment) sCallbacks).isAdded()) {
			sCallbacks.onBackPressedCallback();
		}
		
		if(sBackPressed) {
			super.onBackPressed();
		}
		
		sBackPressed = true;
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
    	
		// Syncing after the state is restored makes the drawer indicator match whether the drawer
		// is open.
		sDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Passes the new configuration on so the toggle can update its indicator.
		sDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Finds the rows whose text equals the action bar title in either list and bolds them. Only
	 * rows on screen have a child view, counted from the list's first visible position.
	 */
	public void highlightNavItem() {
		// The title must be a String for this cast.
		String item = (String)getSupportActionBar().getTitle();
		int i = 0;
		
		for (String s : mFragmentTitles) {
		    if (s.equals(item)) {
		    	clearBold();
				// Children are counted from the first visible row. For example, a match at index 8
				// with first visible position 5 is child 3; an index off screen gives no child, so
				// row is null and skipped.
				View row = mDrawerList.getChildAt(i - mDrawerList.getFirstVisiblePosition());
				if (row != null) {
					TextView tv = (TextView)row.findViewById(R.id.drawerItemText);
					tv.setTypeface(null, Typeface.BOLD);
					tv.setTextColor(getResources().getColor(R.color.brombeer));
				}
		    }
		    i++;
		}
		
		i = 0;
		for (String s : mFragmentTitlesAdd) {
		    if (s.equals(item)) {
		    	clearBold();
				View row = mDrawerListAdd.getChildAt(i - mDrawerListAdd.getFirstVisiblePosition());
				if (row != null) {
					TextView tv = (TextView)row.findViewById(R.id.drawerAddText);
					tv.setTypeface(null, Typeface.BOLD);
					tv.setTextColor(getResources().getColor(R.color.brombeer));
				}
		    }
		    i++;
		}
		
	}
	
	/**
	 * Only rows currently on screen have child views; each is reset to normal weight and grey in
	 * both lists.
	 */
	private void clearBold() {
		for(int i = 0; i < mDrawerListAdd.getChildCount(); i++) {
			TextView tv = (TextView)mDrawerListAdd.getChildAt(i).findViewById(R.id.drawerAddText);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextColor(getResources().getColor(R.color.grey));
		}
		
		for(int i = 0; i < mDrawerList.getChildCount(); i++) {
			TextView tv = (TextView)mDrawerList.getChildAt(i).findViewById(R.id.drawerItemText);
			tv.setTypeface(null, Typeface.NORMAL);
			tv.setTextColor(getResources().getColor(R.color.grey));
		}
	}
	
	/**
	 * Receives the response from TaskJSON_Config, which may be null. An "isActive" of true appends
	 * "Studi-Mat" once, false removes it, and a missing "isActive" leaves the list as it is.
	 */
	public void onSettingsRefresh(JSONObject data) {
		
		
		try {
			if(data!=null && data.has("wahlomat")) {

				JSONObject obj = data.getJSONObject("wahlomat");
				
				if(obj.has("isActive") && obj.getBoolean("isActive")) 
				{
					if (!studiMatAdded) {
						mFragmentTitles = Arrays.copyOf(mFragmentTitles, mFragmentTitles.length + 1);
						mFragmentTitles[mFragmentTitles.length - 1] = "Studi-Mat";
						
			    		mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mFragmentTitles));
					}
			    	studiMatAdded = true;
			    	
				    Boolean firstStart = Boolean.parseBoolean(Functions.getSetting("first_start"));
					if(!firstStart) {
						studiMatNotification();
					}
				} 
				else if(obj.has("isActive") && !obj.getBoolean("isActive")) {
					
					if(studiMatAdded) {
						// Reloading from resources drops the trailing "Studi-Mat" entry.
						mFragmentTitles = getResources().getStringArray(R.array.app_fragments);
						mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mFragmentTitles));
					}
					
					studiMatAdded = false;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
