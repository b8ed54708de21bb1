/*
 * Runs the settings screen, which switches between a main options panel and an about-and-credits
 * panel. onCreate attaches persistent Firebase listeners to five Settings nodes, and each callback
 * stores a string in a field. The privacy, feedback and support buttons open their stored string
 * as a URL in a Custom Tab once it has arrived. The credits button swaps the panels with a slide,
 * fetches the about and credits text once and sets up a back button that swaps them again, as the
 * system back key also does. The App Indexing client connects in onStart and disconnects in
 * onStop, and onResume reports the screen to Firebase Analytics.
 */
package glance.mc.yonydeveloper.android_intern_app.Settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import glance.mc.yonydeveloper.android_intern_app.Fonts.SearchTextView;
import glance.mc.yonydeveloper.android_intern_app.Intro.IntroActivity;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;

/**
 * Also acts as a navigation-drawer listener, whose selections go to the inherited menu handling.
 */
public class SettingsActivity extends AppBaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private TextView about,
            cred;
    private String value;
    private SearchTextView aboutHeader,
                            credits2,
                            supportHeader,
                            t1, t2, t3, t4;

    private Button feedback,
                    credits,
                    support,
                    privacy,
                    tutorial;

    private View aboutView,
                    settingsView,
                    creditsLayout;

    /**
     * aboutData, creditsData, suppData, feedbackData, privpolicyData and abttext are written by
     * Firebase callbacks and stay null until their callback first runs.
     */
    protected String  aboutData,
                      creditsData,
                      suppData,
                      feedbackData,
                      privpolicyData,
                      abttext,
                      creditstext;

    // App Indexing API client
    private GoogleApiClient client;
    /**
     * Used only in onResume, to report this screen.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.settings_app_bar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Replaces the transition into this activity with a fade in and fade out.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        //getting about and credits.Initially about is set as not visible

        aboutView = findViewById(R.id.settingstest);
        settingsView = findViewById(R.id.settings);
        // The panel in settingsView is the one shown first, and aboutView starts hidden. The
        // credits button and the back handlers swap the two.
        aboutView.setVisibility(View.GONE);

    /*
     getting all the data from Firebase
     */
        Firebase.setAndroidContext(this);

        //about
        Firebase aboutRef = new Firebase("https://your-app-id.firebaseio.com/Settings/AboutAndroid");
        // addValueEventListener delivers the node's current value and then each change while it
        // stays attached, so aboutData follows edits made on the server.
        aboutRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The loop body maps the parent snapshot, not postSnapshot, so each pass stores
                // the same Value; a node with no children leaves the field unchanged.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Settings post = dataSnapshot.getValue(Settings.class);
                    aboutData = post.getValue();

                }
            }

            // Cancellation is ignored, so the field keeps its last value or stays null.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        //credits
        Firebase creditsRef = new Firebase("https://your-app-id.firebaseio.com/Settings/Credits");
        // Same pattern for the Credits node into creditsData; the credits panel reads a different
        // node, CreditsAndroid.
        creditsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Settings post = dataSnapshot.getValue(Settings.class);
                    creditsData = post.getValue();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        // feedback
        Firebase feedbackRef = new Firebase("https://your-app-id.firebaseio.com/Settings/Feed Back");

        // Feeds feedbackData, the URL the feedback button opens; this child name and the Privacy
        // Policy one contain a space.
        feedbackRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                    Settings post = dataSnapshot.getValue(Settings.class);
                    feedbackData = post.getValue();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
       //privacy
        Firebase privacyRef = new Firebase("https://your-app-id.firebaseio.com/Settings/Privacy Policy");

        // Feeds privpolicyData, which the privacy button opens.
        privacyRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                    Settings post = dataSnapshot.getValue(Settings.class);
                    privpolicyData = post.getValue();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        //support
        Firebase supportRef = new Firebase("https://your-app-id.firebaseio.com/Settings/Support");

        // Feeds suppData, which the support button opens.
        supportRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postsnapshot : dataSnapshot.getChildren()) {
                    Settings post = dataSnapshot.getValue(Settings.class);
                     suppData = post.getValue();
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


        /*
        getting all the text views,buttons,for the options
         */
        //general buttons
        privacy = findViewById(R.id.pbutton);
        credits = findViewById(R.id.cred);
        feedback = findViewById(R.id.feedback);
        support = findViewById(R.id.supportbutton);

        // about and cred belong to the second panel and get their text when the credits button
        // fetches it.
        about = findViewById(R.id.abouttext);
        supportHeader = findViewById(R.id.sheader);
        aboutHeader = findViewById(R.id.textView2);
        cred = findViewById(R.id.creditstext);
        tutorial= findViewById(R.id.tutorialButton);

        /*
        animation on clicks
        external link opener
         */

        //animation part --uses AnimationUtils -anim const file  --slide_in and slide out
        privacy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // privpolicyData holds whatever the Privacy Policy listener last received. It is
                // null until that first callback, and a tap before then opens nothing.
                String url = privpolicyData;
                if (url == null) {
                    return;
                }
                // The toolbar is tinted dark green; the feedback and support buttons repeat these
                // same builder steps.
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                final CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SettingsActivity.this, Uri.parse(url));


            }

        });

        // Each tap swaps the panels, reruns both one-shot fetches and attaches a new back listener
        // in place of the one from the earlier tap.
        credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideIn = AnimationUtils.loadAnimation(SettingsActivity.this, android.R.anim.slide_in_left);
                // The slide lasts 600 ms, and this one Animation object is started on both views
                // below.
                slideIn.setDuration(600);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Visibility switches as the slide begins, so the credits panel slides in
                        // while the main panel is hidden.
                        settingsView.setVisibility(View.GONE);
                        aboutView.setVisibility(View.VISIBLE);


                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                settingsView.startAnimation(slideIn);
                aboutView.startAnimation(slideIn);
                            // A one-shot read of AboutAndroid, apart from the persistent listener
                            // on that node, writes straight into the about text view.
                            Firebase aboutRef = new Firebase("https://your-app-id.firebaseio.com/Settings/AboutAndroid");
                aboutRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Settings post = dataSnapshot.getValue(Settings.class);
                            abttext = post.getValue();
                            // The text is set inside the loop, so several children set the same
                            // text again and no children leave the view's previous text.
                            about.setText(abttext);

                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });



                // The credits text on this panel comes from CreditsAndroid, not from the Credits
                // node watched in onCreate.
                Firebase creditsRef = new Firebase("https://your-app-id.firebaseio.com/Settings/CreditsAndroid");
                creditsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Settings post = dataSnapshot.getValue(Settings.class);
                            String credtxt = post.getValue();
                            // The stored text holds a literal backslash followed by n; replace,
                            // which is not a regex, turns each such pair into the platform line
                            // separator, so A\nB shows as two lines.
                            credtxt = credtxt.replace("\\n",System.getProperty("line.separator"));

                            cred.setText(credtxt);

                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {

                    }
                });



                /*
                if the back button is pressed it brings back the normal view with the swipe animations as well
                */

                ImageButton back = findViewById(R.id.imageButton_credits);
                // Looked up in the activity layout; setting the listener again on each credits tap
                // replaces the earlier one.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirrors the slide-in: the same 600 ms duration, visibility swapped at
                        // the start and one Animation started on both views.
                        Animation slideOutRight = AnimationUtils.loadAnimation(SettingsActivity.this, android.R.anim.slide_out_right);
                        slideOutRight.setDuration(600);
                        slideOutRight.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {
                                aboutView.setVisibility(View.GONE);
                                settingsView.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                            }
                        });
                        aboutView.startAnimation(slideOutRight);
                        settingsView.startAnimation(slideOutRight);

                    }
                });
            }
        });

        // Starts the intro screen on top of this one, and the settings screen stays on the back
        // stack.
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(SettingsActivity.this, IntroActivity.class);
                startActivity(in);
            }
        });

        //feedback
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // feedbackData is null until the Feed Back listener first fires; until then a tap
                // opens nothing.
                String url = feedbackData;
                if (url == null) {
                    return;
                }
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                final CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SettingsActivity.this, Uri.parse(url));
            }
        });





        //support
        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // suppData is null until the Support listener first fires
                String url = suppData;
                if (url == null) {
                    return;
                }
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                final CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(SettingsActivity.this, Uri.parse(url));
            }
        });

        // Hides the action bar title and shows the up arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The indexing client is only built here; it connects in onStart and disconnects in
        // onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs each time the activity returns to the front, reporting the screen name
        // SettingsActivity with the screen class override Settings.
        mFirebaseAnalytics.setCurrentScreen(this, SettingsActivity.class.getSimpleName(), "Settings");
    }

    /* On attempting to press the back button
     go back to the about app*/
    @Override
    public void onBackPressed() {
        // The main panel is hidden only while the credits panel is showing, so back first returns
        // to it without animation; otherwise back leaves the activity.
        if (settingsView.getVisibility() == View.GONE) {
            settingsView.setVisibility(View.VISIBLE);
            aboutView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Drawer selections reuse the inherited onMenuItemClick, and its result tells the drawer
        // whether the item was handled.
        return onMenuItemClick(item);
    }

    public Action getIndexApiAction()
    {
        // Describes this screen as a viewed Settings Page with a completed action; onStart and
        // onStop each build and send it.
        Thing object = new Thing.Builder()
                .setName("Settings Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // connect is asynchronous, and start is called right after it with this page's action.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // The view is ended before the client disconnects, which reverses the order used in
        // onStart.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
