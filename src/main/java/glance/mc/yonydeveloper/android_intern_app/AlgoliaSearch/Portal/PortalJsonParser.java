/*
 * Builds a PortalApp from one JSON object by reading six fixed keys. A null object gives null, and
 * a missing key becomes an empty string because optString does not throw.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Portal;

import org.json.JSONObject;

public class PortalJsonParser {
    public PortalApp parse(JSONObject json) {
        if (json == null) return null;
        String description = json.optString("Description");
        // Key names must match the record exactly, including spaces and capital letters.
        String urlAPP = json.optString("URL for App");
        String title = json.optString("Title");
        String iconURL = json.optString("Icon URL");
        String deptOwner = json.optString("Department Owner");
        String objectId = json.optString("objectID");
        return new PortalApp(description, title, urlAPP, iconURL, deptOwner, objectId);
    }
}
