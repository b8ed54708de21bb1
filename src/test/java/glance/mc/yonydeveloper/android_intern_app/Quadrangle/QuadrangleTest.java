/*
 * Robolectric tests for QuadrangleActivity: a ViewPager of six fragment pages, each listing posts
 * in a ListView, and a TabLayout kept in step with it. openTabs builds the activity, stores it and
 * its controller in the fields, and returns the six lists once every one has rows; each test calls
 * it first. The tests check post order and tap handling, and that the tabs and pages stay in sync.
 * They also check that posts are refreshed on return without duplicates, that bound services are
 * released on destroy, and that rows render correctly against the posts JSON file read from disk.
 */
package glance.mc.yonydeveloper.android_intern_app.Quadrangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.Quadrangle.Fragments.Quadrangle_post;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class QuadrangleTest extends AppTestBase {

    /**
     * Set by openTabs and used by later lifecycle steps; null until openTabs has run.
     */
    private ActivityController<QuadrangleActivity> controller;
    private QuadrangleActivity activity;

    // Opens Quadrangle (no Chrome here, so Custom Tabs fall back to a VIEW intent) and returns the
    // six pages' lists once each has its posts
    private ListView[] openTabs() throws Exception {
        setOnline(true);
        controller = Robolectric.buildActivity(QuadrangleActivity.class).setup();
        activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        ListView[] lists = new ListView[6];
        for (int i = 0; i < 6; i++) {
            // instantiateItem returns each page's fragment so that its list_latest ListView can be
            // reached without swiping to that page.
            lists[i] = ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView().findViewById(R.id.list_latest);
        }
        // Returns only once every one of the six lists has at least one row.
        waitFor(() -> { for (ListView l : lists) if (l.getCount() == 0) return false; return true; });
        return lists;
    }

    @Test
    public void sixTabsListTheirPostsNewestFirstAndOpenThem() throws Exception {
        ListView[] lists = openTabs();
        // Short-URL paths per page, newest first; page 2 lists only the two oldest posts of page
        // 0's site.
        String[] expected = {"p/104 p/103 p/102 p/101", "q/202 q/201", "p/102 p/101", "q/204 q/203", "q/206 q/205", "s/302 s/301"};
        for (int i = 0; i < 6; i++) {
            List<String> urls = new ArrayList<>();
            for (int j = 0; j < lists[i].getCount(); j++) {
                // Stripping the shared prefix leaves just the path, which is compared with the
                // expected string.
                urls.add(((Quadrangle_post) lists[i].getItemAtPosition(j)).getShort_URL().replace("https://campus.example/", ""));
            }
            assertEquals(expected[i], String.join(" ", urls));
            // a tap opens the tapped post, not the last row bound
            lists[i].performItemClick(lists[i].getChildAt(0), 0, 0);
            idle();
            Intent tab = nextStarted();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals("https://campus.example/" + expected[i].split(" ")[0], tab.getDataString());
            // Custom Tab intents for posts carry the darkgreen toolbar colour.
            assertEquals(app.getColor(R.color.darkgreen), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        }
        // tapping a tab turns the page, swiping a page selects the tab; both retitle
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Selecting tab 3 must move the pager to page 3, and setting page 5 must select tab 5;
        // both also set the action bar title.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Opinions & Editorial", activity.getSupportActionBar().getTitle());
        pager.setCurrentItem(5);
        assertEquals(5, tabs.getSelectedTabPosition());
        assertEquals("Sports", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void comingBackListsEachPostOnceAndClosingReleasesEveryBinding() throws Exception {
        // The binding count is taken before the activity opens, so after destroy it must return to
        // this baseline.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        ListView[] lists = openTabs();
        Object[] first = new Object[6];
        int[] counts = new int[6];
        for (int i = 0; i < 6; i++) {
            // Each page's first item object and row count are kept so a refreshed list can be told
            // apart from the old one.
            first[i] = lists[i].getItemAtPosition(0);
            counts[i] = lists[i].getCount();
        }
        // back from an opened post: each page fetches its posts again, in place of the old ones
        controller.pause().stop().restart().resume();
        waitFor(() -> {
            for (int i = 0; i < 6; i++) {
                // A page counts as refreshed only when its first item is a new object or its count
                // has changed; all six must pass.
                if (lists[i].getItemAtPosition(0) == first[i] && lists[i].getCount() == counts[i]) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < 6; i++) {
            // Equal counts after the refresh show that the new posts replaced the old ones rather
            // than being appended.
            assertEquals(counts[i], lists[i].getCount());
        }
        controller.pause().stop().destroy();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void rowsShowBylineCleanExcerptAndPlaceholderWithoutPicture() throws Exception {
        ListView[] lists = openTabs();
        // One placeholder drawable per page, in page order, shown for posts with no picture.
        int[] placeholders = {R.drawable.quadrangle_parkinglot, R.drawable.quadrangle_flower_quad, R.drawable.quadrangle_quad_steps,
                R.drawable.quadrangle_smith, R.drawable.quadrangle_tree, R.drawable.quadrangle_library};
        // the served posts by short URL
        Map<String, JSONObject> posts = new HashMap<>();
        // The file maps each site to an array of posts; all of them are indexed by short_URL for
        // lookup.
        JSONObject sites = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/posts.json")), "UTF-8"));
        for (Iterator<String> it = sites.keys(); it.hasNext(); ) {
            JSONArray site = sites.getJSONArray(it.next());
            for (int i = 0; i < site.length(); i++) posts.put(site.getJSONObject(i).getString("short_URL"), site.getJSONObject(i));
        }
        for (int i = 0; i < 6; i++) {
            ListView list = lists[i];
            int placeholder = placeholders[i];
            // pictures that exist have loaded
            waitFor(() -> {
                for (int j = 0; j < list.getChildCount(); j++) {
                    // Child j matches item j because the lists are not scrolled, so the first
                    // visible position is 0.
                    Quadrangle_post p = (Quadrangle_post) list.getItemAtPosition(j);
                    if (!p.getFeatured_image().isEmpty() && resOf(list.getChildAt(j)) == placeholder) return false;
                }
                return true;
            });
            int withoutPicture = 0;
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                JSONObject post = posts.get(((Quadrangle_post) list.getItemAtPosition(j)).getShort_URL());
                // The ISO date with an offset is shown as month abbreviation, day and year, after
                // "Published on" and before the author's name.
                String date = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).format(OffsetDateTime.parse(post.getString("date")));
                assertEquals("Published on " + date + " by " + post.getJSONObject("author").getString("name"),
                        ((TextView) row.findViewById(R.id.quad_publish_name)).getText().toString());
                if (post.getString("excerpt").contains("&amp;")) {
                    // "<p>A &amp; B [&hellip;]</p>" shows as "A and B"
                    String excerpt = ((TextView) row.findViewById(R.id.latest_excerpt)).getText().toString();
                    // The excerpt must contain " and " with no tags, entities, brackets or
                    // ellipsis on either side.
                    assertTrue(excerpt, excerpt.matches("[^<>&\\[\\]…]+ and [^<>&\\[\\]…]+"));
                }
                // Posts with an empty featured_image show the page's placeholder, and all others
                // must show something else.
                if (post.getString("featured_image").isEmpty()) {
                    assertEquals(placeholder, resOf(row));
                    withoutPicture++;
                } else {
                    assertNotEquals(placeholder, resOf(row));
                }
            }
            // Each page must have at least one row without a picture, so the placeholder case is
            // always exercised.
            assertTrue(withoutPicture > 0);
        }
    }

    private static int resOf(View row) {
        // The drawable's source resource id identifies a placeholder; a loaded picture has a
        // different id.
        return shadowOf(((ImageView) row.findViewById(R.id.quad_pic)).getDrawable()).getCreatedFromResId();
    }
}
