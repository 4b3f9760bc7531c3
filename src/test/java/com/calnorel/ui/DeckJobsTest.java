package com.calnorel.ui;

import static com.calnorel.testing.AppTestSupport.texts;
import static com.calnorel.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Jobs D1, D6, D7, D8, D11: the deck page and what its menus do. */
@RunWith(RobolectricTestRunner.class)
public class DeckJobsTest {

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
    public void d1TheDeckPageShowsNameCreatorCardsStudyButtonAndMenu() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");

        ListView list = page.getListView();
        waitUntil("the cards", () -> texts(list).contains("tibia"));
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("femur", "thigh bone", "shin bone")));
        assertEquals(View.VISIBLE, list.findViewById(R.id.flipperButton).getVisibility());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Bones", toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        assertTrue(menu.findItem(R.id.action_overflow).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        assertFalse(menu.findItem(R.id.action_save).isVisible());

        menu.performIdentifierAction(R.id.action_overflow, 0);
        View header = page.getView().findViewById(R.id.header_deck_overflow);
        waitUntil("the creator", () -> texts(header).contains("Ada Lovelace"));
        assertTrue(texts(header).contains("Bones"));
    }
}
