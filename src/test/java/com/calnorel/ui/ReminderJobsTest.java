/*
 * Robolectric tests that drive the app's study reminders against a stub server, which is started
 * before each test and stopped after it. The first test signs up, makes the account pro and makes
 * a deck, then opens that deck. From the deck page it sets a reminder through the set-reminder
 * dialog, checks the reminder the server kept, then views it and cancels it. The second test sets
 * a reminder through the API and hands a push intent straight to the GCM receiver. It then starts
 * the main activity with the resulting notification's intent and waits until the server marks the
 * reminder completed.
 */
package com.calnorel.ui;

import static com.calnorel.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.NumberPicker;

import com.calnorel.R;
import com.calnorel.gcm.GCMBroadcastReceiver;
import com.calnorel.openapi.Reminders;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.message.reminders.ReminderState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** Study reminders set, viewed, cancelled and completed from their notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

    /**
     * A new stub server for each test, so no accounts, decks or reminders carry over between
     * tests.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aReminderIsSetViewedAndCancelledFromTheDeckPage() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // Only the first test, which drives the deck page's set-reminder dialog, calls this.
        AppTestSupport.makePro();
        int deck = AppTestSupport.makeDeck("Bones", "femur", "thigh bone");
        // Read after sign-up, so the direct API checks below look at the same account's reminders.
        String token = PreferenceUtils.getToken();
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        // The deck was made with a single card, so a count of one means the page has loaded that
        // deck.
        waitUntil("the cards", () -> page.getListAdapter() != null && page.getListAdapter().getCount() == 1);

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_overflow, 0);
        View header = page.getView().findViewById(R.id.header_deck_overflow);
        waitUntil("study later", () -> header.findViewById(R.id.btn_study_later).getVisibility() == View.VISIBLE);
        header.findViewById(R.id.btn_study_later).performClick();
        // The picker values set below are positions in the pickers, not minutes; the checks below
        // expect them to give about 60 minutes ahead and a 60 minute repeat.
        AlertDialog set = dialog(page, "SetReminderDialogFragment");
        ((NumberPicker) set.findViewById(R.id.timeNumberPicker)).setValue(2);
        ((NumberPicker) set.findViewById(R.id.repeatingNumberPicker)).setValue(1);
        set.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the reminder", () -> "Reminder set".equals(ShadowToast.getTextOfLatestToast()));
        List<ReminderDisplay> kept = Reminders.getReminders(token);
        assertEquals(1, kept.size());
        Reminder reminder = kept.get(0).getReminder();
        assertEquals(deck, reminder.getDocument().getId().intValue());
        assertEquals(60, reminder.getRepeatingMinutes());
        // Integer division truncates, so a reminder due 59.7 minutes ahead gives 59; the 58 to 60
        // range allows for the time spent between setting and reading it.
        long minutesAhead = (reminder.getTimeScheduled().getTime() - System.currentTimeMillis()) / 60000;
        assertTrue(minutesAhead >= 58 && minutesAhead <= 60);

        // While a reminder exists, the header swaps the study-later button for the view-reminder
        // one.
        assertEquals(View.GONE, header.findViewById(R.id.btn_study_later).getVisibility());
        header.findViewById(R.id.btn_view_reminder).performClick();
        AlertDialog view = dialog(page, "ViewReminderDialogFragment");
        assertTrue(Shadows.shadowOf(view).getMessage().toString().endsWith("(PUSH)"));
        view.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The text comes from the app's resources, so the toast is compared with the same string.
        String canceled = view.getContext().getString(R.string.remind_canceled);
        waitUntil("the cancel", () -> canceled.equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled reminder is still returned, now in the CANCELED state.
        assertEquals(ReminderState.CANCELED, Reminders.getReminders(token).get(0).getState());
        assertEquals(View.VISIBLE, header.findViewById(R.id.btn_study_later).getVisibility());
    }

    @Test
    public void openingAReminderNotificationCompletesTheReminder() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deck = AppTestSupport.makeDeck("Bones", "femur", "thigh bone");
        String token = PreferenceUtils.getToken();
        // The reminder is made directly on the server, so this test starts from a reminder the
        // server knows and has a key for.
        Reminder reminder = Reminders.setReminder(token, deck, 15, false);

        Context app = RuntimeEnvironment.getApplication();
        // An intent shaped like an incoming GCM push; the deck id and the reminder key travel as
        // strings in the extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("type", "REMINDER");
        push.putExtra("alertText", "StudyReminder: Bones");
        push.putExtra("alert", "Time to study Bones");
        push.putExtra("documentKey", String.valueOf(deck));
        push.putExtra("documentType", "DECK");
        push.putExtra("reminderKey", String.valueOf(reminder.getReminderKey().getId()));
        new GCMBroadcastReceiver().onReceive(app, push);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());

        // The intent wrapped by the notification's PendingIntent, which is what tapping the
        // notification would launch.
        Intent tapped = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, tapped).setup().get();
        waitUntil("the deck page", () -> AppTestSupport.contentFragment(main) instanceof DeckPageFragment);
        // The condition cannot throw a checked exception, so a failing API call is rethrown as an
        // AssertionError and ends the wait.
        waitUntil("the reminder completed", () -> {
            try {
                return Reminders.getReminders(token).get(0).getState() == ReminderState.COMPLETED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Waits until the dialog fragment with the tag is attached and resumed before its dialog is
     * read, so the buttons and pickers in it are there to be used.
     */
    private static AlertDialog dialog(DeckPageFragment page, String tag) {
        waitUntil(tag, () -> page.getFragmentManager().findFragmentByTag(tag) != null
                && page.getFragmentManager().findFragmentByTag(tag).isResumed());
        return (AlertDialog) ((DialogFragment) page.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }
}
