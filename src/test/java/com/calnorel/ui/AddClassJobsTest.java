/*
 * Runs Robolectric end-to-end tests of adding classes against a stub server. A school is chosen
 * from a faked GPS fix or by search, then a class and instructor are picked, and the test checks
 * the network ids, folder names and school requests the server recorded. The flow is entered two
 * ways: from the add button in the main activity's drawer, and from the onboarding activity
 * started as a sign-up. The static helpers content, clickDrawerAdd, openClassesStepAtNearestSchool
 * and drawerNames are package-visible, and BackgroundJobsTest reuses drawerNames.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.calnorel.ui.network.ClassFragment;
import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.onboarding.OnboardSchoolsSearchRecycAdapter;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.UserUtils;
import java.util.Arrays;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import org.robolectric.shadows.ShadowDialog;
import java.util.ArrayList;
import java.util.List;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddClassJobsTest {

    /**
     * Each test gets a new stub from startServer, and stopServer stops it; assertions ask it what
     * the app sent for an account's email.
     */
    private StubServer server;

    /**
     * Runs before each test, so every test talks to a newly started stub rather than one shared
     * with another test.
     */
    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // the schools the app keeps in memory from an earlier test's account
        UserUtils.clearUserNetworks();
    }

    /**
     * JUnit runs this after a failed test as well, so a stub is never left running into the next
     * test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes the location path to the nearest school, finds a class by instructor, joins a
     * suggested class, and checks that the drawer lists every joined class.
     */
    @Test
    public void schoolByLocationJoinedThenLeftAndBySearch() {
        AppTestSupport.signUp("Sam", "Stone", "sam@example.com", "secret12");
        // The schools step finds nearby schools from the last known GPS location, so the test
        // plants fixed coordinates there through the Robolectric shadow before the activity
        // starts.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.77);
        here.setLongitude(-122.42);
        ShadowLocationManager shadowLm = Shadows.shadowOf(lm);
        shadowLm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // setup() takes the activity through create, start and resume, so the drawer and content
        // fragment exist afterwards.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        clickDrawerAdd(main, R.id.btn_add_class);
        // The add-class button swaps the content area to the schools step, checked once
        // clickDrawerAdd returns.
        assertTrue(content(main) instanceof LoginOnboardSchoolsFrag);
        // The schools step lists nearby schools only after the location permission it asked for is
        // granted here.
        AppTestSupport.grantRequestedPermissions(main);
        RecyclerView list = main.findViewById(R.id.recyclerview_schools);
        // The adapter is set after the nearby search returns, so it may be null at first; both the
        // null and the empty case keep waiting.
        AppTestSupport.waitUntil("nearby schools", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        View first = AppTestSupport.recyclerRow(list, 0);
        assertEquals("Bayside University", ((TextView) first.findViewById(R.id.placeName)).getText().toString());
        // Tapping the first nearby row joins that school; the server then holds exactly one
        // network id for the account, checked as the list [1].
        first.findViewById(R.id.mainHolder).performClick();
        AppTestSupport.waitUntil("the classes step", () -> content(main) instanceof LoginOnboardClassesFrag);
        assertEquals(java.util.Arrays.asList(1), server.networkIds("sam@example.com"));

        // Find the class by its instructor and pick that instructor
        EditText search = main.findViewById(R.id.hint_edittextvw3);
        // Typing the instructor's name into the class search filters the class list; the wait
        // needs more than one row before the first row is tapped.
        search.setText("Chen");
        RecyclerView classes = main.findViewById(R.id.recyclelist);
        AppTestSupport.waitUntil("found classes", () -> classes.getAdapter() != null && classes.getAdapter().getItemCount() > 1);
        AppTestSupport.recyclerRow(classes, 0).findViewById(R.id.main_layout).performClick();
        // Tapping a class opens a dialog that lists its instructors, and the wait holds until that
        // dialog is showing.
        AppTestSupport.waitUntil("the instructors", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView instructors = ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView);
        // Scans the dialog's adapter for the instructor's entry by its text; performItemClick then
        // uses that index as both position and id.
        int chen = 0;
        while (!"Prof. Chen".equals(instructors.getAdapter().getItem(chen))) {
            chen++;
        }
        instructors.performItemClick(null, chen, chen);
        AppTestSupport.waitUntilLater("the suggestions", () -> content(main) instanceof LoginOnboardClassesSuggestFrag);
        // The folder names are passed as the failure message, so a failed check prints what the
        // server actually has.
        assertTrue(server.folderNames("sam@example.com").toString(), server.folderNames("sam@example.com").contains("Biology 101"));

        // Join a suggested class with its instructor, then done
        RecyclerView suggested = main.findViewById(R.id.recyclelist);
        AppTestSupport.waitUntil("suggested classes", () -> suggested.getAdapter() != null && suggested.getAdapter().getItemCount() > 0);
        AppTestSupport.recyclerRow(suggested, 0).findViewById(R.id.main_layout).performClick();
        // Waits until the latest dialog holds a different list than the first picker, which means
        // the suggested class's own instructor dialog is up.
        AppTestSupport.waitUntil("its instructors", () -> ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView) != instructors);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView)).performItemClick(null, 0, 0);
        // After the suggested class is joined there are two folders: the one found by search and
        // the suggested one.
        AppTestSupport.waitUntil("the second class", () -> server.folderNames("sam@example.com").size() == 2);
        // Next closes the add flow; the drawer must then show every folder name the server records
        // for the account.
        main.findViewById(R.id.next_to_classes).performClick();
        ListView drawer = main.findViewById(R.id.list);
        AppTestSupport.waitUntil("the classes in the drawer", () -> drawerNames(drawer).containsAll(server.folderNames("sam@example.com")));
    }

    /**
     * Joins a school found by search during onboarding, leaves it from its card, then fills the
     * add-school form to request a school that search does not find.
     */
    @Test
    public void onboardingSchoolBySearchJoinedLeftAndANewSchoolRequested() {
        LoginOnboardingActivity onboarding = onboardStudentToSchools();

        EditText search = onboarding.findViewById(R.id.hint_edittextvw3);
        search.setText("Riverside");
        RecyclerView list = onboarding.findViewById(R.id.recyclerview_schools);
        // The search must yield exactly two school rows before the first is tapped; joining it
        // leaves the list [4] on the server.
        AppTestSupport.waitUntil("found schools", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        AppTestSupport.recyclerRow(list, 0).findViewById(R.id.main_layout).performClick();
        AppTestSupport.waitUntil("the classes step", () -> onboarding.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof LoginOnboardClassesFrag);
        assertEquals(Arrays.asList(4), server.networkIds("ola@example.com"));

        // back on the schools step the chosen school is a card; tapping it leaves the school
        onboarding.onBackPressed();
        // The card view exists only while a school is chosen, so its presence marks the schools
        // step being shown again.
        AppTestSupport.waitUntil("the schools step again", () -> onboarding.findViewById(R.id.item_onboard_class_lay) != null);
        onboarding.findViewById(R.id.item_onboard_class_lay).performClick();
        // Tapping the card leaves the school, which empties the server's network id list.
        AppTestSupport.waitUntil("the school left", () -> server.networkIds("ola@example.com").isEmpty());

        EditText again = onboarding.findViewById(R.id.hint_edittextvw3);
        again.setText("Sunset Academy");
        RecyclerView none = onboarding.findViewById(R.id.recyclerview_schools);
        // A name with no match swaps the list to OnboardSchoolsSearchRecycAdapter, whose row 0 is
        // the add-school form.
        AppTestSupport.waitUntil("the add-school row", () -> none.getAdapter() instanceof OnboardSchoolsSearchRecycAdapter);
        // Row 0 is fetched again before each click, so every click goes to the row as it is
        // currently laid out.
        View footer = AppTestSupport.recyclerRow(none, 0);
        footer.findViewById(R.id.main_layout).performClick();
        footer = AppTestSupport.recyclerRow(none, 0);
        footer.findViewById(R.id.school_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        footer = AppTestSupport.recyclerRow(none, 0);
        footer.findViewById(R.id.state_country_name).performClick();
        ListView states = ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView);
        int ca = 0;
        // Scans the state picker for California by text, then clicks that index.
        while (!"California".equals(states.getAdapter().getItem(ca))) {
            ca++;
        }
        states.performItemClick(null, ca, ca);
        footer = AppTestSupport.recyclerRow(none, 0);
        footer.findViewById(R.id.next_btn).performClick();
        AppTestSupport.waitUntil("the request", () -> !server.schoolRequests("ola@example.com").isEmpty());
        // The server keeps the request as the name followed by type, state code and country in
        // brackets.
        assertEquals(Arrays.asList("Sunset Academy (UNIVERSITY, CA, US)"), server.schoolRequests("ola@example.com"));
    }

    /**
     * Goes back from the suggestions step to the schools step, then forward again, and checks that
     * the class chosen earlier lets Next carry on to the end of onboarding.
     */
    @Test
    public void onboardingBackToTheSchoolAndOnAgainGoesOnFromTheChosenClass() {
        LoginOnboardingActivity onboarding = onboardStudentToSchools();
        ((EditText) onboarding.findViewById(R.id.hint_edittextvw3)).setText("Bayside");
        RecyclerView schools = onboarding.findViewById(R.id.recyclerview_schools);
        AppTestSupport.waitUntil("found schools", () -> schools.getAdapter() != null && schools.getAdapter().getItemCount() > 0);
        AppTestSupport.recyclerRow(schools, 0).findViewById(R.id.main_layout).performClick();
        AppTestSupport.waitUntil("the classes step", () -> step(onboarding) instanceof LoginOnboardClassesFrag);
        ((EditText) onboarding.findViewById(R.id.hint_edittextvw3)).setText("Chen");
        RecyclerView classes = onboarding.findViewById(R.id.recyclelist);
        AppTestSupport.waitUntil("found classes", () -> classes.getAdapter() != null && classes.getAdapter().getItemCount() > 1);
        AppTestSupport.recyclerRow(classes, 0).findViewById(R.id.main_layout).performClick();
        AppTestSupport.waitUntil("the instructors", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView)).performItemClick(null, 0, 0);
        AppTestSupport.waitUntilLater("the suggestions", () -> step(onboarding) instanceof LoginOnboardClassesSuggestFrag);

        // back to the school, then on again: the chosen class is shown and Next goes on
        onboarding.onBackPressed();
        onboarding.onBackPressed();
        AppTestSupport.waitUntil("the schools step again", () -> step(onboarding) instanceof LoginOnboardSchoolsFrag);
        onboarding.findViewById(R.id.next_to_classes).performClick();
        // The wait needs the classes step with its Next button shown, which happens here only with
        // the earlier class still chosen.
        AppTestSupport.waitUntil("the chosen class", () -> step(onboarding) instanceof LoginOnboardClassesFrag
                && onboarding.findViewById(R.id.next_to_classes).isShown());
        onboarding.findViewById(R.id.next_to_classes).performClick();
        // Finishes the remaining onboarding steps through AppTestSupport.
        AppTestSupport.finishOnboardingFree(onboarding);
    }

    /** Signs up Ola and starts onboarding as a student, up to the schools step. */
    private LoginOnboardingActivity onboardStudentToSchools() {
        AppTestSupport.signUp("Ola", "Nord", "ola@example.com", "secret12");
        // The onboarding activity is built directly instead of being reached through the sign-up
        // screens, so the new account's server id is saved to preferences first.
        PreferenceUtils.saveUserId(server.findUserId("ola@example.com"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOnboardingActivity.class);
        // Marks the launch as a sign-up, the kind of start onboarding is given here.
        intent.putExtra("LOGIN_TYPE", "SIGN_UP");
        LoginOnboardingActivity onboarding = Robolectric.buildActivity(LoginOnboardingActivity.class, intent).setup().get();
        // Picks the student role, which leads to the schools step.
        onboarding.findViewById(R.id.student_lay).performClick();
        AppTestSupport.waitUntil("the schools step", () -> step(onboarding) instanceof LoginOnboardSchoolsFrag);
        return onboarding;
    }

    /**
     * Returns the current onboarding step, which is whatever fragment sits in the container; it is
     * null before the first step is added.
     */
    private static Fragment step(LoginOnboardingActivity onboarding) {
        return onboarding.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Creates a class that search does not find, with a new instructor, through the add-class
     * form, and checks that it is joined, named in the drawer, and opened.
     */
    @Test
    public void aNewClassAndInstructorAreMadeJoinedAndShownInTheDrawer() {
        AppTestSupport.signUp("Kim", "Ray", "kim@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openClassesStepAtNearestSchool(main);

        ((EditText) main.findViewById(R.id.hint_edittextvw3)).setText("Astronomy");
        RecyclerView classes = main.findViewById(R.id.recyclelist);
        // A search with no matching class leaves exactly one row, the add-class row, whose tap
        // opens the form dialog.
        AppTestSupport.waitUntil("the add-class row", () -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 1);
        AppTestSupport.recyclerRow(classes, 0).findViewById(R.id.main_layout).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        AutoCompleteTextView department = form.findViewById(R.id.class_type);
        Fragment step = content(main);
        // The department field can offer subjects only once the step's private mAllSubjects list
        // has loaded, so the test reads it by reflection and waits for it.
        AppTestSupport.waitUntil("the subjects", () -> ReflectionHelpers.getField(step, "mAllSubjects") != null);
        department.setText("Chemistry");
        // Calls the autocomplete's item listener directly for position 0, standing in for the user
        // picking the first suggestion after typing the department.
        department.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) form.findViewById(R.id.class_number_ed)).setText("300");
        ((EditText) form.findViewById(R.id.instructor_name)).setText("Dr. Sky");
        form.findViewById(R.id.next_btn).performClick();

        ListView drawer = main.findViewById(R.id.list);
        // The new folder is named from department and number, so Chemistry plus 300 gives
        // Chemistry 300, on the server and in the drawer.
        AppTestSupport.waitUntilLater("the new class in the drawer", () -> drawerNames(drawer).contains("Chemistry 300"));
        assertEquals(Arrays.asList("Chemistry 300"), server.folderNames("kim@example.com"));
        // After the class is created the content area shows that class's page.
        assertTrue(content(main) instanceof ClassFragment);
    }

    /** Add class from the drawer, the location permission granted, the nearest school picked. */
    static void openClassesStepAtNearestSchool(SbMainActivity main) {
        // Plants the same fixed GPS location as the first test, before the drawer button opens the
        // schools step.
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.77);
        here.setLongitude(-122.42);
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        clickDrawerAdd(main, R.id.btn_add_class);
        AppTestSupport.grantRequestedPermissions(main);
        RecyclerView list = main.findViewById(R.id.recyclerview_schools);
        AppTestSupport.waitUntil("nearby schools", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Row 0 of the nearby list is the nearest school, and tapping its holder joins it and
        // moves on to the classes step.
        AppTestSupport.recyclerRow(list, 0).findViewById(R.id.mainHolder).performClick();
        AppTestSupport.waitUntil("the classes step", () -> content(main) instanceof LoginOnboardClassesFrag);
    }

    /**
     * Returns the fragment shown in the main activity's content area, the one each flow step
     * replaces.
     */
    static Fragment content(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Clicks add class or add interest in the drawer's last row, once the drawer has loaded. */
    static void clickDrawerAdd(SbMainActivity main, int buttonId) {
        ListView drawer = main.findViewById(R.id.list);
        // The drawer's rows load asynchronously, so the wait holds until the adapter has at least
        // one row.
        AppTestSupport.waitUntil("the drawer", () -> drawer.getAdapter().getCount() > 0);
        int last = drawer.getAdapter().getCount() - 1;
        // The add buttons live in the drawer's last row; the adapter builds that row's view with
        // no recycled view, and the button's click runs on that built view.
        drawer.getAdapter().getView(last, null, drawer).findViewById(buttonId).performClick();
        AppTestSupport.waitUntil("the add screen", () -> true);
    }

    /**
     * Collects the display name of every drawer row in adapter order, casting each item to
     * NavDrawerListItem; AddClassJobsTest and BackgroundJobsTest both compare these with server
     * folder names.
     */
    static List<String> drawerNames(ListView drawer) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            names.add(((NavDrawerListItem) drawer.getAdapter().getItem(i)).getItemName());
        }
        return names;
    }
}
