/*
 * Base activity that keeps whichever activity last ran onCreate or onResume in static fields, so
 * code with no reference of its own, such as the download task, can reach that activity, its
 * Context and one shared DaoRoom. Each onCreate replaces the shared DaoRoom with a new, opened one
 * built on a fresh DbHelper. Each onResume points the static activity and context back at the
 * activity coming to the front.
 */
package de.mimetor.campusapp._custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp._db.DaoRoom;
import de.mimetor.campusapp._db.DbHelper;

public class CustomActivity extends SherlockFragmentActivity
{

    // OBJECTS
    private static SherlockFragmentActivity sActivity;
    /**
     * Static, so all subclasses share one value; it stays set even after that activity is
     * destroyed.
     */
    private static Context sContext;
    private static DbHelper sDbHelper;
    /**
     * getDbRoom returns null until the first CustomActivity has run onCreate.
     */
    private static DaoRoom sDbRoom;

    // ##############################################
    // ACTIVITY CALLBACKS
    // ##############################################

    /**
     * Callback
     *
     * <ul>
     * <li>Debugging Message
     * <li>Set Context & Activity
     * <li>Connect to database
     * </ul>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContext(this);
        setActivity(this);
        Functions.FunctionsDebug.log(null, "#####  ACTIVITY: create   -> " + Functions.FunctionsDebug.getClassName(this));

        // Connect to database; the connection of an earlier activity is closed first
        if (sDbRoom != null)
        {
            sDbRoom.close();
        }
        sDbHelper = new DbHelper(this);
        sDbRoom = new DaoRoom(sDbHelper);
        sDbRoom.open();
    }

    /**
     * Callback
     *
     * <ul>
     * <li>Debugging Message
     * <li>Set Context & Activity
     * </ul>
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Returning from another activity leaves the statics pointing at that one, so resuming
        // claims them back.
        setContext(this);
        setActivity(this);
        Functions.FunctionsDebug.log(null, "#####  ACTIVITY: resume   -> " + Functions.FunctionsDebug.getClassName(this));
    }

    /**
     * Callback
     *
     * <ul>
     * <li>Debugging Message
     * </ul>
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Functions.FunctionsDebug.log(null, "#####  ACTIVITY: destroy  -> " + Functions.FunctionsDebug.getClassName(this));
    }


    // ##############################################
    // GETER & SETER
    // ##############################################


    /** Set Context */
    public static void setContext(Context context)
    {
        sContext = context;
    }


    /** Set Activity */
    public static void setActivity(SherlockFragmentActivity activity)
    {
        sActivity = activity;
    }


    /** Return Activity */
    public static FragmentActivity getActivity()
    {
        return sActivity;
    }


    /** Return Context */
    public static Context getContext()
    {
        return sContext;
    }


    /** Return DbRoom */
    public static DaoRoom getDbRoom()
    {
        return sDbRoom;
    }


}
