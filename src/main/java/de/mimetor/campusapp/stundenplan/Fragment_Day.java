/*
 * Shows the timetable one day per page in a ViewPager whose pages come from PagerAdapter_Day.
 * onCreate builds the adapter on the child fragment manager, onCreateView attaches it and opens
 * today's page, and the menu's today item jumps back to that page. The action bar list switches to
 * the agenda or to "meine Veranstaltungen", and the create item opens the editor for a new own
 * entry.
 */
package de.mimetor.campusapp.stundenplan;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;

/**
 * Stundenplan Day-Fragment
 */
public class Fragment_Day extends SherlockFragment implements MenuItem.OnMenuItemClickListener, ActionBar.OnNavigationListener {

	private View mFragmentView;

	private PagerAdapter_Day mAdapter;

	private ViewPager mViewPager;

	private void actionToday() {
		// Needs mViewPager, so it works only after onCreateView has run.
		mViewPager.setCurrentItem(mAdapter.getTodaysPage());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The child fragment manager is used so the page fragments are nested inside this
		// fragment.
		mAdapter = new PagerAdapter_Day(getChildFragmentManager(), this.getActivity().getApplicationContext());
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.stpl, menu);
		inflater.inflate(R.menu.stpl_day, menu);
		menu.findItem(R.id.menu_stundenplan_day_create).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_new, R.color.white));

		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setOnMenuItemClickListener(this);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.stpl_f_day, null);

		mViewPager = (ViewPager) mFragmentView.findViewById(R.id.stpl_day_viewpager);
		mViewPager.setAdapter(mAdapter);
		// Starts on today's page instead of the first one; the adapter reports which page that is.
		mViewPager.setCurrentItem(mAdapter.getTodaysPage());

		return mFragmentView;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_stundenplan_day_today:
			// Both ids need handling here because each menu item, from either inflated menu,
			// reports to this listener; unknown ids return false.
			actionToday();
			break;
		case R.id.menu_stundenplan_day_create:
			actionCreate();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	private void actionCreate() {
		Functions.FunctionsFragment.switchToVeranstaltungEditOwn(-1);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		boolean isHandled = true;
		switch (itemPosition) {
		case 0:
			// Agenda
			Functions.FunctionsFragment.switchToAgenda();
			break;
		case 1:
			// Day
			break;
		case 2:
			// MeineVeranstaltungen
			Functions.FunctionsFragment.switchToMyVeranstaltungen();
			break;
		default:
			isHandled = false;
			break;
		}
		return isHandled;
	}

	@Override
	public void onResume() {
		// Marks entry 1 of the navigation list, matching the case that does nothing in
		// onNavigationItemSelected.
		Functions.FunctionsGUI.setActionBarListMode(this, R.array.stpl_menu, 1);
		super.onResume();
	}
}
