/*
 * Holds one person's name parts, favorite and recent markers, and two lists filled by the setters:
 * institutions, and a mixed list of Item_old wrappers around contact details, secretariats and
 * rooms. Each setter builds a wrapper, checks the list with contains and appends it. setDetails
 * spreads four contact values over setDetail. sort() then rebuilds the detail list into header
 * rows and grouped entries. The position-based getters and is* checks read that rebuilt list by
 * index, so bounds should come from getCount() after sorting.
 */
package de.mimetor.campusapp._item;

import java.util.ArrayList;

public class Item_Person {

    /**
     * Insertion order fixes the institution index i that sort() and getInstitution use.
     */
    private ArrayList<Item_Institution> list_institutions = new ArrayList<>();
    /**
     * Before sort() this list holds raw detail, secretariat and room wrappers. Afterwards it also
     * holds section header wrappers.
     */
    private ArrayList<Item_old> list_details = new ArrayList<>();

    /**
     * favorite and recent default to 0, and isFavorite counts only 1 as true.
     */
    private Integer p_ID, favorite = 0, recent = 0;
    private String title, first_name, last_name, gender;

    public Item_Person() {
    }

    public Item_Person(Integer p_ID, String title, String first_name, String last_name, String gender,
                       Integer favorite, Integer recent) {

        this.p_ID = p_ID;
        this.title = title;
        this.first_name = first_name;
        this.last_name = last_name;
        this.gender = gender;
        this.favorite = favorite;
        this.recent = recent;

    }

    public Integer getPId() {
        return p_ID;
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

    /**
     * A position at or past the size gives null instead of throwing.
     */
    public Item_Institution getInstitution(Integer position) {
        return position < list_institutions.size() ? list_institutions.get(position) : null;
    }

    /**
     * Unlike getInstitution, there is no bounds check, so an index outside 0..getCount()-1 makes
     * ArrayList.get throw.
     */
    public Item_old getListItem(Integer position) {
        return list_details.get(position);
    }

    public Integer getCount() {
        return list_details.size();
    }

    /**
     * Treats "(null)", a single space and the empty string as absent. A usable title gives title,
     * first and last name. Otherwise a usable first name gives first and last name. Otherwise only
     * last_name is returned. Example: title " ", first "A", last "B" gives "A B".
     */
    public String getName() {
        return (!title.equals("(null)") && !title.equals(" ") && !title.equals("")
                || !first_name.equals("(null)") && !first_name.equals(" ") && !first_name.equals("")
        ) ? ((!title.equals("(null)") && !title.equals(" ") && !title.equals("")
        ) ? title + " " + first_name + " " + last_name
                : first_name + " " + last_name
         ) : last_name;
    }

    public Integer getInstitutionCount() {
        return list_institutions.size();
    }

    public String getGender() {
        return gender;
    }

    public Integer getFavorite() {
        return favorite;
    }

    public Integer getRecent() {
        return recent;
    }

    public void setFavorite(Integer favorite) {
        this.favorite = favorite;
    }

    public void setRecent(Integer recent) {
        this.recent = recent;
    }

    /**
     * contains compares through Item_Institution's equals, which decides what counts as the same
     * institution.
     */
    public void setInstitution(Integer e_ID, String type, String name) {

        Item_Institution temp = new Item_Institution(e_ID, type, name);

        // check institution for duplicates
        if (!list_institutions.contains(temp)) {

            list_institutions.add(temp);

        }

    }

    public void setDetail(Integer e_ID, String type, String value) {

        // The detail's first constructor argument is passed as null. e_ID is what ties the detail
        // to an institution in sort().
        Item_old temp = new Item_old(new Item_Detail(null, e_ID, type, value));

        // check detail for duplicates
        if (!list_details.contains(temp)) {

            // Values "null", "(null)" and "" are not stored, so empty contact fields never become
            // rows.
            if(!value.equals("null") && !value.equals("(null)") && !value.equals("")) list_details.add(temp);

        }

    }

    /**
     * e_ID links the secretariat to the institution with the same id. sort() keeps it only if such
     * an institution was added.
     */
    public void setSecretariat(Integer e_ID, Integer s_ID, String title, String first_name,
                               String last_name, String phone) {

        Item_old temp = new Item_old(
                new Item_Secretariat(e_ID, s_ID, title, first_name, last_name, phone));

        // check detail for duplicates
        if (!list_details.contains(temp)) {

            list_details.add(temp);

        }

    }

    /**
     * e_ID links the room to an institution for sort(), the same way as for secretariats.
     */
    public void setRoom(Integer e_ID, Integer r_ID, Integer g_ID, String name, BuildingItem building,
                        String level) {

        Item_old temp = new Item_old(new RoomItem(e_ID, r_ID, g_ID, name, building, level));

        // check detail for duplicates
        if (!list_details.contains(temp)) {

            list_details.add(temp);

        }
    }

    /**
     * Adds in the fixed order email, phone, fax, hyperlink. Each value passes through setDetail's
     * filter, so blank fields are skipped.
     */
    public void setDetails(Integer e_ID, String email, String phone, String fax, String hyperlink) {

        setDetail(e_ID, "email", email);
        setDetail(e_ID, "phone", phone);
        setDetail(e_ID, "fax", fax);
        setDetail(e_ID, "hyperlink", hyperlink);
    }

    /**
     * Only the value 1 counts as favorite. 0 or any other value gives false.
     */
    public Boolean isFavorite() {
        return favorite == 1 ? true : false;
    }

    /**
     * These four checks each delegate to the wrapper's own type test at that position, with the
     * same bounds rule as getListItem.
     */
    public Boolean isDetail(Integer position) {

        return list_details.get(position).isDetail()
                ? true : false;
    }

    public Boolean isSection(Integer position) {

        return list_details.get(position).isSection()
                ? true : false;
    }

    public Boolean isSecretariat(Integer position) {

        return list_details.get(position).isSecretariat()
                ? true : false;
    }

    public Boolean isRoom(Integer position) {

        return list_details.get(position).isRoom()
                ? true : false;
    }

    // regroups the details per institution: contact details, then secretariats, then rooms
    public void sort() {

        // The list is built from scratch and swapped in at the end. Entries matching no
        // institution, contact types outside order_2, and any earlier header rows are dropped.
        ArrayList<Item_old> list_temp = new ArrayList<>();

        // order drives the category pass k and also supplies the header text stored in each
        // section row.
        ArrayList<String> order = new ArrayList<>();
        // Contact types in display order. A detail of any other type is never copied.
        ArrayList<String> order_2 = new ArrayList<>();

        // Reset for each institution, so an institution gets at most one header per category.
        Boolean section = true;

        order.add("contact");
        order.add("secretariat");
        order.add("navigation");

        order_2.add("email");
        order_2.add("phone");
        order_2.add("fax");
        order_2.add("hyperlink");

        // Category is the outer loop, so every institution's contact block comes first, then all
        // secretariat blocks, then all room blocks. Example: institution A with an email and a
        // room, and B with a phone, gives contact/A, A email, contact/B, B phone, navigation/A, A
        // room.
        for (Integer k = 0; k < order.size(); k++) {

            for (Integer i = 0; i < getInstitutionCount(); i++) {

                section = true;

                // Does work only when k is 0. Scanning once per type puts email before phone, fax
                // and hyperlink within an institution.
                for (Integer l = 0; l < order_2.size(); l++) {
                    for (Integer j = 0; j < getCount(); j++) {

                        if (k == 0 && getListItem(j).isDetail()) {

                            // Only an institution with details gets a contact header.
                            if (section && getListItem(j).getDetail().getEId().equals(getInstitution(i).getEId())) {

                                // Header wrapper: text holds the category key, extra holds the
                                // institution name, and the section flag is true.
                                list_temp.add(new Item_old(order.get(k), getInstitution(i).getName()));
                                section = false;
                            }

                            if (getListItem(j).getDetail().getEId()
                                    .equals(getInstitution(i).getEId())
                                    && getListItem(j).getDetail().getType().equals(order_2.get(l))) {

                                Item_old temp = new Item_old(getListItem(j).getDetail());

                                // check detail for duplicates
                                if (!list_temp.contains(temp)) {

                                    list_temp.add(temp);
                                }
                            }
                        }

                    }
                }

                // Secretariat and room pass, which does nothing when k is 0. A header is added
                // only when the institution has at least one matching entry.
                for (Integer j = 0; j < getCount(); j++) {

                    if (k == 1 && getListItem(j).isSecretariat()) {

                        if (getListItem(j).getSecretariat().getEId()
                                .equals(getInstitution(i).getEId())) {

                            if (section) {
                                list_temp.add(new Item_old(order.get(k), getInstitution(i).getName()));
                                section = false;
                            }

                            Item_old temp = new Item_old(getListItem(j).getSecretariat());

                            // check detail for duplicates
                            if (!list_temp.contains(temp)) {

                                list_temp.add(temp);
                            }
                        }
                    }
                    else if (k == 2 && getListItem(j).isRoom()) {

                        if (getListItem(j).getRoom().getEId()
                                .equals(getInstitution(i).getEId())) {

                            if (section) {
                                list_temp.add(new Item_old(order.get(k), getInstitution(i).getName()));
                                section = false;
                            }

                            Item_old temp = new Item_old(getListItem(j).getRoom());

                            // check detail for duplicates
                            if (!list_temp.contains(temp)) {

                                list_temp.add(temp);
                            }
                        }

                    }
                }
            }
        }

        list_details = list_temp;

    }
}
