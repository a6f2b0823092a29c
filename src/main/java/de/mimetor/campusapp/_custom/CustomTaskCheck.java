/*
 * Background check that asks the server for a file's last-modified time and compares it with the
 * value the caller already has. Results go out as progress codes. onProgressUpdate turns each
 * failure or no-change code into a GUI message and cancels the task, then hands every code to
 * actionProgressUpdate. actionPostExecute is reached only when no such code was published, that is
 * when the times differ. Subclasses override the two empty action methods to react.
 */
package de.mimetor.campusapp._custom;

import android.os.AsyncTask;

import de.mimetor.campusapp.Functions;

import java.net.HttpURLConnection;
import java.net.URL;

public class CustomTaskCheck extends AsyncTask<Object, Integer, Object> 
{
    // VARIABLES
    private static final int ERROR          = -1;
    /**
     * Failure and no-change codes are negative and START is 0, so each switch case matches one
     * outcome.
     */
    private static final int NO_CONNECTION  = -2;
    private static final int START          =  0;
    private static final int NO_MODIFICATION= -3;
    private String mURL;
    private String mLastModified;
    
    // OBJECTS
    private Long mStartTime;
    private Object mObject;
    private HttpURLConnection mConnection;


    /**
     * Constructor
     * 
     * @param   object       Object passed to the callbacks
     * @param   url          Path relative to the server URL
     * @param   lastModified Last known modification time
     */
    public CustomTaskCheck(Object object, String url, String lastModified)
    { 
        mObject = object;
        mURL = url;
        mLastModified = lastModified;
    }
    
    
    /**
     * Setup Progressbar
     */
    @Override
    protected void onPreExecute()
    { 
        Functions.FunctionsDebug.log(this, "ASYNC::START");
        mStartTime = System.currentTimeMillis();
        // Matches no case in onProgressUpdate and only reaches actionProgressUpdate.
        publishProgress(START);
    }

    
    /**
     * Check whether the file on the server was modified
     * 
     * @param   Object List of all Arguments
     * @publish NO_CONNECTION
     * @publish ERROR
     * @publish NO_MODIFICATION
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
        
        // HAS CONNECTION
        else
        {    
            // GET INFO
            try
            {      
                String server = Functions.FunctionsJSON.getServerURL();
                URL url = new URL(server+mURL);
                // openConnection only builds the connection; the request is sent when
                // getLastModified reads the header below.
                mConnection = (HttpURLConnection) url.openConnection();
            }
            catch (Exception e)
            {
                publishProgress(ERROR);
                e.printStackTrace();
                return null;
            }

            // getLastModified gives milliseconds since the epoch, or 0 without a Last-Modified
            // header, as a decimal string; a stored "0" therefore matches a file lacking that
            // header, and a null mLastModified never matches.
            String fileLastModified = String.valueOf(mConnection.getLastModified());
            mConnection.disconnect();
            Functions.FunctionsDebug.log(this, "--FILE::CHECK    -> IS:"+mLastModified+"| FILE:"+fileLastModified);
            if ( fileLastModified.equals(mLastModified))
            {
                publishProgress(NO_MODIFICATION);
            }
            Functions.FunctionsDebug.log(this, "--TIME::CHECK    -> ", mStartTime);
        }
        return null; 
    }

    
    /**
     * Handle the progress codes
     * 
     * @param   progress Progress code
     * @see     actionProgressUpdate();
     */
    @Override  
    protected void onProgressUpdate(Integer... progress) 
    {
        Functions.FunctionsDebug.log(this, "ASYNC::UPDATE    -> "+progress[0]);
        switch(progress[0])
        {
            case NO_MODIFICATION:
            {
                Functions.FunctionsGUI.noModification();
                // Cancelling keeps unchanged files, missing connections and errors away from
                // actionPostExecute.
                cancel(true);
                break;
            }
            case NO_CONNECTION:
            {
                Functions.FunctionsGUI.noConnection(false);
                cancel(true);
                break;
            }  
            case ERROR:
            {
                Functions.FunctionsGUI.error();
                cancel(true);
                break;
            }  
        }
        // Runs for every code, START included, after the GUI has shown any failure.
        actionProgressUpdate(mObject, progress[0]);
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
            Functions.FunctionsDebug.log(this, "ASYNC::CANCEL    -> ", mStartTime);
        }
        else
        {
            Functions.FunctionsDebug.log(this, "ASYNC::END       -> ", mStartTime);
            actionPostExecute(mObject);
        }  
    }

    
    // ##############################################
    // INTERFACES
    // ##############################################

    
    // CALL BACK
    public void actionPostExecute(Object object)
    {
        
    }
    
    // CALL BACK
    public void actionProgressUpdate(Object object, Integer progress)
    {
        
    }
  
}
