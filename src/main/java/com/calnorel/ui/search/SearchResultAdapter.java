/*
 * Binds a ListView to a mixed list of headers, "more" rows, recent searches and results.
 * getItemViewType maps each element's class to one of four view types. getView inflates the
 * matching layout once, keeps a ViewHolder in the view's tag and then fills the holder after
 * checking the element's class again. Header, more and recent rows are filled here, while
 * subclasses choose the result layout and fill result rows through setSearchResultView. ListView
 * hands back recycled views of the same view type, so a reused holder has the fields its row
 * needs.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.search.RecentSearch;
import com.calnorel.R;
import com.calnorel.loader.SearchResultLoader.SearchResultHeader;
import com.calnorel.loader.SearchResultLoader.SearchResultMore;
import com.calnorel.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Adapter to manage views for search results across multiple result types.  It works off
 * of a heterogeneous resultList.  Concrete implementations are expected to implement
 * setSearchResultView for setting data in the views.  Concrete implementations also specify
 * a layout to use in getSearchResultLayout.
 */
public abstract class SearchResultAdapter extends ArrayAdapter<Object> {
    @SuppressWarnings("unused")
    private static final String      TAG                = SearchResultAdapter.class.getSimpleName();

    /**
     * Type numbers run from 0 to 3, matching the count from getViewTypeCount; ListView needs each
     * type to stay below that count.
     */
    private static final int         VIEW_TYPE_HEADER   = 0;
    private static final int         VIEW_TYPE_MORE     = 1;
    private static final int         VIEW_TYPE_RECENT   = 2;
    private static final int         VIEW_TYPE_RESULT   = 3;

    /**
     * Used here only to read the load-more string.
     */
    private final Context            mContext;
    /**
     * The same list handed to ArrayAdapter. getView and getItemViewType index it directly by
     * position.
     */
    protected final List<Object>     resultList;

    // ----------------------------------------------------------------
    //                       Public static classes
    // ----------------------------------------------------------------

    /**
     * The ViewHolder pattern uses this as a helper.
     */
    public static class ViewHolder {
        /**
         * Views for one row. Which of them are non-null depends on the factory that built the
         * holder, so binding code must read only the views its row type sets.
         */
        public final TextView titleText;
        public final TextView descriptionText1;
        public final TextView descriptionText2;
        public final ImageView image;
        public final Button buyButton;
        /**
         * Holds the title's original layout params, saved the first time a "more" row is centred
         * so they can be put back when a later row has more results. They are kept per holder, and
         * so per reused view.
         */
        private ViewGroup.LayoutParams titleLayoutParams;

        private ViewHolder(TextView titleText, TextView descriptionText1, TextView descriptionText2,
                           ImageView image, Button buyButton) {
             this.titleText = titleText;
             this.descriptionText1 = descriptionText1;
             this.descriptionText2 = descriptionText2;
             this.image = image;
             this.buyButton = buyButton;
        }
        /**
         * Header rows have only a title; the other views stay null.
         */
        public static ViewHolder createHeader(View rootView) {
            TextView titleText = (TextView) rootView.findViewById(R.id.searchHeaderText);
            TextView descriptionText1 = null;
            TextView descriptionText2 = null;
            ImageView image = null;
            Button buyButton = null;
            return new ViewHolder(titleText, descriptionText1, descriptionText2, image, buyButton);
        }
        /**
         * Recent rows have a title and one description.
         */
        public static ViewHolder createRecent(View rootView) {
            TextView titleText = (TextView) rootView.findViewById(R.id.searchItemTitleText);
            TextView descriptionText1 = (TextView) rootView.findViewById(R.id.searchItemDescriptionText);
            TextView descriptionText2 = null;
            ImageView image = null;
            Button buyButton = null;
            return new ViewHolder(titleText, descriptionText1, descriptionText2, image, buyButton);
        }
        /**
         * More rows have a title, one description and the image.
         */
        public static ViewHolder createMore(View rootView) {
            TextView titleText = (TextView) rootView.findViewById(R.id.searchItemTitleText);
            TextView descriptionText1 = (TextView) rootView.findViewById(R.id.searchItemDescriptionText);
            TextView descriptionText2 = null;
            ImageView image = (ImageView) rootView.findViewById(R.id.searchItemImage);
            Button buyButton = null;
            return new ViewHolder(titleText, descriptionText1, descriptionText2, image, buyButton);
        }
        /**
         * Result rows fill all five views, which the fallback in getView relies on when it clears
         * both descriptions.
         */
        public static ViewHolder createResult(View rootView) {
            TextView titleText = (TextView) rootView.findViewById(R.id.searchItemTitleText);
            TextView descriptionText1 = (TextView) rootView.findViewById(R.id.searchItemDescriptionText1);
            TextView descriptionText2 = (TextView) rootView.findViewById(R.id.searchItemDescriptionText2);
            ImageView image = (ImageView) rootView.findViewById(R.id.searchItemImage);
            Button buyButton = (Button) rootView.findViewById(R.id.buttonBuy);
            return new ViewHolder(titleText, descriptionText1, descriptionText2, image, buyButton);
        }
    }

    // ----------------------------------------------------------------
    //                       Public instance methods
    // ----------------------------------------------------------------

    public SearchResultAdapter(Context context, List<Object> resultList) {
        // ArrayAdapter is given the recent row layout, but getView is overridden and inflates its
        // own layout for each view type.
        super(context, R.layout.listview_item_searchresult_recent, resultList);
        this.resultList = resultList;
        this.mContext = context;
    }

    @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder viewHolder;
         // A new view is inflated only when there is none to reuse, and its holder is stored in
         // the tag for later calls.
         if (convertView == null) {
             // Inflate the layout of the correct search result file
             LayoutInflater vi = LayoutInflater.from(getContext());
             int viewType = getItemViewType(position);
             if (viewType == VIEW_TYPE_HEADER) {
                 convertView = vi.inflate(R.layout.listview_item_searchheader, parent, false);
                 viewHolder = ViewHolder.createHeader(convertView);
             } else if (viewType == VIEW_TYPE_RECENT) {
                 convertView = vi.inflate(R.layout.listview_item_searchresult_recent, parent, false);
                 viewHolder = ViewHolder.createRecent(convertView);
             } else if (viewType == VIEW_TYPE_MORE) {
                 convertView = vi.inflate(R.layout.listview_item_searchmore, parent, false);
                 viewHolder = ViewHolder.createMore(convertView);
             } else {
                 // Results item, item view differs by sub-class
                 convertView = vi.inflate(getSearchResultLayout(), parent, false);
                 viewHolder = ViewHolder.createResult(convertView);
             }
             convertView.setTag(viewHolder);
             
         } else {
             // View recycled, get view holder
             viewHolder = (ViewHolder) convertView.getTag();
             // When a reused view's image carries a tag, the tag is cleared so the previous row's
             // tag does not carry over.
             if ((viewHolder.image != null) && (viewHolder.image.getTag() != null)) {
                 @SuppressWarnings("unused")
                  Bitmap example = ((BitmapDrawable) viewHolder.image.getDrawable()).getBitmap();

                  // Clear the old image tag
                  viewHolder.image.setTag(null);
              }
         }

         // Populate the views based on the search result item
         Object object = resultList.get(position);
         // Binding tests classes in a different order from getItemViewType, but each class still
         // maps to the same view type, so the holder fits the row.
         if (object instanceof SearchResultHeader) {
             SearchResultHeader searchResultHeader = (SearchResultHeader)object;
             viewHolder.titleText.setText(searchResultHeader.getHeader());
             
         } else if (object instanceof SearchResultMore) {
             SearchResultMore searchResultMore = (SearchResultMore)object;
             viewHolder.titleText.setText(searchResultMore.getName());
             // A more row that has further results shows the load-more text. If this holder was
             // centred earlier, its title gets the original params back.
             if (searchResultMore.hasMore()) {
                 viewHolder.descriptionText1.setText(mContext.getString(R.string.load_more_results));
                 if (viewHolder.titleLayoutParams != null) {
                     viewHolder.titleText.setLayoutParams(viewHolder.titleLayoutParams);
                 }
             } else {
                 // No more to load, treat this like a blank row
                 viewHolder.descriptionText1.setText("");  
                 // Make the actual title text vertically center in the list item like the items in the header category
                 if (viewHolder.titleLayoutParams == null) {
                     // The original params are saved only the first time; saving them later would
                     // store the centred params instead.
                     viewHolder.titleLayoutParams = viewHolder.titleText.getLayoutParams();
                 }
                 // The new params copy the title's current size, then centre it vertically and
                 // keep it to the right of the image.
                 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewHolder.titleText.getLayoutParams());
                 params.addRule(RelativeLayout.CENTER_VERTICAL);   // Center the text
                 params.addRule(RelativeLayout.RIGHT_OF, R.id.searchItemImage);
                 viewHolder.titleText.setLayoutParams(params);                 
             }
             ImageLoader.getInstance().displayImage("drawable://" + R.drawable.ic_search_more, viewHolder.image);
             
         } else if (object instanceof RecentSearch) {
             RecentSearch recentSearch = (RecentSearch)object;
             viewHolder.titleText.setText(recentSearch.getQuery());
             Date timeCreated = recentSearch.getTimeCreated();
             // A missing creation time clears the text; otherwise a reused view would still show
             // the previous row's date.
             if (timeCreated != null) {
                 String stringDate = DateUtils.formatSimpleDate(timeCreated);
                 viewHolder.descriptionText1.setText(stringDate);
             } else {
                 viewHolder.descriptionText1.setText("");
             }

         } else if (!setSearchResultView(object, viewHolder)) {
             viewHolder.titleText.setText("");
             viewHolder.descriptionText1.setText("");
             viewHolder.descriptionText2.setText("");
         }
         
         return convertView;
     }
    
    /**
     * Headers, recent searches and more rows each get their own type, and anything else, including
     * every subclass item, is a result. For example, a RecentSearch at any position gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = resultList.get(position);
        return ((object instanceof SearchResultHeader) ? VIEW_TYPE_HEADER : 
                (object instanceof RecentSearch) ? VIEW_TYPE_RECENT :
                (object instanceof SearchResultMore) ? VIEW_TYPE_MORE : VIEW_TYPE_RESULT); 
    }
    
    @Override
    public int getViewTypeCount() {
        // Must cover all four types returned by getItemViewType, so that ListView keeps a separate
        // recycling pool for each type.
        return 4;
    }

    // ----------------------------------------------------------------
    //                       Abstract methods
    // ----------------------------------------------------------------

    /**
     * Give back the layout to use for your subclass.
     **/
    protected abstract int getSearchResultLayout();
    
    /**
     * Set data in the views for a search result item; returns false if the item was not handled.
     **/
    protected abstract boolean setSearchResultView(Object object, ViewHolder viewHolder);

}
