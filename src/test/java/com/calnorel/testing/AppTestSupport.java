package com.calnorel.testing;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.PreferenceUtils;

import org.robolectric.Shadows;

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
     * Robolectric starts no service on bindService; this hands the app's connections the binder
     * the service itself returns, as Android would.
     */
    public static void bindLocalService(Class<? extends android.app.Service> serviceClass) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent intent = new android.content.Intent(app, serviceClass);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new android.content.ComponentName(app, serviceClass),
                org.robolectric.Robolectric.setupService(serviceClass).onBind(intent));
    }

    /** Taps an item of the list dialog shown last (an android.app.AlertDialog). */
    public static void clickDialogItem(int index) {
        Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog shown last. */
    public static void clickDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
    }
}
