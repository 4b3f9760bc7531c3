/*
 * Robolectric tests that start the editor and image screens as standalone activities with the
 * extras they read: a FOLDER_ID string for DeckCreateActivity and integer DOCUMENT_ID and CARD_ID
 * for DeckEditActivity. Picking an image and the DeleteImageActivity round trip are simulated
 * through the shadow activity's queue of started activities and results. The saved decks are
 * checked on the stub server with the read-back helpers of DeckEditingJobsTest, and the local
 * helpers find the current card page by its tag in the pager.
 */
package com.calnorel.ui;

import static com.calnorel.ui.DeckEditingJobsTest.folderOf;
import static com.calnorel.ui.DeckEditingJobsTest.sides;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.calnorel.R;
import com.calnorel.openapi.AddFolder;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.service.document.DocumentService;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.cardcreate.CardCreateAdapter;
import com.calnorel.ui.cardcreate.DeckCreateActivity;
import com.calnorel.ui.cardcreate.DeckEditActivity;
import com.calnorel.ui.cardcreate.DeleteImageActivity;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

/** The activity forms of the editor and the image screen, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class DeckEditorActivitiesTest {

    /**
     * No folder is added in setup here; the first test creates its own folders.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.serveBinding(DocumentService.class);
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deckCreateActivityMakesADeckInItsFolderAndDeleteImageActivityRemovesAnImage() throws Exception {
        // An earlier folder with a subfolder must not be taken for the one asked for.
        FolderContentNode arts = AddFolder.addFolderForNode(PreferenceUtils.getToken(), "Arts", new FolderKey(0));
        AddFolder.addFolderForNode(PreferenceUtils.getToken(), "Music", new FolderKey(arts.getKey().getId()));
        // Science is created last, after a folder that has a child, and its id is passed as a
        // string extra.
        FolderContentNode science = AddFolder.addFolderForNode(PreferenceUtils.getToken(), "Science", new FolderKey(0));
        Intent start = new Intent().putExtra("FOLDER_ID", String.valueOf(science.getKey().getId()));
        DeckCreateActivity editor = Robolectric.buildActivity(DeckCreateActivity.class, start).setup().get();
        // Starting the creation activity makes one draft on the server.
        AppTestSupport.waitUntil("the draft", () -> DeckCreationJobsTest.myDecks() == 1);

        // The front image button opens a choice dialog. Item 0 starts an activity for a result,
        // which is answered with RESULT_OK and an image file URI.
        page(editor).findViewById(R.id.card_front_image_button).performClick();
        AppTestSupport.clickDialogItem(0);
        ShadowActivity shadow = Shadows.shadowOf(editor);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DeckCreationJobsTest.imageFile()));
        View image = page(editor).findViewById(R.id.card_front_image);
        assertTrue(image.isShown());
        image.performClick();
        DeleteImageActivity keep = imageScreen(shadow);
        keep.findViewById(R.id.ok).performClick();
        // OK keeps the image: the screen finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(keep).getResultCode());
        assertTrue(keep.isFinishing());
        image.performClick();
        DeleteImageActivity remove = imageScreen(shadow);
        remove.findViewById(R.id.delete).performClick();
        // The delete result is handed back to the editor by hand, using the code and intent the
        // image screen set.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Shadows.shadowOf(remove).getResultCode(),
                Shadows.shadowOf(remove).getResultIntent());
        assertFalse(page(editor).findViewById(R.id.card_front_image).isShown());

        type(editor, R.id.card_front_text, "Photosynthesis");
        type(editor, R.id.card_back_text, "Light to sugar");
        editor.findViewById(R.id.card_done).performClick();
        DialogFragment save = dialog(editor, "SaveDeckDialogFragment");
        AppTestSupport.waitUntil("the folder chosen", () -> save.getDialog().findViewById(R.id.parentFolderTitle).isShown());
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Plants");
        save.getDialog().findViewById(R.id.saveButton).performClick();
        AppTestSupport.waitUntil("the editor finished", editor::isFinishing);

        int deckId = server.findDocumentId("Plants");
        // The creation activity finishes with result code 7 and the new deck's id as a string
        // extra.
        assertEquals(7, shadow.getResultCode());
        assertEquals(String.valueOf(deckId), shadow.getResultIntent().getStringExtra("DOCUMENT_ID"));
        assertEquals(Collections.singletonList("Photosynthesis"), sides(deckId, 0));
        assertEquals(Collections.singletonList("Science"), folderOf(deckId));
        // Saving consumes the draft made at start.
        assertTrue(Documents.getDrafts(PreferenceUtils.getToken()).isEmpty());
    }

    @Test
    public void deckEditActivityOpensOnTheCardAskedForAndSavesItsChange() throws Exception {
        DeckCreationJobsTest.publishDeck("Chemistry", "Acid", "pH below 7", "Base", "pH above 7", "Salt", "Ionic");
        int deckId = server.findDocumentId("Chemistry");
        // Index 1 is Base, so the editor is asked to open on the middle card.
        int baseId = Flashcards.findCards(PreferenceUtils.getToken(), String.valueOf(deckId)).get(1).getCardKey().getId();
        Intent start = new Intent().putExtra("DOCUMENT_ID", deckId).putExtra("CARD_ID", baseId);
        DeckEditActivity editor = Robolectric.buildActivity(DeckEditActivity.class, start).setup().get();
        ViewPager pager = editor.findViewById(R.id.cards);
        AppTestSupport.waitUntil("the cards", () -> pager.getAdapter().getCount() == 4);
        // Four pages are the three cards plus the blank card, and the pager starts on the card
        // named by CARD_ID.
        assertEquals(1, pager.getCurrentItem());

        type(editor, R.id.card_back_text, "pH above 7, bitter");
        // In this activity Done saves and finishes without showing the save dialog.
        editor.findViewById(R.id.card_done).performClick();
        AppTestSupport.waitUntil("the editor finished", editor::isFinishing);
        // Salt is unchanged and the blank card added nothing.
        assertEquals(Arrays.asList("Acid", "Base", "Salt"), sides(deckId, 0));
        assertEquals(Arrays.asList("pH below 7", "pH above 7, bitter", "Ionic"), sides(deckId, 1));
    }

    // ---------------------------------------------------------------- screen access

    private static DeleteImageActivity imageScreen(ShadowActivity editor) {
        // Peeks at the queue and leaves it unchanged, so a later getNextStartedActivityForResult
        // still sees the intent.
        Intent intent = editor.peekNextStartedActivityForResult().intent;
        assertEquals(DeleteImageActivity.class.getName(), intent.getComponent().getClassName());
        // The image is passed as a file: URI string.
        assertTrue(intent.getStringExtra("THUMBNAIL").startsWith("file:"));
        return Robolectric.buildActivity(DeleteImageActivity.class, intent).setup().get();
    }

    private static View page(Activity editor) {
        ViewPager pager = editor.findViewById(R.id.cards);
        CardCreateAdapter adapter = (CardCreateAdapter) pager.getAdapter();
        // Card pages are found by their tag, which must be the CardUserDisplay at the pager's
        // current index.
        return pager.findViewWithTag(adapter.getCardUserDisplayList().get(pager.getCurrentItem()));
    }

    private static void type(Activity editor, int field, String text) {
        ((EditText) page(editor).findViewById(field)).setText(text);
    }

    /**
     * Waits until the fragment exists and its dialog is showing, then looks it up again to return
     * it.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        AppTestSupport.waitUntil(tag, () -> {
            DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
