/*
 * Robolectric tests of the cafeteria part of MainActivity against the local CampusServer: the day
 * list, the day picker, a meal's details and additives, the hourly sync, and rating meals. Each
 * test opens the cafeteria through the drawer and drives it through options-menu items and
 * dialogs. It reads the list back as text through rows() and names() and compares it with the
 * fixed data in SERVED and MEALS. Expected dates come from served(), which dates a served day the
 * way the app does, so the assertions hold across a year's end. rate() posts like a phone would,
 * and the test that changes seed-b's rating writes the data's values back in finally, so the 5
 * other tests expect stays.
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.Time;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.mimetor.campusapp.mensa.Fragment_MensaDay;
import de.mimetor.campusapp.mensa.Fragment_MensaMeal;
import de.mimetor.campusapp._util.DbHelper_Mensa;
import de.mimetor.campusapp.news.Fragment_News;
import de.mimetor.campusws.CampusServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MensaTest extends AppHarness {

    /** The stand-in's served days (mensa_days.json): week (1 this week, 2 next week) and day from Monday. */
    private static final int[][] SERVED = {{1, 0}, {1, 2}, {1, 4}, {2, 1}, {2, 3}};
    /** The meals of each served day, as names() lists them. */
    private static final String[] MEALS = {
        "[null, Pizza Margherita, null, Schinkennudeln, Spaghetti Bolognese, null, Käsespätzle mit Röstzwiebeln, null, Apfelstrudel]",
        "[null, Gemüsecurry, null, Salatteller]", "[null, Spaghetti Bolognese, null, Heute nur Ausgabe 1 geöffnet]",
        "[null, Pizza Margherita, null, Gemüsecurry]", "[null, Salatteller]"};

    @Test
    public void dayViewListsTheEarliestDaysMealsByCategory() {
        MainActivity activity = openMensa();

        // the earliest served day as the app dates them: most of the year this week's Monday
        int first = earliest();
        // earliest() picks the served day with the smallest date as served() computes it, and the
        // title shows that day's weekday and dd.MM.
        assertEquals(date(SERVED[first][0], SERVED[first][1], "EEEE, dd.MM"), activity.getSupportActionBar().getTitle());
        // In names() each section header's item is null, so MEALS[0] reads: null for [Pizza],
        // Pizza Margherita, null for [Pasta], the two pasta meals, and so on, matching the rows
        // checked below.
        assertEquals(MEALS[first], names(activity));

        // the categories of this week's Monday
        monday(activity);
        ListView list = (ListView) view(activity).findViewById(R.id.listViewMensaDay);
        // Each meal row is name|student price|rating column, where "-" stands for a meal with no
        // rating. Schinkennudeln's 5 follows seed-b's gesamt value, as the sync test shows. A
        // fourth field, the side dish, appears only when its tag is visible.
        assertEquals("[Pizza]\n"
                + "Pizza Margherita|für Studenten: 3,20 Euro|-\n"
                + "[Pasta]\n"
                + "Schinkennudeln|für Studenten: 2,95 Euro|5|Tomatensoße\n"
                + "Spaghetti Bolognese|für Studenten: 2,50 Euro|3\n"
                + "[Bayerisch-Schwäbisch]\n"
                + "Käsespätzle mit Röstzwiebeln|für Studenten: 2,90 Euro|4|Beilagensalat\n"
                + "[Süß & Salzig]\n"
                + "Apfelstrudel|für Studenten: 1,20 Euro|-|Vanillesoße\n", rows(list));
        // Position 0 is the [Pizza] header and position 7 is the [Süß & Salzig] header; each
        // header's background is the drawable of its category.
        assertEquals(R.drawable.mensa_cat_pizza, background(list, 0));
        assertEquals(R.drawable.mensa_cat_salzig, background(list, 7));
        // Section headers are disabled, and rows() uses the same flag to tell them apart from
        // meals.
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals(View.GONE, view(activity).findViewById(R.id.txtMensaEmpty).getVisibility());

        activity.onBackPressed();
        settle();
        assertTrue(shown(activity) instanceof Fragment_News);
    }

    @Test
    public void withoutConnectionAndDaysTheDayViewSaysClosed() {
        // The network is cut before the app starts, so no days are fetched and the day view has
        // nothing to show.
        offline();
        MainActivity activity = openMensa();

        assertEquals("Mensa geschlossen", activity.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, view(activity).findViewById(R.id.txtMensaEmpty).getVisibility());
        assertEquals(0, ((ListView) view(activity).findViewById(R.id.listViewMensaDay)).getCount());
    }

    @Test
    public void syncRunsOncePerHourAndOnRefresh() {
        MainActivity first = openMensa();
        // The latest dialog after opening is the welcome dialog, and it is closed before the
        // picker is used.
        click(ShadowDialog.getLatestDialog(), R.id.btnWelcomeClose);
        try {
            // Schinkennudeln's rating column starts at 5, seed-b's seeded gesamt value.
            assertEquals("Schinkennudeln|für Studenten: 2,95 Euro|5|Tomatensoße", row(monday(first), 3));
            // The server now holds 2, but the app's tables keep 5 until it syncs.
            rate(8, "seed-b", 2, 2, 2, 2);

            // a later start in the hour of the last sync keeps the tables
            lastUpdate(first, hour());
            // Writing the current hour into AppData.lastUpdate makes this start look like a second
            // start in the same hour, so the old 5 stays.
            MainActivity second = reopenMensa();
            assertEquals("Schinkennudeln|für Studenten: 2,95 Euro|5|Tomatensoße", row(monday(second), 3));

            // a start in another hour syncs
            lastUpdate(second, (hour() + 1) % 24);
            // (hour() + 1) % 24 always differs from the current hour, wrapping 23 to 0, so this
            // start syncs and shows seed-b's 2.
            MainActivity third = reopenMensa();
            assertEquals("Schinkennudeln|für Studenten: 2,95 Euro|2|Tomatensoße", row(monday(third), 3));

            // the menu item syncs at once and shows the new tables
            rate(8, "seed-b", 4, 4, 4, 4);
            // The refresh item syncs without a restart; select() settles, so the sync has finished
            // before the toast and the row are read.
            select(third, R.id.action_mensa_refresh);
            assertEquals("Speiseplan wird aktualisiert …", ShadowToast.getTextOfLatestToast());
            assertEquals("Schinkennudeln|für Studenten: 2,95 Euro|4|Tomatensoße", row(monday(third), 3));

            // a start in the same hour a day later syncs too
            rate(8, "seed-b", 3, 3, 3, 3);
            // Advancing the looper by a day also moves the clock hour() reads, so the hour matches
            // but the day differs, and the next start still syncs and shows 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
            assertEquals("Schinkennudeln|für Studenten: 2,95 Euro|3|Tomatensoße", row(monday(reopenMensa()), 3));
        } finally {
            // This runs even when an assertion fails, so later tests still find Schinkennudeln at
            // 5.
            rate(8, "seed-b", 5, 5, 4, 5); // the data's rating again
        }
    }

    @Test
    public void aSyncWithARowLackingAFieldKeepsTheTables() throws IOException {
        MainActivity activity = openMensa();
        // The server's JSON files are copied to a temporary directory, so only the copy is
        // changed.
        Path data = Files.createTempDirectory("campus-ws");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(CampusServer.dataDir(), "*.json")) {
            for (Path file : files) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        // the last meal lacks its ppHg, the last served day its guest price
        lastRowWithout(data.resolve("mensa_meals.json"), "\"ppHg\": 0, ");
        lastRowWithout(data.resolve("mensa_days.json"), ", \"priceGuest\": \"3,10\"");
        // campusws.data names the copy only for this refresh; clearing it in finally keeps later
        // tests on the original files.
        System.setProperty("campusws.data", data.toString());
        try {
            select(activity, R.id.action_mensa_refresh);
        } finally {
            System.clearProperty("campusws.data");
        }
        // The 5 from before the refresh is still there, so a sync with a row lacking a field left
        // the stored tables as they were.
        assertEquals("Schinkennudeln|für Studenten: 2,95 Euro|5|Tomatensoße", row(monday(activity), 3));
    }

    @Test
    public void dayPickerMarksServedDaysAndShowsTheTappedOne() {
        MainActivity activity = openMensa();

        select(activity, R.id.action_selectday);
        Dialog picker = ShadowDialog.getLatestDialog();
        // servedMarks builds the expected marks from SERVED. With index 0 as the earliest day,
        // this week gives "S-B-B" and next week gives "-B-B-".
        assertEquals(servedMarks(1), marks(picker, R.id.mensa_dayPicker_thisWeek));
        assertEquals(servedMarks(2), marks(picker, R.id.mensa_dayPicker_nextWeek));
        // Next week's Tuesday is SERVED[3], so its meals are MEALS[3].
        pick(picker, R.id.mensa_dayPicker_nextWeek, R.id.linDi);

        assertFalse(picker.isShowing());
        assertEquals(date(2, 1, "EEEE, dd.MM"), activity.getSupportActionBar().getTitle());
        assertEquals("[null, Pizza Margherita, null, Gemüsecurry]", names(activity));
        assertEquals(View.GONE, view(activity).findViewById(R.id.txtMensaEmpty).getVisibility());

        // a day with a notice ("Hinweis") lists it and shows the notice text
        select(activity, R.id.action_selectday);
        picker = ShadowDialog.getLatestDialog();
        // Now next week's Tuesday is the selected day (S), and Thursday stays served (B).
        assertEquals("-S-B-", marks(picker, R.id.mensa_dayPicker_nextWeek));
        // This week's Friday is SERVED[2], whose last row is a notice rather than a meal, and the
        // empty text shows along with it.
        pick(picker, R.id.mensa_dayPicker_thisWeek, R.id.linFr);
        assertEquals("[null, Spaghetti Bolognese, null, Heute nur Ausgabe 1 geöffnet]", names(activity));
        assertEquals(View.VISIBLE, view(activity).findViewById(R.id.txtMensaEmpty).getVisibility());
    }

    @Test
    public void mealDetailsAndAdditives() {
        MainActivity activity = monday(openMensa());
        // Position 6 of Monday's list is Käsespätzle mit Röstzwiebeln.
        tapMeal(activity, 6);

        assertTrue(shown(activity) instanceof Fragment_MensaMeal);
        View meal = view(activity);
        // The title joins the meal's name and its side dish.
        assertEquals("Käsespätzle mit Röstzwiebeln Beilagensalat", activity.getSupportActionBar().getTitle());
        assertEquals("2,90 Euro 4,10 Euro 5,30 Euro", text(meal, R.id.txtPriceStud) + " " + text(meal, R.id.txtPriceStaff)
                + " " + text(meal, R.id.txtPriceGuest));
        assertEquals("Beilagensalat", text(meal, R.id.txtMealAdditive));
        // 3 ratings, sums: Gesamt 13, Geschmack 14, Optik 11
        assertEquals("4.3 3 Bewertungen", text(meal, R.id.txtAverage) + " " + text(meal, R.id.txtTotal));
        // Star rows are the averages cut down to whole stars. Gesamt 13 / 3 ≈ 4.33 gives 4,
        // Geschmack 14 / 3 ≈ 4.67 also gives 4, and Optik 11 / 3 ≈ 3.67 gives 3. The text 4.3 is
        // Gesamt's average to one decimal.
        assertEquals("4 4 3 4", stars(meal, R.id.linStarsGesamt) + " " + stars(meal, R.id.linGeschmackValN) + " "
                + stars(meal, R.id.linOptikValN) + " " + stars(meal, R.id.linGesamtValN));
        // a main dish whose portion is its side (ppHg) has no portion row
        assertEquals(View.GONE, meal.findViewById(R.id.linPortionValN).getVisibility());
        assertEquals(View.GONE, meal.findViewById(R.id.mensaTxtPortionGes).getVisibility());

        select(activity, R.id.action_additive);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lstMensaAdditiveDialog);
        StringBuilder additives = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no convertView builds each row fresh, so rows that would be off screen
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            additives.append(text(row, R.id.txtListAdditivesNumber)).append('=').append(text(row, R.id.txtListAdditivesName)).append(';');
        }
        assertEquals("1=mit Farbstoff;14=mit Knoblauch;v=vegetarisch;Gl=Gl;", additives.toString());
        click(dialog, R.id.btnMensaAdditiveClose);
        assertFalse(dialog.isShowing());

        // Back returns to the day; a meal without additives has no additives item
        activity.onBackPressed();
        settle();
        assertTrue(shown(activity) instanceof Fragment_MensaDay);
        tapMeal(activity, 8);
        assertEquals("Apfelstrudel Vanillesoße", activity.getSupportActionBar().getTitle());
        // menu() builds a fresh options menu from the fragments now shown, so a null item means
        // Apfelstrudel's fragment did not add it.
        assertNull(menu(activity).findItem(R.id.action_additive));
    }

    @Test
    public void ratingFlipsTheCardPostsAndReplacesTheOwnRating() {
        MainActivity activity = openMensa();
        select(activity, R.id.action_selectday);
        // This week's Wednesday is SERVED[1]. Position 1 is Gemüsecurry, whose two seeded Gesamt
        // ratings, 4 and 3, average 3.5.
        pick(ShadowDialog.getLatestDialog(), R.id.mensa_dayPicker_thisWeek, R.id.linMi);
        tapMeal(activity, 1);
        View meal = view(activity);
        View face = meal.findViewById(R.id.linBewContainer);
        // The rating card holds the summary face as its first child and the form as its second.
        View form = ((ViewGroup) meal.findViewById(R.id.cardBewertung)).getChildAt(1);
        View button = meal.findViewById(R.id.btnBewerten);
        assertEquals("Gemüsecurry 3.5 2 Bewertungen", text(meal, R.id.txtTitel) + " " + text(meal, R.id.txtAverage)
                + " " + text(meal, R.id.txtTotal));

        // Tapping the face flips the card: the face and the rating hint hide, and the form and
        // send button show.
        click(face);
        assertEquals("GONE VISIBLE VISIBLE GONE", visibilities(face, form, button, meal.findViewById(R.id.hintRate)));
        // The form starts at five stars a row, and tapping star n leaves n filled.
        click(form.findViewById(R.id.linGeschmackValN).findViewById(R.id.myStar2));
        click(form.findViewById(R.id.linOptikValN).findViewById(R.id.myStar3));
        click(form.findViewById(R.id.linPortionValN).findViewById(R.id.myStar1));
        click(form.findViewById(R.id.linGesamtValN).findViewById(R.id.myStar2));
        assertEquals(2, stars(form, R.id.linGeschmackValN));
        click(button);

        // After sending, the card flips back to its face.
        assertEquals("VISIBLE GONE GONE", visibilities(face, form, button));
        // sums with the data's two ratings: Gesamt 4+3+2, Geschmack 4+4+2, Optik 4+3+3, Portion 5+3+1
        assertEquals("3.0 3 Bewertungen", text(meal, R.id.txtAverage) + " " + text(meal, R.id.txtTotal));
        // Each star row is its sum divided by 3 and cut down. Geschmack 10 / 3 ≈ 3.33 gives 3, and
        // Portion 9 / 3 gives 3. The 3.0 is Gesamt 9 / 3.
        assertEquals("3 3 3 3", stars(meal, R.id.linGesamtValN) + " " + stars(meal, R.id.linGeschmackValN) + " "
                + stars(meal, R.id.linOptikValN) + " " + stars(meal, R.id.linPortionValN));

        // a second rating from this device replaces the first
        click(face);
        // Only Gesamt changes, to 4 + 3 + 5 = 12, and 12 / 3 = 4.0. The count stays 3 because this
        // device's earlier rating is replaced, not added.
        click(form.findViewById(R.id.linGesamtValN).findViewById(R.id.myStar5));
        click(button);
        assertEquals("4.0 3 Bewertungen", text(meal, R.id.txtAverage) + " " + text(meal, R.id.txtTotal));
    }

    @Test
    public void ratingNeedsAConnection() {
        MainActivity activity = monday(openMensa());
        tapMeal(activity, 8);
        View meal = view(activity);
        View face = meal.findViewById(R.id.linBewContainer);

        // offline() returns the active network so it can be put back below.
        NetworkInfo network = offline();
        click(face);
        // With no network the face does not flip, and a toast asks for a connection.
        assertEquals("Für diese Funktion wird eine aktive Internetverbindung benötigt", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, face.getVisibility());

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        click(face);
        // The form is already open, so cutting the network now makes the send itself fail.
        offline();
        click(meal.findViewById(R.id.btnBewerten));
        assertEquals("Keine Datenverbindung", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, face.getVisibility());
        // Apfelstrudel has no ratings, shown as "-" and a count of 0.
        assertEquals("- 0 Bewertungen", text(meal, R.id.txtAverage) + " " + text(meal, R.id.txtTotal));

        // a post the server doesn't answer leaves the summary as it was
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        click(face);
        String server = System.getProperty("campusapp.server");
        // Nothing is expected to listen on port 1 of the loopback address, so the post gets no
        // answer. The real address is restored in finally for later tests.
        System.setProperty("campusapp.server", "http://127.0.0.1:1/");
        try {
            click(meal.findViewById(R.id.btnBewerten));
        } finally {
            System.setProperty("campusapp.server", server);
        }
        assertEquals("- 0 Bewertungen", text(meal, R.id.txtAverage) + " " + text(meal, R.id.txtTotal));
    }

    @Test
    public void openingAMealShowsTheOwnRatingInTheForm() {
        MainActivity activity = openMensa();
        // rate() takes portion, optik, geschmack, gesamt, so this posts Portion 2, Optik 3,
        // Geschmack 4 and Gesamt 1 as this device's own rating of meal 7.
        rate(7, MainActivity.sDeviceID, 2, 3, 4, 1);
        select(activity, R.id.action_selectday);
        pick(ShadowDialog.getLatestDialog(), R.id.mensa_dayPicker_thisWeek, R.id.linMi);

        // Position 3 of Wednesday's list is the meal rated above. Its form shows the own values in
        // form order Geschmack, Optik, Portion, Gesamt, and the hint is hidden.
        tapMeal(activity, 3);
        View meal = view(activity);
        View form = ((ViewGroup) meal.findViewById(R.id.cardBewertung)).getChildAt(1);
        assertEquals("4 3 2 1", stars(form, R.id.linGeschmackValN) + " " + stars(form, R.id.linOptikValN) + " "
                + stars(form, R.id.linPortionValN) + " " + stars(form, R.id.linGesamtValN));
        assertEquals(View.GONE, meal.findViewById(R.id.hintRate).getVisibility());

        // no own rating: the form keeps 5 stars a row and the hint stays
        activity.onBackPressed();
        settle();
        tapMeal(activity, 1);
        meal = view(activity);
        form = ((ViewGroup) meal.findViewById(R.id.cardBewertung)).getChildAt(1);
        // Gemüsecurry has ratings from the data but none from this device.
        assertEquals("5 5", stars(form, R.id.linGeschmackValN) + " " + stars(form, R.id.linGesamtValN));
        assertEquals(View.VISIBLE, meal.findViewById(R.id.hintRate).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app and opens the cafeteria from the drawer (list 0, position 1). */
    private static MainActivity openMensa() {
        return drawerToMensa(start());
    }

    /** Starts the app again (privacy already accepted) and opens the cafeteria. */
    private static MainActivity reopenMensa() {
        // A fresh MainActivity built without start(), so the first-start steps are not repeated;
        // settle() runs its startup work before the drawer is used.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return drawerToMensa(activity);
    }

    private static MainActivity drawerToMensa(MainActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // getView builds the row only to pass it as the clicked view; position and id are both 1.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        settle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // The day, meal and news screens replace one another in content_frame, so this is
        // whichever one is current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View view(MainActivity activity) {
        return shown(activity).getView();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the network away; returns the one there was. */
    private static NetworkInfo offline() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // The shadow reports no active network until one is set again.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }

    /** Posts a rating (portion, optik, geschmack, gesamt) as the given device, as a phone would. */
    private static void rate(int meal, String device, int portion, int optik, int geschmack, int gesamt) {
        // Builds a one-element JSON array with every value as a quoted string. For meal 8 and
        // device seed-b it starts [{"meal_id":"8", and ends "device_id":"seed-b"}].
        Functions.FunctionsJSON.postJSONfromURL("ca/mensa/postrating/", String.format("[{\"meal_id\":\"%d\",\"portion\":\"%d\","
                + "\"optik\":\"%d\",\"geschmack\":\"%d\",\"gesamt\":\"%d\",\"device_id\":\"%s\"}]",
                meal, portion, optik, geschmack, gesamt, device));
    }

    /** The hour as the app reads it (android Time, on Robolectric's clock). */
    private static int hour() {
        Time time = new Time();
        // Time.setToNow reads Robolectric's clock, so idleFor in the sync test moves this hour
        // too.
        time.setToNow();
        return time.hour;
    }

    private static void lastUpdate(Context context, int hour) {
        // Sets lastUpdate in every AppData row; the value is only an hour, 0 to 23.
        new DbHelper_Mensa(context).getWritableDatabase().execSQL("UPDATE AppData SET lastUpdate = ?", new Object[] {hour});
    }

    /** Drops the last occurrence of the text (a field of the last row) from a data file. */
    private static void lastRowWithout(Path file, String field) throws IOException {
        String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // lastIndexOf returns -1 when the text is absent, and substring(0, -1) then throws, so a
        // field that is missing from the file fails the test at once.
        int at = json.lastIndexOf(field);
        Files.write(file, (json.substring(0, at) + json.substring(at + field.length())).getBytes(StandardCharsets.UTF_8));
    }

    private static void tapMeal(MainActivity activity, int position) {
        ListView list = (ListView) view(activity).findViewById(R.id.listViewMensaDay);
        // The position also serves as the row id; positions count section headers as well as
        // meals.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static void pick(Dialog picker, int week, int day) {
        click(picker.findViewById(week).findViewById(day));
    }

    /** Picks this week's Monday, the day whose meals most tests use (the day view opens on the earliest). */
    private static MainActivity monday(MainActivity activity) {
        select(activity, R.id.action_selectday);
        pick(ShadowDialog.getLatestDialog(), R.id.mensa_dayPicker_thisWeek, R.id.linMo);
        return activity;
    }

    /**
     * The served day (index in SERVED) the day view opens on: the app gives each served "dd.MM."
     * this year and shows the earliest. So while the served days reach from December into January,
     * a January day comes first, not this week's Monday.
     */
    private static int earliest() {
        int first = 0;
        for (int i = 1; i < SERVED.length; i++) {
            // isBefore is strict, so on equal dates the lower index stays.
            if (served(SERVED[i][0], SERVED[i][1]).isBefore(served(SERVED[first][0], SERVED[first][1]))) {
                first = i;
            }
        }
        return first;
    }

    /** The picker's marks of a week while the earliest day is shown: S for it, B for the other served days. */
    private static String servedMarks(int week) {
        StringBuilder b = new StringBuilder("-----");
        for (int i = 0; i < SERVED.length; i++) {
            if (SERVED[i][0] == week) {
                // For example, with index 0 as the earliest, week 1 puts S at 0 and B at 2 and 4:
                // "S-B-B".
                b.setCharAt(SERVED[i][1], i == earliest() ? 'S' : 'B');
            }
        }
        return b.toString();
    }

    /** Per weekday of the picker's week: S selected, B served (and clickable), - neither. */
    private static String marks(Dialog picker, int week) {
        StringBuilder b = new StringBuilder();
        for (int day : new int[] {R.id.linMo, R.id.linDi, R.id.linMi, R.id.linDo, R.id.linFr}) {
            View cell = picker.findViewById(week).findViewById(day);
            // Cell backgrounds are plain colours: brombeer marks the selected day and blue_ca a
            // served one.
            int color = ((ColorDrawable) cell.getBackground()).getColor();
            char mark = color == cell.getResources().getColor(R.color.brombeer) ? 'S'
                    : color == cell.getResources().getColor(R.color.blue_ca) ? 'B' : '-';
            // A selected or served cell must take clicks, and a dash cell must not.
            assertEquals(mark != '-', cell.hasOnClickListeners());
            b.append(mark);
        }
        return b.toString();
    }

    private static String row(MainActivity activity, int position) {
        // The position counts header and meal rows alike; rows() ends each row with a newline, so
        // split gives one entry per row.
        return rows((ListView) view(activity).findViewById(R.id.listViewMensaDay)).split("\n")[position];
    }

    private static String names(MainActivity activity) {
        ListAdapter adapter = ((ListView) view(activity).findViewById(R.id.listViewMensaDay)).getAdapter();
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Section headers have null items, so they appear as null in the string.
            names.add(adapter.getItem(i));
        }
        return names.toString();
    }

    /** Filled stars of a star row (star1..5 of the summary or myStar1..5 of the form). */
    private static int stars(View root, int row) {
        int filled = 0;
        // Both id sets are tried because the summary uses star1..5 and the form uses myStar1..5;
        // ids that are not in this row give null and are skipped.
        for (int id : new int[] {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5,
                R.id.myStar1, R.id.myStar2, R.id.myStar3, R.id.myStar4, R.id.myStar5}) {
            ImageView star = (ImageView) root.findViewById(row).findViewById(id);
            // A star counts as filled when its drawable was created from ic_blackberry_star.
            if (star != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_blackberry_star) {
                filled++;
            }
        }
        return filled;
    }

    private static String visibilities(View... views) {
        StringBuilder b = new StringBuilder();
        for (View v : views) {
            b.append(b.length() > 0 ? " " : "").append(v.getVisibility() == View.VISIBLE ? "VISIBLE" : v.getVisibility() == View.GONE ? "GONE" : "INVISIBLE");
        }
        return b.toString();
    }

    /** The options menu the shown fragments build. */
    private static Menu menu(MainActivity activity) {
        // A new RoboMenu on each call, filled by onCreatePanelMenu, so it holds only the items the
        // current fragments add.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private static void select(MainActivity activity, int id) {
        // findItem returns null for an item that the shown fragment does not offer.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(id));
        settle();
    }

    /** This week's (week 1) or next week's (2) Monday + day, as the app dates it: its day and month in this year. */
    private static LocalDate served(int week, int day) {
        LocalDate today = LocalDate.now();
        // Takes Monday of the current week, adds whole weeks and days, then forces the current
        // year. A next-week day that falls in January moves back to January of this year and so
        // comes before every December day.
        return today.with(DayOfWeek.MONDAY).plusDays(7 * (week - 1) + day).withYear(today.getYear());
    }

    /** That date of a served day in the given pattern. */
    private static String date(int week, int day, String pattern) {
        // Locale.ENGLISH fixes the weekday names whatever the default locale is.
        return served(week, day).format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    /** The day list as text: "[section]" rows and "name|price|average|sides" rows. */
    private static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (!adapter.isEnabled(i)) {
                // A disabled row is a section header and gives "[title]".
                b.append('[').append(text(row, R.id.txtSectionTitel)).append(']');
            } else {
                b.append(text(row, R.id.txtMealTitel)).append('|').append(text(row, R.id.txtPrice)).append('|')
                        .append(text(row, R.id.txtLarge));
                // The side dish is added only when its tag is visible, so meals without one have
                // three fields.
                if (row.findViewById(R.id.tagMensaAdditive).getVisibility() == View.VISIBLE) {
                    b.append('|').append(text(row, R.id.txtMensaAdditive));
                }
            }
            b.append('\n');
        }
        return b.toString();
    }

    private static int background(ListView list, int position) {
        View section = list.getAdapter().getView(position, null, list).findViewById(R.id.linMensaDaySection);
        // getCreatedFromResId reports which drawable resource the section background was loaded
        // from.
        return shadowOf(section.getBackground()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
