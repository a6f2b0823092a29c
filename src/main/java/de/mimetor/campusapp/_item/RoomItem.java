/*
 * Describes one room: its ids, display name, level, two link strings, a type text, a recent marker
 * and its building. One constructor serves Item_Person's room entries and sets e_ID, which links
 * the room to an institution. The other constructor is used by parse, which reads one JSON object
 * from an array and looks up the building by g_ID in the room database. parse returns null when
 * that lookup or the JSON reading fails. getRoom joins the building's getKTxt text with the room
 * name.
 */
package de.mimetor.campusapp._item;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._custom.CustomItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomItem implements CustomItem {

    private String name, level, link1, link2, type;
    /**
     * recent defaults to 0, and e_ID stays null for rooms built by parse.
     */
    private Integer e_ID, r_ID, g_ID, recent = 0;
    private BuildingItem itemBuilding;

    public RoomItem() {
    }

    public RoomItem(Integer e_ID, Integer r_ID, Integer g_ID, String name, BuildingItem itemBuilding,
                    String level) {

        setEId(e_ID);
        setRId(r_ID);
        setGId(g_ID);
        setName(name);
        setBuilding(itemBuilding);
        setLevel(level);
    }

    public RoomItem(Integer r_ID, Integer g_ID, String name, BuildingItem itemBuilding,
                    String level, String link1, String link2, String type, Integer recent) {

        setRId(r_ID);
        setGId(g_ID);
        setName(name);
        setBuilding(itemBuilding);
        setLevel(level);
        setLink1(link1);
        setLink2(link2);
        setType(type);
        setRecent(recent);
    }

    public Integer getEId() {
        return e_ID;
    }

    public Integer getRId() {
        return r_ID;
    }

    public Integer getGId() {
        return g_ID;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getLink1() {
        return link1;
    }

    public String getLink2() {
        return link2;
    }

    public String getType() {
        return type;
    }

    public Integer getRecent() {
        return recent;
    }

    public BuildingItem getBuilding() {
        return itemBuilding;
    }

    /**
     * The label is the building's getKTxt text, a space and the room name, so a building must be
     * set.
     */
    public String getRoom() {
        return itemBuilding.getKTxt() + " " + name;
    }

    public void setEId(Integer e_ID) {
        this.e_ID = e_ID;
    }

    public void setRId(Integer r_ID) {
        this.r_ID = r_ID;
    }

    public void setGId(Integer g_ID) {
        this.g_ID = g_ID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRecent(Integer recent) {
        this.recent = recent;
    }

    public void setBuilding(BuildingItem itemBuilding) {
        this.itemBuilding = itemBuilding;
    }

    /**
     * Only the literal text "null" counts as a missing link. Both links must differ from it for a
     * true result.
     */
    public Boolean hasLinks() {
        return !link1.equals("null") && !link2.equals("null");
    }

    /**
     * Instance method: the new item takes this object's recent value, not a value from the JSON.
     */
    public RoomItem parse(JSONArray data, Integer position) {

        JSONObject job;

        RoomItem item;

        try {

            job = data.getJSONObject(position);
            // getInt and getString throw JSONException for missing keys, and the catch turns that
            // into a null result. A JSON null read with getString comes back as the text "null",
            // which hasLinks checks for.
            Integer r_ID = job.getInt("r_ID");
            Integer g_ID = job.getInt("g_ID");
            String name = job.getString("dtxt");
            String level = job.getString("geschoss");
            String link1 = job.getString("link1");
            String link2 = job.getString("link2");
            String type = job.getString("raumart_dtxt");
            // The room is built only when its building exists in the local database. Otherwise the
            // user sees an error dialog and the caller gets null.
            BuildingItem building = CustomActivity.getDbRoom().getBuilding(g_ID);

            if(building == null) {

                Functions.FunctionsGUI.dialog(Functions.FunctionsXML.string(R.string.general_text__error),
                        Functions.FunctionsXML.string(R.string.room_message__no_building));
                item = null;
            }
            else {
                item = new RoomItem(r_ID, g_ID, name, building, level, link1, link2, type, recent);
            }

        }
        catch (JSONException e) {

            // JSON errors are only printed, so callers must handle the null return.
            e.printStackTrace();
            item = null;
        }

        return item;
    }
}
