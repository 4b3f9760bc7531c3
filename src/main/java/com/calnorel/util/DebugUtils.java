/*
 * Logs how many levels a view sits in its parent chain, found by walking parent links upward. Also
 * holds a fixed email-address string constant.
 */
package com.calnorel.util;

import android.view.View;
import android.view.ViewParent;

public class DebugUtils {

    public static final String SB_DEVELOPER_EMAIL = "android_errors@app.example";

    public static void logViewDepth(View view) {
        ViewParent parent = null;
        int depth = 0;
        if (view != null) {
            // The view itself counts as one, and so does every ViewParent above it. A null view
            // logs 0 and a view with no parent logs 1.
            depth++;
            parent = view.getParent();
            while (parent != null) {
                depth++;
                parent = parent.getParent();
            }
        }
        Log.d("logViewDepth", "View depth is: " + depth );
    }

}
