/*
 * Extends the browser helper's LauncherActivity so that the URL it opens carries the launching
 * intent's "NotificationToken" extra as a notificationToken query parameter.
 */
package glance.mc.yonydeveloper.android_intern_app.Home;

import android.net.Uri;

import com.google.androidbrowserhelper.trusted.LauncherActivity;

public class CustomTwaLauncher extends LauncherActivity {


    @Override
    protected Uri getLaunchingUrl() {
        String token = getIntent().getStringExtra("NotificationToken");
        System.out.println("@@@@@@ In Custom Launcher receiving token :: " + token);
        Uri uri = super.getLaunchingUrl();
        System.out.println("@@@@@@@@ manifest URL :: " + uri);
        // When the extra is missing, the literal "empty" is sent, so the page always receives the
        // parameter.
        if (token == null) {
            token = "empty";
        }
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("notificationToken",token);
        return uriBuilder.build();
    }
}
