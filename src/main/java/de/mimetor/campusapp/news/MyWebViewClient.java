/*
 * A WebViewClient that keeps the WebView from following links itself. Each URL the view tries to
 * load is logged and handed to Functions.FunctionsIntent.web.
 */
package de.mimetor.campusapp.news;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mimetor.campusapp.Functions;

// ##################################################
// ##--------------------------------------------##
// ##        MyWebViewClient
// ##--------------------------------------------##
// ##################################################
/**
 * 
 * WebViewClient
 * 
 * @category Unterklasse
 *
 */

public class MyWebViewClient extends WebViewClient {
  
  //Variablen
  
  String url = null;
  
  public MyWebViewClient(String url) {
    this.url = url;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    Functions.FunctionsDebug.log(this, url);
    Functions.FunctionsIntent.web(url);
    // Returning true tells the WebView that the navigation is handled, so the page already shown
    // stays in place.
    return true;
  }
}
