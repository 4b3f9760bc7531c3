// Stand-in for HListView, it.sephiroth.android.library.widget (not served by any registry): a
// horizontal ListView with header and footer views around the adapter's items and a gap of the
// divider width between items. In XML the divider width is read from android:dividerHeight (the
// library's own hlv_dividerWidth attribute is not declared in this app).
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HListView extends AbsHListView {

    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    private ListAdapter mAdapter;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.dividerHeight});
            mDividerWidth = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(v);
        mDataChanged = true;
        requestLayout();
    }

    public void addFooterView(View v) {
        mFooterViews.add(v);
        mDataChanged = true;
        requestLayout();
    }

    public void setDividerWidth(int width) {
        mDividerWidth = width;
        requestLayout();
        invalidate();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /** Shows the adapter's items, starting again from the first position. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        removeAllChildren();
        clearScrap();
        mFirstPos = 0;
        mDataChanged = true;
        requestLayout();
    }

    /** Headers, adapter items and footers together. */
    @Override
    public int getCount() {
        return mHeaderViews.size() + adapterCount() + mFooterViews.size();
    }

    /**
     * Places the item at position x pixels from the left edge (after padding) at the next
     * layout.
     */
    public void setSelectionFromLeft(int position, int x) {
        mSyncPosition = position;
        mSyncLeft = x;
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
        setSelectionFromLeft(position, 0);
    }

    /** Items are not selectable. */
    @Override
    public View getSelectedView() {
        return null;
    }

    private int adapterCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    View obtainView(int position) {
        int headerCount = mHeaderViews.size();
        if (position < headerCount) {
            return headerOrFooter(mHeaderViews.get(position));
        }
        int adapterPosition = position - headerCount;
        if (adapterPosition < adapterCount()) {
            int viewType = mAdapter.getItemViewType(adapterPosition);
            View scrap = takeScrapView(viewType);
            View child = mAdapter.getView(adapterPosition, scrap, this);
            if (scrap != null && child != scrap) {
                addScrapView(scrap);
            }
            itemLayoutParams(child, viewType);
            return child;
        }
        return headerOrFooter(mFooterViews.get(adapterPosition - adapterCount()));
    }

    /**
     * The same view can be both a header and a footer; while it is on screen in one place, the
     * other place gets an empty view of the same size.
     */
    private View headerOrFooter(View view) {
        View result = view;
        if (view.getParent() != null) {
            result = new View(getContext());
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                result.setLayoutParams(new LayoutParams(lp.width, lp.height));
            }
        }
        itemLayoutParams(result, ITEM_VIEW_TYPE_HEADER_OR_FOOTER);
        return result;
    }
}
