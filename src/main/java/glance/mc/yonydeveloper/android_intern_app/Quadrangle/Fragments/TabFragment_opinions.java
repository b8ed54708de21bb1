/*
 * Lists posts from a WordPress opinion and editorial category and opens the tapped one in a Chrome
 * Custom Tab. onCreateView inflates the list, binds the adapter to postList and prepares the image
 * loader; onStart binds the Custom Tabs service and sends one Volley request whose listener
 * refills postList and notifies the adapter. The inner adapter draws rows from that same list and
 * keeps the post it last bound in the field p, which the click handler later replaces with the
 * tapped post before opening its URL. onDestroy unbinds the service connection that onStart
 * created, so onStart must have run first.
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

public class TabFragment_opinions extends Fragment {

    private View view;

    /**
     * Context, RelativeLayout and JSONObject
     */
    private RelativeLayout quad_main;
    private JSONObject jsonObject;
    private Context context;

    /**
     * TextViews for title, content, publish date and author name
     */
    private TextView title;
    private TextView title2;
    private TextView content;
    private TextView name;
    private TextView publishedDate_author2;
    private TextView excerpt;

    private ImageView image_latest;
    private ArrayList<ImageView> pics;


    private RelativeLayout quad_contentView;
    private ListView listView;
    private QudarangleListAdapter adapter;



    private ViewGroup cell;
    /**
     * Latest post bound by getView, replaced with the tapped post on click; the Custom Tab opens
     * its short URL.
     */
    private Quadrangle_post p;
    /**
     * The adapter shares this instance, so the response listener updates the screen by clearing
     * and refilling it and then calling notifyDataSetChanged. Volley calls the listener on the
     * main thread.
     */
    private List<Quadrangle_post> postList = new ArrayList<Quadrangle_post>();


    /**
     * Universal Image Loader references
     */
    private ImageLoader imageLoader;
    /**
     * getView passes these options to every displayImage call, so they must be built in
     * onCreateView before rows are drawn.
     */
    private DisplayImageOptions displayImageOptions;



    /**
     * Chrome Custom Tabs references
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Assigned when the Custom Tabs service connects and set to null when it disconnects; the
     * session below comes from this client.
     */
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;


    public TabFragment_opinions() {
        // Required empty public constructor
    }

    @Override
    /**
     * onCreateView method inflates the fragment to be used in the QuadrangleActivity class
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the shared latest-tab layout, whose ListView shows this fragment's posts.
        view = inflater.inflate(R.layout.quadrangle_tab_fragment_latest, container, false);
        // Found in the host activity's view tree, not the fragment's, so it is null when the
        // activity lacks a view with this id.
        quad_main = getActivity().findViewById(R.id.quadrangle);
        listView = view.findViewById(R.id.list_latest);


        // The adapter receives postList itself, not a copy, so edits to postList appear after
        // notifyDataSetChanged.
        adapter = new QudarangleListAdapter(this, postList);
        listView.setAdapter(adapter);



        // Keeps downloaded images on disk and clears each ImageView before loading, so a reused
        // row drops the picture of the post it showed before.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)

                .build();


        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The process-wide ImageLoader singleton is configured with this fragment's
                // context.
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




        // Each start creates its own queue, which the success or error listener stops after the
        // single request.
        RequestQueue requestQueue =  Volley.newRequestQueue(getContext());
        // Requests posts in the Opinions-editorials category, newest first by date; the reply
        // holds them in a "posts" array.
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, "https://public-api.wordpress.com/rest/v1.1/sites/mcquad.org/posts/?%20fields=posts,author,date,title,content,featured_image,short_URL,excerpt&order=DESC&order_by=date&pretty=true&category=Opinions-editorials", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Without a "posts" array this throws before the clear below, leaving the
                    // earlier posts in place.
                    JSONArray jsonArray = response.getJSONArray("posts");
                    // A new fetch replaces the posts of an earlier one
                    postList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Quadrangle_post post = new Quadrangle_post();

                        // A post lacking an "author" object throws here; the catch ends the loop
                        // and the posts added so far stay in the list.
                        JSONObject authorData = jsonArray.getJSONObject(i).getJSONObject("author");


                        // optString yields an empty string for an absent key, so none of these
                        // reads throw.
                        String title_post = jsonObject.optString("title");
                        String excerpt_post = jsonObject.optString("excerpt");
                        String featured_image_post = jsonObject.optString("featured_image");
                        String author_post = authorData.optString("name");
                        String date_post = jsonObject.optString("date");
                        String content_post = jsonObject.optString("content");
                        String url_post = jsonObject.optString("short_URL");

                        // Cuts the date at its first "T", leaving the yyyy-MM-dd part without the
                        // time.
                        String processedDate = date_post.substring(0, date_post.indexOf("T"));

                        // Remains null when parsing fails, and the byline then contains the text
                        // "null".
                        String publishedDate = null;
                        try {
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // Reformats yyyy-MM-dd as abbreviated month, day without leading zero
                            // and year in the device's default locale.
                            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy");
                            publishedDate = outputFormat.format(inputFormat.parse(processedDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                        post.setFeatured_image(featured_image_post);
                        post.setTitle(title_post);
                        // Byline under the title, built from the formatted date and the author
                        // name.
                        post.setName("Published on " + publishedDate + " by " + author_post);
                        // fromHtml interprets the markup, toString keeps only the plain text, and
                        // trim strips whitespace at both ends.
                        post.setContent(Html.fromHtml(content_post).toString().trim());
                        post.setShort_URL(url_post);


                        // A post with no excerpt gets a fixed caption instead, so its excerpt line
                        // is never empty.
                        if(excerpt_post.isEmpty()){
                            excerpt_post = "Editorial image";
                            post.setExcerpt(excerpt_post);

                        }else {
                            // These are regex replacements, which is why the brackets are escaped.
                            // For example, "<p>Op &amp; Ed [&hellip;]</p>" becomes " Op and Ed ".
                            excerpt_post = excerpt_post.replaceAll("<p>", " ").replaceAll("&amp;", "and").replaceAll("&hellip;","").replaceAll("</p>", "").replaceAll("&nbsp;", "").replaceAll("\\[","").replaceAll("\\]","");
                            post.setExcerpt(excerpt_post);
                        }

                        postList.add(post);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success and after a JSON failure, so the list shows whatever
                // postList contains now.
                adapter.notifyDataSetChanged();
                // The queue has served its one request, so its threads are stopped
                requestQueue.stop();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network or server error, postList still holds the posts of the previous
                // fetch.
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

        // Releases the binding made by the most recent onStart.
        getActivity().unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }





    /**
     * Turns each entry of postList into a row with title, excerpt, byline and featured image, and
     * attaches the click that opens a post.
     */
    public class QudarangleListAdapter extends BaseAdapter {
        /**
         * Read when onCreateView builds the adapter, so it keeps the activity the fragment had at
         * that time.
         */
        private FragmentActivity context = getActivity();
        private LayoutInflater inflater;
        private List<Quadrangle_post> quadItems;
        public QudarangleListAdapter(TabFragment_opinions postList, List<Quadrangle_post> quadItems) {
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
            // Ids are just positions, so the same id names a different post after a reload.
            return position;
        }


        public View getView(final int position, View convertView, ViewGroup parent) {



            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



            // The ListView hands back an old row to reuse when it can; only if it passes none is a
            // fresh row inflated.
            cell = (ViewGroup) convertView;
            if (cell == null) {
                cell = (ViewGroup) inflater.inflate(R.layout.quadrangle_image, null);
            }

            TextView title = cell.findViewById(R.id.latest_title);
            TextView content =cell.findViewById(R.id.latest_excerpt);

            TextView publishedDate_author = cell.findViewById(R.id.quad_publish_name);

            ImageView image = cell.findViewById(R.id.quad_pic);



            // Kept in the shared field, so p holds the post from the most recent getView call
            // until a click replaces it.
            p = quadItems.get(position);


            // Both texts go through Html.fromHtml, so entities the excerpt cleanup left behind
            // display as characters.
            title.setText(Html.fromHtml(p.getTitle()));
            content.setText(Html.fromHtml(p.getExcerpt()));
            publishedDate_author.setText(p.getName());



            imageLoader.displayImage(p.getFeatured_image(), image, displayImageOptions);
            // When the view still has no drawable right after the request, a bundled picture is
            // shown in its place.
            if(image.getDrawable() == null){
                image.setImageResource(R.drawable.quadrangle_smith);
            }

            // Reassigned on each getView call; the ListView keeps only one listener, so the last
            // bound row's listener handles every click. Its position parameter hides getView's
            // position.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    Animation slide_outRight = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                    // Makes the slide-out last one second; the tab opens at the start of the
                    // animation rather than its end.
                    slide_outRight.setDuration(1000);
                    slide_outRight.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Uses p at animation start, after the click handler below has already
                            // stored the tapped post there.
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
                    // startAnimation merely schedules the animation, so this line sets p to the
                    // tapped post before onAnimationStart reads its URL.
                    p = (Quadrangle_post) getItem(position);

                }
            });
            return cell;
        }
    }
}
