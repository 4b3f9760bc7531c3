/*
 * Drives the account flows end to end against a StubServer that is started before each test and
 * stopped after it. Each test checks two things: what the screens show, and what the server or
 * PreferenceUtils recorded. Tests reach the main screen either through the sign-in screens or
 * through AppTestSupport helpers. The private helpers below find profile rows by preference key
 * and read rows as bracketed text. They also hand Google and Facebook results back through
 * Robolectric's activity shadow instead of launching those activities.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.openapi.Users;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.onboarding.IntroFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginFragment;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.onboarding.SignUpFragment;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.ui.profile.PasswordPreference;
import com.calnorel.ui.profile.ProfileFragment;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;
import com.facebook.login.LoginManager;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The account jobs, driven from the launcher through the sign-in screens to the drawer home. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set anew by startServer before every test; tests use it to look up accounts, tokens and
     * folders directly.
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

    /** The intro's pages, its links, and its buttons to log-in, sign-up, Google and Facebook. */
    @Test
    public void introLeadsToLogInSignUpGoogleAndFacebook() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        // The intro pager holds exactly four pages.
        assertEquals(4, ((ViewPager) signIn.findViewById(R.id.intro_pager)).getAdapter().getCount());

        Spanned legal = (Spanned) ((TextView) signIn.findViewById(R.id.legal_text)).getText();
        // The legal text must carry two clickable spans; only the first one is tapped here.
        ClickableSpan[] links = legal.getSpans(0, legal.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span's onClick needs the view it sits in, so the legal text view itself is passed.
        links[0].onClick(signIn.findViewById(R.id.legal_text));
        assertEquals("http://www.notes.example/terms",
                Shadows.shadowOf(signIn).getNextStartedActivity().getDataString());

        AppTestSupport.click(signIn, R.id.log_in);
        assertTrue(shownFragment(signIn) instanceof LoginFragment);
        // Pressing back pops the fragment back stack; idling lets that transaction run before the
        // check.
        signIn.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shownFragment(signIn) instanceof IntroFragment);
        AppTestSupport.click(signIn, R.id.more_options);
        assertTrue(shownFragment(signIn) instanceof SignUpFragment);
        signIn.onBackPressed();
        AppTestSupport.idle();

        AppTestSupport.click(signIn, R.id.google_login);
        // The Google button starts the account chooser for a result, and Robolectric only records
        // the intent, so its action is what can be checked.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT",
                Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent.getAction());
        AppTestSupport.click(signIn, R.id.facebook_login);
        assertEquals(LoginManager.LOGIN_ACTION,
                Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent.getAction());
    }

    /** In a debuggable build the intro's server field sets the server the app then uses. */
    @Test
    public void introServerFieldChangesTheServerTheAppUses() {
        // Marks the installed package as debuggable before the sign-in screen is built, so the
        // server field is available on the intro.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Clears the saved server so the field starts from PreferenceUtils.DEFAULT_API_SERVER.
        PreferenceUtils.saveApiServer("");
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        TextView field = signIn.findViewById(R.id.api_server);
        assertEquals(PreferenceUtils.DEFAULT_API_SERVER, field.getText().toString());

        AppTestSupport.click(signIn, R.id.api_server_pick);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(picker).clickOnItem(0);
        assertEquals("http://127.0.0.1:8080/", PreferenceUtils.getApiServer());

        // Typing into the field saves it straight away, so the sign-up below goes to the test
        // server.
        field.setText(server.getBaseUrl());
        assertEquals(server.getBaseUrl(), PreferenceUtils.getApiServer());
        AppTestSupport.click(signIn, R.id.more_options);
        fillSignUpForm(signIn, "grace@example.com");
        AppTestSupport.waitForStart(signIn, LoginOnboardingActivity.class);
        // findUserId gives a positive id for an account it holds (-1 when none), which proves the
        // request reached this server.
        assertTrue(server.findUserId("grace@example.com") > 0);
    }

    /** Sign-up with email creates the account and opens onboarding, as a new sign-up. */
    @Test
    public void signUpWithEmailCreatesTheAccountAndOpensOnboarding() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        AppTestSupport.click(signIn, R.id.more_options);
        fillSignUpForm(signIn, "grace@example.com");
        // The LOGIN_TYPE extra marks a new account as SIGN_UP; a known one gets SIGN_IN.
        assertEquals("SIGN_UP", AppTestSupport.waitForStart(signIn, LoginOnboardingActivity.class)
                .getStringExtra("LOGIN_TYPE"));
        assertEquals(server.findUserId("grace@example.com"), PreferenceUtils.getUserId(signIn));
        assertEquals("Grace", PreferenceUtils.getUserFirstName());
        assertNotNull(PreferenceUtils.getToken());
    }

    /** Onboarding as a student (school, class, suggestions, the free plan) ends on the drawer home. */
    @Test
    public void onboardingStoresEachChoiceAndEndsOnTheDrawerHome() throws Exception {
        LoginOnboardingActivity onboarding = AppTestSupport.signUpToOnboarding("Alan", "Kay", "kay@example.com", "secret12");
        AppTestSupport.click(onboarding, R.id.student_lay);
        // The school search box is looked up by view id, so its appearing marks the schools step.
        AppTestSupport.waitUntil("the schools step", () -> onboarding.findViewById(R.id.hint_edittextvw3) != null);
        AppTestSupport.setText(onboarding, R.id.hint_edittextvw3, "Bayside");
        // The first search result is the school, stored on the server as "Bayside University", as
        // checked below.
        clickFirstResult(onboarding, R.id.recyclerview_schools);

        // The classes step reuses the same search box id, so its result list is what marks the
        // step change.
        AppTestSupport.waitUntil("the classes step", () -> onboarding.findViewById(R.id.recyclelist) != null);
        AppTestSupport.setText(onboarding, R.id.hint_edittextvw3, "101");
        clickFirstResult(onboarding, R.id.recyclelist);
        // Choosing a class opens a dialog of instructors, and its first entry is tapped.
        AppTestSupport.waitUntil("the instructors", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView) != null);
        Shadows.shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.instrctListView)).performItemClick(0);
        AppTestSupport.waitUntil("the suggestions step", () -> {
            // Each poll moves Robolectric's clock on 100 ms, so work the app posted with a delay
            // can run.
            AppTestSupport.passTime(100);
            return onboarding.getSupportFragmentManager().findFragmentById(R.id.container)
                    instanceof LoginOnboardClassesSuggestFrag;
        });
        AppTestSupport.click(onboarding, R.id.next_to_classes);
        SbMainActivity main = AppTestSupport.finishOnboardingFree(onboarding);

        AppTestSupport.waitUntil("the drawer home", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof RecentsFragment);
        // The account is read back through the API with the user's own token, checking the server
        // rather than the screen.
        UserContainer account = Users.getUser(server.tokenFor("kay@example.com"));
        assertEquals(UserTypeEnum.STUDENT, account.getUser().getUserType());
        assertEquals("Bayside University", account.getNetworks().get(0).getName());
        // Exactly one folder, named after the chosen class.
        assertEquals(Collections.singletonList("Biology 101"), server.folderNames("kay@example.com"));
        ListView drawer = main.findViewById(R.id.list);
        // The drawer refreshes on its own after the class is added, so its titles are polled.
        AppTestSupport.waitUntil("the class in the drawer", () -> drawerTitles(drawer).contains("Biology 101"));
    }

    /** A new student who skips the school and class steps is taken to adding a class. */
    @Test
    public void aNewStudentWithoutAClassIsTakenToAddOne() {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Grace", "Hopper", "hopper@example.com", "secret12");
        // A new student with no class lands on the schools screen inside the main activity's
        // content area.
        AppTestSupport.waitUntil("the add-class screen", () -> AppTestSupport.contentFragment(main)
                instanceof LoginOnboardSchoolsFrag);
    }

    /** A wrong password gives the app's message; the right one signs in to the drawer home. */
    @Test
    public void logInWithEmailAndPassword() {
        SignUpLoginActivity signIn = signedUpThenLoggedOut("alan@example.com");
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.setText(signIn, R.id.login_email, "alan@example.com");
        AppTestSupport.setText(signIn, R.id.login_password, "wrong-password");
        AppTestSupport.click(signIn, R.id.login_button);
        String wrong = signIn.getString(R.string.error_password);
        // The toast text is compared with the app's own string resource, so a change of wording
        // does not break the test.
        AppTestSupport.waitUntil("the wrong-password toast", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A refused log-in must not leave a token behind.
        assertNull(PreferenceUtils.getToken());

        // The same log-in screen is retried with the right password.
        AppTestSupport.setText(signIn, R.id.login_password, "secret12");
        AppTestSupport.click(signIn, R.id.login_button);
        Intent home = AppTestSupport.waitForStart(signIn, SbMainActivity.class);
        assertEquals("SIGN_IN", home.getStringExtra("LOGIN_TYPE"));
        assertNotNull(PreferenceUtils.getToken());
        assertEquals(server.findUserId("alan@example.com"), PreferenceUtils.getUserId(signIn));
    }

    /** Google sign-in through its stand-in: a new account goes to onboarding, a known one home. */
    @Test
    public void googleSignInTakesNewAccountsToOnboardingAndKnownOnesHome() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        googleSignIn(signIn, "hedy@example.com");
        Intent onboarding = AppTestSupport.waitForStart(signIn, LoginOnboardingActivity.class);
        assertEquals("SIGN_UP", onboarding.getStringExtra("LOGIN_TYPE"));
        assertEquals(server.findUserId("hedy@example.com"), PreferenceUtils.getUserId(signIn));

        // Logs out first, so the second Google sign-in meets an account that already exists and
        // must take the SIGN_IN path home.
        LoginUtils.logout(signIn, false);
        SignUpLoginActivity again = AppTestSupport.startSignIn();
        googleSignIn(again, "hedy@example.com");
        assertEquals("SIGN_IN", AppTestSupport.waitForStart(again, SbMainActivity.class).getStringExtra("LOGIN_TYPE"));
    }

    /** Facebook sign-in through its stand-in: a new account goes to onboarding, a known one home. */
    @Test
    public void facebookSignInTakesNewAccountsToOnboardingAndKnownOnesHome() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        facebookSignIn(signIn, "katherine@example.com");
        assertEquals("SIGN_UP", AppTestSupport.waitForStart(signIn, LoginOnboardingActivity.class)
                .getStringExtra("LOGIN_TYPE"));
        assertEquals(server.findUserId("katherine@example.com"), PreferenceUtils.getUserId(signIn));

        LoginUtils.logout(signIn, false);
        SignUpLoginActivity again = AppTestSupport.startSignIn();
        facebookSignIn(again, "katherine@example.com");
        assertEquals("SIGN_IN", AppTestSupport.waitForStart(again, SbMainActivity.class).getStringExtra("LOGIN_TYPE"));
    }

    /** A known email gets the reset confirmation, an unknown one the error. */
    @Test
    public void resetPasswordConfirmsKnownEmailsOnly() {
        SignUpLoginActivity signIn = signedUpThenLoggedOut("barbara@example.com");
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.click(signIn, R.id.forgot_password);
        AppTestSupport.setText(signIn, R.id.password_reset_email, "barbara@example.com");
        AppTestSupport.click(signIn, R.id.password_reset_button);
        String confirmation = signIn.getString(R.string.password_reset_dialog_message);
        // The confirmation is an AlertDialog whose message must equal
        // password_reset_dialog_message.
        AppTestSupport.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && confirmation.equals(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
                .getMessage().toString()));

        // The same reset form is reused for the unknown email, which gives a toast instead of a
        // dialog.
        AppTestSupport.setText(signIn, R.id.password_reset_email, "nobody@example.com");
        AppTestSupport.click(signIn, R.id.password_reset_button);
        String error = signIn.getString(R.string.error_pass_reset);
        AppTestSupport.waitUntil("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The profile shows the account; its edits are saved on the server and shown after a reload. */
    @Test
    public void profileEditsAreSavedAndShownAgainAfterAReload() throws Exception {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Edsger", "Dijkstra", "edsger@example.com", "secret12");
        ListView list = openProfile(main);
        String student = main.getString(R.string.profile_student);
        // The row's text views in tree order: the full name, the type label, then an empty one.
        assertEquals("[Edsger Dijkstra][" + student + "][]", rowText(list, "key_profile_user_info"));
        assertEquals("[Sign-up email][edsger@example.com]", rowText(list, "key_profile_signup_email"));

        clickRow(list, "key_profile_user_info");
        Dialog names = ShadowDialog.getLatestDialog();
        ((TextView) names.findViewById(R.id.dialogProfileUserInfoLastNameText)).setText("W. Dijkstra");
        ((AlertDialog) names).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the start is checked, because later text views in the same row follow the name.
        AppTestSupport.waitUntil("the new name", () -> rowText(list, "key_profile_user_info").startsWith("[Edsger W. Dijkstra]"));

        // The third entry of the privacy list shows as "[Only me]" at the end of the row.
        chooseInList(list, "key_privacy_email", 2);
        AppTestSupport.waitUntil("the privacy level", () -> rowText(list, "key_privacy_email").endsWith("[Only me]"));

        // Opening the push row makes its switches reachable in the same list, where position finds
        // them by key.
        clickRow(list, "key_notifications_push");
        clickRow(list, "key_notifications_push_messages");
        AppTestSupport.waitUntil("the push switch", () -> !((SwitchPreference) preference(list,
                "key_notifications_push_messages")).isChecked());
        clickRow(list, "key_notifications_push_email");
        // The second entry of the email-frequency list shows as "[Daily]".
        chooseInList(list, "key_notification_new_messages", 1);
        AppTestSupport.waitUntil("the email level", () -> rowText(list, "key_notification_new_messages").endsWith("[Daily]"));

        // The empty key stands for the password row, which has no key (see position).
        clickRow(list, "");
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.passwordOld)).setText("secret12");
        ((TextView) password.findViewById(R.id.passwordNew)).setText("dijkstra68");
        ((TextView) password.findViewById(R.id.passwordNewRepeated)).setText("dijkstra68");
        ((AlertDialog) password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String changed = main.getString(R.string.password_change_success);
        AppTestSupport.waitUntil("the password change", () -> changed.equals(ShadowToast.getTextOfLatestToast()));

        // Clears locally stored settings, so the reloaded profile can show only what the server
        // kept.
        PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
        ListView reloaded = openProfile(main);
        assertEquals("[Edsger W. Dijkstra][" + student + "][]", rowText(reloaded, "key_profile_user_info"));
        assertTrue(rowText(reloaded, "key_privacy_email").endsWith("[Only me]"));
        clickRow(reloaded, "key_notifications_push");
        assertFalse(((SwitchPreference) preference(reloaded, "key_notifications_push_messages")).isChecked());
        // A switch that was not touched stays on, so the reload did not turn every switch off.
        assertTrue(((SwitchPreference) preference(reloaded, "key_notifications_push_class_content")).isChecked());
        clickRow(reloaded, "key_notifications_push_email");
        assertTrue(rowText(reloaded, "key_notification_new_messages").endsWith("[Daily]"));
        // The new password now finds the account, so the change reached the server.
        assertEquals(server.findUserId("edsger@example.com"),
                LoginUtils.findLogin("edsger@example.com", "dijkstra68").getKey().getId().intValue());
    }

    /** Log out from the profile: back to the sign-in intro, the server setting kept. */
    @Test
    public void logOutReturnsToTheSignInIntroKeepingTheServerSetting() {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Ada", "Byron", "byron@example.com", "secret12");
        clickRow(openProfile(main), "key_preference_logout");
        // Logging out restarts the launcher, and its intent is caught here instead of being run.
        Intent launcher = AppTestSupport.waitForStart(main, SbMainActivity.class);
        assertNull(PreferenceUtils.getToken());
        // The logout clears the token but keeps the chosen server.
        assertEquals(server.getBaseUrl(), PreferenceUtils.getApiServer());
        // The caught intent is built into a real launcher, which then sends the user to sign-in.
        SbMainActivity loggedOut = Robolectric.buildActivity(SbMainActivity.class, launcher).setup().get();
        Intent signIn = AppTestSupport.waitForStart(loggedOut, SignUpLoginActivity.class);
        assertTrue(Robolectric.buildActivity(SignUpLoginActivity.class, signIn).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IntroFragment);
    }

    /** The profile keeps the user type where the app reads it, so it is shown again after a new log-in. */
    @Test
    public void aStudentIsStillShownAsOneAfterLoggingOutAndIn() {
        SignUpLoginActivity signIn = signedUpThenLoggedOut("emmy@example.com");
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.setText(signIn, R.id.login_email, "emmy@example.com");
        AppTestSupport.setText(signIn, R.id.login_password, "secret12");
        AppTestSupport.click(signIn, R.id.login_button);
        Intent home = AppTestSupport.waitForStart(signIn, SbMainActivity.class);
        // The profile is opened from a main activity built from the home intent after the new
        // log-in.
        ListView list = openProfile(Robolectric.buildActivity(SbMainActivity.class, home).setup().get());
        String student = signIn.getString(R.string.profile_student);
        AppTestSupport.waitUntil("the user type", () -> rowText(list, "key_profile_user_info").contains("[" + student + "]"));
    }

    /** When the server refuses the token, the app logs out to the sign-in intro by itself. */
    @Test
    public void refusedTokenLogsOutToTheSignInIntro() {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Ada", "King", "king@example.com", "secret12");
        // Swaps in a token the server does not know, so the next request made by the drawer tap is
        // refused.
        PreferenceUtils.saveToken("a-token-the-server-refuses");
        Shadows.shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(3);
        Intent launcher = AppTestSupport.waitForStart(main, SbMainActivity.class);
        // The restarted launcher carries EXTRA_SHOW_SIGN_IN, which it then passes on to the
        // sign-in screen.
        assertTrue(launcher.getBooleanExtra("EXTRA_SHOW_SIGN_IN", false));
        assertEquals(main.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceUtils.getToken());
        assertEquals(server.getBaseUrl(), PreferenceUtils.getApiServer());
        SbMainActivity loggedOut = Robolectric.buildActivity(SbMainActivity.class, launcher).setup().get();
        assertTrue(AppTestSupport.waitForStart(loggedOut, SignUpLoginActivity.class)
                .getBooleanExtra("EXTRA_SHOW_SIGN_IN", false));
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for a result list and taps its first row. */
    private static void clickFirstResult(Activity activity, int recyclerId) {
        // Waits for more than one item and a bound holder at position 0, so the click lands on a
        // laid-out row.
        AppTestSupport.waitUntil("the results", () -> {
            RecyclerView list = activity.findViewById(recyclerId);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 1
                    && list.findViewHolderForAdapterPosition(0) != null;
        });
        ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the work started by the tap run before the caller goes on.
        AppTestSupport.idle();
    }

    private static List<String> drawerTitles(ListView drawer) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // String.valueOf turns a null item name into "null" instead of throwing.
            titles.add(String.valueOf(((NavDrawerListItem) drawer.getAdapter().getItem(i)).getItemName()));
        }
        return titles;
    }

    /** Opens the drawer's Profile item and waits for the settings list. */
    private static ListView openProfile(SbMainActivity main) {
        ListView drawer = main.findViewById(R.id.list);
        // Position 6 is the Profile row of the drawer (see the comment above).
        Shadows.shadowOf(drawer).performItemClick(6);
        AppTestSupport.waitUntil("the profile", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            // The list container becomes visible once the profile's rows have loaded, so the
            // returned list is filled.
            return shown instanceof ProfileFragment && shown.getView() != null
                    && shown.getView().findViewById(R.id.listContainer).getVisibility() == View.VISIBLE;
        });
        // The preference list is looked up inside the profile fragment's own view.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView()
                .findViewById(android.R.id.list);
    }

    /** The position of the preference with the key ("" for the row without one, the password). */
    private static int position(ListView list, String key) {
        // Scans every row for the key and returns the first match; a missing key throws
        // AssertionError instead of returning -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            // A keyless row counts as "" only if it is a PasswordPreference; other keyless rows
            // map to null, which no key equals.
            if (key.equals(p.getKey() == null ? (p instanceof PasswordPreference ? "" : null) : p.getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static Preference preference(ListView list, String key) {
        // Goes through position, so an unknown key fails the same way.
        return (Preference) list.getAdapter().getItem(position(list, key));
    }

    private static void clickRow(ListView list, String key) {
        // Taps the row by adapter position, then idles so any dialog or sub-list it opens is in
        // place.
        Shadows.shadowOf(list).performItemClick(position(list, key));
        AppTestSupport.idle();
    }

    private static void chooseInList(ListView list, String key, int item) {
        clickRow(list, key);
        // The row is expected to open an AlertDialog list, and item is a zero-based index into it.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        AppTestSupport.idle();
    }

    /** The texts a preference's row shows, each in brackets. */
    private static String rowText(ListView list, String key) {
        StringBuilder texts = new StringBuilder();
        // Passing a null convertView makes the adapter build a new row view, so the text reflects
        // the preference's current state even if the row is off screen.
        collectTexts(list.getAdapter().getView(position(list, key), null, list), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Switches and check boxes are TextView subclasses, so they are skipped to keep their
        // labels out of the row text.
        if (view instanceof TextView && !(view instanceof CompoundButton)) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Fragment shownFragment(SignUpLoginActivity signIn) {
        // Idles first so pending fragment transactions have committed before the container is
        // read.
        AppTestSupport.idle();
        return signIn.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Signs an account up through the screens (password "secret12"), logs out, back at the intro. */
    private static SignUpLoginActivity signedUpThenLoggedOut(String email) {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Test", "Person", email, "secret12");
        // Logs out from the main activity, then builds a new sign-in screen, which opens on the
        // intro.
        LoginUtils.logout(main, false);
        return AppTestSupport.startSignIn();
    }

    private static void fillSignUpForm(SignUpLoginActivity signIn, String email) {
        AppTestSupport.setText(signIn, R.id.sign_up_first_name, "Grace");
        AppTestSupport.setText(signIn, R.id.sign_up_last_name, "Hopper");
        AppTestSupport.setText(signIn, R.id.sign_up_email, email);
        AppTestSupport.setText(signIn, R.id.sign_up_password, "cobol1959");
        AppTestSupport.pickBirthday(signIn, 1990, 0, 1);
        // Submits the form with the password "cobol1959", so callers must not assume "secret12"
        // here.
        AppTestSupport.click(signIn, R.id.sign_up_button);
    }

    /** Taps the intro's Google button and picks the account in the account picker. */
    private static void googleSignIn(SignUpLoginActivity signIn, String accountName) {
        AppTestSupport.click(signIn, R.id.google_login);
        Intent picker = Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent;
        // Hands the chooser's result straight back to the sign-in screen as if the named account
        // had been picked.
        Shadows.shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
    }

    /** Taps the intro's Facebook button and logs in with the email on the (stand-in) log-in. */
    private static void facebookSignIn(SignUpLoginActivity signIn, String email) {
        AppTestSupport.click(signIn, R.id.facebook_login);
        Intent login = Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent;
        // Returns the Facebook result with the given email as an extra; the rules test sends none
        // to reach the missing-email path.
        Shadows.shadowOf(signIn).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_EMAIL, email));
    }
}
