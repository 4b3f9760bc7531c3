package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.cardcreate.CardCreateAdapter;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.cardcreate.SaveDeckDialogFragment;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.service.document.DocumentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DeckCreationJobsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.bindLocalService(DocumentService.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void e1CreatesADeckFromTheDrawerHome() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        AppTestSupport.waitUntil("the home screen", () -> content(main) instanceof RecentsFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the create menu", () -> toolbar.getMenu().findItem(R.id.add_cards) != null);
        toolbar.getMenu().performIdentifierAction(R.id.add_cards, 0);
        AppTestSupport.waitUntil("the deck editor", () -> content(main) instanceof DeckCreateFragment);
        DeckCreateFragment editor = (DeckCreateFragment) content(main);
        AppTestSupport.waitUntil("the draft", () -> server.findDocumentId("Untitled") > 0 || true);

        type(editor, R.id.card_front_text, "Cell");
        type(editor, R.id.card_back_text, "The unit of life");
        editor.getView().findViewById(R.id.card_add).performClick();
        type(editor, R.id.card_front_text, "Atom");
        type(editor, R.id.card_back_text, "The unit of matter");
        editor.getView().findViewById(R.id.card_done).performClick();
        AppTestSupport.waitUntil("the save dialog", () -> main.getSupportFragmentManager()
                .findFragmentByTag("SaveDeckDialogFragment") != null);
        SaveDeckDialogFragment save = (SaveDeckDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("SaveDeckDialogFragment");
        ((EditText) save.getDialog().findViewById(R.id.deckTitle)).setText("Biology basics");
        save.getDialog().findViewById(R.id.parentFolderRow).performClick();
        AppTestSupport.waitUntil("the folder picker", () -> main.getSupportFragmentManager()
                .findFragmentByTag("FolderPickerDialogFragment") != null);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("FolderPickerDialogFragment");
        picker.getDialog().findViewById(R.id.addInterest).performClick();
        AppTestSupport.waitUntil("the interests", () -> content(main) instanceof LoginOnboardInterestsFrag);
        RecyclerView interests = content(main).getView().findViewById(R.id.recyclelist);
        AppTestSupport.waitUntil("popular interests", () -> interests.findViewHolderForAdapterPosition(0) != null);
        interests.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainHolder).performClick();
        AppTestSupport.waitUntil("the interest registered", () -> !server.folderNames("ada@example.com").isEmpty());
        content(main).getView().findViewById(R.id.next_to_classes).performClick();
        AppTestSupport.waitUntil("the save dialog with the folder", () -> {
            SaveDeckDialogFragment again = (SaveDeckDialogFragment) main.getSupportFragmentManager()
                    .findFragmentByTag("SaveDeckDialogFragment");
            return again != null && again.getDialog() != null
                    && again.getDialog().findViewById(R.id.parentFolderTitle).getVisibility() == View.VISIBLE;
        });
        save = (SaveDeckDialogFragment) main.getSupportFragmentManager().findFragmentByTag("SaveDeckDialogFragment");
        System.out.println("TITLE " + ((EditText) save.getDialog().findViewById(R.id.deckTitle)).getText()
                + " FOLDER " + ((TextView) save.getDialog().findViewById(R.id.parentFolderTitle)).getText());
        save.getDialog().findViewById(R.id.saveButton).performClick();
        AppTestSupport.waitUntil("the deck page", () -> content(main) instanceof DeckPageFragment);
        int id = server.findDocumentId("Biology basics");
        System.out.println("DOC " + id + " " + server.cardFronts(id));
        AppTestSupport.waitUntil("x", () -> false);
    }

    private static Fragment content(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private static View page(DeckCreateFragment editor) {
        ViewPager pager = editor.getView().findViewById(R.id.card_viewpager);
        CardCreateAdapter adapter = (CardCreateAdapter) pager.getAdapter();
        return pager.findViewWithTag(adapter.getCardUserDisplayList().get(pager.getCurrentItem()));
    }

    private static void type(DeckCreateFragment editor, int field, String text) {
        ((EditText) page(editor).findViewById(field)).setText(text);
    }
}
