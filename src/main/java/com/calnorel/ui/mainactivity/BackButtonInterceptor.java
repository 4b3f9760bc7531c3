package com.calnorel.ui.mainactivity;

/**
 * A fragment shown by SbMainActivity that may consume the back button.
 */
public interface BackButtonInterceptor {

    /** Returns true when the fragment handled the back press. */
    boolean onBackButtonPressed();

    /** Whether a back press while offline leads back to the recents list. */
    default boolean returnToRecentsWhileOffline() {
        return false;
    }
}
