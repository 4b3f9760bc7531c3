/*
 * Renders each sent message thread as a row with its subject and with the date and sender name of
 * its first message. Rows are recycled through a view holder stored in the row's tag. The adapter
 * reads the list handed to its constructor, so refilling that list and notifying the adapter
 * updates the rows.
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

public class SentAdapter extends ArrayAdapter<MessageThreadContainer> {


    /**
     * Constructor.
     *
     * @param context the context
     */
    public SentAdapter(final Context context, final List<MessageThreadContainer> sentNotificationsList) {
        // Resource 0 because getView inflates its own sent-row layout.
        super(context, 0, sentNotificationsList);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        MessageThreadContainer item = getItem(position);
        ViewHolder viewHolder;

        // A new row is inflated and given a holder only when none is offered for reuse. A reused
        // row must have come from this adapter, because its tag is cast to ViewHolder.
        if (convertView == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_notifications_sent, parent, false);
            viewHolder = ViewHolder.create(layout);
            layout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Date and sender come from the first message only, and are cleared when the thread has
        // no messages.
        if (item.getMessages() != null && item.getMessages().size() > 0) {
            MessageContainer msg = item.getMessages().get(0);
            // The date shown is when the first message was sent, formatted by
            // DateUtils.formatSimpleDate.
            String date = DateUtils.formatSimpleDate(msg.getMessage().getDateSent());
            viewHolder.date.setText(date);
            viewHolder.sender.setText(msg.getSender().getDisplayName());
        } else {
            // Clearing both fields matters on recycled rows: without it, a thread with no messages
            // would show the previous thread's date and sender.
            viewHolder.date.setText("");
            viewHolder.sender.setText("");
        }



        // The subject is set on every bind, whether or not the thread has messages.
        viewHolder.subject.setText(item.getSubject());
        
        return viewHolder.rootView;

    }
	    
    /**
     * Boilerplate listview view holder pattern.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView subject;
        public final TextView sender;
        public final TextView date;

        private ViewHolder(final LinearLayout rootView, final TextView subject, final TextView sender, final TextView date) {
            this.rootView = rootView;
            this.subject = subject;
            this.sender = sender;
            this.date = date;
        }

        /**
         * Looks up the subject, sender and date views once per inflated row.
         */
        public static ViewHolder create(final LinearLayout rootView) {
            TextView subject = (TextView) rootView.findViewById(R.id.subject);
            TextView sender = (TextView) rootView.findViewById(R.id.sender);
            TextView date = (TextView) rootView.findViewById(R.id.date);
            return new ViewHolder(rootView, subject, sender, date);
        }
    }
}
