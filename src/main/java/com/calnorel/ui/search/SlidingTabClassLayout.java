package com.calnorel.ui.search;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab row of the class and textbook screens; it behaves as SlidingTabLayout and is kept as
 * its own type so those layouts can be styled apart from search.
 */
public class SlidingTabClassLayout extends SlidingTabLayout {

    public SlidingTabClassLayout(Context context) {
        super(context);
    }

    public SlidingTabClassLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingTabClassLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
