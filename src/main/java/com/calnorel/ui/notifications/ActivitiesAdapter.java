/*
 * Renders notifications as two-line rows, a title and a detail line, whose text depends on the
 * notification type. Classmate and content notifications add a group name when one of the supplied
 * group profiles matches the notification's receiving group or family. Rows are recycled through a
 * holder kept in the view tag.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.message.notification.NotificationBase;
import com.sb.data.client.message.notification.NotificationDisplay;
import com.sb.data.client.message.notification.NotificationDoc;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;

import java.util.List;

public class ActivitiesAdapter extends ArrayAdapter<NotificationBase> {

    private static class ActivitiesViewHolder {
        public final RelativeLayout rootView;
        public final TextView textViewTitle;
        public final TextView textViewDetail;

        private ActivitiesViewHolder(RelativeLayout rootView, TextView textViewTitle, TextView textViewDetail) {
            this.rootView = rootView;
            this.textViewTitle = textViewTitle;
            this.textViewDetail = textViewDetail;
        }

        public static ActivitiesViewHolder create(RelativeLayout rootView) {
            TextView textView = (TextView) rootView.findViewById(R.id.text);
            TextView textViewDetail = (TextView) rootView.findViewById(R.id.detail);
            return new ActivitiesViewHolder(rootView, textView, textViewDetail);
        }
    }

    private final Context mContext;
    /**
     * getGroupName searches this list from the start, once for each classmate or content row
     * bound.
     */
    List<GroupUserProfile> groups;

    public ActivitiesAdapter(Context context, List<NotificationBase> notifications, List<GroupUserProfile> groups) {
        // A resource id of 0 is passed because getView inflates its own layout.
        super(context, 0, notifications);
        this.groups = groups;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationBase notificationBase = getItem(position);
        NotificationDisplay notificationDisplay = notificationBase.getNotification();
        ActivitiesViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflating with the parent and attachToRoot false gives the row layout parameters
            // from the list without adding it to the list.
            convertView = layoutInflater.inflate(R.layout.listview_item_notifications_activity, parent, false);
            // The cast requires the row layout to have a RelativeLayout as its root.
            viewHolder = ActivitiesViewHolder.create((RelativeLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ActivitiesViewHolder) convertView.getTag();
        }

        // Both texts are cleared first, so where a case sets no text, such as a null instigator or
        // a CONTENT item without a document, a recycled row shows blank text.
        viewHolder.textViewTitle.setText("");
        viewHolder.textViewDetail.setText("");
        switch (notificationDisplay.getType()) {
            // The title is the instigator's name; the detail adds the matched group, so a match
            // titled "Biology" gives the new_classmates_in text plus " Biology", and without a
            // match it falls back to the new_classmate text.
            case CLASSMATE:
                UserDisplay classmate = notificationBase.getInstigator();
                if (classmate != null) {
                    viewHolder.textViewTitle.setText(classmate.getDisplayName());
                    String groupName = getGroupName(notificationBase.getNotification());
                    if (groupName != null)
                        viewHolder.textViewDetail.setText(mContext.getString(R.string.new_classmates_in) + " " + groupName);
                    else
                        viewHolder.textViewDetail.setText(mContext.getString(R.string.new_classmate));
                }
                break;
            case MESSAGE:
                // The title is set only when there is an instigator, but the detail is always the
                // fixed text.
                if (notificationBase.getInstigator() != null)
                    viewHolder.textViewTitle.setText(notificationBase.getInstigator().getDisplayName());
                viewHolder.textViewDetail.setText("New Message");
                break;
            case CONTENT:
                // Text is filled only for a NotificationDoc that carries a document.
                if (notificationBase instanceof NotificationDoc) {
                    NotificationDoc notificationDocument = (NotificationDoc) notificationBase;
                    if (notificationDocument.getDocument() != null) {
                        viewHolder.textViewTitle.setText(notificationDocument.getDocument().getName());
                        String groupName = getGroupName(notificationBase.getNotification());
                        // A DECK document reads "flashcard deck" and any other type reads "note";
                        // a deck in a group titled "Chemistry" gives "New flashcard deck in
                        // Chemistry".
                        if (groupName != null)
                            viewHolder.textViewDetail.setText("New " + (notificationDocument.getDocument().getType().equals(DocumentBase.DOC_TYPE.DECK) ? "flashcard deck" : "note") + " in " + groupName);
                        else
                            viewHolder.textViewDetail.setText("New " + (notificationDocument.getDocument().getType().equals(DocumentBase.DOC_TYPE.DECK) ? "flashcard deck" : "note"));
                    }
                }
                break;
            default:
                // Other notification types show blank text, as cleared above.
                viewHolder.textViewDetail.setText("");
                viewHolder.textViewTitle.setText("");
                break;
        }
        return viewHolder.rootView;
    }

    /**
     * Returns the unique title of the first profile whose group key equals the receiving group or
     * whose group's family equals the receiving family, so list order decides which one wins;
     * returns null when none match, including for an empty list.
     */
    private String getGroupName(NotificationDisplay notificationDisplay) {
        for (GroupUserProfile group : groups) {
            if (group.getGroupKey().equals(notificationDisplay.getReceiverGroup()) || group.getGroup().getFamily().equals(notificationDisplay.getReceiverFamily())) {
                return group.getUniqueTitle();
            }
        }
        return null;
    }
}
