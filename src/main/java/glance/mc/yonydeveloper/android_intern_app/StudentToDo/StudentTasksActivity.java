package glance.mc.yonydeveloper.android_intern_app.StudentToDo;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import glance.mc.yonydeveloper.android_intern_app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StudentTasksActivity extends AppCompatActivity {

    private RecyclerView task_list;

    private List<ToDoTask> toDoTaskList;

    private RecyclerView.Adapter taskListAdapter;

    private RecyclerView.LayoutManager taskListLayoutManager;

    private ItemTouchHelper.SimpleCallback taskItemTouchCallback;

    private TextView createdTskV;

    private TextView completedTskV;

    private TextView dateV;

    private FloatingActionButton addTaskBtn;

    private TextView studentNameV;

    //connection to Firestore Database
    private FirebaseFirestore db;

    //store the logged user
    private FirebaseUser loggedStudent;

    private FirebaseAnalytics mFirebaseAnalytics;

    //EditText for selecting the task Due Date
    private EditText taskDateTxtView;

    private EditText taskTime;

    private MultiAutoCompleteTextView taskTitle;

    private DatePickerDialog datePickerDialog;

    private TimePickerDialog timePickerDialog;

    private Calendar c;

    //defines a due date for a task
    private Calendar taskDueDate = Calendar.getInstance();

    /**
     * Holds the latest task being written; each success callback adds the task of its own write.
     */
    private ToDoTask toDoTask;

    /**
     * Counted only while reading the first query and handed to the adapter; this class never
     * changes it afterwards.
     */
    private int completedTskNr = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasks_layout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A signed-in user is assumed: getUid() and getDisplayName() are called on it below
        // without a null check.
        loggedStudent = FirebaseAuth.getInstance().getCurrentUser();

        db = FirebaseFirestore.getInstance();
        // Settings must be applied before this instance is first used for a read or write. Offline
        // persistence lets the query below answer from the local cache.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true)
                                                .build();
        db.setFirestoreSettings(settings);

        //associating Android components to Auto-generated ID's by Android SDK
        studentNameV = findViewById(R.id.prize_amount_textview);
        dateV = findViewById(R.id.todayDate);

        //Set student name on screen
        studentNameV.setText(loggedStudent.getDisplayName());

        //get the current date and set it on screen
        SimpleDateFormat formatter = new SimpleDateFormat( "EEEE, dd MMMM , yyyy", Locale.US);
        // Locale.US keeps day and month names in English whatever the device language is.
        Calendar formatterC = Calendar.getInstance();
        String todayString = formatter.format(formatterC.getTime());
        dateV.setText(todayString);

        //get the ID of the RecyclerView for Task list
        task_list = findViewById(R.id.task_list);

        //get the ID of the created Task TextView
        createdTskV = findViewById(R.id.CrtTsktV);

        //set layout manager to RecyclerView
        taskListLayoutManager = new LinearLayoutManager(this);
        task_list.setLayoutManager(taskListLayoutManager);

        //creating List of Tasks for this student
        toDoTaskList = new ArrayList<>();

        //Retrieve the tasks of this Specific Student from Cloud Database
        db.collection("Users").document(loggedStudent.getUid())
                .collection("Todo List").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if(task.isSuccessful())
                        {
                            //Read each Task from the Result
                            for(QueryDocumentSnapshot taskDocumentSnap : task.getResult())
                            {
                                System.out.println(taskDocumentSnap.getData());
                                //Assemble the task, falling back to its title as document ID
                                ToDoTask td = taskDocumentSnap.toObject(ToDoTask.class);
                                // A document stored without a documentID field takes its title as
                                // ID, so updates and deletes for it address a document named after
                                // the title.
                                if(td.getDocumentID() == null)
                                {
                                    td.setDocumentID(td.getTitle());
                                }
                                if (td.isCompleted())
                                    completedTskNr++;
                                //Add Task to the local List
                                toDoTaskList.add(td);
                            }

                            //set the number of created Tasks
                            createdTskV.setText(String.valueOf(toDoTaskList.size()));

                            // specify an adapter
                            taskListAdapter = new TaskAdapter(toDoTaskList, completedTskV, completedTskNr, getApplicationContext());
                            // The adapter is created only here, after a successful load; until
                            // then taskListAdapter is null.
                            task_list.setAdapter(taskListAdapter);
                        }
                        else
                        {
                            Toast.makeText(StudentTasksActivity.this,"Something went wrong when connecting to database, " +
                                    "refresh the page", Toast.LENGTH_LONG).show();
                        }
                    }
                });


        //Listener for the Add Task Button
        addTaskBtn = findViewById(R.id.addTaskBtn);
        addTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StudentTasksActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog layout
                builder.setView(inflater.inflate(R.layout.dialog_addtask, null))

                        // Add action buttons
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setPositiveButton("Add task", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                //check if the task title is empty
                                if(TextUtils.isEmpty(taskTitle.getText()) == true)
                                {
                                    Toast.makeText(getApplicationContext(),"Task description is empty, task not added", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    //do not check for due date, task can be added without it

                                    //format the Date and Time for Task into String format
                                    Date taskDueDateF = new Date(taskDueDate.getTimeInMillis());
                                    // taskDueDate starts afresh with each dialog. A task added
                                    // without picking a date or time gets no due date. The pattern
                                    // gives the month name, a two-digit day, a four-digit year,
                                    // then a 12-hour time with AM/PM.
                                    SimpleDateFormat taskDueDateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm a", Locale.US);
                                    String formattedTaskDueDate = TextUtils.isEmpty(taskDateTxtView.getText()) && TextUtils.isEmpty(taskTime.getText())
                                            ? "" : taskDueDateFormat.format(taskDueDateF);

                                    //set the date of creation when task is created
                                    Date now = new Date(Calendar.getInstance(Locale.US).getTimeInMillis());

                                    //create a pre-emptive ID for Task
                                    DocumentReference newTaskDocumentID = db.collection("Users").document(loggedStudent.getUid())
                                            .collection("Todo List").document();

                                    //create a Task
                                    toDoTask = new ToDoTask(taskTitle.getText().toString(), formattedTaskDueDate, now,
                                            newTaskDocumentID.getId(), false);
                                    final ToDoTask newTask = toDoTask;

                                    //Add it to the Cloud Database
                                    newTaskDocumentID.set(toDoTask)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                // Runs once the write is accepted. document() had
                                                // already made the random ID on the device without a
                                                // network call, so the ID could be stored inside the
                                                // task before writing it.
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // The task joins the list only after the write
                                                    // succeeds, so a failed write leaves the screen
                                                    // unchanged.
                                                    toDoTaskList.add(newTask);
                                                    //notify the RecyclerView a new Item was inserted, to display it
                                                    // (no adapter after a failed load: the list shows on the next open)
                                                    if (taskListAdapter != null) {
                                                        taskListAdapter.notifyItemInserted(toDoTaskList.size()-1);
                                                    }

                                                    createdTskV.setText(String.valueOf(toDoTaskList.size()));
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(Exception e) {
                                                    Toast.makeText(StudentTasksActivity.this,"Something went wrong, task is not added, try again !", Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                }
                            }
                        });
                // getButton() and findViewById() return null until the dialog has been created and
                // shown, so every lookup below follows show().
                final AlertDialog dialog = builder.create();
                dialog.show();

                //set the font size for dialog buttons
                Button aButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // 18 is in sp, the unit setTextSize uses by default.
                aButton.setTextSize(18);
                Button bButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                bButton.setTextSize(18);

                //associate the EditText of this layout Task Date to the respective variable
                taskDateTxtView = dialog.findViewById(R.id.taskDate);

                //associate the Task Time EditText to the respective variable
                taskTime = dialog.findViewById(R.id.taskTime);

                // Assigned here, after show(), and read later when the Add task button is pressed.
                taskTitle = dialog.findViewById(R.id.taskTitle);

                //initiate a calendar to get the current date
                c = Calendar.getInstance();
                // a new task's due date starts from now, not from the previous task's picks
                taskDueDate = Calendar.getInstance();
                // The pickers open at the current date and time, not at a date picked earlier.
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int dayOfmonth = c.get(Calendar.DAY_OF_MONTH);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                //DatePickerDialog for Task Date, initiated here because it needs the specific context
                datePickerDialog = new DatePickerDialog(dialog.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Only the date fields change; hour and minute keep their previous values
                        // in taskDueDate.
                        taskDueDate.set(Calendar.YEAR, year);
                        // The picker month is zero-based like Calendar.MONTH, so it is stored as
                        // is.
                        taskDueDate.set(Calendar.MONTH,month);
                        taskDueDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                        //month is zero-based
                        taskDateTxtView.setText((month + 1) + "/" + dayOfMonth + "/" + year);
                    }
                }, year, month, dayOfmonth);

                //Listener for Task Date EditText
                taskDateTxtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        datePickerDialog.show();
                    }
                });

                //TimePickerDialog for Task Time, initiated here because it needs the specific context
                timePickerDialog = new TimePickerDialog(dialog.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    // The false argument below asks for a 12-hour display with AM/PM. Only hour
                    // and minute change in taskDueDate.
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // hour arrives as 0–23 even in 12-hour display mode.
                        taskDueDate.set(Calendar.HOUR_OF_DAY, hour);
                        taskDueDate.set(Calendar.MINUTE, minute);

                        taskTime.setText(hour + ":" + minute);
                    }
                }, hour, minutes, false);

                //Listener for Task Time EditText
                taskTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        timePickerDialog.show();
                    }
                });
            }
        });

        //SimpleCallback fot taskItemTouchHelper, Strategy will be swipe to the Right
        taskItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            // we want to cache these
            // and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;
            // Distance in pixels from the item's right edge to the icon.
            int xMarkMargin = 500;
            boolean initiated;

            // Runs on the first draw only, so no drawable or filter is allocated per frame;
            // initiated makes later calls skip it.
            private void init() {
                background = new ColorDrawable(Color.RED);
                xMark = ContextCompat.getDrawable(StudentTasksActivity.this, R.drawable.trash2);
                // SRC_ATOP paints the icon's opaque pixels white and leaves its transparent pixels
                // clear.
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                initiated = true;
            }

            // not important, we don't want drag & drop
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Returns the RIGHT direction given to the constructor.
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The document ID must be read before the item leaves the list. The delete is sent
                // without waiting for its result.
                int swipedPosition = viewHolder.getAdapterPosition();
                //remove task matching this swipe position

                //Reflect removal in Cloud Database
                db.collection("Users").document(loggedStudent.getUid())
                        .collection("Todo List").document(toDoTaskList.get(swipedPosition).getDocumentID()).delete();

                //eliminate swiped task from list
                toDoTaskList.remove(swipedPosition);

                // A full rebind also refreshes the positions that TaskAdapter's tick listeners
                // captured at bind time, which this removal shifts.
                taskListAdapter.notifyDataSetChanged();

                Toast.makeText(StudentTasksActivity.this,"Task is removed", Toast.LENGTH_SHORT).show();

                createdTskV.setText(String.valueOf(toDoTaskList.size()));

            }
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();

                // the item is leaving the adapter, so nothing is drawn for it
                if(viewHolder.getAdapterPosition()==RecyclerView.NO_POSITION) return;

                if (!initiated) init();

                // draw the red background 
                background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + (int) dX, itemView.getBottom());
                background.draw(c);

                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicHeight();

                //includes the size of the icon itself, in order to reduce its size from text
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight()-xMarkMargin;
                // Centres the icon vertically. A 200 px row with a 48 px icon puts the icon's top
                // 76 px below the row's top.
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft,xMarkTop,xMarkRight,xMarkBottom);

                xMark.draw(c);

                // Called last so the item, moved by dX, is drawn over the background and icon.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        // Attaching routes touch events on task_list to the callback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(taskItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(task_list);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Reported on every return to the foreground, not just on creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //report the current screen to Firebase Analytics
        mFirebaseAnalytics.setCurrentScreen(this, StudentTasksActivity.class.getSimpleName(), "ToDo List");
    }
}
