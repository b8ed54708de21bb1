/*
 * Lists the user's favorite services from a JSON search result as rows, followed by a footer row
 * with an add button. Online, the constructor parses the given JSON and caches its text in
 * preferences under "FavService". Offline, it parses that cached text instead. The footer button
 * opens FavServicesActivity, or ReloadActivity when there is no connection, and tapping a service
 * icon opens its URL in a Custom Tab. getItemViewType records the position it was asked about, and
 * onCreateViewHolder reads it to choose the footer layout.
 */
package glance.mc.yonydeveloper.android_intern_app.Favorites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalApp;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal.PortalSearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.RoundedImageView;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.DetectConnection;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FavServicesAdapter extends RecyclerView.Adapter<FavServicesAdapter.ViewHolder> {
    /**
     * The footer always comes last, after every result row.
     */
    static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private List<Results<PortalApp>> results = new ArrayList<>();
    private TextView serviceName;
    private RoundedImageView serviceImg;
    private ImageButton addFavServiceBtn;
    private String serviceDescription;
    private PortalSearchResultsJsonParser portalServicesParser = new PortalSearchResultsJsonParser();
    /**
     * Set by getItemViewType and read by onCreateViewHolder.
     */
    private int position;
    private Context context;
    private String favServicesString;
    public FavServicesAdapter(JSONObject content, Context mContext) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        context = mContext;
        // Offline with nothing cached, new JSONObject("") throws, the catch logs it, and results
        // stays empty, so only the footer is shown.
        if (!DetectConnection.checkInternetConnection(mContext)) {
            favServicesString = sharedPref.getString("FavService", "");
            try {
                results = portalServicesParser.parseResults(new JSONObject(favServicesString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Online with null content, results stays empty and the old cache is kept.
            if (content != null) {
                results = portalServicesParser.parseResults(content);
                editor.putString("FavService", content.toString());
                editor.apply();
            }
        }
    }

    @Override
    public FavServicesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        FavServicesAdapter.ViewHolder viewHolder = null;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favrow, parent, false);
            viewHolder = new ViewHolder(view);
        } else if (position == results.size()) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.addfavorites, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            // Only the footer layout has addFavButton, so a null lookup means this holder is a
            // service row.
            addFavServiceBtn = itemView.findViewById(R.id.addFavButton);
            if (addFavServiceBtn != null) {
                addFavServiceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!DetectConnection.checkInternetConnection(context)) {
                            Intent intent = new Intent(context, ReloadActivity.class);
                            intent.putExtra("activityName", "Search");
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, FavServicesActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                serviceImg = itemView.findViewById(R.id.img);
                // The row content is set in onBindViewHolder, since a row can be reused for
                // another position.
                serviceImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URL field can hold the text "null", so the comparison is with that
                        // text; such services show a message instead of opening a link.
                        if("null".equals(results.get(getAdapterPosition()).getResult().getUrlAPP())) {
                            Toast toast = Toast.makeText(context, "Sorry the Link is not available yet", Toast.LENGTH_SHORT);
                            toast.show();
                            toast.setGravity(Gravity.CENTER, 0, 0);
                        }
                        else {
                            // getAdapterPosition is read when the tap happens, so a reused holder
                            // opens the URL of the row it shows now.
                            String url = results.get(getAdapterPosition()).getResult().getUrlAPP();
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(Color.LTGRAY);
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(context, Uri.parse(url));
                        }
                    }
                });
            }
        }

    }

    @Override
    public void onBindViewHolder(FavServicesAdapter.ViewHolder holder, int position) {
        // The footer has nothing to fill
        if (holder.getItemViewType() == TYPE_FOOTER)
            return;
        serviceImg = holder.itemView.findViewById(R.id.img);
        serviceDescription = results.get(position).getResult().getTitle();
        serviceName = holder.itemView.findViewById(R.id.ServiceName);
        serviceName.setText(serviceDescription);
        serviceName.setVisibility(View.VISIBLE);
        // Resetting to the default image first stops a recycled row from showing the previous
        // service's icon while Picasso loads the new one.
        serviceImg.setImageResource(R.drawable.profile_default_image);
        Picasso.with(context).load(results.get(position).getResult().getIconURL()).into(serviceImg);
        if (serviceImg.getDrawable() == null) {
            serviceImg.setImageResource(R.drawable.profile_default_image);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still has one row.
        return results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Records the position for onCreateViewHolder to read.
        this.position = position;
        // With 3 results, positions 0 to 2 are services and position 3 is the footer.
        if (position == (results.size()))
            return TYPE_FOOTER;
        return TYPE_ITEM;

    }
}
