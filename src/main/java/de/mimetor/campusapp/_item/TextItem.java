/*
 * Plain text list item with a flag for showing a progress bar beside it; TextViewHolder binds it
 * to a row.
 */
package de.mimetor.campusapp._item;

import de.mimetor.campusapp._custom.CustomItem;

public class TextItem implements CustomItem {

    private String text;
    /**
     * Stays null when built with the one-argument constructor. TextViewHolder.setText reads it as
     * a boolean, so it should be set before binding.
     */
    private Boolean progress;

    public TextItem() {}

    public TextItem(String text) {
        setText(text);
    }

    public TextItem(String text, Boolean progress) {
        setText(text);
        setProgress(progress);
    }

    public String getText() {
        return text;
    }

    public Boolean getProgress() { return progress; }

    public void setText(String text) {
        this.text = text;
    }

    public void setProgress(Boolean progress) { this.progress = progress; }
}
