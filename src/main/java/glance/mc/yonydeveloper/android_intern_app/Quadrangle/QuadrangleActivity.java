/*
 * Hosts the Quadrangle section: six icon tabs above a ViewPager of pages supplied by PageAdapter,
 * with the action bar title following the selected tab. onCreate first checks connectivity.
 * Offline, it redirects to ReloadActivity and finishes; online, it builds the tabs, the pager and
 * the listeners linking them. Swipes reach the tabs through TabLayoutOnPageChangeListener, and tab
 * taps reach the pager through onTabSelected, which also sets the title. onResume reports the
 * screen to Firebase Analytics once analytics has been set up, and drawer selections go to the
 * base activity.
 */
package glance.mc.yonydeveloper.android_intern_app.Quadrangle;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import glance.mc.yonydeveloper.android_intern_app.Quadrangle.Fragments.PageAdapter;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;
import glance.mc.yonydeveloper.android_intern_app.Utils.DetectConnection;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.io.File;
import java.util.ArrayList;

public class QuadrangleActivity extends AppBaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private Menu menu;
    private MenuItem card;
    private NavigationView navigationView;
    private TextView title, name, excerpt;
    private ArrayList<String> paths = new ArrayList<>();
    private ImageView latest_image, image;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    private File downloadDir;
    private ViewGroup cell;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline, this hands off to ReloadActivity, passing "Quadrangle" as the activity
        // name, closes itself and skips the layout and every setup step below. All view fields
        // and analytics therefore stay null on this path.
        if (!DetectConnection.checkInternetConnection(this)) {
            Intent intent = new Intent(this, ReloadActivity.class);
            intent.putExtra("activityName", "Quadrangle");
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.quadrangle_main);

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Applies the fade animations to the transition into this activity.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            // The order of these icons fixes the tab positions 0 to 5, and onTabSelected picks its
            // titles by the same positions.
            int[] tabIcons = {R.drawable.clock,R.drawable.news, R.drawable.featured, R.drawable.group, R.drawable.arts, R.drawable.sports};

            final TabLayout tabLayout = findViewById(R.id.tabLayout);

            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[0]));
            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[1]));
            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[2]));
            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[3]));
            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[4]));
            tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[5]));
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            final ViewPager viewPager = findViewById(R.id.pager);
            final PageAdapter pageAdapter = new PageAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount());
            // With six pages and a limit of 5, every page other than the current one is in range,
            // so all six stay alive once created and none is rebuilt on swiping.
            viewPager.setOffscreenPageLimit(5);
            viewPager.setAdapter(pageAdapter);
            // A swipe selects the matching tab, which in turn fires onTabSelected and updates the
            // title.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            getSupportActionBar().setDisplayShowTitleEnabled(true);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // addTab already selected the first tab before the listener below existed, so this
            // title stays until another tab is selected.
            getSupportActionBar().setTitle("Quadrangle");

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tap moves the pager; when the selection came from a swipe, the pager is
                    // already on that page.
                    viewPager.setCurrentItem(tab.getPosition());
                    Log.d("MyApp", String.valueOf(tab.getPosition()));

                    // Positions outside 0 to 5 leave the title unchanged.
                    if (tab.getPosition() == 0) {
                        getSupportActionBar().setTitle("Latest");

                    } else if (tab.getPosition() == 1) {
                        getSupportActionBar().setTitle("News");

                    } else if (tab.getPosition() == 2) {
                        getSupportActionBar().setTitle("Features");

                    } else if (tab.getPosition() == 3) {
                        getSupportActionBar().setTitle("Opinions & Editorial");

                    } else if (tab.getPosition() == 4) {
                        getSupportActionBar().setTitle("Arts & Entertainment");

                    } else if (tab.getPosition() == 5) {
                        getSupportActionBar().setTitle("Sports");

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
        // Analytics is only set up when the activity started with a connection
        if (mFirebaseAnalytics != null) {
            // The screen name is the activity's simple class name, and Quadrangle is passed as the
            // screen class override.
            mFirebaseAnalytics.setCurrentScreen(this,
                    this.getClass().getSimpleName(),
                    "Quadrangle");
        }
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Delegates to the base activity's onMenuItemClick; its return value tells NavigationView
        // whether to show the item as selected.
        return super.onMenuItemClick(item);
    }

}
