/*
 * Maps each page position of the Quadrangle pager to a new fragment of its section, one class per
 * position, and reports the page count given to the constructor.
 */
package glance.mc.yonydeveloper.android_intern_app.Quadrangle.Fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pages of QuadrangleActivity, in the order of its tab icons: latest, news, features, opinions,
 * arts, sports.
 */
public class PageAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this value as is, and positions from 6 up make getItem return null, so a
     * count above six would give the pager null pages.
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
                return new TabFragment_latest();
            case 1:
                return new TabFragment_news();
            case 2:
                return new TabFragment_features();
            case 3:
                return new TabFragment_opinions();
            case 4:
                return new TabFragment_arts();
            case 5:
                return new TabFragment_sports();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
