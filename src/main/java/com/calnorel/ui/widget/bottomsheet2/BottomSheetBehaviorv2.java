package com.calnorel.ui.widget.bottomsheet2;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A BottomSheetBehavior for sheets holding several scrolling lists. The stock behavior follows
 * only the first scrolling view it finds in the sheet, so dragging inside any other list moves
 * the whole sheet; with a BottomSheetBehaviorRecyclerManager attached, each touch makes the list
 * under the finger the one followed.
 */
public class BottomSheetBehaviorv2<V extends View> extends BottomSheetBehavior<V> {

    private BottomSheetBehaviorRecyclerManager recyclerManager;

    public BottomSheetBehaviorv2() {
    }

    public BottomSheetBehaviorv2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The BottomSheetBehaviorv2 set on a direct child of a CoordinatorLayout.
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehaviorv2<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehaviorv2)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehaviorv2");
        }
        return (BottomSheetBehaviorv2<V>) behavior;
    }

    void setRecyclerManager(BottomSheetBehaviorRecyclerManager recyclerManager) {
        this.recyclerManager = recyclerManager;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && recyclerManager != null
                && recyclerManager.selectTouchedList(event)) {
            // The stock behavior picks the scrolling view it follows while laying out the sheet,
            // so laying the sheet out again, in place, makes it pick the list just selected.
            onLayoutChild(parent, child, ViewCompat.getLayoutDirection(parent));
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    /**
     * Callback for sheet state changes and slides, usable under this class's name.
     */
    public abstract static class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    }
}
