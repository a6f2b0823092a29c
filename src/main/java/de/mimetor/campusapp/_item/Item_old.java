/*
 * Generic row wrapper for lists. It holds either a domain object (person, detail, secretariat,
 * room, building, news, Item_Abfahrten or setting) or a text with optional extra text and
 * progress. The is* checks test the object's runtime type with instanceof. Each typed getter
 * returns the cast object only when its check passes, and null otherwise. Text rows are split into
 * section headers and plain text by the section flag.
 */
package de.mimetor.campusapp._item;

public class Item_old {

    /**
     * Text-only constructors leave this null, so every instanceof check is false for them.
     */
    private Object object;
    private String text, extra;
    private Boolean section = false;
    /**
     * -1 by default, which hasProgress reads as no progress.
     */
    private Integer progress = -1;

    public Item_old() {
    }

    public Item_old(Object object) {
        setObject(object);
    }

    /**
     * A one-argument text wrapper is a section header, not plain text.
     */
    public Item_old(String text) {
        setText(text);
        setSection(true);
    }

    /**
     * Plain text row carrying a progress value; section stays false.
     */
    public Item_old(String text, Integer progress) {
        setText(text);
        setProgress(progress);
    }
    /**
     * Section header with extra text, as Item_Person.sort() builds them from a category key and an
     * institution name.
     */
    public Item_old(String text, String extra) {
        setText(text);
        setExtra(extra);
        setSection(true);
    }

    public Object getObject() { return object; }

    public String getText() { return text; }

    public String getExtra() { return extra; }

    public Boolean getSection() { return section; }

    public Integer getProgress() { return progress; }

    public void setObject(Object object) { this.object = object; }

    public void setText(String text) {
        this.text = text;
    }

    public void setExtra(String extra) { this.extra = extra; }

    public void setSection(Boolean section) { this.section = section; }

    public void setProgress(Integer progress) { this.progress = progress; }

    public Item_Person getPerson() {
        return isPerson() ? (Item_Person) object : null;
    }

    public Item_Detail getDetail() {
        return isDetail() ? (Item_Detail) object : null;
    }

    public Item_Secretariat getSecretariat() {
        return isSecretariat() ? (Item_Secretariat) object : null;
    }

    public RoomItem getRoom() {
        return isRoom() ? (RoomItem) object : null;
    }

    public BuildingItem getBuilding() {
        return isBuilding() ? (BuildingItem) object : null;
    }

    public Item_News getNews() {
        return isNews() ? (Item_News) object : null;
    }

    public Item_Abfahrten getAbfahrten() {
        return isAbfahrten() ? (Item_Abfahrten) object : null;
    }

    public Item_Setting getSetting() {
        return isSetting() ? (Item_Setting) object : null;
    }

    public Boolean isPerson() {
        return object instanceof Item_Person;
    }

    public Boolean isDetail() {
        return object instanceof Item_Detail;
    }

    public Boolean isSecretariat() {
        return object instanceof Item_Secretariat;
    }

    public Boolean isRoom() {
        return object instanceof RoomItem;
    }

    public Boolean isBuilding() {
        return object instanceof BuildingItem;
    }

    public Boolean isNews() {
        return object instanceof Item_News;
    }

    public Boolean isAbfahrten() {
        return object instanceof Item_Abfahrten;
    }

    public Boolean isSetting() {
        return object instanceof Item_Setting;
    }

    /**
     * Both need non-null text, and the section flag alone decides between the two.
     */
    public Boolean isText() { return ((text != null) && !section); }

    public Boolean isSection() { return (text != null) && section; }

    /**
     * True when progress is null or between 0 and 99. null is tested first so it is never unboxed.
     * Examples: the default -1 gives false, 50 gives true, 100 gives false.
     */
    public Boolean hasProgress() { return (progress == null || (progress >= 0) && (progress < 100)); }

    public Boolean hasExtra() { return (extra != null); }
}
