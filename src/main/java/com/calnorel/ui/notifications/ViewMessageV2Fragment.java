/*
 * Displays a single message that arrives as plain strings in the fragment arguments rather than as
 * a thread object. onCreate reads the display name, time text and HTML body, and onCreateView
 * writes them into the same header layout the thread view uses, with the default user drawable as
 * the picture and the "show all" link hidden. The options menu adds no items, and
 * onOptionsItemSelected returns false for every item. The archive, delete and mark-read tasks
 * follow the thread view's pattern: each takes a thread id, calls the Messages API with the stored
 * token off the main thread, and reports success through this class's own ViewMessageCallback.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.message.MessageThreadContainer;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Messages;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.List;
import java.util.Map;

public class ViewMessageV2Fragment extends AbstractMessageFragment {
    public static final String TAG = ViewMessageV2Fragment.class.getSimpleName();
    /**
     * A separate interface from ViewMessageFragment.ViewMessageCallback; a target fragment must
     * implement this one to be notified by the tasks here.
     */
    public interface ViewMessageCallback {
        void onReadMessage();
        void onDeleteMessage();
        void onArchiveMessage();
    }
    
    private SimpleAdapter adapter;
    private boolean allowReply = true;
    private ListView listView;
    private EditText replyContent;   
    /**
     * Shown verbatim as the timestamp text; it is not parsed or formatted here.
     */
    private String dateString;
    /**
     * HTML body taken from the "MESSAGE" argument, which here carries a string rather than a
     * serialized thread.
     */
    private String details;
    private String displayName;
    private String subjectTitle;
    private String firstName;
    private MessageThreadContainer messageThreadContainer;
    private List<Map<String, Object>> data; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// Without arguments, all three strings stay null and the header is filled from nulls.
        	displayName =bundle.getString("USER_DISPLAY_NAME");
        	dateString=bundle.getString("TIME_PERIOD_KEY");
        	details=bundle.getString("MESSAGE");
        }
        
        new SimpleAdapter( getActivity(), data, android.R.layout.simple_list_item_1,
                new String[]{"AAA"},
                new int[] {android.R.id.text1});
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
       
        // The picture is the bundled default drawable every time, since the arguments carry no
        // picture link.
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.user, senderImage);

        
        senderName.setText(displayName);
        timestamp.setText(dateString);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Same WebView setup as the thread view: UTF-8 HTML with no base URL, with JavaScript and
        // zoom controls off.
        webView.loadDataWithBaseURL(null, details, "text/html", "UTF-8",  null);
       

        TextView showAllMessages = (TextView) header.findViewById(R.id.showAllMessages);
        // Only one message is shown, so the link that would expand further messages is hidden.
        showAllMessages.setVisibility(View.GONE);
        
   
        // The header is added before setAdapter, as older Android releases require.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the argument strings read in onCreate across configuration
        // changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
       
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
 
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here, so returning false lets the framework offer each item to other
        // handlers.
        return false;
    }
    
  	/**
  	 * Archives the thread whose id is params[0]; SbException is logged and turned into a false
  	 * result.
  	 */
  	private class ArchiveMessageTask extends AsyncTask<String, Void, Boolean> {
  		@Override
  		protected Boolean doInBackground(String... params) {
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
  			// The target fragment is told before the activity check, so it hears of the archive
  			// even when this fragment is detached; the toast and finishFragment run only while
  			// attached.
  			if (success) {
  				Fragment fragment = getTargetFragment();
  				if (fragment instanceof ViewMessageCallback) {
  					((ViewMessageCallback) fragment).onArchiveMessage();
  				}
  				if (getActivity() == null) {
  					return;
  				}
  				Toast.makeText(getActivity(), R.string.archived_message, Toast.LENGTH_SHORT).show();
  				activityHelper.finishFragment(getActivity(), ViewMessageV2Fragment.this);
  			} else if (getActivity() != null) {
  				Toast.makeText(getActivity(), R.string.error_archive_message, Toast.LENGTH_LONG).show();
  			}
  		}
  	}
    
  	/**
  	 * Same shape as the archive task, but calls Messages.deleteThread and reports through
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
  				activityHelper.finishFragment(getActivity(), ViewMessageV2Fragment.this);
  			} else if (getActivity() != null) {
  				Toast.makeText(getActivity(), R.string.error_delete_message, Toast.LENGTH_LONG).show();
  			}
  		}
  	}
    
  	/**
  	 * Marks the thread read; only success reaches the target fragment, and failure is just logged
  	 * with its exception.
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
