/*
 * Robolectric tests that open the main activity's deck editor through its navigation drawer,
 * change cards, save through the save dialog and then read the stub server back through the open
 * API to check card sides, drafts and folder bookmarks. Before each test a fresh stub server
 * starts, one account signs up and a single "Science" folder is added, so the save dialog has only
 * that folder to pick. The step and read-back helpers are package-static and are reused by other
 * tests. The third test skips the UI and calls the document service directly to check that two
 * queued card additions land where asked and report their own ids.
 */
package com.calnorel.ui;

import static com.calnorel.ui.DeckCreationJobsTest.content;
import static com.calnorel.ui.DeckCreationJobsTest.dialog;
import static com.calnorel.ui.DeckCreationJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.openapi.AddFolder;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.document.DocumentServiceCardCallbackBasicImpl;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.cardcreate.DeckEditFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.drafts.DraftsFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.storage.FolderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Editing a deck (from its deck page) and a draft (from the drafts list). */
@RunWith(RobolectricTestRunner.class)
public class DeckEditingJobsTest {

    /**
     * Started in startServer and stopped in stopServer, so each test has its own server and data.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.serveBinding(DocumentService.class);
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // The account's only folder: saveInTheOnlyFolder waits for the dialog to pick it, and
        // folderOf is expected to report "Science" for every saved deck.
        AddFolder.addFolderForNode(PreferenceUtils.getToken(), "Science", new FolderKey(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void changesDeletesAndAddsCardsOfADeckFromItsDeckPage() throws Exception {
        // Three cards as front/back pairs: Acid, Base, Salt.
        DeckCreationJobsTest.publishDeck("Chemistry", "Acid", "pH below 7", "Base", "pH above 7", "Salt", "Ionic");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openDrawerItem(main, R.string.unfiled, UnfiledFragment.class);
        clickListItem((ListFragment) content(main), "Chemistry");
        AppTestSupport.waitUntil("the deck page", () -> content(main) instanceof DeckPageFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the edit menu of the loaded deck", () -> toolbar.getMenu().findItem(R.id.action_edit) != null
                && toolbar.getMenu().findItem(R.id.action_edit).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
        // Four pages are the three published cards plus the trailing blank card.
        DeckEditFragment editor = loadedEditor(main, 4);
        ViewPager pager = editor.getView().findViewById(R.id.card_viewpager);
        // From the deck page the editor opens on index 2, the last real card (Salt), not on the
        // blank card.
        assertEquals(2, pager.getCurrentItem());

        // Deleting and confirming removes Salt, so the count drops from 4 to 3 and the pager moves
        // to index 1 (Base). The back text typed next therefore changes Base.
        editor.getView().findViewById(R.id.card_delete).performClick();
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil("Salt deleted", () -> pager.getAdapter().getCount() == 3);
        assertEquals(1, pager.getCurrentItem());
        type(editor, R.id.card_back_text, "pH above 7, bitter");
        // Moving from Base at index 1 to the blank card at index 2, which becomes the new Buffer
        // card.
        editor.getView().findViewById(R.id.card_next).performClick();
        type(editor, R.id.card_front_text, "Buffer");
        type(editor, R.id.card_back_text, "Resists pH change");
        saveInTheOnlyFolder(main, editor, "Chemistry");
        // Saving a deck that was opened from its deck page returns to that page.
        AppTestSupport.waitUntil("the deck page again", () -> content(main) instanceof DeckPageFragment);

        int deckId = server.findDocumentId("Chemistry");
        // Salt is gone and Buffer follows Base, so the delete, the edit and the addition all
        // reached the server.
        assertEquals(Arrays.asList("Acid", "Base", "Buffer"), sides(deckId, 0));
        assertEquals(Arrays.asList("pH below 7", "pH above 7, bitter", "Resists pH change"), sides(deckId, 1));
        assertEquals(Arrays.asList("Science"), folderOf(deckId));
    }

    @Test
    public void changesAndAddsCardsOfADraftFromTheDraftsList() throws Exception {
        // One card, so the editor shows two pages: Force and the blank card.
        DeckCreationJobsTest.draftDeck("Physics", "Force", "Mass times acceleration");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openDrawerItem(main, R.string.drafts, DraftsFragment.class);
        clickListItem((ListFragment) content(main), "Physics");
        DeckEditFragment editor = loadedEditor(main, 2);
        ViewPager pager = editor.getView().findViewById(R.id.card_viewpager);
        // A draft opens on its first card, unlike the deck page, which opened on the last one.
        assertEquals(0, pager.getCurrentItem());

        type(editor, R.id.card_front_text, "Net force");
        editor.getView().findViewById(R.id.card_next).performClick();
        type(editor, R.id.card_front_text, "Energy");
        type(editor, R.id.card_back_text, "Capacity to do work");
        saveInTheOnlyFolder(main, editor, "Physics");
        AppTestSupport.waitUntil("the editor closed", () -> !(content(main) instanceof DeckEditFragment));

        int deckId = server.findDocumentId("Physics");
        assertEquals(Arrays.asList("Net force", "Energy"), sides(deckId, 0));
        assertEquals(Arrays.asList("Mass times acceleration", "Capacity to do work"), sides(deckId, 1));
        // Saving publishes the draft, so the account has no drafts left.
        assertTrue(Documents.getDrafts(PreferenceUtils.getToken()).isEmpty());
        assertEquals(Arrays.asList("Science"), folderOf(deckId));
    }

    /** Cards queued together each reach their own place, and each caller hears of its own card. */
    @Test
    public void cardsQueuedTogetherKeepTheirOwnPlaceAndCallback() throws Exception {
        // One card, Cell. The asserted order Gene, Cell, Allele means position 1 goes before Cell
        // and position 3 goes after both Cell and Gene.
        DeckCreationJobsTest.publishDeck("Biology", "Cell", "Unit of life");
        String deckId = String.valueOf(server.findDocumentId("Biology"));
        DocumentService documents = Robolectric.buildService(DocumentService.class).create().get();
        // Each slot is filled by its own callback and stays null until that card's onAdded runs.
        Integer[] ids = new Integer[2];
        documents.addCard(PreferenceUtils.getToken(), card("Gene", "Unit of heredity"), 1, deckId, null, recordId(ids, 0));
        documents.addCard(PreferenceUtils.getToken(), card("Allele", "Gene variant"), 3, deckId, null, recordId(ids, 1));
        // Both additions are queued before any wait, so they are handled together.
        AppTestSupport.waitUntil("both cards added", () -> ids[0] != null && ids[1] != null);

        List<CardDisplay> cards = Flashcards.findCards(PreferenceUtils.getToken(), deckId);
        assertEquals(Arrays.asList("Gene", "Cell", "Allele"), sides(Integer.parseInt(deckId), 0));
        // Each callback received the id of the card it was queued with, not the other card's id.
        assertEquals(ids[0], cards.get(0).getCardKey().getId());
        assertEquals(ids[1], cards.get(2).getCardKey().getId());
    }

    /**
     * Chunk 0 is the front and chunk 1 is the back, the same indexes that sides reads.
     */
    private static CardUserDisplay card(String front, String back) {
        CardUserDisplay card = new CardUserDisplay();
        card.setChunks(new ArrayList<ChunkBase>(Arrays.asList(new CardChunk(), new CardChunk())));
        ((CardChunk) card.getChunks().get(0)).setText(front);
        ((CardChunk) card.getChunks().get(1)).setText(back);
        return card;
    }

    /**
     * Only onAdded is overridden; it writes the reported id into the given slot.
     */
    private static DocumentService.CardCallback recordId(Integer[] ids, int index) {
        return new DocumentServiceCardCallbackBasicImpl() {
            @Override
            public void onAdded(Integer id) {
                ids[index] = id;
            }
        };
    }

    // ---------------------------------------------------------------- steps

    static void openDrawerItem(SbMainActivity main, int titleId, Class<?> fragmentClass) {
        // Every drawer entry that is a NavDrawerListItem titled with the given string is clicked,
        // since the loop does not stop at the first match. Other item types are skipped.
        ListView drawer = main.findViewById(R.id.list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavDrawerListItem
                    && main.getString(titleId).equals(((NavDrawerListItem) item).getItemName())) {
                drawer.performItemClick(null, i, i);
            }
        }
        // The click switches the content fragment asynchronously, so the helper waits until it has
        // the expected class.
        AppTestSupport.waitUntil(fragmentClass.getSimpleName(), () -> fragmentClass.isInstance(content(main)));
    }

    static void clickListItem(ListFragment list, String name) {
        // Waits until the list is built and contains the name, then looks the position up again to
        // click it.
        AppTestSupport.waitUntil(name + " listed", () -> position(list, name) >= 0);
        int position = position(list, name);
        list.getListView().performItemClick(null, position, position);
    }

    private static int position(ListFragment list, String name) {
        // When there is no list view or adapter yet, the result is -1, which keeps the wait above
        // polling.
        ListAdapter adapter = list.getListView() == null ? null : list.getListView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The first ContentNode with a matching name wins, so a repeated name always resolves
            // to the earliest row.
            if (item instanceof ContentNode && name.equals(((ContentNode) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The editor once its deck's cards (and the trailing blank card) are in the pager. */
    static DeckEditFragment loadedEditor(SbMainActivity main, int pages) {
        AppTestSupport.waitUntil("the deck editor", () -> content(main) instanceof DeckEditFragment);
        DeckEditFragment editor = (DeckEditFragment) content(main);
        // The page count includes the trailing blank card, so a deck of n cards passes n + 1.
        AppTestSupport.waitUntil("the cards in the editor", () -> ((ViewPager) editor.getView()
                .findViewById(R.id.card_viewpager)).getAdapter().getCount() == pages);
        return editor;
    }

    /** Done, then the save dialog: the account's one folder is chosen for it; named and saved. */
    static void saveInTheOnlyFolder(SbMainActivity main, DeckEditFragment editor, String name) {
        // Done opens SaveDeckDialogFragment. The folder title becomes visible only once a folder
        // has been chosen, so the name is typed and saved after that.
        editor.getView().findViewById(R.id.card_done).performClick();
        android.app.Dialog save = dialog(main, "SaveDeckDialogFragment").getDialog();
        AppTestSupport.waitUntil("the folder chosen", () -> save.findViewById(R.id.parentFolderTitle).isShown());
        ((EditText) save.findViewById(R.id.deckTitle)).setText(name);
        save.findViewById(R.id.saveButton).performClick();
    }

    // ---------------------------------------------------------------- read-back

    static List<String> sides(int deckId, int side) throws Exception {
        List<String> out = new ArrayList<>();
        for (CardDisplay card : Flashcards.findCards(PreferenceUtils.getToken(), String.valueOf(deckId))) {
            // Card text is stored as HTML, so it is rendered to plain text and trimmed before it
            // is compared. For example, side 0 is the front and side 1 is the back.
            out.add(Html.fromHtml(((CardChunk) card.getChunks().get(side)).getText()).toString().trim());
        }
        return out;
    }

    static List<String> folderOf(int deckId) throws Exception {
        List<String> out = new ArrayList<>();
        for (com.sb.data.client.document.storage.BookmarkDisplay b : Documents.findDetail(PreferenceUtils.getToken(),
                deckId).getUserDetails().getBookmarks()) {
            // The last folder in each bookmark's folder list is taken, giving one name per
            // bookmark. A deck bookmarked twice would list two names.
            out.add(b.getFolders().get(b.getFolders().size() - 1).getName());
        }
        return out;
    }
}
