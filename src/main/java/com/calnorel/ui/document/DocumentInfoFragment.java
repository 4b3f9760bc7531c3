/*
 * Shows a document's details from its arguments and, when "EDITABLE" is set, lets the user change
 * the title, folder and privacy and save them. onCreate reads the arguments, and onCreateView
 * fills the views and hides the edit rows for read-only use. onActivityCreated then starts
 * AuthorInfoTask to fetch the author's name and swaps a missing or "MASTER" folder for the unfiled
 * label. The folder picker and the privacy dialog report back through callbacks that only update
 * pending fields. save compares those fields with the document and runs DocumentUpdateTask, which
 * shows a toast, flags "REFRESH" on success and closes the fragment.
 */
package com.calnorel.ui.document;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.user.UserContainer;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Users;
import com.calnorel.ui.dialog.ChangeDocumentPrivacyDialogFragment;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

/**
 * Fragment used to display document info (title, folder, etc) and
 * allow users to make changes.
 */
public class DocumentInfoFragment extends AbstractSbFragment 
		implements FolderPickerDialogFragment.FolderPickerDialogCallback,
		ChangeDocumentPrivacyDialogFragment.ChangeDocumentPrivacyDialogCallback {
	private static final String TAG = DocumentInfoFragment.class.getSimpleName();
	private DocumentDisplay document = null;
	private String folderName = null;
	private boolean editable = false;
	private boolean group = false;
	private EditText title;
	private ImageView privacyImage;
	private TextView privacyTitle;
	private TextView folderTitle;
	private ImageView folderImage;
	private TextView authorText;
	/**
	 * Holds the author name once looked up, so a rebuilt view on the retained instance shows it
	 * without a new request.
	 */
	private String mAuthorName = null;
	/**
	 * Non-null only after the user picks a folder; its key id then becomes the target folder on
	 * save.
	 */
	private ContentNode folder = null;
	/**
	 * The pending privacy choice; save compares it with the document's own privacy to decide
	 * whether to send an update.
	 */
	private DocumentBase.DOC_PRIVACY privacy = DocumentBase.DOC_PRIVACY.PUBLIC;
	/**
	 * Set only when PROTECTED is chosen, so save sends a new password even if the privacy value
	 * itself did not change.
	 */
	private boolean passwordChanged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle bundle = getArguments();
		if (bundle != null) {
			this.document = (DocumentDisplay)bundle.getSerializable("DOCUMENT");
			this.folderName = (String)bundle.getSerializable("FOLDER_NAME");
			// getBoolean gives false for a missing key, so without arguments the fragment is
			// read-only.
			this.editable = bundle.getBoolean("EDITABLE");
			this.group = bundle.getBoolean("GROUP");
			if (this.document != null) {
				// Starts from the document's own value, so save sees a privacy change only when
				// the user picks a different one.
				privacy = document.getPrivacy();
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_document_info, null);
		
		// title
		final LinearLayout titleRow = (LinearLayout)view.findViewById(R.id.titleRow);
		title = (EditText)view.findViewById(R.id.title);
		if (editable) {
			title.setText(document.getName());
		} else {
			titleRow.setVisibility(View.GONE);
		}
		
		// author
		authorText = (TextView)view.findViewById(R.id.author);
		// Until AuthorInfoTask finishes, the author is blank, or shows the anonymous label for
		// anonymous documents.
		if (mAuthorName != null) {
			authorText.setText(mAuthorName);
		} else {
			if (document.isAnonymous()) {
				authorText.setText(getString(R.string.anonymous));
			} else {
				authorText.setText("");
			}
		}
		
		// size
		final TextView sizeText = (TextView)view.findViewById(R.id.size);
		// Concatenating with "" makes setText receive text; an int argument would be read as a
		// string resource id.
		sizeText.setText(document.getSize()+"");
		
		// views
		final TextView views = (TextView)view.findViewById(R.id.views);
		views.setText(document.getViews()+"");
		
		// updated
		final TextView updated = (TextView)view.findViewById(R.id.updated);
		updated.setText(document.getUpdatedOn()+"");
		
		// folder
		final RelativeLayout folderRow = (RelativeLayout)view.findViewById(R.id.folderRow);
		folderTitle = (TextView)view.findViewById(R.id.folderTitle);
		if (editable) {
			folderRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen folder comes back through onFolderPicked.
					activityHelper.showFolderPickerDialog(getActivity(), DocumentInfoFragment.this, true, false);
				}
			});
			folderTitle.setText(folderName);
			folderImage = (ImageView)view.findViewById(R.id.folderImage);
			// The group flag picks the GROUP container type for the icon; otherwise it uses
			// FOLDER.
			folderImage.setImageResource(ImageUtils.getFolderIconId(folderName, 
					(group) ? ContentNode.CONTAINER_TYPE.GROUP : ContentNode.CONTAINER_TYPE.FOLDER));
		} else {
			folderRow.setVisibility(View.GONE);
		}
		
		// privacy
		final RelativeLayout privacyRow = (RelativeLayout)view.findViewById(R.id.privacyRow);
		privacyImage = (ImageView)view.findViewById(R.id.privacyImage);
		privacyTitle = (TextView)view.findViewById(R.id.privacyTitle);
		if (editable) {
			privacyImage.setImageResource(privacy == DocumentBase.DOC_PRIVACY.PUBLIC ? R.drawable.ic_public : R.drawable.ic_private);
			privacyTitle.setText(StringUtils.titleCase(privacy.name()));
			privacyRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice comes back through onChangeDocumentPrivacy.
					ChangeDocumentPrivacyDialogFragment dialog = new ChangeDocumentPrivacyDialogFragment();
					Bundle args = new Bundle();
					// Passes the pending choice, not the saved one, so the dialog opens on what
					// the user last picked.
					args.putString("DOCUMENT_PRIVACY", privacy.name());
					dialog.setArguments(args);
					// Makes this fragment the target, so the dialog's callback can reach it.
					dialog.setTargetFragment(DocumentInfoFragment.this, 0);
					dialog.show(getFragmentManager(), ChangeDocumentPrivacyDialogFragment.class.getSimpleName());
				}
			});
		} else {
			privacyRow.setVisibility(View.GONE);
		}
		
		// save button
		final Button saveButton = (Button)view.findViewById(R.id.saveButton);
		if (editable) {
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		} else {
			saveButton.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps the document, pending edits and cached author name when the
		// activity is recreated.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(false);
		
		// Looks up the author only when no name is cached and the document is not anonymous. The
		// spinner is turned off in AuthorInfoTask.onPostExecute or in onDestroyView.
		if (mAuthorName == null && document != null && !document.isAnonymous()) {
			new AuthorInfoTask().execute();
			this.getActivity().setProgressBarIndeterminateVisibility(true);
		}
		// Must run after onCreateView, because it writes to folderTitle. A null or "MASTER" folder
		// name is shown as the unfiled label.
		if (folderName == null || folderName.equals("MASTER")) {
			folderName = this.getString(R.string.unfiled);
			folderTitle.setText(folderName);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the spinner in case AuthorInfoTask is still running when the view goes away.
		this.getActivity().setProgressBarIndeterminateVisibility(false);
	}

	/* (non-Javadoc)
	 * @see com.calnorel.ui.folderpicker.FolderPickerDialogFragment.FolderPickerDialogCallback#onFolderPicked(com.sb.data.client.ContentNode)
	 */
	@Override
	public void onFolderPicked(ContentNode folder) {
		// Storing the folder alone is enough to make save send an update, even if nothing else
		// changed.
		this.folder = folder;
		folderName = folder.getName();
		folderTitle.setText(folderName);
		folderImage.setImageResource(ImageUtils.getFolderIconId(folderName, folder.getContainerType()));
	}

	/* (non-Javadoc)
	 * @see com.calnorel.ui.folderpicker.FolderPickerDialogFragment.FolderPickerDialogCallback#onAddClassInterest()
	 */
	@Override
	public void onAddClassInterest() {
		// nothing to do here
	}

	/* (non-Javadoc)
	 * @see com.calnorel.ui.dialog.ChangeDocumentPrivacyDialogFragment.ChangeDocumentPrivacyDialogCallback#onChangeDocumentPrivacy(com.sb.data.client.document.DocumentBase.DOC_PRIVACY, java.lang.String)
	 */
	@Override
	public void onChangeDocumentPrivacy(DocumentBase.DOC_PRIVACY privacy, String password) {
		// Only the pending state and the row's look change here; the document's privacy is set in
		// save.
		this.privacy = privacy;
		if (this.privacy == DocumentBase.DOC_PRIVACY.PUBLIC) {
			privacyImage.setImageResource(R.drawable.ic_public);			
		} else {
			privacyImage.setImageResource(R.drawable.ic_private);
		}
		privacyTitle.setText(StringUtils.titleCase(privacy.name()));
		// The password is written to the document right away, but only for PROTECTED.
		// passwordChanged then forces save to send it.
		if (this.privacy == DocumentBase.DOC_PRIVACY.PROTECTED) {
			document.setPassword(password);
			passwordChanged = true;
		}
	}
	
	private void save() {
		// Sends an update only if the title, privacy or password changed, or a folder was picked. Otherwise
		// the fragment just closes.
		if (!document.getName().equals(title.getText().toString())
				|| document.getPrivacy() != privacy
				|| passwordChanged
				|| folder != null) {
			Log.d(TAG, "saving document: " + title.getText().toString() + ", " + privacy + ", " + folder);
			document.setName(title.getText().toString());
			// Making an anonymous document private or protected also clears its anonymous flag.
			if (document.isAnonymous() && (privacy == DocumentBase.DOC_PRIVACY.PRIVATE || privacy == DocumentBase.DOC_PRIVACY.PROTECTED)) {
				document.setAnonymous(false);
			}
			document.setPrivacy(privacy);
			// The folder id is passed only when one was picked; otherwise the one-argument
			// constructor sets -1 and the update call without a folder is used.
			if (folder != null) {
				new DocumentUpdateTask(document, folder.getKey().getId()).execute();
			} else {
				new DocumentUpdateTask(document).execute();
			}
		} else {
			activityHelper.finishFragment(this.getActivity(), this);
		}
	}
	
	private class DocumentUpdateTask extends AsyncTask<Void, Void, Boolean> {
		private DocumentDisplay document = null;
		/**
		 * -1 means no folder move; doInBackground uses it to pick which updateDocument overload to
		 * call.
		 */
		private int folderId = -1;
		
		public DocumentUpdateTask(DocumentDisplay document) {
			this(document, -1);
		}
		
		public DocumentUpdateTask(DocumentDisplay document, int folderId) {
			this.document = document;
			this.folderId = folderId;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false if updateDocument throws, so onPostExecute shows the error toast.
			boolean success = false;
			try {
				if (folderId != -1) {
					success = Documents.updateDocument(PreferenceUtils.getToken(), document, folderId);
				} else {
					success = Documents.updateDocument(PreferenceUtils.getToken(), document);
				}
			} catch (SbException ex) {
				Log.e(TAG, "Unable to update document " + document.getKey(), ex);
			}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// The fragment may be detached by the time the request returns; then there is no
			// activity to toast or finish.
			if (getActivity() == null) {
				return;
			}
			if (success) {
				Toast.makeText(getActivity(), R.string.updated_doc, Toast.LENGTH_SHORT).show();
				// "REFRESH" is set only on success, but the fragment is finished either way.
				activityHelper.setValue(getActivity(), "REFRESH", true);
			} else {
				Toast.makeText(getActivity(), R.string.error_update_doc, Toast.LENGTH_SHORT).show();
			}
			activityHelper.finishFragment(getActivity(), DocumentInfoFragment.this);
		}
	}
	
	private class AuthorInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String creator = null;
			
			// A study-guide deck gets a derived "Classmates" label instead of a user lookup.
			if (document.getType() == DocumentBase.DOC_TYPE.DECK && document.getSubType() == DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE) {
				creator = getClassmatesString();
			} else {
				creator = lookupUser();
			}
			
			return creator;
		}
		
		private String getClassmatesString() {
			if (document != null) {
				final String docName = document.getName();
				if (docName != null && docName.contains("Study Guide")) {
					// The regex replaces everything from the first "Study Guide" to the end. For
					// example, "Biology Study Guide Week 3" becomes "Biology Classmates".
					return docName.replaceFirst("Study Guide.*", "Classmates");
				}
			}
			
			return "Classmates";
		}
		
		private String lookupUser() {
			String creator = null;
			try {
				// Returns null when the lookup throws or finds no user, and onPostExecute then
				// shows "Unknown user".
				final UserContainer userContainer = Users.findSingleUser(PreferenceUtils.getToken(), document.getCreatorKey().getId());
				if (userContainer != null) {
					creator = userContainer.getUser().getUser().getFullName();
				}
			} catch (SbException ex) {
				Log.e(TAG, "Unable to lookup author info for user " + document.getCreatorKey(), ex);
			}
			
			return creator;
		}
		
		@Override
		protected void onPostExecute(String creator) {
			// Only a found name is cached, so after a failure a later onActivityCreated tries the
			// lookup again.
			if (creator != null) {
				mAuthorName = creator;
				authorText.setText(mAuthorName);
			} else {
				authorText.setText("Unknown user"); // TODO: fix this
			}
			// The fragment may be detached by now, so the activity is checked before the spinner
			// is hidden.
			if (DocumentInfoFragment.this.getActivity() != null) {
				DocumentInfoFragment.this.getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
