package de.mimetor.campusapp.stundenplan;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mimetor.campusapp.R;

import java.util.TreeMap;

/**
 * Each cursor row takes two list positions: the even one is a header slot for the row's "datum"
 * and the odd one is the row's item. Only the even position of a date's first row shows the
 * header, and the other even positions for that date show an empty placeholder.
 */
public class AgendaCursorAdapter extends SimpleCursorAdapter {
	private final static int VIEW_TYPE_HEADER = 0;
	private final static int VIEW_TYPE_ITEM = 1;
	private final static int VIEW_TYPE_EMPTY = 2;
	private int mHeader;
	private String[] mFromHeader;
	private int[] mToHeader;
	private View mEmptyHeader;
	/**
	 * Maps each date to the list position where its header was drawn. TreeMap matches keys by
	 * Calendar.compareTo, so two dates count as the same key only if their times in milliseconds
	 * are equal.
	 */
	private TreeMap<AppDate, Integer> mDisplayedHeader = new TreeMap<AppDate, Integer>();
	private ViewBinder mViewBinderHeader;

	/**
	 * Creates a list adapter for Cursors where especially the Header-View is going to be build that will be placed
	 * above a item that match with the header-criterias
	 * 
	 * @param context
	 *            of the layout
	 * @param c
	 *            the Cursor-object which is the used Data-source
	 * @param header
	 *            the xml-layout which is going to be used as the header-item
	 * @param fromHeader
	 *            the columns from the Cursor that are uses to fill the header-view
	 * @param toHeader
	 *            the views of the header-layout used for to valued from the Cursor
	 * @param layout
	 *            the xml-layout which is going to be used for the single items
	 * @param fromItem
	 *            the columns from the Cursor that are uses to fill the item-view
	 * @param toItem
	 *            the views of the item-layout used for to valued from the Cursor
	 */
	public AgendaCursorAdapter(Context context, Cursor c, int header, String[] fromHeader, int[] toHeader, int layout,
			String[] fromItem, int[] toItem) {
		super(context, layout, c, fromItem, toItem, FLAG_REGISTER_CONTENT_OBSERVER);
		mFromHeader = fromHeader;
		mToHeader = toHeader;
		mHeader = header;
	}

	@Override
	public long getItemId(int position) {
		// A list position maps to cursor row position / 2, e.g. positions 6 and 7 both map to row
		// 3.
		return super.getItemId(position / 2);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position / 2);
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		// The positions recorded for the old cursor mean nothing for the new one, so they are
		// cleared before the swap.
		mDisplayedHeader.clear();
		return super.swapCursor(c);
	}

	@Override
	public int getCount() {
		// Two list positions per cursor row, so an empty cursor gives 0.
		return super.getCount() * 2;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the three view types 0 to 2 returned by getItemViewType.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// even positions are the head-rows
		if (position % 2 == 1) {
			return VIEW_TYPE_ITEM;
		} else {
			// get the date-value
			Cursor cursor = (Cursor) getItem(position);
			// The cursor needs a "datum" column. parseAppDate throws if its value is null or
			// empty.
			int index = cursor.getColumnIndex("datum");
			String value = cursor.getString(index);
			AppDate date = AppDate.parseAppDate(value);

			// the header of this date belongs to its first row, so a row after one of the same
			// date gets the placeholder, in whatever order the rows are drawn
			if (position > 0 && date.equals(AppDate.parseAppDate(((Cursor) getItem(position - 2)).getString(index)))) {
				return VIEW_TYPE_EMPTY;
			} else {
				return VIEW_TYPE_HEADER;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == VIEW_TYPE_EMPTY) {
			// A new placeholder is inflated on every call; convertView is not reused here.
			mEmptyHeader = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.l_empty, parent, false);
			return mEmptyHeader;
		} else if (getItemViewType(position) == VIEW_TYPE_HEADER) {
			// The header binder reads from mCursor, so it is first moved to this row.
			mCursor.moveToPosition(position / 2);
			// get date of current cursor-object
			int index = mCursor.getColumnIndex("datum");
			String value = mCursor.getString(index);
			AppDate date = AppDate.parseAppDate(value);
			// Records where the header of this date is drawn.
			mDisplayedHeader.put(date, position);
			// create new header-view
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View header = layoutInflater.inflate(mHeader, parent, false);
			for (int i = 0; i < mFromHeader.length; i++) {
				View v = header.findViewById(mToHeader[i]);
				// setViewBinder must be called before the first header is drawn. fromHeader and
				// toHeader are paired by index.
				mViewBinderHeader.setViewValue(v, mCursor, mCursor.getColumnIndex(mFromHeader[i]));
			}
			return header;
		} else {
			// Passes the row index so the superclass binds the item with the item binder.
			return super.getView(position / 2, convertView, parent);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers cannot be clicked, while items and empty placeholders can.
		return getItemViewType(position) != VIEW_TYPE_HEADER;
	}

	/**
	 * set {@link ViewBinder} for header and items
	 * 
	 * @param viewBinderHeader
	 *            binder used to fill the header-views
	 * @param viewBinderItem
	 *            binder used to fill the item-views
	 */
	public void setViewBinder(ViewBinder viewBinderHeader, ViewBinder viewBinderItem) {
		mViewBinderHeader = viewBinderHeader;
		super.setViewBinder(viewBinderItem);
	}
}
