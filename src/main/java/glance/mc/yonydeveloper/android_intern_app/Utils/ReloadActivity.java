/*
 * Lets the user retry a screen that could not load offline. Each press checks the connection. Once
 * online, it starts the screen mapped from the activityName extra and then closes.
 */
package glance.mc.yonydeveloper.android_intern_app.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Transition;
import glance.mc.yonydeveloper.android_intern_app.ExtraLinks.FeaturedActivity;
import glance.mc.yonydeveloper.android_intern_app.Feed.FeedActivity;
import glance.mc.yonydeveloper.android_intern_app.Quadrangle.QuadrangleActivity;
import glance.mc.yonydeveloper.android_intern_app.R;

/**
 * Offline screen. The reload button opens the screen named by the "activityName" extra once the
 * device is online again.
 */
public class ReloadActivity extends AppCompatActivity {

    private String activityName;
    private TextView reloadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reload);
        // Null when the extra is missing. The checks below call equals on the literal, so null
        // simply matches no screen.
        activityName = getIntent().getStringExtra("activityName");
        reloadMessage = findViewById(R.id.reloadMessage);

        Button reloadButton = findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While still offline, the screen stays open with a changed message and the user
                // can press again.
                if (!DetectConnection.checkInternetConnection(ReloadActivity.this)) {
                    reloadMessage.setText("Still offline. Check your connection and try again.");
                    return;
                }
                Class<?> target = null;
                if ("Search".equals(activityName)) {
                    target = Transition.class;
                } else if ("Feed".equals(activityName)) {
                    target = FeedActivity.class;
                } else if ("Quadrangle".equals(activityName)) {
                    target = QuadrangleActivity.class;
                } else if ("Featured Links".equals(activityName)) {
                    target = FeaturedActivity.class;
                }
                // An unknown or missing name starts nothing, yet the screen still closes below.
                if (target != null) {
                    startActivity(new Intent(ReloadActivity.this, target));
                }
                // Finishing keeps the offline screen out of the back stack, so going back from the
                // reopened screen skips it.
                finish();
            }
        });
    }
}
