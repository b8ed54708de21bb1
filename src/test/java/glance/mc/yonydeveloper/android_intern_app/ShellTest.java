/*
 * Drives the app's shell under Robolectric: the launcher entry and first start, the navigation
 * drawer, the offline hand-over to ReloadActivity, and Google sign-in, sign-out and the tutorial.
 * Each test builds activities, acts on their views or menus, and reads the Intents they started in
 * order through nextStarted, which should give null when nothing more was started. The drawer and
 * offline tests set tutorialShown first, so Home starts no IntroActivity ahead of the Intents they
 * check. The first test expects the tutorial on Home's first start only.
 */
package glance.mc.yonydeveloper.android_intern_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Transition;
import glance.mc.yonydeveloper.android_intern_app.AppInvite.AppInviteActivity;
import glance.mc.yonydeveloper.android_intern_app.Calendar.CalendarActivity;
import glance.mc.yonydeveloper.android_intern_app.ExtraLinks.FeaturedActivity;
import glance.mc.yonydeveloper.android_intern_app.Feed.FeedActivity;
import glance.mc.yonydeveloper.android_intern_app.Home.Home;
import glance.mc.yonydeveloper.android_intern_app.Intro.IntroActivity;
import glance.mc.yonydeveloper.android_intern_app.ProfileActivity.ProfileActivity;
import glance.mc.yonydeveloper.android_intern_app.Quadrangle.QuadrangleActivity;
import glance.mc.yonydeveloper.android_intern_app.Settings.SettingsActivity;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Shell jobs: start, drawer, offline hand-over, sign-in and the tutorial. */
public class ShellTest extends AppTestBase {

    /**
     * Listed in the order of the drawer menu's first six items: a click on item i should start
     * DRAWER_SCREENS[i], so a click on the Home item from Home starts Home again.
     */
    private static final Class<?>[] DRAWER_SCREENS = {Home.class, FeedActivity.class, QuadrangleActivity.class,
            CalendarActivity.class, FeaturedActivity.class, SettingsActivity.class};

    // the launcher resolves to Home, which shows its buttons, makes the channel and opens the tutorial once
    @Test
    public void startShowsHomeAndTutorialOnce() throws Exception {
        // Limits the launcher query to the app's own package, so resolveActivity returns the app's
        // MAIN/LAUNCHER activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(Home.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
        // Home is built with the launcher Intent, so it starts as it would from the launcher.
        Activity home = Robolectric.buildActivity(Home.class, main).setup().get();
        for (int id : new int[] {R.id.ProfileButton, R.id.imageButton, R.id.favorites, R.id.courses}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // getNotificationChannel gives null for an unknown id, so the two asserts below fail with
        // an exception if Home created no channel.
        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel(app.getString(R.string.channel_id));
        assertEquals(app.getString(R.string.channel_name), channel.getName());
        assertEquals(app.getString(R.string.channel_description), channel.getDescription());
        // The tutorial is the first Intent that Home's first start should produce.
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second Home built after the first should start nothing, so the once-only mark must
        // survive from one activity to the next.
        Robolectric.buildActivity(Home.class, main).setup();
        assertNull(nextStarted());
    }

    // the home button opens the drawer; its seven items open their screens from Home and from
    // Settings; item 6 shows only signed in and follows the raffle
    @Test
    public void drawerOpensEachScreen() throws Exception {
        // Marks the tutorial as seen, so the first Intent taken below is the drawer item's and not
        // IntroActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialShown", true).commit();
        // The titles are compared as one list string, so both their order and their exact text
        // count; the seven items are indexed 0 to 6.
        String titles = "[Home, Feed, Quadrangle, Calendar, Featured Links, Settings, Invite Friends]";
        for (Class<? extends AppBaseActivity> screen : List.of(Home.class, SettingsActivity.class)) {
            AppBaseActivity activity = Robolectric.buildActivity(screen).setup().get();
            // android.R.id.home is the toolbar's home button, which should open the drawer.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            // Advances the main looper's clock by one second and runs the tasks that fall due, so
            // the drawer's open timing completes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Robolectric draws no frames: settle the drawer's slide as a frame would
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            drawer.computeScroll();
            idle();
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                shown.add(menu.getItem(i).getTitle().toString());
            }
            assertEquals(titles, shown.toString());
            // Signed out, item 6 (Invite Friends) should be hidden.
            assertFalse(menu.getItem(6).isVisible());
            // Only the six visible items are clicked; performIdentifierAction returns true when
            // the click was handled.
            for (int i = 0; i < 6; i++) {
                assertTrue(menu.performIdentifierAction(menu.getItem(i).getItemId(), 0));
                assertEquals(DRAWER_SCREENS[i].getName(), nextStarted().getComponent().getClassName());
            }
        }
        // The sign-in comes before a fresh SettingsActivity is built, and that activity's menu
        // should now show item 6.
        signIn("student1", "demo-token-1");
        AppBaseActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Menu menu = ((NavigationView) settings.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(menu.getItem(6).isVisible());
        // Without the raffle, the invite item should send the Google App Invite action and not
        // start an app screen.
        menu.performIdentifierAction(R.id.nav_invite, 0);
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", nextStarted().getAction());
        // The raffle flag is set on the same activity without rebuilding it, and the same item
        // should now open AppInviteActivity.
        settings.setIsRaffle(true);
        menu.performIdentifierAction(R.id.nav_invite, 0);
        assertEquals(AppInviteActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // offline, the four screens hand over to ReloadActivity, which opens them once online
    @Test
    public void offlineHandOverAndReload() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialShown", true).commit();
        setOnline(false);
        // Home's imageButton leads to search; while offline, the tap should produce a
        // ReloadActivity hand-over whose activityName is "Search".
        Robolectric.buildActivity(Home.class).setup().get().findViewById(R.id.imageButton).performClick();
        List<Intent> reloads = new ArrayList<>();
        reloads.add(nextStarted());
        // These three screens hand over during setup alone, with no tap needed.
        for (Class<? extends Activity> screen : List.of(FeedActivity.class, QuadrangleActivity.class, FeaturedActivity.class)) {
            Robolectric.buildActivity(screen).setup();
            reloads.add(nextStarted());
        }
        // Index i ties together reloads[i], the activityName it carries, and the class that
        // ReloadActivity should open once online; entry 0 is the search hand-over, which opens
        // Transition.
        String[] names = {"Search", "Feed", "Quadrangle", "Featured Links"};
        Class<?>[] targets = {Transition.class, FeedActivity.class, QuadrangleActivity.class, FeaturedActivity.class};
        for (int i = 0; i < 4; i++) {
            Intent reload = reloads.get(i);
            assertEquals(ReloadActivity.class.getName(), reload.getComponent().getClassName());
            assertEquals(names[i], reload.getStringExtra("activityName"));
            // Each pass starts offline again, because the previous pass left the device online; a
            // reload tap while offline must neither finish the activity nor start anything.
            setOnline(false);
            Activity activity = Robolectric.buildActivity(ReloadActivity.class, reload).setup().get();
            activity.findViewById(R.id.reloadButton).performClick();
            assertFalse(activity.isFinishing());
            assertNull(nextStarted());
            // Once online, the same button should finish ReloadActivity and start the screen named
            // in the hand-over.
            setOnline(true);
            activity.findViewById(R.id.reloadButton).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(targets[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    // sign-in saves the token and student card, sign-out clears them; the tutorial's Done closes it
    @Test
    public void signInOutAndTutorial() throws Exception {
        // Signing in should set the Firebase user's uid, store the token under googleToken and
        // store a student card that contains the SPRIDEN_PIDM field.
        signIn("student1", "demo-token-1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("student1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("demo-token-1", prefs.getString("googleToken", null));
        assertTrue(prefs.getString("studentCard", "").contains("SPRIDEN_PIDM"));
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Sign-out should clear the Firebase user and both preferences, show the sign-in button
        // again, finish the profile screen and start Home.
        profile.findViewById(R.id.signOutButton).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs.contains("googleToken") || prefs.contains("studentCard"));
        assertTrue(profile.findViewById(R.id.signInButton).isShown());
        assertTrue(profile.isFinishing());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());

        // The tutorial is reached through the Settings button, and IntroActivity is then built
        // from that same Intent.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.tutorialButton).performClick();
        Intent tutorial = nextStarted();
        assertEquals(IntroActivity.class.getName(), tutorial.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(IntroActivity.class, tutorial).setup().get();
        // The Done button should finish the intro.
        intro.findViewById(R.id.introDone).performClick();
        assertTrue(intro.isFinishing());
    }
}
