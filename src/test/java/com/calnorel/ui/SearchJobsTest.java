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
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import android.support.v4.app.Fragment;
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
        publishDeck(folder, "Cell division", "What is mitosis?", "Division of the nucleus");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        joinClass(1, "Biology 101");

        SbMainActivity main = openSearch();
        submit(main, "chlorophyll");
        waitForRows(main, 0, "What does chlorophyll absorb?");
        tab(main, 1);
        submit(main, "photosynthesis");
        waitForRows(main, 1, "Photosynthesis basics");
        tab(main, 2);
        submit(main, "biology");
        waitForRows(main, 2, "Biology 101");
        tab(main, 3);
        submit(main, "franklin");
        waitForRows(main, 3, "Rosalind Franklin");

        Fragment classmate = tap(main, 3, "Rosalind Franklin");
        assertTrue(classmate instanceof ClassmateFragment);
        assertEquals(server.findUserId("rosalind@example.com"), classmate.getArguments().getInt("USER_ID"));
        main.onBackPressed();
        tab(main, 2);
        waitForRows(main, 2, "Biology 101");
        Fragment classPage = tap(main, 2, "Biology 101");
        assertTrue(classPage instanceof ClassFragment);
        assertEquals("1", classPage.getArguments().getString("FAMILY_ID"));
        main.onBackPressed();
        tab(main, 1);
        waitForRows(main, 1, "Photosynthesis basics");
        Fragment deckPage = tap(main, 1, "Photosynthesis basics");
        assertTrue(deckPage instanceof DeckPageFragment);
        assertEquals(server.findDocumentId("Photosynthesis basics"), deckPage.getArguments().getInt("ID"));
    }

    private static SbMainActivity openSearch() {
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.list);
        drawer.performItemClick(null, 1, 1);
        AppTestSupport.waitUntil("the search screen", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) instanceof SearchFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the search field", () -> toolbar.getMenu().findItem(R.id.search) != null);
        return main;
    }

    private static void submit(SbMainActivity main, String query) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
    }

    private static void tab(SbMainActivity main, int index) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(index).performClick();
        AppTestSupport.waitUntil("tab " + index, () -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == index);
    }

    private static final String[] PAGES = {"AnswersSearchResultRecycAdapter", "DecksSearchResultRecycAdapter",
            "ClassSearchResultRecycAdapter", "PeopleSearchResultRecycAdapter"};

    /** The list of the search page (0 answers, 1 decks, 2 classes, 3 people). */
    private static RecyclerView page(SbMainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycleview);
            if (list.getAdapter() != null && list.getAdapter().getClass().getSimpleName().equals(PAGES[index])) {
                return list;
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The shown titles of the page's rows. */
    private static List<String> rows(SbMainActivity main, int index) {
        RecyclerView list = page(main, index);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.searchItemTitleText);
            if (title == null) {
                title = list.getChildAt(i).findViewById(R.id.searchHeaderText);
            }
            out.add(title == null ? "" : title.getText().toString());
        }
        return out;
    }

    /** Taps the row with the title and returns the screen it opens. */
    private static Fragment tap(SbMainActivity main, int index, String title) {
        Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        RecyclerView list = page(main, index);
        List<String> titles = rows(main, index);
        list.getChildAt(titles.indexOf(title)).performClick();
        AppTestSupport.waitUntil("the screen of " + title, () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.content_fragment) != search);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private static void waitForRows(SbMainActivity main, int index, String... expected) {
        try {
            AppTestSupport.waitUntil("rows " + java.util.Arrays.toString(expected),
                    () -> rows(main, index).equals(java.util.Arrays.asList(expected)));
        } finally {
            System.out.println("PAGE " + index + " " + rows(main, index) + " " + texts(main));
        }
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
