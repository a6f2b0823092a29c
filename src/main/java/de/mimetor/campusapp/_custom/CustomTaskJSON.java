package de.mimetor.campusapp._custom;

import android.os.AsyncTask;

import de.mimetor.campusapp.Functions;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a JSON object and passes its "data" array to actionBackground()
 */
public class CustomTaskJSON extends AsyncTask<Object, Integer, Object> 
{
    // VARIABLES
    private static final int ERROR = -1;
    /**
     * These codes only show a message and do not cancel, so actionPostExecute still runs after
     * them. They are not forwarded to any callback.
     */
    private static final int NO_CONNECTION = -2;
    
    // OBJECTS
    private Long mStartTime;
    private JSONObject mJSON = null;
    private Object object;
    

    /**
     * Constructor
     * 
     * @param   object Object passed to the callbacks
     */
    public CustomTaskJSON(Object object)
    { 
        this.object = object;
    }
    
    
    /**
     * Start timer
     */
    @Override
    protected void onPreExecute()
    { 
        Functions.FunctionsDebug.log(this, "ASYNC::START");
        mStartTime = System.currentTimeMillis();
    }

    
    /**
     * Request JSON and process data
     * 
     * @param   Object List of all Arguments
     * @publish [ERROR]         No JSON
     * @publish [NO_CONNECTION] No Connection
     * @see     actionRequest();
     * @see     actionBackground();
     */
    @Override
    protected Object doInBackground(Object... params) 
    { 
        Functions.FunctionsDebug.log(this, "--TIME::START    -> ", mStartTime);
        
        // CHECK CONNECTION
        if (!Functions.FunctionsDevice.hasConnection())
        {
            publishProgress(NO_CONNECTION);
        }
        else
        {    
            // GET JSON
            mJSON = actionRequest();
            // actionRequest has just run on the background thread. If the task was cancelled
            // meanwhile, the result is neither checked nor passed on.
            if (!isCancelled())
            {
                Functions.FunctionsDebug.log(this, "--TIME::DOWNLOAD -> ", mStartTime);
                // The default actionRequest returns null, so a subclass that doesn't override it
                // always reports ERROR.
                if (mJSON == null)
                {
                    publishProgress(ERROR);
                }
                else
                {
                    JSONArray data = null;
                    try
                    {
                        // If "data" is missing or not an array, the exception is only printed and
                        // actionBackground receives null, so overrides must accept null.
                        data = mJSON.getJSONArray("data");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                
                    // Runs on the background thread, so overrides must not touch views. The INSERT
                    // time logged next measures this step.
                    actionBackground(object, data);
                    if (!isCancelled())
                    {
                        Functions.FunctionsDebug.log(this, "--TIME::INSERT   -> ", mStartTime);
                    }
                }
            }
        }
        return null; 
    }


    /**
     * Handle the progress codes
     * 
     * @param   progress Progress code
     * @see     doInBackground();
     */
    @Override  
    protected void onProgressUpdate(Integer... progress) 
    {
        Functions.FunctionsDebug.log(this, "ASYNC::UPDATE    -> "+progress[0]);
        // Nothing is cancelled here, so onPostExecute still calls actionPostExecute after
        // NO_CONNECTION or ERROR.
        switch(progress[0])
        {
            case NO_CONNECTION:
            {
                Functions.FunctionsGUI.noConnection(false);
                break;
            }  
            case ERROR:
            {
                Functions.FunctionsGUI.error();
                break;
            }  
        }
    }

    
    /**
     * Finish Call Back
     * 
     * @param   result Result
     * @see     actionPostExecute();
     */
    @Override
    protected void onPostExecute(Object result) 
    { 
        if (isCancelled())
        {
            Functions.FunctionsDebug.log(this, "ASYNC::CANCEL    => ", mStartTime);
        }
        else
        {
            Functions.FunctionsDebug.log(this, "ASYNC::END       => ", mStartTime);
            actionPostExecute(object);
        }  
    }

  
    // ##############################################
    // INTERFACES
    // ##############################################
   
    // CALLBACK
    public JSONObject actionRequest()
    {
        return null;
    }
    
    // CALLBACK
    public void actionBackground(Object object, JSONArray data)
    {
        
    }
    
    // CALLBACK
    public void actionPostExecute(Object object)
    {
        
    }
   
    
    // ##############################################
    // TOOLS
    // ##############################################
   
    /**
     * Downloader, skips files that already exist
     * 
     * @param   file_url  Download File
     * @param   path      Folder inside the app directory
     * @param   file_name Name of the file
     */
    public void downloadFile(String file_url, String path, String file_name)
    {
        // Meant for use inside actionBackground. The path is built by string joining, so path must
        // start and end with a separator, e.g. "/img/" + "a.png".
        try 
        {
            // Create folder
            File folder = new File(CustomActivity.getActivity().getFilesDir()+path);
            if (!folder.exists())
            {
                // mkdir creates only the last level; the parent folder must already exist.
                folder.mkdir();
            }
            
            // Download
            File file = new File(CustomActivity.getActivity().getFilesDir()+path+file_name);
            // An existing file is never downloaded again, whatever its content.
            if (!file.exists()) 
            {
                Functions.FunctionsDebug.log(this, "--FILE::DOWNLOAD -> " + file_url);
                URL url = new URL(file_url);
                InputStream is = url.openStream();
                DataInputStream dis = new DataInputStream(is);
                byte[] buffer = new byte[1024];
                int current = 0;
                
                FileOutputStream fos = new FileOutputStream(file);
                
                try
                {
                    while ((current = dis.read(buffer)) != -1)
                    {
                        fos.write(buffer, 0, current);
                    }
                }
                finally
                {
                    fos.close();
                    dis.close();
                    // A download cut short leaves no file behind, so a later call fetches it again.
                    if (current != -1)
                    {
                        file.delete();
                    }
                }
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
   
}
