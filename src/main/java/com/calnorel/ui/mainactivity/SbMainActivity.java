/*
 * Routes the app's home screen. A logged-out user is sent to sign-in. Otherwise it builds the
 * drawer, loads the backpack, checks billing, binds the offline sync service and starts the
 * background services, then swaps screens in R.id.content_fragment. Drawer rows live in two
 * parallel lists, drawerItems for display and drawerTargets for what a tap opens, and buildDrawer
 * refills both whenever the backpack loader delivers classesInterests. Notification targets arrive
 * as intent extras or sticky EventBus events and are pushed over the root screen. Add
 * class/interest flows are pushed under ADD_FLOW, so finishAddFlow can pop them as a unit and then
 * either hand the new folder to a deck editor underneath or open it.
 */
package com.calnorel.ui.mainactivity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.badge.BadgesService;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.billing.util.IabResult;
import com.calnorel.events.NewClassInterestEvent;
import com.calnorel.events.OneSignalClassEvent;
import com.calnorel.events.OneSignalContentEvent;
import com.calnorel.loader.BackpackLoader;
import com.calnorel.loader.ExistingSessionLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.service.sync.RecentsSyncService;
import com.calnorel.service.sync.SyncServiceForOffline;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.ISbSlidingMenuActivity;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.archive.ArchiveFragment;
import com.calnorel.ui.cardcreate.DeckCreateFragment;
import com.calnorel.ui.cardcreate.DeckEditFragment;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.dialog.ResumeStudySessionDialogFragment;
import com.calnorel.ui.dialog.StudyStatsInviteDialogFragment;
import com.calnorel.ui.drafts.DraftsFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.navdrawer.NavDrawerAdapter;
import com.calnorel.ui.navdrawer.NavDrawerListItem;
import com.calnorel.ui.network.ClassFragment;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.ui.onboarding.LoginOnboardClassesFrag;
import com.calnorel.ui.onboarding.LoginOnboardClassesSuggestFrag;
import com.calnorel.ui.onboarding.LoginOnboardInterestsFrag;
import com.calnorel.ui.onboarding.LoginOnboardSchoolsFrag;
import com.calnorel.ui.onboarding.SignUpLoginActivity;
import com.calnorel.ui.pcp.PowerCreatorFragment;
import com.calnorel.ui.profile.ProfileFragment;
import com.calnorel.ui.recents.RecentsFragment;
import com.calnorel.ui.referral.InviteFragment;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.search.SearchFragment;
import com.calnorel.ui.studyguides.StudyGuideInterstitialFragment;
import com.calnorel.ui.unfiled.UnfiledFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.UserUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher. Without a login token it hands over to SignUpLoginActivity. With one it is the
 * navigation-drawer home: the drawer lists the main screens, the user's classes and interests and
 * the add class/interest row, and one fragment at a time is shown in R.id.content_fragment.
 */
public class SbMainActivity extends SbAbstractActivity implements ISbSlidingMenuActivity,
        RecentsFragment.Callbacks, DeckCreateFragment.Callbacks, LoginOnboardSchoolsFrag.Callbacks,
        LoginOnboardClassesFrag.Callbacks, LoginOnboardClassesSuggestFrag.Callbacks,
        LoginOnboardInterestsFrag.Callbacks, StudyGuideInterstitialFragment.Callbacks,
        StudyStatsInviteDialogFragment.StudyStatsInviteDialogListener {

    /**
     * Back stack name of the first screen of an add class/interest flow pushed on the stack.
     */
    private static final String ADD_FLOW = "ADD_CLASS_INTEREST";
    /**
     * A local broadcast that syncReceiver listens for only while the activity is resumed; it reads
     * the startstop and syncCounting flags.
     */
    private static final String ACTION_SYNC_FOR_OFFLINE = "com.calnorel.SYNC_FOR_OFFLINE";

    /**
     * Shared helper; here it opens class and interest folders.
     */
    private final SbActivityHelper activityHelper = SbActivityHelper.getInstance();
    /**
     * Backs setValue and getValue and is lost with the activity. REFRESH is set to true here after
     * deck saves, auto-saves and purchases.
     */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Parallel to drawerTargets: index i in both lists describes the same row, so they are only
     * changed together, through addDrawerRow. The adapter holds this same list, so it is refilled
     * in place, never replaced.
     */
    private final List<NavDrawerListItem> drawerItems = new ArrayList<>();
    /**
     * What each drawer row opens: a fragment class, a class or interest folder, or null.
     */
    private final List<Object> drawerTargets = new ArrayList<>();
    /**
     * The top-level folders of the backpack. Those with a group key are classes, the rest interests.
     */
    private final ArrayList<ContentNode> classesInterests = new ArrayList<>();
    /**
     * Comes from the backpack result and adds the Archive row when true. It is false until the
     * first load, so the drawer starts without that row.
     */
    private boolean hasArchivedClasses;

    /**
     * Stays null when onCreate leaves early for sign-in. onStart and onBackPressed test it to tell
     * the two cases apart.
     */
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private NavDrawerAdapter drawerAdapter;

    /**
     * Set on connect and cleared on disconnect. Binding is asynchronous, so every use checks for
     * null.
     */
    private SyncServiceForOffline syncService;
    /**
     * Holds what bindService returned, so onDestroy unbinds only a binding that was actually made.
     */
    private boolean syncServiceBound;
    /**
     * Held between onLinkFragment and finishPurchase, so that billing results arriving in
     * onActivityResult can be forwarded to it.
     */
    private StudyGuideInterstitialFragment studyGuideFragment;
    /**
     * These two lists hold suggestion picks kept across back navigation. They are reset to null
     * when the school or class choice starts over.
     */
    private ArrayList<String> chosenSuggInstructorList;
    private ArrayList<Integer> chosenSuggClassIdList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout brings its own toolbar as the action bar.
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        // This call comes after setTheme, which has to precede view creation to take effect.
        super.onCreate(savedInstanceState);

        // A missing token is the only logged-out test. On that path nothing below runs, so
        // drawerLayout stays null and syncServiceBound stays false.
        if (PreferenceUtils.getToken(this) == null) {
            // Logged out: sign in first. The deep link survives the login round trip.
            Intent intent = new Intent(this, SignUpLoginActivity.class);
            intent.setData(getIntent().getData());
            // Forwards the sign-in flag, defaulting to false when it is absent.
            intent.putExtra("EXTRA_SHOW_SIGN_IN", getIntent().getBooleanExtra("EXTRA_SHOW_SIGN_IN", false));
            startActivity(intent);
            // finish() followed by return stops the rest of onCreate; the lifecycle callbacks then
            // rely on the null and false fields to skip their work.
            finish();
            return;
        }

        // Card images, file previews and progress graphs all load through it.
        ImageUtils.initImageLoader();
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_layout);
        drawerList = (ListView) findViewById(R.id.list);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        // Called after the listener is added, so the toolbar icon matches the drawer's current
        // open or closed state.
        drawerToggle.syncState();

        // The adapter shares drawerItems, so buildDrawer only needs notifyDataSetChanged after
        // refilling that list.
        drawerAdapter = new NavDrawerAdapter(this, R.layout.nav_drawer_list_item, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click position is also a valid drawerTargets index, because both lists are
                // filled row by row.
                SelectNavDrwrItem(position);
            }
        });
        // First built with only the fixed rows, so the drawer isn't empty while the backpack
        // loads; the loader rebuilds it with classes and interests.
        buildDrawer();
        startNavDrwrClassesInterestGetLoader();
        checkBillingSupported();
        // The service may connect after the backpack has loaded, so onServiceConnected hands over
        // the list as well.
        syncServiceBound = bindService(new Intent(this, SyncServiceForOffline.class), syncConnection,
                Context.BIND_AUTO_CREATE);
        // Caches the recent decks for offline use; it syncs at most every 10 minutes.
        startService(new Intent(this, RecentsSyncService.class));
        startBadgesService();

        // Only on a fresh start. After recreation the fragment manager restores the screens, so
        // recents, the intent handling and the resume offer are not repeated.
        if (savedInstanceState == null) {
            // Recents, at row 0, becomes the root before handleIntent runs, so anything
            // handleIntent pushes sits above it and back returns to it.
            SelectNavDrwrItem(0);
            handleIntent(getIntent());
            offerToResumeStudySession();
        }
    }

    /**
     * Fetches the unread message and overdue reminder counts the notifications screen's tabs show.
     */
    private void startBadgesService() {
        Intent intent = new Intent(this, BadgesService.class);
        intent.putExtra("TOKEN", PreferenceUtils.getToken());
        // The Handler is created on the main thread during onCreate, so onReceiveResult runs
        // there.
        intent.putExtra(BadgesService.RESULT_RECEIVER_EXTRA, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == BadgesService.RESULT_SUCCESS) {
                    // The bundle needs the parcelable's class loader before getParcelable can
                    // unmarshal BadgesParcelable.
                    resultData.setClassLoader(BadgesService.BadgesParcelable.class.getClassLoader());
                    BadgesService.BadgesParcelable badges = resultData.getParcelable(BadgesService.BADGE_VALUES);
                    PreferenceUtils.setUnreadMessageCount(badges.getUnreadMessages());
                    PreferenceUtils.setOverdueRemindersCount(badges.getOverdueReminders());
                }
            }
        });
        startService(intent);
    }

    /**
     * Saves whether in-app billing can be set up here; the pricing screens offer purchases only then.
     */
    private void checkBillingSupported() {
        // A throwaway helper, disposed as soon as setup reports, whether it succeeded or not.
        final IabHelper helper = new IabHelper(this, SbApplication.getHelperKey());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Saved on failure as well as on success, so a failed setup overwrites an earlier
                // true.
                PreferenceUtils.saveBillingSupported(result.isSuccess());
                helper.dispose();
            }
        });
    }

    /**
     * Offers to resume the study session the account left unfinished (the user's scoringSession).
     */
    private void offerToResumeStudySession() {
        // Loader id 1. initLoader reuses an existing loader with the same id rather than fetching
        // again.
        getSupportLoaderManager().initLoader(1, null, new SbLoaderCallbacks<UserContainer>() {
            @Override
            public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id, Bundle args) {
                return new UserContainerLoader(SbMainActivity.this, PreferenceUtils.getToken());
            }

            @Override
            public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader, SbLoaderResult<UserContainer> result) {
                final UserContainerLoader userLoader = (UserContainerLoader) loader;
                // The callback ignores result and reads the session fields from the loader itself.
                // No session name means there is nothing to resume.
                if (userLoader.getSessionName() != null) {
                    showResumeStudySession(userLoader.getSessionId(), userLoader.getSessionName().getName());
                }
            }

            @Override
            public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
            }
        });
    }

    private void showResumeStudySession(final String sessionId, final String title) {
        // Loader id 2 also uses initLoader, so the sessionId and title captured here take effect
        // only when the loader is first created.
        getSupportLoaderManager().initLoader(2, null, new SbLoaderCallbacks<ScoringSession>() {
            @Override
            public Loader<SbLoaderResult<ScoringSession>> onCreateLoader(int id, Bundle args) {
                return new ExistingSessionLoader(SbMainActivity.this, PreferenceUtils.getToken(), sessionId);
            }

            @Override
            public void onLoadFinished(Loader<SbLoaderResult<ScoringSession>> loader, SbLoaderResult<ScoringSession> result) {
                ScoringSession session = result.getData();
                // A session without a bucket key is skipped, because the dialog needs that key's
                // id.
                if (session != null && session.getBucketKey() != null) {
                    Bundle args = new Bundle();
                    args.putInt("ID", session.getBucketKey().getId());
                    args.putString("TITLE", title);
                    // Enums go into the bundle as their name() strings.
                    args.putString("SESSION_BUCKET", session.getBucket().name());
                    args.putString("SESSION_ID", sessionId);
                    args.putString("SESSION_TYPE", session.getType().name());
                    ResumeStudySessionDialogFragment dialog = new ResumeStudySessionDialogFragment();
                    dialog.setArguments(args);
                    // Tagged with the dialog's simple class name, so it can be found again with
                    // findFragmentByTag.
                    dialog.show(getSupportFragmentManager(), ResumeStudySessionDialogFragment.class.getSimpleName());
                }
            }

            @Override
            public void onLoaderReset(Loader<SbLoaderResult<ScoringSession>> loader) {
            }
        });
    }

    /**
     * Opens what onboarding or a notification asked for, on top of drawer item 0.
     */
    @SuppressWarnings("unchecked")
    private void handleIntent(Intent intent) {
        // The join-class flag is a one-shot preference. It is cleared before acting, so the flow
        // starts only once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("EXTRA_SHOW_JOIN_CLASS", false)) {
            prefs.edit().putBoolean("EXTRA_SHOW_JOIN_CLASS", false).apply();
            // The NoRoot variant pushes the add-class flow under ADD_FLOW, above the recents root.
            showAddClassFragmentNoRoot();
        } else if (intent.getBooleanExtra("SLIDING_MENU_OPEN", false)) {
            // Only when no join-class flow was started.
            openNavDrawerFromHelper(null);
        }

        Serializable fragmentClass = intent.getSerializableExtra("NOTIFICATION_FRAGMENT");
        if (fragmentClass instanceof Class && (drawerTargets.contains(fragmentClass)
                || fragmentClass == DeckPageFragment.class || fragmentClass == ClassFragment.class
                || fragmentClass == FileViewFragment.class || fragmentClass == ClassmateFragment.class)) {
            // Only drawer screens and the screens that notifications open (deck, file, classmate,
            // class) open this way.
            // The extras (ID, TITLE, SESSION_BUCKET, USER_ID, ...) are the fragment's arguments.
            NavigationItem navItem = new NavigationItem((Class<? extends Fragment>) fragmentClass,
                    intent.getStringExtra("TITLE"));
            navItem.setBundle(intent.getExtras());
            navItem.setAddToBackStack(true);
            // Pushed on the back stack, so back returns to recents.
            replaceFragment(navItem);
        } else if (intent.hasExtra("REQUESTOR_ID")) {
            // A REQUESTOR_ID extra marks a study-stats request. The numeric user id is passed
            // along as text.
            showStudyStatsInvite(PreferenceUtils.getToken(this), intent.getStringExtra("GROUP_ID"),
                    String.valueOf(PreferenceUtils.getUserId(this)), intent.getStringExtra("REQUESTOR_ID"),
                    intent.getStringExtra("TITLE"));
        } else if (intent.getBooleanExtra("ONE_SIGNAL_CLASS", false)) {
            // Opens the same target as OneSignalClassEvent, but from intent extras instead of an
            // event.
            openClass(intent.getStringExtra("familyName"), intent.getStringExtra("classId"),
                    intent.getStringExtra("groupId"), intent.getStringExtra("familyId"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky, so a OneSignal notification tapped before this activity started still opens.
        if (drawerLayout != null) {
            // Runs only when onCreate got past the sign-in check. registerSticky delivers any
            // sticky OneSignal event posted earlier right away.
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    protected void onStop() {
        // Guarded because onStart skips registration on the sign-in path.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground, so title updates arrive only
        // then.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver,
                new IntentFilter(ACTION_SYNC_FOR_OFFLINE));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // unbindService throws for a connection that isn't bound. The flag is false both when
        // bindService failed and on the sign-in path.
        if (syncServiceBound) {
            unbindService(syncConnection);
        }
        super.onDestroy();
    }

    public void onEventMainThread(OneSignalContentEvent event) {
        // Removed first, so the event is not delivered again by registerSticky at the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(event);
        Bundle bundle = new Bundle();
        // The document key must be numeric; parseInt throws NumberFormatException otherwise.
        bundle.putInt("ID", Integer.parseInt(event.getDocumentKey()));
        // the deck page compares its title with the loaded name
        bundle.putString("TITLE", "");
        bundle.putString("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
        NavigationItem navItem = new NavigationItem(DeckPageFragment.class, "");
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        replaceFragment(navItem);
    }

    public void onEventMainThread(OneSignalClassEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        openClass(event.getFamilyName(), event.getClassId(), event.getGroupId(), event.getFamilyId());
    }

    private void openClass(String className, String classId, String groupId, String familyId) {
        Bundle bundle = new Bundle();
        bundle.putString("CLASS_NAME", className);
        bundle.putString("CLASS_ID", classId);
        bundle.putString("GROUP_ID", groupId);
        bundle.putString("FAMILY_ID", familyId);
        // The class name doubles as the action bar title.
        NavigationItem navItem = new NavigationItem(ClassFragment.class, className);
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        replaceFragment(navItem);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed before anything else. drawerLayout is null only when the
        // activity finished early for sign-in.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // A fragment that returns true consumes the press; false falls through to the dismiss
        // check.
        if (current instanceof BackButtonInterceptor && ((BackButtonInterceptor) current).onBackButtonPressed()) {
            return;
        }
        if (current instanceof FragmentDismissInterceptor) {
            ((FragmentDismissInterceptor) current).showConfirmCloseDialog(new Runnable() {
                @Override
                public void run() {
                    // Calls the framework's back handling directly, so this override's drawer and
                    // interceptor checks do not run a second time.
                    SbMainActivity.super.onBackPressed();
                }
            });
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In-app billing results reach the activity only; the study guide screen completes them.
        if (studyGuideFragment != null && (requestCode == StudyGuideInterstitialFragment.RC_SG_REQUEST
                || requestCode == StudyGuideInterstitialFragment.RC_SG_UPGRADE_REQUEST)) {
            studyGuideFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---------------------------------------------------------------- navigation drawer

    private void buildDrawer() {
        // Both lists are cleared together to keep their indexes aligned; the adapter still
        // references drawerItems.
        drawerItems.clear();
        drawerTargets.clear();
        // Recents must stay first, because showRecents and the first-start path both select
        // position 0.
        addDrawerItem(R.string.recents, R.drawable.ic_deck, RecentsFragment.class);
        addDrawerItem(R.string.search_title, R.drawable.ic_search_more, SearchFragment.class);
        addDrawerItem(R.string.unfiled, R.drawable.ic_backpack_selected, UnfiledFragment.class);
        addDrawerItem(R.string.drafts, R.drawable.ic_note, DraftsFragment.class);
        addDrawerItem(R.string.notifications_title, R.drawable.ic_launcher, NotificationsFragment.class);
        // When present, this row shifts every later row down by one. Only positions 0 to 4
        // (Recents to Notifications) are fixed.
        if (hasArchivedClasses) {
            addDrawerItem(R.string.archive, R.drawable.ic_backpack_selected, ArchiveFragment.class);
        }
        addDrawerItem(R.string.powercreator_pgrm, R.drawable.ic_pcp, PowerCreatorFragment.class);
        addDrawerItem(R.string.profile_title, R.drawable.user, ProfileFragment.class);
        addDrawerItem(R.string.invite_title, R.drawable.ic_launcher, InviteFragment.class);
        // The separator and the headers map to null, so tapping them does nothing.
        addDrawerRow(NavDrawerListItem.SEPARATOR, null);

        addDrawerRow(new NavDrawerListItem(getString(R.string.my_classes_profs)), null);
        // A group key marks a class. Classes go under the first header and interests under the
        // second, each in backpack order.
        for (ContentNode node : classesInterests) {
            if (node.getGroupKey() != null) {
                addDrawerRow(new NavDrawerListItem(node.getName(), R.drawable.ic_save_to_class,
                        R.drawable.ic_save_to_class), node);
            }
        }
        addDrawerRow(new NavDrawerListItem("My interests"), null);
        for (ContentNode node : classesInterests) {
            if (node.getGroupKey() == null) {
                addDrawerRow(new NavDrawerListItem(node.getName(), R.drawable.ic_save_to_interest,
                        R.drawable.ic_save_to_interest), node);
            }
        }
        // One row carries both the add-class and add-interest labels. Its target is null, so
        // SelectNavDrwrItem does nothing for it.
        addDrawerRow(new NavDrawerListItem(getString(R.string.add_class), R.drawable.ic_add_old,
                "Add interest", R.drawable.ic_add_old), null);
        drawerAdapter.notifyDataSetChanged();
    }

    private void addDrawerItem(int titleId, int iconId, Class<? extends Fragment> fragmentClass) {
        addDrawerRow(new NavDrawerListItem(getString(titleId), iconId, iconId), fragmentClass);
    }

    private void addDrawerRow(NavDrawerListItem item, Object target) {
        drawerItems.add(item);
        drawerTargets.add(target);
    }

    /**
     * Shows what the drawer row at position opens, as the new root. Headers, the separator and the
     * add row open nothing.
     */
    @SuppressWarnings("unchecked")
    public void SelectNavDrwrItem(int position) {
        // position must lie within drawerTargets; an out-of-range value throws
        // IndexOutOfBoundsException.
        Object target = drawerTargets.get(position);
        if (target instanceof Class) {
            // The drawer label becomes the action bar title.
            replaceFragmentToRoot(new NavigationItem((Class<? extends Fragment>) target,
                    drawerItems.get(position).getItemName()));
        } else if (target instanceof FolderContentNode) {
            FolderContentNode node = (FolderContentNode) target;
            // The last argument is true for folders without a group key, the same flag
            // finishAddFlow passes as isInterest.
            activityHelper.openFolder(this, node, false, true, node.getGroupKey() == null);
        }
    }

    /**
     * Both drawer entry points open their flow as the new root, unless a deck editor is showing.
     */
    public void navDrawerAddClass() {
        showAddClassFragment();
    }

    public void navDrawerAddInterest() {
        showAddInterestFragment();
    }

    /**
     * (Re)loads the user's classes and interests into the drawer and the offline sync.
     */
    public void startNavDrwrClassesInterestGetLoader() {
        // Uses restartLoader rather than initLoader, so each call fetches again and replaces the
        // earlier result.
        getSupportLoaderManager().restartLoader(0, null, new SbLoaderCallbacks<BackpackLoader.BackpackLoaderResult>() {
            @Override
            public Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> onCreateLoader(int id, Bundle args) {
                return new BackpackLoader(SbMainActivity.this, PreferenceUtils.getToken(), true);
            }

            @Override
            public void onLoadFinished(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader,
                    SbLoaderResult<BackpackLoader.BackpackLoaderResult> result) {
                // A failed or empty load keeps the old classes and the old drawer.
                if (result != null && result.getData() != null) {
                    classesInterests.clear();
                    for (ContentNode node : result.getData().getContentNodes()) {
                        // Only folders are kept; any other top-level node is dropped.
                        if (node instanceof FolderContentNode) {
                            classesInterests.add(node);
                        }
                    }
                    hasArchivedClasses = result.getData().isArchiveItems();
                    buildDrawer();
                    if (syncService != null) {
                        // The service gets a copy, so later clears of classesInterests don't
                        // change its list.
                        syncService.setClassesInterestsList(new ArrayList<>(classesInterests));
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<SbLoaderResult<BackpackLoader.BackpackLoaderResult>> loader) {
            }
        });
    }

    // ---------------------------------------------------------------- ISbSlidingMenuActivity

    @Override
    public void replaceFragment(NavigationItem navItem) {
        Fragment fragment = navItem.getFragment();
        fragment.setArguments(navItem.getBundle());
        // A null title, as the deck editors pass, leaves the current action bar title.
        if (navItem.getActionbarTitle() != null) {
            getSupportActionBar().setTitle(navItem.getActionbarTitle());
        }
        showFragment(fragment, navItem.getBackStackName(), navItem.isAddToBackStack());
    }

    private void showFragment(Fragment fragment, String name, boolean addToBackStack) {
        // The back stack name is also used as the fragment tag.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, fragment, name);
        if (addToBackStack) {
            transaction.addToBackStack(name);
        }
        // Allowing state loss lets notification and callback paths navigate even after the state
        // is saved; such a change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public void replaceFragmentToRoot(NavigationItem navItem) {
        // Queued before the replace, so the new screen ends up alone on the stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(navItem);
    }

    @Override
    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Goes back to the previous screen, or to drawer item 0 when the fragment is the root.
     */
    @Override
    public boolean finishFragment(Fragment fragment) {
        // The fragment argument is ignored; only the back stack decides what happens.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            // With nothing to pop, recents is shown as a new root instead of finishing the
            // activity.
            showRecents();
        }
        // Always reports the fragment as handled.
        return true;
    }

    @Override
    public void openNavDrawerFromHelper(Bundle bundle) {
        drawerLayout.openDrawer(drawerList);
    }

    @Override
    public void blockNavDrawerFromHelper(Bundle bundle) {
        // Closes the drawer rather than locking it; the bundle is unused.
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public void openMenuCreateDeck(Bundle bundle) {
        createDeck(bundle);
    }

    @Override
    public void createDeck(Bundle bundle) {
        showDeckEditor(DeckCreateFragment.class, bundle);
    }

    @Override
    public void editDeck(Bundle bundle) {
        showDeckEditor(DeckEditFragment.class, bundle);
    }

    private void showDeckEditor(Class<? extends Fragment> editorClass, Bundle bundle) {
        // The null title keeps the current action bar title. The editor is pushed, so back returns
        // to the screen before it.
        NavigationItem navItem = new NavigationItem(editorClass, null);
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        replaceFragment(navItem);
    }

    @Override
    public void showUpgradeActivity() {
        startActivity(new Intent(this, UpgradeInterstitialActivity.class));
    }

    @Override
    public void showSearchFragment() {
        // Pushed on the back stack, unlike the drawer's Search row, which becomes the root.
        pushFragment(SearchFragment.class, R.string.search_title);
    }

    @Override
    public void showInviteFragment() {
        pushFragment(InviteFragment.class, R.string.invite_title);
    }

    private void pushFragment(Class<? extends Fragment> fragmentClass, int titleId) {
        NavigationItem navItem = new NavigationItem(fragmentClass, getString(titleId));
        navItem.setAddToBackStack(true);
        replaceFragment(navItem);
    }

    @Override
    public void showRecents() {
        // Position 0 is Recents, by buildDrawer's order.
        SelectNavDrwrItem(0);
    }

    @Override
    public void showAddClassFragment() {
        // asRoot is true, but showAddFlow still pushes instead when a deck editor is showing.
        showAddFlow(addClassNavItem(), true);
    }

    @Override
    public void showAddInterestFragment() {
        showAddFlow(addInterestNavItem(), true);
    }

    @Override
    public void showAddClassFragmentNoRoot() {
        showAddFlow(addClassNavItem(), false);
    }

    @Override
    public void showAddInterestFragmentNoRoot() {
        showAddFlow(addInterestNavItem(), false);
    }

    /**
     * Starts adding a class (school, class, suggested classes) or an interest, outside onboarding.
     */
    private NavigationItem addClassNavItem() {
        Bundle args = new Bundle();
        args.putBoolean("ARG_IS_ONBOARDING", false);
        // The user's first school network preselects the school step. With no networks, no school
        // is passed.
        List<NetworkNode> networks = UserUtils.getUserNetworks();
        if (networks != null && networks.size() > 0) {
            args.putSerializable("SCHOOL_NETWORK_NODE", networks.get(0));
        }
        // The add-class label is also the action bar title.
        NavigationItem navItem = new NavigationItem(LoginOnboardSchoolsFrag.class, getString(R.string.add_class));
        navItem.setBundle(args);
        return navItem;
    }

    private NavigationItem addInterestNavItem() {
        Bundle args = new Bundle();
        args.putBoolean("ARG_IS_ONBOARDING", false);
        // The empty title clears the action bar title, since only null leaves it alone.
        NavigationItem navItem = new NavigationItem(LoginOnboardInterestsFrag.class, "");
        navItem.setBundle(args);
        return navItem;
    }

    private void showAddFlow(NavigationItem navItem, boolean asRoot) {
        // A deck editor stays underneath (its folder picker offers the add), so it gets the folder.
        if (asRoot && !(getSupportFragmentManager().findFragmentById(R.id.content_fragment)
                instanceof DeckCreateFragment)) {
            // Clears the back stack, so this flow has no ADD_FLOW entry to pop when it ends.
            replaceFragmentToRoot(navItem);
        } else {
            // Pushed under ADD_FLOW, so finishAddFlow can pop back to the screen just below the
            // flow's first step.
            navItem.setAddToBackStack(true);
            navItem.setBackStackName(ADD_FLOW);
            replaceFragment(navItem);
        }
    }

    /**
     * Ends an add class/interest flow. A deck editor underneath gets the new folder; otherwise the
     * added folder (or drawer item 0) opens.
     */
    private void finishAddFlow(FolderDisplay folderDisplay, boolean isInterest, boolean openDrawer) {
        // Reloads the drawer so that the new class or interest appears.
        startNavDrwrClassesInterestGetLoader();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An immediate pop, so the screen below the flow is already current when the next line
        // checks it. It pops nothing when there is no ADD_FLOW entry.
        fragmentManager.popBackStackImmediate(ADD_FLOW, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (fragmentManager.findFragmentById(R.id.content_fragment) instanceof DeckCreateFragment) {
            // Sends -1 as the folder id when there is no folder.
            EventBus.getDefault().post(new NewClassInterestEvent(
                    folderDisplay != null ? folderDisplay.getFolderKey().getId() : -1));
        } else if (folderDisplay != null) {
            activityHelper.openFolder(this, folderDisplay, false, true, isInterest);
        } else {
            showRecents();
        }
        if (openDrawer) {
            openNavDrawerFromHelper(null);
        }
    }

    // ---------------------------------------------------------------- add class / interest callbacks

    @Override
    public void onSchoolSelected(int networkId, UserTypeEnum userType, NetworkSubTypeEnum typeEnum,
            ArrayList<Integer> chosenSchoolList) {
        // A positive id continues to the class step, a negative id reloads the drawer, and zero
        // does nothing.
        if (networkId > 0) {
            // Names of the classes already joined (folders with a group key) are passed to the
            // class step.
            ArrayList<String> regdClassNames = new ArrayList<>();
            for (ContentNode node : classesInterests) {
                if (node.getGroupKey() != null) {
                    regdClassNames.add(node.getName());
                }
            }
            // Pushed with no back stack name, so it sits above any ADD_FLOW entry and an inclusive
            // pop of ADD_FLOW removes it too.
            showFragment(LoginOnboardClassesFrag.newInstance(networkId, userType, typeEnum, "", "", -1, -1,
                    false, regdClassNames), null, true);
        } else if (networkId < 0) {
            // a school was removed
            startNavDrwrClassesInterestGetLoader();
        }
    }

    @Override
    public void updateSchoolForBackNav() {
        // Clears the suggestion picks, so a new school starts with none.
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    @Override
    public void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userType, boolean newClass,
            String newInstructorStr, String newClassName, int currClassId, FolderDisplay currFolderDisplay) {
        // Runs first, so a class id of -1 drops stale suggestion picks before the next screen is
        // built.
        updateListsForBackNav(newInstructorStr, newClassName, currClassId);
        if (newClass) {
            // A new class ends the flow here and skips the suggestions step.
            finishAddFlow(currFolderDisplay, false, false);
        } else if (familyDisplay != null) {
            // The kept suggestion picks are passed in, so a return visit gets the earlier choices.
            showFragment(LoginOnboardClassesSuggestFrag.newInstance(familyDisplay.getFullName(),
                    familyDisplay.getFamilyKey().getId().intValue(), chosenSuggInstructorList,
                    chosenSuggClassIdList, currFolderDisplay, false), null, true);
        }
    }

    @Override
    public void updateListsForBackNav(String newInstructorStr, String newClassName, int currClassId) {
        // -1: no class chosen, so suggestions picked for an earlier class are dropped
        if (currClassId == -1) {
            updateSchoolForBackNav();
        }
    }

    @Override
    public void resetAdjust() {
        // no adjust-link state is kept here
    }

    @Override
    public void updateSuggListsForBackNav(ArrayList<String> chosenInstructorList,
            ArrayList<Integer> chosenClassIdList) {
        // Stored as given, not copied.
        chosenSuggInstructorList = chosenInstructorList;
        chosenSuggClassIdList = chosenClassIdList;
    }

    @Override
    public void addSuggestedClasses(List<FamilyDisplay> selectedClasses, FolderDisplay folderDisplay,
            boolean shouldOpenDrawer) {
        // The selected classes are not used here; only the folder and the drawer flag matter.
        finishAddFlow(folderDisplay, false, shouldOpenDrawer);
    }

    @Override
    public void selectedInterestsRegistered(final FolderDisplay folderDisplay, final boolean shouldOpenDrawer) {
        // The interests screen pops itself right after this call, so finish afterwards.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                finishAddFlow(folderDisplay, true, shouldOpenDrawer);
            }
        });
    }

    // ---------------------------------------------------------------- deck editor callbacks

    @Override
    public void onNewDeck(String documentId, String folderId) {
        // Marks that screens should reload after the new deck is saved.
        setValue("REFRESH", true);
        // The editor is popped before the deck page is pushed, and both are queued in that order,
        // so back from the deck page skips the editor.
        getSupportFragmentManager().popBackStack();
        Bundle bundle = new Bundle();
        // documentId must be numeric; parseInt throws otherwise.
        bundle.putInt("ID", Integer.parseInt(documentId));
        // the deck page compares its title with the loaded name
        bundle.putString("TITLE", "");
        bundle.putString("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
        NavigationItem navItem = new NavigationItem(DeckPageFragment.class, "");
        navItem.setBundle(bundle);
        navItem.setAddToBackStack(true);
        replaceFragment(navItem);
    }

    @Override
    public void onEditDeck(String documentId) {
        setValue("REFRESH", true);
        // Returns to the screen under the editor, or to recents if the editor was the root.
        finishFragment(null);
    }

    @Override
    public void onNewDeckFailed() {
        Toast.makeText(this, R.string.unable_to_save_doc, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onEditDeckFailed() {
        Toast.makeText(this, R.string.unable_to_save_doc, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCardAddError(int requestCode) {
        Toast.makeText(this, R.string.card_save_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDiscardDeck(boolean success) {
        if (success) {
            // Only a successful discard closes the editor; otherwise the editor stays open and a
            // toast is shown.
            finishFragment(null);
        } else {
            Toast.makeText(this, R.string.deck_create_unable_to_discard_deck_toast, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNewDeckCancel() {
        finishFragment(null);
    }

    @Override
    public void onSaveNotDelete() {
        // the editor goes on with its own save flow
    }

    @Override
    public void onAutoSaveToDrafts() {
        // Only marks for refresh; the editor stays open.
        setValue("REFRESH", true);
    }

    // ---------------------------------------------------------------- study guide purchase callbacks

    @Override
    public void onLinkFragment(StudyGuideInterstitialFragment fragment) {
        // Kept so onActivityResult can forward billing results to it; finishPurchase clears it.
        studyGuideFragment = fragment;
    }

    @Override
    public void onDocumentPurchase(int docId) {
        // All five purchase kinds end the same way, and the document id is unused.
        finishPurchase();
    }

    @Override
    public void onYearPurchase() {
        finishPurchase();
    }

    @Override
    public void onSemesterPurchase() {
        finishPurchase();
    }

    @Override
    public void onQuarterPurchase() {
        finishPurchase();
    }

    @Override
    public void onMonthPurchase() {
        finishPurchase();
    }

    /**
     * Back to the deck, which reloads with the purchase.
     */
    private void finishPurchase() {
        setValue("REFRESH", true);
        // Pops the study guide screen, or shows recents when it was the root.
        finishFragment(studyGuideFragment);
        // Cleared so later activity results are not forwarded to a finished screen.
        studyGuideFragment = null;
    }

    // ---------------------------------------------------------------- study stats requests

    private void showStudyStatsInvite(String token, String groupKey, String userKey, String requestorKey,
            String message) {
        Bundle args = new Bundle();
        args.putString("TOKEN", token);
        args.putString("GROUP_ID", groupKey);
        args.putString("USER_ID", userKey);
        args.putString("REQUESTOR_ID", requestorKey);
        args.putString("MESSAGE", message);
        // Set on every invite dialog shown here, including those started from
        // processOthersStudyStats.
        args.putBoolean("CHECK_FOR_OTHERS", true);
        StudyStatsInviteDialogFragment dialog = new StudyStatsInviteDialogFragment();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), StudyStatsInviteDialogFragment.TAG);
    }

    @Override
    public void onStudyStatsApprove(String groupKey, Boolean bool) {
        // the dialog sends the answer itself
    }

    @Override
    public void onStudyStatsDeny() {
        // the dialog sends the answer itself
    }

    /**
     * Asks about the next pending request: keys are requestor ids, values the request text.
     */
    @Override
    public void processOthersStudyStats(Map<String, String> allTeachersStatsRequestMap, String token,
            String groupKey, String userKey, String requestorKey) {
        // Picks the first entry, in the map's iteration order, whose key differs from the
        // requestor just handled. With no other entry, nothing is shown.
        for (Map.Entry<String, String> request : allTeachersStatsRequestMap.entrySet()) {
            if (!request.getKey().equals(requestorKey)) {
                showStudyStatsInvite(token, groupKey, userKey, request.getKey(), request.getValue());
                return;
            }
        }
    }

    // ---------------------------------------------------------------- offline sync

    @Override
    public void restartOfflineSyncing() {
        // Skipped while the service isn't bound.
        if (syncService != null) {
            // Hands over a fresh copy of the list before asking the service to update.
            syncService.setClassesInterestsList(new ArrayList<>(classesInterests));
            syncService.update();
        }
    }

    private final ServiceConnection syncConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only the local binder type is accepted; anything else leaves syncService null.
            if (binder instanceof SyncServiceForOffline.LocalOfflineBinder) {
                syncService = ((SyncServiceForOffline.LocalOfflineBinder) binder).getService();
                // Hands over whatever is loaded so far, which is empty if the backpack hasn't
                // loaded yet.
                syncService.setClassesInterestsList(new ArrayList<>(classesInterests));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once cleared, the calls that need the service are skipped until it reconnects.
            syncService = null;
        }
    };

    /**
     * Shows the syncing title while SyncServiceForOffline runs (RecentsFragment keeps it).
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String syncingTitle = getString(R.string.syncing_for_offline);
            // Either flag shows the syncing title. With both false, the title goes back to
            // Recents, but only if it still shows the syncing text, so another screen's title
            // isn't overwritten.
            if (intent.getBooleanExtra("startstop", false) || intent.getBooleanExtra("syncCounting", false)) {
                getSupportActionBar().setTitle(syncingTitle);
            } else if (syncingTitle.equals(String.valueOf(getSupportActionBar().getTitle()))) {
                getSupportActionBar().setTitle(R.string.recents);
            }
        }
    };
}
