/*
 * Shows a list of posts from an XML feed whose address comes from a Firebase node. onCreateView
 * attaches a value listener, and each change appends an account name to the stored URL and starts
 * a background thread running getFeedKeywords. That method downloads and parses the document with
 * DOM and posts the resulting rows to the main thread. The rows live in the items list, which
 * FeedListAdapter holds by reference, so replacing its contents and notifying the adapter redraws
 * the list. Tapping a row plays a slide animation and opens the account's page in a Custom Tab,
 * with the Chrome service bound in onStart and unbound in onDestroy.
 */
package glance.mc.yonydeveloper.android_intern_app.Feed.Fragments;

import android.content.ComponentName;
import android.content.Context;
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

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import glance.mc.yonydeveloper.android_intern_app.Feed.Feed;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TabFragment_Twitter extends  Fragment {


    private View view;
    private ListView listView;
    private FeedListAdapter adapter;
    private Context context;

    private DocumentsContract.Document doc = null;
    /**
     * Shared with FeedListAdapter by reference; only the main-thread runnable in getFeedKeywords
     * changes its contents, so the adapter never sees it change off the UI thread.
     */
    private List<Item> items = new ArrayList<Item>();
    private final String TAG = getClass().getSimpleName();
    private String url;
    private String url2;
    private Feed feed;

    private ViewGroup cell;
    /**
     * Holds the item last bound by getView and is reassigned to the tapped item in the click
     * handler; the Custom Tab reads its link from here.
     */
    private Item i;

    private TextView Feedtext;

    private URLConnection connection;
    private String link;

    /**
     * Set on each data change and used both to extend the feed URL and to build each row's link.
     */
    private String appendLink; //name of twitter account

    private XMLParser obj;

    private ImageView latest_image;

    //custom tab
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;


    private TextView title, name, excerpt;
    private ImageView image_latest;

    private Firebase ref;
    private ValueEventListener feedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.feed_tab_fragment_layout, container, false);

        ref = new Firebase("https://sample-feeds.example/Feeds/Twitter");
        // removed in onDestroyView
        feedListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Feed post = dataSnapshot.getValue(Feed.class);


                 appendLink = "SampleCampusNews";
                link = post.getFeedUrl(); //get feedURL from firebase

                // The account name is appended directly, so the stored URL must already end with
                // whatever separator or query the name should follow.
                link=link+appendLink;


                System.out.println(link);

                // download and parse off the main thread; getFeedKeywords posts the rows back
                final String feedLink = link;
                // Network I/O cannot run on the main thread; the final local copy pins the URL for
                // this thread even if link changes on a later update.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getFeedKeywords(feedLink);
                    }
                }).start();


            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                System.out.println("The read failed: " + firebaseError.getMessage());
            }

        });


        listView = view.findViewById(R.id.list_feed); //return id


        adapter = new FeedListAdapter(getActivity(), items); //creates an object
        listView.setAdapter(adapter);


        return view;

    }

    ///////////////TWITTER/////////////////

    private static String getValue(String tag, Element element) { //Pass parent tag and element field
        // Returns the text of the first child node of the first descendant with this tag name, so
        // an element text holding hello gives hello; a missing tag or an empty element throws, and
        // getFeedKeywords catches that as a failure of the whole parse.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes(); //Get all children ele that matches the tag name
        Node node = nodes.item(0); //pick the first one
        return node.getNodeValue(); //return its value
    }

    /**
     * Builds a fresh list with one Item per item element, each holding the text, a reformatted
     * time and a profile link; on any exception the rows parsed so far are still posted, so a
     * failure midway shows a partial list and a failure before the first row shows the empty
     * message.
     */
    void getFeedKeywords(String feedURL) {
        // this fetch's rows; they replace the list's rows on the main thread
        final List<Item> fetched = new ArrayList<Item>();
        try {
            InputStream inputStream;

            URL url = new URL(feedURL); //set a url
            URLConnection connection = url.openConnection();//instructions to connect
            inputStream = connection.getInputStream();// reading the file from url

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setExpandEntityReferences(false); //do not resolve entities from the fetched document
            // keep external DTDs and entities out of the parse where the parser allows it
            try {
                // An unsupported feature throws here, so the features after it in this block stay
                // unset and parsing continues with the parser's defaults.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputStream);
            // Normalizing merges adjacent text nodes, so the first child that getValue reads holds
            // the whole text rather than a fragment.
            doc.getDocumentElement().normalize();
            NodeList nList = doc.getElementsByTagName("item");
            for (int temp = 0; temp < nList.getLength(); temp++) {
                Item user = new Item();

                Node nNode = nList.item(temp);

                // Rows are added even when this check fails, which leaves an Item with no fields
                // set.
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;


                    user.setText(getValue("text", eElement)); //Add vlues to the objects
                    String datee = getValue("time", eElement);

                    // The input pattern is the form Date.toString prints; the output keeps the
                    // abbreviated month followed by a dot, the unpadded day and the four-digit
                    // year in the default locale, and if parsing fails date stays null and the row
                    // shows no date.
                    SimpleDateFormat formate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);//English names in the feed
                    String date = null;
                    try {
                        date = new SimpleDateFormat("MMM. d, yyyy").format(formate.parse(datee)); //formating done here
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    user.setDate(date);

                    String userLink = appendLink;
                    userLink="https://twitter.com/"+ userLink;

                    user.setLink(userLink);


                }

                fetched.add(user);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posting to the main looper makes the clear, refill and notify happen together on the UI
        // thread, so the adapter's count and contents stay in step.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(fetched);
                adapter.notifyDataSetChanged();

                //If URL does not return anything
                if (adapter.isEmpty()) {
                    Feedtext = view.findViewById(R.id.emptyFeedtext);
                    Feedtext.setText("Nothing to see here, Swipe along");
                }
            }
        });
    }


    @Override
    public void onStart() {

        // Warmup and a session are prepared once Chrome's service connects; the click handler
        // launches without the session, so opening a link does not depend on this callback.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                mClient = customTabsClient;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mClient = null;

            }
        };

        // Binding to the Chrome package lets it prepare in the background; onDestroy unbinds the
        // connection object created here.
        CustomTabsClient.bindCustomTabsService(this.getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);


        super.onStart();
    }


    @Override
    public void onDestroyView() {
        // the rows' view is gone: stop listening for the feed URL
        ref.removeEventListener(feedListener);
        super.onDestroyView();
    }


    //unbind service
    @Override
    public void onDestroy() {

        getActivity().unbindService(mCustomTabsServiceConnection);

        super.onDestroy();
    }


    /**
     * Adapter over the fragment's items list; rows come from feed_page_layout_twitter and show
     * each item's text and date.
     */
    public class FeedListAdapter extends BaseAdapter {


        /**
         * Captures the activity at construction time, which is during onCreateView, and uses it
         * for the inflater service.
         */
        private FragmentActivity context = getActivity();
        private List<Item> feedItems; //stores values from params
        private LayoutInflater inflater; //inflates views


        //Constructor
        public FeedListAdapter(FragmentActivity activity, List<Item> feedItems) {
            this.feedItems = feedItems;
        }


        @Override
        public int getCount() {
            return feedItems.size();
        } //returns amount of cells to paint


        @Override
        public Object getItem(int location) {
            return feedItems.get(location);
        } //returns whatever is in the cell.

        @Override
        public long getItemId(int position) {
            return position;
        } //returns 0 to n cell id

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reusing convertView avoids inflating a new row for every scroll position; only a
            // null convertView inflates a fresh layout.
            cell = (ViewGroup) convertView;

            //if it doesnt, then create a view and put it on it
            if (cell == null) {
                cell = (ViewGroup) inflater.inflate(
                        R.layout.feed_page_layout_twitter, null);
            }

            TextView latestTitle = cell.findViewById(R.id.latest_title); //title of cell
            TextView latest_excerpt = cell.findViewById(R.id.latest_excerpt); //excerpt
            TextView latest_name = cell.findViewById(R.id.quad_publish_name);
            ImageView latest_pic = cell.findViewById(R.id.quad_pic);

            i = feedItems.get(position);

            // The text goes through Html.fromHtml so entities and simple tags in the feed render
            // as formatted text; the date is shown in the name field.
            latestTitle.setText((Html.fromHtml(i.getText()))); //get title from fields
            latest_name.setText(i.getDate());

            latest_pic.setBackgroundColor(getResources().getColor(R.color.blueish));


            // Each getView call installs a new listener on the whole list, replacing the previous
            // one; every listener behaves the same because it reads the tapped position.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final Animation animation_out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                    animation_out.setDuration(1000); //1 seconds

                    animation_out.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationStart(Animation arg0) {

                            // Every row gets the same profile link built from appendLink, so a tap
                            // on any row opens that account's page.
                            String url = i.getLink();
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.darkgreen)); //Set a customize toolbar color
                            CustomTabsIntent customTabsIntent = builder.build();

                            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                        }

                    });

                    // The animation's start callback runs once drawing begins, after this handler
                    // returns, so the assignment below has already set i to the tapped item before
                    // its link is read.
                    listView.startAnimation(animation_out);

                    i = (Item) getItem(position);



                }
            });

            return cell; //return the cell to be drawn
        }

    }
}
