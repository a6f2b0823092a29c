/*
 * Shows the details of one person, with a header, a favourite star and a list of detail, room and
 * secretariat rows. The ids of the persons viewed form a stack in Interface_Person.person_show:
 * the top id is the one shown, opening a secretariat pushes an id, and back pops one. getDetails
 * takes the person from Interface_Person.person_search, from the local person table, or starts a
 * Task_Search download. The task reports back through action_clear and action_refresh, and
 * action_refresh fills the header and the adapter. pressed_update and pressed are flags shared
 * between the menu, the select button and the back handling.
 */
package de.mimetor.campusapp.person;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.Functions.FunctionsDebug;
import de.mimetor.campusapp.Functions.FunctionsFragment;
import de.mimetor.campusapp.Functions.FunctionsGUI;
import de.mimetor.campusapp.Functions.FunctionsIntent;
import de.mimetor.campusapp.Functions.FunctionsXML;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomFragment;
import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp._util.DbHelper_Person;
import de.mimetor.campusapp._util.Interface_Search;
import de.mimetor.campusapp._util.Task_Search;

import java.util.Locale;

import static de.mimetor.campusapp.Functions.splitItem;

/**
 * Fragment for the detail view of people from the Uni-Augsburg
 *
 */
public class Fragment_Person_Details extends CustomFragment implements Interface_Search {

    /**
     * Inflated root view; action_refresh and the context menu look their widgets up here, so it
     * must be set before either runs.
     */
    private View mFragmentView;

    private ListAdapter_Person_Details mListAdapter;

    /**
     * Stays null while a first download is running or after a database hit, until action_refresh
     * loads it.
     */
    private Item_Person person = null;
    /**
     * Text of the row under the context menu, kept for the copy, dial and email actions in
     * onContextItemSelected.
     */
    private String selected_item = null;
    /**
     * List position of the row under the context menu, used to reach the person's list item when
     * an action is chosen.
     */
    private Integer selected_id = 0;
    /**
     * Set by the select button so that the next onBackPressedCallback leaves the id stack
     * untouched.
     */
    private Boolean pressed = false;

    /**
     * String resource id of a pending error, or 0 for none; action_clear sets it and
     * action_refresh consumes it.
     */
    public Integer temp_error = 0;

    /**
     * True while a Task_Search for this fragment is running, so the refresh menu entry does not
     * start a second one.
     */
    private Boolean pressed_update = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState){

        /* activity specific settings */

        setRetainInstance(true);

        MainActivity.sCallbacks = this;

        /* load layout */

        mFragmentView = inflater.inflate(R.layout.fragment_person_details, container, false);

        /* general settings */

        FunctionsGUI.setActionBarTitleMode(this, FunctionsXML.string(R.string.fragment__person));

        /* initialise list and adapter, place objects */

        mListAdapter = new ListAdapter_Person_Details();

        // An empty id stack leaves nothing to show, so the fragment switches to the news view
        // instead of loading a person.
        if(Interface_Person.person_show.size() != 0) {

            // The last id on the stack is the person currently on top.
            getDetails(Interface_Person.person_show.get(Interface_Person.person_show.size() - 1));

        }else{

            FunctionsFragment.switchToNews();
        }


        // ----------------- BUTTONS ----------------- //

        // ImageView_FAVORITE
        final ImageView imageView_favorite = (ImageView) mFragmentView.findViewById(R.id.imageView_favorite);

        // Toggles the favourite flag: the icon changes at once, and the result of updatePerson is
        // stored back under the person's id with setPerson.
        imageView_favorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // While the person is first downloaded there is none to mark yet.
                if (person == null) {

                    return;
                }

                if (person.isFavorite()) {

                    imageView_favorite.setImageResource(R.drawable.ic_grey_star);
                    // The second argument to updatePerson is the new favourite state, false here
                    // and true in the other branch.
                    Interface_Person.setPerson(person.getPId(), Interface_Person.updatePerson(person, false, false));

                    FunctionsDebug.log(null, "FAVORITE::false");

                } else {

                    imageView_favorite.setImageResource(R.drawable.ic_blackberry_star);
                    Interface_Person.setPerson(person.getPId(), Interface_Person.updatePerson(person, true, false));

                    FunctionsDebug.log(null, "FAVORITE::true");

                }
            }
        });

        // ListView
        final ListView listView_details = (ListView) mFragmentView.findViewById(R.id.listView_details);

        listView_details.setAdapter(mListAdapter);

        // Chooses the action by the type of the tapped row; positions index the person's own list
        // items through isDetail, isRoom and isSecretariat.
        listView_details.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (person.isDetail(position) && person.getListItem(position).getDetail().isEmail()) {

                    // The row text has the form label#address, and the second part becomes the
                    // recipient, as in "Name" <address>.
                    Functions.FunctionsIntent.email("\"" + person.getName() + "\" <" + Functions.splitItem(listView_details.getItemAtPosition(position).toString(), 1, "#") + ">");

                } else if (person.isDetail(position) && person.getListItem(position).getDetail().isPhone()) {

                    // Phone and hyperlink rows pass their whole row text as the number or the URL.
                    Functions.FunctionsIntent.dial(listView_details.getItemAtPosition(position).toString());

                } else if (person.isDetail(position) && person.getListItem(position).getDetail().isHyperlink()) {

                    Functions.FunctionsIntent.web(listView_details.getItemAtPosition(position).toString());

                } else if (person.isRoom(position)) {

                    Integer room_id =  person.getListItem(position).getRoom().getRId();

                    FunctionsFragment.switchToRoomDetails(room_id);

                } else if (person.isSecretariat(position)) {

                    // A secretariat row is itself a person: its id is pushed and shown in this
                    // same fragment, so back returns here.
                    Integer person_id = person.getListItem(position).getSecretariat().getSId();

                    showPersonDetails(person_id);

                }
            }
        });

        // Button_SELECT
        Button button_select = (Button) mFragmentView.findViewById(R.id.button_select);

        // In select mode, hands the shown person to the caller through person_return and then
        // triggers the activity's back handling twice in a row.
        button_select.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Interface_Person.person_return = person;

                // Must be set before the back calls, since onBackPressedCallback checks it to skip
                // popping the id stack.
                pressed = true;

                MainActivity.sBackPressed = true;

                MainActivity.sActivity.onBackPressed();
                MainActivity.sActivity.onBackPressed();
            }
        });

        // The select button is made visible only when the person view was opened for choosing a
        // person.
        if(Interface_Person.person_select) {

            button_select.setVisibility(View.VISIBLE);
        }

        /* context menu and options menu */

        registerForContextMenu(listView_details);

        // Without this the fragment's options menu, and with it the refresh entry, would not be
        // created.
        setHasOptionsMenu(true);


        /* Tutorial */

        Functions.FunctionsGUI.showTutorial(mFragmentView, "person_detail");


        return mFragmentView;
    }

    /**
     * Resolves an id in three steps: the in-memory search list, then the local person table, and
     * only if both miss a network download. The first two end in action_refresh; the download ends
     * there when Task_Search reports back.
     */
    private void getDetails(Integer p_ID) {

        /* get details from interface or download them for the first time, show result on ui */

        // check if person is already in a list

        if (Interface_Person.findPerson(p_ID) != null) {

            // findPerson gives an index into person_search, which selects the cached person.
            person = Interface_Person.person_search.get(Interface_Person.findPerson(p_ID));

        } else {

            person = null;
        }

        if (person == null) {

            // no person with corresponding id found


            DbHelper_Person dbHelper = new DbHelper_Person(getActivity());

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Looks for a stored row whose p_ID equals the id; only the row count is used here,
            // and the data itself is read later through Interface_Person.getPersonDetails.
            Cursor cursor = db.query("person", null, "p_ID = " + p_ID, null, null, null, null, null);

            if (cursor.getCount() == 0) {

                // no object in database
                // start download

                new Task_Search(this, p_ID).execute();

                // Marks the download as running, so the refresh entry refuses to start another
                // until action_refresh clears the flag.
                pressed_update = true;


                // show loading process; the rows of a person shown before go, as person no longer
                // holds them

                mListAdapter.delete();
                // Adds an empty row with the progress flag; once getProgress reports it, the
                // progress overlay is shown over the list.
                mListAdapter.addText(null, true);

                if (mListAdapter.getProgress()) {

                    RelativeLayout relativeLayout_progress = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_progress);
                    relativeLayout_progress.setVisibility(View.VISIBLE);

                }

                mListAdapter.notifyDataSetChanged();

            } else {

                // object in database found
                // call action_refresh

                action_refresh();
            }

            // The cursor and database are closed on both the download and the refresh branch.
            cursor.close();
            // Closing in this order releases the cursor before its database and the database
            // before its helper.
            db.close();
            dbHelper.close();


        } else {

            // person with corresponding id found
            // call action_refresh

            action_refresh();
        }

    }

    /**
     * Rebuilds the whole view from the current state, on one of two paths: a pending no-connection
     * error shows only the message, and otherwise the header, banner, star and rows are filled
     * from person.
     */
    @Override
    public void action_refresh() {

        ImageView imageView_favorite = (ImageView) mFragmentView.findViewById(R.id.imageView_favorite);


        // action_clear sets this id just before Task_Search triggers the refresh, so a failed
        // download ends on this branch.
        if (temp_error == R.string.general_error__no_connection) {

            mListAdapter.delete();
            // The message replaces all rows and is added without the progress flag.
            mListAdapter.addText(FunctionsXML.string(R.string.general_error__no_connection), false);


            // Reset so that the next refresh shows data again instead of the same error.
            temp_error = 0;

            RelativeLayout relativeLayout_header = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_header);

            // The header is hidden because no person data is there to fill it.
            relativeLayout_header.setVisibility(View.GONE);

            if (mListAdapter.getProgress()) {

                RelativeLayout relativeLayout_progress = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_progress);

                relativeLayout_progress.setVisibility(View.VISIBLE);
            }

            mListAdapter.notifyDataSetChanged();

            // Lets the refresh menu entry start a new download after the failure.
            pressed_update = false;

            return;
        }

        // catch if person is empty because of database object was loaded
        if (person == null) {

            // Loads the person for the top id when it came from the database or a finished
            // download rather than from person_search.
            person = Interface_Person.getPersonDetails(Interface_Person.person_show.get(Interface_Person.person_show.size() - 1));
        }

        // set name
        TextView textView_name = (TextView) mFragmentView.findViewById(R.id.textView_name);


        textView_name.setText(person.getName());

        // set institution
        String banner = null;


        // Both department lines are hidden first, so a person with fewer institutions does not
        // keep text from the person shown before.
        TextView textView_department_1 = (TextView) mFragmentView.findViewById(R.id.textView_department_1);
        textView_department_1.setVisibility(View.GONE);

        TextView textView_department_2 = (TextView) mFragmentView.findViewById(R.id.textView_department_2);
        textView_department_2.setVisibility(View.GONE);

        if (person.getInstitution(0) != null) {

            textView_department_1.setVisibility(View.VISIBLE);

            textView_department_1.setText(person.getInstitution(0).getName());

            banner = person.getInstitution(0).getName();

        }

        if (person.getInstitution(1) != null) {

            textView_department_2.setVisibility(View.VISIBLE);

            textView_department_2.setText(person.getInstitution(1).getName());

            // When a second institution exists, its name replaces the first as the source of the
            // banner.
            banner = person.getInstitution(1).getName();

        }

        // set department banner
        ImageView imageView_banner = (ImageView) mFragmentView.findViewById(R.id.imageView_banner);

        if (banner != null) {

            imageView_banner.setVisibility(View.VISIBLE);

            // Keeps only the part before " - ", lowercased and trimmed; for example "Abc - Def"
            // becomes "abc", giving the drawable name "department_abc".
            banner = (splitItem(banner, 0, " - ")).toLowerCase(Locale.getDefault()).trim();

            // A missing department drawable falls back to "department_none".
            if (FunctionsXML.drawable("department_" + banner) != null) {

                imageView_banner.setImageDrawable(FunctionsXML.drawable("department_" + banner));

            } else {

                imageView_banner.setImageDrawable(FunctionsXML.drawable("department_none"));
            }

        } else {

            // With no institution at all there is no banner to show.
            imageView_banner.setVisibility(View.GONE);
        }

        // favorite
        if (person.isFavorite()) {

            imageView_favorite.setImageResource(R.drawable.ic_blackberry_star);

        } else {

            imageView_favorite.setImageResource(R.drawable.ic_grey_star);
        }


        RelativeLayout relativeLayout_progress = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_progress);

        // Data is present on this path, so any progress overlay from a download is removed.
        relativeLayout_progress.setVisibility(View.GONE);


        // refresh listadapter
        person = Interface_Person.updatePerson(person, null, false);


        // Old rows are removed first, so the rows of a person shown before do not remain.
        mListAdapter.delete();

        RelativeLayout relativeLayout_empty = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_empty);

        // A person with no list items gets the empty overlay instead of rows.
        if (person.getCount() > 0) {

            mListAdapter.addPerson(person);

            relativeLayout_empty.setVisibility(View.GONE);

        } else {

           relativeLayout_empty.setVisibility(View.VISIBLE);
        }


        mListAdapter.notifyDataSetChanged();

        // Clears the running flag on the normal path, matching the reset on the error path.
        pressed_update = false;

    }

    /**
     * Task_Search calls this when it finds no connection; the following action_refresh shows the error.
     */
    @Override
    public void action_clear() {
        // Only this value is checked by action_refresh, and it is reset to 0 there after the
        // message is shown.
        temp_error = R.string.general_error__no_connection;
    }

    private void showPersonDetails(int p_ID) {

        /* shows the details of another person in this fragment */


        Interface_Person.person_show.add(p_ID);

        // Pushing before loading makes the new id the top of the stack, which action_refresh and
        // the back handling rely on.
        getDetails(p_ID);
    }

    /* Options Menu */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        /* create options menu */

        inflater.inflate(R.menu.person_details, menu);

        /* default values and visibility */

        super.onCreateOptionsMenu(menu, inflater);


        /* options specific settings */

        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        /* reload details or invoke superclass */

        switch (item.getItemId()) {

            case R.id.action_refresh:

                // Only one refresh task may run at a time, the first download included. The flag is
                // cleared at the end of action_refresh, on both the error path and the normal path.
                // The id is the one shown, as person is null until its first download succeeds.
                if (pressed_update == false) {

                    pressed_update = true;

                    Integer p_ID = Interface_Person.person_show.get(Interface_Person.person_show.size() - 1);

                    FunctionsDebug.log(this, "ID::" + p_ID);

                    new Task_Search(this, p_ID).execute();

                } else {

                    // A second refresh while one is running only shows a wait message.
                    FunctionsGUI.toast(this, FunctionsXML.string(R.string.general_error__wait));
                }
                break;

            default:

                // Items other than refresh are handled by the superclass.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /* Context menu */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo){

        /* create context menu and get selected item */

        super.onCreateContextMenu(menu, v, menuInfo);

        ListView listView_details = (ListView) mFragmentView.findViewById(R.id.listView_details);

        // The cast holds because the context menu is registered only on the details list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        selected_id = info.position;

        // The row text becomes the menu title and the input of the copy, dial and email actions.
        selected_item = listView_details.getItemAtPosition(selected_id).toString();

        menu.setHeaderTitle(selected_item);

        /* actions */

        menu.add(0, R.string.general_action__copy, 0, R.string.general_action__copy);            // COPY // any

        // Secretariat rows also offer dialling; their row text is the secretariat's phone number.
        if ((person.isDetail(selected_id) && person.getListItem(selected_id).getDetail().isPhone()) || person.isSecretariat(selected_id)) {

            // Menu item ids are string resource ids, and onContextItemSelected switches on the
            // same ids.
            menu.add(0, R.string.person_action__dial, 0, R.string.person_action__dial);          // DIAL // phone

        }
        if (person.isDetail(selected_id) && person.getListItem(selected_id).getDetail().isEmail()) {

            menu.add(0, R.string.person_action__send, 0, R.string.person_action__send);          // SEND // email

        }
        // Details are offered only for secretariats whose id is below 1000000000; larger ids get
        // no entry.
        if (person.isSecretariat(selected_id) && person.getListItem(selected_id).getSecretariat().getSId() < 1000000000) {

            menu.add(0, R.string.person_action__details, 0, R.string.person_action__details);    // DETAILS // person

        }
        if (person.isRoom(selected_id)) {

            menu.add(0, R.string.person_action__room, 0, R.string.person_action__room);           // ROOM //  room

        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        /* actions */

        boolean handled = true;

        // Set to false for unknown item ids so the superclass gets to handle them.
        Boolean temp = true;

        switch(item.getItemId()) {

            case R.string.general_action__copy:

                FunctionsIntent.copy(selected_item);

                break;

            case R.string.person_action__dial:

                FunctionsIntent.dial(selected_item);

                break;

            case R.string.person_action__send:

                // As for a tap, the address is the second "#"-separated part of the row text.
                FunctionsIntent.email("\"" + person.getName() + "\" <" + splitItem(selected_item, 1, "#") + ">");

                break;

            case R.string.person_action__details:

                // Opens the secretariat as a person, pushing its id like a tap on that row.
                Integer temp_person_id = person.getListItem(selected_id).getSecretariat().getSId();

                showPersonDetails(temp_person_id);

               break;

            case R.string.person_action__room:

                Integer temp_room_id = person.getListItem(selected_id).getRoom().getRId();

                FunctionsFragment.switchToRoomDetails(temp_room_id);

                break;

            default:

                temp = false;
        }

        FunctionsDebug.log(this, "ID::" + String.valueOf(item.getItemId()) +  " || ITEM::" + item.toString());

        // Returns the superclass result for unknown ids, and true for every action handled here.
        return (!temp)?(super.onContextItemSelected(item)):(handled);
    }

    /**
     * Handles back inside this fragment: after a select it only consumes the pressed flag;
     * otherwise, with more than one id stacked, it pops the top and shows the previous person.
     */
    @Override
    public void onBackPressedCallback() {
        // Stays true on the select path and when only one id is stacked.
        MainActivity.sBackPressed = true;

        if (Interface_Person.person_select && pressed == true) {

            pressed = false;

        } else {

            if (Interface_Person.person_show.size() > 1) {

                Interface_Person.person_show.remove(Interface_Person.person_show.size() - 1);

                getDetails(Interface_Person.person_show.get(Interface_Person.person_show.size() - 1));

                // Cleared only after popping to a previous person, unlike the other paths, which
                // leave it true.
                MainActivity.sBackPressed = false;
            }
        }
    }
}
