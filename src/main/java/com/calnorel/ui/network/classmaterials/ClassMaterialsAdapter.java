/*
 * Binds a list of documents and folders to list rows, and reuses each inflated row through a
 * holder of its child views kept in the row's tag. getView picks one of four ways to fill a row,
 * by the item's runtime type and name: a title only for the two learning-instruction entries, a
 * full document row, a full folder row, or just a default icon for anything else. Document and
 * folder rows hide the scoring sparkline first, then show it again only when the item's scoring
 * progress is nonzero. The sparkline uses graph sizes and screen density read once in the
 * constructor.
 */
package com.calnorel.ui.network.classmaterials;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.ui.util.SparklineHelper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassMaterialsAdapter extends ArrayAdapter<DocumentDisplay> {

    /**
     * One helper is shared by every row, and it hides or shows the scoring graph and percent text.
     */
    private final SparklineHelper mSparklineHelper;
    /**
     * Pixel sizes from dimension resources are passed to the graph URL builders, so the requested
     * image matches the size of the graph view.
     */
    private final int mSparkWidth;
    private final int mSparkHeight;
    /**
     * Display density is passed with the progress value to showScoringProgress.
     */
    private final float mScaleFactor;
    private Context mContext;

    /**
     * Holds the child views found once for each inflated row, so a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        public View rootView;
        TextView itemTitleText;
        TextView cardCountText;
        TextView dateText;
        ImageView documentIcon;
        Button buyButton;
        ImageView sparklineGraph;
        TextView progressPercent;
        View qaSeparator;


        private ViewHolder(View rootView, TextView itemTitleText, TextView cardCountText, TextView dateText, ImageView documentIcon, Button buyButton, ImageView sparklineGraph, TextView progressPercent, View qaSeparator) {
            this.rootView = rootView;
            this.itemTitleText = itemTitleText;
            this.cardCountText = cardCountText;
            this.dateText = dateText;
            this.documentIcon = documentIcon;
            this.buyButton = buyButton;
            this.sparklineGraph = sparklineGraph;
            this.progressPercent = progressPercent;
            this.qaSeparator = qaSeparator;
        }

        /**
         * Looks up each child by its id in the row layout and wraps them all in a new holder.
         */
        public static ViewHolder create(View rootView) {
            TextView itemTitleText = (TextView) rootView.findViewById(R.id.itemTitleText);
            TextView cardCountText = (TextView) rootView.findViewById(R.id.cardCountText);
            TextView dateText = (TextView) rootView.findViewById(R.id.dateText);
            ImageView documentIcon = (ImageView) rootView.findViewById(R.id.documentIcon);
            Button buyButton = (Button) rootView.findViewById(R.id.buttonBuy);
            ImageView sparklineGraph = (ImageView) rootView.findViewById(R.id.sparkline_graph);
            TextView progressPercent = (TextView) rootView.findViewById(R.id.progress_percent);
            View qaSeparator = rootView.findViewById(R.id.qa_separator);
            return new ViewHolder(rootView, itemTitleText, cardCountText, dateText, documentIcon, buyButton, sparklineGraph, progressPercent, qaSeparator);
        }
    }

    public ClassMaterialsAdapter(Context context, List<DocumentDisplay> objects) {
        // Passes the row layout id to the superclass, but getView inflates that same layout
        // itself.
        super(context, R.layout.listview_item_foldercontent, objects);
        mContext = context;
        mSparklineHelper = new SparklineHelper();
                mSparkWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.sparkline_graph_width);
                mSparkHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.sparkline_graph_height);
        mScaleFactor = getContext().getResources().getDisplayMetrics().density;
    }


    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // holder is stored as the tag; otherwise the tag stored by an earlier call is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_foldercontent, null);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Items are typed as DocumentDisplay but are tested below against the broader ContentNode
        // types.
        ContentNode contentNode = getItem(position);
        if (contentNode instanceof DocumentBase) {
            //change appearance of item cells if one of the learning instructions cells
            if (contentNode.getName().equals(mContext.getString(R.string.with_my_instr)) || contentNode.getName().equals(mContext.getString(R.string.with_other_instr))) {
                // The two instruction entries show only their title and hide every other child;
                // because rows are recycled, the branches below make visible again whatever they
                // need.
                viewHolder.itemTitleText.setText(contentNode.getName());
                viewHolder.documentIcon.setVisibility(View.GONE);
                viewHolder.cardCountText.setVisibility(View.GONE);
                viewHolder.dateText.setVisibility(View.GONE);
                viewHolder.buyButton.setVisibility(View.GONE);
                viewHolder.qaSeparator.setVisibility(View.GONE);
                viewHolder.sparklineGraph.setVisibility(View.GONE);
                viewHolder.progressPercent.setVisibility(View.GONE);
            }
            //if it's a normal document: note or deck
            else {
                // These views are made visible again because a recycled row may come from the
                // instruction branch, which hid them; the buy button stays hidden in every branch.
                viewHolder.documentIcon.setVisibility(View.VISIBLE);
                viewHolder.cardCountText.setVisibility(View.VISIBLE);
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.qaSeparator.setVisibility(View.VISIBLE);
                viewHolder.itemTitleText.setText(contentNode.getName());
                viewHolder.cardCountText.setText(StringUtils.getSizeString(contentNode));
                String dateString = DateUtils.formatSimpleDate(contentNode.getCreatedOn());
                // formatSimpleDate may return null here, and an empty string is shown in its
                // place.
                viewHolder.dateText.setText(dateString != null ? dateString : "");
                viewHolder.buyButton.setVisibility(View.GONE);
                // The graph is hidden first so a recycled row never keeps the previous item's
                // graph; it is shown again below only when progress is nonzero.
                mSparklineHelper.hideScoringProgress(viewHolder.sparklineGraph, viewHolder.progressPercent);

                DocumentBase documentBase = (DocumentBase) contentNode;
                // The icon is chosen from the document's type, its subtype and the id of its key.
                viewHolder.documentIcon.setImageResource(ImageUtils.getDocumentIconId(documentBase.getType(), documentBase.getSubType(), documentBase.getDocumentKey().getId()));
                if (contentNode instanceof DocumentUserDisplay) {
                    DocumentUserDisplay documentUserDisplay = (DocumentUserDisplay) contentNode;
                    // A progress of zero leaves the graph hidden as set above.
                    if (documentUserDisplay.getScoringProgress() != 0) {
                        mSparklineHelper.showScoringProgress(viewHolder.sparklineGraph, viewHolder.progressPercent,
                                documentUserDisplay.getProgressGraphURL(mSparkWidth, mSparkHeight), documentUserDisplay.getScoringProgress(), mScaleFactor);
                    }
                }
            }
        } else if (contentNode instanceof FolderContentNode) {
            // Folder rows follow the same steps as document rows, but take their icon and graph
            // URL from the folder.
            viewHolder.documentIcon.setVisibility(View.VISIBLE);
            viewHolder.cardCountText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.qaSeparator.setVisibility(View.VISIBLE);
            viewHolder.itemTitleText.setText(contentNode.getName());
            viewHolder.cardCountText.setText(StringUtils.getSizeString(contentNode));
            String dateString = DateUtils.formatSimpleDate(contentNode.getCreatedOn());
            viewHolder.dateText.setText(dateString);
            viewHolder.buyButton.setVisibility(View.GONE);
            mSparklineHelper.hideScoringProgress(viewHolder.sparklineGraph, viewHolder.progressPercent);
            FolderContentNode folder = (FolderContentNode) contentNode;
            viewHolder.documentIcon.setImageResource(ImageUtils.getFolderIconId((FolderContentNode) contentNode));
            // The same rule applies as for documents: zero progress keeps the graph hidden.
            if (folder.getScoringProgress() != 0) {
                mSparklineHelper.showScoringProgress(viewHolder.sparklineGraph, viewHolder.progressPercent,
                        folder.getScoringGraphUrl(mSparkWidth, mSparkHeight), folder.getScoringProgress(), mScaleFactor);
            }
        } else {
            // For any other node type only the icon is set, to the default deck image; the other
            // children keep whatever the row showed before.
            viewHolder.documentIcon.setVisibility(View.VISIBLE);
            viewHolder.documentIcon.setImageResource(R.drawable.ic_deck);
        }
        // rootView is the same view as convertView, so returning either is equivalent.
        return viewHolder.rootView;
    }
}
