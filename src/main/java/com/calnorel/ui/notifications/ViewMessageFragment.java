/*
 * Displays one message thread: the thread's first message goes into a list header showing the
 * sender's picture, name, send date and HTML body, and the remaining messages fill a
 * MessageAdapter below it. onCreate reads the thread from the fragment arguments and starts
 * marking it read in the background. onCreateView then builds the header and list from the fields
 * onCreate set, so it depends on onCreate having run first. The archive and delete menu items each
 * start a background task that takes the thread id as a string. On success, each task notifies the
 * target fragment through ViewMessageCallback when it implements that interface, shows a toast and
 * closes this fragment through activityHelper.
 */
package com.calnorel.ui.notifications;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageThreadContainer;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Messages;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

public class ViewMessageFragment extends AbstractMessageFragment {
    public static final String TAG = ViewMessageFragment.class.getSimpleName();
    /**
     * Implemented by the target fragment to learn that the thread was marked read, deleted or
     * archived; the tasks below check instanceof first, so a target that does not implement it is
     * simply not told.
     */
    public interface ViewMessageCallback {
        void onReadMessage();
        void onDeleteMessage();
        void onArchiveMessage();
    }
    
    /**
     * Thread passed in under the "MESSAGE" argument; its first message is drawn in the header and
     * the rest go to the adapter.
     */
    private MessageThreadContainer messageThreadContainer = null;
    private MessageAdapter messageAdapter;
    /**
     * Starts true, can be lowered by the "ALLOW_REPLY" argument, and is cleared in onCreate when
     * the header message's sender is a super user.
     */
    private boolean allowReply = true;
    /**
     * First message of the thread, the one rendered in the list header rather than in the adapter.
     */
    private MessageContainer messageContainer;
    private ListView listView;
    private EditText replyContent;   

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
            messageThreadContainer = (MessageThreadContainer) bundle
                    .getSerializable("MESSAGE");
            allowReply = bundle.getBoolean("ALLOW_REPLY", true);
            // Index 0 is taken as the header message, so the thread is expected to hold at least
            // one message.
            messageContainer = messageThreadContainer.getMessages().get(0);
        }

        // The &= keeps reply off if the argument already turned it off, and a super-user sender
        // also turns it off; for example, ALLOW_REPLY true with a super-user sender gives false.
        allowReply &= !UserUtils.isSuperUser(messageContainer.getSender().getUserKey());
        // subList(1, size) leaves out the header message: for a 3-message thread the adapter gets
        // indices 1 and 2, and for a 1-message thread it gets an empty view. The sublist is a view
        // backed by the thread's own list.
        messageAdapter = new MessageAdapter(getActivity(),
                messageThreadContainer.getMessages().subList(1,
                        messageThreadContainer.getMessages().size()));
        
        // Marking read starts as soon as the fragment is created, before any view exists; the
        // result is only reported to the target fragment.
        new MarkReadTask().execute(messageThreadContainer.getThread().getEntityKey().getId().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_view_message, null);
        listView = (ListView) v.findViewById(R.id.messageListView);
        View header = inflater.inflate(R.layout.listview_header_view_message, null);
        ImageView senderImage = (ImageView) header.findViewById(R.id.senderImage);
        TextView senderName = (TextView) header.findViewById(R.id.senderName);
        TextView timestamp = (TextView) header.findViewById(R.id.timestamp);
        WebView webView = (WebView) header.findViewById(R.id.messageContent);
        
        if (!StringUtils.isNullOrEmpty(messageContainer.getSender().getPicLink())) {
            ImageLoader.getInstance().displayImage(messageContainer.getSender().getPicLink(), senderImage);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user, senderImage);
        }
        
        senderName.setText(messageContainer.getSender().getFullName());
        timestamp.setText(messageContainer.getMessage().getDateSent().toString());
        // The body is rendered as UTF-8 HTML with no base URL, with JavaScript and zoom controls
        // off and images loaded automatically.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.loadDataWithBaseURL(null, messageContainer.getMessage().getBody(), "text/html", "UTF-8",  null);
        

        TextView showAllMessages = (TextView) header.findViewById(R.id.showAllMessages);
        // The "show all" link is kept only when the adapter has later messages; clicking it hides
        // the link and calls toggleShown(true) on the adapter so those messages are displayed.
        // With a single message, the link is hidden outright.
        if (messageThreadContainer.getMessages().size() > 1) {
            showAllMessages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setVisibility(View.GONE);
                    messageAdapter.toggleShown(true);
                }
            });
        } else {
            showAllMessages.setVisibility(View.GONE);
        }
        
        // The header is added before setAdapter, an order that older Android releases require for
        // header views.
        listView.addHeaderView(header);
        listView.setAdapter(messageAdapter);
        
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the thread fields read in onCreate across configuration
        // changes, since onCreate is not run again for a retained fragment.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // The action bar title is the thread's subject.
        activityHelper.setActionBarToStandardMode(getActionBar(), messageThreadContainer.getSubject());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.view_message_contribute, menu);
        
        // Hides the archive item for a thread that is already archived, and the delete item for
        // one that is already deleted.
        if (messageThreadContainer.getThread().isArchived()) {
            MenuItem archive = menu.findItem(R.id.archive);
            archive.setVisible(false);
        }
        
        if (messageThreadContainer.getThread().isDeleted()) {
            MenuItem delete = menu.findItem(R.id.delete);
            delete.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for archive and delete; other items return false so the framework can pass
        // them on.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.archive:
                new ArchiveMessageTask().execute(messageThreadContainer.getThread().getEntityKey().getId().toString());
                break;
            case R.id.delete:
                new DeleteMessageTask().execute(messageThreadContainer.getThread().getEntityKey().getId().toString());
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
    
    /**
     * Archives the thread whose id is params[0], calling Messages.archiveThread with the stored
     * token off the main thread; SbException becomes a false result.
     */
    private class ArchiveMessageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // Set on both paths of the try, so when the method returns normally the value handed
            // to onPostExecute is non-null.
            Boolean success = null;
            String threadId = params[0];
            try {
                Messages.archiveThread(PreferenceUtils.getToken(), threadId);
                success = true;
            } catch (SbException e) {
                Log.e(TAG, "Unable to archive message");
                success = false;
            }
            
            return success;
        }
        
        @Override
        protected void onPostExecute(Boolean success) {
            // The callback runs before the activity check, so the target fragment still hears of
            // the archive after this fragment has detached; the toast and finishFragment need an
            // activity and are skipped then.
            if (success) {
                Fragment fragment = getTargetFragment();
                if (fragment instanceof ViewMessageCallback) {
                    ((ViewMessageCallback) fragment).onArchiveMessage();
                }
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.archived_message, Toast.LENGTH_SHORT).show();
                activityHelper.finishFragment(getActivity(), ViewMessageFragment.this);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_archive_message, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Same shape as ArchiveMessageTask, but calls Messages.deleteThread and reports through
     * onDeleteMessage.
     */
    private class DeleteMessageTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = null;
            String threadId = params[0];
            try {
                Messages.deleteThread(PreferenceUtils.getToken(), threadId);
                success = true;
            } catch (SbException e) {
                Log.e(TAG, "Unable to delete message");
                success = false;
            }
            
            return success;
        }
        
        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                Fragment fragment = getTargetFragment();
                if (fragment instanceof ViewMessageCallback) {
                    ((ViewMessageCallback) fragment).onDeleteMessage();
                }
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.deleted_message, Toast.LENGTH_SHORT).show();
                activityHelper.finishFragment(getActivity(), ViewMessageFragment.this);
            } else if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.error_delete_message, Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Marks the thread read; on failure the exception is only logged with its stack trace, with no
     * toast, and the callback is not called.
     */
    private class MarkReadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = null;
            String threadId = params[0];
            try {
                Messages.markThreadRead(PreferenceUtils.getToken(), threadId);
                success = true;
            } catch (SbException e) {
                Log.e(TAG, "Unable to mark thread read.", e);
                success = false;
            }
            
            return success;
        }
        
        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                Fragment fragment = getTargetFragment();
                if (fragment instanceof ViewMessageCallback) {
                    ((ViewMessageCallback) fragment).onReadMessage();
                }
            }
        }
    }
}
