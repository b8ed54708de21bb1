/*
 * Shows portal services found in an Algolia index as a searchable list, where each row's star adds
 * or removes that service from the user's favorites. Favorites are one string of IDs, each
 * followed by ", ". For a signed-in user it is stored in the Firebase Realtime Database under
 * their UID; for a guest it is stored in default SharedPreferences under "favServIds". onCreate
 * loads that string, builds the list as a header view followed by PortalAdapter rows, and prepares
 * the query. onCreateOptionsMenu creates the SearchView and runs the first search, which must come
 * after because search reads the view's text. favString and favServicesIDs are shared by the
 * database listener, the star click handler and every row drawn, so a toggle shows up in rows
 * drawn afterwards.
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
import android.text.Html;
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

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectorySearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalApp;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalSearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;
import glance.mc.yonydeveloper.android_intern_app.Fonts.SearchTextView;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class FavServicesActivity extends AppBaseActivity {
    private Query portalQuery;
    private ListView directoryListView;
    private View portalHeader;
    private SearchView searchView;
    private PortalSearchResultsJsonParser portalParser = new PortalSearchResultsJsonParser();
    private Index indexPortal;
    private Client client;
    private PortalAdapter portalAdapter;
    private ListView portalListView;
    private DirectorySearchResultsJsonParser resultsParser = new DirectorySearchResultsJsonParser();
    private MergeAdapter mergeAdapter = new MergeAdapter();
    /**
     * lastRequestedPage, lastDisplayedPage and endReached are reset on every search; only the
     * first page of 10 hits is ever requested.
     */
    private int lastRequestedPage;
    /**
     * lastSearchedSeqNo counts searches sent and lastDisplayedSeqNo marks the newest one shown;
     * search compares them so an older reply never overwrites a newer one.
     */
    private int lastSearchedSeqNo;
    private int lastDisplayedSeqNo;
    private int lastDisplayedPage;
    private boolean endReached;
    private static Typeface searchFont;
    private static Typeface searchFontItalic;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseDatabase firebaseDatabase;
    private FirebaseUser loggedStudent;
    /**
     * Holds IDs in the form "a1, b2, ", so appending a favorite is plain concatenation of the ID
     * and ", ".
     */
    private String favString;
    /**
     * Null until the first database answer for a signed-in user; the rows and the click handler
     * check for that before scanning it.
     */
    private String[] favServicesIDs;
    private DatabaseReference servicesRef;
    private boolean isFav = false;
    private String updatedFavString;
    private Bitmap bm;

    public static Typeface getSearchFont() {
        return searchFont;
    }

    public static Typeface getSearchFontItalic() {
        return searchFontItalic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_directory_search);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loggedStudent = FirebaseAuth.getInstance().getCurrentUser();
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedPref.edit();
        if (loggedStudent != null) {
            firebaseDatabase = FirebaseDatabase.getInstance();
            // Each user has their own favorites node, keyed by the Firebase UID.
            servicesRef = firebaseDatabase.getReference("Users/" + loggedStudent.getUid() + "/Favorites/Services");
            // The listener fires once with the current value and again after every change,
            // including this activity's own writes, so favServicesIDs follows the database.
            servicesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    favString = dataSnapshot.getValue(String.class);
                    // no favorites stored yet
                    if (favString == null) {
                        favString = "";
                    }
                    // split drops trailing empty strings, so "a1, b2, " gives ["a1", "b2"], while
                    // "" gives one empty string that matches no real ID.
                    favServicesIDs = favString.split(", ");
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } else {
            // Guests read the same format from preferences once here; the click handler reads it
            // again before each toggle.
            favString = sharedPref.getString("favServIds", "");
            favServicesIDs = favString.split(", ");
        }
        // Stored in static fields so the static getters can hand them out; they stay null until an
        // instance has run onCreate.
        searchFont = Typeface.createFromAsset(getAssets(), "fonts/ScalaSansOT.otf");
        searchFontItalic = Typeface.createFromAsset(getAssets(), "fonts/ScalaSansOT Ita.otf");

        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        portalListView = findViewById(R.id.listview_portal);
        portalListView = findViewById(R.id.listview_portal);

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header sits at list position 0 and the adapter rows follow it, so list positions are
        // one ahead of adapter positions.
        portalHeader = inflater.inflate(R.layout.home_list_header, null);
        mergeAdapter.addView(portalHeader);
        portalAdapter = new PortalAdapter(this, R.layout.home_portal_lookup);
        mergeAdapter.addAdapter(portalAdapter);
        portalListView.setAdapter(mergeAdapter);
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        indexPortal = client.initIndex("portal_app_services");
        portalQuery = new Query();
        // Only the first page is fetched, so at most 10 services are listed for any query.
        portalQuery.setHitsPerPage(10);

        // Limits each hit to the fields the rows show or need when a favorite is toggled.
        portalQuery.setAttributesToRetrieve("Description", "Title", "URL for App", "Icon URL", "Department Owner");

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


    }

    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, FavServicesActivity.class.getSimpleName(), "Favorites");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        // Fills the list as soon as the search view exists; calling search before searchView is
        // assigned would fail on a null view.
        search("");
        final SearchTextView pDescription = findViewById(R.id.dName);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke sends a new request, and search reads the text from searchView,
                // so each request carries the current text.
                search("");
                return true;
            }
        });

        // Returning false lets the list still scroll and handle taps after focus leaves the search
        // box.
        portalListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView.clearFocus();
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
        // Each call takes a higher number; the reply handler captures it to know which request it
        // answers.
        final int currentSearchSeqNo = ++lastSearchedSeqNo;
        // The query text is read from the search view rather than from str.
        portalQuery.setQuery(searchView.getQuery().toString());
        lastRequestedPage = 0;
        lastDisplayedPage = -1;
        endReached = false;
        indexPortal.searchAsync(portalQuery, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException e) {
                // On an error or an empty reply the list is left as it was.
                if (content == null || e != null) return;
                // Replies can come back out of order: if request 3 is shown and request 2 then
                // arrives, 2 <= 3 and it is ignored.
                if (currentSearchSeqNo <= lastDisplayedSeqNo) return;
                lastDisplayedSeqNo = currentSearchSeqNo;
                List<Results<PortalApp>> serviceRes = portalParser.parseResults(content);
                // A query with no hits empties the list rather than keeping old rows.
                if (serviceRes.isEmpty()) {
                    endReached = true;
                    portalAdapter.clear();
                    portalAdapter.notifyDataSetChanged();
                } else {


                    // Replaces rather than appends, since each search starts over from the first
                    // page.
                    portalAdapter.clear();
                    portalAdapter.addAll(serviceRes);

                    portalAdapter.notifyDataSetChanged();
                    portalHeader.setVisibility(View.VISIBLE);
                }
                portalListView.smoothScrollToPosition(0);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Exact, case-sensitive match against each entry in turn; favId must not be null, which the
     * callers check.
     */
    public boolean isFav(String id, String[] favId) {
        for (String f : favId) {
            if (f.contentEquals(id))
                return true;
        }

        return false;
    }

    //Portal Adapter
    public class PortalAdapter extends ArrayAdapter<Results<PortalApp>> {
        /**
         * The editor writes the guest favorites under the same "favServIds" key that onCreate and
         * the click handler read.
         */
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FavServicesActivity.this);
        SharedPreferences.Editor editor = preferences.edit();

        public PortalAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is, so everything set below must be reset for the
            // new item.
            ViewGroup view = (ViewGroup) convertView;
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = (ViewGroup) inflater.inflate(R.layout.home_portal_lookup, null);
            }
            final ImageView pIcon = view.findViewById(R.id.imageview_portal);
            final SearchTextView pDescription = view.findViewById(R.id.pDescription);
            final SearchTextView pOwner = view.findViewById(R.id.pTitle);
            final ImageButton favstar = view.findViewById(R.id.favstar);
            favstar.setVisibility(View.VISIBLE);
            view.findViewById(R.id.favstar_word).setVisibility(View.VISIBLE);
            // Cleared first because a reused row may still be tinted green from the item it showed
            // before.
            favstar.setColorFilter(Color.TRANSPARENT);
            final Results<PortalApp> result = portalAdapter.getItem(position);
            if (favServicesIDs != null && (isFav(result.getResult().getObjectId(), favServicesIDs)))
                favstar.setColorFilter(getColor(R.color.greenish));
            // Picasso loads the icon in the background, so the check after it sees whatever the
            // view held right then, which may be a recycled icon or one already in Picasso's
            // cache.
            Picasso.with(FavServicesActivity.this).load(result.getResult().getIconURL()).into(pIcon);
            if (pIcon.getDrawable() == null)
                pIcon.setImageResource(R.drawable.portal_image);
            // The title is parsed as HTML, so markup in it is rendered instead of shown as text.
            pOwner.setText(Html.fromHtml(result.getResult().getTitle()));
            pDescription.setText(result.getResult().getDescription());

            favstar.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Guests re-read preferences on each click.
                                               if (loggedStudent == null) {
                                                   favString = preferences.getString("favServIds", "");
                                                   favServicesIDs = favString.split(", ");

                                               }
                                               // before the first database answer nothing is known
                                               // to be a favorite yet
                                               isFav = favServicesIDs != null && isFav(result.getResult().getObjectId(), favServicesIDs);

                                               // Removing: FavoritesActivity.removeFav gives the
                                               // string without this ID, and it becomes favString
                                               // at once so a later click in this session starts
                                               // from it.
                                               if (isFav) {
                                                   updatedFavString = FavoritesActivity.removeFav(favString, result.getResult().getObjectId());
                                                   favString =updatedFavString;
                                                   if (loggedStudent != null) {
                                                       // Writing the whole string back fires the value
                                                       // listener, which rebuilds favServicesIDs for rows
                                                       // drawn later.
                                                       servicesRef.setValue(updatedFavString);
                                                       favstar.setColorFilter(Color.TRANSPARENT);
                                                   } else {
                                                       editor.putString("favServIds", updatedFavString);
                                                       editor.apply();
                                                       favServicesIDs = updatedFavString.split(", "); // rows drawn later see the change
                                                       favstar.setColorFilter(Color.TRANSPARENT);
                                                   }
                                               } else {
                                                   if (loggedStudent != null) {
                                                       // Adding runs a transaction, so if the stored value
                                                       // changed in the meantime, doTransaction runs again
                                                       // on the new value and that write is not lost.
                                                       servicesRef.runTransaction(new Transaction.Handler() {
                                                           @Override
                                                           public Transaction.Result doTransaction(MutableData mutableData) {
                                                               String favdepatmentIds = mutableData.getValue(String.class);
                                                               if (favdepatmentIds == null) {
                                                                   mutableData.setValue(result.getResult().getObjectId() + ", ");

                                                               } else {
                                                                   // Appends to the stored value: "a1, " with ID "b2"
                                                                   // becomes "a1, b2, ".
                                                                   mutableData.setValue(favdepatmentIds + result.getResult().getObjectId() + ", ");

                                                               }
                                                               return Transaction.success(mutableData);
                                                           }

                                                           @Override
                                                           public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                                               // The star turns green once the transaction
                                                               // finishes; the tint is set here rather than before
                                                               // it runs.
                                                               favstar.setColorFilter(getColor(R.color.greenish));

                                                           }
                                                       });
                                                   } else {
                                                       // Guests append to the string currently in
                                                       // preferences, not to favString, so earlier toggles
                                                       // in this session are kept.
                                                       String favInfo = preferences.getString("favServIds", "");
                                                       if (favInfo == null) {
                                                           editor.putString("favServIds", result.getResult().getObjectId() + ",");
                                                           editor.apply();

                                                       } else {
                                                           editor.putString("favServIds", favInfo + result.getResult().getObjectId() + ", ");
                                                           editor.apply();
                                                       }
                                                       favServicesIDs = preferences.getString("favServIds", "").split(", "); // rows drawn later see the change
                                                       favstar.setColorFilter(getColor(R.color.greenish));
                                                   }
                                               }
                                           }
                                       }
            );
            // Tapping anywhere on the row toggles the favorite just like tapping the star.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    favstar.performClick();

                }
            });
            return view;
        }

        @Override
        public void addAll(Collection<? extends Results<PortalApp>> collection) {
            // Before Honeycomb ArrayAdapter has no addAll, so items are added one at a time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.addAll(collection);
            } else {
                for (Results<PortalApp> item : collection) {
                    add(item);
                }
            }
        }
    }

}
