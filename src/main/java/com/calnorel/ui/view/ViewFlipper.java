package com.calnorel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The platform ViewFlipper, which can also be told which child to show by the child view itself.
 */
public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context) {
        super(context);
    }

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the child that is, or contains, the given view; a view outside this flipper is
     * ignored.
     */
    public void setDisplayedChild(View view) {
        View child = view;
        while (child != null && child.getParent() != this) {
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        }
        if (child != null) {
            setDisplayedChild(indexOfChild(child));
        }
    }
}
