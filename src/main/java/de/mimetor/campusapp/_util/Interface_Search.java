/*
 * Declares three operations for implementers: clear, refresh, and a visibility check.
 */
package de.mimetor.campusapp._util;

public interface Interface_Search {
	public void action_clear();
	public void action_refresh() ;
	public boolean isVisible();
}
