/*
 * Shows the Studi-Mat web page in a WebView with JavaScript on. The page URL comes from the "url"
 * field of the JSON cached in the "feature_wahlomat" setting, which TaskJSON_Config writes. The
 * same publicUrl backs the action_web menu item, which passes it to Functions.FunctionsIntent.web,
 * so the page and that item point at one address.
 */
package de.mimetor.campusapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp._custom.CustomFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_StudiMat extends CustomFragment {

	public Integer type;
	
	private String publicUrl;
	
	public Fragment_StudiMat() {}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Retained, so publicUrl survives rotation along with the instance.
		setRetainInstance(true);

    	// Design
		View fragmentView = inflater.inflate(R.layout.fragment_studimat, container, false);
    	Functions.FunctionsGUI.setActionBarTitleMode(this, "Studi-Mat");

    	// Without this, onCreateOptionsMenu below would not be called for this fragment.
    	setHasOptionsMenu(true);
    	
    	String json = Functions.getSetting("feature_wahlomat");
    	
    	try {
			// If the cached text does not parse or has no "url", the exception is printed and
			// publicUrl keeps its previous value, null on a new instance.
			JSONObject obj = new JSONObject(json);
			publicUrl = obj.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

    	WebView webView = (WebView) fragmentView.findViewById(R.id.webView);
    	webView.getSettings().setJavaScriptEnabled(true);
    	// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
    	// browser; the chrome client lets the page's JavaScript dialogs and progress events be
    	// handled.
    	webView.setWebViewClient(new WebViewClient());
    	webView.setWebChromeClient(new WebChromeClient());
    	webView.loadUrl(publicUrl);

    	return fragmentView;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.studimat, menu);
		super.onCreateOptionsMenu(menu, inflater);
		
		
		// The icon is tinted white through the drawable helper, and the item is made visible.
		menu.findItem(R.id.action_web).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_web_site, R.color.white));
		menu.findItem(R.id.action_web).setVisible(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			case R.id.action_web:
				Functions.FunctionsIntent.web(publicUrl);	
				break;

			default:
				// Items other than action_web go to the superclass; action_web falls through to
				// return true, marking it handled.
				return super.onOptionsItemSelected(item);
		}
	
		return true;
	}
}
