/*
 * Renders archived message threads as list rows showing the thread subject plus the date and
 * sender of the thread's first message. getView reuses a recycled row and its ArchiveViewHolder
 * from the view tag, or inflates the archive row layout and attaches a new holder. It then fills
 * the three text views from the thread.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageThreadContainer;
import com.calnorel.R;
import com.calnorel.util.DateUtils;

import java.util.List;

public class ArchiveAdapter extends ArrayAdapter<MessageThreadContainer> {
    public ArchiveAdapter(Context context,
                          List<MessageThreadContainer> archiveNotificationsList) {
        // Resource id 0 is passed since getView inflates the row layout itself.
        super(context, 0, archiveNotificationsList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MessageThreadContainer messageThread = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ArchiveViewHolder archiveViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listview_item_notifications_archive, parent, false);
            archiveViewHolder = ArchiveViewHolder.create((LinearLayout) convertView);
            convertView.setTag(archiveViewHolder);
        } else {
            archiveViewHolder = (ArchiveViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        if (messageThread.getMessages() != null && messageThread.getMessages().size() > 0) {
            // Only index 0 of the thread's messages supplies the date and sender. Later messages
            // in the thread are not shown in the row.
            MessageContainer messageContainer = messageThread.getMessages().get(0);
            String date = DateUtils.formatSimpleDate(messageContainer.getMessage().getDateSent());
            archiveViewHolder.date.setText(date);
            archiveViewHolder.sender.setText(messageContainer.getSender().getDisplayName());
        } else {
            // Clearing both fields for a thread with a null or empty message list stops a recycled
            // row from showing the previous thread's date and sender.
            archiveViewHolder.date.setText("");
            archiveViewHolder.sender.setText("");
        }
        // The subject is set in both branches, taken from the thread rather than from any message.
        archiveViewHolder.subject.setText(messageThread.getSubject());


        return archiveViewHolder.rootView;
    }//End OF getView()

    /**
     * Caches the row root and its subject, sender and date views so recycled rows are bound
     * without repeated lookups.
     */
    static class ArchiveViewHolder {
        public final LinearLayout rootView;
        public final TextView subject;
        public final TextView sender;
        public final TextView date;

        private ArchiveViewHolder(LinearLayout rootView, TextView subject, TextView sender, TextView date) {
            this.rootView = rootView;
            this.subject = subject;
            this.sender = sender;
            this.date = date;
        }

        public static ArchiveViewHolder create(LinearLayout rootView) {
            TextView subject = (TextView) rootView.findViewById(R.id.subject);
            TextView sender = (TextView) rootView.findViewById(R.id.sender);
            TextView date = (TextView) rootView.findViewById(R.id.date);
            return new ArchiveViewHolder(rootView, subject, sender, date);
        }
    }
}
