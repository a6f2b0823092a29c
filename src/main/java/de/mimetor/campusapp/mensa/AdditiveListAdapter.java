/*
 * Shows a meal's additive codes in a list, one row per string, pairing each code with a readable
 * name from string arrays in the app's resources. The constructor hands ArrayAdapter no items, so
 * getCount and getItem read the kept list instead, and getView builds each row from that same
 * list.
 */
package de.mimetor.campusapp.mensa;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;

import java.util.ArrayList;

public class AdditiveListAdapter extends ArrayAdapter<String> {

	private Context mContext;
	private ArrayList<String> mAdditives = new ArrayList<String>();
	
	/**
	 * Instantiates a new AdditiveListAdapter
	 * @param context
	 * @param additives the additives of a {@link Meal}
	 */
	public AdditiveListAdapter(Context context, ArrayList<String> additives) {
		super(context, R.layout.list_mensa_additive_dialog);
		mContext = context;
		mAdditives = additives;
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//Korrektes XML File verwenden
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.list_mensa_additive_dialog, parent, false);
	    
	    // Nummer des Additivs
	    TextView txtAdditive = (TextView) rowView.findViewById(R.id.txtListAdditivesNumber);
		txtAdditive.setText(mAdditives.get(position));
		
		// Name des Additivs
		TextView txtName = (TextView) rowView.findViewById(R.id.txtListAdditivesName);
		// The literal "v" takes entry 1 of additives_other. A string of digits is read as a
		// one-based index into additives, so "3" shows entry 2. Any other string is shown as its
		// own name.
		if (mAdditives.get(position).equals("v")) {
			txtName.setText(MainActivity.sActivity.getResources().getStringArray(R.array.additives_other)[1]);
		} else if (TextUtils.isDigitsOnly(mAdditives.get(position))) {
			// The number must lie between 1 and the length of the additives array for this lookup
			// to succeed.
			txtName.setText(MainActivity.sActivity.getResources().getStringArray(R.array.additives)[Integer.valueOf(mAdditives.get(position))-1]);
		} else {
			txtName.setText(mAdditives.get(position));
		}
		
		return rowView;
	}

	/**
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return mAdditives.size();
	}

	/**
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public String getItem(int position) {
		return mAdditives.get(position);
	}
	

}
