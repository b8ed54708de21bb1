/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and passes new tokens
 * on. onMessageReceived acts only on messages with a notification block. When the data carries a
 * "destination", the notification opens Home with that link; otherwise tapping it opens nothing.
 * onNewToken starts CustomTwaLauncher in a fresh task with the token as an extra.
 * sendRegistrationToServer writes a token and a timestamp to the current user's Firestore record
 * under PushRegs/Android.
 */
package glance.mc.yonydeveloper.android_intern_app.FMC;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import glance.mc.yonydeveloper.android_intern_app.Home.CustomTwaLauncher;
import glance.mc.yonydeveloper.android_intern_app.Home.Home;
import glance.mc.yonydeveloper.android_intern_app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FirebaseMessaging extends com.google.firebase.messaging.FirebaseMessagingService {

    private SimpleDateFormat ISO_8601_FORMAT;
    private FirebaseUser loggedStudent;
    private FirebaseFirestore db;
    private FirebaseFirestoreSettings settings;
    private String dateNow;
    private Context context;

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification block, so no title or body to show: it is
        // only logged.
        Log.d(TAG, "testingsomething " + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getLink() : null));

        // Check if message contains a data payload.

        Log.d(TAG, "payload: " + remoteMessage.getData());

        // Both the data map and the notification block must be present; the notification supplies
        // the title and body, and the data map supplies the optional link.
        if (remoteMessage.getData() != null && remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification: " + remoteMessage.getData().get("destination"));

            // A non-null destination takes the link path; without one, a plain notification with
            // no tap action is shown.
            if(remoteMessage.getData().get("destination") != null)
            {
                String linkData = remoteMessage.getData().get("destination");
                Log.d("linkData :: ", remoteMessage.getData().get("destination"));
                String title = remoteMessage.getNotification().getTitle();

                sendNotificationWithUrl(linkData, remoteMessage.getNotification().getBody(), title);
            }else {
                String title = remoteMessage.getNotification().getTitle();

                sendNotification(remoteMessage.getNotification().getBody(), title);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        Intent intent;
        intent = new Intent(this, CustomTwaLauncher.class);
        intent.putExtra("NotificationToken", token);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TASK first
        // clears the task the launcher would join, so the launcher becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Sets the token and its update time on the current user's push registration record.
     * loggedStudent must hold a signed-in user before this runs, since its uid picks the document.
     */
    private void sendRegistrationToServer(String token) {
        Log.d(TAG, "Sending Token");
        db = FirebaseFirestore.getInstance();
        settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();

        // Settings must be applied before the instance is used for anything else; Firestore throws
        // once it has started.
        db.setFirestoreSettings(settings);

        //Time of the token update
        ISO_8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss'Z'", Locale.US);
        dateNow = ISO_8601_FORMAT.format(new Date());

        // update changes only the two named fields, and if the Android document does not exist the
        // write fails instead of creating it.
        db.collection("Users")
                .document(loggedStudent.getUid())
                .collection("PushRegs")
                .document("Android")
                .update(
                        "updatedTime", dateNow,
                        "token", token
                );
    }

    /**
     * Builds a tappable notification that opens Home with the link in the "destination" extra.
     */
    private void sendNotificationWithUrl(String urlLink, String messageBody, String title) {
        Intent intent = new Intent(this, Home.class);
        // If Home is already in the task, the activities above it are closed and it receives this
        // intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("destination", urlLink);

        // FLAG_ONE_SHOT lets this pending intent be sent only once; the link's own request code
        // keeps another link's notification from sharing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, urlLink.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        // On Android 8 and later the notification appears only when a channel with this id exists.
        String channelId = getString(R.string.channel_id);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icons)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Random random = new Random();


        // nextInt(61) gives 0 to 60, so ids run from 20 to 80; a repeated id replaces the
        // notification already shown under it.
        int randomNum = random.nextInt((80 - (20)) + 1) + (20);

        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(randomNum, notificationBuilder.build());
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String title) {

        String channelId = getString(R.string.channel_id);
        // Same builder as the link version but with no content intent, so tapping the notification
        // launches nothing.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icons)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Random random = new Random();


        // Ids share the 20 to 80 range with link notifications, so either kind can replace the
        // other.
        int randomNum = random.nextInt((80 - (20)) + 1) + (20);

        // notificationId is a unique int for each notification that you must define
        notificationManager.notify(randomNum, notificationBuilder.build());

    }


}
