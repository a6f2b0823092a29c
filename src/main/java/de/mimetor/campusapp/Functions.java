/*
 * Static helpers shared across the app: reading and writing the settings table, text
 * transliteration and '#'-style joining and splitting, HTTP requests whose replies are parsed as
 * JSON, toasts and dialogs, action bar setup, resource lookup by name, network and device queries,
 * fragment navigation, and intents to other apps. Nearly every helper reaches the UI through the
 * static CustomActivity.getActivity() or getContext(), so that activity must exist before any of
 * them is called. Navigation and action bar helpers also depend on MainActivity's static fragment
 * manager and drawer layout. Some list-valued settings, such as tutorial_items, are stored as one
 * string built by join and read back with split.
 */
package de.mimetor.campusapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.mimetor.campusapp._custom.CustomActivity;
import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp._item.RoomItem;
import de.mimetor.campusapp._util.DbHelper_Settings;
import de.mimetor.campusapp.news.Fragment_News;
import de.mimetor.campusapp.news.Fragment_News_Details;
import de.mimetor.campusapp.news.Interface_News;
import de.mimetor.campusapp.person.Fragment_Person;
import de.mimetor.campusapp.person.Fragment_Person_Details;
import de.mimetor.campusapp.person.Interface_Person;
import de.mimetor.campusapp.room.Fragment_Room;
import de.mimetor.campusapp.settings.Fragment_Settings;
import de.mimetor.campusapp.stundenplan.Fragment_Agenda;
import de.mimetor.campusapp.stundenplan.Fragment_Day;
import de.mimetor.campusapp.stundenplan.Fragment_MeineVeranstaltungen;
import de.mimetor.campusapp.stundenplan.Fragment_Search;
import de.mimetor.campusapp.stundenplan.Fragment_Veranstaltung_EditHISLSF;
import de.mimetor.campusapp.stundenplan.Fragment_Veranstaltung_EditOwn;
import de.mimetor.campusapp.stundenplan.Fragment_Veranstaltung_ReadOnly;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Functions {
	
	///////////////////////////////////////////////////////////////////////////
	// EINSTELLUNGEN                                                         //
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Auslesen der Einstellungen  (Database)
	 * 
	 * @param name Name des Eintrags
	 * @return Einstellung 
	 */
	public static String getSetting(String name) {
		// Opens a fresh helper and database for each call and closes all three before returning. A
		// name with no matching row in the Einstellungen table yields null.
		String temp = null;
		DbHelper_Settings dbHelper = new DbHelper_Settings(CustomActivity.getActivity());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only the name column is filtered. If several rows share a name, only the first one
		// returned is read.
		Cursor cursor = db.query("Einstellungen", null, "name = ?", new String[] { String.valueOf(name) }, null, null, null, null);
		if (cursor.moveToFirst() && cursor.getCount() != 0) {
			temp = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return temp;
	}
	/**
	 * Auslesen der Einstellungen (Database)
	 * 
	 * @param name Name des Eintrags
	 * @return Optionen des Eintrags
	 */
	public static String getSettingOptions(String name) {
		// Same lookup as getSetting, but it returns the options column of the matching row instead
		// of value. It is null when no row has that name.
		String temp = null;
		DbHelper_Settings dbHelper = new DbHelper_Settings(CustomActivity.getActivity());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("Einstellungen", null, "name = ?", new String[] { String.valueOf(name) }, null, null, null, null);
		if (cursor.moveToFirst() && cursor.getCount() != 0) {
			temp = cursor.getString(cursor.getColumnIndex("options"));
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return temp;
	}

	/**
	 * Setzen einer Einstellung (Database)
	 * 
	 * @param name Name des Eintrags
	 * @param value Einstellung 
	 */
	public static void setSetting(String name, String value) {
		// Writes with update only, so it can change only a row that already exists. For an unknown
		// name no row matches, nothing is stored and no error is raised.
		DbHelper_Settings dbHelper = new DbHelper_Settings(
				CustomActivity.getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("value", value);
		// Every row whose name matches gets the new value, and the options column is left as it
		// was.
		db.update("Einstellungen", cv, "name = ?", new String[] { String.valueOf(name) });
		db.close();
		dbHelper.close();
	}
	
	/**
	 * Setzen der Optionen eines Eintrags (Database)
	 * 
	 * @param name Name des Eintrags
	 * @param value Einstellung 
	 */
	public static void setSettingOptions(String name, String value) {
		// Counterpart of setSetting for the options column. It likewise changes only existing rows
		// and never inserts one.
		DbHelper_Settings dbHelper = new DbHelper_Settings(
				CustomActivity.getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.clear();
		cv.put("options", value);
		db.update("Einstellungen", cv, "name = ?", new String[] { String.valueOf(name) });
		db.close();
		dbHelper.close();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// HELFER                                                                //
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Ersetzen von Umlaute und Sonderzeichen
	 * 
	 * @param text von dem Zeichen ersetzt werden sollen
	 */
	public static String replace(String text) {
		// Trims the text, then applies several fixed replacement tables one after another and
		// trims again. Characters not listed in any table pass through unchanged. For example "
		// Müller " becomes "M_ueller".
		String s = text.trim();
		String[] replaceIn, replaceOut;
		int i;
		// German umlauts become an underscore followed by their two-letter spelling, and ß becomes
		// two underscores. The leading underscore keeps a transliterated "ü" apart from a literal
		// "ue" in the input.
		replaceIn = new String[] { "Ä", "ä", "Ö", "ö", "Ü", "ü", "ß" };
		replaceOut = new String[] { "_Ae", "_ae", "_Oe", "_oe", "_Ue", "_ue", "__" };
		for (i=0; i < replaceIn.length; i++) {
			s = s.replace(replaceIn[i],replaceOut[i]);
		}
		// The remaining tables drop acute, grave and circumflex accents from vowels, keeping the
		// letter's case, for example "é" becomes "e".
		replaceIn = new String[] {"Á","À","Â","á","à","â"};
		replaceOut = new String[] {"A","A","A","a","a","a"};
		for (i=0; i < replaceIn.length; i++) {
			s = s.replace(replaceIn[i],replaceOut[i]);
		}
		replaceIn = new String[] {"É","È","Ê","é","è","ê"};
		replaceOut = new String[] {"E","E","E","e","e","e"};
		for (i=0; i < replaceIn.length; i++) {
			s = s.replace(replaceIn[i],replaceOut[i]);
		}
		replaceIn = new String[] {"Í","Ì","Î","í","ì","î"};
		replaceOut = new String[] {"I","I","I","i","i","i"};
		for (i=0; i < replaceIn.length; i++) {
			s = s.replace(replaceIn[i],replaceOut[i]);
		}
		replaceIn = new String[] {"Ó","Ò","Ô","ó","ò","ô"};
		replaceOut = new String[] {"O","O","O","o","o","o"};
		for (i=0; i < replaceIn.length; i++) {
			s = s.replace(replaceIn[i],replaceOut[i]);
		}
		replaceIn = new String[] {"Ú","Ù","Û","ú","ù","û"};
		replaceOut = new String[] {"U","U","U","u","u","u"};
		for (i=0; i < replaceIn.length; i++) {
			s = s.replace(replaceIn[i],replaceOut[i]);
		}
		return s.trim();
	}
	
	/**
	 * Join mehrer Eintraege zu einem String
	 * 
	 * @param separator Getrennt durch die eingefuegte Zeichenfolge
	 */
	public static String join(ArrayList<String> list, String separator) {
		// A null or empty list gives "". For ["news", "person", "room"] with "#" the result is
		// "news#person#room".
		StringBuilder sb = new StringBuilder();
		// Starts empty so no separator is written before the first element; after the first append
		// it becomes the real separator.
		String separator_temp = "";
		if (list != null) {
			for (Integer i = 0; i < list.size(); i++ ) {
				sb.append(separator_temp);
				sb.append(list.get(i));
				separator_temp = separator;
			}
		}
		return String.valueOf(sb);
	}

	/**
	 * Split eines Strings in mehrere Eintraege
	 * 
	 * @param separator Trennzeichen innerhalb des Strings
	 */
	public static ArrayList<String> split(String text, String separator) {
		// Null or empty text gives an empty list, not a list with one empty string, so
		// join(split("", "#"), "#") round-trips to "".
		ArrayList<String> list = new ArrayList<String>();
		if (text != null && ! text.isEmpty()) {
			if (text.contains(separator) ) {
				// Pattern.quote makes the separator literal even if it holds regex characters. The
				// limit of -1 keeps trailing empty parts, so "a##b#" gives ["a", "", "b", ""].
				String[] temp = text.split(Pattern.quote(separator), -1);
				for (String s : temp)
					list.add(s);
			} else
				list.add(text);
		}
		return list;
	}
	
	/**
	 * Einen Eintrag aus einem String extrahieren
	 * 
	 * @param separator Trennzeichen innerhalb des Strings
	 */
	public static String splitItem(String text, Integer position, String separator) {
		// Returns the part at position, counted from 0, or the whole text when the position is
		// past the end. For example ("a#b", 1, "#") gives "b", and ("a#b", 5, "#") gives "a#b".
		ArrayList<String> list = split(text, separator);
		if (position < list.size()) {
			return list.get(position);
		}
		return text;
	}
	
	
	/**
	 * Den letzten Eintrag aus einem String extrahieren
	 * 
	 * @param separator Trennzeichen innerhalb des Strings
	 */
	public static String splitLast(String text, String separator) {
		// Expects non-empty text. For null or "" split returns an empty list, and get(-1) then
		// throws IndexOutOfBoundsException. For "x/y/z" with "/" the result is "z".
		ArrayList<String> temp = Functions.split(text, separator);
		return temp.get(temp.size()-1);
	}	
	
	///////////////////////////////////////////////////////////////////////////
	// JSON                                                                  //
	///////////////////////////////////////////////////////////////////////////

	public static class FunctionsJSON {
		/**
		 * The default URL ends with a slash, so callers pass a path without a leading slash, and
		 * it is appended directly in the request methods.
		 */
		public static String getServerURL() {
			// The system property campusapp.server points the app at another server (a local one).
			return System.getProperty("campusapp.server", "https://campus-ws.example/"); 
		}
		
		/**
		 * Sent as the HTTP User-Agent on every request; it ends with the manifest versionName from
		 * getAppVersion.
		 */
		public static String generateUserAgent() {
			return "campusapp__android__" + FunctionsDevice.getAppVersion();
		}
		
		/**
		 * Holt einen JSON-String von der gegebenen URL ab (GET)
		 * 
		 * @param url  gesuchte URL
		 * @return JSONObject mit der Antwort unter dem Schluessel "data"
		 */
		public static JSONObject getJSONfromURL(String url){
			// Runs the request synchronously on the calling thread, so it belongs off the UI
			// thread. The request and the read are in separate try blocks: a failed request leaves
			// is null, and the read then fails and is caught as well.
			String server = getServerURL();
			FunctionsDebug.log(null, "JSON::SERVER -> " + server + " URL -> " + url);
			// initialize
			InputStream is = null;
			String result = "";
			JSONObject json = null;
		 
			// http get
			try{
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter("http.useragent", generateUserAgent());
				// The server base and the relative url are joined by plain concatenation.
				HttpGet httpget = new HttpGet(server + url);		
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}catch(Exception e){
					e.printStackTrace();
				}
			
			try{
				// The service answers in UTF-8, the encoding of JSON.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
				StringBuilder sb = new StringBuilder();
				// The raw reply, whatever its JSON type, is wrapped as the value of a "data" key.
				// For example a body of [1,2] becomes {'data': [1,2]\n}. org.json accepts the
				// single-quoted key, so an array, object or scalar reply can all be read from one
				// JSONObject.
				sb.append("{'data': ");
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				// Every line keeps a trailing newline before the closing brace. This is whitespace
				// to the JSON parser, so it does not change the parsed value.
				sb.append("}");
				result=sb.toString();
			}catch(Exception e){
					e.printStackTrace();
			}finally{
				// Closed after a read error as well, which releases the connection.
				try{
					if(is!=null) is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
				
			FunctionsDebug.log(null, "JSON::RESPONSE -> " + result);
			
			// If the request or the read failed, result is still "" and this parse throws. json
			// then stays null, so callers must handle a null return.
			try{
				json = new JSONObject(result);
			}catch(JSONException e){
					e.printStackTrace();
				}
			
			return json;
		}	
		
		/**
		 * Sendet Daten per POST an die gegebene URL und holt den JSON-String ab
		 * 
		 * @param url  gesuchte URL
		 * @param content Inhalt des Parameters "data"
		 * @return JSONObject mit der Antwort unter dem Schluessel "data"
		 */
		public static JSONObject postJSONfromURL(String url, String content){
			// Same flow as getJSONfromURL, but content goes out as a POST and the reply is wrapped
			// under "data" in the same way.
			String server = getServerURL();
			FunctionsDebug.log(null, "JSON::SERVER -> " + server + " URL -> " + url + " CONTENT -> " + content);
			// initialize
			InputStream is = null;
			String result = "";
			JSONObject json = null;
		 
			// http post
			try{
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter("http.useragent", generateUserAgent());
				HttpPost post = new HttpPost(server + url);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				// The payload is sent as a single form field named data.
				pairs.add(new BasicNameValuePair("data", content));
				// UrlEncodedFormEntity form-encodes the pair as the request body. With no charset
				// given, the library default is used for the encoding.
				post.setEntity((new UrlEncodedFormEntity(pairs)));		 
				HttpResponse response = httpclient.execute(post);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}catch(Exception e){
					e.printStackTrace();
				}
			
			try{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
				StringBuilder sb = new StringBuilder();
				// Same wrapping as in getJSONfromURL, so callers of both methods read the reply
				// under the same key.
				sb.append("{'data': ");
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				sb.append("}");
				result=sb.toString();
			}catch(Exception e){
					e.printStackTrace();
			}finally{
				// Closed after a read error as well, which releases the connection.
				try{
					if(is!=null) is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
				
			FunctionsDebug.log(null, "JSON::RESPONSE -> " + result);
			
			// As with GET, a failed request or read leaves result empty. The parse then throws and
			// the method returns null.
			try{
				json = new JSONObject(result);
			}catch(JSONException e){
					e.printStackTrace();
				}
			
			return json;
		}	
	}
	
	///////////////////////////////////////////////////////////////////////////
	// GUI                                                                   //
	///////////////////////////////////////////////////////////////////////////
	
	public static class FunctionsGUI {
		/**
		 * Toast
		 * @param object zur Ausgabe
		 * @param message zur Ausgabe
		 */
		public static void toast (Object object, String message) {
			// Logs the message before showing it. Toast.makeText needs a thread with a Looper,
			// which in practice means calling it from the UI thread.
			FunctionsDebug.log(object, message);
			Toast.makeText(CustomActivity.getActivity(), message , Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Dialog anzeigen
		 * @param title Titel des Dialogs
		 * @param message zur Ausgabe
		 */	
		public static void dialog(final String title, final String message) {
			// Builds the dialog inside runOnUiThread, so this method can be called from background
			// threads such as those doing network work.
			CustomActivity.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(CustomActivity.getActivity());
					builder.setTitle(title);
					builder.setMessage(message);
					// The OK button needs no code of its own, because AlertDialog closes itself
					// after any button click.
					builder.setNegativeButton(FunctionsXML.string(R.string.general_action__ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Dialog schließen
								}
							});
					builder.show();
				}
			});
		}
		
		/**
		 * Fuegt einem Eingabefeld (EditText) einen Button zum Loeschen des Textes hinzu
		 * @param editText Eingabefeld
		 */
		public static void addClearButton(final EditText editText) {			
			// The icon is loaded once and captured by both listeners below, so they share the same
			// Drawable instance.
			final Drawable drawable_clear = CustomActivity.getActivity().getResources().getDrawable(R.drawable.ic_grey_clear);
			// setCompoundDrawables does not measure the drawable itself, so the bounds must be set
			// first or the icon would not be drawn at its size.
			drawable_clear.setBounds(0, 0, drawable_clear.getIntrinsicWidth(),
					drawable_clear.getIntrinsicHeight());
		    // The field starts without the icon; the text watcher adds it once any text is
		    // present.
		    editText.setCompoundDrawables(null, null, null, null);
			editText.addTextChangedListener(new TextWatcher() {
		        @Override
		        public void afterTextChanged(Editable s) {
		        }
		        @Override
		        public void beforeTextChanged(CharSequence s,int start,int count,int after) {
		        }
		        @Override
		        public void onTextChanged(CharSequence s,int start,int before,int count) {
			        // Only adds the icon; it is removed again by the touch handler below.
			        if (editText.length()!=0) {
			        	editText.setCompoundDrawables(null, null, drawable_clear, null);
			        }
		        }
		    });
			// The handler checks where the touch lands, not which event it is, so any touch in the
			// right-hand strip clears the field.
			editText.setOnTouchListener(new View.OnTouchListener() {
		        @SuppressLint("ClickableViewAccessibility")
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		            // Beruehrung im Bereich des Loeschen-Symbols am rechten Rand
		            if (event.getX() > editText.getWidth() - editText.getPaddingRight()- drawable_clear.getIntrinsicWidth()) {
		            	// Clears the text and hides the icon, then shows the keyboard again so the
		            	// user can type straight away.
		            	editText.getText().clear();
		            	editText.setCompoundDrawables(null, null, null, null);
		            	InputMethodManager imm = (InputMethodManager) CustomActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            	imm.showSoftInput(v, 0);
		                // Returning true consumes the touch, so the EditText does not also move
		                // its cursor. Touches elsewhere return false and keep normal editing.
		                return true;
		            }
		            return false;
		        }
		    });
		}	
		
		/**
		 * Not Connected
		 */
		public static void noConnection(Boolean timeout) {
			String message;
			// timeout picks the message: true gives the timeout text, and false gives the general
			// no-connection text.
			if (timeout) {
				message = FunctionsXML.string(R.string.general_error__timeout);
			} else {
				message = FunctionsXML.string(R.string.general_error__no_connection);
			}
			toast(null, message);
		}
		
		/**
		 * Error
		 */
		public static void error() {
			// Shows the general error text as a short toast.
			String message = FunctionsXML.string(R.string.general_error__error);
			toast(null, message);
		}
		
		/**
		 * Keine Aenderung
		 */
		public static void noModification() {
			// Shows the no-modification text as a short toast.
			String message = FunctionsXML.string(R.string.general_error__no_modification);
			toast(null, message);
		}
		
		/**
		 * ActionBar
		 * @param aB
		 * @param showTitle
		 * @param showCustom
		 * @param showHome
		 * @param mode
		 * @param drawerLocked
		 */
		private static void setActionBarShowSettings(ActionBar aB, boolean showTitle, boolean showCustom, boolean showHome, int mode, boolean drawerLocked) {
			// Shared by the three public action bar modes. It relies on MainActivity.mDrawerLayout
			// having already been set.
			aB.setDisplayShowTitleEnabled(showTitle);
			aB.setDisplayShowCustomEnabled(showCustom);
			aB.setDisplayShowHomeEnabled(showHome);
			aB.setNavigationMode(mode);
			// Locked closed means the drawer cannot be opened by swiping. Only the custom mode
			// passes true here.
			if (drawerLocked) {
				MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			} else {
				MainActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		}
		
		/**
		 * ActionBar
		 * @param sf
		 * @param resId
		 * @param defaultEntry
		 */
		public static void setActionBarListMode(SherlockFragment sf, int resId, int defaultEntry) {
			// The activity of the fragment supplies the support action bar, which is switched to
			// drop-down list navigation with the home icon shown.
			SherlockFragmentActivity sa = sf.getSherlockActivity();
			ActionBar aB = sa.getSupportActionBar();
			setActionBarShowSettings(aB, false, false, true, ActionBar.NAVIGATION_MODE_LIST, false);
			// resId names an array resource whose entries fill the drop-down. The themed context
			// makes the spinner match the action bar style.
			ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(aB.getThemedContext(), resId, R.layout.sherlock_spinner_item);
			mSpinnerAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			// The fragment itself receives the selection events, so it must implement
			// ActionBar.OnNavigationListener or this cast throws ClassCastException.
			aB.setListNavigationCallbacks(mSpinnerAdapter, (ActionBar.OnNavigationListener) sf);
			// defaultEntry is a 0-based index into the array.
			aB.setSelectedNavigationItem(defaultEntry);
		}
		
		/**
		 * ActionBar
		 * @param sf
		 * @param title
		 */
		public static void setActionBarTitleMode(SherlockFragment sf, String title) {
			// Plain title mode: standard navigation, title and home icon visible, and the drawer
			// unlocked.
			ActionBar aB = sf.getSherlockActivity().getSupportActionBar();
			setActionBarShowSettings(aB, true, false, true, ActionBar.NAVIGATION_MODE_STANDARD, false);
			aB.setTitle(title);
		}

		/**
		 * ActionBar
		 * @param sf
		 * @param resId
		 * @return View
		 */
		public static View setActionBarCustomMode(SherlockFragment sf, int resId) {
			ActionBar aB = sf.getSherlockActivity().getSupportActionBar();
			// Hides the title and home icon and locks the drawer closed, so the custom view takes
			// the whole bar.
			setActionBarShowSettings(aB, false, true, false, ActionBar.NAVIGATION_MODE_STANDARD, true);
			aB.setCustomView(resId);
			// Returns the view inflated from resId so the caller can find and wire its widgets.
			return aB.getCustomView();
		}
		
		/**
		 * Tutorial 
		 * @param view
		 * @param option
		 */
		public static void showTutorial(final View view, final String option) {
			// The tutorial_items setting holds the tutorials not yet dismissed, joined with '#'.
			// An overlay is shown only if the layout has one and option is still in that list. A
			// null setting splits to an empty list, so nothing is shown.
			RelativeLayout relativeLayout_tutorial = (RelativeLayout) view.findViewById(R.id.relativeLayout_tutorial); 
			ImageButton imageButton_tutorial = (ImageButton) view.findViewById(R.id.imageButton_tutorial); 
			ArrayList<String> temp = Functions.split(Functions.getSetting("tutorial_items"), "#");
			if (relativeLayout_tutorial != null && temp.contains(option)) {
				relativeLayout_tutorial.setVisibility(View.VISIBLE);
				
				if (imageButton_tutorial != null) {
					// The close button dismisses the overlay through hideTutorial, which also
					// records the dismissal so the overlay does not come back.
					imageButton_tutorial.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							hideTutorial(view, option);
						}
					});
				}
			}
		}
		
		/**
		 * Tutorial 
		 * @param view
		 * @param option
		 */
		public static void hideTutorial(View view, String option) {
			// Reads the list again instead of trusting what showTutorial saw, so a tutorial
			// already removed elsewhere is not written a second time.
			RelativeLayout relativeLayout_tutorial = (RelativeLayout) view.findViewById(R.id.relativeLayout_tutorial); 			
			ArrayList<String> temp = Functions.split(Functions.getSetting("tutorial_items"), "#");
			if (relativeLayout_tutorial != null && temp.contains(option)) {
				// ArrayList.remove(Object) removes only the first equal entry. For
				// "news#person#room", hiding "person" stores "news#room".
				temp.remove(option);
				// Persisted through setSetting, which only updates an existing tutorial_items row.
				Functions.setSetting("tutorial_items", Functions.join(temp, "#"));
				relativeLayout_tutorial.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Hide the Keyboard
		 * @param view
		 */
		public static void hideKeyboard(View view) {
			// Uses the window token of the given view, so any view attached to the current window
			// can be passed.
			InputMethodManager imm = (InputMethodManager)CustomActivity.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
		
		/**
		 * Toggle Visibility
		 * @param condition
		 * @return Visibility
		 */
		public static Integer toggleVisibility(Boolean condition) {
			// true maps to VISIBLE and false to GONE, ready for setVisibility.
			return (condition?View.VISIBLE:View.GONE);
		}
		
		/**
		 * Toggle Visibility
		 * @param view
		 * @return Visibility
		 */
		public static Integer toggleVisibility(View view) {
			// Only GONE turns into VISIBLE. Both VISIBLE and INVISIBLE give GONE.
			return (view.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// XML                                                                   //
	///////////////////////////////////////////////////////////////////////////
	
	public static class FunctionsXML {
		/**
		 * Ermittelt den String aus den XML's
		 * 
		 * @param text ID des Strings
		 * @return Der Rueckgabestring
		 */
		public static String string(Object text) {
			// A String is treated as a resource name and an Integer as a resource id. Anything
			// else, or a name with no string resource, comes back as String.valueOf(text). For
			// example a plain sentence with no resource of that name is returned unchanged, and
			// null gives "null".
			Activity activity = CustomActivity.getActivity();
			if (text instanceof String) {
				// getIdentifier returns 0 when no resource of that name and type exists in the app
				// package.
				Integer identifier = activity.getResources().getIdentifier(	(String) text, "string", activity.getPackageName());
				if (identifier != 0) {
					return activity.getResources().getString(identifier);
				}
			} else if (text instanceof Integer) {
				return activity.getResources().getString((Integer) text);
			}
			return String.valueOf(text);
		}
	
		/**
		 * Ermittelt die Drawable aus den XML's
		 * 
		 * @param text ID des Drawable
		 * @return Das ausgesuchte Drawable
		 */
		public static Drawable drawable(Object text) {
			// A name or id resolves to the Drawable. An unknown name, or an argument that is
			// neither String nor Integer, gives null.
			Activity activity = CustomActivity.getActivity();
			if (text instanceof String) {
				Integer identifier = activity.getResources().getIdentifier(
						(String) text, "drawable", activity.getPackageName());
				if (identifier != 0) {
					return activity.getResources().getDrawable(identifier);
				}
			} else if (text instanceof Integer) {
				return activity.getResources().getDrawable((Integer) text);
			}
			return null;
		}
		
		/**
		 * Ermittelt die Drawable aus den XML's und faerbt sie ein
		 * 
		 * @param text ID des Drawable
		 * @param color Farbe
		 * @return Das ausgesuchte Drawable
		 */
		public static Drawable drawable(Object text, Object color) {
			// text may already be a Drawable, or a name or id that is resolved through
			// drawable(Object).
			Drawable drawable;
			if (text instanceof Drawable) {
				drawable = (Drawable) text;
			} else {
				drawable = FunctionsXML.drawable(text);
			}
			// mutate gives this drawable its own state, so the colour filter does not tint other
			// drawables loaded from the same resource. SRC_ATOP paints the colour only over the
			// drawable's non-transparent pixels.
			drawable.mutate().setColorFilter(color(color), PorterDuff.Mode.SRC_ATOP);
			return drawable;
		}
	
		/**
		 * Ermittelt den Farbcode aus den XML's
		 * 
		 * @param text ID der Farbe
		 * @return Der Farbcode
		 */
		public static Integer color(Object text) {
			// Resolved through getContext rather than getActivity. An unknown name, or an argument
			// that is neither String nor Integer, gives null.
			if (text instanceof String) {
				// The name is lower-cased first, so "Primary" finds a colour resource named
				// "primary". Android resource names are lower case.
				Integer identifier = CustomActivity.getContext().getResources()
						.getIdentifier(
								((String) text).toLowerCase(Locale.getDefault()),
								"color",
								CustomActivity.getContext().getPackageName());
				if (identifier != 0) {
					return CustomActivity.getContext().getResources().getColor(identifier);
				}
			} else if (text instanceof Integer) {
				return CustomActivity.getContext().getResources().getColor((Integer) text);
			}
			return null;
		}
	
		/**
		 * Ermittelt die ID aus den XML's
		 * 
		 * @param text ID
		 * @return Die Identifikationsnummer
		 */
		public static Integer id(String text) {
			// Returns the id resource with the given name, or 0 if none exists.
			Activity activity = CustomActivity.getActivity();
			return activity.getResources().getIdentifier(text, "id",
					activity.getPackageName()) != 0 ? activity.getResources()
					.getIdentifier(text, "id", activity.getPackageName()) : 0;
		}
	
		/**
		 * Ermittelt Ressource
		 * 
		 * @param text ID
		 * @return Die Ressource
		 */
		public static Integer resource(String text) {
			// Looks the name up under each type in turn and returns the first id found, or 0 if
			// none matches.
			Activity activity = CustomActivity.getActivity();
			Integer resource = 0;
			// The order decides ties: a name that exists both as a string and as a colour yields
			// the string's id.
			String[] types = {"string","drawable","color","dimen","id","integer","array","bool"};
			for (int i=0;i<types.length;i++) {
				resource = activity.getResources().getIdentifier(text, types[i], activity.getPackageName());
				if (resource!=0) {
					break;
				}			
			}
			return resource;
		}
		
		/**
		 * Raw Text
		 * @param resource
		 * @return String
		 */
		public static String raw(Integer resource) {
			// Read the file
			InputStream inputStream = CustomActivity.getActivity().getResources().openRawResource(resource);
			// The reader uses the platform default charset.
			InputStreamReader inputreader = new InputStreamReader(inputStream);
			BufferedReader buffreader = new BufferedReader(inputreader);
			StringBuilder text = new StringBuilder();
			String line;
			try {
				while ((line = buffreader.readLine()) != null) {
					// Lines are rejoined with '\n', so any line ending in the file becomes '\n'
					// and a non-empty result always ends with one.
					text.append(line);
					text.append('\n');
				}
			} catch (IOException e) {
				// A read error gives null instead of partial text. The finally block still closes
				// the reader.
				return null;
			} finally {
				try {
					buffreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return text.toString();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// DEVICE                                                                //
	///////////////////////////////////////////////////////////////////////////

	public static class FunctionsDevice {
		
		/**
		 * Feststellen, ob das Ger&auml;t mindestens ISC bietet
		 * 
		 * @return gibt true, wenn Ger&auml;t Ice Cream unterstuetzt
		 */
		public static Boolean hasICS() {
			// Compares the running API level with the Ice Cream Sandwich constant.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return true;
			} else {
				return false;
			}
		}
	
		/**
		 * Feststellen, ob eine Verbindung besteht
		 * 
		 * @return gibt true, wenn eine Verbindung zur Verfuegung steht
		 */
		public static Boolean hasConnection() {
			// Checks only the currently active network. No active network counts as not connected.
			ConnectivityManager cm = (ConnectivityManager) CustomActivity.getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Unlike hasWlan and hasMobile, a network that is still connecting counts as not
			// connected here.
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
			return false;
		}
	
		/**
		 * Feststellen, ob eine WLAN-Verbindung besteht
		 * 
		 * @return gibt true, wenn WLAN verbunden ist oder sich verbindet
		 */
		public static Boolean hasWlan() {
			// Walks every network the system reports, not just the active one. A connected or
			// connecting Wi-Fi network gives true even if another network is active.
			ConnectivityManager cm = (ConnectivityManager) CustomActivity.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfos = cm.getAllNetworkInfo();
			for (NetworkInfo netInfo : netInfos) {
				// Matched by type name, ignoring case.
				if (netInfo.getTypeName().equalsIgnoreCase("wifi")) {
					if (netInfo.isConnectedOrConnecting())
						return true;
				}
			}
			return false;
		}
	
		/**
		 * Feststellen, ob eine mobile Verbindung besteht
		 * 
		 * @return gibt true, wenn das Mobilnetz verbunden ist oder sich verbindet
		 */
		public static Boolean hasMobile() {
			// Same scan as hasWlan, but it matches networks whose type name is "mobile".
			ConnectivityManager cm = (ConnectivityManager) CustomActivity.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfos = cm.getAllNetworkInfo();
			for (NetworkInfo netInfo : netInfos) {
				if (netInfo.getTypeName().equalsIgnoreCase("mobile")) {
					if (netInfo.isConnectedOrConnecting())
						return true;
				}
			}
			return false;
		}
		
		/**
		 * Ermittel der Version
		 * 
		 * @return Versionsnumer der App
		 */
		public static String getAppVersion() {
			// Reads versionName of this app's own package from the manifest; it is used in the
			// HTTP user agent.
			PackageInfo pInfo = null;
			try {
				pInfo = CustomActivity.getActivity().getPackageManager().getPackageInfo(
						CustomActivity.getActivity().getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return pInfo.versionName;
		}
		
		/**
		 * Ermittel der Sprache
		 * 
		 * @return  String
		 */
		public static String getLanguage() {
			// Returns the language name as shown in the default locale, for example "Deutsch"
			// under a German locale. It is not a language code.
			Locale currentLanguage = Locale.getDefault();
			return currentLanguage.getDisplayLanguage();
		}
	}

	
	///////////////////////////////////////////////////////////////////////////
	// FRAGMENT                                                              //
	///////////////////////////////////////////////////////////////////////////
 
	public static class FunctionsFragment {
		/**
		 * Ermittelt das aktuell sichtbare Fragment
		 * @return sichtbares Fragment oder null
		 */
		public static Fragment get() {
			// Walks the fragment manager's list and returns the first fragment that is visible.
			// Null entries are skipped, and the result is null if none is visible.
			FragmentManager fragmentManager = MainActivity.sFragmentManager;
			List<Fragment> fragments = fragmentManager.getFragments();
			if (fragments != null) {
					for (Fragment fragment : fragments) {
					if ( fragment != null && fragment.isVisible() ) {
						return fragment;
					}
				}
			}
			return null;
		}
		
		/**
		 * Fragment mit Zurueck-Taste (oder auch als Backstack bekannt) laden
		 * @param old_fragment vorheriges Fragment, default ist null
		 * @param new_fragment neues, zu erstellendes Fragment
		 */
		public static void replace(Fragment old_fragment, Fragment new_fragment) {
			// Resets these shared MainActivity fields before every switch, so no state from the
			// previous screen is carried over.
			MainActivity.sCallbacks = null;
			MainActivity.sBackPressed = false;
			FragmentManager fm = MainActivity.sFragmentManager;
			// The class name is used as the transaction tag, which lets the lookup below find an
			// earlier instance.
			String tag = new_fragment.getClass().getName();
			Fragment temp = fm.findFragmentByTag(tag);
			// Only Fragment_Settings reuses an existing instance found by tag. Every other screen
			// always uses the new instance passed in.
			if (temp != null && new_fragment instanceof Fragment_Settings) {
				new_fragment = temp;
				FunctionsDebug.log(null, "FRAGMENT::RESUME -> " + new_fragment);
			} else {
				FunctionsDebug.log(null, "FRAGMENT::CREATE -> " + new_fragment);
			}
			// With no old fragment, for example on the first screen when get() found nothing
			// visible, no back stack entry is made, so Back cannot return to it.
			if (old_fragment == null) {
				fm
					.beginTransaction()
					.replace(R.id.content_frame, new_fragment,
							new_fragment.getClass().getName()).commit();
			} else {
				// Otherwise the old screen is put on the back stack under its class name. commit
				// only schedules the transaction, so the switch happens later on the UI thread.
				fm
					.beginTransaction()
					.addToBackStack(old_fragment.getClass().getName())
					.replace(R.id.content_frame, new_fragment,
							new_fragment.getClass().getName()).commit();
			}
		}
		
		/**
		 * Wechselt ins Fragment_News
		 */
		public static void switchToNews() {
			// Opens the news list, with the visible fragment, if any, as the back stack entry.
			Fragment new_fragment = new Fragment_News();
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}		
	
		/**
		 * Wechselt ins Fragment_News_Details
		 * @param id
		 */
		public static void switchToNewsDetails(Integer id) {
			// Negative ids are ignored. The id is passed on through the static
			// Interface_News.news_show list, which is cleared first so it holds only this id.
			if (id >= 0) {
				Interface_News.news_show.clear();
				Interface_News.news_show.add(id);
				Fragment new_fragment = new Fragment_News_Details();
				FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
			}
		}
		
		/**
		 * Wechselt ins Fragment_Person mit Ergebnissen
		 * @param searchterm
		 */
		public static void switchToPersonSearch(String searchterm) {
			// An empty term skips validation and opens the person list without a preset search. A
			// non-empty term is checked after transliteration by Functions.replace, and the method
			// does nothing if validation fails.
			if (searchterm.equals("") || Interface_Person.validate(Functions.replace(searchterm))) {
				Fragment new_fragment = new Fragment_Person();
				// Sets Interface_Person.person_select to true before the switch; getPersonSelect
				// later reads and clears person_return.
				Interface_Person.person_select = true;
				// The raw, untransliterated term is handed over through a field of the new
				// fragment, not through arguments.
				if (searchterm != null && !searchterm.equals("")) {
					((Fragment_Person)new_fragment).temp_search_term = searchterm;
				}
				FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
			}
		}
		
		/**
		 * Wechselt ins Fragment_Person_Details
		 * @param id
		 */
		public static void switchToPersonDetails(Integer id) {
			// Negative ids are ignored. The id goes through Interface_Person.person_show, cleared
			// first so it holds only this id.
			if (id >= 0) {
				Interface_Person.person_show.clear();
				Interface_Person.person_show.add(id);
				Fragment new_fragment = new Fragment_Person_Details();
				FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
			}
		}
		
		/**
		 * Wechselt ins Fragment_Room
		 * @param searchterm
		 */
		public static void switchToRoomSearch(String searchterm) {
			// Null or empty terms are ignored, so no empty room search is opened.
			if (searchterm != null && !searchterm.equals("")) {
				Fragment new_fragment = new Fragment_Room();				
				Bundle args = new Bundle();
				// The argument key is the value of a string resource, so the receiving fragment
				// must use the same resource to read it.
				args.putString(FunctionsXML.string(R.string.key_searchterm), searchterm);
				new_fragment.setArguments(args);
				FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
			}
		}
		
		/**
		 * Wechselt ins Fragment_Room
		 * @param id
		 */
		public static void switchToRoomDetails(Integer id) {
			// Same fragment as the room search, but it is given an id under the key_r_id resource
			// key instead of a search term. Negative ids are ignored.
			if (id >= 0) {
				Fragment new_fragment = new Fragment_Room();				
				Bundle args = new Bundle();
				args.putInt(FunctionsXML.string(R.string.key_r_id), id);
				new_fragment.setArguments(args);
				FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
			}
		}		
		
		/**
		 *  Wechselt ins Fragment_Search ( Suchergebnisse )
		 * @param search
		 */
		public static void switchToSearch(String search) {
			// No check on search: null or empty values are passed on as they are.
			Fragment new_fragment = new Fragment_Search();
			
			Bundle args = new Bundle();
			// The key "search" is a literal here, unlike the resource-based keys used for rooms.
			args.putString("search", search);
			new_fragment.setArguments(args);
			
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}
		
		/**
		 *  Wechselt ins Fragment_Agenda
		 */
		public static void switchToAgenda() {
			Fragment new_fragment = new Fragment_Agenda();
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}
		
		/**
		 *  Wechselt ins Fragment_Veranstaltung_EditHISLSF
		 */
		public static void switchToVeranstaltungEditHISLSF(int id) {
			// The course id goes in the arguments under "veranstaltungid", the same key used by
			// the other two course screens below.
			Bundle data = new Bundle();
			data.putInt("veranstaltungid", id);
			Fragment new_fragment = new Fragment_Veranstaltung_EditHISLSF();
			new_fragment.setArguments(data);
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}		
		
		/**
		 *  Wechselt ins Fragment_Veranstaltung_EditOwn
		 */
		public static void switchToVeranstaltungEditOwn(int id) {
			// Same argument key as the HISLSF edit screen, but it opens the editor for
			// Fragment_Veranstaltung_EditOwn.
			Bundle data = new Bundle();
			data.putInt("veranstaltungid", id);
			Fragment new_fragment = new Fragment_Veranstaltung_EditOwn();
			new_fragment.setArguments(data);
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}
		
		/**
		 *  Wechselt ins Fragment_Day
		 */
		public static void switchToDay() {
			// Opens the day view with no arguments.
			Fragment new_fragment = new Fragment_Day();
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}
		
		/**
		 *  Wechselt ins Fragment_MeineVeranstaltungen
		 */
		public static void switchToMyVeranstaltungen() {
			// Opens the list of the user's own courses with no arguments.
			Fragment new_fragment = new Fragment_MeineVeranstaltungen();
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}
		
		/**
		 * Read-only view of a course, passed the same "veranstaltungid" argument as the edit
		 * screens.
		 */
		public static void switchToVeranstaltungReadOnly(int veranstaltungid) {
			Fragment new_fragment = new Fragment_Veranstaltung_ReadOnly();
			
			Bundle data = new Bundle();
			data.putInt("veranstaltungid", veranstaltungid);
			
			new_fragment.setArguments(data);
			FunctionsFragment.replace(FunctionsFragment.get(), new_fragment);
		}
		
		public static Item_Person getPersonSelect() {
			// Read-and-clear: a second call returns null until a new person is stored in
			// person_return.
			Item_Person person = Interface_Person.person_return;
			Interface_Person.person_return = null;
			return person;
		}
		
		public static RoomItem getRoomSelect() {
			// Reading clears the selected room, as getPersonSelect does.
			RoomItem room = Fragment_Room.getSelectedRoom();
			Fragment_Room.setSelectedRoom(null);
			return room;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// INTENT                                                                //
	///////////////////////////////////////////////////////////////////////////
 
	public static class FunctionsIntent {
		/**
		 * kopiert einen String
		 * @param message
		 */
		@SuppressLint("NewApi") 
		public static void copy (String message) {
		    // Below Honeycomb only the older text-only clipboard service exists. From Honeycomb
		    // on, the content clipboard takes a ClipData.
		    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		        ClipboardManager clipboard = (ClipboardManager) CustomActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		        clipboard.setText(message);
		    } else {
		        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) CustomActivity.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		        // Plain text clip with an empty label.
		        ClipData clip = ClipData.newPlainText("", message);
		        clipboard.setPrimaryClip(clip);
		    }
		    FunctionsDebug.log(null, message);
		    FunctionsGUI.toast(null, FunctionsXML.string(R.string.general_message__copyed));
		}
		
		 /**
		  * sendet E-Mail
		 * @param email
		 */
		public static void email(String email) {
			 // ACTION_SENDTO with a mailto URI targets email apps only. The address is appended as
			 // given, without encoding.
			 Intent intent = new Intent(Intent.ACTION_SENDTO);
			 intent.setData(Uri.parse("mailto:"+email));
			 try {
				CustomActivity.getActivity().startActivity(intent);
			 } catch (ActivityNotFoundException e) {
			    	e.printStackTrace();
			    	// When no app can handle the intent, a dialog titled with the email label is
			    	// shown instead of a crash.
			    	FunctionsGUI.dialog(
							FunctionsXML.string(R.string.person_type__email),
							FunctionsXML.string(R.string.general_error__no_app));
			 }
		}
		
		/**
		 * Waehlt eine Telefonnummer
		 * @param phone
		 */
		public static void dial(String phone) {
			// ACTION_DIAL opens the dialer with the number filled in but places no call, so no
			// call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+phone));
			try {
				CustomActivity.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
		    	e.printStackTrace();
		    	FunctionsGUI.dialog(
						FunctionsXML.string(R.string.person_type__phone),
						FunctionsXML.string(R.string.general_error__no_app));
			}
		}
		
		/**
		 * Oeffnet eine Webseite
		 * @param url
		 */
		public static void web(String url) {
		    // Any handler for the URL's scheme may open it, usually a browser. A missing handler
		    // leads to the no-app dialog.
		    Intent intent = new Intent(Intent.ACTION_VIEW); 
		    intent.setData(Uri.parse(url));
			try {
				CustomActivity.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
		    	e.printStackTrace();
		    	FunctionsGUI.dialog(
						FunctionsXML.string(R.string.person_type__hyperlink),
						FunctionsXML.string(R.string.general_error__no_app));
			}
		}
		/**
		 * Oeffnet eine PDF
		 * @param file
		 */
		public static void pdf (File file) {
			// Uses a plain file URI, so the receiving viewer must be able to read the file at that
			// path.
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Setting the PDF MIME type limits the choice to apps that declare they can view PDFs.
			intent.setDataAndType(uri,"application/pdf");
			// setFlags replaces any flags already on the intent instead of adding to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				CustomActivity.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
		    	e.printStackTrace();
		    	FunctionsGUI.dialog(
						FunctionsXML.string(R.string.general_text__pdf),
						FunctionsXML.string(R.string.general_error__no_app));
			}
		}
		
		/**
		 * Oeffnet eine Karte
		 * @param gpsx
		 * @param gpsy
		 * @param name
		 */
		public static void map(Double gpsx, Double gpsy, String name) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The search coordinates are gpsx then gpsy, with name as the label in parentheses and
			// zoom 18. For 52.5, 13.4 and name M the URI becomes geo:0,0?q=52.5,13.4(M)&z=18. The
			// name is inserted without encoding.
			intent.setData(Uri.parse("geo:0,0?q="+gpsx+","+gpsy+"("+name+")&z=18"));
			try {
				CustomActivity.getActivity().startActivity(intent); 
			} catch (ActivityNotFoundException e) {
		    	e.printStackTrace();
		    	FunctionsGUI.dialog(
						FunctionsXML.string(R.string.general_text__gps),
						FunctionsXML.string(R.string.general_error__no_app));
			}
		}
		
		/**
		 * Oeffnet eine Karte
		 * @param address
		 */
		public static void map(String address) {
			// Opens the map app with the given address as a search query.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The address is encoded into the query and searched at zoom 18.
			intent.setData(Uri.parse("geo:0,0?q="+Uri.encode(address)+"&z=18"));
			try {
				CustomActivity.getActivity().startActivity(intent); 
			} catch (ActivityNotFoundException e) {
		    	e.printStackTrace();
		    	FunctionsGUI.dialog(
						FunctionsXML.string(R.string.general_text__gps),
						FunctionsXML.string(R.string.general_error__no_app));
			}
		}
	}
	
    ///////////////////////////////////////////////////////////////////////////
    // DEBUG                                                                 //
    ///////////////////////////////////////////////////////////////////////////
    public static class FunctionsDebug {
    	/**
    	 * Hilfsmethode zur Fehlersuche (ohne Ausgabe)
    	 * @param object
    	 * @param text
    	 */
    	public static void log(Object object, String text) {
    		// Builds a "[ClassName] " prefix from the object, or an empty prefix for null; nothing
    		// is written out.
    		String name = getClassName(object);
    		String prefix = ((name!=null) ? "[" + name + "] " : "");
    	}
    	
    	/**
    	 * Hilfsmethode zur Fehlersuche mit Ausfuehrungszeit
    	 * @param object
    	 * @param text 
    	 * @param time Startzeitpunkt in Millisekunden
    	 */
    	public static void log(Object object, String text, Long time) {
    		// time is a start instant from System.currentTimeMillis(). For a start at 1000 and a
    		// current time of 1250, the message becomes text followed by "250ms".
    		Long diff = System.currentTimeMillis() - time;
    		log(object, text + diff + "ms");
    	}
    	
    	/**
    	 * Klassennamen eines Objektes ermitteln
    	 * @param object
    	 * @return String
    	 */
		public static String getClassName(Object object) {
    		// Null gives null, so log then uses no prefix.
    		String name = null;
    		if (object != null) {
    			// A Class object gives its own simple name and any other object the simple name of
    			// its runtime class. For example, both Fragment_News.class and a Fragment_News
    			// instance give "Fragment_News".
    			if (object instanceof Class<?>) {
    				name = ((Class<?>) object).getSimpleName();
    			} else {
    				name = (object != null ? object.getClass().getSimpleName() : null);
    			}
    		}
    		return name;
    	}	
    }
}
