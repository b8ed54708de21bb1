/*
 * Reads the "courses" array of a response and parses each object with one shared CourseJsonParser,
 * wrapping each non-null Course in a Results. The results list is a field, so a second
 * parseResults call adds to the first call's list and returns that same list.
 */
package glance.mc.yonydeveloper.android_intern_app.Courses;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesParser {
    private CourseJsonParser courseParser = new CourseJsonParser();
    private List<Results<Course>> results = new ArrayList<>();
    private JSONArray hits;

    public List<Results<Course>> parseResults(JSONObject response) throws JSONException {
        // Precondition: the response holds a "courses" array, since the loop reads its length.
        hits = response.optJSONArray("courses");
        for(int i = 0; i < hits.length(); i++) {

            JSONObject object = hits.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if(object != null) {
                Course temp = courseParser.parse(object);
                if (temp != null) {

                    Results res = new Results<>(temp);
                    results.add(res);
                    System.out.println(results.get(0).getResult());
                }
            }
        }

        return results;
    }
}
