/*
 * Serves the timetable database to content resolvers, mapping each URI to a table or view through
 * URI_MATCHER. Reads reach any of the tables and views, while insert, update and delete accept
 * only veranstaltung, termin and event. Writing a termin also writes its event rows: insert and
 * update expand its begin date, end date and rhythm into single dates via firstDate and nextDate,
 * and update first deletes the old ones. Change notifications go out per call, except while
 * applyBatch runs on the same thread; in that case one notification for the whole authority
 * follows a successful transaction.
 */
package de.mimetor.campusapp.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import de.mimetor.campusapp.provider.StundenplanContract.Rhythmus;
import de.mimetor.campusapp.stundenplan.AppDate;

import java.util.ArrayList;

public class StundenplanProvider extends ContentProvider {

	private static final UriMatcher URI_MATCHER;
	private static final int VERANSTALTUNG_LIST = 1;
	private static final int VERANSTALTUNG_ID = 2;
	private static final int TERMIN_LIST = 3;
	private static final int TERMIN_ID = 4;
	private static final int EVENT_LIST = 5;
	private static final int EVENT_ID = 6;
	private static final int AGENDA_LIST = 7;
	private static final int AGENDA_ID = 8;
	private static final int RHYTHMUS_LIST = 9;
	private static final int RHYTHMUS_ID = 10;
	private static final int MEINEVERANSTALTUNGEN_LIST = 11;
	private static final int MEINEVERANSTALTUNGEN_ID = 12;
	private static final int TERMINEXTENDED_LIST = 13;
	private static final int TERMINEXTENDED_ID = 14;
	private static final int DAYS_LIST = 15;
	private static final int DAYS_ID = 16;

	static {
		// Each list path is paired with a /# item path. Since # matches only digits,
		// getLastPathSegment on an item match is a number.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "veranstaltung", VERANSTALTUNG_LIST);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "veranstaltung/#", VERANSTALTUNG_ID);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "termin", TERMIN_LIST);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "termin/#", TERMIN_ID);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "event", EVENT_LIST);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "event/#", EVENT_ID);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "agenda", AGENDA_LIST);
		URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "agenda/#", AGENDA_ID);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "rhythmus", RHYTHMUS_LIST);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "rhythmus/#", RHYTHMUS_ID);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "meineveranstaltungen", MEINEVERANSTALTUNGEN_LIST);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "meineveranstaltungen/#", MEINEVERANSTALTUNGEN_ID);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "terminextended", TERMINEXTENDED_LIST);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "terminextended/#", TERMINEXTENDED_ID);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "days", DAYS_LIST);
        URI_MATCHER.addURI(StundenplanContract.AUTHORITY, "days/#", DAYS_ID);
	}
	
	private StundenplanOpenHelper mHelper = null;
	/**
	 * Set only inside applyBatch. A provider can be called from several binder threads at once, so
	 * a ThreadLocal keeps one thread's batch from muting another thread's single calls.
	 */
	private final ThreadLocal<Boolean> mIsInBatchMode = new ThreadLocal<Boolean>();

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		final SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentProviderResult[] retResult;
		mIsInBatchMode.set(true);
		// All operations share one transaction, because super.applyBatch calls insert, update and
		// delete on this provider. If any of them throws, setTransactionSuccessful is skipped and
		// endTransaction rolls every change back, generated events included.
		db.beginTransaction();
		try {
			retResult = super.applyBatch(operations);
			db.setTransactionSuccessful();
			// Sent inside the try, so a failed batch notifies no one. The authority-wide URI
			// stands in for all the per-call notifications muted during the batch.
			getContext().getContentResolver().notifyChange(StundenplanContract.CONTENT_URI, null);
		} finally {
			// Cleared even on failure, or later calls on this thread would stay silent.
			mIsInBatchMode.remove();
			db.endTransaction();
		}
		return retResult;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mHelper.getWritableDatabase();
		final int delCount;
		// List URIs pass selection straight through, so a null selection removes every row of the
		// table. Only the table named by the URI is touched here.
		switch (URI_MATCHER.match(uri)) {
			case VERANSTALTUNG_LIST:
				delCount = db.delete("veranstaltung", selection, selectionArgs);
				break;
			case VERANSTALTUNG_ID:
				// UriMatcher matched this segment with #, so it is numeric. A caller's selection
				// is appended in parentheses with AND, so an OR in it stays within this id.
				final String vidStr = uri.getLastPathSegment();
				String where = "_id = " + vidStr;
				if(!TextUtils.isEmpty(selection)) {
					where += " AND (" + selection + ")";
				}
				delCount = db.delete("veranstaltung", where, selectionArgs);
				break;
			case TERMIN_LIST:
				delCount = db.delete("termin", selection, selectionArgs);
				break;
			case TERMIN_ID:
				final String tidStr = uri.getLastPathSegment();
				where = "_id = " + tidStr;
				if(!TextUtils.isEmpty(selection)) {
					where += " AND (" + selection + ")";
				}
				delCount = db.delete("termin", where, selectionArgs);
				break;
			case EVENT_LIST:
				delCount = db.delete("event", selection, selectionArgs);
				break;
			case EVENT_ID:
				final String eidStr = uri.getLastPathSegment();
				where = "_id = " + eidStr;
				if(!TextUtils.isEmpty(selection)) {
					where += " AND (" + selection + ")";
				}
				delCount = db.delete("event", where, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers of the request URI are told, and those of the Veranstaltung URI, which the
		// timetable lists watch, whatever table was hit.
		if (delCount > 0 && !isInBatchMode()) {
			getContext().getContentResolver().notifyChange(uri, null);
			getContext().getContentResolver().notifyChange(StundenplanContract.Veranstaltung.CONTENT_URI, null);
		}
		return delCount;
	}

	// Erster Termin passend zum Rhythmus, ab dem Beginndatum
	private AppDate firstDate(AppDate beginn, int rhythmus) {
        // The six fixed-step rhythms start on beginn itself; only the parity and block rhythms may
        // move the start forward. An unknown rhythm code returns null, so insertEvent writes no
        // events.
        AppDate clone = beginn.clone();
		if(rhythmus == Rhythmus.RHYTHM_WEEKLY ||
				rhythmus == Rhythmus.RHYTHM_ONCE ||
				rhythmus == Rhythmus.RHYTHM_BIWEEKLY ||
				rhythmus == Rhythmus.RHYTHM_BLOCK ||
				rhythmus == Rhythmus.RHYTHM_THREE_WEEKLY ||
				rhythmus == Rhythmus.RHYTHM_FOUR_WEEKLY) {
			return clone;
		} else if (rhythmus == Rhythmus.RHYTHM_EVEN_WEEKS) {
			// Example: a beginn in odd week 13 with RHYTHM_EVEN_WEEKS gives the same weekday in
			// week 14. nextDate then adds two weeks at a time, which keeps the parity.
			if(!clone.isEvenWeek()) {
				clone = clone.addWeek(1);
				return clone;
			} else {
				return clone;
			}
		} else if (rhythmus == Rhythmus.RHYTHM_ODD_WEEKS) {
            if(clone.isEvenWeek()) {
                clone = clone.addWeek(1);
                return clone;
            } else {
                return clone;
            }
		} else if (rhythmus == Rhythmus.RHYTHM_BLOCK_NO_SUNDAY) {
            if(clone.isSunday()) {
                clone = clone.addDay(1);
                return clone;
            } else {
                return clone;
            }
		} else if (rhythmus == Rhythmus.RHYTHM_BLOCK_NO_WEEKEND) {
            if(clone.isWeekend()) {
                // Sunday needs only one day to reach Monday.
                if(clone.isSunday()) {
                    clone = clone.addDay(1);
                } else {
                    clone = clone.addDay(2); // Samstag-> Montag
                }
                return clone;
            } else {
                return clone;
            }
		} else {
            return null;
        }
	}
	
	@Override
	public String getType(Uri uri) {
        // Only the three writable tables and rhythmus have MIME types. agenda,
        // meineveranstaltungen, terminextended and days URIs throw here even though query serves
        // them.
        String type;
		switch (URI_MATCHER.match(uri)) {
			case VERANSTALTUNG_LIST:
				type = "vnd.android.cursor.dir/veranstaltung";
				break;
			case VERANSTALTUNG_ID:
				type = "vnd.android.cursor.item/veranstaltung";
				break;
			case TERMIN_LIST:
				type = "vnd.android.cursor.dir/termin";
				break;
			case TERMIN_ID:
				type = "vnd.android.cursor.item/termin";
				break;
			case EVENT_LIST:
				type = "vnd.android.cursor.dir/event";
				break;
			case EVENT_ID:
				type = "vnd.android.cursor.item/event";
				break;
            case RHYTHMUS_LIST:
                type = "vnd.android.cursor.dir/rhythmus";
                break;
            case RHYTHMUS_ID:
                type = "vnd.android.cursor.item/rhythmus";
                break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return type;
	}
	
	private Uri getUriForId(long id, Uri uri) {
		// db.insert returns -1 when the row could not be stored, so any id below 1 becomes an
		// SQLException. Inside applyBatch, that exception also aborts the whole batch.
		if (id > 0) {
			Uri itemUri = ContentUris.withAppendedId(uri, id);
			// notifiziere Observer über Datenbankeintrag, nur wenn nicht im Batch-Mode
			if (!isInBatchMode()) {
				getContext().getContentResolver().notifyChange(itemUri, null);
			}
			return itemUri;
		}
		throw new SQLException("Problem while inserting into uri: " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = mHelper.getWritableDatabase();
		final long id;
		Uri item;
		// Only list URIs accept inserts; an item URI such as termin/5 falls to the default case.
		switch (URI_MATCHER.match(uri)) {
			case VERANSTALTUNG_LIST:
				id = db.insert("veranstaltung", null, values);
				item = getUriForId(id, uri);
				break;
			case TERMIN_LIST:
				id = db.insert("termin", null, values);
				// getUriForId throws if the insert failed, so events are made only for a stored
				// termin. Each date of the new termin becomes an event row. They go through
				// insert(), so each one notifies unless in batch mode.
				item = getUriForId(id, uri);
				insertEvent(id, values);
				break;
			case EVENT_LIST:
				id = db.insert("event", null, values);
				item = getUriForId(id, uri);
				break;
			default:
				throw new IllegalArgumentException(
						"Unsupported URI for insertion: " + uri);
		}
		return item;
	}

    /**
     * Expands one termin into event rows. The termin values must hold rhythmusid, beginndatum and
     * endedatum, and a missing rhythmusid fails on unboxing with a NullPointerException. Example:
     * weekly, with beginndatum on a Monday and endedatum two Mondays later, gives three events. A
     * date equal to ende compares as 0 and is kept, and the fourth Monday compares above ende and
     * ends the loop.
     */
    private void insertEvent(long id, ContentValues termin) {
        // Insert Event
        int rhythmusid = termin.getAsInteger("rhythmusid");
        AppDate beginn = AppDate.parseAppDate(termin.getAsString("beginndatum"));
        AppDate ende = AppDate.parseAppDate(termin.getAsString("endedatum"));
        ContentValues values = new ContentValues();
        // One ContentValues is reused: terminid stays fixed and datum is overwritten on each pass
        // before the row is inserted.
        values.put("terminid", id);
        AppDate current = firstDate(beginn, rhythmusid);
        // firstDate's result is always inserted. The loop ends when nextDate returns null or a
        // date after ende.
        while (current != null) {
            values.put("datum", current.toString());
            insert(StundenplanContract.Event.CONTENT_URI, values);
            current = nextDate(current, ende, rhythmusid);
            if (current != null && current.compareTo(ende) > 0) {
                current = null;
            }
        }
    }

    private boolean isInBatchMode() {
		// get() returns null on a thread that never entered applyBatch, and the null check avoids
		// unboxing it.
		return mIsInBatchMode.get() != null && mIsInBatchMode.get();
	}
	
	private AppDate nextDate(AppDate jetzt, AppDate ende, int rhythmus) {
        AppDate clone = jetzt.clone();
        // A date already past ende ends the series. Otherwise the step depends only on the rhythm
        // code.
        if(clone.compareTo(ende) > 0) {
            return null;
        } else if (rhythmus == Rhythmus.RHYTHM_WEEKLY) {
			clone = clone.addWeek(1);
            return clone;
		} else if (rhythmus == Rhythmus.RHYTHM_ONCE) {
			return null;
		} else if (rhythmus == Rhythmus.RHYTHM_BIWEEKLY || rhythmus == Rhythmus.RHYTHM_EVEN_WEEKS || rhythmus == Rhythmus.RHYTHM_ODD_WEEKS) {
			clone = clone.addWeek(2);
            return clone;
		} else if (rhythmus == Rhythmus.RHYTHM_BLOCK) {
            clone = clone.addDay(1);
            return clone;
		} else if (rhythmus == Rhythmus.RHYTHM_THREE_WEEKLY) {
            clone = clone.addWeek(3);
            return clone;
		} else if (rhythmus == Rhythmus.RHYTHM_FOUR_WEEKLY) {
            clone = clone.addWeek(4);
            return clone;
		} else if (rhythmus == Rhythmus.RHYTHM_BLOCK_NO_SUNDAY) {
            // Steps at least one day, then keeps stepping a day at a time while the date is a
            // Sunday.
            do {
                clone.addDay(1);
            } while(clone.isSunday());
            return clone;
		} else if (rhythmus == Rhythmus.RHYTHM_BLOCK_NO_WEEKEND) {
            // Steps at least one day, then keeps stepping a day at a time while the date falls on
            // a weekend.
            do {
                clone.addDay(1);
            } while(clone.isWeekend());
            return clone;
		} else {
			return null;
		}
	}
	
	@Override
	public boolean onCreate() {
		// Only builds the helper. SQLiteOpenHelper opens or creates the file on the first
		// getReadableDatabase or getWritableDatabase call, so schema work happens on the first
		// query or write, not at provider start.
		mHelper = new StundenplanOpenHelper(getContext());
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		boolean useAuthorityUri = false;
		
		// Item URIs add _id = segment through appendWhere, and SQLiteQueryBuilder ANDs that with
		// the caller's selection. What _id means follows each view: agenda/5 returns every event
		// of veranstaltung 5, while days/5 filters by event id. List URIs get a default sort
		// order; item URIs keep the caller's, which may be null.
		switch (URI_MATCHER.match(uri)) {
			case VERANSTALTUNG_LIST:
				builder.setTables("veranstaltung");
				if(TextUtils.isEmpty(sortOrder)) {
					sortOrder = "_id ASC";
				}
				break;
			case VERANSTALTUNG_ID:
				builder.setTables("veranstaltung");
				builder.appendWhere("_id = " + uri.getLastPathSegment());
				break;
			case TERMIN_LIST:
				builder.setTables("termin");
				if(TextUtils.isEmpty(sortOrder)) {
					sortOrder = "_id ASC";
				}
				break;
			case TERMIN_ID:
				builder.setTables("termin");
				builder.appendWhere("_id = " + uri.getLastPathSegment());
				break;
			case EVENT_LIST:
				builder.setTables("event");
				if(TextUtils.isEmpty(sortOrder)) {
					sortOrder = "_id ASC";
				}
				break;
			case EVENT_ID:
				builder.setTables("event");
				builder.appendWhere("_id = " + uri.getLastPathSegment());
				break;
			case AGENDA_LIST:
				builder.setTables("agenda");
				if(TextUtils.isEmpty(sortOrder)) {
					sortOrder = "datum ASC, beginn ASC";
				}
				break;
			case AGENDA_ID:
				builder.setTables("agenda");
				builder.appendWhere("_id = " + uri.getLastPathSegment());
				break;
            case RHYTHMUS_LIST:
                builder.setTables("rhythmus");
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case RHYTHMUS_ID:
                builder.setTables("rhythmus");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case MEINEVERANSTALTUNGEN_LIST:
                builder.setTables("meineveranstaltungen");
                if(TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case MEINEVERANSTALTUNGEN_ID:
                builder.setTables("meineveranstaltungen");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            case TERMINEXTENDED_LIST:
                builder.setTables("terminextended");
                if(TextUtils.isEmpty(sortOrder)) {
                    sortOrder = "_id ASC";
                }
                break;
            case TERMINEXTENDED_ID:
                builder.setTables("terminextended");
                builder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
			case DAYS_LIST:
				builder.setTables("days");
				if(TextUtils.isEmpty(sortOrder)) {
					sortOrder = "datum ASC";
				}
				break;
			case DAYS_ID:
				builder.setTables("days");
				builder.appendWhere("_id = " + uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		
		// groupBy and having are null; meineveranstaltungen does its own grouping inside the view.
		Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		
		if (useAuthorityUri) {
			cursor.setNotificationUri(getContext().getContentResolver(),StundenplanContract.CONTENT_URI);
		} else {
			// The cursor is registered on the request URI, so a notifyChange on that URI from
			// insert, update or delete tells its observers to requery.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = mHelper.getWritableDatabase();
		final int updateCount;
		switch (URI_MATCHER.match(uri)) {
			case VERANSTALTUNG_LIST:
				// As in delete, a null selection on a list URI updates every row.
				updateCount = db.update("veranstaltung", values, selection, selectionArgs);
				break;
			case VERANSTALTUNG_ID:
				final String vidStr = uri.getLastPathSegment();
				String where = "_id = " + vidStr;
				if(!TextUtils.isEmpty(selection)) {
					where += " AND (" + selection + ")";
				}
				updateCount = db.update("veranstaltung", values, where, selectionArgs);
				break;
			case TERMIN_LIST:
				updateCount = db.update("termin", values, selection, selectionArgs);
				break;
			case TERMIN_ID:
				final String tidStr = uri.getLastPathSegment();
				where = "_id = " + tidStr;
				if(!TextUtils.isEmpty(selection)) {
					where += " AND (" + selection + ")";
				}
                // Order matters. Old events are deleted first, then the termin is updated, then
                // events are regenerated from the stored row, so values may change only some
                // columns, e.g. the room, and need not carry rhythmusid, beginndatum and endedatum.
                // Goes through delete(), so the event removal follows the same batch notification
                // rule.
                delete(StundenplanContract.Event.CONTENT_URI, "terminid = ?", new String[]{tidStr});
				updateCount = db.update("termin", values, where, selectionArgs);
                // tidStr is all digits because UriMatcher matched it with #, so parseLong gets a
                // numeric string here.
                long id = Long.parseLong(tidStr);
                // Rereads the termin through query after the update, so the stored values, old or
                // new, drive event generation. If the where clause matched no row, altdata is
                // empty and no events are recreated, although the old ones were already deleted.
                Cursor altdata = query(uri, new String[]{"rhythmusid", "beginndatum", "endedatum"}, null, null, null);
                if (altdata.moveToFirst()) {
                    ContentValues termin = new ContentValues();
                    // cursorRowToContentValues stores non-blob columns as strings, and
                    // getAsInteger in insertEvent parses rhythmusid back into a number.
                    DatabaseUtils.cursorRowToContentValues(altdata, termin);
                    insertEvent(id, termin);
                }
                altdata.close();
				break;
			default:
				throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Only the request URI is notified here; unlike delete, the Veranstaltung list URI is not.
		if (updateCount > 0 && !isInBatchMode()) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return updateCount;
	}
}
