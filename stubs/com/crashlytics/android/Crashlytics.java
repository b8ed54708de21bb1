// Stand-in for Crashlytics (not served here): records the user identifier and log lines it is
// given; log lines also go to logcat, as Crashlytics.log does.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

    // Stand-in side: the last identifier, and every logged "tag: message"
    public static String userIdentifier;
    public static final List<String> logs = new ArrayList<String>();

    private Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void log(int priority, String tag, String msg) {
        synchronized (logs) {
            logs.add(tag + ": " + msg);
        }
        Log.println(priority, tag, msg);
    }
}
