/*
 * Robolectric tests of the class page. Each test starts a StubServer, sets up accounts and section
 * memberships through AppTestSupport and the app's v2 client, builds SbMainActivity, drives it
 * through the drawer, the page's ViewPager tabs, the toolbar menu and dialogs, and then checks
 * both the screen and the server's record. The setup calls act for whichever account signed up
 * last, so the order of sign-ups decides who owns each deck and membership. Each UI step is
 * followed by AppTestSupport.waitUntil on a visible result, because the screens fill in from
 * server calls. The static helpers at the end (drawer taps, menu choices, confirming a dialog,
 * joining a section, finding a row by its text) hold the order the tests need: sign up, join, then
 * open the screen.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import com.calnorel.ui.classes.SuggestedClassesActivity;
import org.robolectric.shadows.ShadowActivity;
import android.content.Intent;
import com.calnorel.gcm.SbNotificationBuilder;
import com.calnorel.util.PreferenceUtils;
import java.util.concurrent.CountDownLatch;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import com.calnorel.ui.recents.RecentsFragment;
import org.robolectric.shadows.ShadowDialog;

import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.network.ClassFragment;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ClassPageJobsTest {

    /**
     * A fresh server for each test, started before it and stopped after it. Tests also query it
     * directly for folder names, folder states, user ids and study-stats answers.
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
    public void theClassPageShowsItsMaterialsTextbookAndClassmates() {
        // The first account publishes its deck into the class folder that joinSection returns for
        // section 2. The second account then joins the same section, so it should see that deck as
        // class material and the first account as a classmate.
        AppTestSupport.signUp("Pat", "Lee", "pat@example.com", "secret12");
        AppTestSupport.publishDeck("Cell biology notes", joinSection(2, "Biology 101"));
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        joinSection(2, "Biology 101");

        // setup() runs the activity through create, start and resume, so its drawer can load the
        // joined classes.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openDrawerRow(main, "Biology 101");
        assertTrue(AddClassJobsTest.content(main) instanceof ClassFragment);
        View page = AddClassJobsTest.content(main).getView();
        AppTestSupport.waitUntil("the class materials", () -> AppTestSupport.shownTexts(page).contains("Cell biology notes"));
        AppTestSupport.waitUntil("the textbook", () -> AppTestSupport.shownTexts(page).contains("Foundations of Biology"));
        ViewPager pager = page.findViewById(R.id.pager);
        // Tab 1 of the page's pager holds the classmates. It is switched by hand before waiting
        // for the first account's name to show.
        pager.setCurrentItem(1);
        AppTestSupport.waitUntil("the classmates", () -> AppTestSupport.shownTexts(pager).contains("Pat Lee"));
    }

    @Test
    public void aRelatedClassIsPreviewedWithItsMaterialsThenJoined() {
        AppTestSupport.signUp("Pat", "Lee", "pat@example.com", "secret12");
        // The deck goes into section 9's class, which the second account never joins, so that
        // account can reach the deck only through the related-class preview.
        AppTestSupport.publishDeck("Genetics practice set", joinSection(9, "201 Genetics"));
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        joinSection(2, "Biology 101");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openDrawerRow(main, "Biology 101");

        // the drawer's load may open the class page anew, so its pager is looked up each time
        AppTestSupport.waitUntil("the related classes", () -> {
            View page = AddClassJobsTest.content(main).getView();
            ViewPager tabs = page == null ? null : page.findViewById(R.id.pager);
            if (tabs == null) {
                return false;
            }
            // Tab 2 holds the related classes. It is set on every poll, so a page made anew
            // between polls is switched too.
            tabs.setCurrentItem(2);
            return AppTestSupport.shownTexts(tabs).contains("Biology 201 Genetics");
        });
        // findText returns the row around the label rather than the label itself, so the click
        // lands on the row that should open the preview.
        findText(AddClassJobsTest.content(main).getView().findViewById(R.id.pager), "Biology 201 Genetics").performClick();
        AppTestSupport.waitUntil("the preview", () -> AddClassJobsTest.content(main) instanceof ClassFragment
                && AddClassJobsTest.content(main).getView() != null
                && AppTestSupport.shownTexts(AddClassJobsTest.content(main).getView()).contains("Genetics practice set"));
        // Previewing must not join: at this point the second account's folders still lack the
        // related class.
        assertTrue(!server.folderNames("sam@example.com").contains("201 Genetics"));

        View join = main.findViewById(R.id.toolbar_btn);
        AppTestSupport.waitUntil("the join button", () -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        // The join button starts an activity for a result. Robolectric only records that intent,
        // so the test builds SuggestedClassesActivity from it and later hands the result back by
        // hand.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        SuggestedClassesActivity instructors = Robolectric.buildActivity(SuggestedClassesActivity.class, request.intent).setup().get();
        RecyclerView list = instructors.findViewById(R.id.suggested_instructor_recyc_view);
        // Exactly one instructor is expected for the related class. Row 0 is selected before the
        // join button is pressed.
        AppTestSupport.waitUntil("the instructors", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        AppTestSupport.recyclerRow(list, 0).performClick();
        instructors.findViewById(R.id.join_class_button).performClick();
        AppTestSupport.waitUntil("the class joined", () -> instructors.isFinishing());
        assertTrue(server.folderNames("sam@example.com").contains("201 Genetics"));
        // Delivers the finished activity's result code and intent to the main screen, as the
        // system would. The waits that follow expect the main screen to open the joined class page
        // and add it to the drawer.
        Shadows.shadowOf(main).receiveResult(request.intent, Shadows.shadowOf(instructors).getResultCode(),
                Shadows.shadowOf(instructors).getResultIntent());
        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil("the joined class page", () -> AddClassJobsTest.content(main) instanceof ClassFragment
                && "201 Genetics".equals(AddClassJobsTest.content(main).getArguments().getString("CLASS_NAME")));
        AppTestSupport.waitUntil("the joined class in the drawer", () -> AddClassJobsTest.drawerNames(drawer).contains("201 Genetics"));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. When the match is a
     * direct child of a group, that group is returned instead and passes unchanged up the
     * recursion. For a row LinearLayout holding a TextView labelled X, findText(list, X) gives the
     * LinearLayout. A TextView passed in as the root is returned as is, and no match gives null.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found instanceof TextView && view != null && found.getParent() == view ? view : found;
                }
            }
        }
        return null;
    }

    @Test
    public void aClassIsArchivedFromItsPageRestoredFromTheArchiveAndLeft() {
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        joinSection(2, "Biology 101");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openDrawerRow(main, "Biology 101");

        // The archive choice asks for confirmation, and confirm() presses its positive button.
        chooseMenuItem(main, R.id.archive);
        confirm();
        AppTestSupport.waitUntil("the class archived", () -> "ARCHIVED".equals(server.folderState("sam@example.com", "Biology 101")));
        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil("the drawer without it", () -> !AddClassJobsTest.drawerNames(drawer).contains("Biology 101"));
        // Archiving the open class sends the main screen back to RecentsFragment.
        assertTrue(AddClassJobsTest.content(main) instanceof RecentsFragment);

        // The archive is itself a drawer row, found by its string resource.
        openDrawerRow(main, main.getString(R.string.archive));
        ListView archived = AddClassJobsTest.content(main).getView().findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the archived class", () -> archived.getAdapter() != null && archived.getAdapter().getCount() == 1);
        // Taps row 0, the only archived class, through the list's own item click so that its item
        // listener runs.
        archived.performItemClick(archived.getAdapter().getView(0, null, archived), 0, 0);
        AppTestSupport.waitUntil("its page", () -> AddClassJobsTest.content(main) instanceof ClassFragment);
        // Unarchiving is not followed by confirm(), unlike archive and delete.
        chooseMenuItem(main, R.id.unarchive);
        AppTestSupport.waitUntil("the class restored", () -> "CURRENT".equals(server.folderState("sam@example.com", "Biology 101")));
        AppTestSupport.waitUntil("the drawer with it", () -> AddClassJobsTest.drawerNames(drawer).contains("Biology 101"));

        // Leaving the class: the server reports the folder as DELETED, and the drawer loses it
        // again.
        chooseMenuItem(main, R.id.delete);
        confirm();
        AppTestSupport.waitUntil("the class left", () -> "DELETED".equals(server.folderState("sam@example.com", "Biology 101")));
        AppTestSupport.waitUntil("the drawer without it again", () -> !AddClassJobsTest.drawerNames(drawer).contains("Biology 101"));
    }

    @Test
    public void teachersStudyStatsRequestsFromAPushAreApprovedAndDenied() throws Exception {
        // Two teachers join section 2 before the student, but only the first teacher's id goes
        // into the push as the requestor.
        int tara = teacherInSection2("Tara", "tara@example.com");
        teacherInSection2("Theo", "theo@example.com");
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        // Saves the student's own user id in the app's preferences before the push is handled.
        PreferenceUtils.saveUserId(server.findUserId("sam@example.com"));
        joinSection(2, "Biology 101");

        // The push payload as SbNotificationBuilder.init receives it: the request type, the
        // requesting teacher's id, the group and the alert text.
        Intent push = new Intent();
        push.putExtra("type", "CLASS_FOLDER");
        push.putExtra("requestor", String.valueOf(tara));
        push.putExtra("groupKey", "2");
        push.putExtra("alertText", "Tara Teach would like to see your study stats");
        SbNotificationBuilder builder = new SbNotificationBuilder(RuntimeEnvironment.getApplication(), "com.calnorel");
        // init must accept the payload. The tap is then simulated by starting a fresh
        // SbMainActivity with the intent saved inside the notification's PendingIntent.
        assertTrue(builder.init(push));
        Intent tapped = Shadows.shadowOf(builder.build().contentIntent).getSavedIntent();
        Robolectric.buildActivity(SbMainActivity.class, tapped).setup();

        // The first dialog is approved. After that the test expects a second, distinct dialog that
        // is still showing, for the other teacher's request, and denies it.
        AppTestSupport.waitUntil("the request", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the other teacher's request", () -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waits on the later, denied answer, then checks both answers as the server stored them.
        AppTestSupport.waitUntil("both answers", () -> server.studyStatsAnswer(2, "sam@example.com", "theo@example.com") != null);
        assertEquals("APPROVED", server.studyStatsAnswer(2, "sam@example.com", "tara@example.com"));
        assertEquals("DENIED", server.studyStatsAnswer(2, "sam@example.com", "theo@example.com"));
    }

    /** A teacher account (made and typed through the app's calls) in Prof. Chen's section of Biology 101. */
    private int teacherInSection2(String firstName, String email) throws Exception {
        AppTestSupport.signUp(firstName, "Teach", email, "secret12");
        int id = server.findUserId(email);
        Map<String, String> type = new HashMap<>();
        type.put("userType", "TEACHER");
        // The profile PUT is asynchronous, and the latch lets the test wait for it. It is counted
        // down on failure as well, so a failed call ends the wait instead of stalling it, and the
        // teacher type is then never checked here.
        CountDownLatch done = new CountDownLatch(1);
        ApiV2RestClient.getApiV2Client().putUserProfileInfo(id, type, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                done.countDown();
            }

            @Override
            public void failure(RetrofitError error) {
                done.countDown();
            }
        });
        AppTestSupport.waitUntil("the teacher type", () -> done.getCount() == 0);
        // Joins while the teacher is the last account signed up, so the section 2 membership
        // belongs to that teacher.
        joinSection(2, "Biology 101");
        return id;
    }

    /** Picks the item from the screen's options menu, once the page has put it there. */
    static void chooseMenuItem(SbMainActivity main, int itemId) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The page fills the toolbar menu after it loads, so the item must exist and be visible
        // before it is fired.
        AppTestSupport.waitUntil("the menu item", () -> toolbar.getMenu().findItem(itemId) != null
                && toolbar.getMenu().findItem(itemId).isVisible());
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        // The condition is always true, so this waits for no state. It only passes through
        // AppTestSupport.waitUntil once more after the action.
        AppTestSupport.waitUntil("the choice", () -> true);
    }

    /**
     * Precondition: a dialog is already showing and it is an AlertDialog. Otherwise the cast or
     * the button lookup fails.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Joins an instructor's section through the app's own v2 call; returns the class folder id. */
    static int joinSection(int groupId, String name) {
        // Runs for the account signed in last. The client is built with deserializers for folder,
        // group and user keys so the reply's keys can be read. toBlocking().first() waits for the
        // single reply, and its folder key's id is returned, as publishDeck uses it when the first
        // test files a deck into the class.
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("group", groupId);
        return ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(), GroupKey.class,
                new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(body).toBlocking().first().getFolderKey().getId();
    }

    /** Taps the drawer row with this name once the drawer lists it. */
    static void openDrawerRow(SbMainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil(name + " in the drawer", () -> AddClassJobsTest.drawerNames(drawer).contains(name));
        // indexOf takes the first row with this name. The row index is passed as both the position
        // and the id of the click.
        int row = AddClassJobsTest.drawerNames(drawer).indexOf(name);
        drawer.performItemClick(drawer.getAdapter().getView(row, null, drawer), row, row);
        // An always-true condition, as in chooseMenuItem: it gives one more pass through waitUntil
        // after the tap.
        AppTestSupport.waitUntil("the page", () -> true);
    }
}
