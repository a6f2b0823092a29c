/*
 * Holds one meal: its name, categories, three price strings, a rating sum with its count, an
 * additives list and a sides text. The constructor turns the int ppHg flag into a boolean and
 * splits the comma-separated additives string; everything else is exposed unchanged through
 * getters.
 */
package de.mimetor.campusapp.mensa;

import java.util.ArrayList;

public class Meal {
	private int							id, portion, optik, geschmack, gesamt, count;
	private String						name, cat, priceStudent, priceStaff, priceGuest, category,
										sides;
	private ArrayList<String>			additives;

	private boolean						ppHg;

	public Meal(int id, String name, String cat, int ppHg, String category,
			String priceStudent, String priceStaff, String priceGuest,
			int portion, int optik, int geschmack, int gesamt, int count,
			String additives, String sides) {
		super();

		this.id = id;
		this.name = name;
		this.cat = cat;

		// Any non-zero value counts as true.
		if (ppHg == 0) {
			this.ppHg = false;
		} else {
			this.ppHg = true;
		}

		this.category = category;

		this.priceStudent = priceStudent;
		this.priceStaff = priceStaff;
		this.priceGuest = priceGuest;

		this.portion = portion;
		this.optik = optik;
		this.geschmack = geschmack;
		this.gesamt = gesamt;
		this.count = count;

		this.additives = parseAdditives(additives);
		this.sides = sides;

	}

	/**
	 * Splits on every comma without trimming, so "a,b" gives [a, b], "a," gives [a, ""] and an
	 * empty string gives an empty list. additives must not be null, because length() is called on
	 * it.
	 */
	private ArrayList<String> parseAdditives(String additives) {

		ArrayList<String> addList = new ArrayList<String>();

		if (additives.length() > 0) // empty string -> no additives
		{
			String item = "";
			for (int i = 0; i < additives.length(); i++) {
				if (String.valueOf(additives.charAt(i)).equals(",")) {

					addList.add(item);
					item = "";

				} else {
					item = item.concat(String.valueOf(additives.charAt(i)));
				}
			}
			addList.add(item);
		}
		return addList;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCat() {
		return cat;
	}

	public String getPriceStudent() {
		return priceStudent;
	}

	public String getPriceStaff() {
		return priceStaff;
	}

	public String getPriceGuest() {
		return priceGuest;
	}

	public int getGesamt() {
		return gesamt;
	}

	public int getPortion() {
		return portion;
	}

	public int getOptik() {
		return optik;
	}

	public int getGeschmack() {
		return geschmack;
	}

	public int getCount() {
		return count;
	}

	public String getCategory() {
		return category;
	}

	public Boolean isPpHG() {
		return ppHg;
	}

	public ArrayList<String> getAdditives() {
		return additives;
	}

	public Boolean hasAdditives() {
		return !additives.isEmpty();
	}

	public String getSides() {
		return sides;
	}

	public Boolean hasSides() {
		// sides must be non-null here; an empty string means the meal has no sides.
		return !sides.equals("");
	}
}
