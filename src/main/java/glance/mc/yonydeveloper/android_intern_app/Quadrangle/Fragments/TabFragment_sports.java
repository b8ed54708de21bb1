/*
 * Shows a list of sports posts fetched as JSON from a WordPress REST endpoint, and opens a tapped
 * post's short URL in a Chrome Custom Tab. onCreateView inflates the list, connects the inner
 * adapter to postList and sets up the shared image loader. Each onStart binds the Custom Tabs
 * service again and sends one Volley GET; the response rebuilds postList and refreshes the
 * adapter. The adapter fills each row from postList, loads the row's featured image through the
 * loader and installs the list's click listener. That listener plays a slide-out animation and
 * launches the URL of the post held in the shared field p, and onDestroy releases the binding made
 * by the last onStart.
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

public class TabFragment_sports extends Fragment
{
    /**
     * The browser package whose Custom Tabs service onStart binds to; the connected callback, with
     * its warmup, only runs if that package's service can be bound.
     */
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";
    /**
     * Client from the latest service connection, set when the service connects and reset to null
     * when it drops.
     */
    CustomTabsClient mClient;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsSession mCustomTabsSession;
    private ViewGroup cell;
    private Context context;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    /**
     * Shared by reference with the adapter, so clearing and refilling it in the response handler
     * changes what the ListView shows once notifyDataSetChanged runs.
     */
    private List<Quadrangle_post> postList = new ArrayList<>();
    private TextView title, name, content,excerpt;
    private ListView listView;
    private ArrayList<ImageView > pics;
    private View view;
    private JSONObject jsonObject;
    private TextView title2, publishedDate_author2;
    private ImageView image_latest, latest_image;
    private RelativeLayout quad_main;
    private RelativeLayout quad_contentView;
    private QudarangleListAdapter adapter;
    /**
     * Post of the row bound last; getView overwrites it on every bind, and the click handler
     * points it at the tapped post before the animation reads its URL.
     */
    private Quadrangle_post p;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

         view = inflater.inflate(R.layout.quadrangle_tab_fragment_latest, container, false);
         quad_main = getActivity().findViewById(R.id.quadrangle); // quadrangle layout of the hosting activity
         listView = view.findViewById(R.id.list_latest);
         // The adapter does not store its first argument; it keeps only postList.
         adapter = new QudarangleListAdapter(this,postList);
         listView.setAdapter(adapter);
         // Images are cached on disk, and each target view is cleared before a load so a recycled
         // row does not keep the previous post's picture.
         displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).resetViewBeforeLoading(true).build();
         // Run here, not on a new thread, so the loader is set up before any row binds
         new  Thread(new Runnable()
         {
             @Override
             public void run()
             {
                 // ImageLoader is a process-wide singleton; init configures it for the
                 // displayImage calls made later in getView.
                 imageLoader = ImageLoader.getInstance();
                 // memoryCacheSize is given 1048576 bytes (1 MiB) and memoryCacheSizePercentage is
                 // given 13; both settings size the loader's in-memory cache.
                 ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getContext()).memoryCacheSize(1048576).memoryCacheSizePercentage(13).build();
                 imageLoader.init(configuration);
             }
         }).run();
        return view;
    }

    @Override
    public void onStart()
    {
        // A binding from an earlier start is released before binding again
        if (mCustomTabsServiceConnection != null) {
            getActivity().unbindService(mCustomTabsServiceConnection);
        }
                //binding the custom tabs service
                mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                        //Pre-warming
                        mClient = client;
                        mClient.warmup(0L);
                        // Initialize a new browsing session.
                        mCustomTabsSession = mClient.newSession(null);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Only the client is dropped; the session field still holds the session
                        // created on connect.
                        mClient = null;
                    }

                };
         // Binding is asynchronous: the connected callback runs later, and if the package offers
         // no Custom Tabs service the call returns false and no callback runs.
         CustomTabsClient.bindCustomTabsService(this.getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

        // A new queue is made on every start and stopped by whichever listener runs. The GET asks
        // for the site's Sports category, newest first, and sends no body.
        RequestQueue requestQueue =  Volley.newRequestQueue(getContext());
        //GET request for the sports posts
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://public-api.wordpress.com/rest/v1.1/sites/campus-paper.example/posts/?%20fields=posts,author,date,title,content,featured_image,short_URL,excerpt&order=DESC&order_by=date&pretty=true&category=Sports", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // getJSONArray throws when the response has no posts array, which skips the
                    // clear below, so the posts from the earlier fetch stay on screen.
                    JSONArray posts= response.getJSONArray("posts");
                    // A new fetch replaces the posts of an earlier one
                    postList.clear();
                    // Each element yields one Quadrangle_post. An exception on any post ends the
                    // loop, leaving the posts already added in the list.
                    for(int i=0;i<posts.length();i++) {
                        JSONObject object = posts.getJSONObject(i);
                        Quadrangle_post postClass = new Quadrangle_post();

                        // subObj is the same element as object; it is used only to reach the
                        // nested author object, and a missing author throws JSONException.
                        JSONObject subObj = posts.getJSONObject(i);
                        JSONObject authorData = subObj.getJSONObject("author");

                        // optString returns an empty string for a missing key, so these values are
                        // not null; a post without a featured image gets an empty image URL.
                        String title = object.optString("title");
                        String excerpt = object.optString("excerpt");
                        String image_url = object.optString("featured_image");
                        String name = authorData.optString("name");
                        String dateAndTime =  object.optString("date").toString();
                        String content = object.optString("content");
                        String shorturl = object.optString("short_URL");

                        //carry out the date conversion
                        String date = dateAndTime.substring(0, dateAndTime.indexOf('T'));
                        // The date part is taken before the 'T', e.g. "2019-03-05T10:00:00+00:00"
                        // → "2019-03-05" → "Mar 5, 2019". If parsing fails, publishedDate stays null
                        // and the label reads "Published on null by …".
                        SimpleDateFormat inputFormat = null;
                        String publishedDate = null;
                        try {
                            // Both formats use the default locale, so the month abbreviation
                            // follows the device language.
                            inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy");
                            publishedDate = outputFormat.format(inputFormat.parse(date));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        postClass.setFeatured_image(image_url);
                        postClass.setTitle(title);
                        // The formatted date and the author name are joined into the single line
                        // shown under the title.
                        postClass.setName("Published on "+ publishedDate + " by " + name);
                        // Content is kept as plain text: fromHtml drops the tags and decodes
                        // entities, then trim removes the outer whitespace.
                        postClass.setContent(Html.fromHtml(content).toString().trim());
                        postClass.setShort_URL(shorturl);

                        //fallback text when there is no excerpt
                        if (excerpt.isEmpty()) postClass.setExcerpt("Please tap above to view more");
                        else {
                            // Tags and entities are stripped in this order. For example, "<p>A
                            // &amp; B [&hellip;]</p>" becomes " A and B ". The brackets are
                            // escaped because '[' and ']' are regex metacharacters in replaceAll.
                            excerpt = excerpt.replaceAll("<p>"," ");
                            excerpt = excerpt.replaceAll("&amp;", "and");
                            excerpt = excerpt.replaceAll("&hellip;", "");
                            excerpt = excerpt.replaceAll("</p>", "");
                            excerpt = excerpt.replaceAll("&nbsp;","");
                            excerpt = excerpt.replaceAll("\\[","");
                            excerpt = excerpt.replaceAll("\\]","");

                            postClass.setExcerpt(excerpt);
                        }
                        // Posts are appended to the same list the adapter holds, which each fetch
                        // clears first.
                        postList.add(postClass);
                    } }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // This also runs after a parse failure, so the list shows whatever posts were
                // added before the exception.
                adapter.notifyDataSetChanged();
                // The queue has served its one request, so its threads are stopped
                requestQueue.stop();

            }

        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a fixed tag and message are logged, and the list keeps its previous
                // contents.
                Log.e("Volley", "Error");
                requestQueue.stop();
            }
        });

        requestQueue.add(jsonObjectRequest);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection that the last onStart bound.
        getActivity().unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    /**
     * Row adapter over the shared post list, with positions indexing straight into it. As an inner
     * class it uses the fragment's listView, imageLoader, displayImageOptions, cell and p.
     */
    public class QudarangleListAdapter extends BaseAdapter
    {
        /**
         * Captured when onCreateView builds the adapter, while the fragment is attached; getView
         * uses it to get the layout inflater.
         */
        private FragmentActivity context = getActivity();
        private LayoutInflater inflater;
        private List<Quadrangle_post> quadItems;

        public QudarangleListAdapter(TabFragment_sports tabFragment_sports, List<Quadrangle_post> quadItems) {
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
            // The position doubles as the id, so ids move when the list is refilled.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled row is reused as it is; every child view is looked up again and
            // overwritten below, so no text from its earlier post remains.
            cell = (ViewGroup) convertView;
            if (cell == null) {
                // Inflating with a null parent means the row root's layout parameters are ignored
                // rather than resolved against the ListView.
                cell = (ViewGroup) inflater.inflate(R.layout.quadrangle_image, null);

            }

            TextView title = cell.findViewById(R.id.latest_title);
            TextView excerpt = cell.findViewById(R.id.latest_excerpt);
            TextView name = cell.findViewById(R.id.quad_publish_name);
            ImageView pics = cell.findViewById(R.id.quad_pic);


            p = quadItems.get(position); //item at this position

            // Title and excerpt go through Html.fromHtml at bind time, so entities the excerpt
            // cleanup does not list are decoded here.
            title.setText(Html.fromHtml(p.getTitle()));
            excerpt.setText(Html.fromHtml(p.getExcerpt()));
            name.setText(p.getName());

            // The load is asynchronous, so the picture can appear after this method returns.
            imageLoader.displayImage(p.getFeatured_image(), pics, displayImageOptions);
            // If the view is still empty right after the call, for example while the image is
            // loading, the bundled drawable fills it until a loaded image replaces it.
            if (pics.getDrawable() == null) {
                pics.setImageResource(R.drawable.quadrangle_library);
            }

            // The list holds a single click listener, so each bind replaces it. Every instance
            // behaves the same, because it uses the tapped position and not the bound one.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    Animation slideOutRight = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                    // The slide-out of the whole list lasts one second.
                    slideOutRight.setDuration(1000);
                    slideOutRight.setAnimationListener(new Animation.AnimationListener() {

                        // The URL is read when the animation starts. That happens on a later
                        // frame, after onItemClick has pointed p at the tapped post.
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // find the URL here
                            String url = p.getShort_URL();
                            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                            final CustomTabsIntent customTabsIntent = builder.build();
                            // launchUrl starts the page in a Custom Tab tinted dark green, in the
                            // calling activity's task.
                            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                    });
                    listView.startAnimation(slideOutRight);
                    // p must be set here because it otherwise holds the row bound last, not the
                    // row tapped; the start callback reads it after this line.
                    p = (Quadrangle_post) getItem(position);


                }

            });

            return cell;

        }



    }

}
