/*
 * Keeps the single text view of a section row, looked up once by id, and shows a SectionItem's
 * text in it.
 */
package de.mimetor.campusapp._item;

import android.view.View;
import android.widget.TextView;

import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomViewHolder;

public class SectionViewHolder implements CustomViewHolder {

    public TextView text;

    public SectionViewHolder(View row) {

        text = (TextView) row.findViewById(R.id.textView_text);
    }

    public void setText(SectionItem sectionItem) {

        text.setText(sectionItem.getText());
    }

}
