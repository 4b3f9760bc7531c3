/*
 * Shows one flashcard deck as a scrolling card list under a header whose layout depends on whether
 * the user owns or has unlocked the deck, and starts flashcard, quiz and review-sheet study
 * sessions from it. Data arrives through support-library loaders keyed by small integer ids: deck
 * details (4), study preferences (5), new session (6), end session (7) and the card list (17),
 * each handled by an inner callbacks class that writes shared fields such as cardList,
 * documentDetailsContainer, mViewMode and scoringSessionPreferences. Study choices come back as
 * EventBus events from the study dialogs, a finished new-session load launches the matching study
 * activity, and onActivityResult ends the session and shows the score. Offline, the card and
 * detail loads each set a flag and startOfflineStudySession builds a local session once both are
 * set. Card hide, remove, save and author lookups run as AsyncTasks, while share links, deck
 * copies and creator tips go through the REST client.
 */
package com.calnorel.ui.deckpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDetails;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.exception.runtime.InvalidArrayException;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.sb.data.client.user.UserContainer;
import com.calnorel.R;
import com.calnorel.events.DialogDismissEvent;
import com.calnorel.events.StudyAgainEvent;
import com.calnorel.events.StudyLaterEvent;
import com.calnorel.events.StudyNowClickEvent;
import com.calnorel.events.StudyStartEvent;
import com.calnorel.events.StudyWrongsEvent;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Requests;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.CardUserDisplayLoader;
import com.calnorel.loader.DocumentDetailContainerLoader;
import com.calnorel.loader.EndSessionLoader;
import com.calnorel.loader.NewSessionLoader;
import com.calnorel.loader.PreferencesLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.openapi.ReviewSession;
import com.calnorel.openapi.UserActivity;
import com.calnorel.openapi.Users;
import com.calnorel.quiz.QuizGenerationException;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocumentUserDetailsDeserializer;
import com.calnorel.task.CompleteReminderTask;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.AuthorizeDocumentDialogFragment;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.dialog.EditCardDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.dialog.SetReminderDialogFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.flipper.FlipperActivity;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.mainactivity.BackButtonInterceptor;
import com.calnorel.ui.notifications.NewMessageFragment;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.reviewsheet.ReviewSheetActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.DateUtils;
import com.calnorel.util.FacebookLoggerUtils;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StoreUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Besides showing the deck, the fragment is the callback target for the creator, authorize,
 * edit-card, folder-picker and reminder dialogs, listens for network changes and back presses, and
 * handles the study-mode header buttons and list item clicks itself.
 */
public class DeckPageFragment extends AbstractSbListFragment
        implements View.OnClickListener,
        RefreshDialogCallback, CreatorDialogFragment.CreatorDialogCallback, AuthorizeDocumentDialogFragment.AuthorizeDocumentDialogCallback,
        EditCardDialogFragment.EditCardDialogCallback, FolderPickerDialogFragment.FolderPickerDialogCallback,
        SetReminderDialogFragment.SetReminderDialogCallback, ViewReminderDialogFragment.ViewReminderDialogCallback,
        INetworkStateListener, BackButtonInterceptor, AdapterView.OnItemClickListener {
    public static final String EXTRA_IS_PURCHASED = "EXTRA_IS_PURCHASED";
    /**
     * Side-choice value meaning the definition side is shown first; startOfflineStudySession
     * compares it, together with TERM_FIRST (0), against displayingTermFirst to decide whether
     * card sides must be swapped.
     */
    private static final int DEFINITION_FIRST = 1;
    private static String TAG = DeckPageFragment.class.getSimpleName();
    public static final String EXTRA_IS_STUDY_GUIDE = "EXTRA_IS_STUDY_GUIDE";
    /**
     * Argument flag read on every details load with a default of true; the only effect in this
     * class is to set mTrackedViewEvent on the first such load.
     */
    public static final String EXTRA_TRACK_VIEW_WITH_ADJUST = "EXTRA_TRACK_VIEW_WITH_ADJUST";
    /**
     * Request code for the upgrade screen; onActivityResult treats result codes 3 to 6 under this
     * code as a completed purchase. onClickUpgrade passes the literal 0, which lands in the same
     * branch.
     */
    private static final int REQUEST_PRO_PRICING = 0;
    /**
     * Labels appended to the reminder-view tracking event, chosen from the orientation
     * getScreenOrientation reports.
     */
    private static final String PORTRAIT = "Portrait";
    private static final String LANDSCAPE = "Landscape";

    /**
     * Fragment arguments as captured in onCreate; the click handlers below build fresh local
     * bundles with the same name, which shadow this field.
     */
    private Bundle bundle;
    /**
     * Id of the deck shown, read from the "ID" argument; it keys every deck loader, the card
     * delete and bookmark calls and the push tags.
     */
    private int documentId;

    /**
     * True when NetworkReceiver reports no connection. Recomputed in onCreate, onResume and
     * networkStateChanged, and it decides whether loads end in a local study session instead of a
     * server one.
     */
    private boolean offlineStudy = false;
    /**
     * Auth token read once in onCreate and passed to the new and end session loaders; the other
     * server calls read PreferenceUtils.getToken() fresh each time.
     */
    private String token;
    private ImageButton quizButton;
    private ImageButton reviewsheetButton;
    private ImageButton flipperButton;
    /**
     * Study options dialog currently showing; onClickStudyNow reads the chosen preferences back
     * from it, so it must stay set until the dismiss event clears it.
     */
    private StudyOptionsDialogFragment studyOptionsDialog;
    /**
     * Score dialogs for online and offline results; the StudyStatsDialogFragment dismiss event
     * clears all of them.
     */
    private StudyStatsDialogFragment studyStatsDialog;
    private StudyStatsDialogFragment studyStatsOfflineDialog;
    /**
     * Intent of the flipper activity last launched; startOfflineStudySession only launches when
     * this is null, so the two loaders that both call it cannot start two flippers. Cleared when
     * the score dialog is dismissed.
     */
    private Intent studyIntent;
    private SharedPreferences mSharedPrefs;
    /**
     * Single spinner shared by the session loaders, the score wait and onActivityResult; each of
     * them dismisses whatever spinner is stored here before the result is acted on.
     */
    private ProgressDialog loadingProgress;
    /**
     * Set when the user confirms a study choice (or by the START_STUDY_SESSION argument);
     * NewSessionManager ignores delivered sessions unless it is true and clears it once a session
     * is handled.
     */
    private boolean startStudy;
    /**
     * Marks that the last session was a study-wrongs run, so onClickStudyAgain can restore the
     * card count and filter saved in studyAgainSessionSize and studyAgainSessionFilter.
     */
    private boolean studyWrongCards;
    /**
     * False until the first card load reveals the list. Afterwards, reloads show the activity's
     * progress indicator instead of hiding the list again.
     */
    private boolean updateOnActionBar;
    /**
     * Study settings: built empty in onCreate from the arguments, replaced by the server
     * preferences from PreferencesLoader, and replaced again by the study options dialog when the
     * user taps Study Now.
     */
    private ScoringSessionPreferences scoringSessionPreferences;
    /**
     * Card count and filter saved at each Study Now, restored after a study-wrongs session changed
     * them.
     */
    private int studyAgainSessionSize;
    private SessionFilter studyAgainSessionFilter;
    /**
     * Server session id from the arguments or from the last new session; EndSessionManager
     * consumes it and clears it so one session is only ended once.
     */
    private String sessionId;
    private SessionBucket sessionBucket;
    /**
     * True while the password dialog is pending; it keeps the header hidden across detail reloads
     * and blocks a second password dialog.
     */
    private boolean requireAuthorization = false;
    /**
     * Deck creator's user id from the arguments, used for the password dialog and as the recipient
     * of an access request.
     */
    private int creatorId;
    /**
     * Latches after the first privacy error so the three loaders that can report it show the error
     * dialog only once.
     */
    private boolean isPrivate = false;
    /**
     * Passed to the study options dialog; true when a preview button or preview card started it,
     * false for the normal study buttons.
     */
    private boolean isPreview = false;
    private ViewGroup rootView;
    /**
     * The current study-mode header added to the list; each init*Header method removes the
     * previous one first so only one is attached.
     */
    private ViewGroup headerView;
    private DocumentDetailContainer documentDetailsContainer;
    private DeckPageAdapter deckPageAdapter;
    private TextView deckTotalCardsLabel;
    private String title = "";
    /**
     * After the first session load, Study Now restarts loader 6 instead of calling initLoader,
     * which would hand back the previous session's cached result.
     */
    private boolean newSessionInitialized = false;
    /**
     * True until the first card load has been started, either straight from onActivityCreated or
     * chained from PreferencesManager, so that load starts once per page.
     */
    private boolean isNewDeckPage = true;
    /**
     * Total-cards label that exists only in the study guide preview header.
     */
    private TextView textViewTotal;
    /**
     * Side-choice value meaning the term side is shown first; compared with getSideChoice in
     * several places.
     */
    private int TERM_FIRST = 0;
    /**
     * Which side the in-memory cards currently show first; flipCardSides toggles it every time it
     * swaps the sides.
     */
    private boolean displayingTermFirst;
    private Button previewButton;
    private Button buyButton;
    private CreatorDialogFragment creatorDialogFragment;
    /**
     * Result parcel returned by the last flipper or quiz run; it supplies the wrong count and the
     * offline score.
     */
    private StudyResultParcelable studyResult;
    /**
     * Gates the creator-program tips and badge on detail loads; it starts false.
     */
    private boolean isPcpVipProgramActive = false;

    /**
     * Menu items assigned in onCreateOptionsMenu; updateActionbarItems does nothing while
     * menuActionEdit is still null.
     */
    private MenuItem menuActionEdit, menuActionShare, menuActionSave, menuActionOverflow;
    private ShareActionProvider mShareActionProvider;
    private Intent shareIntent;
    /**
     * Wrong-answer count of the last finished session, used as the card count for a study-wrongs
     * session.
     */
    private int wrongsCards;
    private boolean isResumedSession = false;
    /**
     * These flags are recomputed from the user details by each updateActionbarItems call and feed
     * the availability checks near the end of the class.
     */
    private boolean isPremiumUnlocked = false;
    private boolean isStudyGuide = false;
    private boolean isBookmarked = false;
    private boolean isMine = false;
    private boolean hasReminder = false;
    /**
     * True in both preview modes; it switches item clicks to preview and upgrade handling and
     * turns off the long-press card menu.
     */
    private boolean isFlipFive = false;
    /**
     * Server score for the session just ended; displayOnlineScore shows it and study again or
     * study wrongs clear it.
     */
    private ScoringSessionResult scoringSessionResult;
    /**
     * Inflater kept from onCreateView so headers can be inflated later, when a loader finishes.
     */
    private LayoutInflater inflater;
    private View mProgressContainer;
    /**
     * Drop-down header with the deck actions, inflated once per view and added to or removed from
     * mCurrLayout when toggled.
     */
    private ViewGroup mHeaderOverflowVw;
    /**
     * Container the drop-down is attached to; whether the drop-down is present inside it is the
     * only record of its visibility.
     */
    private ViewGroup mCurrLayout;
    private TextView mHeaderTitleTv;
    private TextView mHeaderUpdatedTv;
    private TextView mHeaderAuthorTv;
    private TextView mCardsInDeckTv;
    private Button mEditaCopyBtn;
    private Button mEditaCopyGetProBtn;
    private Button mAddEditBtn;
    private Button mStudyLaterBtn;
    private Button mStudyLaterProBtn;
    private Button mViewReminderBtn;
    private Button mShareBtn;
    private Button mSaveThisBtn;
    private Button mRemoveThisBtn;
    private Button mEditDeckInfoBtn;
    private LinearLayout mSavedToLay;
    private TextView mSaved_loc_tv;
    /**
     * Offline readiness flags: the details and card loaders each set one, and
     * startOfflineStudySession waits until both are true.
     */
    private boolean mDocumentDetailsDone = false;
    private boolean mCardUserDisplayDone = false;
    private int copiedDocId = -1;

    private LinearLayout vipPcpLay;
    private TextView mCreatorTxt;
    private ImageButton vipPcpButton;
    /**
     * Creator-program status of the deck from the user details; 1, 2 and 3 show the badge and open
     * the creator dialog, any other value hides it.
     */
    private int vipDocEligibleInt = 0;
    /**
     * Guards the no-quiz-types error so a repeated Study Now does not stack dialogs within one
     * call.
     */
    private boolean showingErrorDialog = false;
    /**
     * Slide distance of the drop-down, read from resources when it opens and reused by the closing
     * animation.
     */
    private float headerHeight;

    /**
     * LOADING holds until deck details arrive; the details load then picks FULL for owned or
     * unlocked decks and DECK_PREVIEW otherwise. The header layout and the adapter's preview flag
     * follow this value.
     */
    private enum ViewMode {LOADING, FULL, STUDY_GUIDE_PREVIEW, DECK_PREVIEW}

    private ViewMode mViewMode = ViewMode.LOADING;

    /**
     * Contains list of cards and the placeholder header for hidden cards
     */
    private List<CardUserDisplay> cardList = new ArrayList<>();
    /**
     * Hidden (mastered) cards, most recently hidden first. While it is non-empty, cardList ends
     * with one DeckPageHeader placeholder followed by these same cards in the same order.
     */
    private List<CardUserDisplay> hiddenList = new ArrayList<>();
    /**
     * One callbacks object per loader, reused across every init and restart so the LoaderManager
     * always calls back into the same handler.
     */
    private DocumentDetailsContainerManager documentDetailsContainerManager = new DocumentDetailsContainerManager();
    private PreferencesManager preferencesManager = new PreferencesManager();
    private CardUserDisplayManager cardUserDisplayManager = new CardUserDisplayManager();
    private NewSessionManager newSessionManager = new NewSessionManager();
    private final EndSessionManager endSessionManager = new EndSessionManager();
    private ReviewSheetManager reviewSheetManager = new ReviewSheetManager();
    /**
     * Deck display cached by updateActionbarItems so AuthorInfoTask can read the creator key and
     * the anonymous flag later.
     */
    private DocumentDisplay documentDisplay;

    /**
     * Combines the display rotation with the configured orientation to name the exact orientation,
     * including the reversed ones. For example, a portrait configuration at ROTATION_180 gives
     * REVERSE_PORTRAIT and a landscape configuration at ROTATION_270 gives REVERSE_LANDSCAPE; any
     * other configuration gives UNSPECIFIED.
     */
    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;
        int returnOrientation = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                returnOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                returnOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                returnOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                returnOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }

        } else {
            returnOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        return returnOrientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment is retained, so its fields, loaders' callbacks and adapter survive
        // configuration changes, and onCreate runs only once per instance.
        super.onCreate(savedInstanceState);

        // We need to know when we're on and off-line
        setRetainInstance(true);
        // Registered here and removed in onDestroy, matching the retained fragment's lifetime
        // rather than its view's.
        NetworkReceiver.addNetworkStateListener(this);
        token = PreferenceUtils.getToken();
        bundle = getArguments();
        // Sampled now so onViewCreated and onActivityCreated can pick the offline path before any
        // network change event arrives.
        offlineStudy = !NetworkReceiver.isOnline();

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        if (bundle != null) {
            documentId = bundle.getInt("ID");
            title = bundle.getString("TITLE");
            creatorId = bundle.getInt("CREATOR_ID");
            // SESSION_BUCKET is required: SessionBucket.valueOf throws for a missing or unknown
            // name, so callers must always pass it.
            sessionBucket = SessionBucket.valueOf(bundle.getString("SESSION_BUCKET"));
            startStudy = bundle.getBoolean("START_STUDY_SESSION", false);
            sessionId = bundle.getString("SESSION_ID");
            isResumedSession = bundle.getBoolean("IS_RESUMED_SESSION");
            // Placeholder preferences that only carry the session type and index from the
            // arguments; PreferencesManager swaps in the server copy when it loads.
            scoringSessionPreferences = new ScoringSessionPreferences();
            if (bundle.containsKey("SESSION_TYPE")) {
                String type = bundle.getString("SESSION_TYPE");
                Log.d("sessionType: ", type);
                // sessionType is kept in a field as well, because the end-session loader and the
                // score dialog read it after the preferences may have been replaced.
                sessionType = SessionType.valueOf(type);
                scoringSessionPreferences.setSessionType(sessionType);
            }
            if (bundle.containsKey("CURRENT_SESSION_INDEX")) {
                int currentSessionIndex = bundle.getInt("CURRENT_SESSION_INDEX");
                Log.d("sessionIndex: ", Integer.toString(currentSessionIndex));
                scoringSessionPreferences.setCurrentSessionIndex(currentSessionIndex);
            }
            // A REMINDER_ID of -1 (the default) means the page was not opened from a reminder; any
            // other id is marked complete in the background.
            int reminderId = bundle.getInt("REMINDER_ID", -1);
            if (reminderId != -1) {
                new CompleteReminderTask().execute(reminderId);
            }

            // Records the deck id on crash reports so a crash can be tied to the deck being
            // viewed.
            Crashlytics.setInt("LAST_DOCUMENT_ID", documentId);
        }
    }

    /**
     * Tracks the view both as an analytics event and as a server user activity for the study guide
     * id.
     */
    private void logViewUnpurchasedStudyGuide() {
        trackEvent(EventCategory.STUDY_GUIDES, EventAction.VIEW_UNPURCHASED_STUDY_GUIDE);
        UserActivity.postViewUnpurchasedStudyGuide(PreferenceUtils.getToken(), documentId);
    }

    @Override
    public void networkStateChanged(boolean isOnline) {
        // Reads the receiver state instead of the isOnline argument; menu and overflow items are
        // only refreshed while the fragment is attached.
        offlineStudy = !NetworkReceiver.isOnline();
        if (isAdded()) {
            updateActionbarItems();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the onCreate registration so the receiver stops calling a destroyed fragment; an
        // open creator dialog is dismissed with it.
        NetworkReceiver.removeNetworkStateListener(this);
        if (creatorDialogFragment != null) {
            creatorDialogFragment.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title from the arguments is shown at once; the details load replaces it if the
        // server name differs.
        activityHelper.setActionBarToStandardMode(getActionBar(), title);
        this.inflater = inflater;
        // The parent builds the list layout; the progress container found in it is hidden when a
        // card load returns nothing.
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        mProgressContainer = rootView.findViewById(R.id.progressContainer);
        initOverFlowHeader();
        return rootView;
    }

    /**
     * Builds the drop-down deck header and wires its buttons. Most buttons are hidden or shown
     * later by updateActionbarItems, and clicking the header background closes it.
     */
    private void initOverFlowHeader() {
        mCurrLayout = rootView;
        mHeaderOverflowVw = (ViewGroup) inflater.inflate(R.layout.header_deck_overflow, rootView, false);
        mHeaderOverflowVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOverflowHeaderVisible()) {
                    hideOverflowHeader();
                }
            }
        });

        mHeaderTitleTv = (TextView) mHeaderOverflowVw.findViewById(R.id.header_overflow_title);
        mHeaderAuthorTv = (TextView) mHeaderOverflowVw.findViewById(R.id.author_tv);
        mCardsInDeckTv = (TextView) mHeaderOverflowVw.findViewById(R.id.cards_in_deck);
        mHeaderUpdatedTv = (TextView) mHeaderOverflowVw.findViewById(R.id.updated_week_ago_tv);

        mEditaCopyBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_editacopy);
        // Copy-and-edit for unlocked, non-owned decks: it logs a billing-popup activity, then asks
        // the server for a copy and opens the editor on the copy's id.
        mEditaCopyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.clicked_copy_and_edit);
                if (documentDetailsContainer != null) {
                    UserActivity.postUserActivity(PreferenceUtils.getToken(),
                            UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.copy_deck.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
                    Integer currDocId = documentDetailsContainer.getDocumentDisplay().getKey().getId();
                    Log.d(TAG, "Logging: currDocId  " + currDocId);
                    // Only a positive id is sent, so a document key with no id or a zero id makes
                    // no request.
                    if (currDocId != null && currDocId > 0) {
                        getDocumentCopyIdV2Rx(currDocId);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_selection_unavailable, Toast.LENGTH_LONG).show();
                }
            }
        });
        mEditaCopyGetProBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_editacopy_pro);
        // Upgrade route for users who cannot copy yet; it opens the upgrade screen at page 3, and
        // a purchase comes back through onActivityResult under REQUEST_PRO_PRICING. It
        // dereferences the deck details, so it relies on them having loaded.
        mEditaCopyGetProBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.DECK_VIEW, EventAction.clicked_copy_and_edit);
                UserActivity.postUserActivity(PreferenceUtils.getToken(),
                        UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.view_limit_locked.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
                Intent intent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
                intent.putExtra("SOURCE_TYPE", SourceType.view_limit_locked.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
                intent.putExtra("EXTRA_PAGE_START", 3);
                startActivityForResult(intent, REQUEST_PRO_PRICING);
            }
        });
        // Opens the deck editor for the owner; folder name and folder id are optional extras, each
        // lookup wrapped so a deck with no bookmark or group key simply leaves that extra out.
        mAddEditBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_add_cards_edit);
        mAddEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (documentDetailsContainer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("DOCUMENT_ID", documentId);
                    try {
                        bundle.putString("FOLDER_NAME", documentDetailsContainer.getUserDetails().getBookmarks().get(0).getFolders().get(0).getName());
                    } catch (Exception e) {
                        // soft fail
                    }
                    try {
                        bundle.putString("FOLDER_ID", documentDetailsContainer.getDocumentDisplay().getGroupKey().toString());
                    } catch (Exception e) {
                        // soft fail
                    }
                    activityHelper.editDeck(getActivity(), bundle);
                }
            }
        });
        // Hidden until updateActionbarItems finds the deck is the user's own.
        mAddEditBtn.setVisibility(View.GONE);

        // Opens the reminder dialog for this deck; a set or cancelled reminder returns through
        // onSetReminder or onCancelReminder, which toggle this button and the view-reminder
        // button.
        mStudyLaterBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_study_later);
        mStudyLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHelper.showStudyLaterDialog(getActivity(), DeckPageFragment.this, documentDetailsContainer.getDocumentDisplay().getKey().getId(), 0);
            }
        });

        // Pro-only version of study later: it logs the billing trigger and opens the upgrade
        // screen at page 2.
        mStudyLaterProBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_study_later_pro);
        mStudyLaterProBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHelper.trackEvent(getActivity(), EventCategory.DECK_VIEW, EventAction.clicked_study_later);
                UserActivity.postUserActivity(PreferenceUtils.getToken(),
                        UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.study_later.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
                Intent intent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
                intent.putExtra("SOURCE_TYPE", SourceType.view_limit_locked.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
                intent.putExtra("EXTRA_PAGE_START", 2);
                startActivityForResult(intent, REQUEST_PRO_PRICING);
            }
        });
        // Shows the stored reminder, then tags the tracking event with Portrait or Landscape,
        // treating both portrait variants as Portrait and everything else as Landscape.
        mViewReminderBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_view_reminder);
        mViewReminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHelper.showViewReminderDialog(getActivity(), DeckPageFragment.this, documentDetailsContainer.getUserDetails().getReminder());
                int screenOrientation = getScreenOrientation(getActivity());

                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    activityHelper.trackEvent(getActivity(), EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_VIEW_REMINDER, PORTRAIT);
                } else {

                    activityHelper.trackEvent(getActivity(), EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_VIEW_REMINDER, LANDSCAPE);
                }
            }


        });
        mViewReminderBtn.setVisibility(View.GONE);

        // Sharing needs a server share link, so it first checks the deck has an entity key and
        // then asks loadV2ShareUrl for the link.
        mShareBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_share);
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null
                        && documentDetailsContainer.getDocumentDisplay().getEntityKey() != null) {
                    loadV2ShareUrl(documentDetailsContainer.getDocumentDisplay().getEntityKey().getId());
                } else {
                    Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the folder picker; the chosen folder comes back through onFolderPicked, which
        // bookmarks the deck.
        mSaveThisBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_savethis);
        mSaveThisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHelper.showFolderPickerDialog(getActivity(), DeckPageFragment.this, true, false);
                activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.FLASHCARD_BOOKMARK);
            }
        });

        // Removal asks for confirmation with the deck id and name; it relies on the deck details
        // having loaded.
        mRemoveThisBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_removethis);
        mRemoveThisBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityHelper.showRemoveDocumentDialog(getActivity(), DeckPageFragment.this, documentDetailsContainer.getDocumentDisplay().getEntityKey().getId(), documentDetailsContainer.getDocumentDisplay().getName());
                activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.FLASHCARD_UNBOOKMARK);
            }
        });
        mRemoveThisBtn.setVisibility(View.GONE);

        mEditDeckInfoBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_editthis);
        mEditDeckInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (documentDetailsContainer != null) {
                    activityHelper.showDocumentInfo(getActivity(), documentDetailsContainer);
                }
            }
        });

        // The saved-to row stays hidden until updateActionbarItems sets a folder name and finds
        // the deck bookmarked.
        mSavedToLay = (LinearLayout) mHeaderOverflowVw.findViewById(R.id.lay_savedto);
        mSaved_loc_tv = (TextView) mHeaderOverflowVw.findViewById(R.id.saved_loc_tv);
        mSavedToLay.setVisibility(View.GONE);

        FontUtils.setTypeface(mSaved_loc_tv, R.string.font_thinitalic);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        // EventBus only delivers the study dialog events while the fragment is registered, between
        // this call and onPause.
        EventBus.getDefault().register(this);

        offlineStudy = !NetworkReceiver.isOnline();

        Utils.hideSoftKeyboard(getActivity());
        // The REFRESH value is set by onRefreshResult; when it is present and the device is
        // online, preferences and cards both reload. Otherwise only the cards reload online, and
        // offline nothing is restarted here.
        if (activityHelper.getValue(getActivity(), "REFRESH") != null && !offlineStudy) {
            getLoaderManager().restartLoader(5, null, preferencesManager);
            getLoaderManager().restartLoader(17, null, cardUserDisplayManager);
        } else {
            if (!offlineStudy) {
                getLoaderManager().restartLoader(17, null, cardUserDisplayManager);
            }

            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained fragment keeps the adapter, so it is detached here to let the old list view
        // go; onActivityCreated sets it again.
        setListAdapter(null);
        getActivity().setProgressBarIndeterminateVisibility(false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Image loading pauses while the list is flung but not during a slow scroll.
        getListView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        getListView().setDivider(null);
        // Offline the list is kept invisible because the page goes straight into a local study
        // session; the dialog dismiss event makes it visible again.
        if (offlineStudy) {
            getListView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only a positive copy id opens the editor; anything else is logged and ignored.
     */
    private void goEditCopiedDoc(int copiedDocId) {
        if (copiedDocId > 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("DOCUMENT_ID", copiedDocId);
            activityHelper.editDeck(getActivity(), bundle);
        } else {
            Log.d(TAG, "Logging: bad copyied doc id");
        }
    }

    /**
     * Full-deck header with the flashcard, quiz and review-sheet buttons, all routed to onClick.
     * The old header is removed first so repeated calls never stack headers.
     */
    private void initStudyOptionsHeader() {
        removeHeaderView();
        headerView = (ViewGroup) inflater.inflate(R.layout.listview_header_deckpage_selectstudytype, null);
        updateCardCountAndStudyButton();
        flipperButton = (ImageButton) headerView.findViewById(R.id.flipperButton);
        quizButton = (ImageButton) headerView.findViewById(R.id.quizButton);
        reviewsheetButton = (ImageButton) headerView.findViewById(R.id.reviewsheetButton);

        vipPcpLay = (LinearLayout) headerView.findViewById(R.id.pcp_vip_lay);
        mCreatorTxt = (TextView) headerView.findViewById(R.id.creator_type);
        vipPcpButton = (ImageButton) headerView.findViewById(R.id.pcp_icon_image);

        flipperButton.setOnClickListener(this);
        quizButton.setOnClickListener(this);
        reviewsheetButton.setOnClickListener(this);
        flipperButton.setEnabled(true);
        quizButton.setEnabled(true);
        reviewsheetButton.setEnabled(true);
        getListView().addHeaderView(headerView);
    }

    /**
     * Header for an unpurchased study guide with a preview button and the total card count.
     */
    private void initStudyGuidePreviewHeader() {
        removeHeaderView();
        headerView = (ViewGroup) inflater.inflate(R.layout.listview_header_deckpage_study_guide_preview, null);
        textViewTotal = (TextView) headerView.findViewById(R.id.textview_total);
        previewButton = (Button) headerView.findViewById(R.id.button_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPreview = true;
                onClickPreviewStudy();
            }
        });

        // The gradient spans two fifths of the round button diameter; for a 100 px dimension it
        // runs over 40 px, and CLAMP holds the end colour below that.
        int gradientHeight = (int) (getResources().getDimension(R.dimen.header_round_btn_diam) / 5.0f * 2.0f);
        Shader textShader = new LinearGradient(0, 0, 0, gradientHeight, new int[]{
                getResources().getColor(R.color.bluelight), getResources().getColor(R.color.blue_darklight)}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        TextView secondTextView = (TextView) headerView.findViewById(R.id.sb_study_guides);
        secondTextView.getPaint().setShader(textShader);

        FontUtils.applyFont(headerView, R.string.font_light);
        getListView().addHeaderView(headerView);
    }

    /**
     * Preview header for a deck the user has not unlocked, with buy and preview buttons.
     */
    private void initDeckPreviewHeader() {
        removeHeaderView();
        headerView = (ViewGroup) inflater.inflate(R.layout.listview_header_deckpage_preview_new, null);

        buyButton = (Button) headerView.findViewById(R.id.button_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickUpgrade();
            }
        });
        previewButton = (Button) headerView.findViewById(R.id.button_preview);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPreview = true;
                onClickPreviewStudy();
            }
        });

        // Set up gradient text
        TextView secondTextView = (TextView) headerView.findViewById(R.id.preview_title_text);
        // Here the gradient spans half the button size, so a 60 px dimension gives a 30 px
        // gradient.
        int gradientHeight = (int) (getResources().getDimension(R.dimen.study_guide_btn_size) / 2.0f);
        Shader textShader = new LinearGradient(0, 0, 0, gradientHeight, new int[]{
                getResources().getColor(R.color.bluelight), getResources().getColor(R.color.blue_darklight)}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        secondTextView.getPaint().setShader(textShader);
        FontUtils.applyFont(headerView, R.string.font_light);
        getListView().addHeaderView(headerView);
    }

    /**
     * Request code 0 is REQUEST_PRO_PRICING, so a purchase made here unlocks the page through the
     * same result switch. It dereferences the deck details, so it relies on them having loaded.
     */
    private void onClickUpgrade() {
        activityHelper.trackEvent(getActivity(), EventCategory.DECK_VIEW, EventAction.clicked_upgrade_now);
        UserActivity.postUserActivity(PreferenceUtils.getToken(),
                UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.view_limit_locked.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
        Intent intent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
        intent.putExtra("SOURCE_TYPE", SourceType.view_limit_locked.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
        startActivityForResult(intent, 0);
    }

    /**
     * Only the tracked header is removed; the blank spacer added in onActivityCreated stays in
     * place.
     */
    private void removeHeaderView() {
        if (headerView != null && getListView() != null) {
            getListView().removeHeaderView(headerView);
        }
    }

    /**
     * Preview always studies flashcards; it counts the preview for push tags and records which
     * side is currently in front before opening the options dialog.
     */
    private void onClickPreviewStudy() {
        sendOneSignalTagsPreviewCount();
        scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
        activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);
        displayingTermFirst = (scoringSessionPreferences.getSideChoice() == TERM_FIRST);
        if (documentDetailsContainer != null) {
            studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences, cardList.size(), title, isMine, isPreview, isStudyGuide, documentDetailsContainer.getDocumentDisplay());
        } else {
            studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences, cardList.size(), title, isMine, isPreview, isStudyGuide, null);
        }
        studyOptionsDialog.show(getFragmentManager(), "studyOptionsDialog");
    }

    @Override
    public boolean onBackButtonPressed() {
        // The back press is consumed only to close an open drop-down; otherwise the host handles
        // it.
        boolean handled = false;

        // hide the overflow header if it's visible
        if (isOverflowHeaderVisible()) {
            hideOverflowHeader();
            handled = true;
        }
        return handled;
    }

    /**
     * Handles the three study-mode buttons. Online each sets the session type and then opens the
     * options dialog at the end; offline the flipper starts a local session, while quiz and review
     * sheet only show a toast because they need the server.
     */
    @Override
    public void onClick(View view) {
        if (view == flipperButton) {
            if (NetworkReceiver.isOnline()) {
                scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
                activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);
            } else {
                startOfflineStudySession();
            }
        } else if (view == quizButton) {
            if (NetworkReceiver.isOnline()) {
                scoringSessionPreferences.setSessionType(SessionType.QUIZ);
                activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_MODE_CHOSEN_QUIZ);
                // Enable all question types if none is selected
                if (!scoringSessionPreferences.getMultipleChoiceQuestionPreference() && !scoringSessionPreferences.getTrueFalseQuestionPreference() && !scoringSessionPreferences.getFillInTheBlankQuestionPreference()) {
                    scoringSessionPreferences.setQuizQuestionPreferences(true, true, true);
                }
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == reviewsheetButton) {
            if (NetworkReceiver.isOnline()) {
                scoringSessionPreferences.setSessionType(SessionType.REVIEW);
                activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_MODE_CHOSEN_REVIEW_SHEET);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The options dialog opens for any online click; isPreview is reset because these buttons
        // start a full session.
        if (NetworkReceiver.isOnline()) {
            displayingTermFirst = (scoringSessionPreferences.getSideChoice() == TERM_FIRST);
            isPreview = false;

            if (documentDetailsContainer != null) {
                studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences, cardList.size(), title, isMine, isPreview, isStudyGuide, documentDetailsContainer.getDocumentDisplay());
            } else {
                studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences, cardList.size(), title, isMine, isPreview, isStudyGuide, null);
            }
            studyOptionsDialog.show(getFragmentManager(), StudyOptionsDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Same as the flipper button, used when a card row is tapped on a full deck: online it opens
     * the options dialog for flashcards, offline it starts a local session.
     */
    private void nonFlipfiveStudyOptionsFlipper() {
        if (NetworkReceiver.isOnline()) {
            scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
            activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);

        } else {

            startOfflineStudySession();
        }

        if (NetworkReceiver.isOnline()) {
            displayingTermFirst = (scoringSessionPreferences.getSideChoice() == TERM_FIRST);
            isPreview = false;

            if (documentDetailsContainer != null) {
                studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences, cardList.size(), title, isMine, isPreview, isStudyGuide, documentDetailsContainer.getDocumentDisplay());
            } else {
                studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences, cardList.size(), title, isMine, isPreview, isStudyGuide, null);
            }
            studyOptionsDialog.show(getFragmentManager(), StudyOptionsDialogFragment.class.getSimpleName());
        }
    }


    /**
     * EventBus delivers these onEvent methods by event type. A dismissed dialog first makes the
     * list visible again, then clears the matching dialog fields depending on which dialog sent
     * it.
     */
    public void onEvent(DialogDismissEvent event) {
        getListView().setVisibility(View.VISIBLE);
        Object sender = event.getSender();
        if (sender != null) {
            if (sender instanceof StudyOptionsDialogFragment) {
                onDismissStudyOptionsDialog();
            } else if (sender instanceof StudyStatsDialogFragment) {
                onDismissStudyStatsDialog();
            }
        }
    }

    public void onEvent(StudyNowClickEvent event) {
        onClickStudyNow();
    }

    /**
     * When the event asks for the dialog, the score dialog closes and, online only, the app review
     * prompt opens instead of a new session; otherwise the same session settings run again.
     */
    public void onEvent(StudyAgainEvent event) {
        if (event.getShowDialog()) {
            if (studyStatsDialog != null) {
                studyStatsDialog.dismiss();
            }
            if (NetworkReceiver.isOnline()) {
                activityHelper.trackEvent(getActivity(), EventCategory.REVIEW_PROMPT, EventAction.PROMPT_SHOWN);
                submitReviewDialog();
            }
        } else {
            activityHelper.trackEvent(getActivity(), EventCategory.REVIEW_PROMPT, EventAction.PROMPT_NOT_SHOWN);
            onClickStudyAgain();
        }
    }

    public void onEvent(StudyWrongsEvent event) {
        onClickStudyWrongs();
    }

    public void onEvent(StudyLaterEvent event) {
        onClickStudyLater();
    }

    /**
     * Push tags need a positive id and a title; study guides and decks write to separate tag keys
     * so each keeps its own last-viewed entry.
     */
    private void sendOneSignalTagsDocDeck() {
        if (documentId > 0 && !StringUtils.isNullOrEmpty(title)) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (isStudyGuide) {
                    jsonObject.put("last_viewed_studyguide_id", Integer.toString(documentId));
                    jsonObject.put("last_viewed_studyguide_title", title);
                } else {
                    jsonObject.put("last_viewed_document_id", Integer.toString(documentId));
                    jsonObject.put("last_viewed_document_title", title);
                }
            } catch (JSONException e) {
                Log.e(TAG, "json error OneSignal", e);
            } catch (Exception e) {
                Log.e(TAG, "error OneSignal", e);
            }

            OneSignal.sendTags(jsonObject);
        }
    }

    /**
     * Each preview bumps a stored counter; from the third preview on, every preview also sends the
     * count with a timestamp in seconds. For example, a stored 2 becomes 3 and is sent, then 3 is
     * saved.
     */
    private void sendOneSignalTagsPreviewCount() {
        int previewCnt = PreferenceUtils.getSharedPrefValue(getActivity(), "ONE_SIGNAL_PREVIEW_COUNT", 0);

        previewCnt++;

        if (previewCnt >= 3) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("reached_preview_number_time", Long.toString(System.currentTimeMillis() / 1000)); // convert to seconds
                jsonObject.put("reached_preview_number", Integer.toString(previewCnt));
            } catch (JSONException e) {
                Log.e(TAG, "json error OneSignal", e);
            } catch (Exception e) {
                Log.e(TAG, "error OneSignal", e);
            }
            OneSignal.sendTags(jsonObject);
        }

        PreferenceUtils.writeSharedPrefValue(getActivity(), "ONE_SIGNAL_PREVIEW_COUNT", previewCnt);

    }

    private void onDismissStudyOptionsDialog() {
        studyOptionsDialog = null;
    }

    /**
     * Takes the dialog's preferences and keeps the card count and filter for a later study again.
     * Every session type, flashcards included, goes through the question-type check, so at least
     * one of the three preferences must be on.
     */
    private void onClickStudyNow() {
        scoringSessionPreferences = studyOptionsDialog.getScoringSessionPreferences();
        Log.d(TAG, "Study Now: " + scoringSessionPreferences);
        studyAgainSessionSize = scoringSessionPreferences.getNumCards();
        studyAgainSessionFilter = scoringSessionPreferences.getSessionFilter();
        //Generate a quiz here only if there is at least one quiz type indicated
        if (scoringSessionPreferences.getMultipleChoiceQuestionPreference() || scoringSessionPreferences.getTrueFalseQuestionPreference() || scoringSessionPreferences.getFillInTheBlankQuestionPreference()) {
            if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
                if (scoringSessionPreferences.getMultipleChoiceQuestionPreference()) {
                    activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.QUIZ_MULTIPLE_CHOICE);
                }
                if (scoringSessionPreferences.getTrueFalseQuestionPreference()) {
                    activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.QUIZ_TRUE_FALSE);
                }
                if (scoringSessionPreferences.getFillInTheBlankQuestionPreference()) {
                    activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.QUIZ_SHORT_ANSWER);
                }
            }
            startStudy = true;
            studyOptionsDialog.dismiss();
            // Review sheets load the cards directly through id 17 with reviewSheetManager; other
            // types go through the session loader, initialised the first time and restarted
            // afterwards so a fresh session is created.
            if (scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {
                getLoaderManager().restartLoader(17, null, reviewSheetManager);
            } else {
                if (newSessionInitialized) {
                    getLoaderManager().restartLoader(6, null, newSessionManager);
                } else {
                    getLoaderManager().initLoader(6, null, newSessionManager);
                }
            }
        }
        // otherwise, show the error message unless it is already showing
        else {
            if (!showingErrorDialog) {
                activityHelper.showErrorDialog(getFragmentManager(), new QuizGenerationException(), getResources().getString(R.string.error_no_quiz_types));
                showingErrorDialog = true;
            }
            startStudy = false;

        }
        showingErrorDialog = false;
    }

    /**
     * Clearing studyIntent lets the next offline session launch a flipper again.
     */
    private void onDismissStudyStatsDialog() {
        studyIntent = null;
        studyStatsDialog = null;
        studyStatsOfflineDialog = null;
    }

    /**
     * After a study-wrongs run, the card count and filter saved at Study Now are put back before
     * the same settings restart.
     */
    private void onClickStudyAgain() {
        if (studyWrongCards) {
            scoringSessionPreferences.setSessionFilter(studyAgainSessionFilter);
            scoringSessionPreferences.setNumCards(studyAgainSessionSize);
            studyWrongCards = false;
        }
        activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_STATS_STUDY_AGAIN);
        if (studyStatsDialog != null) {
            studyStatsDialog.dismiss();
        }
        scoringSessionResult = null;
        startStudy = true;
        getLoaderManager().restartLoader(6, null, newSessionManager);
    }

    /**
     * Sets up a session of only the cards answered wrong, sized to the wrong count of the last
     * result.
     */
    private void onClickStudyWrongs() {
        studyWrongCards = true;
        scoringSessionPreferences.setNumCards(wrongsCards);
        if ((scoringSessionPreferences.getSessionType().toString()).equals(SessionType.QUIZ.name())) {
            activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_STATS_QUIZ_STUDY_WRONGS);
                // Per handleSessionError, three or fewer cards cannot make multiple-choice
                // questions, so 2 wrongs switches to true/false only while 5 wrongs turns multiple
                // choice back on and leaves the others as they are.
                if(wrongsCards <=3) {
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(false);
                scoringSessionPreferences.setTrueFalseQuestionPreference(true);
            }
            else {
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(true);
            }
        } else {
            activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_STATS_FLIPPER_STUDY_WRONGS);
        }

        scoringSessionPreferences.setSessionFilter(SessionFilter.WRONGS);
        if (studyStatsDialog != null) {
            studyStatsDialog.dismiss();
        }
        scoringSessionResult = null;
        startStudy = true;
        // Clearing the old score and restarting loader 6 creates a new server session with the
        // filter set to WRONGS.
        getLoaderManager().restartLoader(6, null, newSessionManager);
    }

    private void onClickStudyLater() {
        activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_STATS_REMINDER);
        if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null) {
            int id = documentDetailsContainer.getDocumentDisplay().getEntityKey().getId();
            activityHelper.showStudyLaterDialog(getActivity(), this, id, 0);
        }
    }

    /**
     * The score dialog is posted through the header view so it opens after the current callback
     * finishes; it needs the header to exist.
     */
    public void displayOnlineScore() {
        if (scoringSessionResult != null) {
            headerView.post(new Runnable() {
                @Override
                public void run() {
                    displayOnlineScore(scoringSessionResult);
                }
            });

        }
    }

    /**
     * Without deck details the dialog gets id 0 and no document. It is only shown while the
     * fragment is visible, so a score arriving in the background is built but not shown.
     */
    private void displayOnlineScore(ScoringSessionResult scoringSessionResult) {
        if (documentDetailsContainer != null) {
            int id = documentDetailsContainer.getDocumentDisplay().getEntityKey().getId();
            DocumentBase document = documentDetailsContainer.getDocumentDisplay();
            studyStatsDialog = StudyStatsDialogFragment.newInstance(title, id, offlineStudy, isStudyGuide, isFlipFive, scoringSessionResult, document);
        } else {
            int id = 0;
            studyStatsDialog = StudyStatsDialogFragment.newInstance(title, id, offlineStudy, isStudyGuide, isFlipFive, scoringSessionResult, null);
        }
        studyStatsDialog.setSessionType(sessionType);
        if (isVisible()) {
            studyStatsDialog.show(getFragmentManager(), StudyStatsDialogFragment.class.getSimpleName());
        }
    }

    /**
     * The offline score uses getTotalCardCount, which prefers the server's card count over the
     * number of loaded cards.
     */
    private void displayOfflineScore(StudyResultParcelable studyResult) {
        if (studyResult != null) {
            studyStatsOfflineDialog = StudyStatsDialogFragment.newInstance(offlineStudy, studyResult, title, getTotalCardCount());
            studyStatsOfflineDialog.show(getFragmentManager(), StudyStatsDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // A blank spacer is always the first header, so with the study header added the cards
        // start at list position 2, which onItemClick relies on.
        getListView().addHeaderView(new View(getActivity()));
        if (deckPageAdapter == null) {
            // Built once and kept by the retained fragment; it wraps cardList itself, so changes
            // to that list show after notifyDataSetChanged.
            deckPageAdapter = new DeckPageAdapter(getActivity(), cardList, mViewMode != ViewMode.FULL);
        }
        setListAdapter(deckPageAdapter);

        LoaderManager loaderManager = getLoaderManager();
        // On later creations the list stays visible with an action bar spinner; on the first it is
        // hidden until cards arrive.
        if (updateOnActionBar) {
            getActivity().setProgressBarIndeterminateVisibility(true);
            setListShown(true);
        } else {
            setListShown(false);
        }

        // Only document buckets load deck details; a REFRESH value forces a fresh load instead of
        // reusing a cached one.
        if (sessionBucket.equals(SessionBucket.DOCUMENT)) {
            if (activityHelper.getValue(getActivity(), "REFRESH") != null) {
                loaderManager.restartLoader(4, null, documentDetailsContainerManager);
            } else {
                loaderManager.initLoader(4, null, documentDetailsContainerManager);
            }
        }

        // A session requested through the arguments. A session loader that is still running is
        // reattached; a resumed session with no loader yet starts one. startStudy stays set so
        // NewSessionManager acts on the session it delivers.
        if (startStudy) {
            loaderManager.initLoader(17, null, cardUserDisplayManager);
            if (loaderManager.getLoader(6) != null) {
                if (loaderManager.getLoader(6).isStarted()) {
                    loaderManager.initLoader(6, null, newSessionManager);
                }
            } else {
                if (isResumedSession) {
                    loaderManager.restartLoader(6, null, newSessionManager);
                }
            }
        } else {
            // Online, a new page loads preferences first and PreferencesManager chains the card
            // load; offline the card load starts directly.
            if (!offlineStudy && isNewDeckPage) {
                loaderManager.initLoader(5, null, preferencesManager);
            } else {
                if (isNewDeckPage) {
                    loaderManager.initLoader(17, null, cardUserDisplayManager);
                    isNewDeckPage = false;
                }
            }
        }
        getListView().setOnItemClickListener(this);
        // A long press on a card opens its menu: edit, remove (own deck) and hide or unhide.
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the headers, so with two headers a long press at position
                // 5 maps to card 3. Previews, rows outside the adapter and the hidden-cards
                // placeholder open no menu.
                int cardPosition = position - getListView().getHeaderViewsCount();
                if (isFlipFive || cardPosition < 0 || cardPosition >= deckPageAdapter.getCount()
                        || deckPageAdapter.getItem(cardPosition) instanceof DeckPageAdapter.DeckPageHeader) {
                    return false;
                }
                CardUserDisplay card = deckPageAdapter.getItem(cardPosition);
                // The first chunk of a card is its term; its text and url are passed to the
                // dialog, whose choices return through onEditCard, onRemoveCard, onHideCard or
                // onUnhideCard.
                InputChunk term = (InputChunk) card.getChunks().get(0);
                Bundle args = new Bundle();
                args.putInt("POSITION", cardPosition);
                args.putBoolean("MASTERED", card.isMastered());
                args.putBoolean("EDITABLE", isMine);
                args.putString("TERM_TEXT", term.getText());
                args.putString("TERM_URL", term.getUrl());
                EditCardDialogFragment dialog = new EditCardDialogFragment();
                dialog.setArguments(args);
                dialog.setTargetFragment(DeckPageFragment.this, 0);
                dialog.show(getFragmentManager(), EditCardDialogFragment.class.getSimpleName());
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the spacer and study header at positions 0 and 1, positions 2 to 6 are the first
        // five cards, which open a preview; any later card is blurred and opens the upgrade
        // screen.
        if (isFlipFive) {
            if (position >= 2 && position <= 6) {
                isPreview = true;
                onClickPreviewStudy();
            } else if (position > 6) {
                activityHelper.trackEvent(getActivity(), EventCategory.DECK_VIEW, EventAction.clicked_blurred_card);
                UserActivity.postUserActivity(PreferenceUtils.getToken(),
                        UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.blurred_card.name());
                Intent intent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
                intent.putExtra("SOURCE_TYPE", SourceType.blurred_card.name());
                startActivityForResult(intent, REQUEST_PRO_PRICING);
            }
        } else {
            // On a full deck any card row opens the flashcard study options; the header rows do
            // nothing.
            if (position >= 2) {
                nonFlipfiveStudyOptionsFlipper();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.deckpage_contribute, menu);

        // hide them all until we're ready to show them
        for (int i = menu.size() - 1; i >= 0; i--)
            menu.getItem(i).setVisible(false);

        menuActionEdit = menu.findItem(R.id.action_edit);
        menuActionOverflow = menu.findItem(R.id.action_overflow);
        menuActionOverflow.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                toggleOverflowHeader();
                return true;
            }
        });
        menuActionShare = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuActionShare);

        // The provider keeps its own history of chosen share targets in this file.
        mShareActionProvider.setShareHistoryFileName("share_history.xml");

        // Built before deck details exist, so this first intent carries the generic link;
        // updateActionbarItems replaces it once details arrive.
        shareIntent = getDefaultShareIntent();
        if (shareIntent != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }

        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {

            @Override
            public boolean onShareTargetSelected(ShareActionProvider actionProvider, Intent intent) {
                // Logs the package of the app chosen to share with, falling back to an untagged
                // event when the package name is empty.
                Log.d(TAG, "Logging: intent.getComponent().getPackageName() " + intent.getComponent().getPackageName());
                if (!StringUtils.isNullOrEmpty(intent.getComponent().getPackageName())) {
                    activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.SHARE_CLICK, intent.getComponent().getPackageName());
                } else {
                    activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.SHARE_CLICK);
                }
                return false;
            }
        });

        menuActionSave = menu.findItem(R.id.action_save);
        updateActionbarItems();
    }

    /**
     * Opens the system share flow with the server link and records the share.
     */
    private void startShare(String url) {
        activityHelper.shareDocument(getActivity(), url);
        activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.SHARE_CLICK);
    }

    /**
     * Adds the drop-down to the layout and slides it from one header height above into place over
     * 250 ms; a drop-down already attached is left alone.
     */
    private void customOverFlowMenu() {
        headerHeight = getResources().getDimension(R.dimen.header_height3);
        mHeaderTitleTv.setText(title);
        if (!isOverflowHeaderVisible()) {
            mCurrLayout.addView(mHeaderOverflowVw);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(mHeaderOverflowVw, "y", -headerHeight, 0);
            anim3.setDuration(250);
            anim3.setInterpolator(new DecelerateInterpolator());
            anim3.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Same editor launch as the drop-down's add/edit button, with the same optional folder
            // extras.
            case R.id.action_edit:
                if (documentDetailsContainer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("DOCUMENT_ID", documentId);
                    try {
                        bundle.putString("FOLDER_NAME", documentDetailsContainer.getUserDetails().getBookmarks().get(0).getFolders().get(0).getName());
                    } catch (Exception e) {
                        // soft fail
                    }
                    try {
                        bundle.putString("FOLDER_ID", documentDetailsContainer.getDocumentDisplay().getGroupKey().toString());
                    } catch (Exception e) {
                        // soft fail
                    }
                    activityHelper.editDeck(getActivity(), bundle);
                }
                break;
            case R.id.action_overflow:
                toggleOverflowHeader();
                break;
            case R.id.action_save:
                activityHelper.showFolderPickerDialog(getActivity(), DeckPageFragment.this, true, false);
                activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.FLASHCARD_BOOKMARK);
                break;
        }

        return false;
    }

    private void toggleOverflowHeader() {
        if (isOverflowHeaderVisible()) {
            hideOverflowHeader();
        } else {
            showOverflowHeader();
        }
    }

    /**
     * Visibility is derived from whether the drop-down view is currently attached under
     * mCurrLayout, so there is no separate flag to keep in sync.
     */
    private boolean isOverflowHeaderVisible() {
        return mCurrLayout != null && mCurrLayout.findViewById(R.id.header_deck_overflow) != null;
    }

    /**
     * The drop-down only opens for document buckets.
     */
    private void showOverflowHeader() {
        if (isOverflowMenuAvailable()) {
            customOverFlowMenu();
        }
    }

    private void hideOverflowHeader() {
        // Slides the drop-down back up by headerHeight and detaches it only when the animation
        // ends, so it stays reported as visible until then.
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(mHeaderOverflowVw, "y", 0, -headerHeight);
        anim3.setDuration(250);
        anim3.setInterpolator(new DecelerateInterpolator());
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrLayout.removeView(mHeaderOverflowVw);
                mCurrLayout.setY(0);
            }
        });
        anim3.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any spinner shown while a study activity was starting or a score was awaited is closed
        // before the result is handled.
        if (loadingProgress != null) {
            loadingProgress.dismiss();
        }
        if (requestCode == Requests.STUDY_START_FLIPPER) {
            sessionType = SessionType.FLASHCARDS;
            // A flipper that finished with RESULT_FIRST_USER returns its result in the extras; a
            // cancelled run clears the stored result.
            if (resultCode == Activity.RESULT_FIRST_USER) {
                studyResult = null;
                Bundle studyResultBundle = data.getExtras();
                if (studyResultBundle != null) {
                    studyResult = studyResultBundle.getParcelable("STUDY_RESULT");
                    wrongsCards = studyResult.getWrongCount();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                studyResult = null;
            }
            // just display the result if we're offline
            if (NetworkReceiver.isOnline()) {
                showScoreLoading(studyResult);
                endStudySession();
            } else {
                displayOfflineScore(studyResult);
            }
        } else if (requestCode == Requests.STUDY_START_REVIEW_SHEET) {
            if (!offlineStudy) {
                sendReviewFinishEvent();
            }
            // The review sheet receives its cards through a static list, which is cleared here so
            // the list is not held after the activity returns.
            ReviewSheetActivity.setActiveCardList(null);
        } else if (requestCode == Requests.STUDY_START_QUIZ) {
            // A quiz reports a finished run with result code 3; any other code is ignored here.
            // Unlike the flipper, the session end is requested online and offline alike.
            if (resultCode == 3) {
                studyResult = null;
                studyResult = data.getParcelableExtra("STUDY_RESULT");
                if (studyResult != null) {
                    sessionId = studyResult.getSessionId();
                    sessionType = SessionType.QUIZ;
                    wrongsCards = studyResult.getWrongCount();
                    if (NetworkReceiver.isOnline()) {
                        showScoreLoading(studyResult);
                    } else {
                        displayOfflineScore(studyResult);
                    }
                    endStudySession();
                } else {
                    scoringSessionPreferences = null;
                }
            }
        } else if (requestCode == 1011) {
            onAuthorizeResult(false);
        } else if (requestCode == REQUEST_PRO_PRICING) {
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            // Result codes 3, 4, 5 and 6 from the upgrade screen all count as a purchase and
            // unlock the full page; other codes change nothing.
            switch (resultCode) {

                case 3: {
                    studyGuidePurchased();
                    break;
                }
                case 4: {
                    studyGuidePurchased();
                    break;
                }
                case 5: {
                    studyGuidePurchased();
                    break;
                }
                case 6: {
                    studyGuidePurchased();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Switches the page to the full deck after a purchase without reloading: full header, preview
     * mode off and normal card clicks.
     */
    private void studyGuidePurchased() {
        mViewMode = ViewMode.FULL;
        isFlipFive = false;
        Log.d(TAG, "Logging:Requests.REQUEST_PRO_PRICING " + mViewMode);
        initStudyOptionsHeader();
        deckPageAdapter.setPreviewMode(false);
    }

    /**
     * Builds the default plain-text share intent; with deck details the link combines the
     * lower-cased document type and the entity id, otherwise it falls back to a generic deck link
     * with an error subject.
     */
    private Intent getDefaultShareIntent() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String shareUrl;
        if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.look_at_these_notes));
            // Locale.ENGLISH keeps the lower-cased type name the same on every device locale.
            shareUrl = "http://www.notes.example/notes/note/n/" + documentDetailsContainer.getDocumentDisplay().getType().name().toLowerCase(Locale.ENGLISH) + "/" + documentDetailsContainer.getDocumentDisplay().getEntityKey().getId();

        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.error_sharing_notes));
            shareUrl = "http://www.notes.example" + getResources().getString(R.string.deck_uri_prefix);
        }
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        return intent;
    }

    private void sendReviewStartEvent() {
        // The review start and finish events are network calls, so each runs on its own
        // short-lived thread; a failure is only logged.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ReviewSession.start(PreferenceUtils.getToken(), scoringSessionPreferences.getSessionFilter(), sessionBucket, documentId, scoringSessionPreferences.getNumCards());
                } catch (SbException e) {
                    Log.e(TAG, "Error sending review start event to server", e);
                }
            }
        }.start();
    }

    private void sendReviewFinishEvent() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ReviewSession.finish(PreferenceUtils.getToken(), scoringSessionPreferences.getSessionFilter(), sessionBucket, documentId, scoringSessionPreferences.getNumCards());
                } catch (SbException e) {
                    Log.e(TAG, "Error sending review finish event to server", e);
                }
            }
        }.start();
    }

    private void showScoreLoading(StudyResultParcelable studyResult) {

        // only show the loading spinner if the study session actually completed some cards
        if (studyResult != null && studyResult.getWrongCount() + studyResult.getRightCount() > 0) {
            loadingProgress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.getting_score), true, false);
        }
    }

    @Override
    public void onRefreshResult(boolean refresh) {
        // A refresh sets the REFRESH value read by onActivityCreated and onResume and closes this
        // page.
        if (refresh) {
            // Flag that the most current data must be loaded
            activityHelper.setValue(getActivity(), "REFRESH", true);
            activityHelper.finishFragment(getActivity(), this);
        }
    }

    @Override
    public void onAuthorizeResult(boolean authorized) {
        // After a correct password both the details and the cards load again, with initLoader when
        // that loader was never created and restartLoader when it already ran.
        if (authorized) {
            showHeaderView();
            requireAuthorization = false;
            if (getLoaderManager().getLoader(4) == null) {
                getLoaderManager().initLoader(4, null, documentDetailsContainerManager);
            } else {
                getLoaderManager().restartLoader(4, null, documentDetailsContainerManager);
            }

            if (getLoaderManager().getLoader(17) == null) {
                getLoaderManager().initLoader(17, null, cardUserDisplayManager);
            } else {
                getLoaderManager().restartLoader(17, null, cardUserDisplayManager);
            }
        } else {
            // A refused or abandoned authorization leaves the deck page.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onRequestAccess() {
        // Opens a message to the deck creator with a prepared subject and body, targeting this
        // fragment with request code 1011 so returning from it leaves the page.
        NavigationItem navigationItem = new NavigationItem(NewMessageFragment.class, getString(R.string.newmessage_placeholder));
        Bundle b = new Bundle();
        b.putInt("USER_ID", creatorId);
        b.putString("SUBJECT", "Request for Access to \"" + title + "\"");
        b.putString("BODY", "I would like access to the protected deck \"" + title + "\". If you approve, reply to this message with the password to allow access to the deck.");
        navigationItem.setBundle(b);
        navigationItem.setAddToBackStack(true);
        navigationItem.setTargetFragment(this, 1011);
        activityHelper.replaceFragment(getActivity(), navigationItem);
    }

    @Override
    public void onHideCard(int position) {
        // Hiding cards is a pro feature; other users are sent to the upgrade screen instead.
        if (PreferenceUtils.isSBPro()) {
            new ToggleMasteryTask(position).execute();
        } else {
            OfflineEventTrackerUtils.notifyBillingHideCardFilters();
            activityHelper.showUpgradeActivity(getActivity());
        }
    }

    @Override
    public void onUnhideCard(int position) {
        new ToggleMasteryTask(position).execute();
    }

    @Override
    public void onRemoveCard(int position) {
        new RemoveCardTask(position).execute();
    }

    @Override
    public void onEditCard(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("DOCUMENT_ID", documentId);
        // The position comes from the long-press handler, which already subtracted the list
        // headers, so it indexes cardList directly.
        bundle.putInt("CARD_ID", cardList.get(position).getCardKey().getId());
        try {
            bundle.putString("FOLDER_NAME", documentDetailsContainer.getUserDetails().getBookmarks().get(0).getFolders().get(0).getName());
        } catch (Exception e) {
            // soft fail
        }
        try {
            bundle.putString("FOLDER_ID", documentDetailsContainer.getDocumentDisplay().getGroupKey().toString());
        } catch (Exception e) {
            // soft fail
        }
        activityHelper.editDeck(getActivity(), bundle);
    }

    @Override
    public void onFolderPicked(final ContentNode folder) {
        // The bookmark call runs in the background and a success reloads the deck details so the
        // saved state updates.
        new SaveDocumentTask().execute(folder.getKey().getId().toString());
    }

    @Override
    public void onAddClassInterest() {
        /* unused */
    }

    @Override
    public void onSetReminder(Reminder mReminder) {
        // Storing the reminder locally lets the view-reminder button show it without a reload.
        documentDetailsContainer.getUserDetails().setReminder(mReminder);
        mStudyLaterBtn.setVisibility(View.GONE);
        mViewReminderBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelReminder() {
        mStudyLaterBtn.setVisibility(View.VISIBLE);
        mViewReminderBtn.setVisibility(View.GONE);
    }

    private SessionType sessionType;

    /**
     * Deletes one card on the server. The card id is captured on the UI thread when the task is
     * made, because the list can change before the result arrives; a position past the end gives
     * id -1.
     */
    private class RemoveCardTask extends AsyncTask<Void, Void, Boolean> {

        private int position;
        private int cardId;

        RemoveCardTask(int position) {
            this.position = position;

            if (position < deckPageAdapter.getCount()) {
                cardId = deckPageAdapter.getItem(position).getCardKey().getId();
            } else {
                cardId = -1;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success;

            try {
                success = Documents.deleteCard(PreferenceUtils.getToken(), "" + documentId, "" + cardId);
            } catch (SbException e) {
                Log.e(TAG, "Unable to remove card : " + cardId);
                success = false;
            }

            return success;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            if (isAdded()) {
                if (result) {
                    CardUserDisplay cud = null;

                    if (position < deckPageAdapter.getCount()) {
                        cud = deckPageAdapter.getItem(position);
                    }

                    // If the list shifted while the request ran, the card is found again by id; a
                    // card no longer in the list is left alone.
                    if (cud == null || cud.getCardKey().getId() != cardId) {
                        cud = null;

                        // Look for the card in the item list
                        for (int i = 0; cud == null && i < deckPageAdapter.getCount(); i++) {
                            if (deckPageAdapter.getItem(i).getCardKey().getId() == cardId) {
                                cud = deckPageAdapter.getItem(i);
                            }
                        }
                    }

                    if (cud != null) {
                        deckPageAdapter.remove(cud);

                        // A removed hidden card also leaves hiddenList, and when it was the last
                        // hidden card the placeholder at the end of cardList goes too.
                        if (cud.isMastered()) {
                            hiddenList.remove(cud);

                            if (hiddenList.size() == 0) {
                                cardList.remove(cardList.size() - 1);
                            }
                        }

                        deckPageAdapter.notifyDataSetChanged();

                        // Different toasts tell the user whether the deck is now empty or still
                        // has cards.
                        if (deckPageAdapter.getCount() <= 0) {
                            Toast.makeText(getActivity(), R.string.card_removed_to_delete, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.card_removed, Toast.LENGTH_SHORT).show();
                        }

                        // The count label is refreshed after every successful removal of a card
                        // still in the list.
                        updateCardCountAndStudyButton();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.unable_to_remove_card, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Toggles a card between hidden and shown by sending the opposite of its state when the task
     * was made. Position, card id and old state are captured up front, for the same reason as in
     * RemoveCardTask.
     */
    private class ToggleMasteryTask extends AsyncTask<Integer, Void, Boolean> {

        private int position;
        private int cardId;
        private boolean mastered;

        ToggleMasteryTask(int position) {
            this.position = position;

            if (position < deckPageAdapter.getCount()) {
                cardId = deckPageAdapter.getItem(position).getCardKey().getId();
                mastered = deckPageAdapter.getItem(position).isMastered();
            } else {
                cardId = -1;
                mastered = false;
            }
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean success;
            try {
                success = Flashcards.toggleMastery(PreferenceUtils.getToken(), cardId, !mastered);
            } catch (SbException e) {
                Log.e(TAG, "Unable to toggle mastery for card : " + cardId);
                success = false;
            }

            return success;
        }

        @Override
        public void onPostExecute(final Boolean result) {
            if (isAdded()) {
                if (result) {
                    CardUserDisplay cud = null;

                    if (position < deckPageAdapter.getCount()) {
                        cud = deckPageAdapter.getItem(position);
                    }

                    if (cud == null || cud.getCardKey().getId() != cardId) {
                        cud = null;

                        // Look for the card in the item list
                        for (int i = 0; cud == null && i < deckPageAdapter.getCount(); i++) {
                            if (deckPageAdapter.getItem(i).getCardKey().getId() == cardId) {
                                cud = deckPageAdapter.getItem(i);
                            }
                        }
                    }

                    // The change is applied only if the card still has its old state, so a second
                    // toggle result for the same card cannot flip it back.
                    if (cud != null && cud.isMastered() == mastered) {
                        cud.setMastered(!mastered);
                        deckPageAdapter.remove(cud);

                        // The insert indexes below assume the removal above already shrank
                        // cardList.
                        if (cud.isMastered()) {
                            hiddenList.add(0, cud);

                            // The first hidden card adds the placeholder that separates shown
                            // cards from hidden ones.
                            if (hiddenList.size() == 1) {
                                cardList.add(new DeckPageAdapter.DeckPageHeader());
                            }

                            // The card goes right after the placeholder: with [A, C, placeholder]
                            // and one hidden card the index is 3 - 1 + 1 = 3, giving [A, C,
                            // placeholder, B].
                            cardList.add(cardList.size() - hiddenList.size() + 1, cud);
                            Toast.makeText(getActivity(), R.string.card_hidden, Toast.LENGTH_SHORT).show();
                        } else {
                            hiddenList.remove(cud);
                            // The card goes just before the placeholder: from [C, placeholder, B]
                            // with B removed from hiddenList, 3 - 1 - 1 = 1 gives [C, A,
                            // placeholder, B]. With no hidden cards left the trailing placeholder
                            // is removed.
                            cardList.add(cardList.size() - hiddenList.size() - 1, cud);

                            if (hiddenList.size() == 0) {
                                cardList.remove(cardList.size() - 1);
                            }
                            Toast.makeText(getActivity(), R.string.card_unhidden, Toast.LENGTH_SHORT).show();
                        }

                        deckPageAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.unable_hide_card, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Creates a server study session and launches the activity for its type. The spinner and
     * orientation lock set up here are released when the result is handled.
     */
    private class NewSessionManager implements SbLoaderCallbacks<SessionContainer> {
        @Override
        public Loader<SbLoaderResult<SessionContainer>> onCreateLoader(int id, Bundle args) {
            loadingProgress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.starting_session), true, false);
            // Locking the orientation keeps a rotation from recreating the activity while the
            // session is being created.
            lockOrientation();
            if (updateOnActionBar) {
                setListShown(true);
            } else {
                setListShown(false);
            }
            return new NewSessionLoader(getActivity(), token, scoringSessionPreferences, sessionBucket, sessionId, documentId);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<SessionContainer>> loader, final SbLoaderResult<SessionContainer> result) {
            if (isAdded()) {
                if (loadingProgress != null) {
                    loadingProgress.dismiss();
                }
                // Results are ignored unless a study start was requested, because initLoader hands
                // back an earlier result when the fragment reattaches to a loader that already
                // finished.
                if (startStudy) {
                    EventBus.getDefault().post(new StudyStartEvent(documentId));
                    unlockOrientation();
                    newSessionInitialized = true;
                    // On an error an empty deck shows a message and then goes to the recent decks,
                    // posted so it runs after this callback. A missing-wrongs error only shows its
                    // message. Either way the exception is cleared so a redelivery does not repeat
                    // it.
                    if (result.getException() != null && isVisible()) {
                        if (cardList.size() == 0) {
                            activityHelper.showErrorDialog(getFragmentManager(), result.getException(), "No cards found. Unable to start study session.");
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "Logging: onLoadFinished showRecents ");
                                    activityHelper.showRecents(getActivity());
                                }
                            });
                        } else if (result.getException() instanceof NoWrongsAvailableException) {
                            activityHelper.showErrorDialog(getFragmentManager(), result.getException(), null);
                        }
                        result.setException(null);
                        startStudy = false;
                    } else if (result.getData() == null && !offlineStudy) {
                        Log.d(TAG, "Logging: onLoadFinished AlertDialog.Builder ");
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error_only)
                                .setMessage(R.string.unable_start_session)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        startStudy = false;
                    } else if (offlineStudy) {
                        Log.d(TAG, "Logging: NewSessionManager onLoadFinished startOfflineStudySession ");
                        startOfflineStudySession();
                    } else if (result.getData() != null) {
                        // A container without a session is handled like a server error, which also
                        // ends the session on the server.
                        if (result.getData().getSession() == null) {
                            handleSessionError();
                        } else {
                            sessionId = result.getData().getSession().getSessionID();
                            ScoringSession scoringSession = result.getData().getSession();
                            if (scoringSession == null) {
                                handleSessionError();
                            } else {
                                // The session gets the chosen card count and filter, and is handed
                                // to the study activity through ScoringSession.setActiveSession
                                // rather than through the intent.
                                scoringSession.setBucketSize(scoringSessionPreferences.getNumCards());
                                scoringSession.setFilter(scoringSessionPreferences.getSessionFilter());
                                startStudy = false;
                                if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {
                                    Log.d(TAG, "Logging: onLoadFinished new Intent FlipperActivity " + getActivity());
                                    studyIntent = new Intent(getActivity(), FlipperActivity.class);
                                    ScoringSession.setActiveSession(scoringSession);
                                    studyIntent.putExtra("SIDE_CHOICE", scoringSessionPreferences.getSideChoice());
                                    studyIntent.putExtra(AmplitudeProp.creator.name(),isMine);
                                    startActivityForResult(studyIntent, Requests.STUDY_START_FLIPPER);
                                } else if (scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {

                                    ScoringSession.setActiveSession(scoringSession);
                                    Intent intent = new Intent(getActivity(), ReviewSheetActivity.class);
                                    startActivityForResult(intent, Requests.STUDY_START_REVIEW_SHEET);
                                } else if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
                                    Intent intent = new Intent(getActivity(), QuizActivity.class);
                                    intent.putExtra(AmplitudeProp.creator.name(),isMine);
                                    // Question types are sent in a fixed order: multiple choice,
                                    // true/false, fill in the blank.
                                    boolean[] sessionPreferences = new boolean[3];
                                    sessionPreferences[0] = scoringSessionPreferences.getMultipleChoiceQuestionPreference();
                                    sessionPreferences[1] = scoringSessionPreferences.getTrueFalseQuestionPreference();
                                    sessionPreferences[2] = scoringSessionPreferences.getFillInTheBlankQuestionPreference();
                                    intent.putExtra("CARD_COUNT", scoringSessionPreferences.getNumCards());
                                    intent.putExtra("SESSION_PREFERENCES", sessionPreferences);
                                    ScoringSession.setActiveSession(scoringSession);
                                    startActivityForResult(intent, Requests.STUDY_START_QUIZ);
                                }
                            }
                        }
                    } else {
                        handleSessionError();
                        Log.d("session_Id ", " is null");
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<SessionContainer>> loader) {
            Log.d("restart type:", "");
        }
    }

    /**
     * Ends the current server session and shows its score. The loader is created with the current
     * sessionId, which is then cleared so a later end cannot target the same session.
     */
    private class EndSessionManager implements SbLoaderCallbacks<ScoringSessionResult> {
        @Override
        public Loader<SbLoaderResult<ScoringSessionResult>> onCreateLoader(int id, Bundle args) {
            // Prevent users from rotating the screen while this is happening
            lockOrientation();
            // The list can only be shown or hidden once the view exists; otherwise the call is
            // skipped and logged.
            if (getView() != null) { //check if view has loaded
                try {
                    if (updateOnActionBar) {
                        setListShown(true);
                    } else {
                        setListShown(false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "view not ready", e);
                }
            } else {
                Log.e(TAG, "view not ready");
            }
            Loader<SbLoaderResult<ScoringSessionResult>> loader = new EndSessionLoader(getActivity(), token,
                    sessionType, null, null, sessionId, 0, 0);
            sessionId = null;
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<ScoringSessionResult>> loader, SbLoaderResult<ScoringSessionResult> result) {
            // The score spinner from showScoreLoading is closed before the result is examined.
            if (loadingProgress != null) {
                loadingProgress.dismiss();
            }
            if (getLoaderManager().hasRunningLoaders()) {

                unlockOrientation();
                startStudy = false;

                if (!offlineStudy) {
                    if (result.getException() != null && isVisible()) {
                        activityHelper.showErrorDialog(getFragmentManager(), result.getException(), "Unable to load study session score.");
                        result.setException(null);
                    }

                    if (result.getData() != null) {
                        ScoringSessionResult scoringSessionResult = result.getData();
                        // The score dialog is only shown when at least one card was answered; a
                        // result with 0 correct and 0 incorrect shows nothing.
                        if (scoringSessionResult.getCorrectCards() + scoringSessionResult.getIncorrectCards() > 0) {
                            DeckPageFragment.this.scoringSessionResult = scoringSessionResult;
                            displayOnlineScore();
                        }
                    }
                } else if (studyResult != null) {
                    DeckPageFragment.this.studyResult = DeckPageFragment.this.studyResult;
                    displayOfflineScore(DeckPageFragment.this.studyResult);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<ScoringSessionResult>> loader) {
            // Do nothing
        }
    }

    /**
     * Loads the cards for a review sheet using the filter from the study options rather than all
     * cards in order. It runs under loader id 17, the same id as the deck's card list.
     */
    private class ReviewSheetManager implements SbLoaderCallbacks<List<CardUserDisplay>> {
        @Override
        public Loader<SbLoaderResult<List<CardUserDisplay>>> onCreateLoader(int id, Bundle args) {
            loadingProgress = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading), true, false);
            return new CardUserDisplayLoader(getActivity(), PreferenceUtils.getToken(), scoringSessionPreferences.getSessionFilter(), sessionBucket, documentId, offlineStudy);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<CardUserDisplay>>> loader, SbLoaderResult<List<CardUserDisplay>> result) {
            if (loadingProgress != null) {
                loadingProgress.dismiss();
            }

            if (result.getException() != null && isVisible()) {
                // A password error opens the password dialog and a privacy error leaves the page;
                // any other error shows a load error.
                if (result.getException() instanceof SbOpenApiException && result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR) {
                    showAuthorizeDocumentDialog();
                } else if (result.getException() instanceof SbOpenApiException && result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR) {
                    handleDocumentPrivacyError(result.getException());
                } else {
                    activityHelper.showErrorDialog(getFragmentManager(), result.getException(), getResources().getString(R.string.error_load_cards));
                    result.setException(null);
                }
            }

            if (result.getData() != null) {
                // The cards are copied to a new list so later changes to the deck page's list do
                // not reach the review sheet.
                ArrayList<CardUserDisplay> cardList = new ArrayList<>();
                cardList.addAll(result.getData());
                sendReviewStartEvent();
                Intent intent = new Intent(getActivity(), ReviewSheetActivity.class);

                // The card list is handed over statically instead of through the intent
                ReviewSheetActivity.setActiveCardList(cardList);
                intent.putExtra("EXTRA_NUM_CARDS", scoringSessionPreferences.getNumCards());

                startActivityForResult(intent, Requests.STUDY_START_REVIEW_SHEET);
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<CardUserDisplay>>> loader) {
            // Do nothing
        }
    }

    /**
     * Loads every card of the deck in order into cardList and, offline, triggers the local session
     * once the details are also ready.
     */
    private class CardUserDisplayManager implements SbLoaderCallbacks<List<CardUserDisplay>> {
        @Override
        public Loader<SbLoaderResult<List<CardUserDisplay>>> onCreateLoader(int id, Bundle args) {
            if (updateOnActionBar) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }
            return new CardUserDisplayLoader(getActivity(), PreferenceUtils.getToken(), SessionFilter.ALL_IN_ORDER, sessionBucket, documentId, offlineStudy);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<CardUserDisplay>>> loader, SbLoaderResult<List<CardUserDisplay>> result) {
            if (isAdded()) {
                // Errors and empty results are only reported while the fragment is visible; in the
                // background the data is still applied below.
                if (isVisible()) {
                    if (result.getException() != null) {
                        if (result.getException() instanceof SbOpenApiException && result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR) {
                            showAuthorizeDocumentDialog();
                        } else if (result.getException() instanceof SbOpenApiException && result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR) {
                            handleDocumentPrivacyError(result.getException());
                        } else {
                            Log.d(TAG, "Logging: error_load_cards ");
                            activityHelper.showErrorDialog(getFragmentManager(), result.getException(), getResources().getString(R.string.error_load_cards));
                            result.setException(null);
                        }
                    } else if (result.getData() == null || result.getData().isEmpty()) {
                        if (sessionBucket == SessionBucket.FOLDER) {
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_no_access, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (!offlineStudy) {
                                activityHelper.showErrorDialog(getFragmentManager(), new InvalidArrayException(), getResources().getString(R.string.error_load_cards));
                            } else {
                                Log.d(TAG, "Logging: error_loading_offline_deck 1 ");
                                Toast.makeText(getActivity(), R.string.error_loading_offline_deck, Toast.LENGTH_SHORT).show();
                            }
                        }
                        mProgressContainer.setVisibility(View.GONE);
                        result.setException(null);
                        return;
                    }
                }

                // The shared list is refilled in place, because the adapter wraps this same list
                // object.
                cardList.clear();
                if (result.getData() != null) {
                    cardList.addAll(result.getData());
                    // Folder buckets never load deck details, so they switch to the full header
                    // here instead of waiting for the details load.
                    if (sessionBucket == SessionBucket.FOLDER) {
                        mViewMode = ViewMode.FULL;
                        deckPageAdapter.setPreviewMode(false);
                        initStudyOptionsHeader();
                    }
                }
                updateCardCountAndStudyButton();
                deckPageAdapter.notifyDataSetChanged();
                // The first load reveals the list, animated only while resumed, and sets
                // updateOnActionBar so later loads keep the list visible.
                if (updateOnActionBar) {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                } else {
                    if (isResumed()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }
                    updateOnActionBar = true;
                }
                if (offlineStudy) {
                    mCardUserDisplayDone = true;
                    startOfflineStudySession();
                }
                updateActionbarItems();
            }

        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<CardUserDisplay>>> loader) {
            // Do nothing
        }
    }

    /**
     * Loads the user's saved study settings. A null result keeps the current preferences, and on
     * the page's first load it chains the card load.
     */
    private class PreferencesManager implements SbLoaderCallbacks<ScoringSessionPreferences> {
        @Override
        public Loader<SbLoaderResult<ScoringSessionPreferences>> onCreateLoader(int id, Bundle args) {
            return new PreferencesLoader(getActivity(), PreferenceUtils.getToken());
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<ScoringSessionPreferences>> loader, SbLoaderResult<ScoringSessionPreferences> result) {
            if (result.getData() != null) {
                scoringSessionPreferences = result.getData();
            }
            if (isNewDeckPage) {
                getLoaderManager().initLoader(17, null, cardUserDisplayManager);
                isNewDeckPage = false;
            } else {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<ScoringSessionPreferences>> loader) {
            // Do nothing
        }
    }

    private class DocumentDetailsContainerManager implements SbLoaderCallbacks<DocumentDetailContainer> {
        /**
         * Per-manager flag so the view-tracking branch below runs only on the first details load.
         */
        private boolean mTrackedViewEvent = false;

        @Override
        public Loader<SbLoaderResult<DocumentDetailContainer>> onCreateLoader(int id, Bundle args) {
            return new DocumentDetailContainerLoader(getActivity(), PreferenceUtils.getToken(), documentId);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<DocumentDetailContainer>> loader, SbLoaderResult<DocumentDetailContainer> result) {
            // Errors are only shown while visible; password and privacy errors get their own flows
            // as in the card loaders.
            if (result.getException() != null && isVisible()) {
                if (result.getException() instanceof SbOpenApiException && result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR) {
                    showAuthorizeDocumentDialog();
                } else if (result.getException() instanceof SbOpenApiException && result.getException().getServiceError() == ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR) {
                    handleDocumentPrivacyError(result.getException());
                } else {
                    activityHelper.showErrorDialog(getFragmentManager(), result.getException(), "Unable to load deck details.");
                    result.setException(null);
                }
            }

            // The data may be null after an error; the later steps check it before reading from
            // it.
            documentDetailsContainer = result.getData();

            if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null && documentDetailsContainer.getDocumentDisplay().isStudyGuide()) {
                isStudyGuide = true;
            }

            FacebookLoggerUtils.documentViewed(isStudyGuide ? "studyguide_viewed" : "deck_viewed", documentId);
            if (documentDetailsContainer != null) {
                Map<String, Object> eventParams = new LinkedHashMap<>();
                eventParams.put(AmplitudeProp.id.name(), documentDetailsContainer.getDocumentDisplay().getDocumentKey().getId());
                eventParams.put(AmplitudeProp.studyguide.name(), isStudyGuide);
                eventParams.put(AmplitudeProp.cards.name(), documentDetailsContainer.getDocumentDisplay().getNumberOfCards());
                eventParams.put(AmplitudeProp.creator.name(), documentDetailsContainer.getUserDetails().isMine());
                Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.View_Document, eventParams);
                DocumentUserDetails documentUserDetails = documentDetailsContainer.getUserDetails();

                // Owners and users who unlocked the deck get the full view and everyone else the
                // deck preview. With no details the mode is left as it was, and while it is still
                // LOADING the switch below adds no header.
                if (documentUserDetails != null && (documentUserDetails.isMine() || documentUserDetails.isPremiumUnlocked())) {
                    mViewMode = ViewMode.FULL;
                } else {
                    mViewMode = ViewMode.DECK_PREVIEW;
                }
            }
            if (!mTrackedViewEvent && getArguments().getBoolean(EXTRA_TRACK_VIEW_WITH_ADJUST, true)) {

                mTrackedViewEvent = true;

            }
            deckPageAdapter.setPreviewMode(mViewMode != ViewMode.FULL);
            if (mViewMode == ViewMode.STUDY_GUIDE_PREVIEW) {
                logViewUnpurchasedStudyGuide();

            }
            // The old header is removed before the switch, and each init*Header method removes it
            // again, so only one header is ever attached.
            getListView().removeHeaderView(headerView);
            switch (mViewMode) {
                case FULL:
                    isFlipFive = false;
                    initStudyOptionsHeader();
                    break;
                case STUDY_GUIDE_PREVIEW:
                    isFlipFive = true;
                    initStudyGuidePreviewHeader();
                    break;
                case DECK_PREVIEW:
                    isFlipFive = true;
                    initDeckPreviewHeader();
                    break;
            }
            // While a password is pending the new header stays hidden; onAuthorizeResult shows it
            // again.
            if (requireAuthorization) hideHeaderView();
            if (!offlineStudy && isPcpVipProgramActive) {
                loadV2ExperienceTips();
                if (documentDetailsContainer != null) {
                    DocumentUserDetails documentUserDetails = documentDetailsContainer.getUserDetails();
                    setUpPcpVip(documentUserDetails);
                }

            }
            updateActionbarItems();
            sendOneSignalTagsDocDeck();

            if (documentDetailsContainer != null) {
                // The server name replaces the argument title in the action bar when they differ.
                if (!(title.equals(documentDetailsContainer.getDocumentDisplay().getName()))) {
                    title = documentDetailsContainer.getDocumentDisplay().getName();
                    activityHelper.setActionBarToStandardMode(getActionBar(), title);
                }
            }

            // Offline, the details finishing is one of the two conditions for the local session.
            if (offlineStudy) {
                mDocumentDetailsDone = true;
                startOfflineStudySession();
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<DocumentDetailContainer>> loader) {
            // Do nothing
        }
    }

    /**
     * Shows the creator-program badge on the user's own decks. Status 1 shows the plain icon, 2
     * and 3 the certified icon, with different text for 3, and each opens the creator dialog with
     * its own tracking; anything else hides the badge.
     */
    private void setUpPcpVip(DocumentUserDetails bookmarkDoc) {
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }

        isMine = bookmarkDoc.isMine();
        if (isPcpVipProgramActive && isMine) {
            vipDocEligibleInt = bookmarkDoc.getVipStatus();
            if (vipPcpLay != null) {

                if (vipDocEligibleInt == 1) { //user this is eligible to be a powercreator
                    vipPcpLay.setVisibility(View.VISIBLE);
                    vipPcpButton.setBackgroundResource(R.drawable.ic_pcp);
                    mCreatorTxt.setText(R.string.get_pro_free);
                    vipPcpLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCreatorDialog();
                            activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.DOCUMENT_ELIGIBLE_VIEW);
                        }
                    });
                } else if (vipDocEligibleInt == 2 || vipDocEligibleInt == 3) {
                    vipPcpLay.setVisibility(View.VISIBLE);
                    vipPcpButton.setBackgroundResource(R.drawable.ic_pcp_certified);
                    if (vipDocEligibleInt == 2) {
                        mCreatorTxt.setText(R.string.get_pro_free);
                    } else {
                        mCreatorTxt.setText(R.string.power_creator_beta);
                    }
                    vipPcpLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCreatorDialog();
                            activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.DOCUMENT_EARNED_VIEW);
                        }
                    });
                } else {
                    // not eligible, hide
                    mCreatorTxt.setText("");
                    vipPcpLay.setVisibility(View.GONE);
                }
            }
        } else {
            if (vipPcpLay != null) {
                vipPcpLay.setVisibility(View.GONE);
            }
        }
    }

    // utility functions

    private String getFolderName(List<BookmarkDisplay> bookmarks) {
        String retVal = "";

        if (bookmarks != null && !bookmarks.isEmpty()) {
            List<FolderDisplay> folders = bookmarks.get(0).getFolders();

            if (folders != null && !folders.isEmpty()) {
                retVal = folders.get(0).getName();
            }
        }

        return retVal;
    }

    /**
     * Every drop-down button and menu item is also hidden offline, whatever its own condition
     * says.
     */
    private void setAvailability(View button, boolean available) {
        button.setVisibility(available && NetworkReceiver.isOnline()
                ? View.VISIBLE
                : View.GONE);
    }

    private void setAvailability(MenuItem item, boolean available) {
        item.setVisible(available && NetworkReceiver.isOnline());
    }

    /**
     * Copying is for decks the user does not own that are not study guides: unlocked users copy
     * directly, others see the upgrade variant.
     */
    private boolean isEditCopyAvailable() {
        return !isMine && !isStudyGuide && isPremiumUnlocked;
    }

    private boolean isEditCopyProAvailable() {
        return !isMine && !isStudyGuide && !isPremiumUnlocked;
    }

    private boolean isAddEditCardsAvailable() {
        return isMine;
    }

    /**
     * Study later is offered when no reminder is set; users who have not unlocked the deck see the
     * upgrade variant, except on study guides.
     */
    private boolean isStudyLaterAvailable() {
        return !hasReminder && isPremiumUnlocked;
    }

    private boolean isStudyLaterProAvailable() {
        return !hasReminder && !isPremiumUnlocked && !isStudyGuide;
    }

    private boolean isViewReminderAvailable() {
        return hasReminder;
    }

    private boolean isShareAvailable() {
        return true;
    }

    private boolean isSaveThisAvailable() {
        return !isBookmarked && !isMine;
    }

    private boolean isRemoveThisAvailable() {
        return isBookmarked || isMine;
    }

    private boolean isEditDeckInfoAvailable() {
        return isMine;
    }

    /**
     * Reads the folder text set earlier in updateActionbarItems, so that text must be set before
     * this check runs.
     */
    private boolean isSavedToAvailable() {
        return isBookmarked && !TextUtils.isEmpty(mSaved_loc_tv.getText());
    }

    /**
     * The drop-down and its menu item exist only for single decks, not for folder buckets.
     */
    private boolean isOverflowMenuAvailable() {
        return sessionBucket == SessionBucket.DOCUMENT;
    }

    private boolean isEditMenuAvailable() {
        return isMine && !isStudyGuide && documentDetailsContainer != null;
    }

    /**
     * Share appears in the menu for bookmarked decks the user does not own, and for loaded study
     * guides.
     */
    private boolean isShareMenuAvailable() {
        return (!isMine && isBookmarked) || (isStudyGuide && documentDetailsContainer != null);
    }

    private boolean isSaveMenuAvailable() {
        return !isMine && !isBookmarked && !isStudyGuide && documentDetailsContainer != null;
    }

    /**
     * Update the header count and study button based on the study guide view state
     */
    private void updateCardCountAndStudyButton() {
        if (mViewMode == ViewMode.STUDY_GUIDE_PREVIEW) {
            int TotalCount = getTotalCardCount();
            if (textViewTotal != null) {
                textViewTotal.setText(String.valueOf(TotalCount));
            }
        } else {
            // When cards are hidden, cardList holds one placeholder row, so 10 entries with hidden
            // cards present are shown as 9 cards.
            String totalString = String.format(getResources().getString(R.string.deck_total_cards), hiddenList.size() > 0 ? cardList.size() - 1 : cardList.size());
            if (deckTotalCardsLabel != null) {
                deckTotalCardsLabel.setText(totalString);
            }
        }
    }

    /**
     * Returns the server's card count when details are loaded, otherwise the number of loaded
     * rows.
     */
    private int getTotalCardCount() {
        int totalCount = cardList.size();
        if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null) {
            totalCount = documentDetailsContainer.getDocumentDisplay().getSize();
        }
        return totalCount;
    }

    /**
     * Update the header
     */
    private void updateActionbarItems() {
        // Does nothing before the options menu exists; afterwards it refreshes the drop-down
        // labels and recomputes the ownership, bookmark, unlock and reminder flags that drive
        // button and menu visibility.
        if (menuActionEdit != null) {
            final String updatedString;
            String cardsInDeckString = "";

            String date;

            if (documentDetailsContainer != null) {
                documentDisplay = documentDetailsContainer.getDocumentDisplay();
                if (documentDisplay != null) {
                    if (documentDisplay.getUpdatedOn() != null) {
                        date = DateUtils.formatDate(documentDisplay.getUpdatedOn());
                        updatedString = getString(R.string.updated_date_format, date);

                        // The server card count is used only for document buckets with an update
                        // date; otherwise the fallback below counts the loaded rows.
                        if (sessionBucket == SessionBucket.DOCUMENT) {
                            int docCount = documentDisplay.getNumberOfCards();
                            cardsInDeckString = getResources().getQuantityString(R.plurals.cards_in_this_deck, docCount, docCount);
                        }
                    } else {
                        updatedString = "";
                    }

                    if (isStudyGuide) {
                        mHeaderAuthorTv.setText(getString(R.string.author_classmates));
                    } else {
                        // The author name is a network lookup, so it fills the label later through
                        // AuthorInfoTask.
                        new AuthorInfoTask().execute();
                    }
                } else {
                    mHeaderAuthorTv.setText(getString(R.string.unknown_author));
                    updatedString = "";
                }

                if (!Utils.isAmazon()) {
                    shareIntent = getDefaultShareIntent();
                    if (shareIntent != null) {
                        mShareActionProvider.setShareIntent(shareIntent);
                    }
                }
                // The user details are read without a null check, so loaded deck details must
                // always carry them.
                DocumentUserDetails documentUserDetails = documentDetailsContainer.getUserDetails();
                List<BookmarkDisplay> bookmarks = documentUserDetails.getBookmarks();

                mSaved_loc_tv.setText(getFolderName(bookmarks));

                isPremiumUnlocked = documentUserDetails.isPremiumUnlocked();
                isBookmarked = (bookmarks != null) && (bookmarks.size() > 0);
                isMine = documentUserDetails.isMine();
                hasReminder = documentUserDetails.getReminder() != null;
            } else {
                updatedString = "";
                isPremiumUnlocked = false;
                isBookmarked = false;
                isMine = false;
                hasReminder = false;
            }

            // Fallback label from the loaded list, using a different plural resource; 12 loaded
            // rows give the 12-card form of that plural.
            if (TextUtils.isEmpty(cardsInDeckString) && cardList != null && !cardList.isEmpty()) {
                int cardCount = cardList.size();
                cardsInDeckString = getResources().getQuantityString(R.plurals.cards, cardCount, cardCount);
            }

            mCardsInDeckTv.setText(cardsInDeckString);
            mHeaderUpdatedTv.setText(updatedString);

            setAvailability(mEditaCopyBtn, isEditCopyAvailable());
            setAvailability(mEditaCopyGetProBtn, isEditCopyProAvailable());
            setAvailability(mAddEditBtn, isAddEditCardsAvailable());
            setAvailability(mStudyLaterBtn, isStudyLaterAvailable());
            setAvailability(mStudyLaterProBtn, isStudyLaterProAvailable());
            setAvailability(mViewReminderBtn, isViewReminderAvailable());
            setAvailability(mShareBtn, isShareAvailable());
            setAvailability(mSaveThisBtn, isSaveThisAvailable());
            setAvailability(mRemoveThisBtn, isRemoveThisAvailable());
            setAvailability(mEditDeckInfoBtn, isEditDeckInfoAvailable());
            setAvailability(mSavedToLay, isSavedToAvailable());

            setAvailability(menuActionOverflow, isOverflowMenuAvailable());
            setAvailability(menuActionEdit, isEditMenuAvailable());
            setAvailability(menuActionShare, isShareMenuAvailable());
            setAvailability(menuActionSave, isSaveMenuAvailable());
        }
    }


    /**
     * Starts a local flashcard session, but only after both the card and detail loads have
     * finished, since either can finish last and both call here.
     */
    private void startOfflineStudySession() {
        if (mCardUserDisplayDone && mDocumentDetailsDone) {
            // Only full decks can be studied offline; a preview deck shows a toast and leaves the
            // page instead.
            if (mViewMode == ViewMode.FULL) {
                if (mSharedPrefs == null) {
                    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                }
                // The stored counter starts at -1, so the first offline session saves 0 and the
                // second 1.
                int offLineStudyCount = mSharedPrefs.getInt("OFFLINE_STUDY_SESSION", -1);
                offLineStudyCount++;

                mSharedPrefs.edit().putInt("OFFLINE_STUDY_SESSION", offLineStudyCount).apply();

                ScoringSession scoringSession = new ScoringSession();
                scoringSession.setCardOrder(cardList);
                scoringSession.setFilter(scoringSessionPreferences.getSessionFilter());
                scoringSession.setBucketSize(scoringSessionPreferences.getNumCards());

                // Swaps the sides when the cards do not show the chosen side first: with
                // displayingTermFirst true and side choice 1 they are flipped; with
                // displayingTermFirst true and side choice 0 they stay.
                if ((displayingTermFirst && scoringSessionPreferences.getSideChoice() != TERM_FIRST)
                        || (!displayingTermFirst && scoringSessionPreferences.getSideChoice() != DEFINITION_FIRST)) {
                    // flip cards
                    scoringSession.setCardOrder(flipCardSides());
                }
                startStudy = false;

                ScoringSession.setActiveSession(scoringSession);
                // Only one flipper is started; studyIntent stays set until the score dialog is
                // dismissed.
                if (studyIntent == null) {
                    studyIntent = new Intent(getActivity(), FlipperActivity.class);
                    studyIntent.putExtra("SIDE_CHOICE", scoringSessionPreferences.getSideChoice());
                    studyIntent.putExtra(AmplitudeProp.creator.name(),isMine);
                    startActivityForResult(studyIntent, Requests.STUDY_START_FLIPPER);
                }
            } else {
                if (offlineStudy) {
                    if (getActivity() != null) {
                        Log.d(TAG, "Logging: error_loading_ safsd");
                        Toast.makeText(getActivity(), R.string.error_loading_offline_deck, Toast.LENGTH_LONG).show();
                    }
                    //get rid of the view to avoid card details error.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            getFragmentManager().popBackStack();
                        }
                    });
                }
            }


        }
    }


    /**
     * Swaps the first two chunks of each card that has both sides filled, in place on cardList
     * itself, and flips displayingTermFirst to match. Cards missing a side keep their order.
     */
    public List<CardUserDisplay> flipCardSides() {
        displayingTermFirst = !displayingTermFirst;
        List<CardUserDisplay> cardPool = cardList;
        for (CardUserDisplay card : cardPool) {
            if (!card.isEmpty() && !card.isBackEmpty()) {
                List<ChunkBase> chunks = new ArrayList<>();
                chunks.add(card.getChunks().get(1));
                chunks.add(card.getChunks().get(0));
                card.setChunks(chunks);
            }
        }
        return cardPool;
    }

    /**
     * Shows the privacy error once; confirming it triggers the activity's back handling.
     */
    private void handleDocumentPrivacyError(SbException e) {
        if (!isPrivate) {
            isPrivate = true;
            activityHelper.showErrorDialog(getFragmentManager(), e, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    /**
     * Adds the deck to the picked folder; on success the details reload so the bookmark flags and
     * saved-to text update.
     */
    private class SaveDocumentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            String folderId = args[0];

            boolean result;
            try {
                result = Documents.addBookmark(PreferenceUtils.getToken(), "" + documentId, folderId);
            } catch (SbException e1) {
                Log.e(TAG, "Unable to bookmark document " + documentId + " to folder " + folderId);
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isAdded()) {
                if (result) {
                    Toast.makeText(getActivity(), R.string.document_saved, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Logging:SaveDocumentTask documentDetailsContainerManager");
                    if (getLoaderManager().getLoader(4) == null) {
                        getLoaderManager().initLoader(4, null, documentDetailsContainerManager);
                    } else {
                        getLoaderManager().restartLoader(4, null, documentDetailsContainerManager);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.unable_to_save_doc, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Synchronized and flag-guarded so the details, card and review loaders that may all report a
     * password error open only one dialog; the list header is hidden until access is granted.
     */
    private synchronized void showAuthorizeDocumentDialog() {
        if (!requireAuthorization) {
            requireAuthorization = true;
            hideHeaderView();
            deckPageAdapter.notifyDataSetChanged();
            activityHelper.showAuthorizeDocumentDialog(getFragmentManager(), this, documentId, creatorId);
        }
    }

    private void showHeaderView() {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeaderView() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the page open when the device goes offline instead of returning to the recent decks.
     */
    @Override
    public boolean returnToRecentsWhileOffline() {
        return false;
    }

    /**
     * A session error occurred. Currently this is only for quiz & flipper.
     */
    private void handleSessionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String sessionError = getString(R.string.error_generate_session);

        // If we're doing a "study wrongs" or "quiz multi"
        if (scoringSessionPreferences.getSessionFilter().toString().equals(SessionFilter.WRONGS.name())) {
            sessionError = getString(R.string.error_generate_wrongs_session);
        } else if (scoringSessionPreferences.getSessionType().toString().equals(SessionType.QUIZ.name()) && scoringSessionPreferences.getNumCards() <= 3) {//multichoice filter
            sessionError = getString(R.string.error_generate_multi_session); // 3 or fewer cards can't generate multiple choice questions
        }

        builder.setTitle(R.string.error_session);

        builder.setMessage(sessionError);

        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, null);

        AlertDialog alert = builder.create();

        alert.show();

        // The failed session is still ended on the server, which clears sessionId.
        endStudySession();
    }

    /**
     * Restarting rather than initialising builds a new EndSessionLoader each time, so it picks up
     * the current sessionId and sessionType.
     */
    private void endStudySession() {
        getLoaderManager().restartLoader(7, null, endSessionManager);
    }

    private void lockOrientation() {
        // Pins the activity to its current exact orientation; an unspecified orientation leaves
        // the request unchanged.
        int orientation = getScreenOrientation(getActivity());

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void unlockOrientation() {
        // Hands the orientation back to the sensor after the session load finishes.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Show creator dialog
     */

    private void showCreatorDialog() {
        if (vipDocEligibleInt == 1 || vipDocEligibleInt == 2 || vipDocEligibleInt == 3) { //user this is eligible to be a powercreator or has already earned pro as a powercreator
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            creatorDialogFragment = new CreatorDialogFragment();
            Bundle bundle = new Bundle();
            if (vipDocEligibleInt == 1) {
                bundle.putInt("BTN_POS_ACTION", EventAction.DOCUMENT_ELIGIBLE_SHARE.ordinal());
                bundle.putInt("BTN_NEUT_ACTION", EventAction.DOCUMENT_ELIGIBLE_LEARN_MORE.ordinal());
                bundle.putInt("BTN_NEG_ACTION", EventAction.DOCUMENT_ELIGIBLE_CANCEL.ordinal());

                // An existing creator sees the new-eligible-deck text; others get the introduction
                // text.
                if (mSharedPrefs.getBoolean("IS_POWERCREATOR", false)) {
                    // if user is already a powercreator let them know this is a new document eligible
                    bundle.putString("TITLE", getString(R.string.ispcp_eligible_title));
                    bundle.putString("MESSAGE", getString(R.string.ispcp_eligible));
                    bundle.putString("BTN_POS", getString(R.string.share));
                } else {
                    bundle.putString("TITLE", getString(R.string.creator_intro_title));
                    bundle.putString("MESSAGE", getString(R.string.isnotpcp_eligible));
                    bundle.putString("BTN_POS", getString(R.string.share));
                }

            } else if (vipDocEligibleInt == 2 || vipDocEligibleInt == 3) {
                bundle.putInt("BTN_POS_ACTION", EventAction.DOCUMENT_EARNED_SHARE.ordinal());
                bundle.putInt("BTN_NEUT_ACTION", EventAction.DOCUMENT_EARNED_LEARN_MORE.ordinal());
                bundle.putInt("BTN_NEG_ACTION", EventAction.DOCUMENT_EARNED_CANCEL.ordinal());
                bundle.putString("TITLE", getString(R.string.earned_title));
                bundle.putString("MESSAGE", getString(R.string.earned));
                bundle.putString("BTN_POS", getString(R.string.keep_creating));
            }

            bundle.putString("BTN_NEUT", getString(R.string.learn_more));
            bundle.putString("URL", getString(R.string.creator_url));
            bundle.putInt("CARD_POSITION", -1);
            bundle.putString("BTN_NEG", getString(R.string.cancel));
            creatorDialogFragment.setArguments(bundle);
            creatorDialogFragment.setTargetFragment(this, 0);
            creatorDialogFragment.show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());

        }
    }

    /**
     * Empty or null values are not stored, so an earlier value under the same key survives.
     */
    private void onSaveVipPcpToSharedPrefs(String tip, String tipString) {
        if (!StringUtils.isNullOrEmpty(tipString)) {
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            mSharedPrefs.edit().putString(tip, tipString).apply();
        }
    }

    /**
     * Relies on mSharedPrefs, which onCreate always sets.
     */
    private void onSaveVipPcpToSharedPrefs(String tip, int tipInt) {
        mSharedPrefs.edit().putInt(tip, tipInt).apply();
    }

    /**
     * Introductory creator dialog shown when the experience tips report a pending eligible deck or
     * file; it also records the view with the user id.
     */
    private void showDeckEligibleCreatorDialog() {
        creatorDialogFragment = new CreatorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", getString(R.string.creator_intro_title));
        bundle.putString("MESSAGE", getString(R.string.creator_intro));
        bundle.putInt("USER_ID", PreferenceUtils.getUserId(getActivity()));
        bundle.putInt("BTN_POS_ACTION", EventAction.ELIGIBLE_CREATE.ordinal());
        bundle.putInt("BTN_NEUT_ACTION", EventAction.ELIGIBLE_LEARN_MORE.ordinal());
        bundle.putInt("BTN_NEG_ACTION", EventAction.ELIGIBLE_CANCEL.ordinal());
        bundle.putString("BTN_POS", getString(R.string.share));
        bundle.putString("BTN_NEUT", getString(R.string.learn_more));
        bundle.putString("URL", getString(R.string.creator_url));
        bundle.putInt("CARD_POSITION", -1);
        bundle.putString("BTN_NEG", getString(R.string.cancel));
        creatorDialogFragment.setArguments(bundle);
        creatorDialogFragment.setTargetFragment(this, 0);

        creatorDialogFragment.show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());

        activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.ELIGIBLE_VIEW, Integer.toString(PreferenceUtils.getUserId(getActivity())));

    }

    @Override
    public void onKeepCreating(int cardPosition) {
        activityHelper.createDeckFromMenu(getActivity(), null);

    }

    @Override
    public void onShareDoc() {
        // Shares the deck display directly, without the server share link the drop-down share
        // button fetches.
        activityHelper.shareDocument(getActivity(), documentDetailsContainer.getDocumentDisplay());
    }

    /* Asks the user to rate the app, send feedback or never be asked again */
    private void submitReviewDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View v = inflater.inflate(R.layout.dialog_submit_review, null);
        alertDialogBuilder
                .setView(v)
                .setPositiveButton(getString(R.string.submit_review),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                StoreUtils.openStore();
                                SharedPreferences settings = getActivity().getSharedPreferences(
                                        "sb_preferences",
                                        Context.MODE_PRIVATE);
                                int cnt = settings.getInt("USER_SUBMITREVIEW_COUNT", 0) + 1;
                                settings.edit().putInt("USER_SUBMITREVIEW_COUNT", cnt).apply();
                                activityHelper.trackEvent(getActivity(), EventCategory.REVIEW_PROMPT,
                                        EventAction.YES_RATE_NOW);
                                dialog.dismiss();
                            }
                        })
                .setCancelable(true)
                .setNegativeButton(getString(R.string.no_send_fdbck), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        int cnt;
                        SharedPreferences settings = getActivity().getSharedPreferences(
                                "sb_preferences",
                                Context.MODE_PRIVATE);
                        cnt = settings.getInt("USER_SUBMITREVIEW_COUNT", 0) + 1;
                        settings.edit().putInt("USER_SUBMITREVIEW_COUNT", cnt).apply();
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@notes.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));

                        // The version line comes from manifest metadata, and the patch part is
                        // dropped when it is empty or "0", so major 4, minor 2 and patch 0 give
                        // "4.2".
                        String majorVersionName = Utils.getManifestMetadata("ver_major");
                        String minorVersionName = Utils.getManifestMetadata("ver_minor");
                        String patchVersionName = Utils.getManifestMetadata("bamboo_ver");
                        String versionName;
                        if (patchVersionName != null && !patchVersionName.equals("") && !patchVersionName.equals("0")) {
                            versionName = String.format("%s.%s.%s", majorVersionName, minorVersionName, patchVersionName);
                        } else {
                            versionName = String.format("%s.%s", majorVersionName, minorVersionName);
                        }
                        String text = "\n\n\n\n"
                                + getString(R.string.sb_user_id) + " " + settings.getInt("USER_ID", 0) + "\n"
                                + getString(R.string.app_version) + " " + versionName;
                        if (PreferenceUtils.isSBPro())
                            text = text + "\n" + getString(R.string.subscription_colon) + " " + getString(R.string.pro_bold);

                        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                        SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.REVIEW_PROMPT,
                                EventAction.NO_SEND_FEEDBACK);
                        // Without an email app the chooser cannot start, and a toast says so
                        // instead.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), R.string.no_email_clients, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        dialog.dismiss();
                    }
                }).setNeutralButton(getString(R.string.dont_remind), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences userPrefs = getActivity().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
                        int cnt = userPrefs.getInt("USER_SUBMITREVIEW_COUNT", 0);
                        cnt = 5;
                        userPrefs.edit().putInt("USER_SUBMITREVIEW_COUNT", cnt).apply();
                        SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.REVIEW_PROMPT,
                                EventAction.DONT_REMIND_AGAIN);
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Fetches the creator tips as a generic object and converts it to a string map by writing it
     * to JSON and reading it back with Gson.
     */
    private void loadV2ExperienceTips() {
        ApiV2RestClient.getApiV2Client().getExperienceTips(new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                if (result != null) {

                    Gson gson = new Gson();
                    String temp = gson.toJson(result);

                    HashMap<String, String> myMap = new Gson().fromJson(temp, new TypeToken<HashMap<String, String>>() {
                    }.getType());

                    String vipEligible = myMap.get("VIP_ELIGIBLE");
                    if (!StringUtils.isNullOrEmpty(vipEligible)) {
                        // A pending eligibility is marked as seen both on the server and locally
                        // before the dialog shows; any other value is stored as is.
                        if (vipEligible.equals("pending_deck") || vipEligible.equals("pending_file")) {
                            putPcpVipEligibleSaw("VIP_ELIGIBLE", "saw");
                            onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE", "saw");
                            showDeckEligibleCreatorDialog();
                        } else {
                            onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE", vipEligible);
                        }
                    }

                    // Store the V2 display tips locally
                    String vipDocCount = myMap.get("VIP_ELIGIBLE_COUNT");
                    // The count is stored as an int, with -1 standing for no count.
                    if (!StringUtils.isNullOrEmpty(vipDocCount)) {
                        int intOfvipDocCount = Integer.parseInt(vipDocCount);
                        onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE_COUNT", intOfvipDocCount);
                    } else {
                        onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE_COUNT", -1);
                    }
                } else {
                    Log.d(TAG, "no experience tips  from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(TAG, "loadV2ExperienceTips " + retrofitError.getMessage());

            }
        });
    }

    /**
     * Sends a single key and value back to the tips endpoint; only a 200 status is logged as
     * success, and failures are logged.
     */
    private void putPcpVipEligibleSaw(String key, String tip) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put(key, tip);
        ApiV2RestClient.getApiV2Client().putExperienceTips(bodyMap, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                if (response.getStatus() == 200) {
                    Log.d(TAG, "Logging:success ");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(TAG, "putPcpVipEligibleSaw " + retrofitError.getMessage());
            }
        });
    }

    /**
     * Requests a referral link of type DECK for the given content id with source OTHER, and shares
     * the "url" value from the reply through the same map conversion as the tips.
     */
    private void loadV2ShareUrl(int contentId) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("type", ReferralContent.DECK.name());
        bodyMap.put("key", Integer.toString(contentId));
        bodyMap.put("source", "OTHER");
        Log.d(TAG, "Logging: bodyMap  " + bodyMap);
        ApiV2RestClient.getApiV2Client().getShareUrl(bodyMap, new Callback<Object>() {
            @Override
            public void success(Object result, Response response) {
                // Results that arrive after the fragment has detached are dropped.
                if (isAdded()) {
                    if (response.getStatus() == 200) {
                        if (result != null) {
                            Gson gson = new Gson();
                            String temp = gson.toJson(result);

                            HashMap<String, String> myMap = new Gson().fromJson(temp, (new TypeToken<HashMap<String, String>>() {
                            }.getType()));

                            String urlStr = myMap.get("url");
                            Log.d(TAG, "Logging: urlStr " + urlStr);
                            startShare(urlStr);
                        } else {
                            Log.d(TAG, "no share url from V2 call");
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.e(TAG, "Logging: loadV2ShareUrl " + retrofitError.getMessage());
                Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Asks the server to copy the deck, with folder -1 in the body; the request runs on the IO
     * scheduler and the result arrives on the main thread, which opens the editor on the new
     * copy's id.
     */
    private void getDocumentCopyIdV2Rx(int currId) {

        Map<String, Integer> bodyMap = new HashMap<>();
        bodyMap.put("folder", -1);

        ApiV2RestClient.getApiV2Client(DocumentUserDetails.class, new DocumentUserDetailsDeserializer())
                .documentCopyPostRx(currId, bodyMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DocumentUserDetails>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Logging: documentCopyPostRx " + e);
            }

            @Override
            public void onNext(DocumentUserDetails result) {
                if (isAdded()) {
                    Log.d(TAG, "Logging: result " + result);
                    // A reply without a document id shows a connection error rather than opening
                    // the editor.
                    if (result != null && result.getDoc().getId() != null) {
                        copiedDocId = result.getDoc().getId();
                        Log.d(TAG, "Logging: copiedDocId " + copiedDocId);
                        goEditCopiedDoc(copiedDocId);
                    } else {
                        Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    /**
     * Looks up the creator's full name off the main thread. The owner always sees the name, an
     * anonymous deck shows the anonymous label to others, and a failed lookup shows the
     * unknown-author label.
     */
    private class AuthorInfoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return lookupUser();
        }

        @Override
        protected void onPostExecute(final String authorName) {
            if (isAdded()) {
                if (authorName != null) {
                    if (isMine) {
                        mHeaderAuthorTv.setText(authorName);
                    } else if (documentDisplay != null) {
                        if (documentDisplay.isAnonymous()) {
                            mHeaderAuthorTv.setText(getString(R.string.anonymous));
                        } else {
                            mHeaderAuthorTv.setText(authorName);
                        }
                    } else {
                        mHeaderAuthorTv.setText(authorName);
                    }
                } else {
                    mHeaderAuthorTv.setText(getString(R.string.unknown_author));
                }
            }
        }

        private String lookupUser() {
            try {
                // Uses the deck display cached by updateActionbarItems; a lookup error is logged
                // and returns null.
                UserContainer user = Users.findSingleUser(PreferenceUtils.getToken(), documentDisplay.getCreatorKey().getId());

                if (user != null) {
                    return user.getUser().getUser().getFullName();
                }
            } catch (SbException e) {
                Log.e(TAG, "Unable to lookup author info for user " + documentDisplay.getCreatorKey(), e);
            }

            return null;
        }
    }

}
