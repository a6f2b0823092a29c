/*
 * Lists the agenda entries of one date and lets the user open or delete them. onCreate reads the
 * "date" argument and builds the adapter without a cursor. onCreateView attaches that adapter to
 * the list, and after onActivityCreated the loader queries the agenda provider and hands its
 * cursor to the adapter. A tap opens the entry's course read-only, while a long press offers
 * deleting either the single event or the whole course through the content resolver. The loaded
 * cursor watches the course URI, so changes notified there reload the list.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp.provider.StundenplanContract;

public class Fragment_SingleDay extends SherlockFragment implements
LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
	
	private View mFragmentView;
	private ListView listView;
	private EmptyDayView mEmptyView;
	/**
	 * Parsed from the "date" argument in onCreate; its toString form is the only selection
	 * argument of the agenda query.
	 */
	private AppDate date;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		this.getActivity().getMenuInflater().inflate(R.menu.stpl_agenda_context, menu);
		menu.setHeaderTitle(R.string.stpl_delete);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Every page of the pager is asked; only the page whose list was pressed handles it.
		if (info.targetView.getParent() != listView) {
			return false;
		}
		switch (item.getItemId()) {
			case R.id.menu_stpl_agenda_context_delete_single:
				actionDeleteSingle(info.position);
				break;
			case R.id.menu_stpl_agenda_context_delete_all:
				actionDeleteAll(info.position);
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
		}
		return result;
	}
	
	/**
	 * getItem moves the adapter's cursor to the pressed row; its event_id column addresses one
	 * occurrence under the event URI.
	 */
	private void actionDeleteSingle(int position) {
		Cursor c = (Cursor) mAdapter.getItem(position);
		int event_id = c.getInt(c.getColumnIndex("event_id"));
		ContentResolver cr = getActivity().getContentResolver();
		cr.delete(Uri.withAppendedPath(StundenplanContract.Event.CONTENT_URI, ""+event_id), null, null);
	}
	
	/**
	 * Uses the row's _id, the same course id actionShow opens, and deletes under the course URI
	 * instead of the event URI.
	 */
	private void actionDeleteAll(int position) {
		Cursor c = (Cursor) mAdapter.getItem(position);
		int veranstaltung_id = c.getInt(c.getColumnIndex("_id"));
		ContentResolver cr = getActivity().getContentResolver();
		cr.delete(Uri.withAppendedPath(StundenplanContract.Veranstaltung.CONTENT_URI, ""+veranstaltung_id), null, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		date = AppDate.parseAppDate(this.getArguments().getString("date"));
		
		// "datum" is listed twice so one value feeds both the weekday and the date view; the
		// binder below only formats the start time and leaves these two to the adapter's default
		// binding.
		String[] dataColumns = { "name", "beginn", "raum", "datum", "datum" };
        int[] viewIDs = { R.id.stpl_agenda_terminTitle, R.id.stpl_agenda_terminTime, R.id.stpl_agenda_terminRoom, R.id.stpl_agenda_sectionWeekday, R.id.stpl_agenda_sectionDate };

        mAdapter = new SimpleCursorAdapter(getActivity(),
        		R.layout.l_stpl_agenda_termin_new, 
        		null, dataColumns, viewIDs, 0);
        
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				boolean retValue = true;
				switch (view.getId()) {
					case R.id.stpl_agenda_terminTime:
						// A start that is NULL or the text "null" is shown empty.
						AppTime time = cursor.isNull(columnIndex) ? null : AppTime.parseAppTime(cursor.getString(columnIndex));
						((TextView) view).setText(time != null ? time.toString(AppTime.TIME) : "");
						break;
					default:
						// Returning false lets the adapter bind the column itself.
						retValue = false;
						break;
				}
				return retValue;
			}
		});
        
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started once the page is attached, so each page has a loader of its own.
		getLoaderManager().initLoader(4, null, this);
	}

	/**
	 * Created in onCreate, attached to the list in onCreateView and given cursors only by the
	 * loader callbacks.
	 */
	private SimpleCursorAdapter mAdapter;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Selects rows whose datum equals the date string, ordered by start time within that day.
		CursorLoader loader = new CursorLoader(getActivity(), StundenplanContract.Agenda.CONTENT_URI, 
		   	StundenplanContract.Agenda.PROJECTION_ALL,
		   	"datum = ?",
		   	new String[] { date.toString() }, 
		   	"datum ASC, beginn ASC");
        return loader;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.l_stpl_singleday, null);
		listView = (ListView) mFragmentView.findViewById(R.id.l_stpl_singleday);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The empty view is added into the fragment layout, which must therefore be a ViewGroup,
		// so the list can switch to it while the adapter has no rows.
		mEmptyView = new EmptyDayView(getActivity());
		((ViewGroup) mFragmentView).addView(mEmptyView);
		listView.setEmptyView(mEmptyView);
		// A long press on a row then reaches onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(listView);
		return mFragmentView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Dropping the cursor here keeps the list from reading it after the loader has released
		// it.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		if (cursor.getCount() > 0) {}
		// A change notified on the course URI makes the loader run the query again and deliver a
		// fresh cursor here.
		cursor.setNotificationUri(
                this.getActivity().getContentResolver(),
                StundenplanContract.Veranstaltung.CONTENT_URI);
		mAdapter.swapCursor(cursor);
		
	}
	
	/**
	 * The row's _id is taken as the course id for the read-only course screen.
	 */
	private void actionShow(int position) {
		Cursor c = (Cursor) mAdapter.getItem(position);
		int veranstaltung_id = c.getInt(c.getColumnIndex("_id"));
		Functions.FunctionsFragment.switchToVeranstaltungReadOnly(veranstaltung_id);
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		actionShow(position);
	}
	
}
