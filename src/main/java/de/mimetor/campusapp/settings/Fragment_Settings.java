/*
 * Shows the app's settings as a sectioned list loaded from the local settings database, and reacts
 * to taps according to each row's type. getData reads the active rows into Item_Setting objects
 * and hands them to ListAdapter_Settings, grouped by a fixed category order. The click listener
 * then toggles a boolean, opens a choice dialog, or runs an action such as clearing the timetable
 * or starting a building update or download. Chosen values are written through
 * Functions.setSetting and also set on the in-memory item, so the list can redraw without
 * reloading. The public methods taskDownload, taskDownloadRefresh and taskJSONBuilding start a
 * download and drive the shared progress overlay and each row's progress value.
 */
package de.mimetor.campusapp.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomFragment;
import de.mimetor.campusapp._custom.CustomTaskDownload;
import de.mimetor.campusapp._item.Item_Setting;
import de.mimetor.campusapp._util.DbHelper_Settings;
import de.mimetor.campusapp.provider.StundenplanContract;
import de.mimetor.campusapp.room.TaskCheck_MapData;
import de.mimetor.campusapp.room.TaskCheck_RoomImages;
import de.mimetor.campusapp.room.TaskJSON_BuildingList;

import java.util.ArrayList;

/**
 * Einstellungen Listenansicht mit verfügbaren Optionen.
 * Anpassungen werden in der Datenbank gespeichert
 */
public class Fragment_Settings extends CustomFragment {

    //Variabeln
    private ListAdapter_Settings mListAdapter;
    private ListView mlistView;

    /**
     * Overlay shown while a building update or download runs. It is looked up after the click
     * listener is attached, which works because clicks only arrive once the view is on screen.
     */
    private RelativeLayout mRelativeLayout_progress;
    private View mFragmentView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance, and with it the adapter and its items, across
        // configuration changes such as rotation.
        setRetainInstance(true);
        mFragmentView = inflater.inflate(R.layout.fragment_settings, container, false);

        //Title
        Functions.FunctionsGUI.setActionBarTitleMode(this, Functions.FunctionsXML.string(R.string.fragment__settings));

        //Listenansicht
        mListAdapter = new ListAdapter_Settings(getActivity());
        mlistView = (ListView) mFragmentView.findViewById(R.id.listView_settings);
        mlistView.setAdapter(mListAdapter);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's type string is turned into a resource id, so type "boolean" selects
                // the id settings_type__boolean. The inner switches map the setting name to its
                // settings_text__ string resource in the same way, so a new setting needs matching
                // resources before it is handled here.
                switch (Functions.FunctionsXML.id("settings_type__" + mListAdapter.getSetting(position).getType())) {
                    case R.id.settings_type__options:
                        switch (Functions.FunctionsXML.resource("settings_text__" + mListAdapter.getSetting(position).getName())) {
                        }
                        break;
                    case R.id.settings_type__boolean:
                        // Flips the flag on the in-memory item first, so the redraw at the end
                        // shows the new tick colour. The database gets the string "true" or
                        // "false".
                        Boolean newValue = (mListAdapter.getSetting(position).getBoolean()) ? false : true;
                        mListAdapter.getSetting(position).setBoolean(newValue);
                        Functions.setSetting(mListAdapter.getSetting(position).getName(), Boolean.toString(newValue));
                        break;
                    case R.id.settings_type__multiple:
                        switch (Functions.FunctionsXML.resource("settings_text__" + mListAdapter.getSetting(position).getName())) {
                            case R.string.settings_text__news_filter:
                                // Only the news filter opens a multiple-choice dialog; its stored
                                // value is a '#'-separated list of option keys.
                                showDialog("news_filter", R.id.settings_type__multiple);
                                break;
                        }
                        break;
                    case R.id.settings_type__action:
                        switch (Functions.FunctionsXML.resource("settings_text__" + mListAdapter.getSetting(position).getName())) {
                            case R.string.settings_text__tutorial:
                                Functions.setSetting("tutorial_items", "room#room_detail#person#person_detail");
                                break;
                            case R.string.settings_text__timetable_delete:
                                // A null selection matches every row, so all lectures under this
                                // content URI are deleted.
                                getActivity().getContentResolver().delete(StundenplanContract.Veranstaltung.CONTENT_URI, null, null);
                                break;
                            case R.string.settings_text__building_update:
                                // Clears the last-update marker and shows the overlay before the
                                // building list task starts; taskJSONBuilding later hides the
                                // overlay again.
                                Functions.setSetting("building_last_updated", "false");
                                mRelativeLayout_progress.setVisibility(View.VISIBLE);
                                new TaskJSON_BuildingList(Fragment_Settings.this).execute();
                                break;
                            case R.string.settings_text__room_download:
                                // Passes the zip path and the current room_download value to the
                                // check task, which also receives this fragment.
                                new TaskCheck_RoomImages(Fragment_Settings.this, "/allRoomImages.zip", Functions.getSetting("room_download")).execute();
                                break;
                            case R.string.settings_text__map_download:
                                new TaskCheck_MapData(Fragment_Settings.this, "/osmdroid.zip", Functions.getSetting("map_download")).execute();
                                break;
                        }
                        break;
                }
                // Runs after every tap, including types that no case matches, so any changed item
                // is redrawn.
                mListAdapter.notifyDataSetChanged();
            }
        });

        mRelativeLayout_progress = ((RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_progress));
        // Must run after the adapter is created, since getData fills it.
        getData();
        return mFragmentView;
    }

    /**
     * Runs through all categories and settings. Items are ordered and added to the list
     */
    private void getData() {
        ArrayList<Item_Setting> setting_list = new ArrayList<>();
        DbHelper_Settings dbHelper = new DbHelper_Settings(getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //Auswahl der Einträge mit verfügbare Einstellungen
        Cursor cursor = db.query("Einstellungen", null, "active = 1", null, null, null, null, null);
        // Each active row becomes one Item_Setting. An empty result skips the loop, and the list
        // then shows only the section headers.
        while (cursor.moveToNext() && cursor.getCount() != 0) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String value = cursor.getString(cursor.getColumnIndex("value"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            String options = cursor.getString(cursor.getColumnIndex("options"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            Integer active = cursor.getInt(cursor.getColumnIndex("active"));

            //Werte manipulieren
            if (name.equals("version"))
                value = Functions.FunctionsDevice.getAppVersion();
            else if (name.equals("language"))
                value = Functions.FunctionsDevice.getLanguage();

            setting_list.add(new Item_Setting(name, category, value, type, options, image, active));
        }
        // The items hold plain strings, so the cursor, database and helper can all be closed
        // before the adapter is filled.
        cursor.close();
        db.close();
        dbHelper.close();

        //CategoryArray (ORDER VALUE)
        String[] order = new String[]{"general", "timetable", "room", "info"};

        // Every category in this order gets a section header, even when none of its settings is
        // present, followed by its settings in database order. Rows with any other category are
        // never shown. For example, rows general/a, room/b and misc/c give: general, a, timetable,
        // room, b, info.
        for (String element : order) {
            //Einträge in View hinzufügen
            mListAdapter.addSection(element);
            for (int i = 0; i < setting_list.size(); i++) {
                if (setting_list.get(i).getCategory().equals(element)) {
                    mListAdapter.addSetting(setting_list.get(i));
                }
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a selection dialog for the given setting and saves the chosen values
     *
     * @param name TAG for Item_Setting
     * @param type dialog type (multiple or single choice)
     */
    public void showDialog(final String name, Integer type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getItemByName returns null when no loaded setting has this name, so name must match a
        // row read by getData.
        final Item_Setting setting = mListAdapter.getItemByName(name).getSetting();

        //Optionen & Auswahl
        final ArrayList<String> temp = Functions.split(setting.getOptions(), "#");
        // options keeps the raw option keys, which are what gets stored. temp is then rewritten in
        // place with display strings looked up by each key, so options_temp has the same index
        // order. With options "a#b", the dialog shows the strings for a and b but saves a or b.
        final String[] options = temp.toArray(new String[temp.size()]);
        for (int i = 0; i < temp.size(); i++)
            temp.set(i, Functions.FunctionsXML.string(temp.get(i)));
        String[] options_temp = temp.toArray(new String[temp.size()]);

        // results starts as the stored selection and is changed by the dialog listeners. It is
        // written back only when Save is pressed.
        final ArrayList<String> results = Functions.split(setting.getValue(), "#");
        boolean[] checked = new boolean[options.length];

        // check ends as the index of the last stored option, or -1 when none is stored, and the
        // single-choice list preselects that index.
        Integer check = -1;
        for (int i = 0; i < options.length; i++) {
            if (results.contains(options[i])) {
                checked[i] = true;
                check = i;
            } else {
                checked[i] = false;
            }
        }

        // A type other than these two ids leaves the dialog with only its buttons, without a title
        // or items.
        switch (type) {
            case R.id.settings_type__multiple:
                //MessageText
                builder.setTitle(Functions.FunctionsXML.string(R.string.settings_message__dialog_multiple));

                //options
                builder.setMultiChoiceItems(options_temp, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Toggles the key in results instead of reading isChecked, so results
                        // follows the boxes because it started out matching checked.
                        if (!results.contains(options[which]))    //hinzufügen
                            results.add(options[which]);
                        else       //löschen
                            results.remove(options[which]);
                    }
                });
                break;
            case R.id.settings_type__options:
                //MessageText
                builder.setTitle(Functions.FunctionsXML.string(R.string.settings_message__dialog_options));

                builder.setSingleChoiceItems(options_temp, check, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A single choice replaces the whole selection with the tapped key;
                        // tapping the key already chosen changes nothing.
                        if (!results.contains(options[which])) {
                            results.clear();
                            results.add(options[which]);
                        }
                    }
                });
                break;
        }

        //Dialog Ausführen
        builder.setNegativeButton(Functions.FunctionsXML.string(R.string.general_action__cancel), null);
        builder.setPositiveButton(Functions.FunctionsXML.string(R.string.general_action__save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Joins the keys with '#' in results order: the kept stored keys first, then the
                // added ones in tap order. Cancel has no listener, so results is simply discarded.
                String temp_value = Functions.join(results, "#");
                Functions.FunctionsDebug.log(this, temp_value);
                setting.setValue(temp_value);
                Functions.setSetting(name, temp_value);
            }
        });
        builder.show();
    }

    /**
     * Starts a given task, asking first if only a mobile connection is available
     *
     * @param task
     * @param setting TAG for Item_Setting
     */
    public void taskDownload(final CustomTaskDownload task, final String setting) {
        //Check mobile configuration
        if (!Functions.FunctionsDevice.hasWlan() && Functions.FunctionsDevice.hasMobile()) {
            // Asks first only when there is mobile data but no WLAN. Otherwise the task starts at
            // once, which includes the case where no connection is reported at all.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(Functions.FunctionsXML.string(R.string.settings_message__mobile_title));
            builder.setMessage(Functions.FunctionsXML.string(R.string.settings_message__mobile));
            builder.setNegativeButton(Functions.FunctionsXML.string(R.string.general_action__cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling reports progress -1, which hides the overlay and stores -1 on the
                    // row.
                    taskDownloadRefresh(-1, setting);
                }
            });
            builder.setPositiveButton(Functions.FunctionsXML.string(R.string.general_action__download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    task.execute();
                }
            });
            builder.show();
        } else {    //Download starten
            task.execute();
        }
        //Progressbar Item
        mListAdapter.notifyDataSetChanged();
    }


    /**
     * Refreshes the progressbar and how far the download is
     *
     * @param progress
     * @param setting  TAG for Item_Setting
     */
    public void taskDownloadRefresh(Integer progress, String setting) {
        // Below 0 means stopped, 100 means finished and shows a toast, and any other value shows
        // the overlay with the percentage, so 42 shows "42%". setting must name a loaded row,
        // because getItemByName returns null otherwise.
        if (progress < 0) {
            //Progressbar ausblenden
            mRelativeLayout_progress.setVisibility(View.GONE);
        } else if (progress == 100) {
            //Progressbar ausblenden
            mRelativeLayout_progress.setVisibility(View.GONE);
            Functions.FunctionsGUI.toast(this, Functions.FunctionsXML.string(R.string.room_message__download_complete));
        } else {
            //Progressbar einblenden
            mRelativeLayout_progress.setVisibility(View.VISIBLE);
            TextView textView_text = (TextView) mFragmentView.findViewById(R.id.textView_text);
            textView_text.setText(progress + "%");
        }
        //Progressbar Item
        mListAdapter.getItemByName(setting).setProgress(progress);
        // This redraw picks up the progress just stored; the adapter's isEnabled reads it through
        // hasProgress.
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Ends a building list update: hides the overlay that was shown when the update started and
     * confirms with a toast.
     */
    public void taskJSONBuilding() {
        //Progressbar ausblenden
        mRelativeLayout_progress.setVisibility(View.GONE);
        Functions.FunctionsGUI.toast(this, Functions.FunctionsXML.string(R.string.room_message__building_updated));
    }
}
