// Stand-in for HListView, it.sephiroth.android.library.widget (not served by any registry): the
// base of the horizontal list. It lays out only the visible items side by side from the first
// visible position, scrolls them by touch drag, fling and smoothScrollBy, reuses item views by
// view type, and reports scroll states and visible ranges the way AbsListView does.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(AbsHListView view, int scrollState);

        void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /** View type the adapter gave this view; only types >= 0 are reused. */
        int viewType = ITEM_VIEW_TYPE_IGNORE;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /** List position of the first child. */
    int mFirstPos;
    /** Space between two items. */
    int mDividerWidth;
    /** Set when the items must be fetched again from the adapter at the next layout. */
    boolean mDataChanged;
    /** Position and left offset asked for by setSelectionFromLeft, applied at the next layout. */
    int mSyncPosition = INVALID_POSITION;
    int mSyncLeft;

    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final SparseArray<ArrayList<View>> mScrapViews = new SparseArray<ArrayList<View>>();

    private final OverScroller mScroller;
    private int mLastScrollerX;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private boolean mDragging;

    private final Runnable mScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            int x = mScroller.getCurrX();
            int delta = x - mLastScrollerX;
            mLastScrollerX = x;
            boolean atEdge = delta != 0 && trackMotionScroll(-delta);
            if (atEdge || mScroller.isFinished()) {
                mScroller.abortAnimation();
                reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                postOnAnimation(this);
            }
        }
    };

    public AbsHListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    /** The view for a list position, a reused one when the adapter accepts it. */
    abstract View obtainView(int position);

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
        invokeOnItemScrollListener();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPos;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPos + getChildCount() - 1;
    }

    /**
     * Scrolls by distance pixels (positive shows later items) over duration milliseconds,
     * reporting SCROLL_STATE_FLING while it moves.
     */
    public void smoothScrollBy(int distance, int duration) {
        removeCallbacks(mScrollerRunnable);
        mScroller.abortAnimation();
        if (getChildCount() == 0 || distance == 0) {
            reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            return;
        }
        mLastScrollerX = 0;
        mScroller.startScroll(0, 0, distance, 0, duration);
        reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
        postOnAnimation(mScrollerRunnable);
    }

    View takeScrapView(int viewType) {
        ArrayList<View> scrap = viewType >= 0 ? mScrapViews.get(viewType) : null;
        return scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
    }

    void addScrapView(View view) {
        int viewType = ((LayoutParams) view.getLayoutParams()).viewType;
        if (viewType < 0) {
            return;
        }
        ArrayList<View> scrap = mScrapViews.get(viewType);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            mScrapViews.put(viewType, scrap);
        }
        scrap.add(view);
    }

    void clearScrap() {
        mScrapViews.clear();
    }

    /** Makes the view's layout params this list's own, keeping its width and height. */
    LayoutParams itemLayoutParams(View view, int viewType) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else if (params != null) {
            lp = new LayoutParams(params.width, params.height);
        } else {
            lp = (LayoutParams) generateDefaultLayoutParams();
        }
        lp.viewType = viewType;
        if (lp != params) {
            view.setLayoutParams(lp);
        }
        return lp;
    }

    void removeAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            addScrapView(getChildAt(i));
        }
        removeAllViewsInLayout();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // Without a fixed height the list is as tall as its first item.
            int childHeight = 0;
            if (getChildCount() > 0) {
                childHeight = getChildAt(0).getMeasuredHeight();
            } else if (getCount() > 0) {
                View child = obtainView(0);
                measureItem(child, widthSize, heightMode == MeasureSpec.AT_MOST ? heightSize : -1);
                childHeight = child.getMeasuredHeight();
                addScrapView(child);
            }
            int height = childHeight + getPaddingTop() + getPaddingBottom();
            heightSize = heightMode == MeasureSpec.AT_MOST ? Math.min(height, heightSize) : height;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /** availableHeight < 0 means the height is not limited. */
    private void measureItem(View child, int listWidth, int listHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int availableWidth = Math.max(0, listWidth - getPaddingLeft() - getPaddingRight());
        int availableHeight = listHeight < 0 ? -1 : Math.max(0, listHeight - getPaddingTop() - getPaddingBottom());
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int heightSpec;
        if (lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (availableHeight < 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getCount();
        if (mDataChanged || mSyncPosition != INVALID_POSITION || getChildCount() == 0) {
            // Fetch every visible item again, from the asked-for position or the current first one.
            int firstPos;
            int firstLeft;
            if (mSyncPosition != INVALID_POSITION) {
                firstPos = mSyncPosition;
                firstLeft = getPaddingLeft() + mSyncLeft;
            } else if (getChildCount() > 0) {
                firstPos = mFirstPos;
                firstLeft = getChildAt(0).getLeft();
            } else {
                firstPos = mFirstPos;
                firstLeft = getPaddingLeft();
            }
            mSyncPosition = INVALID_POSITION;
            mDataChanged = false;
            removeAllChildren();
            mFirstPos = Math.max(0, Math.min(firstPos, count - 1));
            if (count > 0) {
                fillRight(mFirstPos, firstLeft);
            }
        } else {
            // Same items: measure and place them again from the current first left edge.
            int left = getChildAt(0).getLeft();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                layoutItem(child, left, true);
                left = child.getRight() + mDividerWidth;
            }
        }
        trimAndFill();
        correctEdges();
        invokeOnItemScrollListener();
        invalidate();
    }

    private void layoutItem(View child, int edge, boolean edgeIsLeft) {
        measureItem(child, getWidth(), getHeight());
        int width = child.getMeasuredWidth();
        int left = edgeIsLeft ? edge : edge - width;
        int top = getPaddingTop();
        child.layout(left, top, left + width, top + child.getMeasuredHeight());
    }

    private View addItem(int position, int edge, boolean toRight) {
        View child = obtainView(position);
        addViewInLayout(child, toRight ? -1 : 0, child.getLayoutParams(), true);
        layoutItem(child, edge, toRight);
        return child;
    }

    private void fillRight(int position, int left) {
        int end = getWidth() - getPaddingRight();
        int count = getCount();
        while (left < end && position < count) {
            View child = addItem(position, left, true);
            left = child.getRight() + mDividerWidth;
            position++;
        }
    }

    private void fillLeft() {
        int start = getPaddingLeft();
        while (mFirstPos > 0 && getChildCount() > 0 && getChildAt(0).getLeft() - mDividerWidth > start) {
            int right = getChildAt(0).getLeft() - mDividerWidth;
            mFirstPos--;
            addItem(mFirstPos, right, false);
        }
    }

    /** Drops the children scrolled out of view and fills the gaps at both ends. */
    private void trimAndFill() {
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        while (getChildCount() > 1 && getChildAt(0).getRight() < start) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            addScrapView(child);
            mFirstPos++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() > end) {
            View child = getChildAt(getChildCount() - 1);
            removeViewInLayout(child);
            addScrapView(child);
        }
        if (getChildCount() > 0) {
            fillRight(mFirstPos + getChildCount(), getChildAt(getChildCount() - 1).getRight() + mDividerWidth);
            fillLeft();
        }
        while (getChildCount() > 1 && getChildAt(0).getRight() < start) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            addScrapView(child);
            mFirstPos++;
        }
    }

    /**
     * Keeps the items inside the list: the first item never starts after the left edge and the
     * last one never ends before the right edge, unless all items are narrower than the list.
     *
     * @return true when the items had to be moved back
     */
    private boolean correctEdges() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return false;
        }
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        boolean corrected = false;
        int lastRight = getChildAt(childCount - 1).getRight();
        if (mFirstPos + childCount >= getCount() && lastRight < end) {
            offsetChildren(end - lastRight);
            fillLeft();
            corrected = true;
        }
        int firstLeft = getChildAt(0).getLeft();
        if (mFirstPos == 0 && firstLeft > start) {
            offsetChildren(start - firstLeft);
            trimAndFill();
            corrected = true;
        }
        return corrected;
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
    }

    /**
     * Moves the items dx pixels (positive moves them right, towards the start of the list).
     *
     * @return true when an end of the list was reached
     */
    boolean trackMotionScroll(int dx) {
        if (getChildCount() == 0) {
            return true;
        }
        offsetChildren(dx);
        trimAndFill();
        boolean atEdge = correctEdges();
        invokeOnItemScrollListener();
        invalidate();
        return atEdge;
    }

    void reportScrollStateChange(int newState) {
        if (newState != mScrollState) {
            mScrollState = newState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    private void invokeOnItemScrollListener() {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mFirstPos, getChildCount(), getCount());
        }
    }

    private void stopScroller() {
        removeCallbacks(mScrollerRunnable);
        mScroller.abortAnimation();
    }

    private void addMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void startDragging() {
        mDragging = true;
        reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                recycleVelocityTracker();
                addMovement(ev);
                mDragging = false;
                if (!mScroller.isFinished()) {
                    // A touch during a fling catches the list.
                    stopScroller();
                    startDragging();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                addMovement(ev);
                if (!mDragging && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    mLastMotionX = ev.getX();
                    startDragging();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                recycleVelocityTracker();
                break;
        }
        return mDragging;
    }

    /**
     * A tap or long press on an item never reaches performItemClick or an item long-click listener
     * in this stub; only dragging and flinging are handled. The library's list, like AbsListView,
     * turns a tap on an item into an item click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mDragging = false;
                if (!mScroller.isFinished()) {
                    stopScroller();
                    startDragging();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                if (!mDragging && Math.abs(x - mLastMotionX) > mTouchSlop) {
                    mLastMotionX = x;
                    startDragging();
                }
                if (mDragging) {
                    int dx = (int) (x - mLastMotionX);
                    if (dx != 0) {
                        mLastMotionX += dx;
                        trackMotionScroll(dx);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinimumVelocity) {
                        mLastScrollerX = 0;
                        mScroller.fling(0, 0, -velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                        reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                        postOnAnimation(mScrollerRunnable);
                    } else {
                        reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                }
                mDragging = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
                }
                mDragging = false;
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScroller();
        mDragging = false;
        mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    }
}
