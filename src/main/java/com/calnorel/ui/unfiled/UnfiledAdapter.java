/*
 * Builds each row of a list of content nodes, recycling row views through a holder that caches the
 * row's child views. Every node gets a date, a size text and a hidden buy button; document nodes
 * also get a type-based icon, a scoring graph when their progress is nonzero, and a colored "
 * Draft" suffix when they are drafts. Other nodes get a fixed deck icon and the plain name. Graph
 * size and screen density are read once in the constructor and reused for every row.
 */
package com.calnorel.ui.unfiled;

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
import com.sb.data.client.document.DocumentUserDisplay;
import com.calnorel.R;
import com.calnorel.ui.util.SparklineHelper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.List;

class UnfiledAdapter extends ArrayAdapter<ContentNode> {
    private static final String TAG = UnfiledAdapter.class.getSimpleName();
    /**
     * One helper instance is shared by all rows, so nothing per-row may be stored in it.
     */
    private final SparklineHelper mSparklineHelper = new SparklineHelper();
    private final int mSparkWidth;
    private final int mSparkHeight;
    private final float mScaleFactor;

    UnfiledAdapter(Context context, List<ContentNode> list) {
        super(context, R.layout.listview_item_foldercontent, list);

        // Pixel sizes, not dp, because they are passed as-is into the graph URL request.
        mSparkWidth = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_width);
        mSparkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_height);
        // Screen density, e.g. 2.0 on an xhdpi screen, passed through to the helper when a graph
        // is shown.
        mScaleFactor = getContext().getResources().getDisplayMetrics().density;
        Log.d(TAG, "UnfiledAdapter: mScaleFactor = " + mScaleFactor);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its holder as its tag; only a fresh inflate has to look
        // up the child views again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.listview_item_foldercontent, parent, false);

            holder = ViewHolder.create(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContentNode contentNode = getItem(position);

        // set the date and card count
        String dateTimeString = DateUtils.formatSimpleDate(contentNode.getCreatedOn());
        holder.dateText.setText(dateTimeString);
        holder.cardCountText.setText(StringUtils.getSizeString(contentNode));

        // Reset on every bind because rows are reused; otherwise a recycled row could keep a
        // button or graph set up for a different item.
        holder.buyButton.setVisibility(Button.GONE);
        // Called before the conditional show below, so a document with zero progress, or a
        // non-document, never shows a graph left over from a previous item.
        mSparklineHelper.hideScoringProgress(holder.sparklineGraph, holder.progressPercent);

        if (contentNode instanceof DocumentBase) {
            DocumentBase doc = (DocumentBase) contentNode;

            // The icon depends on the type, the subtype and the document key's id, not on the
            // node's name.
            holder.documentIcon.setImageResource(ImageUtils.getDocumentIconId(
                    doc.getType(), doc.getSubType(), doc.getDocumentKey().getId()));

            // Update the sparkline graph if required.
            if (contentNode instanceof DocumentUserDisplay) {
                DocumentUserDisplay docUser = (DocumentUserDisplay) contentNode;
                // Zero progress means no graph; the reset above has already cleared it.
                if (docUser.getScoringProgress() != 0) {
                    mSparklineHelper.showScoringProgress(holder.sparklineGraph,
                            holder.progressPercent,
                            docUser.getProgressGraphURL(mSparkWidth, mSparkHeight),
                            docUser.getScoringProgress(),
                            mScaleFactor);
                }
            }

            // Show drafts with a colored "Draft" suffix.
            if (doc.isDraft()) {
                String draft = " Draft";
                // The suffix keeps its leading space so the span can cover it. For example,
                // "Biology" becomes "Biology Draft" (length 13), and the span runs from 13 - 6 = 7
                // to 13, coloring " Draft".
                SpannableString ss = new SpannableString(contentNode.getName() + draft);
                ss.setSpan(new ForegroundColorSpan(getContext().getResources()
                        .getColor(R.color.draft_label_color)), ss.length() - draft.length(),
                        ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemTitleText.setText(ss, TextView.BufferType.SPANNABLE);
            } else {
                holder.itemTitleText.setText(contentNode.getName());
            }
        } else {
            holder.documentIcon.setImageResource(R.drawable.ic_deck);
            holder.itemTitleText.setText(contentNode.getName());
        }

        // This is the recycled convertView when one was passed in, or the newly inflated view
        // otherwise.
        return holder.rootView;
    }

    /**
     * Caches the child views of one row so each bind avoids repeated findViewById lookups. One
     * instance is stored as the tag of each row view.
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

        private ViewHolder(View rootView, TextView itemTitleText, TextView cardCountText, TextView dateText, ImageView documentIcon, Button buyButton, ImageView sparklineGraph, TextView progressPercent) {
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
         * Looks up each child by its id in the row layout; the casts assume that layout declares
         * these ids with these widget types.
         */
        public static ViewHolder create(View rootView) {
            TextView itemTitleText = (TextView) rootView.findViewById(R.id.itemTitleText);
            TextView cardCountText = (TextView) rootView.findViewById(R.id.cardCountText);
            TextView dateText = (TextView) rootView.findViewById(R.id.dateText);
            ImageView documentIcon = (ImageView) rootView.findViewById(R.id.documentIcon);
            Button buyButton = (Button) rootView.findViewById(R.id.buttonBuy);
            ImageView sparklineGraph = (ImageView) rootView.findViewById(R.id.sparkline_graph);
            TextView progressPercent = (TextView) rootView.findViewById(R.id.progress_percent);

            return new ViewHolder(rootView, itemTitleText, cardCountText, dateText, documentIcon, buyButton, sparklineGraph, progressPercent);
        }
    }
}
