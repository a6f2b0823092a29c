/*
 * Person search screen. With no active search it lists favorites and recently used persons; with a
 * search term it shows paged results. action_search normalizes and validates the input, resets the
 * paging state and calls getSearchPerson. getSearchPerson starts Task_Search with the term and the
 * offset temp_count, then appends a placeholder row as the last row. action_refresh, the
 * Interface_Search callback, swaps that last row for the new results held in
 * Interface_Person.person_search, then updates temp_count and end. Scrolling near the bottom while
 * end is false asks for the next page. A context menu edits favorites or shows, selects or removes
 * a person, and back navigation either clears the search or leaves the screen.
 */
package de.mimetor.campusapp.person;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._custom.CustomFragment;
import de.mimetor.campusapp._item.Item_Person;
import de.mimetor.campusapp._util.Interface_Search;
import de.mimetor.campusapp._util.Task_Search;

import java.util.ArrayList;

// ##################################################
// ##--------------------------------------------##
// ##        Fragment_Person
// ##--------------------------------------------##
// ##################################################
/**
 * 
 * Fragment für Personensuche
 * 
 * @category Fragment
 *
 */

public class Fragment_Person extends CustomFragment implements Interface_Search {
  
  //Variablen
  
  private View mFragmentView;
  private ListView listView;
  private ListAdapter_Person mListAdapter;
  /**
   * Set when the context menu opens and read again when an entry is chosen; selected_id is an
   * adapter position, not a person id.
   */
  private String selected_item = null;
  private Integer selected_id = 0;
  /**
   * While true, scrolling does not load more results. Only a full page in action_refresh sets it
   * to false.
   */
  private Boolean end = true;
  /**
   * The number of search results already shown; it is passed to Task_Search as the offset and used
   * to number the section headers.
   */
  private Integer temp_count = 0;
  /**
   * The normalized search text before Functions.replace; it is written back into the search field.
   */
  private String temp_search;
  /**
   * null means no search is active and the default lists are shown; otherwise it holds the term
   * sent to Task_Search.
   */
  public String temp_search_term = null;
  public Integer temp_error = 0;
  /**
   * true while a search request is pending; a second search in that time only gets a wait toast.
   */
  private Boolean pressed_search = false;
 
  //Überschreibungen
 
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Retaining the instance keeps the search fields across view recreation, so the branches at
    // the end of onCreateView can restore the screen.
    setRetainInstance(true);
    MainActivity.sCallbacks = this;
    
    //Oberfläche
    
    mFragmentView = inflater.inflate(R.layout.fragment_person, container, false);
    
    Functions.FunctionsGUI.setActionBarTitleMode(this, Functions.FunctionsXML.string(R.string.fragment__person));
    
    //ListView
    
    mListAdapter = new ListAdapter_Person();
    
    //Suchfeld
    
    final EditText editText_search = (EditText) mFragmentView.findViewById(R.id.editText_search);
    editText_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    editText_search.setOnEditorActionListener(new OnEditorActionListener() {
       
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The keyboard's search action takes the same path as the button and reads the term from
        // the field.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          action_search(null);
          handled = true;
        }
        return handled;
      }
    });
    editText_search.setOnFocusChangeListener(new OnFocusChangeListener() {
      
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The soft keyboard follows focus: it is hidden when the field loses focus and shown when
        // the field gains it.
        if(!hasFocus) {
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(editText_search.getWindowToken(), 0);
        }
        else {
          InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.showSoftInput(v, 0);
        }
      }
    });
    
    Functions.FunctionsGUI.addClearButton(editText_search);
    
    //Button
    
    Button button_search = (Button) mFragmentView.findViewById(R.id.button_search);
    button_search.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View view) {
        action_search(null);
      }
    });
    
    //ListView
    
    listView = (ListView) mFragmentView.findViewById(R.id.listView_person);
    listView.setAdapter(mListAdapter);
    listView.setOnItemClickListener(new OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        Integer p_ID = mListAdapter.getPerson(position).getPId();
        Functions.FunctionsFragment.switchToPersonDetails(p_ID);
        Functions.FunctionsDebug.log(null, "ID::" + p_ID + " || ITEM::" + mListAdapter.getPerson(position).getName());
      }
    });
    listView.setOnScrollListener(new OnScrollListener() {
      
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // visibleItemCount is 0 before the list has laid out rows, and end is false only after a
        // full page, so no load starts in either case.
        if(visibleItemCount != 0 && end == false) {
          // Loads within 5 rows of the end. For example, with 30 rows, first 20 and 6 visible, 26
          // >= 25 triggers a load. end is set to true first so that further scroll events do not
          // start duplicate tasks.
          if(firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
            end = true;
            getSearchPerson();
          }
        }
      }
    });
    registerForContextMenu(listView);
    
    //Tutorial
    
    Functions.FunctionsGUI.showTutorial(mFragmentView, "person");
    
    //Inhalt
    
    if (temp_search_term == null) {
      // No search term means the default view: favorites followed by recently used persons.
      getFavoritePerson();
      getMostRecentPerson();
    }
    else if(temp_search_term != null && Interface_Person.person_select == true) {
      // A kept term in select mode runs the search again from the start.
      action_search(temp_search_term);
    }
    else {
      // Otherwise the list is rebuilt from the cached person_search. The blank row stands in for
      // the placeholder, so the last-row removal in action_refresh takes it instead of the section
      // header.
      mListAdapter.addSection(Functions.FunctionsXML.string(R.string.person_text__searchresults));
      mListAdapter.addText("", false);
      temp_count = 0;
      action_refresh();
    }
    
    return mFragmentView;
  }
  
  //Methoden
  
  /**
   * Favoriten anzeigen
   */
  private void getFavoritePerson() {
    mListAdapter.addSection(Functions.FunctionsXML.string(R.string.person_text__favorites));
    // The argument 1 fetches the list shown under the favorites section; an empty result shows a
    // message row instead.
    ArrayList<Item_Person> arrayList_person = Interface_Person.getPerson(1);
    if (arrayList_person.size() != 0) {
      for (int i = 0; i < arrayList_person.size(); i++) {
        mListAdapter.addPerson(arrayList_person.get(i));
      }
    }
    else {
      mListAdapter.addText(Functions.FunctionsXML.string(R.string.person_message__no_favorites), false);
    }
    mListAdapter.notifyDataSetChanged();
  }
  
  /**
   * Zuletzt verwendete anzeigen
   */
  private void getMostRecentPerson() {
    mListAdapter.addSection(Functions.FunctionsXML.string(R.string.person_text__most_recent));
    ArrayList<Item_Person> arrayList_person = Interface_Person.getPerson(2);
    if (arrayList_person.size() != 0) {
      for (int i = 0; i < arrayList_person.size(); i++) {
        mListAdapter.addPerson(arrayList_person.get(i));
      }
    }
    else {
      mListAdapter.addText(Functions.FunctionsXML.string(R.string.person_message__no_most_recent), false);
    }
    // A blank row closes the default lists, after the recently used section.
    mListAdapter.addText("", false);
    mListAdapter.notifyDataSetChanged();
  }
  
  /**
   * Suchergebnisse laden
   */
  private void getSearchPerson() {
    //Tutorial
    
    Functions.FunctionsGUI.hideTutorial(mFragmentView, "person");
    
    //Daten
    
    if (temp_count == 0) {
      // The first page starts from an empty list with a fresh results header.
      mListAdapter.clear();
      mListAdapter.addSection(Functions.FunctionsXML.string(R.string.person_text__searchresults));
    }
    
    // The task starts before the rows below are changed; its results are only shown later, in
    // action_refresh.
    new Task_Search(this, temp_search_term, temp_count).execute();
    if (temp_count != 0) {
      // For later pages, the blank row that ended the previous page is removed first, so the
      // placeholder becomes the only last row for action_refresh to drop.
      mListAdapter.removeListItem(mListAdapter.getCount()-1);
    }
    
    //Fortsetzen
      
    mListAdapter.addText(Functions.FunctionsXML.string(R.string.general_message__refresh), true);
    mListAdapter.notifyDataSetChanged();
  }
  
  /**
   * Suchbegriff laden
   * @param search_in Suchbegriff
   */
  public void action_search(String search_in) {      
    // When offline, only the no-connection message is shown and neither the list nor the search
    // state changes.
    if(!Functions.FunctionsDevice.hasConnection()) {
      Functions.FunctionsGUI.noConnection(false);
    }
    else {
      // Suchfeld
      
      EditText editText_search = (EditText) mFragmentView.findViewById(R.id.editText_search);
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(editText_search.getWindowToken(), 0);
      
      // Suchbegriff
      
      String search = null;
      // An explicit term, as passed when restoring a search, takes priority over the text in the
      // field.
      if(search_in != null) search = search_in;
      else search = String.valueOf(editText_search.getText());
      
      // Suchbegriff bearbeiten
      
      search = search.trim().replaceAll("[\\s_#]+", " ").replaceAll("[-]+", "-").replaceAll("[\\.]+", ".");
      // Normalization collapses whitespace, underscores and # into one space, and repeated hyphens
      // and dots into one each. For example, "  foo__bar--x " becomes "foo bar-x".
      temp_search = search;
      search = Functions.replace(search);
      
      // Prüfen
      
      if (Interface_Person.validate(search)) {
        // If validate fails, nothing more happens and this method shows no message.
        editText_search.setText(temp_search);;
        // Only one search may be pending; pressed_search is reset in action_refresh and
        // action_clear.
        if(pressed_search == false) {
          temp_search_term = search;
          temp_count = 0;
          end = true;
          pressed_search = true;
          // The shared result cache is emptied so the new task fills person_search from the
          // beginning.
          Interface_Person.person_search.clear();
          Interface_Person.person_searchterm = temp_search_term;
          Functions.FunctionsDebug.log(this, "SEARCHTERM::ok");
          
          getSearchPerson();
        }
        else {
          editText_search.setText(temp_search);;
          Functions.FunctionsGUI.toast(this, Functions.FunctionsXML.string(R.string.general_error__wait));
        }
      }
    }
  }
  
  @Override
  public void action_refresh() {
    // Without an active search there are no results to show, so nothing happens.
    if (temp_search_term != null) {
      //Suchfeld
      
      EditText editText_search = (EditText) mFragmentView.findViewById(R.id.editText_search);
      editText_search.setText(temp_search);
      // Removes the last row, which is either the placeholder from getSearchPerson or the blank
      // row from onCreateView.
      mListAdapter.removeListItem(mListAdapter.getCount() - 1);
      if(Interface_Person.person_search.size() == 0) {
        mListAdapter.addText(Functions.FunctionsXML.string(R.string.person_message__no_search_results), false);
      }
      else {
        //Ergebnisse
        
        Integer size = Interface_Person.person_search.size() - temp_count;
        for (int i = 0; i < size; i++) {
          // Every tenth result starts a numbered header. With temp_count 0 and size 23 the headers
          // are 1-10, 11-20 and 21-23. With temp_count 20 and size 5 the header is 21-25. A first
          // page of fewer than 10 results gets no header.
          if(i == 0 || i%10 == 0) {
            if(size >= 10 || temp_count != 0)
            if(i+10 <= size) {
              mListAdapter.addSection(String.valueOf(i+1+temp_count) + "-" + String.valueOf(i+10+temp_count));
            }
            else {
              mListAdapter.addSection(String.valueOf(i+1+temp_count) + "-" + String.valueOf(size+temp_count));
            }
          }
          mListAdapter.addPerson(Interface_Person.person_search.get(temp_count + i));
        }
        // A trailing blank row follows every page; the next page removes it first.
        mListAdapter.addText("", false);
      
        //Prüfung
        
        if (size == Interface_Person.config_search_count) {
          // A full page means more results may exist, so scrolling may request the next page.
          end = false;
        }
        
        // When size is not a multiple of config_search_count, temp_count becomes size. Otherwise
        // it becomes the total number of cached results; for example, a first full page of
        // config_search_count results sets temp_count to that count.
        if(size%Interface_Person.config_search_count != 0) {
          Functions.FunctionsDebug.log(this, "Modulo pre:" + temp_count);
          temp_count = size;
          Functions.FunctionsDebug.log(this, "Modulo post:" + temp_count);
        }
        else {
          Functions.FunctionsDebug.log(this, "Normal pre:" + temp_count);
          temp_count = Interface_Person.person_search.size();
          Functions.FunctionsDebug.log(this, "Normal post:" + temp_count);
        }
      }
      
      //Liste
      
      pressed_search = false;
      // Clearing pressed_search first lets the next search through once this page is shown.
      mListAdapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Liste aktualisieren
   */
  @Override
  public void action_clear() {
    // Drops the search state, rebuilds the default lists and unlocks searching; Task_News calls
    // this from its no-connection path.
    temp_search_term = null;
    end = true;
    temp_count = 0;
    mListAdapter.clear();
    
    getFavoritePerson();
    getMostRecentPerson();
    pressed_search = false;
  }
  
  /**
   * 
   * ContextMenu
   * 
   * @category Übersteuerung
   *
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
    AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
    selected_id = info.position;
    // The header shows the name of the person whose row was long-pressed.
    selected_item = mListAdapter.getPerson(selected_id).getName();
    menu.setHeaderTitle(selected_item);
    menu.add(0, R.string.general_action__show, 0, R.string.general_action__show);
    if(mListAdapter.getPerson(selected_id).isFavorite()) menu.add(0, R.string.person_action__favorite_not, 0, R.string.person_action__favorite_not);
    else menu.add(0, R.string.person_action__favorite, 0, R.string.person_action__favorite);
    if (Interface_Person.person_select == true) {
      menu.add(0, R.string.general_action__select, 0, R.string.general_action__select);
    }
    // Remove is offered only for the default lists, not for search results.
    if(temp_search_term == null) menu.add(0, R.string.general_action__remove, 0, R.string.general_action__remove);
  }
  
  /**
   * 
   * ContextMenu
   * 
   * @category Übersteuerung
   * 
   */
  @Override
  public boolean onContextItemSelected (MenuItem item) {
    Boolean temp = true;
    // getChildAt works on visible children, so the position is shifted by the first visible
    // position to find the row whose favorite icon is toggled.
    ImageView imageView = (ImageView) listView.getChildAt(selected_id - listView.getFirstVisiblePosition()).findViewById(R.id.imageView_favorite);
    Integer p_ID = mListAdapter.getPerson(selected_id).getPId();
    
    switch(item.getItemId()) {
      case R.string.person_action__favorite:
        //Markierung im Layout        
        imageView.setVisibility(View.VISIBLE);
        
        //Datensatz
        
        mListAdapter.setPerson(selected_id, Interface_Person.updatePerson(mListAdapter.getPerson(selected_id), true, false));
        break;
      case R.string.person_action__favorite_not:
        //Markierung im Layout        
        imageView.setVisibility(View.GONE);
        
        //Datensatz
        
        mListAdapter.setPerson(selected_id, Interface_Person.updatePerson(mListAdapter.getPerson(selected_id), false, false));
        break;
      case R.string.general_action__remove:
        Interface_Person.deletePerson(p_ID);
        break;
      case R.string.general_action__show:
        Functions.FunctionsFragment.switchToPersonDetails(p_ID);
        break;
      case R.string.general_action__select:
        Interface_Person.person_return = mListAdapter.getPerson(selected_id);
        MainActivity.sActivity.onBackPressed();
        break;
      default:
        break;
    }
    
    // The default lists are rebuilt so favorites and recents reflect the change; search results
    // keep only the in-place update.
    if(temp_search_term == null) {      
      mListAdapter.clear();
      getFavoritePerson();
      getMostRecentPerson();
      mListAdapter.notifyDataSetChanged();
    }
    
    Functions.FunctionsDebug.log(this, "ID::" + String.valueOf(item.getItemId()) + " || ITEM::" + item.toString() + " || VALUE::" + selected_item);
    
    return (temp == false) ? super.onContextItemSelected(item) : true;
  }
 
  @Override
  public void onBackPressedCallback() {
    // sBackPressed is set to true and reset to false in every branch except the one that leaves
    // select mode.
    MainActivity.sBackPressed = true;
    // With an active search outside select mode, back returns to the default lists instead of
    // leaving the screen.
    if (temp_search_term != null && Interface_Person.person_select == false) {
      action_clear();
      MainActivity.sBackPressed = false;
    }
    else if(Interface_Person.person_select == true) {
      Interface_Person.person_select = false;
    }
    else {
      // With no search and no select mode, back switches to the news screen.
      Functions.FunctionsFragment.switchToNews();
      MainActivity.sBackPressed = false;
    }
  }
  
//Fragment
  
  @Override
  public void onResume() {
    // Moving focus to the list takes it away from the search field, whose focus listener then
    // hides the keyboard.
    mFragmentView.findViewById(R.id.listView_person).requestFocus();
    super.onResume();
  }
}
