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

/**
 * Lists inbox threads. The subject is blue while the thread has unread messages.
 */
public class InboxAdapter extends ArrayAdapter<MessageThreadContainer> {
    private static final String TAG = InboxAdapter.class.getSimpleName();

    public InboxAdapter(Context context,
                        List<MessageThreadContainer> inboxNotificationsList) {
        super(context, 0, inboxNotificationsList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MessageThreadContainer messageThread = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The inbox row layout's root must be a LinearLayout, matching the cast below.
            convertView = inflater.inflate(R.layout.listview_item_notifications_inbox, parent, false);

            viewHolder = ViewHolder.create((LinearLayout) convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the data into the template view using the data object
        if (messageThread.getMessages() != null && messageThread.getMessages().size() > 0) {
            // The sender and date come from the first message in the thread's list. With an empty
            // list they are cleared, so a recycled row keeps no earlier thread's sender and date.
            MessageContainer messageContainer = messageThread.getMessages().get(0);
            String date = DateUtils.formatSimpleDate(messageContainer.getMessage().getDateSent());
            viewHolder.date.setText(date);

            viewHolder.sender.setText(messageContainer.getSender().getDisplayName());

        } else {
            viewHolder.date.setText("");
            viewHolder.sender.setText("");
        }

        // getThread() must be non-null. Both branches set a colour, so a recycled row never keeps
        // the previous thread's colour.
        if (messageThread.getThread().getUnreadCount() > 0) {
            viewHolder.subject.setTextColor(getContext().getResources().getColor(R.color.blue));
        } else {
            viewHolder.subject.setTextColor(getContext().getResources().getColor(R.color.rich_black));
        }
        viewHolder.subject.setText(messageThread.getSubject());

        return viewHolder.rootView;
    }//End OF getView()

    /**
     * Recolours one row as read without touching its data. The next getView still colours by
     * unreadCount. A view without a ViewHolder tag is ignored.
     */
    public void markRead(View item) {
        ViewHolder holder = (ViewHolder) item.getTag();
        if (holder != null) {
            holder.subject.setTextColor(getContext().getResources().getColor(R.color.rich_black));
        }
    }

    /**
     * Caches the subject, sender and date views of one inbox row.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView subject;
        public final TextView sender;
        public final TextView date;

        private ViewHolder(LinearLayout rootView, TextView subject, TextView sender, TextView date) {
            this.rootView = rootView;
            this.subject = subject;
            this.sender = sender;
            this.date = date;
        }

        public static ViewHolder create(LinearLayout rootView) {
            TextView subject = (TextView) rootView.findViewById(R.id.subject);
            TextView sender = (TextView) rootView.findViewById(R.id.sender);
            TextView date = (TextView) rootView.findViewById(R.id.date);
            return new ViewHolder(rootView, subject, sender, date);
        }
    }
}
