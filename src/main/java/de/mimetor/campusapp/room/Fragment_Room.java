/*
 * Runs a room finder with a search field, a building spinner, a paged result list and an osmdroid
 * campus map. Text edits and spinner changes call actionSearch, which starts TaskJSON_RoomSearch;
 * results come back through taskOutput and are laid out in numbered sections of ten. An empty
 * field shows the history rooms from getDbRoom instead. Picking a room calls actionDetail, which
 * fills the detail panel and draws the room's building on the map. The map's overlay list keeps
 * the ground plan at index 0 and building polygons above it. Opened with a search term, the screen
 * acts as a picker whose select button stores the room in a static field.
 */
package de.mimetor.campusapp.room;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._item.BuildingItem;
import de.mimetor.campusapp._item.RoomItem;
import de.mimetor.campusapp.settings.Fragment_Settings;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.bonuspack.overlays.GroundOverlay;
import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class Fragment_Room extends SherlockFragment
{
	/**
	 * Room whose details are shown, set by list clicks and taskShow; the overview and details
	 * buttons read its links, and the select button copies it.
	 */
	private static RoomItem sSelectedRoom;
	// Only the select button (shown in select mode) sets it; getSelectedRoom hands it on.
	private static RoomItem sChosenRoom;
	/**
	 * Building chosen in the spinner, or null for position 0, the "all buildings" entry; it is
	 * static, so all instances share it.
	 */
	private static BuildingItem sSelectedBuilding;

	private View mFragmentView;

	private ListAdapter_Room mListAdapter;
	private ListView mListView;

	private SpinnerAdapter_Room mSpinnerAdapter;
	private Spinner mSpinner;

	/**
	 * All results of the current search, gathered across pages; it is cleared when a new search
	 * starts and when the search is hidden.
	 */
	private ArrayList<RoomItem> mSearchList = new ArrayList<RoomItem>();
	private ArrayList<RoomItem> mHistoryList = new ArrayList<RoomItem>();
	/**
	 * Set by taskOutput: while full pages of 20 arrive it equals mSearchList's size, and it is the
	 * offset passed to the next page's search; 0 means no page is laid out yet.
	 */
	private Integer mCount = 0;

	private EditText mEditText_search;
	private String mSearchBuilding;
	private String mSearchTerm;

	/**
	 * True only after actionSearchSelect; it makes actionDetail show the select button.
	 */
	private Boolean mSelect = false;

	private MapView mapView;
	
	/**
	 * Last overview or details button pressed, so actionOverview can reset its colour and tell a
	 * repeat press from a switch.
	 */
	private View mSelectedOverview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Keeps this instance across configuration changes, so the lists and search state survive
		// while onCreateView rebuilds the views.
		setRetainInstance(true);
		mFragmentView = inflater.inflate(R.layout.fragment_room, container, false);

		Functions.FunctionsGUI.setActionBarTitleMode(this, Functions.FunctionsXML.string(R.string.fragment__room));

		mSpinnerAdapter = new SpinnerAdapter_Room();
		mSpinner = (Spinner) mFragmentView.findViewById(R.id.spinner_building);
		mSpinner.setAdapter(mSpinnerAdapter);
		// A new view's spinner starts at "all buildings"; a building kept from an earlier view
		// would narrow the first search unseen.
		sSelectedBuilding = null;
		// Reads mapView and mEditText_search, which are assigned further down in onCreateView,
		// before any selection reaches this listener.
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// Strips every building polygon and keeps index 0, the ground plan added in
					// actionGetMap.
					while (mapView.getOverlays().size() > 1)
						mapView.getOverlays().remove(mapView.getOverlays().size() - 1);

					if (arg2 != 0)
						sSelectedBuilding = mSpinnerAdapter.getItem(arg2);
					else
						sSelectedBuilding = null;
					
					actionPolygon(sSelectedBuilding);

					// Forces a fresh first page so results for the old building are not mixed with
					// the new one.
					if (!mEditText_search.getText().toString().isEmpty())
						actionSearch(true);
				}
			});

		mEditText_search = (EditText) mFragmentView.findViewById(R.id.editText_search);
		mEditText_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText_search.setOnEditorActionListener(new OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean handled = false;

					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						Functions.FunctionsGUI.hideKeyboard(mEditText_search);
						actionSearch(true);
						handled = true;
					}

					return handled;
				}
			});
		// Losing focus hides the list and its backdrop, and gaining focus shows them; an empty
		// field is refilled with history either way.
		mEditText_search.setOnFocusChangeListener(new OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus)
						Functions.FunctionsGUI.hideKeyboard(mEditText_search);

					if (mEditText_search.getText().toString().isEmpty())
						actionHistory();

					mFragmentView.findViewById(R.id.relativeLayout_list).setVisibility(Functions.FunctionsGUI.toggleVisibility(hasFocus));
					mFragmentView.findViewById(R.id.view).setVisibility(Functions.FunctionsGUI.toggleVisibility(hasFocus));
				}
			});
		// Runs on every edit; repeated calls with an unchanged term and building are dropped by
		// the check in actionSearch.
		mEditText_search.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s)
				{
					if (!s.toString().isEmpty())
						actionSearch(true);
					else
						actionHistory();
				}
			});

		mListAdapter = new ListAdapter_Room();
		mListView = (ListView) mFragmentView.findViewById(R.id.listView_room);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					// Opening a room clears the paging state and hides the list before the detail
					// panel is shown.
					sSelectedRoom = (RoomItem) mListAdapter.getItem(arg2);
					actionHideSearch();
					actionDetail();
				}
			});
		mListView.setOnScrollListener(new OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { }

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
					// Loads the next page only when the last page was full (size a non-zero
					// multiple of 20), it has already been laid out (size equals mCount), and the
					// view is within 5 rows of the end. totalItemCount includes section and text
					// rows.
					if (visibleItemCount != 0 && mSearchList.size() > 0 && (mSearchList.size() % 20 == 0))
						if ((mSearchList.size() - mCount) == 0)
							if (firstVisibleItem + visibleItemCount >= totalItemCount - 5)
								if (!mEditText_search.getText().toString().isEmpty() || sSelectedBuilding != null)
									actionSearch(false);
				}
			});

		mFragmentView.findViewById(R.id.imageButton_clear).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// clearFocus hides the list through the focus listener, and setText("")
					// refills it with history through the text watcher.
					mEditText_search.clearFocus();
					mEditText_search.setText("");

					// Takes the building from the spinner again, because the map may show a room's
					// building after actionDetail.
					if (mSpinner.getSelectedItemPosition() != 0)
						sSelectedBuilding = mSpinnerAdapter.getItem(mSpinner.getSelectedItemPosition());
					else
						sSelectedBuilding = null;

					while (mapView.getOverlays().size() > 1)
						mapView.getOverlays().remove(mapView.getOverlays().size() - 1);
					
					actionPolygon(sSelectedBuilding);

					actionHideSearch();
				}
			});

		mFragmentView.findViewById(R.id.imageButton_info).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The buttons layout gets its visibility from the info layout after the info
					// layout has been switched, so these two lines must stay in this order.
					RelativeLayout relativLayout_info = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_info);
					relativLayout_info.setVisibility(Functions.FunctionsGUI.toggleVisibility(relativLayout_info));
					
					RelativeLayout relativLayout_buttons = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_buttons);
					relativLayout_buttons.setVisibility(Functions.FunctionsGUI.toggleVisibility(relativLayout_info));
				}
			});

		mFragmentView.findViewById(R.id.imageButton_plus).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mapView.getController().zoomIn();
			}
		});

		mFragmentView.findViewById(R.id.imageButton_minus).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mapView.getController().zoomOut();
			}
		});

		mFragmentView.findViewById(R.id.button_overview).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The overview button shows the image of getLink2 and the details button below
					// shows getLink1.
					actionOverview(v, sSelectedRoom.getLink2());
				}
			});

		mFragmentView.findViewById(R.id.button_details).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					actionOverview(v, sSelectedRoom.getLink1());
				}
			});

		mFragmentView.findViewById(R.id.imageButton_select).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Going back closes this screen; the caller can then read the room through
					// getSelectedRoom.
					sChosenRoom = sSelectedRoom;
					CustomActivity.getActivity().onBackPressed();
				}
			});

		Functions.FunctionsGUI.showTutorial(mFragmentView, "room");
		setHasOptionsMenu(true);

		// The map must exist before the spinner is filled, because the spinner listener and
		// actionPolygon use mapView.
		actionGetMap();
		actionGetBuildings();
		actionHistory();	

		// Only one argument is used: a room ID loads that room's details, and otherwise a search
		// term opens picker mode.
		Bundle args = getArguments();
		if (args != null)
			if (args.containsKey(Functions.FunctionsXML.string(R.string.key_r_id)))
				actionSearchDetail(args.getInt(Functions.FunctionsXML.string(R.string.key_r_id)));
			else if (args.containsKey(Functions.FunctionsXML.string(R.string.key_searchterm)))
				actionSearchSelect(args.getString(Functions.FunctionsXML.string(R.string.key_searchterm)));

		return mFragmentView;
	}

	/**
	 * True when the given term equals mSearchTerm after Functions.replace, the same form
	 * actionSearch passes to the search task.
	 */
	public Boolean taskIsSearch(String searchterm)
	{
		return (searchterm.equals(Functions.replace(mSearchTerm))) ? true : false;
	}

	public void taskShow(RoomItem roomItem)
	{
		sSelectedRoom = roomItem;
		actionDetail();
	}

	/**
	 * Adds one page of results. A non-empty list ends with the "searching" row added by
	 * actionSearch, so that row is removed; an empty list is rebuilt from its header.
	 */
	public void taskOutput(String searchterm, ArrayList<RoomItem> list)
	{
		if (mSearchList.size() == 0)
		{
			mListAdapter.clear();
			mListAdapter.addSection(Functions.FunctionsXML.string(R.string.room_text__searchresults));
		}
		else
			mListAdapter.remove(mListAdapter.getItem(mListAdapter.getCount() - 1));

		mSearchList.addAll(list);

		if (mSearchList.size() == 0)
		{
			mListAdapter.addText(Functions.FunctionsXML.string(R.string.room_message__no_search_results), false);	
		}
		else
		{
			// Example: a first page of 20 gives size 20 and the sections "1-10" and "11-20". A
			// later page of 7 after mCount 20 gives one section "21-27". A first page of 7 gets no
			// numbered section, since size is under 10 and mCount is 0.
			Integer size = (mSearchList.size() - mCount);
			for (int i = 0; i < size; i++)
			{			
				if (i == 0 || i % 10 == 0)
				{
					if (size >= 10 || mCount != 0)
					{
						if (i + 10 <= size)
							mListAdapter.addSection(String.valueOf(i + 1 + mCount) + "-" + String.valueOf(i + 10 + mCount));
						else
							mListAdapter.addSection(String.valueOf(i + 1 + mCount) + "-" + String.valueOf(size + mCount));
					}
				}

				mListAdapter.addRoom(mSearchList.get(mCount + i));
			}

			// After a short page the list size is no longer a multiple of 20, so the scroll
			// listener asks for no more pages.
			if ((size % 20) != 0)
				mCount = size;
			else
				mCount = mSearchList.size();
		}

		// Clearing both lets the next actionSearch with the same term and building pass its change
		// check, which the next-page request needs.
		mSearchTerm = "";
		mSearchBuilding = "";

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * setText sets off the text watcher, so a non-empty term starts a search at once.
	 */
	private void actionSearchSelect(String searchterm)
	{
		mSelect = true;
		mEditText_search.setText(searchterm);
		mFragmentView.findViewById(R.id.relativeLayout_list).setVisibility(View.VISIBLE);
		mFragmentView.findViewById(R.id.view).setVisibility(View.VISIBLE);
	}

	/**
	 * The panel toggles on the first press, on a repeat press of the same button, or while hidden.
	 * Pressing the other button while it is open keeps it open and swaps the image. Example:
	 * overview opens it, details switches it, details again closes it.
	 */
	private void actionOverview(View view, String link)
	{
		RelativeLayout relativeLayout_overview = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_overview);
		ImageView imageView_overview = (ImageView) mFragmentView.findViewById(R.id.imageView_overview);

		if (mSelectedOverview == null || mSelectedOverview == view || relativeLayout_overview.getVisibility() == View.GONE)
			relativeLayout_overview.setVisibility(Functions.FunctionsGUI.toggleVisibility(relativeLayout_overview));

		Bitmap temp = null;

		// The image is read from the files directory under "room/", named after the link's last
		// path segment; with no links or no file, temp stays null, the image is cleared and the
		// text view is shown.
		if (sSelectedRoom.hasLinks())
		{
			String fileName = Functions.splitLast(link, "/");
			String path = CustomActivity.getActivity().getFilesDir() + "/room/" + fileName;
			if (new File(path).exists())
				temp = BitmapFactory.decodeFile(path);
		}

		mFragmentView.findViewById(R.id.textView_overview).setVisibility(Functions.FunctionsGUI.toggleVisibility(temp == null));
		imageView_overview.setImageBitmap(temp);

		// The previous button goes back to black; actionClearOverview leaves mSelectedOverview set
		// but hides the panel, so the next press opens it again.
		if (mSelectedOverview != null)
			((Button) mSelectedOverview).setTextColor(Functions.FunctionsXML.color(R.color.black));

		if (relativeLayout_overview.getVisibility() == View.VISIBLE)
			((Button) view).setTextColor(Functions.FunctionsXML.color(R.color.brombeer));
		else
			((Button) view).setTextColor(Functions.FunctionsXML.color(R.color.black));

		mSelectedOverview = view;
	}

	private void actionGetBuildings()
	{
		String allBuildings = Functions.FunctionsXML.string(R.string.room_text__all_buildings);

		mSpinnerAdapter.clear();
		// Placeholder at position 0 with null fields; the spinner listener and the clear button
		// map position 0 to a null building.
		mSpinnerAdapter.add(new BuildingItem(null, allBuildings, null, null, null, null, null));

		for (BuildingItem buildingItem : CustomActivity.getDbRoom().getAllBuildings())
			mSpinnerAdapter.add(buildingItem);
	}

	/**
	 * forceNew true starts a new result list, while false appends the next page at offset mCount.
	 */
	private void actionSearch(Boolean forceNew)
	{
		String searchterm = mEditText_search.getText().toString();
		String building = "";

		if (sSelectedBuilding != null)
			building = sSelectedBuilding.getKTxt();

		// mSearchTerm and mSearchBuilding start as null, so the first call always passes. While a
		// search is pending they hold its values, so identical calls are ignored until taskOutput
		// clears them.
		if (!searchterm.equals(mSearchTerm) || !building.equals(mSearchBuilding))
		{
			Functions.FunctionsGUI.hideTutorial(mFragmentView, "room");
			
			if (mCount == 0 || forceNew)
			{
				mListAdapter.clear();
				mListAdapter.addSection(Functions.FunctionsXML.string(R.string.room_text__searchresults));
				mSearchList.clear();
				mCount = 0;
			}

			// Temporary "searching" row; taskOutput removes it, or replaces the list, when the
			// results arrive.
			mListAdapter.addText(Functions.FunctionsXML.string(R.string.general_message__search), true);

			// With neither a term nor a building there is nothing to search, so the list falls
			// back to history.
			if (searchterm.isEmpty() && sSelectedBuilding == null)
			{
				Functions.FunctionsGUI.toast(this, Functions.FunctionsXML.string(R.string.general_error__room_empty));
				actionHistory();
			}
			else
			{
				mSearchTerm = searchterm;
				mSearchBuilding = building;
				new TaskJSON_RoomSearch(this, Functions.replace(mSearchTerm), mSearchBuilding, mCount).execute();
			}

			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The progress layout stays visible until actionDetail hides it.
	 */
	private void actionSearchDetail(Integer r_ID)
	{
		RelativeLayout relativeLayout_progress = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_progress);
		relativeLayout_progress.setVisibility(View.VISIBLE);
		new TaskJSON_RoomDetails(this, r_ID).execute();
	}

	/**
	 * Replaces the whole list with the rooms from getHistoryRooms, or with a message when there
	 * are none.
	 */
	private void actionHistory()
	{
		actionClearOverview();
		mListAdapter.clear();
		mListAdapter.addSection(Functions.FunctionsXML.string(R.string.room_text__most_recent));
		mHistoryList = CustomActivity.getDbRoom().getHistoryRooms();

		if (mHistoryList.size() == 0)
			mListAdapter.addText(Functions.FunctionsXML.string(R.string.room_message__no_most_recent), false);	
		else
			mListAdapter.addRooms(mHistoryList);

		mListAdapter.notifyDataSetChanged();
	}

	private void actionClearOverview()
	{
		mFragmentView.findViewById(R.id.relativeLayout_overview).setVisibility(View.GONE);
		((Button) mFragmentView.findViewById(R.id.button_overview)).setTextColor(Functions.FunctionsXML.color(R.color.black));
		((Button) mFragmentView.findViewById(R.id.button_details)).setTextColor(Functions.FunctionsXML.color(R.color.black));
	}

	/**
	 * Fills the detail panel from sSelectedRoom and its building, and shows the select button only
	 * in picker mode.
	 */
	private void actionDetail()
	{
		actionClearOverview();
		mEditText_search.clearFocus();

		RelativeLayout relativeLayout_progress = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_progress);
		relativeLayout_progress.setVisibility(View.GONE);

		RelativeLayout relativeLayout_detail = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_detail);
		relativeLayout_detail.setVisibility(View.VISIBLE);

		TextView textView_room = (TextView) relativeLayout_detail.findViewById(R.id.textView_room);
		textView_room.setText(sSelectedRoom.getRoom());

		TextView textView_building = (TextView) relativeLayout_detail.findViewById(R.id.textView_building);
		textView_building.setText(sSelectedRoom.getBuilding().getLTxt());

		TextView textView_type = (TextView) relativeLayout_detail.findViewById(R.id.textView_type);
		textView_type.setText(sSelectedRoom.getType());

		TextView textView_level = (TextView) relativeLayout_detail.findViewById(R.id.textView_level);
		textView_level.setText(sSelectedRoom.getLevel());

		TextView textView_plz = (TextView) relativeLayout_detail.findViewById(R.id.textView_plz);
		textView_plz.setText(sSelectedRoom.getBuilding().getPlz());

		TextView textView_ort = (TextView) relativeLayout_detail.findViewById(R.id.textView_ort);
		textView_ort.setText(sSelectedRoom.getBuilding().getOrt());

		TextView textView_strasse = (TextView) relativeLayout_detail.findViewById(R.id.textView_strasse);
		textView_strasse.setText(sSelectedRoom.getBuilding().getStrasse());

		ImageButton imageButton_select = (ImageButton) mFragmentView.findViewById(R.id.imageButton_select);
		imageButton_select.setVisibility(((mSelect) ? View.VISIBLE : View.GONE));

		// The map follows the room's building, replacing any outline chosen through the spinner.
		// The search keeps the spinner's building, as the spinner still shows it.
		while (mapView.getOverlays().size() > 1)
			mapView.getOverlays().remove(mapView.getOverlays().size() - 1);
		
		actionPolygon(sSelectedRoom.getBuilding());

		CustomActivity.getDbRoom().replaceRoom(sSelectedRoom);
	}

	/**
	 * Resets paging so the next search starts at offset 0, and hides the list, backdrop, detail
	 * and overview panels.
	 */
	private void actionHideSearch()
	{
		mSearchList.clear();
		mCount = 0;
		
		mFragmentView.findViewById(R.id.relativeLayout_list).setVisibility(View.GONE);
		mFragmentView.findViewById(R.id.view).setVisibility(View.GONE);
		mFragmentView.findViewById(R.id.relativeLayout_detail).setVisibility(View.GONE);
		mFragmentView.findViewById(R.id.relativeLayout_overview).setVisibility(View.GONE);
	}

	/**
	 * Switches the ground plan between transparency 1 and 0 and sets each polygon's visibility
	 * from the new value. Example: the plan starts at 1, so a press makes it opaque at 0 and hides
	 * all polygons. Every overlay above index 0 is cast to Polygon.
	 */
	private void actionGetMapImage()
	{
		GroundOverlay overlay = ((GroundOverlay) mapView.getOverlays().get(0));
		
		for(int i = 0; i < mapView.getOverlays().size(); i++)
		{
			if(i == 0)
				if(overlay.getTransparency() == 0)
					overlay.setTransparency(1);
				else
					overlay.setTransparency(0);
			else
			{
				Polygon polygon = ((Polygon) mapView.getOverlays().get(i));
				if(overlay.getTransparency() == 0)
					polygon.setVisible(false);
				else
					polygon.setVisible(true);
			}
		}

		mapView.invalidate();
	}
	
	/**
	 * Tiles are loaded without a data connection until the user's setting or dialog choice allows
	 * it.
	 */
	private void actionGetMap()
	{
		mapView = (MapView) mFragmentView.findViewById(R.id.mapView);
		mapView.setUseDataConnection(false);
		mapView.setMultiTouchControls(true);
		mapView.setClickable(true);

		mapView.getController().setCenter(new GeoPoint(48.333981, 10.898085));
		mapView.setScrollableAreaLimit(new BoundingBoxE6(48.3467, 10.9085, 48.3249, 10.8866));
		mapView.getController().setZoom(17);
		mapView.setMaxZoomLevel(18);
		mapView.setMinZoomLevel(16);
		mapView.setTilesScaledToDpi(true);

		// Added first so it sits at index 0, which the removal loops, actionGetMapImage and
		// actionPolygon depend on; it starts at transparency 1.
		GroundOverlay myGroundOverlay = new GroundOverlay(mapView.getContext());
		myGroundOverlay.setPosition(new GeoPoint(48.33555, 10.897011));
		myGroundOverlay.setImage(Functions.FunctionsXML.drawable(R.drawable.lageplan).mutate());
		myGroundOverlay.setDimensions(2280f, 2510f);
		myGroundOverlay.setBearing(-1.0f);
		myGroundOverlay.setTransparency(1);
		mapView.getOverlays().add(myGroundOverlay);
		
		mapView.setMapListener(new MapListener(){
			@Override
			public boolean onScroll(ScrollEvent arg0)
			{
				return false;
			}

			@Override
			public boolean onZoom(ZoomEvent arg0) 
			{
				ImageButton imageButton_plus = (ImageButton) mFragmentView.findViewById(R.id.imageButton_plus);
				ImageButton imageButton_minus = (ImageButton) mFragmentView.findViewById(R.id.imageButton_minus);

				// Greys out the button whose direction has reached the zoom limit of 16 to 18.
				// Between the limits both are enabled.
				// The other button is enabled at each limit, since a pinch can jump from one
				// limit straight to the other.
				if(arg0.getZoomLevel() == mapView.getMaxZoomLevel())
				{
					imageButton_plus.setEnabled(false);
					imageButton_plus.setColorFilter(Functions.FunctionsXML.color(R.color.grey_light), PorterDuff.Mode.SRC_ATOP);
					imageButton_minus.setEnabled(true);
					imageButton_minus.setColorFilter(Functions.FunctionsXML.color(R.color.black), PorterDuff.Mode.SRC_ATOP);
				}
				else if(arg0.getZoomLevel() == mapView.getMinZoomLevel())
				{
					imageButton_minus.setEnabled(false);
					imageButton_minus.setColorFilter(Functions.FunctionsXML.color(R.color.grey_light), PorterDuff.Mode.SRC_ATOP);
					imageButton_plus.setEnabled(true);
					imageButton_plus.setColorFilter(Functions.FunctionsXML.color(R.color.black), PorterDuff.Mode.SRC_ATOP);
				}
				else
				{
					imageButton_minus.setEnabled(true);
					imageButton_minus.setColorFilter(Functions.FunctionsXML.color(R.color.black), PorterDuff.Mode.SRC_ATOP);
					
					imageButton_plus.setEnabled(true);
					imageButton_plus.setColorFilter(Functions.FunctionsXML.color(R.color.black), PorterDuff.Mode.SRC_ATOP);
				}
					
				return false;
			}
		});
		
		// With no stored "map_download" setting, the user must pick one of three options, as the
		// dialog cannot be cancelled.
		if(Functions.getSetting("map_download") == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(CustomActivity.getActivity());
			builder.setTitle(Functions.FunctionsXML.string(R.string.room_text__map_data));
			builder.setMessage(Functions.FunctionsXML.string(R.string.room_message__map_data));
			builder.setPositiveButton(Functions.FunctionsXML.string(R.string.room_text__map_online), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Only this choice stores the setting, so after the download or offline
						// choice the dialog appears again next time.
						mapView.setUseDataConnection(true);
						Functions.setSetting("map_download", "0");
					}
				});
			builder.setNeutralButton(Functions.FunctionsXML.string(R.string.room_text__map_download), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						Fragment newFragment = new Fragment_Settings();
						Functions.FunctionsFragment.replace(Functions.FunctionsFragment.get(), newFragment);
					}
				});
			// Offline shows the ground plan by switching it to opaque.
			builder.setNegativeButton(Functions.FunctionsXML.string(R.string.room_text__map_offline), new DialogInterface.OnClickListener()
			   {
			       public void onClick(DialogInterface dialog, int which)
			       {
			    	   actionGetMapImage();
						dialog.dismiss();
			       }
			   });	
			builder.setCancelable(false);
			builder.show();
		}
		else
			mapView.setUseDataConnection(true);
	}
	
	/**
	 * With null, the map moves back to the default centre. Otherwise the building's outline is
	 * added above the plan and the map moves to the building's GPS point. Callers remove older
	 * polygons first.
	 */
	private void actionPolygon(BuildingItem buildingItem)
	{
		if(buildingItem == null)
		{
			animateTo(null);
		}
		else
		{
			Polygon polygon = new Polygon(mapView.getContext());
			polygon.setPoints(buildingItem.getUmriss());
			polygon.setFillColor(Functions.FunctionsXML.color(R.color.brombeer));
			polygon.setStrokeColor(Functions.FunctionsXML.color(R.color.brombeer));
			polygon.setStrokeWidth(2.0f);
			
			GroundOverlay overlay = ((GroundOverlay) mapView.getOverlays().get(0));
			// New outlines are hidden while the plan is opaque, matching actionGetMapImage.
			if(overlay.getTransparency() == 0)
				polygon.setVisible(false);
			
			mapView.getOverlays().add(polygon);
			animateTo(buildingItem.getGPS());
		}
		
		mapView.invalidate();
	}
	
	public static RoomItem getSelectedRoom()
	{
		return sChosenRoom;
	}

	public static void setSelectedRoom(RoomItem room)
	{
		sChosenRoom = room;
	}
	
	/**
	 * Uses the first box that contains the point as the new scroll limit and then animates there;
	 * a point outside every box leaves the map unchanged. The first box equals the limit set in
	 * actionGetMap and contains the default point.
	 */
	private void animateTo(GeoPoint geoPoint)
	{
		if(geoPoint == null)
			geoPoint = new GeoPoint(48.333981, 10.898085);

		ArrayList <BoundingBoxE6> boundingBoxes = new ArrayList <BoundingBoxE6>();
		boundingBoxes.add(new BoundingBoxE6(48.3467, 10.9085, 48.3249, 10.8866));
		boundingBoxes.add(new BoundingBoxE6(48.355776, 10.890270, 48.348648, 10.880743));
		boundingBoxes.add(new BoundingBoxE6(48.390757, 10.911397, 48.384444, 10.902643));
		boundingBoxes.add(new BoundingBoxE6(48.367390, 10.901688, 48.363064, 10.897010));
		boundingBoxes.add(new BoundingBoxE6(48.388463, 10.844063, 48.379855, 10.833184));
		
		for(int i = 0; i < boundingBoxes.size(); i++)
		{
			if(boundingBoxes.get(i).contains(geoPoint))
			{
				mapView.setScrollableAreaLimit(boundingBoxes.get(i));
				mapView.getController().animateTo(geoPoint);
				break;
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.room, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// The map icon is drawn in white through Functions.FunctionsXML.drawable.
		menu.findItem(R.id.action_map).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_map, R.color.white));	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean return_value = false;
		
		// The map action switches between the plan image and the polygons; other items go to the
		// superclass.
		switch (item.getItemId())
		{
			case R.id.action_map:
				actionGetMapImage();
				return_value = true;
				break;
			default:
				return_value = super.onOptionsItemSelected(item);
				break;
		}
		
		return return_value;
	}
}
