package com.calnorel.ui.dialog;

/**
 * Target of a dialog that changed content; a true result asks the target to reload.
 */
public interface RefreshDialogCallback {

    void onRefreshResult(boolean refresh);
}
