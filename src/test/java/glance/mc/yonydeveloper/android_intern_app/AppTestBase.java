package glance.mc.yonydeveloper.android_intern_app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import glance.mc.yonydeveloper.android_intern_app.ProfileActivity.ProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Seed;
import standin.StandInServer;

/** Starts the stand-in server and seeds the demo data around each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp-mdpi")
public abstract class AppTestBase {

    protected Application app;
    protected StandInServer server;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        Seed.all(app);
        // Robolectric answers a bound service with a null binder: like a device without a browser
        // that offers Custom Tabs, the service does not bind, so the tabs' warmup() is not reached
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        idle();
    }

    @After
    public void stopStandIns() {
        FirebaseAuth.getInstance().signOut();
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        idle();
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not reached in time", cond.getAsBoolean());
    }

    /** Serves the project's files over http on a free local port, each after delayMs; counts the requests. */
    protected static HttpServer slowServer(int delayMs, AtomicInteger requests) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = Files.readAllBytes(Paths.get("." + exchange.getRequestURI().getPath()));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(command -> new Thread(command).start());
        server.start();
        return server;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Signs the demo student in through ProfileActivity and the sign-in stand-in; returns the
     * intent the profile hands back with once the student card request has answered.
     */
    protected Intent signIn(String id, String token) throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.signInButton).performClick();
        Intent signIn = shadowOf(profile).getNextStartedActivityForResult().intent;
        Intent account = new Intent().putExtra("id", id).putExtra("email", id + "@campus.example")
                .putExtra("displayName", "Jane Student").putExtra("idToken", token);
        shadowOf(profile).receiveResult(signIn, Activity.RESULT_OK, account);
        waitFor(profile::isFinishing);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorialShown", true).commit();
        Intent back = nextStarted();
        // the sign-in screen's start is still on record
        shadowOf(app).clearNextStartedActivities();
        return back;
    }

    /** Every view of the given type in the tree under view, in drawing order. */
    protected static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the shown TextViews under view, in drawing order. */
    protected static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : views(view, TextView.class)) {
            if (text.isShown()) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    protected static void shot(View view, String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }
}
