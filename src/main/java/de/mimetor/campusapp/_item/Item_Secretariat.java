/*
 * Value holder for one secretariat contact: the institution id e_ID it belongs to, its own id
 * s_ID, name parts and phone. getName builds a display name from the name parts.
 */
package de.mimetor.campusapp._item;

public class Item_Secretariat {

    private Integer e_ID, s_ID;
    private String title, first_name, last_name, phone;

    public Item_Secretariat() {
    }

    public Item_Secretariat(Integer e_ID, Integer s_ID, String title, String first_name,
                            String last_name, String phone) {

        this.e_ID = e_ID;
        this.s_ID = s_ID;
        this.title = title;
        this.first_name = first_name;
        this.last_name = last_name;
        this.phone = phone;
    }

    public Integer getEId() {
        return e_ID;
    }

    public Integer getSId() {
        return s_ID;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Here "null" and "(null)" count as absent, while an empty or blank string counts as present.
     * Example: title "null", first "A", last "B" gives "A B". With title and first both absent,
     * the result is "B".
     */
    public String getName() {
        return (!title.equals("null") && !title.equals("(null)")
                || !first_name.equals("null") && !first_name.equals("(null)")) ?
                ((!title.equals("null") && !title.equals("(null)")) ?
                        title + " " + first_name + " " + last_name :
                        first_name + " " + last_name) :
                last_name;
    }
}
