package glance.mc.yonydeveloper.android_intern_app.StudentToDo;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    //List of Tasks to be displayed
    private static List<ToDoTask> toDoTaskList;

    //Keeps a note of how many tasks the student completed, if any
    private static int completedTaskNr;

    //TextView for Completed task number
    private static TextView completedTasksV;

    //to be used by getColor() to set the color of the icon
    //when is task completed
    private static Context context;

    private static int position;

    //Connection to the Cloud database
    private FirebaseFirestore db;
    //stores locally user logged in
    private FirebaseUser loggedStudent;

    //View holder of the RecyclerView Item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView taskDesc;
        TextView taskDate;
        ImageButton tickIcon;
        public ViewHolder(View v) {
            super(v);
            taskDesc = v.findViewById(R.id.taskDesc);
            taskDate = v.findViewById(R.id.dueDate);
            tickIcon = v.findViewById(R.id.tickIcon);
        }
    }

    //constructor of Adapter of the RecyclerView
    public TaskAdapter(List<ToDoTask> toDos, TextView completedTasks, int completedTaskNo,  Context applicationContext) {
        // Keeps the caller's list itself, so the activity's adds and removals show here after a
        // notify call.
        toDoTaskList = toDos;
        // Context.getColor needs API level 23 or later.
        context = applicationContext;
        completedTasksV = completedTasks;
        completedTaskNr = completedTaskNo;

        //Get connection to Cloud Database
        loggedStudent = FirebaseAuth.getInstance().getCurrentUser();
        db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself; the parent only supplies
     * the layout params.
     */
    @Override
    public TaskAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_layout, parent, false);
        ViewHolder vH = new ViewHolder(v);
        return vH;
    }

    /**
     * A new listener is set on every bind, chosen by the current completed state, and it captures
     * this bind's position. The list must be rebound after every change so that position stays
     * right.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //Set the Task's Title
        holder.taskDesc.setText(toDoTaskList.get(position).getTitle());
        //Set the Task's Date, even if is Task is completed or not.
        String date = toDoTaskList.get(position).getDate();
        holder.taskDate.setText(date);

        //check if the Task is completed
        if(toDoTaskList.get(position).isCompleted()) {

            //make the completed Task green
            holder.tickIcon.setColorFilter(context.getColor(R.color.green));

            //strike Text
            holder.taskDesc.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            //Set a click mechanism to toggle between notCompleted and completed task
            holder.tickIcon.setOnClickListener(new View.OnClickListener() {
                // setPaintFlags replaces all paint flags, so strike-through here and
                // LINEAR_TEXT_FLAG on undo each clear the other.
                @Override
                public void onClick(View view) {
                    //reflect change in Cloud Database
                    db.collection("Users").document(loggedStudent.getUid())
                            .collection("Todo List").document(toDoTaskList.get(position).getDocumentID())
                            .update("completed", false);

                    //mark task as not completed
                    toDoTaskList.get(position).markNotComplete();

                    //make the icon grey
                    holder.tickIcon.setColorFilter(context.getColor(R.color.grey));

                    //normal Text
                    holder.taskDesc.setPaintFlags(Paint.LINEAR_TEXT_FLAG);

                    // The rebind swaps this listener for the opposite one, so the next tap
                    // reverses the change.
                    notifyDataSetChanged();
                }
            });
        } else {
            // a recycled row may still show a completed task's tint and strike-through
            holder.tickIcon.clearColorFilter();
            holder.taskDesc.setPaintFlags(holder.taskDesc.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            //if it is not completed
            holder.tickIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //reflect change in Cloud Database
                    db.collection("Users").document(loggedStudent.getUid())
                            .collection("Todo List").document(toDoTaskList.get(position).getDocumentID())
                            .update("completed", true);

                    //mark task as completed
                    toDoTaskList.get(position).markComplete();

                    //make the icon green
                    holder.tickIcon.setColorFilter(context.getColor(R.color.green));

                    //strike Text
                    holder.taskDesc.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    Toast.makeText(context,"Task completed", Toast.LENGTH_SHORT).show();

                    notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return toDoTaskList.size();
    }
}
