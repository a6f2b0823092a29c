package de.mimetor.campusapp._custom;

// Brief:   Marker interface for items
// ------------------------------------------------------------ //


public interface CustomItem {


}
