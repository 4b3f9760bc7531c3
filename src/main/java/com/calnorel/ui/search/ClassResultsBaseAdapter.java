/*
 * Renders a mixed search-result list in a RecyclerView, where each row's layout and binding are
 * chosen from the Java class of the object at that position. getItemViewType maps each object to
 * an int view type. onCreateViewHolder inflates a layout for that type, and the ViewHolder
 * constructor looks up the views that layout is expected to contain. onBindViewHolder then fills
 * them by testing the object's class again. Document, folder, class and person objects are handed
 * to the abstract setSearchResultView, which subclasses implement together with
 * getSearchResultLayout. Row clicks go to an optional OnItemClickListener, which tells the whole
 * row apart from a secondary region inside it.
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
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.user.UserDisplayV2;
import com.calnorel.R;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base: a subclass supplies the row layout for the three result types and the code that
 * fills those rows; headers, recent searches, trending questions, footers and "more" rows are
 * handled here.
 */
public abstract  class ClassResultsBaseAdapter extends RecyclerView.Adapter<ClassResultsBaseAdapter.ViewHolder> {
    private static final String TAG = ClassResultsBaseAdapter.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder and the ViewHolder
     * constructor test the same constants, so all three must change together.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_MORE = 1;
    private static final int VIEW_TYPE_RECENT = 2;
    private static final int VIEW_TYPE_RESULT = 3;
    private static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_TRENDING = 5;

    private final Context mContext;
    private String thisClassStr = "";
    private List<View> footers = new ArrayList<>();

    /**
     * Returned by getItemViewType for positions at or past the end of resultList;
     * onCreateViewHolder has no branch for it, so it gets the generic result layout.
     */
    private static final int TYPE_FOOTER = 222;
    private static final int TYPE_ITEM = 333;

    /**
     * Result-row view types; 10–12 do not overlap the VIEW_TYPE codes 0–5, so the two sets of row
     * kinds stay distinct.
     */
    private static final int DECKS_TYPE_ITEM = 10;
    private static final int CLASSES_TYPE_ITEM = 11;
    private static final int PEOPLE_TYPE_ITEM = 12;

    /**
     * Holds the caller's list itself rather than a copy, so the caller's later edits show up here
     * and must be followed by the adapter's notify calls.
     */
    protected List<Object> resultList;
    /**
     * Listener for clicks on this adapter's rows.
     */
    private OnItemClickListener mItemClickListener;

    ClassResultsBaseAdapter(Context context, List<Object> items) {
        this.resultList = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View cell;

        if (viewType == DECKS_TYPE_ITEM) {
            cell = LayoutInflater.from(parent.getContext()).inflate(getSearchResultLayout(), parent, false);
            holder = new ViewHolder(cell, viewType);
        }
        else if (viewType == CLASSES_TYPE_ITEM) {
            cell = LayoutInflater.from(parent.getContext()).inflate(getSearchResultLayout(), parent, false);
            holder = new ViewHolder(cell, viewType);
        }
        else if (viewType == PEOPLE_TYPE_ITEM) {
            cell = LayoutInflater.from(parent.getContext()).inflate(getSearchResultLayout(), parent, false);
            holder = new ViewHolder(cell, viewType);
        }
        else if (viewType == VIEW_TYPE_HEADER) {
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_searchheader, parent, false);
                holder = new ViewHolder(cell, viewType);
            }
            else if (viewType == VIEW_TYPE_RECENT) {
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_searchresult_recent_trending, parent, false);
                holder = new ViewHolder(cell, viewType);
            }
            else if (viewType == VIEW_TYPE_TRENDING) {
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_searchresult_recent_trending, parent, false);
                holder = new ViewHolder(cell, viewType);
            }
            else if (viewType == VIEW_TYPE_FOOTER) {
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycview_item_footer, parent, false);
                holder = new ViewHolder(cell, viewType);
            }
            else {
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_searchresult_generic, parent, false);
                holder = new ViewHolder(cell, viewType);
            }
    return holder;
}

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        //positions past the result list belong to footer views
        if (position >= resultList.size()) {
            // A position past the list indexes into footers by its offset; with 5 results,
            // position 6 uses footers.get(1).
            View view = this.footers.get(position - resultList.size());
            prepareHeaderFooterOnly(viewHolder, view);
        }
        else {
            final Object object = resultList.get(position);
            if (object instanceof DocumentDisplay) {
                // When the subclass does not recognise the object it returns false, and the text
                // fields are blanked so a recycled holder does not keep showing the previous row's
                // data.
                if (!setSearchResultView(object, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                    viewHolder.secondItemText1.setText("");
                }
            }
            else if (object instanceof FolderDisplayV2) {
                // Folders are typed DECKS_TYPE_ITEM, so their holder has secondItemText1 looked up
                // as a document's does, and it is blanked too.
                if (!setSearchResultView(object, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                    viewHolder.secondItemText1.setText("");
                }
            }
            else if (object instanceof FamilyDisplay) {
                // Class and person holders are built without secondItemText1 being looked up, so
                // only the three common text fields are cleared here.
                if (!setSearchResultView(object, viewHolder, position)) {
                viewHolder.titleText.setText("");
                viewHolder.descriptionText1.setText("");
                viewHolder.descriptionText2.setText("");
                }
            }
            else if (object instanceof UserDisplayV2) {
                if (!setSearchResultView(object, viewHolder, position)) {
                    viewHolder.titleText.setText("");
                    viewHolder.descriptionText1.setText("");
                    viewHolder.descriptionText2.setText("");
                }
            }
            else if (object instanceof SearchResultLoader.SearchResultHeader) {
                SearchResultLoader.SearchResultHeader header = (SearchResultLoader.SearchResultHeader) object;
                viewHolder.titleText.setText(header.getHeader());
            }
            else if (object instanceof SearchResultLoader.SearchResultFooter) {
                SearchResultLoader.SearchResultFooter footer = (SearchResultLoader.SearchResultFooter) object;
                viewHolder.titleText.setText(footer.getFooter());
                viewHolder.descriptionText1.setVisibility(TextView.GONE);
                viewHolder.image.setImageResource(R.drawable.ic_search_more);
            }
            else if (object instanceof RecentSearch) {
                RecentSearch recentSearch = (RecentSearch) object;
                viewHolder.titleText.setText(recentSearch.getQuery());
            }
            else if (object instanceof HomeworkHelpTrending) {
                HomeworkHelpTrending ht = (HomeworkHelpTrending) object;
                viewHolder.titleText.setText(ht.getQuestion());
            }
            else if (object instanceof SearchResultLoader.SearchResultMore) {
                SearchResultLoader.SearchResultMore more = (SearchResultLoader.SearchResultMore) object;
                viewHolder.titleText.setText(more.getName());
                // With more to load, the title goes back to the layout params saved before any
                // re-centring, because a recycled holder may still carry the centred params from
                // an earlier row.
                if (more.hasMore()) {
                    viewHolder.descriptionText1.setText(mContext.getString(R.string.load_more));
                    if (viewHolder.titleOriginalParams != null) {
                        viewHolder.titleText.setLayoutParams(viewHolder.titleOriginalParams);
                    }
                } else {
                    //no more to load: center the title vertically beside the image
                    viewHolder.descriptionText1.setText("");
                    // The original params are captured only once per holder, before the first
                    // change, so later binds can restore them.
                    if (viewHolder.titleOriginalParams == null) {
                        viewHolder.titleOriginalParams = viewHolder.titleText.getLayoutParams();
                    }
                    // Copies the title's current params into RelativeLayout params and adds
                    // vertical centring plus placement right of the image, so the lone title sits
                    // level with the icon.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewHolder.titleText.getLayoutParams());
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.searchItemImage);
                    viewHolder.titleText.setLayoutParams(params);
                }

                viewHolder.image.setImageResource(R.drawable.ic_search_more);
            }
            else {
                // Objects of any other class leave the holder unchanged; the event is only logged.
                Log.d(TAG, "Logging: onBindViewHolder unused object ");
            }
        }
    }

    /**
     * Writes the adapter's class name into the footer view's class_name_tv, if the view has one;
     * an empty or null class name leaves the existing text in place.
     */
    private void prepareHeaderFooterOnly(ViewHolder vh, View view) {
        TextView classNameTv = (TextView)view.findViewById(R.id.class_name_tv);
        if (classNameTv != null) {
            if (!StringUtils.isNullOrEmpty(thisClassStr)) {
                classNameTv.setText(thisClassStr);
            }
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();

    }

    @Override
    public int getItemViewType(int position) {
        // maps each result object to the view type used for its row
        int viewType;
        // For any position inside the list, the object's class decides the type. For example, a
        // FolderDisplayV2 gives DECKS_TYPE_ITEM (10), which inflates the subclass layout. An
        // unrecognised class falls through to VIEW_TYPE_RESULT.
        if (position >= resultList.size()) {
            viewType = TYPE_FOOTER;
        }
        else {
            Object object = resultList.get(position);
            if (object instanceof DocumentDisplay) {
                viewType = DECKS_TYPE_ITEM;
            }
            else if (object instanceof FolderDisplayV2) {
                viewType = DECKS_TYPE_ITEM;
            }
            else if (object instanceof FamilyDisplay) {
                viewType = CLASSES_TYPE_ITEM;
            }
            else if (object instanceof UserDisplayV2) {
                viewType = PEOPLE_TYPE_ITEM;
            }
            else if (object instanceof SearchResultLoader.SearchResultHeader) {
                viewType = VIEW_TYPE_HEADER;
            }
            else if (object instanceof RecentSearch) {
                viewType = VIEW_TYPE_RECENT;
            }
            else if (object instanceof HomeworkHelpTrending) {
                viewType = VIEW_TYPE_TRENDING;
            }
            else if (object instanceof SearchResultLoader.SearchResultFooter) {
                viewType = VIEW_TYPE_FOOTER;
            }
            else if (object instanceof SearchResultLoader.SearchResultMore) {
                viewType = VIEW_TYPE_MORE;
            }
            else {
                viewType = VIEW_TYPE_RESULT;
            }
        }

        return viewType;
    }


    /**
     * Contract: fill the holder for the given object and return true, or return false when the
     * object is not one this subclass displays.
     */
    protected abstract boolean setSearchResultView(Object object, ViewHolder viewHolder, int position);

    /*
     * set the internal layout view
     */
    protected abstract int getSearchResultLayout();


    /**
     * Two callbacks: one for the row as a whole, one for a click on the row's secondary region.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
        void onSecondItemClick(View view, int position);
    }

    /**
     * Passing null is allowed; onClick checks for it and then ignores clicks.
     */
    public void setOnItemClickListener (OnItemClickListener onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }


    /**
     * ViewHolder for ClassResultsBaseAdapter
     */
    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView image;
        public TextView titleText;
        public TextView descriptionText1;
        TextView descriptionText2;
        TextView titleText2;
        RelativeLayout secondItemRelativeLayout;
        TextView initialsText;
        TextView secondItemText1;
        TextView secondItemText2;
        LinearLayout saveToDeckButton;
        ImageView saveToDeckButtonImage;
        /**
         * The title's layout params as they were before a "more" row first re-centred it, kept so
         * the title can be restored when the holder is reused.
         */
        ViewGroup.LayoutParams titleOriginalParams;


        /**
         * Looks up the ids shared by all layouts first; findViewById returns null for any id the
         * inflated layout lacks. The branches below then replace or add lookups for the given view
         * type.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.searchItemImage);
            titleText = (TextView) itemView.findViewById(R.id.searchItemTitleText);
            descriptionText1 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText1);
            descriptionText2 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText2);
          //  second item layout only present in some layout
            secondItemRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.searchItemRelativeLayout2);

            // The whole row receives clicks; onClick decides which callback to fire.
            itemView.setOnClickListener(this);

            if (viewType == DECKS_TYPE_ITEM) {
                titleText2 = (TextView) itemView.findViewById(R.id.searchItemTitleText2);
                initialsText = (TextView) itemView.findViewById(R.id.searchItemInitials);
                secondItemRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.searchItemRelativeLayout2);
                secondItemText1 = (TextView) itemView.findViewById(R.id.searchItemAuthorName);
                // For document rows the secondary region gets its own click listener with no null
                // check, so the subclass layout must contain searchItemRelativeLayout2.
                secondItemRelativeLayout.setOnClickListener(this);
            }
            else if (viewType == CLASSES_TYPE_ITEM) {
                // Class layouts may or may not include the secondary region, so its listener is
                // attached only when it exists.
                if (secondItemRelativeLayout != null) {
                    secondItemRelativeLayout.setOnClickListener(this);
                }
            }
            else if (viewType == PEOPLE_TYPE_ITEM) {
                     initialsText = (TextView) itemView.findViewById(R.id.searchItemInitials);
            }
             else if (viewType == VIEW_TYPE_HEADER) {
                // Header layouts use a different id for their text, which replaces the shared
                // title lookup.
                titleText = (TextView) itemView.findViewById(R.id.searchHeaderText);
            }
            else if (viewType == VIEW_TYPE_FOOTER) {
                // do nothing
            }
            else if (viewType == VIEW_TYPE_RECENT) {
                // Recent and trending layouts name their description view differently, so the
                // shared lookup is overridden.
                descriptionText1 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText);
            }
            else if (viewType == VIEW_TYPE_TRENDING) {
                descriptionText1 = (TextView) itemView.findViewById(R.id.searchItemDescriptionText);
            }
            else {
                Log.d(TAG, "Logging: ViewHolder viewType not recognized " + viewType);
            }
        }

        @Override
        public void onClick(final View v) {
            if (mItemClickListener != null) {
                // A click is treated as a secondary-region click when the clicked view's id
                // matches that region's id; anything else reports the whole itemView. Each click
                // reports the holder's current adapter position.
                if ((secondItemRelativeLayout != null) && (v.getId() == secondItemRelativeLayout.getId())) {
                    mItemClickListener.onSecondItemClick(v, getPosition());
                }
                else {
                    mItemClickListener.onItemClick(itemView, getPosition());
                }
            }
        }
    }
}
