package glance.mc.yonydeveloper.android_intern_app.Courses;

import java.util.List;

/**
 * One meeting time of a course: where, when and on which days. Firestore stores it inside
 * Course's meet list, so it keeps a no-argument constructor and a getter per property.
 */
public class Meet {
    private String building, room, startTime, endTime;
    private List<String> days;

    //used when Firestore rebuilds a Meet
    public Meet(){
    }

    /**
     * Takes a meeting's "building", "room", "startTimeFormatted" and "endTimeFormatted" values and
     * its short day names, in that order.
     */
    public void setParam(String building, String room, String startTime, String endTime, List<String> days){
        this.building = building;
        this.room = room;
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
    }

    public String getBuilding(){
        return this.building;
    }
    public String getRoom(){
        return this.room;
    }
    public String getStartTime(){
        return this.startTime;
    }
    public String getEndTime(){
        return this.endTime;
    }
    public List<String> getDays(){
        return this.days;
    }
}
