package glance.mc.yonydeveloper.android_intern_app.ExtraLinks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeaturedActivityTest extends AppTestBase {

    @Test
    public void listsMiscLinksAndOpensThemPdfThroughTheViewer() throws Exception {
        setOnline(true);
        FeaturedActivity activity = Robolectric.buildActivity(FeaturedActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Academic Calendar", ((TextView) list.getChildAt(0).findViewById(R.id.listText)).getText().toString());
        assertEquals("Dining Hours", ((TextView) list.getChildAt(2).findViewById(R.id.listText)).getText().toString());
        String[] opened = {"https://docs.google.com/viewer?url=https://campus.example/featured/academic-calendar.pdf",
                "https://campus.example/featured/campus-map.html"};
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Intent tab = nextStarted();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(opened[i], tab.getDataString());
            assertEquals(app.getColor(R.color.darkgreen), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        }
    }
}
