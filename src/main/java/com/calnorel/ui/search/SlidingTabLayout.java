/*
 * Draws a row of tab titles for a ViewPager inside a horizontal scroll view, with an indicator bar
 * under the current tab. setViewPager registers a page listener and builds one TextView per
 * adapter page inside an inner TabStrip, so child index equals page position. While the pager
 * scrolls, the listener passes the position and fraction to TabStrip, which redraws the bar
 * between two tabs and blends their colors, and scrolls the row to keep the tab in view.
 * setDistributeEvenly must be called before setViewPager, because it is read only when the tabs
 * are built.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager. Tapping a title selects its page, and an indicator under
 * the titles follows the pager while it scrolls. The titles come from the adapter's
 * getPageTitle.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int TAB_PADDING_DP = 16;
    private static final int TITLE_OFFSET_DP = 24;
    private static final int TAB_TEXT_SIZE_SP = 14;

    /**
     * The scroll view's only child; its children are the tabs in page order.
     */
    private final TabStrip tabStrip;
    private final PageListener pageListener = new PageListener();
    /**
     * Pixels kept to the left of a tab when scrolling to it, fixed once at construction from the
     * screen density.
     */
    private final int titleOffset;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        titleOffset = dpToPx(TITLE_OFFSET_DP);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Colors of the indicator, used in turn for the tabs: tab i gets colors[i % colors.length].
     * A selected title takes the same color; the others a faded copy of it.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // At least one color is needed, since colorAt takes the position modulo colors.length.
        tabStrip.colors = colors;
        updateTitleColors();
        tabStrip.invalidate();
    }

    /**
     * True gives every tab an equal share of the width; false sizes each tab to its title.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Receives the pager's page change events, passed on after the tabs have been updated.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's current adapter; call after the adapter is set.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared and the listener is taken off the previous pager, so its events no
        // longer move this row; a null pager leaves the row empty.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // Tabs are built only here, so a pager with no adapter yet gets no tabs until setViewPager
        // is called again.
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = createTabView(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Width 0 with weight 1 splits the strip's width equally among all tabs.
                tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            } else {
                tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        // No page event arrives for the page already showing, so the bar and title colors are set
        // to it directly.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
        updateTitleColors();
    }

    private TextView createTabView(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setAllCaps(true);
        tab.setSingleLine(true);
        int padding = dpToPx(TAB_PADDING_DP);
        tab.setPadding(padding, padding, padding, padding);
        TypedValue background = new TypedValue();
        // The tab gets the theme's press highlight only if the theme defines
        // selectableItemBackground.
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
            tab.setBackgroundResource(background.resourceId);
        }
        return tab;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void updateTitleColors() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            int color = tabStrip.colorAt(i);
            boolean selected = i == tabStrip.selectedPosition;
            tab.setSelected(selected);
            // Unselected titles keep the RGB of their color at alpha 153 of 255, so 0xFF2196F3 is
            // drawn as 0x992196F3.
            tab.setTextColor(selected ? color : Color.argb(153, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * Scrolls the row so the tab being moved to stays in view, a little from the left edge.
     */
    private void scrollToTab(int position, int positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // With density 2, titleOffset is 48px; a tab whose left is 200 at offset 50 scrolls to
        // 202, while the first tab at rest scrolls to its own left edge.
        int target = tab.getLeft() + positionOffset;
        if (position > 0 || positionOffset > 0) {
            target -= titleOffset;
        }
        scrollTo(target, 0);
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager can report a position past the last tab when its adapter has more pages
            // than tabs were built for, so such positions only reach the outer listener.
            if (position < tabStrip.getChildCount()) {
                tabStrip.onPageScrolled(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                // The fraction becomes pixels across the current tab: 0.5 over a 300px tab gives
                // 150.
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap on a far tab jumps without scroll callbacks, so the indicator is moved here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            // Set after the bar moves, because updateTitleColors reads selectedPosition to choose
            // the one full-color title.
            tabStrip.selectedPosition = position;
            updateTitleColors();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a drag or settle, which already sends scroll
            // callbacks, from an idle jump.
            scrollState = state;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Lays the tabs out in a row and draws the indicator under the current one, sliding it toward
     * the next tab by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int[] colors = {Color.WHITE};
        private int selectedPosition;
        private int scrollPosition;
        private float scrollOffset;

        TabStrip(Context context) {
            super(context);
            // Without this, the LinearLayout would skip onDraw and the indicator would never be
            // drawn.
            setWillNotDraw(false);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Colors repeat in turn: with two colors, tab 2 gets colors[0].
         */
        int colorAt(int position) {
            return colors[position % colors.length];
        }

        /**
         * Records the tab under the bar and the fraction toward the next one; invalidate schedules
         * onDraw to redraw the bar.
         */
        void onPageScrolled(int position, float offset) {
            scrollPosition = position;
            scrollOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn before tabs exist or when the stored position is past the last tab.
            if (getChildCount() == 0 || scrollPosition >= getChildCount()) {
                return;
            }
            View tab = getChildAt(scrollPosition);
            float left = tab.getLeft();
            float right = tab.getRight();
            int color = colorAt(scrollPosition);
            // The bar's edges move linearly toward the next tab: tabs spanning 0–100 and 100–250
            // at offset 0.4 give a bar from 40 to 160.
            if (scrollOffset > 0f && scrollPosition < getChildCount() - 1) {
                View next = getChildAt(scrollPosition + 1);
                left += scrollOffset * (next.getLeft() - left);
                right += scrollOffset * (next.getRight() - right);
                color = blend(colorAt(scrollPosition + 1), color, scrollOffset);
            }
            indicatorPaint.setColor(color);
            // The bar fills the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }

        /**
         * Mixes each RGB channel linearly and drops alpha, so the result is opaque; ratio 0 gives
         * from and 1 gives to, and red 255 to 0 at ratio 0.25 gives 191 after truncation.
         */
        private static int blend(int to, int from, float ratio) {
            float inverse = 1f - ratio;
            return Color.rgb((int) (Color.red(to) * ratio + Color.red(from) * inverse),
                    (int) (Color.green(to) * ratio + Color.green(from) * inverse),
                    (int) (Color.blue(to) * ratio + Color.blue(from) * inverse));
        }
    }
}
