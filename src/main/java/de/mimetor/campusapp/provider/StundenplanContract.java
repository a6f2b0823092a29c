/*
 * Defines the URIs, MIME types, column names, projections, sort orders and selection strings that
 * callers hand to a ContentResolver for the tables and views declared in DbSchema. A provider
 * serving these URIs must be registered under AUTHORITY. Each nested class covers one table or
 * view: it appends its own path segment to the shared CONTENT_URI, names that source's columns,
 * and offers PROJECTION_ALL plus ready-made selections whose "?" placeholders are filled from
 * selectionArgs in order. The column strings have to match the names in DbSchema's DDL for queries
 * built from them to find their columns.
 */
package de.mimetor.campusapp.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The nested classes implement BaseColumns to inherit _ID, whose value "_id" equals
 * DbSchema.COL_ID.
 */
public final class StundenplanContract {
    /*
    the authority and selection-clause for via selected entries
     */
    public static final String                  AUTHORITY                           = "de.mimetor.campusapp.stundenplan";
    /**
     * Usable with any nested URI; the row id goes in as the single selectionArgs element.
     */
    public static final String SELECTION_ID_BASED   =   BaseColumns._ID + " = ? ";
    /*
    base-uri for Stundenplan
     */
    public static final Uri                     CONTENT_URI                         = Uri.parse(
    "content://" + AUTHORITY
    );

    /**
     * Follows the Android convention: vnd.android.cursor.dir types describe a set of rows and
     * vnd.android.cursor.item types a single row, the pair a provider's getType reports for
     * collection and item URIs.
     */
    public static final class Veranstaltungsart implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                = "vnd.android.cursor.dir/veranstaltungsart";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_VERANSTALTUNGSART_TYPE = "vnd.android.cursor.item/veranstaltungsart";

        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          = _ID + " ASC";

        /*
        columns
         */
        public static final String  _LOCALE                     = "locale";
        public static final String  _NAME                       = "name";
        public static final String  _VERANSTALTUNGSARTID        = "veranstaltungsartid";

        /*
        paths for Uris
         */
        private static final String PATH_VERANSTALTUNGSART      = "veranstaltungsart";

        /*
        Uri for Veranstaltungsart
         */
        public static final Uri     CONTENT_URI                 = Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_VERANSTALTUNGSART
        );

        /*
        projection for loader
         */
        public static final String[]    PROJECTION_ALL = {_ID, _VERANSTALTUNGSARTID, _NAME, _LOCALE};

    }

    /**
     * Mirrors the veranstaltung table; its _ID is what termin.veranstaltungid refers to.
     */
    public static final class Veranstaltung implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/veranstaltung";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_VERANSTALTUNG_TYPE  =   "vnd.android.cursor.item/veranstaltung";

        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          =   _ID + " ASC";

        /*
        columns
         */
        public static final String  _HISLSF                     =   "hislsf";
        public static final String  _NAME                       =   "name";
        public static final String  _VERANSTALTUNGSARTID        =   "veranstaltungsartid";

        /*
        paths for Uris
         */
        private static final String PATH_VERANSTALTUNG          =   "veranstaltung";

        /*
        Uri for Veranstaltung
         */
        public static final Uri     CONTENT_URI                 =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_VERANSTALTUNG
        );

        /**
         * Finds rows by hislsf value, passed as the only argument.
         */
        public static final String  SELECTION_HISLSF_BASED      =   _HISLSF + " = ?";
        /*
        projection for loader
        Veranstaltung and table are equal
         */
        public static final String[]    PROJECTION_ALL = {_ID, _HISLSF, _VERANSTALTUNGSARTID, _NAME };
    }

    /**
     * Mirrors the termin table; PROJECTION_ALL lists all eleven columns of its CREATE TABLE
     * statement.
     */
    public static final class Termin implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/termin";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_TERMIN_TYPE         =   "vnd.android.cursor.item/termin";

        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          =   _ID + " ASC";

        /*
        columns
         */
        public static final String  _BEGINN                     =   "beginn";
        public static final String  _BEGINNDATUM                =   "beginndatum";
        public static final String  _ENDE                       =   "ende";
        public static final String  _ENDEDATUM                  =   "endedatum";
        public static final String  _PERSON                     =   "person";
        public static final String  _PERSONID                   =   "personid";
        public static final String  _RAUM                       =   "raum";
        public static final String  _RAUMID                     =   "raumid";
        /**
         * Holds a rhythmus.rhythmusid value such as RHYTHM_WEEKLY (1), not a rhythmus _id.
         */
        public static final String  _RHYTHMUSID                 =   "rhythmusid";
        /**
         * Holds the _id of a Veranstaltung row.
         */
        public static final String  _VERANSTALTUNGID            =   "veranstaltungid";

        /*
        paths for Uris
         */
        private static final String PATH_TERMIN                 =   "termin";

        /*
        Uri for Termin
         */
        public static final Uri     CONTENT_URI                 =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_TERMIN
        );

        public static final String[]    PROJECTION_ALL  =
            {_ID, _VERANSTALTUNGID, _BEGINNDATUM, _ENDEDATUM, _RAUMID, _RAUM, _RHYTHMUSID, _BEGINN, _ENDE, _PERSONID, _PERSON};
    }

    /**
     * Mirrors the rhythmus table, where each rhythmusid has one row per locale.
     */
    public static final class Rhythmus implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/rhythmus";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_RHYTHMUS_TYPE       =   "vnd.android.cursor.item/rhythmus";

        /*
        columns
         */
        public static final String  _LOCALE                     =   "locale";
        public static final String  _RHYTHMUS                   =   "rhythmus";
        public static final String  _RHYTHMUSID                 =   "rhythmusid";

        /*
        default-Sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          =   _ID + " ASC";
        /**
         * Orders rhythms by id 1 to 10; together with SELECTION_LOCALE_BASED and the argument "de"
         * this gives the ten German rows in order. That selection uses LIKE, so it ignores ASCII
         * case and treats % and _ in the argument as wildcards.
         */
        public static final String  SORT_ORDER_RHYTHMUSID       =   _RHYTHMUSID + " ASC";

        /*
            selection
         */
        public static final String SELECTION_LOCALE_BASED       =   _LOCALE + " LIKE ?";

        /*
        paths for Uris
         */
        private static final String PATH_RHYTHMUS               =   "rhythmus";

        /*
        Uri for Rhythmus
         */
        public static final Uri     CONTENT_URI                 =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_RHYTHMUS
        );

        public static final String[]    PROJECTION_ALL          =
            {_ID, _RHYTHMUS, _RHYTHMUSID, _LOCALE};

        /**
         * These ids equal the rhythmusid values seeded by DbSchema.RHYTHMUS_DEFAULT_VALUES: 1 is
         * seeded as "weekly", 2 as "once", 3 as "biweekly".
         */
        public static final int RHYTHM_WEEKLY               = 1;
        public static final int RHYTHM_ONCE                 = 2;
        public static final int RHYTHM_BIWEEKLY             = 3;
        public static final int RHYTHM_EVEN_WEEKS           = 4;
        public static final int RHYTHM_ODD_WEEKS            = 5;
        public static final int RHYTHM_BLOCK                = 6;
        /**
         * Value 7 is seeded as "block course + sat".
         */
        public static final int RHYTHM_BLOCK_NO_SUNDAY      = 7;
        public static final int RHYTHM_THREE_WEEKLY         = 8;
        public static final int RHYTHM_FOUR_WEEKLY          = 9;
        /**
         * 10 is seeded as "block course without weekend"; a termin using an id without a seeded
         * rhythmus row drops out of terminextended, whose inner join needs that row.
         */
        public static final int RHYTHM_BLOCK_NO_WEEKEND     = 10;
    }

    /**
     * Reads the meineveranstaltungen view: one row per veranstaltung with at least one termin, _ID
     * being the veranstaltung's id.
     */
    public static final class MeineVeranstaltungen implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/meineveranstaltungen";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_MEINEVERANSTALTUNGEN_TYPE       =   "vnd.android.cursor.item/meineveranstaltungen";

        /*
        columns
         */
        public static final String  _ANZAHL                                 =   "anzahl";
        public static final String  _NAME                                   =   "name";

        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT                      =   _ID + " ASC";

        public static final String  SORT_ORDER_NAME                         =   _NAME + " ASC";

        /*
        path for Uris
         */
        private static final String PATH_MEINEVERANSTALTUNGEN               =   "meineveranstaltungen";

        /*
        Uri for MeineVeranstaltungen
         */
        public static final Uri     CONTENT_URI                             =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_MEINEVERANSTALTUNGEN
        );

        /**
         * _ANZAHL is the termin count the view computes per veranstaltung.
         */
        public static final String[]    PROJECTION_ALL                      =
            {_ID, _NAME, _ANZAHL};
    }

    /**
     * Reads the terminextended view, which adds name, hislsf, rhythmus text and locale to each
     * termin; _ID is the termin's id.
     */
    public static final class TerminExtended implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/terminextended";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_TERMINEXTENDED_TYPE =   "vnd.android.cursor.item/terminextended";

        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          =   _ID + " ASC";

        /*
        columns
         */
        public static final String  _BEGINN                     =   "beginn";
        public static final String  _BEGINNDATUM                =   "beginndatum";
        public static final String  _ENDE                       =   "ende";
        public static final String  _ENDEDATUM                  =   "endedatum";
        public static final String  _HISLSF                     =   "hislsf";
        public static final String  _LOCALE                     =   "locale";
        public static final String  _NAME                       =   "name";
        public static final String  _PERSON                     =   "person";
        public static final String  _PERSONID                   =   "personid";
        public static final String  _RAUM                       =   "raum";
        public static final String  _RAUMID                     =   "raumid";
        /**
         * The locale-specific rhythm text, so it differs between the "de" and "en" rows of the
         * same termin.
         */
        public static final String  _RHYTHMUS                   =   "rhythmus";
        public static final String  _RHYTHMUSID                 =   "rhythmusid";
        public static final String  _VERANSTALTUNGID            =   "veranstaltungid";

        /**
         * With only a veranstaltung id, each termin comes back once per locale, two rows each with
         * the seeded data.
         */
        public static final String  SELECTION_VERANSTALTUNGID_BASED = _VERANSTALTUNGID + " = ?";
        /**
         * The exact locale match leaves one row per termin; arguments go in the order
         * {veranstaltungId, locale}, e.g. {"12", "en"}.
         */
        public static final String  SELECTION_VERANSTALTUNGID_LOCALE_BASED = _VERANSTALTUNGID + " = ? AND " + _LOCALE + " = ?";

        /*
        path for Uris
         */
        private static final String PATH_TERMINEXTENED          =   "terminextended";

        /*
        Uri for TerminExtended
         */
        public static final Uri     CONTENT_URI                 =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_TERMINEXTENED
        );

        /**
         * The same fifteen columns the view selects, in a different order, so cursor values are
         * best read by column name rather than by the view's column position.
         */
        public static final String[]    PROJECTION_ALL
            = {_ID, _NAME, _VERANSTALTUNGID, _HISLSF, _BEGINNDATUM, _ENDEDATUM, _RAUMID, _RAUM, _RHYTHMUSID, _RHYTHMUS,
            _LOCALE, _BEGINN, _ENDE, _PERSONID, _PERSON};
    }

    /**
     * Mirrors the event table: one dated occurrence per row, tied to a termin by _TERMINID.
     */
    public static final class Event implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/event";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_EVENT_TYPE          =   "vnd.android.cursor.item/event";
        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          =   _ID + " ASC";

        /*
        columns
         */
        public static final String  _DATUM                      =   "datum";
        public static final String  _TERMINID                   =   "terminid";

        /**
         * Selects every occurrence of one termin; the argument is that termin's _id.
         */
        public static final String  SELECTION_TERMINID_BASED    =   _TERMINID + " = ?";

        /*
        path for Uris
         */
        private static final String PATH_EVENT                  =   "event";

        /*
        Uri for Event
         */
        public static final Uri     CONTENT_URI                 =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_EVENT
        );


        public static final String[]    PROJECTION_ALL
            = {_ID, _TERMINID, _DATUM};
    }

    /**
     * Reads the days view, which unions the latest and the earliest event datum into at most two
     * rows.
     */
    public static final class Days implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/days";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_DAYS_TYPE           =   "vnd.android.cursor.item/days";


        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          =   "datum ASC";

        /**
         * With the default ascending sort the first row holds the earliest date and the last row
         * the latest; when both rows are identical the UNION leaves only one.
         */
        public static final String  _DATUM                      =   "datum";


        /*
        path for Uris
         */
        private static final String PATH_DAYS                   =   "days";

        /*
        Uri for Days
         */
        public static final Uri     CONTENT_URI                 =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_DAYS
        );
        public static final String[]    PROJECTION_ALL
            = {_ID, _DATUM};
    }

    /**
     * Reads the agenda view, one row per event with its veranstaltung's name, times, room and
     * date; the default sort orders by date, then start time, both compared as text.
     */
    public static final class Agenda implements BaseColumns {
        /*
        the content-type for collection
         */
        public static final String  CONTENT_TYPE                =   "vnd.android.cursor.dir/agenda";

        /*
        the content-type for single item
         */
        public static final String  CONTENT_AGENDA_TYPE         =   "vnd.android.cursor.item/agenda";

        /*
        default-sortorder
         */
        public static final String  SORT_ORDER_DEFAULT          =   "datum ASC, beginn ASC";

        public static final String  _NAME                       =   "name";
        public static final String  _BEGINN                     =   "beginn";
        public static final String  _ENDE                       =   "ende";
        public static final String  _DATUM                      =   "datum";
        public static final String  _RAUM                       =   "raum";
        /**
         * The event's own _id and the only per-row unique column here, since _ID repeats for every
         * event of the same veranstaltung.
         */
        public static final String  _EVENTID                    =   "event_id";

        /**
         * Selects one day; the argument must be written exactly as datum is stored.
         */
        public static final String  SELECTION_DATE_BASED        =   _DATUM + " = ?";
        /**
         * Half-open range: datum at or after the first argument and before the second, so a start
         * date and the date 14 days later give two full weeks without the end day.
         */
        public static final String  SELECTION_TWOWEEK_BASED     =   _DATUM + " >= ? AND " + _DATUM + " < ?";
        /**
         * Same clause text as SELECTION_TWOWEEK_BASED; the window length comes only from the
         * arguments, e.g. a start date and the date 28 days later.
         */
        public static final String  SELECTION_FOURWEEKS_ONLY    =   _DATUM + " >= ? AND " + _DATUM + " < ?";

        /*
        path for Uris
         */
        private static final String PATH_AGENDA                   =   "agenda";

        /*
        Uri for Agenda
         */
        public static final Uri     CONTENT_URI                 =   Uri.withAppendedPath(
                StundenplanContract.CONTENT_URI,
                PATH_AGENDA
        );

        public static final String[]    PROJECTION_ALL
            = {_ID, _NAME, _BEGINN, _ENDE, _DATUM, _RAUM, _EVENTID};

    }
}
