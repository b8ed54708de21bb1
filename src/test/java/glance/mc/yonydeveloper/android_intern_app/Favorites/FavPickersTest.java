/*
 * Robolectric tests of the two favourite pickers, one for employees and one for services. Each
 * picker is reached through the add button that ends a list on FavoritesActivity. open() builds
 * the Favorites screen, clicks that add button, checks the started intent and builds the picker
 * from it. It then waits for the expected rows and returns the action-bar SearchView; the list and
 * picker fields it sets are what star(), rows() and the out-of-order test read. Signed-in stars
 * are checked against the database, and signed-out stars against the favEmpIds and favServIds
 * preferences, which are id lists where each id ends in a comma and a space.
 */
package glance.mc.yonydeveloper.android_intern_app.Favorites;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.SearchTest;
import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Picking favourite employees and services; "*" marks a green star. */
public class FavPickersTest extends AppTestBase {

    /**
     * Result list of the most recently opened picker. star() and rows() read only its attached
     * children, so they see the drawn rows, not the whole adapter.
     */
    private ListView list;
    /**
     * Last picker built by open(), handed to the out-of-order search helper.
     */
    private Activity picker;

    @Test
    public void employeeStarsAddAndRemoveInDatabase() throws Exception {
        signIn("student1", "demo-token-1");
        SearchView search = open(FavEmployeeActivity.class, R.id.dName,
                "Jane Doe*|John Smith|Maria Garcia|Alan Turner*|Robert Chen");
        search.setQuery("smith", false);
        // Filtering is not immediate, so the single matching row is awaited before its star is
        // clicked.
        waitFor(() -> rows(R.id.dName).equals("John Smith"));
        star(0).performClick();
        waitFor(() -> rows(R.id.dName).equals("John Smith*"));
        // The new id e1002 is appended after the existing e1001 and e1004 in the same
        // comma-and-space format.
        assertEquals("e1001, e1004, e1002, ", FavoritesTest.dbValue("Users/student1/Favorites/Employees"));
        search.setQuery("jane", false);
        waitFor(() -> rows(R.id.dName).equals("Jane Doe*"));
        star(0).performClick();
        // No wait is needed here: the star turns grey as part of the click.
        assertEquals("Jane Doe", rows(R.id.dName));
        // Only the e1001 entry and its separator go; the other ids keep their order.
        assertEquals("e1004, e1002, ", FavoritesTest.dbValue("Users/student1/Favorites/Employees"));
    }

    @Test
    public void serviceRowsToggleInPreferences() throws Exception {
        // Seeds one signed-out service favourite, so the last service starts starred.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favServIds", "s2004, ").commit();
        SearchView search = open(FavServicesActivity.class, R.id.pTitle,
                "Blackboard Learn|Degree Works|Campus Printing|Library Catalog*");
        search.setQuery("catalog", false);
        waitFor(() -> rows(R.id.pTitle).equals("Library Catalog*"));
        // a tap on the row (around the star and its word) toggles it
        ((View) star(0).getParent().getParent()).performClick();
        assertEquals("Library Catalog", rows(R.id.pTitle));
        // Removing the only id leaves an empty string rather than a missing key.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("favServIds", null));
        ((View) star(0).getParent().getParent()).performClick();
        assertEquals("Library Catalog*", rows(R.id.pTitle));
        // Toggling back re-adds the id in the same format.
        assertEquals("s2004, ", PreferenceManager.getDefaultSharedPreferences(app).getString("favServIds", null));
    }

    @Test
    public void signedOutStarsKeepOtherIdsAndShowWhenRowsAreDrawnAgain() throws Exception {
        // The prefixed ids contain the plain ones as substrings, and the asserts below show that
        // removal takes out only the whole entry.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favEmpIds", "xe1004, e1004, ")
                .putString("favServIds", "xs2004, s2004, ").commit();
        SearchView search = open(FavEmployeeActivity.class, R.id.dName,
                "Jane Doe|John Smith|Maria Garcia|Alan Turner*|Robert Chen");
        star(3).performClick();
        star(1).performClick();
        // Row 3 unstars e1004 and row 1 stars e1002, so the result is xe1004 followed by the newly
        // appended e1002.
        assertEquals("xe1004, e1002, ", PreferenceManager.getDefaultSharedPreferences(app).getString("favEmpIds", null));
        // Redrawing shows the star colours come from the saved ids, not from views left over after
        // the clicks.
        redraw(search, "smith", R.id.dName, "Jane Doe|John Smith*|Maria Garcia|Alan Turner|Robert Chen");

        search = open(FavServicesActivity.class, R.id.pTitle, "Blackboard Learn|Degree Works|Campus Printing|Library Catalog*");
        star(3).performClick();
        star(0).performClick();
        // For services the same happens: s2004 is removed and s2001 is appended after the
        // surviving xs2004.
        assertEquals("xs2004, s2001, ", PreferenceManager.getDefaultSharedPreferences(app).getString("favServIds", null));
        redraw(search, "learn", R.id.pTitle, "Blackboard Learn*|Degree Works|Campus Printing|Library Catalog");
    }

    @Test
    public void olderAnswerArrivingLastDoesNotReplaceNewerRows() throws Exception {
        SearchView search = open(FavEmployeeActivity.class, R.id.dName,
                "Jane Doe|John Smith|Maria Garcia|Alan Turner|Robert Chen");
        // The wait below requires the rows of the later query even though the answer to the
        // earlier query arrives last.
        SearchTest.answersOutOfOrder(picker, search, "maria", "smith", 1);
        waitFor(() -> rows(R.id.dName).equals("John Smith"));
        search = open(FavServicesActivity.class, R.id.pTitle, "Blackboard Learn|Degree Works|Campus Printing|Library Catalog");
        SearchTest.answersOutOfOrder(picker, search, "printing", "catalog", 1);
        waitFor(() -> rows(R.id.pTitle).equals("Library Catalog"));
    }

    // searches for text, then for "" again, so every row is drawn anew
    private void redraw(SearchView search, String text, int nameId, String rows) throws Exception {
        search.setQuery(text, false);
        // Waiting for a change first makes sure the empty query really redraws the rows, instead
        // of the check passing on the untouched list.
        waitFor(() -> !rows(nameId).equals(rows));
        search.setQuery("", false);
        waitFor(() -> rows(nameId).equals(rows));
    }

    // opens the picker through the add button that ends the list on Favorites
    private SearchView open(Class<? extends Activity> picker, int nameId, String rows) throws Exception {
        RecyclerView favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get().findViewById(
                picker == FavEmployeeActivity.class ? R.id.recycler_view : R.id.recycler_services);
        waitFor(() -> favorites.getChildCount() > 0);
        // The add button ends the list, so it is taken from the last attached child.
        favorites.getChildAt(favorites.getChildCount() - 1).findViewById(R.id.addFavButton).performClick();
        Intent intent = nextStarted();
        // The test checks that the add button targets this picker, then builds the picker from
        // that same intent so its extras reach the activity.
        assertEquals(picker.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
        this.picker = activity;
        list = activity.findViewById(R.id.listview_portal);
        waitFor(() -> rows(nameId).equals(rows));
        // menu_search sits in AppCompat's action bar
        Toolbar bar = activity.findViewById(R.id.action_bar);
        // The search item's action view is cast to the AppCompat SearchView that the queries are
        // typed into.
        return (SearchView) bar.getMenu().findItem(R.id.search).getActionView();
    }

    private ImageButton star(int row) {
        // Collects the star buttons of the attached rows in order and skips children without one,
        // so the index counts result rows only; an index past them throws.
        List<ImageButton> stars = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageButton star = list.getChildAt(i).findViewById(R.id.favstar);
            if (star != null) {
                stars.add(star);
            }
        }
        return stars.get(row);
    }

    // the name of each result row, "*" when its star is green
    private String rows(int nameId) {
        // A star counts as green only when its filter equals an SRC_ATOP filter of the greenish
        // colour. Any other filter, or none, gives a plain name.
        PorterDuffColorFilter green = new PorterDuffColorFilter(app.getColor(R.color.greenish), PorterDuff.Mode.SRC_ATOP);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageButton star = row.findViewById(R.id.favstar);
            if (star != null) {
                rows.add(((TextView) row.findViewById(nameId)).getText() + (green.equals(star.getColorFilter()) ? "*" : ""));
            }
        }
        // Rows are joined with '|' so that a whole expected list can be compared as one string.
        return String.join("|", rows);
    }
}
