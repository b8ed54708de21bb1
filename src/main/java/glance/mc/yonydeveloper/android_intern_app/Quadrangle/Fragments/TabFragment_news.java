/*
 * Shows a list of posts from one WordPress category and opens the tapped post in a Chrome Custom
 * Tab. onCreateView inflates the list, attaches the adapter to the shared postList and sets up the
 * image loader. onStart binds the Custom Tabs service and fetches posts with Volley; the response
 * listener rebuilds postList and tells the adapter to redraw. The inner adapter reads postList
 * directly and stores each bound post in the field p, which the click handler also reads.
 * onDestroy releases the service binding made in onStart, so onStart must have run before it.
 */
package glance.mc.yonydeveloper.android_intern_app.Quadrangle.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import glance.mc.yonydeveloper.android_intern_app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the fragment for the news page under the quadrangle section. Uses the WordPress REST API as a GET request
 * to pull the posts of the News category.
 */

public class TabFragment_news extends Fragment {

    private View view;

    /**
     * Context, RelativeLayout and JSONObject
     */
    private RelativeLayout quad_main;
    private JSONObject jsonObject;
    private Context context;



    private RelativeLayout quad_contentView;
    private ListView listView;
    private QudarangleListAdapter adapter;



    private ViewGroup cell;
    /**
     * Holds the post most recently bound in getView until a click overwrites it with the tapped
     * post; the Custom Tab reads its short URL.
     */
    private Quadrangle_post p;
    /**
     * The adapter keeps this same instance, so clearing and refilling it in the response listener
     * and then calling notifyDataSetChanged is how fetched posts reach the screen. Volley delivers
     * responses on the main thread, so changes happen there.
     */
    private List<Quadrangle_post> postList = new ArrayList<Quadrangle_post>();


    /**
     * Universal Image Loader references
     */
    private ImageLoader imageLoader;
    /**
     * Passed to every displayImage call in getView, so onCreateView must have built it before any
     * row is bound.
     */
    private DisplayImageOptions displayImageOptions;



    /**
     * Chrome Custom Tabs references
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Set when the Custom Tabs service connects and cleared when it disconnects; the session is
     * created from this client on connect.
     */
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;


    public TabFragment_news() {
        // Required empty public constructor
    }

    @Override
    /**
     * onCreateView method inflates the fragment to be used in the QuadrangleActivity class
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated layout holds the ListView that shows the posts.
        view = inflater.inflate(R.layout.quadrangle_tab_fragment_latest, container, false);
        // Looked up in the host activity's layout, not the fragment's, so it is null if the
        // activity has no view with this id.
        quad_main = getActivity().findViewById(R.id.quadrangle);
        listView = view.findViewById(R.id.list_latest);


        // The adapter is given postList itself rather than a copy, so later edits to postList
        // appear once notifyDataSetChanged is called.
        adapter = new QudarangleListAdapter(this, postList);
        listView.setAdapter(adapter);



        // Images are cached on disk, and each ImageView is cleared before its load so a recycled
        // row does not keep showing the previous post's picture.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)

                .build();


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // ImageLoader is a process-wide singleton; init gives it a configuration built
                // with this fragment's context.
                imageLoader = ImageLoader.getInstance();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                        .memoryCacheSize(1024 * 1024)
                        .memoryCacheSizePercentage(13)
                        .build();
                imageLoader.init(config);
            }
        });
        // Run here, not on a new thread, so the loader is set up before any row binds
        thread.run();






        return view;
    }


    @Override
    /**
     * onStart() binds the custom tab service and loads the posts from the WordPress REST API. All information
     * is then posted to the application through JSON parsing as seen below.
     */
    public void onStart() {

        // A binding from an earlier start is released before binding again
        if (mCustomTabsServiceConnection != null) {
            getActivity().unbindService(mCustomTabsServiceConnection);
        }
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                mClient.warmup(0);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME,mCustomTabsServiceConnection);


        // A fresh queue is made on every start and stopped by whichever listener handles the
        // single request.
        RequestQueue requestQueue =  Volley.newRequestQueue(getContext());
        // Asks for posts of the News category, newest first by date; the reply lists them in a
        // "posts" array.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, "https://public-api.wordpress.com/rest/v1.1/sites/mcquad.org/posts/?%20fields=posts,author,date,title,content,featured_image,short_URL,excerpt&order=DESC&order_by=date&pretty=true&category=News", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without a "posts" array throws here, before the clear below, so
                    // postList keeps its earlier posts.
                    JSONArray jsonArray = response.getJSONArray("posts");
                    // A new fetch replaces the posts of an earlier one
                    postList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Quadrangle_post post = new Quadrangle_post();

                        // getJSONObject throws if a post has no "author" object; the catch below
                        // then ends the loop, leaving the posts already added in the list.
                        JSONObject authorData = jsonArray.getJSONObject(i).getJSONObject("author");


                        // optString returns an empty string for a missing key, so these reads
                        // never throw.
                        String title_post = jsonObject.optString("title");
                        String excerpt_post = jsonObject.optString("excerpt");
                        String featured_image_post = jsonObject.optString("featured_image");
                        String author_post = authorData.optString("name");
                        String date_post = jsonObject.optString("date");
                        String content_post = jsonObject.optString("content");
                        String url_post = jsonObject.optString("short_URL");

                        // Only the part before the first "T" is kept, which is the yyyy-MM-dd date
                        // without its time.
                        String processedDate = date_post.substring(0, date_post.indexOf("T"));

                        // Stays null if parsing fails, and string concatenation then writes it as
                        // "null" in the byline.
                        String publishedDate = null;
                        try {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // Rewrites yyyy-MM-dd as an abbreviated month, the day without a
                            // leading zero and the year, using the device's default locale.
                            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy");
                            publishedDate = outputFormat.format(inputFormat.parse(processedDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                        post.setFeatured_image(featured_image_post);
                        post.setTitle(title_post);
                        // Byline shown under the title, joining the formatted date and the
                        // author's name.
                        post.setName("Published on " + publishedDate + " by " + author_post);
                        // Html.fromHtml turns the markup into styled text; toString drops the
                        // styling, and trim removes whitespace left at the ends.
                        post.setContent(Html.fromHtml(content_post).toString().trim());
                        post.setShort_URL(url_post);


                        // An empty excerpt gets a fixed message so the row never shows a blank
                        // excerpt.
                        if(excerpt_post.isEmpty()){
                            excerpt_post = "No content: Manhattan College is working hard to get you some content";
                            post.setExcerpt(excerpt_post);

                        }else {
                            // replaceAll takes a regex, hence the escaped brackets. For example,
                            // "<p>Students &amp; staff [&hellip;]</p>" becomes " Students and
                            // staff ".
                            excerpt_post = excerpt_post.replaceAll("<p>", " ").replaceAll("&amp;", "and").replaceAll("&hellip;","").replaceAll("</p>", "").replaceAll("&nbsp;", "").replaceAll("\\[","").replaceAll("\\]","");
                            post.setExcerpt(excerpt_post);
                        }

                        postList.add(post);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success and after a JSON failure alike, so whatever postList holds at
                // this point is drawn.
                adapter.notifyDataSetChanged();
                // The queue has served its one request, so its threads are stopped
                requestQueue.stop();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error postList keeps the posts of the earlier fetch.
                Log.e("Volley", "Error");
                requestQueue.stop();
            }
        }));





        super.onStart();
    }

    @Override
    /**
     * onDestroy() unbinds the custom tab service connection when the fragment is destroyed.
     */
    public void onDestroy() {

        // Unbinds the connection that the latest onStart bound.
        getActivity().unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }





    /**
     * Feeds postList to the ListView, one row per post with title, excerpt, byline and featured
     * image, and wires up the click that opens a post.
     */
    public class QudarangleListAdapter extends BaseAdapter {
        /**
         * Initialised when the adapter is built in onCreateView, so it is the activity the
         * fragment was attached to at that point.
         */
        private FragmentActivity context = getActivity();
        private LayoutInflater inflater;
        private List<Quadrangle_post> quadItems;
        public QudarangleListAdapter(TabFragment_news postList, List<Quadrangle_post> quadItems) {
            this.quadItems = quadItems;
        }

        @Override
        public int getCount() {
            return quadItems.size();
        }

        @Override
        public Object getItem(int position) {
            return quadItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id refers to a different post after postList is
            // reloaded.
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {



            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



            // convertView is a row the ListView is recycling; a new row is inflated only when none
            // is given.
            cell = (ViewGroup) convertView;
            if (cell == null) {
                cell = (ViewGroup) inflater.inflate(R.layout.quadrangle_image, null);
            }

            TextView title = cell.findViewById(R.id.latest_title);
            TextView content = cell.findViewById(R.id.latest_excerpt);

            TextView publishedDate_author = cell.findViewById(R.id.quad_publish_name);

            ImageView image = cell.findViewById(R.id.quad_pic);



            // Stored in the shared field rather than a local, so p refers to the post of the
            // latest getView call until a click changes it.
            p = quadItems.get(position);


            // Title and excerpt are parsed as HTML, so entities the excerpt cleanup did not remove
            // render as characters.
            title.setText(Html.fromHtml(p.getTitle()));
            content.setText(Html.fromHtml(p.getExcerpt()));
            publishedDate_author.setText(p.getName());



            imageLoader.displayImage(p.getFeatured_image(), image, displayImageOptions);
            // If the view has no drawable right after the request, a bundled picture is shown
            // instead.
            if(image.getDrawable() == null){
                image.setImageResource(R.drawable.quadrangle_flower_quad);
            }

            // Set again on every getView call; the ListView holds one listener, so the one from
            // the last bound row handles all clicks. Its position parameter shadows getView's
            // position.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    Animation slide_outRight = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                    // Stretches the slide-out to one second; the tab is launched when the
                    // animation starts, not when it ends.
                    slide_outRight.setDuration(1000);
                    slide_outRight.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Reads p when the animation begins, by which time the click handler
                            // below has stored the tapped post in p.
                            final String article_url = p.getShort_URL();

                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                            builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                            CustomTabsIntent customTabsIntent = builder.build();

                            customTabsIntent.launchUrl(getActivity(), Uri.parse(article_url));
                        }



                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    listView.startAnimation(slide_outRight);
                    // startAnimation only schedules the animation, so this assignment runs before
                    // onAnimationStart reads p and the tapped post's URL is the one opened.
                    p = (Quadrangle_post) getItem(position);

                }
            });
            return cell;
        }
    }
}
