package de.mimetor.campusapp.stundenplan;

import android.text.format.DateFormat;
import android.util.Log;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * generiert eine Standardisierte Datumsklasse
 * 
 */
public class AppDate extends GregorianCalendar {
	private static final long serialVersionUID = 3263399599751713927L;
	public final static CharSequence de_Date = "dd.MM.yyyy";
	public final static CharSequence en_Date = "MM/dd/yyyy";
	public final static CharSequence int_Date = "yyyy-MM-dd";
	public final static CharSequence de_Day = "EEEE (dd.MM)";
	public final static CharSequence en_Day = "EEEE (dd.MM)";
	public final static CharSequence de_Agenda_DayAndMonth = "dd.MMMM";
	public final static CharSequence de_Agenda_Weekday = "EEEE";
	/**
	 * A fixed 86,400,000 ms per day, with no adjustment for clock shifts.
	 */
	public final static long dayInMilliseconds = 24L * 60L * 60L * 1000L;
	public final static int DATESTAMP = 0;
	public final static int DATE = 1;
	public final static int DAY = 2;
	public final static int WEEKDAY = 3;
	public final static int DAYANDMONTH = 4;

	/**
	 * Whole days between both local times, with the sign dropped and the result truncated, e.g. 36
	 * hours apart gives 1. A daylight-saving change between them is counted out, so midnight to
	 * midnight gives whole days. The order of the two dates does not matter.
	 */
	public int delta(AppDate later) {
		return (int) Math.abs((later.getTimeInMillis() + later.get(ZONE_OFFSET) + later.get(DST_OFFSET)
				- this.getTimeInMillis() - this.get(ZONE_OFFSET) - this.get(DST_OFFSET)) / dayInMilliseconds);
	}

	/**
	 * @param s
	 * @return new AppDate with Data from String
	 */
	public static AppDate parseAppDate(String s) {
		// null, "(null)", "null" and "" are logged and rejected with IllegalArgumentException.
		if (s == null || s.equals("(null)") || s.equals("null") || s.equals("")) {
			// fehlende Parameter
			Log.d("camp", "AppDate.parseAppDate(): " + s);
			throw new IllegalArgumentException("AppDate.parseAppDate(): " + s);
		}
		AppDate d = new AppDate();
		// Clears all fields so any part not parsed stays zero instead of holding the current time.
		d.clear();
		try {
            // try to interpret s as Timestamp
			long timestamp = Timestamp.valueOf(s).getTime();
			d.setTimeInMillis(timestamp);	
		} catch (IllegalArgumentException e) {
            int year, month, day;
			// The format is chosen by the separators at index 2 and 5. Strings shorter than 10
			// characters throw StringIndexOutOfBoundsException, and non-digits throw
			// NumberFormatException.
			if ((s.charAt(2) == '/') && (s.charAt(5) == '/')) {
                // try to interpret s in format mm/dd/yyyy
                month = Integer.parseInt(s.substring(0, 2));
                day = Integer.parseInt(s.substring(3, 5));
                year = Integer.parseInt(s.substring(6, 10));
			}
            else if ((s.charAt(2) == '.') && (s.charAt(5) == '.')) {
                // try to interpret s in format dd.mm.yyyy
                day = Integer.parseInt(s.substring(0, 2));
                month = Integer.parseInt(s.substring(3, 5));
                year = Integer.parseInt(s.substring(6, 10));
			}
            else if ((s.charAt(2) == '-') && (s.charAt(5) == '-')) {
                // try to interpret s in format dd-mm-yyyy
                day = Integer.parseInt(s.substring(0, 2));
                month = Integer.parseInt(s.substring(3, 5));
                year = Integer.parseInt(s.substring(6, 10));
			}
            else {
                // try to interpret s in format yyyy-mm-dd
                year = Integer.parseInt(s.substring(0, 4));
                month = Integer.parseInt(s.substring(5, 7));
                day = Integer.parseInt(s.substring(8, 10));
			}
            d.setYear(year);
			// Calendar months count from 0, so month "03" is stored as 2.
			d.setMonthOfYear(month - 1);
            d.setDayOfMonth(day);
        }
		return d;
	}

	@Override
	public AppDate clone() {
		// Round-trips through "yyyy-MM-dd", so the copy keeps only the date and has a time of
		// midnight.
		return parseAppDate(this.toString());
	}

	@Override
	public boolean equals(Object o) {
		// Compares only the "yyyy-MM-dd" form, so the time of day is ignored.
		return o instanceof AppDate && this.toString().equals(((AppDate) o).toString());
	}

	// ========================================================================================================
	// GETTER/SETTER START

	public boolean isEvenWeek() {
		// WEEK_OF_YEAR depends on the default locale's first day of the week.
		return this.get(Calendar.WEEK_OF_YEAR) % 2 == 0;
	}

	/**
	 * @param monthOfYear
	 *            the monthOfYear to set (0-11)
	 */
	public void setMonthOfYear(int monthOfYear) {
		this.set(Calendar.MONTH, monthOfYear);
	}

	/**
	 * @return (0-11)
	 */
	public int getMonth() {
		return this.get(Calendar.MONTH);
	}

	/**
	 * @param day
	 *            the dayOfMonth to set
	 */
	public void setDayOfMonth(int day) {
		this.set(Calendar.DAY_OF_MONTH, day);
	}

	public int getDayOfMonth() {
		return this.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(int year) {
		this.set(Calendar.YEAR, year);
	}

	public int getYear() {
		return this.get(Calendar.YEAR);
	}

	public boolean isSunday() {
		// Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7.
		return this.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	/**
	 * is Saturday or Sunday
	 * 
	 * @return true, if it is Saturday or Sunday, else false
	 */
	public boolean isWeekend() {
		return this.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || this.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	public AppDate addDay(int x) {
		// Changes this date and returns it for chaining.
		this.add(Calendar.DAY_OF_YEAR, x);
		return this;
	}

	public AppDate addWeek(int x) {
		this.add(Calendar.WEEK_OF_YEAR, x);
		return this;
	}

	public void addMonth(int x) {
		this.add(Calendar.MONTH, x);
	}

	public void addYear(int x) {
		this.add(Calendar.YEAR, x);
	}

	// GETTER/SETTER END
	// ========================================================================================================

	/**
	 * Returns String with format "yyyy-MM-dd"
	 */
	@Override
	public String toString() {
		return toString(DATESTAMP);
	}

	/**
	 * Returns String with format depend to locale and given Mode
	 * 
	 * @param mode 
	 * date or day or dateStamp
	 */
	public String toString(int mode) {
		// Only the "en" language gets the English patterns; every other language uses the German
		// ones.
		String lang = Locale.getDefault().getLanguage();

		if (mode == DATE) {
			if (lang.equals("en")) {
				return DateFormat.format(en_Date, this.getTime()).toString();
			}
			else {
				return DateFormat.format(de_Date, this.getTime()).toString();
			}
		}
		else if (mode == DAY) {
			if (lang.equals("en")) {
				return DateFormat.format(en_Day, this.getTime()).toString();
			}
			else {
				return DateFormat.format(de_Day, this.getTime()).toString();
			}
		}
		else if (mode == WEEKDAY) {
			return DateFormat.format(de_Agenda_Weekday, this.getTime()).toString();
		}
		else if (mode == DAYANDMONTH) {
			return DateFormat.format(de_Agenda_DayAndMonth, this.getTime()).toString();
		}

		// DATESTAMP and any unknown mode give "yyyy-MM-dd", which parseAppDate reads back.
		return DateFormat.format(int_Date, this.getTime()).toString();
	}
}
