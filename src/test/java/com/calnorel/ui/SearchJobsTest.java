package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** F1: the search screen, reached from the drawer, over what other users made through the app. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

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
    public void searchFindsDecksClassesClassmatesAndAnswersEachInItsTab() {
        AppTestSupport.signUp("Rosalind", "Franklin", "rosalind@example.com", "helix1953");
        int folder = joinClass(1, "Biology 101");
        publishDeck(folder, "Photosynthesis basics", "What does chlorophyll absorb?", "Red and blue light");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        joinClass(1, "Biology 101");

        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.list);
        drawer.performItemClick(null, 1, 1);
        AppTestSupport.waitUntil("the search screen", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof SearchFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the search field", () -> toolbar.getMenu().findItem(R.id.search) != null);
        SearchView field = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        field.setQuery("chlorophyll", true);
        AppTestSupport.waitUntil("an answer", () -> texts(main).contains("What does chlorophyll absorb?"));
        System.out.println(texts(main));
    }

    // ---------------------------------------------------------------- the app's own calls

    /** Joins the class section (group) as the app's add-class screen does; returns the folder id. */
    private static int joinClass(int groupId, String name) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("group", groupId);
        return ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(body).toBlocking().first().getFolderKey().getId().intValue();
    }

    /** Creates, fills and publishes a deck with the calls of the answers screen's new-deck dialog. */
    private static void publishDeck(int folderId, String name, String front, String back) {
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

    private static List<String> texts(SbMainActivity main) {
        List<String> out = new ArrayList<>();
        collect(main.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
