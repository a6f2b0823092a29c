/*
 * Update check for the room images, driven by the settings screen. It reports progress to
 * Fragment_Settings under "room_download". After the superclass post-execute step, it hands the
 * fragment a TaskDownload_RoomImages to run. The object must be a Fragment_Settings, or the casts
 * throw.
 */
package de.mimetor.campusapp.room;

import de.mimetor.campusapp._custom.CustomTaskCheck;
import de.mimetor.campusapp._custom.CustomTaskDownload;
import de.mimetor.campusapp.settings.Fragment_Settings;

public class TaskCheck_RoomImages extends CustomTaskCheck {
	
	public TaskCheck_RoomImages (Object object, String link, String last_modified)
	{
		super(object,link,last_modified);
	}
	
	@Override
	public void actionProgressUpdate(Object object, Integer progress)
	{
		super.actionProgressUpdate(object,progress);
		((Fragment_Settings) object).taskDownloadRefresh(progress,"room_download");
	}
	
	@Override
	public void actionPostExecute(Object object)
	{
		super.actionPostExecute(object);
		// With app_dir true, the archive is unzipped into "/room/". This is the same folder that
		// the room detail and search tasks download single images into.
		CustomTaskDownload asyncDL = new TaskDownload_RoomImages(object,"/allRoomImages.zip",true,"allRoomImages.zip","/room/",true);
		((Fragment_Settings) object).taskDownload(asyncDL,"room_download");
	}
}
