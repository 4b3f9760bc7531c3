package com.calnorel.ui.widget.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A SwipeRefreshLayout whose content can be swapped with removeAllViews and addView, as the
 * empty-list views are. The stock layout keeps the first content child it saw and loses its
 * progress spinner to removeAllViews; here every child goes into one inner frame, so the layout
 * only ever sees that frame. A pull starts a refresh only while nothing in the frame can scroll
 * up.
 */
public class SbSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Told when the user pulls to refresh.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    private FrameLayout content;

    public SbSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SbSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new FrameLayout(context);
        super.addView(content, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The spinner is added by the super constructor, before the frame exists.
        if (content == null) {
            super.addView(child, index, params);
        } else {
            content.addView(child, index, params);
        }
    }

    @Override
    public void removeAllViews() {
        content.removeAllViews();
    }

    @Override
    public boolean canChildScrollUp() {
        return canScrollUp(content);
    }

    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
