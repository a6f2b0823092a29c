/*
 * Shows the stored details of one course read-only, with a room link and save and cancel controls.
 * onCreate reads the "veranstaltungid" argument and the content resolver. onCreateView queries the
 * extended appointment rows of that course, copies the first row's name, room, start date, times
 * and rhythm into the text views, and closes the cursor. onResume installs a custom action bar
 * whose save and cancel buttons, like the matching menu items, lead to the same two actions, and
 * both of these leave the screen through back navigation.
 */
package de.mimetor.campusapp.stundenplan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp.provider.StundenplanContract;

public class Fragment_Veranstaltung_EditHISLSF extends SherlockFragment implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
	
	private int veranstaltung_id;
	private View mFragmentView;
	private View mActionBarCustomView;
	private TextView mSave;
	private TextView mCancle;
	private TextView mBeginnTag;
	private TextView mBeginnZeit;
	private TextView mEndeZeit;
	private TextView mName;
	private TextView mRaum;
	private TextView mRhythmus;
	private ContentResolver resolver;
	
	/**
	 * -1 means no room; after loading it holds the first row's raumid and decides whether the room
	 * text is clickable.
	 */
	private long raum_id = -1;
	
	/**
	 * Delegates to the activity's back handling, so leaving behaves like a back press.
	 */
	private void actionCancel() {
		this.getActivity().onBackPressed();
	}
	
	private void actionSave() {
		this.getActivity().onBackPressed();
	}
	
	private String getValue(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cab_stpl_cancel:
				actionCancel();
				break;
			case R.id.cab_stpl_save:
				actionSave();
				break;
			case R.id.stpl_veranstaltung_room:
				valueRoom();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		veranstaltung_id = this.getArguments().getInt("veranstaltungid");
		resolver = getActivity().getContentResolver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// Runs synchronously while the view is built; only the first matching row is read, and the
		// cursor is closed once its values are copied.
		Cursor c = resolver.query(
				StundenplanContract.TerminExtended.CONTENT_URI,
				StundenplanContract.TerminExtended.PROJECTION_ALL, "veranstaltungid = ?",
				new String[] {""+veranstaltung_id}, null);
		
		mFragmentView = inflater.inflate(R.layout.stpl_f_edithislsf, null);
		mName = ((TextView) mFragmentView.findViewById(R.id.stpl_veranstaltung_name));
		mRaum = ((TextView) mFragmentView.findViewById(R.id.stpl_veranstaltung_room));
		mBeginnTag = ((TextView) mFragmentView.findViewById(R.id.stpl_veranstaltung_startdate));
		mBeginnZeit = ((TextView) mFragmentView.findViewById(R.id.stpl_veranstaltung_starttime));
		mEndeZeit = ((TextView) mFragmentView.findViewById(R.id.stpl_veranstaltung_endtime));
		mRhythmus = ((TextView) mFragmentView.findViewById(R.id.stpl_veranstaltung_rhythmus));
		
		c.moveToFirst();
		raum_id = Long.parseLong(getValue(c, "raumid"));
		// Without a room no listener is set, so valueRoom is only reachable with a real room id.
		if (raum_id != -1) {
			mRaum.setOnClickListener(this);
		}
		
		mName.setText(getValue(c, "name"));
		mRaum.setText(getValue(c, "raum"));
		mBeginnTag.setText(AppDate.parseAppDate(getValue(c, "beginndatum")).toString(AppDate.DATE));
		// Start and end are stored as strings and shown in the AppTime.TIME format.
		mBeginnZeit.setText(AppTime.parseAppTime(getValue(c, "beginn")).toString(AppTime.TIME));
		mEndeZeit.setText(AppTime.parseAppTime(getValue(c, "ende")).toString(AppTime.TIME));
		mRhythmus.setText(getValue(c, "rhythmus"));
		c.close();
		return mFragmentView;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.menu_stundenplan_veranstaltung_save:
				actionSave();
				break;
			case R.id.menu_stundenplan_veranstaltung_cancel:
				actionCancel();
				break;
			default:
				// Unknown items return false so other handlers may process them.
				result = false;
				break;
		}
		return result;
	}

	@Override
	public void onResume() {
		// The custom action bar view is set up again on every resume, so its buttons must be
		// looked up and wired anew each time, which reconnectActionBar does.
		mActionBarCustomView = Functions.FunctionsGUI.setActionBarCustomMode(this, R.layout.stpl_cab);
		reconnectActionBar();
		super.onResume();
	}
	
	private void reconnectActionBar() {
		mSave = ((TextView) mActionBarCustomView.findViewById(R.id.cab_stpl_save));
		mCancle = ((TextView) mActionBarCustomView.findViewById(R.id.cab_stpl_cancel));
		mCancle.setOnClickListener(this);
		mSave.setOnClickListener(this);
	}
	
	private void valueRoom() {
		// The long room id is narrowed to int for the room details screen.
		Functions.FunctionsFragment.switchToRoomDetails((int) raum_id);
	}

}
