package com.calnorel.testing;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnorel.R;

import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.LoginOnboardingActivity;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server stand-in, points the app at it and waits for the app's background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in on a free port and saves it as the app's server setting. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0);
        PreferenceUtils.saveApiServer(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds, letting background threads finish. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Signs an account up through the app's own v2 call and keeps its token as the app does. */
    public static String signUp(String firstName, String lastName, String email, String password) {
        Map<String, Object> body = new HashMap<>();
        body.put("firstName", firstName);
        body.put("lastName", lastName);
        body.put("email", email);
        body.put("password", password);
        body.put("birthDate", 631152000000L);
        String token = ApiV2RestClient.getApiV2Client().userLoginSignUp(body).toBlocking().first();
        PreferenceUtils.saveToken(token);
        return token;
    }

    /**
     * Signs a new account up as a new user does: from the launcher through the sign-in intro, the
     * sign-up form (born 1990-01-01) and onboarding (student, no school, the free plan), and
     * returns the drawer home it ends on. The server stand-in must be running.
     */
    public static SbMainActivity signUpThroughScreens(String firstName, String lastName, String email,
            String password) {
        LoginOnboardingActivity onboarding = signUpToOnboarding(firstName, lastName, email, password);
        click(onboarding, R.id.student_lay);
        waitUntil("the schools step", () -> onboarding.findViewById(R.id.skip_school_btn) != null);
        click(onboarding, R.id.skip_school_btn);
        return finishOnboardingFree(onboarding);
    }

    /** The sign-up part of signUpThroughScreens: returns the onboarding screen it opens. */
    public static LoginOnboardingActivity signUpToOnboarding(String firstName, String lastName, String email,
            String password) {
        SignUpLoginActivity signIn = startSignIn();
        click(signIn, R.id.more_options);
        setText(signIn, R.id.sign_up_first_name, firstName);
        setText(signIn, R.id.sign_up_last_name, lastName);
        setText(signIn, R.id.sign_up_email, email);
        setText(signIn, R.id.sign_up_password, password);
        pickBirthday(signIn, 1990, 0, 1);
        click(signIn, R.id.sign_up_button);
        Intent onboardingIntent = waitForStart(signIn, LoginOnboardingActivity.class);
        LoginOnboardingActivity onboarding = Robolectric.buildActivity(LoginOnboardingActivity.class,
                onboardingIntent).setup().get();
        idle();
        return onboarding;
    }

    /** Onboarding's last step: takes the free plan and returns the drawer home it opens. */
    public static SbMainActivity finishOnboardingFree(LoginOnboardingActivity onboarding) {
        waitUntil("the Pro step", () -> onboarding.findViewById(R.id.button_free) != null);
        click(onboarding, R.id.button_free);
        Intent mainIntent = waitForStart(onboarding, SbMainActivity.class);
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class, mainIntent).setup().get();
        idle();
        return main;
    }

    /** Starts the launcher (without a token) and opens the sign-in screen it hands over to. */
    public static SignUpLoginActivity startSignIn() {
        // screens started before (by the log-out, say) are left behind
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            idle();
        }
        SbMainActivity launcher = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        SignUpLoginActivity signIn = Robolectric.buildActivity(SignUpLoginActivity.class, next).setup().get();
        idle();
        return signIn;
    }

    /** Taps a view of the activity and runs what the tap queued on the main looper. */
    public static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    /** Types text into a field of the activity, as the keyboard would. */
    public static void setText(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    /** Taps the sign-up birthday field and picks the date (month from 0) in the date picker. */
    public static void pickBirthday(Activity activity, int year, int month, int day) {
        View field = activity.findViewById(R.id.sign_up_birthday);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the activity starts the given one, and returns the intent it started it with. */
    public static Intent waitForStart(Activity from, Class<? extends Activity> target) {
        Intent[] started = new Intent[1];
        waitUntil(target.getSimpleName(), () -> {
            Intent next = Shadows.shadowOf(from).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !target.getName().equals(next.getComponent().getClassName()))) {
                next = Shadows.shadowOf(from).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, running what the app posted for later (its delays). */
    public static void passTime(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
