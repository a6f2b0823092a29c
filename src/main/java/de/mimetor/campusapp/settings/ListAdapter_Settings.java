/*
 * Adapter that turns a flat list of Item_old entries into rows. Each entry is either a section
 * header holding a category name or a wrapped Item_Setting. The fragment appends entries in
 * display order with addSection and addSetting, reads them back by position or by name, and calls
 * notifyDataSetChanged after changing an item. Row titles and descriptions come from string
 * resources whose names are built from the category or setting name.
 */
package de.mimetor.campusapp.settings;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_Setting;
import de.mimetor.campusapp._item.Item_old;

/**
 * ListAdapter containing all options and settings
 */
public class ListAdapter_Settings extends ArrayAdapter<Item_old> {

    //Variabeln
    private Activity mActivity;

    /**
     * Standard-Constructor
     */
    public ListAdapter_Settings(Activity activity) {
        // Passes 0 as the layout resource, because getView inflates its own layouts and never uses
        // a default one.
        super(activity, 0);
        mActivity = activity;
    }

    //ListenView
    public View getView(int position, View convertView, ViewGroup parent) {
        //Datenzuweisung
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // Each call inflates a new row instead of reusing convertView.
        View rowView = null;

        if (getItem(position).isSection()) {
            rowView = layoutInflater.inflate(R.layout.list_section, parent, false);
            TextView textView_title = (TextView) rowView.findViewById(R.id.textView_title);
            textView_title.setText(Functions.FunctionsXML.string("settings_category__" + getItem(position).getText()));
        } else if (getItem(position).isSetting()) {
            rowView = layoutInflater.inflate(R.layout.list_settings_item, parent, false);

            //Setting Title
            String name;
            // Info rows (isNone) use their value as the title. This is how version and language
            // show the device values filled in by the fragment.
            if (getSetting(position).isNone())
                name = getSetting(position).getValue();
            else
                name = Functions.FunctionsXML.string("settings_text__" + getSetting(position).getName());
            TextView textView_name = (TextView) rowView.findViewById(R.id.textView_name);
            textView_name.setText(name);
            // Rows that isEnabled rejects, such as those with progress or info rows, get grey
            // titles.
            if (!isEnabled(position))
                textView_name.setTextColor(mActivity.getResources().getColor(R.color.grey));

            //Setting BeschreibungsText
            TextView textView_description = (TextView) rowView.findViewById(R.id.textView_description);
            textView_description.setText(Functions.FunctionsXML.string("settings_description__" + getSetting(position).getName()));

            //Boolean InfoItem
            if (getSetting(position).isBoolean()) {
                Drawable icon;
                // The tick is tinted brombeer when the flag is on and grey when it is off.
                if (getSetting(position).getBoolean()) {
                    icon = Functions.FunctionsXML.drawable(R.drawable.ic_action_accept, R.color.brombeer);
                } else {
                    icon = Functions.FunctionsXML.drawable(R.drawable.ic_action_accept, R.color.grey);
                }
                ImageView imageView_boolean = (ImageView) rowView.findViewById(R.id.imageView_boolean);
                imageView_boolean.setImageDrawable(icon);
                imageView_boolean.setVisibility(View.VISIBLE);
            }

            if (getSetting(position).hasImage()) {
                //Bild
                ImageView imageView_image = (ImageView) rowView.findViewById(R.id.imageView_image);
                // Only language and version get a specific icon. Any other setting with an image
                // still makes the view visible, showing whatever the layout holds.
                if (getSetting(position).getName().equals("language")) {
                    imageView_image.setImageDrawable(Functions.FunctionsXML.drawable(R.drawable.ic_action_map, R.color.grey));
                } else if (getSetting(position).getName().equals("version")) {
                    imageView_image.setImageDrawable(Functions.FunctionsXML.drawable(R.drawable.ic_action_about, R.color.grey));
                }
                imageView_image.setVisibility(View.VISIBLE);
            }
        }
        return rowView;
    }

    /**
     * Adds a section item to the listView
     */
    public void addSection(String text) {
        add(new Item_old(text));
    }

    /**
     * Adds a setting item to the listView
     */
    public void addSetting(Item_Setting setting) {
        add(new Item_old(setting));
    }

    /**
     * Returns the corresponding Setting_Item
     */
    public Item_Setting getSetting(int position) {
        return (getItem(position).getSetting());
    }

    /**
     * Returns the given Item by his name, or null if there is none
     */
    public Item_old getItemByName(String name) {
        // Linear search that returns the first setting with this name and skips section entries.
        Item_old temp = null;
        for (int i = 0; i < this.getCount(); i++) {
            if (getItem(i).isSetting() && getSetting(i).getName().equals(name)) {
                temp = getItem(i);
                break;
            }
        }
        return temp;
    }

    /**
     * Sections, rows with progress and info rows cannot be clicked, so the fragment's item
     * listener never receives taps on them.
     */
    @Override
    public boolean isEnabled(int position) {
        //Not Section && No Progress && not a plain info item
        return !(getItem(position).isSection() || getItem(position).hasProgress() || (getItem(position).isSetting() && getSetting(position).isNone()));
    }
}
