package glance.mc.yonydeveloper.android_intern_app.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.EventMapsActivity;
import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J26 calendar, J27 event detail, J28 event building map. */
public class CalendarTest extends AppTestBase {

    // Opens the calendar (calendar-db.example gives the feed URL), taps every day open
    private ExpandableListView calendar() throws Exception {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        ExpandableListView list = calendar.findViewById(R.id.mainList);
        waitFor(() -> list.getExpandableListAdapter() != null);
        idle();
        List<SecondLayer> days = views(list, SecondLayer.class);
        for (SecondLayer day : days) {
            day.performItemClick(day.getChildAt(0), 0, 0);
            idle();
        }
        return list;
    }

    private Intent openEvent(String title) throws Exception {
        for (TextView text : views(calendar(), TextView.class)) {
            if (text.getText().toString().equals(title)) {
                ((View) text.getParent()).performClick();
            }
        }
        return nextStarted();
    }

    @Test
    public void calendarGroupsEventsByMonthAndDay() throws Exception {
        List<String> texts = new ArrayList<>();
        for (TextView text : views(calendar(), TextView.class)) {
            texts.add(text.getText().toString());
        }
        assertEquals(Arrays.asList("November", "2026",
                "18", "Wednesday", "Tap for events", "Fall Career Fair", "06:00 PM", "Alumni Trip to the Museum", "07:00 PM",
                "December", "2026",
                "03", "Thursday", "Tap for events", "Study Break with Therapy Dogs", "12:00 PM",
                "09", "Wednesday", "Tap for events", "Winter Concert", "07:30 PM"), texts);
    }

    @Test
    public void eventDetailLinkAndLocation() throws Exception {
        Intent fair = openEvent("Fall Career Fair");
        CalendarEventActivity detail = Robolectric.buildActivity(CalendarEventActivity.class, fair).setup().get();
        assertEquals("18", text(detail, R.id.dayNum));
        assertEquals("Wednesday", text(detail, R.id.dayName));
        assertEquals("November 2026", text(detail, R.id.month));
        assertEquals("Fall Career Fair", text(detail, R.id.title));
        assertEquals("06:00 PM", text(detail, R.id.time));
        assertTrue(text(detail, R.id.description).startsWith("Meet employers"));
        // the event image (images.example) is the app bar's background
        assertTrue(detail.findViewById(R.id.appbar).getBackground() instanceof BitmapDrawable);

        detail.findViewById(R.id.livePubUrl).performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://campus.example/events/career-fair/register", page.getDataString());

        detail.findViewById(R.id.locationMarker).performClick();
        Intent map = nextStarted();
        assertEquals(EventMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Student Commons, 5th Floor, Wednesday, November 18, 2026, 6 - 8pm", map.getStringExtra("buildingAndRoom"));

        // an "Off Campus" location has no map
        CalendarEventActivity trip = Robolectric.buildActivity(CalendarEventActivity.class,
                openEvent("Alumni Trip to the Museum")).setup().get();
        trip.findViewById(R.id.locationMarker).performClick();
        assertEquals("Location Not Available !", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void eventMapShowsTheBuilding() throws Exception {
        Intent intent = new Intent().putExtra("buildingAndRoom", "Student Commons, 5th Floor, Wednesday, November 18, 2026, 6 - 8pm");
        EventMapsActivity maps = Robolectric.buildActivity(EventMapsActivity.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        // maps-db.example: Raymond W Kelly '63 Student Commons
        LatLng building = new LatLng(40.88840, -73.90050);
        assertEquals(building, map[0].getMarkers().get(0).getPosition());
        assertEquals(intent.getStringExtra("buildingAndRoom"), map[0].getMarkers().get(0).getTitle());
        assertEquals(building, map[0].getCameraTarget());
        assertEquals(Arrays.asList(new LatLng(40.88820, -73.90080), new LatLng(40.88820, -73.90020),
                new LatLng(40.88860, -73.90020), new LatLng(40.88860, -73.90080)), map[0].getPolygons().get(0).getPoints());
    }

    private static String text(CalendarEventActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
