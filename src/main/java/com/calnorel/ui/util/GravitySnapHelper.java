package com.calnorel.ui.util;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

/**
 * Snaps a LinearLayoutManager list to an edge instead of the center: with Gravity.START or TOP
 * the first item settles against the start edge, with Gravity.END or BOTTOM the last item settles
 * against the end edge. Other layout managers snap to the center as LinearSnapHelper does.
 */
public class GravitySnapHelper extends LinearSnapHelper {

    private final boolean snapToEnd;
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;

    public GravitySnapHelper(int gravity) {
        snapToEnd = gravity == Gravity.END || gravity == Gravity.BOTTOM;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                              @NonNull View targetView) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView);
        }
        int[] distance = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            distance[0] = distanceToEdge(targetView, getHorizontalHelper(layoutManager));
        }
        if (layoutManager.canScrollVertically()) {
            distance[1] = distanceToEdge(targetView, getVerticalHelper(layoutManager));
        }
        return distance;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }
        OrientationHelper helper = layoutManager.canScrollHorizontally()
                ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager);
        return findEdgeView((LinearLayoutManager) layoutManager, helper);
    }

    private int distanceToEdge(View targetView, OrientationHelper helper) {
        if (snapToEnd) {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * The item at the snapping edge when at least half of it shows, otherwise its neighbour
     * further in. Null once the list is scrolled as far as it goes away from that edge, so the
     * last items can still be reached.
     */
    private View findEdgeView(LinearLayoutManager layoutManager, OrientationHelper helper) {
        int position = snapToEnd
                ? layoutManager.findLastVisibleItemPosition()
                : layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        View child = layoutManager.findViewByPosition(position);
        int shown = snapToEnd
                ? helper.getEndAfterPadding() - helper.getDecoratedStart(child)
                : helper.getDecoratedEnd(child) - helper.getStartAfterPadding();
        if (shown * 2 >= helper.getDecoratedMeasurement(child)) {
            return child;
        }
        boolean atOtherEnd = snapToEnd
                ? layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                : layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
        if (atOtherEnd) {
            return null;
        }
        return layoutManager.findViewByPosition(snapToEnd ? position - 1 : position + 1);
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }
}
