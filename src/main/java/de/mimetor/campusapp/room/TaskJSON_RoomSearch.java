/*
 * Runs one page of a room search. The request carries the search term, the building and a window
 * of STEP hits starting at the given offset. In the background each result is parsed, kept and has
 * its images downloaded. Before each element, and again after the task finishes, the task asks
 * Fragment_Room whether its own term is still the current search. Stale results are dropped this
 * way.
 */
package de.mimetor.campusapp.room;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp._custom.CustomTaskJSON;
import de.mimetor.campusapp._item.RoomItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskJSON_RoomSearch extends CustomTaskJSON {
	private String mSearchterm = null;
	private String mBuilding = null;
	private Integer mCount = null;
	/**
	 * Page size: each request asks for this many hits past the offset.
	 */
	private static final int STEP = 20;
	
	/**
	 * Results of this one task, filled in actionBackground and handed over in actionPostExecute.
	 */
	private ArrayList<RoomItem> list = new ArrayList<>();
	
	public TaskJSON_RoomSearch (Object object, String search, String building, Integer hits)
	{
		super(object);
		
		mSearchterm = search;
		mBuilding = building;
		mCount = hits;
	}
	
	@Override
	public JSONObject actionRequest()
	{
		String inner_content_array = "";
		// the search term is user input, so it is quoted and escaped as a JSON string
		inner_content_array = inner_content_array + "\"search\":" + JSONObject.quote(mSearchterm) + ",";
		inner_content_array = inner_content_array + "\"geb\":\"" + mBuilding + "\",";
		inner_content_array = inner_content_array + "\"range_min\":\"" + mCount +"\",";
		// For example, hits 40 gives "range_min":"40" and "range_max":"60", the next page of 20
		// after the first 40.
		inner_content_array = inner_content_array + "\"range_max\":\"" + (mCount+STEP) + "\"";
		String outer_content_array = "[{" + inner_content_array + "}]";
		return Functions.FunctionsJSON.postJSONfromURL("ca/room/getroomsearch/",outer_content_array);
	}
	
	@Override
	public void actionBackground(Object object, JSONArray json_files)
	{
		for (int i = 0; i < json_files.length() ; i++)
		{
			// Once the user has typed a different term, the task cancels itself and stops parsing.
			// Elements already added stay in the list but are not shown, because the check in
			// actionPostExecute fails as well.
			if (! ((Fragment_Room) object).taskIsSearch(mSearchterm))
			{
				cancel(true);
				break;
			}
			
			RoomItem roomItem = new RoomItem().parse(json_files,i);
			// Elements that parse to null are skipped rather than added.
			if (roomItem != null)
			{
				list.add(roomItem);
				if (roomItem.hasLinks())
				{
					downloadFile(roomItem.getLink1(),"/room/",Functions.splitLast(roomItem.getLink1(),"/"));
					downloadFile(roomItem.getLink2(),"/room/",Functions.splitLast(roomItem.getLink2(),"/"));
				}
			}
		}
	}
	
	@Override
	public void actionPostExecute(Object object)
	{
		// Output goes to the fragment only if this term is still the current search, so a slower,
		// older request cannot overwrite newer results.
		if (((Fragment_Room) object).taskIsSearch(mSearchterm))
		{
			((Fragment_Room) object).taskOutput(mSearchterm,list);
		}
	}
}
