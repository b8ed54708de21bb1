/*
 * Checks the course list and the to-do list against Firestore documents that each test writes
 * itself after signIn. Each test signs a user in through the profile screen and writes under
 * Users/<id>. It then opens the screen and waits until its RecyclerView has rows, because
 * Firestore answers arrive off the main thread. The to-do tests add tasks through the add dialog
 * and its date and time pickers (addTask), then tick and swipe rows. They read the collection back
 * with docs() to confirm each change was stored. Some tests scroll so that row views get reused,
 * and check that each row still shows its own item.
 */
package glance.mc.yonydeveloper.android_intern_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Results;
import glance.mc.yonydeveloper.android_intern_app.Courses.Course;
import glance.mc.yonydeveloper.android_intern_app.Courses.CoursesActivity;
import glance.mc.yonydeveloper.android_intern_app.Courses.CoursesParser;
import glance.mc.yonydeveloper.android_intern_app.Courses.Meet;
import glance.mc.yonydeveloper.android_intern_app.ProfileActivity.ProfileActivity;
import glance.mc.yonydeveloper.android_intern_app.StudentToDo.StudentTasksActivity;
import glance.mc.yonydeveloper.android_intern_app.StudentToDo.ToDoTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Courses by term and the to-do list. */
public class CoursesTasksTest extends AppTestBase {

    /**
     * One Firestore instance serves every test here; each test writes under a user id of its own.
     */
    private static final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Test
    @Config(qualifiers = "w400dp-h1200dp-mdpi")
    public void coursesByTermNewestFirst() throws Exception {
        // The courses screen reads under the signed-in user's id, so this id must match the
        // document path written below.
        signIn("b1-courses", "b1-token");
        // Users/<uid>/Courses/<termName> = {Classes: [...]}: the demo student's wallet courses parsed as Home does
        JSONObject terms = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/wallet.json"))))
                .getJSONObject("demo-token-1").getJSONObject("courses");
        // Each key of courses is one term; its classes are parsed and stored as one document named
        // after the first class's term name.
        for (Iterator<String> it = terms.keys(); it.hasNext(); ) {
            List<Course> classes = new ArrayList<>();
            // parseResults expects an object holding a courses array, so each term's array is
            // wrapped before parsing.
            for (Results<Course> r : new CoursesParser().parseResults(new JSONObject().put("courses", terms.get(it.next())))) {
                classes.add(r.getResult());
            }
            db.collection("Users").document("b1-courses").collection("Courses").document(classes.get(0).getTermName())
                    .set(Collections.singletonMap("Classes", classes));
        }
        // Opened after the writes so its first query finds all three terms.
        CoursesActivity activity = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.classRecyclerView);
        waitFor(() -> list.getChildCount() > 0);
        Spinner spinner = activity.findViewById(R.id.termNameTitle);
        // Terms are listed newest first, and the first one is shown on open.
        assertEquals("Spring 2027", spinner.getItemAtPosition(0));
        assertEquals("Fall 2026", spinner.getItemAtPosition(1));
        assertEquals("Spring 2026", spinner.getItemAtPosition(2));
        assertEquals("Organic Chemistry I", text(list.getChildAt(0), R.id.title));

        // Picking the second term rebinds the list to that term's three classes.
        spinner.setSelection(1);
        idle();
        assertEquals(3, list.getChildCount());
        View calculus = list.getChildAt(0);
        assertEquals("Calculus I", text(calculus, R.id.title));
        // Days, time and location each end in a newline, one line per meeting, as the two-line
        // days text of the third term shows.
        assertEquals("Mon, Wed, Fri\n", text(calculus, R.id.days));
        assertEquals("10:00 AM-10:50 AM\n", text(calculus, R.id.time));
        assertEquals("De La Salle Hall 312\n", text(calculus, R.id.location));
        assertEquals("John Smith", text(calculus, R.id.professor));
        assertEquals("School of Science", text(calculus, R.id.school));
        assertEquals("A", text(calculus, R.id.grade));
        View seminar = list.getChildAt(2);
        // A course with no professor shows TBD, and one with no grade hides the grade view.
        assertEquals("TBD", text(seminar, R.id.professor));
        assertFalse(seminar.findViewById(R.id.grade).isShown());

        spinner.setSelection(2);
        idle();
        assertEquals("Mon, Wed, Fri\nThu\n", text(list.getChildAt(0), R.id.days));
    }

    // a card scrolled into view shows its own course, not the one its recycled view showed
    @Test
    public void scrolledCardShowsItsOwnCourse() throws Exception {
        signIn("b1-seven", "b1-token");
        List<Course> classes = new ArrayList<>();
        // Seven courses with one meeting each; only the first has a grade, so a card reused from
        // it must hide the grade again.
        for (int i = 1; i <= 7; i++) {
            Meet meet = new Meet();
            meet.setParam("Hall", "10" + i, "9:00 AM", "9:50 AM", Collections.singletonList("Mon"));
            classes.add(new Course("202710", "Staff", "Course " + i, "C", "10" + i, "3", "School",
                    Collections.singletonList(meet), "Fall 2027", i == 1 ? "A" : null));
        }
        db.collection("Users").document("b1-seven").collection("Courses").document("Fall 2027")
                .set(Collections.singletonMap("Classes", classes));
        RecyclerView list = Robolectric.buildActivity(CoursesActivity.class).setup().get().findViewById(R.id.classRecyclerView);
        waitFor(() -> list.getChildCount() > 0);
        // Scrolling to the last position makes the list bind it, possibly into a view that showed
        // an earlier course.
        list.scrollToPosition(6);
        idle();
        View last = list.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("Course 7", text(last, R.id.title));
        assertFalse(last.findViewById(R.id.grade).isShown());
    }

    @Test
    public void coursesWithoutTermsOrSignIn() throws Exception {
        // With no one signed in, the screen shows a toast and starts the profile screen.
        CoursesActivity activity = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        assertEquals("Please log in to access classes !", ShadowToast.getTextOfLatestToast());
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A signed-in user with no course documents gets one placeholder row holding the
        // no-courses text.
        signIn("b1-no-courses", "b1-token");
        activity = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.classRecyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        assertEquals(app.getString(R.string.noCoursesAvailable), text(list.getChildAt(0), R.id.noCoursesText));
        assertTrue(list.getChildAt(0).findViewById(R.id.noCoursesText).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void todoListAddTickSwipe() throws Exception {
        signIn("b1-todo", "b1-token");
        // Two tasks, one open and one done, are stored before the screen opens, so it must load
        // them from Firestore.
        CollectionReference todo = db.collection("Users").document("b1-todo").collection("Todo List");
        todo.document("t1").set(new ToDoTask("Read chapter 3", "January 10, 2027 09:00 AM", new Date(), "t1", false));
        todo.document("t2").set(new ToDoTask("Lab report", "January 12, 2027 05:00 PM", new Date(), "t2", true));
        StudentTasksActivity activity = Robolectric.buildActivity(StudentTasksActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.task_list);
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> list.getChildCount() == 2);
        // CrtTsktV shows the number of tasks, and the name below comes from the account given in
        // signIn.
        assertEquals("2", text(screen, R.id.CrtTsktV));
        assertEquals("Jane Student", text(screen, R.id.prize_amount_textview));
        // The header uses today's date, so the expected text is formatted the same way when the
        // test runs.
        assertEquals(new SimpleDateFormat("EEEE, dd MMMM , yyyy", Locale.US).format(new Date()), text(screen, R.id.todayDate));

        // add a task with a picked date and time, then one with no title
        addTask(activity, "Pay tuition", true);
        assertEquals(3, list.getChildCount());
        assertEquals("3", text(screen, R.id.CrtTsktV));
        assertEquals("Pay tuition", text(list.getChildAt(2), R.id.taskDesc));
        // The date and time picked in addTask appear in this form; the month passed as 1 shows as
        // February because DatePicker months count from 0.
        assertEquals("February 15, 2027 02:30 PM", text(list.getChildAt(2), R.id.dueDate));
        // A blank title is turned down with a toast, and nothing is written to Firestore.
        addTask(activity, "", false);
        assertEquals("Task description is empty, task not added", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getChildCount());
        assertEquals(3, docs(todo).size());

        // tick done, then undone
        list.getChildAt(0).findViewById(R.id.tickIcon).performClick();
        // Ticking writes completed true to the task's document and strikes its title through;
        // ticking again clears both.
        idle();
        assertEquals("Task completed", ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.TRUE, docs(todo).get("t1").get("completed"));
        TextView desc = list.getChildAt(0).findViewById(R.id.taskDesc);
        assertTrue((desc.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        list.getChildAt(0).findViewById(R.id.tickIcon).performClick();
        idle();
        assertEquals(Boolean.FALSE, docs(todo).get("t1").get("completed"));
        assertEquals(0, list.getChildAt(0).<TextView>findViewById(R.id.taskDesc).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // swipe the first row right: mid-swipe the red background and the white trash icon show
        View row = list.getChildAt(0);
        // Touches run along the middle of the first row: down at x 10, then eight moves from 60 to
        // 760 in steps of 100, dragging it right by 750 px.
        float y = row.getTop() + row.getHeight() / 2f;
        long t0 = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 60; x <= 760; x += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The list is drawn to a bitmap before ACTION_UP, so the swipe background is sampled while
        // the row is still dragged.
        Bitmap mid = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(mid));
        // x 100 lies in the area the row was dragged away from, which is painted red.
        assertEquals(Color.RED, mid.getPixel(100, (int) y));
        assertEquals(Color.WHITE, mid.getPixel(list.getWidth() - 500 - 24, (int) y)); // icon 500 px from the right
        list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 900, MotionEvent.ACTION_UP, 760, y, 0));
        // Two seconds let the row finish moving off and the removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Task is removed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getChildCount());
        assertEquals("2", text(screen, R.id.CrtTsktV));
        // The swiped task's document is gone from Firestore.
        assertNull(docs(todo).get("t1"));

        // reopened, the screen shows what Firestore kept
        activity = Robolectric.buildActivity(StudentTasksActivity.class).setup().get();
        RecyclerView again = activity.findViewById(R.id.task_list);
        // A fresh screen finds the same two tasks, so the tick and the delete were stored, not
        // only kept in the old adapter.
        waitFor(() -> again.getChildCount() == 2);
        assertEquals("2", text(activity.getWindow().getDecorView(), R.id.CrtTsktV));
    }

    // a task added without picking a date has no due date, not the one picked before
    @Test
    public void taskWithoutPickedDateHasNoDueDate() throws Exception {
        // The second task is added with pickDate false, so it must not inherit the date picked for
        // the first.
        signIn("b25-quick", "b1-token");
        StudentTasksActivity activity = Robolectric.buildActivity(StudentTasksActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.task_list);
        waitFor(() -> list.getAdapter() != null);
        addTask(activity, "First", true);
        addTask(activity, "Second", false);
        assertEquals("February 15, 2027 02:30 PM", text(list.getChildAt(0), R.id.dueDate));
        assertEquals("Second", text(list.getChildAt(1), R.id.taskDesc));
        // The second task's due date stays empty.
        assertEquals("", text(list.getChildAt(1), R.id.dueDate));
    }

    // a scrolled-in row shows its own task's done state, whatever row it reuses
    @Test
    public void scrolledRowsShowTheirOwnDoneState() throws Exception {
        signIn("b25-rows", "b1-token");
        CollectionReference todo = db.collection("Users").document("b25-rows").collection("Todo List");
        // Twenty tasks, Task 10 to Task 29; those numbered below 20 are stored done, so the first
        // half starts struck through and the rest do not.
        for (int i = 10; i < 30; i++) {
            todo.document("r" + i).set(new ToDoTask("Task " + i, "", new Date(), "r" + i, i < 20));
        }
        RecyclerView list = Robolectric.buildActivity(StudentTasksActivity.class).setup().get().findViewById(R.id.task_list);
        waitFor(() -> list.getChildCount() > 0);
        // a task stored done loads done
        assertTrue((list.getChildAt(0).<TextView>findViewById(R.id.taskDesc).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Twenty steps of 100 px scroll 2000 px, so rows leave the screen and are rebound to later
        // tasks.
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, 100);
            idle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView desc = list.getChildAt(i).findViewById(R.id.taskDesc);
            // The number is read after the five-character prefix "Task ", e.g. "Task 23" gives 23,
            // which is not below 20, so that row must not be struck through.
            boolean done = Integer.parseInt(desc.getText().toString().substring(5)) < 20;
            assertEquals(desc.getText().toString(), done, (desc.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        }
    }

    /**
     * Taps add, fills the title and, when pickDate is set, sets a date and time through the
     * pickers; then confirms and idles so the new row is laid out.
     */
    private static void addTask(StudentTasksActivity activity, String title, boolean pickDate) {
        activity.findViewById(R.id.addTaskBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<TextView>findViewById(R.id.taskTitle).setText(title);
        if (pickDate) {
            dialog.findViewById(R.id.taskDate).performClick();
            // Each picker is fetched as the newest dialog right after its field is tapped, so
            // these steps must stay in this order.
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(2027, 1, 15);
            date.getButton(Dialog.BUTTON_POSITIVE).performClick();
            dialog.findViewById(R.id.taskTime).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(14, 30);
            time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        // The positive button either adds the task or shows the empty-title toast.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Map<String, Map<String, Object>> docs(CollectionReference collection) throws Exception {
        Map<String, Map<String, Object>> out = new HashMap<>();
        // get() completes asynchronously; waitFor idles the main looper until the task is done.
        Task<QuerySnapshot> task = collection.get();
        waitFor(task::isComplete);
        // Keyed by document id, so a test can look up the id it wrote, and a missing key means the
        // document was deleted.
        task.getResult().forEach(d -> out.put(d.getId(), d.getData()));
        return out;
    }

    /**
     * Reads a TextView's text under root; a missing id or a view of another type throws instead of
     * returning.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
