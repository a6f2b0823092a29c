/*
 * Robolectric tests that drive the person area of MainActivity only through its views, its menu
 * and its person database. `openPersons` fills the shared `activity` field, and every other helper
 * reads it, so each test opens the area first. The helpers turn adapters into plain strings:
 * `rows` for the person list and `detailRows` for the detail list, with headings marked by "#".
 * `menu` and `pick` work on the latest context-menu dialog. `favourite` and `number` read the
 * database. Static search state in Interface_Person is reset before each test, because it would
 * otherwise carry over between tests.
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.mimetor.campusapp._item.Item_old;
import de.mimetor.campusapp._util.DbHelper_Person;
import de.mimetor.campusapp.person.Fragment_Person;
import de.mimetor.campusapp.person.Fragment_Person_Details;
import de.mimetor.campusapp.person.Interface_Person;
import de.mimetor.campusapp.person.ListAdapter_Person;
import de.mimetor.campusapp.person.ListAdapter_Person_Details;
import de.mimetor.campusapp.room.Fragment_Room;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Persons: start page, search, context menu, details with their actions, overlays (drawer list 0, position 3). */
public class PersonTest extends AppHarness {

    /**
     * Expected display texts, compared exactly against list rows, header views and the headings of
     * detail sections.
     */
    private static final String MUELLER = "Prof. Dr. Jürgen Müller";
    private static final String WIWI = "WiWi - Lehrstuhl für Volkswirtschaftslehre";
    private static final String MNTF = "MNTF - Institut für Informatik";
    private static final String UB = "Universitätsbibliothek";

    /**
     * Null until `openPersons` calls `start()`; every helper below dereferences it.
     */
    private MainActivity activity;

    /**
     * Runs before each test, because the person lists and the select flag are static and would
     * otherwise carry results from one test into the next.
     */
    @Before
    public void clearStatics() {
        Interface_Person.person_search.clear();
        Interface_Person.person_show.clear();
        Interface_Person.person_select = false;
    }

    @Test
    public void startPageShowsFavouritesThenAtMostFiveRecent() {
        // With no favourites and no history, the start page holds two headings, two placeholders
        // and the empty footer row "".
        openPersons();
        assertEquals(Arrays.asList("#Favoriten", "Noch keine Favoriten.", "#Zuletzt angesehen", "Noch keine Personen angesehen.", ""), rows());

        search("Schmidt");
        // Rows 2 to 7 are the first six results, since row 0 is the results heading and row 1 is
        // the "#1-10" range heading; each is opened, checked by its name and left again.
        for (int row = 2; row < 8; row++) {
            String name = rows().get(row);
            tap(row);
            assertEquals(name, text(R.id.textView_name));
            back();
        }
        // The second back leaves the search results and returns to the start page.
        back();
        // Six people were viewed, but only the five most recent remain, newest first, so the first
        // one opened is dropped.
        assertEquals(Arrays.asList("#Favoriten", "Noch keine Favoriten.", "#Zuletzt angesehen", "Felix Schmidt", "Eva Schmidt",
                "David Schmidt", "Clara Schmidt", "Bernd Schmidt", ""), rows());

        // Row 5 on the start page is the third recent entry; once it is a favourite it leaves the
        // recent list, and the person dropped earlier returns to fill five places.
        longPress(personList(), 5, "Zu Favoriten hinzufügen");
        assertEquals(Arrays.asList("#Favoriten", "David Schmidt", "#Zuletzt angesehen", "Felix Schmidt", "Eva Schmidt",
                "Clara Schmidt", "Bernd Schmidt", "Anna Schmidt", ""), rows());
    }

    @Test
    public void searchShowsTwentyAPageAndLoadsTheNextNearTheEnd() {
        openPersons();
        search("Schmidt");
        List<String> rows = rows();
        // 24 rows make up the first load: 1 heading, 2 range headings, 20 people and 1 footer.
        assertEquals(24, rows.size());
        assertEquals(Arrays.asList("#Suchergebnisse", "#1-10", "Anna Schmidt"), rows.subList(0, 3));
        // Indices 2 to 11 hold the first ten people, index 12 the next range heading, and 13 to 22
        // the next ten, so index 22 is the twentieth person.
        assertEquals(Arrays.asList("#11-20", "Klara Schmidt"), rows.subList(12, 14));
        assertEquals("Uwe Schmidt", rows.get(22));

        // Selecting row 18 brings the list near its end, which loads the next page.
        personList().setSelection(18);
        settle();
        rows = rows();
        // The last page adds "#21-25" at index 23, five people at 24 to 28 and the footer at 29,
        // for 30 rows.
        assertEquals(Arrays.asList("Tina Schmidt", "Uwe Schmidt", "#21-25", "Vera Schmidt"), rows.subList(21, 25));
        assertEquals(Arrays.asList("Zoe Schmidt", ""), rows.subList(28, 30));

        // With only 25 results there is nothing more to load, so reaching the end leaves the size
        // at 30.
        personList().setSelection(29);
        settle();
        assertEquals(30, rows().size());
    }

    @Test
    public void searchFindsUmlautsWithTheKeyboardsSearchKey() {
        openPersons();
        EditText field = (EditText) activity.findViewById(R.id.editText_search);
        // A padded, lower-case term with an umlaut, sent through the keyboard's search action
        // rather than the button.
        field.setText("  müller ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The field is trimmed in place, and the lower-case term still finds the capitalised name.
        assertEquals("müller", field.getText().toString());
        assertEquals(Arrays.asList("#Suchergebnisse", MUELLER, ""), rows());

        // A term joining two names with underscores matches nobody and yields the no-results
        // placeholder without a footer.
        search("Jürgen__WEIß");
        assertEquals(Arrays.asList("#Suchergebnisse", "Keine Personen gefunden."), rows());
        search("weiß");
        assertEquals(Arrays.asList("#Suchergebnisse", "Sabine Weiß", ""), rows());
    }

    @Test
    public void searchMistakesGiveTheirToasts() {
        openPersons();
        List<String> start = rows();
        // Two-letter and empty terms are both rejected with the minimum-length toast, and the
        // start page stays as it was.
        for (String term : new String[] {"ab", ""}) {
            search(term);
            assertEquals("Bitte einen gültigen Suchbegriff eingeben (mindestens drei Buchstaben).", ShadowToast.getTextOfLatestToast());
            assertEquals(start, rows());
        }

        ((EditText) activity.findViewById(R.id.editText_search)).setText("Schmidt");
        // The second click comes while the first search is still loading, so it gets the wait
        // toast; `settle` then lets the first search finish.
        activity.findViewById(R.id.button_search).performClick();
        activity.findViewById(R.id.button_search).performClick();
        assertEquals("Bitte warten, die Daten werden geladen.", ShadowToast.getTextOfLatestToast());
        settle();

        String server = System.getProperty("campusapp.server");
        // Port 1 on the loopback address refuses connections, which forces the no-connection
        // toast; the `finally` restores the property so later tests reach the server again.
        System.setProperty("campusapp.server", "http://127.0.0.1:1/");
        try {
            search("Müller");
        } finally {
            System.setProperty("campusapp.server", server);
        }
        assertEquals("Keine Verbindung zum Server.", ShadowToast.getTextOfLatestToast());
        assertEquals(start, rows());

        // Resetting first means the assertion below cannot pass on the toast left over from the
        // server failure.
        ShadowToast.reset();
        // A null active network makes the app report no connection without contacting the server.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("Müller");
        assertEquals("Keine Verbindung zum Server.", ShadowToast.getTextOfLatestToast());
        assertEquals(start, rows());
    }

    @Test
    public void contextMenuShowsAndTogglesFavouriteAndRemoves() {
        openPersons();
        search("Müller");
        // On a search result the menu offers show and add; adding makes the row's star visible.
        assertEquals(Arrays.asList("Anzeigen", "Zu Favoriten hinzufügen"), longPress(personList(), 1, "Zu Favoriten hinzufügen"));
        assertEquals(View.VISIBLE, star(1));
        assertEquals(Arrays.asList("Anzeigen", "Aus Favoriten entfernen"), longPress(personList(), 1, "Aus Favoriten entfernen"));
        assertEquals(View.GONE, star(1));
        // Adding again leaves a favourite in place for the start-page checks that follow.
        longPress(personList(), 1, "Zu Favoriten hinzufügen");

        back();
        assertEquals(Arrays.asList("#Favoriten", MUELLER, "#Zuletzt angesehen", "Noch keine Personen angesehen.", ""), rows());
        assertEquals(View.VISIBLE, star(1));
        // On the start page a favourite's menu also offers removal, and "Anzeigen" opens the
        // details.
        assertEquals(Arrays.asList("Anzeigen", "Aus Favoriten entfernen", "Entfernen"), longPress(personList(), 1, "Anzeigen"));
        assertEquals(MUELLER, text(R.id.textView_name));

        back();
        // Removal clears the person from the start page entirely: the recent list stays empty even
        // though the person was just opened through the menu.
        longPress(personList(), 1, "Entfernen");
        assertEquals(Arrays.asList("#Favoriten", "Noch keine Favoriten.", "#Zuletzt angesehen", "Noch keine Personen angesehen.", ""), rows());
    }

    @Test
    public void detailsShowNameInstitutionsBannerStarAndGroupedRows() {
        openMueller();
        assertEquals(MUELLER, text(R.id.textView_name));
        assertEquals(WIWI, text(R.id.textView_department_1));
        assertEquals(MNTF, text(R.id.textView_department_2));
        // The banner is expected from the second listed institution, and the grey star means the
        // person is not a favourite.
        assertEquals(R.drawable.department_mntf, shadowOf(((ImageView) activity.findViewById(R.id.imageView_banner)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_grey_star, shadowOf(((ImageView) activity.findViewById(R.id.imageView_favorite)).getDrawable()).getCreatedFromResId());
        // Detail positions used below: 1 mail, 2 phone, 3 fax, 4 web page, 8 secretariat phone, 10
        // and 12 rooms; 0, 5, 7, 9 and 11 are headings.
        assertEquals(Arrays.asList("#Kontakt (" + WIWI + ")", "juergen.mueller@wiwi.example", "(+49) 821 598-4321", "(+49) 821 598-4399",
                "https://wiwi.example/mueller", "#Kontakt (" + MNTF + ")", "mueller@informatik.example",
                "#Sekretariat (" + WIWI + ")", "(+49) 821 598-4300", "#Räume (" + WIWI + ")", "C 2101", "#Räume (" + MNTF + ")", "N 2045"),
                detailRows());
    }

    @Test
    public void detailTapsSendDialBrowseAndOpenSecretariatAndRoom() {
        openMueller();
        // The mail URI puts the full display name in quotes before the address.
        assertIntent(Intent.ACTION_SENDTO, "mailto:\"" + MUELLER + "\" <juergen.mueller@wiwi.example>", 1);
        assertIntent(Intent.ACTION_DIAL, "tel:(+49) 821 598-4321", 2);
        assertIntent(Intent.ACTION_VIEW, "https://wiwi.example/mueller", 4);
        // The fax row starts no activity; the earlier taps' intents were already taken by
        // `assertIntent`, so null here means this tap started none.
        tapDetail(3);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Tapping the secretariat row opens the secretariat person's own details, which have one
        // contact section.
        tapDetail(8);
        assertEquals("Sabine Weiß", text(R.id.textView_name));
        assertEquals(Arrays.asList("#Kontakt", "sabine.weiss@wiwi.example", "(+49) 821 598-4300"), detailRows());
        back();
        assertEquals(MUELLER, text(R.id.textView_name));

        ((ListView) activity.findViewById(R.id.listView_details)).performItemClick(null, 10, 10);
        assertRoomOpens(3, "C 2101");
    }

    @Test
    public void detailLongPressOffersTheRowsActions() {
        openMueller();
        ListView list = (ListView) activity.findViewById(R.id.listView_details);
        // A mail row offers copy and send, and sending starts the same mailto URI as a tap.
        assertEquals(Arrays.asList("Kopieren", "E-Mail senden"), longPress(list, 1, "E-Mail senden"));
        assertEquals("mailto:\"" + MUELLER + "\" <juergen.mueller@wiwi.example>", shadowOf(activity).getNextStartedActivity().getDataString());
        // Copying puts the row's exact text on the clipboard and confirms it with a toast.
        assertEquals(Arrays.asList("Kopieren", "Anrufen"), longPress(list, 2, "Kopieren"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("(+49) 821 598-4321", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("In die Zwischenablage kopiert.", ShadowToast.getTextOfLatestToast());
        // The web row offers copy only; `null` closes the menu without choosing.
        assertEquals(Arrays.asList("Kopieren"), longPress(list, 4, null));
        // The secretariat row adds a details item to copy and call.
        assertEquals(Arrays.asList("Kopieren", "Anrufen", "Details anzeigen"), longPress(list, 8, "Anrufen"));
        assertEquals("tel:(+49) 821 598-4300", shadowOf(activity).getNextStartedActivity().getDataString());

        longPress(list, 8, "Details anzeigen");
        assertEquals("Sabine Weiß", text(R.id.textView_name));
        back();
        // `menu` and `pick` are called separately here, so `assertRoomOpens` does the settling
        // after the choice.
        assertEquals(Arrays.asList("Kopieren", "Raum anzeigen"), menu(list, 12));
        pick("Raum anzeigen");
        assertRoomOpens(6, "N 2045");
    }

    @Test
    public void starTogglesTheFavouriteAndRefreshDownloadsThePersonAgain() {
        openMueller();
        ImageView star = (ImageView) activity.findViewById(R.id.imageView_favorite);
        // Each star click swaps the drawable and writes the `favorite` column of person 101: 1,
        // then 0, and the third click leaves it at 1.
        click(star);
        assertEquals(R.drawable.ic_blackberry_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(1, favourite(101));
        click(star);
        assertEquals(R.drawable.ic_grey_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(0, favourite(101));
        click(star);

        SQLiteDatabase db = new DbHelper_Person(activity).getWritableDatabase();
        // Deleting the stored detail rows means the refresh below has to download them again.
        db.delete("details", "p_ID = ?", new String[] {"101"});
        db.close();
        // `clickMenuItem` returns true when the refresh item exists and is handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_refresh));
        // A second refresh while the first is still loading gets the wait toast.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("Bitte warten, die Daten werden geladen.", ShadowToast.getTextOfLatestToast());
        settle();
        // After the download the favourite flag is still 1, and five detail rows are stored again.
        assertEquals(1, favourite(101));
        assertEquals(5, number("SELECT COUNT(*) FROM details WHERE p_ID = 101"));
    }

    @Test
    public void answerShowsEachContactOnceUnderItsOwnInstitution() throws Exception {
        // As the service may answer: an assignment without institution, an empty contact, an institution twice.
        String contact = "{\"sekr\": [], \"email\": \"%s\", \"telefon\": \"%s\", \"fax\": \"\", \"hyperlink\": \"\", \"raum\": %s}";
        // The same institution entry is listed twice, so deduplication can be checked.
        String ub = "{\"e_ID\": 13, \"type_dtxt\": \"Zentrale Einrichtung\", \"dtxt\": \"" + UB + "\"}";
        // Traced through the assertions: the first contact, whose assignment has no institution,
        // never appears; the empty `{}` contact adds no section for WIWI; the two contacts of the
        // doubled institution merge under one heading, each short phone number gaining the "(+49)
        // 821 598-" prefix.
        JSONArray answer = new JSONArray("[{\"personal\": [{\"p_ID\": 901, \"akadgrad\": \"Dr.\", \"vorname\": \"Eva\", \"nachname\": \"Berg\","
                + " \"geschlecht\": \"w\"}], \"R_PEK\": [{\"e_ID\": null}, {\"e_ID\": 11}, {\"e_ID\": 13}, {\"e_ID\": 13}],"
                + " \"einrichtung\": [{\"e_ID\": 11, \"type_dtxt\": \"Lehrstuhl\", \"dtxt\": \"" + WIWI + "\"}, " + ub + ", " + ub + "],"
                + " \"kontakt\": [" + String.format(contact, "berg@alt.example", "", "null") + ", {}, "
                + String.format(contact, "Bibliothek#eva.berg@ub.example", "5077", "3") + ", " + String.format(contact, "", "5078", "null") + "],"
                + " \"raum\": [{\"r_ID\": 3, \"g_ID\": 2, \"dtxt\": \"2101\", \"geschoss\": \"1. OG\"}]}]");
        openPersons();
        // The parsed answer is placed in the static search list, so the details open from it
        // without a download.
        Interface_Person.person_search.add(Interface_Person.parsePerson(answer, 0));
        Functions.FunctionsFragment.switchToPersonDetails(901);
        settle();
        assertEquals(WIWI, text(R.id.textView_department_1));
        assertEquals(UB, text(R.id.textView_department_2));
        assertEquals(Arrays.asList("#Kontakt (" + UB + ")", "Bibliothek#eva.berg@ub.example", "(+49) 821 598-5077", "(+49) 821 598-5078",
                "#Räume (" + UB + ")", "C 2101"), detailRows());

        // The row shows the whole mail text, but the mailto URI uses only the part after "#", for
        // taps and long-press alike.
        String mail = "mailto:\"Dr. Eva Berg\" <eva.berg@ub.example>";
        assertIntent(Intent.ACTION_SENDTO, mail, 1);
        longPress((ListView) activity.findViewById(R.id.listView_details), 1, "E-Mail senden");
        assertEquals(mail, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void refreshAndStarWaitForAFirstDownloadAndRefreshRetriesAFailedOne() {
        openMueller();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Offline, opening the secretariat row only gives the no-connection toast; after the
        // network is restored, refresh retries the download and fills the rows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapDetail(8);
        assertEquals("Keine Verbindung zum Server.", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        settle();
        assertEquals(Arrays.asList("#Kontakt", "sabine.weiss@wiwi.example", "(+49) 821 598-4300"), detailRows());

        back();
        // Deleting person 102 makes the next opening find nothing stored, so the detail list
        // starts empty, without even its footer.
        Interface_Person.deletePerson(102);
        ListView list = (ListView) activity.findViewById(R.id.listView_details);
        list.performItemClick(null, 8, 8);
        assertEquals("no rows of the person before", 0, list.getAdapter().getCount());
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertEquals("Bitte warten, die Daten werden geladen.", ShadowToast.getTextOfLatestToast());
        ImageView star = (ImageView) activity.findViewById(R.id.imageView_favorite);
        // A star click while the first download is running is not applied: after `settle` the star
        // is still grey and the stored flag is 0.
        star.performClick();
        settle();
        assertEquals("Sabine Weiß", text(R.id.textView_name));
        assertEquals(R.drawable.ic_grey_star, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(0, favourite(102));
    }

    @Test
    public void overlaysShowUntilDismissed() {
        openPersons();
        // The overlay shows on the first visit to the person page and hides after a search.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout_tutorial).getVisibility());
        search("Müller");
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout_tutorial).getVisibility());

        tap(1);
        View overlay = activity.findViewById(R.id.relativeLayout_tutorial);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // On the first detail screen the overlay shows until its button is pressed.
        click(activity.findViewById(R.id.imageButton_tutorial));
        assertEquals(View.GONE, overlay.getVisibility());

        back();
        // Once dismissed, neither overlay returns.
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout_tutorial).getVisibility());
        tap(1);
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout_tutorial).getVisibility());
        // The stored `tutorial_items` setting must equal this exact string afterwards.
        assertEquals("room#room_detail#news", Functions.getSetting("tutorial_items"));
    }

    @Test
    public void detailsDownloadWithoutConnectionTellsSo() {
        openMueller();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapDetail(8);
        assertEquals("Keine Verbindung zum Server.", ShadowToast.getTextOfLatestToast());
        // Without a download the header stays hidden, as there is no person to show.
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayout_header).getVisibility());
    }

    // ---- helpers ----

    private void openPersons() {
        // `start()` comes from AppHarness; the drawer item is clicked with a real view from its
        // adapter, and position 3 opens the person area.
        activity = start();
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(3, null, drawer), 3, 3);
        settle();
        assertTrue(current() instanceof Fragment_Person);
    }

    private void openMueller() {
        // The person being searched for is the only result, so list row 1, after the heading,
        // opens them.
        openPersons();
        search("Müller");
        tap(1);
        assertTrue(current() instanceof Fragment_Person_Details);
    }

    private Fragment current() {
        // The fragment currently placed in the content frame, used to check which screen is
        // showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void search(String term) {
        ((EditText) activity.findViewById(R.id.editText_search)).setText(term);
        // The field is set first because the search button reads the field's text.
        click(activity.findViewById(R.id.button_search));
    }

    private void back() {
        // Settling lets the fragment transaction and any list refresh finish before the next
        // assertion.
        activity.onBackPressed();
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView personList() {
        return (ListView) activity.findViewById(R.id.listView_person);
    }

    private List<String> rows() {
        // The cast needs the adapter to be a ListAdapter_Person, since `getListItem` is not on the
        // ListAdapter interface.
        ListAdapter_Person adapter = (ListAdapter_Person) personList().getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Item_old row = adapter.getListItem(i);
            // People are read by name and headings get "#"; placeholders and the empty footer keep
            // their raw text.
            rows.add(row.isPerson() ? row.getPerson().getName() : row.isSection() ? "#" + row.getText() : row.getText());
        }
        return rows;
    }

    /** The detail rows as tapped (getItem), sections as shown with "#" before; without the footer. */
    private List<String> detailRows() {
        ListView list = (ListView) activity.findViewById(R.id.listView_details);
        ListAdapter_Person_Details adapter = (ListAdapter_Person_Details) list.getAdapter();
        List<String> rows = new ArrayList<>();
        // `getCount() - 1` leaves out the footer; headings come from the title view that `getView`
        // builds, other rows from `getItem`.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            rows.add(adapter.getPerson().isSection(i)
                    ? "#" + ((TextView) adapter.getView(i, null, list).findViewById(R.id.textView_title)).getText() : adapter.getItem(i));
        }
        return rows;
    }

    private void tap(int position) {
        // A null view and an id equal to the position are enough for the list's click listener.
        personList().performItemClick(null, position, position);
        settle();
    }

    private void tapDetail(int position) {
        ((ListView) activity.findViewById(R.id.listView_details)).performItemClick(null, position, position);
        settle();
    }

    private void assertIntent(String action, String data, int position) {
        tapDetail(position);
        // `getNextStartedActivity` removes the intent it returns, so each check sees only the
        // intent from its own tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    /**
     * The room screen (the room area's part) was put in place with the room id. Its own view may fail
     * under Robolectric (osmdroid's zoom controls), which is not this area's to judge.
     */
    private void assertRoomOpens(int id, String name) {
        settle();
        // The room fragment is found by its class-name tag; its `r_id` argument and its room title
        // are checked.
        Fragment room = activity.getSupportFragmentManager().findFragmentByTag(Fragment_Room.class.getName());
        assertEquals(id, room.getArguments().getInt("r_id"));
        assertEquals(name, ((TextView) room.getView().findViewById(R.id.textView_room)).getText().toString());
    }

    private int star(int position) {
        ListView list = personList();
        // `getChildAt` counts only visible children, so the adapter position is shifted by the
        // first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.imageView_favorite).getVisibility();
    }

    /** Long-presses the row (scrolled into view), chooses the item named (none: closes the menu) and returns the menu's titles. */
    private List<String> longPress(ListView list, int position, String choice) {
        // The titles are read before choosing, because choosing closes the dialog.
        List<String> titles = menu(list, position);
        pick(choice);
        settle();
        return titles;
    }

    private List<String> menu(ListView list, int position) {
        // Rows outside the visible range have no child view, so the list is scrolled to them
        // first.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            settle();
        }
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        settle();
        // The context menu appears as the latest AlertDialog, and its items are read as strings.
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(String.valueOf(items.getItem(i)));
        }
        return titles;
    }

    private void pick(String choice) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null choice closes the menu without picking an item.
        if (choice == null) {
            menu.dismiss();
            return;
        }
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The loop has no break, so every item whose title matches is clicked.
            if (choice.equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
        }
    }

    private int favourite(int id) {
        // Returns 1 or 0 from the `favorite` column, or -1 through `number` when the person has no
        // stored row.
        return number("SELECT favorite FROM person WHERE p_ID = " + id);
    }

    private int number(String sql) {
        // Opens its own readable database for each query and closes it in `finally`, while
        // try-with-resources closes the cursor.
        SQLiteDatabase db = new DbHelper_Person(activity).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            // Takes the first column of the first row, or -1 when the query returns no rows.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            db.close();
        }
    }
}
