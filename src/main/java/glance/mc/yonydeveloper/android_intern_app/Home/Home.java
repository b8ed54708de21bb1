/*
 * Sets up the main screen. onCreate shows the intro tutorial once, opens any "destination" link
 * from the launching intent in a Custom Tab, configures remote config, Firestore and Volley, and
 * for a signed-in student stores the push token and seeds a missing Users node. Each onStart
 * fetches the term list, queues one course request per term, and saves each non-empty term's
 * courses to Firestore under its term name. It also shows the first to-do entry and reads the
 * raffle flag that toggles the side promotion and the invite menu title. The newUser flag set by
 * the Users listener is consumed by that raffle callback.
 */
package glance.mc.yonydeveloper.android_intern_app.Home;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.squareup.picasso.Picasso;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Transition;
import glance.mc.yonydeveloper.android_intern_app.AppInvite.AppInviteActivity;
import glance.mc.yonydeveloper.android_intern_app.Courses.Course;
import glance.mc.yonydeveloper.android_intern_app.Courses.CoursesActivity;
import glance.mc.yonydeveloper.android_intern_app.Courses.CoursesParser;
import glance.mc.yonydeveloper.android_intern_app.FMC.MessagingToken;
import glance.mc.yonydeveloper.android_intern_app.Favorites.FavoritesActivity;
import glance.mc.yonydeveloper.android_intern_app.Intro.IntroActivity;
import glance.mc.yonydeveloper.android_intern_app.ProfileActivity.ProfileActivity;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.StudentToDo.StudentTasksActivity;
import glance.mc.yonydeveloper.android_intern_app.StudentToDo.ToDoTask;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;
import glance.mc.yonydeveloper.android_intern_app.Utils.CircleTransform;
import glance.mc.yonydeveloper.android_intern_app.Utils.DetectConnection;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppBaseActivity, whose setIsRaffle, onMenuItemClick and INVITE_ITEM are used below to
 * drive the raffle state and the drawer menu.
 */
public class Home extends AppBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String IS_RAFFLE_KEY = "is_raffle";
    /**
     * The title stored under this key is shown in two places while a raffle is active: the
     * promotion prompt and the invite menu item.
     */
    private static final String RAFFLE_SIDEBAR_TITLE_KEY = "raffle_sidebar_title";
    /**
     * The value under this key is either the literal "drawable", which selects the bundled raffle
     * icon, or any other string, which is passed to Picasso as an image location.
     */
    private static final String RAFFLE_CLICK_IMAGE = "raffle_click_image";

    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    private static final String TAG = "MainActivity";
    //permission request code
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * checkPermission requests both of these together, although it checks only the write
     * permission.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private View taskLayoutH;
    private ToDoTask studentTask;
    private ImageView tickIcon;
    private ImageButton favButton;
    private ImageButton coursesButton;
    private RequestQueue queue;
    private DatabaseReference uIdRef;
    private ValueEventListener uIdListener;
    private DatabaseReference servicesRef;
    /**
     * Set in onCreate and re-read in each onStart. Null means a guest, and a guest skips every
     * per-student read and write.
     */
    private FirebaseUser loggedStudent;
    private FirebaseAuth mAuth;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseDatabase firebaseDatabase;
    private JSONObject studentCard;
    /**
     * Set by the Users listener when the student's node was missing. The raffle callback in
     * onStart adds the student to the new-install participants once and then clears it.
     */
    private boolean newUser = false;
    /**
     * Rebuilt on each onStart and filled from the term list response before a course request is
     * queued for each entry.
     */
    private ArrayList<String> termCodes;
    /**
     * Overwritten for every term in the loop. Each queued request keeps its own URL, so after the
     * loop these fields hold only the last term's values.
     */
    private JsonObjectRequest getRequest;
    private String reqUrl;
    private Context context;
    private FirebaseFirestore db;
    /**
     * Static, so one list is shared across Home instances as well as across the per-term course
     * responses.
     */
    private static List<Results<Course>> courses = new ArrayList<>();
    private CoursesParser coursesParser = new CoursesParser();    // create an instance of our coursesParser to help parse results
    /**
     * Rebuilt on every getHeaders call. Volley uses the returned map, not this field.
     */
    private HashMap<String, String> headerParams;//hashmap to store headers
    /**
     * Read from preferences only in onCreate, so a token saved later reaches the wallet requests
     * only after the activity is created again.
     */
    private String googleToken;
    private SharedPreferences preferences;
    private TextView promotionEndDateView;
    private NavigationView navigationView;
    /**
     * A one-element array lets the anonymous raffle listener write the flag. It stays false until
     * the first raffle read in onStart completes.
     */
    private boolean[] raffleStatus = {false};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_main);

//        To create channel for notification on Android Version O(26) and later.
        createNotificationChannel();

        // The legacy Firebase client needs its Android context set before any of its objects are
        // used.
        Firebase.setAndroidContext(this);

//        Boolean to display the tutorialIntent first run
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written right after the intro is launched, so leaving the tutorial early
        // still counts as shown.
        boolean tutorialShown = preferences.getBoolean("tutorialShown", false);
//        if not shown yet take the user to the tutorialIntent
        if (!tutorialShown) {
            Intent tutorialIntent = new Intent(this, IntroActivity.class);
            // Home keeps building beneath the intro, so it is already set up when the user comes
            // back from it.
            startActivity(tutorialIntent);
            SharedPreferences.Editor editor = preferences.edit();
            //setting tutoralShown to true, so the next time Home page is loaded won't load tutorialIntent
            editor.putBoolean("tutorialShown", true);
            // commit writes synchronously, so the flag is stored before the rest of setup
            // continues.
            editor.commit();
        }

        Bundle extras= getIntent().getExtras();
        Log.d("MainActivity", "EXTRACHECK " + extras);
        // A notification or deep link can pass a "destination" URL. A null or empty value is
        // skipped, and otherwise Home loads normally underneath the Custom Tab.
        if(extras != null) {
            String link = extras.getString("destination");
            if (link != null && !link.isEmpty()) {
                Log.d("MainActivity", "LINKCHECK " + link);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(this, Uri.parse(link));
            }
        }

        //set auth for firebase
        mAuth = FirebaseAuth.getInstance();
        //get loggedin user details using getCurrentUser
        loggedStudent = mAuth.getCurrentUser();

        // initailize Firebase remote config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // create setting for remote config
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        // set setting for remote config
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // set values of config
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // set time for activating fetched remote config values
        long cacheIntervalInSeconds = mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 43200;
        // fetch
        mFirebaseRemoteConfig.fetch(cacheIntervalInSeconds).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values take effect only after activateFetched. Until then, reads
                    // such as the raffle title and image in onStart return the values from
                    // remote_config_defaults.
                    mFirebaseRemoteConfig.activateFetched();
                }
            }
        });

        //register nav view
        navigationView = findViewById(R.id.navigation_view);

        //hide the invite menu item if student not loggedin
        if (loggedStudent == null) {
            Menu navMenu = navigationView.getMenu();
            // The invite entry is found by its index here and in onStart. Reordering the menu
            // changes which item is hidden or retitled.
            MenuItem inviteMenuItem = navMenu.getItem(INVITE_ITEM);
            inviteMenuItem.setVisible(false);
        }

        //get access to shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //favourites button to open the favorites screen
        favButton = findViewById(R.id.favorites);
        //course button to open the courses screen
        coursesButton = findViewById(R.id.courses);
        // firebaseDatabase variable to store user details
        firebaseDatabase = FirebaseDatabase.getInstance();
        //get google token
        googleToken = preferences.getString("googleToken", "");
        db = FirebaseFirestore.getInstance();
        //Enable Offline Persistance
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        // Offline persistence lets the Firestore writes below wait locally while the device has no
        // connection.
        db.setFirestoreSettings(settings);
        /*
         * Begin calls to Volley to fetch courses
         */
        queue = Volley.newRequestQueue(this);

        // The push token write, the Crashlytics id and the Users listener all need a uid, so a
        // guest skips all three.
        if (loggedStudent != null) {
            //token for push notifications
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener( new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // The token document at Users/{uid}/PushRegs/Android is replaced each
                            // time this runs, and the same formatted current time is passed for
                            // both date arguments.
                            String newToken = instanceIdResult.getToken();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss'Z'", Locale.US);
                            String date = sdf.format(new Date());
                            MessagingToken notificationToken = new MessagingToken(newToken, "FCM", date, date);
                            db.collection("Users").document(loggedStudent.getUid())
                                    .collection("PushRegs").document("Android").set(notificationToken);
                            Log.d("TokenTag", "token :"+ newToken);

                        }
                    });

            //DEBUGGING STATEMENT
            String studentData = loggedStudent.getUid();
            Log.d("DEBUG", studentData);

            //create a unique id crashlytics
            Crashlytics.setUserIdentifier(loggedStudent.getUid());

            uIdRef = firebaseDatabase.getReference("Users/" + loggedStudent.getUid());
            // This listener stays attached until onDestroy and fires again on every change. It
            // writes only when the node is missing, and those writes create the node, so the next
            // callback sees it as existing.
            uIdListener = uIdRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This callback and the raffle read in onStart run independently. newUser may
                    // therefore be set after that read has finished, and in that case it is
                    // consumed only on a later onStart.
                    if (!dataSnapshot.exists()) {
                        Map<String, String> services = new HashMap<>();
                        services.put("Employees", "");
                        services.put("Services", "");
                        uIdRef.child("Twitter").child("Handles").setValue("");
                        uIdRef.child("Favorites").setValue(services);
                        newUser = true;
                    }
                }
                // A cancelled read, for example one denied by database rules, is ignored, and the
                // node is not seeded.
                @Override

                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        // Favorites opens for guests as well. Only the courses button checks for a signed-in
        // student.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Home.this, FavoritesActivity.class);
                startActivity(intent);
            }
        });

        coursesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the field as refreshed by the latest onStart, so a sign-in finished
                // in ProfileActivity counts once the user returns here.
                if(loggedStudent == null) {
                    Toast.makeText(Home.this, "Please log in to view courses!", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Home.this, ProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Home.this, CoursesActivity.class);
                    startActivity(intent);
                }
            }
        });

        //Accessing the search button on the open page
        ImageButton searchButton = findViewById(R.id.imageButton);
        //Executes an OnClick action when the serach button is clicked.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection, ReloadActivity opens with activityName "Search" instead of
                // the search transition.
                if(!DetectConnection
                        .checkInternetConnection(Home.this)) {
                    Intent intent = new Intent(Home.this, ReloadActivity.class);
                    intent.putExtra("activityName","Search");
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(Home.this, Transition.class);
                    startActivity(intent);
                }
            }
        });

        /*
         * Begin profile picture set functionality
         */

        ImageButton pImageButton = findViewById(R.id.ProfileButton);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The student card is a JSON string cached in preferences. When it is absent, the profile
        // button keeps its default image and color filter.
        String sCard = preferences.getString("studentCard", "");

        if (!sCard.isEmpty()){
            try {
                studentCard = new JSONObject(sCard);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pictureUrl = null;
            try {
                // The picture address is built from the card's SPRIDEN_PIDM value.
                pictureUrl = "https://images.example/"+studentCard.getString("SPRIDEN_PIDM") ;

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Picasso loads only while online. The color filter is cleared first so the photo
            // shows in its own colors.
            if(DetectConnection.checkInternetConnection(this)) {
                pImageButton.setColorFilter(Color.TRANSPARENT);
                Picasso
                        .with(this)
                        .load(pictureUrl)
                        .transform(new CircleTransform())
                        .into(pImageButton);
            }
        }

        //open profile
        pImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("@@@@@@@@@@@@@ PROFILE BUTTON CLICKED");
                Intent pIntent = new Intent(Home.this, ProfileActivity.class);
                // The profile screen opens only if the write permission is already granted.
                // Otherwise the permission prompt appears and this tap does nothing more.
                if (checkPermission()) {
                    startActivity(pIntent);
                }
            }
        });
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it requests both
     * storage permissions with request code 1 and returns false, so the caller must not go on
     * during this call.
     */
    private boolean checkPermission() {
        // Check permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //if not available, request permission
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
            return  false;
        }
        return true;
    }

    /* Create the NotificationChannel, but only on API 26+ because
       the NotificationChannel class is new and not in the support library
     */
    private void createNotificationChannel() {
        // Check if build version is greater than or equal to (26)Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get name and description of the channel from strings.xml
            CharSequence name = getString(R.string.channel_name);
            // The name, description and id all come from string resources, so renaming the channel
            // needs no code change.
            String description = getString(R.string.channel_description);
            // Importance for the channel
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Create channel with above defined parameters(id taken from string.xml)
            NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), name, importance);
            // Set the description
            channel.setDescription(description);
            // Register the channel with the system and register NotificationManager
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel with an existing id only updates its name and description, so
            // this can run on every onCreate. Later calls do not change the importance of a
            // channel that already exists.
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-read on every start so that a sign-in or sign-out done on another screen takes effect
        // on return. The guest path leaves the task card, the course fetch and the raffle views
        // untouched.
        loggedStudent = mAuth.getCurrentUser();
        //if true, current student is logged in via OAuth.
        if (loggedStudent != null) {

            /*
             * Begin block to retrieve student's course data
             */

            termCodes = new ArrayList<>();

            //First let's get a list of term codes
            JsonArrayRequest termListRequest = new JsonArrayRequest(Request.Method.GET,
                    "https://wallet.example/wallet/user/termlist_json", null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                // A missing "code" becomes an empty string through optString and
                                // still produces a course request.
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) response.get(i);

                                    // retrieve the term code
                                    String termCode = jsonObject.optString("code");
                                    // add term code to termCodes global variable
                                    termCodes.add(termCode);
                                }
                                //Begin nested loop to retreive list of courses for given term code
                                // from above network call
                                for (int i = 0; i < termCodes.size(); i++) {

                                    // One request goes out per term. They run concurrently on the
                                    // queue and can finish in any order, and each Firestore
                                    // document is named by the response's term name, not by the
                                    // code.
                                    reqUrl = "https://wallet.example/wallet/user/courses_json/" + termCodes.get(i);
                                    getRequest = new JsonObjectRequest(Request.Method.GET,
                                            reqUrl, null,
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {

                                                    try {
                                                        // Responses without a "courses" array, or with an
                                                        // empty one, are ignored. Each accepted response
                                                        // replaces the shared list with that one term's courses.
                                                        if (response.optJSONArray("courses") != null && response.optJSONArray("courses").length() > 0) {
                                                            courses.clear();
                                                            courses = coursesParser.parseResults(response);

                                                            // The term name comes from the first parsed course
                                                            // and names the Firestore document, so every course
                                                            // in one response is filed under that single term.
                                                            String termName = courses.get(0).getResult().getTermName();
                                                            Log.d("DEGUB-home", termName);

                                                            List<Course> courseResults = new ArrayList<>();

                                                            for (int i = 0; i < courses.size(); i++) {
                                                                courseResults.add(courses.get(i).getResult());
                                                            }

                                                            Map<String, Object> courseList = new HashMap<>();
                                                            courseList.put("Classes", courseResults);

                                                            // set replaces the whole document, so the fetch on
                                                            // the next start overwrites the term's Classes list
                                                            // instead of adding to it.
                                                            db.collection("Users").document(loggedStudent.getUid())
                                                                    .collection("Courses").document(termName)
                                                                    .set(courseList);
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        // A failed course request is dropped, and the Firestore
                                        // copy from an earlier start stays as it was.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    }) {
                                        // Volley calls this when it sends the request, and it
                                        // attaches the googleToken field as a Bearer token. Both
                                        // the term list request and each course request build the
                                        // same header.
                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            headerParams = new HashMap<>();
                                            headerParams.put(
                                                    "Authorization", "Bearer "+ googleToken);
                                            return headerParams;
                                        }
                                    };
                                    queue.add(getRequest);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // If the term list request fails, no course requests are made on this start.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    headerParams = new HashMap<>();
                    headerParams.put(
                            "Authorization", "Bearer "+ googleToken);
                    return headerParams;
                }
            };
            // The to-do query and raffle read below start right after this, and none of the three
            // callbacks waits for the others.
            queue.add(termListRequest);

            /*
             * Begin block to retrieve then show first task for available student
             */
            taskLayoutH = findViewById(R.id.taskLayout);
            tickIcon = findViewById(R.id.tickIcon);

            // The card is made visible only for signed-in students. Its text is filled in once the
            // query completes.
            taskLayoutH.setVisibility(View.VISIBLE);
            // limit(1) with no orderBy returns the first document in Firestore's default
            // document-id order, not the earliest due date.
            db.collection("Users").document(loggedStudent.getUid())
                    .collection("Todo List")
                    .limit(1)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // A failed query leaves the card showing whatever an earlier start put
                            // there.
                            if (task.isSuccessful()) {
                                studentTask = null;
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    studentTask = new ToDoTask();
                                    String date = document.getString("date");
                                    String desc = document.getString("title");
                                    studentTask.setDate(date);
                                    studentTask.setTitle(desc);

                                }
                                // studentTask is reset on each start. If the query returns no
                                // documents, the task an earlier start showed is cleared.
                                if (studentTask != null) {
                                    TextView taskDesc = findViewById(R.id.taskDesc);
                                    taskDesc.setText(studentTask.getTitle());
                                    TextView dueDate = findViewById(R.id.dueDate);
                                    dueDate.setText(studentTask.getDate());

                                    // The tick icon stands for an empty list, so it is hidden
                                    // while a task is shown.
                                    tickIcon.setVisibility(View.INVISIBLE);
                                } else {
                                    ((TextView) findViewById(R.id.taskDesc)).setText("");
                                    ((TextView) findViewById(R.id.dueDate)).setText("");
                                    tickIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });


            // The card is the shared element of the scene transition. The target screen has to
            // give its view the same "taskLayoutTransition" name for the animation to link them.
            taskLayoutH.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Home.this, StudentTasksActivity.class);

                    Pair[] panes = new Pair[1];
                    panes[0] = new Pair<View, String>(taskLayoutH, "taskLayoutTransition");

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(Home.this, panes);
                    startActivity(intent, options.toBundle());

                }
            });

            // Check is raffle table currently active/applies to user
            firebaseDatabase.getReference().child("Raffle").child("Raffle Status").child("status")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange( DataSnapshot dataSnapshot) {
                    // This is read once per start and is not kept in sync afterwards.
                    // A missing status counts as off.
                    raffleStatus[0] = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    // Everything below, including the new-install record, happens only while the
                    // raffle status is true.
                    if (raffleStatus[0]) {
                        promotionEndDateView = findViewById(R.id.promotion_end_date);
                        // arrayUnion keeps the uid from being added twice, and clearing newUser
                        // stops this start from repeating the update.
                        if(newUser == true) {
                            db.collection("Raffle").document("Raffle Participants").update("New Install Participant", FieldValue.arrayUnion(loggedStudent.getUid()));
                            newUser = false;
                        }
                        final ConstraintLayout sidePromotionLayout = findViewById(R.id.raffle_home_partition_layout);
                        final TextView sidePromptTextView = findViewById(R.id.promotion_prompt);
                        final ImageView sideImageView = findViewById(R.id.raffle_partition_image);

                        Home.super.setIsRaffle(true);
                        sidePromotionLayout.setVisibility(View.VISIBLE);
                        // The end date is also read once, and its view is shown only after this
                        // read succeeds.
                        firebaseDatabase.getReference().child("Raffle Dates").child("endDate")
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange( DataSnapshot dataSnapshot) {
                                        String dateString = "Until: " + dataSnapshot.getValue(String.class);
                                        promotionEndDateView.setText(dateString);
                                        promotionEndDateView.setVisibility(View.VISIBLE);
                                    }

                                    // If the end-date read is cancelled, the date view keeps
                                    // whatever its layout gives it.
                                    @Override
                                    public void onCancelled( DatabaseError databaseError) {
                                    }
                                });

                        //getting data from remote config
                        sidePromptTextView.setText(mFirebaseRemoteConfig.getString(RAFFLE_SIDEBAR_TITLE_KEY));
                        // we are using picasso to parce the pictures for us , 1 line of code
                        // load the pictures based on what typ eof picture is in remoteConfig
                        if(mFirebaseRemoteConfig.getString(RAFFLE_CLICK_IMAGE).equals("drawable")){
                            Picasso.with(Home.this).load(R.drawable.raffle_default_icon).into(sideImageView);
                        }else {
                            Picasso.with(Home.this).load(mFirebaseRemoteConfig.getString(RAFFLE_CLICK_IMAGE)).into(sideImageView);

                        }
                        //load a new activity by clicking the image / text
                        //if the user does not have internet connection he/she get the reload screen
                        sidePromotionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With no connection, the reload screen opens instead of the
                                // invite screen, with the same "Search" extra the search button
                                // uses.
                                if (!DetectConnection.checkInternetConnection(Home.this)) {
                                    Intent goToInternet = new Intent(Home.this, ReloadActivity.class);
                                    goToInternet.putExtra("activityName", "Search");
                                    startActivity(goToInternet);
                                } else {
                                    Intent intent = new Intent(Home.this, AppInviteActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        // This title matches the prompt above. Guests never get here, because the
                        // whole raffle block needs a signed-in student.
                        navigationView.getMenu().getItem(INVITE_ITEM).setTitle(mFirebaseRemoteConfig.getString(RAFFLE_SIDEBAR_TITLE_KEY));
                    } else {
                        // The inactive branch and a cancelled read both restore the default title,
                        // so a raffle title set on an earlier start does not linger.
                        navigationView.getMenu().getItem(INVITE_ITEM).setTitle("Invite Friends");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    navigationView.getMenu().getItem(INVITE_ITEM).setTitle("Invite Friends");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the Users node listener would keep this screen alive
        if (uIdListener != null) {
            // uIdListener is set only when a student was signed in during onCreate, so for a guest
            // no listener is removed.
            uIdRef.removeEventListener(uIdListener);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Drawer selections are handed to onMenuItemClick, and its result is returned as this
        // callback's result.
        return onMenuItemClick(menuItem);
    }
}
