/*
 * Same page model as SearchViewPagerAdapter, but each page holds a RecyclerView and each PagerView
 * carries a RecyclerView.Adapter. instantiateItem inflates the page, attaches the PagerView's
 * adapter with a vertical linear layout manager, adds the page, then calls setView and init so the
 * page shows progress or results as last recorded. Item clicks are not wired here, so any click
 * handling has to come from the adapter itself. Emptiness is judged by getItemCount, so an adapter
 * with no rows shows the message view instead of the list.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnorel.R;

import java.util.List;

class SearchViewPagerAdapterNew extends PagerAdapter {

    private Context context;
    private List<PagerView> viewList;

    SearchViewPagerAdapterNew(Context context, List<PagerView> list) {
        this.context = context;
        viewList = list;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key, so identity is the match.
        return view == object;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        PagerView pv = viewList.get(position);
        // A null entry in the list gets the title "?".
        return (pv != null) ? pv.title : "?";
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is added to the container by hand below.
        View view = inflater.inflate(R.layout.viewpage_search_recyc, null);

        // The adapter is read from the PagerView at this moment; one set on it later is not
        // attached by this method.
        RecyclerView.Adapter<?> adapter = viewList.get(position).getAdapter();

        RecyclerView recycListView = (RecyclerView) view.findViewById(R.id.recycleview);

        recycListView.setAdapter(adapter);

        LinearLayoutManager mRecyLayoutManager = new LinearLayoutManager(context);
        mRecyLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Each rebuilt page starts at its first row.
        mRecyLayoutManager.scrollToPosition(0);
        recycListView.setLayoutManager(mRecyLayoutManager);

        // No item animator, so adapter updates redraw rows without change animations.
        recycListView.setItemAnimator(null);

        // Made visible here, but init below hides it again unless the PagerView is showing results
        // with at least one row.
        recycListView.setVisibility(View.VISIBLE);

        container.addView(view);

        // setView has to come before init, since both show methods leave the screen alone while
        // the view is null.
        viewList.get(position).setView(view);
        viewList.get(position).init();

        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the PagerView and its state stay in the list.
        container.removeView((View) object);
    }


    /**
     * State for one page that outlives its views: title, query, adapter, last message and whether
     * results or the progress bar are showing.
     */
    static class PagerView {
        private String title;
        private View view;
        private RecyclerView mRecyclerView;
        private RecyclerView.Adapter<?> recycAdapter;
        private boolean showingResults;
        private String query;
        private String message;

        PagerView(String t) {
            title = t;
            query = "";
            message = "";
            showingResults = false;
            view = null;
            recycAdapter = null;
        }

        public void setView(View view) {
            this.view = view;
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        }

        public View getView() {
            return view;
        }

        public void setQuery(String q) {
            query = q;
        }

        public String getQuery() {
            return query;
        }

        public void setAdapter(RecyclerView.Adapter<?> recAdapter) {
            recycAdapter = recAdapter;
        }

        public RecyclerView.Adapter<?> getAdapter() {
            return recycAdapter;
        }

        /**
         * With no view yet, only the flag is cleared, so the next init shows the progress bar.
         */
        void showProgressBar() {
            if (view != null) {
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
                progress.setVisibility(View.VISIBLE);

                mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                mRecyclerView.setVisibility(View.GONE);

                TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                errorMessage.setVisibility(View.GONE);
            }
            showingResults = false;
        }

        /**
         * Stores msg as the text shown when the adapter is null or has no rows, then shows
         * results.
         */
        void showSearchResults(String msg) {
            message = msg;
            showSearchResults();
        }

        void showSearchResults() {
            if (view != null) {
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
                progress.setVisibility(View.GONE);

                // An adapter reporting zero items, with message "No results", hides the list and
                // shows that text; the message is the last one passed in, empty at first.
                if ((recycAdapter == null) || (recycAdapter.getItemCount() == 0)) {
                    RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                    mRecyclerView.setVisibility(View.GONE);

                    TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                    errorMessage.setText(message);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {
                    RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                    errorMessage.setVisibility(View.GONE);
                }
            }
            showingResults = true;

        }

        /**
         * Replays the last recorded state onto a freshly set view.
         */
        public void init() {
            if (showingResults) {
                showSearchResults();
            } else {
                showProgressBar();
            }
        }

        boolean isShowingSearchResults() {
            return showingResults;
        }
    }
}
