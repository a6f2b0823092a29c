/*
 * Loads the details of one room by its id. It posts a one-element JSON array, parses the first
 * element of the reply and downloads both of the room's images into "/room/" when it has links. It
 * then hands the RoomItem to Fragment_Room.taskShow, so the object must be a Fragment_Room.
 */
package de.mimetor.campusapp.room;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp._custom.CustomTaskJSON;
import de.mimetor.campusapp._item.RoomItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskJSON_RoomDetails extends CustomTaskJSON {
	private Integer mR_ID = null;
	private RoomItem mRoomItem = null;
	
	public TaskJSON_RoomDetails (Object object, Integer r_id)
	{
		super(object);
		
		mR_ID = r_id;
	}
	
	@Override
	public JSONObject actionRequest ()
	{
		String inner_content_array = "";
		// For example, r_id 42 gives the body [{"rid":"42"}]. The id is written as a quoted
		// string, so a null id becomes "null".
		inner_content_array = inner_content_array + "\"rid\":\"" + mR_ID + "\"";
		String outer_content_array = "[{" + inner_content_array + "}]";
		return Functions.FunctionsJSON.postJSONfromURL("ca/room/getroom/",outer_content_array);
	}
	
	@Override
	public void actionBackground(Object object, JSONArray json_files)
	{
		mRoomItem = new RoomItem().parse(json_files,0);
		
		if (mRoomItem != null && mRoomItem.hasLinks())
		{
			// Each file is named by Functions.splitLast on its link with "/", in the same folder
			// as the bulk image download.
			downloadFile(mRoomItem.getLink1(),"/room/",Functions.splitLast(mRoomItem.getLink1(),"/"));
			downloadFile(mRoomItem.getLink2(),"/room/",Functions.splitLast(mRoomItem.getLink2(),"/"));
		}
	}
	
	@Override
	public void actionPostExecute(Object object)
	{
		((Fragment_Room) object).taskShow(mRoomItem);
	}
}
