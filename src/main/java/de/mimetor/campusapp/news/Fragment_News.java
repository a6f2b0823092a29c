/*
 * Shows the stored news as a pull-to-refresh list with one header per day, and lets the user
 * filter it by department and fetch new items. onCreateView loads the list from the local
 * database, then starts a network refresh when the list is empty or the refresh interval in
 * Interface_News has passed. refreshNews launches a Task_Search; its completion arrives through
 * action_refresh, which reloads the list from the database and clears the pressed_update guard.
 * The filter dialog writes the news_filter setting and reloads the list without using the network.
 */
package de.mimetor.campusapp.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_News;
import de.mimetor.campusapp._util.Interface_Search;
import de.mimetor.campusapp._util.Task_Search;

import java.util.ArrayList;

public class Fragment_News extends SherlockFragment implements MainActivity.Callbacks, Interface_Search {

    private PullToRefreshListView listView;
    private View mFragmentView;

    //LIST
    private ListAdapter_News mListAdapter;

    /**
     * Set while a refresh task runs, so repeated pulls or menu taps do not start a second
     * Task_Search; only action_refresh clears it.
     */
    private Boolean pressed_update = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        // Registers this fragment as the activity's current Callbacks target in place of the one
        // registered before, so MainActivity routes back presses here.
        MainActivity.sCallbacks = this;

        // INIT
        mFragmentView = inflater.inflate(R.layout.fragment_news, container, false);

        Functions.FunctionsGUI.setActionBarTitleMode(this, Functions.FunctionsXML.string(R.string.fragment__news));

        mListAdapter = new ListAdapter_News();

        listView = (PullToRefreshListView) mFragmentView.findViewById(R.id.listView_news);
        listView.setAdapter(mListAdapter);

        //On Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The list view's position runs one ahead of the adapter, so it is shifted down by
                // one: tapping row 1 opens the adapter's news at index 0.
                Integer n_ID = mListAdapter.getNews(position - 1).getN_ID();

                Functions.FunctionsFragment.switchToNewsDetails(n_ID);
                Functions.FunctionsDebug.log(null, "POSITION::" + String.valueOf(position));
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshNews();
            }
        });

        registerForContextMenu(listView);
        setHasOptionsMenu(true);

        //Tutorial
        Functions.FunctionsGUI.showTutorial(mFragmentView, "news");

        // G E T  N E W S
        // ######

        getNewsDB();

        // Refresh News - if needed
        if (Functions.FunctionsDevice.hasConnection()) {

            // When online, an empty list always triggers a refresh; a filled list does so only
            // when refreshDate reports that the interval has passed.
            if (mListAdapter.getCount() == 0) {
                refreshNews();
            } else if (Interface_News.refreshDate()) {

                // refreshDate() has already stored the new refresh time, so the next automatic
                // refresh waits another full interval. setRefreshing() (PullToRefresh 2.1.1) only
                // shows the spinner and calls no OnRefreshListener, so the refresh is started here.
                listView.setRefreshing();
                refreshNews();
            }
        }

        return mFragmentView;
    }

    /**
     * Starts a fetch of news newer than Interface_News.getLastUpdated() unless one is already
     * running, in which case it only shows a wait message. The progress bar is made visible only
     * while the list is empty.
     */
    public void refreshNews() {

        if (!pressed_update) {

            pressed_update = true;

            Functions.FunctionsGUI.toast(this, Functions.FunctionsXML.string(R.string.general_message__refresh));

            //Progressbar - Show on first Refresh for emtpy list
            if (mListAdapter.getCount() == 0) {
                //Progressbar
                ProgressBar progressbar = (ProgressBar) mFragmentView.findViewById(R.id.progressbar_progress);
                progressbar.setVisibility(View.VISIBLE);
            }

            //Get News
            new Task_Search(this, Interface_News.getLastUpdated()).execute();

        } else {
            Functions.FunctionsGUI.toast(this, Functions.FunctionsXML.string(R.string.general_error__wait));
        }
    }

    /**
     * Rebuilds the adapter from the database. Each stored item is tested against the department
     * filter, and a day header is added before each run of items with the same formatted day.
     * Because getNews orders by updated descending, each day normally gets one header. The empty
     * view is shown when no item passes.
     */
    public void getNewsDB() {

        ArrayList<Item_News> arrayList_news_temp = Interface_News.getNews();
        ArrayList<Item_News> arrayList_news = new ArrayList<Item_News>();

        // The prefix is stripped so the '#'-joined keys can be compared with plain ebene1 values;
        // 'general_department__a#general_department__b' becomes 'a#b'.
        String filter = Functions.getSetting("news_filter").replace("general_department__", "");
        String options = Functions.getSettingOptions("news_filter").replace("general_department__", "");

        for (int i = 0; i < arrayList_news_temp.size(); i++) {

            // An item is kept when its ebene1 occurs in the selected filter, or when it is not
            // among the filter options at all, so departments the dialog cannot select are always
            // listed. Both tests are substring checks on the joined string.
            if (filter.contains(arrayList_news_temp.get(i).getEbene1()) || !options.contains(arrayList_news_temp.get(i).getEbene1())) {

                arrayList_news.add(arrayList_news_temp.get(i));
            }
        }

        Functions.FunctionsDebug.log(this, String.valueOf(arrayList_news.size()));

        mListAdapter.clear();

        if (arrayList_news.size() != 0) {

            // L O O P  T H E  N E W S
            // ######

            String day_old = null;

            for (int i = 0; i < arrayList_news.size(); i++) {

                Item_News news = arrayList_news.get(i);
                String day = Interface_News.formatDay(news.getUpdated());

                // ADD SEPARATOR
                if (day_old == null || !day_old.equals(day)) {

                    mListAdapter.addSection(day);
                    day_old = day;
                }

                mListAdapter.addNews(news);
            }

            mFragmentView.findViewById(R.id.relativeLayout_empty).setVisibility(View.GONE);
        } else {
            mFragmentView.findViewById(R.id.relativeLayout_empty).setVisibility(View.VISIBLE);
        }

        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Completion path of a refresh: it reloads the list from the database, stops the pull spinner
     * and lets refreshNews accept the next request.
     */
    @Override
    public void action_refresh() {

        getNewsDB();
        listView.onRefreshComplete();

        pressed_update = false;
    }

    @Override
    public void action_clear() {
        // NOTHING - CLEAR ONLY NEEDED AFTER AFTER NEWSDETAILS
    }

    /**
     * Toggles in the dialog only change the local values list. Save joins it with '#', stores it
     * as news_filter and reloads the list, while Cancel discards it.
     */
    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // GENERAL
        ArrayList<String> temp = Functions.split(Functions.getSettingOptions("news_filter"), "#");
        // The raw keys are copied out before temp is overwritten with display labels, so options
        // keeps the stored keys and options_temp holds the labels, both in the same index order.
        final String[] options = temp.toArray(new String[temp.size()]);

        // CONVERTING TO XML GET
        for (int i = 0; i < temp.size(); i++) {
            temp.set(i, Functions.FunctionsXML.string(temp.get(i)));
        }
        final String[] options_temp = temp.toArray(new String[temp.size()]);

        final ArrayList<String> values = Functions.split(Functions.getSetting("news_filter"), "#");

        // CHECK VALUES
        boolean[] checked = new boolean[options.length];

        for (int i = 0; i < options.length; i++) {

            if (values.contains(options[i])) {
                checked[i] = true;
            } else {
                checked[i] = false;
            }
        }

        // SHOW DIALOG
        builder.setTitle(Functions.FunctionsXML.string(R.string.settings_message__dialog_multiple));
        builder.setMultiChoiceItems(options_temp, checked, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                if (!values.contains(options[which])) {
                    values.add(options[which]);
                } else {
                    values.remove(options[which]);
                }
            }
        });
        builder.setNegativeButton(Functions.FunctionsXML.string(R.string.general_action__cancel), null);
        builder.setPositiveButton(Functions.FunctionsXML.string(R.string.general_action__save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // With two keys ticked, values [k1, k2] is saved as 'k1#k2', the format that is
                // split on '#' when the dialog opens.
                String temp_value = Functions.join(values, "#");
                Functions.FunctionsDebug.log(this, temp_value);
                Functions.setSetting("news_filter", temp_value);

                // REFRESH GET
                getNewsDB();
            }
        });
        builder.show();
    }

    //OPTIONS MENU

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //CUSTOM MENU ITEMS
        inflater.inflate(R.menu.news, menu);
        super.onCreateOptionsMenu(menu, inflater);

        //SHOW MENU
        menu.findItem(R.id.action_labels).setVisible(true);
        menu.findItem(R.id.action_refresh).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_labels:
                showDialog();

                result = true;
                break;
            case R.id.action_refresh:
                listView.setRefreshing();
                refreshNews();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    ////////////////
    //MAIN NAVIGATION
    ////////////////

    @Override
    public void onBackPressedCallback() {
        //NO MAIN FRAGMENT
        MainActivity.sActivity.finish();
        // The list is the top level, so a back press closes the activity and leaves sBackPressed
        // false.
        MainActivity.sBackPressed = false;
    }
}
