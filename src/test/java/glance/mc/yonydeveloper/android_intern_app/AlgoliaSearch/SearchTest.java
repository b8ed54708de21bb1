/*
 * Robolectric tests that drive the Transition search screen through its action-bar SearchView and
 * compare the texts shown in its list, plus tests of the two map screens. The search helper builds
 * the screen once per test and waits until the list matches. Clicks are checked through row,
 * nextStarted and ShadowToast. answersOutOfOrder holds back the Algolia client's completions and
 * replays them newest first to test stale answers.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.algolia.search.saas.Client;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.EventMapsActivity;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.MapsActivity;
import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Directory and portal search, employee panel, office map. */
public class SearchTest extends AppTestBase {

    /**
     * Null at the start of each test, because JUnit creates a new instance of the class for each
     * test method.
     */
    private Transition home;

    // Types into the action-bar SearchView and waits until the list shows the expected texts
    private void search(String text, String... shown) throws Exception {
        if (home == null) {
            // Waiting for a known employee row makes sure the first load has finished before any
            // query is typed.
            home = Robolectric.buildActivity(Transition.class).setup().get();
            waitFor(() -> shownTexts(list()).contains("Jane Doe"));
        }
        // The query is set without submitting, so the list must update from the text change alone.
        views(home.getWindow().getDecorView(), SearchView.class).get(0).setQuery(text, false);
        // The list must match the expected texts exactly and in order, headers included.
        waitFor(() -> shownTexts(list()).equals(Arrays.asList(shown)));
    }

    private ListView list() {
        return home.findViewById(R.id.listview_portal);
    }

    // The visible row (or panel) whose texts include the given one
    private View row(String text) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (shownTexts(list().getChildAt(i)).contains(text)) {
                return list().getChildAt(i);
            }
        }
        // Only rows currently laid out are searched, so a row scrolled off screen also fails here.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void searchListsServicesAndEmployeesUnderHeaders() throws Exception {
        // portalHeader stays shown from the first (empty) search once its section empties
        search("jane", "Portal Services", "Employees", "Jane Doe", "Professor of Biology", "Biology", "Email");
        search("blackboard", "Portal Services", "Blackboard Learn", "Course sites, assignments and grades", "Employees");
        // A query with no hits still leaves both headers in place.
        search("zzyzx", "Portal Services", "Employees");
    }

    @Test
    public void serviceOpensCustomTabOrToastsWithoutUrl() throws Exception {
        search("blackboard", "Portal Services", "Blackboard Learn", "Course sites, assignments and grades", "Employees");
        row("Blackboard Learn").performClick();
        // A service row with an address starts an intent whose data is that address.
        assertEquals("https://campus.example/apps/blackboard", nextStarted().getDataString());
        search("printing", "Portal Services", "Campus Printing", "Send documents to campus printers", "Employees");
        row("Campus Printing").performClick();
        // A service row without an address shows this toast instead.
        assertEquals("Sorry the Link is not available yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void employeePanelShowsDetailsAndButtons() throws Exception {
        search("jane", "Portal Services", "Employees", "Jane Doe", "Professor of Biology", "Biology", "Email");
        row("Jane Doe").performClick();
        idle();
        View panel = home.findViewById(R.id.employee_layout);
        assertEquals(Arrays.asList("Back", "Jane Doe", "Professor - Biology", "Office: DLS 204", "Phone: 718-555-0101",
                "Email: jdoe@campus.example", "Call", "Email", "Map"), shownTexts(panel));
        // The list is hidden entirely while the panel is shown.
        assertEquals(View.GONE, list().getVisibility());
        panel.findViewById(R.id.phone).performClick();
        assertEquals("tel:718-555-0101", nextStarted().getDataString());
        panel.findViewById(R.id.email).performClick();
        // The started intent carries the mail intent in its EXTRA_INTENT extra, the way a chooser
        // does, so the address is read from there.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:jdoe@campus.example", mail.getDataString());
        panel.findViewById(R.id.map).performClick();
        Intent map = nextStarted();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the employee's name and office line as extras.
        assertEquals("Jane Doe", map.getStringExtra("anEmployee"));
        assertEquals("Office: DLS 204", map.getStringExtra("anEmployeeOffice"));

        // back to the list, then an employee without office or phone
        panel.findViewById(R.id.imageButton_employee).performClick();
        search("maria", "Portal Services", "Employees", "Maria Garcia", "Librarian", "Library", "Email");
        row("Maria Garcia").performClick();
        idle();
        // A missing office and a missing phone both show as N/A, and the Call and Map presses
        // below produce toasts.
        assertEquals(Arrays.asList("Back", "Maria Garcia", "Librarian - Library", "Office: N/A", "Phone: N/A",
                "Email: mgarcia@campus.example", "Call", "Email", "Map"), shownTexts(panel));
        panel.findViewById(R.id.phone).performClick();
        assertEquals("Phone number unavailable", ShadowToast.getTextOfLatestToast());
        panel.findViewById(R.id.map).performClick();
        assertEquals("Location Unavailable", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types older, then newer, into the search field of a screen whose Algolia client is its
     * "client" field, and hands the screen the newer answers first.
     */
    public static void answersOutOfOrder(Activity screen, SearchView search, String older, String newer, int answersEach)
            throws Exception {
        Field field = screen.getClass().getDeclaredField("client");
        field.setAccessible(true);
        List<Runnable> held = Collections.synchronizedList(new ArrayList<>());
        ((Client) field.get(screen)).setCompletionExecutor(held::add);
        search.setQuery(older, false);
        // Waiting for answersEach held completions ensures every answer to the older query is
        // queued before the newer query is typed.
        waitFor(() -> held.size() == answersEach);
        search.setQuery(newer, false);
        waitFor(() -> held.size() == 2 * answersEach);
        // Runs from the end. With two answers each, indices 3 and 2 (the newer query) run before 1
        // and 0, so the older answers arrive last.
        for (int i = held.size() - 1; i >= 0; i--) {
            held.get(i).run();
        }
    }

    @Test
    public void olderAnswerArrivingLastDoesNotReplaceNewerRows() throws Exception {
        search("jane", "Portal Services", "Employees", "Jane Doe", "Professor of Biology", "Biology", "Email");
        answersOutOfOrder(home, views(home.getWindow().getDecorView(), SearchView.class).get(0), "maria", "smith", 2);
        // Only rows for the newer query may remain after the older answers land.
        waitFor(() -> shownTexts(list()).equals(Arrays.asList("Portal Services", "Employees", "John Smith", "Registrar",
                "Office of the Registrar", "Email")));
    }

    // Opens a map screen with the given extras; returns its map
    private GoogleMap map(Class<? extends FragmentActivity> screen, Intent extras) {
        // setClass points the given intent at the screen, so its extras arrive as the screen's
        // launch intent.
        FragmentActivity maps = Robolectric.buildActivity(screen, extras.setClass(app, screen)).setup().get();
        // A one-slot array lets the callback lambda store the map.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map is expected from the callback by this point; otherwise the slot is still null.
        idle();
        return map[0];
    }

    // Opens MapsActivity as the panel's map button does (no office: no extras); returns its map once the lookup ran
    private GoogleMap officeMap(String office) throws Exception {
        Intent extras = office == null ? new Intent() : new Intent().putExtra("anEmployee", "X").putExtra("anEmployeeOffice", office);
        GoogleMap map = map(MapsActivity.class, extras);
        // the location layer is switched on after the Buildings have been compared
        waitFor(map::isMyLocationEnabled);
        return map;
    }

    @Test
    public void officeMapMarksTheMatchingBuilding() throws Exception {
        // Permission is granted first because officeMap waits for the location layer, which cannot
        // be switched on without it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GoogleMap map = officeMap("Office: DLS 204");
        // A known office gives one marker titled with the office line, placed and centered on its
        // building, with the building outline drawn as a four-corner polygon.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Office: DLS 204", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(40.88960, -73.90200), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(40.88960, -73.90200), map.getCameraTarget());
        assertEquals(Arrays.asList(new LatLng(40.88950, -73.90220), new LatLng(40.88950, -73.90180),
                new LatLng(40.88970, -73.90180), new LatLng(40.88970, -73.90220)),
                map.getPolygons().get(0).getPoints());

        map = officeMap("Office: XX 999");
        // An office that matches no building leaves the map with no marker, no outline and no
        // camera target.
        assertTrue(map.getMarkers().isEmpty() && map.getPolygons().isEmpty() && map.getCameraTarget() == null);
        // started without extras, both map screens show the map with no building
        assertTrue(officeMap(null).getMarkers().isEmpty());
        assertTrue(map(EventMapsActivity.class, new Intent()).getMarkers().isEmpty());
    }

    @Test
    public void eventMapFindsTheBuildingOfALocationWithoutWeekday() throws Exception {
        // The location names a building and a room but no weekday.
        GoogleMap map = map(EventMapsActivity.class, new Intent().putExtra("buildingAndRoom", "De La Salle Hall, Room 204"));
        // The test waits for the marker before checking where it sits.
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(new LatLng(40.88960, -73.90200), map.getMarkers().get(0).getPosition());
    }
}
