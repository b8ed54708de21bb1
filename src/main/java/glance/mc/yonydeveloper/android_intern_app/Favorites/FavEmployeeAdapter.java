/*
 * Builds the favorite-employee list from a search result JSON and caches that JSON in shared
 * preferences under "FavEmployee". With a connection, the constructor parses the passed result and
 * stores its text. Without one, it parses the stored text instead, so the list shows the last data
 * seen online. Tapping an employee's picture opens EmployeeInfoActivity with that person. The
 * footer button leads to FavEmployeeActivity, or to ReloadActivity when offline.
 */
package glance.mc.yonydeveloper.android_intern_app.Favorites;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectoryPerson;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectorySearchResultsJsonParser;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.RoundedImageView;
import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.DetectConnection;
import glance.mc.yonydeveloper.android_intern_app.Utils.ReloadActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows favorite employees, one row each, followed by one footer row with an add button. The
 * footer's button is set up in the ViewHolder constructor; employee rows are filled in
 * onBindViewHolder, since a row can be reused for another position.
 */
class FavEmployeeAdapter extends RecyclerView.Adapter<FavEmployeeAdapter.ViewHolder> {
    /**
     * View types; the footer is the single row at position results.size().
     */
    static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    private String[] fullName;
    public String imgUrl;
    private JSONObject favEmployeeJson;
    /**
     * Starts empty, so a failed parse or a missing result leaves only the footer.
     */
    private List<Results<DirectoryPerson>> results = new ArrayList<>();
    private DirectorySearchResultsJsonParser employeeResultsParser = new DirectorySearchResultsJsonParser();
    private RoundedImageView favEmployeePic;
    private String favEmployeeString;
    private Context context;
    private int position;
    private ImageButton algoliaFav;
    private TextView nameText;
    private TextView lastText;

    public FavEmployeeAdapter(JSONObject result, Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        this.context = context;
        // Offline with nothing cached, the empty string is not valid JSON; JSONException is caught
        // and results stays empty.
        if (!DetectConnection.checkInternetConnection(context)) {
            favEmployeeString = sharedPref.getString("FavEmployee", "");
            try {
                results = employeeResultsParser.parseResults(new JSONObject(favEmployeeString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null result while online keeps the old cache and an empty list.
            if (result != null){
                results = employeeResultsParser.parseResults(result);
                // The raw JSON is cached so the next offline start can rebuild the same list.
                editor.putString("FavEmployee", result.toString());
                editor.apply();
            }

        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            // Only layouts containing addFavButton get the listener; for others the lookup returns
            // null.
            algoliaFav = itemView.findViewById(R.id.addFavButton);
            if (algoliaFav != null) {
                algoliaFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline, the user is sent to ReloadActivity with "Search" as the
                        // activity name instead of to the search screen.
                        if (!DetectConnection.checkInternetConnection(context)) {
                            Intent intent = new Intent(context, ReloadActivity.class);
                            intent.putExtra("activityName", "Search");
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, FavEmployeeActivity.class);
                            context.startActivity(intent);
                        }

                    }
                });
            }

        }
    }

    @Override
    public FavEmployeeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.favrow, parent, false);
            return new FavEmployeeAdapter.ViewHolder(layout);
        } else if (viewType == TYPE_FOOTER) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.addfavorites, parent, false);
            return new FavEmployeeAdapter.ViewHolder(layout);
        }
        // Not reached for the two types getItemViewType returns.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        this.position = position;
        // Example: with 3 favorites, positions 0 to 2 are employees and position 3 is the footer.
        if (position == results.size()) return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still shows the add button.
        return results.size() + 1;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The footer has nothing to fill
        if (holder.getItemViewType() == TYPE_FOOTER)
            return;
        View itemView = holder.itemView;
        favEmployeePic = itemView.findViewById(R.id.img);
        // Fills the row for this position. The first word of the name goes to nameText and the
        // second, if any, to lastText; words after the second are not shown.
        fullName = results.get(position).getResult().getName().split(" ");
        nameText = itemView.findViewById(R.id.nameText);
        nameText.setText(fullName[0]);
        nameText.setVisibility(View.VISIBLE);
        lastText = itemView.findViewById(R.id.lastText);
        lastText.setText(fullName.length > 1 ? fullName[1] : "");
        lastText.setVisibility(View.VISIBLE);
        // The default picture is set first so a reused row does not show the previous employee
        // while the new image loads.
        favEmployeePic.setImageResource(R.drawable.profile_default_image);
        final DirectoryPerson employee = results.get(position).getResult();
        imgUrl = employee.getImgUrl();
        // Every occurrence of "75" in the URL is replaced by "600" before loading.
        imgUrl = imgUrl.replace("75", "600");
        Picasso.with(context).load(imgUrl).into(favEmployeePic);
        if (favEmployeePic.getDrawable() == null)
            favEmployeePic.setImageResource(R.drawable.profile_default_image);
        favEmployeePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EmployeeInfoActivity.class);
                // The tapped person is passed as the "employee" extra.
                intent.putExtra("employee", employee);
                context.startActivity(intent);
            }
        });
    }



}
