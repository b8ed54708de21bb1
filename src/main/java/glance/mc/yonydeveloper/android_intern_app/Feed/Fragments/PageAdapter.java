/*
 * Maps each page position of the feed pager to a new fragment and reports as many pages as the
 * count given to the constructor. Positions 0, 2 and 5 share one fragment class, which learns from
 * its arguments which node to read.
 */
package glance.mc.yonydeveloper.android_intern_app.Feed.Fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pages of FeedActivity, in the order of its tabs: 0 Announcements, 1 News, 2 Featured Events,
 * 3 Twitter, 4 Campus alerts, 5 ITS News & Outages.
 */
public class PageAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this value unchanged, and getItem returns null for any position from 6 up,
     * so a count above six would ask the pager for null pages.
     */
    private int mNumOfTabs;

    public PageAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return rssTab("Announcements");
            case 1:
                return new TabFragment_News();
            case 2:
                return rssTab("Featured Events");
            case 3:
                return new TabFragment_Twitter();
            case 4:
                return new TabFragment_Campus_Alerts();
            case 5:
                return rssTab("ITS News & Outages");
            default:
                return null;
        }
    }

    //plain RSS tab reading the given node under Feeds
    private Fragment rssTab(String feedNode) {
        // The same class serves position 4, built there without arguments.
        TabFragment_Campus_Alerts tab = new TabFragment_Campus_Alerts();
        Bundle args = new Bundle();
        args.putString("feedNode", feedNode);
        tab.setArguments(args);
        return tab;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
