package de.mimetor.campusapp._item;

import de.mimetor.campusapp._custom.CustomItem;

/**
 * Header row of a list: only a text, never clickable.
 */
public class SectionItem implements CustomItem {

    private String text;

    public SectionItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
