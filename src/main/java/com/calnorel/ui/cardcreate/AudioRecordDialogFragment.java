/*
 * Records one audio clip from the microphone into a file in a given directory, lets the user stop
 * it, play it back, and then save or cancel, and reports the outcome by posting events on the
 * default EventBus. A small state enum drives which buttons are enabled, and startRecording, stop
 * and startPlaying each change that state and then call updateButtons. The fragment is retained
 * across configuration changes, so the recorder, player, state and output file survive a rotation
 * while the dialog and its views are rebuilt. Each of the five buttons also posts an analytics
 * event when clicked.
 */
package com.calnorel.ui.cardcreate;

import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calnorel.R;
import com.calnorel.events.AnalyticsEvent;
import com.calnorel.events.AudioRecordCancelEvent;
import com.calnorel.events.AudioRecordErrorEvent;
import com.calnorel.events.AudioRecordSaveEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.util.Log;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class AudioRecordDialogFragment extends DialogFragment {

  private static final String TAG = AudioRecordDialogFragment.class.getSimpleName();

  private static final String ARG_OUTPUT_DIRECTORY = "ARG_OUTPUT_DIRECTORY";
  private static final String ARG_CARD_SIDE = "ARG_CARD_SIDE";

  private File mOutputDirectory;
  private CardSide mCardSide;
  /**
   * Starts UNINITIALIZED, so only Record is enabled until a clip exists.
   */
  private AudioState mAudioState = AudioState.UNINITIALIZED;
  private Button mButtonCancel, mButtonSave, mButtonRecord, mButtonStop, mButtonPlay;
  private MediaRecorder mRecorder;
  private MediaPlayer mPlayer;
  /**
   * Set by startRecording; each Record press points it at a fresh file, and Save and Play both use
   * whatever it holds last.
   */
  private File mOutputFile;

  private enum AudioState {
    UNINITIALIZED,
    RECORDING,
    STOPPED,
    PLAYING
  }

  /**
   * Arguments are stored as an absolute path string and a Serializable so the framework can
   * restore them when it recreates the fragment; null input throws IllegalArgumentException before
   * anything is built.
   */
  public static AudioRecordDialogFragment newInstance(File outputDirectory, CardSide cardSide) {
    assertValidArgs(outputDirectory, cardSide);

    final Bundle args = new Bundle();
    args.putString(ARG_OUTPUT_DIRECTORY, outputDirectory.getAbsolutePath());
    args.putSerializable(ARG_CARD_SIDE, cardSide);

    final AudioRecordDialogFragment frag = new AudioRecordDialogFragment();
    frag.setArguments(args);
    return frag;
  }

  private static void assertValidArgs(File outputDirectory, CardSide cardSide) {
    if (outputDirectory == null) {
      throw new IllegalArgumentException("outputDirectory cannot be null");
    }
    if (cardSide == null) {
      throw new IllegalArgumentException("cardSide cannot be null");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, and with it mRecorder, mPlayer and mAudioState, alive across activity
    // recreation; onDestroyView depends on this.
    setRetainInstance(true);

    // Requires creation through newInstance, otherwise getArguments() returns null here.
    mOutputDirectory = new File(getArguments().getString(ARG_OUTPUT_DIRECTORY));
    mCardSide = (CardSide) getArguments().getSerializable(ARG_CARD_SIDE);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Inflated with no parent because the view is handed to a plain Dialog through setContentView
    // below.
    View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_audio_record, null);

    // mark listener listen the cancel button click
    mButtonCancel = (Button) v.findViewById(R.id.button_cancel);
    mButtonCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.AUDIO_CANCEL);
        // Any recorder or player is released before dismissing, and listeners receive only the
        // card side, with no file.
        stop();
        dismiss();
        EventBus.getDefault().post(new AudioRecordCancelEvent(mCardSide));
      }
    });

    mButtonSave = (Button) v.findViewById(R.id.button_save);
    mButtonSave.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Save is enabled while RECORDING or STOPPED, so this only has to end an active recording
        // before the file Uri is posted.
        if (mRecorder != null) {
          stop();
        }
        trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.AUDIO_SAVE);
        dismiss();
        EventBus.getDefault().post(new AudioRecordSaveEvent(mCardSide, Uri.fromFile(mOutputFile)));
      }
    });

    mButtonRecord = (Button) v.findViewById(R.id.button_record);
    mButtonStop = (Button) v.findViewById(R.id.button_stop);
    mButtonPlay = (Button) v.findViewById(R.id.button_play);

    mButtonRecord.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.AUDIO_RECORD);
        startRecording();
      }
    });
    mButtonStop.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.AUDIO_STOP);
        stop();
      }
    });
    mButtonPlay.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.AUDIO_PLAY);
        startPlaying();
      }
    });

    // Sets the initial enabled states; after a rotation the retained mAudioState restores the
    // matching buttons on the new view.
    updateButtons();

    // Setup container to dismiss when clicked outside of important things
    View container = v.findViewById(R.id.dialog_container);
    // Dismisses directly, without calling stop or posting a cancel event.
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    final Dialog dialog = new Dialog(getActivity(), R.style.AcceptProModal_Dialog);
    // Outside touches are handled by the container listener above instead.
    dialog.setCanceledOnTouchOutside(false);
    // The fragment listens for the dialog's dismissal, so dismissing the dialog also dismisses the
    // fragment.
    dialog.setOnDismissListener(this);
    dialog.setContentView(v);
    return dialog;
  }

  private void trackEvent(EventCategory category, EventAction action) {
    EventBus.getDefault().post(new AnalyticsEvent(category, action));
  }

  /**
   * For example, STOPPED enables Record, Play and Save and disables Stop, while PLAYING leaves
   * only Stop enabled.
   */
  private void updateButtons() {
    switch(mAudioState) {
      case RECORDING: {
        mButtonStop.setEnabled(true);
        mButtonRecord.setEnabled(false);
        mButtonPlay.setEnabled(false);
        mButtonSave.setEnabled(true);
        break;
      }
      case PLAYING: {
        mButtonStop.setEnabled(true);
        mButtonRecord.setEnabled(false);
        mButtonPlay.setEnabled(false);
        mButtonSave.setEnabled(false);
        break;
      }
      case STOPPED: {
        mButtonStop.setEnabled(false);
        mButtonRecord.setEnabled(true);
        mButtonPlay.setEnabled(true);
        mButtonSave.setEnabled(true);
        break;
      }
      case UNINITIALIZED: {
        mButtonStop.setEnabled(false);
        mButtonRecord.setEnabled(true);
        mButtonPlay.setEnabled(false);
        mButtonSave.setEnabled(false);
      }
    }
    // Icons must be applied after the setEnabled calls, because enableButton reads isEnabled to
    // pick the drawable.
    enableButton(mButtonStop, R.drawable.ic_audio_stop, R.drawable.ic_audio_stop_disabled);
    enableButton(mButtonPlay, R.drawable.ic_audio_play, R.drawable.ic_audio_play_disabled);
    enableButton(mButtonRecord, R.drawable.ic_audio_record, R.drawable.ic_audio_record_disabled);
  }

  /**
   * Places the chosen drawable in the top slot of the button's compound drawables and clears the
   * other three.
   */
  private void enableButton(Button button, int id, int disableID) {
    button.setCompoundDrawablesWithIntrinsicBounds(0, button.isEnabled() ? id : disableID, 0, 0);
  }

  @Override
  public void onDestroyView() {
    // A rotation keeps the retained recorder recording; any other teardown stops it.
    if (mRecorder != null && !getActivity().isChangingConfigurations()) {
      // stop recording and free up resources
      mRecorder.stop();
      mRecorder.reset();
      mRecorder.release();
      mRecorder = null;
    }
    // Keep the retained dialog from being dismissed when its view is destroyed
    if (getDialog() != null && getRetainInstance()) {
      getDialog().setDismissMessage(null);
    }
    super.onDestroyView();
  }

  /**
   * MediaRecorder needs this order: audio source, output format, encoder, output file, prepare,
   * then start; calling these out of order throws IllegalStateException.
   */
  private void startRecording() {
    mRecorder = new MediaRecorder();

    // Listen for recording errors
    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    // Both listeners only log and toast the raw what and extra codes; neither changes mAudioState
    // or releases the recorder.
    mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
      @Override
      public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.d(TAG, "onInfo(" + mr + ", " + what + ", " + extra + ")");
        Toast.makeText(getActivity(),
                       getActivity().getString(R.string.record_audio_info) + " " + what + ", " + extra,
                       Toast.LENGTH_SHORT).show();
      }
    });
    mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
      @Override
      public void onError(MediaRecorder mr, int what, int extra) {
        Log.d(TAG, "onError(" + mr + ", " + what + ", " + extra + ")");
        Toast.makeText(getActivity(),
                       getActivity().getString(R.string.error_record) + " " + what + ", " + extra,
                       Toast.LENGTH_SHORT).show();
      }
    });

    final String prefix = mCardSide.getShortName();
    final String suffix;

    // API 10 and later record AAC in MPEG-4 at 44100 Hz and 160 * 1024 = 163840 bits per second;
    // older devices fall back to AMR narrowband in 3GPP with default settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
      suffix = "recording.m4a";
      mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      mRecorder.setAudioSamplingRate(44100);
      mRecorder.setAudioEncodingBitRate(160 * 1024);
    } else {
      suffix = "recording.3gp";
      mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    try {
      // createTempFile inserts random digits between prefix and suffix, giving a name of the form
      // prefix, digits, then "recording.m4a".
      mOutputFile = File.createTempFile(prefix, suffix, mOutputDirectory);
    } catch (IOException e) {
      Log.e(TAG, "startRecording: Failed to create temp file; will fall back to randomly-generated name", e);
      // nextInt can be negative, so the fallback name may contain a minus sign between prefix and
      // suffix.
      mOutputFile = new File(mOutputDirectory, prefix + new Random().nextInt() + suffix);
    }

    try {
      mRecorder.setOutputFile(new FileOutputStream(mOutputFile).getFD());
      mRecorder.prepare();
      mRecorder.start();
      // State and buttons change only after start succeeds, so a failure leaves them as they were.
      mAudioState = AudioState.RECORDING;
      Log.d(TAG, "startRecording: Recording to " + mOutputFile);
      updateButtons();
    } catch (Throwable t) {
      Log.e(TAG, "Audio recording failed", t);
      dismiss();
      EventBus.getDefault().post(new AudioRecordErrorEvent(mCardSide, t));
      mRecorder.release();
      mRecorder = null;
    }
  }

  /**
   * The recorder and player checks are independent, and the state always ends as STOPPED, even
   * when nothing was active, as when Cancel is pressed before any recording.
   */
  private void stop() {
    if (mRecorder != null) {
      // stop recording and free up resources
      mRecorder.stop();
      mRecorder.reset();
      mRecorder.release();
      mRecorder = null;
    }
    if (mPlayer != null) {
      // stop playing and free up the resource
      mPlayer.stop();
      mPlayer.reset();
      mPlayer.release();
      mPlayer = null;
    }

    mAudioState = AudioState.STOPPED;
    updateButtons();
  }

  private void startPlaying() {
    mPlayer = new MediaPlayer();
    // Runs stop at the end of the clip, which releases the player and returns the buttons to the
    // STOPPED layout.
    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        stop();
      }
    });

    // Only logs the directory contents for debugging; playback does not depend on it.
    for (File f : mOutputDirectory.listFiles()) {
      Log.d(TAG, "startPlaying: Found file " + f);
    }

    FileInputStream fis = null;
    try {
      Log.d(TAG, "startPlaying: Playing file " + mOutputFile);
      // The player is given this stream's file descriptor; MediaPlayer allows the caller to close
      // a descriptor once setDataSource returns, which the finally block does.
      fis = new FileInputStream(mOutputFile);
      mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mPlayer.setDataSource(fis.getFD());
      // prepareAsync returns at once, so PLAYING is only set here once preparation finishes, and
      // the STOPPED buttons stay enabled until then.
      mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          mPlayer.start();
          mAudioState = AudioState.PLAYING;
          updateButtons();
        }
      });
      mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          Log.e(TAG, "MediaPlayer.OnErrorListener.onError(" + mp + ", " + what + ", " + extra + ")");
          Toast.makeText(getActivity(),
                         getActivity().getString(R.string.error_playback_audio) + " " + what + ", " +
                         extra,
                         Toast.LENGTH_SHORT).show();
          // Returning false tells MediaPlayer the error was not handled, so it then calls the
          // completion listener, which runs stop.
          return false;
        }
      });
      mPlayer.prepareAsync();
    } catch (IOException e) {
      Log.e(TAG, "Playback failed", e);
      Toast.makeText(getActivity(),
                     getActivity().getString(R.string.error_playback_audio) + " " + e.getMessage(),
                     Toast.LENGTH_SHORT).show();
      // On failure mAudioState is left unchanged, so the buttons keep the STOPPED layout.
      mPlayer = null;
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          Log.e(TAG, "Failed to close playback input stream", e);
        }
      }
    }
  }
}
