/*
 * Robolectric tests of FeedActivity's six tabs, which are held in a ViewPager. launch() builds a
 * screen and records its controller in opened, and open() then waits until every page has text.
 * page(i) takes the fragment view for a position from the pager adapter, and texts() collects that
 * view's non-empty TextViews. Tests point the News, Twitter and Campus alerts tabs at other feeds
 * by writing their FeedURL nodes, sometimes to temporary files or a slow local server, and then
 * read the rows or tap them to get Custom Tab intents. The default time zone is fixed before each
 * test and restored after it, when every screen still in opened is torn down.
 */
package glance.mc.yonydeveloper.android_intern_app.Feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
import com.sun.net.httpserver.HttpServer;

import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The six feed tabs. */
public class FeedTest extends AppTestBase {

    /**
     * Captured when the test object is created, before campusZone changes it, so that restoreZone
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private FeedActivity feed;
    private ViewPager pager;
    /**
     * Controllers of the screens launched in a test; restoreZone destroys them.
     */
    private final List<ActivityController<FeedActivity>> opened = new ArrayList<>();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void campusZone() {
        // feed dates are shown in the device's zone
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        // closed screens stop listening, so later tests' feed changes reach only their own
        for (ActivityController<FeedActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private void launch() {
        opened.add(Robolectric.buildActivity(FeedActivity.class).setup());
        // The newest screen is the last controller added.
        feed = opened.get(opened.size() - 1).get();
        pager = feed.findViewById(R.id.pager);
    }

    private void open() throws Exception {
        launch();
        // A page with no non-empty text has not loaded yet.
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
        // Asks the pager's adapter for the fragment at this position and returns its view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private ListView list(int position) {
        return page(position).findViewById(R.id.list_feed);
    }

    // the feed URLs of the News, Twitter (the handle is appended) and Campus alerts tabs: pages 1, 3, 4
    private static void feedUrls(String news, String twitter, String alerts) {
        new Firebase("https://sample-feeds.example/Feeds/Manhattan College News/FeedURL").setValue(news);
        new Firebase("https://sample-feeds.example/Feeds/Twitter/FeedURL").setValue(twitter);
        new Firebase("https://campus-reader.example/Feeds/Campus Alerts/FeedURL").setValue(alerts);
    }

    private File file(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The file is returned so tests can turn it into a URI for a feed URL.
        return file;
    }

    // taps a row and gives the Custom Tab it opens
    private Intent tap(int position, int row) {
        ((TabLayout) feed.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
        ListView list = page(position).findViewById(R.id.list_feed);
        // Only attached rows can be clicked, so the row must be on screen.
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
        // Expected action-bar title and first row text for each page index.
        String[] titles = {"Announcements", "News", "Featured Events", "Twitter", "Campus alerts", "ITS News & Outages"};
        String[] firstRows = {"Spring Registration Opens", "College Receives Science Grant", "Fall Career Fair",
                "Finals week starts Monday. The library is open until 2 AM. Good luck!",
                "Snow Delay: Classes Start at 10 AM", "Email Maintenance Saturday"};
        assertEquals("Announcements", feed.getSupportActionBar().getTitle());
        // swipe through the pages: the tab and the title follow
        for (int i = 0; i < 6; i++) {
            // Moving the pager must move the selected tab and the action-bar title with it.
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
        // Each item yields its title and then its date.
        assertEquals(Arrays.asList("Spring Registration Opens", "Nov. 2, 2026", "Flu Shots at Health Services", "Nov. 5, 2026"),
                texts(page(0)));
        // A feed with no answer shows a single placeholder row instead of an empty list.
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
        // Tapping a tweet opens the account's page rather than the tweet itself.
        assertEquals("https://twitter.com/SampleCampusNews", tap(3, 2).getDataString());
    }

    @Test
    public void feedsLoadOffTheMainThread() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The counter is shared with the server, so requests made by the loading screen can be
        // counted while they are still unanswered.
        HttpServer server = slowServer(1500, requests);
        String campus = "http://127.0.0.1:" + server.getAddress().getPort() + "/stubs/data/campus/";
        try {
            // The Twitter URL ends with a slash because the handle is appended to it.
            feedUrls(campus + "feeds/news.xml", campus + "twitter/", campus + "feeds/campus-alerts.xml");
            launch();
            // the screen keeps answering while the three slow feeds load
            waitFor(() -> requests.get() >= 3);
            // All three lists are still empty after the requests go out, so building the screen
            // and waiting did not block on the slow answers.
            assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(list(1).getCount(), list(3).getCount(), list(4).getCount()));
            // The local feeds give two news items, three tweets and one alert.
            waitFor(() -> list(1).getCount() == 2 && list(3).getCount() == 3 && list(4).getCount() == 1);
            assertEquals("College Receives Science Grant", texts(page(1)).get(0));
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop(0);
        }
    }

    @Test
    public void changedFeedsReplaceRowsAndClosedScreensStopListening() throws Exception {
        open();
        // Lists of the first screen, kept to show later that they no longer change.
        List<ListView> closed = Arrays.asList(list(1), list(3), list(4));
        List<Object> closedRows = new ArrayList<>();
        for (ListView list : closed) {
            // The row objects themselves are kept so that assertSame checks identity, not only
            // equal content.
            closedRows.add(list.getItemAtPosition(0));
        }
        opened.get(0).pause().stop().destroy();
        // Removed from opened so that restoreZone does not tear this screen down a second time.
        opened.remove(0);
        open();
        // The file is named after the handle, so the folder URI used as the Twitter URL reaches it
        // once the handle is appended.
        file("SampleCampusNews", "<tweets><item><text>Library hours extended</text><time>Tue Dec 15 10:00:00 +0000 2026</time></item></tweets>");
        // News now reads the announcements feed and alerts the ITS feed, so the new rows are easy
        // to tell apart from the old ones.
        feedUrls("https://campus.example/feeds/announcements.xml", tmp.getRoot().toURI().toString(), "https://campus.example/feeds/its-news.xml");
        waitFor(() -> texts(page(1)).contains("Flu Shots at Health Services") && texts(page(3)).contains("Library hours extended")
                && texts(page(4)).contains("Email Maintenance Saturday"));
        // the new rows replace the old ones
        assertEquals(Arrays.asList("Spring Registration Opens", "Nov. 2, 2026", "Flu Shots at Health Services", "Nov. 5, 2026"), texts(page(1)));
        assertEquals(Arrays.asList("Library hours extended", "Dec. 15, 2026"), texts(page(3)));
        assertEquals(Arrays.asList("Email Maintenance Saturday", "Dec. 14, 2026", "New Wi-Fi in Hayden Hall", "Dec. 3, 2026"), texts(page(4)));
        // the closed screen's tabs no longer follow the feed URLs
        Thread.sleep(300);
        idle();
        for (int i = 0; i < 3; i++) {
            // The same object at row 0 means the destroyed screen's list kept its old data.
            assertSame("closed list " + i, closedRows.get(i), closed.get(i).getItemAtPosition(0));
        }
    }

    @Test
    public void itemsWithoutTitleOrDescriptionAndDatesInAnotherLanguage() throws Exception {
        // One item lacks a description and the other lacks a title; both must still become rows.
        String rss = file("feed.xml", "<rss version=\"2.0\"><channel><title>Feed</title>"
                + "<item><title>No Description</title><link>https://campus.example/a</link><pubDate>Wed, 28 Oct 2026 11:00:00 -0400</pubDate></item>"
                + "<item><link>https://campus.example/b</link><description>No title</description><pubDate>Thu, 29 Oct 2026 11:00:00 -0400</pubDate></item>"
                + "</channel></rss>").toURI().toString();
        // The same file feeds News and Campus alerts, while Twitter stays on its usual feed.
        feedUrls(rss, "https://campus.example/twitter/", rss);
        Locale locale = Locale.getDefault();
        // Loading under a German default locale checks that the English-format dates still parse;
        // finally restores the locale even if open fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            open();
        } finally {
            Locale.setDefault(locale);
        }
        // News and Campus alerts list both items; every row of them and of Twitter has its date
        for (int page : new int[] {1, 4}) {
            List<String> texts = texts(page(page));
            assertEquals(2, list(page).getCount());
            // Two rows but three texts: the untitled item adds only its date, so index 0 is the
            // first title and indexes 1 and 2 are the two dates.
            assertEquals(3, texts.size());
            assertEquals("No Description", texts.get(0));
            // The dates are checked only by their endings, because the month text depends on the
            // formatting.
            assertTrue(texts.get(1).endsWith("28, 2026") && texts.get(2).endsWith("29, 2026"));
        }
        // The three tweets each give a text and a date.
        assertEquals(6, texts(page(3)).size());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : views(view, TextView.class)) {
            // Empty TextViews are skipped, so fields left blank do not appear as empty entries.
            if (text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
