/*
 * Adapts a mixed list of station headers and departures, each row rendered from its own layout.
 * Fragment_Abfahrten adds a station header followed by that station's departures, in sorted order.
 * Every row is disabled, so list rows do not respond to taps.
 */
package de.mimetor.campusapp.abfahrten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_Abfahrten;
import de.mimetor.campusapp._item.Item_old;

public class ListAdapter_Abfahrten extends ArrayAdapter<Item_old> {
	

	public ListAdapter_Abfahrten() {
		// Uses the application context of MainActivity.sActivity; the resource id is 0 because
		// getView inflates each row itself.
		super(MainActivity.sActivity.getApplicationContext(), 0);
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call instead of reusing convertView, choosing the layout by
		// item kind.
		LayoutInflater inflater = (LayoutInflater) MainActivity.sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = null;

		if (getItem(position).isAbfahrten()) {

			rowView = inflater.inflate(R.layout.list_abfahrten_item, parent, false);

			TextView textView_linien_nummer = (TextView) rowView.findViewById(R.id.linien_nummer);
			textView_linien_nummer.setText(getAbfahrt(position).getLinie());

			TextView textView_richtung = (TextView) rowView.findViewById(R.id.richtung);
			textView_richtung.setText(getAbfahrt(position).getRichtung());

			TextView textView_art = (TextView) rowView.findViewById(R.id.art);
			textView_art.setText(getAbfahrt(position).getType() + " - Linie "	+ getAbfahrt(position).getLinie());

			TextView textView_countdown = (TextView) rowView.findViewById(R.id.countdown);
			// A countdown of "0" shows the "now" text, and any other value shows, for example, "5
			// min". A non-numeric countdown throws NumberFormatException.
			if (Integer.valueOf(getAbfahrt(position).getCountdown()) == 0) {
				textView_countdown.setText(Functions.FunctionsXML.string(R.string.abfahrten_message__now));
			} else {
				textView_countdown.setText(getAbfahrt(position).getCountdown() + " min");
			}

			TextView textView_info = (TextView) rowView.findViewById(R.id.info);
			// An info value equal to the text "null" hides the info line; any other text is shown.
			if (getAbfahrt(position).getInfo().equals("null")) {
				textView_info.setVisibility(View.GONE);
			} else {
				textView_info.setText(getAbfahrt(position).getInfo());
				textView_info.setVisibility(View.VISIBLE);
			}

		} else if (getItem(position).isSection()) {

			rowView = inflater.inflate(R.layout.list_abfahrten_station, parent, false);

			TextView textView_header = (TextView) rowView.findViewById(R.id.textView_text);
			textView_header.setText(getItem(position).getText());

			// The header view inside the station row is hidden for the first row of the list only.
			if (position == 0) {
				rowView.findViewById(R.id.header).setVisibility(View.GONE);
			}
		}

		return rowView;
	}

	/** Adds a departure item to the list. */
	public void addAbfahrt(Item_Abfahrten abfahrt) {
		add(new Item_old(abfahrt));
	}

	public void addStation(String string) {
		add(new Item_old(string));
	}

	/**
	 * Returns the departure stored in the row; this is meaningful only for departure rows, not for
	 * station headers.
	 */
	public Item_Abfahrten getAbfahrt(int position) {
		return getItem(position).getAbfahrten();
	}
}
