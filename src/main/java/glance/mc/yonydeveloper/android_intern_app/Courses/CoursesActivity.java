/*
 * Shows the logged-in user's courses grouped by term. onCreate sends a user without a Firebase
 * login to ProfileActivity. Otherwise it reads every document under Users/{uid}/Courses in
 * Firestore and maps each one to Classes, keyed by its first course's term name. Term codes are
 * sorted in descending string order and turned into names for the spinner. Picking a term swaps a
 * new CoursesAdapter into the RecyclerView. The progress bar hides only when the read succeeds
 * with a result.
 */
package glance.mc.yonydeveloper.android_intern_app.Courses;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import glance.mc.yonydeveloper.android_intern_app.ProfileActivity.ProfileActivity;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CoursesActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private FirebaseFirestore db;
    /**
     * Stays empty; it is used only when no term was found, so CoursesAdapter shows its single
     * no-courses card.
     */
    private static List<Course> courses = new ArrayList<>();
    private FirebaseUser loggedStudent;
    private ProgressBar progressBar;
    private Spinner termName;
    private ArrayList<String> terms = new ArrayList<>();
    /**
     * Term name to that term's Classes, filled in the Firestore callback; the spinner text is the
     * lookup key.
     */
    private HashMap<String, Classes> allClasses = new HashMap<>();
    /**
     * Same order as the sorted terms, so each spinner position matches an index here.
     */
    ArrayList<String> termNames = new ArrayList<String>();
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coursespage);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loggedStudent = FirebaseAuth.getInstance().getCurrentUser();


        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        termName = findViewById(R.id.termNameTitle);

        db = FirebaseFirestore.getInstance();
        // Persistence keeps a local cache of Firestore data. Settings have to be applied before
        // the instance is used, which is why this comes before the query below.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        //If the user is not logged in, take them to the profile page
        if(loggedStudent == null) {
            Toast.makeText(this, "Please log in to access classes !", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
            // Returning here skips the list setup and the query, so the progress bar stays visible
            // behind the profile screen.
            return;
        }

        //Creating recycler views
        mRecyclerView = findViewById(R.id.classRecyclerView);
        // Item changes do not change the RecyclerView's own size, which lets it skip re-measuring.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        /*
         * Reads the user's courses from firestore and, if successful,
         * groups them by term and fills the term spinner
         */

        db.collection("Users")
                .document(loggedStudent.getUid())
                .collection("Courses")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if(task.isSuccessful()){
                            HashMap<String, String> termNamesTracker = new HashMap<>();
                            if(task.getResult() != null) {
                                for(QueryDocumentSnapshot document : task.getResult()) {
                                    // Each document is mapped through Classes, so it must hold a
                                    // "classes" array of course maps.
                                    Classes classes = document.toObject(Classes.class);
                                    if (!classes.getClasses().isEmpty())
                                    {
                                        // The first course decides the term for the whole
                                        // document. A later document with the same term name
                                        // replaces the earlier one in allClasses, while its code
                                        // is still added to terms again.
                                        allClasses.put(classes.getClasses().get(0).getTermName(), classes);
                                        termNamesTracker.put(classes.getClasses().get(0).getTermCode(), classes.getClasses().get(0).getTermName());
                                        String currentTermCode = classes.getClasses().get(0).getTermCode();
                                        terms.add(currentTermCode);
                                    } else {
                                        // A document with no courses is skipped and adds no term.
                                        Toast.makeText(CoursesActivity.this, "Please refresh, and come back", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                // Codes sort as strings in reverse, so "B2" comes before "A9".
                                Collections.sort(terms, Collections.reverseOrder());

                                for(int i=0; i<terms.size(); i++) {

                                    // Each code is turned back into its name; a duplicated code
                                    // gives the same name twice.
                                    termNames.add((termNamesTracker.get(terms.get(i))));
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, termNames);
                                termName.setAdapter(adapter);


                                // Setting the listener after the adapter matters: the spinner then
                                // reports its first selection, the top term, which loads that
                                // term's courses.
                                if (terms.size() != 0) {
                                    termName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            if (allClasses != null) {

                                                Crashlytics.log(Log.DEBUG, "DEBUG :: Classes :: ", String.valueOf(allClasses));
                                                // The selected spinner text is a term name, which is
                                                // the allClasses key for that term's courses.
                                                mAdapter = new CoursesAdapter(allClasses.get(adapterView.getItemAtPosition(i).toString()).getClasses(), CoursesActivity.this);
                                                mRecyclerView.setAdapter(mAdapter);
                                            }

                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                            // Falls back to the spinner item at index
                                            // allClasses.size() - 1.
                                            mAdapter = new CoursesAdapter(allClasses.get(adapterView.getItemAtPosition(allClasses.size() - 1).toString()).getClasses(), CoursesActivity.this);
                                            mRecyclerView.setAdapter(mAdapter);
                                        }
                                    });

                                } else {
                                    // No terms: the empty static list makes the adapter show the
                                    // no-courses card.
                                    mAdapter = new CoursesAdapter(courses, CoursesActivity.this);
                                    mRecyclerView.setAdapter(mAdapter);
                                }

                                progressBar.setVisibility(View.INVISIBLE);

                            }else{
                                Log.d("DEBUG", null);
                                System.out.println("DEBUG"+task.getResult());
                                System.out.println("DEBUG"+task.getResult().toString());
                                Toast.makeText(CoursesActivity.this,"task.getResults returned NUll!!", Toast.LENGTH_LONG).show();
                            }
                        } else{
                            // On a failed read only a toast appears, and the progress bar stays
                            // visible.
                            System.out.println("Failed to read the courses");
                            Toast.makeText(CoursesActivity.this, "Failed to read courses !!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Analytics on every resume.
        mFirebaseAnalytics.setCurrentScreen(this, ProfileActivity.class.getSimpleName(), "Courses");
    }
}
