package com.calnorel.ui.mainactivity;

/**
 * A fragment shown by SbMainActivity that asks the user before it is closed with back.
 */
public interface FragmentDismissInterceptor {

    /** Asks the user; onConfirm closes the fragment. */
    void showConfirmCloseDialog(Runnable onConfirm);
}
