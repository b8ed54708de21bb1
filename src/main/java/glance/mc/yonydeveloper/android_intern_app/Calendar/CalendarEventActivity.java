/*
 * Shows one calendar event, passed in the launching Intent as a Parcelable ItemCalendar under
 * "calendarEvent". onCreate binds the views and, when the event has an image URL, loads the image
 * off the main thread into the app bar background. onStart fills the text views and sets two click
 * handlers. One opens a map screen for the event's location text, and the other opens the event's
 * ealink address. A helper CalendarUtils and the last location result are held in fields declared
 * at the end.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import glance.mc.yonydeveloper.android_intern_app.AlgoliaSearch.MapsIntegration.EventMapsActivity;
import glance.mc.yonydeveloper.android_intern_app.R;

public class CalendarEventActivity extends AppCompatActivity {
	private AppBarLayout appBarLayout;
	private CollapsingToolbarLayout cTLayout;
	private TextView dayNameTview, dayNumTview, titleTview, timeTview, descriptionTview, monthTview;
	private ImageView livePubIcon, locationMarker;
	private ItemCalendar calendarEvent;
	private FirebaseAnalytics mFirebaseAnalytics;

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.calendar_event);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Precondition: the extra is present, since every later step dereferences calendarEvent.
		calendarEvent = getIntent().getParcelableExtra("calendarEvent");
		appBarLayout = findViewById(R.id.appbar);
		cTLayout = findViewById(R.id.ctLayout);
		dayNameTview = findViewById(R.id.dayName);
		dayNumTview = findViewById(R.id.dayNum);
		titleTview = findViewById(R.id.title);
		timeTview = findViewById(R.id.time);
		livePubIcon = findViewById(R.id.livePubUrl);
		descriptionTview = findViewById(R.id.description);
		locationMarker = findViewById(R.id.locationMarker);
		monthTview = findViewById(R.id.month);
		// An image URL of "" means the feed had none. The image loads on a thread of its own, and a
		// failed load gives a null background.
		if (!calendarEvent.getImageUrl().equals("")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final Drawable image = calUtil.LoadImageFromWebOperations(calendarEvent.getImageUrl());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							appBarLayout.setBackground(image);
						}
					});
				}
			}).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFirebaseAnalytics.setCurrentScreen(this, CalendarEventActivity.class.getSimpleName(), "Calendar");
	}

	protected void onStart() {
		super.onStart();
		// The day text has the "05 Monday" shape built by CalendarActivity, so index 0 is the day
		// number and index 1 the weekday.
		String day[] = calendarEvent.getDay().split(" ");
		String dayName = day[1];
		String dayNum = day[0];
		dayNameTview.setText(dayName);
		dayNumTview.setText(dayNum);
		titleTview.setText(calendarEvent.getTitle());
		timeTview.setText(calendarEvent.getTime());
		descriptionTview.setText(calendarEvent.getDescription());
		monthTview.setText(calendarEvent.getMonthYear());
		locationMarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarUtils calendarUtils = new CalendarUtils();
				// HasALocation returns the text unchanged or "Location not available". Only the
				// first case opens EventMapsActivity, with the text passed as "buildingAndRoom".
				tempDescription = calendarUtils.HasALocation(calendarEvent.getLocation());
				Toast.makeText(CalendarEventActivity.this, tempDescription, Toast.LENGTH_LONG).show();
				if (!tempDescription.equals("Location not available")) {
					Intent intent = new Intent(CalendarEventActivity.this, EventMapsActivity.class);
					System.out.println(calendarEvent.getLocation());
					intent.putExtra("buildingAndRoom", tempDescription);
					startActivity(intent);
				} else
					Toast.makeText(CalendarEventActivity.this, "Location Not Available !", Toast.LENGTH_LONG).show();
			}
		});
		livePubIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The feed's ealink value is opened by whatever app handles ACTION_VIEW for that
				// URI.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(calendarEvent.getRssUrl()));
				startActivity(myIntent);
			}
		});
	}

	/**
	 * Holds the result of the latest location click.
	 */
	private String tempDescription = "";
	/**
	 * Used by the image-loading thread started in onCreate.
	 */
	private CalendarUtils calUtil = new CalendarUtils();
}
