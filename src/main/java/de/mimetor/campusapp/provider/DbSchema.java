/*
 * Collects, as interface constants, the SQL that creates and drops the SQLite tables and views of
 * stundenplan.db, the statements that add foreign-key columns, and the rows that seed the rhythmus
 * table. Tables link by id columns: termin.veranstaltungid to veranstaltung._id, termin.rhythmusid
 * to rhythmus.rhythmusid, and event.terminid to termin._id. Every view joins along those links, so
 * the tables must exist before any view is created. All create statements use IF NOT EXISTS and
 * all drop statements use IF EXISTS, so each one can run again without failing on an object that
 * is already there or already gone.
 */
package de.mimetor.campusapp.provider;

/**
 * Fields in an interface are implicitly public static final, so any class implementing DbSchema
 * can use these names unqualified.
 */
public interface DbSchema {

    /* database */
    String  DB_NAME                                 = "stundenplan.db";

    /* columns */
    String  COL_ID                                  = "_id";
    
    /* tables */
    String  TABLE_VERANSTALTUNGSART                 = "veranstaltungsart";
    String  TABLE_VERANSTALTUNG                     = "veranstaltung";
    String  TABLE_TERMIN                            = "termin";
    String  TABLE_RHYTHMUS                          = "rhythmus";
    /**
     * Each event row carries one datum and points at a termin through terminid; the agenda, day
     * and days views read from it.
     */
    String  TABLE_EVENT                             = "event";
    
    /* views */
    String  VIEW_MEINEVERANSTALTUNGEN               = "meineveranstaltungen";
    String  VIEW_TERMINEXTENDED                     = "terminextended";
    String  VIEW_DAYS                               = "days";
    String  VIEW_AGENDA                             = "agenda";
    
    /*
        create tables
    */

    final String DDL_CREATE_TABLE_VERANSTALTUNG     =
            "CREATE TABLE IF NOT EXISTS " +
            TABLE_VERANSTALTUNG  +
            " (" +
                COL_ID                                      + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "hislsf" + " INTEGER, " +
                "veranstaltungsartid" + " INTEGER, " +
                "name" + " TEXT" +
            ")";


    /**
     * beginn, ende, beginndatum and endedatum are TEXT, so any ordering or MIN/MAX on such values
     * compares strings, which follows time order only for a sortable format such as
     * year-month-day.
     */
    final String DDL_CREATE_TABLE_TERMIN            =
            "CREATE TABLE IF NOT EXISTS " +
            TABLE_TERMIN    +
            " (" +
            COL_ID                                      + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "veranstaltungid"           + " INTEGER, " +
            "raumid"                + " INTEGER, " +
            "raum" + " TEXT, " +
            "rhythmusid"             + " INTEGER, " +
            "beginn" + " TEXT, " +
            "ende" + " TEXT, " +
            "beginndatum" + " TEXT, " +
            "endedatum" + " TEXT, " +
            "personid"          + " INTEGER, " +
            "person" + " TEXT" +
            ")";

    /**
     * Rows carry a locale column, so the same id can be stored once per language, as with
     * rhythmus.
     */
    final String DDL_CREATE_TABLE_VERANSTALTUNGSART =
            "CREATE TABLE IF NOT EXISTS " +
            TABLE_VERANSTALTUNGSART +
            "(" +
                COL_ID                                      + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "veranstaltungartid"                        + " INTEGER, " +
                "name" + " TEXT, " +
                "locale" + " TEXT" +
            ")";

    /**
     * The rhythmusid column, not _id, is what termin.rhythmusid joins against, and each value
     * repeats once per locale in the seeded rows.
     */
    final String DDL_CREATE_TABLE_RHYTHMUS      =
            "CREATE TABLE IF NOT EXISTS " +
            TABLE_RHYTHMUS +
            " (" +
                COL_ID                                      + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "rhythmusid" + " INTEGER, " +
                "rhythmus" + " TEXT, " +
                "locale" + " TEXT" +
            ")";

    /**
     * One row per dated occurrence of a termin.
     */
    final String DDL_CREATE_TABLE_EVENT         =
            "CREATE TABLE IF NOT EXISTS " +
            TABLE_EVENT +
            " (" +
                COL_ID                                      + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "terminid" + " INTEGER, " +
                "datum" + " TEXT" +
            ")";

    /*
        drop tables
     */

    final String DDL_DROP_TABLE_VERANSTALTUNG       =
            "DROP TABLE IF EXISTS " +
            TABLE_VERANSTALTUNG;

    /**
     * IF EXISTS lets each drop succeed whether or not the object was ever created.
     */
    final String DDL_DROP_TABLE_TERMIN              =
            "DROP TABLE IF EXISTS " +
            TABLE_TERMIN;

    final String DDL_DROP_TABLE_VERANSTALTUNGSART   =
            "DROP TABLE IF EXISTS " +
            TABLE_VERANSTALTUNGSART;

    final String DDL_DROP_TABLE_RHYTHMUS            =
            "DROP TABLE IF EXISTS " +
            TABLE_RHYTHMUS;

    final String DDL_DROP_TABLE_EVENT               =
            "DROP TABLE IF EXISTS " +
            TABLE_EVENT;

    /*
        create views
     */

    final String DDL_CREATE_VIEW_DAYS               =
            "CREATE VIEW IF NOT EXISTS " +
            VIEW_DAYS + " AS " +
            "SELECT " + COL_ID +
            ", MAX(datum) AS datum FROM " +
            TABLE_EVENT + " UNION " +
            "SELECT " + COL_ID +
            ", MIN(datum) AS datum FROM " +
            TABLE_EVENT;

    /**
     * Counts termin rows per veranstaltung as anzahl; the inner join leaves out any veranstaltung
     * without a termin rather than listing it with 0. "name" needs no table prefix because only
     * veranstaltung has that column among the joined tables.
     */
    final String DDL_CREATE_VIEW_MEINEVERANSTALTUNGEN   =
            "CREATE VIEW IF NOT EXISTS " +
            VIEW_MEINEVERANSTALTUNGEN + " AS " +
            "SELECT " +
            TABLE_VERANSTALTUNG + "." + COL_ID + ", " +
            "name" + ", " +
            "COUNT(" + TABLE_TERMIN + "." + COL_ID + ") AS 'anzahl'" +
            " FROM " + TABLE_VERANSTALTUNG + ", " + TABLE_TERMIN +
            " WHERE " + TABLE_TERMIN + ".veranstaltungid = " + TABLE_VERANSTALTUNG + "." + COL_ID +
            " GROUP BY " + TABLE_VERANSTALTUNG + "." + COL_ID;

    /**
     * Unqualified columns must occur in exactly one of the three joined tables; rhythmusid is
     * qualified because termin and rhythmus both have it. Since rhythmus holds one row per locale
     * for each id, every termin appears once per locale, twice with the seeded de and en rows, and
     * a termin whose rhythmusid has no rhythmus row is dropped.
     */
    final String DDL_CREATE_VIEW_TERMINEXTENDED         =
            "CREATE VIEW IF NOT EXISTS " +
            VIEW_TERMINEXTENDED + " AS " +
            "SELECT " +
            TABLE_TERMIN + "." + COL_ID + ", " +
            "veranstaltungid" + ", " + "name" + ", " + "hislsf" + ", " +
            "raumid" + ", " + "raum" + ", " + "rhythmus" + ", " + TABLE_RHYTHMUS+ "." + "rhythmusid" + ", " +
            "beginn" + ", " + "beginndatum" + ", " + "ende" + ", " + "endedatum" + ", " +
            "person" + ", " + "personid" + ", " + "locale" +
            " FROM " + TABLE_VERANSTALTUNG + ", " + TABLE_TERMIN + ", " + TABLE_RHYTHMUS +
            " WHERE " + TABLE_TERMIN + ".veranstaltungid = " + TABLE_VERANSTALTUNG + "." + COL_ID +
            " AND " + TABLE_TERMIN + ".rhythmusid = " + TABLE_RHYTHMUS + "." + "rhythmusid";

    /**
     * Yields one row per event; _id here is the veranstaltung id, and event._id is renamed
     * event_id so the two _id columns do not clash.
     */
    final String DDL_CREATE_VIEW_AGENDA                 =
            "CREATE VIEW IF NOT EXISTS " +
            VIEW_AGENDA + " AS " +
            "SELECT " +
            TABLE_VERANSTALTUNG + "." + COL_ID + ", " +
            "name" + ", " + "beginn" + ", " +
            "ende" + ", " + "datum" + ", " + "raum" + ", " +
            TABLE_EVENT + "." + COL_ID + " AS event_id" +
            " FROM " + TABLE_EVENT + ", " + TABLE_TERMIN + ", " + TABLE_VERANSTALTUNG +
            " WHERE " + TABLE_EVENT + "." + "terminid" + " = " + TABLE_TERMIN + "." + COL_ID +
            " AND " + TABLE_TERMIN + "." + "veranstaltungid" + " = " + TABLE_VERANSTALTUNG + "." + COL_ID;

    /**
     * Same join and columns as agenda without event_id; its name "day" is written inline, and
     * DDL_DROP_VIEW_DAY must use the same literal.
     */
    final String DDL_CREATE_VIEW_DAY    =
            "CREATE VIEW IF NOT EXISTS " +
            "day" + " AS " +
            "SELECT " + TABLE_VERANSTALTUNG + "." + COL_ID + ", " + "name" + ", " +
            "beginn" + ", " + "ende" + ", " +
            "datum" + ", " + "raum" +
            " FROM " + TABLE_EVENT + ", " + TABLE_TERMIN + ", " + TABLE_VERANSTALTUNG +
            " WHERE " + TABLE_EVENT + "." + "terminid" + " = " + TABLE_TERMIN + "." + COL_ID +
            " AND " + TABLE_TERMIN + "." + "veranstaltungid" + " = " + TABLE_VERANSTALTUNG + "." + COL_ID;

    /*
        drop views
     */

    final String DDL_DROP_VIEW_DAYS                     =
            "DROP VIEW IF EXISTS " +
            VIEW_DAYS;

    final String DDL_DROP_VIEW_MEINEVERANSTALTUNGEN     =
            "DROP VIEW IF EXISTS " +
            VIEW_MEINEVERANSTALTUNGEN;

    final String DDL_DROP_VIEW_TERMINEXTENDED           =
            "DROP VIEW IF EXISTS " +
            VIEW_TERMINEXTENDED;

    final String DDL_DROP_VIEW_AGENDA                   =
            "DROP VIEW IF EXISTS " +
            VIEW_AGENDA;

    final String DDL_DROP_VIEW_DAY =
            "DROP VIEW IF EXISTS " +
            "day";


    /*
        foreign key references
     */

    final String DDL_CREATE_REFERENCES_TERMIN           =
            "ALTER TABLE " +
            TABLE_TERMIN +
            " ADD " +
            "fk_veranstaltung_id" +
            " REFERENCES " +
            TABLE_VERANSTALTUNG +
            " (" + COL_ID + ")" +
            " ON DELETE CASCADE";

    /**
     * ALTER TABLE ADD creates a new column (fk_termin_id, like fk_veranstaltung_id on termin)
     * carrying the foreign key, so ON DELETE CASCADE follows values stored in that column rather
     * than in terminid, and SQLite enforces it only when foreign keys are enabled on the
     * connection.
     */
    final String DDL_CREATE_REFERENCES_EVENT            =
            "ALTER TABLE " +
            TABLE_EVENT +
            " ADD " +
            "fk_termin_id" +
            " REFERENCES " +
            TABLE_TERMIN +
            " (" + COL_ID + ")" +
            " ON DELETE CASCADE";

    /*
        default values
     */

    final String DDL_RHYTHMUS_DEFAULT_VALUES            =
            "INSERT INTO " + TABLE_RHYTHMUS + " (" + "rhythmus" + ", " + "rhythmusid" + ", " + "locale" + ") VALUES (?, ?, ?)";

    /**
     * Each row is {rhythmus, rhythmusid, locale}, the placeholder order of
     * DDL_RHYTHMUS_DEFAULT_VALUES; ids 1 to 10 each appear once for "de" and once for "en", 20
     * rows in all, matching the RHYTHM_ constants in StundenplanContract.Rhythmus. The id strings
     * are stored as integers through SQLite's INTEGER column affinity.
     */
    final String[][] RHYTHMUS_DEFAULT_VALUES               =   {
        {"wöchentlich", "1", "de"},
        {"weekly", "1", "en"},
        {"Einzeltermin", "2", "de"},
        {"once", "2", "en"},
        {"14-täglich", "3", "de"},
        {"biweekly", "3", "en"},
        {"gerade Woche", "4", "de"},
        {"even weeks", "4", "en"},
        {"ungerade Woche", "5", "de"},
        {"odd weeks", "5", "en"},
        {"Blockveranstaltung + Sa und So", "6", "de"},
        {"block course + sat and sun", "6", "en"},
        {"Blockveranstaltung + Sa", "7", "de"},
        {"block course + sat", "7", "en"},
        {"dreiwöchentlich", "8", "de"},
        {"threeweekly", "8", "en"},
        {"vierwöchentlich", "9", "de"},
        {"fourweekly", "9", "en"},
        {"Blockveranstaltung ohne Sa und So", "10", "de"},
        {"block course without weekend", "10", "en"},
    };


}
