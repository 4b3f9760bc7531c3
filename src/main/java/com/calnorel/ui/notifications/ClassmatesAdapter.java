/*
 * Renders classmates as list rows with a name, a profile picture and a message button. getView
 * reuses or inflates the row with its ClassmatesViewHolder, fills the name and picture from the
 * UserDisplay, and attaches a click listener to the message button. A click builds a
 * NavigationItem for NewMessageFragment, carrying the user in a Bundle under the key "USER". It
 * hands that item to SbMainActivity.replaceFragment when the adapter's context is that activity;
 * otherwise it only logs an error.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassmatesAdapter extends ArrayAdapter<UserDisplay> {
    private static final String TAG = ClassmatesAdapter.class.getSimpleName();

    /**
     * Kept for the click handler, which needs the string resource and the hosting activity.
     */
    private Context context;

    public ClassmatesAdapter(Context context, List<UserDisplay> classmateNotificationsList) {
        super(context, 0, classmateNotificationsList);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        UserDisplay user = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ClassmatesViewHolder classmatesViewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listview_item_notifications_classmates, parent, false);
            classmatesViewHolder = ClassmatesViewHolder.create((RelativeLayout) convertView);
            convertView.setTag(classmatesViewHolder);
        } else {
            classmatesViewHolder = (ClassmatesViewHolder) convertView.getTag();
        }

        // For a null item the name and picture are left untouched, so the row keeps whatever a
        // recycled view last showed.
        if (user != null) {
            classmatesViewHolder.textViewTitle.setText(user.getDisplayName());
            if (!StringUtils.isNullOrEmpty(user.getPicLink())) {
                // The emptiness check is made on getPicLink, but the image actually loaded comes
                // from getPicLinkWithOnboardingDefaultValue.
                ImageLoader.getInstance().displayImage(user.getPicLinkWithOnboardingDefaultValue(), classmatesViewHolder.imageView);
                classmatesViewHolder.imageView.setTag(true);
            } else {
                // Cancelling any pending load for this recycled ImageView stops an earlier user's
                // picture from arriving after the placeholder has been set.
                ImageLoader.getInstance().cancelDisplayTask(classmatesViewHolder.imageView);
                classmatesViewHolder.imageView.setImageResource(R.drawable.empty_profile);
            }
        }
        classmatesViewHolder.imageView.setVisibility(View.VISIBLE);
        classmatesViewHolder.imageMessageButton.setVisibility(View.VISIBLE);
        // A new listener replaces the previous one on every bind. It reads getItem(position) when
        // clicked rather than reusing the user bound here.
        classmatesViewHolder.imageMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDisplay user = getItem(position);

                NavigationItem navItem = new NavigationItem(NewMessageFragment.class, context.getString(R.string.newmessage_placeholder));
                navItem.setAddToBackStack(true);

                Bundle bundle = new Bundle();
                bundle.putSerializable("USER", user);
                navItem.setBundle(bundle);

                // Navigation happens only when the adapter was built with the main activity as its
                // context; any other context just logs.
                if (context instanceof SbMainActivity) {
                    ((SbMainActivity) context).replaceFragment(navItem);
                } else {
                    Log.e(TAG, "Classmate message context: " + context);
                }
            }
        });
        // Returns the holder's root, which is the same view that was inflated or recycled above.
        return classmatesViewHolder.rootView;
    }//End OF getView()

    static class ClassmatesViewHolder {
        public final RelativeLayout rootView;
        public final TextView textViewTitle;
        public final ImageView imageView;
        public final ImageView imageMessageButton;

        private ClassmatesViewHolder(RelativeLayout rootView, TextView textViewTitle, ImageView imageView, ImageView imageMessageButton) {
            this.rootView = rootView;
            this.textViewTitle = textViewTitle;
            this.imageView = imageView;
            this.imageMessageButton = imageMessageButton;
        }

        public static ClassmatesViewHolder create(RelativeLayout rootView) {
            TextView textViewTitle = (TextView) rootView.findViewById(R.id.text);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            ImageView imageMessageButton = (ImageView) rootView.findViewById(R.id.imageMessageButton);
            return new ClassmatesViewHolder(rootView, textViewTitle, imageView, imageMessageButton);
        }
    }
}
