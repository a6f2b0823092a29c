/*
 * Shows upcoming departures grouped by station, limited to the stations the user selected.
 * onCreateView loads the station list, then starts the first refresh, and starts a thread that
 * posts a refresh every 59 seconds until onDestroyView or onDetach interrupts it. refresh starts a
 * Task_Abfahrten only while pressed_update is false. That task fills the shared abfahrten list
 * through parseAbfahrten on its background thread, then calls action_refresh on the UI thread.
 * action_refresh sorts, filters and groups the list into the adapter, and clears the flag.
 * showDialog edits the selection, which is stored as a "#"-joined setting and applied at once
 * through refreshList.
 */
package de.mimetor.campusapp.abfahrten;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_Abfahrten;
import de.mimetor.campusapp._util.Interface_Search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Abfahrten extends SherlockFragment implements Interface_Search {
	
	private View mFragmentView;
	private ListAdapter_Abfahrten mListAdapter;
	private PullToRefreshListView listView;
	
	/**
	 * True while a load is in flight; refresh ignores further calls until refreshList or
	 * action_refresh sets it back to false.
	 */
	private Boolean pressed_update = false;
	/**
	 * Written by parseAbfahrten from the task's background thread and read by refreshList on the
	 * UI thread once the task has finished.
	 */
	private ArrayList<Item_Abfahrten> abfahrten = new ArrayList<Item_Abfahrten>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setRetainInstance(true);
		
		mFragmentView = inflater.inflate(R.layout.fragment_abfahrten, container, false);
		Functions.FunctionsGUI.setActionBarTitleMode(this, Functions.FunctionsXML.string(R.string.fragment__abfahrten));
		
		mListAdapter = new ListAdapter_Abfahrten();
		
		listView = (PullToRefreshListView) mFragmentView.findViewById(R.id.listView_abfahrten);
		listView.setAdapter(mListAdapter);
		RelativeLayout relativeLayout_empty = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_empty);
		// The empty view stays visible until refreshList finds at least one departure.
		relativeLayout_empty.setVisibility(View.VISIBLE);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});

		registerForContextMenu(listView);
		
		setHasOptionsMenu(true);
		
		// The station list is fetched off the UI thread; the first load starts once it is read.
		new AsyncTask<Void, Void, JSONObject>() {
			
			@Override
			protected JSONObject doInBackground(Void... params) {
				return Functions.FunctionsJSON.getJSONfromURL("ca/abfahrten/getAllStations");
			}
			
			@Override
			protected void onPostExecute(JSONObject JSONobj) {
				if (JSONobj != null) {
			
					//Loop through stations and get names to populate options list
					ArrayList<String> stationList = new ArrayList<String>();
					try {
						JSONArray array = JSONobj.getJSONArray("data");		
				
						for (int i = 0; i < array.length(); i++) {
							try {
						
								String name = array.getJSONObject(i).getString("name");
								stationList.add(name);
						
							}
							catch (Exception e) {
				            	e.printStackTrace();
				            }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
					//Combine names to option value string
					String options = Functions.join(stationList, "#");
			
					if (options != null) {
						// Hole alte Optionen und vergleiche dieser mit neuen.
						String savedOptions = Functions.getSettingOptions("abfahrten_stationen");

						// The station options are stored only when a previous options string
						// exists and differs from the new one. In that case, the selection is also
						// replaced by the full station list, so every station is selected again.
						// When nothing was saved before, nothing is written.
						if (savedOptions != null && savedOptions.compareTo(options) != 0) {
					
							Functions.setSettingOptions("abfahrten_stationen", options);
							Functions.setSetting("abfahrten_stationen", options);
						}
					}
				}
				
				// The first load starts even when the station download failed, using whatever
				// selection is already saved.
				refresh();
			}
		}.execute();
		
		// Calls refresh every 59 seconds on the UI thread. An interrupt during sleep ends the loop.
		periodicRefresh = new Thread(new Runnable() {
			
			public void run() {
				while(true) {
					
					try {
						Thread.sleep(59000);
					} catch (InterruptedException e) {
						break;
					}
					
					// The load runs on the UI thread, where the views and the list belong.
					mFragmentView.post(new Runnable() {
						public void run() {
							refresh();
						}
					});
				}
				
			};
		});
		
		periodicRefresh.start();
		
		return mFragmentView;
	}
	
	/**
	 * Kept so that onDestroyView and onDetach can interrupt the timer loop.
	 */
	private Thread periodicRefresh = null;
	
	public void refresh() {

		if (pressed_update == false) {

			pressed_update = true;

			// The full-screen progress bar is shown only while the adapter is still empty, which
			// is on the first load.
			if (mListAdapter.getCount() == 0) {
				ProgressBar progressbar = (ProgressBar) mFragmentView.findViewById(R.id.progressbar_progress);
				progressbar.setVisibility(View.VISIBLE);
			}
			
			// Cleared before the task starts, so departures from the previous load are not mixed
			// with the new ones.
			abfahrten.clear();
			
			new Task_Abfahrten(this).execute();
		}
	}
	
	public void refreshList() {
		
		ArrayList<Item_Abfahrten> list = abfahrten;
		
		if (list.size() != 0) {
			// Sorts by station name descending, because item_2 is compared to item_1, then by
			// countdown ascending as a number. For example, station "B" comes before "A", and
			// countdown "3" before "12" (as strings, "12" would sort first). A countdown that is
			// not an integer throws NumberFormatException.
			Collections.sort(list, new Comparator<Item_Abfahrten>() {
				public int compare(Item_Abfahrten item_1, Item_Abfahrten item_2) {
					int result = 0;
					result = item_2.getStation().compareTo(item_1.getStation());
					
					if (result == 0) {
						
						int zahl_1 = Integer.parseInt(item_1.getCountdown());
						int zahl_2 = Integer.parseInt(item_2.getCountdown());
						
						result = Integer.valueOf(zahl_1).compareTo(Integer.valueOf(zahl_2)); 
						
					}

					return result;
				}
			});
			
			mListAdapter.clear();
			
			int countAbfahrtenPerStation = 0;
			String station = "";

			for (int i = 0; i < list.size(); i++) {
				
				Item_Abfahrten abfahrt = list.get(i);
				// Only departures of the currently selected stations are shown; the setting is
				// split again for every item.
				ArrayList<String> selectedStations = Functions.split(Functions.getSetting("abfahrten_stationen"), "#");
				
				if (selectedStations.contains(abfahrt.getStation())) {

					// After sorting, each station's departures are contiguous, so a header is
					// added when the station changes and the counter restarts. The first departure
					// has count 0 and the tenth has count 9; from the eleventh on, the count is 10
					// or more and the departure is skipped, so each station shows at most ten.
					if (!abfahrt.getStation().equals(station)) {

						countAbfahrtenPerStation = 0;

						station = abfahrt.getStation();

						mListAdapter.addStation(abfahrt.getStation());

					} else {
						countAbfahrtenPerStation++;
					}

					if (countAbfahrtenPerStation < 10) {
						mListAdapter.addAbfahrt(abfahrt);
					}
				}
			}
			
			// The empty view is hidden whenever any departures were loaded, even if none belong to
			// a selected station.
			RelativeLayout relativeLayout_empty = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_empty);
			relativeLayout_empty.setVisibility(View.GONE);
			
		} else {
			RelativeLayout relativeLayout_empty = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_empty);
			relativeLayout_empty.setVisibility(View.VISIBLE);
		}
		
		mListAdapter.notifyDataSetChanged();
		// Releases the guard so the next refresh can start a new download.
		pressed_update = false;
	}
	
	/**
	 * Parse JSONArray to read values into item object.
	 */
	public void parseAbfahrten(JSONArray data, Integer position) {
		try {
			JSONObject job = data.getJSONObject(position);
			
			String station = job.getString("station");
			String richtung = job.getString("richtung");
			String linie = job.getString("linie");
			String type = job.getString("type");
			String abfahrt = job.getString("abfahrt");
			String countdown = job.getString("countdown");
			String info = job.getString("info");
			
			// Shortens the direction text; for example, "Augsburg Hbf" becomes "Hauptbahnhof".
			richtung = richtung.replaceAll("Augsburg ", "").replaceAll("Augsb. ", "").replaceAll("Hbf", "Hauptbahnhof");
						
			Item_Abfahrten item_abfahrt = new Item_Abfahrten(station, richtung, linie, type, abfahrt, countdown, info);
			abfahrten.add(item_abfahrt);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void showDialog() {
		
		// Lists every known station from the options setting and pre-checks those in the current
		// selection. Each click toggles that station's name in results, whatever isChecked says.
		// Saving joins results with "#", stores it, and re-filters the already loaded departures
		// through refreshList without a new download. Cancel stores nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		ArrayList<String> temp = Functions.split(Functions.getSettingOptions("abfahrten_stationen"), "#");
		final String[] options = 		temp.toArray(new String[temp.size()]);
		final String[] options_temp = 	temp.toArray(new String[temp.size()]);
		
		final ArrayList<String> values = Functions.split(Functions.getSetting("abfahrten_stationen"), "#");
		// results is the same list object as values, so toggling changes the list that values
		// refers to.
		final ArrayList<String> results = values;
		
		boolean[] checked = new boolean[options.length];
		for (int i = 0; i < options.length; i++) {
			
			if (values.contains(options[i])) {
				checked[i] = true;
			} else {
				checked[i] = false;
			}
		}
		
		builder.setTitle(Functions.FunctionsXML.string(R.string.settings_message__dialog_multiple));
		builder.setMultiChoiceItems(options_temp, checked, new DialogInterface.OnMultiChoiceClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				
				if (!results.contains(options[which])) {
					results.add(options[which]);
				} else {
					results.remove(options[which]);
				}
			}
		});
		builder.setNegativeButton(Functions.FunctionsXML.string(R.string.general_action__cancel), null);
		builder.setPositiveButton(Functions.FunctionsXML.string(R.string.general_action__save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				String temp_value = Functions.join(results, "#");
				Functions.FunctionsDebug.log(this, temp_value);
				Functions.setSetting("abfahrten_stationen", temp_value);
				refreshList();
			}
		});
		builder.show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.news, menu);
		super.onCreateOptionsMenu(menu, inflater);

		menu.findItem(R.id.action_labels).setVisible(true);
		menu.findItem(R.id.action_refresh).setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_labels:
				// Without a break, selecting the labels item opens the dialog and then also
				// continues into the refresh case.
				showDialog();
			case R.id.action_refresh:
				listView.setRefreshing();
				// PullToRefresh 2.1.1 calls the OnRefreshListener only on a pull, not on setRefreshing().
				refresh();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Called by Task_Abfahrten on the UI thread when its download ends, even when nothing was
	 * loaded. It rebuilds the list, stops the pull-to-refresh indicator and clears the guard.
	 */
	public void action_refresh() {
		refreshList();
		listView.onRefreshComplete();
		pressed_update = false;
	}
	
	public void action_clear() {
	}
	
	@Override
	public void onDestroyView() {
		
		if (periodicRefresh != null) {
			// The interrupt ends the timer loop when it arrives during the sleep.
			periodicRefresh.interrupt();
		}
		
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		if (periodicRefresh != null) {
			periodicRefresh.interrupt();
		}
		super.onDetach();
	}
}
