/*
 * Loads custom typefaces from the app's assets and applies them to TextViews, keeping each loaded
 * Typeface in a static cache keyed by the string resource id that names the font file. Every
 * setter goes through getTypeface, so a font file is read once and later calls reuse the cached
 * object. The Activity overload and the view-by-id overload only locate the view before setting
 * the font, while applyFont walks a whole ViewGroup tree.
 */
package com.calnorel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    private static final SparseArray<Typeface> sCache = new SparseArray<Typeface>();

    public static Typeface getTypeface(Context context, int fontStringId) {
        Typeface tf = null;
        // indexOfKey separates a cached entry from a missing one. A null context with an uncached
        // id returns null and caches nothing, so a later call with a context still loads the font.
        if (sCache.indexOfKey(fontStringId) >= 0) {
            tf = sCache.get(fontStringId);
        } else if (context != null) {
            // The string resource holds a file name under assets/fonts; for example, a value of
            // Roboto.ttf loads fonts/Roboto.ttf.
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(fontStringId));
            sCache.put(fontStringId, tf);
        }
        return tf;
    }

    public static void setTypeface(View parentView, int textViewId, int fontStringId) {
        if (parentView != null) {
            View v = parentView.findViewById(textViewId);
            if (v != null && v instanceof TextView){
                TextView tv = (TextView) v;
                Typeface tf = getTypeface(parentView.getContext(), fontStringId);
                if (tf != null) {
                    tv.setTypeface(tf);
                }
            }
        }
    }

    public static void setTypeface(Activity activity, int textViewId, int fontStringId) {
        if (activity != null) {
            setTypeface(activity.findViewById(textViewId), fontStringId);
        }
    }

    public static void setTypeface(View view, int fontStringId) {
        if (view != null && view instanceof TextView){
            TextView tv = (TextView) view;
            Typeface tf = getTypeface(view.getContext(), fontStringId);
            if (tf != null) {
                tv.setTypeface(tf);
            }
        }
    }

    /**
	 * Sets the font on all TextViews in the ViewGroup. Searches recursively for
	 * all inner ViewGroups as well.
	 */
	public static void applyFont(ViewGroup vg, int fontStringId) {
		if (vg != null) {
			Typeface tf = getTypeface(vg.getContext(), fontStringId);
			for (int i = vg.getChildCount() - 1; i >= 0; i--) {
				View child = vg.getChildAt(i);
				// Button and EditText subclass TextView, so they get the font too. Nested groups
				// are handled by recursion, which finds the font in the cache.
				if (child instanceof TextView) {
					TextView tv = (TextView) child;
					tv.setTypeface(tf);
				} else if (child instanceof ViewGroup) {
					applyFont((ViewGroup) child, fontStringId);
				}
			}
		}
	}

}
