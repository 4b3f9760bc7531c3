/*
 * Robolectric tests of the class-adding wizard, a chain of activities that each start the next for
 * a result. Robolectric does not run a started activity, so next builds it from the intent the
 * caller sent, and returnTo hands the finished activity's result back to the caller, one step at a
 * time. Before each test a stub server starts, the app's in-memory schools are cleared, a fixed
 * GPS location is set as the last known one, and the school service binding is served, so the
 * school picker can find nearby schools. ContactFinder clicks views by the text they show.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.EditText;
import com.calnorel.ui.classes.ClassSearchActivity;
import com.calnorel.ui.classes.FamilyAddActivity;
import com.calnorel.ui.classes.FamilySelectActivity;
import com.calnorel.ui.classes.GroupAddActivity;
import com.calnorel.ui.classes.SubjectSelectActivity;
import com.calnorel.ui.classes.GroupSelectActivity;
import com.calnorel.ui.classes.UserNetworksActivity;
import org.robolectric.shadows.ShadowDialog;
import com.calnorel.util.UserUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.classes.ClassAddActivity;
import com.calnorel.ui.schoolpairing.SelectSchoolActivity;
import com.calnorel.ui.classes.JoinClassActivity;
import com.calnorel.ui.classes.UnjoinedClassActivity;
import com.calnorel.ui.schoolpairing.ConfirmNotStudentActivity;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.GetSelectionActivity;
import com.calnorel.ui.schoolpairing.NewSchoolRequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LegacyAddClassScreensTest {

    /**
     * The stub server for the running test, which holds the accounts' networks, folders, school
     * requests and user types.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // the schools the app keeps in memory from an earlier test's account
        UserUtils.clearUserNetworks();
        // A fixed last known GPS position, so the school picker has a location for its nearby
        // search.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.77);
        here.setLongitude(-122.42);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Lets a bindService call for SchoolService connect, which the school screens rely on.
        AppTestSupport.serveBinding(SchoolService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * An account with no school goes through the school picker to choose a nearby school and a
     * class; once it has a school, a second wizard goes straight to class search and adds a class.
     */
    @Test
    public void withoutASchoolTheWizardPicksANearbySchoolAndListsItsClasses() {
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        // For an account with no school, the wizard's first step is the school picker.
        ClassAddActivity wizard = Robolectric.buildActivity(ClassAddActivity.class).setup().get();
        SelectSchoolActivity schools = next(wizard, SelectSchoolActivity.class);
        ListView nearby = schools.findViewById(R.id.listView_schools);
        AppTestSupport.waitUntil("nearby schools", () -> AppTestSupport.shownTexts(nearby).contains("Bayside University"));
        // Tapping a nearby school joins it, so the account's networks on the server become exactly
        // the one with id 1.
        ContactFinder.click(nearby, "Bayside University");
        AppTestSupport.waitUntilLater("the school joined", () -> server.networkIds("sam@example.com").equals(Arrays.asList(1)));
        ExpandableListView classes = schools.findViewById(R.id.listView_classes);
        AppTestSupport.waitUntilLater("its classes", () -> AppTestSupport.shownTexts(classes).contains("Biology 101"));
        // Tapping the class row opens it to show its instructors, and choosing one shows the
        // finish button and the chosen instructor.
        ContactFinder.clickRow(classes, "Biology 101");
        AppTestSupport.waitUntilLater("its instructors", () -> AppTestSupport.shownTexts(classes).contains("PROF. CHEN"));
        ContactFinder.click(classes, "PROF. CHEN");
        AppTestSupport.waitUntilLater("the chosen class", () -> schools.findViewById(R.id.finishSB).getVisibility() == View.VISIBLE);
        assertEquals("PROF. CHEN", ((TextView) schools.findViewById(R.id.instructor_choice_tv)).getText().toString());

        // backing out of the school screen ends that wizard; with the school now known, the next
        // wizard goes straight to the class search
        schools.onBackPressed();
        // The wizard sees the picker's result only after returnTo, and only then is it checked for
        // finishing.
        returnTo(wizard, schools);
        assertTrue(wizard.isFinishing());
        ClassAddActivity again = Robolectric.buildActivity(ClassAddActivity.class).setup().get();
        // With a school already joined, the second wizard opens class search in place of the
        // school picker.
        ClassSearchActivity search = next(again, ClassSearchActivity.class);
        ((EditText) search.findViewById(R.id.class_name)).setText("Chen");
        ListView found = search.findViewById(android.R.id.list);
        // the class's two sections and its add-a-professor row
        AppTestSupport.waitUntil("found sections", () -> Collections.frequency(AppTestSupport.shownTexts(found), "Biology 101") == 3
                && !AppTestSupport.shownTexts(found).contains("Chemistry 110"));
        // Positions the list passes to item clicks include header rows, so with h headers,
        // position h + 1 is the second row of results.
        int chen = found.getHeaderViewsCount() + 1;
        found.performItemClick(found.getAdapter().getView(chen, null, found), chen, chen);
        // The search's result goes back to the wizard, which then shows the chosen professor with
        // its own capitalization.
        returnTo(again, search);
        assertEquals("Prof. Chen", ((TextView) again.findViewById(R.id.textview_group)).getText().toString());
        again.findViewById(R.id.button_add).performClick();
        // Pressing add shows a confirmation dialog, and its positive button makes the request.
        AppTestSupport.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the class added", () -> again.isFinishing());
        // The wizard finishes with RESULT_OK, and the account's only folder is the class.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(again).getResultCode());
        assertEquals(Arrays.asList("Biology 101"), server.folderNames("sam@example.com"));
    }

    /**
     * A class that search cannot find is built from a chosen subject, a new class number and a new
     * professor, and is saved under the subject and number.
     */
    @Test
    public void aClassNotFoundIsMadeFromItsSubjectNumberAndANewProfessor() {
        AppTestSupport.signUp("Kim", "Ray", "kim@example.com", "secret12");
        // Joining a school first makes the wizard start at class search.
        pickNearestSchoolAndBackOut("Bayside University");
        ClassAddActivity wizard = Robolectric.buildActivity(ClassAddActivity.class).setup().get();
        ClassSearchActivity search = next(wizard, ClassSearchActivity.class);
        ((EditText) search.findViewById(R.id.class_name)).setText("Astronomy");
        ListView found = search.findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the class-not-found row", () -> AppTestSupport.shownTexts(found).contains(search.getString(R.string.class_not_found)));
        // Tapping the not-found row makes the search hand the wizard a result, and the wizard then
        // asks for a subject.
        ContactFinder.clickRow(found, search.getString(R.string.class_not_found));
        returnTo(wizard, search);

        SubjectSelectActivity subjects = next(wizard, SubjectSelectActivity.class);
        ListView subjectList = subjects.findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the subjects", () -> AppTestSupport.shownTexts(subjectList).contains("Chemistry"));
        ContactFinder.clickRow(subjectList, "Chemistry");
        returnTo(wizard, subjects);

        FamilySelectActivity families = next(wizard, FamilySelectActivity.class);
        ListView familyList = families.findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the chemistry classes", () -> familyList.getAdapter() != null && familyList.getAdapter().getCount() > 1);
        // The last row of the class list is the one that adds a new class, so its position is
        // count - 1.
        int add = familyList.getAdapter().getCount() - 1;
        familyList.performItemClick(familyList.getAdapter().getView(add, null, familyList), add, add);
        // The new-class screen is started by the class list screen, not by the wizard, so its
        // result goes to the list first.
        FamilyAddActivity newFamily = next(families, FamilyAddActivity.class);
        ((EditText) newFamily.findViewById(R.id.family_title)).setText("300");
        newFamily.findViewById(R.id.button_add).performClick();
        returnTo(families, newFamily);
        // Results return innermost first: the new class reaches the class list, and the class
        // list's result then reaches the wizard.
        returnTo(wizard, families);

        // With a new class, the wizard next opens the new-professor screen.
        GroupAddActivity newGroup = next(wizard, GroupAddActivity.class);
        ((EditText) newGroup.findViewById(R.id.group_name)).setText("Dr. Sky");
        newGroup.findViewById(R.id.button_add).performClick();
        returnTo(wizard, newGroup);
        wizard.findViewById(R.id.button_add).performClick();
        AppTestSupport.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the class made", () -> wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wizard).getResultCode());
        // The saved class is named from the subject and the typed number, here Chemistry 300.
        assertEquals(Arrays.asList("Chemistry 300"), server.folderNames("kim@example.com"));
    }

    /**
     * An account with two schools is asked which school to use, and a high school class found
     * through the not-found path gets an existing teacher from the list.
     */
    @Test
    public void withTwoSchoolsTheWizardAsksWhichAndAHighSchoolClassGetsAnExistingTeacher() {
        AppTestSupport.signUp("Ana", "Ruiz", "ana@example.com", "secret12");
        pickNearestSchoolAndBackOut("Bayside University");
        // a second school through the picker as the schools list starts it
        pickNearestSchool(Robolectric.buildActivity(SelectSchoolActivity.class).setup().get(), "Mission High School");
        ClassAddActivity wizard = Robolectric.buildActivity(ClassAddActivity.class).setup().get();
        // With two schools joined, the wizard first opens the list of the account's schools.
        UserNetworksActivity mySchools = next(wizard, UserNetworksActivity.class);
        ListView schoolList = mySchools.findViewById(android.R.id.list);
        ContactFinder.clickRow(schoolList, "Mission High School");
        returnTo(wizard, mySchools);

        ClassSearchActivity search = next(wizard, ClassSearchActivity.class);
        ((EditText) search.findViewById(R.id.class_name)).setText("Literature");
        ListView found = search.findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the class-not-found row", () -> AppTestSupport.shownTexts(found).contains(search.getString(R.string.class_not_found)));
        ContactFinder.clickRow(found, search.getString(R.string.class_not_found));
        returnTo(wizard, search);
        FamilySelectActivity families = next(wizard, FamilySelectActivity.class);
        ListView familyList = families.findViewById(android.R.id.list);
        // For this school, the not-found path lists the school's existing classes rather than
        // subjects.
        AppTestSupport.waitUntil("the school's classes", () -> AppTestSupport.shownTexts(familyList).contains("Ap English Literature"));
        ContactFinder.clickRow(familyList, "Ap English Literature");
        returnTo(wizard, families);
        // Choosing an existing class leads to that class's teacher list, not to a new-professor
        // screen.
        GroupSelectActivity teachers = next(wizard, GroupSelectActivity.class);
        ListView teacherList = teachers.findViewById(android.R.id.list);
        AppTestSupport.waitUntil("its teachers", () -> AppTestSupport.shownTexts(teacherList).contains("Mr. Nguyen"));
        ContactFinder.clickRow(teacherList, "Mr. Nguyen");
        returnTo(wizard, teachers);

        wizard.findViewById(R.id.button_add).performClick();
        AppTestSupport.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil("the class added", () -> wizard.isFinishing());
        // Only the number of folders is checked here, not the class's name.
        assertEquals(1, server.folderNames("ana@example.com").size());
    }

    /**
     * A school the picker cannot find can be requested from the picker; after the request is sent,
     * the wizard shows a done screen that ends it.
     */
    @Test
    public void aSchoolNotFoundIsRequestedFromTheSchoolPicker() {
        AppTestSupport.signUp("Ola", "Nord", "ola@example.com", "secret12");
        ClassAddActivity wizard = Robolectric.buildActivity(ClassAddActivity.class).setup().get();
        SelectSchoolActivity schools = next(wizard, SelectSchoolActivity.class);
        ((EditText) schools.findViewById(R.id.school_name_search_et)).setText("Sunset Academy");
        ListView list = schools.findViewById(R.id.listView_schools);
        // The add-school row's label is built from the app's format string with the typed name.
        String addRow = schools.getString(R.string.add_school_label_fmt, "Sunset Academy");
        AppTestSupport.waitUntil("the add-school row", () -> AppTestSupport.shownTexts(list).contains(addRow));
        ContactFinder.click(list, addRow);

        NewSchoolRequestActivity request = next(schools, NewSchoolRequestActivity.class);
        request.findViewById(R.id.school_type_button).performClick();
        // The type list is opened and its row at index 1 is picked, which the server then records
        // as HIGH_SCHOOL.
        pick(request, 1);
        request.findViewById(R.id.school_location_button).performClick();
        // The state is picked at the position of its entry in the app's states array, and the
        // server records it as CA.
        pick(request, Arrays.asList(request.getResources().getStringArray(R.array.states)).indexOf("California|CA"));
        request.findViewById(R.id.save).performClick();
        AppTestSupport.waitUntil("the request sent", () -> request.isFinishing());
        assertEquals(1, server.schoolRequests("ola@example.com").size());
        // The stored request starts with the school name, then its type and state in parentheses.
        assertTrue(server.schoolRequests("ola@example.com").get(0).startsWith("Sunset Academy (HIGH_SCHOOL, CA,"));
        returnTo(schools, request);
        // Results go back innermost first: the request to the picker, then the picker to the
        // wizard.
        returnTo(wizard, schools);

        // After a school request, the wizard's next step is the done screen, and its continue
        // button ends the wizard.
        DoneNowContinueActivity done = next(wizard, DoneNowContinueActivity.class);
        done.findViewById(R.id.continue_button).performClick();
        returnTo(wizard, done);
        assertTrue(wizard.isFinishing());
    }

    /**
     * The not-a-student prompt sets the account's user type on the server, and each join-class
     * prompt answers RESULT_OK when started with no caller.
     */
    @Test
    public void thePromptsWithoutCallersAnswerAndTheNotAStudentChoiceReachesTheServer() {
        AppTestSupport.signUp("Lee", "Park", "lee@example.com", "secret12");
        ConfirmNotStudentActivity notStudent = Robolectric.buildActivity(ConfirmNotStudentActivity.class).setup().get();
        notStudent.findViewById(R.id.not_a_student).performClick();
        AppTestSupport.waitUntil("the answer", () -> notStudent.isFinishing());
        // The user type is read from the stub server after the prompt finishes.
        assertEquals("NONSTUDENT", server.userType("lee@example.com"));

        JoinClassActivity noClass = Robolectric.buildActivity(JoinClassActivity.class).setup().get();
        noClass.findViewById(R.id.join_class_button).performClick();
        // The result code is checked at once, with no wait, right after the click.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(noClass).getResultCode());
        UnjoinedClassActivity unjoined = Robolectric.buildActivity(UnjoinedClassActivity.class).setup().get();
        unjoined.findViewById(R.id.join_class_button).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(unjoined).getResultCode());
    }

    /** Picks the row at index in the selection list the screen opened, and hands the choice back. */
    private static void pick(Activity caller, int index) {
        // The selection screen shows its choices in a ListView, which is the first child of its
        // content view.
        GetSelectionActivity selection = next(caller, GetSelectionActivity.class);
        ListView choices = (ListView) ((android.view.ViewGroup) selection.findViewById(android.R.id.content)).getChildAt(0);
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        // Picking a row sets the selection's result, which returnTo then hands to the screen that
        // asked.
        returnTo(caller, selection);
    }

    /** Runs the school picker the wizard opens for an account without a school, then backs out. */
    private void pickNearestSchoolAndBackOut(String school) {
        // Works only for an account with no school, since only then does the wizard open the
        // school picker.
        ClassAddActivity wizard = Robolectric.buildActivity(ClassAddActivity.class).setup().get();
        SelectSchoolActivity schools = next(wizard, SelectSchoolActivity.class);
        pickNearestSchool(schools, school);
        returnTo(wizard, schools);
    }

    /** Picks the school from the picker's nearby list, waits for its classes, then backs out. */
    private static void pickNearestSchool(SelectSchoolActivity schools, String school) {
        ListView nearby = schools.findViewById(R.id.listView_schools);
        // After the tap, the picker's class list must be visible with more than two texts, which
        // shows the school was joined and its classes loaded.
        AppTestSupport.waitUntil("nearby schools", () -> AppTestSupport.shownTexts(nearby).contains(school));
        ContactFinder.click(nearby, school);
        ExpandableListView classes = schools.findViewById(R.id.listView_classes);
        AppTestSupport.waitUntilLater("its classes", () -> classes.getVisibility() == View.VISIBLE
                && AppTestSupport.shownTexts(classes).size() > 2);
        // Backing out ends the picker, and its caller still has to be handed the result.
        schools.onBackPressed();
    }

    /** The activity the caller started for a result, built from the caller's intent. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        // Peeking leaves the request queued, so the returnTo that follows can take it. Each next
        // on a caller has to be paired with a returnTo before that caller's next started activity
        // is read.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(caller).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The activity is built with the caller's own intent, so its extras reach it.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished activity's result back to the caller that started it. */
    static void returnTo(Activity caller, Activity finished) {
        // Takes the caller's pending request off the queue; receiveResult needs that same intent
        // to deliver the finished activity's result code and data to the caller.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        Shadows.shadowOf(caller).receiveResult(started.intent, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        AppTestSupport.waitUntil("the result", () -> true);
    }

    /** Finds the row showing the text and clicks it. */
    static final class ContactFinder {
        /**
         * Climbs from the matching text view to the nearest ancestor with a click listener and
         * clicks it; if none of them has one, it clicks the topmost view reached.
         */
        static void click(View root, String text) {
            View found = find(root, text);
            while (found != null && !found.hasOnClickListeners() && found.getParent() instanceof View) {
                found = (View) found.getParent();
            }
            found.performClick();
        }

        /** Taps the list row showing the text, as the list's item click. */
        static void clickRow(AbsListView list, String text) {
            AppTestSupport.shownTexts(list);
            View row = find(list, text);
            // Climbs to the row that is a direct child of the list, which is the view handed to
            // the item click.
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            // The position comes from the row view and the id from that position, as the list
            // would pass them for a real tap.
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }

        static View find(View view, String text) {
            // contentEquals compares the characters, so text with styling still matches the plain
            // string.
            if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
                return view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    // The search is depth-first in child order and returns the first match, or
                    // null if no view shows the text.
                    View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
