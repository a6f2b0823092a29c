/*
 * Searches Veranstaltungen over the network by a keyword and fills a list page by page.
 * actionSuche is the single entry point: a changed keyword clears the adapter, cancels any running
 * task and starts a new one, while the same keyword asks for more results until the adapter
 * reports that everything is found. It runs from the search button, the keyboard's search action,
 * scrolling near the list end, and once on start when a non-empty "search" argument was passed.
 * The focus listener shows the soft keyboard while the field has focus and hides it when focus
 * leaves.
 */
package de.mimetor.campusapp.stundenplan;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._util.Task_SearchVeranstaltung;

/**
 * Stundenplan Such-Fragment
 */
public class Fragment_Search extends SherlockFragment implements View.OnClickListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

	private View mFragmentView;

	private EditText mKeyword;

	private ImageView mSearch;

	private ListView mListView;

	private EmptySearchView mEmptyView;

	private ListAdapter_Suche mAdapter;

	/**
	 * The keyword of the current result list; comparing against it tells a new search from a
	 * request for the next page.
	 */
	private String lastSuchString;

	private Task_SearchVeranstaltung searchTask;

	/**
	 * Set only in onCreate for a non-empty "search" argument and never reset, so each recreation
	 * of the view repeats the search.
	 */
	private boolean forceSearch;

	/**
	 * Führt die Suche in Abhängigkeit von der aktuellen Suchanfrage durch.
	 */
	private void actionSuche() {
		if (!Functions.FunctionsDevice.hasConnection()) {
			Toast.makeText(getActivity(), R.string.general_error__no_connection, Toast.LENGTH_SHORT).show();
			return;
		}
		String currentSuchString = mKeyword.getText().toString();
		// Keywords shorter than three characters are refused: "Ma" shows a hint, "Mat" is
		// searched.
		if (currentSuchString.length() < 3) {
			Toast.makeText(mFragmentView.getContext(), R.string.stpl_at_least_three_characters, Toast.LENGTH_SHORT).show();
			return;
		}

		// Neue Suchanfrage: alte Ergebnisse verwerfen, sonst weitere Ergebnisse nachladen
		if (!currentSuchString.equals(lastSuchString)) {
			mAdapter.clear();
			if (searchTask != null) {
				searchTask.cancel(true);
			}
			lastSuchString = currentSuchString;
			// Focus removen
			mKeyword.clearFocus();
		} else {
			if (mAdapter.isAllFound()) {
				return;
			}
		}

		// A new task object is created for each request; it delivers its results into mAdapter.
		searchTask = new Task_SearchVeranstaltung(mAdapter);
		searchTask.execute(currentSuchString);

	}

	@Override
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.stpl_suche_suchen:
			this.actionSuche();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Functions.FunctionsGUI.setActionBarTitleMode(this, "Veranstaltung suchen");

		// A given keyword is also stored as lastSuchString, so the forced first search takes the
		// branch that keeps the adapter; the adapter is new and empty at that point anyway.
		if (this.getArguments() != null && this.getArguments().getString("search") != null) {
			lastSuchString = getArguments().getString("search");
			if (!lastSuchString.equals("")) {
				forceSearch = true;
			}
		} else {
			lastSuchString = "";
		}

		mAdapter = new ListAdapter_Suche(getSherlockActivity());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mFragmentView = inflater.inflate(R.layout.stpl_f_suche, null);

		mKeyword = (EditText) mFragmentView.findViewById(R.id.stpl_suche_suchstring);
		mSearch = (ImageView) mFragmentView.findViewById(R.id.stpl_suche_suchen);
		mListView = (ListView) mFragmentView.findViewById(R.id.l_stpl_suche);

		mEmptyView = new EmptySearchView(this.getActivity());
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		mListView.setEmptyView(mEmptyView);
		mListView.setAdapter(mAdapter);

		// The adapter receives the list view it fills.
		mAdapter.setView(mListView);
		mListView.setOnScrollListener(this);

		mSearch.setOnClickListener(this);
		mKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mKeyword.setOnEditorActionListener(this);
		mKeyword.setOnFocusChangeListener(this);

		Functions.FunctionsGUI.addClearButton(mKeyword);
		// Prefills the field with the argument keyword, or empty text when there was none.
		mKeyword.setText(lastSuchString);

		if (forceSearch) {
			// Runs here rather than in onCreate because actionSuche reads the keyword from
			// mKeyword, which exists only once the view is built.
			actionSuche();
		}

		return mFragmentView;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mKeyword.getWindowToken(), 0);
		}
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isHandled = false;
		// Only the keyboard's search action is handled; other actions return false and keep their
		// default behaviour.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			actionSuche();
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Skipped while the top row is visible, so an empty or freshly filled list does not
		// trigger paging, and while a page is loading, so it is not requested twice. The next page
		// is requested once the last visible row is within 4 of the end: 12 + 5 + 4 = 21 >= 20
		// loads more.
		if (firstVisibleItem != 0 && !mAdapter.isSearchProgress()) {
			if (firstVisibleItem + visibleItemCount + 4 >= totalItemCount) {
				actionSuche();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
