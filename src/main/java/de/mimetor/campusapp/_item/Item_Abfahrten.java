/*
 * Plain value object with seven text fields; nothing converts or checks them, and all of them stay
 * null until set.
 */
package de.mimetor.campusapp._item;

public class Item_Abfahrten {

	private String station;
	private String richtung;
	private String linie;
	private String type;
	private String abfahrt;
	private String countdown;
	private String info;
	
	public Item_Abfahrten() {
		super();

	}

	/**
	 * Passes each argument through its setter in parameter order; no argument is checked, and a
	 * null is stored as given.
	 */
	public Item_Abfahrten(String station, String richtung, String linie, String type, String abfahrt, String countdown, String info) {
		super();

        setStation(station);
        setRichtung(richtung);
        setLinie(linie);
        setType(type);
		setAbfahrt(abfahrt);
		setCountdown(countdown);
		setInfo(info);
	}

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

    public String getRichtung() {
		return richtung;
	}

	public void setRichtung(String richtung) {
		this.richtung = richtung;
	}

	public String getLinie() {
		return linie;
	}

	public void setLinie(String linie) {
		this.linie = linie;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAbfahrt() {
		return abfahrt;
	}

	public void setAbfahrt(String abfahrt) {
		this.abfahrt = abfahrt;
	}

	public String getCountdown() {
		return countdown;
	}

	public void setCountdown(String countdown) {
		this.countdown = countdown;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	
}
