/*
 * Runs Robolectric tests of the app's background work against a stub server. They cover badge
 * counts, recents and offline sync into SbJsonCache, decks then opened with no network and the
 * server stopped, and the drawer rebuilt from cache. They also cover connectivity broadcasts that
 * switch the home title and retry attribution, install-referrer handling, activity logging, and
 * the manifest declarations for services and receivers. runStartedService drains the intents the
 * app queued with startService and runs the one for a given service. freshAttribution resets the
 * attribution singleton, while listWith and findSpinner search a view tree depth first.
 */
package com.calnorel.ui;

import static com.calnorel.testing.AppTestSupport.contentFragment;
import static com.calnorel.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.analytics.SbAttributionManager;
import com.calnorel.badge.BadgesService;
import com.calnorel.firebase.SbFirebaseInstanceIDService;
import com.calnorel.firebase.SbFirebaseJobService;
import com.calnorel.firebase.SbFirebaseMessagingService;
import com.calnorel.gcm.GCMBroadcastReceiver;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.referral.ReferralTrackingReceiver;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.location.SchoolService;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.db.SbJsonCache;
import com.calnorel.openapi.Documents;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.calnorel.openapi.Messages;
import com.calnorel.openapi.Reminders;
import com.calnorel.service.sync.RecentsSyncService;
import com.calnorel.service.sync.SyncServiceForOffline;
import com.calnorel.testing.AppTestSupport;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.ui.profile.ProfileFragment;
import com.calnorel.ui.recents.RecentsFragment;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.user.UserKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** Referrer, network changes, badges, offline caching and activity logging. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * A new stub per test, stopped after it; stopping it early is how several tests simulate the
     * server being down.
     */
    private StubServer server;
    /**
     * The application context, used for broadcasts, system services and preferences.
     */
    private Context app;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends one message from one user to another and sets one reminder on a deck for the
     * recipient, then expects the inbox and reminders tabs to show a badge of 1 each.
     */
    @Test
    public void badgeCountsFromTheServerReachTheNotificationTabs() throws Exception {
        String bob = AppTestSupport.signUp("Bob", "Byte", "bob@example.com", "secret12");
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        Messages.send(bob, "Notes", "Here are my notes",
                Collections.singletonList(new UserKey(server.findUserId("ada@example.com"))), null, null);
        int deck = AppTestSupport.makeDeck("Biology", "cell", "unit of life");
        Reminders.setReminder(ada, deck, 0, false);

        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // The activity only queues BadgesService, so the test runs it itself to fetch the counts
        // from the server.
        runStartedService(BadgesService.class);
        ListView drawer = main.findViewById(R.id.list);
        // Taps the drawer row at position 4, which the wait below expects to open the
        // notifications screen with a tab spinner in the toolbar.
        Shadows.shadowOf(drawer).performItemClick(4);
        waitUntil("the notifications tabs", () -> contentFragment(main) instanceof NotificationsFragment
                && findSpinner(main.findViewById(R.id.toolbar)) != null);
        Spinner tabs = findSpinner(main.findViewById(R.id.toolbar));
        List<String> badges = new ArrayList<>();
        // The list is rebuilt on every poll; each tab's drop-down row is built fresh, and only a
        // visible badge counts, as label=count, until exactly two are found.
        waitUntil("the counts", () -> {
            badges.clear();
            for (int i = 0; i < tabs.getAdapter().getCount(); i++) {
                TextView badge = tabs.getAdapter().getDropDownView(i, null, tabs).findViewById(R.id.navigation_item_notification);
                if (badge != null && badge.getVisibility() == android.view.View.VISIBLE) {
                    badges.add(tabs.getAdapter().getItem(i) + "=" + badge.getText());
                }
            }
            return badges.size() == 2;
        });
        // Expects the badges in tab order, inbox before reminders, each showing 1.
        assertEquals("[" + main.getString(R.string.notification_tab_inbox) + "=1, "
                + main.getString(R.string.notification_tab_reminders) + "=1]", badges.toString());
    }

    /**
     * Checks that a recents sync caches a recent deck's cards and details, that a later sync with
     * the server down keeps them, and that the deck then opens offline.
     */
    @Test
    public void recentsSyncCachesTheRecentDecksWhichThenOpenOffline() throws Exception {
        String ada = AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        int deck = AppTestSupport.makeDeck("Biology", "cell", "unit of life", "gene", "unit of heredity");
        // Fetches the deck's detail as the user, which the sync relies on to find the deck among
        // the recents.
        Documents.findDetail(ada, deck);
        // Resets the last run time and empties the cache, so this sync is not skipped and the
        // cache checks reflect only this run.
        RecentsSyncService.clearLastRunStartTime();
        SbJsonCache.getInstance().clear();

        Robolectric.buildActivity(SbMainActivity.class).setup();
        runStartedService(RecentsSyncService.class);
        SbJsonCache cache = SbJsonCache.getInstance();
        // Each cached deck has two entries keyed by its id: cards and details.
        waitUntil("the deck cached", () -> cache.exists("/document/" + deck + "/cardsSilently.json")
                && cache.exists("/document/" + deck + "/detailsSilently.json"));

        // a later sync while the server is down works from the cached recents and purges nothing
        waitUntil("the sync ended", () -> !(Boolean) ReflectionHelpers.getStaticField(RecentsSyncService.class, "amRunning"));
        server.stop();
        RecentsSyncService.clearLastRunStartTime();
        // A new service instance is created with the server stopped, and its create step starts
        // the failing sync.
        RecentsSyncService failing = Robolectric.buildService(RecentsSyncService.class).create().get();
        AtomicBoolean ended = new AtomicBoolean();
        // the service's timer runs one task at a time, so this one runs once the sync has ended
        ((Timer) ReflectionHelpers.getField(failing, "timer")).schedule(new TimerTask() {
            @Override
            public void run() {
                ended.set(true);
            }
        }, 0);
        waitUntil("the failed sync ended", ended::get);
        // The details entry must survive the failed sync.
        assertTrue(cache.exists("/document/" + deck + "/detailsSilently.json"));

        DeckPageFragment page = openRecentOffline();
        // The deck opened offline is the one synced, identified by its ID argument.
        assertEquals(deck, page.getArguments().getInt("ID"));
    }

    /**
     * Checks that the drawer rebuilt in a new activity while the server is down still lists a
     * class loaded before.
     */
    @Test
    public void theDrawerKeepsTheCachedClassesWhileTheServerIsDown() {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        AppTestSupport.joinClass(1, "Biology 101");
        SbMainActivity first = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        ListView drawer = first.findViewById(R.id.list);
        waitUntil("the class in the drawer", () -> AddClassJobsTest.drawerNames(drawer).contains("Biology 101"));

        server.stop();
        SbMainActivity down = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        ListView cached = down.findViewById(R.id.list);
        waitUntil("the cached class in the drawer", () -> AddClassJobsTest.drawerNames(cached).contains("Biology 101"));
    }

    /**
     * Creates an interest through the API, publishes a deck into it, and checks that a
     * refresh-triggered offline sync caches the deck so the interest's material opens offline.
     */
    @Test
    public void offlineSyncCachesTheInterestDecksWhichThenOpenOffline() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        Map<String, Object> interest = new HashMap<>();
        interest.put("name", "SAT Prep");
        // The API client is built with key deserializers so the reply's folder key can be read;
        // its id is the interest's folder id.
        int folder = ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(),
                GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(interest).toBlocking().first().getFolderKey().getId().intValue();
        AppTestSupport.publishDeck(folder, "Words", "terse", "brief");
        int deck = server.findDocumentId("Words");
        SyncServiceForOffline.clearLastRunStartTime();
        SbJsonCache.getInstance().clear();
        // The service is created here and its binder registered with the shadow application, so
        // the app's bindService for this component receives that instance.
        Intent bind = new Intent(app, SyncServiceForOffline.class);
        SyncServiceForOffline service = Robolectric.buildService(SyncServiceForOffline.class, bind).create().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                bind.getComponent(), service.onBind(bind));

        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.list);
        waitUntil("the interest in the drawer", () -> AddClassJobsTest.drawerNames(drawer).contains("SAT Prep")
                && contentFragment(main) instanceof RecentsFragment);
        List<String> titles = new ArrayList<>();
        // Records the action-bar title at every local SYNC_FOR_OFFLINE broadcast, giving the
        // sequence of titles during the sync.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                titles.add(String.valueOf(main.getSupportActionBar().getTitle()));
            }
        }, new IntentFilter("com.calnorel.SYNC_FOR_OFFLINE"));
        // the user pulls the home screen to refresh
        ((RecentsFragment) contentFragment(main)).onRefresh();
        String syncing = main.getString(R.string.syncing_for_offline);
        // The sync has ended once the syncing title has been seen and the latest title is
        // something else; that last title must be the recents title.
        waitUntil("the sync's end", () -> titles.contains(syncing) && !syncing.equals(titles.get(titles.size() - 1)));
        assertEquals(main.getString(R.string.recents), titles.get(titles.size() - 1));
        assertTrue(SbJsonCache.getInstance().exists("/document/" + deck + "/cardsSilently.json"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline, and the server is
        // stopped too, so only cached data can be shown.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        SbMainActivity offline = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        ClassPageJobsTest.openDrawerRow(offline, "SAT Prep");
        ListView[] materials = new ListView[1];
        // A one-slot array lets the lambda keep the list it found for the loop below.
        waitUntil("the interest's decks offline", () -> (materials[0] = listWith(contentFragment(offline).getView(), "Words")) != null);
        // Clicks every row whose item is a DocumentBase, so rows of other kinds in the list are
        // never clicked.
        for (int i = 0; i < materials[0].getAdapter().getCount(); i++) {
            if (materials[0].getAdapter().getItem(i) instanceof DocumentBase) {
                materials[0].performItemClick(null, i, i);
            }
        }
        // The published deck has one card, so an adapter count of 1 shows that the cached cards
        // were loaded.
        waitUntil("the deck's cards offline", () -> contentFragment(offline) instanceof DeckPageFragment
                && ((DeckPageFragment) contentFragment(offline)).getListAdapter() != null
                && ((DeckPageFragment) contentFragment(offline)).getListAdapter().getCount() == 1);
        assertEquals(deck, contentFragment(offline).getArguments().getInt("ID"));
    }

    /** The list under the view that shows a row with this text. */
    private static ListView listWith(android.view.View view, String text) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && AppTestSupport.shownTexts(view).contains(text)) {
            return (ListView) view;
        }
        // Searches children depth first and returns the first match, or null when no list in the
        // tree shows the text.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = listWith(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks that losing the network switches the home title to its offline form and back, and
     * that a pending attribution is sent once the network returns.
     */
    @Test
    public void aNetworkChangeSwitchesTheHomeScreenAndRetriesTheAttribution() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        waitUntil("the home screen", () -> contentFragment(main) instanceof RecentsFragment
                && main.getString(R.string.recents).equals(String.valueOf(main.getSupportActionBar().getTitle())));
        // an attribution whose sending failed waits for the network
        freshAttribution();
        // The referrer and WAITING_TO_RETRY state are written to preferences before getInstance,
        // so the new manager is created with them already in place.
        PreferenceUtils.saveReferrerParams("utm_campaign=spring&utm_source=ads");
        app.getSharedPreferences("sb_preferences", 0).edit()
                .putString("com.calnorel.attributionState", "WAITING_TO_RETRY").commit();
        SbAttributionManager.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        // The connectivity broadcast is the one NetworkReceiver is declared for, as the manifest
        // test checks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the offline title", () -> main.getString(R.string.recentlystudied_offline)
                .equals(String.valueOf(main.getSupportActionBar().getTitle())));
        Shadows.shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the online title", () -> main.getString(R.string.recents)
                .equals(String.valueOf(main.getSupportActionBar().getTitle())));
        // The campaign from the saved referrer reaching the server shows the retry ran after the
        // network came back.
        waitUntil("the attribution sent again", () -> "spring".equals(server.attribution("ada@example.com").get("utm_campaign")));
    }

    /**
     * Sends the install-referrer broadcast before any account exists, expects it stored locally,
     * then expects it sent and completed after sign-up through the screens.
     */
    @Test
    public void anInstallReferrerReachesTheServerOnceTheUserSignsUp() throws Exception {
        freshAttribution();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER");
        referrer.putExtra("referrer", "utm_campaign=spring&utm_source=ads&utm_content=77");
        app.sendBroadcast(referrer);
        AppTestSupport.idle();
        assertEquals(SbAttributionManager.AttributionState.STORED_LOCALLY, SbAttributionManager.getInstance().getState());
        // The utm_content value 77 is read back as the referral document id; the read also deletes
        // it.
        assertEquals(77, PreferenceUtils.getAndDeleteReferralDocId(app));

        AppTestSupport.signUpThroughScreens("Ada", "Lovelace", "ada@example.com", "secret12");
        waitUntil("the attribution on the server", () -> "spring".equals(server.attribution("ada@example.com").get("utm_campaign")));
        assertEquals("ads", server.attribution("ada@example.com").get("utm_source"));
        // Attribution reaches COMPLETE only after the server has received it.
        waitUntil("the attribution complete",
                () -> SbAttributionManager.getInstance().getState() == SbAttributionManager.AttributionState.COMPLETE);
    }

    /**
     * Opens the profile through drawer row 6, taps the upgrade menu item, and expects the server
     * to log both billing-popup activity entries.
     */
    @Test
    public void activityLoggingReachesTheServer() throws Exception {
        AppTestSupport.signUp("Ada", "Lovelace", "ada@example.com", "secret12");
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        Shadows.shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(6);
        waitUntil("the profile", () -> contentFragment(main) instanceof ProfileFragment);
        Shadows.shadowOf(main).clickMenuItem(R.id.upgrade_account);
        waitUntil("the activity on the server", () -> server.activity("ada@example.com")
                .containsAll(java.util.Arrays.asList("TRIGGER_BILLING_POPUP:account_page", "BILLING_POPUP:accountpage")));
    }

    @Test
    public void theServicesAndReceiversAreDeclaredForWhatStartsThem() {
        PackageManager pm = app.getPackageManager();
        // Each pair is an intent action and the service class that must handle it inside this
        // package.
        String[][] services = {
                {"com.google.firebase.MESSAGING_EVENT", SbFirebaseMessagingService.class.getName()},
                {"com.google.firebase.INSTANCE_ID_EVENT", SbFirebaseInstanceIDService.class.getName()},
                {"com.firebase.jobdispatcher.ACTION_EXECUTE", SbFirebaseJobService.class.getName()}};
        for (String[] service : services) {
            List<ResolveInfo> found = pm.queryIntentServices(new Intent(service[0]).setPackage(app.getPackageName()), 0);
            // The first service resolved for the action must be the expected class, and the action
            // is used as the failure message.
            assertEquals(service[0], service[1], found.get(0).serviceInfo.name);
        }
        // Each service must resolve from an explicit intent, which needs it declared in the
        // manifest.
        for (Class<?> bound : new Class<?>[] {DocumentService.class, SchoolService.class, BadgesService.class,
                RecentsSyncService.class, SyncServiceForOffline.class}) {
            assertTrue(bound.getSimpleName(), pm.resolveService(new Intent(app, bound), 0) != null);
        }
        String[][] receivers = {
                {"com.google.android.c2dm.intent.RECEIVE", GCMBroadcastReceiver.class.getName()},
                {ConnectivityManager.CONNECTIVITY_ACTION, NetworkReceiver.class.getName()},
                {"com.android.vending.INSTALL_REFERRER", ReferralTrackingReceiver.class.getName()}};
        // Each receiver must be the first one found for its broadcast action within this package.
        for (String[] receiver : receivers) {
            List<ResolveInfo> found = pm.queryBroadcastReceivers(new Intent(receiver[0]).setPackage(app.getPackageName()), 0);
            assertEquals(receiver[0], receiver[1], found.get(0).activityInfo.name);
        }
    }

    /** Runs the service the app last started, as Android would. */
    private static void runStartedService(Class<? extends Service> serviceClass) {
        Intent started;
        // Takes queued intents one by one and drops those for other services until one for this
        // class appears, or the queue runs out and the assertion fails.
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !serviceClass.getName().equals(started.getComponent().getClassName()));
        assertTrue(serviceClass.getSimpleName() + " started", started != null);
        // Creates the service with that intent and delivers one start command with flags 0 and
        // start id 1.
        Robolectric.buildService(serviceClass, started).create().startCommand(0, 1);
    }

    /** Goes offline (no network, no server) and opens the first recent deck from a new home screen. */
    private DeckPageFragment openRecentOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Turns the network and server off before building a new home screen, so it must show
        // recents from the cache.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        server.stop();
        SbMainActivity offline = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        // Exactly one recent deck is expected, and its offline page must show both of its cards.
        waitUntil("the recents offline", () -> contentFragment(offline) instanceof RecentsFragment
                && ((RecentsFragment) contentFragment(offline)).getListAdapter() != null
                && ((RecentsFragment) contentFragment(offline)).getListAdapter().getCount() == 1);
        ((RecentsFragment) contentFragment(offline)).getListView().performItemClick(null, 0, 0);
        waitUntil("the deck's cards offline", () -> contentFragment(offline) instanceof DeckPageFragment
                && ((DeckPageFragment) contentFragment(offline)).getListAdapter() != null
                && ((DeckPageFragment) contentFragment(offline)).getListAdapter().getCount() == 2);
        return (DeckPageFragment) contentFragment(offline);
    }

    /** A new install: no attribution state kept in memory yet. */
    private static void freshAttribution() throws Exception {
        // Clears the static sInstance through reflection, so the next getInstance builds a new
        // manager as on a new install.
        Field instance = SbAttributionManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Returns the first Spinner found depth first in the view tree, or null if there is none; the
     * toolbar search uses it to find the notification tabs.
     */
    private static Spinner findSpinner(android.view.View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
