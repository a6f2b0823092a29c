package de.mimetor.campusapp.stundenplan;

import android.text.format.DateFormat;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Implementiert Hilfs Funktionen zum einheitlichen Umgang mit Zeiten
 */
public class AppTime extends GregorianCalendar {
	private static final long serialVersionUID = 3263399599751713927L;
	/**
	 * Seconds and nanoseconds are always written as literal zeros.
	 */
	public final static CharSequence int_Time = "kk:mm':00.000000000'";
	public final static CharSequence de_Time = "kk:mm";
	public final static CharSequence en_Time = "hh:mm a";
	public final static int TIMESTAMP = 0;
	public final static long dayInMilliseconds = 24L * 60L * 60L * 1000L;
	public final static int TIME = 1;

	/**
	 * @param s
	 * @return AppTime represented by s, or null for "(null)" and "null"
	 */
	public static AppTime parseAppTime(String s) {
		AppTime d = new AppTime();
		d.clear();
		// A null s throws NullPointerException. "(null)" and "null" return null, so callers must
		// check the result.
		if( s.equals("(null)") || s.equals("null")){
			return null;
		}
		try {
			// A plain "hh:mm" string has no date part, so it fails here and goes to parseTime.
			long timestamp = Timestamp.valueOf(s).getTime();
			d.setTimeInMillis(timestamp);
		}
		catch (IllegalArgumentException e) {
			// String ist kein Timestamp
			parseTime(s, d);
		}
		return d;
	}

	private static void parseTime(String s, AppTime d) {
		// Reads the hour from index 0-1 and the minute from 3-4, e.g. "09:30 pm" gives 21:30.
		int hour = Integer.parseInt(s.substring(0, 2));
		int minute = Integer.parseInt(s.substring(3, 5));
		// ist pm angegeben? 12 am is hour 0 and 12 pm is hour 12.
		if (s.endsWith("pm"))
			hour = hour % 12 + 12;
		else if (s.endsWith("am"))
			hour = hour % 12;

		d.setHourOfDay(hour);
		d.setMinute(minute);
	}

	/**
	 * Kopiert die übergebene Zeit
	 */
	@Override
	public AppTime clone() {
		// toString has no date part, so the copy keeps only hour and minute.
		return parseAppTime(this.toString());
	}

	// ========================================================================================================
	// GETTER/SETTER START

	/**
	 * @return true if minute is on quarter
	 */
	public boolean isQuarter() {
		return this.get(Calendar.MINUTE) == 0 || this.get(Calendar.MINUTE) == 15 || this.get(Calendar.MINUTE) == 30 || this.get(Calendar.MINUTE) == 45;
	}

	/**
	 * @return minute of hour
	 */
	public int getMinute() {
		return this.get(Calendar.MINUTE);
	}

	/**
	 * @param minute
	 *            minute of hour to set
	 */
	public void setMinute(int minute) {
		this.set(Calendar.MINUTE, minute);
	}

	public void addHourOfDay(int deltaHour) {
		this.add(Calendar.HOUR_OF_DAY, deltaHour);
	}

	public AppTime addMinute(int deltaMin) {
		this.add(Calendar.MINUTE, deltaMin);
		return this;
	}

	/**
	 * @return 0-23
	 */
	public int getHourOfDay() {
		return this.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Set time of day
	 * @param hour
	 *            localtime hour (0-23)
	 */
	public void setHourOfDay(int hour) {
		this.set(Calendar.HOUR_OF_DAY, hour);
	}

	/**
	 * Aktualisiert minute auf den nächsten Viertel (15) -Wert 
	 */
	public void toQuarter() {
		// Rounds up to the next quarter, e.g. 10:07 becomes 10:15 and 10:50 becomes 11:00. A time
		// already on a quarter is left unchanged.
		while (!isQuarter()) {
			addMinute(1);
		}
	}

	// GETTER/SETTER END
	// ========================================================================================================

	@Override
	public boolean equals(Object o) {
		// Compares the formatted time only, so the date is ignored.
		return o instanceof AppTime && this.toString().equals(((AppTime)o).toString());
	}

	@Override
	public int hashCode() {
		// Follows equals: the formatted time only.
		return this.toString().hashCode();
	}
	// ========================================================================================================

	@Override
	public String toString() {
		return toString(TIMESTAMP);
	}

	public String toString(int format) {
		String lang = Locale.getDefault().getLanguage();
		// Only the "en" language gets the 12-hour format with am/pm.
		if (format == TIME) {
			if (lang.equals("en")) {
				return DateFormat.format(en_Time, this.getTime()).toString();
			}
			else {
				return DateFormat.format(de_Time, this.getTime()).toString();
			}
		}

		return DateFormat.format(int_Time, this.getTime()).toString();
	}
}
