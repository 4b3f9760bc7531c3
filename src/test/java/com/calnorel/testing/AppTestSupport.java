package com.calnorel.testing;

import static org.junit.Assert.fail;

import android.app.Service;
import android.content.ComponentName;
import android.os.Looper;

import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
     * Lets bindService reach a real instance of the app's local service, as Android would; without
     * this Robolectric hands the connection a null binder.
     */
    public static void serveBinding(Class<? extends Service> serviceClass) {
        Service service = Robolectric.buildService(serviceClass).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), serviceClass), service.onBind(null));
    }
}
