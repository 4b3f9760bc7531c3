/*
 * Covers the refusals and error paths around the account flows. Each test starts at the sign-in
 * screen, or at a main screen after sign-up, and feeds in bad or missing input. It then checks the
 * dialog title, toast or view visibility the app shows, and where it matters that no token was
 * saved or that the StubServer made no account. A fresh StubServer is started before each test and
 * stopped after it. The helpers read the latest dialog's title from its alertTitle view and fill
 * in the password dialog opened from the profile list.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.openapi.Users;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.LoginFragment;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.ui.profile.PasswordPreference;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.user.UserTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import stubserver.StubServer;

/** The checks and error paths the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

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
    public void signUpFormRefusesBadInputWithItsMessages() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        AppTestSupport.click(signIn, R.id.more_options);
        // With every field empty, the first name is reported first, which shows the order of the
        // checks.
        assertEquals(signIn.getString(R.string.error_firstname), submitSignUp(signIn));

        AppTestSupport.setText(signIn, R.id.sign_up_first_name, "Grace");
        AppTestSupport.setText(signIn, R.id.sign_up_last_name, "Hopper");
        AppTestSupport.setText(signIn, R.id.sign_up_email, "grace@example.com");
        AppTestSupport.setText(signIn, R.id.sign_up_password, "cobol1959");
        // Every text field is valid here, so the missing birthday is the only fault left.
        assertEquals(signIn.getString(R.string.error_bday), submitSignUp(signIn));
        AppTestSupport.pickBirthday(signIn, 1990, 0, 1);
        // after a first pick the picker still reaches up to today less the minimum age
        View birthday = signIn.findViewById(R.id.sign_up_birthday);
        // The birthday field is opened with a touch down and up rather than a click, because touch
        // is what the code sends to open the picker.
        birthday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        birthday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar latest = Calendar.getInstance();
        // latest is today less 13 years and one day; the picker's maximum date must lie after it,
        // so the picker is not locked to the first pick.
        latest.add(Calendar.YEAR, -13);
        latest.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(picker.getDatePicker().getMaxDate() > latest.getTimeInMillis());
        picker.dismiss();

        AppTestSupport.setText(signIn, R.id.sign_up_first_name, "Gr");
        // A two-letter first name is refused with its own title, while "Grace" passes.
        assertEquals(signIn.getString(R.string.sign_up_bad_first_name_title), submitSignUp(signIn));
        AppTestSupport.setText(signIn, R.id.sign_up_first_name, "Grace");
        AppTestSupport.setText(signIn, R.id.sign_up_last_name, "Ho");
        assertEquals(signIn.getString(R.string.sign_up_bad_last_name_title), submitSignUp(signIn));
        AppTestSupport.setText(signIn, R.id.sign_up_last_name, "Hopper");
        AppTestSupport.setText(signIn, R.id.sign_up_email, "grace@example");
        // An address with no dot after the @ is refused.
        assertEquals(signIn.getString(R.string.sign_up_bad_email_title), submitSignUp(signIn));
        AppTestSupport.setText(signIn, R.id.sign_up_email, "grace@example.com");
        AppTestSupport.setText(signIn, R.id.sign_up_password, "cobol");
        // A five-character password is refused, while "cobol1959" passed.
        assertEquals(signIn.getString(R.string.sign_up_bad_password_title), submitSignUp(signIn));
        // -1 shows that none of the refused submits created an account.
        assertEquals(-1, server.findUserId("grace@example.com"));

        // January 1st five years ago is under the minimum age, which shows the label and a dialog.
        int tooYoung = Calendar.getInstance().get(Calendar.YEAR) - 5;
        AppTestSupport.pickBirthday(signIn, tooYoung, 0, 1);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.invalid_birthday_label).getVisibility());
        assertEquals(signIn.getString(R.string.sign_up_invalid_birthday_message),
                Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void signUpWithAnEmailAlreadyTakenGivesTheError() {
        // The first pass creates the account and logs out; the second pass repeats the same email
        // and must fail.
        for (int attempt = 0; attempt < 2; attempt++) {
            SignUpLoginActivity signIn = AppTestSupport.startSignIn();
            AppTestSupport.click(signIn, R.id.more_options);
            AppTestSupport.setText(signIn, R.id.sign_up_first_name, "Grace");
            AppTestSupport.setText(signIn, R.id.sign_up_last_name, "Hopper");
            AppTestSupport.setText(signIn, R.id.sign_up_email, "grace@example.com");
            AppTestSupport.setText(signIn, R.id.sign_up_password, "cobol1959");
            AppTestSupport.pickBirthday(signIn, 1990, 0, 1);
            AppTestSupport.click(signIn, R.id.sign_up_button);
            if (attempt == 0) {
                AppTestSupport.waitForStart(signIn, LoginOnboardingActivity.class);
                LoginUtils.logout(signIn, false);
            } else {
                String error = signIn.getString(R.string.sign_up_error);
                AppTestSupport.waitUntil("the sign-up error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
                // The failed second sign-up leaves no token.
                assertNull(PreferenceUtils.getToken());
            }
        }
    }

    @Test
    public void logInChecksItsFieldsAndTheConnectionBeforeAsking() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.click(signIn, R.id.login_button);
        // With both fields empty the email is checked first; the password is checked next.
        assertEquals(signIn.getString(R.string.error_empty_email), shownDialogTitle());
        AppTestSupport.setText(signIn, R.id.login_email, "nobody@example.com");
        AppTestSupport.click(signIn, R.id.login_button);
        assertEquals(signIn.getString(R.string.error_empty_pass), shownDialogTitle());

        AppTestSupport.setText(signIn, R.id.login_password, "secret12");
        AppTestSupport.click(signIn, R.id.login_button);
        String wrong = signIn.getString(R.string.error_password);
        // An unknown account gets the same message as a wrong password.
        AppTestSupport.waitUntil("the unknown-account message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so the log-in stops before any request and shows
        // error_unable_login.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        AppTestSupport.click(signIn, R.id.login_button);
        assertEquals(signIn.getString(R.string.error_unable_login), shownDialogTitle());
        assertNull(PreferenceUtils.getToken());
    }

    @Test
    public void resetPasswordAsksOnlyForAWellFormedEmailAndBackLeadsToLogIn() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.click(signIn, R.id.forgot_password);
        AppTestSupport.setText(signIn, R.id.password_reset_email, "not-an-email");
        AppTestSupport.click(signIn, R.id.password_reset_button);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.invalid_email_label).getVisibility());
        // The progress view stays hidden, so the malformed email never started a reset request.
        assertEquals(View.GONE, signIn.findViewById(R.id.password_reset_progress).getVisibility());

        signIn.onBackPressed();
        AppTestSupport.idle();
        assertTrue(signIn.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
    }

    @Test
    public void oauthSignInErrorsAndAMissingFacebookEmail() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        AppTestSupport.click(signIn, R.id.google_login);
        Intent picker = Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent;
        // An empty account name ends in the sign-up error toast.
        Shadows.shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ""));
        String error = signIn.getString(R.string.sign_up_error);
        AppTestSupport.waitUntil("the refused token", () -> error.equals(ShadowToast.getTextOfLatestToast()));

        // Facebook gives no email: the app asks once more, then shows the permissions error.
        AppTestSupport.click(signIn, R.id.facebook_login);
        // The first empty result makes the app ask again; the second one shows the permissions
        // error dialog.
        for (int ask = 0; ask < 2; ask++) {
            Intent login = Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent;
            Shadows.shadowOf(signIn).receiveResult(login, Activity.RESULT_OK, new Intent());
            AppTestSupport.idle();
        }
        assertEquals(signIn.getString(R.string.error_facebook), shownDialogTitle());
        assertNull(PreferenceUtils.getToken());
    }

    @Test
    public void passwordChangeNeedsMatchingNewPasswordsAndTheOldOne() throws Exception {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Edsger", "Dijkstra", "edsger@example.com", "secret12");
        ListView drawer = main.findViewById(R.id.list);
        // Position 6 opens the profile, as in AccountJobsTest.
        Shadows.shadowOf(drawer).performItemClick(6);
        AppTestSupport.waitUntil("the profile", () -> main.findViewById(R.id.listContainer) != null
                && main.findViewById(R.id.listContainer).getVisibility() == View.VISIBLE);
        ListView list = main.findViewById(android.R.id.list);

        changePassword(list, "secret12", "dijkstra68", "dijkstra69");
        // The mismatch is checked right after idling, with no wait, so it is caught on the device
        // before any request.
        assertEquals(main.getString(R.string.make_sure_passwords), ShadowToast.getTextOfLatestToast());
        // Matching new passwords with a wrong old one reach the server, which refuses, so that
        // toast is waited for.
        changePassword(list, "not-my-password", "dijkstra68", "dijkstra68");
        String refused = main.getString(R.string.error_change_pass);
        AppTestSupport.waitUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // The old password still finds the account, so neither attempt changed it.
        assertEquals(server.findUserId("edsger@example.com"),
                LoginUtils.findLogin("edsger@example.com", "secret12").getKey().getId().intValue());
    }

    @Test
    public void onboardingBranchesForNonStudentsAndTeachers() throws Exception {
        LoginOnboardingActivity learner = AppTestSupport.signUpToOnboarding("Maria", "Mitchell", "maria@example.com", "secret12");
        AppTestSupport.click(learner, R.id.nonstudent_lay);
        AppTestSupport.waitUntil("the popular interests", () -> {
            RecyclerView list = learner.findViewById(R.id.recyclelist);
            return list != null && list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        ((RecyclerView) learner.findViewById(R.id.recyclelist)).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.mainHolder).performClick();
        // Waits for the server to record the interest as a folder before moving on.
        AppTestSupport.waitUntil("the interest", () -> !server.folderNames("maria@example.com").isEmpty());
        AppTestSupport.click(learner, R.id.next_to_classes);
        // The learner logs out so the teacher's sign-up starts from a clean session.
        LoginUtils.logout(AppTestSupport.finishOnboardingFree(learner), false);

        LoginOnboardingActivity teacher = AppTestSupport.signUpToOnboarding("Annie", "Sullivan", "annie@example.com", "secret12");
        AppTestSupport.click(teacher, R.id.teacher_lay);
        AppTestSupport.waitUntil("the schools step", () -> teacher.findViewById(R.id.skip_school_btn) != null);
        AppTestSupport.click(teacher, R.id.skip_school_btn);
        AppTestSupport.finishOnboardingFree(teacher);

        assertEquals(UserTypeEnum.NONSTUDENT, Users.getUser(server.tokenFor("maria@example.com")).getUser().getUserType());
        assertEquals(Collections.singletonList("SAT Prep"), server.folderNames("maria@example.com"));
        assertEquals(UserTypeEnum.TEACHER, Users.getUser(server.tokenFor("annie@example.com")).getUser().getUserType());
        // The locally saved user type follows the last account signed in, here the teacher.
        assertEquals(UserTypeEnum.TEACHER, PreferenceUtils.getUserType());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the sign-up button and returns the title of the message it shows. */
    private static String submitSignUp(SignUpLoginActivity signIn) {
        AppTestSupport.click(signIn, R.id.sign_up_button);
        return shownDialogTitle();
    }

    private static String shownDialogTitle() {
        AppTestSupport.idle();
        // Reads the title from the latest dialog's alertTitle view; this throws if no dialog has
        // been shown yet.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void changePassword(ListView list, String old, String first, String repeated) {
        // Taps every PasswordPreference row without stopping, so this relies on the list having
        // just one.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PasswordPreference) {
                Shadows.shadowOf(list).performItemClick(i);
            }
        }
        AppTestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.passwordOld)).setText(old);
        ((TextView) dialog.findViewById(R.id.passwordNew)).setText(first);
        ((TextView) dialog.findViewById(R.id.passwordNewRepeated)).setText(repeated);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the validation or the server call run, so callers can check the toast straight
        // after.
        AppTestSupport.idle();
    }
}
