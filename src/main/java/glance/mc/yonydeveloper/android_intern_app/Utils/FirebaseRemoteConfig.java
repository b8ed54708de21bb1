/*
 * Wraps the shared remote config instance. The constructor sets the bundled defaults and starts a
 * fetch, and getValue reads the values active at the time of the call.
 */
package glance.mc.yonydeveloper.android_intern_app.Utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import glance.mc.yonydeveloper.android_intern_app.R;

/**
 * Remote config values for a screen: the activated values over the defaults of
 * remote_config_defaults.
 */
public class FirebaseRemoteConfig {

    private final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    public FirebaseRemoteConfig(Context context) {
        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // The defaults are set first, so getValue has an answer before the fetch ends or when it
        // fails.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values take effect only after activation, so a failed fetch leaves
                    // the defaults or earlier activated values in use.
                    remoteConfig.activateFetched();
                }
            }
        });
    }

    public String getValue(String key) {
        return remoteConfig.getString(key);
    }
}
