/*
 * Shows search results as list rows, each with a plus image, and appends one progress row while a
 * search runs. Results live in the adapter's own list, which getCount, getItem and getView read
 * instead of the ArrayAdapter storage. For each result row it asks the content provider whether a
 * Veranstaltung with the same hislsf id exists, and hides the plus if so. A click on the plus is
 * mapped back to its row through the ListView given to setView, so setView must come before any
 * click, and it starts Task_ImportVeranstaltung for that result.
 */
package de.mimetor.campusapp.stundenplan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.mimetor.campusapp.R;
import de.mimetor.campusapp._util.Task_ImportVeranstaltung;
import de.mimetor.campusapp.provider.StundenplanContract;

import java.util.ArrayList;
import java.util.Arrays;

public class ListAdapter_Suche extends ArrayAdapter<Ergebnis> implements View.OnClickListener {
    private Context mContext;
    private ListView mListView;
    private ArrayList<Ergebnis> mErgebnisList = new ArrayList<Ergebnis>();
    /**
     * When true, getCount reports one extra row, which getView fills with the progress layout.
     */
    private boolean searchState = false;
    /**
     * Only stored and reported here; callers set it with setAllFound and read it with isAllFound.
     */
    private boolean allFound = false;

    public ListAdapter_Suche(Context context) {
        super(context, R.layout.l_stpl_suche);
        mContext = context;
    }

    private void actionImportieren(int position, ImageView v) {
        Task_ImportVeranstaltung task = new Task_ImportVeranstaltung(mContext, mErgebnisList.get(position), v);
        task.execute();
    }

    public void addErgebnis(Ergebnis[] es) {
        // Does not refresh the list by itself; new rows show on the next notifyDataSetChanged,
        // such as the one in addSearchProgress or removeSearchProgress.
        mErgebnisList.addAll(Arrays.asList(es));
    }

    public void addSearchProgress() {
        searchState = true;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public void clear() {
        mErgebnisList.clear();
        // Resets both flags, so the next search starts with no progress row and is not marked as
        // complete.
        allFound = false;
        searchState = false;
    }

    @Override
    public int getCount() {
        // With 5 results and a search running this returns 6, and position 5 becomes the progress
        // row.
        return searchState ? mErgebnisList.size() + 1 : mErgebnisList.size();
    }

    @Override
    public Ergebnis getItem(int position) {
        return mErgebnisList.get(position) instanceof Ergebnis ? mErgebnisList.get(position) : null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        // A position equal to the result count can only occur while searchState adds the extra
        // row.
        if (position == mErgebnisList.size()) {
            rowView = inflater.inflate(R.layout.l_stpl_suche_progress, parent, false);
        } else {
            // View definieren
            rowView = inflater.inflate(R.layout.l_stpl_suche_ergebnis_item, parent, false);
            Ergebnis e = mErgebnisList.get(position);

            // Element zusammenstellen
            TextView txtTitle = (TextView) rowView.findViewById(R.id.stpl_suche_txtTitle);
            TextView txtTime = (TextView) rowView.findViewById(R.id.stpl_suche_txtTime);
            ImageView plus = (ImageView) rowView.findViewById(R.id.stpl_suche_imgPlus);
            txtTitle.setText(e.getName());
            txtTime.setText(e.getInfo());

            // Setzen des Click-Listeners
            plus.setOnClickListener(this);

            // Gucken ob diese Veranstaltung schon eingetragen ist
            ContentResolver resolver = getContext().getContentResolver();
            // Looks up stored Veranstaltung rows whose hislsf column matches this result's id,
            // which is passed as a string argument.
            Cursor c = resolver.query(StundenplanContract.Veranstaltung.CONTENT_URI,
                    StundenplanContract.Veranstaltung.PROJECTION_ALL,
                    "hislsf = ?", new String[] {"" + e.getHislsf_ID()}, null);
            // Any match means the result is already in the timetable, so the import button is
            // hidden.
            if (c.getCount() > 0) {
                // Plus soll nicht sichtbar sein
                plus.setVisibility(View.INVISIBLE);
            }
            c.close();
        }

        return rowView;
    }

    public boolean isAllFound() {
        return allFound;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows never react as list items; the only click target is the plus image wired up in
        // getView.
        return false;
    }

    public boolean isSearchProgress() {
        return searchState;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stpl_suche_imgPlus:
                // getPositionForView turns the clicked image into its row index, which is then
                // used directly as the index into mErgebnisList.
                actionImportieren(mListView.getPositionForView(view), (ImageView) view);
                break;
        }
    }

    public void removeSearchProgress() {
        searchState = false;
        notifyDataSetChanged();
    }

    public boolean setAllFound(boolean allFound) {
        this.allFound = allFound;
        // Returns the value that was just set.
        return allFound;
    }

    public void setView(ListView mListView) {
        this.mListView = mListView;
    }
}
