package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.badge.BadgesService;
import com.calnorel.ui.adapter.ISbSpinnerAdapter;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

/**
 * Action bar navigation spinner for the notification screens. The collapsed view always shows the
 * item at selectedIndex, while dropdown rows show badge counts.
 */
public class NotificationListSpinnerAdapter extends ArrayAdapter<NotificationsFragment.NotificationNavSpinnerItem>
        implements ISbSpinnerAdapter {

    private final Context context;
    private int selectedIndex;

    public NotificationListSpinnerAdapter(Context context,
            List<NotificationsFragment.NotificationNavSpinnerItem> content) {
        // Resource 0 is passed because every view is inflated in getNavigationView rather than by
        // ArrayAdapter.
        super(context, 0, content);
        this.context = context;
        selectedIndex = 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getNavigationView(position, R.layout.nav_spinner_item_notification_dropdown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position argument is ignored so the collapsed spinner shows the stored selection.
        return getNavigationView(selectedIndex, R.layout.nav_spinner_item_notification_actionbar);
    }

    /**
     * Returns null when the position is out of range. A new view is inflated on every call and
     * convertView is never reused.
     */
    private View getNavigationView(int position, int viewId) {

        View navView = null;

        if (position >= 0 && position < this.getCount()) {
            NotificationsFragment.NotificationNavSpinnerItem navItem = getItem(position);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            navView = inflater.inflate(viewId, null);

            TextView title = (TextView) navView.findViewById(R.id.navigation_item_textview);
            title.setText(navItem.toString());

            // only update notification if viewing the spinner selector pane
            if (viewId == R.layout.nav_spinner_item_notification_dropdown) {
                TextView notificationView = (TextView) navView
                        .findViewById(R.id.navigation_item_notification);

                BadgesService.BadgeType badgeType = navItem.getBadgeType();

                // When the badge view or badge type is missing, the badge keeps its layout
                // default.
                if (notificationView != null && badgeType != null) {
                    String notificationCountString = null;
                    switch (badgeType) {
                        case NONE:
                            notificationView.setVisibility(View.GONE);
                            break;
                        case UNREAD_MESSAGES:
                            int unreadCount = PreferenceUtils.getUnreadMessageCount();
                            // A count of zero or less hides the badge instead of showing "0".
                            if (unreadCount > 0) {
                                notificationCountString = String.valueOf(unreadCount);
                                notificationView.setText(notificationCountString);
                                notificationView.setVisibility(View.VISIBLE);
                            } else {
                                notificationView.setVisibility(View.GONE);
                            }
                            break;
                        case OVERDUE_REMINDER:
                            int overdueReminderCount = PreferenceUtils.getOverdueRemindersCount();
                            if (overdueReminderCount > 0) {
                                notificationCountString = String.valueOf(overdueReminderCount);
                                notificationView.setText(notificationCountString);
                                notificationView.setVisibility(View.VISIBLE);
                            } else {
                                notificationView.setVisibility(View.GONE);
                            }
                            break;
                        // Other badge types leave the badge view as inflated.
                        default:
                            break;
                    }

                }
            }
        }

        return navView;
    }

    @Override
    public void setSelectedIndex(int index) {
        // An out-of-range index is ignored and the previous selection is kept.
        if (index >= 0 && index < this.getCount())
            selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

}
