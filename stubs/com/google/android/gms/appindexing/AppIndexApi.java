// Stand-in for App Indexing's AppIndexApi (not served here): records the actions started and
// ended, with nothing sent anywhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {

    public final List<Action> started = new ArrayList<Action>();
    public final List<Action> ended = new ArrayList<Action>();

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
        started.add(action);
    }

    public void end(GoogleApiClient client, Action action) {
        ended.add(action);
    }
}
