/*
 * Robolectric tests of the featured-links screen. Each test goes online, builds FeaturedActivity
 * and waits until its ListView fills from the Misc node, then checks the row titles and the
 * intents that row clicks start. The first test checks that a PDF link opens wrapped in a
 * document-viewer URL while an HTML page opens as it is, both as ACTION_VIEW intents with the dark
 * green toolbar colour. The second writes to the node while the screen is open and checks that the
 * titles and the click targets stay aligned.
 */
package glance.mc.yonydeveloper.android_intern_app.ExtraLinks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.firebase.client.Firebase;

import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeaturedActivityTest extends AppTestBase {

    @Test
    public void listsMiscLinksAndOpensThemPdfThroughTheViewer() throws Exception {
        setOnline(true);
        FeaturedActivity activity = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The rows arrive after setup, so titles are read only once all three fixture links are
        // attached.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Academic Calendar", ((TextView) list.getChildAt(0).findViewById(R.id.listText)).getText().toString());
        assertEquals("Dining Hours", ((TextView) list.getChildAt(2).findViewById(R.id.listText)).getText().toString());
        String[] opened = {"https://docs.google.com/viewer?url=https://campus.example/featured/academic-calendar.pdf",
                "https://campus.example/featured/campus-map.html"};
        for (int i = 0; i < 2; i++) {
            // Position and id are both the loop index, so index 0 is the PDF link and index 1 the
            // HTML page, matching opened[i].
            list.performItemClick(list.getChildAt(i), i, i);
            Intent tab = nextStarted();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(opened[i], tab.getDataString());
            // The default of 0 makes a missing toolbar-colour extra fail the comparison instead of
            // throwing.
            assertEquals(app.getColor(R.color.darkgreen), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        }
    }

    @Test
    public void aChangedNodeListsEachLinkOnceInStepWithItsRow() throws Exception {
        setOnline(true);
        ListView list = Robolectric.buildActivity(FeaturedActivity.class).setup().get().findViewById(R.id.list);
        waitFor(() -> list.getCount() == 3);
        // while the screen is open, a child without a URL and a new link come in
        Firebase misc = new Firebase("https://featured-links.example/Misc");
        // Bookstore gains a child with no URL, and the expected rows below show it must not become
        // a row.
        misc.child("Bookstore/Notes").setValue("Opens in the fall");
        misc.child("Library/URL").setValue("https://campus.example/featured/library.html");
        // Waits until the new link is the last row, which is where an appended child lands.
        waitFor(() -> "Library".equals(list.getItemAtPosition(list.getCount() - 1)));
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        assertEquals(List.of("Academic Calendar", "Campus Map", "Dining Hours", "Library"), rows);
        // A null view is enough because the click is resolved by position. Position 3 must open
        // the new link's URL, which shows the URL list grew in step with the titles.
        list.performItemClick(null, 3, 3);
        assertEquals("https://campus.example/featured/library.html", nextStarted().getDataString());
    }
}
