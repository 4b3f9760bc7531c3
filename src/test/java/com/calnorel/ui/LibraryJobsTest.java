/*
 * Robolectric tests drive SbMainActivity against a stub server and check its drawer, recents,
 * backpack, drafts, archive and folder screens. Each test gets a cleared answer cache, a fresh
 * server and a signed-up user, then seeds decks, folders and classes through the app's own API
 * calls with that user's token. It launches the activity, taps drawer rows, list rows and menu
 * items, and waits until a given fragment fills the content container with a given number of rows.
 * Assertions then compare what the screens show with what the server reports. Every activity
 * launched is kept in a shared list so teardown can end it before the server stops.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.db.SbJsonCache;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.AddClass;
import com.calnorel.openapi.AddFolder;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Scoring;
import com.calnorel.openapi.UserClasses;
import com.calnorel.service.document.DocumentService;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.archive.ArchiveFragment;
import com.calnorel.ui.cardcreate.DeckEditFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.drafts.DraftsFragment;
import com.calnorel.ui.folder.FolderFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.network.InterestFragment;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.ContentNode;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The drawer home and the library screens, driven from SbMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Started fresh before each test; some tests stop it partway through so the app sees a dead
     * server.
     */
    private StubServer server;
    /**
     * The signed-up user's token; every seeding and read-back call below passes it, so all test
     * data belongs to this user.
     */
    private String token;
    /**
     * Every controller that launch() creates, so teardown can end each one; tests that launch
     * twice leave two entries.
     */
    private final List<ActivityController<SbMainActivity>> launched = new ArrayList<>();

    @Before
    public void signUp() throws Exception {
        // The app's answer cache outlives a test; what is cached here comes from this test alone.
        SbJsonCache.getInstance().clear();
        // The server is started before the sign-up, and the sign-up yields the token the tests
        // use.
        server = AppTestSupport.startServer();
        token = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
    }

    /** Ends the screens this test started, so none of them outlives it. */
    @After
    public void stopServer() {
        // Each screen is taken through pause, stop and destroy in that order, and all of this
        // happens before the server stops.
        for (ActivityController<SbMainActivity> controller : launched) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void recentsShowOpenedDecksNewestFirstOpenOnTapAndStayOffline() throws Exception {
        // Both decks are published and unfiled; they are opened in order, so Atoms is the one
        // opened last.
        int first = makeDeck("Cells", null, true);
        int second = makeDeck("Atoms", null, true);
        // Fetching each deck's detail is what puts it into the recents list.
        Documents.findDetail(token, first);
        Documents.findDetail(token, second);

        SbMainActivity main = launch();
        RecentsFragment recents = waitForList(main, RecentsFragment.class, 2);
        // Newest first: Atoms was opened after Cells, so it heads the list.
        assertEquals(Arrays.asList("Atoms", "Cells"), titles(recents));

        ListView list = recents.getListView();
        // Position 0 is the top row, Atoms, so the deck page must carry the second deck's id.
        list.performItemClick(null, 0, 0);
        Fragment deckPage = waitForContent(main, DeckPageFragment.class);
        assertEquals(second, deckPage.getArguments().getInt("ID"));

        // With no active network and the server stopped, the second launch can only show recents
        // from the answer cache, which was cleared at setup and holds only this test's answers.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        SbMainActivity offline = launch();
        RecentsFragment cached = waitForList(offline, RecentsFragment.class, 2);
        assertEquals(Arrays.asList("Atoms", "Cells"), titles(cached));
        // The offline launch also swaps the action bar title for the offline wording.
        assertEquals(offline.getString(R.string.recentlystudied_offline),
                String.valueOf(offline.getSupportActionBar().getTitle()));
    }

    @Test
    public void backpackListsTheUnfiledDecksAndTheDrawerTheFolders() throws Exception {
        // Cells is published and unfiled, Notes is an unpublished draft, and Bonds is published
        // inside Chemistry; the backpack is expected to hold only Cells.
        makeDeck("Cells", null, true);
        makeDeck("Notes", null, false);
        int chemistry = makeFolder("Chemistry", 0);
        makeDeck("Bonds", String.valueOf(chemistry), true);

        SbMainActivity main = launch();
        clickDrawer(main, main.getString(R.string.unfiled));
        UnfiledFragment backpack = waitForList(main, UnfiledFragment.class, 1);
        assertEquals(Arrays.asList("Cells"), titles(backpack));
        // The top-level folder made with parent 0 appears as a drawer row once the drawer has
        // loaded.
        AppTestSupport.waitUntil("the folder in the drawer", () -> drawerNames(main).contains("Chemistry"));
    }

    @Test
    public void unfiledLogsOutWhenTheServerRefusesTheToken() {
        SbMainActivity main = launch();
        // The refused token is saved after launch, so the launch itself uses the real token and
        // only the backpack request meets the refusal.
        PreferenceUtils.saveToken("a-token-the-server-refuses");
        clickDrawer(main, main.getString(R.string.unfiled));
        // A refusal must restart the main activity asking for sign-in, show the expiry toast and
        // clear the stored token.
        Intent launcher = AppTestSupport.waitForStart(main, SbMainActivity.class);
        assertTrue(launcher.getBooleanExtra("EXTRA_SHOW_SIGN_IN", false));
        assertEquals(main.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceUtils.getToken());
    }

    @Test
    public void draftIsListedAndOpensInTheEditor() throws Exception {
        // Not published, so the deck stays a draft.
        int draft = makeDeck("Notes", null, false);
        AppTestSupport.serveBinding(DocumentService.class);

        SbMainActivity main = launch();
        clickDrawer(main, main.getString(R.string.drafts));
        DraftsFragment drafts = waitForList(main, DraftsFragment.class, 1);
        // The drafts list shows the deck's name with a Draft suffix.
        assertEquals(Arrays.asList("Notes Draft"), titles(drafts));

        drafts.getListView().performItemClick(null, 0, 0);
        Fragment editor = waitForContent(main, DeckEditFragment.class);
        // The editor receives the draft's document id as its argument.
        assertEquals(draft, editor.getArguments().getInt("DOCUMENT_ID"));
    }

    @Test
    public void archivedClassIsListedAndOpens() throws Exception {
        // The class is removed with false; the archive list below shows that this leaves it
        // archived.
        FolderDisplay biology = AddClass.addClass(token, "BIO 101", new FamilyKey(1), new GroupKey(1));
        UserClasses.removeClass(token, biology.getFolderKey().toString(), false);

        SbMainActivity main = launch();
        // The archive row is added only once the drawer sees an archived folder, so it is awaited
        // before the tap.
        AppTestSupport.waitUntil("the archive row", () -> drawerNames(main).contains(main.getString(R.string.archive)));
        clickDrawer(main, main.getString(R.string.archive));
        ArchiveFragment archive = waitForList(main, ArchiveFragment.class, 1);
        assertEquals(Arrays.asList("BIO 101"), titles(archive));

        // The back stack depth is noted before the tap; opening the class must add exactly one
        // entry.
        int before = main.getSupportFragmentManager().getBackStackEntryCount();
        archive.getListView().performItemClick(null, 0, 0);
        Fragment page = waitForContent(main, ClassFragment.class);
        assertEquals("BIO 101", page.getArguments().getString("CLASS_NAME"));
        // the class is opened once, so one Back returns to the archive
        AppTestSupport.idle();
        // Idling lets any pending fragment transactions run, so a second push of the class page
        // would show up in the count.
        assertEquals(before + 1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void folderShowsItsContentsAndANewFolderFromItsMenu() throws Exception {
        // Chemistry holds Unit 1, which holds Bonds, so opening Chemistry's only row lists one
        // deck.
        int chemistry = makeFolder("Chemistry", 0);
        int unit = makeFolder("Unit 1", chemistry);
        makeDeck("Bonds", String.valueOf(unit), true);

        SbMainActivity main = launch();
        FolderFragment folder = openSubfolder(main, "Chemistry", 1);
        assertEquals(Arrays.asList("Bonds"), titles(folder));
        // Study is shown because the opened folder holds a deck.
        assertTrue(toolbarMenu(main).findItem(R.id.study).isVisible());
        // a rebuilt menu still offers Study for the folder's deck
        main.invalidateOptionsMenu();
        // The rebuilt menu is read only after the main looper has run the rebuild.
        AppTestSupport.idle();
        assertTrue(toolbarMenu(main).findItem(R.id.study).isVisible());
        clickMenu(main, R.id.add_folder);
        // The latest dialog is the add-folder prompt that the menu item just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText("Week 2");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two rows are expected: the existing Bonds plus the new Week 2.
        AppTestSupport.waitUntil("the new folder", () -> folder.getListAdapter().getCount() == 2);
        assertTrue(titles(folder).contains("Week 2"));
    }

    @Test
    public void classFolderIsArchivedAndDeletedFromItsMenu() throws Exception {
        // Two classes with distinct keys: one is archived and the other is deleted below.
        AddClass.addClass(token, "BIO 101", new FamilyKey(1), new GroupKey(1));
        AddClass.addClass(token, "CHEM 110", new FamilyKey(2), new GroupKey(3));

        SbMainActivity main = launch();
        // Waits for the second class's row, then taps both by title.
        AppTestSupport.waitUntil("the class rows", () -> drawerNames(main).contains("CHEM 110"));
        clickDrawer(main, "BIO 101");
        waitForContent(main, ClassFragment.class);
        // Archiving asks for confirmation; once it is confirmed, the content returns to recents.
        clickMenu(main, R.id.archive);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForContent(main, RecentsFragment.class);
        AppTestSupport.waitUntil("the drawer without it", () -> !drawerNames(main).contains("BIO 101"));
        // The server now lists the class among archived classes, and the drawer no longer shows
        // it.
        assertEquals(Arrays.asList("BIO 101"), names(archived()));

        clickDrawer(main, "CHEM 110");
        waitForContent(main, ClassFragment.class);
        // Deleting also asks for confirmation; unlike archiving, it leaves the class out of both
        // the backpack and the archived list.
        clickMenu(main, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForContent(main, RecentsFragment.class);
        AppTestSupport.waitUntil("the class gone", () -> !names(backpack()).contains("CHEM 110"));
        assertTrue(!names(archived()).contains("CHEM 110"));
    }

    @Test
    public void deckIsSavedIntoAFolderWithThePicker() throws Exception {
        // An unfiled published deck and an empty top-level folder to move it into.
        makeDeck("Cells", null, true);
        int biology = makeFolder("Biology", 0);

        SbMainActivity main = launch();
        clickDrawer(main, main.getString(R.string.unfiled));
        UnfiledFragment backpack = waitForList(main, UnfiledFragment.class, 1);
        backpack.getListView().performItemClick(null, 0, 0);
        waitForContent(main, DeckPageFragment.class);
        clickMenu(main, R.id.action_save);
        // The picker is found by its tag, which is its class's simple name.
        FolderPickerDialogFragment picker = (FolderPickerDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(FolderPickerDialogFragment.class.getSimpleName());
        ListView folders = picker.getDialog().findViewById(R.id.list);
        // The list becomes visible once the picker has loaded the folders.
        AppTestSupport.waitUntil("the folders", () -> folders.getVisibility() == View.VISIBLE);
        // The row is located by its text, since the order of the folders is not fixed here.
        folders.performItemClick(null, positionOf(folders, "Biology"), 0);
        // The move is checked on the server before the deck page's own label is checked.
        AppTestSupport.waitUntil("the deck in the folder",
                () -> names(folder(biology)).contains("Cells"));
        clickMenu(main, R.id.action_overflow);
        // The saved-location label is read after the overflow menu opens; contentEquals compares
        // it as a CharSequence.
        TextView savedIn = main.findViewById(R.id.saved_loc_tv);
        AppTestSupport.waitUntil("the deck page naming it", () -> "Biology".contentEquals(savedIn.getText()));
    }

    @Test
    public void removedDocumentLeavesItsFolderAndTheList() throws Exception {
        int chemistry = makeFolder("Chemistry", 0);
        int unit = makeFolder("Unit 1", chemistry);
        // Two decks in Unit 1, so the folder screen opens with two rows.
        makeDeck("Bonds", String.valueOf(unit), true);
        makeDeck("Ions", String.valueOf(unit), true);

        SbMainActivity main = launch();
        FolderFragment folder = openSubfolder(main, "Chemistry", 2);

        ListView list = folder.getListView();
        // The row is found by title rather than assumed, since the test does not fix the order of
        // the two decks.
        int row = titles(folder).indexOf("Ions");
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        // The long-press menu shows as a dialog; its first item is the one that removes the
        // document.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        // Idling lets the confirmation dialog open, so the next getLatestDialog returns it and not
        // the menu.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the screen and the server must drop the removed deck.
        AppTestSupport.waitUntil("the list without it", () -> folder.getListAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Bonds"), titles(folder));
        assertEquals(Arrays.asList("Bonds"), names(folder(unit)));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void emptyRecentsLeadToAddingAClass() {
        SbMainActivity main = launch();
        // With no decks opened, recents is the start screen and shows its empty view.
        RecentsFragment recents = waitForContent(main, RecentsFragment.class);
        AppTestSupport.waitUntil("the empty view", () -> recents.getView().findViewById(R.id.button_lib) != null);
        // The empty view's button leads into the school onboarding screen for adding a class.
        recents.getView().findViewById(R.id.button_lib).performClick();
        waitForContent(main, LoginOnboardSchoolsFrag.class);
    }

    @Test
    public void studiedDeckShowsItsScoreInRecents() throws Exception {
        int deck = makeDeck("Cells", null, true);
        // A flashcard session over the deck is started, and the first card in the session's order
        // is scored correct before the session ends.
        String session = Scoring.newSession(token, "FLASHCARDS", "ALL_IN_ORDER", "DOCUMENT", deck, 0);
        int card = Scoring.newSession(token, session).getCardOrder().get(0).getCardKey().getId();
        Scoring.postScore(token, session, card, true);
        Scoring.endSession(token, session);

        RecentsFragment recents = waitForList(launch(), RecentsFragment.class, 1);
        // The row is built straight from the adapter, so no layout pass is needed to read it.
        View row = recents.getListAdapter().getView(0, null, recents.getListView());
        // One card, answered correctly once, gives 100%.
        assertEquals("100%", ((TextView) row.findViewById(R.id.progress_percent)).getText().toString());
    }

    @Test
    public void emptyBackpackAndDraftsGiveWayToRecents() {
        SbMainActivity main = launch();
        // For each screen, the recents fragment shown before the tap is captured; an empty screen
        // must replace itself with a new recents instance, which is why the same instance does not
        // satisfy the wait.
        for (int title : new int[] {R.string.unfiled, R.string.drafts}) {
            RecentsFragment before = waitForContent(main, RecentsFragment.class);
            clickDrawer(main, main.getString(title));
            AppTestSupport.waitUntil("recents again", () -> {
                Fragment now = main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                return now instanceof RecentsFragment && now != before;
            });
        }
    }

    @Test
    public void archiveRowShowsOnlyWithArchivedFoldersAndAnArchivedInterestOpensAsOne() throws Exception {
        // A fresh account has no archived folders, so the first launch shows no archive row.
        SbMainActivity before = launch();
        waitForContent(before, RecentsFragment.class);
        assertFalse(drawerNames(before).contains(before.getString(R.string.archive)));

        // A plain folder is archived through the class call. A new activity is then launched, and
        // its drawer is checked for the row.
        UserClasses.removeClass(token, String.valueOf(makeFolder("Chemistry", 0)), false);
        SbMainActivity main = launch();
        AppTestSupport.waitUntil("the archive row", () -> drawerNames(main).contains(main.getString(R.string.archive)));
        clickDrawer(main, main.getString(R.string.archive));
        ArchiveFragment archive = waitForList(main, ArchiveFragment.class, 1);
        archive.getListView().performItemClick(null, 0, 0);
        // An archived plain folder opens as an interest page named after the folder, not as a
        // class page.
        InterestFragment interest = waitForContent(main, InterestFragment.class);
        assertEquals("Chemistry", interest.getArguments().getString("FOLDER_NAME"));
    }

    @Test
    public void folderMenuRefusesEmptyAndTakenNamesHidesStudyWithoutDecksAndDeletes() throws Exception {
        // Unit 1 holds only the folder Week 1 and no deck, so Study is hidden.
        int chemistry = makeFolder("Chemistry", 0);
        int unit = makeFolder("Unit 1", chemistry);
        makeFolder("Week 1", unit);

        SbMainActivity main = launch();
        FolderFragment folder = openSubfolder(main, "Chemistry", 1);
        assertFalse(toolbarMenu(main).findItem(R.id.study).isVisible());
        // Each pair is a typed title and the toast it must produce: an empty title, and a title
        // already used by a sibling folder.
        String[][] refusals = {{"", main.getString(R.string.error_folder_title_required)},
                {"Week 1", main.getString(R.string.error_folder_already_exists)}};
        for (String[] refusal : refusals) {
            clickMenu(main, R.id.add_folder);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.title)).setText(refusal[0]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The looper is idled so the refusal's toast is posted before it is read.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither refusal may reach the server, so Unit 1 still holds only Week 1.
        assertEquals(Arrays.asList("Week 1"), names(folder(unit)));

        // Deleting the open folder, Unit 1, returns to recents and leaves Chemistry with no
        // children.
        clickMenu(main, R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForContent(main, RecentsFragment.class);
        assertEquals(new ArrayList<String>(), names(folder(chemistry)));
    }

    @Test
    public void folderPickerShowsItsErrorWhenTheFoldersCannotLoad() throws Exception {
        makeDeck("Cells", null, true);
        SbMainActivity main = launch();
        clickDrawer(main, main.getString(R.string.unfiled));
        waitForList(main, UnfiledFragment.class, 1).getListView().performItemClick(null, 0, 0);
        waitForContent(main, DeckPageFragment.class);
        // The server is stopped only after the deck page has loaded, so only the picker's folder
        // request fails.
        server.stop();
        clickMenu(main, R.id.action_save);
        FolderPickerDialogFragment picker = (FolderPickerDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(FolderPickerDialogFragment.class.getSimpleName());
        View error = picker.getDialog().findViewById(R.id.error);
        AppTestSupport.waitUntil("the error", () -> error.getVisibility() == View.VISIBLE);
        // On failure the picker shows only its error view, with both the spinner and the list
        // gone.
        assertEquals(View.GONE, picker.getDialog().findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, picker.getDialog().findViewById(R.id.list).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private SbMainActivity launch() {
        // setup() brings the activity to the resumed, visible state; the controller is recorded
        // for teardown.
        ActivityController<SbMainActivity> controller = Robolectric.buildActivity(SbMainActivity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    /** Opens the drawer's top-level folder, then the subfolder it lists, which has rows items. */
    private FolderFragment openSubfolder(SbMainActivity main, String topFolder, int rows) {
        AppTestSupport.waitUntil("the folder row", () -> drawerNames(main).contains(topFolder));
        clickDrawer(main, topFolder);
        InterestFragment interest = waitForContent(main, InterestFragment.class);
        ListView materials = interest.getView().findViewById(android.R.id.list);
        AppTestSupport.waitUntil("the subfolder", () -> materials.getAdapter() != null
                && materials.getAdapter().getCount() == 1);
        materials.performItemClick(null, 0, 0);
        return waitForList(main, FolderFragment.class, rows);
    }

    private static Menu toolbarMenu(SbMainActivity main) {
        // Menu items are looked up on the toolbar's own menu, where their visibility is read.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /** Makes a deck with one card through the app's own calls; published unless draft. */
    private int makeDeck(String name, String folderId, boolean publish) throws Exception {
        // A null folder id leaves the deck unfiled, as the backpack tests rely on.
        int id = Documents.addDocument(token, "DECK", name, folderId).getId();
        // The card gets two text chunks, front and back, named after the deck.
        CardUserDisplay card = new CardUserDisplay();
        card.setChunks(new ArrayList<ChunkBase>());
        card.getChunks().add(textChunk(name + " front"));
        card.getChunks().add(textChunk(name + " back"));
        Documents.addCard(token, card, 1, id, null);
        // Completing the edit publishes the deck; without it, the deck stays in drafts.
        if (publish) {
            Documents.documentEditComplete(token, String.valueOf(id));
        }
        return id;
    }

    private int makeFolder(String name, int parentId) throws Exception {
        // Parent id 0 makes a top-level folder, the kind the drawer lists.
        return AddFolder.addFolderForNode(token, name, new FolderKey(parentId)).getFolderKey().getId();
    }

    /** Reads a folder back through the app's own call. */
    private List<ContentNode> folder(int folderId) {
        // The checked SbException becomes an AssertionError, so this can be called inside
        // waitUntil conditions and fails the test loudly.
        try {
            return Documents.getFolder(token, String.valueOf(folderId));
        } catch (SbException e) {
            throw new AssertionError(e);
        }
    }

    private List<ContentNode> backpack() {
        try {
            return Documents.getBackpack(token);
        } catch (SbException e) {
            throw new AssertionError(e);
        }
    }

    private List<ContentNode> archived() {
        try {
            return Documents.getArchivedClasses(token);
        } catch (SbException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> names(List<ContentNode> nodes) {
        List<String> names = new ArrayList<>();
        // A null answer yields an empty list, so an emptied folder compares equal to a new
        // ArrayList.
        if (nodes != null) {
            for (ContentNode node : nodes) {
                names.add(node.getName());
            }
        }
        return names;
    }

    private static List<String> drawerNames(SbMainActivity main) {
        List<String> names = new ArrayList<>();
        // Every drawer adapter item is taken to be a NavDrawerListItem; the names are returned in
        // row order.
        ListAdapter adapter = ((ListView) main.findViewById(R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((NavDrawerListItem) adapter.getItem(i)).getItemName());
        }
        return names;
    }

    /** Picks an item of the options menu, as the user would, and lets the screens it opens show. */
    private static void clickMenu(SbMainActivity main, int itemId) {
        // The menu item is clicked through the activity shadow, then the main looper is run so the
        // dialogs and fragments it opens are in place.
        Shadows.shadowOf(main).clickMenuItem(itemId);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer row with this title, as the user would. */
    private static void clickDrawer(SbMainActivity main, String title) {
        ListView drawer = main.findViewById(R.id.list);
        // The first row with this exact name wins; a missing title fails with its name instead of
        // tapping position -1.
        int position = drawerNames(main).indexOf(title);
        assertTrue(title + " in the drawer", position >= 0);
        drawer.performItemClick(null, position, 0);
    }

    private static int positionOf(ListView list, String text) {
        // Each row is built with no view to reuse, and the first row whose text contains the given
        // string is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (textsOf(row).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Gathers all text under a view: a TextView gives its own text, a ViewGroup joins its
     * children's text each followed by a newline, and any other view gives an empty string. For
     * example, a row holding the texts Biology and 2 decks gives "Biology\n2 decks\n".
     */
    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(textsOf(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return texts.toString();
    }

    private static CardChunk textChunk(String text) {
        CardChunk chunk = new CardChunk();
        // A text-only chunk whose text is the given string.
        chunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
        chunk.setText(text);
        return chunk;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T waitForContent(SbMainActivity main, Class<T> type) {
        // The content container is polled until the fragment in it has the asked type, and that
        // fragment is then returned cast to the type.
        AppTestSupport.waitUntil(type.getSimpleName(), () -> type.isInstance(
                main.getSupportFragmentManager().findFragmentById(R.id.content_fragment)));
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private static <T extends ListFragment> T waitForList(SbMainActivity main, Class<T> type, int rows) {
        T fragment = waitForContent(main, type);
        // The count must equal rows exactly, so both a missing adapter and a list with extra rows
        // keep it waiting.
        AppTestSupport.waitUntil(rows + " rows", () -> fragment.getListAdapter() != null
                && fragment.getListAdapter().getCount() == rows);
        return fragment;
    }

    private static List<String> titles(ListFragment fragment) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built from the adapter and read through its itemTitleText view, so every
            // row layout listed must have that id.
            View row = adapter.getView(i, null, fragment.getListView());
            titles.add(((TextView) row.findViewById(R.id.itemTitleText)).getText().toString());
        }
        return titles;
    }
}
