package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.IntroFragment;
import com.calnorel.ui.onboarding.LoginFragment;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.onboarding.SignUpFragment;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.PreferenceUtils;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account jobs, driven from the launcher through the sign-in screens to the drawer home. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** B1: the intro's pages, its links, and its buttons to log-in, sign-up, Google and Facebook. */
    @Test
    public void introLeadsToLogInSignUpGoogleAndFacebook() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        assertEquals(4, ((ViewPager) signIn.findViewById(R.id.intro_pager)).getAdapter().getCount());

        Spanned legal = (Spanned) ((TextView) signIn.findViewById(R.id.legal_text)).getText();
        ClickableSpan[] links = legal.getSpans(0, legal.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(signIn.findViewById(R.id.legal_text));
        assertEquals("http://www.notes.example/terms",
                Shadows.shadowOf(signIn).getNextStartedActivity().getDataString());

        AppTestSupport.click(signIn, R.id.log_in);
        assertTrue(shownFragment(signIn) instanceof LoginFragment);
        signIn.onBackPressed();
        AppTestSupport.idle();
        assertTrue(shownFragment(signIn) instanceof IntroFragment);
        AppTestSupport.click(signIn, R.id.more_options);
        assertTrue(shownFragment(signIn) instanceof SignUpFragment);
        signIn.onBackPressed();
        AppTestSupport.idle();

        AppTestSupport.click(signIn, R.id.google_login);
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT",
                Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent.getAction());
        AppTestSupport.click(signIn, R.id.facebook_login);
        assertEquals(LoginManager.LOGIN_ACTION,
                Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent.getAction());
    }

    /** B1: in a debuggable build the intro's server field sets the server the app then uses. */
    @Test
    public void introServerFieldChangesTheServerTheAppUses() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PreferenceUtils.saveApiServer("");
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        TextView field = signIn.findViewById(R.id.api_server);
        assertEquals(PreferenceUtils.DEFAULT_API_SERVER, field.getText().toString());

        AppTestSupport.click(signIn, R.id.api_server_pick);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(picker).clickOnItem(0);
        assertEquals("http://127.0.0.1:8080/", PreferenceUtils.getApiServer());

        field.setText(server.getBaseUrl());
        assertEquals(server.getBaseUrl(), PreferenceUtils.getApiServer());
        AppTestSupport.click(signIn, R.id.more_options);
        fillSignUpForm(signIn, "grace@example.com");
        AppTestSupport.waitForStart(signIn, LoginOnboardingActivity.class);
        assertTrue(server.findUserId("grace@example.com") > 0);
    }

    /** B3 and B7: sign-up with email, then onboarding, ends on the drawer home. */
    @Test
    public void signUpWithEmailThenOnboardingEndsOnTheDrawerHome() {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.waitUntil("the drawer home", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof RecentsFragment);
        assertEquals(server.findUserId("ada@example.com"), PreferenceUtils.getUserId(main));
        assertNotNull(PreferenceUtils.getToken());
    }

    /** B2: a wrong password gives the app's message; the right one signs in to the drawer home. */
    @Test
    public void logInWithEmailAndPassword() {
        SignUpLoginActivity signIn = signedUpThenLoggedOut("alan@example.com");
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.setText(signIn, R.id.login_email, "alan@example.com");
        AppTestSupport.setText(signIn, R.id.login_password, "wrong-password");
        AppTestSupport.click(signIn, R.id.login_button);
        String wrong = signIn.getString(R.string.error_password);
        AppTestSupport.waitUntil("the wrong-password toast", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(PreferenceUtils.getToken());

        AppTestSupport.setText(signIn, R.id.login_password, "secret12");
        AppTestSupport.click(signIn, R.id.login_button);
        Intent home = AppTestSupport.waitForStart(signIn, SbMainActivity.class);
        assertEquals("SIGN_IN", home.getStringExtra("LOGIN_TYPE"));
        assertNotNull(PreferenceUtils.getToken());
        assertEquals(server.findUserId("alan@example.com"), PreferenceUtils.getUserId(signIn));
    }

    /** B4: Google sign-in through its stand-in: a new account goes to onboarding, a known one home. */
    @Test
    public void googleSignInTakesNewAccountsToOnboardingAndKnownOnesHome() {
        SignUpLoginActivity signIn = AppTestSupport.startSignIn();
        googleSignIn(signIn, "hedy@example.com");
        Intent onboarding = AppTestSupport.waitForStart(signIn, LoginOnboardingActivity.class);
        assertEquals("SIGN_UP", onboarding.getStringExtra("LOGIN_TYPE"));
        assertEquals(server.findUserId("hedy@example.com"), PreferenceUtils.getUserId(signIn));

        LoginUtils.logout(signIn, false);
        SignUpLoginActivity again = AppTestSupport.startSignIn();
        googleSignIn(again, "hedy@example.com");
        assertEquals("SIGN_IN", AppTestSupport.waitForStart(again, SbMainActivity.class).getStringExtra("LOGIN_TYPE"));
    }

    /** B5: Facebook sign-in through its stand-in: a new account goes to onboarding, a known one home. */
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

    /** B6: a known email gets the reset confirmation, an unknown one the error. */
    @Test
    public void resetPasswordConfirmsKnownEmailsOnly() {
        SignUpLoginActivity signIn = signedUpThenLoggedOut("barbara@example.com");
        AppTestSupport.click(signIn, R.id.log_in);
        AppTestSupport.click(signIn, R.id.forgot_password);
        AppTestSupport.setText(signIn, R.id.password_reset_email, "barbara@example.com");
        AppTestSupport.click(signIn, R.id.password_reset_button);
        String confirmation = signIn.getString(R.string.password_reset_dialog_message);
        AppTestSupport.waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && confirmation.equals(Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getMessage().toString()));

        AppTestSupport.setText(signIn, R.id.password_reset_email, "nobody@example.com");
        AppTestSupport.click(signIn, R.id.password_reset_button);
        String error = signIn.getString(R.string.error_pass_reset);
        AppTestSupport.waitUntil("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---------------------------------------------------------------- helpers

    private static Fragment shownFragment(SignUpLoginActivity signIn) {
        AppTestSupport.idle();
        return signIn.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Signs an account up through the screens (password "secret12"), logs out, back at the intro. */
    private static SignUpLoginActivity signedUpThenLoggedOut(String email) {
        SbMainActivity main = AppTestSupport.signUpThroughScreens("Test", "Person", email, "secret12");
        LoginUtils.logout(main, false);
        return AppTestSupport.startSignIn();
    }

    private static void fillSignUpForm(SignUpLoginActivity signIn, String email) {
        AppTestSupport.setText(signIn, R.id.sign_up_first_name, "Grace");
        AppTestSupport.setText(signIn, R.id.sign_up_last_name, "Hopper");
        AppTestSupport.setText(signIn, R.id.sign_up_email, email);
        AppTestSupport.setText(signIn, R.id.sign_up_password, "cobol1959");
        AppTestSupport.pickBirthday(signIn, 1990, 0, 1);
        AppTestSupport.click(signIn, R.id.sign_up_button);
    }

    /** Taps the intro's Google button and picks the account in the account picker. */
    private static void googleSignIn(SignUpLoginActivity signIn, String accountName) {
        AppTestSupport.click(signIn, R.id.google_login);
        Intent picker = Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(signIn).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
    }

    /** Taps the intro's Facebook button and logs in with the email on the (stand-in) log-in. */
    private static void facebookSignIn(SignUpLoginActivity signIn, String email) {
        AppTestSupport.click(signIn, R.id.facebook_login);
        Intent login = Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(signIn).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_EMAIL, email));
    }
}
