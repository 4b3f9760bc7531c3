/*
 * Robolectric tests that drive SbMainActivity through the messaging screens: the classmates tab, a
 * classmate's profile, composing, the feed, the inbox, the archive and reload after a push. Each
 * test signs users up and adds classes through direct calls to the stub server, builds the
 * activity, then taps rows, buttons and toolbar menu items. It uses AppTestSupport.waitUntil to
 * poll until the fragment in R.id.content_fragment or a list reaches the expected state. Results
 * are checked on the server through Messages calls made with each user's token. The sender and
 * inbox checks show that the app runs as the user signed up last, here always Ada.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.openapi.AddClass;
import com.calnorel.openapi.Messages;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.notifications.NewMessageFragment;
import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.ui.notifications.ViewMessageFragment;
import com.calnorel.ui.notifications.ViewMessageV2Fragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.sb.data.client.user.UserKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /**
     * A fresh stub server is started before each test and stopped after it, so users, classes and
     * threads never carry over between tests.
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
    public void classmateProfileShowsTheirClasses() throws Exception {
        // Bob is signed up with two classes, so his profile later lists exactly two entries.
        String bob = AppTestSupport.signUp("Bob", "Byte", "bob@example.com", "secret12");
        AddClass.addClass(bob, "101", new FamilyKey(1), new GroupKey(1));
        AddClass.addClass(bob, "110", new FamilyKey(2), new GroupKey(3));
        // Ada shares class 101 (family 1, group 1) with Bob, which puts Bob on her classmates tab;
        // being signed up last, she is the user the app runs as.
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AddClass.addClass(ada, "101", new FamilyKey(1), new GroupKey(1));

        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Tab 4 is the classmates tab, and one row is expected: Bob, the only other member of
        // class 101.
        NotificationsFragment feed = openTab(main, 4, 1);
        feed.getListView().performItemClick(feed.getListView().getChildAt(0), 0, 0);
        // The adapter count of 2 matches Bob's two classes, 101 and 110.
        AppTestSupport.waitUntil("the profile", () -> current(main) instanceof ClassmateFragment
                && ((ClassmateFragment) current(main)).getListAdapter().getCount() == 2);
        ClassmateFragment profile = (ClassmateFragment) current(main);
        assertEquals("Bob Byte", ((TextView) main.findViewById(R.id.classmateName)).getText().toString());
        ListView classes = profile.getListView();
        // Three child views stand against two adapter entries, so row 0 is not a class row and row
        // 1 holds the first class, 101.
        AppTestSupport.waitUntil("class rows", () -> classes.getChildCount() == 3);
        assertTrue(((TextView) classes.getChildAt(1).findViewById(android.R.id.text1)).getText().toString().contains("101"));
        // Tapping a class row leaves the profile for that class's own screen.
        classes.performItemClick(classes.getChildAt(1), 1, 0);
        AppTestSupport.waitUntil("the class", () -> current(main) instanceof ClassFragment);
    }

    @Test
    public void messageToClassmateReachesTheirInbox() throws Exception {
        String bob = AppTestSupport.signUp("Bob", "Byte", "bob@example.com", "secret12");
        AddClass.addClass(bob, "101", new FamilyKey(1), new GroupKey(1));
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AddClass.addClass(ada, "101", new FamilyKey(1), new GroupKey(1));

        // The activity is built only after the server data exists, so its first load already sees
        // Bob as a classmate.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        NotificationsFragment feed = openTab(main, 4, 1);
        // The message button inside Bob's classmate row, not the row itself, leads to the compose
        // screen.
        feed.getListView().getChildAt(0).findViewById(R.id.imageMessageButton).performClick();
        // Waiting for R.id.main to be visible, not just for the fragment, ensures the compose
        // fields can be found and filled.
        AppTestSupport.waitUntil("the compose screen", () -> current(main) instanceof NewMessageFragment
                && main.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        // The recipient field comes prefilled with the classmate whose button was tapped.
        assertEquals("Bob Byte", ((TextView) main.findViewById(R.id.newMessageRecipient)).getText().toString());
        ((TextView) main.findViewById(R.id.newMessageSubject)).setText("Quiz");
        ((TextView) main.findViewById(R.id.newMessageContent)).setText("Study on Friday?");
        // Sending goes through the app's own request path; a return to the notifications screen
        // marks it as done.
        main.findViewById(R.id.sendButton).performClick();
        AppTestSupport.waitUntil("sent", () -> current(main) instanceof NotificationsFragment);

        // The thread is read back with Bob's token, proving the message reached the recipient's
        // side and not only Ada's sent list.
        MessageThreadContainer received = Messages.findThreads(bob).get(0);
        assertEquals("Quiz", received.getSubject());
        assertEquals("Study on Friday?", received.getMessages().get(0).getMessage().getBody());
        assertEquals("Ada Lovelace", received.getMessages().get(0).getSender().getFullName());

        // Bob answers through the app's call; Ada reads the reply under her message.
        Messages.reply(bob, received.getMessages().get(0).getMessage().getMessageKey(), "Quiz", "Yes, at noon",
                Collections.<UserKey>emptyList(), null, null);
        // Tab 1 is the inbox; its single row is the thread that now also holds Bob's reply.
        NotificationsFragment inbox = openTab(main, 1, 1);
        inbox.getListView().performItemClick(inbox.getListView().getChildAt(0), 0, 0);
        AppTestSupport.waitUntil("the thread", () -> current(main) instanceof ViewMessageFragment);
        // The thread screen shows only part of the thread until showAllMessages is tapped; after
        // that the list holds Ada's message at row 0 and Bob's reply at row 1.
        main.findViewById(R.id.showAllMessages).performClick();
        ListView thread = main.findViewById(R.id.messageListView);
        AppTestSupport.waitUntil("the reply row", () -> thread.getChildCount() == 2);
        assertEquals("Bob Byte", ((TextView) thread.getChildAt(1).findViewById(R.id.senderName)).getText().toString());
    }

    @Test
    public void feedShowsMessageFromClassmate() throws Exception {
        // No classes are added here, so the message from Bob reaches Ada by user id rather than
        // through a shared class.
        String bob = AppTestSupport.signUp("Bob", "Byte", "bob@example.com", "secret12");
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // The stub server maps the email to the numeric id that UserKey needs.
        int adaId = server.findUserId("ada@example.com");
        Messages.send(bob, "Notes", "Here are my notes", Collections.singletonList(new UserKey(adaId)),
                null, null);

        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // No tab is chosen, so the default feed is checked, and it should hold the single message.
        openNotifications(main);
        AppTestSupport.waitUntil("notifications", () -> current(main) instanceof NotificationsFragment
                && ((NotificationsFragment) current(main)).getListAdapter() != null
                && ((NotificationsFragment) current(main)).getListAdapter().getCount() == 1);
        NotificationsFragment feed = (NotificationsFragment) current(main);
        // The feed row's detail text shows the message subject.
        assertEquals("Notes", ((TextView) feed.getListView().getChildAt(0).findViewById(R.id.detail)).getText().toString());
        feed.getListView().performItemClick(feed.getListView().getChildAt(0), 0, 0);
        // Opening from the feed shows ViewMessageV2Fragment, while opening from the inbox later
        // shows ViewMessageFragment.
        AppTestSupport.waitUntil("the message", () -> current(main) instanceof ViewMessageV2Fragment);
        assertEquals("Bob Byte", ((TextView) main.findViewById(R.id.senderName)).getText().toString());
        // The toolbar's tab spinner belongs to the feed screen and is absent on the message
        // screen.
        assertNull("the tabs stay with the feed", findSpinner(main.findViewById(R.id.toolbar)));
        main.onBackPressed();
        // Back must return the same feed instance, with its view rebuilt, before the spinner is
        // looked up again.
        AppTestSupport.waitUntil("the feed again", () -> current(main) == feed && feed.getView() != null);

        Spinner tabs = findSpinner(main.findViewById(R.id.toolbar));
        // Index 1 selects the inbox, which the feed shows by swapping in an adapter whose class
        // name is InboxAdapter.
        tabs.setSelection(1);
        AppTestSupport.waitUntil("the inbox", () -> feed.getListAdapter().getClass().getSimpleName().equals("InboxAdapter")
                && feed.getListAdapter().getCount() == 1);
        // a push reloads the feed behind the inbox, which stays shown
        SbSwipeRefreshLayout refreshing = feed.getView().findViewById(R.id.swipeRefreshLayout);
        // Posting GCMReceivedEvent on the default EventBus starts a reload; the refresh layout's
        // spinner stopping marks the reload as done.
        EventBus.getDefault().post(new GCMReceivedEvent(new Intent()));
        AppTestSupport.waitUntil("the feed reloaded", () -> !refreshing.isRefreshing());
        assertEquals("InboxAdapter", feed.getListAdapter().getClass().getSimpleName());
        ListView list = feed.getListView();
        AppTestSupport.waitUntil("rows", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTestSupport.waitUntil("the thread", () -> current(main) instanceof ViewMessageFragment);
        // Opening the thread marks it read on the server; unread polls the count of Ada's first
        // thread until it is 0.
        AppTestSupport.waitUntil("read on the server", () -> unread(ada) == 0);

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Archiving through the toolbar menu moves the thread from Ada's active threads to her
        // archived ones, as the next two checks show.
        toolbar.getMenu().performIdentifierAction(R.id.archive, 0);
        AppTestSupport.waitUntil("archived", () -> current(main) instanceof NotificationsFragment);
        assertEquals(1, Messages.findArchivedThreads(ada).size());
        assertEquals(0, Messages.findThreads(ada).size());

        NotificationsFragment back = (NotificationsFragment) current(main);
        // The spinner is re-added once the notifications screen is shown again; index 3 is the
        // archive tab.
        AppTestSupport.waitUntil("the feed again", () -> findSpinner(main.findViewById(R.id.toolbar)) != null);
        findSpinner(main.findViewById(R.id.toolbar)).setSelection(3);
        AppTestSupport.waitUntil("the archive", () -> back.getListAdapter().getClass().getSimpleName().equals("ArchiveAdapter")
                && back.getListView().getChildCount() == 1);
        back.getListView().performItemClick(back.getListView().getChildAt(0), 0, 0);
        AppTestSupport.waitUntil("the archived thread", () -> current(main) instanceof ViewMessageFragment
                && toolbar.getMenu().findItem(R.id.delete) != null);
        // For an archived thread the toolbar offers delete and hides archive.
        assertFalse(toolbar.getMenu().findItem(R.id.archive).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.delete, 0);
        AppTestSupport.waitUntil("deleted", () -> current(main) instanceof NotificationsFragment);
        assertEquals(0, Messages.findArchivedThreads(ada).size());
        // Deleting Ada's archived copy leaves Bob's sent thread in place.
        assertEquals(1, Messages.findSentThreads(bob).size());

        // with no server, a reload says so and its spinner stops
        server.stop();
        // The fragment is read again, since the screen shown after the delete may be a new
        // instance.
        NotificationsFragment last = (NotificationsFragment) current(main);
        AppTestSupport.waitUntil("the list again", () -> last.getView() != null);
        SbSwipeRefreshLayout spinner = last.getView().findViewById(R.id.swipeRefreshLayout);
        // With the server stopped, the push-triggered reload fails; the wait requires both the
        // spinner to stop and the error toast.
        EventBus.getDefault().post(new GCMReceivedEvent(new Intent()));
        AppTestSupport.waitUntil("the failure told", () -> !spinner.isRefreshing()
                && main.getString(R.string.error_server_try_again).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void composeRefusesEmptyBodyUnknownNameAndNoRecipient() throws Exception {
        String bob = AppTestSupport.signUp("Bob", "Byte", "bob@example.com", "secret12");
        AddClass.addClass(bob, "101", new FamilyKey(1), new GroupKey(1));
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AddClass.addClass(ada, "101", new FamilyKey(1), new GroupKey(1));

        // Ada again composes to Bob from the classmates tab, so the recipient field starts with
        // his name.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openTab(main, 4, 1).getListView().getChildAt(0).findViewById(R.id.imageMessageButton).performClick();
        AppTestSupport.waitUntil("the compose screen", () -> current(main) instanceof NewMessageFragment
                && main.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        TextView recipient = main.findViewById(R.id.newMessageRecipient);
        View send = main.findViewById(R.id.sendButton);

        // Toasts are checked right after the click without waiting, which relies on validation
        // running synchronously on the click.
        send.performClick();
        assertEquals(main.getString(R.string.make_sure_nonempty), ShadowToast.getTextOfLatestToast());
        ((TextView) main.findViewById(R.id.newMessageContent)).setText("Hi");
        // With a body present but the recipient cleared and none added to the list, the refusal
        // changes to add_valid_recipient.
        recipient.setText("");
        send.performClick();
        assertEquals(main.getString(R.string.add_valid_recipient), ShadowToast.getTextOfLatestToast());

        // An unknown name given to the add button is refused with a toast that quotes the name.
        recipient.setText("Nobody");
        main.findViewById(R.id.newMessageAddButton).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Nobody"));
        recipient.setText("Bob Byte");
        // A known name is added as one view in the recipient list; nothing is sent yet, as the
        // server check after it confirms.
        main.findViewById(R.id.newMessageAddButton).performClick();
        ViewGroup added = main.findViewById(R.id.newMessageRecipientList);
        assertEquals(1, added.getChildCount());
        assertEquals(0, Messages.findThreads(bob).size());

        // With a body and one added recipient, sending succeeds and reaches Bob.
        send.performClick();
        AppTestSupport.waitUntil("sent", () -> current(main) instanceof NotificationsFragment);
        assertEquals("Hi", Messages.findThreads(bob).get(0).getMessages().get(0).getMessage().getBody());
    }

    /** Opens the notifications drawer item and the tab at index, waiting for its rows. */
    private static NotificationsFragment openTab(SbMainActivity main, int tab, int rows) {
        openNotifications(main);
        AppTestSupport.waitUntil("notifications", () -> current(main) instanceof NotificationsFragment
                && ((NotificationsFragment) current(main)).getListAdapter() != null);
        // the spinner hands on its choice later, and the drawer's tap may show the screen anew, so
        // the tab is chosen until the screen shown lists it
        String adapter = new String[] {null, "inboxAdapter", "sentAdapter", "archiveAdapter", "classmatesAdapter"}[tab];
        AppTestSupport.waitUntil("the tab's rows", () -> {
            NotificationsFragment feed = (NotificationsFragment) current(main);
            // The shown adapter is compared by identity with the fragment's private field read
            // through reflection; until they match, the spinner is set again and the wait
            // continues.
            if (feed.getListAdapter() != ReflectionHelpers.getField(feed, adapter)) {
                Spinner tabs = findSpinner(main.findViewById(R.id.toolbar));
                if (tabs != null) {
                    tabs.setSelection(tab);
                }
                return false;
            }
            // Once the right adapter is shown, the wait ends only when the list has exactly the
            // given number of child views.
            return feed.getListView().getChildCount() == rows;
        });
        // The fragment is read again because the screen shown may have been replaced while
        // waiting.
        return (NotificationsFragment) current(main);
    }

    /**
     * Wraps any exception, including the checked ones from the server call or an empty thread
     * list, in AssertionError, so the method can be polled from a waitUntil lambda; it reads only
     * the first thread.
     */
    private static int unread(String token) {
        try {
            return Messages.findThreads(token).get(0).getThread().getUnreadCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the drawer's notifications row. */
    private static void openNotifications(SbMainActivity main) {
        // Drawer rows are matched by the localized notifications_title string, not by position.
        // The click passes a null view and uses the index as both position and id.
        ListView drawer = main.findViewById(R.id.list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (main.getString(R.string.notifications_title).equals(
                    ((NavDrawerListItem) drawer.getAdapter().getItem(i)).getItemName())) {
                drawer.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only if no drawer item has that name.
        throw new AssertionError("no notifications row");
    }

    /**
     * Searches depth first in child order and returns the first Spinner found; it returns null for
     * a null view, a view that is not a ViewGroup, or a tree without a Spinner.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Whatever fragment currently fills the main content container, or null if none is attached.
     */
    private static Fragment current(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }
}
