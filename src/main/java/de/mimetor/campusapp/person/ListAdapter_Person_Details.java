/*
 * Feeds a person's detail list into a ListView from an Item_Person whose positioned entries become
 * section headers, secretariat, room and detail rows, plus one blank trailing row. addPerson
 * installs the data and getCount reports the entries plus that trailing row. getView draws each
 * row, getItem turns a row into text such as a full phone number, and isEnabled keeps headers and
 * the trailing row from being selected. addText and delete keep a message text and a progress flag
 * alongside the person; while a text is set, getView inflates no row.
 */
package de.mimetor.campusapp.person;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.mimetor.campusapp.Functions.FunctionsXML;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_Person;

/**
 * Extends ArrayAdapter<String> but overrides getCount, getItem and getView, so rows come from the
 * stored Item_Person rather than from the adapter's own list.
 */
public class ListAdapter_Person_Details extends ArrayAdapter<String> {

    /**
     * Starts as an empty Item_Person so getCount returns 0 until addPerson runs.
     */
    private Item_Person         person      = new Item_Person();
    private String              text        = null;
    private Boolean             progress    = false;


    public ListAdapter_Person_Details() {
        // Takes the application context from the static MainActivity.sActivity, so that activity
        // must be set before the adapter is created.
        super(MainActivity.sActivity.getApplicationContext(), R.layout.list_person_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = parent;
        // Rows are inflated only while text is null.
        if(text == null) {
            LayoutInflater inflater = (LayoutInflater) MainActivity.sActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_person_details_item, parent, false);
            final TextView  textView_value      = (TextView) view.findViewById(R.id.textView_value);
            final TextView  textView_category   = (TextView) view.findViewById(R.id.textView_category);
            final ImageView imageView_image     = (ImageView) view.findViewById(R.id.imageView_image);
            // The last position is the extra row added by getCount: 5 entries give a count of 6,
            // so position 5 becomes a blank row with its category, divider and icon hidden.
            if(getPerson().getCount() > 0 && position == getCount()-1) {
                /* empty footer row */
                textView_value.setText("");
                textView_category.setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                imageView_image.setVisibility(View.GONE);
            } else if(person.isSection(position)) {
                /* section view */
                view = inflater.inflate(R.layout.list_section, parent, false);
                // Section rows replace the detail layout inflated above with list_section, so the
                // text and image views looked up earlier are not used for them.
                final TextView textView = (TextView) view.findViewById(R.id.textView_title);
                // The title comes from the string resource named "person_category__" plus the
                // entry text; with more than one institution the entry's extra is appended in
                // parentheses.
                if(person.getInstitutionCount() > 1) {
                    textView.setText(
                        FunctionsXML
                            .string(
                                "person_category__" + person.getListItem(position).getText()
                            ) + " (" + person.getListItem(position).getExtra() + ")"
                    );
                } else {
                    textView.setText(
                        FunctionsXML
                            .string(
                                "person_category__" + person.getListItem(position).getText()
                            )
                    );
                }
            } else if(person.isSecretariat(position)) {
                /* secretariat view */
                textView_value.setText(person.getListItem(position).getSecretariat().getPhone());
                // Secretariat rows show the phone as the value and the secretariat name as the
                // category line.
                textView_category.setText(person.getListItem(position).getSecretariat().getName());
                imageView_image.setImageResource(R.drawable.ic_grey_person);
            } else if(person.isRoom(position)) {
                textView_value.setText(person.getListItem(position).getRoom().getRoom());
                // Only room rows make the level field and its label visible; the other branches
                // leave them as the layout defines them.
                final TextView textView_level = (TextView) view.findViewById(R.id.textView_level);
                textView_level.setText(person.getListItem(position).getRoom().getLevel());
                textView_level.setVisibility(View.VISIBLE);
                view.findViewById(R.id.textView_text_level).setVisibility(View.VISIBLE);
                textView_category.setText(person.getListItem(position).getRoom().getBuilding().getLTxt());
                imageView_image.setImageResource(R.drawable.ic_grey_room);
            } else {
                /* detail view */
                textView_value.setText(person.getListItem(position).getDetail().getValue());
                // Emails get a fixed 20sp text size and, on small screens, are wrapped at the "@".
                if(person.getListItem(position).getDetail().isEmail()) {
                    textView_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    final DisplayMetrics metrics = new DisplayMetrics();
                    MainActivity.sActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    Boolean tablet = false;
                    // The masked size class is compared with SCREENLAYOUT_SIZE_LARGE, so both
                    // large and xlarge screens count as tablet.
                    if((MainActivity.sActivity.getResources().getConfiguration().screenLayout &
                        Configuration.SCREENLAYOUT_SIZE_MASK
                        ) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        tablet = true;
                    }
                    // Below 768 pixels wide on a non-tablet, the address is shown as the two parts
                    // around "@" on separate lines: "name@host" becomes "name" and then "@host".
                    if(metrics.widthPixels < 768 && !tablet) {
                        final String[] temp = person.getListItem(position).getDetail().getValue().split("@");
                        textView_value.setText(temp[0] + "\n@" + temp[1]);
                    } else {
                        textView_value.setText(person.getListItem(position).getDetail().getValue());
                    }
                    // The icon is built by FunctionsXML.drawable from the icon resource and
                    // R.color.grey; the phone, fax and hyperlink branches do the same with their
                    // own icons, and a detail of none of these types keeps the layout's image.
                    final Drawable  drawable    = FunctionsXML
                        .drawable(
                            R.drawable.ic_grey_email,
                            R.color.grey
                        );
                    imageView_image.setImageDrawable(drawable);
                } else if(person.getListItem(position).getDetail().isPhone()) {
                    final Drawable  drawable    = FunctionsXML
                        .drawable(
                            R.drawable.ic_grey_phone,
                            R.color.grey
                        );
                    imageView_image.setImageDrawable(drawable);
                } else if(person.getListItem(position).getDetail().isFax()) {
                    final Drawable  drawable    = FunctionsXML
                        .drawable(
                            R.drawable.ic_grey_fax,
                            R.color.grey
                        );
                    imageView_image.setImageDrawable(drawable);
                } else if(person.getListItem(position).getDetail().isHyperlink()) {
                    final Drawable  drawable    = FunctionsXML
                            .drawable(
                                    R.drawable.ic_action_web_site,
                                    R.color.grey
                            );
                    imageView_image.setImageDrawable(drawable);
                }
                // Every detail row, whatever its type, takes its category label from the string
                // resource named "person_type__" plus the detail type.
                textView_category.setText(
                    FunctionsXML
                        .string(
                            "person_type__" + person.getListItem(position).getDetail().getType()
                        )
                );
            }
        }
        return view;
    }

    /**
     * Calls sort() on the given item before keeping it, so positions read by getView, getItem and
     * isEnabled refer to the item after sorting.
     */
    public void addPerson(Item_Person person) {
        person.sort();
        this.person = person;
    }

    /**
     * A non-null text stops getView from inflating rows.
     */
    public void addText(String text, Boolean progress) {
        this.text           = text;
        this.progress       = progress;
    }

    public Item_Person getPerson() {
        return person;
    }

    public String getText() {
        return text;
    }

    public Boolean getProgress() {
        return progress;
    }

    /**
     * Resets to an empty person, no text and no progress, so getCount drops to 0.
     */
    public void delete() {
        person    = new Item_Person();
        text        = null;
        progress    = false;
    }

    @Override
    public int getCount() {
        // One more than the entry count for the blank trailing row, but 0 when there are no
        // entries: 4 entries give 5, none give 0.
        return  getPerson().getCount() > 0 ? getPerson().getCount()+1 : getPerson().getCount();
    }

    @Override
    public String getItem(int position) {
        final String    string;
        // && binds tighter than ||, so this branch takes every secretariat row plus detail rows
        // that are phone or fax.
        if(person.isSecretariat(position) || person.isDetail(position) && (
                person.getListItem(position).getDetail().isPhone() || person.getListItem(position).getDetail().isFax()
        )) {           String    phone = person.isSecretariat(position)
                ? person.getListItem(position).getSecretariat().getPhone()
                : person.getListItem(position).getDetail().getValue();
            // A 4-character number gets "598-" before it: "1234" becomes "(+49) 821 598-1234"; any
            // other length gets only the area prefix, so "123456" becomes "(+49) 821 123456".
            string = (phone.length() == 4) ? "(+49) 821 598-" + phone : "(+49) 821 " + phone;
        } else if(person.isRoom(position)) {
            // Rooms yield their room string; the email branch and the final branch both return the
            // detail's raw value.
            string = person.getListItem(position).getRoom().getRoom();
        } else if(person.getListItem(position).getDetail().isEmail()) {
            string = person.getListItem(position).getDetail().getValue();
        } else {
            string = person.getListItem(position).getDetail().getValue();
        }
        return string;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disables the trailing blank row and section headers, so only secretariat, room and
        // detail rows respond to selection.
        return position != getCount()-1 && !person.getListItem(position).isSection();
    }
}
