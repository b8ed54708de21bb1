/*
 * Shows one RSS feed as a tappable list. onCreateView registers a database listener on
 * Feeds/<node>; each value yields a feed URL, which a new thread downloads and parses in
 * getFeedKeywords, and the resulting rows replace the shared items list on the main thread before
 * FeedListAdapter is notified. A row tap slides the list out and opens that row's link in a Custom
 * Tab. The Custom Tabs service is bound in onStart and unbound in onDestroy, while the database
 * listener is removed in onDestroyView.
 */
package glance.mc.yonydeveloper.android_intern_app.Feed.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.einmalfel.earl.EarlParser;
import com.einmalfel.earl.RSSFeed;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import glance.mc.yonydeveloper.android_intern_app.Feed.Feed;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import org.xmlpull.v1.XmlPullParserException;

public class TabFragment_Campus_Alerts extends Fragment {

    private String url;
    private  String url2;
    private String link;
    //UI elements
    private TextView Feedtext,title, excerpt, name;
    private ViewGroup cell;
    private ListView listView;
    private View view;
    private FeedListAdapter adapter;
    private Feed feed;


    private URLConnection connection;
    private ImageView image_latest;
    private ImageView latest_image;
    private Item i;

    private DocumentsContract.Document doc = null;
    /**
     * The adapter holds this same list, so updates clear and refill it in place instead of
     * assigning a new list.
     */
    private List<Item> items = new ArrayList<Item>();

    private final String TAG = this.getClass().getSimpleName();

    private Context context;

    /**
     * Both kept so onDestroyView can remove exactly the listener added in onCreateView.
     */
    private Firebase feedRef;
    private ValueEventListener feedListener;


    public TabFragment_Campus_Alerts() {


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        view = inflater.inflate(R.layout.feed_tab_fragment_layout,container,false);


        // The listener stays registered until onDestroyView. It fires with the current value and
        // again on every change, and each call replaces the rows in items.
        // PageAdapter names the node under Feeds for the other RSS tabs; this tab's own is Campus Alerts.
        String feedNode = getArguments() == null ? "Campus Alerts" : getArguments().getString("feedNode", "Campus Alerts");
        // With no arguments, or none under feedNode, the path ends in Campus Alerts.
        feedRef = new Firebase("https://campus-reader.example/Feeds/" + feedNode);
        feedListener = feedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The node's children are mapped onto Feed, and only its URL is used.
                Feed FeedText = snapshot.getValue(Feed.class);
                link = FeedText.getFeedUrl();
                System.out.println(link);
                // The blocking download in getFeedKeywords runs off the main thread, which this
                // callback runs on.
                final String feedLink = link;
                // Each value starts its own download thread; if two overlap, whichever posts its
                // rows last decides what the list shows. feedLink pins this call's URL, since the
                // link field changes on the next value.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getFeedKeywords(feedLink);
                    }
                }).start();
            }

            @Override public void onCancelled(FirebaseError error) {
                // A failed read only logs; the list keeps whatever rows it had.
                System.out.println("The read failed: " + error.getMessage());
            }

        });

        listView = view.findViewById(R.id.list_feed);
        // The list background and the white 2-pixel dividers are fixed here rather than in the
        // layout.
        listView.setBackgroundColor(view.getResources().getColor(R.color.green));

        ColorDrawable divcolor = new ColorDrawable(view.getResources().getColor(R.color.white));

        listView.setDivider(divcolor);
        listView.setDividerHeight(2);
        // The adapter wraps items, which is still empty here; rows appear once the first download
        // posts.
        adapter = new FeedListAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        return view;
    }


    /**
     * Downloads and parses the feed on the calling thread, then on the main thread replaces the
     * rows with one Item per entry. Only RSS feeds produce rows; other feed types give none. Parse
     * and I/O errors are printed and give no rows.
     */
    void getFeedKeywords(String link) {
        // Rows collect in a local list, so items is untouched until the main-thread post below.
        final List<Item> fetched = new ArrayList<Item>();
        com.einmalfel.earl.Feed feed = null;
        try {
            // Blocks on the network, so callers must be off the main thread, which is why
            // onDataChange starts a thread.
            feed = EarlParser.parseOrThrow(new URL(link).openConnection().getInputStream(), 0);

            if (RSSFeed.class.isInstance(feed)) {
                RSSFeed rssFeed = (RSSFeed) feed;
                for (int i = 0; i < rssFeed.items.size(); i++) {

                    Item item = new Item();

                    String title = rssFeed.items.get(i).getTitle();
                    // A missing link becomes the text "null" rather than null.
                    String itemLink = String.valueOf(rssFeed.items.get(i).getLink());
                    String description= rssFeed.items.get(i).getDescription();

                    Date publicationDate = rssFeed.items.get(i).getPublicationDate();

                    // Parses the text of Date.toString (English names) back into a Date. A null
                    // publication date becomes "null", which fails to parse and leaves the row's
                    // date null.
                    SimpleDateFormat formatter =
                            new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                    // Date.toString writes English day and month names, the time and a zone name;
                    // the parser's Z also accepts zone names, so the round trip works in any
                    // device locale. Display then drops the leading zero, so day 05 shows as 5,
                    // written like "Mar. 5," followed by the year.
                    String stringdate = String.valueOf(publicationDate);
                    String displayDate = null;
                    try {
                        Date olddate = formatter.parse(stringdate);
                        SimpleDateFormat displayFormat =
                                new SimpleDateFormat("MMM. d, yyyy");
                        // Display names use the device's default locale, unlike the parser.
                        displayDate = displayFormat.format(olddate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    item.setTitle(title);
                    item.setLink(itemLink);
                    item.setDescription(description);
                    // A row whose date failed to parse keeps a null date, shown as empty text.
                    item.setDate(displayDate);
                    System.out.println("Date: " + displayDate);
                    fetched.add(item);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (DataFormatException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The list and its views are touched on the main thread only.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Replaces all rows at once, so a failed download empties the list.
                items.clear();
                items.addAll(fetched);
                adapter.notifyDataSetChanged();


                // Only an empty result sets the placeholder message; view is the root inflated in
                // onCreateView.
                if(adapter.isEmpty()){

                    Feedtext = view.findViewById(R.id.emptyFeedtext);
                    Feedtext.setText("Nothing to see here, Swipe along");

                }
                System.out.println("Adapter info: " + items);
            }
        });

    }

    /**
     * implemented custom chrome tabs, establishing the connection,
     * and launching the tab
     */

    CustomTabsClient mClient;
    /**
     * Binding targets this one browser package; if it is absent, the bind fails and no warm-up
     * happens.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;

    @Override
    public void onStart() {
        mCustomTabsServiceConnection = new CustomTabsServiceConnection(){
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                // Warm-up preloads the browser; the session is made with no callback.
                mClient.warmup(0);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared; the session field keeps its last value.
                mClient = null;
            }
        };
        // Bound through the host activity, which onDestroy also uses to unbind.
        CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // The rows' view is gone: stop listening for the feed URL.
        feedRef.removeEventListener(feedListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unbinds from the same activity that bound in onStart.
        getActivity().unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }


    /**
     * Reads the fragment's items list directly, so it sees each in-place refill once notified.
     */
    public class FeedListAdapter extends BaseAdapter {
        private FragmentActivity context;

        private LayoutInflater inflater;
        private List<Item> feedItems;


        public FeedListAdapter(FragmentActivity context,
                               List<Item> feedItems) {
            this.feedItems = feedItems;
            // The row context is the fragment's host activity from getActivity.
            this.context = getActivity();

        }

        @Override
        public int getCount() {
            return feedItems.size();
        }

        @Override
        public Object getItem(int location) {
            return feedItems.get(location);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView title;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled row view when the list offers one, inflating only when convertView
            // is null.
            cell = (ViewGroup) convertView;
            if (cell == null) {

                // With no parent, layout attributes on the row's root are dropped.
                cell = (ViewGroup) inflater.inflate(R.layout.feed_description, null);
            }

            // item shown in this row
            i = feedItems.get(position);
            // The shared i field now holds this row's item, so it tracks the last row rendered,
            // not the one tapped.
            title = cell.findViewById(R.id.latest_title);
            TextView date = cell.findViewById(R.id.date);
            date.setText(i.getDate());
            // Titles may carry HTML markup or entities, so they are rendered rather than shown
            // raw. RSS allows an item without one.
            title.setText(i.getTitle() == null ? null : Html.fromHtml(i.getTitle()));
            title.setTextColor(getResources().getColor(R.color.white));

            date.setTextColor(getResources().getColor(R.color.white));

            // The list-wide click handler is set again on every row render; each set replaces the
            // previous one with the same behaviour.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position,
                                        long id) {

                    // Slides the whole list out to the right; the link opens when the animation
                    // starts, not when it ends.
                    Animation animation =
                            AnimationUtils.loadAnimation(getActivity(),
                                    android.R.anim.slide_out_right);

                    animation.setDuration(1000); // duration - one second
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                            // Reads i, which by now is the tapped row: onAnimationStart runs when
                            // the list next draws, after onItemClick has assigned i below.
                            String link = i.getLink();

                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                            CustomTabsIntent customTabsIntent = builder.build();

                            customTabsIntent.launchUrl(getActivity(), Uri.parse(link));
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    listView.startAnimation(animation);
                    // Selecting the row object
                    i = (Item) getItem(position);
                }
            });

            return cell;
        }




    }



}
