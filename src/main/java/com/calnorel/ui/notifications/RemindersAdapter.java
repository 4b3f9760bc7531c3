/*
 * Renders each reminder as a list row showing the document name beside either its scheduled date
 * or an overdue label. The choice is made by comparing the scheduled time with the clock at bind
 * time. Rows are recycled through a view holder kept in each row's tag. The adapter works directly
 * on the list passed to it, so whoever owns that list must notify the adapter after changing it.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.message.reminders.ReminderDisplay;
import com.calnorel.R;
import com.calnorel.util.DateUtils;

import java.util.Date;
import java.util.List;

public class RemindersAdapter extends ArrayAdapter<ReminderDisplay> {

    @SuppressWarnings("unused")
    private static final String TAG = RemindersAdapter.class.getSimpleName();

    /**
     * Kept so the overdue label can be looked up from string resources while binding rows.
     */
    private final Context context;

    public RemindersAdapter(final Context context, final List<ReminderDisplay> remindersList) {
        // Resource 0 because getView inflates its own row layout and never uses ArrayAdapter's
        // default view.
        super(context, 0, remindersList);
        this.context = context;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ReminderDisplay item = getItem(position);
        ViewHolder viewHolder;

        // A new row is inflated only when none is offered for reuse. A recycled row must have come
        // from this adapter, since its tag is cast to ViewHolder.
        if (convertView == null) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_notifications_reminders, parent, false);
            viewHolder = ViewHolder.create(linearLayout);
            linearLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.reminderText.setText(item.getDocument().getName());
        viewHolder.dateText.setText(DateUtils.formatSimpleDate(item.getReminder().getTimeScheduled()));

        // Only a time strictly after now shows a date; a time equal to or before now shows the
        // overdue label. Example: scheduled at 10:00 and bound at 10:05 shows overdue. A row keeps
        // its label until it is bound again.
        if (item.getReminder().getTimeScheduled().after(new Date())) {
            viewHolder.dateText.setText(DateUtils.formatSimpleDate(item.getReminder().getTimeScheduled()));
        } else {
            viewHolder.dateText.setText(context.getString(R.string.overdue));
        }

        return viewHolder.rootView;
    }

    static private class ViewHolder {
        public final LinearLayout rootView;
        public final TextView reminderText;
        public final TextView dateText;

        private ViewHolder(final LinearLayout rootView, final TextView reminderText, final TextView dateText) {
            this.rootView = rootView;
            this.reminderText = reminderText;
            this.dateText = dateText;
        }

        /**
         * Finds the name and date text views once per inflated row, so rebinding skips the
         * lookups.
         */
        public static ViewHolder create(LinearLayout rootView) {
            TextView reminderText = (TextView) rootView.findViewById(R.id.text);
            TextView dateText = (TextView) rootView.findViewById(R.id.date);
            return new ViewHolder(rootView, reminderText, dateText);
        }
    }
}
