/*
 * Holds an institution's e_ID, type and name, fixed at construction, with equality and hashing
 * based on e_ID alone.
 */
package de.mimetor.campusapp._item;

public class Item_Institution {

    private Integer e_ID;
    private String type;
    private String name;

    public Item_Institution() {
        super();
    }

    public Item_Institution(Integer e_ID, String type, String name) {
        super();

        this.e_ID = e_ID;
        this.type = type;
        this.name = name;
    }

    /**
     * Getter.
     * -----------------------------------
     */
    public Integer getEId() {
        return e_ID;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Institutions are the same when their e_IDs are, so Item_Person stores each only once.
     */
    @Override
    public boolean equals(Object object) {
        // type and name are ignored, so two entries with the same e_ID but different names are
        // equal, and so are two with a null e_ID.
        return object instanceof Item_Institution && (e_ID == null ? ((Item_Institution) object).e_ID == null
                : e_ID.equals(((Item_Institution) object).e_ID));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal e_IDs give equal codes, and null maps to 0.
        return e_ID == null ? 0 : e_ID.hashCode();
    }
}
