/*
 * Robolectric tests for the raffle invite screen, the FirebaseMessaging service and
 * CustomTwaLauncher. openInvite stores a raffle end date a chosen time ahead, loads remote config,
 * and builds AppInviteActivity; the text and centre helpers read a view's text and an image's
 * middle pixel. The invite tests play the invite activity's result back through the shadow
 * activity and then check the count, messages, toasts and Firestore. The push tests call
 * onMessageReceived and onNewToken directly and inspect the posted notifications and the started
 * intents.
 */
package glance.mc.yonydeveloper.android_intern_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import glance.mc.yonydeveloper.android_intern_app.AppInvite.AppInviteActivity;
import glance.mc.yonydeveloper.android_intern_app.FMC.FirebaseMessaging;
import glance.mc.yonydeveloper.android_intern_app.Home.CustomTwaLauncher;
import glance.mc.yonydeveloper.android_intern_app.Home.Home;
import glance.mc.yonydeveloper.android_intern_app.Utils.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The raffle invite screen, push notifications and the web-app launcher. */
public class InvitePushTest extends AppTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteFriendsRaisesCount() throws Exception {
        signIn("student1", "demo-token-1");
        // The end is set 172,800,000 ms (two days) ahead; a moment later the countdown reads 1
        // day, 23 hours, 59 minutes, so it starts with "01:23:59:".
        AppInviteActivity activity = openInvite(2 * 24 * 3600 * 1000L);
        waitFor(() -> text(activity, R.id.text_view_countdown).startsWith("01:23:59:"));
        assertEquals("10", text(activity, R.id.prize_amount_textview));
        assertEquals("Campus Hoodies", text(activity, R.id.prize_type_textView));
        assertEquals("Time left", text(activity, R.id.timerTitle));
        assertEquals("Raffle ends soon", text(activity, R.id.timerIdentifier));
        // No invites have been sent yet, so the count starts at 0 and the bar shows the entry
        // prompt.
        assertEquals("Invites sent: 0", text(activity, R.id.invite_count_title_textview));
        assertEquals("Invite friends to enter the raffle", text(activity, R.id.shadow_bar_textView));
        // remote-config images (images.example/raffle/primary.png is #FFB300, secondary #8E24AA);
        // Picasso hands results over in 200 ms batches, so the clock moves on while waiting
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // centre returns 0 until a bitmap is present, so the condition stays false while the
            // images are loading.
            return centre(activity, R.id.primaryImage) == 0xFFFFB300 && centre(activity, R.id.secondaryImage) == 0xFF8E24AA;
        });

        activity.findViewById(R.id.inviteFriendsBtn).performClick();
        // The invite button starts an activity for a result; the recorded intent is needed to send
        // the result back.
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        // A RESULT_OK with two invitation ids should raise the shown count by two and store the
        // same count in Firestore.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent()
                .putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[] {"a", "b"}));
        idle();
        assertEquals("Invites sent: 2", text(activity, R.id.invite_count_title_textview));
        assertEquals("You are in! Invite more friends for more chances", text(activity, R.id.shadow_bar_textView));
        // The count is stored per user under Raffle/Raffle Participants/Invite Participants.
        com.google.android.gms.tasks.Task<DocumentSnapshot> stored = FirebaseFirestore.getInstance().collection("Raffle")
                .document("Raffle Participants").collection("Invite Participants").document("student1").get();
        // getResult is only called after the task has completed.
        waitFor(stored::isComplete);
        assertEquals(Long.valueOf(2), stored.getResult().getLong("count"));

        activity.findViewById(R.id.inviteFriendsBtn).performClick();
        invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data leaves the invite unsent and shows a failure toast.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_CANCELED, null);
        assertEquals("Invitation failed to send, please try again ...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteAfterCountdownEnds() throws Exception {
        signIn("student1", "demo-token-1");
        // The end is set 3000 ms ahead, and stored to whole seconds; idling the main looper for 5
        // s moves the clock past it.
        AppInviteActivity activity = openInvite(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.inviteFriendsBtn).performClick();
        assertEquals("Promotion cooldown has ended, winners will be announced shortly !", ShadowToast.getTextOfLatestToast());
        // After the end, the button only shows a toast and starts no invite activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void pushWithAndWithoutLink() {
        FirebaseMessaging service = Robolectric.setupService(FirebaseMessaging.class);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The message carries a destination in its data plus a title and body, so the notification
        // should link to that destination.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("destination", "https://campus.example/news"),
                "Campus news", "Open to read"));
        Notification linked = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.channel_id), linked.getChannelId());
        assertEquals("Campus news", linked.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent opens Home with the destination extra; Home then opens it in a Custom
        // Tab, as HomeJobsTest checks.
        Intent open = shadowOf(linked.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());
        assertEquals("https://campus.example/news", open.getStringExtra("destination"));
        // a second link's notification opens its own link
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("destination", "https://campus.example/events"),
                "Campus events", "See what is on"));
        // The second notification is found by identity, and it must carry its own destination, not
        // the first one's.
        Notification second = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> n != linked).findFirst().get();
        assertEquals("Campus events", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("https://campus.example/events", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("destination"));

        // cancelAll empties the list, so get(0) below is the new notification.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap(), "Snow day", "Campus is closed"));
        Notification plain = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Snow day", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Campus is closed", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without a destination, the notification has no content intent.
        assertNull(plain.contentIntent);

        // a data-only message (no notification block) shows nothing and does not crash
        manager.cancelAll();
        // Null title and body stand for a message with no notification part.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("destination", "https://campus.example/news"), null, null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenOpensWebAppWithToken() {
        // onNewToken is called directly, so the service itself starts the launcher.
        Robolectric.setupService(FirebaseMessaging.class).onNewToken("tok-42");
        Intent launch = nextStarted();
        assertEquals(CustomTwaLauncher.class.getName(), launch.getComponent().getClassName());
        // NEW_TASK is set because the launch comes from a service context, not an activity.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The token is sent to the web app as the notificationToken query parameter; a launch
        // without a token sends the word "empty" instead.
        assertEquals("https://wallet.example/app?notificationToken=tok-42", openedBy(launch));
        assertEquals("https://wallet.example/app?notificationToken=empty",
                openedBy(new Intent(app, CustomTwaLauncher.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }

    // the URL the launcher opens (with no browser here: a Custom Tab view intent)
    private String openedBy(Intent launch) {
        // The launcher's own start-up produces the intent whose data string is the address it
        // opens.
        Robolectric.buildActivity(CustomTwaLauncher.class, launch).setup();
        idle();
        return nextStarted().getDataString();
    }

    private AppInviteActivity openInvite(long endsIn) {
        // The end date is stored as text; Locale.US keeps the AM/PM marker in English.
        FirebaseDatabase.getInstance().getReference("Raffle Dates").child("endDate")
                .setValue(new SimpleDateFormat("MM/dd/yy hh:mm:ss a", Locale.US).format(new Date(System.currentTimeMillis() + endsIn)));
        // Home fetches and activates remote config before the invite screen opens
        new FirebaseRemoteConfig(app);
        // The remote-config work must finish before the activity is built, so the invite screen
        // sees the new values.
        idle();
        AppInviteActivity activity = Robolectric.buildActivity(AppInviteActivity.class).setup().get();
        idle();
        return activity;
    }

    private static int centre(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        // Returns 0 when there is no bitmap yet, which never matches the opaque colours the tests
        // wait for.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
