package glance.mc.yonydeveloper.android_intern_app.StudentToDo;

import java.util.Date;

/**
 * Shape of one task document in Firestore. toObject() and set() map it through the public
 * no-argument constructor and the getters and setters.
 */
public class ToDoTask {

    //title of the task
    private String title;

    //due date for the task
    private String date;

    //day of creation
    private Date createdAt;

    //ID in the Cloud Database
    private String documentID;

    //true when the task is completed, false otherwise
    private boolean completed;

    //empty constructor used by Firebase, when calls toObject()
    public ToDoTask()
    {

    }
    //constructor creating a new Task
    public ToDoTask(String taskInfo, String taskDate, Date created, String docID, boolean state )
    {
        // The due date is kept as display text, not as a timestamp, so ordering by it follows the
        // text, not the time.
        title = taskInfo;
        date = taskDate;
        createdAt = created;
        documentID = docID;
        completed = state;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDocumentID() {
        return documentID;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDocumentID(String docID) {
        this.documentID = docID;
    }

    /**
     * Changes only this object; TaskAdapter writes the same change to Firestore itself.
     */
    public void markComplete() {
        this.completed = true;
    }

    public void markNotComplete() {
        this.completed = false;
    }
}
