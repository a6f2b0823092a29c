/*
 * Downloads the map archive on behalf of Fragment_Settings. It forwards progress under the key
 * "map_download". When the download finishes, it stores the last_modified value it receives in the
 * setting of that same name. The object must be a Fragment_Settings.
 */
package de.mimetor.campusapp.room;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp._custom.CustomTaskDownload;
import de.mimetor.campusapp.settings.Fragment_Settings;

public class TaskDownload_MapData extends CustomTaskDownload {
	
	public TaskDownload_MapData (Object object, String link, Boolean app_dir, String file_name, String file_path, Boolean unzip)
	{
		super(object,link,app_dir,file_name,file_path,unzip);
	}

	@Override
	public void actionProgressUpdate (Object object, Integer progress)
	{
		super.actionProgressUpdate(object,progress);
		((Fragment_Settings) object).taskDownloadRefresh(progress,"map_download");
	}

	@Override
	public void actionPostExecute(Object object, String last_modified)
	{
		super.actionPostExecute(object,last_modified);
		// This runs after the superclass has finished its own post-download handling, so the
		// setting is written only after that handling completes.
		Functions.setSetting("map_download",last_modified);
	}

}
