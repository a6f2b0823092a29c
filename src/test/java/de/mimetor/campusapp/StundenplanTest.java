/*
 * Exercises the timetable in MainActivity under Robolectric in two groups. The jobs tests work
 * through the UI: importing from the course search, own courses and their pickers, the read-only
 * view and editors, the agenda, day pages and my courses, and deleting. The rules tests work
 * directly on the content provider: how many dates a rhythm makes, change notifications, and day
 * counting. Fixtures are written through the provider before the timetable opens, and every day is
 * an offset from today, so the expected texts do not depend on the run date. After each action
 * idle() runs, which also waits for the support loaders, so lists show their reloaded data before
 * the asserts read texts(). The static room and person picks are cleared before each test because
 * they outlive an activity.
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp.person.Fragment_Person;
import de.mimetor.campusapp.person.Fragment_Person_Details;
import de.mimetor.campusapp.person.Interface_Person;
import de.mimetor.campusapp.provider.StundenplanContract.Agenda;
import de.mimetor.campusapp.provider.StundenplanContract.Event;
import de.mimetor.campusapp.provider.StundenplanContract.Termin;
import de.mimetor.campusapp.provider.StundenplanContract.Veranstaltung;
import de.mimetor.campusapp.room.Fragment_Room;
import de.mimetor.campusapp.settings.Fragment_Settings;
import de.mimetor.campusapp.settings.ListAdapter_Settings;
import de.mimetor.campusapp.stundenplan.AppDate;
import de.mimetor.campusapp.stundenplan.AppTime;
import de.mimetor.campusapp.stundenplan.Ergebnis;
import de.mimetor.campusapp.stundenplan.Fragment_Agenda;
import de.mimetor.campusapp.stundenplan.Fragment_Day;
import de.mimetor.campusapp.stundenplan.Fragment_MeineVeranstaltungen;
import de.mimetor.campusapp.stundenplan.Fragment_Search;
import de.mimetor.campusapp.stundenplan.Fragment_Veranstaltung_EditHISLSF;
import de.mimetor.campusapp.stundenplan.Fragment_Veranstaltung_EditOwn;
import de.mimetor.campusapp.stundenplan.Fragment_Veranstaltung_ReadOnly;
import de.mimetor.campusapp.stundenplan.PagerAdapter_Day;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The timetable: agenda, day pages, my courses, course search and import, own courses. */
public class StundenplanTest extends AppHarness {

    /**
     * Set by openTimetable or start(). Every screen lookup goes through this activity's
     * content_frame.
     */
    private MainActivity a;

    /** A room or person left picked by an earlier test in this JVM would land in the editor. */
    @Before
    public void noPickLeft() {
        Fragment_Room.setSelectedRoom(null);
        Interface_Person.person_return = null;
    }

    /**
     * Like settle(), and also waits for the loaders: support-v4 runs their queries on its own
     * pool, which settle() does not see.
     */
    private static void idle() {
        // THREAD_POOL_EXECUTOR is read by reflection from the support library's ModernAsyncTask. A
        // failed lookup becomes an IllegalStateException so the test stops instead of running on
        // unsettled data.
        ThreadPoolExecutor loaders;
        try {
            Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            pool.setAccessible(true);
            loaders = (ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A finished loader posts its result to the main looper, and delivering that can start
        // another load. So the loop settles until the pool has no running or queued task.
        do {
            settle();
        } while (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty());
        // The last round may have posted results just as the pool emptied, and this delivers them.
        settle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private Fragment screen() {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        return screen().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Starts the app, stores the given courses and opens the timetable (drawer list 0, row 4). */
    private void openTimetable(Runnable courses) {
        // Courses are written after start so the provider exists, and before the timetable opens
        // so its first load already sees them.
        a = start();
        courses.run();
        // Row 4 of the first drawer list is the timetable.
        drawer(4);
    }

    /** Opens a screen of the drawer's first list. */
    private void drawer(int position) {
        ListView drawer = (ListView) a.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        idle();
    }

    /** Taps an item of the current screen's options menu, as the screen builds it. */
    private void menu(int id) {
        // A fresh menu is built from the current screen's own onCreateOptionsMenu on each call, so
        // it holds exactly that screen's items.
        MenuBuilder menu = new MenuBuilder(a);
        ((SherlockFragment) screen()).onCreateOptionsMenu(menu, a.getSupportMenuInflater());
        // performIdentifierAction returns false when the id is not in the menu, which fails the
        // test here.
        assertTrue(menu.performIdentifierAction(id, 0));
        idle();
    }

    /** Switches with the action bar's list (0 agenda, 1 day, 2 my courses). */
    private void navigate(int position) {
        // Action bar list positions: 0 agenda, 1 day pages, 2 my courses.
        a.getSupportActionBar().setSelectedNavigationItem(position);
        idle();
    }

    /** Long-presses a row of a list and picks an entry of its context menu. */
    private static void longPress(ListView list, int row, int entry) {
        // row counts the list's drawn children, not adapter positions, so it depends on where the
        // list is scrolled.
        list.getChildAt(row).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
        idle();
    }

    private void save() {
        // The save button lives in the action bar's custom view, not in the fragment's layout.
        tap(a.getSupportActionBar().getCustomView().findViewById(R.id.cab_stpl_save));
    }

    private void back() {
        a.onBackPressed();
        idle();
    }

    /** The texts shown in a view, joined by "|". */
    private static String texts(View view) {
        StringBuilder b = new StringBuilder();
        collect(view, b);
        // Drops the leading separator that collect() puts before every text.
        return b.length() == 0 ? "" : b.substring(1);
    }

    private static void collect(View view, StringBuilder b) {
        // isShown also checks the ancestors, so hidden or invisible parts of the tree add nothing.
        // An invisible plus icon or a gone panel stays out of the string.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so a row with no time reads as just "name|room".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            b.append('|').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), b);
            }
        }
    }

    private static AppDate day(int offset) {
        // today plus offset days, so fixtures and expectations move with the run date.
        return new AppDate().addDay(offset);
    }

    /** An agenda day: its header, then "time|name|room" for each row. */
    private static String agendaDay(int offset, String... rows) {
        // The two header texts are the day as formatted by AppDate.toString(3) and toString(4).
        // The rows are passed already split into their single texts.
        return day(offset).toString(3) + "|" + day(offset).toString(4) + "|" + String.join("|", rows);
    }

    private static String time(String hhmm) {
        // The form in which the screens print a time.
        return AppTime.parseAppTime(hhmm).toString(1);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static int count(Uri uri) {
        // try-with-resources closes the cursor even when getCount throws.
        try (Cursor c = resolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Stores a course as the import does (hislsf -1: an own course) with one termin at 08:15. */
    private static long course(String name, long hislsf, int rhythm, int from, int to) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("hislsf", hislsf);
        // The inserted row's URI ends with its id, which parseId reads.
        long id = ContentUris.parseId(resolver().insert(Veranstaltung.CONTENT_URI, v));
        termin(id, rhythm, from, to);
        return id;
    }

    /**
     * Writes one termin from day offset from to day offset to, at 08:15 to 09:45. It is in room C
     * 2101 linked as raumid 3, with no lecturer (empty person, personid -1). Returns the new
     * termin id.
     */
    private static long termin(long course, int rhythm, int from, int to) {
        ContentValues v = new ContentValues();
        v.put("veranstaltungid", course);
        v.put("beginn", "08:15:00.000000000");
        v.put("ende", "09:45:00.000000000");
        v.put("beginndatum", day(from).toString());
        v.put("endedatum", day(to).toString());
        v.put("raum", "C 2101");
        v.put("raumid", 3);
        v.put("person", "");
        v.put("personid", -1);
        v.put("rhythmusid", rhythm);
        return ContentUris.parseId(resolver().insert(Termin.CONTENT_URI, v));
    }

    private void search(String term) {
        ((EditText) view(R.id.stpl_suche_suchstring)).setText(term);
        // The search runs on the button tap, not while typing.
        tap(view(R.id.stpl_suche_suchen));
    }

    /** Scrolls the results to their end, in several moves as a finger does. */
    private void scrollDown() {
        for (int i = 0; i < 5; i++) {
            // Each move scrolls one list height. Five of them reach the end, and the idle() after
            // lets the next page load.
            results().scrollListBy(results().getHeight());
        }
        idle();
    }

    private ListView results() {
        return (ListView) view(R.id.l_stpl_suche);
    }

    // Jobs

    @Test
    public void importedCourseStandsInTheAgendaUnderItsDays() {
        openTimetable(() -> { });
        assertEquals(Fragment_Agenda.class, screen().getClass());
        // An empty timetable shows the import and create entries instead of an agenda.
        assertTrue(view(R.id.stpl_empty_import).isShown());
        tap(view(R.id.stpl_empty_import));
        assertEquals(Fragment_Search.class, screen().getClass());

        search("algebra");
        // The result row carries the room, the German weekday of day 2 and the time span. It is
        // formatted with Locale.GERMAN whatever the phone's language is.
        String info = "C 2101 | " + new SimpleDateFormat("EEEE", Locale.GERMAN).format(day(2).getTime())
                + ", 10:00 - 11:30";
        assertEquals("Lineare Algebra I|" + info, texts(results()));
        View plus = results().getChildAt(0).findViewById(R.id.stpl_suche_imgPlus);
        tap(plus);
        assertEquals("Veranstaltung Lineare Algebra I erfolgreich importiert.", ShadowToast.getTextOfLatestToast());
        // The plus goes invisible once imported, so the same course cannot be imported twice from
        // this list.
        assertEquals(View.INVISIBLE, plus.getVisibility());

        back();
        // biweekly from day 2 (day 16 is past the 14 days), and a single date on day 4
        assertEquals(agendaDay(2, time("10:00"), "Lineare Algebra I", "C 2101") + "|"
                + agendaDay(4, time("14:00"), "Lineare Algebra I", "A 1002"), texts(view(R.id.l_stpl_agenda)));

        // the course is stored: a new search shows it without its plus
        menu(R.id.menu_stpl_agenda_search);
        search("lineare");
        assertEquals(View.INVISIBLE, results().getChildAt(0).findViewById(R.id.stpl_suche_imgPlus).getVisibility());
    }

    @Test
    public void searchPagesTwentyAtATimeWhileScrolling() {
        openTimetable(() -> { });
        menu(R.id.menu_stpl_agenda_search);
        search("seminar");
        // The first page is 20 rows.
        assertEquals(20, results().getCount());
        scrollDown();
        assertEquals("Seminar Linguistik", ((Ergebnis) results().getItemAtPosition(21)).getName());
        scrollDown();
        // Scrolling loaded a second page with two more results. 22 is fewer than 40, so a further
        // scroll adds nothing.
        assertEquals(22, results().getCount());
    }

    @Test
    public void searchNeedsThreeCharactersAndAConnectionAndAFailedImportOffersThePlusAgain() throws IOException {
        openTimetable(() -> { });
        menu(R.id.menu_stpl_agenda_search);
        // A two-character term gives a toast and no request.
        search("an");
        assertEquals(a.getString(R.string.stpl_at_least_three_characters), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results().getCount());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network is saved first so it can be put back for the next search.
        shadowOf(cm).setActiveNetworkInfo(null);
        search("analysis");
        assertEquals(a.getString(R.string.general_error__no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, results().getCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        search("analysis");
        View plus = results().getChildAt(0).findViewById(R.id.stpl_suche_imgPlus);
        String server = System.getProperty("campusapp.server");
        // A ServerSocket on port 0 takes a free port. Closing it at the end of the try leaves
        // nothing listening there, so the import's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("campusapp.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            tap(plus);
        } finally {
            // Restored in finally so later tests reach the real server even if the tap throws.
            System.setProperty("campusapp.server", server);
        }
        assertEquals("Veranstaltung Analysis I import fehlgeschlagen.", ShadowToast.getTextOfLatestToast());
        // A failed import shows the plus again so the user can retry, and stores no course.
        assertEquals(View.VISIBLE, plus.getVisibility());
        assertEquals(0, count(Veranstaltung.CONTENT_URI));
    }

    @Test
    public void ownCourseIsCreatedWithThePickersAndItsDatesEndAtTheEndDate() {
        openTimetable(() -> { });
        tap(view(R.id.stpl_empty_create));
        assertEquals(Fragment_Veranstaltung_EditOwn.class, screen().getClass());
        // Saving without a name gives a toast and stores nothing.
        save();
        assertEquals("Bitte Veranstaltungsnamen angeben", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(Veranstaltung.CONTENT_URI));

        ((EditText) view(R.id.stpl_veranstaltung_name)).setText("Blockkurs");
        pickDate(R.id.stpl_veranstaltung_startdate, 1);
        pickDate(R.id.stpl_veranstaltung_enddate, 3);
        pickTime(R.id.stpl_veranstaltung_starttime, 9);
        assertEquals(time("09:00"), text(R.id.stpl_veranstaltung_starttime));
        ((Spinner) view(R.id.stpl_veranstaltung_rhythmus)).setSelection(5); // block course, every day
        idle();
        // The editor's pickers are read on save, so their choices must all be made before this.
        save();

        // every day from day 1 to the end date, day 3, and none after it
        assertEquals(Fragment_Agenda.class, screen().getClass());
        assertEquals(agendaDay(1, time("09:00"), "Blockkurs") + "|" + agendaDay(2, time("09:00"), "Blockkurs") + "|"
                + agendaDay(3, time("09:00"), "Blockkurs"), texts(view(R.id.l_stpl_agenda)));
    }

    private void pickDate(int id, int offset) {
        tap(view(id));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog is set to day(offset) and then confirmed with its positive button, as a user
        // would.
        date.updateDate(day(offset).getYear(), day(offset).getMonth(), day(offset).getDayOfMonth());
        tap(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    @Test
    public void lecturerAndRoomPickedOnTheirScreensLandInTheEditorOnce() {
        openTimetable(() -> { });
        menu(R.id.menu_stpl_agenda_create);
        ((EditText) view(R.id.stpl_veranstaltung_name)).setText("Projekt");
        // the room chosen with the room screen's select button lands on the return
        chooseRoom("2101");
        assertEquals(Fragment_Veranstaltung_EditOwn.class, screen().getClass());
        // The editor takes the room number without its building letter.
        assertEquals("2101", text(R.id.stpl_veranstaltung_room));

        // the person picked there lands too, and the room typed since stays (no longer linked)
        view(R.id.stpl_veranstaltung_room).requestFocus();
        ((EditText) view(R.id.stpl_veranstaltung_room)).setText("Seminarraum");
        // Moving focus away ends the edit of the room field before the person screen opens.
        view(R.id.stpl_veranstaltung_name).requestFocus();
        tap(view(R.id.stpl_veranstaltung_dozent_image));
        // The person screen hands its pick back through this static field. Setting it while that
        // screen is open and going back makes the editor take it.
        Interface_Person.person_return = new Item_Person(7, "Prof.", "Eva", "Muster", "f", 0, 0);
        back();
        assertEquals(Fragment_Veranstaltung_EditOwn.class, screen().getClass());
        assertEquals("Prof. Eva Muster", text(R.id.stpl_veranstaltung_dozent));
        assertEquals("Seminarraum", text(R.id.stpl_veranstaltung_room));
        save();

        // The stored termin has the picked lecturer with id 7, the room as retyped, and raumid -1
        // because the retyped room is no longer linked.
        try (Cursor c = resolver().query(Termin.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Prof. Eva Muster|7|Seminarraum|-1", c.getString(c.getColumnIndex("person")) + "|"
                    + c.getInt(c.getColumnIndex("personid")) + "|" + c.getString(c.getColumnIndex("raum")) + "|"
                    + c.getInt(c.getColumnIndex("raumid")));
        }
    }

    @Test
    public void datesTimesAndRhythmPickedStayWhileTheLecturerAndRoomAreLinked() {
        // Dates, times and rhythm are picked first, then the editor goes to the person screen and
        // the room screen and back. All of them must still be shown afterwards.
        openTimetable(() -> { });
        menu(R.id.menu_stpl_agenda_create);
        pickDate(R.id.stpl_veranstaltung_startdate, 1);
        pickDate(R.id.stpl_veranstaltung_enddate, 15);
        pickTime(R.id.stpl_veranstaltung_starttime, 9);
        pickTime(R.id.stpl_veranstaltung_endtime, 10);
        ((Spinner) view(R.id.stpl_veranstaltung_rhythmus)).setSelection(2); // biweekly
        idle();
        pickLecturer("Schmidt", 2);
        chooseRoom("2101");
        // Day 1 to day 15 at 09:00 to 10:00, biweekly.
        assertEquals(day(1).toString(1) + "|" + time("09:00") + "|" + day(15).toString(1) + "|" + time("10:00") + "|biweekly",
                text(R.id.stpl_veranstaltung_startdate) + "|" + text(R.id.stpl_veranstaltung_starttime) + "|"
                + text(R.id.stpl_veranstaltung_enddate) + "|" + text(R.id.stpl_veranstaltung_endtime) + "|"
                + texts(view(R.id.stpl_veranstaltung_rhythmus)));
    }

    @Test
    public void saveAfterLinkingALecturerStoresTheCourseAndReturnsToTheAgenda() {
        openTimetable(() -> { });
        menu(R.id.menu_stpl_agenda_create);
        ((EditText) view(R.id.stpl_veranstaltung_name)).setText("Projekt");
        // Row 2 of the person results is linked as the lecturer. Saving stores its name and person
        // id with the termin.
        pickLecturer("Schmidt", 2);
        save();
        assertEquals(Fragment_Agenda.class, screen().getClass());
        try (Cursor c = resolver().query(Termin.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("Anna Schmidt|1001", c.getString(c.getColumnIndex("person")) + "|" + c.getInt(c.getColumnIndex("personid")));
        }
    }

    @Test
    public void aRoomOnlyViewedDoesNotFillANewCourse() {
        a = start();
        // Drawer row 2 opens the room screen without any editor waiting for a pick.
        drawer(2);
        viewRoom("1020");
        assertEquals("Z 1020", ((TextView) view(R.id.relativeLayout_detail).findViewById(R.id.textView_room)).getText().toString());
        drawer(4);
        menu(R.id.menu_stpl_agenda_create);
        // Only viewing a room must not leave it as the picked room for a new course.
        assertEquals("", text(R.id.stpl_veranstaltung_room));
    }

    @Test
    public void lecturerWithAnUmlautOpensThePersonSearchWithItsResults() {
        openTimetable(() -> { });
        menu(R.id.menu_stpl_agenda_create);
        ((EditText) view(R.id.stpl_veranstaltung_dozent)).setText("Müller");
        tap(view(R.id.stpl_veranstaltung_dozent_image));
        // The umlaut term goes through to the person search, which opens with its results header
        // and the matching person.
        assertEquals(Fragment_Person.class, screen().getClass());
        assertEquals("Suchergebnisse|Prof. Dr. Jürgen Müller|WiWi - Lehrstuhl für Volkswirtschaftslehre|MNTF - Institut für Informatik",
                texts(view(R.id.listView_person)));
        back(); // leaves select mode for the tests after this one
    }

    private void pickTime(int id, int hour) {
        tap(view(id));
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is set with minute 0, then confirmed with the positive button.
        clock.updateTime(hour, 0);
        tap(clock.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    /** Types the lecturer, opens the person search with the icon and picks a result row with "Auswählen". */
    private void pickLecturer(String name, int row) {
        ((EditText) view(R.id.stpl_veranstaltung_dozent)).setText(name);
        tap(view(R.id.stpl_veranstaltung_dozent_image));
        // row counts the drawn children of the result list. Context entry 2 links the person and
        // goes back to the editor.
        longPress((ListView) view(R.id.listView_person), row, 2);
    }

    /** Chooses a room for the editor: the room icon with the term typed, then the room screen's select button. */
    private void chooseRoom(String term) {
        ((EditText) view(R.id.stpl_veranstaltung_room)).setText(term);
        tap(view(R.id.stpl_veranstaltung_room_image));
        // The room screen opens on the typed term, and the first room found is shown before select
        // is tapped.
        viewRoom(term);
        tap(view(R.id.imageButton_select));
    }

    /** On the room screen: answers the first visit's map dialog, searches the term and taps the first room found. */
    private void viewRoom(String term) {
        // Each test starts a fresh app, so the room screen's map-data dialog shows on its first
        // visit and is accepted here.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        ((EditText) view(R.id.editText_search)).setText(term);
        idle();
        ((ListView) view(R.id.listView_room)).performItemClick(null, 1, 1);
        idle();
    }

    @Test
    public void readOnlyViewShowsTheCourseAndEditOpensItsEditor() {
        openTimetable(() -> {
            course("Lineare Algebra I", 4712, 3, 2, 44);
            course("Lesekreis", -1, 1, 3, 10);
        });
        ListView agenda = (ListView) view(R.id.l_stpl_agenda);
        // The agenda's children alternate day header and row here, so child 1 is the day-2 Lineare
        // Algebra date and child 3 the day-3 Lesekreis date.
        agenda.performItemClick(agenda.getChildAt(1), 1, 0);
        idle();
        assertEquals(Fragment_Veranstaltung_ReadOnly.class, screen().getClass());
        // the room is linked (raumid 3), the lecturer is not
        assertTrue(view(R.id.stpl_veranstaltung_room_image).hasOnClickListeners());
        assertFalse(view(R.id.stpl_veranstaltung_dozent_image).hasOnClickListeners());
        assertEquals("Lineare Algebra I|C 2101|" + day(2).toString(1) + "|" + time("08:15") + "|" + time("09:45") + "|biweekly",
                text(R.id.stpl_veranstaltung_name) + "|" + text(R.id.stpl_veranstaltung_room) + "|"
                + text(R.id.stpl_veranstaltung_startdate) + "|" + text(R.id.stpl_veranstaltung_starttime) + "|"
                + text(R.id.stpl_veranstaltung_endtime) + "|" + text(R.id.stpl_veranstaltung_rhythmus));
        menu(R.id.menu_stundenplan_veranstaltung_edit);
        // A course with a hislsf id opens the HISLSF editor. An own course (hislsf -1) opens
        // EditOwn, as below.
        assertEquals(Fragment_Veranstaltung_EditHISLSF.class, screen().getClass());
        // Two steps back: out of the editor into the read-only view, then into the agenda.
        back();
        back();

        agenda = (ListView) view(R.id.l_stpl_agenda);
        agenda.performItemClick(agenda.getChildAt(3), 3, 0);
        idle();
        menu(R.id.menu_stundenplan_veranstaltung_edit);
        assertEquals(Fragment_Veranstaltung_EditOwn.class, screen().getClass());
        EditText name = (EditText) view(R.id.stpl_veranstaltung_name);
        assertEquals("Lesekreis", name.getText().toString());
        name.setText("Lesekreis II");
        save();
        // Saving an edit returns to the read-only view, which shows the new name.
        assertEquals(Fragment_Veranstaltung_ReadOnly.class, screen().getClass());
        assertEquals("Lesekreis II", text(R.id.stpl_veranstaltung_name));
        // still weekly: days 3 and 10, besides the 4 biweekly dates
        assertEquals(6, count(Agenda.CONTENT_URI));
    }

    /** Opens the own course in the agenda's first row read-only, then its editor. */
    private void editFirstCourse() {
        ListView agenda = (ListView) view(R.id.l_stpl_agenda);
        agenda.performItemClick(agenda.getChildAt(1), 1, 0);
        idle();
        menu(R.id.menu_stundenplan_veranstaltung_edit);
    }

    @Test
    public void editingAnOwnCourseKeepsItsLinkedLecturerAndRoom() {
        openTimetable(() -> {
            course("Lesekreis", -1, 1, 3, 10); // room linked (raumid 3)
            ContentValues lecturer = new ContentValues();
            lecturer.put("person", "Anna Schmidt");
            lecturer.put("personid", 1001);
            // A null selection updates every termin, so the only course gets the linked lecturer.
            resolver().update(Termin.CONTENT_URI, lecturer, null, null);
        });
        editFirstCourse();
        ((EditText) view(R.id.stpl_veranstaltung_name)).setText("Lesekreis II");
        save();
        // After the edit the room is still linked, and the lecturer icon still leads to the
        // person's details.
        assertTrue(view(R.id.stpl_veranstaltung_room_image).hasOnClickListeners());
        tap(view(R.id.stpl_veranstaltung_dozent_image));
        assertEquals(Fragment_Person_Details.class, screen().getClass());
    }

    @Test
    public void timeAndRhythmPickedBeforeLinkingALecturerAreStoredByTheEdit() {
        openTimetable(() -> course("Lesekreis", -1, 1, 3, 10));
        editFirstCourse();
        // The time and rhythm are picked before the trip to the person screen, and save must store
        // them together with the linked lecturer.
        pickTime(R.id.stpl_veranstaltung_starttime, 9);
        ((Spinner) view(R.id.stpl_veranstaltung_rhythmus)).setSelection(2); // biweekly
        idle();
        pickLecturer("Schmidt", 2);
        save();
        assertEquals("Anna Schmidt|" + time("09:00") + "|biweekly", text(R.id.stpl_veranstaltung_dozent) + "|"
                + text(R.id.stpl_veranstaltung_starttime) + "|" + text(R.id.stpl_veranstaltung_rhythmus));
    }

    @Test
    public void onAPhoneInAnotherLanguageAnOwnCourseTakesTheGermanRhythms() {
        Locale locale = Locale.getDefault();
        // A French default locale checks that the rhythm names stay German. The finally restores
        // the locale for later tests.
        Locale.setDefault(Locale.FRENCH);
        try {
            openTimetable(() -> { });
            menu(R.id.menu_stpl_agenda_create);
            // A new own course starts weekly, shown in German.
            assertEquals("wöchentlich", texts(view(R.id.stpl_veranstaltung_rhythmus)));
            ((EditText) view(R.id.stpl_veranstaltung_name)).setText("Atelier");
            save();
            editFirstCourse(); // read-only view, then the editor
            back();
            assertEquals(Fragment_Veranstaltung_ReadOnly.class, screen().getClass());
            assertEquals("Atelier|wöchentlich", text(R.id.stpl_veranstaltung_name) + "|" + text(R.id.stpl_veranstaltung_rhythmus));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void deleteFromTheReadOnlyViewAsksFirst() {
        openTimetable(() -> course("Analysis I", 4711, 1, 1, 29));
        ListView agenda = (ListView) view(R.id.l_stpl_agenda);
        agenda.performItemClick(agenda.getChildAt(1), 1, 0);
        idle();
        menu(R.id.menu_stundenplan_veranstaltung_delete);
        // Declining the question keeps the course.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, count(Veranstaltung.CONTENT_URI));
        menu(R.id.menu_stundenplan_veranstaltung_delete);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, count(Veranstaltung.CONTENT_URI));
        assertEquals(Fragment_Agenda.class, screen().getClass());
        // With the only course gone, the agenda returns to its empty state with the create entry.
        assertTrue(view(R.id.stpl_empty_create).isShown());
    }

    @Test
    public void longPressInTheAgendaDeletesOneDateOrTheCourse() {
        // Weekly from day 0 to day 13 gives two dates, day 0 and day 7.
        openTimetable(() -> course("Analysis I", 4711, 1, 0, 13));
        ListView agenda = (ListView) view(R.id.l_stpl_agenda);
        // Entry 0 deletes only the pressed date (day 0), and entry 1 deletes the whole course with
        // all its dates.
        longPress(agenda, 1, 0);
        assertEquals(agendaDay(7, time("08:15"), "Analysis I", "C 2101"), texts(agenda));
        longPress(agenda, 1, 1);
        assertEquals(0, count(Agenda.CONTENT_URI));
        assertTrue(view(R.id.stpl_empty_import).isShown());
    }

    @Test
    public void eachDayHeaderStandsAboveItsFirstRowWhicheverRowIsDrawnFirst() {
        openTimetable(() -> {
            // Twenty single-date courses on today make the agenda longer than the screen, so it
            // can scroll.
            for (int i = 10; i < 30; i++) {
                course("Kurs " + i, -1, 2, 0, 0);
            }
        });
        ListView agenda = (ListView) view(R.id.l_stpl_agenda);
        for (int i = 0; i < 5; i++) {
            agenda.scrollListBy(agenda.getHeight());
        }
        idle();
        // a date deleted further down reloads the list while it stands scrolled down
        longPress(agenda, 1 - agenda.getFirstVisiblePosition() % 2, 0);
        for (int i = 0; i < 5; i++) {
            agenda.scrollListBy(-agenda.getHeight());
        }
        idle();
        // After the reload and the scroll back, the day header must still come before the first
        // course row.
        assertTrue(texts(agenda), texts(agenda).startsWith(agendaDay(0, time("08:15"), "Kurs")));
    }

    @Test
    public void aDateWithoutAStartTimeIsListedWithAnEmptyTime() {
        openTimetable(() -> {
            ContentValues none = new ContentValues();
            // Lesekreis gets a SQL NULL start and Tutorium the string "null". Both must be listed
            // with no time.
            none.putNull("beginn");
            resolver().update(Termin.CONTENT_URI, none, "veranstaltungid = ?", new String[] {"" + course("Lesekreis", -1, 2, 0, 0)});
            none.put("beginn", "null");
            resolver().update(Termin.CONTENT_URI, none, "veranstaltungid = ?", new String[] {"" + course("Tutorium", -1, 2, 0, 0)});
        });
        // The empty time texts are skipped by texts(), so each row reads as just name and room.
        assertEquals(agendaDay(0, "Lesekreis", "C 2101", "Tutorium", "C 2101"), texts(view(R.id.l_stpl_agenda)));
        navigate(1);
        ViewPager pager = (ViewPager) view(R.id.stpl_day_viewpager);
        // instantiateItem returns the page fragment the pager already holds for the current item.
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        assertEquals("Lesekreis|C 2101|Tutorium|C 2101", texts(page.findViewById(R.id.l_stpl_singleday)));
    }

    @Test
    public void dayPagesOpenOnTodayAndAnEmptyDayOffersCreate() {
        openTimetable(() -> course("Lesekreis", -1, 2, 0, 0));
        navigate(1);
        assertEquals(Fragment_Day.class, screen().getClass());
        ViewPager pager = (ViewPager) view(R.id.stpl_day_viewpager);
        int today = pager.getCurrentItem();
        // The pager opens on today's page, titled with AppDate.toString(2).
        assertEquals(day(0).toString(2), pager.getAdapter().getPageTitle(today));
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, today)).getView();
        assertEquals(time("08:15") + "|Lesekreis|C 2101", texts(page.findViewById(R.id.l_stpl_singleday)));

        int other = today > 0 ? -1 : 1; // yesterday, or tomorrow where the pager starts today
        pager.setCurrentItem(today + other);
        idle();
        assertEquals(day(other).toString(2), pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        // The today menu item jumps back to today's page from the neighbouring one.
        menu(R.id.menu_stundenplan_day_today);
        assertEquals(today, pager.getCurrentItem());

        // a long press on the day page deletes the course; the day then offers create
        longPress((ListView) page.findViewById(R.id.l_stpl_singleday), 0, 1);
        assertEquals(0, count(Veranstaltung.CONTENT_URI));
        assertTrue(page.findViewById(R.id.stpl_empty_create).isShown());
        tap(page.findViewById(R.id.stpl_empty_create));
        assertEquals(Fragment_Veranstaltung_EditOwn.class, screen().getClass());
    }

    @Test
    public void aLongPressOnAnotherDayPageDeletesThePressedDateOrCourse() {
        // tomorrow's page, or yesterday's where the pager ends today
        PagerAdapter_Day range = new PagerAdapter_Day(null, null);
        int other = range.getTodaysPage() + 1 < range.getCount() ? 1 : -1;
        openTimetable(() -> {
            course("Lesekreis", -1, 2, 0, 0);
            termin(course("Analysis I", 4711, 2, other, other), 2, other, other);
        });
        navigate(1);
        ViewPager pager = (ViewPager) view(R.id.stpl_day_viewpager);
        int today = pager.getCurrentItem();
        pager.setCurrentItem(today + other);
        idle();
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, today + other)).getView();
        ListView list = (ListView) page.findViewById(R.id.l_stpl_singleday);
        View todays = ((Fragment) pager.getAdapter().instantiateItem(pager, today)).getView();
        String lesekreis = time("08:15") + "|Lesekreis|C 2101";

        longPress(list, 0, 0);
        assertEquals(time("08:15") + "|Analysis I|C 2101", texts(list));
        assertEquals(lesekreis, texts(todays.findViewById(R.id.l_stpl_singleday)));
        longPress(list, 0, 1);
        assertEquals(1, count(Veranstaltung.CONTENT_URI));
        assertEquals("", texts(list));
        assertEquals(lesekreis, texts(todays.findViewById(R.id.l_stpl_singleday)));
        navigate(0);
        assertEquals(agendaDay(0, time("08:15"), "Lesekreis", "C 2101"), texts(view(R.id.l_stpl_agenda)));
    }

    @Test
    public void switchingBetweenTheViewsAndBackEndsOnTheAgenda() {
        openTimetable(() -> course("Lesekreis", -1, 2, 0, 0));
        navigate(1);
        navigate(2);
        navigate(1);
        ViewPager pager = (ViewPager) view(R.id.stpl_day_viewpager);
        // Moves three pages back from today, or to page 3 when today is among the first three, so
        // the pager has been moved before backing out.
        pager.setCurrentItem(pager.getCurrentItem() > 3 ? pager.getCurrentItem() - 3 : 3);
        idle();
        back(); // my courses
        back(); // the first day view
        // The third back leaves the day view it came from and returns to the agenda.
        back();
        assertEquals(Fragment_Agenda.class, screen().getClass());
        assertEquals(agendaDay(0, time("08:15"), "Lesekreis", "C 2101"), texts(view(R.id.l_stpl_agenda)));
    }

    @Test
    public void myCoursesCountTheirDatesAndALongPressRemovesOne() {
        openTimetable(() -> {
            termin(course("Lineare Algebra I", 4712, 3, 2, 44), 2, 4, 4);
            course("Analysis I", 4711, 1, 1, 29);
        });
        navigate(2);
        assertEquals(Fragment_MeineVeranstaltungen.class, screen().getClass());
        ListView list = (ListView) view(R.id.l_stpl_myveranstaltungen);
        assertEquals("Analysis I|Termine: 1|Lineare Algebra I|Termine: 2", texts(list));
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        assertEquals("Lineare Algebra I", text(R.id.stpl_veranstaltung_name));
        back();

        list = (ListView) view(R.id.l_stpl_myveranstaltungen);
        // Entry 0 on the first row removes Analysis I.
        longPress(list, 0, 0);
        assertEquals("Lineare Algebra I|Termine: 2", texts(list));
    }

    @Test
    public void settingsTimetableDeleteRemovesAllCourses() {
        openTimetable(() -> {
            course("Lineare Algebra I", 4712, 3, 2, 44);
            course("Analysis I", 4711, 1, 1, 29);
        });
        ListView drawer = (ListView) a.findViewById(R.id.drawer_list_add);
        // Row 0 of the second drawer list opens the settings.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        idle();
        assertEquals(Fragment_Settings.class, screen().getClass());
        ListView settings = (ListView) view(R.id.listView_settings);
        ListAdapter_Settings adapter = (ListAdapter_Settings) settings.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).isSetting() && adapter.getSetting(i).getName().equals("timetable_delete")) {
                // A null view is enough for this row's click handler. The loop clicks every
                // setting named timetable_delete.
                settings.performItemClick(null, i, i);
            }
        }
        // Both the courses and their agenda dates are gone.
        assertEquals(0, count(Veranstaltung.CONTENT_URI));
        assertEquals(0, count(Agenda.CONTENT_URI));
    }

    // Rules

    @Test
    public void eachRhythmMakesItsDatesUpToTheEndDate() {
        // Each case is rhythm, days to the end date and expected dates, with the start at day 0.
        // Weekly (1) over 28 days gives days 0, 7, 14, 21 and 28, which is 5. Over 27 days day 28
        // falls past the end, giving 4. Biweekly (3) over 28 gives days 0, 14 and 28. Rhythm 2
        // gives one date.
        int[][] cases = { // rhythm, days to the end date, dates
            {1, 28, 5}, {1, 27, 4}, {2, 28, 1}, {3, 28, 3}, {8, 42, 3}, {9, 56, 3}, {6, 6, 7}};
        StringBuilder got = new StringBuilder();
        StringBuilder want = new StringBuilder();
        for (int[] c : cases) {
            // The termin belongs to course id 0. The provider makes its dates from the termin row
            // alone.
            long termin = termin(0, c[0], 0, c[1]);
            try (Cursor e = resolver().query(Event.CONTENT_URI, null, "terminid = ?", new String[] {"" + termin}, null)) {
                got.append(c[0]).append('/').append(c[1]).append(':').append(e.getCount()).append(' ');
            }
            want.append(c[0]).append('/').append(c[1]).append(':').append(c[2]).append(' ');
        }
        // All cases go into one string, so a mismatch shows every count at once.
        assertEquals(want.toString(), got.toString());
    }

    @Test
    public void aTerminUpdatedInOneColumnKeepsItsDatesAndDeletesTellTheirOwnUri() {
        long termin = termin(0, 1, 0, 14);
        ContentValues room = new ContentValues();
        room.put("raum", "C 2102");
        // An update through the termin's own URI touches exactly one row.
        assertEquals(1, resolver().update(ContentUris.withAppendedId(Termin.CONTENT_URI, termin), room, null, null));
        String[] args = {"" + termin};
        try (Cursor e = resolver().query(Event.CONTENT_URI, null, "terminid = ?", args, null)) {
            // Weekly from day 0 to day 14 still gives its three dates after an update that changes
            // only the room.
            assertEquals(3, e.getCount());
        }

        StringBuilder told = new StringBuilder();
        for (Uri uri : new Uri[] {Termin.CONTENT_URI, Event.CONTENT_URI}) {
            // A null handler makes the observers run without a Handler. notifyForDescendants is
            // true, so a change notified on an item URI below either base URI also reaches them.
            resolver().registerContentObserver(uri, true, new ContentObserver(null) {
                @Override
                public void onChange(boolean self) {
                    told.append(uri.getLastPathSegment()).append(' ');
                }
            });
        }
        resolver().delete(Event.CONTENT_URI, "terminid = ?", args);
        resolver().delete(ContentUris.withAppendedId(Termin.CONTENT_URI, termin), null, null);
        // Each delete notifies only its own URI, once: the event delete tells "event" and the
        // termin delete tells "termin".
        assertEquals("event termin ", told.toString());
    }

    @Test
    public void aSpanOverTheSpringClockChangeCountsWholeDays() {
        TimeZone zone = TimeZone.getDefault();
        // Berlin's spring clock change makes one day in the span 23 hours long. The finally
        // restores the time zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // 21 calendar days must count as 21, not one less because of the missing hour.
            assertEquals(21, AppDate.parseAppDate("2026-03-20").delta(AppDate.parseAppDate("2026-04-10")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
