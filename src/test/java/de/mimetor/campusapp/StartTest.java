/*
 * Starts MainActivity fresh and answers the privacy dialog it shows at start. Accepting closes the
 * dialog, stores "true" under pricavy and shows the news list. Declining finishes the activity and
 * stores "false".
 */
package de.mimetor.campusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import de.mimetor.campusapp.news.Fragment_News;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppHarness {

    @Test
    public void acceptShowsTheNewsList() {
        // setup() takes the activity through create, start and resume, so the privacy dialog is
        // already showing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // The harness click taps the view with this id inside the dialog.
        click(privacy, R.id.relativeLayout_accept);

        assertFalse(privacy.isShowing());
        assertEquals("true", Functions.getSetting("pricavy"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_News);
    }

    @Test
    public void declineFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.relativeLayout_decline);

        assertTrue(activity.isFinishing());
        assertEquals("false", Functions.getSetting("pricavy"));
    }
}
