/*
 * Shows one directory entry, passed in as the Parcelable extra "employee", with buttons to email,
 * dial, open the map or close. onCreate only finds views and reads the extra. onStart fills the
 * texts, loads the photo and sets the click handlers, so that work is repeated each time the
 * screen becomes visible. The extra is required: with none, onStart fails on its first use of the
 * entry. A phone number or office stored as the text "null" is treated as absent and shows "N/A".
 */
package glance.mc.yonydeveloper.android_intern_app.Favorites;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.Directory.DirectoryPerson;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.MapsActivity;
import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.RoundedImageView;
import glance.mc.yonydeveloper.android_intern_app.Fonts.SearchTextView;
import glance.mc.yonydeveloper.android_intern_app.R;

public class EmployeeInfoActivity extends AppCompatActivity {
    private RoundedImageView employeePic;
    private ImageButton emailButton, exit, phone, map;
    private String imgUrl;
    private SearchTextView empEmail,empNumber,empOffice, employeeName,employeeDepartment;
    private DirectoryPerson employee;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_employee_display);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);



        employeePic =  findViewById(R.id.img);
        emailButton = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        map = findViewById(R.id.map);

        empOffice = findViewById(R.id.employee_office);
        empNumber = findViewById(R.id.emplyoee_number);
        empEmail = findViewById(R.id.emplyoee_email);
        employeeName = findViewById(R.id.employee_name);
        employeeDepartment = findViewById(R.id.emplyoee_dept);
        exit = findViewById(R.id.imageButton_employee);

        //Fade in when creating the activity
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);



        Intent intent = getIntent();

        // Read once here; onStart uses it on every start.
        employee = intent.getParcelableExtra("employee");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports this screen to Analytics each time it resumes, with the class name as screen
        // name and "Favorites" as screen class.
        mFirebaseAnalytics.setCurrentScreen(this, EmployeeInfoActivity.class.getSimpleName(),
                "Favorites");
    }

    @Override
    protected void onStart() {
        super.onStart();

        empEmail.setText("Email: " + employee.getEmail());
        employeeName.setText(employee.getName());
        employeeDepartment.setText(employee.getDepartment());

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address goes into a mailto URI, so ACTION_SENDTO with a chooser offers only
                // apps that handle mailto.
                Uri uri = Uri.parse("mailto:" + employee.getEmail())
                        .buildUpon()
                        .build();
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(Intent.createChooser(intent, "Send mail..."));

            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Java null or the text "null" means there is no number.
                if (employee.getPhone() != null && !"null".equals(employee.getPhone())) {

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + employee.getPhone()));
                    startActivity(intent);
                } else {

                    Toast toast = Toast.makeText(getApplicationContext(), "Phone number unavailable", Toast.LENGTH_SHORT);
                    toast.show();

                    toast.setGravity(Gravity.CENTER, 0, 0);

                }
            }
        });




        //Load image into view
        imgUrl = employee.getImgUrl();
        //Retrieving large image
        imgUrl = imgUrl.replace("75", "600");
        // Picasso loads in the background unless the image is in its memory cache, so the check
        // below sees the view as it was before this load finishes.
        Picasso.with(this).load(imgUrl).into(employeePic);

        //Load default image if no image was loaded from algolia
        if (!(employeePic.getDrawable() != null)) {
            employeePic.setImageResource(R.drawable.profile_default_image);
        }

        // A "null" office room shows "N/A" and also makes the map button show a toast instead of
        // opening the map.
        if (!"null".equals(employee.getOfficeRoom())) {
            empOffice.setText("Office: " + employee.getOfficeRoom());

        }else {
            empOffice.setText("Office: N/A");
        }

        // Same rule as the dial button: a real null or the text "null" shows N/A.
        if (employee.getPhone() != null && !"null".equals(employee.getPhone())) {
            empNumber.setText("Phone: " + employee.getPhone());
        }
        else {
                empNumber.setText("Phone: N/A");
            }


        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!"null".equals(employee.getOfficeRoom())) {
                    Intent mapIntent = new Intent(EmployeeInfoActivity.this, MapsActivity.class);
                    // Both extras are the displayed texts with their prefix, so an office of B12
                    // is sent as "Office: B12".
                    String employeeString = employeeName.getText().toString();
                    String employeeOffice = empOffice.getText().toString();

                    mapIntent.putExtra("anEmployee", employeeString);
                    mapIntent.putExtra("anEmployeeOffice", employeeOffice);
                    startActivity(mapIntent);
                }
                else {
                    Toast.makeText(getApplicationContext(), "Location Unavailable", Toast.LENGTH_LONG).show();
                }
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, which finishes the activity.
                onBackPressed();
            }

        });
    }

    /**
     * finish runs first, and the default back handling then runs as well.
     */
    @Override public void onBackPressed(){
        finish();


        super.onBackPressed();
    }
}
