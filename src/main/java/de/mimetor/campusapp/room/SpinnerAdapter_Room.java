/*
 * Supplies building rows for a spinner. Both the closed spinner and its drop-down inflate
 * item_building_spinner and bind the BuildingItem through a BuildingViewHolder. They differ only
 * in that the closed view hides the holder's ltxt view.
 */
package de.mimetor.campusapp.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._item.BuildingItem;
import de.mimetor.campusapp._item.BuildingViewHolder;

public class SpinnerAdapter_Room extends ArrayAdapter <BuildingItem> {
	
	public SpinnerAdapter_Room ()
	{
		super(CustomActivity.getActivity(),0);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		BuildingViewHolder holder = null;
		
		// Only a missing view causes an inflate. Otherwise the tag is cast to BuildingViewHolder,
		// which holds because this adapter only creates views of that kind.
		if (convertView == null)
		{
			LayoutInflater inflater = CustomActivity.getActivity().getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_building_spinner, parent, false);
			holder = new BuildingViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (BuildingViewHolder) convertView.getTag();
		}
		
		holder.setText(getItem(position));
		
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BuildingViewHolder holder = null;
		
		if (convertView == null)
		{
			LayoutInflater inflater = CustomActivity.getActivity().getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_building_spinner, parent, false);
			holder = new BuildingViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (BuildingViewHolder) convertView.getTag();
		}
		
		holder.setText(getItem(position));
		// Unlike the drop-down rows, the selected entry shown in the closed spinner hides the ltxt
		// view.
		holder.ltxt.setVisibility(View.GONE);
		
		return convertView;
	}
}
