/*
 * Renders activity notifications as list rows, each with a title line naming the sender and date
 * and a detail line with the subject. getView reuses a recycled row when one is given, recovering
 * its ActivitiesViewHolder from the view tag; otherwise it inflates the row layout and attaches a
 * new holder. The row text then depends on the notification type: CLASSMATE, MESSAGE and CONTENT
 * fill the lines, and every other type blanks them. getGroupName matches a notification's receiver
 * group or family against the group profiles given to the constructor.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.message.notification.NotificationDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.notifications.NotificationsV2;
import com.calnorel.R;
import com.calnorel.util.DateUtils;
import com.calnorel.util.Log;

import java.util.List;

public class ActivitiesAdapterV2 extends ArrayAdapter<NotificationsV2> {
    private static final String TAG = ActivitiesAdapterV2.class.getSimpleName();
    List<GroupUserProfile> groups;


    private final Context mContext;

    public ActivitiesAdapterV2(Context context, List<NotificationsV2> activityNotificationsList, List<GroupUserProfile>groupProfiles) {
        // Resource id 0 is passed because getView inflates its own row layout instead of using
        // ArrayAdapter's default view creation.
        super(context, 0, activityNotificationsList);
        groups = groupProfiles;

        mContext =context;
        Log.d(TAG,"Logging: ActivitiesAdapterV2 "+groupProfiles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;

        NotificationsV2 notification = getItem(position);
        final ActivitiesViewHolder activitiesViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rootView = inflater.inflate(R.layout.listview_item_notifications_activity, parent ,false);
            activitiesViewHolder = ActivitiesViewHolder.create((RelativeLayout) rootView);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups on
            // later binds.
            rootView.setTag(activitiesViewHolder);
        } else {
            rootView = convertView;
            activitiesViewHolder = (ActivitiesViewHolder) rootView.getTag();

        }

        // A switch on a String needs getType() to be non-null, and the labels are compared with
        // equals, so matching is case-sensitive.
        switch (notification.getType()) {
            case "CLASSMATE":
                Log.d(TAG, "Logging: notification.getType() " + notification.getType());
                String firstName = notification.getInstigatorDetails().getFirstName();
                // A missing last name becomes an empty string. With first name "Ana" and no last
                // name, the title reads "From Ana  on " plus the date, with a double space.
                String lastName = notification.getInstigatorDetails().getLastName() == null ? "" : notification.getInstigatorDetails().getLastName();
                String date = DateUtils.formatSimpleDate(notification.getUpdated());
                activitiesViewHolder.textViewTitle.setText("From " + firstName + " " + lastName + " on " + date);
                String  display = notification.getSubject();
                // A null subject is shown as empty text, so a recycled row does not keep the
                // previous item's detail.
                if (display != null)
                    activitiesViewHolder.textViewDetail.setText(display);
                else
                    activitiesViewHolder.textViewDetail.setText("");
                break;


            case "MESSAGE":

                final String subject = notification.getSubject();
                String noti_sender_name = notification.getInstigatorDetails().getFirstName();
                String noti_sender_str = notification.getInstigatorDetails().getLastName() == null ? "" : notification.getInstigatorDetails().getLastName();
                String noti_date = DateUtils.formatSimpleDate(notification.getUpdated());
                notification.getNotificationHTML();
               activitiesViewHolder.textViewTitle.setText("From " + noti_sender_name + " " + noti_sender_str + " on " + noti_date);
                activitiesViewHolder.textViewDetail.setText(subject);
                break;


            case "CONTENT":

                // Only a CONTENT notification with a subject gets a sender title. Without a
                // subject, both lines are cleared.
                if (notification.getSubject() != null) {
                    String content_from_name = notification.getInstigatorDetails().getFirstName();
                    String content_from_str = notification.getInstigatorDetails().getLastName() == null ? "" : notification.getInstigatorDetails().getLastName();
                    String notification_date = DateUtils.formatSimpleDate(notification.getUpdated());
                    String  display_subject = notification.getSubject();
                    activitiesViewHolder.textViewTitle.setText("From " + content_from_name + " " + content_from_str + " on " + notification_date);
                    notification.getNotificationHTML();
                    activitiesViewHolder.textViewDetail.setText(display_subject);
                    Object groupName = notification.getReceiverGroup();
                    Log.d(TAG, "Logging: groupName " + groupName);
                } else {
                    activitiesViewHolder.textViewDetail.setText("");
                    activitiesViewHolder.textViewTitle.setText("");
                }

                break;

            // Each unhandled type clears both lines, because the row may be recycled from a
            // notification that had set them.
            default:
                activitiesViewHolder.textViewDetail.setText("");
                activitiesViewHolder.textViewTitle.setText("");
                break;
        }
        return activitiesViewHolder.rootView;
    }

    /**
     * Walks the profiles in list order and returns the unique title of the first one whose group
     * key equals the receiver group or whose group family equals the receiver family. Returns null
     * when nothing matches or the list is empty.
     */
    private String getGroupName(NotificationDisplay  notification) {
        for(GroupUserProfile g : groups) {
            if (g.getGroupKey().equals(notification.getReceiverGroup()) || g.getGroup().getFamily().equals(notification.getReceiverFamily())) {
                return g.getUniqueTitle();
            }
        }
        return null;
    }


    /**
     * Holds the row root and its two text views, looked up once when the row is inflated and then
     * reused through the view tag.
     */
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
            TextView textViewTitle = (TextView) rootView.findViewById(R.id.text);
            TextView textViewDetail = (TextView) rootView.findViewById(R.id.detail);
            return new ActivitiesViewHolder(rootView, textViewTitle, textViewDetail);
        }
    }
}
