/*
 * Carries one course's details as strings, plus its list of Meet meeting times. CourseJsonParser
 * fills it through the full constructor. Firestore maps documents into it (nested in Classes)
 * through the no-argument constructor and the getters.
 */
package glance.mc.yonydeveloper.android_intern_app.Courses;

import java.util.ArrayList;
import java.util.List;

public class Course {
    /**
     * Values are stored exactly as read; grade can be the text "null", which CoursesAdapter treats
     * as no grade.
     */
    private String termCode, instructor, title, code, number, credits, school, termName, grade;
    private List<Meet> meet;

    /**
     * Starts with an empty meeting list, so getMeet returns a list for an object built this way.
     */
    public Course(){
        meet = new ArrayList<>();
    }

    /**
     * The parameter term fills termCode, and the argument order differs from the field order: meet
     * comes before termName and grade.
     */
    public Course(String term, String instructor, String title, String code, String number, String credits, String school, List<Meet> meet, String termName, String grade){
        this.termCode = term;
        this.instructor = instructor;
        this.title = title;
        this.code = code;
        this.number = number;
        this.credits = credits;
        this.school = school;
        this.meet = meet;
        this.termName = termName;
        this.grade = grade;
    }

    public String getTermCode(){
        return this.termCode;
    }
    public String getInstructor(){
        return this.instructor;
    }
    public String getTitle(){
        return this.title;
    }
    public String getCode(){
        return this.code;
    }
    public String getNumber(){
        return this.number;
    }
    public String getCredits(){
        return this.credits;
    }
    public String getSchool(){
        return this.school;
    }
    public String getTermName(){return this.termName;}
    public String getGrade(){ return this.grade;}
    public List<Meet> getMeet(){
        return this.meet;
    }
}
