package com.calnorel.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ExpandableListView whose groups can open and close with the children sliding in and out.
 * While a group animates, its adapter reports a single child, a placeholder row that draws the
 * real child rows and grows or shrinks; when the animation ends the real rows take its place.
 * The adapter must extend AnimatedExpandableListAdapter.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter
                ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group, sliding its children in when the group row is on screen above the
     * bottom edge. Returns false when the group was already expanded.
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        if (isGroupExpanded(groupPosition)) {
            return false;
        }
        if (canAnimate(groupPosition)) {
            animateGroup(groupPosition, true);
        }
        return expandGroup(groupPosition);
    }

    /**
     * Collapses the group, sliding its children out when the group row is on screen above the
     * bottom edge; the group is collapsed for the list once the children are gone. Returns false
     * when the group was not expanded.
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (!isGroupExpanded(groupPosition)) {
            return false;
        }
        if (!canAnimate(groupPosition)) {
            return collapseGroup(groupPosition);
        }
        animateGroup(groupPosition, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    private boolean canAnimate(int groupPosition) {
        if (adapter == null || adapter.animations.get(groupPosition) != null) {
            return false;
        }
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        View groupView = getChildAt(flatPosition - getFirstVisiblePosition());
        return groupView != null && groupView.getBottom() < getHeight();
    }

    /**
     * Lays out the real child rows once, as they will look, stopping when they fill the list's
     * height, and runs the placeholder's height between zero and their total.
     */
    private void animateGroup(final int groupPosition, final boolean expanding) {
        final GroupAnimation animation = new GroupAnimation();
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int childCount = adapter.getRealChildrenCount(groupPosition);
        int totalHeight = 0;
        for (int i = 0; i < childCount && totalHeight < getHeight(); i++) {
            View child = adapter.getRealChildView(groupPosition, i, i == childCount - 1, null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightSpec);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            animation.rows.add(child);
            totalHeight += child.getMeasuredHeight() + (i > 0 ? getDividerHeight() : 0);
        }
        animation.dividerHeight = getDividerHeight();
        animation.height = expanding ? 0 : totalHeight;

        ValueAnimator animator = expanding
                ? ValueAnimator.ofInt(0, totalHeight) : ValueAnimator.ofInt(totalHeight, 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animation.height = (Integer) valueAnimator.getAnimatedValue();
                if (animation.placeholder != null) {
                    animation.placeholder.requestLayout();
                }
            }
        });
        final AnimatedExpandableListAdapter animatedAdapter = adapter;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                animatedAdapter.animations.remove(groupPosition);
                if (!expanding) {
                    collapseGroup(groupPosition);
                }
                animatedAdapter.notifyDataSetChanged();
            }
        });
        adapter.animations.put(groupPosition, animation);
        animator.start();
    }

    /**
     * State of one animating group: the rows drawn by its placeholder and the current height.
     */
    private static class GroupAnimation {
        final List<View> rows = new ArrayList<View>();
        int dividerHeight;
        int height;
        PlaceholderView placeholder;
    }

    /**
     * Stands in for all the children of an animating group: as tall as the animation says, and
     * drawing the real rows stacked from its top, cut off at its bottom.
     */
    private static class PlaceholderView extends View {
        private GroupAnimation animation;

        PlaceholderView(Context context) {
            super(context);
        }

        void bind(GroupAnimation animation) {
            this.animation = animation;
            animation.placeholder = this;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), animation.height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            for (View row : animation.rows) {
                row.draw(canvas);
                canvas.translate(0, row.getHeight() + animation.dividerHeight);
            }
            canvas.restore();
        }
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give their children through
     * getRealChildView and getRealChildrenCount instead of getChildView and getChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private static final int TYPE_REAL = 0;
        private static final int TYPE_PLACEHOLDER = 1;

        private final SparseArray<GroupAnimation> animations = new SparseArray<GroupAnimation>();

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return animations.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            GroupAnimation animation = animations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            PlaceholderView placeholder = convertView instanceof PlaceholderView
                    ? (PlaceholderView) convertView : new PlaceholderView(parent.getContext());
            placeholder.bind(animation);
            return placeholder;
        }

        // Separate view types keep placeholders from being recycled into real child rows.
        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return animations.get(groupPosition) != null ? TYPE_PLACEHOLDER : TYPE_REAL;
        }
    }
}
