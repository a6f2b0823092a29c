/*
 * Shows the room screen's list as a mix of three row kinds: room results, section headers and
 * plain text rows. Callers fill it through the add methods. getView picks a layout and view holder
 * by the item's runtime type and binds the item to it. isEnabled makes only the room rows
 * clickable.
 */
package de.mimetor.campusapp.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._custom.CustomItem;
import de.mimetor.campusapp._custom.CustomViewHolder;
import de.mimetor.campusapp._item.RoomItem;
import de.mimetor.campusapp._item.RoomViewHolder;
import de.mimetor.campusapp._item.SectionItem;
import de.mimetor.campusapp._item.SectionViewHolder;
import de.mimetor.campusapp._item.TextItem;
import de.mimetor.campusapp._item.TextViewHolder;

import java.util.ArrayList;

public class ListAdapter_Room extends ArrayAdapter<CustomItem> {
	
	public ListAdapter_Room ()
	{
		// getView is overridden and inflates its own layouts, so the resource id 0 handed to
		// ArrayAdapter is never used to build a row.
		super(CustomActivity.getActivity(),0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CustomViewHolder holder = null;
		
		LayoutInflater inflater = CustomActivity.getActivity().getLayoutInflater();
		
		if (getItem(position) instanceof RoomItem)
		{
			// A recycled view is reused only when its tag holds the holder class for this item's
			// type. For example, a section header view recycled at a room position is dropped and
			// a fresh item_room layout is inflated.
			if (convertView != null && convertView.getTag() instanceof RoomViewHolder)
			{
				holder = (RoomViewHolder) convertView.getTag();
			}
			else
			{
				convertView = inflater.inflate(R.layout.item_room, parent, false);
				holder = new RoomViewHolder(convertView);
				// The holder is stored as the tag so that a later call given this recycled view
				// can bind it without looking up its child views again.
				convertView.setTag(holder);
			}
		}
		else if (getItem(position) instanceof SectionItem)
		{
			if (convertView != null && convertView.getTag() instanceof SectionViewHolder)
			{
				holder = (SectionViewHolder) convertView.getTag();
			}
			else
			{
				convertView = inflater.inflate(R.layout.item_section, parent, false);
				holder = new SectionViewHolder(convertView);
				convertView.setTag(holder);
			}
		}
		else if (getItem(position) instanceof TextItem)
		{
			if (convertView != null && convertView.getTag() instanceof TextViewHolder)
			{
				holder = (TextViewHolder) convertView.getTag();
			}
			else
			{
				convertView = inflater.inflate(R.layout.item_text, parent, false);
				holder = new TextViewHolder(convertView);
				convertView.setTag(holder);
			}
		}
		
		// Binding is a second pass over the same type checks. The holder was chosen or created
		// above for the same item type, so each cast here matches.
		if (getItem(position) instanceof RoomItem)
		{
			((RoomViewHolder) holder).setText((RoomItem) getItem(position));
		}
		else if (getItem(position) instanceof SectionItem)
		{
			((SectionViewHolder) holder).setText((SectionItem) getItem(position));
		}
		else if (getItem(position) instanceof TextItem)
		{
			((TextViewHolder) holder).setText((TextItem) getItem(position));
		}
		
		return convertView;
	}
	
	public void addRoom(RoomItem room)
	{
		add(room);
	}
	
	/**
	 * Rooms are appended one at a time in list order, after any rows already added.
	 */
	public void addRooms(ArrayList<RoomItem> rooms)
	{
		for (RoomItem room : rooms)
			add(room);
	}
	
	public void addSection(String section)
	{
		add(new SectionItem(section));
	}
	
	public void addText(String text, Boolean loading)
	{
		add(new TextItem(text,loading));
	}
	
	/**
	 * Section headers and text rows report as disabled, so list clicks reach only room rows; any
	 * other item type counts as enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		return ! (getItem(position) instanceof SectionItem) && ! (getItem(position) instanceof TextItem);
	}
}
