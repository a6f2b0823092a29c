/*
 * Update check for the map data, driven by the settings screen. It forwards progress to
 * Fragment_Settings under the key "map_download". When the check's post-execute step runs, it
 * builds and hands over a TaskDownload_MapData. The object passed in must be a Fragment_Settings,
 * or the casts throw.
 */
package de.mimetor.campusapp.room;

import de.mimetor.campusapp._custom.CustomTaskCheck;
import de.mimetor.campusapp._custom.CustomTaskDownload;
import de.mimetor.campusapp.settings.Fragment_Settings;

public class TaskCheck_MapData extends CustomTaskCheck {
	
	public TaskCheck_MapData(Object object, String link, String last_modified)
	{
		super(object,link,last_modified);
	}
	
	@Override
	public void actionProgressUpdate(Object object, Integer progress)
	{
		super.actionProgressUpdate(object,progress);
		((Fragment_Settings) object).taskDownloadRefresh(progress,"map_download");
	}
	
	@Override
	public void actionPostExecute(Object object)
	{
		super.actionPostExecute(object);
		// Arguments map in order to link, app_dir false, file_name "osmdroid.zip", an empty
		// file_path and unzip true.
		CustomTaskDownload asyncDL = new TaskDownload_MapData(object,"/osmdroid.zip",false,"osmdroid.zip","",true);
		((Fragment_Settings) object).taskDownload(asyncDL,"map_download");
	}
}
