/*
 * Tests SettingsActivity under Robolectric. The first test follows one activity from setup to
 * stop: App Indexing records a start and an end, the three link buttons open their pages as custom
 * tabs once the links have loaded, the credits button swaps the main panel for the about panel,
 * and the tutorial button starts IntroActivity. The second test deletes the three links from the
 * Firebase Settings node before setup and expects the link buttons to start nothing.
 */
package glance.mc.yonydeveloper.android_intern_app.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.firebase.client.Firebase;
import com.google.android.gms.appindexing.AppIndex;

import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.Intro.IntroActivity;
import glance.mc.yonydeveloper.android_intern_app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppTestBase {

    @Test
    public void linksAboutPanelTutorialAndAppIndexing() throws Exception {
        // AppIndexApi is one static instance on AppIndex, so its lists keep actions from earlier
        // tests; the counts are taken first so the test checks growth by one rather than absolute
        // sizes.
        int started = AppIndex.AppIndexApi.started.size();
        int ended = AppIndex.AppIndexApi.ended.size();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        assertEquals(started + 1, AppIndex.AppIndexApi.started.size());
        // The three link fields arrive after setup, and the second test shows that a tap before
        // they arrive opens nothing, so the clicks wait until all three are non-null.
        waitFor(() -> activity.privpolicyData != null && activity.feedbackData != null && activity.suppData != null);

        int[] buttons = {R.id.pbutton, R.id.feedback, R.id.supportbutton};
        String[] urls = {"https://campus.example/app/privacy", "https://campus.example/app/feedback", "https://campus.example/app/support"};
        // The arrays pair by index: a click on buttons[i] should start a VIEW intent for urls[i]
        // with the darkgreen toolbar colour.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent tab = nextStarted();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals(urls[i], tab.getDataString());
            assertEquals(app.getColor(R.color.darkgreen), tab.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        }

        View main = activity.findViewById(R.id.settings);
        View about = activity.findViewById(R.id.settingstest);
        activity.findViewById(R.id.cred).performClick();
        TextView credits = activity.findViewById(R.id.creditstext);
        // The credits text is filled after the click, so the panel checks wait until it is
        // non-empty.
        waitFor(() -> credits.length() > 0);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, about.getVisibility());
        assertEquals("The campus app: courses, directory, calendar, news and more in one place.",
                ((TextView) activity.findViewById(R.id.abouttext)).getText().toString());
        assertEquals("Design: Campus Design Studio\nDevelopment: Campus App Team\nData: Campus IT", credits.getText().toString());
        // the panel's back button, then the system Back, return to the main panel
        activity.findViewById(R.id.imageButton_credits).performClick();
        // Runs pending main-looper work so the panel swap is done before visibility is read.
        idle();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, about.getVisibility());
        activity.findViewById(R.id.cred).performClick();
        idle();
        // With the about panel open, Back should only close the panel, so the activity must not be
        // finishing afterwards.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, about.getVisibility());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tutorialButton).performClick();
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Stopping the activity should add exactly one ended action to the shared list.
        controller.pause().stop();
        assertEquals(ended + 1, AppIndex.AppIndexApi.ended.size());
    }

    @Test
    public void linkButtonsTappedBeforeTheLinksArriveOpenNothing() throws Exception {
        // Removes the three children that this test treats as the link entries, so the activity
        // finds no link data when it starts.
        Firebase settings = new Firebase("https://your-app-id.firebaseio.com/Settings");
        for (String link : new String[] {"Privacy Policy", "Feed Back", "Support"}) {
            settings.child(link).removeValue();
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        for (int button : new int[] {R.id.pbutton, R.id.feedback, R.id.supportbutton}) {
            activity.findViewById(button).performClick();
        }
        // A null here means none of the three taps started anything.
        assertNull(nextStarted());
    }
}
