/*
 * Base RecyclerView adapter for a mixed search list: one List<Object> holds section headers,
 * recent searches, trending questions, "more" rows and several kinds of result, and each item's
 * class picks its row type. getItemViewType maps the class to a type code, onCreateViewHolder
 * inflates the layout for that code and builds a ViewHolder that looks up the views that layout
 * has, and onBindViewHolder fills them. Result rows are filled by the subclass through
 * setSearchResultView, in the layout it gives from getSearchResultLayout; header, recent, trending
 * and "more" rows are filled here. Row clicks go from each holder back through its adapter to the
 * listener set with setOnItemClickListener.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.HomeworkHelpResult;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.util.StringUtils;

import java.util.List;

abstract class SearchResultBaseAdapter extends RecyclerView.Adapter<SearchResultBaseAdapter.ViewHolder> {

    private static final String TAG = SearchResultBaseAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied: getItemCount, getItemViewType and onBindViewHolder each read
     * it when called, so edits the caller makes are what the next layout pass sees.
     */
    protected List<Object> resultList;
    /**
     * Row type codes returned by getItemViewType and compared in onCreateViewHolder and the
     * ViewHolder constructor; only their distinctness matters here, since RecyclerView keeps a
     * separate pool of recycled holders per code.
     */
    private static final int ALL_TYPE_ITEM = 14;
    private static final int ANSWERS_TYPE_ITEM = 13;
    private static final int CLASSES_TYPE_ITEM = 11;
    private static final int DECKS_TYPE_ITEM = 10;
    private static final int PEOPLE_TYPE_ITEM = 12;
    private static final int TYPE_FOOTER = 222;
    private static final int TYPE_ITEM = 333;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_MORE = 1;
    private static final int VIEW_TYPE_RECENT = 2;
    private static final int VIEW_TYPE_RESULT = 3;
    private static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_TRENDING = 5;

    /**
     * Text put into a class_name_tv view by prepareHeaderFooterOnly; while it stays empty that
     * method leaves the view untouched.
     */
    private String thisClassStr = "";

    private final Context mContext;

    /**
     * Each adapter keeps its own listener; its view holders read it through their adapter.
     */
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onSecondItemClick(View view, int position);
    }

    /**
     * Both arguments are stored as given; mContext is used only to read the load-more string in
     * onBindViewHolder.
     */
    SearchResultBaseAdapter(Context mContext, List<Object> resultList) {
        this.resultList = resultList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;

        // The four result kinds all inflate the subclass layout but keep separate codes, so the
        // holder constructor can look up kind-specific views and a recycled holder is only reused
        // for the same kind.
        if (viewType == DECKS_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getSearchResultLayout(), parent, false);

            vh = new ViewHolder(v, viewType);

        } else if (viewType == CLASSES_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getSearchResultLayout(), parent, false);

            vh = new ViewHolder(v, viewType);

        } else if (viewType == PEOPLE_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getSearchResultLayout(), parent, false);

            vh = new ViewHolder(v, viewType);

        } else if (viewType == ANSWERS_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getSearchResultLayout(), parent, false);

            vh = new ViewHolder(v, viewType);

        } else if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_item_searchheader, parent, false);

            vh = new ViewHolder(v, viewType);

        } else if (viewType == VIEW_TYPE_RECENT) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_searchresult_recent_trending, parent, false);

            vh = new ViewHolder(v, viewType);
        } else if (viewType == VIEW_TYPE_TRENDING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_searchresult_recent_trending, parent, false);

            vh = new ViewHolder(v, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_item_searchresult_generic, parent, false);

            vh = new ViewHolder(v, viewType);

        }

        // Set after construction because the holder reads the listener through this reference at
        // click time, so a listener installed later with setOnItemClickListener still takes
        // effect.
        vh.mAdapter = this;
        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Rows at or past the list size bind nothing.
        if (position < resultList.size()) {

            Object dataObject = resultList.get(position);

            if (dataObject instanceof HomeworkHelpResult) {

                // A false return means the subclass did not fill the row; the text views this kind
                // of holder uses are blanked so a recycled holder does not keep the previous
                // item's text. HomeworkHelpResult maps to ANSWERS_TYPE_ITEM, the only holder kind
                // that looks up secondItemText2.
                if (!setSearchResultView(dataObject, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.secondItemText1.setText("");
                    viewHolder.secondItemText2.setText("");
                }

            } else if (dataObject instanceof DocumentDisplay) {

                // DocumentDisplay and FolderDisplayV2 rows get DECKS_TYPE_ITEM holders, where
                // secondItemText1 is the author name view.
                if (!setSearchResultView(dataObject, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                    viewHolder.secondItemText1.setText("");
                }

            } else if (dataObject instanceof FolderDisplayV2) {

                if (!setSearchResultView(dataObject, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                    viewHolder.secondItemText1.setText("");
                }

            } else if (dataObject instanceof FamilyDisplay) {

                // Class and people rows only clear the title and the two description lines, which
                // every holder looks up.
                if (!setSearchResultView(dataObject, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                }

            } else if (dataObject instanceof UserSearchContainer) {

                if (!setSearchResultView(dataObject, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                }

            } else if (dataObject instanceof UserDisplayV2) {

                if (!setSearchResultView(dataObject, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                }

            } else if (dataObject instanceof FolderDisplayV2) {

                if (!setSearchResultView(dataObject, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                }

            } else if (dataObject instanceof SearchResultLoader.SearchResultHeader) {

                SearchResultLoader.SearchResultHeader searchResultHeader = (SearchResultLoader.SearchResultHeader) dataObject;
                viewHolder.titleText.setText(searchResultHeader.getHeader());

            } else if (dataObject instanceof RecentSearch) {

                RecentSearch recentSearch = (RecentSearch) dataObject;
                viewHolder.titleText.setText(recentSearch.getQuery());

            } else if (dataObject instanceof HomeworkHelpTrending) {

                HomeworkHelpTrending homeworkHelpTrending = (HomeworkHelpTrending) dataObject;
                viewHolder.titleText.setText(homeworkHelpTrending.getQuestion());

            } else if (dataObject instanceof SearchResultLoader.SearchResultMore) {

                // A "more" row is titled by its name; whether there is more to load decides both
                // the subtitle and where the title sits.
                SearchResultLoader.SearchResultMore searchResultMore = (SearchResultLoader.SearchResultMore) dataObject;
                viewHolder.titleText.setText(searchResultMore.getName());

                if (searchResultMore.hasMore()) {
                    // With more to load, the subtitle shows the load-more text and the title gets
                    // back the params saved when this holder last showed a row without more, if it
                    // ever did.
                    viewHolder.descriptionText1.setText(mContext.getString(R.string.load_more));
                    if (viewHolder.originalTitleParams != null)
                        viewHolder.titleText.setLayoutParams(viewHolder.originalTitleParams);
                } else {

                    // Without more, the subtitle is cleared and the title is centered vertically
                    // to the right of the image. The original params are saved only on the first
                    // such bind, so a later switch back to hasMore restores the layout's own
                    // params rather than the centered ones.
                    viewHolder.descriptionText1.setText("");
                    if (viewHolder.originalTitleParams == null)
                        viewHolder.originalTitleParams = viewHolder.titleText.getLayoutParams();

                    RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(viewHolder.titleText.getLayoutParams());
                    titleTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    titleTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.searchItemImage);

                    viewHolder.titleText.setLayoutParams(titleTextLayoutParams);
                }

                viewHolder.image.setImageResource(R.drawable.ic_search_more);

            } else {

                // Items of any other class are only logged; the holder keeps whatever it showed
                // before.
                Log.d(TAG, "Logging: onBindViewHolder unused object ");

            }

        }

    }

    /**
     * Fills the class name view only when the given view contains class_name_tv and thisClassStr
     * is non-empty; the holder argument is not read.
     */
    private void prepareHeaderFooterOnly(ViewHolder vh, View view) {

        final TextView classNameTv = (TextView) view.findViewById(R.id.class_name_tv);

        if (classNameTv != null && !StringUtils.isNullOrEmpty(thisClassStr)) {
            classNameTv.setText(thisClassStr);
        }
    }

    /**
     * Returns true when it has filled the holder for dataObject; false makes onBindViewHolder
     * blank that row's text views.
     */
    protected abstract boolean setSearchResultView(Object dataObject, ViewHolder viewHolder, int position);
    /**
     * Layout inflated for all four result row types; it has to carry the view ids the ViewHolder
     * looks up for those types.
     */
    protected abstract int getSearchResultLayout();

    @Override
    public int getItemCount() {
        return resultList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Classes are tested in order and the first match wins; anything not listed falls through
        // to VIEW_TYPE_RESULT. For example, a RecentSearch item gives VIEW_TYPE_RECENT, which
        // onCreateViewHolder inflates with the recent/trending layout.
        if (position >= resultList.size()) {
            return TYPE_FOOTER;
        } else {

            Object dataObject = resultList.get(position);

            // Documents and folders share the deck row type.
            if (dataObject instanceof DocumentDisplay)
                return DECKS_TYPE_ITEM;

            if (dataObject instanceof FolderDisplayV2)
                return DECKS_TYPE_ITEM;

            if (dataObject instanceof FamilyDisplay)
                return CLASSES_TYPE_ITEM;

            if (dataObject instanceof UserSearchContainer)

                return PEOPLE_TYPE_ITEM;

            if (dataObject instanceof UserDisplayV2)
                return PEOPLE_TYPE_ITEM;

            if (dataObject instanceof HomeworkHelpResult)

                return ANSWERS_TYPE_ITEM;

            if (dataObject instanceof SearchResultLoader.SearchResultHeader)
                return VIEW_TYPE_HEADER;

            if (dataObject instanceof RecentSearch)
                return VIEW_TYPE_RECENT;

            if (dataObject instanceof HomeworkHelpTrending)
                return VIEW_TYPE_TRENDING;

            if (dataObject instanceof SearchResultLoader.SearchResultMore)
                return VIEW_TYPE_MORE;

            return VIEW_TYPE_RESULT;
        }
    }

    /**
     * Holds the views of one row; which fields are set depends on the view type passed to the
     * constructor, and a field whose id is absent from the inflated layout ends up null.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView titleText;
        public TextView descriptionText1;
        TextView descriptionText2;
        TextView titleText2;
        TextView initialsText;
        TextView secondItemText1;
        TextView secondItemText2;
        LinearLayout saveToDeckButton;
        ImageView saveToDeckButtonImage;
        RelativeLayout secondItemRelativeLayout;
        private SearchResultBaseAdapter mAdapter;
        /**
         * Title params saved by onBindViewHolder before a "more" row recenters its title, kept so
         * a later bind of this holder can restore them.
         */
        ViewGroup.LayoutParams originalTitleParams;

        public ViewHolder (View itemView, int viewType) {
            super(itemView);
            // These lookups run for every type; findViewById returns null where the inflated
            // layout lacks the id.
            image = (ImageView) itemView.findViewById(R.id.searchItemImage);
            titleText = (TextView) itemView.findViewById(R.id.searchItemTitleText);
            descriptionText1 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText1);
            descriptionText2 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText2);

            secondItemRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.searchItemRelativeLayout2);

            // The whole row clicks through onClick, which reports it as a main item click.
            itemView.setOnClickListener(this);

            // Deck rows need searchItemRelativeLayout2 in the subclass layout, since its click
            // listener is set without a null check; clicks on it are reported as second item
            // clicks.
            if (viewType == DECKS_TYPE_ITEM) {
                titleText2 = (TextView) itemView.findViewById(R.id.searchItemTitleText2);
                initialsText = (TextView) itemView.findViewById(R.id.searchItemInitials);
                secondItemRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.searchItemRelativeLayout2);
                secondItemText1 = (TextView) itemView.findViewById(R.id.searchItemAuthorName);

                secondItemRelativeLayout.setOnClickListener(this);

            } else if (viewType == CLASSES_TYPE_ITEM) {

                // Class rows register the second area only if their layout has it.
                if (secondItemRelativeLayout != null)
                    secondItemRelativeLayout.setOnClickListener(this);

            } else if (viewType == PEOPLE_TYPE_ITEM) {

                initialsText = (TextView) itemView.findViewById(R.id.searchItemInitials);

            } else if (viewType == ALL_TYPE_ITEM) {

                // no extra views for this type

            } else if (viewType == ANSWERS_TYPE_ITEM) {

                // Answer rows also need searchItemRelativeLayout2, and add the two second-item
                // texts and the save-to-deck button views.
                initialsText = (TextView) itemView.findViewById(R.id.searchItemInitials);
                secondItemRelativeLayout.setOnClickListener(this);

                secondItemText1 = (TextView) itemView.findViewById(R.id.secondItemText1);
                secondItemText2 = (TextView) itemView.findViewById(R.id.secondItemText2);
                saveToDeckButton = (LinearLayout) itemView.findViewById(R.id.search_save_to_deck);
                saveToDeckButtonImage = (ImageView) itemView.findViewById(R.id.search_save_to_deck_image);

            } else if (viewType == VIEW_TYPE_HEADER) {

                // Header rows take their title from the header layout's own text view, replacing
                // the lookup above.
                titleText = (TextView) itemView.findViewById(R.id.searchHeaderText); // Header

            } else if (viewType == VIEW_TYPE_RECENT) {

                // Recent and trending rows use the single description view of their shared layout.
                descriptionText1 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText); // Description

            } else if (viewType == VIEW_TYPE_TRENDING) {

                descriptionText1 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText); // Description

            } else {
                // Codes with no extra views, such as VIEW_TYPE_MORE and VIEW_TYPE_RESULT, reach
                // this log but keep the base lookups above.
                Log.d(TAG, "Logging: ViewHolder viewType not recognized " + viewType);
            }

        }

        @Override
        public void onClick(View v) {

            // The listener is read from the adapter on each click; with no adapter or no listener
            // the click is dropped. A click whose view id matches the second area goes to
            // onSecondItemClick with that view; any other goes to onItemClick with the whole row
            // view.
            OnItemClickListener listener = mAdapter != null ? mAdapter.mItemClickListener : null;
            if (listener != null) {
                if (secondItemRelativeLayout != null && v.getId() == secondItemRelativeLayout.getId()) {
                    listener.onSecondItemClick(v, getPosition());
                } else {
                    listener.onItemClick(itemView, getPosition());
                }
            }
        }
    }

    /**
     * Replaces the listener for every holder of this adapter, including ones already created,
     * since they look it up on each click.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
