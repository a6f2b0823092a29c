/*
 * Shows the timetable entries of the coming weeks as a list grouped by date, read through a loader
 * from the agenda content URI. onCreate builds the adapter and its two binders and starts the
 * loader, onCreateView attaches that adapter to the list, and onLoadFinished swaps each new cursor
 * into it. Tapping a row opens its Veranstaltung read-only, and a long press offers deleting
 * either that single date or the whole Veranstaltung through the content resolver. The action bar
 * list and the options menu switch to the day and "meine Veranstaltungen" views, to search, or to
 * creating a new own entry.
 */
package de.mimetor.campusapp.stundenplan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp.provider.StundenplanContract;

/**
 * Stundenplan Agenda-Fragment
 */
public class Fragment_Agenda extends SherlockFragment implements ActionBar.OnNavigationListener, MenuItem.OnMenuItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private ListView listView;

	private View mFragmentView;

	private AgendaCursorAdapter mAdapter;

	private View mEmptyView;

	/**
	 * Number of weeks after the start date that onCreateLoader includes; with 2 the query covers
	 * 14 days.
	 */
	private int getAgendaLength() {
		return 2; // in Wochen
	}

	private void actionCreate() {
		// -1 is passed as the id because no existing Veranstaltung is being edited.
		Functions.FunctionsFragment.switchToVeranstaltungEditOwn(-1);
	}

	private void actionSearch() {
		// Opens search with an empty string, so Fragment_Search starts without running a query.
		Functions.FunctionsFragment.switchToSearch("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Both section views read the same datum column; the first binder below turns it into a
		// day-and-month text for one view and a weekday for the other.
		String[] groupFrom = new String[] { "datum", "datum" };
		int[] groupTo = new int[] { R.id.stpl_agenda_sectionDate, R.id.stpl_agenda_sectionWeekday };

		String[] childFrom = new String[] { "name", "beginn", "raum" };
		int[] childTo = new int[] { R.id.stpl_agenda_terminTitle, R.id.stpl_agenda_terminTime,
				R.id.stpl_agenda_terminRoom };

		// The adapter starts without a cursor; rows appear only once onLoadFinished swaps in the
		// loader's result.
		mAdapter = new AgendaCursorAdapter(getActivity(), // Context.
				null, // Cursor
				R.layout.l_stpl_agenda_section_new, // Layout for the group Views.
				groupFrom, // Cursor column names
				groupTo, // Views that show the group data
				R.layout.l_stpl_agenda_termin_new, // Layout for the child Views.
				childFrom, // Cursor column names
				childTo // Child Views to be filled
				);

		// The first binder serves the section layout and the second the termin layout. Returning
		// false for any other view id leaves that view to the adapter's default text binding,
		// which is how title and room are filled.
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View v, Cursor c, int column) {
				boolean modified = true;
				switch (v.getId()) {
				case R.id.stpl_agenda_sectionWeekday:
					TextView tw = (TextView) v;
					tw.setText(AppDate.parseAppDate(c.getString(column)).toString(AppDate.WEEKDAY));
					break;
				case R.id.stpl_agenda_sectionDate:
					TextView td = (TextView) v;
					td.setText(AppDate.parseAppDate(c.getString(column)).toString(AppDate.DAYANDMONTH));
					break;
				default:
					modified = false;
					break;
				}
				return modified;
			}
		}, new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View v, Cursor c, int column) {
				boolean modified = true;
				switch (v.getId()) {
				case R.id.stpl_agenda_terminTime:
					TextView tt = (TextView) v;
					// A start that is NULL or the text "null" is shown empty.
					AppTime time = c.isNull(column) ? null : AppTime.parseAppTime(c.getString(column));
					tt.setText(time != null ? time.toString(AppTime.TIME) : "");
					break;
				default:
					modified = false;
					break;
				}
				return modified;
			}
		});

		// Loader id 1 is this fragment's only loader; the callbacks are the methods of this class.
		getLoaderManager().initLoader(1, null, this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects rows whose datum is at or after new AppDate() and before that date plus
		// getAgendaLength() weeks, ordered by day and then start time. The range is compared on
		// the text toString() produces, so the stored datum values must sort in the same order as
		// that text.
		CursorLoader loader = new CursorLoader(
				this.getActivity(),
				StundenplanContract.Agenda.CONTENT_URI,
				StundenplanContract.Agenda.PROJECTION_ALL,
				"datum >= ? AND datum < ?",
				new String[] { new AppDate().toString(), new AppDate().addWeek(getAgendaLength()).toString() }, "datum ASC, beginn ASC");
		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The shared timetable menu comes from the activity's inflater and the agenda items from
		// the given one, so both sets end up in one menu.
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.stpl, menu);
		inflater.inflate(R.menu.stpl_agenda, menu);

		menu.findItem(R.id.menu_stpl_agenda_search).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_search, R.color.white));
		menu.findItem(R.id.menu_stpl_agenda_create).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_new, R.color.white));

		// Every item, the shared ones too, reports to onMenuItemClick; ids it does not know return
		// false there and are left to other handlers.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setOnMenuItemClickListener(this);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Long presses reach this menu because onCreateView registers the list for context menus.
		this.getActivity().getMenuInflater().inflate(R.menu.stpl_agenda_context, menu);
		menu.setHeaderTitle(R.string.stpl_delete);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean handled = true;

		// The menu info is an AdapterContextMenuInfo because the menu was registered on a
		// ListView; its position picks the row to delete.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();

		switch (aItem.getItemId()) {
		case R.id.menu_stpl_agenda_context_delete_single:
			actionDeleteSingle(menuInfo.position);
			break;
		case R.id.menu_stpl_agenda_context_delete_all:
			actionDeleteAll(menuInfo.position);
			break;
		default:
			handled = super.onContextItemSelected(aItem);
		}
		return handled;
	}

	/**
	 * Deletes only the one date of the pressed row, addressed by its event_id on the event URI.
	 */
	private void actionDeleteSingle(int position) {
		// Datenbank anpassen
		Cursor c = (Cursor) mAdapter.getItem(position);
		int event_id = c.getInt( c.getColumnIndex( "event_id"));
		ContentResolver cr = getActivity().getContentResolver();
		cr.delete(
				Uri.withAppendedPath(StundenplanContract.Event.CONTENT_URI, "" + event_id)
				, null, null);
	}

	/**
	 * Deletes the whole Veranstaltung of the pressed row; the row's _id is the Veranstaltung id,
	 * the same value onItemClick opens.
	 */
	private void actionDeleteAll(int position) {
		// Datenbank anpassen
		Cursor c = (Cursor) mAdapter.getItem(position);
		int veranstaltung_id = c.getInt( c.getColumnIndex( "_id"));
		ContentResolver cr = getActivity().getContentResolver();
		cr.delete(
				Uri.withAppendedPath(StundenplanContract.Veranstaltung.CONTENT_URI, "" + veranstaltung_id)
				, null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout root must be a ViewGroup, because the empty view is added to it below.
		mFragmentView = inflater.inflate(R.layout.l_stpl_agenda, null);

		listView = (ListView) mFragmentView.findViewById(R.id.l_stpl_agenda);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		mEmptyView = new EmptyAgendaView(getActivity());
		((ViewGroup) mFragmentView).addView(mEmptyView);
		// The list shows mEmptyView in place of its rows whenever the adapter holds no rows.
		listView.setEmptyView(mEmptyView);

		registerForContextMenu(listView);

		return mFragmentView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter no longer reads from one the loader is about to close.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null) {
			if (cursor.getCount() > 0) {

			}
			// The cursor watches the Veranstaltung URI instead of the agenda URI it was read from,
			// so a change notified for a Veranstaltung reloads the agenda.
			cursor.setNotificationUri(this.getActivity().getContentResolver(), StundenplanContract.Veranstaltung.CONTENT_URI);
			mAdapter.swapCursor(cursor);

		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_stpl_agenda_search:
			this.actionSearch();
			break;
		case R.id.menu_stpl_agenda_create:
			this.actionCreate();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Index 0 is this fragment's own entry, so choosing it is handled without switching.
		boolean isHandled = true;
		switch (itemPosition) {
		case 0:
			// Agenda
			break;
		case 1:
			// Day
			Functions.FunctionsFragment.switchToDay();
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
		// Marks entry 0 of the navigation list as selected, matching the case that does nothing in
		// onNavigationItemSelected.
		Functions.FunctionsGUI.setActionBarListMode(this, R.array.stpl_menu, 0);
		this.setHasOptionsMenu(true);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The row's _id column holds the Veranstaltung id opened read-only.
		Cursor c = (Cursor) mAdapter.getItem(position);
		int veranstid = c.getInt(c.getColumnIndex("_id"));
		Functions.FunctionsFragment.switchToVeranstaltungReadOnly(veranstid);
	}

}
