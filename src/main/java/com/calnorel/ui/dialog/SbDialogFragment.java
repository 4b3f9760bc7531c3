package com.calnorel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.util.Log;

import java.util.Locale;
import java.util.Map;

/**
 * Base dialog holding the application context, optional button handlers that keep the dialog open,
 * and analytics event helpers.
 */
public class SbDialogFragment extends DialogFragment {
    private static final String TAG = SbDialogFragment.class.getSimpleName();

    /**
     * Application context, usable by background tasks without depending on
     * the fragment itself.
     */
    protected Context mAppContext;
    /** View.OnClickListeners for the non-automatically dismissed buttons. */
    private View.OnClickListener nonAutomaticDismissButtonClickHandlerPositive;
    private View.OnClickListener nonAutomaticDismissButtonClickHandlerNegative;
    private View.OnClickListener nonAutomaticDismissButtonClickHandlerNeutral;

    /** Google Analytics tracker, created on first use. */
    private Tracker tracker;

    public SbDialogFragment() {
        // Taken in the constructor so background tasks can show toasts after the fragment is
        // detached, when getActivity() is null.
        mAppContext = SbApplication.getAppContext();
    }

    @Override
    public void onDestroyView() {
        // Keeps a retained dialog from being dismissed when its view is
        // destroyed.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        // Must follow the line above: super dismisses the dialog, which would otherwise deliver
        // onDismiss and remove the retained fragment.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume: " + this.getClass().getSimpleName());
        super.onResume();

        // Overriding the click handler, so we can dismiss the dialog after
        // something specific has been done.
        Dialog dialog1 = getDialog();
        // The dialogs that register these handlers are android.app.AlertDialogs.
        if (dialog1 instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) dialog1;
            // Buttons exist only once the dialog is shown, which has happened by onResume;
            // replacing the button's own listener bypasses the automatic dismiss.
            if (nonAutomaticDismissButtonClickHandlerNegative != null) {
                Button button =
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // getButton returns null for a button the builder never set, so a handler may only
                // be registered for buttons the dialog has.
                button.setOnClickListener(nonAutomaticDismissButtonClickHandlerNegative);
            }
            if (nonAutomaticDismissButtonClickHandlerNeutral != null) {
                Button button =
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                button.setOnClickListener(nonAutomaticDismissButtonClickHandlerNeutral);
            }
            if (nonAutomaticDismissButtonClickHandlerPositive != null) {
                Button button =
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(nonAutomaticDismissButtonClickHandlerPositive);
            }
        }
    }

    /**
     * Send a GA event for the given category/action with no label or value
     *
     * @param category
     *            - The category for the event
     * @param action
     *            - The action performed
     */
    protected void trackEvent(final EventCategory category,
            final EventAction action) {
        // All shorter overloads fill in an empty label and a value of 0.
        trackEvent(category, action, "", 0L);
    }

    /**
     * Send a GA event for the given category/action/label with no value
     *
     * @param category
     *            - The category for the event
     * @param action
     *            - The action performed
     * @param label
     *            - The label which describes what happened in more detail
     */
    protected void trackEvent(final EventCategory category,
            final EventAction action, final String label) {
        trackEvent(category, action, label, 0L);
    }

    /**
     * Send a GA event for the given category/action/value with no label
     *
     * @param category
     *            - The category for the event
     * @param action
     *            - The action performed
     * @param value
     *            - The value which may be a meaningful number associated with
     *            the event
     */
    protected void trackEvent(final EventCategory category,
            final EventAction action, final long value) {
        trackEvent(category, action, "", value);
    }

    /**
     * Send a GA event for the given category/action/label/value
     *
     * @param category
     *            - The category for the event
     * @param action
     *            - The action performed
     * @param label
     *            - The label which describes what happened in more detail
     * @param value
     *            - The value which may be a meaningful number associated with
     *            the event
     */
    protected void trackEvent(final EventCategory category,
            final EventAction action, final String label, final long value) {
        // Locale.ENGLISH keeps the lowercasing locale-independent, e.g. FLASHCARD_VIEW always
        // becomes "flashcard_view".
        Map<String, String> event = MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH),
                                                           action.name().toLowerCase(Locale.ENGLISH),
                                                           label,
                                                           value).build();

        // getTracker needs an attached activity on first use, so events can't be sent before
        // attach or after detach.
        getTracker().send(event);

        // Also send to FirebaseAnalytics
        ((SbApplication)SbApplication.getAppContext())
            .sendFirebaseAnalyticsEvent(category, action, label, value);
    }

    /**
     * Convenience method to get the application tracker, fetching it from
     * the application on first use.
     *
     * @return The application's default tracker.
     */
    private Tracker getTracker() {
        if (tracker == null) {
            // Cached after the first lookup; later calls don't touch the activity.
            tracker = ((SbApplication)
                       getActivity().getApplicationContext()).getGaTracker();
        }

        return tracker;
    }

    /**
     * Use this for buttons that should not dismiss the dialog when they are
     * clicked. If this is null, then the default settings are in effect.
     *
     * @param whichButton
     *            The button for which we're setting the callback
     * @param onClickListener
     *            The OnClickListener to call when the button is clicked
     */
    protected void setNonAutomaticDismissButtonClickHandler(
            final int whichButton, final View.OnClickListener onClickListener) {
        // Handlers are applied in onResume, so they must be set before the dialog resumes; unknown
        // button constants are ignored.
        switch (whichButton) {
        case DialogInterface.BUTTON_NEGATIVE:
            nonAutomaticDismissButtonClickHandlerNegative = onClickListener;
            break;
        case DialogInterface.BUTTON_POSITIVE:
            nonAutomaticDismissButtonClickHandlerPositive = onClickListener;
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            nonAutomaticDismissButtonClickHandlerNeutral = onClickListener;
            break;
        default:
            break;
        }
    }
}
