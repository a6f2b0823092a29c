/*
 * Runs one of several server requests for the screen passed in, picked by its runtime type: a
 * person search page, one person's details, the latest news, or the building list for the settings
 * screen or a null caller. Each constructor fills only the fields its request uses. doInBackground
 * downloads the JSON, parses each entry and stores it through Interface_Person or Interface_News.
 * With no connection or no response it reports code 0, which shows the no-connection notice and
 * clears the caller. Any caller object must implement Interface_Search, because the callbacks cast
 * it.
 */
package de.mimetor.campusapp._util;

import android.os.AsyncTask;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp._item.Item_News;
import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp.news.Fragment_News;
import de.mimetor.campusapp.news.Interface_News;
import de.mimetor.campusapp.person.Fragment_Person;
import de.mimetor.campusapp.person.Fragment_Person_Details;
import de.mimetor.campusapp.person.Interface_Person;
import de.mimetor.campusapp.settings.Fragment_Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Search extends AsyncTask<Object, Integer, Object> {

    private Long mStartTime;
    /**
     * Set to false only by the one-argument constructor with a null object. This keeps the UI
     * callbacks from casting null.
     */
    private Boolean callback = true;

    private Object object;
    private String search_term;
    private Integer search_id;
    private Integer search_count;
    private String updated;

    public Task_Search(Object object, Integer search_id){
        this.object = object;
        this.search_id = search_id;
    }

    public Task_Search(Object object, String updated){
        this.object 	= object;
        this.updated	= updated;
    }

    public Task_Search(Object object){
        this.object = object;
        if(object == null) callback = false;
    }

    public Task_Search(Object object, String search_term, Integer search_count) {
        this.object = object;
        this.search_term = search_term;
        this.search_count = search_count;
    }

    @Override
    protected void onPreExecute(){
        mStartTime = System.currentTimeMillis();
        Functions.FunctionsDebug.log(this, "ASYNC::START     -> " + search_term);
    }

    @Override
    protected Object doInBackground(Object... search_parts) {
        Functions.FunctionsDebug.log(this, "--TIME::START    -> " + (System.currentTimeMillis() - mStartTime) + "ms");

        // A null caller skips this check and still tries the download.
        if(!Functions.FunctionsDevice.hasConnection() && object != null){
            // onProgressUpdate is called directly on the background thread here, not through
            // publishProgress. That is why its case 0 moves to the UI thread with runOnUiThread.
            onProgressUpdate(0);
        }
        else{
            JSONObject mJSON = null;

            if(object instanceof Fragment_Person){
                // JSONObject.quote escapes and quotes the term. The range runs from search_count
                // to search_count plus config_search_count, so each call asks for the page that
                // starts at search_count.
                String content = String.format("[{\"search\":%s,\"range_min\":\"%s\",\"range_max\":\"%s\"}]", JSONObject.quote(search_term), search_count, search_count + Interface_Person.config_search_count);
                mJSON = Functions.FunctionsJSON.postJSONfromURL("ca/person/getpersonsearch/", content);
            }

            else if(object instanceof Fragment_Person_Details){
                mJSON = Functions.FunctionsJSON.postJSONfromURL("ca/person/getperson/", "[{\"pid\":\"" + search_id + "\"}]");
            }

            else if(object instanceof Fragment_News){
                mJSON = Functions.FunctionsJSON.postJSONfromURL("ca/news/getlastFeeds/", "[{\"updated\":\"" + updated + "\"}]");
			}

            else if(object instanceof Fragment_Settings || object == null){
                // The buildings are fetched only while the building_last_updated setting is
                // exactly "false". Otherwise the task ends here and goes straight to
                // onPostExecute.
                if(!Functions.getSetting("building_last_updated").equals("false")) return null;
                mJSON = Functions.FunctionsJSON.getJSONfromURL("ca/room/get_gebaeude");
            }

            Functions.FunctionsDebug.log(this, "--TIME::DOWNLOAD -> " + (System.currentTimeMillis() - mStartTime) + "ms");

            try{
                // mJSON stays null when the download failed or when the caller matched none of the
                // branches above.
                if(mJSON == null){
                    onProgressUpdate(0);
                    return null;
                }

                JSONArray data = mJSON.getJSONArray("data");

                if(object instanceof Fragment_Person){
                    for(int i = 0; i < data.length(); i++){
                        Item_Person temp;
                        try{
                            temp = Interface_Person.parsePerson(data, i);
                        }catch(Exception e){
                            // One unparsable entry stops the loop. Entries added before it stay in
                            // person_search, and onPostExecute still runs.
                            return null;
                        }

                        Interface_Person.person_search.add(temp);
                    }
                }

                else if(object instanceof Fragment_Person_Details){
                    Item_Person temp;
                    try{
                        temp = Interface_Person.parsePerson(data, 0);
                    }catch(Exception e){
                        return null;
                    }

                    Interface_Person.updatePerson(temp, null, true);
                }

                else if(object instanceof Fragment_News){
                     for(int i = 0; i < data.length(); i++){
                        Item_News temp;
                        try{
                             temp = Interface_News.parseNews(data, i);
                        }catch(Exception e){
                             return null;
                        }

                        Interface_News.databaseNews(temp);
                    }

					// Old news is pruned only after every entry was stored, so a failing entry
					// also skips the pruning.
					Interface_News.deleteOldNews();
                }

            }catch(JSONException e){
                // A missing data array is only logged. The task still finishes and goes on to
                // onPostExecute.
                e.printStackTrace();
            }

            Functions.FunctionsDebug.log(this, "--TIME::INSERT   -> " + (System.currentTimeMillis() - mStartTime) + "ms");
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress){
        Functions.FunctionsDebug.log(this, "ASYNC::UPDATE    -> " + progress[0]);

        switch(progress[0]){
            case 0: MainActivity.sActivity.runOnUiThread(new Runnable() { @Override
            public void run() {
                Functions.FunctionsGUI.noConnection(false);
                if(callback) ((Interface_Search) object).action_clear();
            } }); break;

            default: break;
        }

    }

    @Override
    protected void onPostExecute(Object result){
        Functions.FunctionsDebug.log(this, "ASYNC::END       -> " + (System.currentTimeMillis() - mStartTime) + "ms");
        if(callback && ((Interface_Search) object).isVisible()) ((Interface_Search) object).action_refresh();
    }
}
