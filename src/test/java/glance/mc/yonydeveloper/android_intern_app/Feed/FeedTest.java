package glance.mc.yonydeveloper.android_intern_app.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.firebase.client.Firebase;
import com.google.android.material.tabs.TabLayout;

import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J29: the six feed tabs. */
public class FeedTest extends AppTestBase {

    private final TimeZone zone = TimeZone.getDefault();
    private FeedActivity feed;
    private ViewPager pager;

    @Before
    public void campusZone() {
        // feed dates are shown in the device's zone
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void open() throws Exception {
        feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        pager = feed.findViewById(R.id.pager);
        waitFor(() -> {
            for (int i = 0; i < 6; i++) {
                if (texts(page(i)).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
    }

    private View page(int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    // taps a row and gives the Custom Tab it opens
    private Intent tap(int position, int row) {
        ((TabLayout) feed.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        ListView list = page(position).findViewById(R.id.list_feed);
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        Intent tab = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        return tab;
    }

    @Test
    public void tabsInOrderTitleFollowsSwipe() throws Exception {
        open();
        String[] titles = {"Announcements", "News", "Featured Events", "Twitter", "Campus alerts", "ITS News & Outages"};
        String[] firstRows = {"Spring Registration Opens", "College Receives Science Grant", "Fall Career Fair",
                "Finals week starts Monday. The library is open until 2 AM. Good luck!",
                "Snow Delay: Classes Start at 10 AM", "Email Maintenance Saturday"};
        assertEquals("Announcements", feed.getSupportActionBar().getTitle());
        // swipe through the pages: the tab and the title follow
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i);
            idle();
            assertEquals(i, ((TabLayout) feed.findViewById(R.id.tabLayout)).getSelectedTabPosition());
            assertEquals(titles[i], feed.getSupportActionBar().getTitle());
            assertEquals(firstRows[i], texts(page(i)).get(0));
        }
    }

    @Test
    public void rssTabsListAndOpenItems() throws Exception {
        // a Campus Alerts feed that answers nothing
        new Firebase("https://campus-reader.example/Feeds/Campus Alerts/FeedURL").setValue("https://campus.example/feeds/none.xml");
        open();
        assertEquals(Arrays.asList("Spring Registration Opens", "Nov. 2, 2026", "Flu Shots at Health Services", "Nov. 5, 2026"),
                texts(page(0)));
        assertEquals(Arrays.asList("Nothing to see here, Swipe along"), texts(page(4)));
        assertEquals("https://campus.example/news/flu-shots", tap(0, 1).getDataString());
        assertEquals("https://campus.example/news/commencement", tap(1, 1).getDataString());
    }

    @Test
    public void twitterTabListsTweetsAndOpensTheAccount() throws Exception {
        open();
        assertEquals(Arrays.asList("Finals week starts Monday. The library is open until 2 AM. Good luck!", "Dec. 14, 2026",
                "Congratulations to the swim team on two new school records!", "Dec. 6, 2026",
                "Career Fair tonight at the Student Commons, 6 to 8 PM.", "Nov. 18, 2026"), texts(page(3)));
        assertEquals("https://twitter.com/SampleCampusNews", tap(3, 2).getDataString());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : views(view, TextView.class)) {
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
