/*
 * Drives the main activity through first start, drawer navigation, feature flag, Studi-Mat, info
 * and settings screens against the test server from AppHarness. start() accepts the privacy
 * dialog; firstStart() also closes the welcome dialog; restart() builds a new activity on the
 * settings left behind in the same test, so later starts skip both dialogs. The drawer has two
 * lists, read by list() and row() with 0 for the main list and 1 for the second one; pick() opens
 * the drawer if needed and taps a row. frames() advances the paused main looper clock and draws
 * the window, so drawer slides and dialogs reach their end state before the checks run.
 * appVersion() and the campusapp.server property steer what the feature flag request returns or
 * whether it fails.
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.mimetor.campusapp.abfahrten.Fragment_Abfahrten;
import de.mimetor.campusapp.mensa.Fragment_MensaDay;
import de.mimetor.campusapp.news.Fragment_News;
import de.mimetor.campusapp.person.Fragment_Person;
import de.mimetor.campusapp.room.Fragment_Room;
import de.mimetor.campusapp.settings.Fragment_Settings;
import de.mimetor.campusapp.stundenplan.Fragment_Agenda;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

public class CoreTest extends AppHarness {

    // ---- helpers ----

    /** Lets the screen draw frames for half a second, so drawer slides run to their end. */
    private static void frames(MainActivity activity) {
        // Draws into an offscreen bitmap the size of the decor view, so the views run their
        // drawing code without a real screen.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 steps of 16 ms advance the clock by 480 ms, with one draw after each step.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        settle();
    }

    /** A later start of the app: privacy was accepted before. */
    private static MainActivity restart() {
        // Unlike start(), nothing is clicked: the privacy acceptance stored earlier in the same
        // test keeps the dialog away.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** The first start up to the welcome dialog's close button. */
    private static MainActivity firstStart() {
        MainActivity activity = start();
        click(ShadowDialog.getLatestDialog(), R.id.btnWelcomeClose);
        // Closing the welcome dialog opens the drawer; the frames let that slide finish.
        frames(activity);
        return activity;
    }

    private static void appVersion(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // Changes the versionName that the package manager reports for the app, which the feature
        // flag checks read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
    }

    private static boolean drawerOpen(MainActivity activity) {
        return MainActivity.mDrawerLayout.isDrawerOpen(activity.findViewById(R.id.drawer_linearLayout));
    }

    private static ListView list(MainActivity activity, int list) {
        return (ListView) activity.findViewById(list == 0 ? R.id.drawer_list : R.id.drawer_list_add);
    }

    private static TextView row(MainActivity activity, int list, int position) {
        // getChildAt takes a child index among the laid-out rows, not an adapter position; the two
        // differ once the list is scrolled.
        return (TextView) list(activity, list).getChildAt(position).findViewById(list == 0 ? R.id.drawerItemText : R.id.drawerAddText);
    }

    /** Opens the drawer if it is closed and taps a row. */
    private static Fragment pick(MainActivity activity, int list, int position) {
        // Tapping a row in a closed drawer would hit a row that is not on screen, so the drawer is
        // opened first.
        if (!drawerOpen(activity)) {
            home(activity);
        }
        ListView view = list(activity, list);
        // The child at the given index is the clicked view, and the index doubles as position and
        // id.
        view.performItemClick(view.getChildAt(position), position, position);
        frames(activity);
        return screen(activity);
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private static void home(MainActivity activity) {
        // The home item toggles the drawer, as the tests below show: once it opens, once it
        // closes.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        frames(activity);
    }

    /** A finger moving from x0 to x1 across the screen at mid height. */
    private static void swipe(MainActivity activity, float x0, float x1) {
        View decor = activity.getWindow().getDecorView();
        // The swipe runs across the middle height of the window.
        float y = decor.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Each of the 10 moves comes 10 ms after the last one, at an x that goes linearly from
            // x0 to x1; for 2 to 250 the first move is at 2 + 248·1/10 = 26.8.
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y, 0));
        frames(activity);
    }

    private static boolean highlighted(TextView row) {
        // A row counts as marked only when it is bold and in the brombeer colour; a row with no
        // typeface set is never marked.
        return row.getTypeface() != null && row.getTypeface().getStyle() == Typeface.BOLD
                && row.getCurrentTextColor() == row.getResources().getColor(R.color.brombeer);
    }

    private static int highlightedRows(MainActivity activity) {
        int n = 0;
        // Counts across both drawer lists, so a second marked row in either list is caught.
        for (int list = 0; list < 2; list++) {
            for (int i = 0; i < list(activity, list).getChildCount(); i++) {
                n += highlighted(row(activity, list, i)) ? 1 : 0;
            }
        }
        return n;
    }

    private static boolean wahlomat() throws Exception {
        // The flag is stored as JSON text; only its isActive field is read.
        return new JSONObject(Functions.getSetting("feature_wahlomat")).getBoolean("isActive");
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    // ---- jobs ----

    @Test
    public void firstStartWelcomesOpensDrawerAndShowsNoticeOnce() {
        MainActivity activity = start();
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        // The drawer stays closed while the welcome dialog is up.
        assertFalse(drawerOpen(activity));

        click(welcome, R.id.btnWelcomeClose);
        frames(activity);
        assertFalse(welcome.isShowing());
        // Closing the welcome dialog stores first_start as "false" and opens the drawer, which
        // shows the app name as title.
        assertEquals("false", Functions.getSetting("first_start"));
        assertTrue(drawerOpen(activity));
        assertEquals(string(R.string.app_name), title(activity));
        // On the first start the Studi-Mat notice follows the welcome dialog.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("Studi-Mat", shadowOf(notice).getTitle());
        assertEquals(string(R.string.studimat), shadowOf(notice).getMessage());

        // The later start must show no dialog at all, so the number of shown dialogs may not grow.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity later = restart();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(screen(later) instanceof Fragment_News);
        // The main drawer list has seven rows when the flag is active.
        assertEquals(7, list(later, 0).getCount());
    }

    @Test
    public void drawerOpensAndClosesByHomeButtonAndSwipe() {
        MainActivity activity = firstStart();
        home(activity);
        // After firstStart the drawer is open, so the first home tap closes it and the title goes
        // back to the screen's "News".
        assertFalse(drawerOpen(activity));
        assertEquals("News", title(activity));

        home(activity);
        assertTrue(drawerOpen(activity));
        assertEquals(string(R.string.app_name), title(activity));
        home(activity);
        assertFalse(drawerOpen(activity));
        assertEquals("News", title(activity));

        // A drag from x = 2, at the left edge, to x = 250 pulls the drawer open; the reverse drag
        // closes it.
        swipe(activity, 2, 250);
        assertTrue(drawerOpen(activity));
        swipe(activity, 250, 5);
        assertFalse(drawerOpen(activity));
        assertEquals("News", title(activity));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturns() {
        MainActivity activity = firstStart();
        // Each entry holds the list, the row and the screen class that row must open; rows 1 and 2
        // of the second list both open info pages.
        Object[][] entries = {
                {0, 1, Fragment_MensaDay.class}, {0, 2, Fragment_Room.class}, {0, 3, Fragment_Person.class}, {0, 4, Fragment_Agenda.class},
                {0, 5, Fragment_Abfahrten.class}, {0, 6, Fragment_StudiMat.class}, {0, 0, Fragment_News.class},
                {1, 0, Fragment_Settings.class}, {1, 2, Fragment_Info.class}, {1, 1, Fragment_Info.class}};
        for (Object[] entry : entries) {
            int list = (Integer) entry[0], position = (Integer) entry[1];
            assertEquals(entry[2], pick(activity, list, position).getClass());
            // Every pick closes the drawer and leaves exactly one marked row, the one just tapped.
            assertFalse(drawerOpen(activity));
            assertTrue(highlighted(row(activity, list, position)));
            assertEquals(1, highlightedRows(activity));
        }
        // Back shows the screen before; opening the drawer marks the row of its title again.
        activity.onBackPressed();
        frames(activity);
        assertEquals(string(R.string.info_text__disclaimer), title(activity));
        home(activity);
        // Reopening the drawer marks the disclaimer row again, not the impressum row that was
        // tapped last.
        assertTrue(highlighted(row(activity, 1, 2)));
        assertEquals(1, highlightedRows(activity));
    }

    @Test
    public void drawerHighlightsAScrolledRowOnTheLowScreen() {
        // A landscape screen 240 dp high cannot show all drawer rows, so row 6 is reachable only
        // by scrolling.
        RuntimeEnvironment.setQualifiers("w470dp-h240dp-land");
        MainActivity activity = firstStart();
        ListView list = list(activity, 0);
        list.setSelection(6);
        frames(activity);
        int first = list.getFirstVisiblePosition();
        // The list really scrolled, so child indices and adapter positions now differ by first.
        assertTrue(first > 0);
        // Row 6 is the child at index 6 − first.
        list.performItemClick(list.getChildAt(6 - first), 6, 6);
        frames(activity);
        assertEquals("Studi-Mat", title(activity));
        home(activity);
        // After reopening, the marked row is found again through the current first visible
        // position, which may differ from before.
        assertTrue(highlighted(row(activity, 0, 6 - list.getFirstVisiblePosition())));
        assertEquals(1, highlightedRows(activity));
    }

    @Test
    public void infoPageComesBackAfterTheAppWasKilled() {
        firstStart();
        // The earlier firstStart() has stored the privacy acceptance and first start, so this
        // second activity shows no dialogs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        pick(controller.get(), 1, 2);
        Bundle state = new Bundle();
        // Saves the state as the system would before stopping the activity; the new activity is
        // then built from that bundle alone.
        controller.pause().saveInstanceState(state).stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        settle();
        assertEquals(string(R.string.info_text__disclaimer), title(activity));
        WebView web = (WebView) screen(activity).getView().findViewById(R.id.webView);
        // The restored screen shows the disclaimer's raw HTML again, not just its title.
        assertEquals(Functions.FunctionsXML.raw(R.raw.disclaimer), shadowOf(web).getLastLoadData().data);
    }

    @Test
    public void featureFlagAddsAndRemovesStudiMat() throws Exception {
        // With versionName "0.9" the flag comes back inactive: there is no notice, and the drawer
        // has six rows.
        appVersion("0.9");
        MainActivity activity = firstStart();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(wahlomat());
        assertEquals(6, list(activity, 0).getCount());

        // Version "1.0" turns the flag on; Studi-Mat becomes the seventh row, the notice shows,
        // and the studimat setting is "false".
        appVersion("1.0");
        activity = restart();
        assertTrue(wahlomat());
        assertEquals(7, list(activity, 0).getCount());
        assertEquals("Studi-Mat", list(activity, 0).getAdapter().getItem(6));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("false", Functions.getSetting("studimat"));

        // Going back to "0.9" removes the row again, so the flag is read anew on every start.
        appVersion("0.9");
        activity = restart();
        assertFalse(wahlomat());
        assertEquals(6, list(activity, 0).getCount());
    }

    @Test
    public void failedFlagRequestKeepsTheStoredFlag() throws Exception {
        firstStart();
        String server = System.getProperty("campusapp.server");
        try {
            // Appending "gone/" makes the flag request fail, while the rest of the address stays
            // the same.
            System.setProperty("campusapp.server", server + "gone/");
            ShadowToast.reset();
            MainActivity activity = restart();
            // A failed request shows the general error toast, and the flag stored on the first
            // start keeps all seven rows.
            assertTrue(ShadowToast.showedToast(string(R.string.general_error__error)));
            assertEquals(7, list(activity, 0).getCount());

            System.setProperty("campusapp.server", server);
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the app shows the no-connection toast instead, and the stored
            // flag again stays in force.
            shadowOf(cm).setActiveNetworkInfo(null);
            ShadowToast.reset();
            activity = restart();
            assertTrue(ShadowToast.showedToast(string(R.string.general_error__no_connection)));
            assertEquals(7, list(activity, 0).getCount());
            assertTrue(wahlomat());
        } finally {
            // The property is restored even when an assertion fails, so later tests reach the
            // server.
            System.setProperty("campusapp.server", server);
        }
    }

    @Test
    public void studiMatShowsThePageAndOpensItInTheBrowser() {
        MainActivity activity = firstStart();
        Fragment studimat = pick(activity, 0, 6);
        assertEquals("Studi-Mat", title(activity));
        // The Studi-Mat page is loaded from the server's "studimat" path.
        String url = System.getProperty("campusapp.server") + "studimat";
        assertEquals(url, shadowOf((WebView) studimat.getView().findViewById(R.id.webView)).getLastLoadedUrl());

        RoboMenu menu = new RoboMenu(activity);
        // Builds and prepares the options menu the way the framework would, so the item's
        // visibility reflects this screen.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        android.view.MenuItem web = menu.findItem(R.id.action_web);
        assertTrue(web.isVisible());
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, web);
        // Selecting the web item asks to open the same address in a browser through an ACTION_VIEW
        // intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void infoPagesShowTheirTitleAndPage() {
        MainActivity activity = firstStart();
        // Each entry holds the row in the second list, the expected title string and the raw file
        // whose text the page must load.
        int[][] pages = {{1, R.string.info_text__impressum, R.raw.impressum},
                {2, R.string.info_text__disclaimer, R.raw.disclaimer}, {3, R.string.info_text__pricavy, R.raw.pricavy}};
        for (int[] page : pages) {
            WebView web = (WebView) pick(activity, 1, page[0]).getView().findViewById(R.id.webView);
            assertEquals(string(page[1]), title(activity));
            assertEquals(Functions.FunctionsXML.raw(page[2]), shadowOf(web).getLastLoadData().data);
        }
        WebView web = (WebView) screen(activity).getView().findViewById(R.id.webView);
        // Returning true means the WebView does not load the link itself; the activity opens it in
        // a browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/privacy"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/privacy", intent.getDataString());
    }

    @Test
    public void settingsListActiveRowsUnderTheirHeaders() {
        MainActivity activity = firstStart();
        pick(activity, 1, 0);
        assertEquals(string(R.string.fragment__settings), title(activity));
        ListView settings = (ListView) screen(activity).getView().findViewById(R.id.listView_settings);
        // Collects the list as text: "[title]" for a header, "name/description;" for a setting,
        // with "(off)" before ';' when the row is disabled.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            View row = settings.getAdapter().getView(i, null, settings);
            TextView name = (TextView) row.findViewById(R.id.textView_name);
            if (name == null) {
                // A row without a name view is a category header.
                shown.append('[').append(((TextView) row.findViewById(R.id.textView_title)).getText()).append(']');
            } else {
                shown.append(name.getText()).append('/').append(((TextView) row.findViewById(R.id.textView_description)).getText())
                        .append(settings.getAdapter().isEnabled(i) ? "" : "(off)").append(';');
            }
        }
        // The first category, general, holds the tutorial row and nothing else; the whole
        // collected text is the failure message.
        assertEquals(shown.toString(), "[" + string(R.string.settings_category__general) + "]" + string(R.string.settings_text__tutorial)
                + "/" + string(R.string.settings_description__tutorial) + ";", shown.substring(0, shown.indexOf("[", 1)));
        // Everything from the second header on, which must start with the timetable category.
        String rest = shown.substring(shown.indexOf("[", 1));
        assertTrue(rest, rest.startsWith("[" + string(R.string.settings_category__timetable) + "]"));
        assertTrue(rest, rest.indexOf("[" + string(R.string.settings_category__room) + "]") > 0);
        // The info category comes last: the version "1.0" and the device language, both shown as
        // disabled.
        assertTrue(rest, rest.endsWith("[" + string(R.string.settings_category__info) + "]1.0/" + string(R.string.settings_description__version)
                + "(off);" + Locale.getDefault().getDisplayLanguage() + "/" + string(R.string.settings_description__language) + "(off);"));
        // 11 adapter entries in all, headers included.
        assertEquals(11, settings.getAdapter().getCount());
    }

    @Test
    public void tutorialRowShowsTheOverlaysAgain() {
        MainActivity activity = firstStart();
        View person = pick(activity, 0, 3).getView();
        // The person screen shows its tutorial overlay until its button is tapped.
        assertEquals(View.VISIBLE, person.findViewById(R.id.relativeLayout_tutorial).getVisibility());
        click(person.findViewById(R.id.imageButton_tutorial));
        assertEquals(View.GONE, person.findViewById(R.id.relativeLayout_tutorial).getVisibility());

        ListView settings = (ListView) pick(activity, 1, 0).getView().findViewById(R.id.listView_settings);
        // Row 1 of the settings list is the tutorial row, right below the general header; tapping
        // it brings the overlays back.
        settings.performItemClick(settings.getChildAt(1), 1, 1);
        // Reopening the person screen shows the overlay again.
        person = pick(activity, 0, 3).getView();
        assertEquals(View.VISIBLE, person.findViewById(R.id.relativeLayout_tutorial).getVisibility());
    }
}
