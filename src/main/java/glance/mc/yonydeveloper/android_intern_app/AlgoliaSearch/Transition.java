/*
 * Shows one scrolling list that merges two search results, portal app entries and employee
 * directory entries, and refreshes both on every change to the search box text. search() sends one
 * async query to each of two indexes, and both queries share a sequence number so that stale
 * responses are dropped. Each callback replaces the contents of its ArrayAdapter, and the
 * MergeAdapter shows those rows under their own header views in portalListView. Tapping an
 * employee row slides in a detail panel filled from that row's record, with buttons to dial,
 * email, or open MapsActivity, and a back button slides the panel away. Tapping a portal row opens
 * its URL in a Custom Tab, or shows a toast when the URL is the text "null".
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.commonsware.cwac.merge.MergeAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectoryPerson;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectorySearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.MapsActivity;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalApp;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalSearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.Fonts.SearchTextView;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class Transition extends AppBaseActivity {

    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    private static final String LOG_TAG = "main activity";

    private Client client;
    /**
     * Each index is paired with its own query: indexEmployee runs employeeQuery and indexPortal
     * runs portalQuery. Both are set up in onCreate and reused by every search() call, which only
     * swaps in the new query text.
     */
    private Index indexEmployee, indexPortal;
    private Query employeeQuery, portalQuery;
    /**
     * Search callbacks use the sequence numbers to drop stale responses. Each search takes the
     * next number, and a response is skipped when its number is below lastDisplayedSeqNo (both
     * indices answer with the same number). The page counters and endReached are reset on every
     * search.
     */
    private int lastRequestedPage, lastDisplayedPage, lastSearchedSeqNo, lastDisplayedSeqNo;
    private boolean endReached;
    /**
     * These adapters are filled only by the search callbacks, which clear them first, so at any
     * time they hold the rows of one search response.
     */
    private DirectoryAdapter directoryListAdapter;
    private PortalAdapter portalAdapter;
    private ListView directoryListView;
    private ListView portalListView;
    /**
     * The parsers turn a raw JSON response into a list of Results wrappers, one per hit, for the
     * adapters.
     */
    private DirectorySearchResultsJsonParser resultsParser = new DirectorySearchResultsJsonParser();
    private PortalSearchResultsJsonParser portalParser = new PortalSearchResultsJsonParser();
    private Handler handler;
    /**
     * Written by every DirectoryAdapter.getView call. PortalAdapter.getView declares a local
     * variable of the same name instead, so it leaves this field alone.
     */
    private ViewGroup cell;

    private SearchView searchView;

    /**
     * Each query asks for at most 10 hits, which caps the rows of each section per response.
     */
    private static final int HITS_PER_PAGE = 10;
    private static final int LOAD_MORE_THRESHOLD = 5;


    private ImageLoader imageLoader;
    /**
     * Detail-panel text views. DirectoryAdapter.getView looks them up on the activity layout, not
     * on the row, and the row click handler fills them. The click handler also declares locals
     * named email and map. The email.setText call runs before the local email is declared, so it
     * still writes to this field.
     */
    private SearchTextView eName, eOffice, eNumber, eDept, email, map;
    private Context context;
    private Bitmap bm;

    /**
     * Static fonts are set in onCreate and read by the adapters and other classes through the
     * getters. They are null until the first onCreate runs.
     */
    private static Typeface searchFont;
    private static Typeface searchFontItalic;

    /**
     * Set to true when an employee's detail panel opens.
     */
    private Boolean isChanged;

    /**
     * The two headers are inflated detached and shown as rows of the MergeAdapter.
     * employee_display is the detail panel inside the activity layout.
     */
    private View portalHeader;
    private View employeeHeader;
    private View employee_display;

    private DisplayImageOptions displayImageOptions;

    private MergeAdapter mergeAdapter;

    CustomTabsClient mClient;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsSession mCustomTabsSession;

    //google maps
    GoogleMap mMap;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The Handler binds to the looper of the thread that constructs the activity. The MergeAdapter
     * is created here so that onCreate can append its parts.
     */
    public Transition() {
        mergeAdapter = new MergeAdapter();
        isChanged = false;
        handler = new Handler();

    }

    /**
     * Returns null until onCreate has loaded the font.
     */
    public static Typeface getSearchFont() {
        return searchFont;
    }

    public static Typeface getSearchFontItalic() {
        return searchFontItalic;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below. Otherwise
        // employee_display and portalListView would be null.
        setContentView(R.layout.home_activity_directory_search);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The fonts are reloaded from assets on every onCreate. A new activity instance therefore
        // replaces the static fonts for all readers.
        searchFont = Typeface.createFromAsset(getAssets(), "fonts/ScalaSansOT.otf");
        searchFontItalic = Typeface.createFromAsset(getAssets(), "fonts/ScalaSansOT Ita.otf");

        //FOR THE TRANSITION ANIMATION
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


        portalListView = findViewById(R.id.listview_portal);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The headers are inflated with a null parent because the MergeAdapter, not a layout,
        // places them in the list.
        portalHeader = inflater.inflate(R.layout.home_list_header, null);
        employeeHeader = inflater.inflate(R.layout.home_list_header2, null);
        employee_display = findViewById(R.id.employee_layout);


        // The call order fixes the row order: portalHeader, portal rows, employeeHeader, employee
        // rows. The adapters are kept in fields because the search callbacks and getView refer to
        // them.
        mergeAdapter.addView(portalHeader);
        // The adapters are assigned inside the addAdapter calls so that the fields and the merged
        // list refer to the same adapter instances.
        mergeAdapter.addAdapter(portalAdapter = new PortalAdapter(this, R.layout.home_portal_lookup));
        mergeAdapter.addView(employeeHeader);
        mergeAdapter.addAdapter(directoryListAdapter = new DirectoryAdapter(this, R.layout.home_directory_lookup));
        portalListView.setAdapter(mergeAdapter);


        // Init Algolia related variables
        client = new Client("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        // Index names pick the remote datasets: one for employees and one for portal services.
        indexEmployee = client.initIndex("dev_MC_Employees");
        employeeQuery = new Query();
        employeeQuery.setHitsPerPage(HITS_PER_PAGE);
        indexPortal = client.initIndex("portal_app_services");
        portalQuery = new Query();
        portalQuery.setHitsPerPage(HITS_PER_PAGE);
        // Only these attributes come back for portal hits, so the portal parser can read only
        // these fields.
        portalQuery.setAttributesToRetrieve("Description", "Title", "URL for App", "Icon URL", "Department Owner");

        //image setup
        displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).resetViewBeforeLoading(true).build();
        // ImageLoader.getInstance and init run on a background thread. The imageLoader field is
        // therefore set only once that thread has run, and the adapters' getView calls use it.
        new Thread(new Runnable() {
            public void run() {
                imageLoader = ImageLoader.getInstance();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Transition.this).memoryCacheSize(1024 * 1024).memoryCacheSizePercentage(13).build();
                imageLoader.init(config);


            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to analytics each time the activity comes to the foreground.
        mFirebaseAnalytics.setCurrentScreen(this, Transition.class.getSimpleName(), "Search");


    }

    // This is for the search bar at the home page
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the search menu, binds the SearchView to the searchable configuration, and
        // starts the first search. The list is filled only after this method runs.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        portalListView.setVisibility(View.VISIBLE);

        // Expanding the action view shows the search box open instead of as an icon.
        menu.findItem(R.id.search).expandActionView();
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // search must run after searchView is assigned, because it reads the query text from
        // searchView. Its argument plays no part in the query.
        search("");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled. Clearing focus is the only action,
                // because results already follow each text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every keystroke starts a new search with the current box text, for example
                // typing "an" sends two searches, "a" and then "an".
                search("");

                return true;
            }
        });

        // Touching the list drops focus from the search box.
        portalListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchView.clearFocus();

                // Returning false lets the list still handle the touch for scrolling and row
                // clicks.
                return false;
            }

        });

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    // Search request for both portal and employee list view
    private void search(final String caller) {
        // Both callbacks below capture this one number, so the portal and employee responses of
        // one search count as the same generation.
        final int currentSearchSeqNo = ++lastSearchedSeqNo;
        // The query text is read from searchView at call time, not from the caller argument.
        employeeQuery.setQuery(searchView.getQuery().toString());
        portalQuery.setQuery(searchView.getQuery().toString());
        // Resetting the paging state puts every new search back to its first page.
        lastRequestedPage = 0;
        lastDisplayedPage = -1;
        endReached = false;
        indexPortal.searchAsync(portalQuery, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // A failed request or an empty body leaves the current rows as they are.
                if (content != null && error == null) {
                    // Ignore the result if newer results have already been displayed
                    if (currentSearchSeqNo < lastDisplayedSeqNo) {
                        return;
                    }
                    // Worked example: searches 1 and 2 are sent; the employee response of 2
                    // arrives first and sets this to 2. The portal response of 1 then fails the
                    // check since 1 < 2, and the portal response of 2 still passes since 2 is not
                    // below 2.
                    lastDisplayedSeqNo = currentSearchSeqNo;

                    // Parsing runs in the callback, and the adapter is updated in the same place.
                    List<Results<PortalApp>> portal = portalParser.parseResults(content);

                    // An empty result clears the portal rows; portalHeader keeps whatever
                    // visibility it had.
                    if (portal.isEmpty()) {
                        // An empty response also sets endReached.
                        endReached = true;
                        portalAdapter.clear();
                        portalAdapter.notifyDataSetChanged();

                    } else {
                        portalAdapter.clear();
                        portalAdapter.addAll(portal);
                        portalAdapter.notifyDataSetChanged();
                        // A non-empty result makes the portal header visible, so the header shows
                        // once any search has found portal hits.
                        portalHeader.setVisibility(View.VISIBLE);


                    }

                    // Each update scrolls the merged list back to the top, which is the portal
                    // header.
                    portalListView.smoothScrollToPosition(0);
                }
            }
        });
        // Sent right after the portal query. The two responses can arrive in either order.
        indexEmployee.searchAsync(employeeQuery, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (content != null && error == null) {
                    // Ignore the result if newer results have already been displayed
                    if (currentSearchSeqNo < lastDisplayedSeqNo) {
                        return;
                    }
                    lastDisplayedSeqNo = currentSearchSeqNo;

                    // The employee branch mirrors the portal branch, using its own parser, adapter
                    // and header.
                    List<Results<DirectoryPerson>> result = resultsParser.parseResults(content);

                    if (result.isEmpty()) {
                        endReached = true;
                        directoryListAdapter.clear();
                        directoryListAdapter.notifyDataSetChanged();
                    } else {
                        directoryListAdapter.clear();
                        directoryListAdapter.addAll(result);
                        directoryListAdapter.notifyDataSetChanged();
                        // This shows employeeHeader again if a later search found employees.
                        employeeHeader.setVisibility(View.VISIBLE);
                    }

                    portalListView.smoothScrollToPosition(0);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    // Permission for location
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Requests fine location only when it is not yet granted. The row click handler calls this
     * before wiring the map button.
     */
    public void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // The request code 99 identifies this request in the permission result callback.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    // Adapter for the directory (employee) search results
    private class DirectoryAdapter extends ArrayAdapter<Results<DirectoryPerson>> {

        /**
         * The layout id given here goes to ArrayAdapter, but getView inflates its own layout.
         */
        public DirectoryAdapter(Context context, int textViewResourceId) {

            super(context, textViewResourceId);

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row view is reused when the list supplies one. A new row is inflated only
            // when there is none.
            cell = (ViewGroup) view;
            if (cell == null) {
                cell = (ViewGroup) getLayoutInflater().inflate(R.layout.home_directory_lookup, null);

            }
            // These lookups use the activity's view tree, so they find the detail panel views,
            // which the click handler below fills.
            eName = findViewById(R.id.employee_name);
            eOffice = findViewById(R.id.employee_office);
            eNumber = findViewById(R.id.emplyoee_number);
            eDept = findViewById(R.id.emplyoee_dept);
            email = findViewById(R.id.emplyoee_email);


            // Row views are looked up on cell, so each row sets its own picture and texts.
            ImageView picture = cell.findViewById(R.id.imageview_picture);

            ImageButton emailButton = cell.findViewById(R.id.email_home);
            SearchTextView nameView = cell.findViewById(R.id.dName);
            SearchTextView titleView = cell.findViewById(R.id.dTitle);
            titleView.setTypeface(searchFontItalic);
            SearchTextView deptView = cell.findViewById(R.id.department);

            emailButton.setVisibility(View.VISIBLE);
            cell.findViewById(R.id.email_home_word).setVisibility(View.VISIBLE);


            // The item is final so that the click listeners below keep the record of this exact
            // position.
            final Results<DirectoryPerson> result = directoryListAdapter.getItem(position);

            // String.replace swaps every "75" in the image URL, for example ".../p_75.jpg" becomes
            // ".../p_100.jpg". The detail panel does the same with "600".
            String url = result.getResult().getImgUrl().replace("75", "100");
            imageLoader.displayImage(url, picture, displayImageOptions);
            // displayImage can load asynchronously, so the picture may still be empty when it
            // returns. In that case the default profile image is shown until the load ends.
            if (picture.getDrawable() == null) {
                picture.setImageResource(R.drawable.profile_default_image);

            }

            //finds name, department, title
            nameView.setText(result.getResult().getName());
            titleView.setText(result.getResult().getTitle());
            deptView.setText(result.getResult().getDepartment());

            // The email button builds a mailto URI from the record, and ACTION_SENDTO with a
            // chooser lets the user pick a mail app.
            emailButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Uri mailUri = Uri.parse("mailto:" + result.getResult().getEmail())
                            .buildUpon()
                            .build();

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));


                }
            });


            // Tapping a row opens the detail panel for this record. The panel's buttons are wired
            // again on each tap, so they always act on the last tapped person.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One 300 ms slide-in animation object is shared by all five views. Its
                    // listener swaps visibility as soon as the animation starts.
                    Animation slideIn = AnimationUtils.loadAnimation(Transition.this, android.R.anim.slide_in_left);
                    slideIn.setDuration(300);
                    slideIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Hiding the list, both headers and the search box leaves only
                            // employee_display on screen.
                            portalListView.setVisibility(View.GONE);
                            portalHeader.setVisibility(View.GONE);
                            employeeHeader.setVisibility(View.GONE);
                            searchView.setVisibility(View.GONE);
                            employee_display.setVisibility(View.VISIBLE);
                            searchView.setVisibility(View.GONE);


                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // isChanged is set before the animation starts.
                    isChanged = true;
                    portalListView.startAnimation(slideIn);
                    portalHeader.startAnimation(slideIn);
                    employeeHeader.startAnimation(slideIn);
                    employee_display.startAnimation(slideIn);
                    searchView.startAnimation(slideIn);


                    // The large photo goes to the panel's own image view, with the same default
                    // image as a fallback when nothing has loaded yet.
                    ImageView photo = findViewById(R.id.img);
                    String url = result.getResult().getImgUrl().replace("75", "600");
                    imageLoader.displayImage(url, photo, displayImageOptions);
                    if (photo.getDrawable() == null) {
                        photo.setImageResource(R.drawable.profile_default_image);

                    }


                    eDept.setTypeface(searchFontItalic);
                    eName.setText(result.getResult().getName());
                    // The literal text "null" counts as no office and shows "N/A". The same rule
                    // applies to the phone number.
                    if (!"null".equals(result.getResult().getOfficeRoom())) {
                        eOffice.setText("Office: " + result.getResult().getOfficeRoom());
                    } else {
                        eOffice.setText("Office: N/A");
                    }

                    // For a phone of "555", the text reads "Phone: 555".
                    if (!"null".equals(result.getResult().getPhone())) {
                        eNumber.setText("Phone: " + result.getResult().getPhone());
                    } else {
                        eNumber.setText("Phone: N/A");
                    }

                    eDept.setText(result.getResult().getFullDept());

                    email.setText("Email: " + result.getResult().getEmail());

                    // Dialing uses ACTION_DIAL, which fills in the number without placing the
                    // call.
                    ImageButton phone = findViewById(R.id.phone);
                    phone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The check reads the record, not the displayed text, so "Phone: N/A"
                            // is never dialed.
                            if (!"null".equals(result.getResult().getPhone())) {
                                Intent j = new Intent(Intent.ACTION_DIAL);
                                j.setData(Uri.parse("tel:" + result.getResult().getPhone()));
                                startActivity(j);
                            } else {
                                Toast error = Toast.makeText(getApplicationContext(), "Phone number unavailable", Toast.LENGTH_SHORT);
                                error.show();
                                error.setGravity(Gravity.CENTER, 0, 0);
                            }

                        }


                    });

                    // The location permission is requested before the map can be opened, but the
                    // map button works whatever the user answers.
                    checkLocationPermission();
                    ImageButton map = findViewById(R.id.map);
                    map.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The extras carry the displayed texts, so the office extra includes
                            // the "Office: " prefix. For a room "B12" it is "Office: B12".
                            String employeeName = eName.getText().toString();
                            String employeeOffice = eOffice.getText().toString();
                            System.out.println("office is @@@@@@:" + employeeOffice);
                            // MapsActivity starts only when the record's office room is not the
                            // literal "null". Otherwise a long toast is shown.
                            if (!"null".equals(result.getResult().getOfficeRoom())) {
                                System.out.println("Inside if");
                                // MapsActivity reads the extras by the keys "anEmployee" and
                                // "anEmployeeOffice".
                                Intent i = new Intent(Transition.this, MapsActivity.class);
                                i.putExtra("anEmployee", employeeName);
                                i.putExtra("anEmployeeOffice", employeeOffice);
                                startActivity(i);

                            } else {
                                System.out.println("Inside else");
                                Toast error = Toast.makeText(getApplicationContext(), "Location Unavailable", Toast.LENGTH_LONG);
                                error.show();
                            }


                        }


                    });
                    // This local button shadows the email field for the rest of this method. The
                    // panel's email button sends mail the same way as the row's email button.
                    ImageButton email = findViewById(R.id.email);
                    email.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Uri mailUri = Uri.parse("mailto:" + result.getResult().getEmail())
                                    .buildUpon()
                                    .build();

                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, mailUri);
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));


                        }
                    });

                    // The back button reverses the panel. It slides everything out to the right
                    // and restores the list, headers and search box.
                    ImageButton backButton = findViewById(R.id.imageButton_employee);
                    backButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // As on opening, a single 300 ms animation drives all five views, and
                            // the visibility changes happen in onAnimationStart.
                            Animation slideOut = AnimationUtils.loadAnimation(Transition.this, android.R.anim.slide_out_right);
                            slideOut.setDuration(300);
                            slideOut.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    // Hiding the panel and showing the list must happen together,
                                    // so that exactly one of them is visible.
                                    employee_display.setVisibility(View.GONE);
                                    portalListView.setVisibility(View.VISIBLE);


                                    searchView.setVisibility(View.VISIBLE);
                                    // The SearchView is re-expanded and un-iconified, so the box
                                    // comes back open with the previous text and results.
                                    searchView.onActionViewExpanded();
                                    searchView.clearFocus();
                                    searchView.setIconified(false);
                                    searchView.requestFocusFromTouch();
                                    portalHeader.setVisibility(View.VISIBLE);
                                    employeeHeader.setVisibility(View.VISIBLE);


                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // The animation starts on the now-hidden panel too, so it visibly
                            // slides out.
                            employee_display.startAnimation(slideOut);
                            portalListView.startAnimation(slideOut);
                            portalHeader.startAnimation(slideOut);
                            employeeHeader.startAnimation(slideOut);
                            searchView.startAnimation(slideOut);

                        }
                    });
                }
            });
            // The same cell goes back to the list, which keeps it for recycling.
            return cell;
        }

        /**
         * On API 11 and later, ArrayAdapter.addAll adds all items at once. On older versions each
         * add is applied one by one, and each add notifies observers when notifyOnChange is on.
         */
        @Override
        public void addAll(Collection<? extends Results<DirectoryPerson>> items) {
            // The version check chooses between the two paths described above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.addAll(items);
            } else {
                for (Results<DirectoryPerson> item : items) {
                    DirectoryAdapter.this.add(item);
                }
            }
        }
    }

    //portal search setup
    public class PortalAdapter extends ArrayAdapter<Results<PortalApp>> {

        /**
         * As in DirectoryAdapter, the layout id is kept by ArrayAdapter while getView inflates its
         * own layout.
         */
        public PortalAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View cellView, ViewGroup parent) {
            // This local cell is separate from the activity's cell field.
            ViewGroup cell = (ViewGroup) cellView;
            if (cell == null) {
                cell = (ViewGroup) getLayoutInflater().inflate(R.layout.home_portal_lookup, null);

            }

            ImageView portalImage = cell.findViewById(R.id.imageview_portal);
            SearchTextView description = cell.findViewById(R.id.pDescription);
            SearchTextView title = cell.findViewById(R.id.pTitle);

            // The final item keeps this row's record for its click listener.
            final Results<PortalApp> result = portalAdapter.getItem(position);

            // The icon loads from the record's icon URL. If no drawable is set right after the
            // call, the default portal image is shown.
            imageLoader.displayImage(result.getResult().getIconURL(), portalImage, displayImageOptions);
            if (portalImage.getDrawable() == null) {
                portalImage.setImageResource(R.drawable.portal_image);

            }
            // The title goes through Html.fromHtml, so HTML markup in it is rendered, not shown as
            // text.
            title.setText(Html.fromHtml(result.getResult().getTitle()));
            description.setText(result.getResult().getDescription());

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A URL that is the literal text "null" means there is no link. In that case a
                    // toast appears and no tab opens.
                    if ("null".equals(result.getResult().getUrlAPP())) {


                        Toast error = Toast.makeText(Transition.this.getApplicationContext(), "Sorry the Link is not available yet", Toast.LENGTH_SHORT);
                        error.show();
                        error.setGravity(Gravity.CENTER, 0, 0);
                    } else {

                        String url = result.getResult().getUrlAPP();
                        // A Custom Tab opens the URL inside the app's task with a dark green
                        // toolbar.
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(Transition.this, Uri.parse(url));
                    }
                }
            });
            return cell;
        }


        /**
         * This version-dependent add matches DirectoryAdapter.addAll, for portal results.
         */
        @Override
        public void addAll(Collection<? extends Results<PortalApp>> items) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                super.addAll(items);
            } else {
                for (Results<PortalApp> item : items) {
                    PortalAdapter.this.add(item);
                }
            }
        }
    }
}
