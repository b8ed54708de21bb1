/*
 * Lists featured links read from a Firebase node and opens the chosen one in a Custom Tab.
 * onCreate first checks the connection and, when offline, hands over to ReloadActivity. Otherwise
 * a listener on the node fills names with child keys. Through getData it also fills myLinkstemp
 * with each child's URL in the same order, so a row's position picks its link. Both lists are
 * cleared and rebuilt on every data change, and a new adapter over names is set each time. Links
 * containing "pdf" go through a document viewer URL; all others open directly.
 */
package glance.mc.yonydeveloper.android_intern_app.ExtraLinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.AppBaseActivity;
import glance.mc.yonydeveloper.android_intern_app.Utils.DetectConnection;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedActivity extends AppBaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Child values of the latest snapshot as JSON, replaced on each data change.
     */
    JSONArray jsArray;
    private ListView list;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * URLs in row order; getData appends to it and the click handler reads it by position.
     */
    ArrayList<String> myLinkstemp = new ArrayList<String>();
    /**
     * Child keys shown as row text; index i here matches index i in myLinkstemp.
     */
    ArrayList<String> names = new ArrayList<>();
    /**
     * Raw child values of the current snapshot, rebuilt on each data change before conversion to
     * JSON.
     */
    ArrayList<Object> items = new ArrayList<>();
    ArrayAdapter<String> myAdapter;
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // With no connection, ReloadActivity is started with a label for this screen, and this
        // screen closes and returns before any layout is set.
        boolean isConnected = DetectConnection.checkInternetConnection(this);
        if (!(isConnected)) {
            Intent intent = new Intent(this, ReloadActivity.class);
            intent.putExtra("activityName", "Featured Links");
            startActivity(intent);
            finish();
            return;

        } else
        {

            setContentView(R.layout.activity_featured);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);




            //-------------------------------------------------------------
            list = findViewById(R.id.list);


            final ProgressBar progressBar_FeaturedLinks = findViewById(R.id.progressBar_featuredLinks);
            progressBar_FeaturedLinks.setIndeterminate(true);
            // While the list has no rows, the spinning bar stands in as its empty view; it
            // disappears once the adapter supplies rows.
            list.setEmptyView(progressBar_FeaturedLinks);

            Firebase dbRef = new Firebase("https://featured-links.example/Misc");



            // This listener stays registered, so onDataChange runs on the first load and again on
            // every later change of the node. Each call fills the lists anew.
            dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    System.out.println("Before json conversion" + dataSnapshot.getValue());

                    // All three lists are cleared first, since the listener runs again on each
                    // change and would otherwise append duplicates.
                    items.clear();
                    names.clear();
                    myLinkstemp.clear();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        System.out.println("Child Key: " + child.getKey());
                        // A child without a URL gets no row, as getData gives it no link
                        if (!child.hasChild("URL")) {
                            continue;
                        }
                        items.add(child.getValue());
                        names.add(child.getKey());
                    }

                    // The JSONArray constructor wraps each child value, so a child stored as a map
                    // becomes a JSONObject whose URL field getData can read.
                    jsArray = new JSONArray(items);
                    //-----
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    // The policy is set on the thread running this callback and stays in force for
                    // that thread after the callback returns.
                    StrictMode.setThreadPolicy(policy);
                    // Appends each URL to myLinkstemp, emptied above, in the same order as names;
                    // the returned list is that same field.
                    getData(jsArray);
                    System.out.println("Firebase success");
                    // A fresh adapter over names replaces the old one, so the list redraws from
                    // the rebuilt data.
                    myAdapter = new ArrayAdapter<>(FeaturedActivity.this, R.layout.activity_featured_row, R.id.listText, names);
                    myAdapter.notifyDataSetChanged();
                    list.setAdapter(myAdapter);

                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    System.out.println("The read failed: " + firebaseError.getMessage());
                }
            });
            //-----
            //Tracing if list index is clicked
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Copied from the list at click time, so it reflects the latest data change.
                String[] myLinks = myLinkstemp.toArray(new String[myLinkstemp.size()]);
                //Print out the urls
                for(int i = 0; i < myLinks.length; i++){
                    System.out.println("Checking my link values: " + myLinks[i]);

                }

                // The clicked row's position indexes the link list. Rows and links line up, since
                // only children with a URL are listed.
                String url = myLinks[position];
                // Any URL holding "pdf" anywhere, not only as an extension, is appended unchanged
                // to the viewer base below and opened there.
                if(url.contains("pdf")){
                    String baseUrl = "https://docs.google.com/viewer?url=";
                    String fullUrl = baseUrl + url;



                    CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();
                    tabsBuilder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                    CustomTabsIntent customTabsIntent = tabsBuilder.build();
                    customTabsIntent.launchUrl(FeaturedActivity.this, Uri.parse(fullUrl));
                }else{

                    CustomTabsIntent.Builder tabsBuilder = new CustomTabsIntent.Builder();
                    tabsBuilder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                    CustomTabsIntent customTabsIntent = tabsBuilder.build();
                    customTabsIntent.launchUrl(FeaturedActivity.this, Uri.parse(url));
                }


                System.out.println("Url being shown:  " + url);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics is only set up when the activity started with a connection
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(this, FeaturedActivity.class.getSimpleName(),
                    "Featured");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Reads the URL field of each entry in order and appends it to myLinkstemp, returning that
     * field. It never clears the list, so the caller must empty it first. An entry that is not an
     * object or lacks URL is skipped with a printed stack trace, which leaves the list shorter
     * than the array. For two entries with URLs "a" and "b", an empty list becomes ["a", "b"].
     */
    ArrayList<String> getData(JSONArray jsArray) {

        System.out.println("Length of array " + jsArray.length());

        // Holds the last URL read, so the print below repeats the previous URL for an entry that
        // yields none.
        String name = "";
        int i;
        for (i = 0; i < jsArray.length(); i++) {
            JSONObject c = null;
            try {
                c = jsArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (c != null) {
                try {
                    name = c.getString("URL");
                    myLinkstemp.add(name);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("The name is: " + name);


        }

        return myLinkstemp;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Menu selections go to the base activity's onMenuItemClick, and its result is returned.
        return super.onMenuItemClick(item);
    }

}
