/*
 * Supplies one Fragment_SingleDay page per day across the current term's range, built from a
 * sorted set holding today and the term's start and end dates. getCount, getItem and getPageTitle
 * all count days from the set's first date, so page n shows the first date plus n days.
 * getTodaysPage gives today's page index by the same count.
 */
package de.mimetor.campusapp.stundenplan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Calendar;
import java.util.TreeSet;

public class PagerAdapter_Day extends FragmentStatePagerAdapter {
    /**
     * A TreeSet keeps the dates ordered and drops duplicates, so first() and last() give the
     * earliest and latest of today and the term bounds.
     */
    private TreeSet<AppDate> days = new TreeSet<AppDate>();
    private AppDate today = new AppDate();

    public PagerAdapter_Day(FragmentManager fm, Context con) {
        super(fm);
        days.add(today);
        // getMonth() counts from 0: April to September (3 to 8) is the summer term. Each range
        // runs a year from the start of the current term.
        if (today.getMonth() >= Calendar.APRIL && today.getMonth() < Calendar.OCTOBER) {
            AppDate beginn = AppDate.parseAppDate(new AppDate().getYear() + "-04-01");
            AppDate ende = AppDate.parseAppDate(new AppDate().getYear() + 1 + "-03-31");
            days.add(beginn);
            days.add(ende);
        } else if (today.getMonth() >= Calendar.OCTOBER) {
            AppDate beginn = AppDate.parseAppDate(new AppDate().getYear() + "-10-01");
            AppDate ende = AppDate.parseAppDate(new AppDate().getYear() + 1 + "-09-31");
            days.add(beginn);
            days.add(ende);
        } else {
            AppDate beginn = AppDate.parseAppDate((new AppDate().getYear() - 1) + "-10-01");
            AppDate ende = AppDate.parseAppDate(new AppDate().getYear() + "-09-31");
            days.add(beginn);
            days.add(ende);
        }
    }

    @Override
    public int getCount() {
        // The +1 makes both end dates count as pages.
        return days.first().delta(days.last()) + 1;
    }

    @Override
    public Fragment getItem(int position) {
        SherlockFragment fragment;
        fragment = new Fragment_SingleDay();
        Bundle args = new Bundle();
        // Each page gets its date as a string under the key "date"; first() is cloned so that
        // addDay works on a copy and not on the stored date.
        args.putString("date", days.first().clone().addDay(position).toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageTitle(int position) {
        return days.first().clone().addDay(position).toString(AppDate.DAY);
    }

    public int getTodaysPage() {
        // Uses the same day count as the page positions, so the result is today's page index.
        return today.delta(days.first());
    }
}
