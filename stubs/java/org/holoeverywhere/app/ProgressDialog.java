// Stand-in for HoloEverywhere (not served by any registry): its ProgressDialog, a platform
// ProgressDialog.
package org.holoeverywhere.app;

import android.content.Context;

@SuppressWarnings("deprecation")
public class ProgressDialog extends android.app.ProgressDialog {

    /**
     * The constructor is private here, so show is the only way to get one; HoloEverywhere's
     * ProgressDialog, like the platform's, can also be built with new.
     */
    private ProgressDialog(Context context) {
        super(context);
    }

    public static ProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
