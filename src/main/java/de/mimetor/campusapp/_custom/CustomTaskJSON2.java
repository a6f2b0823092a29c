package de.mimetor.campusapp._custom;

import android.os.AsyncTask;

import de.mimetor.campusapp.Functions;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a JSON object and passes its "data" object to actionBackground()
 */
public class CustomTaskJSON2 extends AsyncTask<Object, Integer, Object> 
{
    // VARIABLES
    private static final int ERROR = -1;
    /**
     * Only a message is shown for these codes; the task isn't cancelled, so actionPostExecute
     * still runs. They are never forwarded to a callback.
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
    public CustomTaskJSON2(Object object)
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
            // actionRequest has just run on the background thread. After a cancel, the JSON is
            // neither checked nor handed on.
            if (!isCancelled())
            {
                Functions.FunctionsDebug.log(this, "--TIME::DOWNLOAD -> ", mStartTime);
                // Without an override, actionRequest returns null, and every run reports ERROR.
                if (mJSON == null)
                {
                    publishProgress(ERROR);
                }
                else
                {
                    JSONObject data = null;
                    try
                    {
                        // Unlike CustomTaskJSON, "data" must be an object. If it is missing or an
                        // array, actionBackground gets null, so overrides must handle null.
                        data = mJSON.getJSONObject("data");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                
                    // Called off the UI thread, so overrides must not touch views. The INSERT time
                    // logged next covers this call.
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
        // No cancel here, so actionPostExecute is still called after NO_CONNECTION or ERROR.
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
    public void actionBackground(Object object, JSONObject data)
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
        // For use inside actionBackground. Paths are joined as strings, so path needs a leading
        // and trailing separator, e.g. "/img/" + "a.png".
        try 
        {
            // Create folder
            File folder = new File(CustomActivity.getActivity().getFilesDir()+path);
            if (!folder.exists())
            {
                // mkdir makes only the last folder level; its parent must exist.
                folder.mkdir();
            }
            
            // Download
            File file = new File(CustomActivity.getActivity().getFilesDir()+path+file_name);
            // A file that already exists is kept as it is and not fetched again.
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
