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
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import org.xmlpull.v1.XmlPullParserException;

public class TabFragment_News extends Fragment {

    private ListView listView; //a list of columns that will contain news headlines
    private FeedListAdapter adapter; //for every cell
    private Context context;

    private ImageView latest_image; //adapter

    //Xml parser elements
    private DocumentsContract.Document doc = null;
    private List<Item> items = new ArrayList<Item>();
    private final String TAG = getClass().getSimpleName();
    private String url;
    private Feed feed;


    private ViewGroup cell; //adapter
    private Item i; //adapter

    //UI elements
    private View view;

    private TextView Feedtext, name, title, excerpt; //adapter --> Feedtext
    private URLConnection connection;//adapter
    private ImageView image_latest; //adapter

    //customTab
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;

    private String link,url2; //adapter

    private Firebase ref;
    private ValueEventListener feedListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.feed_tab_fragment_layout, container, false); //view returned to contain information

        ref = new Firebase("https://sample-feeds.example/Feeds/Manhattan College News");

        //Observer Design Pattern, removed in onDestroyView
        feedListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Feed post = dataSnapshot.getValue(Feed.class);

                System.out.println(post.getFeedUrl());
                 link =  post.getFeedUrl(); //get feedURL from firebase


                // download and parse off the main thread; getFeedKeywords posts the rows back
                final String feedLink = link;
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

        listView = view.findViewById( R.id.list_feed); //associate object with the one in xml file

        listView.setDivider(new ColorDrawable(view.getResources().getColor(R.color.white))); //clean up list separators
        listView.setDividerHeight(2);//point gap between cells
        listView.setBackgroundColor(view.getResources().getColor(R.color.lightgreen));

        adapter = new FeedListAdapter(getActivity(), items); //getActivity() returns the hosting activity
        listView.setAdapter(adapter); //pass adapter information to listView

        return view; //return the view to be displayed

    }



    //Get all values from URL and stores them into list View

            void getFeedKeywords(String feedURL) {
                // this fetch's rows; they replace the list's rows on the main thread
                final List<Item> fetched = new ArrayList<Item>();
                try {
                    URL url = new URL(feedURL);
                    URLConnection connection = url.openConnection();//creates an object
                    InputStream inputstream = connection.getInputStream();

                    com.einmalfel.earl.Feed feed = null;
                    feed = EarlParser.parseOrThrow(inputstream, 0);
                    if (RSSFeed.class.isInstance(feed)) {
                        RSSFeed rssfeed = (RSSFeed) feed;
                        for (int i = 0; i < rssfeed.items.size(); i++) {
                            Item itemm = new Item(); //create a rss item from class ITem
                            String title = rssfeed.items.get(i).title;
                            String itemLink = String.valueOf(rssfeed.items.get(i).link);
                            String description = rssfeed.items.get(i).description;
                            String datee = String.valueOf(rssfeed.items.get(i).getPublicationDate()); //not getting date, getting getPublication Date

                            SimpleDateFormat formate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);//Date.toString's English names
                            String date = null;
                            try {
                                date = new SimpleDateFormat("MMM. d, yyyy").format(formate.parse(datee)); //formating done here
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            itemm.setTitle(title); //Item class for values voila
                            itemm.setLink(itemLink);
                            itemm.setDescription(description == null ? null : Html.fromHtml(description).toString().trim()); //description is optional in RSS
                            itemm.setDate(date);
                            fetched.add(itemm); //item holds values that will be set in the cell
                        }

                        //extract feed items And put them in the list - as many time as there are items in feed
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


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(fetched);
                        adapter.notifyDataSetChanged();

                        //If the feed gave no items display a text
                        if (adapter.isEmpty()) {
                            Feedtext = view.findViewById(R.id.emptyFeedtext);
                            Feedtext.setText("Nothing to see here, Swipe along");
                        }
                    }
                });
            }

    @Override
    public void onStart() {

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


    //Adapter methods
    //getCount, getItem, getItemId (cell id), getView (cell life)
    public class FeedListAdapter extends BaseAdapter {


        private FragmentActivity context = getActivity();
        private List<Item> feedItems; //holds all values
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

            cell = (ViewGroup) convertView;

            //if it doesnt, then create a view and put it on it
            if (cell == null) {
                cell = (ViewGroup) inflater.inflate(
                        R.layout.feed_description, null);
            }

            //the innerpart of the adapter!!!
            i = feedItems.get(position);

            //field ids
            TextView latestTitle = cell.findViewById(R.id.latest_title); //title of cell
            TextView latest_date = cell.findViewById(R.id.date); //date of cell

            //set values from items list
            latest_date.setText(i.getDate());
            latestTitle.setText(i.getTitle() == null ? null : Html.fromHtml(i.getTitle()));//get content of item (RSS allows no title)


            //Colors
            latestTitle.setTextColor(getResources().getColor(R.color.white));
            latest_date.setTextColor(getResources().getColor(R.color.white));


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final Animation animation_out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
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

                            String url = i.getLink();
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.darkgreen)); //Set a customize toolbar color
                            CustomTabsIntent customTabsIntent = builder.build();

                            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                        }

                    });

                    listView.startAnimation(animation_out);

                     i = (Item) getItem(position);



                }
            });

            return cell; //return the cell to be drawn
        }

    }

}
