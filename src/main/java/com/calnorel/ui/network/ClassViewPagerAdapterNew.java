/*
 * Shows each page of a ViewPager as a vertical list that can switch between a loading spinner, its
 * list, a text message and a prompt panel with an action button. The adapter builds a page's view
 * from one layout and binds it to that page's list adapter. It then gives the view to the page's
 * PagerView and calls init(). PagerView keeps the last display state the caller asked for, so a
 * page that is destroyed and built again shows the same state. The prompt button posts a
 * ClassPagerPromptEvent on the default EventBus carrying the page's pos value.
 */
package com.calnorel.ui.network;

import android.content.Context;
import android.support.text.emoji.widget.EmojiAppCompatTextView;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.events.ClassPagerPromptEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ClassViewPagerAdapterNew extends PagerAdapter {

    private static final String TAG = ClassViewPagerAdapterNew.class.getSimpleName();

    private final Context context;
    /**
     * Page order, page count and titles all come from this list; each entry's adapter must be set
     * before its page is built.
     */
    private List<PagerView> viewList;

    ClassViewPagerAdapterNew(Context context, List<PagerView> pagerViewList) {
        this.context = context;
        this.viewList = pagerViewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object item) {
        // Identity comparison works because instantiateItem returns the inflated root view itself
        // as the page key.
        return (view == item);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        PagerView pagerView = viewList.get(position);
        // A null entry gets the title "?"; position must still be within the list size.
        return pagerView != null ? pagerView.title : "?";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view is attached only by the container.addView call
        // below.
        View view = inflater.inflate(R.layout.viewpage_class_recyc, null);

        RecyclerView.Adapter<?> searchResultAdapter = viewList.get(position).getAdapter();
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recycleview);
        rv.setAdapter(searchResultAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // A new layout manager is made for each built page, so a rebuilt page starts at the first
        // item.
        llm.scrollToPosition(0);
        rv.setLayoutManager(llm);
        rv.setItemAnimator(null);
        rv.setVisibility(View.VISIBLE);

        container.addView(view);

        // setView must come before init(): every display method looks up its widgets through the
        // stored view and only updates flags while it is null.
        viewList.get(position).setView(view);
        viewList.get(position).init();

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the View from the ViewPager
        container.removeView((View) object);
    }

    /**
     * Holds one page's title, list adapter and the last requested display state, so init() can
     * apply that state again to a newly built view.
     */
    public static class PagerView {
        private String title;
        private View view;
        private RecyclerView.Adapter<?> recycAdapter;
        private String query;
        /**
         * False means the page shows loading; true means a showResultsOrPromptOrErrorMsg variant
         * ran last; init() uses this to choose which to replay.
         */
        private boolean showingResults;
        private CharSequence emojiChrSeq;
        private String message;
        private String description;
        private String btnString;
        /**
         * Index sent in the ClassPagerPromptEvent when the prompt button is clicked.
         */
        private int pos;
        private RecyclerView mRecyclerView;

        PagerView(String title) {
            this.title = title;
            this.query = "";
            this.message = "";
            this.showingResults = false;
            this.view = null;
            this.recycAdapter = null;
        }
        public void setView(View view) {
            this.view = view;
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        }
        public View getView() {
            return this.view;
        }
        public void setQuery(String query) {
            this.query = query;
        }
        public String getQuery() {
            return this.query;
        }

        public void setAdapter(RecyclerView.Adapter<?> recycAdapter) {
            this.recycAdapter = recycAdapter;
        }
        public RecyclerView.Adapter<?> getAdapter() {
            return this.recycAdapter;
        }

        void showProgressBar() {
            // With no view yet only the flag changes, so a later setView and init() shows the
            // spinner.
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                mRecyclerView.setVisibility(View.GONE);
                TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                errorMessage.setVisibility(View.GONE);
            }
            showingResults = false;
        }
        void showResultsOrPromptOrErrorMsg(String message) {
            // Clearing description makes the next call take the list or message branch. For
            // example, "No results" with an empty adapter hides the list and shows that text.
            this.message = message;
            this.description = null;
            this.showResultsOrPromptOrErrorMsg();
        }
        void showResultsOrPromptOrErrorMsg(final CharSequence emojiChrSeq, String message, String description, String btnString, int pos) {
            this.message = message;
            this.emojiChrSeq = emojiChrSeq;
            this.description = description;
            this.btnString = btnString;
            // A non-null description selects the prompt panel; a null one falls back to the list
            // or message branch with this message.
            this.pos = pos;
            this.showResultsOrPromptOrErrorMsg();
        }
        void showResultsOrPromptOrErrorMsg() {
            if (view != null) {
                if (this.description == null) {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                    RelativeLayout emptyDisplayLay = (RelativeLayout) view.findViewById(R.id.empty_display_lay);
                    emptyDisplayLay.setVisibility(View.GONE);

                    // A missing adapter is treated the same as an adapter with zero items.
                    if (recycAdapter == null || recycAdapter.getItemCount() == 0) {
                        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                        mRecyclerView.setVisibility(View.GONE);
                        TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                        errorMessage.setText(this.message);
                        errorMessage.setVisibility(View.VISIBLE);
                    } else {
                        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                        errorMessage.setVisibility(View.GONE);
                    }
                } else {
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                    RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
                    mRecyclerView.setVisibility(View.GONE);
                    TextView errorMessage = (TextView) view.findViewById(R.id.errorMessage);
                    errorMessage.setVisibility(View.GONE);

                    RelativeLayout emptyDisplayLay = (RelativeLayout) view.findViewById(R.id.empty_display_lay);
                    emptyDisplayLay.setVisibility(View.GONE);
                    // Prompt widgets are looked up inside the empty-display layout, not the page
                    // root.
                    EmojiAppCompatTextView emojiAppCompatTextView = (EmojiAppCompatTextView) emptyDisplayLay.findViewById(R.id.emoji_icon);
                    emojiAppCompatTextView.setText(this.emojiChrSeq);
                    TextView title = (TextView) emptyDisplayLay.findViewById(R.id.title_tvw_blue);
                    title.setText(this.message);
                    TextView description = (TextView) emptyDisplayLay.findViewById(R.id.description_tvw);
                    description.setText(this.description);
                    Button actionPromptBtn = (Button) emptyDisplayLay.findViewById(R.id.action_btn);
                    actionPromptBtn.setText(this.btnString);

                    // A new listener replaces any earlier one on each call; pos is read at click
                    // time, so the last value stored is sent.
                    actionPromptBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View targetView) {
                            EventBus.getDefault().post(new ClassPagerPromptEvent(PagerView.this.pos));
                        }
                    });

                    // The panel becomes visible only after all of its texts and the listener are
                    // set.
                    emptyDisplayLay.setVisibility(View.VISIBLE);
                }
            }
            // Set even while view is null, so the next init() replays this state rather than the
            // spinner.
            showingResults = true;
        }

        public void init() {
            if (showingResults) {
                showResultsOrPromptOrErrorMsg();
            } else {
                showProgressBar();
            }
        }

        boolean isShowingSearchResults() {
            return this.showingResults;
        }

    }
}
