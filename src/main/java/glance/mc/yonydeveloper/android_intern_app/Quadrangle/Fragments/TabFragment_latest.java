/*
 * Shows the newest posts of a WordPress.com site as a list, with no category filter, and opens a
 * tapped post's short link in a Chrome custom tab. onCreateView sets up the list, an adapter over
 * postList and the shared image loader, and finds the activity's progress bar. Each onStart binds
 * to the custom tabs service and runs a LoadLatest task, whose Volley request rebuilds postList
 * when it answers and has the adapter redraw. The field p links row binding to clicks, and
 * LoadLatest hides the progress bar.
 */
package glance.mc.yonydeveloper.android_intern_app.Quadrangle.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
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

public class TabFragment_latest extends Fragment {
    /**
     * The adapter holds this same list object, so the response handler's clear and add calls are
     * what the rows show; it is empty until the first response.
     */
    private List<Quadrangle_post> postList = new ArrayList<Quadrangle_post>();
    private View view;
    private TextView name, quad_tab_title, title, content, excerpt;
    private DisplayImageOptions displayImageOptions;
    private ImageLoader imageLoader;
    private ListView listView;
    private ProgressBar progressBar;
    private ViewGroup cell;
    private RelativeLayout quad_main, quad_contentView;
    private ImageView image_latest,latest_image;
    private QudarangleListAdapter adapter;
    private Context context;
    /**
     * getView sets it to each row being bound, a click sets it to the tapped post, and the
     * animation listener reads it to choose the link.
     */
    private Quadrangle_post p;
    private ArrayList<ImageView> pics;
    private JSONObject jsonObject;
    /**
     * Filled when the custom tabs service connects; mClient is cleared on disconnect, and the
     * session keeps its last value.
     */
    CustomTabsClient mClient;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsSession mCustomTabsSession;
    public static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        view = inflater.inflate(R.layout.quadrangle_tab_fragment_latest, container, false);
        quad_main = getActivity().findViewById(R.id.quadrangle);
        // Found in the activity's layout, not this fragment's; findViewById returns null if the
        // activity has no view with that id, and LoadLatest later hides it.
        progressBar = getActivity().findViewById(R.id.progressBar);
        listView = view.findViewById(R.id.list_latest);
        // Create the adapter to convert the array to views
        adapter = new QudarangleListAdapter(getActivity(), postList);
        // Attach the adapter to a ListView
        listView.setAdapter(adapter);
        // Disk caching keeps fetched images on the device, and resetViewBeforeLoading clears a
        // recycled row's image before the new one loads.
        displayImageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).resetViewBeforeLoading(true).build();

        // Run here, not on a new thread, so the loader is set up before any row binds
        new Thread(new Runnable() {
            public void run() {

                // getInstance gives one loader per process, so this tab and the features tab set
                // up and share the same object.
                imageLoader = ImageLoader.getInstance();
                ImageLoaderConfiguration imageConfiguration = new ImageLoaderConfiguration.Builder(getContext())
                        .memoryCacheSize(1024 * 1024)
                        .memoryCacheSizePercentage(13)
                        .build();
                imageLoader.init(imageConfiguration);

            }
        }).run();

        return view;
    }

    @Override
    public void onStart() {
        // A binding from an earlier start is released before binding again
        if (mCustomTabsServiceConnection != null) {
            getActivity().unbindService(mCustomTabsServiceConnection);
        }
        // Binding the Service
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                // The client is kept, warmup(0L) asks the browser to start before the first
                // launch, and a session with no callback is opened.
                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };
        // The result of the bind is ignored; the tab opened on click is built without mClient or
        // the session, so it does not depend on this connection.
        CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);
        // A new task is made each time because an AsyncTask instance can be executed only once.
        LoadLatest loadLatest = new LoadLatest();
        // Loading starts on every onStart, and its posts replace those in postList.
        loadLatest.execute();

        super.onStart();
    }

    /**
     * Turns Quadrangle_post items into rows of the quadrangle_image layout, using the fragment's
     * imageLoader, displayImageOptions and listView.
     */
    public class QudarangleListAdapter extends BaseAdapter {

        /**
         * Read from getActivity() when the adapter is created in onCreateView, while the fragment
         * is attached; getView takes its inflater from it.
         */
        private FragmentActivity context = getActivity();
        private LayoutInflater inflater;
        private List<Quadrangle_post> quadItems;

        /**
         * Keeps the reference to postList, not a copy, so changes made by the response handler
         * show after notifyDataSetChanged.
         */
        public QudarangleListAdapter(FragmentActivity activity, List<Quadrangle_post> postList) {
            this.quadItems = postList;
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
            // Ids are positions, so they follow row slots rather than particular posts from one
            // fetch to the next.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The recycled row passed in as view is reused; inflation happens only when it is
            // null.
            cell = (ViewGroup) view;

            if (cell == null) {
                cell = (ViewGroup) inflater.inflate(R.layout.quadrangle_image, null);
            }
            TextView latest_title = cell.findViewById(R.id.latest_title);
            TextView latest_excerpt = cell.findViewById(R.id.latest_excerpt);
            TextView publish_date = cell.findViewById(R.id.quad_publish_name);
            ImageView latest_pic = cell.findViewById(R.id.quad_pic);

            // The shared p now points at this row's post; a click reassigns it before the listener
            // reads it.
            p = quadItems.get(position);
            latest_title.setText(Html.fromHtml(p.getTitle()));
            latest_excerpt.setText(Html.fromHtml(p.getExcerpt()));
            publish_date.setText(p.getName());
            // Relies on the loader initialized in onCreateView, which runs before any row is
            // bound.
            imageLoader.displayImage(p.getFeatured_image(), latest_pic, displayImageOptions);
            // With no drawable on the view right after the call, the parking lot placeholder is
            // set.
            if (latest_pic.getDrawable() == null) {
                latest_pic.setImageResource(R.drawable.quadrangle_parkinglot);
            }

            // Each bound row installs a new listener on the whole list, replacing the previous
            // one; every one finds the clicked post by position, so they act alike.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The list slides out to the right over 1000 ms while the tab opens.
                    Animation slide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
                    slide.setDuration(1000);
                    slide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // onAnimationStart is called on a later frame, after the assignment
                            // below has set p to the tapped post.
                            String shortURL = p.getShort_URL();
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

                            // Set toolbar color
                            builder.setToolbarColor(getResources().getColor(R.color.darkgreen));
                            CustomTabsIntent mCustomTabsIntent = builder.build();
                            // The builder has no session, so this launch does not use
                            // mCustomTabsSession.
                            mCustomTabsIntent.launchUrl(getActivity(), Uri.parse(shortURL));
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    listView.startAnimation(slide);
                    // Runs right after startAnimation and before the first animation frame calls
                    // onAnimationStart.
                    p = (Quadrangle_post) QudarangleListAdapter.this.getItem(i); //This is the clicked item.

                }
            });

            return cell;
        }
    }

    @Override
    public void onDestroy(){
        // Unbinds the connection bound in the last onStart.
        getActivity().unbindService(mCustomTabsServiceConnection);
        super.onDestroy();
    }

    /**
     * Its background step only enqueues a Volley request; parsing and list updates happen in the
     * Volley listeners on the main thread.
     */
    public class LoadLatest extends AsyncTask<String, String, String>{

        @Override
        public String doInBackground(String... strings) {
            //Perform async load
            RequestQueue requestQueue = Volley.newRequestQueue(TabFragment_latest.this.getContext());
            // Newest posts first with no category parameter; the queue made above is stopped by
            // whichever listener runs.
            JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
                    "https://public-api.wordpress.com/rest/v1.1/sites/news.example/posts/?%20fields=posts,author,date,title,content,featured_image,short_URL,excerpt&order=DESC&order_by=date&pretty=true",
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Without a posts array this throws before the clear, so the previous rows
                        // stay.
                        JSONArray newAr = response.getJSONArray("posts");
                        // A new fetch replaces the posts of an earlier one
                        postList.clear();
                        // One post per array entry in server order; an entry with no author object
                        // throws JSONException, which ends the loop with the earlier posts kept.
                        for (int i = 0; i < newAr.length(); i++) {

                            JSONObject ar = newAr.getJSONObject(i);
                            Quadrangle_post p = new Quadrangle_post();
                            JSONObject authorData = newAr.getJSONObject(i).getJSONObject("author");
                            // optString returns an empty string for a missing key, so only the
                            // author object must exist.
                            String title = ar.optString("title");
                            String excerpt = ar.optString("excerpt");
                            String featuredImage = ar.optString("featured_image");
                            String authors = authorData.optString("name");
                            String published = ar.optString("date");
                            String content = ar.optString("content");
                            String shortURL = ar.optString("short_URL");
                            // Takes the part before the first T, the yyyy-MM-dd date; with no T,
                            // indexOf gives -1 and substring throws.
                            String processedDate = published.substring(0, published.indexOf("T"));
                            String publishedDate = null;
                            // Prints the parsed date as abbreviated month, day without a leading
                            // zero and year, using the default locale.
                            try {
                                // parse the date string into Date object
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                // format the date into another format
                                publishedDate = new SimpleDateFormat("MMM d, yyyy").format(formatter.parse(processedDate));
                            } catch (ParseException e) {
                                // After a parse failure publishedDate is still null, so the label
                                // reads "Published on null by ...".
                                e.printStackTrace();
                            }
                            p.setFeatured_image(featuredImage);
                            p.setTitle(title);
                            // The row's publish field shows this whole label.
                            p.setName("Published on " + publishedDate + " by " + authors);
                            // fromHtml removes tags and decodes entities, and trim drops
                            // whitespace left at the ends by block tags.
                            String str = Html.fromHtml(content).toString();
                            p.setContent(str.trim());
                            p.setShort_URL(shortURL);
                            // Posts with an empty or missing excerpt get a fixed notice.
                            if(excerpt.isEmpty()){
                                p.setExcerpt("No content: Example University is working hard to get you some content");
                            } else {
                                // replaceAll works on regular expressions, so the brackets are
                                // escaped. "<p>A &amp; B [&hellip;]</p>" becomes " A and B ".
                                String excerpts = excerpt.replaceAll("<p>"," ").replaceAll("&amp;","and").replaceAll("&hellip;","").replaceAll("</p>","")
                                        .replaceAll("&nbsp;","").replaceAll("\\[","").replaceAll("\\]","");
                                // getView passes this through Html.fromHtml again, so tags or
                                // entities left here are still handled.
                                p.setExcerpt(excerpts);
                            }
                            postList.add(p);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached even when parsing stopped part-way, so posts added before the
                    // failure are shown.
                    adapter.notifyDataSetChanged();
                    // The queue has served its one request, so its threads are stopped
                    requestQueue.stop();
                }
            },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request leaves the list unchanged.
                            Log.e("Volley", "Error");
                            requestQueue.stop();
                        }
                    });
            requestQueue.add(getRequest);
            // add only enqueues the request, so this returns null at once and onPostExecute runs
            // before the response arrives.
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public void onPostExecute(String s) {
            // Hides the activity's progress bar once doInBackground returns, which is right after
            // the request is queued.
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(s);

        }
    }
}
