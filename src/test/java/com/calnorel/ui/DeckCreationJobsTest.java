/*
 * Robolectric tests of the deck editor. Each test opens the editor from the home screen's toolbar,
 * fills cards through the current page of its card ViewPager, and ends through the save dialog, a
 * discard, the back button or a failed save. Results are read back from the StubServer and through
 * the app's v2 client (deck counts, card contents, folder names), and a server-side draft is
 * expected from the moment the editor opens. The helpers below reach screens by fragment tag or
 * container id, find the visible card page by its ViewPager tag, and make server data such as
 * published decks with the v2 calls the app itself uses.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.openapi.Flashcards;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.service.document.DocumentService;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.cardcreate.CardCreateAdapter;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.cardcreate.SaveDeckDialogFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.util.PreferenceUtils;
import com.sb.data.client.document.card.AddCard;
import com.sb.data.client.document.card.AddCardBack;
import com.sb.data.client.document.card.AddCardFront;
import com.sb.data.client.document.card.AddCardWrapper;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Shadows;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Creating a deck in the editor opened from the drawer home. */
@RunWith(RobolectricTestRunner.class)
public class DeckCreationJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        // Needed before any editor opens: openEditor waits for the draft id that this binding
        // leads to.
        AppTestSupport.serveBinding(DocumentService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void createsADeckWithTextImageAudioAndARecommendedCard() throws Exception {
        AppTestSupport.signUp("Rosalind", "Franklin", "rosalind@example.com", "secret12");
        // Made by another account before the editor's user signs up. Its one card, Cell wall, is
        // what the later drag step brings in as card 4.
        publishDeck("Plant cells", "Cell wall", "Rigid layer around a plant cell");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckCreateFragment editor = openEditor(main);
        // Grants whatever the main activity has requested so far, once the editor is open and
        // before any image or audio step.
        AppTestSupport.grantRequestedPermissions(main);

        // card 1: text, with the suggested terms and recommended cards its term brings
        type(editor, R.id.card_front_text, "Cell");
        RecyclerView suggestions = editor.getView().findViewById(R.id.sugg_terms_recycler_vw);
        // Exactly two suggested terms are expected for Cell. Row 1 is picked, yet card 1's front
        // is still read back as Cell at the end.
        AppTestSupport.waitUntil("suggested terms", () -> suggestions.getAdapter().getItemCount() == 2);
        AppTestSupport.recyclerRow(suggestions, 1).performClick();
        type(editor, R.id.card_back_text, "The unit of life");
        editor.getView().findViewById(R.id.card_add).performClick();

        // card 2: an image picked from the gallery on the front
        page(editor).findViewById(R.id.card_front_image_button).performClick();
        // Picks the first source item. The intent it starts is answered with RESULT_OK and the Uri
        // of the small PNG that imageFile writes.
        AppTestSupport.clickDialogItem(0);
        ShadowActivity shadow = Shadows.shadowOf(main);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(imageFile()));
        type(editor, R.id.card_back_text, "A plant cell");
        editor.getView().findViewById(R.id.card_add).performClick();

        // card 3: audio recorded through the audio dialog on the back
        type(editor, R.id.card_front_text, "Heartbeat");
        page(editor).findViewById(R.id.card_back_audio_button).performClick();
        DialogFragment recorder = dialog(main, "AudioRecordDialogFragment");
        // Record, stop and save, in that order. The recording counts as attached once the back's
        // play container turns visible.
        recorder.getDialog().findViewById(R.id.button_record).performClick();
        recorder.getDialog().findViewById(R.id.button_stop).performClick();
        recorder.getDialog().findViewById(R.id.button_save).performClick();
        AppTestSupport.waitUntil("the recording on the card", () -> page(editor)
                .findViewById(R.id.card_back_play_audio_container).getVisibility() == View.VISIBLE);
        editor.getView().findViewById(R.id.card_add).performClick();

        // card 4: the recommended card dragged onto the empty card
        RecyclerView recommended = editor.getView().findViewById(R.id.recom_recycler_vw);
        AppTestSupport.waitUntil("recommended cards", () -> recommended.findViewHolderForAdapterPosition(0) != null);
        // Row 0's card view is the one dragged. Its front and back must become card 4.
        dragOntoEditor(editor, recommended.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recom_recyc_card));

        editor.getView().findViewById(R.id.card_done).performClick();
        SaveDeckDialogFragment save = (SaveDeckDialogFragment) dialog(main, "SaveDeckDialogFragment");
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Biology basics");
        // A new user has no folder to save into, so one is made through the interest picker first.
        chooseNewInterestFolder(main, save);
        // The save dialog is looked up again after the detour, and the title typed before it must
        // have survived.
        save = (SaveDeckDialogFragment) dialog(main, "SaveDeckDialogFragment");
        assertEquals("Biology basics", ((TextView) save.getDialog().findViewById(R.id.deckTitle)).getText().toString());
        save.getDialog().findViewById(R.id.saveButton).performClick();
        AppTestSupport.waitUntil("the deck page", () -> content(main) instanceof DeckPageFragment);

        int deckId = server.findDocumentId("Biology basics");
        // The deck page is opened with the saved deck's server id as its ID argument.
        assertEquals(deckId, content(main).getArguments().getInt("ID"));
        // Cards come back in the order they were added. Side 0 is the front chunk and side 1 is
        // the back chunk.
        List<CardDisplay> cards = Flashcards.findCards(PreferenceUtils.getToken(), String.valueOf(deckId));
        assertEquals(4, cards.size());
        assertEquals("Cell", text(cards.get(0), 0));
        assertEquals("The unit of life", text(cards.get(0), 1));
        assertEquals(ChunkBase.CHUNK_SUB_TYPE.IMAGE, side(cards.get(1), 0).getSubType());
        // The picked image was uploaded, so its URL sits under the stub server's media path.
        assertTrue(side(cards.get(1), 0).getUrl().startsWith(server.getBaseUrl() + "media/"));
        assertEquals("A plant cell", text(cards.get(1), 1));
        assertEquals("Heartbeat", text(cards.get(2), 0));
        assertEquals(ChunkBase.CHUNK_SUB_TYPE.AUDIO, side(cards.get(2), 1).getSubType());
        assertTrue(side(cards.get(2), 1).getUrl().endsWith(".m4a"));
        assertEquals("Cell wall", text(cards.get(3), 0));
        assertEquals("Rigid layer around a plant cell", text(cards.get(3), 1));
        // The only folder this account has is the interest joined in the picker's row 0.
        assertEquals(Collections.singletonList("SAT Prep"), server.folderNames("ada@example.com"));
    }

    @Test
    public void aRotationWhileRecordingKeepsTheRecordingGoing() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        ActivityController<SbMainActivity> screen = Robolectric.buildActivity(SbMainActivity.class).setup();
        DeckCreateFragment editor = openEditor(screen.get());
        AppTestSupport.grantRequestedPermissions(screen.get());
        page(editor).findViewById(R.id.card_back_audio_button).performClick();
        DialogFragment recorder = dialog(screen.get(), "AudioRecordDialogFragment");
        recorder.getDialog().findViewById(R.id.button_record).performClick();
        // The recorder is read from the dialog's private field before recreate(), so the same
        // object can be checked afterwards.
        MediaRecorder recording = ReflectionHelpers.getField(recorder, "mRecorder");
        // recreate() destroys and rebuilds the activity the way a rotation does. The dialog found
        // after it must still offer stop, and the old recorder must still be recording.
        screen.recreate();
        assertTrue(dialog(screen.get(), "AudioRecordDialogFragment").getDialog().findViewById(R.id.button_stop).isEnabled());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, Shadows.shadowOf(recording).getState());
    }

    @Test
    public void refusesAnEmptyCardAndDeletesTheDraftOfAnEmptyDeck() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckCreateFragment editor = openEditor(main);
        // The draft exists on the server as soon as the editor is open, so the count is 1 before
        // any card is added.
        AppTestSupport.waitUntil("the draft", () -> myDecks() == 1);
        ViewPager pager = editor.getView().findViewById(R.id.card_viewpager);

        // Adding from an empty card is refused, so there is still one card.
        editor.getView().findViewById(R.id.card_add).performClick();
        assertEquals(1, pager.getAdapter().getCount());
        type(editor, R.id.card_front_text, "Cell");
        // Two adds: the first makes card 2 and moves to it (item 1), and the second, from that
        // empty card, is refused, leaving 2.
        editor.getView().findViewById(R.id.card_add).performClick();
        editor.getView().findViewById(R.id.card_add).performClick();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Both cards are emptied, the current one first and then card 0. Done then finds no cards,
        // shows the no_cards toast, goes home and deletes the draft.
        type(editor, R.id.card_front_text, "");
        pager.setCurrentItem(0);
        type(editor, R.id.card_front_text, "");
        editor.getView().findViewById(R.id.card_done).performClick();
        AppTestSupport.waitUntil("the way back home", () -> content(main) instanceof RecentsFragment);
        assertEquals(main.getString(R.string.no_cards), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitUntil("the empty draft deleted", () -> myDecks() == 0);
    }

    @Test
    public void savingNeedsANameAndDiscardingOrLeavingLeavesNothingBehind() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckCreateFragment editor = openEditor(main);
        AppTestSupport.waitUntil("the draft", () -> myDecks() == 1);
        type(editor, R.id.card_front_text, "Cell");
        type(editor, R.id.card_back_text, "The unit of life");
        editor.getView().findViewById(R.id.card_done).performClick();
        android.app.Dialog save = dialog(main, "SaveDeckDialogFragment").getDialog();
        // Saving with an empty title keeps the dialog open and sets the title field's hint to
        // deck_name_required.
        save.findViewById(R.id.saveButton).performClick();
        assertTrue(save.isShowing());
        assertEquals(main.getString(R.string.deck_name_required), ((TextView) save.findViewById(R.id.deckTitle)).getHint());
        // Discard asks for confirmation, and the positive button removes the draft and returns
        // home.
        save.findViewById(R.id.discardButton).performClick();
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil("the way back home", () -> content(main) instanceof RecentsFragment);
        AppTestSupport.waitUntil("the deck deleted", () -> myDecks() == 0);

        DeckCreateFragment second = openEditor(main);
        AppTestSupport.waitUntil("the second draft", () -> myDecks() == 1);
        type(second, R.id.card_front_text, "Atom");
        // Back from an editor with content asks for the same confirmation, and again no deck is
        // left behind.
        main.onBackPressed();
        AppTestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitUntil("the way back home", () -> content(main) instanceof RecentsFragment);
        AppTestSupport.waitUntil("the deck deleted", () -> myDecks() == 0);
    }

    @Test
    public void tellsWhenTheServerCannotSaveTheDeck() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckCreateFragment editor = openEditor(main);
        AppTestSupport.waitUntil("the draft", () -> myDecks() == 1);
        type(editor, R.id.card_front_text, "Cell");
        // Stopping the server after the draft exists makes the save fail. The editor stays open
        // and a toast reports the failure.
        server.stop();
        editor.getView().findViewById(R.id.card_done).performClick();
        AppTestSupport.waitUntil("the failure told", () -> main.getString(R.string.unable_to_save_doc)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(content(main) instanceof DeckCreateFragment);
    }

    // ---------------------------------------------------------------- steps

    static DeckCreateFragment openEditor(SbMainActivity main) {
        // The create item is fired from the home screen's toolbar menu once it appears, and the
        // editor then takes over the content container.
        AppTestSupport.waitUntil("the home screen", () -> content(main) instanceof RecentsFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the create menu", () -> toolbar.getMenu().findItem(R.id.add_cards) != null);
        toolbar.getMenu().performIdentifierAction(R.id.add_cards, 0);
        AppTestSupport.waitUntil("the deck editor", () -> content(main) instanceof DeckCreateFragment);
        DeckCreateFragment editor = (DeckCreateFragment) content(main);
        // the editor makes its draft when it binds the document service
        AppTestSupport.waitUntil("the editor's draft", () -> ReflectionHelpers.getField(editor, "documentId") != null);
        return editor;
    }

    /** The save dialog has no folder for a new user: its picker adds an interest, then it comes back. */
    void chooseNewInterestFolder(SbMainActivity main, SaveDeckDialogFragment save) {
        // The folder row opens the folder picker, and its add-interest button leads to the
        // interests screen. Row 0 is joined, the server shows a folder, and next returns to the
        // save dialog.
        save.getDialog().findViewById(R.id.parentFolderRow).performClick();
        dialog(main, "FolderPickerDialogFragment").getDialog().findViewById(R.id.addInterest).performClick();
        AppTestSupport.waitUntil("the interests", () -> content(main) instanceof LoginOnboardInterestsFrag);
        RecyclerView interests = content(main).getView().findViewById(R.id.recyclelist);
        AppTestSupport.waitUntil("popular interests", () -> interests.findViewHolderForAdapterPosition(0) != null);
        interests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainHolder).performClick();
        AppTestSupport.waitUntil("the interest joined", () -> !server.folderNames("ada@example.com").isEmpty());
        content(main).getView().findViewById(R.id.next_to_classes).performClick();
        // The dialog is looked up by tag directly rather than through dialog(). It counts as back
        // once the chosen folder's title shows.
        AppTestSupport.waitUntil("the save dialog with the folder", () -> {
            DialogFragment again = (DialogFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("SaveDeckDialogFragment");
            return again != null && again.getDialog() != null
                    && again.getDialog().findViewById(R.id.parentFolderTitle).getVisibility() == View.VISIBLE;
        });
    }

    /** A drag from the recommended card, held over the top of the editor, released. */
    static void dragOntoEditor(DeckCreateFragment editor, View card) {
        // Touch down at y 300 and a move to y 100, both at x 10 and with the same down time, form
        // the gesture on the recommended card.
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
        View drawer = editor.getView().findViewById(R.id.recom_drwr);
        // The drag is delivered by hand: the start goes to both the drawer and the card at y 100,
        // a location at y 50 goes to the drawer, and the end at y 50 goes to the card. No
        // ACTION_DROP is sent.
        for (View target : new View[] {drawer, card}) {
            target.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, 100));
        }
        drawer.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION, 50));
        card.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, 50));
    }

    private static DragEvent drag(int action, float y) {
        // Every drag event is at x 10; only the action and y vary.
        return DragEventBuilder.newBuilder().setAction(action).setX(10).setY(y).build();
    }

    // ---------------------------------------------------------------- screen access

    static Fragment content(SbMainActivity main) {
        // The fragment in the main screen's content container, or null when none is there. Tests
        // compare its type to tell which page is shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    static DialogFragment dialog(SbMainActivity main, String tag) {
        // Waits until the tagged DialogFragment exists, has built its dialog and shows it, then
        // looks it up again to return it.
        AppTestSupport.waitUntil(tag, () -> {
            DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
            return d != null && d.getDialog() != null && d.getDialog().isShowing();
        });
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View page(DeckCreateFragment editor) {
        ViewPager pager = editor.getView().findViewById(R.id.card_viewpager);
        CardCreateAdapter adapter = (CardCreateAdapter) pager.getAdapter();
        // Card pages are tagged with their card object, so the current page is the view tagged
        // with the adapter's card at the pager's current index.
        return pager.findViewWithTag(adapter.getCardUserDisplayList().get(pager.getCurrentItem()));
    }

    static void type(DeckCreateFragment editor, int field, String text) {
        ((EditText) page(editor).findViewById(field)).setText(text);
    }

    // ---------------------------------------------------------------- data

    /** A published deck of the signed-in account, made with the app's own v2 calls. */
    static void publishDeck(String name, String... frontsAndBacks) {
        // Publishing is a second call: the draft's name is sent again, with isDraft false and
        // public privacy.
        String deckId = draftDeck(name, frontsAndBacks);
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("isDraft", false);
        body.put("privacy", "public");
        ApiV2RestClient.getApiV2Client().updateDeckOrDoc(deckId, body).toBlocking().first();
    }

    /** A draft deck of the signed-in account, as the answers screen makes one (v2 calls). */
    static String draftDeck(String name, String... frontsAndBacks) {
        Map<String, Object> body = new HashMap<>();
        body.put("folder", -1);
        body.put("name", name);
        // The create reply is cast to Double, cut to int and turned into the string id that the
        // other calls take. A reply of 12.0 gives 12 and then the string 12.
        String deckId = String.valueOf(((Double) ApiV2RestClient.getApiV2Client().createDocument(body)
                .toBlocking().first()).intValue());
        // Arguments come in front and back pairs, with one request per card. Cell wall with its
        // back runs the loop once, at i = 0. An odd count leaves a front without a back, and the
        // last index read fails.
        for (int i = 0; i < frontsAndBacks.length; i += 2) {
            List<AddCardWrapper> cards = new ArrayList<>();
            cards.add(new AddCardWrapper(new AddCard(new AddCardFront("TEXT", frontsAndBacks[i], 1),
                    new AddCardBack("TEXT", frontsAndBacks[i + 1], 2), "0", null, 1)));
            ApiV2RestClient.getApiV2Client().addCardsToDeck(deckId, cards).toBlocking().first();
        }
        return deckId;
    }

    /** The signed-in user's live decks, drafts included, as the app's v2 call lists them. */
    static int myDecks() {
        // One blocking list call, and its size is the account's document count, drafts included.
        return ApiV2RestClient.getApiV2Client().getDocuments().toBlocking().first().size();
    }

    static Uri imageFile() throws Exception {
        // A 40 by 30 ARGB bitmap is written as a PNG to a temp file, and the file's Uri is
        // returned for the gallery result. The stream is closed by try-with-resources.
        File file = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static CardChunk side(CardDisplay card, int side) {
        // Index 0 is the front and 1 is the back, as the assertions use them. The chunk is cast to
        // CardChunk.
        return (CardChunk) card.getChunks().get(side);
    }

    static String text(CardDisplay card, int side) {
        // Chunk text is HTML, so it is rendered to plain text and trimmed before comparison, and
        // markup or trailing whitespace does not break the assertions.
        return Html.fromHtml(side(card, side).getText()).toString().trim();
    }
}
