/*
 * Holds a text row's text view and progress bar, both looked up once by id. It binds a TextItem by
 * putting the text into the view and showing the bar only while the item's progress flag is true.
 */
package de.mimetor.campusapp._item;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomViewHolder;

public class TextViewHolder implements CustomViewHolder {

    public TextView text;
    public ProgressBar progress;

    public TextViewHolder(View row) {

        text = (TextView) row.findViewById(R.id.textView_text);
        progress = (ProgressBar) row.findViewById(R.id.progressbar_progress);
    }

    public void setText(TextItem textItem) {

        text.setText(textItem.getText());
        // GONE rather than INVISIBLE, so a hidden bar takes no space in the layout.
        progress.setVisibility(textItem.getProgress() ?
                View.VISIBLE : View.GONE);
    }

}
