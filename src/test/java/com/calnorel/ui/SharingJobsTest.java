/*
 * Robolectric tests that run the main activity against a stub server and check the invite and
 * share flows. Each test signs up a user, seeds data through the openapi helpers, opens a screen
 * by tapping a row of the navigation drawer list, and then inspects the intents the activity
 * starts. Share apps are faked by registering ResolveInfo entries with the shadow package manager
 * for a plain-text ACTION_SEND. Screen changes are awaited by polling with waitUntil rather than
 * assumed to happen at once. The private helpers find drawer rows by item name, read the fragment
 * in the content container, and unwrap chooser intents.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import android.support.v7.widget.Toolbar;

import com.calnorel.R;
import android.view.View;
import android.widget.TextView;

import com.calnorel.openapi.AddClass;
import com.calnorel.service.document.DocumentService;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.pcp.PowerCreatorFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.openapi.Documents;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.network.ClassFragment;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.referral.InviteFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharingJobsTest {

    /**
     * Set before each test and stopped after it, so every test talks to a server of its own; the
     * expected links are built from its base URL and its user ids.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * With one share app installed, Invite must list exactly that app, and clicking it must start
     * ACTION_SEND aimed at that package, with text holding the referral link: base URL +
     * "s/referral/" + the user's server id.
     */
    @Test
    public void inviteSendsTheServersReferralLinkToTheChosenApp() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // The id is read back from the server rather than assumed, because the expected link is
        // built from it.
        int adaId = server.findUserId("ada@example.com");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Registered before Invite opens, so the package manager query made for the list can find
        // it.
        installShareApp(main, "com.example.chat", "Chat");

        tapDrawer(main, drawerPosition(main, R.string.invite_title));
        // Waiting for exactly one row also confirms that the list offers nothing but the
        // registered app.
        AppTestSupport.waitUntil("the share apps", () -> current(main) instanceof InviteFragment
                && ((ListView) main.findViewById(android.R.id.list)).getChildCount() == 1);
        ListView apps = main.findViewById(android.R.id.list);
        apps.performItemClick(apps.getChildAt(0), 0, 0);

        // The start may come after background work, so the test polls with peek and then consumes
        // the intent with getNextStartedActivity.
        AppTestSupport.waitUntil("the share intent", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent sent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the assertion message makes a failure show the whole invite text.
        assertTrue(text, text.contains(server.getBaseUrl() + "s/referral/" + adaId));
    }

    /**
     * With two apps installed, Texts comes first at the start; after Chat is chosen and Invite is
     * reopened, Chat must come first. The text sent must be the indirect invite wording around a
     * link that ends in &source=other.
     */
    @Test
    public void inviteTextFollowsTheAppAndTheLastUsedAppComesFirst() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        installShareApp(main, "com.example.chat", "Chat");
        installShareApp(main, "com.example.texts", "Texts");
        ListView apps = openInvite(main, 2);
        assertEquals("Texts", appLabel(apps, 0));

        apps.performItemClick(apps.getChildAt(1), 1, 0);
        AppTestSupport.waitUntil("the share intent", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        String text = Shadows.shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The link is taken from the base URL to the end of the text, so this assumes the link
        // closes the message.
        String link = text.substring(text.indexOf(server.getBaseUrl()));
        assertTrue(link, link.endsWith("&source=other"));
        // Rebuilding the whole message from the resource with the extracted link checks the
        // wording around it, not only the link.
        assertEquals(main.getString(R.string.invite_text_indirect, link), text);

        // A fresh openInvite waits for both rows again before the first label is read.
        assertEquals("Chat", appLabel(openInvite(main, 2), 0));
    }

    /**
     * Adds a class on the server, opens it from the drawer and presses the toolbar's share item;
     * the chooser must offer a link of the form base URL + "s/inviteclassmate/" + class id +
     * "?ref=" + user id + "&source=other".
     */
    @Test
    public void shareClassBuildsTheServersLinkAndOpensTheChooser() throws Exception {
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AddClass.addClass(ada, "101", new FamilyKey(1), new GroupKey(1));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // drawerPosition gives -1 until the drawer has loaded the class row, so the wait ends once
        // the row exists.
        AppTestSupport.waitUntil("the class in the drawer", () -> drawerPosition(main, "101") >= 0);
        tapDrawer(main, drawerPosition(main, "101"));
        AppTestSupport.waitUntil("the class", () -> current(main) instanceof ClassFragment);
        // The class id comes from the fragment's own arguments, so the expected link uses the id
        // the screen was given.
        String classId = current(main).getArguments().getString("CLASS_ID");

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The menu item is polled for because the toolbar menu can be filled in after the fragment
        // shows.
        AppTestSupport.waitUntil("the class menu", () -> toolbar.getMenu().findItem(R.id.share_class) != null);
        toolbar.getMenu().performIdentifierAction(R.id.share_class, 0);
        Intent share = chooserTarget(main);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                server.getBaseUrl() + "s/inviteclassmate/" + classId + "?ref=" + server.findUserId("ada@example.com") + "&source=other"));
    }

    /**
     * Shares a deck the user owns: the link must start with base URL + "s/deck/" + deck id + "?".
     * A second press after the token is replaced must show the connect error and start nothing.
     */
    @Test
    public void shareDeckBuildsTheServersLinkAndOpensTheChooser() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deckId = AppTestSupport.makeDeck("Cells", "cell", "unit of life");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        DeckPageFragment page = AppTestSupport.openOwnDeck(main, "Cells");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the deck menu", () -> toolbar.getMenu().findItem(R.id.action_overflow) != null
                && toolbar.getMenu().findItem(R.id.action_overflow).isVisible());
        // Opening the overflow shows the deck details header; waiting for the author's name there
        // means the details have loaded before share is pressed.
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        View header = page.getView().findViewById(R.id.header_deck_overflow);
        AppTestSupport.waitUntil("the deck's details", () -> AppTestSupport.texts(header).contains("Ada Lovelace"));

        page.getView().findViewById(R.id.btn_share).performClick();
        Intent share = chooserTarget(main);
        // Only the path and the start of the query string are checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.getBaseUrl() + "s/deck/" + deckId + "?"));

        // a refused link (the session ran out) opens nothing and says so
        PreferenceUtils.saveToken("expired");
        page.getView().findViewById(R.id.btn_share).performClick();
        AppTestSupport.waitUntil("the error", () -> main.getString(R.string.error_connect_sb).equals(ShadowToast.getTextOfLatestToast()));
        // chooserTarget has already consumed the first chooser, so a null here means the second
        // press started no activity.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /**
     * Creates a document and marks its edit complete so that Unfiled lists it, then opens it from
     * that list and shares it; the link must start with base URL + "s/document/" + file id + "?".
     */
    @Test
    public void shareFileBuildsTheServersLinkAndOpensTheChooser() throws Exception {
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int fileId = Documents.addDocument(ada, "FILE", "Lab notes", null).getId();
        Documents.documentEditComplete(ada, String.valueOf(fileId));
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        tapDrawer(main, drawerPosition(main, R.string.unfiled));
        AppTestSupport.waitUntil("the file row", () -> current(main) instanceof UnfiledFragment
                && ((UnfiledFragment) current(main)).getListView().getChildCount() == 1);
        ListView files = ((UnfiledFragment) current(main)).getListView();
        files.performItemClick(files.getChildAt(0), 0, 0);
        AppTestSupport.waitUntil("the file", () -> current(main) instanceof FileViewFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the file menu", () -> toolbar.getMenu().findItem(R.id.action_overflow) != null
                && toolbar.getMenu().findItem(R.id.action_overflow).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        // The author's name in author_tv shows the file's details have loaded before share is
        // pressed.
        AppTestSupport.waitUntil("the file's details", () -> "Ada Lovelace".equals(((TextView) current(main).getView()
                .findViewById(R.id.author_tv)).getText().toString()));

        current(main).getView().findViewById(R.id.btn_share).performClick();
        Intent share = chooserTarget(main);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.getBaseUrl() + "s/document/" + fileId + "?"));
    }

    /**
     * The creator programme screen must open the creator_url page with ACTION_VIEW from its
     * read-more button, and open the deck editor from the button whose text is pcp_btn1_txt.
     */
    @Test
    public void creatorProgrammeLeadsToTheDeckEditorAndTheLearnMorePage() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        tapDrawer(main, drawerPosition(main, R.string.powercreator_pgrm));
        AppTestSupport.waitUntil("the programme", () -> current(main) instanceof PowerCreatorFragment
                && current(main).getView() != null);

        main.findViewById(R.id.readMoreBtn).performClick();
        Intent page = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(main.getString(R.string.creator_url), page.getDataString());

        // the editor binds the app's document service, which Robolectric leaves unbound
        Intent bind = new Intent(main, DocumentService.class);
        // Binds the intent's component to the binder of a freshly created DocumentService, so a
        // bindService call for that intent is answered.
        Shadows.shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.buildService(DocumentService.class).create().get().onBind(bind));
        ArrayList<View> make = new ArrayList<>();
        // Finds the button by its shown text; the first match is clicked.
        current(main).getView().findViewsWithText(make, main.getString(R.string.pcp_btn1_txt), View.FIND_VIEWS_WITH_TEXT);
        make.get(0).performClick();
        AppTestSupport.waitUntil("the deck editor", () -> current(main) instanceof DeckCreateFragment);
    }

    /** Waits for the share chooser and returns the intent it offers. */
    private static Intent chooserTarget(SbMainActivity main) {
        AppTestSupport.waitUntil("the chooser", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        // The chooser must wrap an ACTION_SEND in EXTRA_INTENT; the inner intent is what the tests
        // check.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share;
    }

    /** Opens Invite from the drawer and waits for its rows of share apps. */
    private static ListView openInvite(SbMainActivity main, int rows) {
        tapDrawer(main, drawerPosition(main, R.string.invite_title));
        AppTestSupport.waitUntil("the share apps", () -> current(main) instanceof InviteFragment
                && current(main).getView() != null
                && ((ListView) current(main).getView().findViewById(android.R.id.list)).getChildCount() == rows);
        return current(main).getView().findViewById(android.R.id.list);
    }

    /**
     * Reads text1 of a row view; rows are child views of the list, so only rows that are laid out
     * can be read.
     */
    private static String appLabel(ListView apps, int row) {
        return ((TextView) apps.getChildAt(row).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Builds a ResolveInfo whose activity is packageName + ".ShareActivity" and whose label is the
     * given text, so the invite list can show and start it.
     */
    private static void installShareApp(SbMainActivity main, String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        // The match is registered for ACTION_SEND of type text/plain; a query for any other action
        // or type will not find this app.
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    /**
     * Passes a null view and the position as both position and id; the drawer is the activity's
     * R.id.list.
     */
    private static void tapDrawer(SbMainActivity main, int position) {
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, position, position);
    }

    /**
     * Resolves the string resource, then looks the row up by that text.
     */
    private static int drawerPosition(SbMainActivity main, int titleId) {
        return drawerPosition(main, main.getString(titleId));
    }

    /** The drawer row named name, or -1. */
    private static int drawerPosition(SbMainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.list);
        // Names are compared exactly and the first match wins; each pass reads the adapter as it
        // is now, which lets callers poll until a row appears.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (name.equals(((NavDrawerListItem) drawer.getAdapter().getItem(i)).getItemName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The fragment currently in the content container; null before any has been added, which the
     * polling lambdas rely on checking through instanceof.
     */
    private static Fragment current(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }
}
