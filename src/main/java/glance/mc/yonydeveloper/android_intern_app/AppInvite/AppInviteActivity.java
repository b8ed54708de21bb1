/*
 * Raffle screen that rewards users for sending app invites. onCreate fills text and images from
 * remote config, reads the user's stored invite count from Firestore, and reads the raffle end
 * date from the Realtime Database to start a countdown. The invite button opens the invite flow
 * only while time remains. onActivityResult adds the number of sent invitations to count and
 * writes it back to the same Firestore document. count links the Firestore read, the invite result
 * and the shadow bar text. mTimeLeftInMillis links the countdown display and the button check.
 */
package glance.mc.yonydeveloper.android_intern_app.AppInvite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

import glance.mc.yonydeveloper.android_intern_app.R;
import glance.mc.yonydeveloper.android_intern_app.Utils.FirebaseRemoteConfig;

import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AppInviteActivity extends AppCompatActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    private CountDownTimer mCountDownTimer;
    /**
     * Timer_Countdown is never assigned in this class, so this starts at 0 until the end date
     * arrives. Until then the text reads 00:00:00:00 and the button shows the ended toast.
     */
    private long mTimeLeftInMillis = Timer_Countdown;
    /**
     * Request code that onActivityResult matches to recognise the invite flow's result.
     */
    private static final int REQUEST_INVITE = 0;

    private TextView mTextViewCountdown;
    private TextView timerTitle;
    private TextView timerIdentifier;
    private Button inviteBtn;
    private ProgressBar progressBar;
    private TextView inviteCountTitle;
    private TextView prizeAmount;
    private TextView prizeType;
    private TextView shadowBarText;
    private ImageView primaryImage;
    private ImageView secondaryImage;
    private String invitesStr;

    /**
     * Progress value that rotateCircle's worker thread raises from 0 to 1000.
     */
    private int pStatus = 0;
    /**
     * Created with the activity on the main thread, so runnables posted to it from the worker
     * thread run where views may be touched.
     */
    private Handler handler = new Handler();
    private FirebaseFirestore db;
    private FirebaseUser loggedStudent;
    /**
     * User's invite total: loaded from Firestore, raised by each successful invite result, and
     * shown in the shadow bar and count title.
     */
    private long count = 0;
    /**
     * Reused as the whole Firestore document body, holding the single key "count".
     */
    private HashMap<String, Long> participant = new HashMap<>();
    private String date;
    private FirebaseDatabase firebaseDatabase;
    private static long Timer_Countdown;
    private FirebaseRemoteConfig myRemoteConfing;

    //REMOTE CONFIG KEYS
    private static final String RAFFLE_UNDER_COOLDOWN_TEXT_KEY = "raffle_under_cooldown_text";
    /**
     * Keys passed to the remote config wrapper's getValue each time a text or image is set.
     */
    private static final String RAFFLE_INNER_CIRCLE_TEXT_KEY = "raffle_inner_circle_text";
    private static final String RAFFLE_SHADOWBAR_TEXT_KEY = "raffle_shadowbar_text";
    private static final String RAFFLE_INVITE_EMAIL_HTMLCONTENT_ANDROID_KEY = "invite_email_htmlContent_android";
    private static final String RAFFLE_PRIZE_TYPE_KEY = "raffle_prize_type";
    private static final String RAFFLE_INVITATION_MESSAGE_KEY = "raffle_invitation_message";
    private static final String RAFFLE_SHADOWBAR_TEXT_JOINED_KEY = "raffle_shadowbar_text_joined";
    private static final String RAFFLE_NUMBER_INVITES_TITLE_KEY = "raffle_number_invites_title";
    private static final String RAFFLE_PRIMARY_IMAGE_KEY = "raffle_primary_image";
    private static final String RAFFLE_SECONDARY_IMAGE_KEY = "raffle_secondary_image";
    private static final String RAFFLE_INVITE_BUTTON_TEXT_KEY = "raffle_invite_button_text";
    private static final String RAFFLE_PRIZE_AMOUNT_KEY = "raffle_prize_amount";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseDatabase = FirebaseDatabase.getInstance();
        //initialize remote config
        myRemoteConfing = new FirebaseRemoteConfig(this);

        //Variables
        mTextViewCountdown = findViewById(R.id.text_view_countdown);
        timerTitle = findViewById(R.id.timerTitle);
        timerIdentifier = findViewById(R.id.timerIdentifier);
        inviteBtn = findViewById(R.id.inviteFriendsBtn);
        progressBar = findViewById(R.id.progressBar);
        prizeAmount = findViewById(R.id.prize_amount_textview);
        prizeType = findViewById(R.id.prize_type_textView);
        shadowBarText = findViewById(R.id.shadow_bar_textView);
        primaryImage = findViewById(R.id.primaryImage);
        secondaryImage = findViewById(R.id.secondaryImage);
        inviteCountTitle = findViewById(R.id.invite_count_title_textview);
        // Requires a signed-in user, since the Firestore path and the later write both use this
        // user's uid.
        loggedStudent = FirebaseAuth.getInstance().getCurrentUser();
        db = FirebaseFirestore.getInstance();

        //Set Remote config LIVE content
        prizeAmount.setText(myRemoteConfing.getValue(RAFFLE_PRIZE_AMOUNT_KEY));
        prizeType.setText(myRemoteConfing.getValue(RAFFLE_PRIZE_TYPE_KEY));
        // Runs before the Firestore read returns, so it first shows the text for a count of 0.
        updateShadowBar();

        Picasso.with(this).load(myRemoteConfing.getValue(RAFFLE_SECONDARY_IMAGE_KEY)).into(secondaryImage);
        // The value "drawable" means keep the layout's own image; any other value is loaded as an
        // image URL.
        if(!myRemoteConfing.getValue(RAFFLE_PRIMARY_IMAGE_KEY).equals("drawable")){
            Picasso.with(this).load(myRemoteConfing.getValue(RAFFLE_PRIMARY_IMAGE_KEY)).into(primaryImage);
        }
        // Picasso cancels an earlier pending request for the same view, so the secondary image
        // ends as this bundled logo when the key is "drawable" and as the configured URL
        // otherwise.
        Picasso.with(this).load(R.drawable.starbucks_inner_logo).into(secondaryImage);

        if(!myRemoteConfing.getValue(RAFFLE_SECONDARY_IMAGE_KEY).equals("drawable")) {
            Picasso.with(this).load(myRemoteConfing.getValue(RAFFLE_SECONDARY_IMAGE_KEY)).into(secondaryImage);
        }

        db.collection("Raffle").document("Raffle Participants")
                .collection("Invite Participants")
                .document(loggedStudent.getUid())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failed read (offline, no rights) keeps the count at 0.
                        DocumentSnapshot docSnap = task.isSuccessful() ? task.getResult() : null;
                        // The count is replaced only when the document has a numeric "count"
                        // field; otherwise it stays 0 and the not-joined text remains.
                        if(docSnap != null && docSnap.getLong("count") != null){
                            count = docSnap.getLong("count");
                            // This callback arrives after onCreate has already set the bar, so the
                            // text is refreshed for the loaded count.
                            updateShadowBar();
                        }
                    }
                });

        //Rotate the Progress bar
        rotateCircle();
        // Shows 00:00:00:00 right away, because the time left is still 0 until the end date is
        // read.
        updateCountDownText();

        //Grab the date from firebase Realtime Database
        firebaseDatabase.getReference().child("Raffle Dates").child("endDate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    date = dataSnapshot.getValue(String.class);
                    // Expects a two-digit month, day and year followed by a 12-hour time with an
                    // AM/PM marker; text in any other form makes parseDateTime throw inside this
                    // callback.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yy hh:mm:ss a");
                    DateTime raffleEndDate = formatter.parseDateTime(date);
                    DateTime currentTime = new DateTime(new Date());

                    // A past end date sets 0 and skips the Interval, because a Joda Interval whose
                    // end is before its start throws.
                    if(raffleEndDate.getMillis() < currentTime.getMillis()){
                        mTimeLeftInMillis = 0;
                    }else{
                    Interval i = new Interval(currentTime,raffleEndDate);
                    // For example, an end date 90 minutes ahead gives 5,400,000 ms.
                    mTimeLeftInMillis = i.toDurationMillis();
                    }
                // Also runs when the time left is 0; CountDownTimer then calls onFinish at once,
                // which keeps the text at zeros.
                startTimer();
            }

            // If the read is cancelled, the timer never starts and the time left stays 0, so
            // invites stay blocked.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

        });

        //Set Remote Config Live content
        timerTitle.setText(myRemoteConfing.getValue(RAFFLE_INNER_CIRCLE_TEXT_KEY));
        timerIdentifier.setText(myRemoteConfing.getValue(RAFFLE_UNDER_COOLDOWN_TEXT_KEY));
        inviteBtn.setText(myRemoteConfing.getValue(RAFFLE_INVITE_BUTTON_TEXT_KEY));

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 0 means the raffle has ended or the end date has not loaded yet; both cases show
                // the toast.
                if(mTimeLeftInMillis != 0){
                //Firebase Remote Config Variables
                String subject = myRemoteConfing.getValue(RAFFLE_INVITATION_MESSAGE_KEY);
                String htmlContent = myRemoteConfing.getValue(RAFFLE_INVITE_EMAIL_HTMLCONTENT_ANDROID_KEY);

                    Intent intent = new AppInviteInvitation.IntentBuilder("Invite a friend")
                            .setEmailSubject(subject)
                            .setEmailHtmlContent(htmlContent)
                            .setDeepLink(Uri.parse("https://invites.example/app"))
                            .setMessage(subject)
                            .build();
                    // The outcome returns to onActivityResult with REQUEST_INVITE.
                    startActivityForResult(intent, REQUEST_INVITE);
                }
                else{
                    Toast.makeText(AppInviteActivity.this,
                            "Promotion cooldown has ended, winners will be announced shortly !",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to the screen is logged under the name "Promotion".
        mFirebaseAnalytics.setCurrentScreen(this,"Promotion",
                AppInviteActivity.class.getSimpleName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_INVITE) {
            // Any other result, including the user backing out, counts as a failure and leaves
            // count unchanged.
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                // For example, a stored count of 2 plus three invitation ids gives 5.
                count += ids.length;
                updateShadowBar();
                participant.put("count", count);
                // set without merge replaces the whole document, so it ends up holding only the
                // count field.
                db.collection("Raffle").document("Raffle Participants")
                        .collection("Invite Participants")
                        .document(loggedStudent.getUid()).set(participant);
            } else {
                // Sending failed or it was canceled, show failure message to the user
                Toast.makeText(this, "Invitation failed to send, please try again ...",Toast.LENGTH_LONG).show();
            }
        }

    }

    private void startTimer() {

        // Ticks every second; each tick stores the remaining time so the button check uses the
        // current value.
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }
            @Override
            public void onFinish() {
                // Set to 0 explicitly because the last tick can leave a value under a second,
                // which would keep the button open.
                mTimeLeftInMillis = 0;
                updateCountDownText();
            }
        }.start();
    }

    private void rotateCircle(){

        // The worker steps pStatus 1001 times at 100 ms each, about 100 seconds, and posts each
        // view update through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pStatus <= 1000) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(pStatus);
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    pStatus++;
                }
            }
        }).start();

    }

    private void updateCountDownText() {
        if(mTimeLeftInMillis != 0) {
            // For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
            // 01:01:01:01; %02d pads each part to two digits, and 100 or more days shows three.
            int days = (int) (mTimeLeftInMillis / (1000 * 60 * 60 * 24));
            int hours = (int) ((mTimeLeftInMillis / (1000 * 60 * 60)) % 24);
            int minutes = (int) ((mTimeLeftInMillis / (1000 * 60)) % 60);
            int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

            String timeLeftFormatted = String.format("%02d:%02d:%02d:%02d", days, hours, minutes, seconds);

            mTextViewCountdown.setText(timeLeftFormatted);
        }else{
            mTextViewCountdown.setText("00:00:00:00");
        }
    }

    /**
     * Picks the not-joined text when count is 0 and the joined text otherwise, after refreshing
     * the count title.
     */
    private void updateShadowBar(){
        updateInvitesCount();
        if(count == 0){
            String shadowText = myRemoteConfing.getValue(RAFFLE_SHADOWBAR_TEXT_KEY);
            shadowBarText.setText(shadowText);
        }
        else{
            String shadowText = myRemoteConfing.getValue(RAFFLE_SHADOWBAR_TEXT_JOINED_KEY);
            shadowBarText.setText(shadowText);
        }
    }

    private void updateInvitesCount(){
        // The count is appended directly to the configured title, so any spacing must already be
        // part of the remote value.
        invitesStr = myRemoteConfing.getValue(RAFFLE_NUMBER_INVITES_TITLE_KEY) + count;
        inviteCountTitle.setText(invitesStr);
    }

}
