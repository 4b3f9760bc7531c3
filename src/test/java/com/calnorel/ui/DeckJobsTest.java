/*
 * Robolectric tests that drive the deck page of the main activity against a stub server, which is
 * started before each test and stopped after it. Each test signs accounts up and makes decks
 * through the test-support helpers, builds the main activity, opens a deck, and then works its
 * toolbar menu, card-menu dialogs and dialog fragments. Because the screens fill in after setup,
 * each step polls a condition with waitUntil before it asserts on what is shown or on what the
 * server and the documents API now hold. The helpers read the deck list's rows, password-protect a
 * deck for the signed-in account, and fetch a dialog fragment's dialog once it is resumed.
 */
package com.calnorel.ui;

import static com.calnorel.testing.AppTestSupport.texts;
import static com.calnorel.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.calnorel.R;
import com.calnorel.openapi.AddFolder;
import com.calnorel.openapi.Documents;
import com.calnorel.ui.document.DocumentInfoFragment;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.storage.FolderKey;
import com.calnorel.openapi.Messages;
import com.calnorel.ui.notifications.NewMessageFragment;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.service.document.DocumentService;
import com.calnorel.openapi.Scoring;
import com.calnorel.ui.cardcreate.DeckEditFragment;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The deck page and what its menus do. */
@RunWith(RobolectricTestRunner.class)
public class DeckJobsTest {

    /**
     * The stub server for the running test, set before it and stopped after it; one test also
     * stops it partway through so that later calls fail.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so decks, accounts and cards never carry over from
        // another test.
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        // This also runs after a test that has already stopped the server itself, so stop is
        // called a second time there.
        server.stop();
    }

    /**
     * The deck page shows the deck's title, both sides of each card and the study button, and its
     * overflow header names the creator and the deck.
     */
    @Test
    public void theDeckPageShowsNameCreatorCardsStudyButtonAndMenu() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // makeDeck takes the deck name followed by front and back pairs, so this deck has two
        // cards: femur/thigh bone and tibia/shin bone.
        AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone");
        // setup() takes the activity through create, start and resume, so its views and menus
        // exist when this returns.
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");

        ListView list = page.getListView();
        // The cards and the study button appear only after the deck loads, so the test waits for
        // both before it asserts on either.
        waitUntil("the cards and the study buttons", () -> texts(list).contains("tibia")
                && list.findViewById(R.id.flipperButton) != null);
        // Fronts and backs are both in the list's texts, not only the fronts.
        assertTrue(texts(list).containsAll(Arrays.asList("femur", "thigh bone", "shin bone")));
        assertEquals(View.VISIBLE, list.findViewById(R.id.flipperButton).getVisibility());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals("Bones", toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        assertTrue(menu.findItem(R.id.action_overflow).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());
        // The save item exists in the menu but stays hidden on the deck page.
        assertFalse(menu.findItem(R.id.action_save).isVisible());

        menu.performIdentifierAction(R.id.action_overflow, 0);
        View header = page.getView().findViewById(R.id.header_deck_overflow);
        // The creator's name arrives after the header is shown, so it is polled for; the deck name
        // is then already present.
        waitUntil("the creator", () -> texts(header).contains("Ada Lovelace"));
        assertTrue(texts(header).contains("Bones"));
    }

    /**
     * A pro account can hide a card, which moves it below a hidden-cards header and marks it
     * mastered, and can remove a card from the server.
     */
    @Test
    public void hidingAndDeletingCardsOfTheOwnDeck() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.makePro();
        // Six strings make three cards, so the adapter below settles at a count of 3; the deck id
        // is kept for the scoring and server checks.
        int deck = AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone", "ulna", "forearm bone");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        waitUntil("the cards", () -> page.getListAdapter() != null && page.getListAdapter().getCount() == 3);

        // The card menu's neutral button hides the card in row 0. That card is femur, so the rows
        // become tibia, ulna, the header, then femur at the bottom.
        AppTestSupport.cardMenu(page, 0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("the card hidden", () -> "Card hidden".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("tibia", "ulna", "Hidden cards", "femur"), rows(page));
        // The first card of an in-order session for the deck comes back mastered, which shows the
        // hide reached the scoring service and not only the screen.
        assertTrue(Scoring.tempSession(PreferenceUtils.getToken(), "ALL_IN_ORDER", "DOCUMENT", deck, 0).get(0).isMastered());

        // Row 0 is now tibia, so the positive button removes tibia. The server keeps femur and
        // ulna, in that order, while the hidden femur stays under its header on the page.
        AppTestSupport.cardMenu(page, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the card removed", () -> "Card removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("ulna", "Hidden cards", "femur"), rows(page));
        assertEquals(Arrays.asList("femur", "ulna"), server.cardFronts(deck));
    }

    /**
     * Without pro, hiding opens the upgrade screen and leaves the card unmastered; with the server
     * stopped, a removal fails and keeps the card listed.
     */
    @Test
    public void hidingNeedsProAndAFailedRemovalKeepsTheCard() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deck = AppTestSupport.makeDeck("Bones", "femur", "thigh bone", "tibia", "shin bone");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        waitUntil("the cards", () -> page.getListAdapter() != null && page.getListAdapter().getCount() == 2);

        AppTestSupport.cardMenu(page, 0).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // peekNextStartedActivity leaves the intent queued, and the next line then takes it off
        // the queue with getNextStartedActivity.
        waitUntil("the upgrade screen", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent upgrade = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UpgradeInterstitialActivity.class.getName(), upgrade.getComponent().getClassName());
        assertFalse(Scoring.tempSession(PreferenceUtils.getToken(), "ALL_IN_ORDER", "DOCUMENT", deck, 0).get(0).isMastered());

        // With the server down, the removal request cannot succeed, so the page must show a
        // refusal and keep both rows. The @After method then stops the server again.
        server.stop();
        AppTestSupport.cardMenu(page, 1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the refusal", () -> "Unable to remove card".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 was tibia, and it is still listed after the failed removal.
        assertEquals(Arrays.asList("femur", "tibia"), rows(page));
    }

    /** The deck page's rows: each card's front, or the hidden-cards header. */
    private static List<String> rows(DeckPageFragment page) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < page.getListAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no view to reuse, so rows that are not
            // on screen are read as well.
            View row = page.getListAdapter().getView(i, null, page.getListView());
            // A row with several texts gives its second, which is the card front; a row with one
            // text, such as the hidden-cards header, gives that text.
            out.add(texts(row).get(texts(row).size() > 1 ? 1 : 0));
        }
        return out;
    }

    /**
     * Copying another account's deck makes a new deck, owned by the signed-in account, with the
     * same number of cards, and opens the copy in the deck editor.
     */
    @Test
    public void copyingAnotherAccountsDeckOpensTheOwnCopyInTheEditor() throws Exception {
        AppTestSupport.signUp("Grace", "Hopper", "grace@example.com", "cobol1959");
        AppTestSupport.makeDeck("Compilers", "lexer", "splits tokens", "parser", "builds trees");
        // The later sign-up is the account the app then runs as; the earlier account only owns the
        // deck being copied.
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.makePro();
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openSearchedDeck(main, "Compilers");
        waitUntil("the cards", () -> page.getListAdapter() != null && page.getListAdapter().getCount() == 2);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The edit item stays hidden on a deck the signed-in account does not own.
        assertFalse(menu.findItem(R.id.action_edit).isVisible());

        // The editor binds its DocumentService, which Robolectric only connects when told to.
        DocumentService documents = Robolectric.buildService(DocumentService.class).create().get();
        // Registering the binder for that component name lets a bindService call for
        // DocumentService connect to the service created just above.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, DocumentService.class), documents.onBind(null));
        menu.performIdentifierAction(R.id.action_overflow, 0);
        View copy = page.getView().findViewById(R.id.btn_editacopy);
        // The copy button sits in the overflow header and becomes visible only after the overflow
        // opens and the deck loads.
        waitUntil("the copy button", () -> copy.getVisibility() == View.VISIBLE);
        copy.performClick();
        waitUntil("the editor", () -> AppTestSupport.contentFragment(main) instanceof DeckEditFragment);
        // The editor's DOCUMENT_ID argument holds the new copy's id, while the deck page holds the
        // original's id under ID.
        int copyId = AppTestSupport.contentFragment(main).getArguments().getInt("DOCUMENT_ID");
        int originalId = page.getArguments().getInt("ID");
        assertTrue(copyId != originalId);
        // The copy is read back through the API with the signed-in token, and it must count as
        // this account's own deck.
        assertTrue(Documents.findDetail(PreferenceUtils.getToken(), copyId).getUserDetails().isMine());
        // The server's card fronts for both ids are compared by count only; their content is not
        // checked.
        assertEquals(server.cardFronts(originalId).size(), server.cardFronts(copyId).size());
    }

    /**
     * A protected deck asks for its password when opened: a wrong one shows an error toast and
     * keeps the prompt open, and the right one closes it and loads the cards.
     */
    @Test
    public void aProtectedDeckOpensWithItsPasswordAndRefusesAWrongOne() throws Exception {
        AppTestSupport.signUp("Grace", "Hopper", "grace@example.com", "cobol1959");
        // protect works with the signed-in token, so it has to run here, while the deck's owner is
        // still the signed-in account and before the second sign-up.
        protect(AppTestSupport.makeDeck("Secrets", "lexer", "splits tokens", "parser", "builds trees"), "sesame");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openSearchedDeck(main, "Secrets");

        // Opening a protected deck from search shows the password prompt instead of the cards.
        AlertDialog ask = passwordDialog(page);
        ((EditText) ask.findViewById(R.id.password)).setText("open up");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected error text is taken from the app's resources through the dialog's context.
        String refusal = ask.getContext().getString(R.string.error_password);
        waitUntil("the refusal", () -> refusal.equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the prompt showing, so the user can try again.
        assertTrue(ask.isShowing());

        ((EditText) ask.findViewById(R.id.password)).setText("sesame");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The right password both closes the prompt and fills the list with the deck's two cards.
        waitUntil("the cards", () -> !ask.isShowing() && page.getListAdapter().getCount() == 2);
        assertEquals(Arrays.asList("lexer", "parser"), rows(page));
    }

    /**
     * The password prompt's neutral button opens a new message addressed to the deck's creator,
     * and sending it puts a thread in the creator's messages.
     */
    @Test
    public void askingForAccessToAProtectedDeckSendsTheCreatorAMessage() throws Exception {
        AppTestSupport.signUp("Grace", "Hopper", "grace@example.com", "cobol1959");
        protect(AppTestSupport.makeDeck("Secrets", "lexer", "splits tokens"), "sesame");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openSearchedDeck(main, "Secrets");

        // The neutral button is the access-request choice; it replaces the content with the
        // new-message screen.
        passwordDialog(page).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("the new message", () -> AppTestSupport.contentFragment(main) instanceof NewMessageFragment);
        View message = AppTestSupport.contentFragment(main).getView();
        waitUntil("the recipient", () -> texts(message).contains("Grace Hopper"));
        message.findViewById(R.id.sendButton).performClick();
        // The creator's token comes from the stub server, so the test can read the creator's
        // threads without signing in again.
        String graceToken = server.tokenFor("grace@example.com");
        waitUntil("the message to arrive", () -> {
            try {
                // Any exception from the lookup is rethrown unchecked, wrapped in an
                // AssertionError.
                return !Messages.findThreads(graceToken).isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The subject quotes the deck name, for example Request for Access to "Secrets".
        assertEquals("Request for Access to \"Secrets\"",
                Messages.findThreads(graceToken).get(0).getSubject());
    }

    /** Makes a deck of the signed-in account password-protected, as the deck info screen does. */
    private static void protect(int deck, String password) throws Exception {
        // Reads the deck's display through the API with the signed-in token, sets the privacy and
        // password on it, and writes it back; the assertion fails the test if the update is
        // refused.
        DocumentDisplay display = Documents.findDetail(PreferenceUtils.getToken(), deck).getDocumentDisplay();
        display.setPrivacy(DocumentBase.DOC_PRIVACY.PROTECTED);
        display.setPassword(password);
        assertTrue(Documents.updateDocument(PreferenceUtils.getToken(), display));
    }

    private static AlertDialog passwordDialog(DeckPageFragment page) {
        String tag = "AuthorizeDocumentDialogFragment";
        // The wait requires the fragment to be resumed, not only added, so that its dialog has
        // been built before getDialog is called and cast.
        waitUntil("the password prompt", () -> page.getFragmentManager().findFragmentByTag(tag) != null
                && page.getFragmentManager().findFragmentByTag(tag).isResumed());
        return (AlertDialog) ((DialogFragment) page.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * A name, privacy, password and folder chosen on the document info screen are saved to the
     * server and shown back, and a later change of password alone on an already protected deck is
     * saved too.
     */
    @Test
    public void documentInfoChangesToNamePrivacyPasswordAndFolderAreSavedAndShown() throws Exception {
        // signUp returns the account's token; the first account's token is kept so it can test the
        // deck's password as an outsider.
        String graceToken = AppTestSupport.signUp("Grace", "Hopper", "grace@example.com", "cobol1959");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // The token of the account that was signed up last, which owns the deck and the folder.
        String token = PreferenceUtils.getToken();
        int deck = AppTestSupport.makeDeck("Bones", "femur", "thigh bone");
        // The folder has to exist before the info screen opens, so the folder picker can list it.
        AddFolder.addFolder(token, "Anatomy", new FolderKey(0));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Bones");
        // One front and back pair gives one card row.
        waitUntil("the cards", () -> page.getListAdapter() != null && page.getListAdapter().getCount() == 1);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        View edit = page.getView().findViewById(R.id.btn_editthis);
        waitUntil("the info button", () -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        waitUntil("the document info", () -> AppTestSupport.contentFragment(main) instanceof DocumentInfoFragment);
        DocumentInfoFragment info = (DocumentInfoFragment) AppTestSupport.contentFragment(main);
        View form = info.getView();

        ((EditText) form.findViewById(R.id.title)).setText("Leg bones");
        // Tapping the privacy row opens the privacy dialog, which takes the new privacy and the
        // password typed twice.
        form.findViewById(R.id.privacyRow).performClick();
        AlertDialog privacy = resumedDialog(info.getFragmentManager(), "ChangeDocumentPrivacyDialogFragment");
        ((RadioButton) privacy.findViewById(R.id.privacyProtectedButton)).setChecked(true);
        ((EditText) privacy.findViewById(R.id.password)).setText("sesame");
        ((EditText) privacy.findViewById(R.id.passwordRepeated)).setText("sesame");
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The form shows the new privacy as soon as the dialog's positive button closes it;
        // nothing is sent until save.
        waitUntil("the privacy shown", () -> "Protected".equals(((TextView) form.findViewById(R.id.privacyTitle)).getText().toString()));

        form.findViewById(R.id.folderRow).performClick();
        AlertDialog folders = resumedDialog(info.getFragmentManager(), "FolderPickerDialogFragment");
        ListView list = folders.findViewById(R.id.list);
        // A one-element array lets the lambda record the matching index, since a local variable
        // captured by a lambda has to be effectively final.
        int[] anatomy = {-1};
        waitUntil("the folders", () -> {
            // Every poll scans all the items again, so the folder is found even if the list fills
            // in after the dialog opens; the last match wins.
            for (int i = 0; i < list.getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains("Anatomy")) {
                    anatomy[0] = i;
                }
            }
            return anatomy[0] >= 0;
        });
        Shadows.shadowOf(list).performItemClick(anatomy[0]);
        // Picking a folder updates the form's folder row at once, with no wait.
        assertEquals("Anatomy", ((TextView) form.findViewById(R.id.folderTitle)).getText().toString());
        form.findViewById(R.id.saveButton).performClick();

        // Saving returns to the deck page, and the toolbar title must show the new name;
        // String.valueOf turns a null title into text that cannot match.
        waitUntil("the deck page again", () -> AppTestSupport.contentFragment(main) instanceof DeckPageFragment
                && "Leg bones".equals(String.valueOf(toolbar.getTitle())));
        DocumentDetailContainer saved = Documents.findDetail(token, deck);
        assertEquals("Leg bones", saved.getDocumentDisplay().getName());
        assertEquals(DocumentBase.DOC_PRIVACY.PROTECTED, saved.getDocumentDisplay().getPrivacy());
        assertEquals("Anatomy", saved.getUserDetails().getBookmarks().get(0).getFolders().get(0).getName());
        // The other account is authorized with the new password, which shows the password was
        // saved along with the privacy.
        assertTrue(Documents.authorizeDocument(graceToken, deck, "sesame"));

        // a new password alone, on a deck already protected, is saved too
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        // The button is looked up through the current content fragment rather than through the
        // earlier page reference.
        View editAgain = AppTestSupport.contentFragment(main).getView().findViewById(R.id.btn_editthis);
        waitUntil("the info button again", () -> editAgain.getVisibility() == View.VISIBLE);
        editAgain.performClick();
        waitUntil("the document info again", () -> AppTestSupport.contentFragment(main) instanceof DocumentInfoFragment);
        DocumentInfoFragment again = (DocumentInfoFragment) AppTestSupport.contentFragment(main);
        again.getView().findViewById(R.id.privacyRow).performClick();
        AlertDialog newPassword = resumedDialog(again.getFragmentManager(), "ChangeDocumentPrivacyDialogFragment");
        ((RadioButton) newPassword.findViewById(R.id.privacyProtectedButton)).setChecked(true);
        ((EditText) newPassword.findViewById(R.id.password)).setText("open2");
        ((EditText) newPassword.findViewById(R.id.passwordRepeated)).setText("open2");
        newPassword.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Save is pressed right after the dialog closes, without waiting for the form to show the
        // privacy again.
        again.getView().findViewById(R.id.saveButton).performClick();
        waitUntil("the deck page once more", () -> AppTestSupport.contentFragment(main) instanceof DeckPageFragment);
        // The deck now opens for the other account with the second password.
        assertTrue(Documents.authorizeDocument(graceToken, deck, "open2"));
    }

    private static AlertDialog resumedDialog(FragmentManager fragments, String tag) {
        // Waits for the fragment with this tag to be resumed before its dialog is read; the cast
        // expects the fragment to show an AlertDialog.
        waitUntil(tag, () -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).isResumed());
        return (AlertDialog) ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog();
    }
}
