/*
 * Builds and runs a two-sided card editor: a ScrollView holding one inflated layout with a front
 * (term) and a back (definition) rich text field, each of which can swap to an image or an audio
 * player. reInit(CardUserDisplay) stores the card, and reInit() rebinds every view from the card's
 * chunk list, where index 0 is the front and index 1 the back. reInit must run before persist,
 * isEmpty or any button handler is used, because the field references are only looked up there.
 * Text edits flow through CounterTextWatcher to the CardEditListener and, for the front only, to
 * Callbacks.onTermTextChanged. Image, audio and delete actions go out through Callbacks and the
 * host Activity, which must also implement ISbTrackingActivity. persist writes the fields back
 * into the chunks as trimmed HTML, and removeMedia clears a side's media and reruns reInit.
 */
package com.calnorel.ui.widget.cardcreation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.R;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.events.MediaPermissionsEvent;
import com.calnorel.image.ImageHandler;
import com.calnorel.image.ImageHandlerFactory;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.CardCreateAdapter;
import com.calnorel.ui.cardcreate.CardEditListener;
import com.calnorel.ui.cardcreate.CardSide;
import com.calnorel.ui.cardcreate.DeleteImageActivity;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.MediaUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CardEditAdapterView extends ScrollView {
   
   private static final boolean LOCAL_DEBUG = false;
   
   private static final String TAG = CardEditAdapterView.class.getSimpleName();

   private ImageView cardFrontImageView;

   private ImageView cardBackImageView;
   
   private StyleToolbarContainer styleToolbarContainer;

   private SbRichEditText cardFrontEditText;
   private SbRichEditText cardBackEditText;

   private ImageHandler imageHandler;

   private ImageView frontGetImageButton;
   private ImageView backGetImageButton;
   private TextView frontButtonsText;
   private TextView backButtonsText;

   private ImageView frontGetAudioButton;
   private ImageView backGetAudioButton;

   /**
    * A single instance of each listener serves both the front and back buttons; the handlers tell
    * the sides apart by comparing the clicked view with the stored button fields.
    */
   private GetImageButtonClickListener imageButtonClickListener;
   private GetAudioButtonClickListener audioButtonClickListener;

   private CardUserDisplay cardDisplay;
   private LinearLayout messageNewCard;

   private final Context mContext;

   private final Callbacks mCallbacks;

   private AudioBtnListener audioBtnListener;
   /**
    * These hold the ConstantState of the play_audio drawable. A play button whose background has
    * an equal ConstantState is treated as idle, and any other background is treated as playing.
    */
   private Drawable.ConstantState frontTermAudioImageConstantState;
   private Drawable.ConstantState backDefAudioImageConstantState;

   private IUpgradeListener onUpgradeListener;

   /**
    * These are kept so the next addTextChangedListeners call can remove the previous pair of
    * watchers before it attaches a new pair.
    */
   private TextWatcher frontCounterWatcher;
   private TextWatcher backCounterWatcher;

   /**
    * Index of the front chunk in cardDisplay's chunk list; CARD_BACK is the back.
    */
   private static final int CARD_FRONT = 0;

   private static final int CARD_BACK = 1;

   /**
    * listener for events received from the host activity
    */
   private CardEditListener cardEditListener;

   /**
    * Host-side hooks that this view calls into. It starts activities with request codes 18 to 23,
    * opens the audio recorder for a given side, and forwards live changes to the front text.
    */
   public interface Callbacks {

      /*
       * callback from cardAdapter to the activity to notify it that the term
       * text has been changed. The activity could then update relevant views
       * such as recommendation terms depending on the new text.
       */
      public void onTermTextChanged(CharSequence sequence);

      public void showAudioRecordInterface(CardSide cardSide);

      public void startActivityForResult(Intent intent, int requestCode);

      public void closeRecomCards();

   }

   /**
    * The constructor only inflates the layout and creates listeners. The field and button
    * references stay null until reInit(CardUserDisplay) runs, so that call must follow before the
    * view is used.
    */
   public CardEditAdapterView(Context context, 
           StyleToolbarContainer styleToolbarContainer,
           AudioBtnListener audioBtnListener, Callbacks callbacks) {
      super(context);
      mContext = context;
      this.styleToolbarContainer = styleToolbarContainer;
      // Fill-viewport mode stretches the single child to the scroll view's height when its content
      // is shorter than the screen.
      setFillViewport(true);
      LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View view = inflater.inflate(R.layout.viewpage_card_edit, null);
      // A ScrollView accepts only one direct child, so the whole inflated layout is added as that
      // child.
      addView(view);

      // The context is cast to Activity here, so constructing this view with any other kind of
      // Context throws a ClassCastException.
      imageHandler = ImageHandlerFactory.getHandler((Activity) context);
      imageButtonClickListener = new GetImageButtonClickListener();
      audioButtonClickListener = new GetAudioButtonClickListener();
      this.audioBtnListener = audioBtnListener;
      this.mCallbacks = callbacks;
   }

   public void setOnUpgradeListener(IUpgradeListener onUpgradeListener) {
       this.onUpgradeListener = onUpgradeListener;
   }
   
   public IUpgradeListener getOnUpgradeListener() {
       return onUpgradeListener;
   }
   
   /**
    * events received from the host activity
    */
   public void setCardEditListener(CardEditListener cardEditListener) {
      this.cardEditListener = cardEditListener;
   }

   public CardEditListener getCardEditListener() {
      return this.cardEditListener;
   }

   /*
    * This methods needs to be called whenever the card for this view
    * undergoes a change.
    */
   public void reInit(CardUserDisplay cardDisplay) { 
      // Rejecting null here keeps every later chunk lookup in reInit() and persist from failing on
      // a missing card.
      if (cardDisplay == null) {
          throw new RuntimeException("Cannot have a blank cardDisplay."); 
      }
      this.cardDisplay = cardDisplay;
      reInit(); 
   }

   /*
    * Initialize views from the current card display.
    */
   public void reInit() {
      /*
       * Temporarily nullify the listener for callbacks since we don't want to
       * notify the view's owner (the activity) about the text edit callbacks...
       */
      CardEditListener oldCardEditListener = this.cardEditListener;
      this.cardEditListener = null;

      try {
         cardFrontEditText = (SbRichEditText) findViewById(R.id.card_front_text);
         // The upgrade listener is read at reInit time, so setOnUpgradeListener must be called
         // before reInit for the fields to receive it.
         cardFrontEditText.setOnUpsellListener(this.onUpgradeListener);
         // setFilters replaces any filters defined in the layout. The 125 cap must match the
         // maxLength later given to the front CounterTextWatcher, so that the warning appears
         // exactly at the cap.
         cardFrontEditText
               .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                     125) });

         cardBackEditText = (SbRichEditText) findViewById(R.id.card_back_text);
         cardBackEditText.setOnUpsellListener(this.onUpgradeListener);
         cardBackEditText
               .setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                     250) });

         cardFrontImageView = (ImageView) findViewById(R.id.card_front_image);
         // Tapping the front image opens DeleteImageActivity with the chunk URL under THUMBNAIL
         // and request code 22; the back image uses 23. The host routes the result back through
         // Callbacks.startActivityForResult.
         cardFrontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (cardDisplay.getChunks().size() > CARD_FRONT) {
                   CardChunk mChunk = (CardChunk) cardDisplay.getChunks().get(CARD_FRONT);
                   Intent intent = new Intent();
                   intent.setClass(getContext(), DeleteImageActivity.class);
                   try {
                       intent.putExtra("THUMBNAIL", mChunk.getUrl());
                       mCallbacks.startActivityForResult(intent, 22);
                   } catch (ClassCastException cce) {
                      Log.e(TAG, cce);
                   }
                }
            }

         });

         cardBackImageView = (ImageView) findViewById(R.id.card_back_image);
         cardBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardDisplay.getChunks().size() > CARD_BACK) {
                   CardChunk mChunk = (CardChunk) cardDisplay.getChunks().get(CARD_BACK);
                   Intent intent = new Intent();
                   intent.setClass(getContext(), DeleteImageActivity.class);
                   try {
                       intent.putExtra("THUMBNAIL", mChunk.getUrl());
                       mCallbacks.startActivityForResult(intent, 23);
                   } catch (ClassCastException cce) {
                      Log.e(TAG, cce);
                   }
                }
            }

         });

         messageNewCard = ((LinearLayout) findViewById(R.id.message_new_card));

         /* Buttons to add image to the card side */
         frontGetImageButton = (ImageView) findViewById(R.id.card_front_image_button);
         // Both image buttons share imageButtonClickListener, which chooses the front or back
         // chunk by comparing view identity.
         frontGetImageButton.setOnClickListener(imageButtonClickListener);

         backGetImageButton = (ImageView) findViewById(R.id.card_back_image_button);
         backGetImageButton.setOnClickListener(imageButtonClickListener);

         /* Buttons to add audio to the card side */
         frontGetAudioButton = (ImageView) findViewById(R.id.card_front_audio_button);
         backGetAudioButton = (ImageView) findViewById(R.id.card_back_audio_button);

         frontButtonsText = (TextView) findViewById(R.id.card_front_buttons_text);
         backButtonsText = (TextView) findViewById(R.id.card_back_buttons_text);

         // Both sets of add-media buttons are first reset to visible, and a side holding an image
         // or audio chunk hides them again below. This matters when reInit reruns after
         // removeMedia, when the buttons had been hidden.
         setFrontButtonsVisibility(View.VISIBLE);
         setBackButtonsVisibility(View.VISIBLE);

         /*
          * Initialize the "viewSwitcher" that shows an image in place the the
          * text field and the buttons to add images...
          */
         final ViewFlipper frontMediaContainer = (ViewFlipper) findViewById(R.id.frontMediaContainer);
         // Each ViewFlipper holds either the image view or the audio play container and is shown
         // only when its side carries media.
         final ViewFlipper backMediaContainer = (ViewFlipper) findViewById(R.id.backMediaContainer);

         // buttons to play/delete audio on term side of card
         final View frontPlayAudioContainer = findViewById(R.id.card_front_play_audio_container);
         // These are captured as final locals so the play, stop and delete closures below can
         // reach the buttons of both sides.
         final View frontPlayAudioButton = findViewById(R.id.card_front_play_audio_button);
         final View frontDeleteAudioButton = findViewById(R.id.card_front_delete_audio_button);

         // buttons to play/delete audio on definition side of card
         final View backPlayAudioContainer = findViewById(R.id.card_back_play_audio_container);
         final View backPlayAudioButton = findViewById(R.id.card_back_play_audio_button);
         final View backDeleteAudioButton = findViewById(R.id.card_back_delete_audio_button);

         // default play button backgrounds, used to tell the play state from
         // the stop state
         frontTermAudioImageConstantState = getResources().getDrawable(R.drawable.play_audio)
               .getConstantState();
         // Both fields get their own ConstantState from the same drawable resource, and each is
         // compared only with its own side's button background.
         backDefAudioImageConstantState = getResources().getDrawable(R.drawable.play_audio)
               .getConstantState();

         // Both containers start hidden on every pass. Only an IMAGE or AUDIO chunk shows one
         // again, so a side whose media was removed falls back to the text field.
         frontMediaContainer.setVisibility(View.GONE);
         backMediaContainer.setVisibility(View.GONE);

         // Audio recording is wired only on API 10 and above. Below that, both record buttons are
         // hidden, overriding the VISIBLE set just above.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            frontGetAudioButton.setOnClickListener(audioButtonClickListener);
            backGetAudioButton.setOnClickListener(audioButtonClickListener);
         } else {
            // hide record buttons on older API versions
            frontGetAudioButton.setVisibility(View.GONE);
            backGetAudioButton.setVisibility(View.GONE);
         }

         // This check is reached when reInit() is called directly or from removeMedia without a
         // card ever having been set.
         if (cardDisplay == null) {
             throw new RuntimeException("A card display from the cards list MUST be supplied.");
         }
         // create empty chunks for both sides if the card has none
         if (cardDisplay.getChunks() == null) {
             // A card with no chunk list gets exactly two empty chunks, so indexes 0 and 1 exist
             // for persist, the image dialog and the delete handlers.
             cardDisplay.setChunks(new ArrayList<>(2));
             cardDisplay.getChunks().add(new CardChunk());
             cardDisplay.getChunks().add(new CardChunk());
         }

         // Each side is filled only when its index exists. A one-chunk list fills only the front
         // and leaves the back field as it was.
         if (cardDisplay.getChunks().size() > CARD_FRONT) {

            /*
             * Inject the data into the input fields here...
             */
            CardChunk frontChunk = (CardChunk) cardDisplay.getChunks().get(CARD_FRONT);
            // A null chunk leaves the front field, its hint and its media container as set earlier
            // in this pass.
            if (frontChunk != null) {
               // With no stored text, the hint is set and the field is cleared explicitly, so text
               // from a previously bound card does not linger.
               if (StringUtils.isNullOrEmpty(frontChunk.getText())) {
                   cardFrontEditText.setHint(R.string.term_first);
                   cardFrontEditText.setText("");
               } else {
                   // Chunk text is stored as HTML, so it is parsed back into styled spans and
                   // trailing whitespace is trimmed before display.
                   Spanned spanned = Html.fromHtml(frontChunk.getText());
                   CharSequence seq = StringUtils.trimTrailingWhitespace(spanned);
                   cardFrontEditText.setText(seq);
               }
               String url = frontChunk.getUrl();

               // For an IMAGE chunk, the flipper shows the image view instead of the add buttons.
               // The chunk's text remains in the field as a caption.
               if (ChunkBase.CHUNK_SUB_TYPE.IMAGE == frontChunk
                     .getSubType()) {

                  // we got an image url to display in the edit text
                  // area...
                  frontMediaContainer.setDisplayedChild(cardFrontImageView);
                  frontMediaContainer.setVisibility(View.VISIBLE);
                  setFrontButtonsVisibility(View.GONE);

                  try {
                      // Local URLs are loaded as they are, while remote ones go through
                      // ImageUtils.getThumbnailUrl. A NullPointerException during loading is only
                      // logged, so the rest of reInit still runs.
                      if (MediaUtils.isLocalUrl(url)) {
                          ImageLoader.getInstance().displayImage(url, cardFrontImageView);
                      } else {
                          ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(url), cardFrontImageView);
                      }
                  } catch (NullPointerException npe) {
                      Log.e(TAG, "Cannot get image", npe);
                  }  

                  // With an image and no text, the term_first hint set above is replaced by a
                  // caption hint.
                  if (StringUtils.isNullOrEmpty(frontChunk.getText())) {
                      cardFrontEditText.setHint("Caption");
                  }
                  
               } else {
                  // For an AUDIO chunk, the flipper shows the play and delete container. The
                  // handlers below are attached only when the URL is non-empty, so with an empty
                  // URL the buttons keep any listener from an earlier pass.
                  if (ChunkBase.CHUNK_SUB_TYPE.AUDIO == frontChunk
                        .getSubType()) {
                     Log.d(TAG, "audio");
                     frontMediaContainer.setDisplayedChild(frontPlayAudioContainer);
                     frontMediaContainer.setVisibility(View.VISIBLE);
                     setFrontButtonsVisibility(View.GONE);
                     final String audioUrl = url;

                     // only wire up the audio-related button
                     // handlers if there is an audio url...
                     if (!StringUtils.isNullOrEmpty(audioUrl)) {

                        // play/pause button
                        frontPlayAudioButton
                              .setOnClickListener(new View.OnClickListener() {

                                 @Override
                                 public void onClick(View v) {

                                    // An equal ConstantState means the button shows the play icon,
                                    // so this tap starts playback. For example, the first tap on
                                    // an idle button plays audioUrl and flips its icon to stop,
                                    // and the next tap falls into the else branch and stops.
                                    if (frontTermAudioImageConstantState
                                          .equals(v.getBackground()
                                                .getConstantState())) {
                                       // play
                                       audioBtnListener.playAudioUrl(frontPlayAudioButton,
                                             backPlayAudioButton, audioUrl);
                                       // The back button is reset to play so at most one side
                                       // shows the stop icon while audio plays.
                                       frontPlayAudioButton
                                             .setBackgroundResource(R.drawable.stop_audio);
                                       backPlayAudioButton
                                             .setBackgroundResource(R.drawable.play_audio);
                                    } else {
                                       // pause
                                       audioBtnListener.stopAudio();
                                       // Stopping resets both icons to play, whichever side had
                                       // been playing.
                                       frontPlayAudioButton
                                             .setBackgroundResource(R.drawable.play_audio);
                                       backPlayAudioButton
                                             .setBackgroundResource(R.drawable.play_audio);
                                    }

                                 }
                              });

                        // delete button -- show confirm dialog then
                        // delete if confirmed
                        frontDeleteAudioButton
                              .setOnClickListener(new View.OnClickListener() {

                                 @Override
                                 public void onClick(View v) {
                                    // Deletion is confirmed first. The positive button records a
                                    // tracking event and then calls removeMedia(CARD_FRONT), which
                                    // rebuilds the whole view. The null negative listener only
                                    // dismisses the dialog.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                          getContext());
                                    builder.setCancelable(true);
                                    builder.setMessage(getContext()
                                          .getString(
                                                R.string.confirm_delete_audio));
                                    builder.setPositiveButton(
                                          R.string.delete,
                                          new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(
                                                   DialogInterface dialog,
                                                   int which) {
                                                // getTracker casts the host context, so this tap
                                                // throws unless the Activity implements
                                                // ISbTrackingActivity.
                                                getTracker().trackEvent(EventCategory.FLASHCARD_VIEW, 
                                                        EventAction.FLASHCARD_REMOVE_AUDIO_FRONT);
                                                removeMedia(CARD_FRONT);
                                             }

                                          });
                                    builder.setNegativeButton(R.string.cancel,
                                          null);
                                    builder.create().show();

                                 }
                              });
                     }

                  }
               }

            }

         }

         // initialize the side B chunks similar to side A...
         if (cardDisplay.getChunks().size() > CARD_BACK) {
            // The back side mirrors the front using index 1, the definition_first hint and request
            // codes for the back. An image on the back gets no caption hint.
            CardChunk backChunk = (CardChunk) cardDisplay.getChunks().get(CARD_BACK);
            if (backChunk != null) {
               if (StringUtils.isNullOrEmpty(backChunk.getText())) {
                   cardBackEditText.setHint(R.string.definition_first);
                   cardBackEditText.setText("");
               } else {
                   Spanned spanned = Html.fromHtml(backChunk.getText());
                   CharSequence seq = StringUtils.trimTrailingWhitespace(spanned);
                   cardBackEditText.setText(seq);
               }
               String url = backChunk.getUrl();
               // The image logic matches the front side, including the thumbnail URL for remote
               // images and the logged-only NullPointerException.
               if (ChunkBase.CHUNK_SUB_TYPE.IMAGE == backChunk.getSubType()) {
                  // we got an image url to display in the edit text area...
                  backMediaContainer.setDisplayedChild(cardBackImageView);
                  backMediaContainer.setVisibility(View.VISIBLE);
                  setBackButtonsVisibility(View.GONE);
                  try {
                      if (MediaUtils.isLocalUrl(url)) {
                          ImageLoader.getInstance().displayImage(url, cardBackImageView);
                      } else {
                          ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(url), cardBackImageView);
                      }
                  } catch (NullPointerException npe) {
                      Log.e(TAG, "Cannot get image", npe);
                  } 
                  
               } else {
                  // The audio branch shows the back play container and hides the back add-media
                  // buttons, as on the front.
                  if (ChunkBase.CHUNK_SUB_TYPE.AUDIO == backChunk.getSubType()) {

                     backMediaContainer
                           .setDisplayedChild(backPlayAudioContainer);
                     backMediaContainer.setVisibility(View.VISIBLE);
                     setBackButtonsVisibility(View.GONE);
                     final String audioUrl = url;

                     // only wire up the audio-related button handlers if
                     // there is an audio url...
                     if (!StringUtils.isNullOrEmpty(audioUrl)) {

                        // play/pause button
                        backPlayAudioButton
                              .setOnClickListener(new View.OnClickListener() {

                                 @Override
                                 public void onClick(View v) {

                                    // The back toggle uses the same ConstantState test but passes
                                    // null as the second button to playAudioUrl. Its stop path
                                    // resets only the back icon.
                                    if (backDefAudioImageConstantState
                                          .equals(v.getBackground()
                                                .getConstantState())) {
                                       // play
                                       audioBtnListener.playAudioUrl(backPlayAudioButton,
                                             null, audioUrl);
                                       // Starting back playback resets the front icon to play, so
                                       // the two sides never both show stop.
                                       backPlayAudioButton
                                             .setBackgroundResource(R.drawable.stop_audio);
                                       frontPlayAudioButton
                                             .setBackgroundResource(R.drawable.play_audio);
                                    } else {
                                       // pause
                                       audioBtnListener.stopAudio();
                                       backPlayAudioButton
                                             .setBackgroundResource(R.drawable.play_audio);
                                    }

                                 }
                              });

                        // delete button -- show confirm dialog then
                        // delete if confirmed
                        backDeleteAudioButton
                              .setOnClickListener(new View.OnClickListener() {

                                 @Override
                                 public void onClick(View v) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                          getContext());
                                    builder.setCancelable(true);
                                    builder.setMessage(getContext()
                                          .getString(
                                                R.string.confirm_delete_audio));
                                    builder.setPositiveButton(
                                          R.string.delete,
                                          new DialogInterface.OnClickListener() {

                                             @Override
                                             public void onClick(
                                                   DialogInterface dialog,
                                                   int which) {
                                                // The back delete records its own tracking event and
                                                // clears index 1 through removeMedia, which reruns
                                                // reInit.
                                                getTracker().trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_REMOVE_AUDIO_BACK);
                                                removeMedia(CARD_BACK);
                                             }

                                          });
                                    builder.setNegativeButton(R.string.cancel,
                                          null);
                                    builder.create().show();
                                 }
                              });
                     }

                  }
               }

            }
         }

         // The new-card message is hidden without animation when either field now has text or the
         // card is valid. isEmpty reads the field contents that were just filled above.
         if (!isEmpty() || CardCreateAdapter.isValidCard(cardDisplay)) {

            hideNewCardMessage(false);

         }

         // Watchers and focus handlers are attached after the fields have been filled.
         // The watchers from an earlier reInit are removed before the new pair is added.
         addTextChangedListeners();
         // setOnFocusChangeListener replaces any earlier listener, so unlike the text watchers
         // these need no removal when reInit reruns.
         addClickHandlers();

         // The focus listeners are already attached, so when focus moves here the front handler
         // runs, recoloring the hint and binding the style toolbar to the front field.
         cardFrontEditText.requestFocus();
      } finally {
         // The listener is restored in finally, so even an exception partway through reInit does
         // not leave edit notifications switched off. mCallbacks is never nulled, so
         // onTermTextChanged can still fire while fields are filled.
         this.cardEditListener = oldCardEditListener;
      }

   }

   /**
    * Shows or hides the front image button, audio button and their caption together, so the three
    * never get out of step.
    */
   private void setFrontButtonsVisibility(int visibility) {
      frontGetImageButton.setVisibility(visibility);
      frontGetAudioButton.setVisibility(visibility);
      frontButtonsText.setVisibility(visibility);
   }

   private void setBackButtonsVisibility(int visibility) {
      backGetImageButton.setVisibility(visibility);
      backGetAudioButton.setVisibility(visibility);
      backButtonsText.setVisibility(visibility);
   }

   /*
    * This methods needs to be called each time the view is instantiated or the
    * card is changed from an outside source.
    */
   public void addTextChangedListeners() {
      // Character counter text.
      TextView counterText = (TextView) findViewById(R.id.front_counter_warning);
      // The warning is hidden up front because the watcher only updates it when the text next
      // changes.
      counterText.setVisibility(View.GONE);    
      // Removing the previous watcher keeps exactly one per field. Without this step, each reInit
      // would stack another watcher and send duplicate onCardEdited and onTermTextChanged calls
      // for every keystroke.
      if (frontCounterWatcher != null) cardFrontEditText.removeTextChangedListener(frontCounterWatcher);
      TextWatcher textWatcherFront = new CounterTextWatcher(
            125, cardFrontEditText, counterText);
      cardFrontEditText.addTextChangedListener(textWatcherFront);
      frontCounterWatcher = textWatcherFront;

      // Character counter text.
      counterText = (TextView) findViewById(R.id.back_counter_warning);
      counterText.setVisibility(View.GONE);
      if (backCounterWatcher != null) cardBackEditText.removeTextChangedListener(backCounterWatcher);
      CounterTextWatcher textWatcherBack = new CounterTextWatcher(
            250, cardBackEditText, counterText);
      cardBackEditText.addTextChangedListener(textWatcherBack);
      backCounterWatcher = textWatcherBack;

   }
   
   /**
    * Every tracking call goes through this cast, so the host context must implement
    * ISbTrackingActivity.
    */
   private ISbTrackingActivity getTracker() {
       return (ISbTrackingActivity) getContext();
   }


   /**
    * Wires up focus handlers that recolor the hints and update the style toolbar.
    */
   private void addClickHandlers() {

       // On focus, the hint is dimmed and the shared style toolbar is rebound to this field. On
       // blur, only the hint color changes, and the toolbar stays bound until the other field
       // gains focus.
       cardFrontEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
           public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus) {                 
                   cardFrontEditText.setHintTextColor(getResources().getColor(R.color.gray200));
                   updateStyleButtons(cardFrontEditText);
               }
               else {
                   cardFrontEditText.setHintTextColor(getResources().getColor(R.color.blueshade));
               }
            }

       });

       cardBackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
           public void onFocusChange(View v, boolean hasFocus) {
               // The back field also resets its text color on focus, which the front handler does
               // not do.
               if (hasFocus) {
                   cardBackEditText.setTextColor(getResources().getColor(R.color.gray140));
                   cardBackEditText.setHintTextColor(getResources().getColor(R.color.gray200));
                   updateStyleButtons(cardBackEditText);
               }
               else {
                   cardBackEditText.setHintTextColor(getResources().getColor(R.color.gray175));
               }
            }

       });       
   }

    /**
     * The toolbar is attached first so that updateToggleButtons reflects this field's current
     * styling instead of the previously focused field's.
     */
    private void updateStyleButtons(SbRichEditText sbet) {
        sbet.setToggleButtons(styleToolbarContainer);
        sbet.updateToggleButtons();
    }
   
    /* on front/back update content in chunk */
    public void persist(boolean clearComposingText) {
    	// note side a is 0 side b is 1
    	if (this.cardFrontEditText.getText() != null) {
    		((CardChunk) this.cardDisplay.getChunks().get(CARD_FRONT)).setText(getEnteredFront(clearComposingText).trim());
    	}

    	// Both sides write back by fixed index, so the chunk list must hold at least two CardChunk
    	// entries, as reInit creates for a card without chunks. Stored text is the field's HTML
    	// with surrounding whitespace trimmed.
    	if (this.cardBackEditText.getText() != null) {
    		((CardChunk) this.cardDisplay.getChunks().get(CARD_BACK)).setText(getEnteredBack(clearComposingText).trim());
    	}

    }

   /**
    * getter for text user entered into edit text boxes...
    */
   public String getEnteredFront(boolean clearComposingText) {
      // clearComposingText removes the keyboard's composing spans before the text is converted to
      // HTML.
      if (clearComposingText) this.cardFrontEditText.clearComposingText();
      return this.cardFrontEditText.getTextHtml();
   }

   public String getEnteredBack(boolean clearComposingText) {
      if (clearComposingText) this.cardBackEditText.clearComposingText();
      return this.cardBackEditText.getTextHtml();
   }

   /**
    * Returns true iff neither edit text contains text and the card display is empty.
    */
   public boolean isEmpty() {
      // Filled fields decide first and the card data is consulted only when both are empty. For
      // example, an empty front with back text yields false, and two empty fields return
      // cardDisplay.isEmpty().
      boolean ret = false;
      
      if (!TextUtils.isEmpty(cardFrontEditText.getStringText())) {
         ret = false;
      }
      else if (!TextUtils.isEmpty(cardBackEditText.getStringText())) {
         ret = false;
      }
      else {
         ret = cardDisplay.isEmpty();
      }
      return ret;
   }

   /**
    * Removes media from a given card display instance.
    * 
    * @param cardIndex
    *           The index of the card to remove media from.
    */
   public void removeMedia(int cardIndex) {
      // A null card or an index beyond the chunk list is ignored. Otherwise the chunk reverts to
      // TEXT with no URL while keeping its text.
      if (cardDisplay != null && cardDisplay.getChunks().size() > cardIndex) {
         CardChunk cardChunk = (CardChunk) cardDisplay.getChunks().get(cardIndex);
         cardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
         cardChunk.setUrl(null);
         // The rerun of reInit hides that side's media container and shows its add-media buttons
         // again. It also reloads both fields from the chunks, so call persist first if unsaved
         // edits must be kept.
         reInit();
      }
   }

  

   /**
    * getter method
    */
   public CardUserDisplay getCardDisplay() {
      return this.cardDisplay;
   }

   /**
    * Helper method to hide the message_new_card button with or without
    * animation.
    */
   public void hideNewCardMessage(boolean animated) {
      // In the animated path, the message stays visible until the hide_card animation ends and
      // only then becomes GONE.
      if (animated) {
         final Animation hideCardAnimation = AnimationUtils
               .loadAnimation(getContext(), R.anim.hide_card);
         hideCardAnimation.reset();
         hideCardAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               messageNewCard.setVisibility(View.GONE);

            }
         });
         messageNewCard.startAnimation(hideCardAnimation);
      } else {
         messageNewCard.setVisibility(View.GONE);
      }
   }

   /**
    * Helper method to show the message_new_card button if the card is empty.
    */
   public void showNewCardMessage() {
      // This condition is the exact negation of the one reInit uses to hide the message, so the
      // message shows only for an empty card that is not valid.
      if (isEmpty() && !CardCreateAdapter.isValidCard(cardDisplay)) {
         messageNewCard.setVisibility(View.VISIBLE);
         // Alpha is restored to full because setNewCardMessageAlpha may have faded the message
         // earlier.
         setNewCardMessageAlpha(1.0F);
      }
   }

   public void setNewCardMessageAlpha(float alpha) {
      // View.setAlpha exists only from API 11, so on older versions this call changes nothing.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         messageNewCard.setAlpha(alpha);
      }
   }

   public void setNewCardMessageAlpha(double alpha) {
      // The double overload narrows the value to float and delegates.
      this.setNewCardMessageAlpha((float) alpha);
   }

   /**
    * Offers a gallery or camera choice for the side whose add-image button was tapped. It stores
    * the capture URI in that side's chunk and starts the picker through Callbacks with a
    * side-specific request code.
    */
   private class GetImageButtonClickListener implements View.OnClickListener {

      @Override
      public void onClick(final View view) {
         // Item order matters: index 0 is treated as the gallery and any other index as the
         // camera.
         CharSequence[] items = { 
                 mContext.getString(R.string.gallery), 
                 mContext.getString(R.string.take_photo) };

         AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
         builder.setTitle(getContext().getString(R.string.pick_image));
         builder.setCancelable(true);
         builder.setItems(items, new DialogInterface.OnClickListener() {

            // A new dialog listener is created on each button tap, so this flag starts false every
            // time and is set true only on the front path. The back path therefore takes the odd
            // request codes.
            private boolean isCardFront = false;

            @Override
            public void onClick(DialogInterface dialog, int item) {
               CardChunk cardChunk = null;
               // The side is chosen by view identity. A view matching neither button, or a list
               // too short for the index, leaves cardChunk null and the tap does nothing.
               if (view == frontGetImageButton) {
                  if (cardDisplay.getChunks().size() > CARD_FRONT) {
                     getTracker().trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_CHOOSE_IMAGE_FRONT);
                     cardChunk = (CardChunk) cardDisplay.getChunks().get(CARD_FRONT);
                     isCardFront = true;
                  }
               } else {
                  if (view == backGetImageButton) {
                     if (cardDisplay.getChunks().size() > CARD_BACK) {
                        getTracker().trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_CHOOSE_IMAGE_BACK);
                        cardChunk = (CardChunk) cardDisplay.getChunks().get(CARD_BACK);
                     }
                  }
               }
               
               if (cardChunk != null) {
                   // The gallery path stores the capture URI in the chunk before launching with
                   // request code 18 for the front or 19 for the back. A failure to get the URI is
                   // only logged, and the launch is still attempted.
                   if (item == 0) { //gallery
                       try {
                           cardChunk.setUrl(imageHandler.getImageCaptureUri().toString());
                        } catch (Exception e) {
                           Log.e("CardEditAdapterView", "failed getting image", e);
                        }
                       
                       try {
                           if (isCardFront) {
                               mCallbacks.startActivityForResult(imageHandler
                                       .prepareGalleryImageIntent(), 18);
                           } else {
                               mCallbacks.startActivityForResult(imageHandler
                                       .prepareGalleryImageIntent(), 19);
                           }
                           
                       } catch (Exception ex) {
                           Log.e(TAG, "Can't create...", ex);
                       }
                   } else if (PreferenceUtils.getSharedPrefValue(mContext,
                           "CAMERA_PREF", false)) {
                       try {
                           imageHandler.clearImageUrl();
                           cardChunk.setUrl(imageHandler.getImageCaptureUri().toString());
                       } catch (Exception e) {
                           Log.e("CardEditAdapterView", "failed getting image", e);
                       }
                       
                       try {
                           if (isCardFront) {
                               mCallbacks.startActivityForResult(imageHandler
                                       .prepareCameraImageIntent(), 20);
                           } else {
                               mCallbacks.startActivityForResult(imageHandler
                                       .prepareCameraImageIntent(), 21);
                           }
                       } catch (Exception ex) {
                           Log.e(TAG, "Can't create...", ex);
                       }
                       
                   } else {
                       //request permissions.
                       EventBus.getDefault().post(new MediaPermissionsEvent());
                   }
               }
            }
         });
         AlertDialog alert = builder.create();
         alert.show();

      }

   }

   /**
    * Shows a limit warning label when its field is full and reports every edit to the host. The
    * front instance also streams text to onTermTextChanged.
    */
   private class CounterTextWatcher implements TextWatcher {

      private int maxLength;

      private EditText inputField;
      private TextView label;

      public CounterTextWatcher(int maxLength, EditText inputField,
            TextView label) {
         this.maxLength = maxLength;
         this.inputField = inputField;
         this.label = label;
      }

      @Override
      public void afterTextChanged(Editable s) {
         // The label shows only when the length equals the cap. For example, with maxLength 125, a
         // length of 125 gives 0 and shows the label, while 124 gives 1 and hides it.
         if (maxLength - inputField.getText().length() == 0) {
            label.setVisibility(View.VISIBLE);
         } else {
            label.setVisibility(View.GONE);
         }

         // notify the host that the card was edited
         if (cardEditListener != null) {
            // cardEditListener is null while reInit fills the fields, so edits caused by reInit
            // itself are not reported.
            cardEditListener.onCardEdited();
         }

      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count,
            int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before,
            int count) {
         
         // Only the watcher bound to the front field forwards text, matched by view id, so back
         // edits never reach onTermTextChanged.
         if (this.inputField.getId() == cardFrontEditText.getId()) {
            mCallbacks.onTermTextChanged(text);
         }
      }

   }

   /**
    * Opens the audio recorder for the tapped side when recording is allowed, and otherwise asks
    * for permissions.
    */
   private class GetAudioButtonClickListener implements View.OnClickListener {

      @Override
      public void onClick(final View view) {

         // Recording proceeds only when AUDIO_RECORD_PREF is true. Otherwise a
         // MediaPermissionsEvent is posted and nothing else happens.
         if (PreferenceUtils.getSharedPrefValue(mContext,
                 "AUDIO_RECORD_PREF", false)) {
             // Any view other than the front button is treated as the back side.
             boolean isCardFront = view == frontGetAudioButton;

             if (isCardFront) {
                 getTracker().trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_ADD_AUDIO_FRONT);
                 mCallbacks.showAudioRecordInterface(CardSide.CARD_SIDE_FRONT);
             } else {
                 getTracker().trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_ADD_AUDIO_BACK);
                 mCallbacks.showAudioRecordInterface(CardSide.CARD_SIDE_BACK); 
             }

         } else {
             //request permissions.
             EventBus.getDefault().post(new MediaPermissionsEvent());
         }

      }

   }

}
