/*
 * Describes one setting: name, category, a value kept as a string, a type string that selects its
 * kind, optional options and image strings, and an active flag. The full constructor routes every
 * field through its setter. A boolean value is stored as the text "true" or "false" by setBoolean
 * and read back with getBoolean. The is* checks compare the type string exactly.
 */
package de.mimetor.campusapp._item;

public class Item_Setting {

    private String name, category, value, type, options, image;
    private Integer active;

    public Item_Setting() {
    }

    public Item_Setting(String name, String category, String value, String type, String options, String image, Integer active) {

        setName(name);
        setCategory(category);
        setValue(value);
        setType(type);
        setOptions(options);
        setImage(image);
        setActive(active);
    }

    public String getName() { return name; }

    public String getCategory() {
        return category;
    }

    public String getValue() { return value; }

    public String getType() { return type; }

    public String getOptions() {
        return options;
    }

    public String getImage() { return image; }

    public Integer getActive() { return active; }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case. Any other text, or
     * null, reads as false.
     */
    public Boolean getBoolean() {
        return Boolean.parseBoolean(getValue());
    }

    /**
     * Stores "true" or "false", which getBoolean reads back unchanged.
     */
    public void setBoolean(Boolean value) {
        setValue(Boolean.toString(value));
    }


    /**
     * Matching is case-sensitive and calls equals on the type, so the type must be set before any
     * of these checks.
     */
    public Boolean isNone() {
        return getType().equals("none");
    }

    public Boolean isBoolean() {
        return getType().equals("boolean");
    }

    public Boolean isAction() {
        return getType().equals("action");
    }

    public Boolean isOptions() {
        return getType().equals("options");
    }

    public Boolean isMultiple() {
        return getType().equals("multiple");
    }

    /**
     * Only null counts as absent; an empty string counts as present.
     */
    public Boolean hasOptions() {
        return getOptions() != null;
    }

    public Boolean hasImage() {
        return getImage() != null;
    }


}
