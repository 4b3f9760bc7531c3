package com.calnorel.testing;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import org.robolectric.Shadows;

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

    /** Joins the class section (group) as the app's add-class screen does; returns the folder id. */
    public static int joinClass(int groupId, String name) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("group", groupId);
        return ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(body).toBlocking().first().getFolderKey().getId().intValue();
    }

    /** Creates, fills and publishes a deck with the calls of the answers screen's new-deck dialog. */
    public static void publishDeck(int folderId, String name, String front, String back) {
        Map<String, Object> create = new HashMap<>();
        create.put("folder", folderId);
        create.put("name", name);
        String id = String.valueOf(((Number) ApiV2RestClient.getApiV2Client().createDocument(create)
                .toBlocking().first()).intValue());
        List<AddCardWrapper> cards = new ArrayList<>();
        cards.add(new AddCardWrapper(new AddCard(new AddCardFront("TEXT", front, 1), new AddCardBack("TEXT", back, 2),
                "0", null, 1)));
        ApiV2RestClient.getApiV2Client().addCardsToDeck(id, cards).toBlocking().first();
        Map<String, Object> update = new HashMap<>();
        update.put("name", name);
        update.put("folder", folderId);
        update.put("anonymous", false);
        update.put("privacy", "public");
        update.put("isDraft", false);
        ApiV2RestClient.getApiV2Client().updateDeckOrDoc(id, update).toBlocking().first();
    }
}
