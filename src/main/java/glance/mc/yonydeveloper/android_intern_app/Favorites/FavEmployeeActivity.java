/*
 * Lets the user search the employee directory and mark or unmark employees as favorites. onCreate
 * loads the current favorite IDs from one of two places: the signed-in user's Firebase node, which
 * a value listener keeps current, or, when no one is signed in, the "favEmpIds" shared preference.
 * It also sets up a list with a header above the directory rows. Once onCreateOptionsMenu creates
 * the search box, every text change runs an Algolia query, and each reply replaces the rows. Each
 * row's star reads favEmployeeIDs to pick its color, and a tap on it rewrites the ID string in the
 * same store it was read from.
 */
package glance.mc.yonydeveloper.android_intern_app.Favorites;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.commonsware.cwac.merge.MergeAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectoryPerson;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectorySearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalSearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;
import glance.mc.yonydeveloper.android_intern_app.Fonts.SearchTextView;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class FavEmployeeActivity extends AppBaseActivity {

    private Toolbar toolbar;
    private ListView portalListView;
    private DirectoryAdapter directoryListAdapter;
    private MergeAdapter mergeAdapter = new MergeAdapter();
    private ListView directoryListView;
    private Client client;
    private Index indexEmployee;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference employeeRef;
    /**
     * Counts search requests; each search takes the next number so replies can be matched to the
     * order they were sent in.
     */
    private int lastSearchedSeqNo;
    private int lastRequestedPage;
    private int lastDisplayedPage;
    /**
     * Number of the newest search whose reply was shown; replies numbered at or below it are
     * dropped.
     */
    private int lastDisplayedSeqNo;
    /**
     * Set when a reply has no hits; reset to false at the start of each search.
     */
    private boolean endReached;
    private DirectorySearchResultsJsonParser resultsParser = new
            DirectorySearchResultsJsonParser();
    private PortalSearchResultsJsonParser portalParser = new PortalSearchResultsJsonParser();
    private static final int HITS_PER_PAGE = 10;
    private static Typeface searchFontItalic;
    private static Typeface searchFont;
    private ViewGroup cell;
    private View employeeHeader;
    private View employee_display;
    private ImageView picture;

    private SearchView searchView;

    private SearchManager searchManager;
    private DrawerLayout drawer;
    private Context context;
    private FirebaseUser loggedStudent;
    private Bitmap bm;
    private Query query;
    /**
     * Favorite IDs split from favString on ", ", e.g. "a1, b2, " gives {"a1", "b2"} because split
     * drops trailing empty strings; null until the signed-in user's first database answer.
     */
    private String[] favEmployeeIDs;
    /**
     * Favorite IDs joined as one string, each followed by ", ", as stored in Firebase or under
     * "favEmpIds".
     */
    private String favString;
    private String favStringOn;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Boolean isChanged = false;
    /**
     * Result of the favorite check made on the last star tap.
     */
    private boolean isFav = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_directory_search);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();



        // With a signed-in user the favorites live in the database; otherwise they live in shared
        // preferences.
        loggedStudent = FirebaseAuth.getInstance().getCurrentUser();
        if (loggedStudent != null) {
            firebaseDatabase = FirebaseDatabase.getInstance();
            // The user's favorites are one string under Users/<uid>/Favorites/Employees.
            employeeRef = firebaseDatabase.getReference("Users/" + loggedStudent.getUid() + "/Favorites/Employees");
            // The listener fires with the current value and again on each change, including this
            // activity's own writes, so favEmployeeIDs stays in step with the database.
            employeeRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    favString = dataSnapshot.getValue(String.class);
                    // the node is absent until the first favorite is stored
                    if (favString == null)
                        favString = "";
                    // A stored "a1, b2, " gives {"a1", "b2"}; an empty string gives {""}, which
                    // matches no real ID.
                    favEmployeeIDs = favString.split(", ");

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        else{
            // Without a user the IDs are read once here; the star handler rereads them before each
            // change.
            favString = sharedPref.getString("favEmpIds", "");
            favEmployeeIDs = favString.split(", ");
        }



        // The fonts are static so the adapter's rows can use them; the italic one is set on each
        // title.
        searchFont = Typeface.createFromAsset(getAssets(), "fonts/ScalaSansOT.otf");
        searchFontItalic = Typeface.createFromAsset(getAssets(), "fonts/ScalaSansOT Ita.otf");

        portalListView = findViewById(R.id.listview_portal);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so it can be handed to the merge adapter as a header view.
        employeeHeader = layoutInflater.inflate(R.layout.home_list_header2, null);
        employee_display = findViewById(R.id.employee_layout);

        // The header is added before the directory adapter, which makes it the list's first row.
        mergeAdapter.addView(employeeHeader);
        directoryListAdapter = new DirectoryAdapter(this, R.layout.home_directory_lookup);
        mergeAdapter.addAdapter(directoryListAdapter);
        portalListView.setAdapter(mergeAdapter);

        // Client for the employee index that search() queries; each query returns at most
        // HITS_PER_PAGE hits.
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        indexEmployee = client.initIndex("dev_MC_Employees");
        query = new Query();
        query.setHitsPerPage(HITS_PER_PAGE);


        // Only the search view is shown in the toolbar, with no title and no up arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Analytics each time it comes to the front.
        mFirebaseAnalytics.setCurrentScreen(this, FavEmployeeActivity.class.getSimpleName(), "Favorites");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchViewItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchViewItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // search() reads searchView, so the first search, with an empty box, can only run once the
        // view exists here.
        search("");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so SearchView does not launch its
                // own search intent; results already follow each keystroke.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // search() takes its text from searchView, not from its argument, so each change
                // reruns the query with the current text.
                search("");
                return true;
            }
        });

        portalListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView.clearFocus();
                // Returning false lets the list still scroll and handle the touch after focus
                // leaves the search box.
                return false;
            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void search(String str) {
        // Example: searches 1 and 2 are sent and 2's reply comes first. It is shown and
        // lastDisplayedSeqNo becomes 2, so 1's later reply fails the check below and is dropped.
        final int currentSearchSeqNo = ++lastSearchedSeqNo;
        query.setQuery(searchView.getQuery().toString());
        // A new query starts from the first page, with nothing shown and more pages assumed.
        lastRequestedPage = 0;
        lastDisplayedPage = -1;
        endReached = false;
        indexEmployee.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject jsonObject, AlgoliaException e) {
                // A failed request leaves the current rows in place.
                if (jsonObject == null || e != null)
                    return;
                else if (currentSearchSeqNo <= lastDisplayedSeqNo)
                    return;
                else {
                    lastDisplayedSeqNo = currentSearchSeqNo;
                    List<Results<DirectoryPerson>> parsedResults = resultsParser.parseResults(jsonObject);
                    // With no hits the list is emptied and endReached marks that there is nothing
                    // further.
                    if (parsedResults.isEmpty()) {
                        endReached = true;
                        directoryListAdapter.clear();
                        directoryListAdapter.notifyDataSetChanged();
                    } else {
                        directoryListAdapter.clear();
                        directoryListAdapter.addAll(parsedResults);
                        directoryListAdapter.notifyDataSetChanged();
                        // The header becomes visible only once some result is shown.
                        employeeHeader.setVisibility(View.VISIBLE);

                    }
                    // Each new result set is shown from the top.
                    portalListView.smoothScrollToPosition(0);
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Exact string match against each ID; an empty array, or an ID absent from it, gives false.
     */
    public boolean isFav(String ID, String[] emplIDs) {
        for (String e : emplIDs) {
            if (e.contentEquals(ID))
                return true;
        }
        return false;
    }

    /**
     * Rows for the search results. It holds its own handle on the default preferences so the star
     * handler can read and write "favEmpIds".
     */
    private class DirectoryAdapter extends ArrayAdapter<Results<DirectoryPerson>> {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;

        public DirectoryAdapter(Context context, int resource) {
            super(context, resource);
            sharedPref = PreferenceManager.getDefaultSharedPreferences(FavEmployeeActivity.this);
            editor = sharedPref.edit();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the list passes one; otherwise it inflates a new one.
            cell = (ViewGroup) convertView;
            if (cell == null)
                cell = (ViewGroup) getLayoutInflater().inflate(R.layout.home_directory_lookup, null);

            picture = cell.findViewById(R.id.imageview_picture);
            final ImageButton favstar = cell.findViewById(R.id.favstar);
            SearchTextView nameView = cell.findViewById(R.id.dName);
            SearchTextView titleView = cell.findViewById(R.id.dTitle);
            titleView.setTypeface(searchFontItalic);
            SearchTextView departmentView = cell.findViewById(R.id.department);
            favstar.setVisibility(View.VISIBLE);
            cell.findViewById(R.id.favstar_word).setVisibility(View.VISIBLE);
            // The star is reset before the check because a reused row may still be colored from
            // the employee it showed before.
            favstar.setColorFilter(Color.TRANSPARENT);
            final Results<DirectoryPerson> result = getItem(position);
            // favEmployeeIDs is null until the first database answer arrives; until then no star
            // is colored.
            if (favEmployeeIDs != null && isFav(result.getResult().getObjectId(), favEmployeeIDs)) {
                favstar.setColorFilter(getColor(R.color.greenish));
            }
            // Picasso loads in the background; if the view holds no image right after the call,
            // the default picture is shown meanwhile.
            Picasso.with(FavEmployeeActivity.this).load(result.getResult().getImgUrl()).into(picture);
            if (picture.getDrawable() == null)
                picture.setImageResource(R.drawable.profile_default_image);
            nameView.setText(result.getResult().getName());
            titleView.setText(result.getResult().getTitle());
            departmentView.setText(result.getResult().getDepartment());
            favstar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Without a user the preference is reread on each tap, so a change made
                    // elsewhere is seen before toggling.
                    if(loggedStudent == null){
                        favString = sharedPref.getString("favEmpIds", "");
                        favEmployeeIDs = favString.split(", ");
                    }
                    // before the first database answer nothing is known to be a favorite yet
                    isFav = favEmployeeIDs != null && isFav(result.getResult().getObjectId(),favEmployeeIDs);
                    if (isFav) { //if the employee is already favorited, unfavorite it
                        // The string returned by FavoritesActivity.removeFav replaces favString
                        // and is then written back.
                        favString = FavoritesActivity.removeFav(favString, result.getResult().getObjectId());
                        if (loggedStudent != null) {
                            // The value listener then rebuilds favEmployeeIDs from the new value.
                            employeeRef.setValue(favString);
                            favstar.setColorFilter(Color.TRANSPARENT);
                        }
                        else{
                            editor.putString("favEmpIds", favString);
                            editor.apply();
                            favEmployeeIDs = favString.split(", "); // rows drawn later see the change
                            favstar.setColorFilter(Color.TRANSPARENT);
                        }
                    }
                    else { //if the employee is not favorited already, then favorite it
                        if (loggedStudent != null) {
                            // A transaction rereads the node and reruns doTransaction if the node
                            // changed meanwhile, so an ID added elsewhere at the same moment is
                            // kept. Example: a stored "a1, " plus ID b2 gives "a1, b2, "; an empty
                            // node gives "b2, ".
                            employeeRef.runTransaction(new Transaction.Handler() {
                                @Override
                                public Transaction.Result doTransaction(MutableData mutableData) {
                                    String newFavString = mutableData.getValue(String.class);
                                    if (newFavString == null) {
                                        mutableData.setValue(result.getResult().getObjectId() + ", ");
                                    }
                                    else {
                                        mutableData.setValue(newFavString + result.getResult().getObjectId() + ", ");
                                    }
                                    return Transaction.success(mutableData);
                                }
                                @Override
                                public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                    // The star turns green when the transaction finishes.
                                    favstar.setColorFilter(getColor(R.color.greenish));
                                }
                            });
                        }
                        else{
                            // Appends the ID followed by ", " to the stored string, e.g. ""
                            // becomes "b2, ".
                            String string = sharedPref.getString("favEmpIds", "");
                            if(string == null) {
                                editor.putString("favEmpIds", result.getResult().getObjectId() + ",");
                                editor.apply();
                            }
                            else {
                                editor.putString("favEmpIds", string + result.getResult().getObjectId() + ", ");
                                editor.apply();
                            }
                            favEmployeeIDs = sharedPref.getString("favEmpIds", "").split(", "); // rows drawn later see the change
                            favstar.setColorFilter(getColor(R.color.greenish));
                        }
                    }
                }
            });

                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping anywhere on the row toggles the favorite the same way the star
                        // does.
                        favstar.performClick();
                    }
                });

            return cell;
        }

        @Override
        public void addAll(Collection<? extends Results<DirectoryPerson>> collection) {
            // ArrayAdapter.addAll exists from API 11 (Honeycomb); older versions add the items one
            // by one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                super.addAll(collection);
            else for (Results<DirectoryPerson> result : collection) add(result);
        }
    }

}
