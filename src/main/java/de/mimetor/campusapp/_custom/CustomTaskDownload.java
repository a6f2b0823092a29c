/*
 * Downloads one server file into the app's files directory or external storage, optionally unpacks
 * it as a zip into a folder under the same root, and reports progress on a 0 to 100 scale.
 * doInBackground first reads the Last-Modified value, then downloads in passes that reconnect and
 * resume until download progress reaches 50, then unzips or counts on to 100. onProgressUpdate
 * shows failures and cancels the task. onPostExecute passes the Last-Modified string, in the same
 * form CustomTaskCheck compares, to actionPostExecute.
 */
package de.mimetor.campusapp._custom;

import android.os.AsyncTask;
import android.os.Environment;

import de.mimetor.campusapp.Functions;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CustomTaskDownload extends AsyncTask<Object, Integer, Object> 
{
    // VARIABLES
    private static final int START = 0;
    /**
     * Percents 1 to 49 mark the download, HALF its end and OK the finish; the negative failure
     * codes never collide with a percent.
     */
    private static final int OK = 100;
    private static final int HALF = 50;
    private static final int ERROR = -1;
    private static final int NO_CONNECTION = -2;
    private static final int TIMEOUT = -3;
    private String mURL;
    private String mLastModified;
    private String mFilename;
    private String mPath;
    /**
     * Root chosen in onPreExecute; the downloaded file and the unzip folder are both resolved
     * against it.
     */
    private String mSource;
    private Boolean mUnzip;
    private Boolean mAppDir;

    // OBJECTS
    private Long mStartTime;
    private Object mObject;
    private File mFile;
    private HttpURLConnection mConnection;


    /**
     * Constructor
     * 
     * @param   object   Object passed to the callbacks
     * @param   url      Path relative to the server URL
     * @param   appDir   Use the app directory instead of the external storage
     * @param   filename Name of the downloaded file
     * @param   path     Target path for unzipped files
     * @param   unzip    Unzip the downloaded file
     */
    public CustomTaskDownload(Object object, String url, Boolean appDir, String filename, String path, Boolean unzip)
    { 
        mObject = object;
        mURL = url;
        mAppDir = appDir;
        mFilename = filename;
        mPath = path;
        mUnzip = unzip;
    }
    
    
    /**
     * Setup target file
     */
    @Override
    protected void onPreExecute()
    { 
        Functions.FunctionsDebug.log(this, "ASYNC::START");
        mStartTime = System.currentTimeMillis();
        
        // CHOOSE DIRECTORY
        if (mAppDir)
        {
            // Runs on the UI thread and needs a CustomActivity to have been created, since the
            // static activity is null before that.
            mSource = CustomActivity.getActivity().getFilesDir().getAbsolutePath();
        }
        else
        {
            mSource = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        
        mFile = new File(mSource, mFilename);
    }

    
    /**
     * Download and optionally unzip the file
     * 
     * @param   Object List of all Arguments
     * @publish NO_CONNECTION
     * @publish ERROR
     * @publish TIMEOUT
     */
    @Override
    protected Object doInBackground(Object... params) 
    { 
        Functions.FunctionsDebug.log(this, "--TIME::START    -> ", mStartTime);
        
        // CHECK CONNECTION
        if (Functions.FunctionsDevice.hasConnection())
        {
            URL url = null;
            // GET INFO
            try
            {
                String server = Functions.FunctionsJSON.getServerURL();
                url = new URL(server+mURL);
                mConnection = (HttpURLConnection) url.openConnection();
            }
            catch (Exception e)
            {
                publishProgress(ERROR);
                e.printStackTrace();
                return null;
            }
            // This first request only reads the header; the value is kept for actionPostExecute
            // and the connection closed before the download opens its own.
            mLastModified = String.valueOf(mConnection.getLastModified());
            mConnection.disconnect();
            
            // DOWNLOAD
            Integer percent = 1;
            // percent starts at 1, count is the number of 1024-byte reads so far and file_size the
            // Content-Length; together they set the progress thresholds below.
            Integer count = 0;
            Integer file_size = 0;
            InputStream is;
            DataInputStream dis;
            FileOutputStream fos = null;
            byte[] buffer;
            
            // Must start other than -1 so the write loop runs on the first pass.
            Integer current = 0;
            // DELETE FILE
            if (mFile.exists())
            {
                // The thread polls every 100 ms until the old file is really gone, so the first
                // pass writes a fresh file instead of resuming onto stale bytes.
                mFile.delete();
                while (mFile.exists())
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            try 
            {
                // WHILE NOT FINISHED
                while (percent < HALF) 
                {
                    // Each outer pass reconnects and continues the file, and passes repeat until
                    // percent reaches HALF, so a dropped connection leads to another pass. Before
                    // each pass it waits for a connection in 100 ms steps, giving up with TIMEOUT
                    // after 150 checks, i.e. 15000 ms.
                    Integer timeout = 0;
                    // WAIT FOR CONNECTION
                    while (!Functions.FunctionsDevice.hasConnection())
                    {
                        Thread.sleep(100);
                        // CANCEL IF TIMEOUT
                        timeout = timeout+100;
                        if (timeout >= 15000) 
                        {
                            publishProgress(TIMEOUT);
                            return null;
                        }
                    }
                    
                    // DOWNLOAD
                    mConnection = (HttpURLConnection) url.openConnection();
                    mConnection.setDoInput(true);
                    mConnection.setDoOutput(false);
                    
                    // CREATE FILE
                    if (!mFile.exists())
                    {
                        // Only the first pass gets here, because the file was deleted above.
                        fos = new FileOutputStream(mFile);
                    }
                    
                    // RESUME DOWNLOAD
                    else
                    {
                        // The file already holds bytes from an earlier pass, so only the rest is
                        // requested with a Range header and appended. A server that ignores the
                        // range sends the whole file, which then replaces the partial one.
                        mConnection.setRequestProperty("Range", "bytes=" + mFile.length() + "-");
                        fos = new FileOutputStream(mFile, mConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL);
                    }
                    
                    file_size = mConnection.getContentLength();
                    mConnection.connect();
                    mConnection.setConnectTimeout(15000);
                    mConnection.setReadTimeout(15000);
                    // DOWNLOAD
                    is = mConnection.getInputStream();
                    dis = new DataInputStream(is);
                    buffer = new byte[1024];
                    publishProgress(START);
                    
                    // WRITE FILE 
                    while ((current != -1) && (Functions.FunctionsDevice.hasConnection()))
                    {
                        // Losing the connection ends this loop, and the outer loop then starts a
                        // new pass.
                        current = dis.read(buffer);
                        if (current != -1) fos.write(buffer, 0, current);
                        // count grows on every read, short reads and the final -1 included, so
                        // bytes are estimated as count*1024.
                        count++;
                        // Each fiftieth of file_size (integer division) passed publishes the next
                        // percent, several at once if needed. For file_size 100000 the step is
                        // 2000: after 2 reads (2048 bytes) percent 1 is published, after 98 reads
                        // (100352) everything up to 49, and percent becomes 50. With no
                        // Content-Length (-1) the step is 0, so the first read publishes 1 to 49
                        // at once. onProgressUpdate does not read the second value.
                        while (count*1024 > file_size/HALF*percent && percent < HALF)
                        {
                            publishProgress(percent, (int) mFile.length());
                            percent++;
                        }
                        // After the stream ends this resets current while percent is below HALF,
                        // so the loop keeps reading -1 and counting until the estimate pushes
                        // percent to HALF; only then does it exit and end the outer loop.
                        if (percent < HALF) current = 0;
                    }
                    fos.close();
                    dis.close();
                    mConnection.disconnect();
                }
            }
            catch (Exception e)
            {
                // A failed download is reported as an error; the partial file is not unzipped.
                e.printStackTrace();
                mConnection.disconnect();
                try
                {
                    if (fos != null) fos.close();
                }
                catch (IOException e2)
                {
                    e2.printStackTrace();
                }
                publishProgress(ERROR);
                return null;
            }
            publishProgress(HALF);
            
            // CANCEL
            if (isCancelled())
            {
                // A cancel made during the download stops here, before unzipping or reporting OK.
                return null;
            }
            Functions.FunctionsDebug.log(this, "--TIME::DOWNLOAD -> ", mStartTime);
            
            // ZIP FILE
            if (mUnzip)
            {
                // UNZIP
                Integer percent_temp = 0;
                Integer file_size_temp = 0;
                try 
                {
                    ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(mFile)));
                    ZipEntry ze;
                    buffer = new byte[1024];
                    
                    // mPath is joined to entry names by plain concatenation below, so it must end
                    // with a separator; for mPath "maps" and entry "a.png" the target "mapsa.png"
                    // lies outside the folder and is skipped.
                    File folder = new File(mSource, mPath);
                    folder.mkdirs();
                    while ((ze = zis.getNextEntry()) != null) 
                    {
                        String fileName = ze.getName();
                        File file = new File(mSource, mPath+fileName);
                        // Canonical paths resolve ".." and links, so an entry such as "../x" that
                        // would land outside the folder is skipped without writing.
                        if (!isInsideFolder(file, folder))
                        {
                            zis.closeEntry();
                            continue;
                        }
                        if (!ze.isDirectory())
                        {
                            if (file.exists())
                            {
                                file.delete();
                            }
                            fos = new FileOutputStream(file );
                            current = 0;
                            count = 0;
                            
                            // WRITE FILE
                            while ((current = zis.read(buffer)) != -1)
                            {
                                fos.write(buffer, 0, current);
                            }
                            fos.close();
                            zis.closeEntry();
                        }
                        else
                        {
                            file.mkdirs();
                        }
                        // Adds the size of the whole archive per entry, not of the entry, and
                        // publishes at most one step per entry; percent is HALF here, so values
                        // start at 50.
                        file_size_temp += (int) mFile.length();
                        if (file_size_temp > file_size/HALF*percent_temp && percent_temp < HALF)
                        {
                            publishProgress(percent+percent_temp);
                            percent_temp++;
                        }
                    }
                    zis.close();
                    if (mFile.exists())
                    {
                        // The archive is removed only after all entries were written; on an
                        // exception it stays on disk.
                        mFile.delete();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    publishProgress(ERROR);
                    return null;
                }
            }
            else
            {
                // Without unzipping, the second half of the scale is filled at once with 51 to 99
                // before OK.
                for (int i = HALF+1; i<OK; i++)
                {
                    publishProgress(i);
                }
            }
            publishProgress(OK);
        }
        else
        {    
            publishProgress(NO_CONNECTION);
        }
        return null; 
    }


    /**
     * Check whether a file lies inside the given folder
     */
    private static boolean isInsideFolder(File file, File folder) throws IOException
    {
        // The separator stops a sibling with the same prefix from passing: with folder /data/maps,
        // /data/maps2/x does not start with /data/maps/ and is rejected, as is the folder itself.
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(folderPath + File.separator);
    }

    
    /**
     * Handle the progress codes
     * 
     * @param   progress Progress code or percent
     * @see     doInBackground();
     * @see     actionProgressUpdate();
     */
    @Override  
    protected void onProgressUpdate(Integer... progress) 
    {
        Functions.FunctionsDebug.log(this, "ASYNC::UPDATE    -> "+progress[0]);
        switch(progress[0])
        {
            case START:
            {
                break;
            }
            case HALF:
            {
                Functions.FunctionsDebug.log(this, "--FILE::ZIP      -> "+mFile.length());
                break;
            }
            case OK:
            {
                // Counts the entries directly in the unzip folder for the log; listFiles returns
                // null when the folder is missing, leaving the count at 0.
                File file = new File(mSource, mPath);
                Integer count = 0;
                if (file.listFiles() != null)
                {
                    count = file.listFiles().length;
                }
                Functions.FunctionsDebug.log(this, "--FILE::COUNT    -> "+count);
                break;
            }
            case TIMEOUT:
            {
                // Failure codes show a message and cancel, so onPostExecute withholds
                // actionPostExecute.
                Functions.FunctionsGUI.noConnection(true);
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
            actionPostExecute(mObject, mLastModified);
        }  
    }

    
    // ##############################################
    // INTERFACES
    // ##############################################

    
    // CALL BACK
    public void actionPostExecute(Object object, String lastModified)
    {
        
    }
    
    // CALL BACK
    public void actionProgressUpdate(Object object, Integer progress)
    {
        
    }
  
}
