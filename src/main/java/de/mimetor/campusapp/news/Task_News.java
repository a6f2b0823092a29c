/*
 * Runs in the background to fetch a news page, take the div.innerer_Bereich block and clean its
 * HTML. The result goes into the database through Interface_News.databaseNewsContent_Web and into
 * the static Interface_News.webview_content. Before the download the task checks connectivity and
 * sends a HEAD request. When either check fails, it takes the progress-0 path, which shows the
 * no-connection message and asks the caller to clear. The caller object must implement
 * Interface_Search, because both the clear call and the final action_refresh call cast it to that
 * interface.
 */
package de.mimetor.campusapp.news;

import android.os.AsyncTask;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp._util.Interface_Search;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// ##################################################
// ##--------------------------------------------##
// ##        Task_News
// ##--------------------------------------------##
// ##################################################
/**
 * 
 * AsyncTask für Newsinhalt
 * 
 * @category AsyncTask
 *
 */

public class Task_News extends AsyncTask<Object, Integer, Object> {
  
  //Variablen
  
  private Long mStartTime;
  private Integer n_ID;
  private String url;
  private Object object;
  /**
   * Gates the action_clear and action_refresh calls on object; this class only ever sets it to
   * true.
   */
  private Boolean callback = true;
  
  /**
   * AsyncTask für Newsinhalt
   */
  public Task_News(Object object, Integer n_ID, String url) {
    this.object = object;
    this.n_ID = n_ID;
    this.url = url;
  }
  
  @Override
  protected void onPreExecute() {
    // onPreExecute runs before doInBackground, so mStartTime is set before any elapsed-time log
    // reads it.
    this.mStartTime = System.currentTimeMillis();
    Functions.FunctionsDebug.log(this, "ASYNC::START     -> " + url);
  }
  
  @Override
  protected Object doInBackground(Object... params) {
    Functions.FunctionsDebug.log(this, "--TIME::START    -> " + (System.currentTimeMillis() - mStartTime) + "ms");
    
    if(!Functions.FunctionsDevice.hasConnection()) {
      // onProgressUpdate is called directly here, not through publishProgress, so it runs on the
      // background thread; that is why it posts its UI work through runOnUiThread.
      onProgressUpdate(0);
    }
    else {
      // An empty url clears the shared content without any network access, and onPostExecute still
      // refreshes the caller.
      if(url.equals("")) {
        Interface_News.webview_content = "";
      }
      else {
        // Erreichbarkeitstest
        try {
          URL status_url = new URL(url);
          HttpURLConnection huc = (HttpURLConnection) status_url.openConnection(); 
          huc.setRequestProperty("Accept-Encoding", ""); 
          // A HEAD request checks whether the page can be reached without downloading its body.
          huc.setRequestMethod("HEAD"); 
          Functions.FunctionsDebug.log(this, "HTTP::CODE -> " + String.valueOf(huc.getResponseCode()));
          // Any code other than 200, such as 404, ends the task early with empty content. An
          // IOException here is only printed and the code goes on to the Jsoup download.
          if(huc.getResponseCode() != HttpURLConnection.HTTP_OK)  {
            onProgressUpdate(0);
            Interface_News.webview_content = "";
            return null;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        
        Document doc = null;
        try {
          // If the download fails, doc stays null, nothing is stored, and webview_content keeps
          // its previous value.
          doc = Jsoup.connect(url).get();
        } catch(IOException e) {
          e.printStackTrace();
        }
        
        if(doc !=  null) {
          
          // ele.html() joins the inner HTML of every matching div into one string.
          Elements ele = doc.select("div.innerer_Bereich");
          String html = ele.html();
          
          //Figure entfernen
          for(Element el : ele.select("p.right, p.italic")) {
            // This removes every identical copy of the element's outer HTML. It runs before class
            // attributes are stripped, so the text still matches.
            html = html.replace(el.outerHtml(), "");
          }
          
          //Class-Tag entfernen
          html = html.replaceAll(" (class=)\"([a-zA-Z0-9-_]*)\"", "");
          
          //Absatz entfernen
          Elements p = ele.select("p");
          for(Element el : p) {
            // Paragraphs with no text and no image are dropped by replacing their outer HTML, whose
            // class attribute is stripped as above.
            if(!el.hasText() && el.select("img").size() == 0) {
              html = html.replace(el.outerHtml().replaceAll(" (class=)\"([a-zA-Z0-9-_]*)\"", ""), "");
              Functions.FunctionsDebug.log(this, "P -> " + el.toString());
            }
          }
          
          //Bilder
          
          Elements img = ele.select("img");
          for(Element el : img) {
            
            // Ersetzung
            
            String rel = el.attr("src");
            // absUrl resolves src against the page address. For example, a src of img/a.jpg on a
            // page in directory /news/ becomes an absolute URL whose path ends in /news/img/a.jpg.
            String abs = el.absUrl("src");
            if(!abs.equals("")) {
              // Only src attributes holding exactly the relative text are swapped, so a path seen
              // twice is not replaced again inside the absolute URL. Sources that Jsoup cannot
              // resolve stay unchanged.
              html = html.replace("src=\"" + rel + "\"", "src=\"" + abs + "\"");
              Functions.FunctionsDebug.log(this, "IMAGES -> " + rel + " -> " + abs);
            }
          }
          
          //Links
          
          Elements a = ele.select("a");
          for(Element el : a) {
            
            // Ersetzung
            
            String rel = el.attr("href");
            String abs = el.absUrl("href");
            if(!abs.equals("")) {
              // As for images, only the href attribute is swapped, not the same text elsewhere.
              html = html.replace("href=\"" + rel + "\"", "href=\"" + abs + "\"");
              Functions.FunctionsDebug.log(this, "URLS -> " + rel + " -> " + abs);
            }
          }
          
          // The cleaned HTML is stored under n_ID and then published to webview_content, both
          // still on the background thread.
          Interface_News.databaseNewsContent_Web(n_ID, html);
          Interface_News.webview_content = html;
        }
      }
    }
    return null;
  }
  
  @Override
  protected void onProgressUpdate(Integer... progress) {
    Functions.FunctionsDebug.log(this, "ASYNC::UPDATE    -> " + progress[0]);
    // Only progress value 0 is handled; any other value is only logged.
    switch(progress[0]) {
      case 0:         
        MainActivity.sActivity.runOnUiThread(new Runnable() {
          public void run() {
            Functions.FunctionsGUI.noConnection(false);
            if(callback) {
              ((Interface_Search) object).action_clear();
            }
          }
        });
        break;
    }
  }
  
  @Override
  protected void onPostExecute(Object result) {
    Functions.FunctionsDebug.log(this, "ASYNC::END       -> " + (System.currentTimeMillis() - mStartTime) + "ms");
    // doInBackground always returns null, so the refresh also runs after a failed download or the
    // early HTTP return, as long as the caller is visible.
    if(callback && ((Interface_Search) object).isVisible()) {
      ((Interface_Search) object).action_refresh();
    }
  }
}
