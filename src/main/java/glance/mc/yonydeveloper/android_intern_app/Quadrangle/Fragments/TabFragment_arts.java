/*
 * Shows arts and entertainment posts from a WordPress site as a list in one pager tab, and opens a
 * tapped post in a Chrome Custom Tab. onCreateView inflates the list, attaches an adapter to the
 * shared postList and sets up the image loader. onStart binds the Custom Tabs service for
 * pre-warming and sends one Volley GET, whose response refills postList and notifies the adapter.
 * getView binds each row and installs the click handler, which reads the post held in the shared
 * field p. The service binding made in onStart is released at the next onStart or in onDestroy.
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
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabFragment_arts extends Fragment {
    private View view;
    private RelativeLayout quad_contentView, quad_main;
    private ListView listView;
    private QudarangleListAdapter adapter;
    /**
     * The adapter keeps this same list object, so the rows change only when onResponse clears and
     * refills it and then calls notifyDataSetChanged.
     */
    private List<Quadrangle_post> postList = new ArrayList<>();
    private ImageLoader imageLoader;
    private DisplayImageOptions displayImageOptions;
    private TextView name, excerpt, title, title2, content, publishedDate_author2;
    private ImageView latest_image, image_latest;
    /**
     * Holds the post most recently bound by getView or tapped in the list; the click animation
     * listener reads its short URL, so the value here when the animation starts decides which post
     * opens.
     */
    private Quadrangle_post p;
    private JSONObject jsonObject;
    private Context context;
    private ArrayList<ImageView> pics;
    private ViewGroup cell;

    CustomTabsSession mCustomTabsSession;
    CustomTabsClient mClient;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * Package of the browser whose Custom Tabs service onStart binds to.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        view = inflater.inflate(R.layout.quadrangle_tab_fragment_latest, container, false);

        // Looked up in the hosting activity's layout rather than in this fragment's view.
        quad_main = getActivity().findViewById(R.id.quadrangle);
        listView = view.findViewById(R.id.list_latest);
        // The list is still empty here; it fills when the request sent in onStart answers, since
        // onStart runs after onCreateView.
        adapter = new QudarangleListAdapter(TabFragment_arts.this, postList);
        listView.setAdapter(adapter);

        // resetViewBeforeLoading clears a recycled row's ImageView before the new load, so the row
        // does not briefly show the previous post's picture.
        displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .build();
        // Run here, not on a new thread, so the loader is set up before any row binds
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageLoader = ImageLoader.getInstance();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                        .memoryCacheSize(1048576)
                        .memoryCacheSizePercentage(13)
                        .build();
                imageLoader.init(config);
            }
        }).run();
        return view;
    }

    /**
     * Adapter over the shared post list; rows are list indexes, so getItemId returns the position
     * itself.
     */
    public class QudarangleListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Taken from the fragment when the adapter is built in onCreateView; getView uses it to
         * obtain a LayoutInflater.
         */
        private FragmentActivity context = getActivity();
        private List<Quadrangle_post> quadItems;

        public QudarangleListAdapter(TabFragment_arts quadActivity, List<Quadrangle_post> qList) {
            this.quadItems = qList;
        }

        @Override
        public int getCount() {
            return quadItems.size();
        }

        @Override
        public Object getItem(int i) {
            return quadItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A recycled row is reused as is and a new one is inflated only when none is passed,
            // so every value set below must be set on each bind.
            cell = (ViewGroup) view;
            if (cell == null)
                cell = (ViewGroup) inflater.inflate(R.layout.quadrangle_image, null);

            TextView title = cell.findViewById(R.id.latest_title);
            TextView excerpt = cell.findViewById(R.id.latest_excerpt);
            TextView name = cell.findViewById(R.id.quad_publish_name);
            ImageView image = cell.findViewById(R.id.quad_pic);

            p = quadItems.get(i);
            // Title and excerpt can hold HTML tags and entities, so they go through Html.fromHtml;
            // the byline was already built as plain text in onResponse.
            title.setText(Html.fromHtml(p.getTitle()));
            excerpt.setText(Html.fromHtml(p.getExcerpt()));
            name.setText(p.getName());
            imageLoader.displayImage(p.getFeatured_image(), image, displayImageOptions);

            // When the view has no drawable right after the display request, the tree drawable is
            // shown in its place.
            if (image.getDrawable() == null) {
                image.setImageResource(R.drawable.quadrangle_tree);
            }
            // Each bind sets the list's item click listener again, replacing the earlier one with
            // an identical handler.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The whole list slides out to the right over 1000 ms while the post opens.
                    final Animation slideRight = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                    slideRight.setDuration(1000);
                    slideRight.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // p is read only when the animation starts, which is why onItemClick
                            // stores the tapped post in p just after starting it.
                            String url = p.getShort_URL();
                            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
                            intentBuilder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                            CustomTabsIntent customTabsIntent = intentBuilder.build();
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    listView.startAnimation(slideRight);
                    p = (Quadrangle_post) getItem(position);
                }
            });
            return cell;
        }
    }


    /**
     * Runs on each start of the fragment, so every return to it rebinds the service and fetches
     * the posts again.
     */
    @Override
    public void onStart() {

        // A binding from an earlier start is released before binding again
        if (mCustomTabsServiceConnection != null) {
            getActivity().unbindService(mCustomTabsServiceConnection);
        }
        // Pre-warms the Chrome Custom Tabs service so tapped posts open faster. The binding is
        // released at the next start or in onDestroy.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient newMclient) {
                //Pre-warming
                mClient = newMclient;
                // Asks the browser to initialise ahead of a launch; the flags argument is 0.
                mClient.warmup(0);
                //Initialize a custom tabs session
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mClient = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // A new queue is built on each start; both listeners stop it once its single request
        // finishes.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // Asks the WordPress.com REST API for posts in the Arts-entertainment category, newest
        // first by date.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
                "https://public-api.wordpress.com/rest/v1.1/sites/mcquad.org/posts/?%20fields=posts," +
                        "author,date,title,content,featured_image,short_URL,excerpt&order=DESC&order_by=date&pretty=true&category=Arts-entertainment", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing posts array, or a post without an author object, throws
                            // JSONException and ends the loop; posts already added stay, and the
                            // adapter is still notified below.
                            JSONArray array = response.getJSONArray("posts");
                            // A new fetch replaces the posts of an earlier one
                            postList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject postObject = array.getJSONObject(i);
                                Quadrangle_post quadPost = new Quadrangle_post();

                                JSONObject authors = array.getJSONObject(i).getJSONObject("author");

                                // optString returns an empty string for absent keys, so these
                                // lookups do not throw.
                                String mTitle = postObject.optString("title");
                                String mExcerpt = postObject.optString("excerpt");
                                String mFeatured_image = postObject.optString("featured_image");
                                String name = authors.optString("name");
                                String date = postObject.optString("date");
                                String content = postObject.optString("content");
                                String short_URL = postObject.optString("short_URL");

                                String publishedDate = null;
                                // Keeps the part of the timestamp before T, parses it as
                                // yyyy-MM-dd and rewrites it as an abbreviated month, a day
                                // without a leading zero and the year. If parsing fails,
                                // publishedDate stays null and the byline shows the word null.
                                String dateStripped = date.substring(0, date.indexOf("T"));
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    Date dt = sdf.parse(dateStripped);
                                    sdf = new SimpleDateFormat("MMM d, yyyy");
                                    publishedDate = sdf.format(dt);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }


                                quadPost.setFeatured_image(mFeatured_image);
                                quadPost.setTitle(mTitle);
                                quadPost.setName("Published on " + publishedDate + " by " + name);
                                // Content is kept as plain text, with its HTML removed and
                                // whitespace trimmed; the list rows do not display it.
                                quadPost.setContent(Html.fromHtml(content).toString().trim());
                                quadPost.setShort_URL(short_URL);

                                // An empty excerpt gets a fixed notice. Otherwise paragraph tags,
                                // several entities and square brackets are stripped, and "&amp;"
                                // becomes "and". The brackets are escaped because replaceAll takes
                                // a regex.
                                if (mExcerpt.isEmpty())
                                    quadPost.setExcerpt("No content: Manhattan College is working hard to get you some content");
                                else
                                    quadPost.setExcerpt(mExcerpt.replaceAll("<p>", " ").replaceAll("&amp;", "and")
                                            .replaceAll("&hellip;", "").replaceAll("</p>", "")
                                            .replaceAll("&nbsp;", "").replaceAll("\\[", "").replaceAll("\\]", ""));

                                // By this point an excerpt such as <p>Art &amp; music&hellip;</p>
                                // has become " Art and music", with the leading space left by the
                                // opening tag.
                                postList.add(quadPost);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Also reached after a JSON failure, so the list shows whatever was parsed
                        // before it.
                        adapter.notifyDataSetChanged();
                        // The queue has served its one request, so its threads are stopped
                        queue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the list keeps its earlier posts.
                Log.e("Volley", "Error");
                queue.stop();
            }

        });
        // Volley delivers responses on the main thread, so onResponse can change the list and
        // adapter directly.
        queue.add(stringRequest);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Releases the service connection bound in the last onStart.
        getActivity().unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }
}
