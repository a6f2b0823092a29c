/*
 * Robolectric tests of the news screen in MainActivity against the server's five seeded articles.
 * Each test starts the app and reads the list through the adapter that the pull-to-refresh list
 * wraps, so adapter positions leave out its header rows. Stale or missing data is made by editing
 * the news table through DbHelper_News and the news_updated setting. Failing requests are made by
 * pointing campusapp.server at a closed port or by clearing the active network. Any change to
 * campusapp.server is undone in finally, so later requests reach the server again.
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.mimetor.campusapp._item.Item_News;
import de.mimetor.campusapp._item.Item_old;
import de.mimetor.campusapp._util.DbHelper_News;
import de.mimetor.campusapp.news.Fragment_News_Details;
import de.mimetor.campusapp.news.Interface_News;
import de.mimetor.campusapp.news.ListAdapter_News;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The news screen: list, refresh, department filter, article, browser and first-use overlay. */
public class NewsTest extends AppHarness {

    private static final String LESESAAL = "Neuer Lesesaal in der Zentralbibliothek er\u00f6ffnet";
    private static final String VORTRAG = "Gastvortrag: M\u00e4rkte im Wandel";
    private static final String SPORT = "Anmeldung zum Hochschulsport";
    private static final String MOOT = "Moot Court: Team gesucht";
    private static final String WETTBEWERB = "Programmierwettbewerb am Samstag";
    /**
     * The expected list order, newest first.
     */
    private static final List<String> ALL = Arrays.asList(LESESAAL, VORTRAG, SPORT, MOOT, WETTBEWERB);

    @Test
    public void listShowsNewsNewestFirstUnderOneHeaderPerDay() {
        MainActivity activity = start();

        assertEquals(ALL, titles(activity));
        ListAdapter_News adapter = adapter(activity);
        SimpleDateFormat day = new SimpleDateFormat("EEEE dd. MMMM", Locale.getDefault());
        String header = null;
        // Walks the rows in order. Each header must differ from the one before it, and each news
        // row's date, formatted like a header, must equal the last header seen, so every day has
        // exactly one header above its news.
        for (int i = 0; i < adapter.getCount(); i++) {
            Item_old row = adapter.getItem(i);
            if (row.isSection()) {
                assertFalse("one header per day", row.getText().equals(header));
                header = row.getText();
            } else {
                // toDate parses the stored updated text back into a Date.
                assertEquals(day.format(Interface_News.toDate(row.getNews().getUpdated())), header);
            }
        }
        View lesesaal = row(activity, LESESAAL);
        assertEquals(LESESAAL, text(lesesaal, R.id.textView_title));
        assertEquals("Pressestelle", text(lesesaal, R.id.textView_author));
        String excerpt = text(lesesaal, R.id.textView_content);
        // 203 characters ending in "..." means the excerpt is cut to 200 characters of text plus
        // the dots.
        assertTrue(excerpt.startsWith("Ab Montag steht") && excerpt.endsWith("...") && excerpt.length() == 203);
        assertEquals(R.drawable.department_presse, icon(lesesaal, R.id.imageView_image));
        assertEquals(R.drawable.department_wiwi, icon(row(activity, VORTRAG), R.id.imageView_image));
        View sport = row(activity, SPORT);
        // Sport has no department and no content, so it gets the none icon and no excerpt line.
        assertEquals(R.drawable.department_none, icon(sport, R.id.imageView_image));
        assertEquals(View.GONE, sport.findViewById(R.id.textView_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout_empty).getVisibility());
    }

    @Test
    public void pullAndMenuRefreshAddNewNewsOnceAndDropOldOnes() {
        MainActivity activity = start();
        // delete() asserts that one row went, so the article was stored by start().
        delete(LESESAAL);
        ShadowToast.reset();
        // The refresh toast shows that the drag set off a refresh.
        pull(activity);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.general_message__refresh)));
        assertEquals(ALL, titles(activity));
        // The stored titles equal ALL, so the fetched article was added once, not twice.
        assertEquals(ALL, stored());

        // As if stored earlier: the newest item is not here yet, and one is 12 days old.
        delete(LESESAAL);
        ContentValues old = new ContentValues();
        old.put("n_ID", 99);
        old.put("title", "Alte Meldung");
        // 12 * 86400000 ms is twelve days, written the way the app stores dates.
        old.put("updated", Interface_News.formatDate(new Date(System.currentTimeMillis() - 12 * 86400000L)));
        old.put("content", "");
        old.put("link", "");
        old.put("ebene1", "fai");
        // try-with-resources closes the writable database before the app uses it again.
        try (SQLiteDatabase db = db()) {
            db.insert("news", null, old);
        }
        // The menu refresh adds the deleted article back and drops the twelve-day-old one, so both
        // the list and the table equal ALL again.
        click(activity.findViewById(R.id.action_refresh));
        assertEquals(ALL, titles(activity));
        assertEquals(ALL, stored());
    }

    @Test
    public void openingRefreshesOnlyWhenTheLastRefreshIsOver30MinutesOld() {
        MainActivity activity = start();
        delete(LESESAAL);

        // news_updated holds the last refresh time. Twenty minutes is under the limit, so opening
        // does not fetch and the deleted article stays missing.
        Functions.setSetting("news_updated", minutesAgo(20));
        openNewsFromDrawer(activity);
        assertFalse(titles(activity).contains(LESESAAL));

        Functions.setSetting("news_updated", minutesAgo(31));
        // Thirty-one minutes is over the limit, so opening fetches.
        openNewsFromDrawer(activity);
        assertEquals(ALL, titles(activity));
        // The strings are compared as text, which orders by time only as long as formatDate puts
        // larger units first. A value later than one minute ago means the refresh wrote its own
        // time.
        assertTrue(Functions.getSetting("news_updated").compareTo(minutesAgo(1)) > 0);
    }

    @Test
    public void refreshWithoutAnswerKeepsTheStoredList() throws IOException {
        MainActivity activity = start();
        View refresh = activity.findViewById(R.id.action_refresh);
        String noConnection = activity.getString(R.string.general_error__no_connection);

        String server = System.getProperty("campusapp.server");
        int closed;
        // Binding port 0 gets a free port; closing the socket leaves nothing listening there, so
        // requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("campusapp.server", "http://127.0.0.1:" + closed + "/");
        try {
            ShadowToast.reset();
            click(refresh);
        } finally {
            // Restored in finally so that a failed click does not leave later requests on the dead
            // port.
            System.setProperty("campusapp.server", server);
        }
        assertTrue(ShadowToast.showedToast(noConnection));
        // The failed refresh leaves the stored list as it was.
        assertEquals(ALL, titles(activity));

        // A second refresh while one runs only asks to wait.
        ShadowToast.reset();
        // There is no settle() between the two clicks, so the second comes while the first refresh
        // is still running and only shows the wait toast.
        refresh.performClick();
        refresh.performClick();
        settle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.general_error__wait)));

        offline(activity);
        ShadowToast.reset();
        click(refresh);
        assertTrue(ShadowToast.showedToast(noConnection));
        assertEquals(ALL, titles(activity));

        // Offline, opening the list fetches nothing and says nothing; with no news the empty text shows.
        try (SQLiteDatabase db = db()) {
            // With every row deleted there is nothing to list, so the empty view must show.
            db.delete("news", null, null);
        }
        ShadowToast.reset();
        openNewsFromDrawer(activity);
        // Offline, opening the list neither fetches nor shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout_empty).getVisibility());
    }

    @Test
    public void filterShowsOnlyTheChosenDepartments() {
        MainActivity activity = start();
        click(activity.findViewById(R.id.action_labels));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        // Option 5 is the wiwi department, and options 5 and 7 start checked.
        assertEquals(activity.getString(R.string.general_department__wiwi), options.getAdapter().getItem(5));
        assertTrue(options.isItemChecked(5) && options.isItemChecked(7));
        // Clicking a checked option unchecks it, and the positive button saves the choice into
        // news_filter.
        options.performItemClick(null, 5, 5);
        options.performItemClick(null, 7, 7);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // After saving, wiwi is gone from news_filter, and the list loses Vortrag (wiwi) and
        // Lesesaal.
        assertFalse(Functions.getSetting("news_filter").contains("wiwi"));
        // "Sport" is no filter option, so it stays.
        assertEquals(Arrays.asList(SPORT, MOOT, WETTBEWERB), titles(activity));
    }

    @Test
    public void articleShowsTheCleanedPageWithAbsoluteLinks() {
        MainActivity activity = start();
        open(activity, LESESAAL);

        // The opened article is the first entry of news_show; its stored details give the expected
        // date and web content.
        Item_News news = Interface_News.getNewsDetails(Interface_News.news_show.get(0));
        View screen = activity.getWindow().getDecorView();
        assertTrue(current(activity) instanceof Fragment_News_Details);
        assertEquals(LESESAAL, text(screen, R.id.textView_title));
        assertEquals("Pressestelle", text(screen, R.id.textView_author));
        // The date line uses dd.MM.yyyy HH:mm in the default locale.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Interface_News.toDate(news.getUpdated())),
                text(screen, R.id.textView_updated));
        assertEquals(R.drawable.department_presse, icon(screen, R.id.imageView_image));
        // The progress view is gone once the page has loaded.
        assertEquals(View.GONE, screen.findViewById(R.id.relativeLayout_progress).getVisibility());

        String base = System.getProperty("campusapp.server");
        String html = page(activity);
        assertTrue(html.contains(news.getContent_Web()));
        assertTrue(html.contains("<b>Lesesaal</b>"));
        // Relative src and href values are made absolute on the server base, which ends in a
        // slash.
        assertTrue(html.contains("src=\"" + base + "news/img/lesesaal.png\""));
        assertTrue(html.contains("href=\"" + base + "bibliothek/oeffnungszeiten\""));
        // Navigation text, photo credits and class attributes are stripped. The (?s) flag lets .
        // match newlines, so an empty paragraph that spans lines is caught too.
        assertFalse(html.contains("Startseite") || html.contains("Foto:") || html.contains("class="));
        assertFalse(html.matches("(?s).*<p>\\s*</p>.*"));

        // Opened again offline, the stored page shows.
        activity.onBackPressed();
        settle();
        offline(activity);
        ShadowToast.reset();
        open(activity, LESESAAL);
        assertEquals(0, ShadowToast.shownToastCount());
        // Offline, the page stored on the first open is shown, and no toast appears.
        assertTrue(page(activity).contains("src=\"" + base + "news/img/lesesaal.png\""));
    }

    @Test
    public void articleKeepsRootLinksPercentAndHashSigns() {
        MainActivity activity = start();
        open(activity, WETTBEWERB);
        // root is the server base without campus-ws/, so a root-relative link resolves to the
        // host's root.
        String root = System.getProperty("campusapp.server").replace("campus-ws/", "");
        // % and # stay literal because page() reads the data given to loadDataWithBaseURL, not an
        // escaped URL.
        assertTrue(page(activity).contains("<p>Die Aufgaben z\u00e4hlen zu 100 %, Fragen unter #wettbewerb auf der <a href=\"" + root
                + "\">Homepage</a>.</p>"));
    }

    @Test
    public void articleWithoutPageShowsTheFeedText() {
        MainActivity activity = start();
        open(activity, MOOT);
        // Moot's page cannot be fetched, so a no-connection toast shows and the feed text is used
        // instead.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.general_error__no_connection)));
        assertTrue(page(activity).contains("<p>Bewerbungen bis Freitag.</p>"));

        activity.onBackPressed();
        settle();
        offline(activity);
        ShadowToast.reset();
        // Offline, Wettbewerb's page cannot be fetched, so its feed text shows along with the
        // toast.
        open(activity, WETTBEWERB);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.general_error__no_connection)));
        assertTrue(page(activity).contains("<p>Teams aus drei Personen.</p>"));

        // No link and no text: the empty text shows, also offline.
        activity.onBackPressed();
        settle();
        open(activity, SPORT);
        // Sport has neither a link nor text, so the empty view shows even offline.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout_empty).getVisibility());
    }

    @Test
    public void webOpensTheArticleLinkInTheBrowser() {
        MainActivity activity = start();
        open(activity, SPORT);
        // The activity finds the action bar item's view only when the shown fragment added the
        // item.
        assertNull("no link, no web item", activity.findViewById(R.id.action_web));

        activity.onBackPressed();
        settle();
        open(activity, VORTRAG);
        click(activity.findViewById(R.id.action_web));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The browser intent carries the article's link on the server base.
        assertEquals(System.getProperty("campusapp.server") + "news/article?id=2", intent.getDataString());
    }

    @Test
    public void tutorialShowsUntilDismissed() {
        MainActivity activity = start();
        View tutorial = activity.findViewById(R.id.relativeLayout_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());

        click(activity.findViewById(R.id.imageButton_tutorial));
        // Dismissing hides the overlay, and reopening news does not bring it back.
        assertEquals(View.GONE, tutorial.getVisibility());
        openNewsFromDrawer(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout_tutorial).getVisibility());
    }

    // Helpers

    private static android.support.v4.app.Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static ListView list(MainActivity activity) {
        // The pull-to-refresh wrapper holds the ListView that shows the rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.listView_news)).getRefreshableView();
    }

    private static ListAdapter_News adapter(MainActivity activity) {
        // The pull-to-refresh list's header rows make it wrap the adapter in a
        // HeaderViewListAdapter; unwrapping gives positions without those headers.
        return (ListAdapter_News) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        ListAdapter_News adapter = adapter(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only news rows count, and day headers are skipped.
            if (adapter.getItem(i).isNews()) {
                titles.add(adapter.getNews(i).getTitle());
            }
        }
        return titles;
    }

    private static int position(MainActivity activity, String title) {
        ListAdapter_News adapter = adapter(activity);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isNews() && adapter.getNews(i).getTitle().equals(title)) {
                return i;
            }
        }
        // A title that is not listed fails the test here.
        throw new AssertionError("not listed: " + title);
    }

    private static View row(MainActivity activity, String title) {
        return adapter(activity).getView(position(activity, title), null, list(activity));
    }

    /** Taps the row of the news with this title. */
    private static void open(MainActivity activity, String title) {
        ListView list = list(activity);
        // Adapter positions leave out the list's header rows, so the header count is added to get
        // the ListView position.
        int position = position(activity, title) + list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        settle();
    }

    private static void openNewsFromDrawer(MainActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        settle();
    }

    /** Pulls the list down as a finger does. */
    private static void pull(MainActivity activity) {
        View view = activity.findViewById(R.id.listView_news);
        long time = SystemClock.uptimeMillis();
        // Down at y 10, then twenty moves in 30-pixel steps to 600, then up, all with one
        // timestamp, which makes a long downward drag from the top.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
        settle();
    }

    private static void offline(MainActivity activity) {
        // After this the shadow reports no active network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The page as handed to the WebView, which takes it as it is (no URL-escaped data). */
    private static String page(MainActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The data last passed to loadDataWithBaseURL, exactly as the app built it.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String minutesAgo(int minutes) {
        // 60000L makes the product a long before it is subtracted from the current time.
        return Interface_News.formatDate(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    private static SQLiteDatabase db() {
        // sActivity is the running activity, so this works only after start().
        return new DbHelper_News(MainActivity.sActivity).getWritableDatabase();
    }

    private static void delete(String title) {
        try (SQLiteDatabase db = db()) {
            // Asserting exactly one deleted row catches a title that was never stored.
            assertEquals(1, db.delete("news", "title = ?", new String[] {title}));
        }
    }

    /** The stored titles, newest first. */
    private static List<String> stored() {
        List<String> titles = new ArrayList<>();
        // getNews reads the stored news, which the callers compare in newest-first order.
        for (Item_News news : Interface_News.getNews()) {
            titles.add(news.getTitle());
        }
        return titles;
    }
}
