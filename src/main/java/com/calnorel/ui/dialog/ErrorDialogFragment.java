/*
 * Shows a single-button error alert whose title and message are normally produced by build, which
 * maps an exception type and an optional header onto localized texts and stores them as arguments.
 * Those texts live in static fields that loadStrings fills from the application context in build
 * and again from the activity in onCreate, so build can run before any fragment is attached. An
 * optional click listener is kept only in a field, not in the arguments. show commits with state
 * loss allowed, so the dialog can be requested even after the activity has saved its state.
 */
package com.calnorel.ui.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.exception.SbJsonDeserializationException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.quiz.QuizGenerationException;

/**
 * Dialog fragment for general error messages
 */
public class ErrorDialogFragment extends SbDialogFragment {
  private static final String TAG = ErrorDialogFragment.class.getSimpleName();
  /**
   * Static and shared by all instances, filled in by loadStrings from build() and onCreate.
   */
  private static String errorTitle;
  private static String httpExcTitle;
  private static String sbEncounterError;
  private static String noWrongCards;
  private static String err_couldnt_quiz;
  private static String err_tryLater;
  private static String err_plsTryLater;
  private static String useLocalCacheStr;

  /**
   * Not saved in the arguments, so a recreated instance falls back to the no-op listener from
   * onCreateDialog; retaining the instance keeps it across configuration changes.
   */
  private DialogInterface.OnClickListener onClickListener = null;
  private String message;
  private String title;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      title = bundle.getString("TITLE");
      message = bundle.getString("MESSAGE");
    } else {
      title = getString(R.string.error_only);
      message = getString(R.string.error_only);
    }
    loadStrings(getActivity());
  }

  private static void loadStrings(Context context) {
    errorTitle = context.getString(R.string.error_only);
    httpExcTitle = context.getString(R.string.error_connect_sb);
    sbEncounterError = context.getString(R.string.error_sb_encountered);
    noWrongCards = context.getString(R.string.no_wrong_cards_found);
    // The leading space lets this text follow a header directly; with a null header the message
    // starts with that space.
    err_tryLater = " " + context.getString(R.string.error_try_later);
    err_couldnt_quiz = context.getString(R.string.error_couldnt_create_quiz);
    err_plsTryLater = context.getString(R.string.error_pls_try_later);
    useLocalCacheStr = context.getString(R.string.using_local_cache_res);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    setRetainInstance(true);
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (onClickListener == null) {
      onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Nothing to do
        }
      };
    }
    builder.setPositiveButton(R.string.ok, onClickListener);
    builder.setTitle(title);
    builder.setMessage(message);
    return builder.create();
  }

  @SuppressLint("CommitTransaction")
  @Override
  public void show(FragmentManager fm, String tag) {
    FragmentTransaction ft = fm.beginTransaction();
    ft.add(this, tag);
    // A plain commit throws once the activity has saved its state; allowing state loss avoids
    // that, but the dialog may then not be restored.
    ft.commitAllowingStateLoss();
  }

  @Override
  public int show(FragmentTransaction transaction, String tag) {
    // This method should not be used!
    return -1;
  }

  public void setOnClickListener(DialogInterface.OnClickListener clickListener) {
    this.onClickListener = clickListener;
  }

  public static ErrorDialogFragment build(Exception exception, String messageHeader,
      DialogInterface.OnClickListener onClickListener) {
    ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
    loadStrings(SbApplication.getAppContext());

    String message;
    String title;
    String firstHalf;

    // The first matching branch wins, so when an exception satisfies several of these type tests,
    // the earlier branch decides the title and message.
    firstHalf = (messageHeader == null) ? "" : messageHeader;
    if (exception instanceof SbHttpUsingCacheException) {
      title = httpExcTitle;
      // For example, header "Sync failed" with exception message "timeout" yields "Sync failed
      // timeout" followed directly by the cache notice.
      message = firstHalf + " " + exception.getMessage() +
          useLocalCacheStr;

    } else if (exception instanceof SbHttpException) {
      title = httpExcTitle;
      message = firstHalf + " " +  exception.getMessage();

    } else if (exception instanceof SbJsonDeserializationException) {
      title = sbEncounterError;
      message = firstHalf + err_tryLater;
      
    } else if (exception instanceof SbOpenApiException) {
      title = sbEncounterError;
      message = firstHalf + " " + ((SbOpenApiException)exception).getErrorMessage().getText();
      
    } else if (exception instanceof QuizGenerationException) {
      title = sbEncounterError;
      // Here a non-empty header replaces the default text instead of prefixing it.
      message = firstHalf.equals("") ? err_couldnt_quiz : firstHalf;

    } else if (exception instanceof NoWrongsAvailableException) {
      title = sbEncounterError;
      // The header is ignored for this case.
      message = noWrongCards;
    } else if (exception instanceof SbException) {
      title = sbEncounterError;
      message = firstHalf + err_tryLater;
    } else {
      title = errorTitle;
      // For example, a null header with an unrelated exception gives the generic error title and
      // the please-try-later text alone, with no leading space.
      message = firstHalf + err_plsTryLater;
    }

    Bundle bundle = new Bundle();
    bundle.putString("MESSAGE", message);
    bundle.putString("TITLE", title);
    errorDialogFragment.setArguments(bundle);
    if (onClickListener != null) {
      errorDialogFragment.setOnClickListener(onClickListener);
    }
    return errorDialogFragment;
  }
}
