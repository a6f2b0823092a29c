/*
 * Pairs a type key with a value, optionally tied to r_ID and e_ID, and classifies the entry by
 * comparing the type with key strings from the app's string resources. Each is* method does one
 * exact, case-sensitive comparison, so as long as the resource strings differ, an entry matches at
 * most one key.
 */
package de.mimetor.campusapp._item;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;

public class Item_Detail {

    private Integer r_ID;
    private Integer e_ID;
    private String type;
    private String value;

    public Item_Detail() {
        super();
    }

    public Item_Detail(String type, String value) {
        super();
        setType(type);
        setValue(value);
    }

    /**
     * Leaves r_ID null; the four-argument constructor sets both ids.
     */
    @Deprecated
    public Item_Detail(Integer e_ID, String type, String value) {
        super();
        setEId(e_ID);
        setType(type);
        setValue(value);
    }

    public Item_Detail(Integer r_ID, Integer e_ID, String type, String value) {
        super();
        setRId(r_ID);
        setEId(e_ID);
        setType(type);
        setValue(value);
    }

    /**
     * Getter.
     * -----------------------------------
     */
    public Integer getRId() {
        return r_ID;
    }

    public Integer getEId() {

        return e_ID;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Setter.
     * -----------------------------------
     */
    public void setRId(Integer r_ID) {
        this.r_ID = r_ID;
    }

    public void setEId(Integer e_ID) {
        this.e_ID = e_ID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean isEmail() {
        // type must be set before any is* call, because a null type throws NullPointerException
        // here; the key text is fetched from the resources through Functions.FunctionsXML.string
        // on every call.
        return type.equals(Functions.FunctionsXML.string(R.string.key_email));
    }

    public Boolean isPhone() {
        return type.equals(Functions.FunctionsXML.string(R.string.key_phone));
    }

    public Boolean isFax() {
        return type.equals(Functions.FunctionsXML.string(R.string.key_fax));
    }

    public Boolean isHyperlink() {
        return type.equals(Functions.FunctionsXML.string(R.string.key_hyperlink));
    }

    public Boolean isGps() {
        return type.equals(Functions.FunctionsXML.string(R.string.key_gps));
    }

    public Boolean isType() {
        return type.equals(Functions.FunctionsXML.string(R.string.key_type));
    }

    public Boolean isAddress() {
        return type.equals(Functions.FunctionsXML.string(R.string.key_address));
    }
}
