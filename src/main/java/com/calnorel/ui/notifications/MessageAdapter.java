/*
 * Renders the messages of a thread as rows showing the sender picture, sender name, sent timestamp
 * and the HTML body in a WebView. getView reuses a recycled row with its ViewHolder from the tag
 * or inflates a new one, then binds the item. The adapter reports no rows until toggleShown(true)
 * is called, so the whole list is shown or hidden through its count.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.message.MessageContainer;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageContainer> {

    /**
     * Starts false, so the list is empty until toggleShown switches it on.
     */
    private boolean isShown = false;

    public MessageAdapter(Context context, List<MessageContainer> messageContainerList) {
        super(context, R.layout.listview_item_message, messageContainerList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            //Inflate the item layout
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_message, parent, false);

            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Lookup view for data population
        MessageContainer messageContainer = getItem(position);

        /* Load in the image: if there is no link, load local image, else load webimage */
        if (!StringUtils.isNullOrEmpty(messageContainer.getSender().getPicLink())) {
            ImageLoader.getInstance().displayImage(messageContainer.getSender().getPicLink(), viewHolder.senderImage);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user, viewHolder.senderImage);
        }


        //Populate the data into the template view
        viewHolder.senderName.setText(messageContainer.getSender().getFullName());
        viewHolder.timestamp.setText(messageContainer.getMessage().getDateSent().toString());


        // These settings are applied again on every bind, recycled rows included. JavaScript stays
        // off and images in the body load automatically.
        viewHolder.messageContent.getSettings().setUseWideViewPort(false);
        viewHolder.messageContent.getSettings().setJavaScriptEnabled(false);
        viewHolder.messageContent.getSettings().setBuiltInZoomControls(false);
        viewHolder.messageContent.getSettings().setLoadsImagesAutomatically(true);
        // With a null base URL, the body is rendered as UTF-8 HTML and relative links in it have
        // no base to resolve against.
        viewHolder.messageContent.loadDataWithBaseURL(null, messageContainer.getMessage().getBody(), "text/html", "UTF-8", null);

        //Return the completed view to render on screen
        return convertView;
    }

    private static class ViewHolder {
        private final ImageView senderImage;
        private final TextView senderName;
        private final TextView timestamp;
        private final WebView messageContent;

        private ViewHolder(ImageView senderImage, TextView senderName, TextView timestamp, WebView messageContent) {
            this.senderImage = senderImage;
            this.senderName = senderName;
            this.timestamp = timestamp;
            this.messageContent = messageContent;
        }

        public static ViewHolder create(View rootView) {
            ImageView senderImage = (ImageView) rootView.findViewById(R.id.senderImage);
            TextView senderName = (TextView) rootView.findViewById(R.id.senderName);
            TextView timestamp = (TextView) rootView.findViewById(R.id.timestamp);
            WebView messageContent = (WebView) rootView.findViewById(R.id.messageContent);
            return new ViewHolder(senderImage, senderName, timestamp, messageContent);
        }
    }

    /**
     * Returning 0 hides every row while the backing list keeps its messages. Once shown, the count
     * is ArrayAdapter's usual one.
     */
    @Override
    public int getCount() {
        //No rows until the messages are shown
        if (isShown) {
            return super.getCount();
        }
        return 0;

    }

    /**
     * Does not call notifyDataSetChanged, so a list already on screen picks up the new count only
     * after the caller notifies it.
     */
    public void toggleShown(boolean toggle) {
        isShown = toggle;
    }
}
