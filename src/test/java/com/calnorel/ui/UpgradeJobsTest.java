/*
 * Runs the paid flows end to end under Robolectric: the upgrade and pro pricing screens, buying
 * one study guide, an unpaid account's preview limits, downloading another account's file,
 * purchase-registration failures, a server that refuses the app's version, and the kill switch
 * page. PaidStore decides whether a store purchase is cancelled, paid, or paid for another
 * account. It is reset after each test, and before any payEvery call the first purchase in a test
 * is cancelled. Server-side effects are read back through Users.findUserBillingDetail with the
 * sign-up token. Screens another screen starts are rebuilt from the intent that waitForStart
 * captured, because Robolectric records started activities instead of launching them.
 */
package com.calnorel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.billing.util.PaidStore;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Users;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.deckpage.StudyOptionsInfoDialogFragment;
import com.calnorel.ui.deckpage.StudyStatsDialogFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.flipper.FlipperActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.profile.ProfileFragment;
import com.calnorel.ui.studyguides.StudyGuideInterstitialFragment;
import com.calnorel.ui.upgrade.KillSwitchActivity;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialPricingFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.UserUtils;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumRecord;
import com.sb.data.client.user.billing.UserBillingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

/** The upgrade screens, a study guide's purchase and the kill switch. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {

    /**
     * This name is both the result the search helper taps and the key for server.findDocumentId.
     */
    private static final String GUIDE = "Solar System Study Guide";

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() {
        // Resetting PaidStore keeps a payEveryPurchase or payEveryPurchaseFor call in one test
        // from changing how purchases behave in the next.
        PaidStore.reset();
        server.stop();
    }

    @Test
    public void upgradeShowsTheServersPricesAndOnlyAPaidStoreMakesTheAccountPro() throws Exception {
        // The returned token is what the billing lookups below use to read this account from the
        // server.
        String token = AppTestSupport.signUp("Una", "Paid", "una@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openGuide(main);
        AppTestSupport.click(main, R.id.button_buy);
        Intent intent = AppTestSupport.waitForStart(main, UpgradeInterstitialActivity.class);
        // This builds the real interstitial from the intent the buy button produced, so its
        // SOURCE_TYPE and other extras carry through.
        UpgradeInterstitialActivity upgrade = Robolectric.buildActivity(UpgradeInterstitialActivity.class, intent)
                .setup().get();
        // The info button reveals the pricing. The prices fill in only after the store answers, so
        // the test waits for the month price.
        AppTestSupport.click(upgrade, R.id.interstitial_info_button);
        AppTestSupport.waitUntil("the store's prices", () -> text(upgrade, R.id.month_price_text).length() > 0);
        assertEquals("$5/mo", text(upgrade, R.id.annual_price_text));
        assertEquals("$6.67/mo", text(upgrade, R.id.semester_price_text));
        assertEquals("$4.99", text(upgrade, R.id.month_price_text));

        // The store stand-in cancels: the screen stays and the account stays unpaid.
        AppTestSupport.click(upgrade, R.id.interstitial_pricing_annual);
        // The cancelled purchase leaves the screen open and the account unpaid, both on the server
        // and in the locally saved level.
        AppTestSupport.idle();
        assertFalse(upgrade.isFinishing());
        assertFalse(Users.findUserBillingDetail(token).isPremium());
        assertFalse(PreferenceUtils.isPremium());

        // From here on, every purchase is paid, so the same annual click completes.
        PaidStore.payEveryPurchase();
        AppTestSupport.click(upgrade, R.id.interstitial_pricing_annual);
        AppTestSupport.waitUntil("the purchase registered", upgrade::isFinishing);
        // The year purchase finishes the screen with its own result code and makes the account
        // GOLD with a 12-month period.
        assertEquals(UpgradeInterstitialPricingFragment.RESULT_YEAR_PURCHASED, Shadows.shadowOf(upgrade).getResultCode());
        UserBillingInfo billing = Users.findUserBillingDetail(token);
        assertTrue(billing.isPremium());
        assertEquals(PremiumLevel.GOLD, billing.getPremiumLevel());
        assertEquals(12, billing.getLastPurchaseTimePeriod());

        // The account type row in Profile now starts with the pro subscription text.
        assertTrue(accountType(main).get(1).startsWith(main.getString(R.string.calnorel_pro_subs)));
        Shadows.shadowOf(main).clickMenuItem(R.id.upgrade_account);
        // The toolbar's upgrade item tags its interstitial with the account_page source.
        assertEquals("account_page", AppTestSupport.waitForStart(main, UpgradeInterstitialActivity.class)
                .getStringExtra("SOURCE_TYPE"));
    }

    @Test
    public void aStudyGuideIsSoldAloneAndOnlyAPaidStoreUnlocksIt() throws Exception {
        String token = AppTestSupport.signUp("Una", "Paid", "una@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // The deck fragment is kept so the test can later check that this same instance returns to
        // the screen.
        DeckPageFragment deck = openGuide(main);
        AppTestSupport.click(main, R.id.button_preview);
        // Tapping why_cant in the study options dialog opens an info dialog tagged with its
        // class's simple name. That dialog's upgrade button shows the guide interstitial in the
        // content area.
        dialog(main, "studyOptionsDialog").findViewById(R.id.why_cant).performClick();
        AppTestSupport.idle();
        dialog(main, StudyOptionsInfoDialogFragment.class.getSimpleName()).findViewById(R.id.button_upgrade).performClick();
        // The price view may not exist yet, so the condition checks that it is present before
        // reading its text.
        AppTestSupport.waitUntil("the guide's store price", () -> main.findViewById(R.id.tv_single_guide_price) != null
                && text(main, R.id.tv_single_guide_price).startsWith("$"));
        assertTrue(AppTestSupport.contentFragment(main) instanceof StudyGuideInterstitialFragment);
        assertEquals("$2.99", text(main, R.id.tv_single_guide_price));
        assertEquals("59.99", text(main, R.id.text_sb_pro_annual_price));

        // The cancellation toast is the no_purchase string followed directly by the store's result
        // text.
        String cancelled = main.getString(R.string.no_purchase) + "IabResult: User canceled.";
        AppTestSupport.click(main, R.id.button_single_guide2);
        AppTestSupport.waitUntil("the cancelled purchase", () -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Users.findUserBillingDetail(token).getReceipts().isEmpty());

        PaidStore.payEveryPurchase();
        AppTestSupport.click(main, R.id.button_single_guide2);
        // After payment the content goes back to the same deck fragment, and the flipper button
        // shows the deck is unlocked.
        AppTestSupport.waitUntil("the guide's deck unlocked", () -> AppTestSupport.contentFragment(main) == deck
                && main.findViewById(R.id.flipperButton) != null);
        assertEquals(main.getString(R.string.study_guide_purchased), ShadowToast.getTextOfLatestToast());
        int guide = server.findDocumentId(GUIDE);
        assertTrue(UserUtils.isDocumentPurchased(guide));
        PremiumRecord receipt = Users.findUserBillingDetail(token).getReceipts().get(0);
        assertEquals(guide, receipt.getPremiumDocument().getId().intValue());
        // compareTo is used so that an amount with a different scale, such as 2.990, still matches
        // 2.99.
        assertEquals(0, new BigDecimal("2.99").compareTo(receipt.getAmount()));
        // Buying one guide records a receipt for that document but does not make the account
        // premium.
        assertFalse(Users.findUserBillingDetail(token).isPremium());
    }

    @Test
    public void aGuidesPreviewStudiesFiveCardsAndItsStatsOfferProPricing() throws Exception {
        String token = AppTestSupport.signUp("Una", "Paid", "una@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        openGuide(main);
        AppTestSupport.click(main, R.id.button_preview);
        // Study starts FlipperActivity, which is rebuilt here so its session can be inspected.
        dialog(main, "studyOptionsDialog").findViewById(R.id.studyButton).performClick();
        Intent study = AppTestSupport.waitForStart(main, FlipperActivity.class);
        FlipperActivity flipper = Robolectric.buildActivity(FlipperActivity.class, study).setup().get();
        // The preview's scoring session holds five cards.
        assertEquals(5, ScoringSession.getActiveSession().getCardOrder().size());
        for (int i = 0; i < 5; i++) {
            answer(flipper);
        }
        assertTrue(flipper.isFinishing());
        // The flipper's result is fed back to the main activity, which then shows the stats
        // dialog.
        Shadows.shadowOf(main).receiveResult(study, Shadows.shadowOf(flipper).getResultCode(),
                Shadows.shadowOf(flipper).getResultIntent());
        View stats = dialog(main, StudyStatsDialogFragment.class.getSimpleName());
        assertTrue(AppTestSupport.texts(stats).contains(main.getString(R.string.score_studied_cnt_of, 5, 5)));
        // The stats dialog's buy button leads to the pro pricing activity, not the interstitial.
        stats.findViewById(R.id.button_buy).performClick();
        Intent pricing = AppTestSupport.waitForStart(main, ProPricingActivity.class);
        ProPricingActivity pro = Robolectric.buildActivity(ProPricingActivity.class, pricing).setup().get();
        AppTestSupport.waitUntil("the store's prices", () -> text(pro, R.id.button_sb_pro_month).startsWith("$"));
        assertEquals("$59.99 for one year", text(pro, R.id.text_sb_pro_annual_monthly_price));
        assertEquals("$5/mo", text(pro, R.id.button_sb_pro_annual));
        assertEquals("$39.99 for one semester", text(pro, R.id.text_sb_pro_semester_monthly_price));
        assertEquals("$4.99", text(pro, R.id.button_sb_pro_month));

        // The first month purchase is cancelled, so the pricing screen stays open and the account
        // is still unpaid.
        AppTestSupport.click(pro, R.id.button_sb_pro_month);
        AppTestSupport.idle();
        assertFalse(pro.isFinishing());
        assertFalse(Users.findUserBillingDetail(token).isPremium());

        PaidStore.payEveryPurchase();
        AppTestSupport.click(pro, R.id.button_sb_pro_month);
        AppTestSupport.waitUntil("the purchase registered", pro::isFinishing);
        // Paying for the month gives a SILVER level with a one-month period, unlike the annual
        // GOLD.
        assertEquals(ProPricingActivity.RESULT_MONTH_PURCHASED, Shadows.shadowOf(pro).getResultCode());
        UserBillingInfo billing = Users.findUserBillingDetail(token);
        assertEquals(PremiumLevel.SILVER, billing.getPremiumLevel());
        assertEquals(1, billing.getLastPurchaseTimePeriod());
    }

    @Test
    public void anUnpaidAccountSeesOnlyAPreviewOfTheGuideAndItsLockedPartsOfferPro() {
        AppTestSupport.signUp("Una", "Paid", "una@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        ListView cards = openGuide(main).getListView();
        // The test waits until the list adapter holds 8 rows before clicking by row position.
        AppTestSupport.waitUntil("the six cards", () -> cards.getAdapter().getCount() == 8);
        // Row 7 is locked. Clicking it starts the interstitial with the blurred_card source.
        Shadows.shadowOf(cards).performItemClick(7);
        assertEquals("blurred_card", AppTestSupport.waitForStart(main, UpgradeInterstitialActivity.class)
                .getStringExtra("SOURCE_TYPE"));

        // Row 2 opens the study options dialog, where why_cant is visible for an unpaid account.
        Shadows.shadowOf(cards).performItemClick(2);
        View options = dialog(main, "studyOptionsDialog");
        assertEquals(View.VISIBLE, options.findViewById(R.id.why_cant).getVisibility());
        options.findViewById(R.id.button10Cards).performClick();
        Intent upgrade = AppTestSupport.waitForStart(main, UpgradeInterstitialActivity.class);
        // The 10-card study option is locked, and its source carries the guide's document id after
        // a semicolon.
        assertEquals("pre_study_preview;" + server.findDocumentId(GUIDE), upgrade.getStringExtra("SOURCE_TYPE"));
    }

    @Test
    public void anUnpaidAccountDownloadsAnotherAccountsFileOnlyAfterUpgrading() throws Exception {
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        // Ada's file is created and completed through the API, so it can be found by search before
        // Una signs up and the activity is built.
        int file = Documents.addDocument(ada, "FILE", "Lab notes", null).getId();
        Documents.documentEditComplete(ada, String.valueOf(file));
        AppTestSupport.signUp("Una", "Paid", "una@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // The query is lower case, but the result is matched by the exact display name in the
        // row's texts.
        openFoundDocument(main, "lab notes", "Lab notes");
        AppTestSupport.waitUntil("the file", () -> AppTestSupport.contentFragment(main) instanceof FileViewFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the file menu", () -> toolbar.getMenu().findItem(R.id.action_overflow) != null
                && toolbar.getMenu().findItem(R.id.action_overflow).isVisible());
        // Running the overflow action opens the file's details, which include the download
        // buttons.
        toolbar.getMenu().performIdentifierAction(R.id.action_overflow, 0);
        View page = AppTestSupport.contentFragment(main).getView();
        AppTestSupport.waitUntil("the file's details", () -> page.findViewById(R.id.btn_downloadpro).isShown());
        // The plain download button is hidden, and only the pro download is offered.
        assertEquals(View.GONE, page.findViewById(R.id.btn_download).getVisibility());
        page.findViewById(R.id.btn_downloadpro).performClick();
        // The pro download opens the pricing activity with the file's id as the preview source.
        assertEquals("pre_study_preview;" + file, AppTestSupport.waitForStart(main, ProPricingActivity.class)
                .getStringExtra("SOURCE_TYPE"));
    }

    @Test
    public void aPurchaseForAnotherAccountIsRefusedAndOneTheServerMissesIsKeptForARetry() throws Exception {
        String token = AppTestSupport.signUp("Una", "Paid", "una@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // The main activity is idled before the interstitial is built by hand with a
        // view_limit_locked source.
        AppTestSupport.idle();
        Intent intent = new Intent(main, UpgradeInterstitialActivity.class).putExtra("SOURCE_TYPE", "view_limit_locked;1");
        UpgradeInterstitialActivity upgrade = Robolectric.buildActivity(UpgradeInterstitialActivity.class, intent)
                .setup().get();
        AppTestSupport.click(upgrade, R.id.interstitial_info_button);
        AppTestSupport.waitUntil("the store's prices", () -> text(upgrade, R.id.annual_price_text).length() > 0);

        // The store pays, but for a different account, so the app shows the purchase-auth error
        // and records no receipt.
        PaidStore.payEveryPurchaseFor("another account");
        AppTestSupport.click(upgrade, R.id.interstitial_pricing_annual);
        AppTestSupport.idle();
        assertEquals(upgrade.getString(R.string.error_purchase_auth), ShadowToast.getTextOfLatestToast());
        assertTrue(Users.findUserBillingDetail(token).getReceipts().isEmpty());

        PaidStore.payEveryPurchase();
        // The purchase is paid but the server is down, so registering it fails and the retry toast
        // shows.
        server.stop();
        AppTestSupport.click(upgrade, R.id.interstitial_pricing_annual);
        String retry = upgrade.getString(R.string.error_pro_retry_registering);
        AppTestSupport.waitUntil("the failed registration", () -> retry.equals(ShadowToast.getTextOfLatestToast()));
        // The unregistered purchase is kept in default shared preferences: product id, product
        // name, the receipt JSON and its signature.
        SharedPreferences kept = PreferenceManager.getDefaultSharedPreferences(upgrade);
        assertEquals("12", kept.getString("PRODUCT_ID", null));
        assertEquals("GOLD", kept.getString("PRODUCT_NAME", null));
        assertTrue(kept.getString("PRODUCT_RECEIPT", "").contains("\"productId\":\"gold.yearly\""));
        assertEquals("signature-gold.yearly", kept.getString("PRODUCT_SIG", null));
        // Until registration succeeds, the local premium flag stays false and the screen stays
        // open.
        assertFalse(PreferenceUtils.isPremium());
        assertFalse(upgrade.isFinishing());
    }

    /** When the server refuses the app's version, the error dialog's OK opens the store. */
    @Test
    public void anAppOlderThanTheServerAllowsIsSentToTheStore() throws Exception {
        // The default server is replaced with one started with other arguments. Its base URL is
        // saved so the app's requests go to the new instance.
        server.stop();
        server = StubServer.start(0, "5.64");
        PreferenceUtils.saveApiServer(server.getBaseUrl());
        AppTestSupport.signUp("Otto", "Old", "otto@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Drawer item 3 triggers a request that the server refuses, which brings up the
        // ErrorDialogFragment.
        Shadows.shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(3);
        AppTestSupport.waitUntil("the error dialog", () -> main.getSupportFragmentManager()
                .findFragmentByTag("ErrorDialogFragment") != null);
        android.app.AlertDialog error = (android.app.AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("ErrorDialogFragment")).getDialog();
        error.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The store intent is started from the application context, so it is read from the
        // application's shadow rather than the activity's.
        assertEquals("market://details?id=com.calnorel", Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getDataString());
    }

    @Test
    public void theKillSwitchShowsTheStoredPageAndItsButtonOpensTheStore() throws Exception {
        String page = server.getBaseUrl() + "upgrade.html";
        // The kill switch reads its page URL, whether it can be closed, and the store package from
        // default shared preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("KILL_SWITCH_UPGRADE_URL", page).putBoolean("KILL_SWITCH_CLOSEABLE", true)
                .putString("KILL_SWITCH_APP_PACKAGE_NAME", "com.calnorel").apply();
        KillSwitchActivity killSwitch = Robolectric.buildActivity(KillSwitchActivity.class).setup().get();
        AppTestSupport.idle();
        WebView web = killSwitch.findViewById(R.id.killswitch_webView);
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());
        // KILL_SWITCH_CLOSEABLE set to true makes the close row visible.
        assertEquals(View.VISIBLE, killSwitch.findViewById(R.id.killswitch_close_ll).getVisibility());

        clickPageButton(web);
        // The page's button opens the store for the saved package and finishes the kill switch.
        assertEquals("market://details?id=com.calnorel", Shadows.shadowOf(killSwitch).getNextStartedActivity().getDataString());
        assertTrue(killSwitch.isFinishing());
    }

    @Test
    public void aKillSwitchWithoutItsSettingsSaysSoAndCannotBeClosedOrLeftForTheStore() throws Exception {
        KillSwitchActivity killSwitch = Robolectric.buildActivity(KillSwitchActivity.class).setup().get();
        AppTestSupport.idle();
        // With no settings, the activity shows the server error toast, loads no page and hides the
        // close row.
        assertEquals(killSwitch.getString(R.string.error_server_try_again), ShadowToast.getTextOfLatestToast());
        WebView web = killSwitch.findViewById(R.id.killswitch_webView);
        assertNull(Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, killSwitch.findViewById(R.id.killswitch_close_ll).getVisibility());

        // The toast is reset so the next assertion can only pass on a toast the page button
        // raises.
        ShadowToast.reset();
        clickPageButton(web);
        assertEquals(killSwitch.getString(R.string.error_server_try_again), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(killSwitch).getNextStartedActivity());
        // Without settings, the button only repeats the toast: it starts nothing and does not
        // finish.
        assertFalse(killSwitch.isFinishing());
    }

    // ---------------------------------------------------------------- the screens on the way

    /** Finds the study guide with the drawer's search (decks tab) and opens its deck page. */
    private static DeckPageFragment openGuide(SbMainActivity main) {
        // The deck page counts as open only once its preview button exists, because the tests
        // click it right away.
        openFoundDocument(main, "study guide", GUIDE);
        AppTestSupport.waitUntil("the guide's deck page", () -> AppTestSupport.contentFragment(main) instanceof DeckPageFragment
                && main.findViewById(R.id.button_preview) != null);
        return (DeckPageFragment) AppTestSupport.contentFragment(main);
    }

    /** Searches the drawer's search (decks tab) for the query and taps the result with the name. */
    private static void openFoundDocument(SbMainActivity main, String query, String name) {
        ListView drawer = main.findViewById(R.id.list);
        // The drawer is ready once it has more than one item. Item 1 then opens the search screen
        // with its toolbar search field.
        AppTestSupport.waitUntil("the drawer", () -> drawer.getAdapter().getCount() > 1);
        Shadows.shadowOf(drawer).performItemClick(1);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        AppTestSupport.waitUntil("the search field", () -> toolbar.getMenu().findItem(R.id.search) != null);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // The tab at index 1 is the decks tab, and the test waits until the pager has switched to
        // it before querying.
        tabs.getChildAt(1).performClick();
        ViewPager pager = main.findViewById(R.id.pager);
        AppTestSupport.waitUntil("the decks tab", () -> pager.getCurrentItem() == 1);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, true);
        // setQuery with submit true runs the search. The result row is found again for the click
        // because the wait only checks for it.
        AppTestSupport.waitUntil(name + " in the results", () -> resultRow(pager, name) != null);
        resultRow(pager, name).performClick();
    }

    /**
     * The pager can keep several pages, so each page's recycleview is scanned. The first row whose
     * texts contain the name is returned, or null.
     */
    private static View resultRow(ViewPager pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.recycleview);
            for (int j = 0; list != null && j < list.getChildCount(); j++) {
                if (AppTestSupport.texts(list.getChildAt(j)).contains(name)) {
                    return list.getChildAt(j);
                }
            }
        }
        return null;
    }

    /** Opens the drawer's Profile item and returns the texts of its account type row. */
    private static List<String> accountType(SbMainActivity main) {
        // Drawer item 6 is Profile. A one-element array holds the list found inside the lambda,
        // because lambdas can capture only effectively final locals.
        Shadows.shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(6);
        ListView[] list = new ListView[1];
        String key = main.getString(R.string.key_profile_account_type);
        AppTestSupport.waitUntil("the profile", () -> {
            Fragment shown = AppTestSupport.contentFragment(main);
            list[0] = shown instanceof ProfileFragment && shown.getView() != null
                    && shown.getView().findViewById(R.id.listContainer).getVisibility() == View.VISIBLE
                    ? (ListView) shown.getView().findViewById(android.R.id.list) : null;
            return list[0] != null;
        });
        // The row is found by its preference key, not by position. It is rendered again with
        // getView so its texts can be read.
        for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list[0].getAdapter().getItem(i)).getKey())) {
                return AppTestSupport.texts(list[0].getAdapter().getView(i, null, list[0]));
            }
        }
        throw new AssertionError("no account type row");
    }

    /** Flips the shown card and marks it right. */
    private static void answer(FlipperActivity flipper) {
        View flip = flipper.findViewById(R.id.flip_card_button);
        long now = SystemClock.uptimeMillis();
        // The flip button is driven by raw touch events at (0, 0) rather than by performClick.
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        flipper.findViewById(R.id.thumbs_up_button).performClick();
        // Advancing the main looper by 500 ms runs the delayed work posted by the answer before
        // the next card is answered.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** What the kill switch page's button calls through the page's script interface. */
    private static void clickPageButton(WebView web) throws Exception {
        // The page's script object is registered as JsInterface. Its method is looked up on the
        // runtime class and made accessible, so it is called as the page would call it.
        Object js = Shadows.shadowOf(web).getJavascriptInterface("JsInterface");
        Method click = js.getClass().getDeclaredMethod("onClickJavascriptButton");
        click.setAccessible(true);
        click.invoke(js);
        AppTestSupport.idle();
    }

    private static View dialog(SbMainActivity main, String tag) {
        AppTestSupport.waitUntil(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // This returns the dialog's content view, so callers can look up the dialog's buttons by
        // id.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(android.R.id.content);
    }

    /**
     * This throws if the id is missing or does not belong to a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
