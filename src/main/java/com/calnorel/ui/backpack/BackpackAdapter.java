/*
 * Draws each content node as a list row from one row layout, using a ViewHolder so child views are
 * looked up only once per inflated row. Each row gets a date, a size string, an icon and a title,
 * plus a sparkline when progress is non-zero. Recycled rows are reset before they are filled. The
 * network state is re-read for every row. When offline, rows owned by other users are dimmed to
 * half alpha and gray text, and are restored when a local document detail or the item itself
 * reports premium unlocked. Draft documents get a colored " Draft" suffix on the title.
 */
package com.calnorel.ui.backpack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.ui.util.SparklineHelper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

public class BackpackAdapter extends ArrayAdapter<ContentNode> {

    private static final String TAG = BackpackAdapter.class.getSimpleName();
    /**
     * Overwritten with the current network state on every getView call, so the constructor
     * argument only matters until the first row is drawn.
     */
    private boolean mIsOnline;
    private final SparklineHelper mSparklineHelper;

    // just measure the pixel size once for all the views.
    private final int mSparkWidth;
    private final int mSparkHeight;
    private final float mScaleFactor;

    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed to super here.
     */
    private final int mUserId = PreferenceUtils.getUserId(getContext());

    public BackpackAdapter(Boolean isOnline, Context context, List<ContentNode> items) {
        // The adapter is backed by the caller's list, so the fragment's in-place changes plus
        // notifyDataSetChanged are what update the rows.
        super(context, R.layout.listview_item_foldercontent, items);
        mIsOnline = isOnline;
        mSparklineHelper = new SparklineHelper();
        mSparkWidth = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_width);
        mSparkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_height);
        mScaleFactor = getContext().getResources().getDisplayMetrics().density;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            // inflate the layout
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listview_item_foldercontent, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // hydrate the view
        final ContentNode item = getItem(position);

        final String dateTimeString = DateUtils.formatSimpleDate(item.getCreatedOn());
        viewHolder.dateText.setText(dateTimeString);
        viewHolder.cardCountText.setText(StringUtils.getSizeString(item));

        // Recycled rows may still show the previous item's button or progress, so both are reset
        // before the new item is bound.
        viewHolder.buyButton.setVisibility(View.GONE);
        mSparklineHelper.hideScoringProgress(viewHolder.sparklineGraph, viewHolder.progressPercent);


        // treat the item as owned until shown otherwise
        boolean isOwner = true;
        mIsOnline = NetworkReceiver.isOnline();
        if(!mIsOnline) {
            // - offline only those items owned by myself
            // is my item?
            if (item.getOwner().getId() != mUserId) {
                // is not my item
                isOwner = false;
                viewHolder.rootView.setAlpha(0.5f);
                viewHolder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray150));
            } else {
                viewHolder.rootView.setAlpha(1.0f);
                viewHolder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
             }
        } else {
            // When online, a row is restored only if it was dimmed while bound to an earlier item.
            if (viewHolder.rootView.getAlpha() < 1.0f) {
                viewHolder.rootView.setAlpha(1.0f);
                viewHolder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
            }
        }

        if (item instanceof FolderContentNode) {
            final FolderContentNode fcNode = (FolderContentNode) item;
            viewHolder.documentIcon.setImageResource(ImageUtils.getFolderIconIdWide(fcNode));
            viewHolder.itemTitleText.setText(item.getName());
            // A progress of 0 leaves the sparkline hidden, as reset above. Any other value loads a
            // graph URL sized from the measured pixel dimensions.
            if (fcNode.getScoringProgress() != 0) {
                mSparklineHelper.showScoringProgress(viewHolder.sparklineGraph, viewHolder.progressPercent,
                    fcNode.getScoringGraphUrl(mSparkWidth, mSparkHeight),
                    fcNode.getScoringProgress(), mScaleFactor);
            }
        } else if (item instanceof DocumentBase){

            final DocumentBase documentBase = (DocumentBase) item;
            // Offline, the detail is looked up through Documents.findDetailSilently. If that
            // throws, the error is logged, the detail stays null, and the row keeps its dimmed
            // look.
            if (!mIsOnline) {
                DocumentDetailContainer documentDetailContainer = null;
                try {
                    documentDetailContainer = Documents.findDetailSilently(PreferenceUtils.getToken(), documentBase.getDocumentKey().getId().toString());
                } catch (SbException e) {
                    Log.e(TAG, "Query failed, folder", e);
                }

                if (documentDetailContainer != null) {
                    // The row is undimmed only when the item belongs to someone else and the user
                    // has premium unlocked.
                    if (!isOwner) {
                        if (documentDetailContainer.getUserDetails().isPremiumUnlocked()) {
                            // is premium unlocked ?
                            viewHolder.rootView.setAlpha(1.0f);
                            viewHolder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
                        }
                    }
                }
            }

            viewHolder.documentIcon.setImageResource(
                    ImageUtils.getDocumentIconId(
                            documentBase.getType(), documentBase.getSubType(), documentBase.getDocumentKey().getId()));

            if (item instanceof DocumentUserDisplay) {
                DocumentUserDisplay doc = (DocumentUserDisplay)item;

                // Offline, a premium-unlocked flag on the item itself also undims a row owned by
                // someone else.
                if (!mIsOnline && !isOwner) {
                    if (doc.isPremiumUnlocked()) {
                        viewHolder.rootView.setAlpha(1.0f);
                        viewHolder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
                    }
                }

                if (doc.getScoringProgress() != 0) {
                    mSparklineHelper.showScoringProgress(viewHolder.sparklineGraph, viewHolder.progressPercent,
                        doc.getProgressGraphURL(mSparkWidth, mSparkHeight),
                        doc.getScoringProgress(), mScaleFactor);
                }
            }

            if (documentBase.isDraft()) {
                // The color span covers only the suffix. For example, "Bio" becomes "Bio Draft", 9
                // characters long, and the span runs from 9 − 6 = 3 to 9, which covers " Draft".
                String stringToAppend = " Draft";

                SpannableString spannableString = new SpannableString(item.getName() + stringToAppend);
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.draft_label_color)), spannableString.length() - stringToAppend.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.itemTitleText.setText(spannableString, TextView.BufferType.SPANNABLE);
            } else {
                viewHolder.itemTitleText.setText(item.getName());
            }
        } else {
            // Nodes that are neither folders nor documents get the default deck icon and their
            // plain name, with no progress.
            viewHolder.documentIcon.setImageResource(R.drawable.ic_deck);
            viewHolder.itemTitleText.setText(item.getName());
        }

        // rootView is the inflated or recycled convertView that the holder was built from.
        return viewHolder.rootView;
    }

    /**
     * Caches a row's child views so recycled rows skip repeated findViewById calls. Exactly one
     * holder is stored as the tag of each inflated row.
     */
    private static class ViewHolder {
        public final View rootView;
        final TextView itemTitleText;
        final TextView cardCountText;
        final TextView dateText;
        final ImageView documentIcon;
        public final Button buyButton;
        final ImageView sparklineGraph;
        final TextView progressPercent;

        private ViewHolder(View rootView, TextView itemTitleText, TextView cardCountText, TextView dateText,
                           ImageView documentIcon, Button buyButton, ImageView sparklineGraph, TextView progressPercent) {
            this.rootView = rootView;
            this.itemTitleText = itemTitleText;
            this.cardCountText = cardCountText;
            this.dateText = dateText;
            this.documentIcon = documentIcon;
            this.buyButton = buyButton;
            this.sparklineGraph = sparklineGraph;
            this.progressPercent = progressPercent;
        }

        /**
         * Looks up each child view by id in the given row.
         */
        public static ViewHolder create(View rootView) {
            final TextView itemTitleText = (TextView) rootView.findViewById(R.id.itemTitleText);
            final TextView cardCountText = (TextView) rootView.findViewById(R.id.cardCountText);
            final TextView dateText = (TextView) rootView.findViewById(R.id.dateText);
            final ImageView documentIcon = (ImageView) rootView.findViewById(R.id.documentIcon);
            final Button buyButton = (Button) rootView.findViewById(R.id.buttonBuy);
            final ImageView sparklineGraph = (ImageView) rootView.findViewById(R.id.sparkline_graph);
            final TextView progressPercent = (TextView) rootView.findViewById(R.id.progress_percent);
            return new ViewHolder(rootView, itemTitleText, cardCountText, dateText, documentIcon, buyButton, sparklineGraph, progressPercent);
        }
    }
}
