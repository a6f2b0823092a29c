/*
 * Lists the user's own Veranstaltungen by name with their number of dates, loaded through a loader
 * from the MeineVeranstaltungen content URI. onCreate keeps the content resolver, starts the
 * loader and builds a SimpleCursorAdapter with a binder for the count line. onLoadFinished swaps
 * each new cursor in, and onLoaderReset clears it. A tap opens the Veranstaltung read-only, a long
 * press offers removing it, and the options menu and navigation list lead to search, creation, the
 * agenda and the day view.
 */
package de.mimetor.campusapp.stundenplan;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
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
 * Stundenplan MeineVeranstaltungen-Fragment
 */
public class Fragment_MeineVeranstaltungen extends SherlockFragment implements ActionBar.OnNavigationListener, LoaderManager.LoaderCallbacks<Cursor>, MenuItem.OnMenuItemClickListener, AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate and used by actionDelete and onLoadFinished, so both rely on onCreate having
	 * run.
	 */
	private ContentResolver resolver;

	private ListView listView;

	private View mFragmentView;

	private SimpleCursorAdapter mAdapter;

	private void actionCreate() {
		Functions.FunctionsFragment.switchToVeranstaltungEditOwn(-1);
	}

	private void actionSearch() {
		Functions.FunctionsFragment.switchToSearch("");
	}

	/**
	 * Holds the id of the last deleted Veranstaltung; it is only written, inside actionDelete.
	 */
	private long veranstaltung_id;

	private void actionDelete(int position) {
		// The adapter hands back its shared cursor, moved to the row, for the position of the
		// long-pressed item.
		Cursor c = (Cursor) mAdapter.getItem(position);

		c.moveToPosition(position);
		int colIndex = c.getColumnIndex("_id");

		veranstaltung_id = c.getLong(colIndex);
		// ContentUris appends the numeric id, for example id 7 gives the Veranstaltung URI
		// followed by "/7".
		resolver.delete(ContentUris.withAppendedId(StundenplanContract.Veranstaltung.CONTENT_URI, veranstaltung_id), null, null);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean isHandled;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();

		switch (aItem.getItemId()) {
		case R.id.menu_stpl_meineveranstaltungen_context_entfernen:
			actionDelete(menuInfo.position);
			isHandled = true;
			break;
		default:
			isHandled = super.onContextItemSelected(aItem);
			break;
		}
		return isHandled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		resolver = getActivity().getContentResolver();
		// Loader id 2 differs from the agenda's loader id 1.
		getLoaderManager().initLoader(2, null, this);

		String[] fromColumns = new String[] { "name", "anzahl" };
		// Column name goes to the first line and anzahl to the second line of the two-line list
		// row.
		int[] toViews = new int[] { android.R.id.text1, android.R.id.text2 }; // Views der Listenzeile
		mAdapter = new SimpleCursorAdapter(
				this.getActivity(), // The Context for the ListView
				android.R.layout.simple_list_item_2, // Points to the XML for a
														// list item
				null, // Cursor kommt vom Loader
				fromColumns, toViews, 0); // Flags

		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View v, Cursor c, int column) {
				boolean handled;
				switch (v.getId()) {
				case android.R.id.text2:
					((TextView) v).setText("Termine: " + c.getString(column));
					handled = true;
					break;
				default:
					// Returning false leaves the name line to the adapter's plain text binding.
					handled = false;
				}
				return handled;
			}
		});

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		this.getActivity().getMenuInflater().inflate(R.menu.stpl_meineveranstaltungen_context, menu);
		menu.setHeaderTitle(R.string.stpl_delete);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection, so all rows of the URI are loaded, sorted alphabetically by name.
		CursorLoader loader = new CursorLoader(this.getActivity(), StundenplanContract.MeineVeranstaltungen.CONTENT_URI, StundenplanContract.MeineVeranstaltungen.PROJECTION_ALL, null, null, "name ASC");
		return loader;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.stpl, menu);
		inflater.inflate(R.menu.stpl_myveranstaltung, menu);

		menu.findItem(R.id.menu_stpl_myveranstaltung_search).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_search, R.color.white));
		menu.findItem(R.id.menu_stpl_myveranstaltung_create).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_new, R.color.white));

		// Each item reports here, including those of the shared timetable menu; onMenuItemClick
		// returns false for ids it does not know.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setOnMenuItemClickListener(this);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.l_stpl_myveranstaltungen, null);

		listView = (ListView) mFragmentView.findViewById(R.id.l_stpl_myveranstaltungen);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		registerForContextMenu(listView);
		setHasOptionsMenu(true);

		return mFragmentView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (cursor.getCount() > 0) {

		}
		// The cursor watches the Veranstaltung URI, so deleting a Veranstaltung through
		// actionDelete or elsewhere reloads this list.
		cursor.setNotificationUri(resolver, StundenplanContract.Veranstaltung.CONTENT_URI);
		mAdapter.swapCursor(cursor);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_stpl_myveranstaltung_search:
			this.actionSearch();
			break;
		case R.id.menu_stpl_myveranstaltung_create:
			this.actionCreate();
			break;
		default:
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		boolean isHandled = true;
		// Index 2 is this fragment's own entry and needs no switch.
		switch (itemPosition) {
		case 0:
			// Agenda
			Functions.FunctionsFragment.switchToAgenda();
			break;
		case 1:
			// Day
			Functions.FunctionsFragment.switchToDay();
			break;
		case 2:
			// MeineVeranstaltungen
			break;
		default:
			isHandled = false;
			break;
		}
		return isHandled;
	}

	@Override
	public void onResume() {
		// Marks entry 2 of the navigation list, matching this fragment's do-nothing case.
		Functions.FunctionsGUI.setActionBarListMode(this, R.array.stpl_menu, 2);
		this.setHasOptionsMenu(true);
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) mAdapter.getItem(position);
		// The row's _id column is the Veranstaltung id handed to the read-only view.
		int veranstaltung_id = c.getInt(c.getColumnIndex("_id"));
		Functions.FunctionsFragment.switchToVeranstaltungReadOnly(veranstaltung_id);

	}
}
