/*
 * Drives the calendar list, the event detail screen and the event map through Robolectric against
 * seeded data, and checks what each one shows. The calendar reads its feed address from a Firebase
 * value. Tests that need another feed write that value with setValue. Every calendar launched is
 * recorded in opened so it can be torn down after the test. calendar() opens a screen and expands
 * each day so that every event row exists as a view, and openEvent and calendarTexts build on it
 * by walking the tree with views(). One test points the feed and an event image at a local server
 * that holds each answer for 1.5 s, to show both loads leave the main thread free.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.EventMapsActivity;
import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The calendar, the event detail and the event building map. */
public class CalendarTest extends AppTestBase {

    /**
     * Firebase path whose value is the URL of the calendar feed; calendars opened after a setValue
     * here load the feed from the new URL.
     */
    private static final String CALENDAR_URL = "https://calendar-db.example/Calendars/All Events/CalendarURL";
    /**
     * Controllers of the calendars launched in the current test, in launch order; a test that
     * closes one itself removes it first so it is not destroyed twice.
     */
    private final List<ActivityController<CalendarActivity>> opened = new ArrayList<>();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeCalendars() {
        // closed calendars stop listening, so later tests' URL changes reach only their own
        for (ActivityController<CalendarActivity> screen : opened) {
            // Walking pause, stop, destroy in that order runs the activity's callbacks the way
            // Android would.
            screen.pause().stop().destroy();
        }
    }

    private ExpandableListView launch() {
        // setup() runs create, start, resume and the first layout, so the list exists on return,
        // but its adapter may still be null while the feed loads.
        opened.add(Robolectric.buildActivity(CalendarActivity.class).setup());
        return opened.get(opened.size() - 1).get().findViewById(R.id.mainList);
    }

    // Opens the calendar (calendar-db.example gives the feed URL), taps every day open
    private ExpandableListView calendar() throws Exception {
        ExpandableListView list = launch();
        // The adapter is set only after the feed arrives from another thread, so waitFor keeps
        // idling the main looper until it appears, for at most 15 seconds.
        waitFor(() -> list.getExpandableListAdapter() != null);
        idle();
        // Each day is a SecondLayer nested list; clicking its first child at position 0 expands it
        // so its event rows are inflated and reachable by views().
        List<SecondLayer> days = views(list, SecondLayer.class);
        for (SecondLayer day : days) {
            day.performItemClick(day.getChildAt(0), 0, 0);
            // Idling after each click lets the expansion be laid out before the next day is
            // clicked.
            idle();
        }
        return list;
    }

    private Intent openEvent(String title) throws Exception {
        // Clicks the parent of any TextView whose text equals the title; the event row handles the
        // click and starts the detail screen, which nextStarted returns, or null when no row
        // matched.
        for (TextView text : views(calendar(), TextView.class)) {
            if (text.getText().toString().equals(title)) {
                ((View) text.getParent()).performClick();
            }
        }
        return nextStarted();
    }

    private List<String> calendarTexts() throws Exception {
        List<String> texts = new ArrayList<>();
        for (TextView text : views(calendar(), TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void calendarGroupsEventsByMonthAndDay() throws Exception {
        List<String> texts = calendarTexts();
        // Order follows a depth-first walk of the expanded list: month name and year, then for
        // each day its number, weekday and the hint, then each event's title and time.
        assertEquals(Arrays.asList("November", "2026",
                "18", "Wednesday", "Tap for events", "Fall Career Fair", "06:00 PM", "Alumni Trip to the Museum", "07:00 PM",
                "December", "2026",
                "03", "Thursday", "Tap for events", "Study Break with Therapy Dogs", "12:00 PM",
                "09", "Wednesday", "Tap for events", "Winter Concert", "07:30 PM"), texts);
    }

    @Test
    public void eventDetailLinkAndLocation() throws Exception {
        Intent fair = openEvent("Fall Career Fair");
        // The intent the calendar row started is handed to the detail screen, so the extras the
        // calendar really sends are what gets checked.
        CalendarEventActivity detail = Robolectric.buildActivity(CalendarEventActivity.class, fair).setup().get();
        assertEquals("18", text(detail, R.id.dayNum));
        assertEquals("Wednesday", text(detail, R.id.dayName));
        assertEquals("November 2026", text(detail, R.id.month));
        assertEquals("Fall Career Fair", text(detail, R.id.title));
        assertEquals("06:00 PM", text(detail, R.id.time));
        assertTrue(text(detail, R.id.description).startsWith("Meet employers"));
        // the event image (images.example) becomes the app bar's background
        waitFor(() -> detail.findViewById(R.id.appbar).getBackground() instanceof BitmapDrawable);

        // The link opens as a plain ACTION_VIEW intent whose data is the event's registration
        // page.
        detail.findViewById(R.id.livePubUrl).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://campus.example/events/career-fair/register", page.getDataString());

        // The location marker starts the map screen with the event's location string in the
        // buildingAndRoom extra.
        detail.findViewById(R.id.locationMarker).performClick();
        Intent map = nextStarted();
        assertEquals(EventMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Student Commons, 5th Floor, Wednesday, November 18, 2026, 6 - 8pm", map.getStringExtra("buildingAndRoom"));

        // an "Off Campus" location has no map
        CalendarEventActivity trip = Robolectric.buildActivity(CalendarEventActivity.class,
                openEvent("Alumni Trip to the Museum")).setup().get();
        // For the off-campus event the marker shows a toast and starts no activity.
        trip.findViewById(R.id.locationMarker).performClick();
        assertEquals("Location Not Available !", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void eventMapShowsTheBuilding() throws Exception {
        Intent intent = new Intent().putExtra("buildingAndRoom", "Student Commons, 5th Floor, Wednesday, November 18, 2026, 6 - 8pm");
        EventMapsActivity maps = Robolectric.buildActivity(EventMapsActivity.class, intent).setup().get();
        // A one-element array lets the lambda given to getMapAsync hand the map out, since a
        // lambda can only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The marker is added only after the building's coordinates come back from another thread,
        // so the test waits for a marker and not just for the map.
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        // maps-db.example: Raymond W Kelly '63 Student Commons
        LatLng building = new LatLng(40.88840, -73.90050);
        // The marker sits on the building and carries the extra as its title, and the camera is
        // centred on the same point.
        assertEquals(building, map[0].getMarkers().get(0).getPosition());
        assertEquals(intent.getStringExtra("buildingAndRoom"), map[0].getMarkers().get(0).getTitle());
        assertEquals(building, map[0].getCameraTarget());
        // The four corners, in drawing order, lie 0.0002 degrees of latitude and 0.0003 of
        // longitude either side of the marker, e.g. 40.88840 - 0.00020 = 40.88820 and -73.90050 -
        // 0.00030 = -73.90080.
        assertEquals(Arrays.asList(new LatLng(40.88820, -73.90080), new LatLng(40.88820, -73.90020),
                new LatLng(40.88860, -73.90020), new LatLng(40.88860, -73.90080)), map[0].getPolygons().get(0).getPoints());
    }

    @Test
    public void calendarAndEventImageLoadOffTheMainThread() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Each answer from this server is held 1.5 s, and requests counts arrivals, so the test
        // can look at the screens between a request and its response.
        HttpServer server = slowServer(1500, requests);
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // slowServer resolves the request path against the working directory, so this serves
            // the project's own sample feed, slowly.
            new Firebase(CALENDAR_URL).setValue(local + "/stubs/data/campus/calendar.xml");
            ExpandableListView list = launch();
            // the screens keep answering while the slow calendar and image load
            waitFor(() -> requests.get() >= 1);
            // By the time the request has arrived the main looper has been idled, yet no adapter
            // is set: the screen is waiting on the server, not blocking the main thread.
            assertNull(list.getExpandableListAdapter());
            waitFor(() -> list.getExpandableListAdapter() != null);
            // The sample feed yields two month groups.
            assertEquals(2, list.getExpandableListAdapter().getGroupCount());

            // A hand-built event whose image URL points at the slow server, so the detail screen's
            // image load can be watched the same way.
            ItemCalendar concert = new ItemCalendar("Winter Concert", "", local + "/src/main/res/drawable/trash2.png", "", "", "",
                    "December 2026", "09 Wednesday", "", "07:30 PM", "");
            View appbar = Robolectric.buildActivity(CalendarEventActivity.class, new Intent().putExtra("calendarEvent", concert))
                    .setup().get().findViewById(R.id.appbar);
            // The second request is the image; until its delayed answer lands, the app bar has no
            // bitmap background.
            waitFor(() -> requests.get() >= 2);
            assertFalse(appbar.getBackground() instanceof BitmapDrawable);
            waitFor(() -> appbar.getBackground() instanceof BitmapDrawable);
        } finally {
            // stop(0) shuts the server at once, and the finally block does so even when an
            // assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void eventsMissingPartsStayAndClosedCalendarStopsListening() throws Exception {
        // This calendar loads fully and its adapter is kept, then it is closed and taken out of
        // opened so closeCalendars does not destroy it again.
        ExpandableListView closed = calendar();
        ExpandableListAdapter shown = closed.getExpandableListAdapter();
        opened.remove(0).pause().stop().destroy();
        // the first event has no link, ealink or category, and an empty description and image
        File feed = new File(tmp.getRoot(), "calendar.xml");
        Files.write(feed.toPath(), ("<rss version=\"2.0\" xmlns:xCal=\"urn:ietf:params:xml:ns:xcal\" xmlns:x-trumba=\"http://schemas.trumba.com/rss/x-trumba\"><channel>"
                + "<item><title>Open House</title><description>Hayden Hall</description><xCal:description/><x-trumba:customfield name=\"Event image\"/>"
                + "<x-trumba:localstart tzAbbr=\"EDT\">2026-10-05T10:00:00</x-trumba:localstart></item>"
                + "<item><title>Winter Concert</title><description>De La Salle Hall</description><link>https://campus.example/events/winter-concert</link>"
                + "<x-trumba:localstart tzAbbr=\"EST\">2026-12-09T19:30:00</x-trumba:localstart></item>"
                + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
        // Calendars opened from now on fetch this file; calendarTexts launches a new one.
        new Firebase(CALENDAR_URL).setValue(feed.toURI().toString());
        // Both events are listed although the first lacks link, category, description and image;
        // day, weekday and time come from localstart, e.g. 10:00:00 is shown as 10:00 AM.
        assertEquals(Arrays.asList("October", "2026", "05", "Monday", "Tap for events", "Open House", "10:00 AM",
                "December", "2026", "09", "Wednesday", "Tap for events", "Winter Concert", "07:30 PM"), calendarTexts());
        // the closed calendar keeps what it showed
        assertSame(shown, closed.getExpandableListAdapter());
    }

    /**
     * Reads a TextView's text on the detail screen; an id that is absent or belongs to another
     * view type throws instead of returning.
     */
    private static String text(CalendarEventActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
