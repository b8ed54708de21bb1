package glance.mc.yonydeveloper.android_intern_app.Favorites;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectoryPerson;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectorySearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalApp;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalSearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.DetectConnection;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesActivity extends AppCompatActivity {

    private RecyclerView.Adapter mAdapter, mServicesAdapter;
    private RecyclerView.LayoutManager mLayoutManager, mServicesLayoutManager;
    private RecyclerView mRecyclerView, mServicesRecyclerView;
    private DatabaseReference employeeRef, servicesRef;
    private FirebaseDatabase firebaseDatabase;
    private ItemTouchHelper.SimpleCallback simpleItemTouchCallback, servicesItemTouchCallback;
    private ValueEventListener employeeListener, servicesListener;
    private FirebaseUser loggedStudent;
    private Client client;
    private Index indexEmployee;
    private Index indexServices;
    private List<Results<DirectoryPerson>> results;
    private List<Results<PortalApp>> servicesResults;
    private String favString, favServiceString;
    private String [] favEmployeeIDs, favServicesIDs;
    private boolean isFav, isFavService;
    private int position, servicesPosition;
    private DirectorySearchResultsJsonParser employeeResultsParser = new DirectorySearchResultsJsonParser();
    private PortalSearchResultsJsonParser portalServicesParser = new PortalSearchResultsJsonParser();
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the layout for FavoritesActivity
        setContentView(R.layout.fav_layout);

        // Obtain the FirebaseAnalytics instance
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialization for employees RecyclerView
        mRecyclerView = findViewById(R.id.recycler_view);
        // Favorite employees scroll in a single horizontal row.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Initialization for services RecyclerView
        mServicesLayoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        mServicesRecyclerView = findViewById(R.id.recycler_services);
        mServicesRecyclerView.setLayoutManager(mServicesLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Send screen data to Firebase
        mFirebaseAnalytics.setCurrentScreen(this, FavoritesActivity.class.getSimpleName(),
                "Favorites");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Get an instance of SharedPreferences and an edit object
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This editor is captured by both swipe callbacks and is only used when no user is signed
        // in.
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Get the currently signed-in user
        loggedStudent = FirebaseAuth.getInstance().getCurrentUser();

        // Initialize the search for employees (directory) and portal services (portalapp)
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        indexEmployee = client.initIndex("dev_MC_Employees");
        indexServices = client.initIndex("portal_app_services");

        // Check if there's a user currently signed-in
        if (loggedStudent != null) {

            // Get a Firebase database instance and set a reference for user's favorite employees and services
            firebaseDatabase = FirebaseDatabase.getInstance();
            // The path is keyed by the user's uid, so each signed-in user reads and writes only
            // their own favorites node.
            employeeRef = firebaseDatabase.getReference("Users/" + loggedStudent.getUid()
                    + "/Favorites/Employees");
            servicesRef = firebaseDatabase.getReference("Users/" + loggedStudent.getUid()
                    + "/Favorites/Services");

            // Check if device is connected to the Internet
            if (!DetectConnection.checkInternetConnection(this)) {

                // With no connection, both lists get an adapter built from an empty JSON object
                // instead of Algolia data.
                JSONObject json = new JSONObject();
                mAdapter = new FavEmployeeAdapter(json, FavoritesActivity.this);
                mRecyclerView.setAdapter(mAdapter);

                mServicesAdapter = new FavServicesAdapter(json, FavoritesActivity.this);
                mServicesRecyclerView.setAdapter(mServicesAdapter);

            } else {

                // Stores all the keys in FireBase database for user's favorite employees in favString as a String
                // Convert favString to array via regular expressions
                employeeListener = employeeRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The favorites node is read as a plain String, not as a list of children.
                        favString = dataSnapshot.getValue(String.class);
                        // A missing node reads as null, so it is turned into an empty string
                        // before split is called on it.
                        if (favString == null) {
                            favString = "";
                        }
                        // The stored value is one string of IDs, each followed by ", ", so "a, b,
                        // " splits to {"a", "b"}; String.split drops the trailing empty piece.
                        favEmployeeIDs = favString.split(", ");

                        // Get a list of employees and their data from the directory index in Algolia
                        indexEmployee.getObjectsAsync(Arrays.asList(favEmployeeIDs), new CompletionHandler() {
                            @Override
                            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                                // results must stay in the same order as the adapter rows, because
                                // onSwiped looks up the swiped item by adapter position. A failed
                                // lookup hands the adapter null; offline it then shows its cached list.
                                results = employeeResultsParser.parseResults(e == null ? jsonObject : cached("FavEmployee"));

                                // Specify an adapter
                                mAdapter = new FavEmployeeAdapter(jsonObject, FavoritesActivity.this);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Stores all the keys in FireBase database for user's favorite services in favServiceString as a String
                // Convert favServiceString to array via regular expressions
                servicesListener = servicesRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Same format as the employee favorites: "a, b, " splits to {"a", "b"},
                        // and null becomes an empty string first.
                        favServiceString = dataSnapshot.getValue(String.class);
                        if (favServiceString == null) {
                            favServiceString = "";
                        }
                        favServicesIDs = favServiceString.split(", ");

                        // Get a list of services and their data from the portal services index in Algolia
                        indexServices.getObjectsAsync(Arrays.asList(favServicesIDs), new CompletionHandler() {
                            @Override
                            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                                // servicesResults must match the row order of the services adapter,
                                // because the swipe handler indexes it by adapter position.
                                servicesResults = portalServicesParser.parseResults(e == null ? jsonObject : cached("FavService"));

                                // Specify an adapter
                                mServicesAdapter = new FavServicesAdapter(jsonObject, FavoritesActivity.this);
                                mServicesRecyclerView.setAdapter(mServicesAdapter);
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

        } else {

            // With no signed-in user, favorites come from SharedPreferences under "favEmpIds" and
            // "favServIds" instead of Firebase.
            runEmployeeAdapter();
            runServicesAdapter();
        }


        // initialize ItemTouchHelper with the mItemTouchCallback for employees RecyclerView
        simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Dragging is off: the drag flags are 0 and every move is refused.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                position = viewHolder.getAdapterPosition();

                // Check if the selected employee is among the user's favorites
                isFav = isFav(results.get(position).getResult().getObjectId(), favEmployeeIDs);

                if (isFav) {

                    if (loggedStudent != null) {

                        // If it is a favorite then remove it from the database
                        favString = removeFav(favString, results.get(position).getResult().getObjectId());
                        // Writing the new string fires the value listener above, which reloads the
                        // list from Algolia.
                        employeeRef.setValue(favString);

                    } else {

                        // If it is a favorite then remove it from the stored favorites
                        favString = removeFav(favString, results.get(position).getResult().getObjectId());

                        // Commit the user's favorite employees to SharedPreferences and display them
                        editor.putString("favEmpIds", favString);
                        editor.apply();

                        runEmployeeAdapter();
                    }
                }

                // Notify adapter favorite employees changed
                mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount());
                mAdapter.notifyItemRemoved(position);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The footer row is not swipeable
                if (viewHolder.getItemViewType() == FavEmployeeAdapter.TYPE_FOOTER) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        // Attach ItemTouchHelper to employees RecyclerView
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);


        // initialize ItemTouchHelper with the mItemTouchCallback for services RecyclerView
        servicesItemTouchCallback = new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                servicesPosition = viewHolder.getAdapterPosition();

                // Check if the selected service is among the user's favorites
                isFavService = isFav(servicesResults.get(servicesPosition).getResult().getObjectId(), favServicesIDs);

                if (isFavService) {

                    if (loggedStudent != null) {

                        // If it is a favorite then remove it from the database
                        favServiceString = removeFav(favServiceString, servicesResults.get(servicesPosition).getResult().getObjectId());
                        servicesRef.setValue(favServiceString);

                    } else {

                        // If it is a favorite then remove it from the stored favorites
                        favServiceString = removeFav(favServiceString, servicesResults.get(servicesPosition).getResult().getObjectId());

                        // Commit the user's favorite services to SharedPreferences and display them
                        editor.putString("favServIds", favServiceString);
                        editor.apply();

                        runServicesAdapter();
                    }
                }

                // Notify adapter favorite services changed
                mServicesAdapter.notifyItemRemoved(servicesPosition);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The footer row is not swipeable
                if (viewHolder.getItemViewType() == FavServicesAdapter.TYPE_FOOTER) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        // Attach ItemTouchHelper to services RecyclerView
        ItemTouchHelper servicesItemTouchHelper = new ItemTouchHelper(servicesItemTouchCallback);
        servicesItemTouchHelper.attachToRecyclerView(mServicesRecyclerView);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart adds the database listeners again
        if (employeeListener != null) {
            employeeRef.removeEventListener(employeeListener);
            servicesRef.removeEventListener(servicesListener);
        }
    }

    // Checks if a particular item is a favorite
    public boolean isFav(String key, String[] favIDs) {

        // The match is exact and case-sensitive; an empty array always returns false.
        for (String id : favIDs) {
            if (id.contentEquals(key)) {
                return true;
            }
        }
        return false;
    }

    // favIDs ("12, 34, ") without key: dropping 12 leaves "34, ", and dropping 2 from "12, 2, "
    // leaves "12, " (IDs that end in key stay whole)
    static String removeFav(String favIDs, String key) {
        return (", " + favIDs).replace(", " + key + ", ", ", ").substring(2);
    }

    public void runEmployeeAdapter() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the same "favEmpIds" key the swipe handler writes; a missing key gives an empty
        // string.
        favString = sharedPreferences.getString("favEmpIds", "");
        favEmployeeIDs = favString.split(", ");

        // Get a list of employees and their data from the directory index in Algolia
        indexEmployee.getObjectsAsync(Arrays.asList(favEmployeeIDs), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                // Re-parses so that results matches the adapter built just below (offline, after a
                // failed lookup, that is its cached list).
                results = employeeResultsParser.parseResults(e == null ? jsonObject : cached("FavEmployee"));

                // Specify an adapter
                mAdapter = new FavEmployeeAdapter(jsonObject, FavoritesActivity.this);
                mRecyclerView.setAdapter(mAdapter);
            }
        });
    }

    public void runServicesAdapter() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the same "favServIds" key the services swipe handler writes; a missing key gives
        // an empty string.
        favServiceString = sharedPreferences.getString("favServIds", "");
        favServicesIDs = favServiceString.split(", ");

        // Get a list of services and their data from the portal services index in Algolia
        indexServices.getObjectsAsync(Arrays.asList(favServicesIDs), new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {

                servicesResults = portalServicesParser.parseResults(e == null ? jsonObject : cached("FavService"));

                // Specify an adapter
                mServicesAdapter = new FavServicesAdapter(jsonObject, FavoritesActivity.this);
                mServicesRecyclerView.setAdapter(mServicesAdapter);
            }
        });
    }

    // The list the adapters last cached under key, or null when there is none
    private JSONObject cached(String key) {
        try {
            return new JSONObject(PreferenceManager.getDefaultSharedPreferences(this).getString(key, ""));
        } catch (JSONException e) {
            return null;
        }
    }
}
