/*
 * Robolectric tests that build the Home activity, let its asynchronous Firebase work finish, and
 * then check three things: its views, the intents it starts, and what it wrote to Cloud Firestore
 * and the Realtime Database. The doc and rtdb helpers read back stored data, and home builds a
 * fully set-up Home for a given intent. Most tests sign in first and wait for a condition before
 * asserting. Some keep the ActivityController so they can step Home through pause, stop, start and
 * resume, then check what it shows on return.
 */
package glance.mc.yonydeveloper.android_intern_app.Home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;

import glance.mc.yonydeveloper.android_intern_app.AppInvite.AppInviteActivity;
import glance.mc.yonydeveloper.android_intern_app.AppTestBase;
import glance.mc.yonydeveloper.android_intern_app.ProfileActivity.ProfileActivity;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.StudentToDo.StudentTasksActivity;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Home's jobs: course sync, to-do preview, first sign-in seed, raffle panel, profile picture and
 * notification link.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest extends AppTestBase {

    /**
     * Returns the document's field map, or null when the document does not exist, which is what
     * the waitFor conditions below test for. It calls getResult at once, so it expects the get
     * task to be complete when it returns.
     */
    private static Map<String, Object> doc(String path) {
        return FirebaseFirestore.getInstance().document(path).get().getResult().getData();
    }

    private static Object rtdb(String path) {
        // A one-element array is used because the anonymous listener may only capture effectively
        // final locals but must hand a value back.
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue gives null for an absent node and a Map for a node with children, as
                // the casts in the tests expect.
                value[0] = snapshot.getValue();
            }

            // With an empty body, a cancelled read leaves value[0] null, so it reads the same as
            // an absent node.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // value[0] is only set once the listener has been called, so idle() runs before it is
        // read.
        idle();
        return value[0];
    }

    private static Home home(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so Home has done
        // its start-up work before the test touches it.
        return Robolectric.buildActivity(Home.class, intent).setup().get();
    }

    // signing in from Home's profile button hands back to a fresh Home, which stores
    // each term's courses and shows the invite item
    @Test
    public void signInFromHomeStoresEachTermsCoursesInFirestore() throws Exception {
        // commit writes synchronously, so the flag is stored before Home is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialShown", true).commit();
        // With write permission granted, the profile button goes straight to ProfileActivity; the
        // profile picture test shows the denied case, which asks for permission instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Home first = home(new Intent());
        // Item 6 of the navigation menu is the invite item, which is hidden before sign-in.
        assertFalse(first.<NavigationView>findViewById(R.id.navigation_view).getMenu().getItem(6).isVisible());
        first.findViewById(R.id.ProfileButton).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        String courses = "Users/student1/Courses/";
        // Deleting the three term documents means the waitFor below passes only once Home has
        // written them again after sign-in.
        for (String term : new String[] {"Spring 2026", "Fall 2026", "Spring 2027"}) {
            FirebaseFirestore.getInstance().document(courses + term).delete();
        }
        Intent back = signIn("student1", "demo-token-1");
        assertEquals(Home.class.getName(), back.getComponent().getClassName());
        // assertEquals on the whole flag set requires CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        Home home = home(back);
        assertTrue(home.<NavigationView>findViewById(R.id.navigation_view).getMenu().getItem(6).isVisible());
        // Each term is written separately, so the test waits for all three documents, not just the
        // first.
        waitFor(() -> doc(courses + "Spring 2026") != null && doc(courses + "Fall 2026") != null
                && doc(courses + "Spring 2027") != null);
        // "Classes" holds one map per course in order; the Fall term has three, and the first is
        // Calculus I.
        List<?> fall = (List<?>) doc(courses + "Fall 2026").get("Classes");
        assertEquals(3, fall.size());
        Map<?, ?> calculus = (Map<?, ?>) fall.get(0);
        assertEquals("Calculus I", calculus.get("title"));
        assertEquals("John Smith", calculus.get("instructor"));
        // "meet" is a list of meeting maps; the whole map is compared as text, and the same text
        // is the failure message.
        Map<?, ?> meet = (Map<?, ?>) ((List<?>) calculus.get("meet")).get(0);
        assertTrue(meet.toString(), meet.toString().contains("De La Salle Hall"));
        // The first Spring course keeps both of its meetings, so multi-meeting courses are not
        // reduced to one.
        assertEquals(2, ((List<?>) ((Map<?, ?>) ((List<?>) doc(courses + "Spring 2026").get("Classes")).get(0))
                .get("meet")).size());
    }

    // a term without courses is skipped; a course without meetings gets none of the one before
    @Test
    public void emptyTermAndCourseWithoutMeetings() throws Exception {
        signIn("b25-sync", "demo-token-2");
        home(new Intent());
        // Only Fall 2028 is awaited, because the empty term is expected to produce no document.
        waitFor(() -> doc("Users/b25-sync/Courses/Fall 2028") != null);
        Thread.sleep(500); // the empty term's answer
        // idle() runs any callbacks that arrived during the sleep, so a late result for the empty
        // term is handled before the assertions.
        idle();
        List<?> fall = (List<?>) doc("Users/b25-sync/Courses/Fall 2028").get("Classes");
        // The first course keeps its single meeting, and the next course, Internship, gets an
        // empty list rather than a copy of that meeting.
        assertEquals(1, ((List<?>) ((Map<?, ?>) fall.get(0)).get("meet")).size());
        assertEquals("Internship", ((Map<?, ?>) fall.get(1)).get("title"));
        assertEquals(0, ((List<?>) ((Map<?, ?>) fall.get(1)).get("meet")).size());
    }

    @Test
    public void firstTaskShowsAndOpensTheList() throws Exception {
        signIn("student1", "demo-token-1");
        // The controller is kept so the test can later drive Home through a stop and restart.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        waitFor(() -> ((TextView) home.findViewById(R.id.taskDesc)).getText().length() > 0);
        assertEquals("Finish biology lab report", ((TextView) home.findViewById(R.id.taskDesc)).getText().toString());
        // The due date is shown as month name, day, year, and then a 12-hour time with AM/PM.
        assertEquals("December 18, 2026 05:00 PM", ((TextView) home.findViewById(R.id.dueDate)).getText().toString());
        home.findViewById(R.id.taskLayout).performClick();
        assertEquals(StudentTasksActivity.class.getName(), nextStarted().getComponent().getClassName());

        // every task deleted: back on Home, none shows
        for (String id : new String[] {"task-1", "task-2", "task-3"}) {
            // All three to-do documents are removed, so Home has nothing left to preview on its
            // next start.
            FirebaseFirestore.getInstance().document("Users/student1/Todo List/" + id).delete();
        }
        // Pausing, stopping, starting and resuming mimics returning from StudentTasksActivity,
        // which makes Home read the to-do list again.
        controller.pause().stop().start().resume();
        idle();
        assertEquals("", ((TextView) home.findViewById(R.id.taskDesc)).getText().toString());
        // With no tasks, the description is empty and the tick icon is shown in its place.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tickIcon).getVisibility());
    }

    @Test
    public void newUserIsSeededAndPushTokenStored() throws Exception {
        // nanoTime makes the uid unique on every run, so the account has no stored data and is
        // treated as a first sign-in.
        String uid = "a2-new-" + System.nanoTime();
        signIn(uid, "fresh-" + uid);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        waitFor(() -> rtdb("Users/" + uid) != null);
        Map<?, ?> user = (Map<?, ?>) rtdb("Users/" + uid);
        // The seed stores empty strings, not absent keys, for Twitter/Handles and for
        // Favorites/Employees and Favorites/Services.
        assertEquals("", ((Map<?, ?>) user.get("Twitter")).get("Handles"));
        Map<?, ?> favorites = (Map<?, ?>) user.get("Favorites");
        assertEquals("", favorites.get("Employees"));
        assertEquals("", favorites.get("Services"));
        // The push registration lives at PushRegs/Android and stores the token, its type and two
        // timestamps.
        Map<String, Object> push = doc("Users/" + uid + "/PushRegs/Android");
        assertTrue(((String) push.get("token")).startsWith("token-"));
        assertEquals("FCM", push.get("tokenType"));
        assertNotNull(push.get("createTime"));
        // On the first write, the creation and update times are the same value.
        assertEquals(push.get("createTime"), push.get("updateTime"));

        // a closed Home no longer watches the node
        controller.pause().stop().destroy();
        // After Home is destroyed, the node is deleted; reading null back shows that nothing
        // recreated it.
        FirebaseDatabase.getInstance().getReference("Users/" + uid).setValue(null);
        idle();
        assertNull(rtdb("Users/" + uid));
    }

    @Test
    public void rafflePanelFollowsStatus() throws Exception {
        // A fresh uid makes this a new install, so Home should add it to the raffle's new-install
        // participants.
        String uid = "a2-raffle-" + System.nanoTime();
        signIn(uid, "fresh-" + uid);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        // The same MenuItem object is checked again after each restart below, so its title changes
        // in place.
        MenuItem invite = home.<NavigationView>findViewById(R.id.navigation_view).getMenu().getItem(6);
        TextView until = home.findViewById(R.id.promotion_end_date);
        waitFor(() -> until.getText().length() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.raffle_home_partition_layout).getVisibility());
        // The end date is shown after "Until: " in the same MM/dd/yy hh:mm:ss a form used to store
        // it.
        assertEquals("Until: 12/31/30 11:59:00 PM", until.getText().toString());
        assertEquals("Win a Campus Hoodie", ((TextView) home.findViewById(R.id.promotion_prompt)).getText().toString());
        ImageView image = home.findViewById(R.id.raffle_partition_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The top-left pixel confirms that the raffle picture is the loaded image and not a
        // default drawable.
        assertEquals(Color.parseColor("#FFB300"), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        // While the raffle runs, menu item 6 takes the promotion prompt as its title.
        assertEquals("Win a Campus Hoodie", invite.getTitle().toString());
        assertTrue(((List<?>) doc("Raffle/Raffle Participants").get("New Install Participant")).contains(uid));
        home.findViewById(R.id.raffle_home_partition_layout).performClick();
        assertEquals(AppInviteActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Offline, the same tap opens ReloadActivity with activityName "Search" instead of the
        // invite screen.
        setOnline(false);
        home.findViewById(R.id.raffle_home_partition_layout).performClick();
        Intent reload = nextStarted();
        assertEquals(ReloadActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals("Search", reload.getStringExtra("activityName"));

        // status false: the next start gives item 6 its plain title back
        FirebaseDatabase.getInstance().getReference("Raffle/Raffle Status/status").setValue(false);
        controller.pause().stop().start().resume();
        // The status is read asynchronously, so the test waits for the title to change back.
        waitFor(() -> "Invite Friends".equals(invite.getTitle().toString()));
        // no status at all: the same
        FirebaseDatabase.getInstance().getReference("Raffle/Raffle Status/status").setValue(null);
        controller.pause().stop().start().resume();
        idle();
        // A single idle suffices here: the title is already plain, and this checks that a missing
        // status keeps it that way.
        assertEquals("Invite Friends", invite.getTitle().toString());
    }

    @Test
    public void profilePictureIsRoundAndButtonAsksForStorage() throws Exception {
        signIn("student1", "demo-token-1");
        Home home = home(new Intent());
        ImageButton button = home.findViewById(R.id.ProfileButton);
        waitFor(() -> button.getDrawable() instanceof BitmapDrawable);
        Bitmap photo = ((BitmapDrawable) button.getDrawable()).getBitmap();
        // A coloured centre and a transparent corner pixel show that the photo was clipped to a
        // round shape.
        assertEquals(Color.parseColor("#2E7D32"), photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, photo.getPixel(0, 0));

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        // With storage denied, the click starts only the permission request, and the next
        // assertion shows ProfileActivity is not also started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        assertNull(nextStarted());
        // Both the read and the write storage permissions are requested together, in that order.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Granting only the write permission is enough for the next click to open ProfileActivity.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void destinationOpensInCustomTab() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialShown", true).commit();
        // A "destination" extra makes Home start a VIEW intent for that address at once.
        home(new Intent().putExtra("destination", "https://campus.example/news/1"));
        Intent tab = nextStarted();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://campus.example/news/1"), tab.getData());
        // The session extra marks the VIEW intent as a Custom Tabs launch rather than a plain
        // browser intent.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        home(new Intent().putExtra("destination", ""));
        // An empty destination starts no activity.
        assertNull(nextStarted());
    }
}
