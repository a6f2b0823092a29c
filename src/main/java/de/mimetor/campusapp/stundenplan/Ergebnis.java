/*
 * Holds one search result: a name, a numeric hislsf_ID, an info text and a selected flag that
 * starts false. Equality uses only hislsf_ID, so two results with the same ID but different names
 * count as equal.
 */
package de.mimetor.campusapp.stundenplan;

public class Ergebnis { 
	// ----------------------------------------
	// Instance Variables
	private String name;
	private long hislsf_ID;
	private String info;
	private boolean selected = false;

	public Ergebnis(String s_Name, long l_HISLSFID, String s_Info) {
		setName(s_Name);
		setHislsf_ID(l_HISLSFID);
		setInfo(s_Info);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Ergebnis && this.hislsf_ID == ((Ergebnis)o).getHislsf_ID();
	}

	/**
	 * Folds the 64-bit ID into an int by XOR of its high and low halves, so ID 5 gives 5 and equal
	 * IDs always give equal hashes.
	 */
	@Override
	public int hashCode() {
		// Follows equals: the hislsf_ID only.
		return (int) (hislsf_ID ^ (hislsf_ID >>> 32));
	}

	public long getHislsf_ID() {
		return hislsf_ID;
	}

	public String getInfo() {
		return info;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setHislsf_ID(long hislsf_ID) {
		this.hislsf_ID = hislsf_ID;
	}

	public void setInfo(String s_InfoText) {
		info = s_InfoText;
	}

	public void setName(String s_Name) {
		name = s_Name;
	}

	public void setSelected(boolean b_Select) {
		selected = b_Select;
	}

	@Override
	public String toString() {
		
		// For example, ID 5 with name "Math" and info "x" gives "ID:5 Math (Info:x)".
		return "ID:"+hislsf_ID +" "+name+" (Info:"+info+")";
	}

}
