/*
 * Robolectric tests of FavoritesActivity and the employee card it opens. Each test seeds
 * favourites, either signed in through the database or signed out through the favEmpIds and
 * favServIds preferences. It then opens the screen with open(), which waits until both recyclers
 * show the expected rows, and swipes, taps or reopens it. Swipes run the activity's own
 * ItemTouchHelper callbacks on the first row, reached by reflection, and the stored id lists are
 * then read back through dbValue() or the preferences. The employees and services fields are
 * reassigned on every open(), so helpers act on the screen opened last.
 */
package glance.mc.yonydeveloper.android_intern_app.Favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectoryPerson;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.MapsActivity;
import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Favorites screen, swiping favourites away, and opening them. */
public class FavoritesTest extends AppTestBase {

    /**
     * Database path of the signed-in user's favourites; the Employees and Services children hold
     * comma-and-space id lists.
     */
    private static final String FAV = "Users/student1/Favorites/";
    /**
     * Recyclers of the most recently opened screen, reassigned by open().
     */
    private RecyclerView employees, services;

    @Test
    public void signedInFromDatabaseAndSwipedAway() throws Exception {
        signIn("student1", "demo-token-1");
        FavoritesActivity activity = open("Jane Doe|Alan Turner|+", "Blackboard Learn|Degree Works|+");
        // Services are laid out as a grid of three columns.
        assertEquals(3, ((GridLayoutManager) services.getLayoutManager()).getSpanCount());
        swipe(activity, "simpleItemTouchCallback", employees);
        swipe(activity, "servicesItemTouchCallback", services);
        waitFor(() -> rows(employees).equals("Alan Turner|+") && rows(services).equals("Degree Works|+"));
        // Swiping the first row of each list removes e1001 and s2001, leaving e1004 and s2002 with
        // their trailing separator.
        assertEquals("e1004, ", dbValue(FAV + "Employees"));
        assertEquals("s2002, ", dbValue(FAV + "Services"));
    }

    @Test
    public void signedOutFromPreferencesAndSwipedAwayOfflineFromCache() throws Exception {
        prefs("e1001, e1004, ", "s2002, s2004, ");
        // Signed out, the rows follow the order of the ids in the preferences.
        FavoritesActivity activity = open("Jane Doe|Alan Turner|+", "Degree Works|Library Catalog|+");
        swipe(activity, "simpleItemTouchCallback", employees);
        swipe(activity, "servicesItemTouchCallback", services);
        waitFor(() -> rows(employees).equals("Alan Turner|+") && rows(services).equals("Library Catalog|+"));
        assertEquals("e1004, ", PreferenceManager.getDefaultSharedPreferences(app).getString("favEmpIds", null));
        assertEquals("s2004, ", PreferenceManager.getDefaultSharedPreferences(app).getString("favServIds", null));
        // offline the last fetched lists come back from the cache, whatever the ids say now
        prefs("e1001, ", "s2001, ");
        setOnline(false);
        // The expected rows are the lists left after the swipes above, not the lists the newly
        // seeded ids would give.
        open("Alan Turner|+", "Library Catalog|+");
    }

    @Test
    public void employeeCardWithActions() throws Exception {
        // One employee favourite and no service favourites, so the only service row is the add
        // button.
        prefs("e1001, ", "");
        EmployeeInfoActivity card = openCard("Jane Doe|+", "+");
        assertEquals("Jane Doe|Biology|Office: DLS 204|Phone: 718-555-0101|Email: jdoe@campus.example",
                cardTexts(card));
        card.findViewById(R.id.email).performClick();
        // The email click starts a wrapping intent; the ACTION_SENDTO intent is carried in its
        // EXTRA_INTENT extra.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:jdoe@campus.example", mail.getAction() + " " + mail.getData());
        card.findViewById(R.id.phone).performClick();
        assertEquals("tel:718-555-0101", nextStarted().getDataString());
        card.findViewById(R.id.map).performClick();
        Intent map = nextStarted();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the office text exactly as the card shows it, prefix included.
        assertEquals("Office: DLS 204", map.getStringExtra("anEmployeeOffice"));
        card.findViewById(R.id.imageButton_employee).performClick();
        // The back image button finishes the card.
        assertTrue(card.isFinishing());
    }

    @Test
    public void serviceOpensInCustomTab() throws Exception {
        prefs("", "s2001, ");
        open("+", "Blackboard Learn|+");
        // The service's image is the tap target that opens its link.
        services.getChildAt(0).findViewById(R.id.img).performClick();
        Intent tab = nextStarted();
        assertEquals("https://campus.example/apps/blackboard", tab.getDataString());
        // The session extra marks the intent as a Custom Tabs launch, not a plain view intent.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void jsonNullsShowNotAvailable() throws Exception {
        // For these fixture ids the assertions show no office, no phone and no service link.
        prefs("e1003, ", "s2003, ");
        EmployeeInfoActivity card = openCard("Maria Garcia|+", "Campus Printing|+");
        assertEquals("Maria Garcia|Library|Office: N/A|Phone: N/A|Email: mgarcia@campus.example",
                cardTexts(card));
        card.findViewById(R.id.map).performClick();
        assertEquals("Location Unavailable", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.phone).performClick();
        assertEquals("Phone number unavailable", ShadowToast.getTextOfLatestToast());
        services.getChildAt(0).findViewById(R.id.img).performClick();
        assertEquals("Sorry the Link is not available yet", ShadowToast.getTextOfLatestToast());
        // Each unavailable action only shows a toast, and nextStarted() returning null confirms
        // that none of the three clicks started an activity.
        assertNull(nextStarted());
    }

    @Test
    public void stoppedScreenStopsListeningUntilItStartsAgain() throws Exception {
        signIn("student1", "demo-token-1");
        // Built through a controller so the same screen can be stopped and restarted later.
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class);
        open(screen, "Jane Doe|Alan Turner|+", "Blackboard Learn|Degree Works|+");
        screen.pause().stop();
        // Written while the screen is stopped; the check below shows the stopped screen received
        // no update.
        FirebaseDatabase.getInstance().getReference(FAV + "Employees").setValue("xe1004, e1004, ");
        idle();
        // favString is private, so it is read by reflection.
        Field favString = FavoritesActivity.class.getDeclaredField("favString");
        favString.setAccessible(true);
        assertEquals("e1001, e1004, ", favString.get(screen.get()));
        // Restarting makes the screen pick up the value written while it was stopped, so only one
        // employee row remains.
        screen.restart().resume();
        waitFor(() -> rows(employees).equals("Alan Turner|+"));
        // removing e1004 leaves xe1004 whole
        swipe(screen.get(), "simpleItemTouchCallback", employees);
        assertEquals("xe1004, ", dbValue(FAV + "Employees"));
    }

    @Test
    public void failedLookupOfflineSwipesTheCachedRowAndKeepsOtherIds() throws Exception {
        // This online open fills the cache that the offline open below draws from.
        prefs("xe1001, e1001, e1004, ", "s2002, ");
        open("Jane Doe|Alan Turner|+", "Degree Works|+");
        setOnline(false);
        // the lookups now fail, and the screen shows the lists it cached
        server.stop();
        // The rows come from the cache, yet the swipes must still edit the stored ids.
        FavoritesActivity activity = open("Jane Doe|Alan Turner|+", "Degree Works|+");
        swipe(activity, "simpleItemTouchCallback", employees);
        swipe(activity, "servicesItemTouchCallback", services);
        // The first row removes only the whole e1001 entry, so xe1001, which contains it, remains;
        // the single service id goes and leaves an empty string.
        assertEquals("xe1001, e1004, ", PreferenceManager.getDefaultSharedPreferences(app).getString("favEmpIds", null));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("favServIds", null));
    }

    @Test
    public void cachedListsShowOneWordNamesAndEachRowAfterScrolling() throws Exception {
        // offline: a one-word name with a title lacking " - ", and more favourites than fit
        JSONArray people = new JSONArray().put(new JSONObject().put("objectID", "e1").put("EMPL_FULL_NAME", "Cher")
                .put("TITLEDEPT", "Chaplain").put("imgurl_thumbnail", "https://images.example/staff/e1001_75.png"));
        JSONArray apps = new JSONArray();
        // names and titles hold the expected text for each adapter position and end with + for the
        // add button. Apps start at 2, so titles[0] is App 2.
        List<String> names = new ArrayList<>(Arrays.asList("Cher "));
        List<String> titles = new ArrayList<>();
        for (int i = 2; i <= 20; i++) {
            // Each further person copies the first object and changes only the name, so all twenty
            // share the title and the thumbnail.
            people.put(new JSONObject(people.getJSONObject(0).toString()).put("EMPL_FULL_NAME", "Ann No" + i));
            apps.put(new JSONObject().put("Title", "App " + i).put("Icon URL", "https://images.example/icons/blackboard.png"));
            names.add("Ann No" + i);
            titles.add("App " + i);
        }
        names.add("+");
        titles.add("+");
        // The cached answers are JSON strings with a results array, stored under the FavEmployee
        // and FavService keys.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("FavEmployee", "{\"results\":" + people + "}")
                .putString("FavService", "{\"results\":" + apps + "}").commit();
        // Empty id lists confirm that offline drawing depends on the cache alone.
        prefs("", "");
        setOnline(false);
        // Only the children attached after layout are expected: four employees along one line and
        // fifteen services in the three-column grid.
        open("Cher |Ann No2|Ann No3|Ann No4", "App 2|App 3|App 4|App 5|App 6|App 7|App 8|App 9|App 10|App 11|App 12|App 13|App 14|App 15|App 16");
        // Employees scroll sideways and services downwards, so each list is scrolled along its own
        // axis.
        employees.scrollBy(1500, 0);
        services.scrollBy(0, 1500);
        idle();
        for (RecyclerView list : new RecyclerView[] {employees, services}) {
            String[] shown = rows(list).split("\\|");
            for (int i = 0; i < shown.length; i++) {
                // Each attached child must show the text for its own adapter position, so views
                // reused while scrolling must be bound again.
                assertEquals((list == employees ? names : titles).get(list.getChildAdapterPosition(list.getChildAt(i))), shown[i]);
            }
        }
    }

    @Test
    public void cardOfPersonWithoutPhone() {
        // The person is built directly with empty, null and literal "null" values, none of which
        // may yield an office or a phone.
        DirectoryPerson person = new DirectoryPerson("Ann Lee", "alee@campus.example", "Clerk", "Registry", "",
                "https://images.example/staff/e1001_75.png", "", "", null, "null", "Clerk - Registry", "e9");
        // The card reads the person from the employee extra, without going through the Favorites
        // screen.
        Intent intent = new Intent(app, EmployeeInfoActivity.class).putExtra("employee", person);
        EmployeeInfoActivity card = Robolectric.buildActivity(EmployeeInfoActivity.class, intent).setup().get();
        assertEquals("Ann Lee|Registry|Office: N/A|Phone: N/A|Email: alee@campus.example", cardTexts(card));
        card.findViewById(R.id.phone).performClick();
        assertEquals("Phone number unavailable", ShadowToast.getTextOfLatestToast());
    }

    private FavoritesActivity open(String employeeRows, String serviceRows) throws Exception {
        return open(Robolectric.buildActivity(FavoritesActivity.class), employeeRows, serviceRows);
    }

    /**
     * Accepts a controller so callers can drive the lifecycle of the same screen afterwards.
     */
    private FavoritesActivity open(ActivityController<FavoritesActivity> screen, String employeeRows, String serviceRows)
            throws Exception {
        FavoritesActivity activity = screen.setup().get();
        employees = activity.findViewById(R.id.recycler_view);
        services = activity.findViewById(R.id.recycler_services);
        // Both lists fill after setup; waiting for the exact rows also fixes which children are
        // attached for the swipes and taps that follow.
        waitFor(() -> rows(employees).equals(employeeRows) && rows(services).equals(serviceRows));
        return activity;
    }

    private EmployeeInfoActivity openCard(String employeeRows, String serviceRows) throws Exception {
        open(employeeRows, serviceRows);
        // Tapping the first employee's image starts the card, and the started intent is used to
        // build it.
        employees.getChildAt(0).findViewById(R.id.img).performClick();
        return Robolectric.buildActivity(EmployeeInfoActivity.class, nextStarted()).setup().get();
    }

    private void prefs(String employeeIds, String serviceIds) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favEmpIds", employeeIds)
                .putString("favServIds", serviceIds).commit();
    }

    // "First Last" or the service title per row, "+" for the add button
    private static String rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The add-button row is recognised by its button, and a visible ServiceName marks a
            // service row. Any other row is an employee, shown as first and last name joined by a
            // space, so an empty last name leaves a trailing space.
            if (row.findViewById(R.id.addFavButton) != null) {
                rows.add("+");
            } else if (row.findViewById(R.id.ServiceName).getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.ServiceName)).getText().toString());
            } else {
                rows.add(((TextView) row.findViewById(R.id.nameText)).getText() + " "
                        + ((TextView) row.findViewById(R.id.lastText)).getText());
            }
        }
        return String.join("|", rows);
    }

    private static String cardTexts(Activity card) {
        List<String> texts = new ArrayList<>();
        // Views in card order: name, department, office, phone, email.
        for (int id : new int[] {R.id.employee_name, R.id.emplyoee_dept, R.id.employee_office,
                R.id.emplyoee_number, R.id.emplyoee_email}) {
            texts.add(((TextView) card.findViewById(id)).getText().toString());
        }
        return String.join("|", texts);
    }

    // runs the activity's own swipe callback on the first row
    private static void swipe(FavoritesActivity activity, String callback, RecyclerView list) throws Exception {
        // The field holds the callback the screen attached to its list, so the swipe goes through
        // the screen's own removal code.
        Field field = FavoritesActivity.class.getDeclaredField(callback);
        field.setAccessible(true);
        ((ItemTouchHelper.Callback) field.get(activity))
                .onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
    }

    /**
     * Reads one string from the database; it is package-visible so that FavPickersTest can reuse
     * it.
     */
    static String dbValue(String path) {
        // A one-element array lets the anonymous listener hand its result back.
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The node is read as a String, so the id lists are stored as plain strings.
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener has to run during idle(); if it has not run, or the read is cancelled, null
        // is returned.
        idle();
        return value[0];
    }
}
