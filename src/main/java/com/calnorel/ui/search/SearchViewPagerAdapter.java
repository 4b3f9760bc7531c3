/*
 * Backs a ViewPager whose pages each show a ListView of results, a progress bar and a message
 * view, one page per PagerView in the given list. instantiateItem inflates a page, gives its list
 * the PagerView's ArrayAdapter and the one item click listener shared by every page, adds it to
 * the container, then hands the view to the PagerView and calls init. The PagerView keeps whether
 * it last showed progress or results, so a page rebuilt after being destroyed comes back in the
 * same state. An adapter should be set on a PagerView before its page is built, because the list
 * receives whatever getAdapter returns at that moment.
 */
package com.calnorel.ui.search;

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

import java.util.List;

class SearchViewPagerAdapter extends PagerAdapter {
    private static final String TAG = SearchViewPagerAdapter.class.getSimpleName();

    private Context context;
    private AdapterView.OnItemClickListener itemClickListener;
    private List<PagerView> viewList;

    public SearchViewPagerAdapter(Context context, AdapterView.OnItemClickListener listener,
                                  List<PagerView> list) {
        this.context = context;
        itemClickListener = listener;
        viewList = list;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // A null entry in the list gets the title "?".
        PagerView pv = viewList.get(position);
        return (pv != null) ? pv.title : "?";
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the view is added to the container by hand below.
        View view = inflater.inflate(R.layout.viewpage_search, null);

        ArrayAdapter<?> adapter = viewList.get(position).getAdapter();

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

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
    public static class PagerView {
        private View view;
        private ListView listView;
        private ArrayAdapter<?> adapter;
        private boolean showingResults;
        private String title;
        private String query;
        private String message;

        public PagerView(String t) {
            title = t;
            query = "";
            message = "";
            showingResults = false;
            view = null;
            listView = null;
            adapter = null;
        }

        public void setView(View vu) {
            view = vu;
            listView = (ListView) view.findViewById(android.R.id.list);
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

        public void setAdapter(ArrayAdapter<?> arrayAdapter) {
            adapter = arrayAdapter;
        }

        public ArrayAdapter<?> getAdapter() {
            return adapter;
        }

        /**
         * With no view yet, only the flag is cleared, so the next init shows the progress bar.
         */
        public void showProgressBar() {
            if (view != null) {
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
                progress.setVisibility(View.VISIBLE);

                ListView resultsList = (ListView) view.findViewById(android.R.id.list);
                resultsList.setVisibility(View.GONE);

                TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                errorMessage.setVisibility(View.GONE);
            }
            showingResults = false;
        }

        /**
         * Stores msg as the text shown when the adapter is null or empty, then shows results.
         */
        public void showSearchResults(String msg) {
            message = msg;
            showSearchResults();
        }

        public void showSearchResults() {
            if (view != null) {
                ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
                progress.setVisibility(View.GONE);

                // A null or empty adapter makes the message view replace the list; an adapter with
                // zero items and message "No results" hides the list and shows that text. The
                // message is the last one passed in, empty at first.
                if ((adapter == null) || adapter.isEmpty()) {
                    ListView resultsList = (ListView) view.findViewById(android.R.id.list);
                    resultsList.setVisibility(View.GONE);

                    TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                    errorMessage.setText(message);
                    errorMessage.setVisibility(View.VISIBLE);
                } else {
                    ListView resultsList = (ListView) view.findViewById(android.R.id.list);
                    resultsList.setVisibility(View.VISIBLE);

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

        public boolean isShowingSearchResults() {
            return showingResults;
        }
    }
}
