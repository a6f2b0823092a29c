/*
 * Shows one of three bundled HTML pages (disclaimer, impressum, privacy) in a WebView. The choice
 * is made by type, a string resource id that serves as both the action bar title and the switch
 * key. MainActivity.selectItem sets type right after construction. onSaveInstanceState writes it
 * under "type", and onCreate reads it back when a re-created instance has a null field.
 */
package de.mimetor.campusapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.mimetor.campusapp._custom.CustomFragment;
import de.mimetor.campusapp.news.MyWebViewClient;

public class Fragment_Info extends CustomFragment {

	/**
	 * Must hold one of the three resource ids in the switch of onCreateView; any other id sets the
	 * title but loads no page.
	 */
	public Integer type;
	
	private View mFragmentView = null;
	
	public Fragment_Info() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the process was killed, the fragment comes back through the empty constructor, and
		// type from the saved state.
		if (type == null) {
			type = savedInstanceState.getInt("type");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Retaining the instance keeps type across configuration changes without a trip through
		// the saved state.
		setRetainInstance(true);
		
		
		// Design
		mFragmentView = inflater.inflate(R.layout.fragment_impressum, container, false);
    	Functions.FunctionsGUI.setActionBarTitleMode(this, Functions.FunctionsXML.string(type));
		
    	WebView webView = (WebView) mFragmentView.findViewById(R.id.webView);
    	webView.setWebViewClient(new MyWebViewClient(""));
    	
    	switch(type) {
    		case R.string.info_text__disclaimer:
    			// The charset goes in the MIME string because the encoding argument is null; the
    			// raw resource text is passed as loaded.
    			webView.loadData(Functions.FunctionsXML.raw(R.raw.disclaimer), "text/html; charset=UTF-8", null);
    			break;
    			
    		case R.string.info_text__impressum:
    			webView.loadData(Functions.FunctionsXML.raw(R.raw.impressum), "text/html; charset=UTF-8", null);
    			break;
    			
    		case R.string.info_text__pricavy:
    			webView.loadData(Functions.FunctionsXML.raw(R.raw.pricavy), "text/html; charset=UTF-8", null);
    			break;
    	}

    	return mFragmentView;
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate.
		outState.putInt("type", type);
	}
}
