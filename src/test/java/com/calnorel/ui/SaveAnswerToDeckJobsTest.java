/*
 * Robolectric tests that save an answer card found through search into a deck, against a stub
 * server. setUp has one account publish the deck whose card gets searched for. It then signs up a
 * second account and gives it a Science folder and a Biology deck. Each test searches the answers,
 * taps the row's save button and starts the deck picker by hand from the intent the search screen
 * asked for. It picks or creates a deck in the picker, and returnResult passes the picker's result
 * back to the search screen. The checks read the snackbar and the deck's card sides on the server.
 * All the helpers work on the shared main field, so setUp must run first.
 */
package com.calnorel.ui;

import static com.calnorel.ui.DeckCreationJobsTest.content;
import static com.calnorel.ui.DeckEditingJobsTest.folderOf;
import static com.calnorel.ui.DeckEditingJobsTest.openDrawerItem;
import static com.calnorel.ui.DeckEditingJobsTest.sides;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.openapi.AddFolder;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.search.AnswersSearchResultRecycAdapter;
import com.calnorel.ui.search.SaveCardToDeckActivity;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.util.PreferenceUtils;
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

/** An answer card from search saved into one of the account's decks or a new deck, and undone. */
@RunWith(RobolectricTestRunner.class)
public class SaveAnswerToDeckJobsTest {

    private StubServer server;
    private SbMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.signUp("Rosalind", "Franklin", "rosalind@example.com", "secret12");
        // The card searched for later lives in this deck of another account, so the answer found
        // is not one of the saving account's own cards.
        DeckCreationJobsTest.publishDeck("Plant cells", "Cell wall", "Rigid layer around a plant cell");
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // the sign-up screens keep the account's id with its token
        PreferenceUtils.saveUserId(server.findUserId("ada@example.com"));
        // This folder is where the deck made in the new-deck test is expected to end up.
        AddFolder.addFolderForNode(PreferenceUtils.getToken(), "Science", new FolderKey(0));
        // This is the saving account's only deck, so the picker is expected to list exactly one.
        DeckCreationJobsTest.publishDeck("Biology", "Cell", "The unit of life");
        main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void savesAnAnswerIntoAnExistingDeckThenRemovesItAndUndoes() throws Exception {
        RecyclerView answers = searchAnswers("Cell wall");
        SaveCardToDeckActivity picker = openSaveToDeck(answers);
        RecyclerView decks = picker.findViewById(R.id.choose_deck_recycler_view);
        AppTestSupport.waitUntil("the account's decks", () -> decks.findViewHolderForAdapterPosition(0) != null);
        // Only the signed-in account's decks are listed; Plant cells belongs to the other account.
        assertEquals(1, decks.getAdapter().getItemCount());
        assertEquals("Biology", ((TextView) decks.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.deck_name)).getText().toString());
        decks.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The picker finishes on its own after the pick, and only then is its result handed back.
        returnResult(picker);

        int biology = server.findDocumentId("Biology");
        assertEquals("Saved to Biology", snackbarText());
        // The saved card is added after the deck's existing card, so the front sides read in that
        // order.
        assertEquals(Arrays.asList("Cell", "Cell wall"), sides(biology, 0));

        // The answer is now saved, so the same button takes it back out of the deck.
        saveButton(answers).performClick();
        AppTestSupport.waitUntil("the undo offer", () -> "Removed from Biology".equals(snackbarText()));
        assertEquals(Collections.singletonList("Cell"), sides(biology, 0));

        // The snackbar's action is the undo offered with the removal.
        snackbar().findViewById(R.id.snackbar_action).performClick();
        // The undo goes to the server without blocking, so the test polls; checked exceptions from
        // the lookup become an AssertionError.
        AppTestSupport.waitUntil("the card back in the deck", () -> {
            try {
                return sides(biology, 0).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Arrays.asList("Cell", "Cell wall"), sides(biology, 0));
        // The back side came back as well, in the same position as the front.
        assertEquals(Arrays.asList("The unit of life", "Rigid layer around a plant cell"), sides(biology, 1));

        // the card the undo put back is the one a second uncheck removes
        AppTestSupport.waitUntil("the answers redrawn", () -> !answers.isLayoutRequested());
        // Clicked only after the list has been laid out again, so the row's button belongs to the
        // redrawn view holder.
        saveButton(answers).performClick();
        AppTestSupport.waitUntil("the card removed again", () -> {
            try {
                return sides(biology, 0).size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void savesAnAnswerIntoANewDeck() throws Exception {
        RecyclerView answers = searchAnswers("Cell wall");
        SaveCardToDeckActivity picker = openSaveToDeck(answers);
        // The new-deck form is a dialog fragment in the picker, found by its tag.
        picker.findViewById(R.id.create_deck_button).performClick();
        AppTestSupport.waitUntil("the new deck dialog",
                () -> picker.getSupportFragmentManager().findFragmentByTag("SaveCardToDeckFragment") != null);
        DialogFragment create = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("SaveCardToDeckFragment");
        // The deck is saved only once the form is showing its parent folder.
        AppTestSupport.waitUntil("the folder chosen",
                () -> create.getDialog().findViewById(R.id.parentFolderTitle).isShown());
        ((EditText) create.getDialog().findViewById(R.id.deckTitle)).setText("Homework answers");
        create.getDialog().findViewById(R.id.saveButton).performClick();
        returnResult(picker);

        assertEquals("Saved to Homework answers", snackbarText());
        int deck = server.findDocumentId("Homework answers");
        assertEquals(Collections.singletonList("Cell wall"), sides(deck, 0));
        // The new deck went into the account's Science folder, which the form showed without the
        // test choosing it.
        assertEquals(Collections.singletonList("Science"), folderOf(deck));
        // Creating the deck this way leaves no draft behind on the server.
        assertTrue(com.calnorel.openapi.Documents.getDrafts(PreferenceUtils.getToken()).isEmpty());
    }

    // ---------------------------------------------------------------- steps

    /** The search screen from the drawer, the query typed into its search field, the answers list. */
    private RecyclerView searchAnswers(String query) {
        openDrawerItem(main, R.string.search_title, SearchFragment.class);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the search field", () -> toolbar.getMenu().findItem(R.id.search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
        // The answers list is found by the class of its adapter, not by an id.
        RecyclerView answers = find(content(main).getView(), AnswersSearchResultRecycAdapter.class);
        AppTestSupport.waitUntil("the answers", () -> answers.findViewHolderForAdapterPosition(0) != null);
        return answers;
    }

    private SaveCardToDeckActivity openSaveToDeck(RecyclerView answers) {
        saveButton(answers).performClick();
        // peek leaves the request recorded; returnResult later takes it with getNext to pair the
        // result with it.
        Intent intent = Shadows.shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(SaveCardToDeckActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started activity, so the picker is built here from the same
        // intent.
        return Robolectric.buildActivity(SaveCardToDeckActivity.class, intent).setup().get();
    }

    /** Hands what the finished picker set back to the search screen, as Android does. */
    private void returnResult(SaveCardToDeckActivity picker) {
        AppTestSupport.waitUntil("the picker finished", picker::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // receiveResult looks up the request by its intent, so it is given the one the search
        // screen started with.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Shadows.shadowOf(main).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        // The search screen answers the result with a snackbar, so its arrival marks the result as
        // handled.
        AppTestSupport.waitUntil("the snackbar", () -> snackbar() != null);
    }

    private static View saveButton(RecyclerView answers) {
        return answers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.search_save_to_deck);
    }

    private View snackbar() {
        // Snackbars are searched for only inside the content fragment's coordinator layout.
        View layout = content(main).getView().findViewById(R.id.coordinator_layout);
        return find(layout, Snackbar.SnackbarLayout.class);
    }

    private String snackbarText() {
        View bar = snackbar();
        // Null when no snackbar is showing, which lets the wait conditions poll this safely.
        return bar == null ? null : ((TextView) bar.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /** The first view under root that is of the class, or a RecyclerView with an adapter of it. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<?> type) {
        // A RecyclerView also matches when its adapter is of the class, for example a list whose
        // adapter is AnswersSearchResultRecycAdapter.
        if (type.isInstance(root) || (root instanceof RecyclerView && type.isInstance(((RecyclerView) root).getAdapter()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            // Depth first, with each group's children scanned from last to first, so when several
            // views match, the one added latest is returned.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view under root matches, which snackbar reports as no snackbar showing.
        return null;
    }
}
