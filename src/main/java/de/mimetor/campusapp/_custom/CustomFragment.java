/*
 * Base fragment whose back-press callback from MainActivity does nothing unless a subclass
 * overrides it.
 */
package de.mimetor.campusapp._custom;

import com.actionbarsherlock.app.SherlockFragment;

import de.mimetor.campusapp.MainActivity;

public class CustomFragment extends SherlockFragment implements MainActivity.Callbacks
{
    // CALLBACK

    @Override
    public void onBackPressedCallback()
    {

    }

}
