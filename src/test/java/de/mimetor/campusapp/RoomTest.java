/*
 * Drives the room screen of MainActivity under Robolectric and checks search paging, search
 * errors, the building spinner and map outline, room details and pictures, the map controls, the
 * first-visit map-data dialog, the settings downloads, the building refresh and picking a room for
 * a course editor. The activity lives in mActivity, and every view lookup goes through the
 * fragment currently in content_frame, so after a click that swaps screens the helpers read the
 * new screen. Each action is followed by settle() before anything is read, so asserts see the
 * result of work the click posted. The download tests talk to the server named by the system
 * property campusapp.server and compare against its Last-Modified headers.
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._item.BuildingItem;
import de.mimetor.campusapp._item.RoomItem;
import de.mimetor.campusapp._item.SectionItem;
import de.mimetor.campusapp._item.TextItem;
import de.mimetor.campusapp.room.Fragment_Room;
import de.mimetor.campusapp.settings.Fragment_Settings;
import de.mimetor.campusapp.settings.ListAdapter_Settings;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.osmdroid.bonuspack.overlays.GroundOverlay;
import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.views.MapView;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class RoomTest extends AppHarness {

    /**
     * Null until openRoom or start() sets it. openRoom starts the app only while it is null, so a
     * test can open the room screen several times on one activity.
     */
    private MainActivity mActivity;

    /**
     * Every helper below looks up views through this, so it follows whatever screen the last
     * drawer, dialog or button click put into content_frame.
     */
    private Fragment current() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void drawer(int list, int position) {
        // List 0 picks the first drawer list and any other value picks the second one.
        ListView drawer = (ListView) mActivity.findViewById(list == 0 ? R.id.drawer_list : R.id.drawer_list_add);
        // A real row view is built from the adapter and handed to performItemClick, so the click
        // listener gets a view as it would from a touch. The position doubles as the id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle();
    }

    /** Starts the app, opens the room screen from the drawer and answers the map-data dialog. */
    private void openRoom(int mapChoice) {
        if (mActivity == null)
            mActivity = start();
        // Row 2 of the first drawer list is the room screen. A mapChoice of 0 leaves the map-data
        // dialog open for the caller to inspect. The Android BUTTON_* constants are negative, so 0
        // never clashes with them.
        drawer(0, 2);
        if (mapChoice != 0)
            button(mapChoice);
    }

    private static void button(int which) {
        // Acts on the most recently shown AlertDialog, so it must run right after the click that
        // opened the wanted dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    private View view(int id) {
        // Searches only the current fragment's view, so the activity's drawer lists are reached
        // through findViewById on mActivity instead.
        return current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A text of the detail panel (the list rows use the same ids). */
    private String detail(int id) {
        // Looking under relativeLayout_detail keeps a list row with the same id from being matched
        // first.
        return ((TextView) view(R.id.relativeLayout_detail).findViewById(id)).getText().toString();
    }

    private void search(String term) {
        // type() on its own does not settle. Callers use it when they need to check the list
        // before the search answer is applied.
        type(term);
        settle();
    }

    private void type(String term) {
        // Focus is taken first, as it is when a user types, before the text is replaced.
        view(R.id.editText_search).requestFocus();
        ((EditText) view(R.id.editText_search)).setText(term);
    }

    /** Lets the map finish its zoom or move, as its next frames would. */
    private void frame() {
        // Two seconds of looper time let the map's zoom or move animation run out. computeScroll
        // then applies the scroller's final position, so getZoomLevel and getMapCenter read the
        // end state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        map().computeScroll();
    }

    /** Mobile data without Wi-Fi, as Robolectric's networks carry no type names. */
    private void mobileData() {
        // Mobile is connected and available, while Wi-Fi is disconnected and unavailable.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // With mobile as the active network, the settings downloads first show the mobile-data
        // warning dialog that the download test answers.
        connectivity.setActiveNetworkInfo(mobile);
    }

    private ListView list() {
        return (ListView) view(R.id.listView_room);
    }

    /** The result list as text: "#header", "~text row", or the room as shown ("A 1001"). */
    private String rows() {
        ListAdapter adapter = list().getAdapter();
        // Rows are joined with "|" and no leading separator. An adapter item that is not a
        // RoomItem, SectionItem or TextItem fails the TextItem cast.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            b.append(b.length() == 0 ? "" : "|").append(o instanceof RoomItem ? ((RoomItem) o).getRoom()
                    : o instanceof SectionItem ? "#" + ((SectionItem) o).getText() : "~" + ((TextItem) o).getText());
        }
        return b.toString();
    }

    /**
     * Returns the first position whose room text matches exactly. If there is none, the
     * AssertionError lists every row so the failing tap shows what was on screen.
     */
    private int rowOf(String room) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof RoomItem && ((RoomItem) adapter.getItem(i)).getRoom().equals(room))
                return i;
        throw new AssertionError(room + " not in " + rows());
    }

    private void tap(String room) {
        // The row is looked up again on each call because a tap can reload the list.
        int row = rowOf(room);
        list().performItemClick(list().getAdapter().getView(row, null, list()), row, row);
        settle();
    }

    private MapView map() {
        return (MapView) view(R.id.mapView);
    }

    private static String s(int id) {
        // Expectations are built from the app's own string resources, so the asserts follow the
        // app's texts.
        return Functions.FunctionsXML.string(id);
    }

    private void clickSetting(String name) {
        ListView list = (ListView) view(R.id.listView_settings);
        ListAdapter_Settings adapter = (ListAdapter_Settings) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not settings (headers) are skipped. Only the first setting with the
            // name is clicked.
            if (adapter.getItem(i).isSetting() && adapter.getSetting(i).getName().equals(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        // A missing setting fails with its name rather than silently doing nothing.
        throw new AssertionError(name);
    }

    /** Drops buildings from the phone's room database (null: all). */
    private void forgetBuildings(String ktxt) {
        // Opens the app's own private database.db directly, bypassing the app's code.
        SQLiteDatabase db = mActivity.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null);
        // A null whereClause makes SQLiteDatabase.delete remove every row of the building table.
        // Otherwise only the rows whose ktxt equals the argument are removed.
        db.delete("building", ktxt == null ? null : "ktxt = ?", ktxt == null ? null : new String[] {ktxt});
        db.close();
    }

    @Test
    public void searchShowsPagesOfTwentyAndLoadsTheNextOnScrolling() {
        openRoom(DialogInterface.BUTTON_POSITIVE);
        // Before the answer arrives, the list already ends with the general search message row.
        type("seminarraum");
        assertTrue(rows().endsWith("~" + s(R.string.general_message__search)));
        settle();

        String first = rows();
        // The results header comes first, then one section header for each ten results, so the
        // first page of 20 rooms carries three headers.
        assertTrue(first, first.startsWith("#" + s(R.string.room_text__searchresults) + "|#1-10|A 1100|C 1101|"));
        assertTrue(first, first.endsWith("|#11-20|A 2110|C 2111|N 2112|T 2113|Z 2114|A 2115|C 2116|N 2117|T 2118|Z 2119"));

        // Selecting the last row scrolls to the end, which makes the screen request the next page.
        list().setSelection(list().getCount() - 1);
        settle();
        assertTrue(rows(), rows().endsWith("|Z 2119|#21-23|A 3120|C 3121|N 3122"));
        // 23 is no multiple of 20: no further page
        list().setSelection(list().getCount() - 1);
        settle();
        // 23 rooms plus four headers (results, 1-10, 11-20, 21-23) give 27 rows. An unchanged
        // count after scrolling to the end again shows no fourth request was added.
        assertEquals(23 + 4, list().getCount());
    }

    @Test
    public void searchMistakesAndFailures() {
        openRoom(DialogInterface.BUTTON_POSITIVE);
        // empty term, no building
        ((EditText) view(R.id.editText_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(s(R.string.general_error__room_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("#" + s(R.string.room_text__most_recent) + "|~" + s(R.string.room_message__no_most_recent), rows());

        // A term with no matching room shows only the results header and the no-results row.
        search("Mensa");
        assertEquals("#" + s(R.string.room_text__searchresults) + "|~" + s(R.string.room_message__no_search_results), rows());

        // an answer to an older term is dropped
        type("Seminarraum");
        // Both terms go out, but only the rows for the later term remain, so the answer to the
        // earlier term is not applied.
        search("H\u00f6rsaal");
        assertEquals("#" + s(R.string.room_text__searchresults) + "|A 1001|A 1002|N 1001|T 1004", rows());

        // a room of a building the phone doesn't know: dialog, row dropped
        forgetBuildings("C");
        // The result lies in building C, which was just deleted from the phone's table. The app
        // shows the no-building dialog and leaves the list without that row.
        search("B\u00fcro");
        assertEquals(s(R.string.room_message__no_building), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(rows().endsWith("~" + s(R.string.room_message__no_search_results)));

        // With no active network, the search stops at the no-connection toast and the list keeps
        // the no-results row from before.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("1001");
        assertEquals(s(R.string.general_error__no_connection), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().endsWith("~" + s(R.string.room_message__no_search_results)));
    }

    @Test
    public void buildingSpinnerDrawsTheOutlineAndNarrowsTheSearch() {
        openRoom(DialogInterface.BUTTON_POSITIVE);
        Spinner spinner = (Spinner) view(R.id.spinner_building);
        // Six entries: the all-buildings entry at position 0, then the five buildings the start-up
        // load stores (see buildingsAreLoadedAtStartAndAgainFromSettings).
        assertEquals(6, spinner.getCount());
        assertEquals(s(R.string.room_text__all_buildings), ((BuildingItem) spinner.getItemAtPosition(0)).getKTxt());
        assertEquals("Institut f\u00fcr Informatik", ((BuildingItem) spinner.getItemAtPosition(3)).getLTxt());

        search("1001");
        // With all buildings selected, the term matches rooms in two buildings.
        assertEquals("#" + s(R.string.room_text__searchresults) + "|A 1001|N 1001", rows());

        // after a room's details, a new term still searches all buildings, as the spinner shows
        tap("N 1001");
        search("H\u00f6rsaal");
        assertEquals("#" + s(R.string.room_text__searchresults) + "|A 1001|A 1002|N 1001|T 1004", rows());

        // Position 3 is the building checked above by its long text.
        spinner.setSelection(3);
        settle();
        // frame() is needed before reading the center, because the map moves to the building with
        // an animation.
        frame();
        // The chosen building adds its outline as a Polygon at index 1. The same selection also
        // narrows the current results to that building's room.
        assertEquals(2, map().getOverlays().size());
        assertTrue(map().getOverlays().get(1) instanceof Polygon);
        assertEquals(48.33425, map().getMapCenter().getLatitude(), 0.001);
        assertEquals(10.90115, map().getMapCenter().getLongitude(), 0.001);
        assertEquals("#" + s(R.string.room_text__searchresults) + "|N 1001", rows());
    }

    @Test
    public void tappedRoomShowsDetailsAndTheTenRecentRoomsNewestFirst() {
        openRoom(DialogInterface.BUTTON_POSITIVE);
        search("1001");
        tap("N 1001");
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_detail).getVisibility());
        assertEquals("N 1001", detail(R.id.textView_room));
        assertEquals("Institut f\u00fcr Informatik", detail(R.id.textView_building));
        assertEquals("H\u00f6rsaal", detail(R.id.textView_type));
        assertEquals("EG", detail(R.id.textView_level));
        assertEquals("Universit\u00e4tsstra\u00dfe 6a", detail(R.id.textView_strasse));
        assertEquals("86159", detail(R.id.textView_plz));
        assertEquals("Augsburg", detail(R.id.textView_ort));
        // The select button stays hidden because this room screen was opened from the drawer and
        // not for picking a room for a course (compare the last test).
        assertEquals(View.GONE, view(R.id.imageButton_select).getVisibility());
        assertTrue(map().getOverlays().get(1) instanceof Polygon);

        // The clear button empties the term, so the next search starts fresh.
        click(view(R.id.imageButton_clear));
        search("Seminarraum");
        // A 1100 is tapped twice. The recent list keeps each room once and moves a repeated room
        // to the front, so A 1100 heads the list with N 1001 from earlier last.
        for (String room : new String[] {"A 1100", "C 1101", "N 1102", "T 1103", "Z 1104", "A 1105", "C 1106", "N 1107", "T 1108", "A 1100"})
            tap(room);
        // An empty term shows the most-recent section instead of search results.
        search("");
        assertEquals("#" + s(R.string.room_text__most_recent) + "|A 1100|T 1108|N 1107|C 1106|A 1105|Z 1104|T 1103|N 1102|C 1101|N 1001", rows());
        tap("N 1001");
        search("");
        assertTrue(rows(), rows().startsWith("#" + s(R.string.room_text__most_recent) + "|N 1001|A 1100|"));
        // One header plus ten rooms. Tapping N 1001 again moved it to the front rather than adding
        // an eleventh row.
        assertEquals(11, list().getCount());
    }

    @Test
    public void roomByIdShowsDetailsAndItsPictures() {
        mActivity = start();
        // Opens the room screen directly on room id 2. The map-data dialog shows there as on any
        // first visit and is answered after the screen settles.
        Functions.FunctionsFragment.switchToRoomDetails(2);
        settle();
        button(DialogInterface.BUTTON_POSITIVE);
        // A hidden progress layout means the room's data and pictures have finished loading.
        assertEquals(View.GONE, view(R.id.relativeLayout_progress).getVisibility());
        assertEquals("A 1002", detail(R.id.textView_room));
        assertEquals("H\u00f6rsaalzentrum", detail(R.id.textView_building));
        // Picture files are named after the room id, r<id>_overview.png, under files/room.
        assertTrue(new File(mActivity.getFilesDir(), "room/r2_overview.png").exists());

        // The button of the open panel is drawn in brombeer and the other in black.
        click(view(R.id.button_overview));
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_overview).getVisibility());
        assertEquals(View.GONE, view(R.id.textView_overview).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) view(R.id.imageView_overview)).getDrawable()).getBitmap());
        int brombeer = Functions.FunctionsXML.color(R.color.brombeer);
        assertEquals(brombeer, ((Button) view(R.id.button_overview)).getCurrentTextColor());
        // Tapping details while the overview is open moves the highlight but keeps the panel
        // visible. A second tap on the highlighted button closes it.
        click(view(R.id.button_details));
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_overview).getVisibility());
        assertEquals(brombeer, ((Button) view(R.id.button_details)).getCurrentTextColor());
        assertEquals(Functions.FunctionsXML.color(R.color.black).intValue(), ((Button) view(R.id.button_overview)).getCurrentTextColor());
        click(view(R.id.button_details));
        assertEquals(View.GONE, view(R.id.relativeLayout_overview).getVisibility());

        // a room without pictures
        Functions.FunctionsFragment.switchToRoomDetails(3);
        settle();
        assertEquals("C 2101", detail(R.id.textView_room));
        click(view(R.id.button_overview));
        assertEquals(View.VISIBLE, view(R.id.textView_overview).getVisibility());
        assertNull(((BitmapDrawable) ((ImageView) view(R.id.imageView_overview)).getDrawable()).getBitmap());
    }

    @Test
    public void mapZoomButtonsInfoPanelAndPlanSwitch() {
        openRoom(DialogInterface.BUTTON_POSITIVE);
        MapView map = map();
        // The map opens at zoom 17 and is limited to 16 through 18. Each limit disables the button
        // that would pass it and enables the other.
        assertEquals(17, map.getZoomLevel());
        click(view(R.id.imageButton_plus));
        frame();
        assertEquals(18, map.getZoomLevel());
        assertFalse(view(R.id.imageButton_plus).isEnabled());
        click(view(R.id.imageButton_minus));
        frame();
        assertTrue(view(R.id.imageButton_plus).isEnabled());
        click(view(R.id.imageButton_minus));
        frame();
        assertEquals(16, map.getZoomLevel());
        assertFalse(view(R.id.imageButton_minus).isEnabled());
        assertTrue(view(R.id.imageButton_plus).isEnabled());

        // The info button toggles the info panel and hides the button bar while the panel is open.
        click(view(R.id.imageButton_info));
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_info).getVisibility());
        assertEquals(View.GONE, view(R.id.relativeLayout_buttons).getVisibility());
        click(view(R.id.imageButton_info));
        assertEquals(View.GONE, view(R.id.relativeLayout_info).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_buttons).getVisibility());

        ((Spinner) view(R.id.spinner_building)).setSelection(1);
        settle();
        // With a building selected, overlay 0 is the building plan and overlay 1 is the outline. A
        // plan transparency of 1 means the plan is not drawn.
        GroundOverlay plan = (GroundOverlay) map.getOverlays().get(0);
        Polygon outline = (Polygon) map.getOverlays().get(1);
        assertEquals(1f, plan.getTransparency(), 0f);
        ((Fragment_Room) current()).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.action_map)));
        assertEquals(0f, plan.getTransparency(), 0f);
        assertFalse(outline.isEnabled());
        ((Fragment_Room) current()).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.action_map)));
        assertEquals(1f, plan.getTransparency(), 0f);
        assertTrue(outline.isEnabled());
    }

    @Test
    public void mapDataDialogOnFirstVisits() {
        // The dialog cannot be cancelled, so the screen waits for one of its three answers.
        openRoom(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.room_text__map_data), shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // Declining leaves map_download unset and the plan overlay at transparency 0.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0f, ((GroundOverlay) map().getOverlays().get(0)).getTransparency(), 0f);
        assertNull(Functions.getSetting("map_download"));

        // The neutral button leads to the settings screen instead of the map.
        openRoom(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(current() instanceof Fragment_Settings);
        // Accepting stores map_download as "0" and lets the map use the data connection.
        openRoom(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", Functions.getSetting("map_download"));
        assertTrue(map().useDataConnection());

        AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
        // Once answered, the dialog is not shown again, so the latest dialog is still the one
        // answered before.
        openRoom(0);
        assertSame(answered, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(map().useDataConnection());
    }

    @Test
    public void settingsDownloadPicturesAndMapDataOnce() throws Exception {
        mActivity = start();
        // Row 0 of the second drawer list opens the settings.
        drawer(1, 0);
        // This must run before the click so the download sees a mobile-only connection and asks
        // first.
        mobileData();
        clickSetting("room_download");
        assertEquals(s(R.string.settings_message__mobile_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.room_message__download_complete), ShadowToast.getTextOfLatestToast());
        for (String picture : new String[] {"r1_detail.png", "r1_overview.png", "r2_detail.png", "r2_overview.png"})
            assertTrue(picture, new File(mActivity.getFilesDir(), "room/" + picture).exists());
        // The archive is unpacked into files/room and then removed. The stored setting is the
        // server's Last-Modified value for the archive, as a string.
        assertFalse(new File(mActivity.getFilesDir(), "allRoomImages.zip").exists());
        assertEquals(lastModified("allRoomImages.zip"), Functions.getSetting("room_download"));

        clickSetting("map_download");
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(s(R.string.room_message__download_complete), ShadowToast.getTextOfLatestToast());
        File root = Environment.getExternalStorageDirectory();
        // Map tiles land under external storage in osmdroid's zoom/x/y tile layout, and the zip is
        // removed after unpacking.
        assertTrue(new File(root, "osmdroid/tiles/Mapnik/16/34751/22689.png.tile").exists());
        assertTrue(new File(root, "osmdroid/tiles/Mapnik/18/139010/90762.png.tile").exists());
        assertFalse(new File(root, "osmdroid.zip").exists());
        assertEquals(lastModified("osmdroid.zip"), Functions.getSetting("map_download"));

        // Resetting the dialog record means any dialog from the next click would show up in
        // getLatestAlertDialog.
        ShadowAlertDialog.reset();
        clickSetting("room_download");
        // The stored Last-Modified equals the server's, so the app reports no change and neither
        // asks nor downloads.
        assertEquals(s(R.string.general_error__no_modification), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedPictureDownloadIsNoSuccess() {
        mActivity = start();
        drawer(1, 0);
        String server = System.getProperty("campusapp.server");
        try {
            // The base URL is pointed below the server to a path the test names gone/. The finally
            // restores it so later tests use the real server even if the click throws.
            System.setProperty("campusapp.server", server + "gone/");
            mobileData();
            // Cleared so showedToast below only sees toasts from this download.
            ShadowToast.reset();
            clickSetting("room_download");
            button(DialogInterface.BUTTON_POSITIVE);
        } finally {
            System.setProperty("campusapp.server", server);
        }
        assertEquals(s(R.string.general_error__error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(s(R.string.room_message__download_complete)));
        // A failed download must leave room_download unset, so the next attempt still downloads.
        assertNull(Functions.getSetting("room_download"));
    }

    private static String lastModified(String file) throws Exception {
        // Builds the URL the same way the app does, from campusapp.server plus the file name.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("campusapp.server") + file).openConnection();
        try {
            // getLastModified gives milliseconds since the epoch, or 0 when the header is absent,
            // turned into the string form the app stores.
            return String.valueOf(connection.getLastModified());
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void buildingsAreLoadedAtStartAndAgainFromSettings() {
        mActivity = start();
        // The start-up load marks building_last_updated as "true" and fills the building table
        // with five rows.
        assertEquals("true", Functions.getSetting("building_last_updated"));
        assertEquals(5, CustomActivity.getDbRoom().getAllBuildings().size());
        // Emptying the table shows that the settings entry really reloads the buildings rather
        // than finding them already there.
        forgetBuildings(null);
        drawer(1, 0);
        clickSetting("building_update");
        assertEquals(s(R.string.room_message__building_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.relativeLayout_progress).getVisibility());
        assertEquals(5, CustomActivity.getDbRoom().getAllBuildings().size());
    }

    @Test
    public void roomChosenForACourseGoesBackToTheEditor() {
        // sSelectedRoom is static, so a room picked by an earlier test in this JVM would otherwise
        // reach the editor.
        ReflectionHelpers.setStaticField(Fragment_Room.class, "sSelectedRoom", null);
        mActivity = start();
        // -1 opens the editor for a new own course.
        Functions.FunctionsFragment.switchToVeranstaltungEditOwn(-1);
        settle();
        Fragment editor = current();
        ((EditText) view(R.id.stpl_veranstaltung_room)).setText("Gruppenarbeitsraum");
        // The room icon opens the room screen with the typed term already searched and the result
        // list shown.
        click(view(R.id.stpl_veranstaltung_room_image));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_list).getVisibility());
        tap("Z 1020");
        assertEquals(View.VISIBLE, view(R.id.imageButton_select).getVisibility());
        click(view(R.id.imageButton_select));
        // Select goes back to the very same editor fragment and writes the room number without its
        // building letter.
        assertTrue(current() == editor);
        assertEquals("1020", text(R.id.stpl_veranstaltung_room));
    }
}
