/*
 * Turns an Algolia search response into a list of Results wrappers around DirectoryPerson objects.
 * Each hit is handed to the single DirectoryJsonParser created in the constructor. The "hits"
 * array is read when present, otherwise the "results" array.
 */
package glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectorySearchResultsJsonParser {

    private DirectoryJsonParser directoryParser;
    /**
     * Overwritten on every parseResults call, so it only holds the array from the latest response.
     */
    private JSONArray hits;

    public DirectorySearchResultsJsonParser() {
        directoryParser = new DirectoryJsonParser();
    }

    public List<Results<DirectoryPerson>> parseResults(JSONObject jsonObject){

        if (jsonObject == null){
            return null ;
        }

        List<Results<DirectoryPerson>> results = new ArrayList<>();

        //Getting the search results that are returned from Algolia
        if (jsonObject.optJSONArray("hits")==null) {
            hits = jsonObject.optJSONArray("results");
        }
        else {
            hits = jsonObject.optJSONArray("hits");
        }

        // Null input, or a response with neither array, gives null. An array with no usable
        // entries gives an empty list instead.
        if(hits == null){
            return null;
        }

        for (int i = 0; i < hits.length(); i++) {
            JSONObject hit = hits.optJSONObject(i);
            // Entries that are not JSON objects are skipped rather than failing the whole parse.
            if (hit != null) {
                DirectoryPerson directoryPerson = directoryParser.parse(hit);
                if (directoryPerson != null) {
                    results.add(new Results<DirectoryPerson>(directoryPerson));
                }
            }
        }
        return results;

    }

}
