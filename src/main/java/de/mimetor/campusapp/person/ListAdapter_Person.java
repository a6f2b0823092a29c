/*
 * Drives a person list: section headers, text rows with an optional progress bar, and person rows.
 * Each entry is an Item_old kept in the adapter's own list rather than the ArrayAdapter storage,
 * and getCount, getItem and getView all read that list. The add, set, remove and clear methods
 * only change the list and do not notify observers, so callers must refresh the view themselves.
 * Only person rows can be selected.
 */
package de.mimetor.campusapp.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp._item.Item_old;

import java.util.ArrayList;

public class ListAdapter_Person extends ArrayAdapter<String> {

		/**
		 * Backing store for every row; position indexes straight into it.
		 */
		private ArrayList<Item_old> list = new ArrayList<Item_old>();
		
		public ListAdapter_Person() {
			super(MainActivity.sActivity.getApplicationContext(), R.layout.list_person_item);
		}
		
		@Override
		public View getView (final int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) MainActivity.sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    View rowView = null;
		    
		    if (getListItem(position).isSection()) {	
		    	rowView = mInflater.inflate(R.layout.list_section, parent, false);
			    TextView textView_title = (TextView) rowView.findViewById(R.id.textView_title);
	
			    textView_title.setText(getListItem(position).getText());
		    } else if (getListItem(position).isText()) {	
		    	rowView = mInflater.inflate(R.layout.list_person_item, parent, false);
		    	TextView textView_name = (TextView) rowView.findViewById(R.id.textView_name);
		    	textView_name.setText(getListItem(position).getText());
		    	
		    	// Progress
		    	if (getListItem(position).hasProgress()) {
		    		ProgressBar progressBar_progress = (ProgressBar) rowView.findViewById(R.id.progressbar_progress);
		    		progressBar_progress.setVisibility(ProgressBar.VISIBLE);
		    	}
		    	// No Divider
		    	if (getListItem(position).getText().equals("")) {
		    		View divider = rowView.findViewById(R.id.divider);
		    		divider.setVisibility(View.GONE);
		    	}
		    	
		    } else if (getListItem(position).isPerson()) {
		    	rowView = mInflater.inflate(R.layout.list_person_item, parent, false);
		    	TextView textView_name = (TextView) rowView.findViewById(R.id.textView_name);
		    	textView_name.setText(getPerson(position).getName());
		    	    
		    	// Up to the first two institutions are shown. Each line appears only if that
		    	// institution exists.
		    	if (getPerson(position).getInstitution(0) != null) {
		    		TextView textView_department_1 = (TextView) rowView.findViewById(R.id.textView_department_1);
		    		textView_department_1.setVisibility(View.VISIBLE);
		    		textView_department_1.setText(getPerson(position).getInstitution(0).getName());
		    	}
		    	if (getPerson(position).getInstitution(1) != null) {
		    		TextView textView_department_2 = (TextView) rowView.findViewById(R.id.textView_department_2);
		    		textView_department_2.setVisibility(View.VISIBLE);
		    		textView_department_2.setText(getPerson(position).getInstitution(1).getName());
		    	}
		    	
		    	if (getPerson(position).isFavorite()) {
		    		ImageView imageView_favorite = (ImageView) rowView.findViewById(R.id.imageView_favorite);
		    		imageView_favorite.setVisibility(ImageView.VISIBLE);
		    	}
		    }
		    
		    return rowView;
		}
		    
		// Functions
		
		public void addPerson(Item_Person person) {
			list.add(new Item_old(person));
		}
	
		public void addSection(String title) {
			list.add(new Item_old(title));
		}
		
		/**
		 * True passes 0 and false passes -1 as the second Item_old argument. getView shows the
		 * progress bar when hasProgress is true.
		 */
		public void addText(String text, Boolean progress) {
			if (progress)
				list.add(new Item_old(text, 0));
			else
				list.add(new Item_old(text, -1));
		}
		
		public void addListItem(Item_old item) {
			list.add(item);
		}
		
		public Item_Person getPerson(int position) {
			return list.get(position).getPerson();
		}
		
		public Item_old getListItem(int position) {
			return list.get(position);
		}
		
		public void setPerson(int position, Item_Person person) {
			list.set(position, new Item_old(person));
		}
		
		public void removeListItem(int position) {
			list.remove(position);
		}
		
		public void clear() {
			list.clear();
		}
		
		/**
		 * Overridden so the list view sizes itself from this list and not from the empty
		 * superclass storage.
		 */
		public int getCount() {
			return list.size();
		}
		
		/**
		 * Returns the name for person rows and the text for text rows. Section rows give null.
		 */
		public String getItem(int position) {
			String str = null;
			if (getListItem(position).isPerson()) str = getPerson(position).getName();
			else if (getListItem(position).isText()) str = getListItem(position).getText();
			
			return str;
		}
		
		@Override
		public boolean isEnabled(int position) {
		    return !getListItem(position).isSection() && !getListItem(position).isText();
		}
	

}
