/*
 * Flattens a tree of ContentNode folders into a flat list for a folder picker. setFolders walks
 * each root depth first through getSelfAndSubFolders, wrapping every node with a flag that marks
 * nested nodes. getView then shows the name, shows a spacer for nested rows, and picks a folder
 * icon or an add-to-interest icon. When adding is not allowed and no folders are given, a single
 * Unfiled entry stands in. setFolders does not notify observers; the calling dialog does that.
 */
package com.calnorel.ui.folderpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.document.storage.FolderKey;
import com.calnorel.R;
import com.calnorel.util.ImageUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderPickerAdapter extends BaseAdapter {

    private List<ContentNodeWrapper> folders = new ArrayList<>();

    private Context context;
    private boolean allowsAdding;

    /**
     * Pairs a node with its nesting flag. The flag is false for top-level roots and true for every
     * descendant at any depth.
     */
    public static class ContentNodeWrapper implements Serializable {

        private static final long serialVersionUID = 6999024486275495906L;
        private ContentNode node;
        private boolean internal;

        public ContentNodeWrapper(ContentNode node, boolean internal) {
            this.node = node;
            this.internal = internal;
        }

        public ContentNode getNode() {
            return node;
        }

        public boolean isInternal() {
            return internal;
        }
    }

    /**
     * Stored as the row's tag, so a recycled row reuses these child lookups instead of searching
     * the layout again.
     */
    private static class ViewHolder {

        public final LinearLayout rootView;
        public final ImageView documentIcon;
        public final TextView titleText;
        public final View spacerView;

        private ViewHolder(LinearLayout rootView, View spacerView, ImageView documentIcon, TextView titleText) {
            this.rootView = rootView;
            this.spacerView = spacerView;
            this.documentIcon = documentIcon;
            this.titleText = titleText;
        }

        public static ViewHolder create(LinearLayout rootView) {
            View spacer = rootView.findViewById(R.id.spacerView);
            ImageView documentIcon = (ImageView) rootView.findViewById(R.id.documentIcon);
            TextView titleText = (TextView) rootView.findViewById(R.id.titleText);
            return new ViewHolder(rootView, spacer, documentIcon, titleText);
        }
    }

    public FolderPickerAdapter(Context context, boolean allowsAdding) {
        super();
        this.context = context;
        this.allowsAdding = allowsAdding;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The parent is used for layout params without attaching the row (false), since the
            // list attaches the returned view itself.
            convertView = inflater.inflate(R.layout.listview_item_folderpicker, parent, false);
            viewHolder = ViewHolder.create((LinearLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ContentNodeWrapper wrapper = folders.get(position);
        ContentNode contentNode = wrapper.getNode();

        viewHolder.titleText.setText(contentNode.getName());

        //Set visibility to give the indentations.
        if (wrapper.isInternal()) {
            viewHolder.spacerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.spacerView.setVisibility(View.GONE);
        }

        if (contentNode instanceof FolderContentNode) {
            viewHolder.documentIcon.setImageResource(ImageUtils.getFolderIconId((FolderContentNode) contentNode));
        } else {
            //This is the case for adding to an Interest Folder, the +icon is added to signify
            //we are adding a new class interest.
            viewHolder.documentIcon.setImageResource(R.drawable.ic_save_to_interest);
        }

        return viewHolder.rootView;
    }


    @Override
    public int getCount() {
        // Out-of-range positions give 0 here, null from getItem and getItemContent, and -1 from
        // getItemId.
        return folders != null ? folders.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return folders != null && position >= 0 && position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the wrapped node's key id.
        return folders != null && position >= 0 && position < folders.size() ? folders.get(position).getNode().getKey().getId().intValue() : -1;
    }

    public ContentNode getItemContent(int position) {
        return folders != null && position >= 0 && position < folders.size() ? folders.get(position).getNode() : null;
    }

    public void setFolders(List<ContentNode> contentNodeList) {
        folders.clear();

        // && binds tighter than ||, so this reads as allowsAdding || (list non-null and
        // non-empty). For example, allowsAdding false with an empty list yields the Unfiled row,
        // while allowsAdding true with an empty list yields no rows.
        if (allowsAdding || contentNodeList != null && !contentNodeList.isEmpty()) {

            for (ContentNode folder : contentNodeList) {
                folders.addAll(getSelfAndSubFolders(folder, false));
            }
        } else {

            // No class folders/interest folders found. Show backpack (as Unfiled)
            FolderContentNode backpackNode = new FolderContentNode();
            // Key 0 marks the backpack entry shown under the Unfiled label.
            backpackNode.setFolderKey(new FolderKey(0));
            backpackNode.setName(context.getString(R.string.unfiled));
            folders.add(new ContentNodeWrapper(backpackNode, false));
        }
    }

    /**
     * Pre-order: the node comes first, then each child's whole subtree. For example, root A with
     * children B (which holds C) and D gives A(false), B(true), C(true), D(true).
     */
    private ArrayList<ContentNodeWrapper> getSelfAndSubFolders(ContentNode contentNode, boolean internal) {
        ArrayList<ContentNodeWrapper> contentNodes = new ArrayList<>();
        contentNodes.add(new ContentNodeWrapper(contentNode, internal));

        if (contentNode.getChildNodes() != null) {
            for (ContentNode childNode : contentNode.getChildNodes()) {
                contentNodes.addAll(getSelfAndSubFolders(childNode, true));
            }
        }

        return contentNodes;

    }

}
