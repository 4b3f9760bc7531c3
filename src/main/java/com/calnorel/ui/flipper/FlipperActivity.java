/*
 * Runs a flashcard study pass over the active ScoringSession: unanswered cards sit in a scrolling
 * list, one card is current at a time, touches flip it, and right/wrong marks collapse it out of
 * the list while a separate score bar shows every card's state. The layout decides the mode: a
 * horizontal HListView sets isPortrait, otherwise a vertical ListView is used. onCreate builds the
 * card and score-bar data, then the score bar, then the controls, and this order matters because
 * the controls read flipperAdapter, isPortrait and the score items set up earlier. Marks are
 * counted locally and posted on a background thread when online. onPause copies progress back into
 * the session for a later resume, and finishAndReturn hands the counts back to the caller and
 * switches that save off.
 */
package com.calnorel.ui.flipper;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Scoring;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.deckpage.StudyResultParcelable;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The activity is its own listener for network changes, audio buttons, the term/definition refresh
 * dialog and the session-error dialog, and implements the tracking interface that forwards every
 * event to Google Analytics and Firebase.
 */
public class FlipperActivity extends AppCompatActivity implements ISbTrackingActivity,
		INetworkStateListener, RefreshDialogCallback, AudioBtnListener, ScoringSessionErrorDialogFragment.Callbacks{

    private static final String TAG = FlipperActivity.class.getSimpleName();

    /**
     * Milliseconds used both for the collapse of an answered card and for the smooth scroll that
     * moves one card forward or back.
     */
    private static final int ANIMATION_DURATION = 200;
	/**
	 * Child indices inside each card's ViewFlipper; doCardFlip toggles between these two values,
	 * and the same value is passed to the adapter as the side chosen by the caller.
	 */
	public static final int CARD_FRONT = 0;
	public static final int CARD_BACK = 1;

    private GestureDetector gestureDetector;

	private Tracker tracker;
    /**
     * One ScoreBarItem per card in session order, answered cards included, so it can be longer
     * than cardList. It is set in initializeListView on the UI thread, and every get happens on
     * that thread; a get from any other thread would return null.
     */
    private ThreadLocal<List<ScoreBarItem>> scoreBarItemList;
    private FlipperCardAdapter flipperAdapter;
    protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

    private Button previousButton;
    private Button nextButton;
    private Button doneButton;
    private ImageButton answerRightButton;
    private ImageButton answerWrongButton;
    private ScoreAdapter scoreAdapter;
    /**
     * Thickness of the transparent header/footer spacer: a width in the horizontal list, a height
     * in the vertical one. It is also the offset used when positioning the current card.
     */
    private int headerHeight;
    private int dividerHeight;
	/**
	 * Taken from the SIDE_CHOICE extra, otherwise CARD_FRONT, and passed to the adapter when it is
	 * built.
	 */
	private int cardSideChoice = CARD_FRONT;
    private ListView cardsListView;
    private HListView cardsListViewPort;
    /**
     * Set and cleared only by FlipperScrollListenerPort; the previous/next buttons ignore clicks
     * while it is true.
     */
    private boolean scrolling = false;
	private String token;
	private boolean isMine = false;

	/**
	 * Running totals that include marks restored from the session, so they count the whole session
	 * and not only this screen's answers.
	 */
	private int correctCnt = 0;
	private int incorrectCnt = 0;	
    private ScoringSession scoringSession;
	/**
	 * Set by finishAndReturn so that onPause does not write progress back and onDestroy does not
	 * send a second done event.
	 */
	private boolean skipStoreForPause = false;
	/**
	 * Set in onCreate whenever an active session is found, which is also the only case in which
	 * the lists are built, so list setup restores marks and position from the session.
	 */
	private boolean resumeSession;
    /**
     * Rebuilt from the integer id lists in saveSessionForPause; the id lists below are the running
     * record, seeded from the session and appended to by markCard.
     */
    private List<CardKey> correctCardsList = new ArrayList<CardKey>();
    private List<CardKey> incorrectCardsList = new ArrayList<CardKey>();
    private ArrayList<Integer> correctCardsListInts = new ArrayList<Integer>();
    private ArrayList<Integer> incorrectCardsListInts = new ArrayList<Integer>();
    private static final String PORTRAIT = "Portrait";
    private static final String LANDSCAPE = "Landscape";
    /**
     * Chosen in initializeListView from which list view the layout contains, and read by nearly
     * every method afterwards to pick the list, the dimension and the tracking label.
     */
    private boolean isPortrait;
    /**
     * Holds only unanswered cards. It is handed to the adapter, and deleteCardFromListView removes
     * entries from it directly before calling notifyDataSetChanged.
     */
    private ArrayList<FlipperCardItem> cardList;
    private SbAudioPlayer mAudioPlayer;
    /**
     * The one or two play buttons of the clip being played; completion, failure and stopAudio
     * restore their play icon and clear these references.
     */
    private View playBtnView, playBtn2View;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        tracker = ((SbApplication) getApplicationContext()).getGaTracker();
        scoreBarItemList = new ThreadLocal<>();
        setContentView(R.layout.activity_flipper);

		// Applied again in onResume, because the system bars can come back while the activity is
		// away.
		immersionModeSticky();

        mAudioPlayer = new SbAudioPlayer();
		token = PreferenceUtils.getToken();
        Bundle bundle = getIntent().getExtras();
        // The session is fetched from ScoringSession's static state, not from the intent, so
        // progress saved in onPause carries into the next launch of this screen.
        scoringSession = ScoringSession.getActiveSession();
        Log.d(TAG, "Logging: scoringSession " + scoringSession);

		if(bundle != null) {
			int fieldSize = bundle.size();
            Log.i(TAG, "bundle = " + bundle);
            // The creator flag is read only when SIDE_CHOICE is present; it is later reported to
            // Amplitude when the last card is answered.
            if(bundle.containsKey("SIDE_CHOICE")) {
				cardSideChoice = bundle.getInt("SIDE_CHOICE");
				isMine = bundle.getBoolean(AmplitudeProp.creator.name());
			}
		}


        if ( scoringSession != null) {
            resumeSession = true;
            // Counts come from the session's saved lists, treating a null list as empty; for
            // example 3 saved correct and 2 saved incorrect cards give correctCnt 3 and
            // incorrectCnt 2, and their ids seed the lists that later saves are built from.
            correctCnt = scoringSession.getCorrectCards() != null ? scoringSession.getCorrectCards().size() : 0;
            incorrectCnt = scoringSession.getIncorrectCards() != null ? scoringSession.getIncorrectCards().size() : 0;

            if(correctCnt > 0){
                for(CardKey cardKey : scoringSession.getCorrectCards()){
                    correctCardsListInts.add(cardKey.getId());
                }
            }
            if(incorrectCnt > 0){
                for(CardKey cardKey : scoringSession.getIncorrectCards()){
                    incorrectCardsListInts.add(cardKey.getId());
                }
            }
        }
        // With no session nothing can be shown, so the error dialog is displayed and setup stops
        // here; dismissing the dialog goes through finishAndReturn, which sets no result in that
        // case.
        if (scoringSession == null) {
            showScoringSessionErrorDialog();
            return;
        }

		// Read before initializeListView because the initial scroll offset there is headerHeight
		// plus this divider.
		dividerHeight = (int) getResources().getDimension(R.dimen.flipper_divider_height);
        initializeListView();
        initializeScoreBar();
        initializeFlipperControls();
    }

	/**
	 * Added through a fragment transaction without a tag and committed at once.
	 */
	private void showScoringSessionErrorDialog(){
        DialogFragment dialog = new ScoringSessionErrorDialogFragment();
        getSupportFragmentManager().beginTransaction().add(dialog, null).commit();
    }

	@Override
	public void onScoringSessionErrorDialogDismissed() {
        finishAndReturn();
	}

	@Override
	public void playAudioUrl(View btnView, View btn2View, String urlString) {
        playBtnView = btnView;
        playBtn2View = btn2View;
		if (mAudioPlayer != null) {
			boolean success = mAudioPlayer.playAudioUrlAsync(urlString);
			if (success) {
				mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
                        if (playBtnView != null) {
                            playBtnView.setBackgroundResource(R.drawable.play_audio);
                            playBtnView = null;
                        }
                        if (playBtn2View != null) {
                            playBtn2View.setBackgroundResource(R.drawable.play_audio);
                            playBtn2View = null;
                        }
					}
				});
			}
			else {
                // On failure the icons are restored right away and a dialog tells the user the
                // clip could not be played.
                if (playBtnView != null) {
                    playBtnView.setBackgroundResource(R.drawable.play_audio);
                    playBtnView = null;
                }
                if (playBtn2View != null) {
                    playBtn2View.setBackgroundResource(R.drawable.play_audio);
                    playBtn2View = null;
                }
				handleUrlError();
			}
		}		
	}

	@Override
	public void stopAudio() {
		// Stops and resets the player, then restores the icons of whichever buttons were playing.
		if (mAudioPlayer != null) {
			mAudioPlayer.stopAndResetAudio();
            if (playBtnView != null) {
                playBtnView.setBackgroundResource(R.drawable.play_audio);
                playBtnView = null;
            }
            if (playBtn2View != null) {
                playBtn2View.setBackgroundResource(R.drawable.play_audio);
                playBtn2View = null;
            }
		}
	}

	/**
	 * Non-cancelable alert, so it stays until the user presses OK.
	 */
	private void handleUrlError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.audio_file_problem);
        builder.setMessage(R.string.audio_could_not_play);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog  alert = builder.create();
        alert.show();
    }

    /**
     * Same flip as a touch on the list, tracked with the label of the current mode.
     */
    protected void flipCard(){
        doCardFlip();
        if(isPortrait){
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, PORTRAIT);
        } else {
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, LANDSCAPE);
        }
    }

	@Override
	public void onResume(){
        super.onResume();
		Adjust.onResume();
		immersionModeSticky();
        // In-app messages are hidden while studying and shown again in onPause.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A finish through finishAndReturn has already produced a result, so its progress is not
		// written back to the session.
		if (!skipStoreForPause) {
			saveSessionForPause();
		}
		Adjust.onPause();
		Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
	}
	
	/**
	 * Converts the id lists into CardKey lists, stores the current position and the selected
	 * score-bar index, and writes the marks into the session. It does nothing when there is no
	 * session.
	 */
	private void saveSessionForPause() {
		if (scoringSession != null) {
            correctCardsList = new ArrayList<>();
            incorrectCardsList = new ArrayList<>();
            for(int cardId : correctCardsListInts){
                correctCardsList.add(new CardKey(cardId));
            }
            for(int cardId : incorrectCardsListInts){
                incorrectCardsList.add(new CardKey(cardId));
            }
            // The first visible position saved here is what the list setup later restores with the
            // same plus-one offset.
            if(isPortrait) {
                if(this.cardsListViewPort != null) {
                    scoringSession.setFirstVisiblePos(this.cardsListViewPort.getFirstVisiblePosition());
                }
            } else {
                if(this.cardsListView != null) {
                    scoringSession.setFirstVisiblePos(this.cardsListView.getFirstVisiblePosition());
                }
            }

            // The score bar covers answered cards as well, so this index is in session order,
            // unlike the adapter index; if several items were selected the last one wins.
            for (int i=0;i<scoreBarItemList.get().size();i++){
                if(scoreBarItemList.get().get(i).isSelected()){
                    scoringSession.setStartingIndex(i);
                }
            }

            // An empty list is never written, so the session keeps whatever lists it already had
            // when nothing was marked of that kind.
            if(correctCardsList.size() > 0) {
                scoringSession.setCorrectCards(correctCardsList);
            }
            if(incorrectCardsList.size() > 0) {
                scoringSession.setIncorrectCards(incorrectCardsList);
            }
        }		
	}

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
        // The listener is registered only between onStart and onStop, so offline alerts appear
        // only while the screen is visible.
        NetworkReceiver.addNetworkStateListener(this);
    }
    
	@Override
	protected void onStop() {
		super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        NetworkReceiver.removeNetworkStateListener(this);
        if (mAudioPlayer != null) {
        	// Audio stops whenever the screen leaves view, not only when it is destroyed.
        	mAudioPlayer.stopAndResetAudio();
        }
	}	

	@Override
	public void onRefreshResult(boolean result) {
		// The dialog's result chooses whether the term or the definition is shown on the front,
		// and the adapter is redrawn with it.
		updateTermOrDefinition(result);
	}
    
	@Override
	public void networkStateChanged(boolean online) {
		if(this != null) {
			// Only a change to offline raises an alert, and none is shown while the activity is
			// finishing.
			if (!online) {
				if (!this.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.flipper_offlinemode_title);
					builder.setMessage(R.string.flipper_offlinemode_text);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.ok, null);
					AlertDialog  alert = builder.create();
					alert.show();
				}
			}
		}
	}
    
	@Override
    public void onDestroy() {
        super.onDestroy();

        // Sends the done event only when the activity finishes by another route; finishAndReturn
        // has already sent it and set skipStoreForPause.
        if(this.isFinishing() && !skipStoreForPause){
        	if(isPortrait){
        		trackEvent(EventCategory.FLASHCARD_VIEW,EventAction.FLASHCARD_DONE,PORTRAIT);
        	}else{
        		trackEvent(EventCategory.FLASHCARD_VIEW,EventAction.FLASHCARD_DONE,LANDSCAPE);
        	}
        }
        flipperAdapter = null;

        if (mAudioPlayer != null) {
        	mAudioPlayer.dispose();
        	mAudioPlayer = null;
        }
    }

    @Override
    public void trackPageView(String path) {
    	// Sets the screen name on the tracker, then sends an app-view hit under that name.
    	tracker.set("&cd", path);
    	tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action) {
        // The shorter overloads fill in an empty label and a value of 0 and all funnel into the
        // four-argument version.
        trackEvent(category, action, "", 0);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action, long value) {
        trackEvent(category, action, "", value);
    }
    
    @Override
    public void trackEvent(EventCategory category, EventAction action, String label) {
        trackEvent(category, action, label, 0);
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action, String label, long value) {    	
    	// Enum names are lowercased with Locale.ENGLISH so that, for example, FLASHCARD_DONE
    	// becomes "flashcard_done" on every device locale; the same event is then forwarded to
    	// Firebase through the application.
    	Map<String, String> event = MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH), action.name().toLowerCase(Locale.ENGLISH), label, value).build();
    	tracker.send(event);

        SbApplication application = (SbApplication) SbApplication.getAppContext();
        application.sendFirebaseAnalyticsEvent (category, action, label, value);
   }
    


    
    private void initializeListView() {
        // Both lists are sized to the session's bucket; cardList gets only unanswered cards while
        // the score bar gets every card.
        cardList = new ArrayList<FlipperCardItem>(scoringSession.getBucketSize());
        scoreBarItemList.set(new ArrayList<ScoreBarItem>(scoringSession.getBucketSize()));

        // When offline and not resuming, cards are drawn by random index. A repeated index is
        // rejected and i is decremented, so the loop keeps drawing until every index has come up
        // once. With ALL_IN_ORDER the i-th card is used, so order is kept; otherwise the card at
        // the random index is used, giving a shuffle. For example, with 3 cards and draws 2, 2, 0,
        // 1 the second draw is retried and the result is cards 2, 0, 1.
        if(!NetworkReceiver.isOnline() && !resumeSession){
            Random randomGenerator = new Random();
            List<Integer> cardsUsed = new ArrayList<Integer>(scoringSession.getBucketSize());
            int randomIndex;
            for(int i=0; i<scoringSession.getCardOrder().size(); i++){
                randomIndex = randomGenerator.nextInt(scoringSession.getCardOrder().size());
                FlipperCardItem flipperCardItem;
                if(scoringSession.getFilter() == SessionFilter.ALL_IN_ORDER){
                    flipperCardItem = new FlipperCardItem(scoringSession.getCardOrder().get(i));
                }else{
                    flipperCardItem = new FlipperCardItem(scoringSession.getCardOrder().get(randomIndex));
                }
                if(!cardsUsed.contains(randomIndex)){
                    cardsUsed.add(randomIndex);
                    ScoreBarItem scoreBarItem = new ScoreBarItem();
                    flipperCardItem.setScoreBarItem(scoreBarItem);
                    scoreBarItemList.get().add(scoreBarItem);
                    cardList.add(flipperCardItem);
                }else{
                    i--;
                }
            }
        }else {
            // Cards found in the session's correct or incorrect list get a marked score item but
            // are left out of cardList, so the adapter shows only what remains. For example, order
            // A, B, C with B correct gives score bar A, B (right), C and cards A, C.
            for (CardUserDisplay cud : scoringSession.getCardOrder()) {
                FlipperCardItem flipperCardItem = new FlipperCardItem(cud);
                ScoreBarItem scoreBarItem = new ScoreBarItem();
                flipperCardItem.setScoreBarItem(scoreBarItem);

                if (resumeSession) {
                    if (scoringSession.getCorrectCards() != null && scoringSession.getCorrectCards().contains(cud.getCardKey())) {
                        flipperCardItem.getScoreBarItem().setRight();
                        scoreBarItemList.get().add(flipperCardItem.getScoreBarItem());
                    } else if (scoringSession.getIncorrectCards() != null && scoringSession.getIncorrectCards().contains(cud.getCardKey())) {
                        flipperCardItem.getScoreBarItem().setWrong();
                        scoreBarItemList.get().add(flipperCardItem.getScoreBarItem());
                    } else {
                        scoreBarItemList.get().add(scoreBarItem);
                        cardList.add(flipperCardItem);
                    }
                } else {
                    scoreBarItemList.get().add(scoreBarItem);
                    cardList.add(flipperCardItem);
                }
            }
        }

        // Only one of the two list views exists in a given layout; the horizontal one is checked
        // first and decides the portrait mode.
        cardsListView = (ListView) FlipperActivity.this.findViewById(R.id.listview_cards);
		cardsListViewPort = (HListView) FlipperActivity.this.findViewById(R.id.listview_cards_horiz);
        // One transparent LinearLayout serves as both header and footer, leaving a spacer before
        // the first card and after the last one.
        LinearLayout headerFooter = new LinearLayout(this);

        if (cardsListView != null || cardsListViewPort != null) {
            if(cardsListViewPort != null) {
				isPortrait = true;
				headerHeight = (int) getResources().getDimension(R.dimen.flipper_header_footer_height_port);
                flipperAdapter = new FlipperCardAdapter(this, this, cardList, cardSideChoice, isPortrait);

                AbsHListView.LayoutParams headerLayoutParams = new AbsHListView.LayoutParams(headerHeight, AbsListView.LayoutParams.MATCH_PARENT);
                headerFooter.setLayoutParams(headerLayoutParams);
                headerFooter.setBackgroundColor(getResources().getColor(R.color.transparent));

                cardsListViewPort.addHeaderView(headerFooter);
                cardsListViewPort.addFooterView(headerFooter);

				cardsListViewPort.setAdapter(flipperAdapter);

                // Every ACTION_UP flips the current card and is passed on to the list. ACTION_MOVE
                // is consumed by returning true, so drags do not reach the list's own touch
                // handling, and cards are moved by the buttons instead.
                cardsListViewPort.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        boolean retval = false;
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            doCardFlip();
                            trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, PORTRAIT);
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            retval = true;
                        }
                        return retval;
                    }
                });
                // Every key is consumed except volume, mute and back, which are left for the
                // system; the VOLUME_MUTE key code exists only from Honeycomb on, hence the
                // version check.
                cardsListViewPort.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean retval = true;
                        switch(keyCode) {
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                            case KeyEvent.KEYCODE_VOLUME_UP:
                            case KeyEvent.KEYCODE_MUTE:
                            case KeyEvent.KEYCODE_BACK:
                                retval = false;
                                break;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                && keyCode == KeyEvent.KEYCODE_VOLUME_MUTE){
                            retval= false;
                        }
                        return retval;
                    }
                });
                // The code treats the first visible list position as the adapter index of the
                // current card: position 0 is the spacer header, so placing the card at position
                // index+1 at offset headerHeight plus divider leaves the spacer or the previous
                // card's edge as child 0 and the current card as child 1.
                if (resumeSession){
                    cardsListViewPort.setSelectionFromLeft(scoringSession.getFirstVisiblePos() + 1, headerHeight + dividerHeight);
                }else{
                    // On a fresh start the first visible position is the header, so this places
                    // the first card right after the spacer.
                    cardsListViewPort.setSelectionFromLeft(cardsListViewPort.getFirstVisiblePosition() + 1, headerHeight + dividerHeight);
                }
				cardsListViewPort.setOnScrollListener(new FlipperScrollListenerPort());
			} else {
				// Vertical mode mirrors the horizontal setup, with the spacer's size applied as a
				// height and positions set from the top.
				isPortrait = false;
				headerHeight = (int) getResources().getDimension(R.dimen.flipper_header_footer_height);
                flipperAdapter = new FlipperCardAdapter(this, this, cardList, cardSideChoice, false);

                AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
                headerFooter.setLayoutParams(headerLayoutParams);
                headerFooter.setBackgroundColor(getResources().getColor(R.color.transparent));

                cardsListView.addHeaderView(headerFooter);
                cardsListView.addFooterView(headerFooter);


                cardsListView.setAdapter(flipperAdapter);
                cardsListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean retval = false;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            doCardFlip();
                            trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, LANDSCAPE);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            retval = true;
                        }
                        return retval;
                    }
                });
                cardsListView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean retval = true;
                        switch(keyCode) {
                            case KeyEvent.KEYCODE_VOLUME_DOWN:
                            case KeyEvent.KEYCODE_VOLUME_UP:
                            case KeyEvent.KEYCODE_MUTE:
                            case KeyEvent.KEYCODE_BACK:
                                retval = false;
                                break;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                                && keyCode == KeyEvent.KEYCODE_VOLUME_MUTE){
                            retval= false;
                        }
                        return retval;
                    }
                });

                if (resumeSession) {
                    // Restores the saved position with the same plus-one convention as the
                    // horizontal list.
                    cardsListView.setSelectionFromTop(scoringSession.getFirstVisiblePos() + 1, headerHeight + dividerHeight);
                }else{
                    cardsListView.setSelectionFromTop(cardsListView.getFirstVisiblePosition() + 1, headerHeight + dividerHeight);
                }
                cardsListView.setOnScrollListener(new FlipperScrollListener());
			}

        }
    }
    
    /**
     * Per-card state read by the score bar adapter. Right and wrong can only be set, never
     * cleared, while selected marks the card currently shown.
     */
    protected class ScoreBarItem {
    private boolean isWrong;
    private boolean isRight;
    private boolean selected;

        public boolean isWrong() {
            return isWrong;
        }
        public void setWrong() {
            this.isWrong = true;
        }
        public boolean isRight() {
            return isRight;
        }
        public void setRight() {
            this.isRight = true;
        }
        public boolean isSelected() {
            return selected;
        }
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public ScoreBarItem() {
        this.isWrong = false;
        this.isRight = false;
        }
    }

    /**
     * Pairs a card's display data with its score item; the same ScoreBarItem object is in
     * scoreBarItemList, so marking through the card also updates the score bar.
     */
    protected class FlipperCardItem {
    private CardUserDisplay cardUserDisplay;
    private ScoreBarItem scoreBarItem;

        public FlipperCardItem(CardUserDisplay cud) {
        this.cardUserDisplay = cud;
        }
        public CardUserDisplay getCardUserDisplay() {
            return cardUserDisplay;
        }
        public void setCardUserDisplay(CardUserDisplay cardUserDisplay) {
            this.cardUserDisplay = cardUserDisplay;
        }
        public ScoreBarItem getScoreBarItem() {
            return scoreBarItem;
        }
        public void setScoreBarItem(ScoreBarItem scoreBarItem) {
            this.scoreBarItem = scoreBarItem;
        }
    }

    /**
     * Picks the score item to highlight: the saved starting index when it is 0 or more, otherwise
     * the number of answered cards. For example, with 5 cards, 2 answered and a starting index of
     * -1, item 2 is selected. An index outside the list shows the session error dialog instead.
     */
    private void initializeScoreBar() {
        if(resumeSession){
            int resumeIndex;

            if(scoringSession.getStartingIndex()>=0){
                resumeIndex = scoringSession.getStartingIndex();
            }else{
                resumeIndex = correctCnt + incorrectCnt;
            }

            if(scoreBarItemList.get().size() > 0 && scoreBarItemList.get().size() > resumeIndex) {
                scoreBarItemList.get().get(resumeIndex).setSelected(true);
            } else {
                showScoringSessionErrorDialog();
            }

        }else if (scoreBarItemList.get().size() > 0) {
			scoreBarItemList.get().get(0).setSelected(true);
		}
        ListView scoreBarView = (ListView) FlipperActivity.this.findViewById(R.id.score_bar);
        HListView scoreBarViewPortrait = (HListView) FlipperActivity.this.findViewById(R.id.score_bar_horiz);

        if (scoreBarView != null || scoreBarViewPortrait != null) {
            // Both modes get the same plain, non-clickable bar without dividers, scroll bars or
            // fading edges; the adapter is told which orientation it serves.
            if(scoreBarViewPortrait != null) {
                scoreBarViewPortrait.setDividerWidth(0);
                scoreBarViewPortrait.setClickable(false);
                scoreBarViewPortrait.setVerticalScrollBarEnabled(false);
                scoreBarViewPortrait.setHorizontalScrollBarEnabled(false);
                scoreBarViewPortrait.setVerticalFadingEdgeEnabled(false);
                scoreBarViewPortrait.setHorizontalFadingEdgeEnabled(false);
                scoreAdapter = new ScoreAdapter(this, scoreBarItemList.get(),true);
                scoreBarViewPortrait.setAdapter(scoreAdapter);
            } else {
                scoreBarView.setDividerHeight(0);
                scoreBarView.setClickable(false);
                scoreBarView.setVerticalScrollBarEnabled(false);
                scoreBarView.setHorizontalScrollBarEnabled(false);
                scoreBarView.setVerticalFadingEdgeEnabled(false);
                scoreBarView.setHorizontalFadingEdgeEnabled(false);
                scoreAdapter = new ScoreAdapter(this, scoreBarItemList.get(),false);
                scoreBarView.setAdapter(scoreAdapter);
            }
        }
    }

    /**
     * Wires the navigation, answer, done and flip controls. It needs flipperAdapter and isPortrait
     * from initializeListView. The previous/next backgrounds are dimmed only in horizontal mode.
     */
    private void initializeFlipperControls() {
        previousButton = (Button) findViewById(R.id.flipperPreviousButton);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrolling == false) {
                    scrollCard(Direction.PREVIOUS);
                }
            }
        });
        if(isPortrait){
            if(resumeSession){
                // A saved position below 1 means the first card is current, so there is nothing to
                // go back to.
                if (scoringSession.getFirstVisiblePos() < 1) {
                    previousButton.setBackgroundResource(R.drawable.half_overlay_black);
                }
            }else {
                if (getCurrentCardIndex() <= 0) {
                    previousButton.setBackgroundResource(R.drawable.half_overlay_black);
                }
            }
        }

        nextButton = (Button) findViewById(R.id.flipperNextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrolling == false) {
                    scrollCard(Direction.NEXT);
                }
            }
        });
		if (isPortrait) {
            if(resumeSession){
                // For example, with 3 remaining cards and a saved position of 2, 2 + 1 >= 3, so
                // the last card is current and next is dimmed.
                if(scoringSession.getFirstVisiblePos()+1 >= flipperAdapter.getCount()) {
                    nextButton.setBackgroundResource(R.drawable.half_overlay_black);
                }
            }else {
                // List positions include the header and footer, so this dims next when the last
                // visible view is the footer, meaning the last card is already current.
                if (cardsListViewPort.getLastVisiblePosition() + 1 >= cardsListViewPort.getCount()) {
                    nextButton.setBackgroundResource(R.drawable.half_overlay_black);
                }
            }
        }

        TextView cardTotalLabel = (TextView) findViewById(R.id.card_total_label);
        // The total counts remaining and answered cards; for example 3 left plus 2 right and 1
        // wrong shows 6.
        cardTotalLabel.setText(String.valueOf(flipperAdapter.getCount() + correctCnt + incorrectCnt));
        
        answerRightButton = (ImageButton) findViewById(R.id.thumbs_up_button);
        answerRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Hiding and disabling the answer buttons first keeps further taps from marking
            	// the same card again while it collapses.
            	setVisibleAnswerRightWrongButtons(false);
                FlipperCardItem currCard = flipperAdapter.getItem(getCurrentCardIndex());
                int index = getCurrentCardIndex();
                markCard(currCard, AnswerEnum.RIGHT);
                animateAndRemoveCard(currCard, index);
            }
        });

        answerWrongButton = (ImageButton) findViewById(R.id.thumbs_down_button);
        answerWrongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setVisibleAnswerRightWrongButtons(false);
				FlipperCardItem currCard = flipperAdapter.getItem(getCurrentCardIndex());
                int index = getCurrentCardIndex();
                markCard(currCard, AnswerEnum.WRONG);
                animateAndRemoveCard(currCard, index);
            }
        });

        // The answer buttons start hidden and appear only after a flip or a long press on the flip
        // button.
        setVisibleAnswerRightWrongButtons(false);
        
        doneButton = (Button) findViewById(R.id.done_button);
        if(isPortrait) {
			// In horizontal mode the done button's left padding matches the spacer plus divider,
			// lining it up with the cards.
			doneButton.setPadding(headerHeight + dividerHeight,25,15,12);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		finishAndReturn();
            }
		});
        
        // All touches on the flip button go through the gesture detector: touch-down flips, a long
        // press shows the answer buttons, and in vertical mode a vertical fling marks the card.
        gestureDetector = new GestureDetector(this, new FlipperGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	
        ImageButton flipCard=(ImageButton) findViewById(R.id.flip_card_button);
        flipCard.setOnTouchListener(gestureListener);
    }

    /**
     * Collapses the answered card's view and updates the data once the animation ends. The score
     * item is deselected at the start; at the end the card is removed from cardList at the index
     * captured before marking, the view's holder is flagged for re-inflation because this view has
     * been shrunk and hidden, and the new current card is selected.
     */
    private void deleteCardFromListView(final View view, final int index, final FlipperCardItem item) {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                item.getScoreBarItem().setSelected(false);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                cardList.remove(index);
                FlipperCardAdapter.FlipperViewHolder holder = (FlipperCardAdapter.FlipperViewHolder) view.getTag();
                holder.needToInflate = true;

                flipperAdapter.notifyDataSetChanged();
                int newCardIndex = getCurrentCardIndex();
                // The index is clamped into the remaining range; for example after removing the
                // last of 4 cards the list may still report index 3, which becomes 2.
                newCardIndex = Math.max(Math.min(newCardIndex, flipperAdapter.getCount()-1), 0);
                FlipperCardItem currCard = flipperAdapter.getItem(newCardIndex);
                currCard.getScoreBarItem().setSelected(true);
                if(isPortrait) {
                    // After removal the edge buttons are recomputed: next is dimmed once the
                    // footer is visible, and previous is dimmed at the first card or when a single
                    // card remains.
                    if (cardsListViewPort.getLastVisiblePosition() + 1 >= cardsListViewPort.getCount()) {
                        nextButton.setBackgroundResource(R.drawable.half_overlay_black);
                    } else {
                        nextButton.setBackgroundResource(R.drawable.flipper_gradient_right);
                    }
                    if (getCurrentCardIndex() <= 1 && flipperAdapter.getCount() == 1) {
                        previousButton.setBackgroundResource(R.drawable.half_overlay_black);
                    }
                    if (getCurrentCardIndex() <= 0) {
                        previousButton.setBackgroundResource(R.drawable.half_overlay_black);
                    }
                }
                if (scoreAdapter != null) {
                    scoreAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        collapse(view, animationListener);
    }

    /**
     * Shrinks the view's width in horizontal mode or its height in vertical mode from its measured
     * size down to zero, then marks it GONE on the final frame. For example, a 400 px wide card is
     * 200 px wide at interpolated time 0.5. willChangeBounds returns true because the layout size
     * changes on every frame.
     */
    private void collapse(final View view, Animation.AnimationListener animationListener) {
        final int initWidth = view.getMeasuredWidth();
        final int initHeight = view.getMeasuredHeight();
     
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    if(isPortrait) {
                        view.getLayoutParams().width = initWidth - (int) (initWidth * interpolatedTime);
                    }else{
                        view.getLayoutParams().height = initHeight - (int) (initHeight * interpolatedTime);
                    }
                    view.requestLayout();
                }
            }
     
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
     
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    /**
     * With more than one card left the current card is collapsed out; if child 1 is not a card
     * nothing is removed. When this was the last card the pass ends: Amplitude gets the creator
     * flag and the number of answered cards, and the activity finishes with its result.
     */
    private void animateAndRemoveCard(FlipperCardItem item, int position) {
        if (flipperAdapter.getCount() > 1) {
            ViewFlipper vf = getCurrentCard();
            if(vf != null) {
                deleteCardFromListView(vf, position, item);
            }
        } else {
			Map<String, Object> properties = new LinkedHashMap<>();
			properties.put(AmplitudeProp.creator.name(), isMine);
			properties.put(AmplitudeProp.cards.name(), correctCnt + incorrectCnt);
			Utils.sendAmplitudeTracking(this, AmplitudeEvent.Study_Flipper,  properties);
            finishAndReturn();
        }    	
    }

    /**
     * Plays the slide animations on the answer buttons; only the fling path calls this.
     */
    private void doButtonAnimation() {
        if(answerRightButton != null) {
            Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.flipper_slide_up);
            answerRightButton.startAnimation(slideUpAnimation);
        }
        if(answerWrongButton != null) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.flipper_slide_down);
            answerWrongButton.startAnimation(slideDownAnimation);
        }
    }

    private void updateTermOrDefinition(boolean newDisplayTermFirstValue) {
        flipperAdapter.setDisplayTermFront(newDisplayTermFirstValue);
        flipperAdapter.notifyDataSetChanged();
    }

    /**
     * Moves one card forward or back. The step is the divider plus the measured size of child 1,
     * the current card; for example a 600 px card with a 20 px divider scrolls 620 px. A card
     * showing its back gets showNext before moving, and the answer buttons are hidden because the
     * next card has not been flipped yet.
     */
    private void scrollCard(Direction direction) {
    	int itemHeight = 0;
    	int scrollHeight = 0;
    	if(isPortrait){
            itemHeight = cardsListViewPort.getChildAt(1).getMeasuredWidth();
        	scrollHeight = dividerHeight + itemHeight;
        }else{
            itemHeight = cardsListView.getChildAt(1).getMeasuredHeight();
        	scrollHeight = dividerHeight + itemHeight;
        }

        ViewFlipper currCard = getCurrentCard();
        if(currCard != null) {
            if (currCard.getDisplayedChild() == CARD_BACK) {
                currCard.showNext();
            }
        }

        if (direction == Direction.NEXT){
            if(isPortrait){
                if(flipperAdapter.getCount() > 1){
                    previousButton.setBackgroundResource(R.drawable.flipper_gradient_left);
                }
                // The index is read before scrolling, so at count minus 2 the move lands on the
                // last card; for example with 5 cards, moving from index 3 to 4 dims next.
                if(getCurrentCardIndex() >= flipperAdapter.getCount()-2){
                    nextButton.setBackgroundResource(R.drawable.half_overlay_black);
                }
                cardsListViewPort.smoothScrollBy(scrollHeight, FlipperActivity.ANIMATION_DURATION);
            }else{
                cardsListView.smoothScrollBy(scrollHeight, FlipperActivity.ANIMATION_DURATION);
            }
        } else if(direction == Direction.PREVIOUS) {
            if(isPortrait){
                // Likewise an index of 1 or less means the move lands on the first card. Next is
                // re-enabled whenever more than one card remains.
                if(getCurrentCardIndex() <= 1){
                    previousButton.setBackgroundResource(R.drawable.half_overlay_black);
                }
                if(getCurrentCardIndex() <= flipperAdapter.getCount()-1 && flipperAdapter.getCount() > 1) {
                    nextButton.setBackgroundResource(R.drawable.flipper_gradient_right);
                } else {
                    nextButton.setBackgroundResource(R.drawable.half_overlay_black);
                }
                cardsListViewPort.smoothScrollBy(scrollHeight * (-1), FlipperActivity.ANIMATION_DURATION);
            }else{
                cardsListView.smoothScrollBy(scrollHeight * (-1), FlipperActivity.ANIMATION_DURATION);
            }
        }

        setVisibleAnswerRightWrongButtons(false);
    }

    
    private enum Direction {
        NEXT,
        PREVIOUS
    }
    private class FlipperScrollListener implements AbsListView.OnScrollListener {

        // Tracks scrolling of the landscape list separately from the activity's flag
        public boolean scrolling;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(scrolling){             	 
					int currentListViewPosition = getCurrentCardIndex();
					FlipperCardItem currCard = flipperAdapter.getItem(currentListViewPosition);
					currCard.getScoreBarItem().setSelected(true);
					scoreAdapter.notifyDataSetChanged(); 
	            }
            	scrolling = false;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrolling = true;
				int currentListViewPosition = getCurrentCardIndex();
				FlipperCardItem currCard = flipperAdapter.getItem(currentListViewPosition);
				currCard.getScoreBarItem().setSelected(false);
				scoreAdapter.notifyDataSetChanged(); 
				break;
			}
		}
		
	}

	private class FlipperScrollListenerPort implements AbsHListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsHListView view, int scrollState) {
			switch (scrollState) {
			case AbsHListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(scrolling == true){             	 
					int currentListViewPosition = getCurrentCardIndex();
					FlipperCardItem currCard = flipperAdapter.getItem(currentListViewPosition);
					currCard.getScoreBarItem().setSelected(true);
					scoreAdapter.notifyDataSetChanged(); 
	            }
            	scrolling = false;
				break;
			case AbsHListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsHListView.OnScrollListener.SCROLL_STATE_FLING:
				scrolling = true;
				int currentListViewPosition = getCurrentCardIndex();
				FlipperCardItem currCard = flipperAdapter.getItem(currentListViewPosition);
				currCard.getScoreBarItem().setSelected(false);
				scoreAdapter.notifyDataSetChanged(); 
				break;
			}	    	
		}

		@Override
		public void onScroll(AbsHListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
	
	/**
	 * Handles gestures on the flip button. The thresholds compare raw event coordinates in pixels
	 * and velocities in pixels per second.
	 */
	class FlipperGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;
        
        @Override
        public void onLongPress(MotionEvent e) {
            setVisibleAnswerRightWrongButtons(true);
            super.onLongPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
			Log.i(TAG, "Flip (clicked button)");
            doCardFlip();
            return true;
        }
        
		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings do nothing in horizontal mode.
			if (isPortrait) {
				return false;
			}
            try {
                // A swipe that drifts more than 250 px sideways is ignored. Upward movement of
                // more than 50 px marks right and downward marks wrong, both only above 100 px/s;
                // for example from y 800 to y 700 at -900 px/s counts as right.
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH)
                    return false;
                
                if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) { 
                	
        			Log.i(TAG, "Swiped 'Right'");
                	FlipperCardItem currCard = flipperAdapter.getItem(getCurrentCardIndex());
                    int index = getCurrentCardIndex();
                	doButtonAnimation();
                	markCard(currCard, AnswerEnum.RIGHT);
                	animateAndRemoveCard(currCard, index);
                	setVisibleAnswerRightWrongButtons(false);
                	
                }else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                	
                	Log.i(TAG, "Swiped 'Wrong'");
                	FlipperCardItem currCard = flipperAdapter.getItem(getCurrentCardIndex());
                    int index = getCurrentCardIndex();
                	doButtonAnimation();
                	markCard(currCard, AnswerEnum.WRONG);
                	animateAndRemoveCard(currCard, index);
                	setVisibleAnswerRightWrongButtons(false);
                	
                }
             } catch (Exception e) {
            }
            // Always reports the fling as not handled, whether or not a card was marked.
            return false;
		}
           
    }

	/**
	 * Relies on the offset set when positioning the list: the first visible position is the
	 * adapter index of the current card.
	 */
	private int getCurrentCardIndex() {
		return ( isPortrait ?
				cardsListViewPort.getFirstVisiblePosition() :
				cardsListView.getFirstVisiblePosition() );
	}
	
	private int getLastCardIndex() {
		return ( isPortrait ?
				cardsListViewPort.getLastVisiblePosition() :
				cardsListView.getLastVisiblePosition() );
	}
	
	/**
	 * Child 1 is the current card under that offset; anything that is not a ViewFlipper, such as
	 * the footer spacer, yields null.
	 */
	private ViewFlipper getCurrentCard() {
		View currentView = (isPortrait ?
				cardsListViewPort.getChildAt(1) :
				cardsListView.getChildAt(1));
		currentView = currentView instanceof ViewFlipper ? (ViewFlipper) currentView : null;
		return (ViewFlipper) currentView;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the buttons' space in the layout, and the enabled state
	 * follows visibility so hidden buttons cannot be tapped.
	 */
	private void setVisibleAnswerRightWrongButtons(boolean viz) {
		int value;
        if (viz) {
			value = View.VISIBLE;
		} else {
			value = View.INVISIBLE;
		}

        if(answerRightButton != null) {
            answerRightButton.setVisibility(value);
            answerRightButton.setEnabled(viz);
        }
        if(answerWrongButton != null) {
            answerWrongButton.setVisibility(value);
            answerWrongButton.setEnabled(viz);
        }
	}
	private enum AnswerEnum {
		RIGHT,
		WRONG
	}
    
	
    /**
     * Counts and records the card id only when it has a score item. The score is posted on a new
     * thread only if the device is online at that moment; a failure is logged and not retried, and
     * the local mark still counts and is saved with the session. The post uses the entity key id,
     * while the saved lists use the card key id.
     */
    private void markCard(final FlipperCardItem item, final AnswerEnum answer) {
    	ScoreBarItem currItem = item.getScoreBarItem();
        if(answer == AnswerEnum.RIGHT) {
			if(currItem != null) {
				correctCnt++;
                correctCardsListInts.add(item.getCardUserDisplay().getCardKey().getId());
				currItem.setRight();
			}
        }
        if(answer == AnswerEnum.WRONG) {
			if(currItem != null) {
				incorrectCnt++;
                incorrectCardsListInts.add(item.getCardUserDisplay().getCardKey().getId());
				currItem.setWrong();
			}
        }
        scoreAdapter.notifyDataSetChanged();

		Thread thread = new Thread(new Runnable()	{
            @Override
            public void run() {
            	if(NetworkReceiver.isOnline()){
            		try {
            			if (answer == AnswerEnum.RIGHT) {
            				Scoring.postScore(token, scoringSession.getSessionID(), item.getCardUserDisplay().getEntityKey().getId(), true);
            			}
            			if (answer == AnswerEnum.WRONG) {
            				Scoring.postScore(token, scoringSession.getSessionID(), item.getCardUserDisplay().getEntityKey().getId(), false);	
            			}
            		} catch(SbException sbe) {
            			Log.e(TAG, "Error posting score", sbe);
            		}
            	}
            }
          });
          thread.start();
		if(answer == AnswerEnum.RIGHT) {
			  if(isPortrait) {
				  trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_RIGHT, PORTRAIT);
			  } else {
				  trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_RIGHT, LANDSCAPE);
			  }
        }
        if(answer == AnswerEnum.WRONG) {
			  if(isPortrait) {
				  trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_WRONG, PORTRAIT);
			  } else {
				  trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_WRONG, LANDSCAPE);
			  }
        }
    }

    /**
     * Toggles between front and back and then shows the answer buttons, so they appear after every
     * flip, including a flip back to the front.
     */
    private void doCardFlip() {
    	if(cardsListView == null && cardsListViewPort == null) {
    		Log.e(TAG, "doCardFlip called with no listview");
    		return;
    	}
    	
		ViewFlipper currCard = getCurrentCard();
		if(currCard == null) {
			return;
		}
		if(currCard.getDisplayedChild() == CARD_FRONT) {
			currCard.setDisplayedChild(CARD_BACK);
		} else {
			currCard.setDisplayedChild(CARD_FRONT);
		}
		
		setVisibleAnswerRightWrongButtons(true);
	}

    @Override
    public void onBackPressed() {
        Log.i(TAG, "Clicked 'Back'");
    	// With a session the result is set and the activity finishes before the default back
    	// handling runs.
    	if ( scoringSession != null) { 
    		finishAndReturn();
    	}
        super.onBackPressed();
    }

    /**
     * Returns RESULT_FIRST_USER with a STUDY_RESULT extra holding the incorrect and correct counts
     * and the session id, but only when a session exists. It sends the done event itself, which is
     * why onDestroy skips it.
     */
    void finishAndReturn() {
    	skipStoreForPause = true;
        Intent intent = new Intent();
        if( scoringSession != null) {
        	StudyResultParcelable studyResult = new StudyResultParcelable(incorrectCnt, correctCnt, scoringSession.getSessionID());
        	intent.putExtra("STUDY_RESULT", studyResult);
        	setResult(RESULT_FIRST_USER, intent);
        }
        if(isPortrait) {
            trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE, PORTRAIT);
        } else {
            trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE, LANDSCAPE);
        }    	
        finish();
    }

    /**
     * Builds the system UI flags from zero for the running API level, replacing any earlier flags;
     * only KitKat and later add IMMERSIVE_STICKY, which lets swiped-in bars hide again on their
     * own.
     */
    public void immersionModeSticky() {
        View decor = getWindow().getDecorView();
        decor.getSystemUiVisibility();
        int uiOptions = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        else {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
