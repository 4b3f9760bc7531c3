package com.calnorel.ui.widget.bottomsheet2;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets a bottom sheet with several RecyclerViews scroll whichever list is touched: on each touch
 * inside the sheet, nested scrolling stays on for the touched list only, and the sheet's
 * BottomSheetBehaviorv2 follows that list. Add the lists with addControl, then call create.
 */
public class BottomSheetBehaviorRecyclerManager {

    private final CoordinatorLayout parent;
    private final BottomSheetBehaviorv2<?> behavior;
    private final View bottomSheet;
    private final List<RecyclerView> lists = new ArrayList<RecyclerView>();
    private RecyclerView selectedList;

    public BottomSheetBehaviorRecyclerManager(CoordinatorLayout parent, BottomSheetBehaviorv2<?> behavior,
                                              View bottomSheet) {
        this.parent = parent;
        this.behavior = behavior;
        this.bottomSheet = bottomSheet;
    }

    public void addControl(RecyclerView recyclerView) {
        lists.add(recyclerView);
    }

    /**
     * Hands this manager to the behavior, which from then on asks it about every touch down.
     */
    public void create() {
        behavior.setRecyclerManager(this);
    }

    /**
     * For a touch down (in the CoordinatorLayout's coordinates) on a shown list other than the
     * selected one, makes that list the only one with nested scrolling. Returns true when the
     * selection changed.
     */
    boolean selectTouchedList(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (!parent.isPointInChildBounds(bottomSheet, x, y)) {
            return false;
        }
        for (RecyclerView list : lists) {
            if (list != selectedList && list.isShown() && parent.isPointInChildBounds(list, x, y)) {
                for (RecyclerView other : lists) {
                    other.setNestedScrollingEnabled(other == list);
                }
                selectedList = list;
                return true;
            }
        }
        return false;
    }
}
