/*
 * Finds the app's one launcher activity in its manifest and starts it through Robolectric with the
 * same MAIN/LAUNCHER intent a home screen sends. The server and seed data that AppTestBase
 * prepares before each test are already in place. Once queued main-thread work has run, the test
 * saves one screenshot with the navigation drawer shut and one with it open. It then shuts the
 * drawer, prints the visible non-empty texts and checks that the image button exists.
 */
package glance.mc.yonydeveloper.android_intern_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.time.Duration;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity as Android would, with the stand-ins
 * up and seeded, saves target/screenshots/start.png (and start-drawer.png) and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app, so a launcher entry from another installed app
        // cannot be counted.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher entry is expected; with zero or several, the choice below would be
        // ambiguous, so the test stops here.
        assertEquals(1, found.size());
        main.setClassName(app, found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Picasso hands its pictures over after a short delay
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        shot(root, "start");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the slide animation, so after one idle the drawer is fully open and
        // the screenshot shows its final state.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        shot(root, "start-drawer");
        // The drawer is shut again before the texts are read, so the printed list reflects the
        // start screen as first shown.
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        List<String> texts = shownTexts(root);
        // Empty TextViews are dropped so the printout holds only visible wording.
        texts.removeIf(String::isEmpty);
        System.out.println("Started " + activity.getClass().getName() + "; screen texts: " + texts);
        assertNotNull(activity.findViewById(R.id.imageButton));
    }
}
