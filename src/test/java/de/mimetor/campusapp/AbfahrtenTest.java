/*
 * Exercises the departures screen against the test server from AppHarness: it opens the screen
 * through the drawer and reads the list back as plain strings, one per row. rows() turns each
 * adapter row into either a station name or "line|direction|type|countdown[|info]", and stations()
 * keeps only the names, so most checks compare lists of strings. Station choice and station
 * options live in the settings under "abfahrten_stationen", which the tests set before a reload
 * and read afterwards. Each test starts a fresh activity with start(), and leave() removes the
 * screen afterwards so its private periodicRefresh thread, read by reflection, ends with the test.
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.mimetor.campusapp.abfahrten.Fragment_Abfahrten;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbfahrtenTest extends AppHarness {

    /**
     * The '#'-separated option list the server's station list is expected to produce, in server
     * order; the screen shows stations in a different order.
     */
    private static final String STATIONS = "Königsplatz#Fachoberschule#Messe Süd#Universität#BBW/Institut f.Physik#Bukowina-Institut/PCI";

    private MainActivity activity;
    private Fragment_Abfahrten screen;

    /** Leaves the screen, so that its refresh thread ends with the test. */
    @After
    public void leave() {
        // A test that never opened the screen, or whose screen was already replaced, has nothing
        // to remove.
        if (screen != null && screen.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(screen).commit();
            // Runs the removal now instead of on a later looper pass, so the fragment is gone
            // before the next test starts.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Test
    public void showsTheNextDeparturesOfEachStation() {
        open();

        assertEquals("Abfahrten", activity.getSupportActionBar().getTitle());
        // Opening the screen has stored the server's six stations as the options; with no earlier
        // choice, all six are shown.
        assertEquals(STATIONS, Functions.getSettingOptions("abfahrten_stationen"));
        assertEquals(Arrays.asList("Universität", "Messe Süd", "Königsplatz", "Fachoberschule",
                "Bukowina-Institut/PCI", "BBW/Institut f.Physik"), stations());
        List<String> rows = rows();
        // Königsplatz has a departure every minute: the 10 soonest, from now on.
        int k = rows.indexOf("Königsplatz");
        for (int i = 1; i <= 10; i++) {
            // Row k+1 is the departure due now ("jetzt"); rows k+2 to k+10 end in "1 min" to "9
            // min", one minute apart.
            assertTrue(rows.get(k + i), rows.get(k + i).endsWith(i == 1 ? "|jetzt" : "|" + (i - 1) + " min"));
        }
        // The next station's header follows the tenth departure, so exactly 10 departures are
        // listed.
        assertEquals("Fachoberschule", rows.get(k + 11));
        // Universität has 15 departures within the hour, ordered by countdown, and shows 10, the
        // bus ("Augsburg Hbf") among them with its info line.
        List<Integer> minutes = new ArrayList<>();
        // Row 0 is the Universität header, so its departures run from row 1 up to the Messe Süd
        // header.
        List<String> universitaet = rows.subList(1, rows.indexOf("Messe Süd"));
        for (String row : universitaet) {
            // "jetzt" counts as 0; otherwise the regex keeps the digits before " min", e.g.
            // "3|Stadtbergen|Tram - Linie 3|7 min" gives 7.
            minutes.add(row.contains("jetzt") ? 0 : Integer.parseInt(row.replaceAll(".*\\|(\\d+) min.*", "$1")));
            // Every row must be a tram 3 departure or a bus 32 departure that carries its info
            // line, and nothing else.
            assertTrue(row, row.matches("3\\|(Haunstetten West|Stadtbergen)\\|Tram - Linie 3\\|(jetzt|\\d+ min)"
                    + "|32\\|Hauptbahnhof\\|Bus - Linie 32\\|(jetzt|\\d+ min)\\|Umleitung über Eichleitnerstraße"));
        }
        assertTrue(universitaet.toString().contains("Bus - Linie 32"));
        assertEquals(10, minutes.size());
        List<Integer> sorted = new ArrayList<>(minutes);
        sorted.sort(null);
        // Sorting a copy and comparing it with the original proves the countdowns never go down
        // from row to row.
        assertEquals(sorted, minutes);
        assertTrue(rows.get(rows.indexOf("Fachoberschule") + 1).startsWith("32|Hauptbahnhof|Bus - Linie 32|"));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.relativeLayout_empty).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheEmptyTextAndTheMenuRefreshLoads() {
        String server = System.getProperty("campusapp.server");
        // Port 1 on the loopback address is used so that the load fails; the finally block
        // restores the server address for the menu refresh and the later tests.
        System.setProperty("campusapp.server", "http://127.0.0.1:1/");
        try {
            open();
        } finally {
            System.setProperty("campusapp.server", server);
        }
        // The stored options still hold the six stations, even though this load failed.
        assertEquals(STATIONS, Functions.getSettingOptions("abfahrten_stationen"));
        assertEquals(0, rows().size());
        assertTrue(screen.getView().findViewById(R.id.textView_abfahrten_empty).isShown());
        // After a failed load the empty text is shown together with the progress bar.
        assertTrue(screen.getView().findViewById(R.id.progressbar_progress).isShown());

        // With the server address back in place, the menu refresh loads all six stations and hides
        // the empty layout.
        menu(R.id.action_refresh);
        assertEquals(6, stations().size());
        assertFalse(screen.getView().findViewById(R.id.relativeLayout_empty).isShown());
        // The refresh indicator must have stopped once the reload has finished.
        assertFalse(list().isRefreshing());
    }

    @Test
    public void pullAndMenuReloadTheList() {
        open();
        // Changing the choice does nothing until a reload, so the single station shown afterwards
        // proves that the pull gesture reloaded.
        Functions.setSetting("abfahrten_stationen", "Messe Süd");
        pull();
        assertEquals(Arrays.asList("Messe Süd"), stations());
        assertFalse(list().isRefreshing());

        // Same check for the menu's refresh item, with a different station so the two reloads can
        // be told apart.
        Functions.setSetting("abfahrten_stationen", "Universität");
        menu(R.id.action_refresh);
        assertEquals(Arrays.asList("Universität"), stations());
        assertFalse(list().isRefreshing());
    }

    @Test
    public void theRefreshThreadReloadsAndEndsWithTheScreen() throws Exception {
        open();
        // The screen starts the thread while it opens, so it must be running right after open().
        Thread periodic = periodicThread();
        assertTrue(periodic.isAlive());

        // A refresh started from a thread of its own still reloads.
        Functions.setSetting("abfahrten_stationen", "Fachoberschule");
        // refresh() is called off the main thread here; join and then settle() let the load and
        // the work it posts to the main looper finish before the check.
        Thread tick = new Thread(screen::refresh);
        tick.start();
        tick.join();
        settle();
        assertEquals(Arrays.asList("Fachoberschule"), stations());

        // Drawer row 0 replaces this screen; the thread is given up to 5 s to notice this and end.
        drawer(0);
        periodic.join(5000);
        assertFalse(periodic.isAlive());
    }

    @Test
    public void theRefreshThreadStartsItsLoadOnTheUiThread() {
        open();
        // the thread's first tick comes after 59 seconds; its load must start where AsyncTask
        // and the screen's views and list belong
        List<Thread> starters = new CopyOnWriteArrayList<>();
        // This executor replaces AppHarness's counting executor for this test: it records the
        // thread that starts each AsyncTask and runs the task right there.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            starters.add(Thread.currentThread());
            task.run();
        });
        // The first tick comes after about 59 s of real time, so the main looper is settled again
        // and again for up to 75 s until a load has started.
        long end = System.currentTimeMillis() + 75000;
        while (starters.isEmpty() && System.currentTimeMillis() < end) {
            settle();
        }
        settle();
        // Exactly one load started, and it started on the main looper's thread.
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), starters);
        assertEquals(6, stations().size());
    }

    @Test
    public void chooseStationsShowsOnlyTheChosenOnes() {
        open();
        menu(R.id.action_labels);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the stations in the order of the stored options, so position 2 is Messe
        // Süd.
        assertEquals("Messe Süd", dialog.getListView().getAdapter().getItem(2));
        // Uncheck all but Messe Süd and Universität, check Fachoberschule again, save.
        for (int position : new int[] {0, 1, 4, 5, 1}) {
            toggle(dialog, position);
        }
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Messe Süd and Universität keep their places; Fachoberschule, checked again last, is
        // stored at the end.
        assertEquals("Messe Süd#Universität#Fachoberschule", Functions.getSetting("abfahrten_stationen"));
        assertEquals(Arrays.asList("Universität", "Messe Süd", "Fachoberschule"), stations());

        // Cancel keeps the choice; the dialog checks the saved stations.
        menu(R.id.action_labels);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog checks positions 1 to 3, that is Fachoberschule, Messe Süd and Universität,
        // in the order of the options.
        assertEquals(Arrays.asList(false, true, true, true, false, false), checked(dialog));
        toggle(dialog, 0);
        // Cancel discards the unchecked Königsplatz, so both the stored choice and the shown
        // stations stay at three.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Messe Süd#Universität#Fachoberschule", Functions.getSetting("abfahrten_stationen"));
        assertEquals(3, stations().size());
    }

    @Test
    public void theStationListOfTheServerResetsAnOutdatedChoice() {
        // Unchanged server list: the choice stays (umlauts arrive intact).
        activity = start();
        // The choice is stored before the screen opens, so the first load sees it.
        Functions.setSetting("abfahrten_stationen", "Königsplatz#Messe Süd");
        screen = openScreen();
        assertEquals("Königsplatz#Messe Süd", Functions.getSetting("abfahrten_stationen"));
        // Both chosen stations are listed, and the umlaut in Königsplatz survives the round trip.
        assertEquals(Arrays.asList("Messe Süd", "Königsplatz"), stations());

        // Changed server list: options and choice become all its stations.
        Functions.setSettingOptions("abfahrten_stationen", "Königsplatz#Haunstetten");
        // Options that differ from the server's list make the next opening replace both options
        // and choice with all six stations.
        Functions.setSetting("abfahrten_stationen", "Haunstetten");
        // Reopening the screen through drawer row 5 runs the load that compares the options with
        // the server's list.
        drawer(5);
        screen = (Fragment_Abfahrten) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(STATIONS, Functions.getSettingOptions("abfahrten_stationen"));
        assertEquals(STATIONS, Functions.getSetting("abfahrten_stationen"));
        assertEquals(6, stations().size());
    }

    private void open() {
        activity = start();
        screen = openScreen();
    }

    private Fragment_Abfahrten openScreen() {
        // Drawer row 5 opens the departures screen, which ends up in the content frame.
        drawer(5);
        return (Fragment_Abfahrten) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a row of the drawer's first list. */
    private void drawer(int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // A freshly built row view is passed as the clicked view, and the position doubles as the
        // id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle();
    }

    private void menu(int id) {
        // Calls the screen's menu handler directly with a fake item; no menu is inflated.
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        settle();
    }

    private PullToRefreshListView list() {
        return (PullToRefreshListView) screen.getView().findViewById(R.id.listView_abfahrten);
    }

    /** Drags the list down from its top and lets go. */
    private void pull() {
        PullToRefreshListView list = list();
        long down = SystemClock.uptimeMillis();
        // The finger goes down near the top of the list at y = 10.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // 30 moves of 40 px each, from y = 40 to y = 1200, each 40 ms later than the down event
        // for every 40 px.
        for (int y = 40; y <= 1200; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // Letting go 1300 ms after the down event, at the lowest point of the drag, ends the pull.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        settle();
    }

    /** The rows as shown: a station's name, or line|direction|type|countdown[|info]. */
    private List<String> rows() {
        ListView listView = list().getRefreshableView();
        // The pull list wraps its adapter to add header views, so the departure rows are read from
        // the wrapped adapter.
        ListAdapter adapter = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            if (row.findViewById(R.id.textView_text) != null) {
                // Only a row with a station text is a station header; its header part is hidden at
                // position 0 and shown below it.
                assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.header).getVisibility());
                rows.add(text(row, R.id.textView_text));
            } else {
                // The info text is appended only when its view is visible, so a departure without
                // info has four fields.
                String info = row.findViewById(R.id.info).getVisibility() == View.VISIBLE ? "|" + text(row, R.id.info) : "";
                rows.add(text(row, R.id.linien_nummer) + "|" + text(row, R.id.richtung) + "|" + text(row, R.id.art)
                        + "|" + text(row, R.id.countdown) + info);
            }
        }
        return rows;
    }

    private List<String> stations() {
        List<String> stations = new ArrayList<>();
        for (String row : rows()) {
            // Station names contain no '|', while every departure row has at least three.
            if (!row.contains("|")) {
                stations.add(row);
            }
        }
        return stations;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void toggle(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        // Clicking a row of a multi-choice dialog list flips its check mark.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    private static List<Boolean> checked(AlertDialog dialog) {
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            checked.add(dialog.getListView().isItemChecked(i));
        }
        return checked;
    }

    private Thread periodicThread() throws Exception {
        // periodicRefresh is private, so reflection reads the thread the screen keeps for its
        // timed reloads.
        java.lang.reflect.Field field = Fragment_Abfahrten.class.getDeclaredField("periodicRefresh");
        field.setAccessible(true);
        return (Thread) field.get(screen);
    }
}
