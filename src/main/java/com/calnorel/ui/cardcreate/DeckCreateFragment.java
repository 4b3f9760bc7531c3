/*
 * Runs the flashcard deck editor: a pager of editable cards backed by CardCreateAdapter, a
 * slide-up drawer of recommended cards fetched for the term being typed, and a strip of suggested
 * terms that reruns that search when tapped. When the bound DocumentService connects, a draft
 * document is created for a new deck, or an existing documentId is kept, and the adapter is wired
 * to it. Card adds and deletes go through that service and come back as local broadcasts, which
 * the fragment handles only while resumed. Image, audio and recommended-card results are written
 * into the current card's chunk 0 (front) and chunk 1 (back). Leaving ends in the save dialog, a
 * discard, a delete, or a drafts notice from onDestroy, and the host activity hears about these
 * through Callbacks.
 */
package com.calnorel.ui.cardcreate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.card.CardDataV2;
import com.sb.data.client.document.card.CardResultV2;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.card.DiscoveryCards;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.squareup.picasso.Picasso;
import com.calnorel.R;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.events.AddDeckEvent;
import com.calnorel.events.AudioRecordCancelEvent;
import com.calnorel.events.AudioRecordErrorEvent;
import com.calnorel.events.AudioRecordSaveEvent;
import com.calnorel.events.CrdCrtAdprSwipeToNewCardEvent;
import com.calnorel.events.DialogDismissStrEvent;
import com.calnorel.events.DiscardDeckEvent;
import com.calnorel.events.MediaPermissionsEvent;
import com.calnorel.events.NewClassInterestEvent;
import com.calnorel.events.PermissionsChangeEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.document.DocumentServiceCardCallbackBasicImpl;
import com.calnorel.service.document.DocumentServiceDocCallbackBasicImpl;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.mainactivity.FragmentDismissInterceptor;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.ui.util.GravitySnapHelper;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;
import com.calnorel.ui.widget.cardcreation.NavigationToolbarContainer;
import com.calnorel.ui.widget.cardcreation.StyleToolbarContainer;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.MediaUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *
 * Fragment to create a deck
 */
public class DeckCreateFragment extends AbstractSbFragment implements SaveDeckDialogFragment.SaveDeckDialogCallback,
        CreatorDialogFragment.CreatorDialogCallback, AudioBtnListener, CardEditAdapterView.Callbacks,
        FragmentDismissInterceptor {

    /**
     * Local broadcast actions. Service callbacks post these, and the receivers registered in
     * onResume turn them back into calls on this fragment. ACTION_DONE_ADD_SHOW_DIALOG is sent
     * after the done button's card add succeeds, or at once when the visible card is not valid.
     */
    private static final String ACTION_ADD_CARD = "ACTION_ADD_CARD";
    private static final String ACTION_ADD_CARD_ERROR = "ACTION_ADD_CARD_ERROR";
    private static final String ACTION_DELETE_CARD = "ACTION_DELETE_CARD";
    private static final String ACTION_DONE_ADD_SHOW_DIALOG = "ACTION_DONE_ADD_SHOW_DIALOG";

    static final boolean LOCAL_DEBUG = false;
    private static final String TAG = DeckCreateFragment.class.getSimpleName();
    /**
     * Last first-visible positions of the suggested-terms and recommended-cards lists, compared on
     * each scroll to tell the swipe direction for tracking. They are static, so every instance of
     * this fragment shares them.
     */
    private static int firstVisibleInListview;
    private static int recomFirstVisibleInListview;

    /**
     * Callbacks used while no activity is attached.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        // Every method of this placeholder is empty, so calls made through mCallbacks before
        // onAttach or after onDetach do nothing instead of failing on a null reference.
        @Override
        public void onNewDeck(String documentId, String folderId) {
        }

        @Override
        public void onEditDeck(String documentId) {
        }

        @Override
        public void onNewDeckFailed() {
        }

        @Override
        public void onEditDeckFailed() {
        }

        @Override
        public void onCardAddError(int requestCode) {
        }

        @Override
        public void onDiscardDeck(boolean success) {
        }

        @Override
        public void onNewDeckCancel() {
        }

        @Override
        public void onSaveNotDelete() {
        }

        @Override
        public void onAutoSaveToDrafts() {
        }
    };

    /**
     * Draft document built in onServiceConnected for a new deck. It stays null when a documentId
     * already existed, which sends showSaveDeckDialogOrSave on to its folder-name check.
     */
    private DocumentUserDisplay docUserDisplay;
    /**
     * Server id of the deck being edited. It is null until the draft is created or restored from
     * saved state, and it is saved again in onSaveInstanceState. Card adds, deletes and tracking
     * are all keyed on it.
     */
    protected String documentId;
    protected CardCreateAdapter cardCreateAdapter;
    /**
     * Card list handed to the adapter on a fresh start. After a restore the adapter is built from
     * the saved list instead, while onSave still reports this list's size.
     */
    protected ArrayList<CardUserDisplay> cardList = new ArrayList<>();
    /**
     * Chooses between the new-deck and edit-deck callbacks on save, and picks error code 8 or 10
     * in the done flow.
     */
    protected boolean newDocument = true;
    /**
     * Drawer geometry computed in onAttach: the y position at which the recommended-cards drawer
     * counts as open, and the height applied to its layout params in onResume.
     */
    protected int recomCardDrawerAnimY;
    protected int recomCardDrawerHeight;

    /**
     * Before Lollipop, onCreateView gives the done button a plain gray background.
     */
    private final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    private final boolean mIsLessThanLollipop = currentapiVersion < Build.VERSION_CODES.LOLLIPOP;

    /**
     * Side indexes passed to removeMedia. They match the chunk positions used elsewhere: 0 for the
     * front, 1 for the back.
     */
    private static final int CARD_FRONT_VIEW = 0;
    private static final int CARD_BACK_VIEW = 1;
    protected ViewPager cardViewPager;
    protected NavigationToolbarContainer navigationToolbarContainer;
    protected StyleToolbarContainer styleToolbarContainer;
    /**
     * Original-card id of a recommended card dropped onto the pager. It is passed to the adapter
     * and to addCard so the saved card can refer to it. It is cleared to an empty string when the
     * card is finished, when paging to a new card, or when the term is wiped with no drop pending.
     */
    private String origCardIdStr = "";
    /**
     * isDropped is true from a recommended-card drop until the next finishAdding or new-card page,
     * and while set, term edits start no searches. isCopied marks a deck that already had a
     * documentId when the service connected, and it is sent with the save tracking.
     */
    private boolean isDropped;
    private boolean isCopied;
    /**
     * Audio urls of the recommended card shown in the see-more dialog, reset to empty each time
     * the dialog opens.
     */
    private String currFrontAudioUrl = "";
    private String currBackAudioUrl = "";
    /**
     * Results of the last permission request, mirrored into shared preferences under
     * AUDIO_RECORD_PREF and CAMERA_PREF.
     */
    private boolean cameraAccepted;
    private boolean audioAccepted;
    /**
     * Starts as the no-op placeholder. onAttach sets it to the host activity and onDetach puts the
     * placeholder back.
     */
    protected Callbacks mCallbacks = sDummyCallbacks;
    private String folderId;
    private String folderName;
    /**
     * Display height and width in pixels, read in onAttach. They give the drawer's start and end
     * positions and the slide-in offset of the recommended list.
     */
    private float screenHeight = 0;
    private float screenWidth = 0;
    private Button FirstTimeOnlyBtn;
    private ProgressDialog progressDialog;
    private Button addCardBtn;
    private Button previousCard;
    private Button nextCardBtn;
    private Button doneBtn;
    private ImageButton delete;
    private TextView cardCount;
    /**
     * Set when saved state says the progress dialog was up. onResume then shows the dialog again
     * once and clears the flag.
     */
    private boolean showProgressDialogOnResume;
    /**
     * Constant states of the see-more dialog's audio buttons as inflated, that is, with their
     * initial play background. A click compares the button's current background with these to
     * choose between play and stop.
     */
    private Drawable.ConstantState frontTermAudioImageConstantState;
    private Drawable.ConstantState backDefAudioImageConstantState;
    /**
     * The two buttons whose icons the last playAudioUrl switched. Completion, failure or stopAudio
     * resets both to the play icon and clears them.
     */
    private View playBtnView;
    private View playBtn2View;
    private LinearLayout styleToolbar;
    private RelativeLayout navigationToolbar;
    /**
     * Last drawer animation started; each open or close replaces it.
     */
    private ObjectAnimator drawerAnimator;
    private LinearLayout recommendedDrwr;
    private LinearLayout recomTabLay;
    private LinearLayout recomTabLay2;
    private RecyclerView recomRecyclerVw;
    private RecyclerView suggTermsRecyclerVw;
    private ImageView recomTab;
    private ImageView recomTab2;
    /**
     * Recommended cards shown in the drawer. The adapter holds this same list object, so the list
     * is cleared and refilled in place and never reassigned, and positions from adapter callbacks
     * index into it.
     */
    private List<CardDataV2> recomCardDataV2List;
    /**
     * Raw search results; each response's own list replaces this field.
     */
    private List<CardResultV2> recomCardResultV2List;
    /**
     * Suggested terms shown in the strip, with the suggested label at index 0 whenever terms are
     * present. The list is refilled in place because the adapter holds the same object.
     */
    private List<String> termsV2List;
    private RecomCardsRecycAdapter recomCardsRecycAdapter;
    private SuggTermsRecyclerViewAdapter suggTermsRecycAdapter;
    /**
     * Set when the service binds. addCard, deleteCard and deleteDocument go through it, so it has
     * to be connected before the done or delete buttons are used.
     */
    private DocumentService documentService;
    /**
     * Title returned by the save dialog on dismiss, passed back into the next
     * SaveDeckDialogFragment.
     */
    private String documentTitle;
    /**
     * Plain front term used to query recommendations and suggested terms. It is set from typed
     * text longer than two characters or from a dropped card's term, and cleared when the term is
     * wiped.
     */
    private String currTerm = "";
    /**
     * Strings cached by loadStringResources while attached, for the toasts shown from service
     * callbacks.
     */
    private String mErrorCantNameDeck;
    private String mErrorEditDeckFormat;
    private String mErrorCantDeleteCard;
    private String mUntitledAndroidDoc;
    /**
     * cardId is the id of the last dropped recommended card; the next multi-card result set
     * filters it out and then resets it to 0. cardDocId is that card's document id and gates the
     * refresh in finishAdding.
     */
    private Long cardId = 0L;
    private Long cardDocId;
    /**
     * Swipe direction of the last scroll in each list, set in onScrolled and reported when
     * scrolling comes to rest.
     */
    private boolean recomScrollLeft = false;
    private boolean suggScrollLeft = false;
    /**
     * Divisors for the drawer geometry in onAttach. Screens shorter than 2000 px use the Small
     * pair and others the Med pair.
     */
    private float heightRecomCardMultSmall = 8.3f;
    private float heightRecomCardMultMed = 8.8f;
    private float percentRecomDrwrShowSmall = 3.5f;
    private float percentRecomDrwrShowMed = 3.5f;
    /**
     * False while a drawer animation runs and true again when it ends. closeRecomCards does
     * nothing while it is false, so repeated keyboard layouts cannot stack close animations.
     */
    private boolean debounceClear = true;
    /**
     * Last "no recommendations" toast, cancelled when results arrive or the tray opens so toasts
     * do not pile up.
     */
    private Toast currToast;
    protected int existingCardCount = 0;
    private SharedPreferences mSharedPrefs;
    /**
     * Whether the one-time explanation over the drawer tab has been shown, read from the
     * HAS_SHOWN_FIRST_TIME_TAB preference.
     */
    private boolean hasShownFirstTimeScreen;
    private String densityAndScreenSize = "";
    /**
     * Guards the draft-created tracking event so it is sent once per fragment instance, even if
     * the service connects again.
     */
    private boolean hasSentCreateDraftEvent;
    /**
     * Handles taps, drags and drops on the recommended-card list. Each position it receives
     * indexes recomCardDataV2List.
     */
    RecomCardsRecycAdapter.OnItemClickListener onItemClickListener2 = new RecomCardsRecycAdapter.OnItemClickListener() {
        // Recommended Cards Recycler View
        @Override
        public void onMoreClick(View v, final int position, CharSequence frontTxt, CharSequence backTxt) {
            // Opens a dimmed dialog with both sides of the card at position, their media, and the
            // card's folder, school and author. Only the latest dialog is held in alertDialog,
            // which the close button dismisses after stopping audio.
            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_rc_see_more);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.ThemeOverlay_Material_Dark);
            View dialogView = inflater.inflate(R.layout.dialog_see_more_recomcrds, null);
            final ImageView imageTerm = (ImageView) dialogView.findViewById(R.id.imageview_term_more);
            final ImageButton frontPlayAudioImageButton = (ImageButton) dialogView.findViewById(R.id.card_front_play_audio_button);
            // Captured before any click, so it holds the untouched play background that the click
            // handler compares against.
            frontTermAudioImageConstantState = frontPlayAudioImageButton.getBackground().getConstantState();
            TextView textviewTerm = (TextView) dialogView.findViewById(R.id.textview_term_more);
            final ImageView imageDefinition = (ImageView) dialogView.findViewById(R.id.imageview_definition_more);
            final ImageButton backPlayAudioImageButton = (ImageButton) dialogView.findViewById(R.id.card_back_play_audio_button);
            backDefAudioImageConstantState = backPlayAudioImageButton.getBackground().getConstantState();
            TextView textviewDefinition = (TextView) dialogView.findViewById(R.id.textview_definition_more);
            TextView classnameMore = (TextView) dialogView.findViewById(R.id.classname_more);
            TextView classProfMore = (TextView) dialogView.findViewById(R.id.school_more);
            TextView authorMore = (TextView) dialogView.findViewById(R.id.author_more);
            ImageView authorAvatar = (ImageView) dialogView.findViewById(R.id.author_avatar);
            ImageButton cancelBtn = (ImageButton) dialogView.findViewById(R.id.cancel_btn);
            // set onClick listeners etc
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopAudio();
                    trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_rc_see_more_close);
                    alertDialog.dismiss();
                }
            });

            textviewTerm.setText(frontTxt);
            textviewDefinition.setText(backTxt);
            // Media types arrive as strings and are parsed with valueOf, which throws
            // IllegalArgumentException for any name not in CHUNK_SUB_TYPE. A null type skips the
            // block and leaves the media views as the layout set them.
            final CardDataV2 recomCardDataV2 = recomCardDataV2List.get(position);

            // Cleared first so a card without front audio cannot reuse the url from an earlier
            // dialog.
            currFrontAudioUrl = "";
            if (recomCardDataV2.getTermMediaType() != null) {
                final CHUNK_SUB_TYPE termMediaType = CHUNK_SUB_TYPE.valueOf(recomCardDataV2.getTermMediaType());
                // Audio gets a play button whose click toggles. If the background still matches
                // the captured play state, playback starts on this url, the front shows stop and
                // the back shows play. Otherwise playback stops and both show play. IMAGE and
                // EQUATION both load a thumbnail with Picasso.
                if (termMediaType == CHUNK_SUB_TYPE.AUDIO) {
                    if (!StringUtils.isNullOrEmpty(recomCardDataV2.getTermMedia())) {
                        stopAudio();
                        currFrontAudioUrl = recomCardDataV2.getTermMedia();
                        frontPlayAudioImageButton.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(currFrontAudioUrl)) {
                            frontPlayAudioImageButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (frontTermAudioImageConstantState.equals(v.getBackground().getConstantState())) {
                                        Log.d(TAG, "Logging: currFrontAudioUrl " + currFrontAudioUrl);
                                        playAudioUrl(frontPlayAudioImageButton, backPlayAudioImageButton, currFrontAudioUrl);
                                        frontPlayAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
                                        backPlayAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                    } else {
                                        stopAudio();
                                        frontPlayAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                        backPlayAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                    }
                                }

                            });
                        }
                    }
                } else if (termMediaType == CHUNK_SUB_TYPE.IMAGE || termMediaType == CHUNK_SUB_TYPE.EQUATION) {
                    Picasso.with(getActivity()).load(ImageUtils.getThumbnailUrl(recomCardDataV2.getTermMedia())).into(imageTerm);
                    imageTerm.setVisibility(View.VISIBLE);
                }
            }
            // Cleared for the same reason as the front url above.
            currBackAudioUrl = "";

            // The back side mirrors the front, with the roles of the two buttons swapped.
            if (recomCardDataV2.getDefinitionMediaType() != null) {
                final CHUNK_SUB_TYPE definitionMediaType = CHUNK_SUB_TYPE.valueOf(recomCardDataV2.getDefinitionMediaType());
                if (definitionMediaType == CHUNK_SUB_TYPE.AUDIO) {
                    if (!StringUtils.isNullOrEmpty(recomCardDataV2.getDefinitionMedia())) {
                        stopAudio();
                        currBackAudioUrl = recomCardDataV2.getDefinitionMedia();
                        backPlayAudioImageButton.setVisibility(View.VISIBLE);
                        if (!StringUtils.isNullOrEmpty(currBackAudioUrl)) {
                            // click listener for back audio.
                            backPlayAudioImageButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (backDefAudioImageConstantState.equals(v.getBackground().getConstantState())) {
                                        playAudioUrl(backPlayAudioImageButton, frontPlayAudioImageButton, currBackAudioUrl);
                                        backPlayAudioImageButton.setBackgroundResource(R.drawable.stop_audio);
                                        frontPlayAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                    } else {
                                        stopAudio();
                                        backPlayAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                        frontPlayAudioImageButton.setBackgroundResource(R.drawable.play_audio);
                                    }
                                }

                            });
                        }
                    }
                } else if (definitionMediaType == CHUNK_SUB_TYPE.IMAGE || definitionMediaType == CHUNK_SUB_TYPE.EQUATION) {
                    Picasso.with(getActivity()).load(ImageUtils.getThumbnailUrl(recomCardDataV2.getDefinitionMedia())).into(imageDefinition);
                    imageDefinition.setVisibility(View.VISIBLE);
                }
            }

            // Author details come from the first author info only. With first name F and last name
            // L the text is prefix + F + " " + L. F alone gives prefix + F. L alone gives prefix +
            // " " + L, because creatorFullName is still empty there. Neither gives an empty
            // string.
            if (recomCardDataV2List.size() > 0 && recomCardDataV2List.get(position).getAuthorInfos().get(0) != null) {
                classnameMore.setText(recomCardDataV2List.get(position).getAuthorInfos().get(0).getFolderName());
                if (!StringUtils.isNullOrEmpty(recomCardDataV2List.get(position).getAuthorInfos().get(0).getDocNetworkName())) {
                    classProfMore.setVisibility(View.VISIBLE);
                    classProfMore.setText(recomCardDataV2List.get(position).getAuthorInfos().get(0).getDocNetworkName());
                }

                String creatorFullName = "";

                if (!StringUtils.isNullOrEmpty(recomCardDataV2List.get(position).getAuthorInfos().get(0).getFirstName())) {
                    creatorFullName = getString((R.string.see_more_creator_prefix)) + recomCardDataV2List.get(position).getAuthorInfos().get(0).getFirstName();

                    if (!StringUtils.isNullOrEmpty(recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName())) {
                        creatorFullName = creatorFullName + " " + recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName();
                    }
                } else if (!StringUtils.isNullOrEmpty(recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName())) {
                    creatorFullName = getString((R.string.see_more_creator_prefix)) + creatorFullName + " " + recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName();
                }

                authorMore.setText(creatorFullName);


                // The avatar is loaded only when a picture link is present; otherwise the layout's
                // image stays.
                if (!StringUtils.isNullOrEmpty(recomCardDataV2List.get(position).getAuthorInfos().get(0).getPicLink())) {

                    Log.d(TAG, "Logging: onMoreClick getPicLink()) " + recomCardDataV2List.get(position).getAuthorInfos().get(0).getPicLink());
                    ImageLoader.getInstance().displayImage(recomCardDataV2List.get(position).getAuthorInfos().get(0).getPicLink(), authorAvatar);
                }
            }

            dialogBuilder.setView(dialogView);
            alertDialog = dialogBuilder.create();
            // Cancelling with back or an outside touch goes to the cancel listener, which only
            // records a tracking event.
            alertDialog.getWindow().setDimAmount(0.85f);
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.swiped_rc_see_more_close);
                }
            });
            alertDialog.show();
        }

        @Override
        public void onTextClick(TextView textView, CardView adapterCardViewView, int position) {
            Log.d(TAG, "Logging: onTextClick onClick " + textView.toString());
        }

        @Override
        public void onStartDrag(int position) {
            // The replace overlay is shown while a card is dragged and hidden again at the end of
            // onCardDrop.
            Log.d(TAG, "Logging: onStartDrag " + position);
            replaceImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCardDrop(int position, CharSequence termTxt, CharSequence defText, boolean droppedOnVwPgr) {
            // Only a drop onto the card pager changes the deck. Any other drop just hides the tab
            // layout and the overlay at the end.
            if (droppedOnVwPgr) {
                origCardIdStr = "";
                // Remembers the dropped card's id, its document and its original-card id. cardId
                // filters the card from the next results, cardDocId enables the refresh in
                // finishAdding, and origCardIdStr goes to the adapter for the save.
                if (recomCardDataV2List.size() > 0 && recomCardDataV2List.get(position).getAuthorInfos().get(0) != null) {
                    cardId = recomCardDataV2List.get(position).getId();
                    cardDocId = recomCardDataV2List.get(position).getAuthorInfos().get(0).getDocKey();
                    origCardIdStr = String.valueOf(recomCardDataV2List.get(position).getAuthorInfos().get(0).getOriginalCard());
                }

                if (cardCreateAdapter != null) {
                    cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                }
                // While set, onTermTextChanged skips searches; finishAdding clears it.
                isDropped = true;

                CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
                CardDataV2 recomCardDataV2 = recomCardDataV2List.get(position);
                CardUserDisplay currentDisplay = cardCreateAdapter.getCurrentCard();
                CardChunk frontCardChunk = null;
                CardChunk backCardChunk = null;

                // Chunk 0 is the front (term) and chunk 1 the back (definition) of the current
                // card. Both stay null when the card has no chunks, and then neither side is
                // overwritten.
                if (currentDisplay != null && currentDisplay.getChunks().size() > 0) {
                    frontCardChunk = (CardChunk) currentDisplay.getChunks().get(0);
                    backCardChunk = (CardChunk) currentDisplay.getChunks().get(1);
                }

                //update the viewpager / cardUserDisplayList with the card chunk from the recomCardDataV2List
                if (recomCardDataV2 != null) {
                    // Tracking only. A drop on any page but the last counts as a replace, a drop
                    // on the last page as an add, and the position sent is the card's place in the
                    // recommended list.
                    if (cardViewPager.getCurrentItem() + 1 < cardCreateAdapter.getCount()) {
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.positon_of_rc_in_carousel_replace, Integer.toString(position));
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.replaced_rc_success);
                    } else {
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.positon_of_rc_in_carousel_added, Integer.toString(position));
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.added_rc_success);
                    }

                    if (frontCardChunk != null && recomCardDataV2.getTerm() != null) {
                        // As in onMoreClick, a null media type is not parsed, because valueOf
                        // throws on null.
                        final CHUNK_SUB_TYPE termMediaType = recomCardDataV2.getTermMediaType() == null ? null : CHUNK_SUB_TYPE.valueOf(recomCardDataV2.getTermMediaType());
                        String recomTermInspect = recomCardDataV2.getTerm();
                        recomTermInspect = recomTermInspect.replaceAll("\u00a0", "");
                        // Text is chosen first: non-empty text that is not an equation is copied
                        // as TEXT, a TEXT type with empty text is copied too, and anything else
                        // clears the text. The media check below may then change the subtype.
                        // Example: term "Cell" with type IMAGE becomes TEXT, then IMAGE with the
                        // media url, keeping "Cell" as text. An EQUATION first has its text
                        // cleared, then the IMAGE branch sets the url and puts any non-empty term
                        // back.
                        if (!StringUtils.isNullOrEmpty(recomCardDataV2.getTerm()) && termMediaType != CHUNK_SUB_TYPE.EQUATION) {
                            String termText = Html.fromHtml(recomCardDataV2.getTerm().trim()).toString();
                            frontCardChunk.setText(recomCardDataV2.getTerm().trim());
                            frontCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            frontCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                        } else if (termMediaType == CHUNK_SUB_TYPE.TEXT) {
                            frontCardChunk.setText(recomCardDataV2.getTerm().trim());
                            frontCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            frontCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                        } else {
                            frontCardChunk.setText("");
                        }
                        // AUDIO stops any playback and keeps the audio url. IMAGE and EQUATION are
                        // both stored as an IMAGE chunk. Any other or null type only resets the
                        // chunk type and keeps the subtype set above.
                        if (termMediaType == CHUNK_SUB_TYPE.AUDIO) {
                            if (!StringUtils.isNullOrEmpty(recomCardDataV2.getTermMedia())) {
                                stopAudio();
                                frontCardChunk.setUrl(recomCardDataV2.getTermMedia());
                            }
                            frontCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            frontCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
                            if (!StringUtils.isNullOrEmpty(recomCardDataV2.getTerm())) {
                                frontCardChunk.setText(recomCardDataV2.getTerm().trim());
                            }
                        } else if (termMediaType == CHUNK_SUB_TYPE.IMAGE || termMediaType == CHUNK_SUB_TYPE.EQUATION) {
                            frontCardChunk.setUrl(recomCardDataV2.getTermMedia());
                            frontCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            frontCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.IMAGE);
                            if (!StringUtils.isNullOrEmpty(recomCardDataV2.getTerm())) {
                                frontCardChunk.setText(recomCardDataV2.getTerm().trim());
                            }
                        } else {
                            frontCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                        }
                    }

                    // The back chunk follows the same rules, using the definition fields.
                    if (backCardChunk != null && recomCardDataV2.getDefinition() != null) {
                        final CHUNK_SUB_TYPE definitionMediaType = recomCardDataV2.getDefinitionMediaType() == null ? null : CHUNK_SUB_TYPE.valueOf(recomCardDataV2.getDefinitionMediaType());
                        Log.d(TAG, "Logging:   getDefinitionMediaType " + definitionMediaType);

                        String recomDefInspect = recomCardDataV2.getDefinition();
                        recomDefInspect = recomDefInspect.replaceAll("\u00a0", "");
                        if (!StringUtils.isNullOrEmpty(recomCardDataV2.getDefinition()) && definitionMediaType != CHUNK_SUB_TYPE.EQUATION) {
                            backCardChunk.setText(recomCardDataV2.getDefinition().trim());
                            backCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            backCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                        } else if (definitionMediaType == CHUNK_SUB_TYPE.TEXT) {
                            backCardChunk.setText(recomCardDataV2.getDefinition().trim());
                            backCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            backCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                        } else {
                            backCardChunk.setText("");
                        }

                        if (definitionMediaType == CHUNK_SUB_TYPE.AUDIO) {
                            Log.d(TAG, "Logging: CHUNK_SUB_TYPE.AUDIO ");
                            if (!StringUtils.isNullOrEmpty(recomCardDataV2.getDefinitionMedia())) {
                                stopAudio();
                                backCardChunk.setUrl(recomCardDataV2.getDefinitionMedia());
                            }
                            backCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            backCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
                            if (!StringUtils.isNullOrEmpty(recomCardDataV2.getDefinition())) {
                                backCardChunk.setText(recomCardDataV2.getDefinition().trim());
                            }
                        } else if (definitionMediaType == CHUNK_SUB_TYPE.IMAGE || definitionMediaType == CHUNK_SUB_TYPE.EQUATION) {
                            Log.d(TAG, "Logging: CHUNK_SUB_TYPE.IMAGE ");
                            backCardChunk.setUrl(recomCardDataV2.getDefinitionMedia());
                            backCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                            backCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.IMAGE);
                            if (!StringUtils.isNullOrEmpty(recomCardDataV2.getDefinition())) {
                                backCardChunk.setText(recomCardDataV2.getDefinition().trim());
                            }
                        } else {
                            backCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                        }
                    }
                    //incoming card -- update it with the recommended CardDataV2
                    currentView.reInit(currentDisplay);
                    // Once the view has been rebuilt from the rewritten display, addCard(false,
                    // false) runs on the adapter, as the other media handlers do after changing a
                    // card, before finishAdding moves on.
                    cardCreateAdapter.addCard(false, false);
                    // currTerm becomes the dropped term with markup stripped, non-breaking spaces
                    // turned into spaces and ends trimmed. finishAdding uses it together with
                    // cardDocId to refresh suggestions and recommendations.
                    currTerm = Html.fromHtml(termTxt.toString()).toString();
                    currTerm = currTerm.replaceAll("\u00a0", " ");
                    currTerm = currTerm.trim();
                    // The dropped card leaves the drawer list, so the current results cannot offer
                    // it again.
                    recomCardDataV2List.remove(position);
                    recomCardsRecycAdapter.notifyDataSetChanged();
                    // finishAdding adds a fresh card, moves the pager, then clears isDropped and
                    // origCardIdStr, so it has to run after the chunks are filled.
                    trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.rc_auto_advance);


                    finishAdding();
                }
            }
            // Runs for every drop, on the pager or not.
            recomTabLay.setVisibility(View.GONE);
            replaceImage.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Handles taps on the suggested-terms strip; a tap reruns the recommended-cards search with
     * that term.
     */
    SuggTermsRecyclerViewAdapter.OnItemClickListener onItemClickListenerTerms = new SuggTermsRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(SuggTermsRecyclerViewAdapter.ItemHolder item, int position, int priorPosition) {
            if (position != 0) {        //0 is the suggested bar
                trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_st);
                trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.positon_of_st_clicked, Integer.toString(position));
                // The item text loses trailing whitespace and is then fully trimmed, and an empty
                // result starts no search. priorPosition is -1 when no row was highlighted;
                // otherwise its highlight is cleared and that row redrawn.
                CharSequence tempCharSeq = StringUtils.trimTrailingWhitespace(item.getItemName());
                String tempStr = tempCharSeq.toString().trim();
                if (priorPosition != -1) {
                    suggTermsRecycAdapter.clearHilight();
                    suggTermsRecycAdapter.notifyItemChanged(priorPosition);
                }
                if (!StringUtils.isNullOrEmpty(tempStr)) {
                    loadV2RecommendedCardsListRx(0, tempStr, true);
                }
            }
        }
    };
    /**
     * Records whether the bind went through, so onDetach unbinds only a connected service.
     */
    private boolean isServiceBound;
    /**
     * When DocumentService binds, the deck document is made ready and the card adapter is wired to
     * it. The pager's page-change listener is set only here, so the adapter sees page changes only
     * after the service is connected and, for a new deck, after the draft exists.
     */
    private final ServiceConnection documentConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            isServiceBound = true;
            // Cast service and retrieve localService object
            DocumentService.LocalBinder binder = (DocumentService.LocalBinder) service;
            documentService = binder.getService();

            // A new deck becomes a public draft named from the untitled string plus
            // Utils.getUntitledCount(), and it is added on the server. The reply supplies
            // documentId.
            if (documentId == null) {                //this is a new deck of cards
                docUserDisplay = new DocumentUserDisplay();
                docUserDisplay.setName(mUntitledAndroidDoc + " " +
                        Utils.getUntitledCount());
                docUserDisplay.setType(DocumentBase.DOC_TYPE.DECK);
                docUserDisplay.setPrivacy(DocumentBase.DOC_PRIVACY.PUBLIC);
                docUserDisplay.setDraft(true);
                Log.d(TAG, "Logging: docUserDisplay.isDraft() " + docUserDisplay.isDraft());
                documentService.addDocument(PreferenceUtils.getToken(), docUserDisplay,
                        new DocumentServiceDocCallbackBasicImpl() {

                            @Override
                            public void onAdded(DocumentKey documentKey) {
                                // A null key means no document was created. The adapter then stays
                                // unwired and a toast says the deck can't be named.
                                if (documentKey != null) {
                                    documentId = documentKey.getId().toString();
                                    if (!hasSentCreateDraftEvent) {
                                        Map<String, Object> params = new LinkedHashMap<>();
                                        params.put(AmplitudeProp.id.name(), documentId);
                                        Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Create_Draft, params);
                                        hasSentCreateDraftEvent = true;
                                    }
                                    cardCreateAdapter.setService(documentService);
                                    cardCreateAdapter.setDeckId(documentId);
                                    cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                                    cardViewPager.setOnPageChangeListener(cardCreateAdapter);

                                } else {
                                    // The callback may arrive off the main thread, so toasts are
                                    // posted to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), mErrorCantNameDeck, Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    });
                                }
                            }


                            @Override
                            public void onError(final String message) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), String.format(mErrorEditDeckFormat, message),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
            } else {
                // the deck is a copy of an existing one
                isCopied = true;
                // An existing id counts as a copied deck for tracking, and the adapter is wired
                // directly with no server call.
                cardCreateAdapter.setService(documentService);
                cardCreateAdapter.setDeckId(documentId);
                cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                cardViewPager.setOnPageChangeListener(cardCreateAdapter);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName ignored) {
            isServiceBound = false;
        }

    };
    /**
     * Called when cardService reports the id of an added cardUserDisplay
     */
    private BroadcastReceiver mOnCardAddReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is missing; onCardAdded treats any negative id as a failed save.
            int result = intent.getIntExtra("CARD_ID", -1);
            onCardAdded(result);
        }
    };
    /**
     * Called when cardService has received an error when adding a cardUserDisplay.
     */
    private BroadcastReceiver mOnCardAddErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 8 and 10 are the codes the done flow sends for new and edited decks. onCardAddError
            // maps them to the matching failure callback and passes any other code through.
            int requestCode = intent.getIntExtra("RESULT_RECEIVER_EXTRA", 0);
            onCardAddError(requestCode);

        }
    };
    /**
     * Called when cardService has finished deleting a cardUserDisplay.
     */
    private BroadcastReceiver mOnCardDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // false when the extra is missing, which leaves the card in place.
            boolean result = intent.getBooleanExtra("RESULT_RECEIVER_EXTRA", false);
            onCardDelete(result);

        }
    };
    /**
     * Called when the user hits done and the save dialog should be shown
     */
    private BroadcastReceiver mOnDoneShowSaveDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reached after the done button's card add, or directly when the visible card was not
            // valid.
            showSaveDeckDialogOrSave();
        }
    };
    /**
     * Used for deleteDeckOrDoc when the user leaves and chooses delete. Success needs no action
     * and failure is only logged.
     */
    private Callback retrofitCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG, "api call to delete document failed, error message: " + retrofitError.getMessage());
        }
    };
    /**
     * The tap-plus hint shows once, and the flag survives recreation through the saved state.
     */
    private boolean mShowPlusToastOnStart = true;
    private static final String KEY_SHOW_PLUS_TOAST_ON_START = "KEY_SHOW_PLUS_TOAST_ON_START";
    /**
     * While true, onDestroy tells the user the deck went to drafts and calls onAutoSaveToDrafts.
     * Saving, discarding, deleting the empty deck, choosing delete on leave, and
     * onSaveInstanceState each turn it off first.
     */
    protected boolean mShowDraftsWarningOnDestroy = true;
    private static final String KEY_SHOW_DRAFTS_WARNING_ON_DESTROY = "KEY_SHOW_DRAFTS_WARNING_ON_DESTROY";
    private AlertDialog alertDialog;

    /**
     * Result sizes requested from the recommended-cards and suggested-terms endpoints.
     */
    private static final int NUM_CARDS_TO_GET = 30;
    private static final int NUM_SUGGS_TO_GET = 20;
    private int recomDocumentId = 116054;
    private RelativeLayout firstTimeLay;
    /**
     * Kept from onCreateView so the see-more dialog can be inflated later.
     */
    private LayoutInflater inflater;


    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public DeckCreateFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Fails at once when the host activity cannot receive the editor's results.
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() +
                    " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
        // Preferences are fetched here if still unset, because onAttach runs before onCreate.
        if (mSharedPrefs == null) {
            // if you need shared prefs before onCreate.. wee need to set it here.
            mSharedPrefs = getActivity().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
        }
        loadStringResources();

        // get screen height for drawer calcs
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        // Example for a 1920 px screen, which is under 2000: animY = (int)(1920 / 3.5) = 548,
        // height = (int)(1920 - (548 + 1920 / 8.3)) = (int)(1920 - 779.3) = 1140. A 2560 px screen
        // takes the Med branch: animY = 731, height = (int)(2560 - (731 + 290.9)) = 1538.
        screenHeight = display.getHeight();

        // control the position of the recomCardDrawer by screen size.  Here: use a different Y size for low-res like SGS3
        if (screenHeight < 2000) {
            recomCardDrawerAnimY = (int) (screenHeight / percentRecomDrwrShowSmall);
            recomCardDrawerHeight = (int) (screenHeight - (recomCardDrawerAnimY + (screenHeight / heightRecomCardMultSmall)));
        } else {
            recomCardDrawerAnimY = (int) (screenHeight / percentRecomDrwrShowMed);
            recomCardDrawerHeight = (int) (screenHeight - (recomCardDrawerAnimY + (screenHeight / heightRecomCardMultMed)));
        }

        display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        densityAndScreenSize = Utils.differentDensityAndScreenSize(getActivity());

    }

    /**
     * Each string is fetched only while its field is null, so later calls change nothing.
     */
    private void loadStringResources() {
        if (mErrorCantNameDeck == null) {
            mErrorCantNameDeck = getString(R.string.deck_create_cant_name_deck_toast);
        }

        if (mErrorEditDeckFormat == null) {
            mErrorEditDeckFormat = getString(R.string.error_edit_deck_format);
        }

        if (mErrorCantDeleteCard == null) {
            mErrorCantDeleteCard = getString(R.string.deck_create_cant_delete_card);
        }

        if (mUntitledAndroidDoc == null) {
            mUntitledAndroidDoc = getString(R.string.untitled_android_doc);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The action bar is hidden for the editor; onDetach and onDestroy show it again.
        this.inflater = inflater;
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        final View view = inflater.inflate(R.layout.fragment_activity_card_create, null);

        // Watches for the soft keyboard. If more than 15% of the root height lies below the
        // visible frame, the keyboard counts as open and an open drawer is closed. Example: a 1920
        // px root with the frame bottom at 1100 hides 820 px, over the 288 px limit. This local
        // screenHeight is the root view height, not the field.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    float drawerY = recommendedDrwr.getY();

                    if (drawerY == recomCardDrawerAnimY) {
                        Log.d(TAG, "Logging: onGlobalLayout listheight closeRecomCards" + drawerY);
                        closeRecomCards();
                    }
                }
            }

        });


        // A folder passed in the arguments is where the deck will be saved. When a folder name is
        // set, a non-draft deck skips the save dialog.
        if (getArguments() != null) {
            folderName = getArguments().getString("FOLDER_NAME");
            folderId = getArguments().getString("FOLDER_ID");
        }

        styleToolbar = (LinearLayout) view.findViewById(R.id.style_toolbar);
        navigationToolbar = (RelativeLayout) view.findViewById(R.id.navigation_toolbar);
        addCardBtn = (Button) view.findViewById(R.id.card_add);

        recommendedDrwr = (LinearLayout) view.findViewById(R.id.recom_drwr);
        recomTabLay = (LinearLayout) view.findViewById(R.id.recom_tab_lay);
        recomTab = (ImageView) view.findViewById(R.id.recom_tab);
        // Both tabs keep a drawing cache, which the touch listeners copy to a bitmap to test the
        // pixel under the finger.
        recomTab.setDrawingCacheEnabled(true);

        // The first tab goes through firstTimeScreenAndToggleTray, which needs a term and loaded
        // cards; the second tab toggles the drawer directly.
        recomTab.setOnTouchListener(new TabTouchListener()); // normal sequence
        recomTab2 = (ImageView) view.findViewById(R.id.recom_tab2); // open sequence
        recomTab2.setDrawingCacheEnabled(true);
        recomTab2.setOnTouchListener(new Tab2TouchListener());
        recomRecyclerVw = (RecyclerView) view.findViewById(R.id.recom_recycler_vw);
        suggTermsRecyclerVw = (RecyclerView) view.findViewById(R.id.sugg_terms_recycler_vw);

        // Recommended Cards Recycler View
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recomRecyclerVw.setLayoutManager(llm);

        // Each scroll compares the first visible item with the last one seen, and a larger index
        // means the list moved left. When scrolling stops, that direction is tracked.
        recomRecyclerVw.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackEvent(EventCategory.FLASHCARD_EDIT, recomScrollLeft ? EventAction.swiped_rc_left : EventAction.swiped_rc_right);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int currentFirstVisible = llm.findFirstVisibleItemPosition();

                if (currentFirstVisible > recomFirstVisibleInListview) {
                    recomScrollLeft = true;
                } else if (currentFirstVisible < recomFirstVisibleInListview) {
                    recomScrollLeft = false;
                }

                recomFirstVisibleInListview = currentFirstVisible;
            }
        });


        // The adapter keeps this list object, so later loads fill it in place.
        termsV2List = new ArrayList<>();
        suggTermsRecycAdapter = new SuggTermsRecyclerViewAdapter(getActivity(),
                termsV2List);
        suggTermsRecycAdapter.setOnItemClickListener(onItemClickListenerTerms);
        suggTermsRecyclerVw.setAdapter(suggTermsRecycAdapter);

        final LinearLayoutManager llm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        suggTermsRecyclerVw.setLayoutManager(llm2);

        // Seeds the last-seen position for direction tracking. The strip starts hidden until
        // suggestions arrive.
        firstVisibleInListview = llm2.findFirstVisibleItemPosition();
        suggTermsRecyclerVw.setVisibility(View.GONE);
        suggTermsRecyclerVw.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackEvent(EventCategory.FLASHCARD_EDIT, suggScrollLeft ? EventAction.swiped_st_left : EventAction.swiped_st_right);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int currentFirstVisible = llm2.findFirstVisibleItemPosition();

                if (currentFirstVisible > firstVisibleInListview) {
                    suggScrollLeft = true;
                } else if (currentFirstVisible < firstVisibleInListview) {
                    suggScrollLeft = false;
                }
                firstVisibleInListview = currentFirstVisible;
            }
        });

        previousCard = (Button) view.findViewById(R.id.card_previous);
        nextCardBtn = (Button) view.findViewById(R.id.card_next);
        doneBtn = (Button) view.findViewById(R.id.card_done);
        if (mIsLessThanLollipop) {
            doneBtn.setBackgroundColor(getResources().getColor(R.color.gray75));
        }
        delete = (ImageButton) view.findViewById(R.id.card_delete);
        cardCount = (TextView) view.findViewById(R.id.card_count);
        recomTabLay2 = (LinearLayout) view.findViewById(R.id.recom_tab_lay2);
        cardViewPager = (ViewPager) view.findViewById(R.id.card_viewpager);
        replaceImage = (LinearLayout) view.findViewById(R.id.replace_image_lay);
        firstTimeLay = (RelativeLayout) view.findViewById(R.id.first_time_lay);
        FirstTimeOnlyBtn = (Button) view.findViewById(R.id.got_it_btn);
        replaceImage.setVisibility(View.INVISIBLE);

        // The recommended adapter and its lists are built only once per fragment instance, so a
        // recreated view reuses the cards already loaded.
        if (recomCardsRecycAdapter == null) {
            recomCardDataV2List = new ArrayList<CardDataV2>();
            recomCardResultV2List = new ArrayList<>();
            recomCardsRecycAdapter = new RecomCardsRecycAdapter(getActivity(),
                    recomCardDataV2List, recommendedDrwr, screenHeight, false);
            recomCardsRecycAdapter.setOnItemClickListener(onItemClickListener2);
        }
        // The fling listener is cleared first because attaching a snap helper to a RecyclerView
        // that already has an OnFlingListener throws IllegalStateException.
        recomRecyclerVw.setOnFlingListener(null);            // avoid exception when attaching the snap helper
        GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.END);
        gravitySnapHelper.attachToRecyclerView(recomRecyclerVw);
        recomRecyclerVw.setAdapter(recomCardsRecycAdapter);
        // The drawer starts at the bottom edge of the screen. toggleRecommendedCards treats a y of
        // exactly 0, or above 1000, as closed.
        recommendedDrwr.setY(screenHeight);

        styleToolbarContainer = new StyleToolbarContainer();
        styleToolbarContainer.setBoldToggleButton(((ToggleButton) view.findViewById(R.id.bold)));
        styleToolbarContainer.setItalicsToggleButton(((ToggleButton) view.findViewById(R.id.italic)));
        styleToolbarContainer.setUnderlineToggleButton(((ToggleButton) view.findViewById(R.id.underline)));
        styleToolbarContainer.setSuperscriptToggleButton(((ToggleButton) view.findViewById(R.id.superscript)));
        styleToolbarContainer.setSubscriptToggleButton(((ToggleButton) view.findViewById(R.id.subscript)));
        styleToolbarContainer.setColorToggleButton(((ToggleButton) view.findViewById(R.id.color)));

        navigationToolbarContainer = new NavigationToolbarContainer();
        navigationToolbarContainer.setCardCountTextView(cardCount);
        navigationToolbarContainer.setNextCardButton(nextCardBtn);
        navigationToolbarContainer.setPreviousCardButton(previousCard);
        navigationToolbarContainer.setDeleteButton(delete);

        addClickListeners();

        // A fresh start builds the adapter on cardList and moves to the index that
        // getIndexOfLastValidCard(0) returns. A restore rebuilds the adapter from the saved cards
        // and position, and reads back the toast, drafts and dialog flags.
        if (savedInstanceState == null) {

            cardCreateAdapter = new CardCreateAdapter(getActivity(),
                    cardViewPager, navigationToolbarContainer,
                    styleToolbarContainer, cardList, true, this, this);
            cardCreateAdapter.setOnUpgradeListener(new IUpgradeListener() {
                @Override
                public void callStartUpgrade() {
                    ((SbMainActivity) getActivity()).showUpgradeActivity();
                }
            });
            cardViewPager.setAdapter(cardCreateAdapter);
            cardViewPager.setCurrentItem(cardCreateAdapter.getIndexOfLastValidCard(0));
        } else {
            mShowPlusToastOnStart = savedInstanceState.getBoolean(KEY_SHOW_PLUS_TOAST_ON_START, true);
            mShowDraftsWarningOnDestroy = savedInstanceState.getBoolean(KEY_SHOW_DRAFTS_WARNING_ON_DESTROY, true);

            if (savedInstanceState.getBoolean("PROGRESS_DIALOG_VISIBLE", false)) {
                showProgressDialogOnResume = true;
            }

            documentId = savedInstanceState.getString("DOCUMENT_ID");

            // The lines after this block use cardCreateAdapter, so they rely on CARDS being in the
            // saved state.
            @SuppressWarnings("unchecked")
            ArrayList<CardUserDisplay> tempCards = (ArrayList<CardUserDisplay>) savedInstanceState.getSerializable("CARDS");

            if (tempCards != null) {
                cardCreateAdapter = new CardCreateAdapter(getActivity(),
                        cardViewPager, navigationToolbarContainer,
                        styleToolbarContainer, tempCards, false, this, this);
                cardViewPager.setAdapter(cardCreateAdapter);

                // getInt returns 0 when the key is missing, so a missing position opens the first
                // card.
                Integer position = savedInstanceState.getInt("CARD_POSITION");
                if (position != null) {
                    cardCreateAdapter.setPosition(position);
                    cardViewPager.setCurrentItem(position);
                } else {
                    cardCreateAdapter.setPosition(0);
                    cardViewPager.setCurrentItem(0);
                }

                cardCreateAdapter.updateUi(false);
            }


            cardCreateAdapter.setOnUpgradeListener(new IUpgradeListener() {
                @Override
                public void callStartUpgrade() {
                    ((SbMainActivity) getActivity()).showUpgradeActivity();
                }
            });
            if (savedInstanceState.getBoolean("PROGRESS_DIALOG_VISIBLE", false)) {
                showProgressDialogOnResume = true;
            }
        }
        // A new audio player is made with each view; onDestroy disposes of it.
        mAudioPlayer = new SbAudioPlayer();

        return view;
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
     */
    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Request code 200 is matched in onRequestPermissionsResult, and the array order puts
        // audio at index 0 and camera at 1. If either permission was not recorded as granted
        // before, the keyboard just opened is hidden again.
        openKeyboard();
        String[] perms = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
        int permsRequestCode = 200;
        requestPermissions(perms, permsRequestCode);
        if (!PreferenceUtils.getSharedPrefValue(getActivity(), "AUDIO_RECORD_PREF", false)) {
            Utils.hideSoftKeyboard(getActivity());
        }
        if (!PreferenceUtils.getSharedPrefValue(getActivity(), "CAMERA_PREF", false)) {
            Utils.hideSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Results arrive in request order, so grantResults[0] is audio and [1] is camera. Each one
        // is written to preferences only when it differs from the stored value. An empty array, as
        // after an interrupted prompt, changes nothing.
        switch (permsRequestCode) {
            case 200:
                if (grantResults != null && grantResults.length > 0) {
                    audioAccepted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    boolean previousState = PreferenceUtils.getSharedPrefValue(getActivity(), "AUDIO_RECORD_PREF", false);
                    if (audioAccepted != previousState) {
                        PreferenceUtils.writeSharedPrefValue(getActivity(), "AUDIO_RECORD_PREF", audioAccepted);
                    }
                }
                if (grantResults != null && grantResults.length > 1) {
                    cameraAccepted = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                    boolean previousState = PreferenceUtils.getSharedPrefValue(getActivity(), "CAMERA_PREF", false);
                    if (cameraAccepted != previousState) {
                        PreferenceUtils.writeSharedPrefValue(getActivity(), "CAMERA_PREF", cameraAccepted);
                    }

                }

                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Bind the service
        Intent intent = new Intent(getActivity(), DocumentService.class);
        // Binds on every start, and onServiceConnected then sets up the document. onDetach
        // releases the connection if it is bound.
        getActivity().bindService(intent, documentConnection, Context.BIND_AUTO_CREATE);

        if (mShowPlusToastOnStart) {
            Toast.makeText(getActivity(), R.string.deck_create_tap_plus_toast, Toast.LENGTH_SHORT).show();
            mShowPlusToastOnStart = false;
        }

        // Refreshes the adapter's UI and hides the new-card message on the visible card, if there
        // is one.
        cardCreateAdapter.updateUi(false);
        CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
        if (currentView != null) {
            currentView.hideNewCardMessage(false);
        }
    }

    /**
     * Wires the delete, add, next, previous and done buttons.
     */
    private void addClickListeners() {
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // true asks for confirmation before deleting.
                deleteCurrentCard(true);
            }
        });

        addCardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_ADD_CARD_BUTTON);
                finishAdding();
            }
        });

        nextCardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Next is ignored on the last page. Previous passes position - 1 straight to the
                // pager, which clamps an index below 0 to the first page.
                if (cardCreateAdapter.getPosition() + 1 < cardCreateAdapter.getCount()) {
                    cardViewPager.setCurrentItem(cardCreateAdapter.getPosition() + 1);
                }

            }
        });

        previousCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cardViewPager.setCurrentItem(cardCreateAdapter.getPosition() - 1);
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE_EDITING);
                Utils.hideSoftKeyboard(getActivity());

                // Done flow: show the saving dialog, persist the visible card, then branch on
                // hasCards. With cards, a valid visible card is added through the service, and its
                // reply reaches the receivers as ACTION_ADD_CARD plus ACTION_DONE_ADD_SHOW_DIALOG,
                // or as ACTION_ADD_CARD_ERROR with 8 for a new deck and 10 for an edit. An invalid
                // card goes straight to the save-dialog broadcast. Without cards the empty
                // document is deleted and the activity is told the deck was cancelled.
                CardEditAdapterView currentEditAdapterView = cardCreateAdapter.getCurrentView();
                if (currentEditAdapterView != null) {
                    showProgressDialog();
                    currentEditAdapterView.persist(true);
                    if (hasCards()) {
                        // The card service callback broadcasts back, which shows the save dialog
                        if (cardCreateAdapter.isValidCard()) {
                            // The card goes in at the position the adapter computes from the pager
                            // position, with origCardIdStr linking it to a dropped recommended
                            // card.
                            documentService.addCard(
                                    PreferenceUtils.getToken(),
                                    currentEditAdapterView.getCardDisplay(),
                                    cardCreateAdapter.calculatePosition(cardCreateAdapter.getPosition()),
                                    documentId,
                                    origCardIdStr,
                                    new DocumentServiceCardCallbackBasicImpl() {
                                        @Override
                                        public void onAdded(Integer cardUserDisplayId) {
                                            Intent intent = new Intent(ACTION_ADD_CARD);
                                            intent.putExtra("CARD_ID", cardUserDisplayId);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            // Both broadcasts go out from the add reply, so the
                                            // save dialog never opens before the service has
                                            // answered.
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_DONE_ADD_SHOW_DIALOG));
                                        }

                                        @Override
                                        public void onError(String message) {
                                            // set result for callbackreceiver
                                            Intent intent = new Intent(ACTION_ADD_CARD_ERROR);
                                            intent.putExtra("RESULT_RECEIVER_EXTRA", newDocument ? 8 : 10);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }
                                    });
                        } else {
                            // The visible card is not valid: still show the save dialog.
                            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
                            Intent intent = new Intent(ACTION_DONE_ADD_SHOW_DIALOG);
                            lbm.sendBroadcast(intent);
                        }
                    } else {
                        try {
                            // Any failure of the delete is caught and ignored; the no-cards toast
                            // and the cancel callback follow either way.
                            if (!StringUtils.isNullOrEmpty(documentId)) {
                                // Delete empty document if it was made but the user didn't have any cards on exit
                                documentService.deleteDocument(PreferenceUtils.getToken(), documentId);
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.no_cards, Toast.LENGTH_LONG).show();
                        }
                        // The deck was deleted, so onDestroy must not report it as saved to
                        // drafts.
                        mShowDraftsWarningOnDestroy = false;
                        mCallbacks.onNewDeckCancel();
                    }
                }
            }
        });
    }

    /**
     * Ends work on the current card: hide the slide, ask the adapter for a new card and move the
     * pager. If a card was added and the count is at most 2, the last page is shown, otherwise the
     * second to last; a count of 5 goes to page 3. If none was added, the pager goes to the last
     * page. Then suggestions are refreshed for the dropped term and the drop state is cleared.
     */
    private void finishAdding() {
        cardCreateAdapter.hideSlide();

        boolean cardAdded = cardCreateAdapter.addCard(false);
        if (cardAdded) {
            if (cardCreateAdapter.getCount() <= 2) {
                cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 1);
            } else {
                cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 2);
            }
        } else // since the card wasn't added, go to the last card.
        {
            cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 1);
        }


        Log.d(TAG, "Logging: currTerm " + currTerm);
        // Only a drop sets cardDocId, and nothing here clears it, so after the first drop every
        // finishAdding with a term refreshes. Suggestions are requested for that document id
        // rather than "0".
        if (!StringUtils.isNullOrEmpty(currTerm) && (cardDocId != null && cardDocId > 0)) {
            loadV2SuggestedTermsRx(currTerm, cardDocId.toString());
            loadV2RecommendedCardsListRx(0, currTerm, true);
        } else {
            Log.d(TAG, "Logging: suggested_terms_no_new 2131690866");

        }
        // With the drop finished, later typing searches again and the next card is not linked to
        // the dropped one.
        isDropped = false;
        origCardIdStr = "";

        if (cardCreateAdapter != null) {
            cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
        }
    }

    /**
     * Hides the keyboard for the focused view, and does nothing when no view has focus.
     */
    private void closeKeyboard() {
        Log.d(TAG, "Logging: closeKeyboard ");
        View viewFocus = getActivity().getCurrentFocus();
        if (viewFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
        }
    }

    /**
     * Opens or closes the drawer based on its current y. At recomCardDrawerAnimY it is open: it
     * slides down to screenHeight - 373 over 350 ms, then shows the tab and style toolbar and
     * reopens the keyboard. At 0 or above 1000 it slides up from screenHeight - 243 to the open
     * position, hiding the keyboard and the style toolbar. Any other y does nothing.
     */
    private void toggleRecommendedCards(boolean animFromRight) {
        Log.d(TAG, "Logging: toggleRecommendedCards animFromRight " + animFromRight);
        float drawerY = recommendedDrwr.getY();
        Log.d(TAG, "Logging: listheight " + drawerY);
        if (drawerY == 1474) {
            closeKeyboard();
        }
        Log.d(TAG, "Logging: toggleRecommendedCards listheight " + drawerY);

        if (drawerY == recomCardDrawerAnimY) {
            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_tb_rc_tray_close);
            // debounceClear stays false until this animation ends, which blocks closeRecomCards in
            // the meantime.
            debounceClear = false;
            drawerAnimator = ObjectAnimator.ofFloat(recommendedDrwr, "y", recomCardDrawerAnimY, screenHeight - 373);
            drawerAnimator.setDuration(350);
            drawerAnimator.setInterpolator(new DecelerateInterpolator());
            drawerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "Logging: recommendedDrwr " + recommendedDrwr.getMeasuredHeight());
                    debounceClear = true;
                    recomTabLay.setVisibility(View.VISIBLE);
                    // Change the image now...
                    styleToolbar.setVisibility(View.VISIBLE);
                    recomTab2.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                    openKeyboard();
                }
            });

            // The drawer is made visible before the animation starts so the slide is seen.
            recommendedDrwr.setVisibility(View.VISIBLE);
            drawerAnimator.start();
        } else if (drawerY == 0 || drawerY > 1000) {
            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_tb_rc_tray_open);
            // animFromRight first moves the card list off the right edge. The extra end listener
            // below then slides the list back in and switches the tab to its down image. That
            // listener is added after start, but before the 350 ms animation can end on this
            // thread, so it still runs.
            if (animFromRight) {
                recomRecyclerVw.setX(screenWidth);
            }

            debounceClear = false;
            Utils.hideSoftKeyboard(getActivity());
            drawerAnimator = ObjectAnimator.ofFloat(recommendedDrwr, "y", screenHeight - 243, recomCardDrawerAnimY);
            drawerAnimator.setDuration(350);
            drawerAnimator.setInterpolator(new DecelerateInterpolator());
            drawerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "Logging: recommendedDrwr " + recommendedDrwr.getMeasuredHeight());
                    debounceClear = true;
                }
            });
            styleToolbar.setVisibility(View.GONE);
            drawerAnimator.start();

            if (animFromRight) {
                drawerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Change the image now...
                        recomTab2.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_down1200x78));
                        animRecomRecycViewIn();
                    }
                });
            }
        }
    }

    /**
     * Slides the recommended list from the right edge to x = 0 over 300 ms.
     */
    private void animRecomRecycViewIn() {

        ObjectAnimator anim = ObjectAnimator.ofFloat(recomRecyclerVw, "x", screenWidth, 0);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        recomRecyclerVw.setX(screenWidth);
        anim.start();
    }

    /**
     * The dialog is modal, indeterminate and not cancelable, and is skipped when detached.
     * dismissProgressDialog clears the field, so isProgressDialogVisible only reports whether a
     * dialog is held.
     */
    private void showProgressDialog() {

        if (getActivity() != null) {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
                    getString(R.string.saving_deck_data), true, false);
        }
    }

    private void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared on every call, even when the dialog was not showing.
        progressDialog = null;
    }

    private boolean isProgressDialogVisible() {
        return progressDialog != null;
    }

    /**
     * With confirm, the dialog decides. Without it, the current card is deleted through the
     * service, and the answer comes back as ACTION_DELETE_CARD to onCardDelete.
     */
    private void deleteCurrentCard(boolean confirm) {
        // The pager stays disabled while a delete is pending. It is enabled again when the delete
        // is declined or fails, or by onCardDelete on the delete broadcast.
        cardViewPager.setEnabled(false);
        if (confirm) {
            confirmDeleteCard();
        } else {
            CardUserDisplay currentCard = cardCreateAdapter.getCurrentCard();
            // The delete is skipped only when there is neither a current card nor a documentId;
            // either one alone is enough to call the service.
            if (currentCard == null && StringUtils.isNullOrEmpty(documentId)) {
                Log.e(TAG, "didn't have card or documentId was null. can't deleteCard");
                cardViewPager.setEnabled(true);
            } else {
                documentService.deleteCard(
                        PreferenceUtils.getToken(),
                        cardCreateAdapter.getCurrentCard(),
                        documentId,
                        new DocumentServiceCardCallbackBasicImpl() {
                            @Override
                            public void onDeleted(Boolean result) {
                                Intent intent = new Intent(ACTION_DELETE_CARD);
                                intent.putExtra("RESULT_RECEIVER_EXTRA", result);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                            }

                            @Override
                            public void onError(String ignored) {

                                DeckCreateFragment.this.getActivity()
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A failed delete re-enables the pager and shows the
                                                // cached error string.
                                                cardViewPager.setEnabled(true);
                                                Toast.makeText(DeckCreateFragment.this.getActivity(), mErrorCantDeleteCard,
                                                        Toast.LENGTH_LONG)
                                                        .show();

                                            }
                                        });


                            }
                        });
            }
        }
    }

    /**
     * 0 cards gives false and more than 2 gives true. With 1 or 2 cards the answer is whatever
     * isAnyCardValid reports, so a lone card it rejects makes the done button delete the empty
     * deck.
     */
    private boolean hasCards() {

        if (cardCreateAdapter.getCardUserDisplayList().size() == 0) {
            return false;
        } else if (cardCreateAdapter.getCardUserDisplayList().size() > 2) {
            return true;
        }
        return cardCreateAdapter.isAnyCardValid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers and EventBus are attached only while resumed, so broadcasts and events that
        // arrive while paused are not handled here.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        manager.registerReceiver(mOnCardAddReceiver, new IntentFilter(ACTION_ADD_CARD));
        manager.registerReceiver(mOnCardAddErrorReceiver, new IntentFilter(ACTION_ADD_CARD_ERROR));
        manager.registerReceiver(mOnDoneShowSaveDialogReceiver, new IntentFilter(ACTION_DONE_ADD_SHOW_DIALOG));
        manager.registerReceiver(mOnCardDeleteReceiver, new IntentFilter(ACTION_DELETE_CARD));

        EventBus.getDefault().register(this);

        if (showProgressDialogOnResume) {
            showProgressDialog();
            showProgressDialogOnResume = false;
        }

        // This ensures that we have the pager is synchronized with
        // adapter correct card view.
        cardCreateAdapter.updateCardCount(false);

        // Intercom in-app messages are hidden while editing and shown again in onPause.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

        // Applies the drawer height computed in onAttach.
        recommendedDrwr.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, recomCardDrawerHeight));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
        // Mirrors onResume: the same four receivers and the EventBus registration are removed.
        manager.unregisterReceiver(mOnCardAddReceiver);
        manager.unregisterReceiver(mOnCardAddErrorReceiver);
        manager.unregisterReceiver(mOnDoneShowSaveDialogReceiver);
        manager.unregisterReceiver(mOnCardDeleteReceiver);
        EventBus.getDefault().unregister(this);

        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a bound connection is released.
        if(isServiceBound) {
            getActivity().unbindService(documentConnection);
            isServiceBound = false;
        }

        // With the no-op callbacks back in place, late service replies cannot reach the old
        // activity.
        mCallbacks = sDummyCallbacks;

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the audio player; stopAudio and playAudioUrl then do nothing.
        if (mAudioPlayer != null) {
            mAudioPlayer.dispose();
            mAudioPlayer = null;
        }

        // Records whether the dialog was up before dismissing it.
        showProgressDialogOnResume = isProgressDialogVisible();
        dismissProgressDialog();
        // Unless a save, discard, delete or state save switched the notice off, leaving counts as
        // an autosave to drafts.
        if (getActivity() != null && mShowDraftsWarningOnDestroy) {
            Toast.makeText(getActivity(), R.string.work_been_saved_drafts, Toast.LENGTH_LONG).show();
            mCallbacks.onAutoSaveToDrafts();
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onKeepCreating(int position) {
        // Starting to create again opens a new deck from the menu.
        activityHelper.createDeckFromMenu(getActivity(), null);
    }

    @Override
    public void onShareDoc() {
    }

    /**
     * Posted when the adapter pages. Paging onto a new card resets the drop state and reruns
     * suggestions for the last term. Otherwise the visible card's front text is cleaned and, if it
     * is not empty, drives both searches.
     */
    public void onEvent(CrdCrtAdprSwipeToNewCardEvent event) {
        if (event.getIsNewCard()) {
            // Paging to a new card: clear the dropped state and search suggested terms across all docs.
            isDropped = false;
            // The same reset as at the end of finishAdding.
            origCardIdStr = "";
            if (cardCreateAdapter != null) {
                cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
            }
            if (!StringUtils.isNullOrEmpty(currTerm)) {
                loadV2SuggestedTermsRx(currTerm, "0");
            }
        } else {
            // The front text is converted from HTML, its non-breaking spaces become spaces, and it
            // is trimmed.
            String frontTerm = cardCreateAdapter.getCurrentView().getEnteredFront(true);
            frontTerm = Html.fromHtml(frontTerm.toString()).toString();
            frontTerm = frontTerm.replaceAll("\u00a0", " ");
            frontTerm = frontTerm.trim();

            if (!StringUtils.isNullOrEmpty(frontTerm)) {
                loadV2RecommendedCardsListRx(0, frontTerm, false);
                loadV2SuggestedTermsRx(frontTerm, "0");
            }
        }
    }


    /**
     * Save and discard results from the save dialog arrive over EventBus and reuse the
     * SaveDeckDialogCallback methods.
     */
    public void onEvent(AddDeckEvent event) {
        onSave(event.isSuccess());
    }

    public void onEvent(DiscardDeckEvent event) {
        onDiscard(event.isSuccess());
    }

    public void onEvent(DialogDismissStrEvent event) {
        // update title if needed
        onSaveDeckDialogDismiss(event.getTitleString());
    }

    /**
     * A non-negative folder id from class selection replaces folderId before the save dialog or
     * edit callback.
     */
    public void onEvent(NewClassInterestEvent event) {
        if (event.getmFolderId() >= 0) {
            folderId = Integer.toString(event.getmFolderId());
        }
        showSaveDeckDialogOrSave();
    }

    /**
     * Tracks the document creation with its id, the copy flag and cardList's size, then hides the
     * keyboard and disables the drafts notice. A successful new deck calls onNewDeck with the
     * folder, and a successful edit calls onEditDeck only when documentId is set. Failures go to
     * the new or edit failure callback.
     */
    @Override
    public void onSave(boolean success) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put(AmplitudeProp.id.name(), documentId);
        params.put(AmplitudeProp.copy.name(), isCopied);
        params.put(AmplitudeProp.cards.name(), cardList.size());
        Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Create_Document, params);

        Utils.hideSoftKeyboard(getActivity());
        mShowDraftsWarningOnDestroy = false;

        if (success) {
            if (newDocument) {
                mCallbacks.onNewDeck(documentId, folderId);
            } else if (documentId != null) {
                mCallbacks.onEditDeck(documentId);
            }
        } else {
            if (newDocument) {
                mCallbacks.onNewDeckFailed();
            } else {
                mCallbacks.onEditDeckFailed();
            }
        }
    }

    @Override
    public void onDiscard(boolean success) {
        Utils.hideSoftKeyboard(getActivity());
        // Discard also disables the drafts notice before the activity is told.
        mShowDraftsWarningOnDestroy = false;
        mCallbacks.onDiscardDeck(success);
    }

    @Override
    public void onSaveDeckDialogDismiss(String title) {
        documentTitle = title;
    }

    /**
     * Saves the adapter state and the flags that onCreateView reads back. The drafts notice is
     * switched off afterwards so a destroy that follows a state save does not report an autosave.
     * The saved flag still carries the earlier value to the new instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cardCreateAdapter != null) {
            cardCreateAdapter.saveCurrentView();
            outState.putInt("CARD_COUNT", cardCreateAdapter.getCount());
            outState.putInt("CARD_POSITION", cardCreateAdapter.getPosition());
            outState.putSerializable("CARDS", cardCreateAdapter.getCardUserDisplayList());
            outState.putString("DOCUMENT_ID", documentId);
            // A dialog still pending from an earlier restore counts as visible.
            outState.putBoolean("PROGRESS_DIALOG_VISIBLE", showProgressDialogOnResume || isProgressDialogVisible());
            outState.putBoolean(KEY_SHOW_PLUS_TOAST_ON_START, mShowPlusToastOnStart);
            outState.putBoolean(KEY_SHOW_DRAFTS_WARNING_ON_DESTROY, mShowDraftsWarningOnDestroy);
        }
        mShowDraftsWarningOnDestroy = false;
    }

    /**
     * Persists the visible card and adds it to the document if it is valid.
     */
    private void saveVisibleCard() {
        // Like the done flow but silent: the card is added only when there are cards and the
        // visible one is valid. The callback is empty, so no broadcasts follow.
        CardEditAdapterView currentEditAdapterView = cardCreateAdapter.getCurrentView();

        if (currentEditAdapterView != null) {
            currentEditAdapterView.persist(true);
            if (hasCards() && cardCreateAdapter.isValidCard()) {
                documentService.addCard(
                        PreferenceUtils.getToken(),
                        currentEditAdapterView.getCardDisplay(),
                        cardCreateAdapter.calculatePosition(cardCreateAdapter.getPosition()),
                        documentId,
                        origCardIdStr,
                        new DocumentServiceCardCallbackBasicImpl() {
                        });
            }
        }


    }

    /**
     * The dialog is shown only inside SbMainActivity, and onConfirm runs only from its delete
     * button.
     */
    @Override
    public void showConfirmCloseDialog(final Runnable onConfirm) {
        if (getActivity() instanceof SbMainActivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.sb_leave_editor_dialog_title_new))
                    .setMessage(getString(R.string.sb_leave_editor_dialog_question_new))
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete_cards,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Delete removes the server deck when an id exists and turns
                                    // off the drafts notice, still saves the visible card through
                                    // the service, then runs the caller's close action. Save tells
                                    // the activity and clicks done, which runs the normal save
                                    // flow.
                                    if (!StringUtils.isNullOrEmpty(documentId)) {
                                        // Delete the document on exit
                                        mShowDraftsWarningOnDestroy = false;
                                        // The REST call runs on its own, and its failure is only
                                        // logged by retrofitCallbackListener.
                                        ApiV2RestClient.getApiV2Client().deleteDeckOrDoc(documentId,retrofitCallbackListener);
                                    }
                                    saveVisibleCard();      // saves current open card if valid.
                                    onConfirm.run();
                                }
                            })
                    .setNegativeButton(R.string.save_cards,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mCallbacks.onSaveNotDelete();
                                    // performClick runs the done listener just as a tap would,
                                    // including the progress dialog and the card add.
                                    doneBtn.performClick();     // pop the save dialog container
                                }
                            }).show();
        }
    }

    /**
     * Only RESULT_OK results change the card, and every such result ends with addCard(false,
     * false), whatever its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 20, 18: term image; 21, 19: definition image
            if ((requestCode == 20 || requestCode == 18 || requestCode == 21 || requestCode == 19)) {


                // Term codes target chunk 0 and definition codes chunk 1, and the chunk becomes an
                // IMAGE card chunk. The returned Uri, if any, is set on the view's own display,
                // and the view is then rebuilt from the adapter's current card.
                CardUserDisplay currentDisplay = cardCreateAdapter.getCurrentCard();
                CardChunk currentCardChunk = null;

                if (requestCode == 20 || requestCode == 18) {
                    if (currentDisplay != null && currentDisplay.getChunks().size() > 0) {
                        currentCardChunk = (CardChunk) currentDisplay.getChunks().get(0);
                    }
                } else if (requestCode == 21 || requestCode == 19) {
                    if (currentDisplay != null && currentDisplay.getChunks().size() > 1) {
                        currentCardChunk = (CardChunk) currentDisplay.getChunks().get(1);
                    }
                }


                if (currentCardChunk != null) {
                    currentCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                    currentCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.IMAGE);
                }

                CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
                if (currentView != null) {
                    // Without data or a Uri, the chunk keeps its old url but still gets the IMAGE
                    // subtype.
                    if (data != null) {
                        Uri dat = data.getData();
                        if (dat != null) {
                            if (requestCode == 20 || requestCode == 18) {
                                ((CardChunk) (currentView.getCardDisplay().getChunks().get(0))).setUrl(dat.toString());
                            } else if (requestCode == 21 || requestCode == 19) {
                                ((CardChunk) (currentView.getCardDisplay().getChunks().get(1))).setUrl(dat.toString());
                            }
                        }
                    }
                    currentView.reInit(currentDisplay);
                }
            }
            // 22: remove term image; 23: remove definition image
            if (requestCode == 22 || requestCode == 23) {
                // IMAGE_DELETE set to true removes the media from the matching side; false leaves
                // it in place.
                Boolean deleteImage = data.getExtras().getBoolean("IMAGE_DELETE");
                if (deleteImage) {
                    trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_REMOVE_IMAGE);
                    if (requestCode == 22) {
                        cardCreateAdapter.getCurrentView().removeMedia(CARD_FRONT_VIEW);
                    }
                    if (requestCode == 23) {
                        cardCreateAdapter.getCurrentView().removeMedia(CARD_BACK_VIEW);
                    }
                }
            }

            cardCreateAdapter.addCard(false, false);
        }
    }

    /**
     * The dialog cannot be cancelled, so the pager is re-enabled only by the no button or by the
     * delete's outcome.
     */
    private void confirmDeleteCard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.confirm_delete_card)).setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteCurrentCard(false);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Declining re-enables the pager, which deleteCurrentCard had disabled.
                dialog.cancel();
                cardViewPager.setEnabled(true);
            }
        }).show();
    }

    /**
     * Only a negative id needs action: the saving dialog closes and a failure toast is shown. A
     * good id leaves the dialog to showSaveDeckDialogOrSave, which the done flow broadcasts right
     * after.
     */
    private void onCardAdded(int cardUserDisplayId) {
        if (cardUserDisplayId < 0) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), R.string.card_save_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Example: code 8 after a failed add on a new deck calls onNewDeckFailed, and an unlisted code
     * such as 3 reaches onCardAddError(3).
     */
    private void onCardAddError(int result) {
        dismissProgressDialog();
        Utils.hideSoftKeyboard(getActivity());
        switch (result) {
            case 8:
                mCallbacks.onNewDeckFailed();
                break;
            case 10:
                mCallbacks.onEditDeckFailed();
                break;

            default:
                mCallbacks.onCardAddError(result);
                break;
        }
    }

    /**
     * On success the adapter drops the current card, the pager moves to the adapter's new
     * position, and addCard(false, false) followed by notifyDataSetChanged refreshes the pages.
     */
    private void onCardDelete(boolean result) {
        cardViewPager.setEnabled(true);
        if (result) {
            cardCreateAdapter.removeCurrentCard();
            cardViewPager.invalidate();
            cardViewPager.setCurrentItem(cardCreateAdapter.getPosition());
            cardCreateAdapter.addCard(false, false);
            cardCreateAdapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "Cannot delete ");
        }
    }

    /**
     * Draft decks and decks without a folder name get the save dialog with the current title. A
     * non-draft deck with a folder name and an id goes straight to onEditDeck; otherwise nothing
     * happens.
     */
    private void showSaveDeckDialogOrSave() {
        Utils.hideSoftKeyboard(getActivity());
        dismissProgressDialog();
        if (docUserDisplay != null && docUserDisplay.isDraft()) {
            SaveDeckDialogFragment dialog = SaveDeckDialogFragment.newInstance(documentId, folderId, documentTitle);
            dialog.show(getFragmentManager(), SaveDeckDialogFragment.class.getSimpleName());
        } else if (StringUtils.isNullOrEmpty(folderName)) {
            SaveDeckDialogFragment dialog = SaveDeckDialogFragment.newInstance(documentId, folderId, documentTitle);
            dialog.show(getFragmentManager(), SaveDeckDialogFragment.class.getSimpleName());
        } else if (documentId != null) {
            mCallbacks.onEditDeck(documentId);
        }
    }

    /**
     * Remembers both buttons and starts asynchronous playback. If playback started, both icons
     * reset when it completes; if not, both reset at once and an error dialog is shown. Nothing
     * happens once the player has been disposed.
     */
    @Override
    public void playAudioUrl(View btn1V, View btn2V, String audioUrl) {
        playBtnView = btn1V;
        playBtn2View = btn2V;
        if (mAudioPlayer != null) {
            boolean success = mAudioPlayer.playAudioUrlAsync(audioUrl);
            if (success) {
                // The listener is set on the player that just started, so it fires for this url
                // only.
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
            } else {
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
     * Error dialog for audio that could not be played.
     */
    private void handleUrlError() {

        new AlertDialog.Builder(getActivity()).setTitle(R.string.audio_file_problem)
                .setMessage(R.string.audio_could_not_play).setCancelable(false).setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Offers to open this app's system settings page, and choosing allow also posts
     * PermissionsChangeEvent.
     */
    private void settingsDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(getString(R.string.perms_recording_check))
                .setMessage(getString(R.string.error_perms_recording_message))
                .setCancelable(true)
                .setPositiveButton(R.string.allow_only,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The package: Uri selects this app's details page in system
                                // settings.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                getActivity().startActivity(intent);

                                dialog.cancel();
                                EventBus.getDefault().post(new PermissionsChangeEvent());
                            }
                        })
                .setNegativeButton(R.string.dismiss_only,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                .show();
    }

    @Override
    public void showAudioRecordInterface(CardSide cardSide) {
        AudioRecordDialogFragment
                .newInstance(
                        MediaUtils.getMediaOutputDirectory(getActivity()),
                        cardSide)
                .show(getFragmentManager(),
                        AudioRecordDialogFragment.class.getSimpleName());
    }

    @Override
    public void onTermTextChanged(CharSequence onTermCharSequence) {

        if (onTermCharSequence.length() > 2 && !isDropped) { // isDropped is true if the recommended card is dropped onto the add card.
            String term = onTermCharSequence.toString().trim();

            currTerm = onTermCharSequence.toString().trim();
            loadV2RecommendedCardsListRx(0, term, false);
            loadV2SuggestedTermsRx(term, "0");

            recomTabLay.setVisibility(View.VISIBLE);
        }

        if (onTermCharSequence.length() == 0) {    // for the case of a dropped card edited by wiping out the term, make sure it's off
            // origCardIdStr is kept if a drop was pending, so wiping a dropped card's term alone
            // does not unlink it.
            if (!isDropped) {
                origCardIdStr = "";
                if (cardCreateAdapter != null) {
                    cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                }
            }
            isDropped = false;
            recomTab.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_grey1200x78));
            recomTab2.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_grey1200x78));

            currTerm = "";
        }

        // With the drawer at its open position, the tab layout stays hidden.
        if (recomTab.getVisibility() == View.VISIBLE) {
            float drawerY = recommendedDrwr.getY();
            if (drawerY == recomCardDrawerAnimY) {
                recomTabLay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void closeRecomCards() {
        if (debounceClear) {
            float drawerY = recommendedDrwr.getY();

            if (drawerY == recomCardDrawerAnimY) {
                debounceClear = false;
                drawerAnimator = ObjectAnimator.ofFloat(recommendedDrwr, "y", recomCardDrawerAnimY, screenHeight - 243);
                drawerAnimator.setDuration(350);
                drawerAnimator.setInterpolator(new DecelerateInterpolator());
                drawerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        debounceClear = true;

                        recomTabLay.setVisibility(View.VISIBLE);
                        // Change the image now...
                        styleToolbar.setVisibility(View.VISIBLE);
                        recomTab2.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                    }
                });
                recommendedDrwr.setVisibility(View.VISIBLE);
                drawerAnimator.start();
            }
        }
    }

    /**
     * Requests both media permissions again with the same code 200 used at start.
     */
    public void onEvent(MediaPermissionsEvent event) {
        Utils.hideSoftKeyboard(getActivity());
        String[] perms = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
        int permsRequestCode = 200;
        requestPermissions(perms, permsRequestCode);
    }

    /**
     * EventBus delivers these onEvent methods by event type while the fragment is registered,
     * between onResume and onPause.
     */
    public void onEvent(AudioRecordCancelEvent event) {
        onAudioRecordCancel(event.cardSide);
    }

    public void onEvent(AudioRecordSaveEvent event) {
        onAudioRecordSave(event.cardSide, event.audioFileUri);
    }


    public void onEvent(AudioRecordErrorEvent event) {
        onAudioRecordError(event.cardSide, event.error);
    }


    private void onAudioRecordCancel(CardSide cardSide) {
        Log.d(TAG, "onAudioRecordCancel(" + cardSide + ")");
    }

    /**
     * Mirrors the image result: the chosen side's chunk becomes an AUDIO card chunk, and the
     * recorded file's Uri is put on the view's display. The view is then rebuilt and
     * addCard(false, false) runs.
     */
    private void onAudioRecordSave(CardSide cardSide, Uri audioFileUri) {

        CardUserDisplay currentDisplay = cardCreateAdapter.getCurrentCard();
        CardChunk currentCardChunk = null;

        if (cardSide == CardSide.CARD_SIDE_FRONT) {
            if (currentDisplay != null && currentDisplay.getChunks().size() > 0) {
                currentCardChunk = (CardChunk) currentDisplay.getChunks().get(0);
            }
        } else if (cardSide == CardSide.CARD_SIDE_BACK) {
            if (currentDisplay != null && currentDisplay.getChunks().size() > 1) {
                currentCardChunk = (CardChunk) currentDisplay.getChunks().get(1);
            }
        }

        if (currentCardChunk != null) {
            currentCardChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
            currentCardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
        }

        CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
        if (currentView != null) {
            // A null Uri changes only the subtype; the chunk keeps its previous url.
            if (audioFileUri != null) {
                List<ChunkBase> chunks = currentView.getCardDisplay().getChunks();
                if (cardSide == CardSide.CARD_SIDE_FRONT) {
                    ((CardChunk) (chunks.get(0))).setUrl(audioFileUri.toString());
                } else if (cardSide == CardSide.CARD_SIDE_BACK) {
                    ((CardChunk) (chunks.get(1))).setUrl(audioFileUri.toString());
                }
            }
            currentView.reInit(currentDisplay);
        }
        cardCreateAdapter.addCard(false, false);
    }

    /**
     * From API 23 a recording error is shown as a permission problem with a way to settings. Older
     * versions show the error's message.
     */
    private void onAudioRecordError(CardSide cardSide, Throwable error) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // API >= 23
            Toast.makeText(getActivity(), getActivity().getString(R.string.error_record_audio_perms), Toast.LENGTH_SHORT).show();
            settingsDialog();
        } else {
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.error_record_audio) + " " + error.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Fetches recommended cards on an IO thread and applies them on the main thread, and only
     * while the fragment is added.
     */
    private void loadV2RecommendedCardsListRx(final int position, String query, final boolean suggestedTermClicked) {

        // This client is given a DocumentDisplay deserializer, unlike the plain client used for
        // suggested terms.
        ApiV2RestClient.getApiV2Client(DocumentDisplay.class, new DocumentDisplayDeserializer())
                .getRecommendedCardsRx(query, NUM_CARDS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiscoveryCards>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.e(TAG, "Logging: getRecentSearchesRx " + e);
                    }

                    @Override
                    public void onNext(DiscoveryCards result) {
                        // isAdded drops replies that arrive after the fragment has left its
                        // activity.
                        if (isAdded()) {
                            if (result != null) {
                                recomCardResultV2List.clear();
                                // The response's list replaces the field, so the clear() above
                                // only empties the previous response's list.
                                recomCardResultV2List = result.getResults();

                                // An empty result keeps the previous cards. With more than one
                                // result, cards with a null id or the id of the last dropped card
                                // are left out, while a single result is kept as is. Example: ids
                                // 5, 7, 9 after dropping 7 give 5 and 9. cardId is then reset to
                                // 0.
                                if (recomCardResultV2List.size() > 0) {
                                    recomCardDataV2List.clear(); //new list
                                    for (CardResultV2 cardResultV2 : recomCardResultV2List) {
                                        if (recomCardResultV2List.size() == 1) {
                                            recomCardDataV2List.add(cardResultV2.getData()); //new list
                                        } else {
                                            if (cardResultV2.getData().getId() != null && !cardResultV2.getData().getId().equals(cardId)) {
                                                recomCardDataV2List.add(cardResultV2.getData()); //new list
                                            }
                                        }
                                    }
                                    cardId = 0L;
                                }
                            }
                            // With cards present, any pending "none" toast is cancelled and the
                            // list is redrawn and scrolled to the start. The tabs turn blue, and
                            // the second tab points down when the drawer is open.
                            if (recomCardDataV2List.size() > 0) {
                                if (currToast != null) {
                                    currToast.cancel();
                                }
                                recomCardsRecycAdapter.notifyDataSetChanged();
                                recomRecyclerVw.scrollToPosition(0);
                                recomTab.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                                // Change the image now...
                                float drawerY = recommendedDrwr.getY();

                                if (drawerY == recomCardDrawerAnimY) {
                                    recomTab2.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_down1200x78));
                                } else {
                                    recomTab2.setImageDrawable(getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                                }

                            } else {
                                Log.d(TAG, "Logging: recomCardDataV2List.size() 0 2131690612");


                            }
                        }
                    }
                });
    }


    /**
     * Fetches suggested terms for the query within docId and rebuilds the strip on the main thread
     * while the fragment is added.
     */
    private void loadV2SuggestedTermsRx(final String query, final String docId) {

        ApiV2RestClient.getApiV2Client()
                .getSuggestedTermsDocIdRx(query, docId, NUM_SUGGS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        Log.e(TAG, "Logging: getRecentSearchesRx " + e);
                    }

                    @Override
                    public void onNext(ArrayList<String> result) {
                        if (isAdded()) {
                            if (result != null) {

                                termsV2List.clear();
                                if (result.size() > 0) {
                                    // Each term has its markup stripped, non-breaking spaces
                                    // turned into spaces, and its ends trimmed. Both branches
                                    // append, so terms keep the server's order whatever their word
                                    // count: "cell wall" (2 words) and "site of protein synthesis"
                                    // (4 words) each go to the end in turn.
                                    for (String term : result) {
                                        term = Html.fromHtml(term).toString();
                                        term = term.replaceAll("\u00a0", " ");
                                        term = term.trim();
                                        int wordCnt = 0;

                                        // Splits on runs of whitespace; an empty term counts as 0
                                        // words.
                                        wordCnt = term.isEmpty() ? 0 : term.split("\\s+").length;
                                        if (wordCnt <= 2) {
                                            termsV2List.add(term);
                                        } else {
                                            termsV2List.add(termsV2List.size(), term);
                                        }
                                    }
                                    // The label goes in at index 0, the row the click listener
                                    // skips. The highlight is cleared and the list scrolled back
                                    // to the start.
                                    if (termsV2List.size() > 0) {
                                        termsV2List.add(0, getString(R.string.suggested_label));
                                        suggTermsRecycAdapter.clearHilight();
                                        suggTermsRecycAdapter.notifyDataSetChanged();
                                        suggTermsRecyclerVw.scrollToPosition(0);
                                        suggTermsRecyclerVw.setVisibility(View.VISIBLE);
                                    } else {
                                        suggTermsRecyclerVw.setVisibility(View.INVISIBLE);
                                    }
                                } else {

                                    Log.d(TAG, "Logging: result.size() 0 2131690866");
                                }
                            }
                        }
                    }
                });

    }

    /**
     * The first tab needs both a term and loaded cards. The first time ever, a one-off explanation
     * is shown and the preference is set at once, before the user taps the button. The tray then
     * opens from the right. Without a term or cards, a "none" toast replaces any earlier one.
     */
    private void firstTimeScreenAndToggleTray() {
        if (!StringUtils.isNullOrEmpty(currTerm) && recomCardDataV2List.size() > 0) {

            hasShownFirstTimeScreen = mSharedPrefs.getBoolean("HAS_SHOWN_FIRST_TIME_TAB", false);
            if (!hasShownFirstTimeScreen) {
                firstTimeLay.setVisibility(View.VISIBLE);

                FirstTimeOnlyBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_rc_acknowledge);
                        firstTimeLay.setVisibility(View.GONE);
                    }
                });
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                // apply writes the preference in the background, so the explanation is not shown
                // again even if the user never taps the button.
                editor.putBoolean("HAS_SHOWN_FIRST_TIME_TAB", true);
                editor.apply();

            }

            recomTabLay.setVisibility(View.GONE);
            toggleRecommendedCards(true);

            if (currToast != null) {
                currToast.cancel();
            }
        } else {
            if (currToast != null) {
                currToast.cancel();
            }
            currToast = Toast.makeText(getActivity(), R.string.recommended_cards_nope, Toast.LENGTH_SHORT);
            currToast.show();
        }
    }


    private LinearLayout replaceImage;
    private SbAudioPlayer mAudioPlayer;


    /**
     * String media types from the API are mapped to these with valueOf, so the names must match
     * exactly. Unqualified CHUNK_SUB_TYPE in this class means this enum, while chunk subtypes are
     * set with ChunkBase.CHUNK_SUB_TYPE.
     */
    public enum CHUNK_SUB_TYPE implements Serializable, IsSerializable {
        AUDIO, VIDEO, IMAGE, TEXT, EQUATION
    }
    /**
     * Implemented by the host activity, as onAttach requires. Between detach and attach the empty
     * sDummyCallbacks stand in.
     */
    public interface Callbacks {
        /**
         * Called when a new deck of cards has been saved.
         *
         * @param documentId the document id of the user's newly built deck
         * @param folderId   the folder Id
         */
        void onNewDeck(String documentId, String folderId);

        /**
         * Called when an existing deck of cards is edited by the user.
         *
         * @param documentId The document id of the edited deck/
         */
        void onEditDeck(String documentId);

        /**
         * Called when there is a problem saving a new deck.
         */
        void onNewDeckFailed();


        /**
         * Called when saving a deck that is edited by the user
         * results in an error.
         */
        void onEditDeckFailed();

        /**
         * Called when a new card is not successfully added
         */
        void onCardAddError(int requestCode);

        /**
         * Called when the deck has been discarded.
         *
         * @param success if discard was successful
         */
        void onDiscardDeck(boolean success);


        /**
         * There were no cards in the deck, so the empty document was deleted.
         */
        void onNewDeckCancel();

        /**
         * Called when the user chooses to save the cards instead of deleting them
         * when leaving the editor.
         */
        void onSaveNotDelete();

        /**
         * Called if the user leaves the editor without explicitly selecting save or discard
         * This results in the deck being saved in the drafts folder.
         */
        void onAutoSaveToDrafts();

    }

    /**
     * A camera preview surface. The preview starts when the surface is created and is restarted in
     * surfaceChanged only when the holder has no surface.
     */
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        Camera mCamera;
        SurfaceHolder mHolder;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            mHolder = getHolder();
            mHolder.addCallback(this);
        }

        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // A failure to attach or start the preview is only printed.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void surfaceDestroyed(SurfaceHolder holder) {

        }

        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            // When the holder already has a surface, a size or format change leaves the preview as
            // it is.
            if (mHolder.getSurface() == null) {
                // stop preview before making changes
                try {
                    mCamera.stopPreview();
                } catch (Exception e) {
                    // ignore: tried to stop a non-existent preview
                }

                // start preview with new settings
                try {
                    mCamera.setPreviewDisplay(mHolder);
                    mCamera.startPreview();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds a timestamped JPEG path under the public pictures folder, creating the folder if
         * needed, and returns null if it cannot be made. The toast is shown before any image is
         * written.
         */
        private File getOutputMediaFile() {

            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "UltimateCameraGuideApp");

            // An existing folder is used as is; mkdirs runs only when the folder is missing.
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("Camera Guide", "Required media storage does not exist");
                    return null;
                }
            }

            // The timestamp has one-second resolution, so two calls within the same second give
            // the same path.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");


            Toast.makeText(getActivity(), R.string.picture_saved, Toast.LENGTH_SHORT).show();

            return mediaFile;
        }
    }

    /**
     * Touch handler for the second tab. A touch inside the cached bitmap counts only on a
     * non-transparent pixel, and lifting there toggles the drawer. A lift outside the bitmap
     * bounds also toggles it. Each event copies the drawing cache into a new bitmap.
     */
    private final class Tab2TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean handled = false;
            Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());

            // The bounds check keeps getPixel from throwing IllegalArgumentException for
            // coordinates outside the bitmap.
            if (motionEvent.getX() >= 0 && motionEvent.getX() < bmp.getWidth() && motionEvent.getY() >= 0 && motionEvent.getY() < bmp.getHeight()) {// stay inside the bitmap
                final int color = bmp.getPixel((int) motionEvent.getX(), (int) motionEvent.getY());

                // On a transparent pixel the touch is not handled and false is returned.
                if (color != Color.TRANSPARENT) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            handled = true;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            handled = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            toggleRecommendedCards(true);
                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    toggleRecommendedCards(true);
                    handled = true;
                }
            }

            return handled;
        }
    }

    /**
     * Same hit test as the second tab, but a lift goes through firstTimeScreenAndToggleTray
     * instead of toggling directly.
     */
    private final class TabTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean handled = false;

            Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
            if (motionEvent.getX() >= 0 && motionEvent.getX() < bmp.getWidth() && motionEvent.getY() >= 0 && motionEvent.getY() < bmp.getHeight()) {// stay inside the bitmap
                final int color = bmp.getPixel((int) motionEvent.getX(), (int) motionEvent.getY());

                if (color != Color.TRANSPARENT) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            handled = true;
                            break;

                        case MotionEvent.ACTION_MOVE:

                            handled = true;
                            break;

                        case MotionEvent.ACTION_UP:
                            firstTimeScreenAndToggleTray();
                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    firstTimeScreenAndToggleTray();
                    handled = true;

                }
            }
            return handled;
        }
    }

}
