/*
 * Turns one course JSON object into a Course. Named fields are read with optString, so a missing
 * key becomes an empty string. One Meet is built per entry of the "meet" array. Parsed values live
 * in instance fields that each call overwrites, and counter carries across calls to decide when a
 * new meeting list starts. A null object gives null.
 */
package glance.mc.yonydeveloper.android_intern_app.Courses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseJsonParser {
    private String termcode, instructor, title, code, number, credits, school, grade, termName;
    private JSONArray meetingTimes;
    int counter = 0;
    List<Meet> meet;

    public Course parse(JSONObject object) throws JSONException {
        Course course = null;

        if(object != null) {
            termcode = object.optString("termcode");
            // A missing or non-object instructor becomes "TBD".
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

            // Precondition: the object carries a "meet" array, since the loop below reads its
            // length.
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
                JSONObject meeting = meetingTimes.optJSONObject(i);

                // The days array is optional per meeting.
                JSONArray dayArray = meeting.optJSONArray("days");
                List<String> days = new ArrayList<>();

                if(dayArray != null){
                    for(int j = 0; j < dayArray.length(); j++){
                        // Each day name is cut to at most three characters ("Wednesday" becomes
                        // "Wed"). Names must be at least three characters long because charAt(2)
                        // is read. A third character 'r' turns the name into "Thu", so "Thr"
                        // becomes "Thu".
                        String day = dayArray.getString(j).substring(0, Math.min(dayArray.getString(j).length(), 3));
                        if(day.charAt(2) == 'r'){
                            day = "Thu";
                        }
                        days.add(day);
                    }
                }else {
                    // A meeting without days still gets one entry, a placeholder text.
                    days.add("no days found");
                }

                // Argument order is building, room, start time, end time, days.
                m.setParam(meeting.optString("building"),
                        meeting.optString("room"),
                        meeting.optString("startTimeFormatted"),
                        meeting.optString("endTimeFormatted"),
                        days
                );
                meet.add(m);
                counter++;

                // With two meetings, the first add leaves counter 1 and size 1. After the second
                // add, size 2 equals length 2, so counter returns to 0 before the next course.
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
        // Null only when the given object was null.
        return course;
    }
}
