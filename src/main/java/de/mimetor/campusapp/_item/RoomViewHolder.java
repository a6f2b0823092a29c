/*
 * Caches the three TextViews of a room row, looked up once by id in the given row view. It fills
 * them from a RoomItem with the combined room label, the building's getLTxt text and the level.
 */
package de.mimetor.campusapp._item;

import android.view.View;
import android.widget.TextView;

import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomViewHolder;

public class RoomViewHolder implements CustomViewHolder {

    public TextView room, building, level;

    public RoomViewHolder(View row) {

        room = (TextView) row.findViewById(R.id.textView_room);
        building = (TextView) row.findViewById(R.id.textView_building);
        level = (TextView) row.findViewById(R.id.textView_level);
    }

    /**
     * roomItem must have a building, because both getRoom and getLTxt read it.
     */
    public void setText(RoomItem roomItem) {

        room.setText(roomItem.getRoom());
        building.setText(roomItem.getBuilding().getLTxt());
        level.setText(roomItem.getLevel());
    }

}
