/*
 * Shows an alert dialog whose title, message, three button labels, link and tracking codes all
 * come from arguments read once in onCreate. The negative button only records a tracking event,
 * the neutral button (if labelled) opens a link in another activity, and the positive button (if
 * labelled) calls back into the target fragment. The callback is chosen by comparing the positive
 * label with localized strings, so the caller must pass one of those exact strings for the
 * positive button to do anything. Tracking codes are EventAction ordinals, and a negative code
 * skips tracking.
 */
package com.calnorel.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.util.StringUtils;

/**
 * Dialog to display Power Creator related messages and invoke callback methods to
 * implement next step upon button click.
 */
public class CreatorDialogFragment extends SbDialogFragment {
  private static final String TAG = CreatorDialogFragment.class.getSimpleName();

  protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

  // Dialog contents
  private String title = "";
  private String message = "";
  private String posBtnStr = "";
  private String neutBtnStr = "";
  private String negBtnStr = "";
  /**
   * Link opened by the neutral button; when null or empty, that button only closes the dialog.
   */
  private String neutUrl = "";

  // Dialog positional identifier for callback method
  private int position = -1;
  /**
   * Read with a -1 default; a negative value makes the neutral button track its event without a
   * user label.
   */
  private int userIdInt;

  // Argument keys for button labels and event tracking actions
  public static final String BTN_POS_ACTION = "BTN_POS_ACTION";
  public static final String BTN_POS = "BTN_POS";
  public static final String BTN_NEUT_ACTION = "BTN_NEUT_ACTION";
  public static final String BTN_NEUT = "BTN_NEUT";
  public static final String BTN_NEG_ACTION = "BTN_NEG_ACTION";
  public static final String BTN_NEG = "BTN_NEG";

  // Event Tracking positional identifiers
  private int posEnumInt;
  private int neutEnumInt;
  private int negEnumInt;

  /**
   * Implemented by the target fragment; onKeepCreating receives the card position taken from the
   * arguments.
   */
  public interface CreatorDialogCallback {
    void onKeepCreating(int position);
    void onShareDoc();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained fragment is not created again on configuration changes, so the fields parsed
    // below survive rotation.
    setRetainInstance(true);

    Bundle bundle = getArguments();
    if (bundle != null) {
      title = bundle.getString("TITLE");
      message = bundle.getString("MESSAGE");
      posBtnStr = bundle.getString(BTN_POS);
      neutBtnStr = bundle.getString(BTN_NEUT);
      negBtnStr = bundle.getString(BTN_NEG);
      neutUrl = bundle.getString("URL");
      // Bundle.getInt returns 0 for a missing key, so the -1 field default survives only when
      // there are no arguments at all.
      position = bundle.getInt("CARD_POSITION");
      userIdInt = bundle.getInt("USER_ID", -1);
      posEnumInt = bundle.getInt(BTN_POS_ACTION, -1);
      neutEnumInt = bundle.getInt(BTN_NEUT_ACTION, -1);
      negEnumInt = bundle.getInt(BTN_NEG_ACTION, -1);
    } else {
      // Without arguments the neutral and positive buttons are skipped because their labels stay
      // empty, leaving this fallback message and the negative button.
      message = getString(R.string.error_connect_sb);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (!StringUtils.isNullOrEmpty(title)) {
      builder.setTitle(title);
    }
    if (!StringUtils.isNullOrEmpty(message)) {
      builder.setMessage(message);
    }
    // The negative button is added unconditionally with whatever label was passed; AlertDialog
    // closes the dialog after any button listener runs.
    builder.setNegativeButton(negBtnStr, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if(negEnumInt >= 0) {
          // Track Event
          activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
              EventAction.values()[negEnumInt]);
        }
      }
    });
    // These buttons aren't always present
    if (!StringUtils.isNullOrEmpty(neutBtnStr)) {
      builder.setNeutralButton(neutBtnStr, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          if (!StringUtils.isNullOrEmpty(neutUrl)) {
            if(neutEnumInt >= 0) {
              // Track Event
              if (userIdInt >= 0) {
                activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
                    EventAction.values()[neutEnumInt], Integer.toString(userIdInt));
              } else {
                activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
                    EventAction.values()[neutEnumInt]);
              }
            }
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(neutUrl));
            startActivity(i);
          }
        }
      });
    }
    if (!StringUtils.isNullOrEmpty(posBtnStr)) {
      builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Fragment targetFragment = getTargetFragment();
          if (targetFragment instanceof CreatorDialogCallback) {
            // Both labels lead to the same keep-creating callback; a label matching neither these
            // nor the share string makes the click do nothing.
            if (posBtnStr.equals(getString(R.string.keep_creating)) ||
                posBtnStr.equals(getString(R.string.want_more_pro))) {
              if(posEnumInt >= 0) {
                // Track Event
                activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
                    EventAction.values()[posEnumInt]);
              }
              ((CreatorDialogCallback) targetFragment).onKeepCreating(position);
            } else if (posBtnStr.equals(getString(R.string.share))) {
              if(posEnumInt >= 0) {
                // Track Event
                activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM,
                    EventAction.values()[posEnumInt]);
              }
              ((CreatorDialogCallback) targetFragment).onShareDoc();
            }
          }
        }
      });
    }
    return builder.create();
  }
}
