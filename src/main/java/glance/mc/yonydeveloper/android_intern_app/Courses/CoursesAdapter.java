/*
 * Lists courses as cards in a RecyclerView, one per Course, or one card with the no-courses
 * message when the list is empty. onBindViewHolder stores the position in a field and calls the
 * holder's bind. bind looks up the card's views into adapter fields and joins each Meet's days,
 * times and place into newline-separated text, one line per meeting. The scratch strings are
 * shared adapter state, cleared at the end of each bind, so binds must run one at a time, as
 * RecyclerView does on the main thread.
 */
package glance.mc.yonydeveloper.android_intern_app.Courses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.List;

public class CoursesAdapter extends RecyclerView.Adapter<CoursesAdapter.ViewHolder> {
    List<Course> courses;
    /**
     * Used to read the no-courses string resource.
     */
    Context context;
    /**
     * The views are adapter fields rather than holder fields; each bind points them at the bound
     * card's views and fills them right away.
     */
    private TextView title, days, startTime, location, professor, school, daysTitle, timeTitle, locationTitle, professorTitle, noCoursesText, gradeText;
    private Course course;
    private Meet meet;
    /**
     * Collect one line per meeting during a bind and are emptied before the next one.
     */
    private String dayS = "", meetTimeS = "", locationS = "";
    /**
     * The item being bound: onBindViewHolder sets it before the card is filled.
     */
    private int position;

    public CoursesAdapter(List<Course> classes, Context context) {
        this.courses = classes;
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        void bind() {
            title = itemView.findViewById(R.id.title);
            days = itemView.findViewById(R.id.days);
            startTime = itemView.findViewById(R.id.time);
            location = itemView.findViewById(R.id.location);
            professor = itemView.findViewById(R.id.professor);
            school = itemView.findViewById(R.id.school);
            daysTitle = itemView.findViewById(R.id.daysTitle);
            timeTitle = itemView.findViewById(R.id.timeTitle);
            locationTitle = itemView.findViewById(R.id.locationTitle);
            professorTitle = itemView.findViewById(R.id.professorTitle);
            noCoursesText = itemView.findViewById(R.id.noCoursesText);
            gradeText = itemView.findViewById(R.id.grade);

            // With an empty list, getItemCount is 1 and this card shows the message instead.
            if(courses.size() != 0) {
                //get current class
                course = courses.get(position);

                //setups up days, time and locations correctly for each meeting time
                for(int i=0; i<course.getMeet().size(); i++) {
                        meet = course.getMeet().get(i);

                        // A list's text form without brackets: days ["Mon", "Wed"] give "Mon,
                        // Wed". Two meetings give two lines in each text field.
                        dayS += meet.getDays().toString().replace("[", "").replace("]", "") + "\n";
                        // A meeting from "10:00" to "11:15" adds the line "10:00-11:15".
                        meetTimeS += meet.getStartTime() + "-" + meet.getEndTime() + "\n";
                        locationS += meet.getBuilding() + " " + meet.getRoom() + "\n";

                }

                //sets all TextViews(texts) with their corresponding information
                title.setText(course.getTitle());
                days.setText(dayS);
                startTime.setText(meetTimeS);
                location.setText(locationS);
                professor.setText(course.getInstructor());
                school.setText(course.getSchool());
                System.out.println(course.getGrade());
                // Both a null grade and the text "null" hide the grade.
                if(course != null && course.getGrade() != null && !course.getGrade().equals("null")) {
                    gradeText.setVisibility(View.VISIBLE);
                    gradeText.setText(course.getGrade());
                } else {
                    gradeText.setVisibility(View.GONE);
                }

                //resets the string values
                dayS = "";
                meetTimeS = "";
                locationS = "";
            } else {
                //if there are no courses, the no-courses message shows up
                noCoursesText.setText(context.getString(R.string.noCoursesAvailable));
                noCoursesText.setVisibility(View.VISIBLE);
                title.setVisibility(View.INVISIBLE);
                days.setVisibility(View.INVISIBLE);
                startTime.setVisibility(View.INVISIBLE);
                location.setVisibility(View.INVISIBLE);
                professor.setVisibility(View.INVISIBLE);
                school.setVisibility(View.INVISIBLE);
                daysTitle.setVisibility(View.INVISIBLE);
                timeTitle.setVisibility(View.INVISIBLE);
                locationTitle.setVisibility(View.INVISIBLE);
                professorTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public CoursesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The courseinfo layout's root must be a CardView for this cast.
        CardView v = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.courseinfo, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder ViewHolder, int i) {
        // Set before bind because bind reads the course index from this field.
        position = i;
        ViewHolder.bind();
    }

    @Override
    public int getItemCount() {
        // One extra card carries the no-courses message.
        if(courses.size() == 0) {
            return 1;
        }
        return courses.size();
    }
}
