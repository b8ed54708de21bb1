package glance.mc.yonydeveloper.android_intern_app.Courses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseJsonParser {
    private String termcode, instructor, title, code, number, credits, school, grade, termName;
    private JSONArray meetingTimes;
    /**
     * counter and meet are fields, so their state carries over between parse calls on the same
     * parser.
     */
    int counter = 0;
    List<Meet> meet;

    public Course parse(JSONObject object) throws JSONException {
        Course course = null;

        if(object != null) {
            termcode = object.optString("termcode");
            // A missing instructor object shows as "TBD".
            if(object.optJSONObject("instructor") == null) {
                instructor = "TBD";
            }else{
                instructor = object.optJSONObject("instructor").optString("full_name");
            }

            title = object.optString("title");
            code = object.optString("subj_code");
            number = object.optString("course_numb");
            credits = object.optString("credits");
            school = object.optString("school");
            termName = object.optString("termcode_desc");

            // The loop below calls length() on this, so "meet" must be present.
            meetingTimes = object.optJSONArray("meet");
            grade = object.optString("grade");
            // Each course starts its own meet list, so one without meetings gets an empty list.
            meet = new ArrayList<>();

            for (int i = 0; i < meetingTimes.length(); i++) {
                // A fresh meet list also starts while counter is 0. Counter goes back to 0 once
                // the list holds one entry per meeting of this course.
                if(counter < 1){
                    meet = new ArrayList<>();
                }

                Meet m = new Meet();
                JSONObject object2 = meetingTimes.optJSONObject(i);

                JSONArray tempArray = object2.optJSONArray("days");
                List<String> temp = new ArrayList<>();

                if(tempArray != null){
                    for(int j = 0; j < tempArray.length(); j++){
                        // Day names are cut to three letters, e.g. "Monday" becomes "Mon".
                        // charAt(2) needs at least three characters, and a third letter 'r' is
                        // rewritten to "Thu".
                        String temp2 = tempArray.getString(j).substring(0, Math.min(tempArray.getString(j).length(), 3));
                        if(temp2.charAt(2) == 'r'){
                            temp2 = "Thu";
                        }
                        temp.add(temp2);
                    }
                }else {
                    // This placeholder is what the course card shows in the days column.
                    String test = "no days found";
                    temp.add(test);
                }

                m.setParam(object2.optString("building"),
                        object2.optString("room"),
                        object2.optString("startTimeFormatted"),
                        object2.optString("endTimeFormatted"),
                        temp
                );
                meet.add(m);
                counter++;

                if(meet.size() == meetingTimes.length()){
                    counter=0;
                }
            }

            course = new Course(
                    termcode,
                    instructor,
                    title,
                    code,
                    number,
                    credits,
                    school,
                    meet,
                    termName,
                    grade
            );
        }
        return course;
    }
}
