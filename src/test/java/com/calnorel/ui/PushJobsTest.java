/*
 * Robolectric tests for push handling against a per-test stub server. They cover Firebase and GCM
 * messages turning into system notifications whose tap opens the matching screen, GCM
 * notifications combining until swiped away, OneSignal payloads, and sending device tokens to the
 * server. eachTypeOpensItsScreen prepares users, a deck and a file. It then calls expect once per
 * push type with a delivery function, either the Firebase service or the GCM receiver. expect
 * posts the push, takes the single notification's content intent and starts a new SbMainActivity
 * with it. Notifications are read from the shadow NotificationManager, which expect clears before
 * each push.
 */
package com.calnorel.ui;

import static com.calnorel.testing.AppTestSupport.contentFragment;
import static com.calnorel.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import android.preference.PreferenceManager;

import com.calnorel.firebase.SbFirebaseInstanceIDService;
import com.calnorel.firebase.SbFirebaseMessagingService;
import com.calnorel.gcm.GCMBroadcastReceiver;
import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.testing.PlayServicesDevice;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.openapi.Documents;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.util.ActLifecycleHandler;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.onesignal.SbOneSignalNotificationOpenedHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Push messages shown and opened, push registration and OneSignal taps. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Replaced before every test and stopped after it; some tests read its activity log and device
     * list.
     */
    private StubServer server;
    private Context app;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // The application context is shared by the receivers, the services and the
        // NotificationManager lookups.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachFirebaseMessageTypeOpensItsScreen() throws Exception {
        // The gcm.n.* keys form the message's notification part, while the type-specific data
        // pairs are copied in as plain string entries.
        eachTypeOpensItsScreen(data -> {
            Bundle message = new Bundle();
            message.putString("gcm.n.e", "1");
            message.putString("gcm.n.body", "You have news");
            for (Map.Entry<String, String> e : data.entrySet()) {
                message.putString(e.getKey(), e.getValue());
            }
            // A new service instance handles each message, so nothing carries over inside the
            // service between pushes.
            SbFirebaseMessagingService service = Robolectric.buildService(SbFirebaseMessagingService.class).create().get();
            service.onMessageReceived(new RemoteMessage(message));
        });
    }

    @Test
    public void eachGcmMessageTypeOpensItsScreen() throws Exception {
        eachTypeOpensItsScreen(data -> {
            // The GCM path carries the same pairs as intent extras under the standard c2dm receive
            // action.
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
            for (Map.Entry<String, String> e : data.entrySet()) {
                push.putExtra(e.getKey(), e.getValue());
            }
            new GCMBroadcastReceiver().onReceive(app, push);
        });
    }

    @Test
    public void gcmMessagesCombineUntilDismissedAndFirebaseEchoesAreIgnored() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deck = AppTestSupport.makeDeck("Biology", "cell", "unit of life");
        Robolectric.buildActivity(SbMainActivity.class).setup();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A clear intent is delivered before any message, so the receiver's combined list starts
        // empty.
        Intent dismissed = new Intent(app, GCMBroadcastReceiver.class).setAction("").putExtra("NOTIFICATION_CLEAR", true);
        new GCMBroadcastReceiver().onReceive(app, dismissed);

        // Two messages yield one notification whose text lines are "[Biology]", as the following
        // assertions show.
        gcmContent(deck, "Biology", false);
        gcmContent(deck, "Chemistry", false);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("[Biology]", java.util.Arrays.toString(shown.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

        // the user swipes it away: the next message starts a new list
        new GCMBroadcastReceiver().onReceive(app, Shadows.shadowOf(shown.get(0).deleteIntent).getSavedIntent());
        gcmContent(deck, "Physics", false);
        shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // After the swipe, the next message again gives a single notification, now with an empty
        // text-line array, "[]".
        assertEquals("[]", java.util.Arrays.toString(shown.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

        // a copy of a Firebase message (google.c.a.c_l) is left to the Firebase service
        manager.cancelAll();
        // The google.c.a.c_l extra marks the message as a Firebase copy; the receiver then posts
        // nothing, so the list stays empty after cancelAll.
        gcmContent(deck, "Geology", true);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aOneSignalPushWhileTheAppIsClosedIsOnlyLogged() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deck = AppTestSupport.makeDeck("Biology", "cell", "unit of life");
        // no screen of the app exists (those of earlier tests are gone)
        for (Field count : ActLifecycleHandler.class.getDeclaredFields()) {
            count.setAccessible(true);
            count.setInt(null, 0);
        }
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "New deck");
        // OneSignal data travels inside the "custom" JSON under key "a".
        message.putString("custom", "{\"a\":{\"type\":\"CONTENT\",\"documentKey\":\"" + deck
                + "\",\"documentTitle\":\"Biology\",\"documentType\":\"DECK\"}}");
        Robolectric.buildService(SbFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        // Instead of a notification, the push is only reported to the server as received while
        // closed; the empty notification list confirms nothing was shown.
        waitUntil("the push logged", () -> server.activity("ada@example.com")
                .contains("NOTIFICATION_ACTION:push_notification_received_closed;one_signal"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
    }

    /**
     * Builds a CONTENT push for the deck with the given title as alertText; fromFirebase adds the
     * label extra that marks a Firebase copy.
     */
    private void gcmContent(int deck, String title, boolean fromFirebase) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("type", "CONTENT");
        push.putExtra("documentKey", String.valueOf(deck));
        push.putExtra("documentType", "DECK");
        push.putExtra("alertText", title);
        if (fromFirebase) {
            push.putExtra("google.c.a.c_l", "label");
        }
        new GCMBroadcastReceiver().onReceive(app, push);
    }

    @Test
    @Config(shadows = PlayServicesDevice.class)
    public void loggingInRegistersTheDeviceAndTheServerKeepsIt() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // Clearing the stored token after sign-up forces a real login through the sign-in screen.
        PreferenceUtils.clearToken();
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.setText(signIn, R.id.login_email, "ada@example.com");
        AppTestSupport.setText(signIn, R.id.login_password, "secret12");
        AppTestSupport.click(signIn, R.id.login_button);
        AppTestSupport.waitForStart(signIn, SbMainActivity.class);
        // Registration runs after login, so the key is polled. It must then appear both in the
        // server's device list for Ada and in the GCMUtils preferences.
        waitUntil("the registration kept", () -> PreferenceUtils.getGcmRegistrationKey(app) != null);
        String registrationId = PreferenceUtils.getGcmRegistrationKey(app);
        assertTrue(registrationId, server.devices("ada@example.com").contains(registrationId));
        waitUntil("the id stored for this app version", () -> registrationId.equals(
                app.getSharedPreferences("GCMUtils", 0).getString("registration_id", null)));
    }

    @Test
    public void aNewPushTokenReachesTheServer() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        Robolectric.buildActivity(SbMainActivity.class).setup();
        // Starting the instance-id service with its event intent triggers a token refresh.
        Robolectric.buildService(SbFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The token first appears on the server and is then kept in the default preferences under
        // FIREBASE_TOKEN.
        waitUntil("the token on the server", () -> !server.devices("ada@example.com").isEmpty());
        String token = server.devices("ada@example.com").get(0);
        waitUntil("the token kept", () -> token.equals(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("FIREBASE_TOKEN", null)));
    }

    @Test
    public void openedOneSignalNotificationsLeadToTheirDeckAndClass() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // Two cards give the deck screen an adapter count of 2.
        int deck = AppTestSupport.makeDeck("Biology", "cell", "unit of life", "gene", "unit of heredity");
        // tapped while the app is closed: the app then starts
        oneSignalOpened("{\"type\":\"CONTENT\",\"documentKey\":\"" + deck + "\"}");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        waitUntil("the deck", () -> contentFragment(main) instanceof DeckPageFragment
                && ((DeckPageFragment) contentFragment(main)).getListAdapter() != null
                && ((DeckPageFragment) contentFragment(main)).getListAdapter().getCount() == 2);
        assertEquals(deck, contentFragment(main).getArguments().getInt("ID"));

        // tapped while it runs
        oneSignalOpened("{\"type\":\"ONE_SIGNAL_CLASS\",\"familyId\":\"1\",\"familyName\":\"Biology 101\","
                + "\"groupId\":\"1\",\"classId\":\"1\"}");
        waitUntil("the class", () -> contentFragment(main) instanceof ClassFragment);
        assertEquals("1", contentFragment(main).getArguments().getString("FAMILY_ID"));
    }

    /**
     * Only additionalData is filled in, so this is all the handler gets to route on.
     */
    private static void oneSignalOpened(String additionalData) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject(additionalData);
        new SbOneSignalNotificationOpenedHandler().notificationOpened(result);
    }

    private void eachTypeOpensItsScreen(Consumer<Map<String, String>> deliver) throws Exception {
        // Ada is signed up last, so PreferenceUtils.getToken returns her token, and she owns the
        // deck and the file.
        AppTestSupport.signUp("Bob", "Byte", "bob@example.com", "secret12");
        int bob = server.findUserId("bob@example.com");
        AppTestSupport.signUp("Tess", "Teach", "tess@example.com", "secret12");
        int teacher = server.findUserId("tess@example.com");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deck = AppTestSupport.makeDeck("Biology", "cell", "unit of life");
        String token = PreferenceUtils.getToken();
        // The file is created and marked as finished editing so it can be opened as a FILE
        // document.
        int file = Documents.addDocument(token, "FILE", "bones.csv", null).getId();
        Documents.documentEditComplete(token, String.valueOf(file));
        // A running activity makes each push arrive in the foreground; the log entry checked at
        // the end depends on this.
        Robolectric.buildActivity(SbMainActivity.class).setup();

        expect(deliver, "CONTENT", "documentKey=" + file + ",documentType=FILE,alertText=bones.csv",
                main -> contentFragment(main) instanceof FileViewFragment && file == contentFragment(main).getArguments().getInt("ID"));
        expect(deliver, "CONTENT", "documentKey=" + deck + ",documentType=DECK,alertText=Biology",
                main -> contentFragment(main) instanceof DeckPageFragment && deck == contentFragment(main).getArguments().getInt("ID"));
        // STUDY differs from CONTENT only in asking the deck screen to start a study session.
        expect(deliver, "STUDY", "documentKey=" + deck + ",documentType=DECK,alertText=Biology",
                main -> contentFragment(main) instanceof DeckPageFragment
                        && contentFragment(main).getArguments().getBoolean("START_STUDY_SESSION"));
        expect(deliver, "REMINDER", "documentKey=" + deck + ",documentType=DECK,alertText=StudyReminder: Biology",
                main -> contentFragment(main) instanceof DeckPageFragment && deck == contentFragment(main).getArguments().getInt("ID"));
        expect(deliver, "CLASSMATE", "userKey=" + bob,
                main -> contentFragment(main) instanceof ClassmateFragment);
        expect(deliver, "MESSAGE", "",
                main -> contentFragment(main) instanceof NotificationsFragment);
        // CLASS_FOLDER opens no content screen; it shows the stats invite dialog, found by its
        // tag.
        expect(deliver, "CLASS_FOLDER", "requestor=" + teacher + ",groupKey=1,course=101,alertText=Share your stats",
                main -> main.getSupportFragmentManager().findFragmentByTag(StudyStatsInviteDialogFragment.TAG) != null);
        // These two cases send their data only inside the "custom" JSON, as OneSignal does.
        expect(deliver, "CONTENT", "custom={\"a\":{\"type\":\"CONTENT\",\"documentKey\":\"" + deck + "\","
                        + "\"documentTitle\":\"Biology\",\"documentType\":\"DECK\"}}",
                main -> contentFragment(main) instanceof DeckPageFragment && deck == contentFragment(main).getArguments().getInt("ID"));
        expect(deliver, "ONE_SIGNAL_CLASS", "custom={\"a\":{\"type\":\"ONE_SIGNAL_CLASS\",\"familyId\":\"1\","
                        + "\"familyName\":\"Biology 101\",\"groupId\":\"1\",\"classId\":\"1\"}}",
                main -> contentFragment(main) instanceof ClassFragment);
        // After all the deliveries, the server's log must hold the foreground new_content entry.
        waitUntil("the push logged", () -> server.activity("ada@example.com")
                .contains("NOTIFICATION_ACTION:push_notification_received_foreground;new_content"));
    }

    /** Delivers a push of the type, checks its notification is shown and that tapping it opens the screen. */
    private void expect(Consumer<Map<String, String>> deliver, String type, String extras, Predicate<SbMainActivity> opened) {
        // All notifications are cancelled first so the count of exactly one covers only this push.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Map<String, String> data = new TreeMap<>();
        data.put("type", type);
        // Splits only at commas followed by a letters-only key and "=", so commas inside the JSON
        // value stay. For example, "documentKey=7,documentType=FILE,alertText=bones.csv" gives
        // three pairs, while the custom string stays one pair because its commas are followed by a
        // quote. An empty string yields one empty piece, which is skipped.
        for (String pair : extras.split(",(?=[a-zA-Z]+=)")) {
            if (!pair.isEmpty()) {
                // Each pair is cut at its first "=", so a value may itself contain "=".
                data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        deliver.accept(data);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(type + " shows one notification", 1, shown.size());
        // The content PendingIntent's saved intent is exactly what a tap would launch.
        Intent tapped = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // the window is shown before the screens start, so the options menu a screen's first load
        // fills exists by then (FileViewFragment fills its share item without checking for it)
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, tapped).create().visible().start()
                .postCreate(null).resume().get();
        // The predicate decides what counts as the right screen for this type.
        waitUntil(type + " opens its screen", () -> opened.test(main));
    }
}
