/*
 * Holds one building's id, texts, point position and outline polygon as osmdroid GeoPoints, and
 * converts position and outline between points and the text stored in the database. setGPS and
 * setUmriss parse "lat,lon" pairs, with outline pairs joined by ";", and getGPSString and
 * getUmrissString write the same format back. parse builds a new item from one entry of a JSON
 * array.
 */
package de.mimetor.campusapp._item;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp._custom.CustomItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class BuildingItem implements CustomItem {

    private Integer g_ID;
    private String ktxt;
    private String ltxt;
    private String strasse;
    private String plz;
    private String ort;
    private GeoPoint gps;
    private ArrayList<GeoPoint> umriss;

    public BuildingItem() {
        super();
    }

    /**
     * Takes gps before plz, unlike the field order; the outline is not a parameter and has to be
     * set with setUmriss afterwards.
     */
    public BuildingItem(Integer g_ID, String ktxt, String ltxt, String gps, String plz, String strasse, String ort) {
        super();
        setGId(g_ID);
        setKTxt(ktxt);
        setLTxt(ltxt);
        setPlz(plz);
        setStrasse(strasse);
        setOrt(ort);
        setGPS(gps);
    }

    /**
     * Getter.
     * -----------------------------------
     */
    public Integer getGId() {
        return g_ID;
    }

    public String getKTxt() {
        return this.ktxt;
    }

    public String getLTxt() {
        return this.ltxt;
    }

    public String getPlz() {
        return this.plz;
    }

    public String getStrasse() {
        return this.strasse;
    }

    public String getOrt() {
        return this.ort;
    }

    public GeoPoint getGPS() {
        return this.gps;
    }
    public String getGPSString() {
        // Writes latitude, then longitude: 52.5 and 13.4 give "52.5,13.4", the text setGPS reads.
        return getGPS().getLatitude() + "," + getGPS().getLongitude();
    }

    public ArrayList<GeoPoint> getUmriss() {
        return this.umriss;
    }

    @SuppressWarnings("ConstantConditions")
    public String getUmrissString() {
        // Each point becomes "lat,lon" and the points are joined by ";", so two points give
        // "1.0,2.0;3.0,4.0".
        ArrayList<String> tempList = new ArrayList<>();

        for (GeoPoint location : getUmriss()) {
            tempList.add(location.getLatitude() + "," + location.getLongitude());
        }

        return Functions.join(tempList, ";");
    }

    /**
     * Setter.
     * -----------------------------------
     */
    public void setGId(Integer g_ID) {
        this.g_ID = g_ID;
    }

    public void setKTxt(String ktxt) {
        this.ktxt = ktxt;
    }

    public void setLTxt(String ltxt) {
        this.ltxt = ltxt;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public void setGPS(String gps) {
        // For null, empty or the text "null" the current point is left unchanged, so a new item
        // keeps a null position; otherwise parts 0 and 1 of the comma-split text become latitude
        // and longitude, and a non-numeric part throws NumberFormatException.
        if (gps != null && !gps.equals("null") && !gps.equals("")) {
            this.gps = new GeoPoint(Double.parseDouble(Functions.splitItem(gps, 0, ",")),
                Double.parseDouble(Functions.splitItem(gps, 1, ",")));
        }
    }

    public void setUmriss(String umriss) {

        // Builds a fresh list and swaps it in at the end, so any earlier outline is replaced;
        // pieces that are empty or "null" are skipped rather than parsed.
        ArrayList<GeoPoint> tempReturn = new ArrayList<>();
        ArrayList<String> locations = Functions.split(umriss, ";");

        for (String location : locations) {

            if (location != null && !location.equals("null") && !location.equals("")) {
                GeoPoint temp =
                    new GeoPoint(Double.parseDouble(Functions.splitItem(location, 0, ",")),
                        Double.parseDouble(Functions.splitItem(location, 1, ",")));

                tempReturn.add(temp);
            }
        }

        this.umriss = tempReturn;
    }

    /**
     * Parse data as JSON.
     */
    public BuildingItem parse(JSONArray data, Integer position) {
        // Does not change this object: it returns a new item, or null after printing the stack
        // trace when the entry at position is missing, is not an object, or lacks any of the eight
        // keys.
        BuildingItem item;

        try {
            JSONObject job = data.getJSONObject(position);
            Integer g_ID = job.getInt("g_ID");
            String ktxt = job.getString("ktxt");
            String ltxt = job.getString("ltxt");
            String gps = job.getString("gps");
            String plz = job.getString("plz");
            String strasse = job.getString("strasse");
            String ort = job.getString("ort");

            String umriss = job.getString("umriss");

            item = new BuildingItem(g_ID, ktxt, ltxt, gps, plz, strasse, ort);
            // The constructor has no outline parameter, so the outline is set here from the umriss
            // text.
            item.setUmriss(umriss);

        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

}
