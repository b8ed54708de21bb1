package glance.mc.yonydeveloper.android_intern_app.Courses;

import java.util.List;

/**
 * One meeting time of a course: where, when and on which days. Firestore stores it inside
 * Course's meet list, so it keeps a no-argument constructor and a getter and setter per property.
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
    public void setBuilding(String building){
        this.building = building;
    }
    public String getRoom(){
        return this.room;
    }
    public void setRoom(String room){
        this.room = room;
    }
    public String getStartTime(){
        return this.startTime;
    }
    public void setStartTime(String startTime){
        this.startTime = startTime;
    }
    public String getEndTime(){
        return this.endTime;
    }
    public void setEndTime(String endTime){
        this.endTime = endTime;
    }
    public List<String> getDays(){
        return this.days;
    }
    public void setDays(List<String> days){
        this.days = days;
    }
}
