/*
 * Turns a search response into a list of Results wrapping PortalApp. It takes the array under
 * "hits", or under "results" when "hits" is absent, and passes each object element to
 * PortalJsonParser.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalSearchResultsJsonParser {
    private PortalJsonParser portalParser = new PortalJsonParser();

    /**
     * Overwritten on each parseResults call and read only within that call.
     */
    private JSONArray hits;

    public List<Results<PortalApp>> parseResults(JSONObject json) {
        if (json == null) return null;
        List<Results<PortalApp>> l = new ArrayList<>();
        // optJSONArray returns null both when the key is missing and when its value is not an
        // array, so either case falls back to "results".
        if (json.optJSONArray("hits") == null) {
            hits = json.optJSONArray("results");
        } else {
            hits = json.optJSONArray("hits");
        }
        // When neither key holds an array the result is null, while an empty array gives an empty
        // list.
        if (hits == null) return null;
        for (int i = 0; i < hits.length(); i++) {
            JSONObject o = hits.optJSONObject(i);
            // Elements that are not objects give null from optJSONObject and are skipped, so the
            // list can be shorter than the array.
            if (o != null) {
                PortalApp p = portalParser.parse(o);
                if (p != null) {
                    l.add(new Results<>(p));
                }
            }
        }
        return l;
    }
}
