package com.calnorel.testing;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.util.PreferenceUtils;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** Answers the permission request the activity made last as the user would: granted. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request =
                Shadows.shadowOf(activity).getLastRequestedPermission();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out tall enough for every row and returns the row view at position. */
    public static View recyclerRow(RecyclerView list, int position) {
        int spec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), spec);
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Like waitUntil, and moves the main looper's clock on too, for work the app posts with a delay. */
    public static void waitUntilLater(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Makes a published deck through the app's own v2 calls, as the signed-in account; 0 = no folder. */
    public static int publishDeck(String name, int folderId) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("folder", folderId);
        int id = ((Number) ApiV2RestClient.getApiV2Client().createDocument(body).toBlocking().first()).intValue();
        body.put("isDraft", false);
        body.put("privacy", "PUBLIC");
        ApiV2RestClient.getApiV2Client().updateDeckOrDoc(String.valueOf(id), body).toBlocking().first();
        return id;
    }

    /** Every text shown under the view, with each list under it laid out in full first. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            int spec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY);
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), spec);
            view.layout(0, 0, 1080, 20000);
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
