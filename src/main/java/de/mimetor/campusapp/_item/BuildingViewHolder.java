/*
 * Keeps the two text views of one building row, found once by id in the constructor; setText then
 * fills them with a building's ktxt and ltxt, so the row view must contain both ids.
 */
package de.mimetor.campusapp._item;

import android.view.View;
import android.widget.TextView;

import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomViewHolder;

public class BuildingViewHolder implements CustomViewHolder {

    public TextView ktxt;
    public TextView ltxt;

    public BuildingViewHolder(View view) {
        super();
        this.ktxt = (TextView) view.findViewById(R.id.textView_ktxt);
        this.ltxt = (TextView) view.findViewById(R.id.textView_ltxt);
    }

    public void setText(BuildingItem buildingItem) {
        this.ktxt.setText(buildingItem.getKTxt());
        this.ltxt.setText(buildingItem.getLTxt());
    }
}
