package de.mimetor.campusapp._custom;

// Brief:   Marker interface for view holders

public interface CustomViewHolder {


}
