// Stand-in for HoloEverywhere (not served by any registry): its Dialog, a platform Dialog.
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context, int theme) {
        super(context, theme);
    }
}
