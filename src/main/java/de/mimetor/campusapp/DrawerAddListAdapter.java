/*
 * Fills the drawer's second list from the string array app_fragments_add, copied into its own list
 * when the adapter is built. getCount, getItem and getPosition read that copy, and getView
 * inflates a row with the title and a grey-tinted icon picked by position. MainActivity.selectItem
 * uses the same positions (settings, then three info pages), so the array order, the icon switch
 * and that mapping must stay in step.
 */
package de.mimetor.campusapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawerAddListAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private ArrayList<String> mValues;

	public DrawerAddListAdapter(Context context) {
		// Passing only the layout leaves the ArrayAdapter's own list empty, which is why the
		// overrides below answer from mValues instead.
		super(context, R.layout.drawer_add_item);
		mValues = new ArrayList<String>();
		mContext = context;

		String[] items = mContext.getResources().getStringArray(R.array.app_fragments_add);
		for(String item : items) {
			mValues.add(item);
		}
	}

	@Override
	public int getCount() {
		// Without this override the count would come from the empty list held by the base class,
		// and the list would show no rows.
		return mValues.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not used, so each call inflates a new row; attachToRoot is false because
		// the ListView adds the row itself.
		View rowView = inflater.inflate(R.layout.drawer_add_item, parent, false);

		// Set text
		TextView textView = (TextView) rowView.findViewById(R.id.drawerAddText);
		textView.setText(mValues.get(position));

		// Set Icon
		ImageView imageView = (ImageView) rowView.findViewById(R.id.drawerAddIcon);
		// Position 0 gets the settings icon and positions 1 to 3 share the about icon; any later
		// position keeps whatever image the layout gives.
		switch (position) {
		case 0:
			imageView.setImageDrawable(Functions.FunctionsXML.drawable(R.drawable.ic_action_settings, R.color.grey));
			break;
		case 1:
			imageView.setImageDrawable(Functions.FunctionsXML.drawable(R.drawable.ic_action_about, R.color.grey));
			break;
		case 2:
			imageView.setImageDrawable(Functions.FunctionsXML.drawable(R.drawable.ic_action_about, R.color.grey));
			break;
		case 3:
			imageView.setImageDrawable(Functions.FunctionsXML.drawable(R.drawable.ic_action_about, R.color.grey));
			break;
		}
		

		return rowView;
	}
	
	@Override
	public String getItem(int position) {
		return mValues.get(position);
	}
	
	@Override
	public int getPosition(String item) {
		// Returns -1 for a title not in the list, and the first index when a title occurs twice.
		return mValues.indexOf(item);
	}
}
