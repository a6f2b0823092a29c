package de.mimetor.campusapp.mensa;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * One available menu day. Every instance adds itself to the shared static dayAvailableList and
 * duplicates are not rejected, so call clearList before reloading; lookups return the first match.
 */
public class DayAvailable implements Comparable<DayAvailable>{
	
	public static ArrayList<DayAvailable> dayAvailableList = new ArrayList<DayAvailable>();
	
	private int week;
	
	private String day, date;
	private Date dateObject;
	
	/**
	 * Create and add a Day to the list of available days
	 * @param week the week as Integer
	 * @param day the weekday (e.g. Mon, Tue,...) in English
	 * @param date the date (16.05.) as String, as the server sends it
	 */
	public DayAvailable(int week, String day, String date) {
		this.week = week;
		this.day = day;
		this.date = date;
		
		// The year is always the current year at construction time. It is appended to date before
		// parsing with dd.MM.yyyy.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy", Locale.GERMAN);
		String year = sf.format(new Date());
		SimpleDateFormat sdf;
		sdf = new SimpleDateFormat("dd.MM.yyyy",Locale.GERMAN);
		try {
			dateObject = sdf.parse(date+year);
		} catch (ParseException e) {
			System.out.println("UNABLE TO PARSE DATE");
			e.printStackTrace();
		}
		dayAvailableList.add(this);
	}
	
	/**
	 * @return the DayAvailable object by a date
	 * @param date the date to search for (in format 16.10.)
	 * @see DayAvailable
	 */
	public static DayAvailable getDayAvailableByDate(String date) {
		// Returns the first entry whose date string matches exactly, or null if none does.
		for (DayAvailable d: DayAvailable.dayAvailableList) {
			if (d.getDate().equals(date)) {
				return d;
			}
		}
		
		return null;
	}
	
	/**
	 * @param date the date to check
	 * @return true if list contains date
	 */
	public static Boolean containsDate(String date) {
		for (DayAvailable d: DayAvailable.dayAvailableList) {
			if (d.getDate().equals(date)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return the title name (e.g. "Tuesday, 18.05")
	 */
	public String getTitleString() {
		SimpleDateFormat sdf;
		// Only an English display language gives English weekday names; every other language uses
		// German.
		if (Locale.getDefault().getDisplayLanguage().equals("English")) {
			sdf = new SimpleDateFormat("EEEE, dd.MM",Locale.ENGLISH);
		} else {
			sdf = new SimpleDateFormat("EEEE, dd.MM",Locale.GERMAN);
		}
		return sdf.format(dateObject);
	}
	
	/**
	 * Sort list in order ascending (oldest to newest)
	 */
	public static void sortList() {
		// Sorting compares dateObject, so every entry in the list must have parsed.
		Collections.sort(dayAvailableList);
	}
	
	/**
	 * Empty the whole list
	 */
	public static void clearList() {
		dayAvailableList.clear();
	}
	
	/**
	 * Checks whether a day is available
	 * @return true if list contains a datapoint with week and day
	 * @param week the week number
	 * @param day the day (in English, "Mon", "Tue",...)
	 */
	public static Boolean isAvailable(int week, String day) {
		for (DayAvailable d: DayAvailable.dayAvailableList) {
			// Both the week and the English day abbreviation must match.
			if (d.day.equals(day) && d.week == week) {
				return true;
			}
		}
		return false;
	}
	
	public static String getDate(int week, String day) {
		for (DayAvailable d: DayAvailable.dayAvailableList) {
			if (d.day.equals(day) && d.week == week) {
				return d.date;
			}
		}
		return null;
	}
	
	
	public String getDate() {
		return date;
	}
	
	public Date getDateObject() {
		return dateObject;
	}
	
	/**
	 * Searches for and returns a day by a given date
	 * @param date Date to search for
	 * @return weekday that the given date has
	 */
	public static String getDay(String date) {
		for (DayAvailable d: DayAvailable.dayAvailableList) {
			if (d.date.equals(date)) {
				return d.day;
			}
		}
		return null;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(DayAvailable cmp) {
		// Compare by date
		return this.dateObject.compareTo(cmp.dateObject);
	}
}
