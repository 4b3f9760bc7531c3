/*
 * A ViewPager adapter that gives each ClassPagerViewItem one page holding a list inside a
 * swipe-refresh layout. A page is inflated the first time it is needed and cached in its item, and
 * the cached view is added again on later visits. New pages start in a loading state, with the
 * progress bar shown and the list hidden, until the caller runs the item's showListView to show
 * the list or its empty text. The item click, context menu and refresh listeners passed in are set
 * on every page.
 */
package com.calnorel.ui.network;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ClassViewPagerAdapter extends PagerAdapter {

    /** FIELDS **/
    private final Context context;
    /**
     * The caller's list is stored as is; getCount reads its size on every call, so after changing
     * it the caller must call notifyDataSetChanged.
     */
    private final List<ClassPagerViewItem> pagerViewItemList;
    private final AdapterView.OnItemClickListener onItemClickListener;
    /**
     * May be null; it is set on a page's list only when present.
     */
    private final View.OnCreateContextMenuListener onCreateContextMenuListener;
    private final SbSwipeRefreshLayout.OnRefreshListener onRefreshListener;

    /** INIT METHODS **/
    public ClassViewPagerAdapter(Context context,
                                 AdapterView.OnItemClickListener onItemClickListener,
                                 ArrayList<ClassPagerViewItem> pagerViewItemList,
                                 View.OnCreateContextMenuListener onCreateContextMenuListener,
                                 SbSwipeRefreshLayout.OnRefreshListener onRefreshListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.pagerViewItemList = pagerViewItemList;
        this.onCreateContextMenuListener = onCreateContextMenuListener;
        this.onRefreshListener = onRefreshListener;
    }

    /** PAGER ADAPTER METHODS **/
    @Override
    public int getCount() {
        return pagerViewItemList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ClassPagerViewItem pagerViewItem = pagerViewItemList.get(position);
        return pagerViewItem.getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ClassPagerViewItem pagerViewItem = pagerViewItemList.get(position);

        View pageView;

        // A cached page view is reused instead of inflated again, so its list and state carry
        // over.
        if (pagerViewItem.getView() == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; it is attached to the container below.
            pageView = inflater.inflate(R.layout.viewpage_class, null);

            ProgressBar progressBar = (ProgressBar) pageView.findViewById(R.id.progressBar);
            if (progressBar != null) {
                // Loading state: progress visible, empty view and list hidden until showListView
                // is called.
                progressBar.setVisibility(View.VISIBLE);
            }
            View emptyView = pageView.findViewById(android.R.id.empty);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            ListView listView = (ListView) pageView.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setVisibility(View.GONE);
                // The item's adapter must be set before the page is created, since it is read only
                // here.
                listView.setAdapter(pagerViewItem.getAdapter());
                listView.setOnItemClickListener(onItemClickListener);
                if (onCreateContextMenuListener != null) {
                    listView.setOnCreateContextMenuListener(onCreateContextMenuListener);
                }
                // The view is cached only when the layout has a list, so a page without one would
                // be inflated again each time.
                pagerViewItem.setView(pageView);
                pagerViewItem.setListView(listView);
            }

            SbSwipeRefreshLayout swipeRefreshLayout =
                    (SbSwipeRefreshLayout) pageView.findViewById(R.id.swipeRefreshLayout);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
            }

            // The empty view may itself be a swipe layout, so pull-to-refresh works while the list
            // is empty.
            View emptyListView = pageView.findViewById(android.R.id.empty);
            if (emptyListView != null && emptyListView instanceof SbSwipeRefreshLayout) {
                SbSwipeRefreshLayout emptyListSwipeRefreshLayout = (SbSwipeRefreshLayout) emptyListView;
                emptyListSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);
            }
        } else {
            pageView = pagerViewItem.getView();
        }

        // A reused view must have no parent by now; destroyItem removes it from the container
        // first.
        container.addView(pageView);

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object); // this should remove the list view too
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page's key object is its view, as returned by instantiateItem.
        return view == object;
    }

    /** INNER CLASSES **/
    protected static class ClassPagerViewItem {
        private String title;
        private View view;
        private ListView listView;
        /**
         * String resource shown in the empty view when the list has no rows.
         */
        private int emptyTextResourceId;
        private ArrayAdapter adapter;

        public ClassPagerViewItem(String title, int emptyTextResourceId) {
            this.title = title;
            this.emptyTextResourceId = emptyTextResourceId;
        }

        /**
         * Does nothing until instantiateItem has cached this item's view; afterwards it hides the
         * progress bar, shows the list and sets the empty text.
         */
        public void showListView(){
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                ListView listView = (ListView) view.findViewById(android.R.id.list);
                listView.setDivider(null);
                View emptyView = view.findViewById(android.R.id.empty);
                TextView emptyTextView = (TextView) view.findViewById(R.id.emptyListText);
                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                emptyTextView.setText(emptyTextResourceId);
                // With the empty view bound, the ListView shows it only while the adapter has no
                // rows.
                listView.setEmptyView(emptyView);
            }
        }
        /** GETTERS AND SETTERS **/
        public int getEmptyTextResourceId() {
            return emptyTextResourceId;
        }

        public void setEmptyTextResourceId(int emptyTextResourceId) {
            this.emptyTextResourceId = emptyTextResourceId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public View getView() {
            return view;
        }

        public void setView(View view) {
            this.view = view;
        }

        public void setListView(ListView listView) {
            this.listView = listView;
        }

        public ListView getListView() {
            return listView;
        }

        public void setAdapter(ArrayAdapter adapter) {
            this.adapter = adapter;
        }

        public ArrayAdapter getAdapter() {
            return adapter;
        }
    }
}
