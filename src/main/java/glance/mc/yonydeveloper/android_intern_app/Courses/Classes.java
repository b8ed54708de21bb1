/*
 * Holds one term's list of courses, the shape a Firestore document is mapped into by
 * CoursesActivity through the no-argument constructor and getClasses.
 */
package glance.mc.yonydeveloper.android_intern_app.Courses;

import java.util.ArrayList;
import java.util.List;

class Classes {
    private List<Course> Classes;

    //constructor for Classes
    public Classes(){
        Classes = new ArrayList<>();
    }

    //constructor for Classes
    public Classes(List<Course> course){
        Classes = course;
    }

    public List<Course> getClasses(){
        return this.Classes;
    }
}
