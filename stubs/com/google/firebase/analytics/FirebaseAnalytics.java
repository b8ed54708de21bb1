// Stand-in for Firebase Analytics (needs Google's servers): records the screens it is told of.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    // Stand-in side: every setCurrentScreen call as {screenName, screenClassOverride}
    public static final List<String[]> screens = new ArrayList<String[]>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        synchronized (screens) {
            screens.add(new String[] {screenName, screenClassOverride});
        }
    }
}
