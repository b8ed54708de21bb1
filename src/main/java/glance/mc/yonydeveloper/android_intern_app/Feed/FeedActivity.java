/*
 * Builds the tabbed feed screen only when a connection is present: six icon tabs are added, a
 * ViewPager shows PageAdapter's pages for that tab count, and swipes and tab taps keep each other
 * in sync while taps also set the action bar title. Firebase gets its Android context first,
 * before any page fragment creates a database reference. Without a connection onCreate only starts
 * ReloadActivity with "Feed" under activityName and finishes, so mFirebaseAnalytics and the views
 * stay unset. Navigation drawer selections are passed to onMenuItemClick.
 */
package glance.mc.yonydeveloper.android_intern_app.Feed;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.firebase.client.Firebase;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import glance.mc.yonydeveloper.android_intern_app.Feed.Fragments.PageAdapter;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;
import glance.mc.yonydeveloper.android_intern_app.Utils.DetectConnection;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Tabbed feed screen with six pages. Without a connection it only launches ReloadActivity, sets
 * no layout and closes.
 */
public class FeedActivity extends AppBaseActivity implements NavigationView.OnNavigationItemSelectedListener {


    private File downloadDir;
    private ArrayList<Feed> feeds = new ArrayList<Feed>();
    private ArrayList<String> paths = new ArrayList<String>();
    private Menu menu;
    /**
     * Static, so the last font loaded by any connected onCreate is shared by every caller of
     * getSearchFont; it stays null until one has run.
     */
    private static Typeface feedFont,feedFontItalic;
    private NavigationView navigationView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private MenuItem card;

    public static Typeface getSearchFont() {
        return feedFont;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check for connections, if none show the Internet reload button
        final  boolean isConnected = DetectConnection
                .checkInternetConnection(this);
        if (!isConnected){
            Intent i = new Intent(this,ReloadActivity.class);
            i.putExtra("activityName","Feed");
            startActivity(i);
            finish();
        }
        else{

            // Must run before any Firebase reference is built; the pages set up below create
            // theirs in onCreateView.
            Firebase.setAndroidContext(this);
            setContentView(R.layout.feed_main);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            //load a font for the custom actionbar
            feedFont = Typeface.createFromAsset(getAssets(), "fonts/TradeGothicLTStd BdCn20.otf");
            //custom fade action for activitiy
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


            // Index i here is tab i; onTabSelected picks the title by the same index, so
            // reordering icons means reordering titles.
            int[] tabsIcon = {
                    R.drawable.globe,
                    R.drawable.news,
                    R.drawable.caltick,
                    R.drawable.twitter,
                    R.drawable.emergency,
                    R.drawable.info} ;


            // Initializing TabLayout at screen view
            final TabLayout tab_layout = findViewById(R.id.tabLayout);

            //adding the tab to layout
            tab_layout.addTab(tab_layout.newTab().setIcon(tabsIcon[0]));
            tab_layout.addTab(tab_layout.newTab().setIcon(tabsIcon[1]));
            tab_layout.addTab(tab_layout.newTab().setIcon(tabsIcon[2]));
            tab_layout.addTab(tab_layout.newTab().setIcon(tabsIcon[3]));
            tab_layout.addTab(tab_layout.newTab().setIcon(tabsIcon[4]));
            tab_layout.addTab(tab_layout.newTab().setIcon(tabsIcon[5]));
            tab_layout.setTabGravity(TabLayout.GRAVITY_FILL);


            // Initializing ViewPager
            final ViewPager viewPager = findViewById(R.id.pager);

            // Creating TabPagerAdapter adapter
            PageAdapter tabPager_adapter = new PageAdapter(getSupportFragmentManager(), tab_layout.getTabCount());
            // PageAdapter above receives getTabCount, so the tabs must be added first. With six
            // pages, a limit of 5 keeps every page alive from any position; from page 0, pages 1
            // to 5 all fall within it, so swiping never destroys a page's view.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(tabPager_adapter);

            // OnPageChangeListener
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

            // enable custom actionbar with back button
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The first tab was selected as it was added, before the listener below existed, so
            // its title is set here.
            getSupportActionBar().setTitle("Announcements");

            // Changing current item when selecting tab
            tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moves the pager to the tapped page, then picks the title from the same
                    // index; positions outside 0 to 5 leave the title as it was.
                    viewPager.setCurrentItem(tab.getPosition());

                    if (tab.getPosition() == 0) {
                        getSupportActionBar().setTitle("Announcements");
                    } else if (tab.getPosition() == 1 ) {
                        getSupportActionBar().setTitle("News");
                    } else if (tab.getPosition() == 2 ) {
                        getSupportActionBar().setTitle("Featured Events");
                    } else if (tab.getPosition() == 3 ) {
                        getSupportActionBar().setTitle("Twitter");
                    } else if (tab.getPosition() == 4 ) {
                        getSupportActionBar().setTitle("Campus alerts");
                    } else if (tab.getPosition() == 5 ) {
                        getSupportActionBar().setTitle("ITS News & Outages");
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // analytics is only set up when a connection was available in onCreate
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(this, FeedActivity.class.getSimpleName(), "Feed");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Only defers to the base class.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Drawer taps share the base menu handling; the boolean result tells the NavigationView
        // whether to show the item as selected.
        return onMenuItemClick(item);

    }
}
