package com.calnorel.ui.quiz;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.calnorel.ui.activity.SbActivityHelper;

/**
 * Quiz Mode ViewPager that allows us to intercept and communicate with the Viewpager.
 * <br/><br/>
 * We need this for two reasons:
 *
 * <ol>
 *  <li>In cases where we don't want to allow interaction (at the end of a quiz after
 *      the user runs out of cards)</li>
 *  <li>For the Amazon Kindle, this prevents stuttering when scrolling right</li>
 * </ol>
 */
public class QuizViewPager extends ViewPager {

    protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

    // Override the scroll functionality in cases where we need to prevent it
    private boolean pagingEnabled = true;
    private boolean leftPagingEnabled = true;
    private boolean rightPagingEnabled = true;

    // Fix for Amazon kindle--right to left scrolling
    private int leftCount = 0;
    private float startX;
    private float swipeDelta;

    public QuizViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (activityHelper.isAmazonDevice()) {
            // Tolerance in px for how far x may drop and still count as a left scroll; Amazon
            // devices get a wider one.
            swipeDelta = 2.0f;
        } else {
            swipeDelta = 1.0f;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A touch reaches the pager only if paging is on and the flag for the detected direction
        // allows it.
        return pagingEnabled
                && (leftScroll(event) ? leftPagingEnabled : rightPagingEnabled)
                && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        return pagingEnabled
                && (leftScroll(event) ? leftPagingEnabled : rightPagingEnabled)
                && super.onInterceptTouchEvent(event);
    }

    /**
     * Tracks horizontal movement to tell whether the gesture is a left scroll.
     * @param event MotionEvent
     * @return boolean True if left scroll
     */
    public boolean leftScroll(final MotionEvent event) {
        final float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with no left-scroll history.
                leftCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // From startX 100 with swipeDelta 1, x 99.5 counts as left and x 98.9 does not.
                // Once counted, later moves stay left while leftCount is positive.
                if (startX - swipeDelta < x || leftCount > 0) {
                    startX = x;
                    leftCount++;
                    return true;
                }
            default:
                break;
        }
        // Non-left events record the position and count leftCount down, so a left streak ends
        // after enough of them.
        startX = x;
        leftCount--;
        return false;
    }

    public void setPagingEnabled(final boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setLeftPagingEnabled(final boolean leftEnabled) {
        this.leftPagingEnabled = leftEnabled;
    }

    public void setRightPagingEnabled(final boolean rightEnabled) {
        this.rightPagingEnabled = rightEnabled;
    }
}
