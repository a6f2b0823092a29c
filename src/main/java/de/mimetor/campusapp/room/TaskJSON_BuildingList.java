/*
 * Fetches the building list with a plain GET request. On the background thread it parses each
 * array element into a BuildingItem and replaces the building table in the room database with the
 * result. Afterwards it calls back the settings screen if that screen started it.
 */
package de.mimetor.campusapp.room;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._custom.CustomTaskJSON;
import de.mimetor.campusapp._item.BuildingItem;
import de.mimetor.campusapp.settings.Fragment_Settings;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskJSON_BuildingList extends CustomTaskJSON {
	
	public TaskJSON_BuildingList (Object object)
	{
		super(object);
	}
	
	@Override
	public JSONObject actionRequest()
	{
		return Functions.FunctionsJSON.getJSONfromURL("/ca/room/get_gebaeude");
	}
	
	@Override
	public void actionBackground(Object object, JSONArray json_files)
	{
		ArrayList<BuildingItem> list_buildings = new ArrayList<>();
		BuildingItem item_building;
		
		for (int i = 0 ; i < json_files.length() ; i++)
		{
			// A cancel part way through returns before replaceBuildings, so the stored buildings
			// stay untouched.
			if (isCancelled())
				return;
			
			item_building = new BuildingItem();
			item_building = item_building.parse(json_files,i);
			list_buildings.add(item_building);
		}
		
		// The flag is set only for a non-empty result. An empty response still reaches
		// replaceBuildings below with an empty list.
		if (list_buildings.size() != 0)
		{
			Functions.setSetting("building_last_updated","true");
		}
		
		CustomActivity.getDbRoom().replaceBuildings(list_buildings);
	}
	
	@Override
	public void actionPostExecute(Object object)
	{
		// Other callers, such as the room screen, get no callback here.
		if (object instanceof Fragment_Settings)
			((Fragment_Settings) object).taskJSONBuilding();
	}
}
