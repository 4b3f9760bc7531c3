/*
 * Guides the user through picking a school network, a subject, a course family and a group
 * (teacher or professor), then creates or joins that class on the server. Each pick launches a
 * picker activity with a Request ordinal as the request code. onActivityResult maps that code back
 * to a Request and dispatches to a handler, which stores the choice, clears the choices that
 * depend on it, redraws the rows and opens the next picker. The four selection fields are shared
 * state, and updateRows reads them to decide which rows are visible. Once a group is set, Add
 * opens a confirmation dialog, and its OK result runs addClass in the background and reports the
 * outcome to the host activity through Callbacks.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.openapi.AddClass;
import com.calnorel.ui.dialog.ConfirmDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.schoolpairing.SelectSchoolActivity;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to create a new class.
 */
public class ClassAddFragment extends AbstractSbFragment {
	private static final String TAG = ClassAddFragment.class.getSimpleName();
	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_FAMILY = "ARG_FAMILY";
	private static final String ARG_CANCEL_ON_GROUP_CANCELED = "ARG_CANCEL_ON_GROUP_CANCELED";
	private static final String ARG_GROUP_SELECT_ONLY = "ARG_GROUP_SELECT_ONLY";
	/**
	 * Fragment tag for the confirmation dialog shown by onClickAdd.
	 */
	private static final String DIALOG_CONFIRM_ADD_CLASS = "confirmAddClass";
	/**
	 * The selections form a chain: network, subject, family, group. Changing a higher one clears
	 * the lower ones in onNetworkSelected, onSubjectSelected and onFamilySelected.
	 */
	private NetworkNode mNetwork;
	private SubjectDisplay mSubject;
	private FamilyDisplay mFamily;
	private GroupDisplay mGroup;
	/**
	 * Starts as the no-op implementation so that callbacks fired before onAttach or after onDetach
	 * do nothing.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	private TextView mNetworkTextView;
	private TextView mSelectClassTextView;
	private TextView mSubjectTextView;
	private TextView mFamilyTextView;
	private TextView mGroupTextView;
	private Button mCancelButton;
	private Button mAddButton;
	private View mNetworkRow;
	private View mSelectClassRow;
	private View mSubjectRow;
	private View mFamilyRow;
	private View mGroupRow;
	/**
	 * The order matters: updateRows hides every row from index 1 on, so the network row at index 0
	 * keeps whatever visibility the layout gives it.
	 */
	private View[] mRows;
	/**
	 * When true, canceling the group picker cancels the whole fragment. onSelectGroupResult clears
	 * it once a group has been picked.
	 */
	private boolean mCancelOnGroupCanceled;
	/**
	 * When true, only the group row reacts to clicks and the other rows are display only.
	 */
	private boolean mGroupSelectOnly;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public static interface Callbacks {
		/**
		 * Fired from addClass's onPostExecute with the folder returned by the server.
		 */
		void onClassAdded(ClassAddFragment classSelectionFragment, FolderDisplay folder);

		/**
		 * Receives the text taken from the exception caught in addClass.
		 */
		void onClassAddError(String errorMessage);

		/**
		 * Fired by the Cancel button, by a network selection that ends with no network, by a
		 * canceled group picker when mCancelOnGroupCanceled is set, and after the DoneNowContinue
		 * screen.
		 */
		void onCancel(ClassAddFragment classSelectionFragment);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static final Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onClassAdded(ClassAddFragment classSelectionFragment, FolderDisplay folder) {
		}

		@Override
		public void onCancel(ClassAddFragment classSelectionFragment) {
		}

		@Override
		public void onClassAddError(String errorMessage) {
		}
	};

	/**
	 * Stores the arguments in a Bundle so they survive fragment recreation. A null family starts
	 * the flow from network selection instead of group selection.
	 */
	public static ClassAddFragment newInstance(FamilyDisplay family, boolean cancelOnGroupCanceled, boolean groupSelectOnly) {
		ClassAddFragment frag = new ClassAddFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_FAMILY, family);
		args.putBoolean(ARG_CANCEL_ON_GROUP_CANCELED, cancelOnGroupCanceled);
		args.putBoolean(ARG_GROUP_SELECT_ONLY, groupSelectOnly);
		frag.setArguments(args);
		return frag;
	}

	public ClassAddFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retains the instance so the selection fields survive activity recreation.
		setRetainInstance(true);
		mCancelOnGroupCanceled = getArguments().getBoolean(ARG_CANCEL_ON_GROUP_CANCELED, false);
		// Defaults to true if the key is absent, though newInstance always writes it.
		mGroupSelectOnly = getArguments().getBoolean(ARG_GROUP_SELECT_ONLY, true);

		// Chooses the first step. A preset family jumps to group selection when its network is
		// among the user's networks. Otherwise a single network goes straight to class search, and
		// several networks, or none, open the network selector.
		if (UserUtils.getUserNetworks().size() > 0) {
			mFamily = (FamilyDisplay) getArguments().getSerializable(ARG_FAMILY);
			if (mFamily != null) {
				mSubject = mFamily.getSubject();
				// find the user's network that corresponds to this family
				for (NetworkNode network : UserUtils.getUserNetworks()) {
					// Networks are matched on their key id.
					if (network.getKey().getId().equals(mFamily.getNetworkKey().getId())) {
						mNetwork = network;
						break;
					}
				}
				if (mNetwork != null) {
					// Subject and family are already known here, so this refreshes the rows and
					// opens the group picker. mRows is still null at this point, so the rows are
					// drawn later, in onResume.
					onFamilySelected();
				} else {
					showNetworkSelector();
				}
			} else {
				// choose the first network
				mNetwork = UserUtils.getUserNetworks().get(0);
				// With several networks, mNetwork stays preset to the first one while the selector
				// is open, so a canceled selection in onNetworkSelectionCanceled does not close
				// the fragment.
				if (UserUtils.getUserNetworks().size() == 1) {
					onNetworkSelected();
				} else {
					showNetworkSelector();
				}
			}
		} else {
			// user is not paired with any networks
			showNetworkSelector();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mCancelButton = (Button)view.findViewById(R.id.button_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "cancel");
				mCallbacks.onCancel(ClassAddFragment.this);
			}
		});
		mAddButton = (Button)view.findViewById(R.id.button_add);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "add");
				onClickAdd();
			}
		});
		mNetworkTextView = (TextView)view.findViewById(R.id.textview_network);
		mSelectClassTextView = (TextView)view.findViewById(R.id.textview_select_class);
		mSubjectTextView = (TextView)view.findViewById(R.id.textview_subject);
		mFamilyTextView = (TextView)view.findViewById(R.id.textview_family);
		mGroupTextView = (TextView)view.findViewById(R.id.textview_group);

		// In group-only mode the earlier rows are display only, so the user cannot change network,
		// subject or family.
		if (mGroupSelectOnly) {
			mSelectClassTextView.setClickable(false);
			mNetworkTextView.setClickable(false);
			mSubjectTextView.setClickable(false);
			mFamilyTextView.setClickable(false);
		} else {
			mSelectClassTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showClassSearch();
				}
			});

			mNetworkTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNetworkSelector();
				}
			});
			mSubjectTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSubjectSelect();
				}
			});
			mFamilyTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFamilySelect();
				}
			});
		}

		mGroupTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGroupSelect();
			}
		});
		mNetworkRow = view.findViewById(R.id.row_network);
		mSelectClassRow = view.findViewById(R.id.row_select_class);
		mSubjectRow = view.findViewById(R.id.row_subject);
		mFamilyRow = view.findViewById(R.id.row_family);
		mGroupRow = view.findViewById(R.id.row_group);
		// Kept in screen order, because updateRows treats index 0 specially.
		mRows = new View[] {
				mNetworkRow,
				mSelectClassRow,
				mSubjectRow,
				mFamilyRow,
				mGroupRow
		};
	}

	/**
	 * Confirms only when a group is chosen. Otherwise a toast names the first missing choice. For
	 * example, a university network with no subject gives please_select_class, while a high school
	 * skips the subject check and asks for a course.
	 */
	protected void onClickAdd() {
		if (mGroup != null) {
			int messageId = R.string.will_be_adding;
			String message = getString(messageId) + StringUtils.capitalizedString(mFamily.getFullName()) + getString(R.string.as_your_class);
			ConfirmDialogFragment.show(message, this, Request.CONFIRM.ordinal(), DIALOG_CONFIRM_ADD_CLASS, getFragmentManager());
		} else {
			int messageId;
			if (mNetwork == null) {
				messageId = R.string.please_select_school;
			} else if (mSubject == null && !isHighSchool()) {
				messageId = R.string.please_select_class;
			} else if (mFamily == null) {
				messageId = R.string.please_select_course;
			} else {
				if (isHighSchool()) {
					messageId = R.string.please_select_teacher;
				} else {
					messageId = R.string.please_select_professor;
				}
			}
			Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request codes are the ordinals of these constants, so reordering them changes the codes sent
	 * to startActivityForResult.
	 */
	private static enum Request {
		CLASS_SEARCH, SCHOOL_SELECT, SUBJECT_SELECT, FAMILY_SELECT, GROUP_SELECT, GROUP_ADD, CONFIRM, DONE_NOW_CONTINUE;

		/**
		 * Reverses ordinal(). It returns null for codes that match no constant, and
		 * onActivityResult logs and ignores those.
		 */
		public static Request valueOf(int requestCode) {
			for (Request request : values()) {
				if (request.ordinal() == requestCode) {
					return request;
				}
			}
			return null;
		}
	}

	/**
	 * Overload that turns a Request into its ordinal request code.
	 */
	private void startActivityForResult(Intent intent, Request request) {
		startActivityForResult(intent, request.ordinal());
	}

	protected void showNetworkSelector() {
		Intent i;
		// Users who already have networks pick from their own list. Others search the full school
		// list.
		if (UserUtils.userHasNetworks()) {
			i = new Intent(getActivity(), UserNetworksActivity.class);
		} else {
			i = new Intent(getActivity(), SelectSchoolActivity.class);
		}
		startActivityForResult(i, Request.SCHOOL_SELECT);
	}

	private void showSubjectSelect() {
		Intent i = new Intent(getActivity(), SubjectSelectActivity.class);
		// mNetwork must be set here. Both callers reach this only after a network is chosen.
		i.putExtra("EXTRA_NETWORK_ID", mNetwork.getKey().getId());
		if (mSubject != null && !StringUtils.isNullOrEmpty(mSubject.getName())) {
			i.putExtra("EXTRA_SUBJECT_NAME", StringUtils.capitalizedString(mSubject.getName()));
		}
		startActivityForResult(i, Request.SUBJECT_SELECT);
	}

	private void showFamilySelect() {
		Intent i = new Intent(getActivity(), FamilySelectActivity.class);
		i.putExtra("EXTRA_NETWORK_ID", mNetwork.getKey().getId());
		// The high-school extra is added only when true, unlike showClassSearch, which always
		// sends it.
		if (mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL) {
			i.putExtra("EXTRA_IS_HIGH_SCHOOL", true);
		}
		if (mSubject != null && mSubject.getSubjectKey() != null) {
			i.putExtra("EXTRA_SUBJECT_ID", mSubject.getSubjectKey().getId());
		}
		if (mFamily != null && !StringUtils.isNullOrEmpty(mFamily.getTitle())) {
			i.putExtra("EXTRA_FAMILY_TITLE", mFamily.getTitle());
		}
		startActivityForResult(i, Request.FAMILY_SELECT);
	}

	private void showGroupSelect() {
		// A family with no key (getFamilyKey returns -1) is not yet on the server and has no
		// groups to list, so the user names a new group instead.
		if (getFamilyKey() >= 0) {
			Intent i = new Intent(getActivity(), GroupSelectActivity.class);
			i.putExtra("EXTRA_FAMILY_ID", mFamily.getFamilyKey().getId());
			if (mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL) {
				i.putExtra("EXTRA_IS_HIGH_SCHOOL", true);
			}
			startActivityForResult(i, Request.GROUP_SELECT);
		} else {
			showGroupAdd();
		}
	}

	/**
	 * Returns -1 when there is no family or it has no key. Callers treat any negative value as a
	 * family that still has to be created.
	 */
	private int getFamilyKey() {
		int familyKey = -1;
		if (mFamily != null && mFamily.getFamilyKey() != null) {
			familyKey = mFamily.getFamilyKey().getId();
		}
		return familyKey;
	}

	private void showGroupAdd() {
		Intent i = new Intent(getActivity(), GroupAddActivity.class);
        i.putExtra("EXTRA_IS_HIGH_SCHOOL", isHighSchool());
		startActivityForResult(i, Request.GROUP_ADD);
	}

	private void showClassSearch() {
		Intent i = new Intent(getActivity(), ClassSearchActivity.class);
		i.putExtra("EXTRA_NETWORK_ID", mNetwork.getKey().getId());
		i.putExtra("EXTRA_IS_HIGH_SCHOOL", mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL);
		startActivityForResult(i, Request.CLASS_SEARCH);
	}

	/**
	 * Returns the user's network list unchanged if it is already an ArrayList, and otherwise
	 * copies it into a new one.
	 */
	private ArrayList<NetworkNode> getUserNetworksArrayList() {
		List<NetworkNode> networks = UserUtils.getUserNetworks();
		ArrayList<NetworkNode> networksArrayList;
		if (networks instanceof ArrayList) {
			networksArrayList = (ArrayList<NetworkNode>)networks;
		} else {
			networksArrayList = new ArrayList<NetworkNode>(networks.size());
			networksArrayList.addAll(networks);
		}
		return networksArrayList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.class_add, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        /*
         * Activities containing this fragment must implement its callbacks.
         */
		if (!(activity instanceof Callbacks)) {
			throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
		}
		mCallbacks = (Callbacks)activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows here because selections made in onCreate ran before the views existed.
		updateRows();
	}

	@Override
	public void onDetach() {
		super.onDetach();

        /*
         * Reset the active callbacks interface to the dummy implementation.
         */
		mCallbacks = sDummyCallbacks;
	}

	/**
	 * Hides every row after the network row, then shows rows from the current state. With only a
	 * network set, only "select class" shows. A university with a family but no subject shows
	 * nothing more. A high school with a family and no group shows the family row and a group row
	 * reading select_your_teacher. A subject with no family shows a family row with a placeholder.
	 */
	private void updateRows() {
		if (mRows != null) {
			for(int i=1; i<mRows.length; i++) {
				mRows[i].setVisibility(View.GONE);
			}
			if (mNetwork != null) {
				mNetworkTextView.setText(mNetwork.getName());
				if (mSubject == null && mFamily == null && mGroup == null) {
					mSelectClassRow.setVisibility(View.VISIBLE);
				} else if (mSubject == null && !isHighSchool()) {
					// no row to show (yet)
				} else {
					if (mSubject != null) {
						mSubjectTextView.setText(StringUtils.capitalizedString(mSubject.getName()));
						mSubjectRow.setVisibility(View.VISIBLE);
					}
					if (mFamily != null) {
						mFamilyTextView.setText(StringUtils.capitalizedString(mFamily.getTitle()));
						if (mGroup!=null) {
							mGroupTextView.setText(StringUtils.capitalizedString(mGroup.getName()));
						} else {
                            if (isHighSchool()) {
                                mGroupTextView.setText(R.string.select_your_teacher);
                            } else {
                                mGroupTextView.setText(R.string.select_your_professor);
                            }
						}
						mGroupRow.setVisibility(View.VISIBLE);
					} else {
                        if (isHighSchool()) {
                            mFamilyTextView.setText(R.string.class_string);
                        } else {
                            mFamilyTextView.setText(R.string.class_number);
                        }
                    }
					mFamilyRow.setVisibility(View.VISIBLE);
				}
			}
		}

	}

    private boolean isHighSchool() {
        return mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replaces a null result with an empty Intent, so handlers can read extras without a null
		// check and simply get null values.
		if (data == null) {
			data = new Intent();
		}
		Request request = Request.valueOf(requestCode);
		if (request != null) {
			Log.d(TAG, "onActivityResult(" + request + ", " + resultCode + ", " + data + ")");
			switch(request) {
				case SCHOOL_SELECT:
					onSelectSchoolResult(resultCode, data);
					break;

				case CLASS_SEARCH:
					onSearchClassResult(resultCode, data);
					break;

				case SUBJECT_SELECT:
					onSelectSubjectResult(resultCode, data);
					break;

				case FAMILY_SELECT:
					onSelectFamilyResult(resultCode, data);
					break;

				case GROUP_SELECT:
					onSelectGroupResult(resultCode, data);
					break;

				case GROUP_ADD:
					onAddGroupResult(resultCode, data);
					break;

				case CONFIRM:
					onConfirmResult(resultCode);
					break;

				case DONE_NOW_CONTINUE:
					onDoneNowContinueResult();
					break;
			}
		} else {
			Log.w(TAG, "onActivityResult: Unexpected resultCode: " + requestCode);
		}
	}

	protected void onSelectSchoolResult(int resultCode, Intent data) {
		Log.d(TAG, "onSelectSchoolResult(" + resultCode + ", " + data + ")");
		switch(resultCode) {
			case Activity.RESULT_OK:
				// A missing extra yields null, which onNetworkSelected treats as a canceled
				// selection.
				NetworkNode network = (NetworkNode)data.getSerializableExtra("EXTRA_NETWORK_NODE");
				onNetworkSelected(network);
				break;

			case Activity.RESULT_CANCELED:
				onNetworkSelectionCanceled();
				break;

			// Result codes 1, 11 and 12 are distinct from Activity.RESULT_OK (-1) and
			// RESULT_CANCELED (0). Any other code is ignored. UserNetworksActivity reports a school
			// request as 1, SelectSchoolActivity as 12.
			case 1:
			case 12:
				// a new school was requested
				DoneNowContinueActivity.ActionType actionType = (DoneNowContinueActivity.ActionType)data.getSerializableExtra("SCHOOL_REQUEST_RESULT");
				onNewSchoolRequested(actionType);
				break;

			case 11:
				// a school was picked from the school list
				NetworkNode networkNode = (NetworkNode)data.getSerializableExtra("SCHOOL_NETWORK_NODE");
				onNetworkSelected(networkNode);
				break;

			default:
				break;
		}
	}

	/**
	 * A group whose key id is 0 or more already exists and is stored directly. For example, a
	 * group with id -1, or no group at all, sets shouldShowGroupAdd, and the user is sent to the
	 * group-add screen.
	 */
	protected void onSearchClassResult(int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			GroupDisplay group = (GroupDisplay)data.getSerializableExtra("EXTRA_GROUP_DISPLAY");
			boolean shouldShowGroupAdd = true;
			if (group != null && group.getGroupKey() != null && group.getGroupKey().getId() >= 0) {
				shouldShowGroupAdd = false;
			}
			onGroupSelected(group, shouldShowGroupAdd);
		} else if (resultCode == ClassSearchActivity.RESULT_SELECT_SUBJECT) {
			// no matching class was found
			if (mNetwork!=null && mNetwork.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL) {
				showFamilySelect();
			} else {
				showSubjectSelect();
			}
		}
	}

	protected void onSelectSubjectResult(int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			SubjectDisplay subject = (SubjectDisplay)data.getSerializableExtra("EXTRA_SUBJECT_DISPLAY");
			onSubjectSelected(subject);
		}
	}

	protected void onSelectFamilyResult(int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			FamilyDisplay family = (FamilyDisplay)data.getSerializableExtra("EXTRA_FAMILY_DISPLAY");
			onFamilySelected(family);
		}
	}

	private void onSelectGroupResult(int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			// Once a group has been picked, a later cancel of the group picker no longer closes
			// the fragment.
			mCancelOnGroupCanceled = false;
			GroupDisplay group = (GroupDisplay)data.getSerializableExtra("EXTRA_GROUP_DISPLAY");
			onGroupSelected(group, false);
		} else if (resultCode==Activity.RESULT_CANCELED) {
			if (mCancelOnGroupCanceled) {
				mCallbacks.onCancel(this);
			}
		}
	}

	private void onAddGroupResult(int resultCode, Intent data) {
		if (resultCode==Activity.RESULT_OK) {
			// user added a new group
			// create a GroupDisplay and set its name
			GroupDisplay group = new GroupDisplay(-1);
			group.setName(data.getStringExtra("EXTRA_GROUP_NAME"));
			onGroupSelected(group, false);
		}
	}

	/**
	 * Any result other than OK, including a dismissed dialog, is tracked as a cancel and adds
	 * nothing.
	 */
	protected void onConfirmResult(int resultCode) {
		if (resultCode==Activity.RESULT_OK) {
			trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "dialog_confirm_ok");
			addClass();
		} else {
			trackEvent(EventCategory.CLASS_PAIRING, EventAction.BUTTON_CLICK, "dialog_confirm_cancel");
		}
	}

	protected void onDoneNowContinueResult() {
		mCallbacks.onCancel(this);
	}

	protected void onNetworkSelected(NetworkNode network) {
		Log.d(TAG, "onNetworkSelected(" + network + ")");
		// Uses equals to compare with the previous network. Picking the same network keeps the
		// lower choices, while a different network or null clears them.
		NetworkNode oldNetwork = mNetwork;
		mNetwork = network;
		if (mNetwork == null || !mNetwork.equals(oldNetwork)) {
			mSubject = null;
			mFamily = null;
			mGroup = null;
		}
		if (mNetwork == null) {
			onNetworkSelectionCanceled();
		} else {
			onNetworkSelected();
		}
	}

	private void onNetworkSelected() {
		updateRows();
		showClassSearch();
	}

	protected void onNetworkSelectionCanceled() {
		// Closes the fragment only when no network is chosen at all. A user who already has one
		// simply stays on it.
		if (mNetwork == null) {
			mCallbacks.onCancel(this);
		}
	}

	/**
	 * Forwards the action type to DoneNowContinueActivity. Any result from it ends the flow
	 * through onDoneNowContinueResult.
	 */
	protected void onNewSchoolRequested(DoneNowContinueActivity.ActionType actionType) {
		Intent doneNowContinueIntent = new Intent();
		doneNowContinueIntent.putExtra("SCHOOL_REQUEST_RESULT", actionType);
		doneNowContinueIntent.setClass(getActivity(), DoneNowContinueActivity.class);
		startActivityForResult(doneNowContinueIntent, Request.DONE_NOW_CONTINUE);
	}

	protected void onSubjectSelected(SubjectDisplay subject) {
		// A different or null subject invalidates the chosen family and group, while the same
		// subject keeps them.
		if (subject == null || !subject.equals(mSubject)) {
			mFamily = null;
			mGroup = null;
		}
		mSubject = subject;
		onSubjectSelected();
	}

	private void onSubjectSelected() {
		updateRows();
		showFamilySelect();
	}

	protected void onFamilySelected(FamilyDisplay family) {
		if (family == null || !family.equals(mFamily)) {
			mGroup = null;
		}
		mFamily = family;
		// A family returned by the picker may lack a subject, so it is given the subject chosen in
		// this flow.
		if (mFamily.getSubject() == null) {
			mFamily.setSubject(mSubject);
		}
		onFamilySelected();
	}

	private void onFamilySelected() {
		updateRows();
		showGroupSelect();
	}

	protected void onGroupSelected(GroupDisplay groupDisplay, boolean shouldShowGroupAdd) {
		// A group found through class search can carry its family. The family is adopted and the
		// subject is synced both ways: the family gets mSubject if it has none, and otherwise
		// mSubject is taken from the family.
		if (groupDisplay != null && groupDisplay.getFamily() != null) {
			mFamily = groupDisplay.getFamily();
			if (mFamily.getSubject() == null) {
				mFamily.setSubject(mSubject);
			} else {
				mSubject = groupDisplay.getFamily().getSubject();
			}
		}
		// Only when shouldShowGroupAdd is set does a group without a valid key lead to the
		// group-add screen. Otherwise the group is stored as given, even if it is null or not yet
		// on the server.
		if (shouldShowGroupAdd && (groupDisplay == null || groupDisplay.getGroupKey() == null || groupDisplay.getGroupKey().getId() < 0)) {
			mGroup = null;
			updateRows();
			showGroupAdd();
		} else {
			mGroup = groupDisplay;
			updateRows();
		}
	}

	/**
	 * Chooses one of three server calls based on what already exists. A family with a negative key
	 * creates both family and group, using the network key, the subject key (which may be null),
	 * the title and the group name. A known family with a negative group id creates only the
	 * group. Otherwise it joins the existing group. The selection fields are read on the
	 * background thread.
	 */
	protected void addClass() {
		new AsyncTask<Void, Void, FolderDisplay>() {

			// Holds the error text for onPostExecute and stays null when no exception occurs.
			private String mErrorMessage = null;

			@Override
			protected FolderDisplay doInBackground(Void... params) {
				FolderDisplay folderDisplay = null;
				try {
					if (getFamilyKey() < 0) {
						// create family and group
						folderDisplay = AddClass.addClass(
								PreferenceUtils.getToken(),
								StringUtils.capitalizedString(mFamily.getFullName()),
								(NetworkKey)mNetwork.getKey(),
								mSubject != null ? mSubject.getSubjectKey() : null,
								mFamily.getTitle(),
								mGroup.getName());
					} else {
						if (mGroup.getGroupKey().getId() < 0) {
							// create group for the existing family
							folderDisplay = AddClass.addClass(
									PreferenceUtils.getToken(),
									StringUtils.capitalizedString(mFamily.getFullName()),
									mFamily.getFamilyKey(),
									mGroup.getName());
						} else {
							// family and group already exist
							folderDisplay = AddClass.addClass(
									PreferenceUtils.getToken(),
									StringUtils.capitalizedString(mFamily.getFullName()),
									mFamily.getFamilyKey(),
									mGroup.getGroupKey());
						}
					}
				} catch (SbOpenApiException dse) {
					Log.e(TAG, "Error adding class", dse);
					// Open API errors carry their own message text. Other SbException instances
					// report their service error as a string.
					mErrorMessage = dse.getErrorMessage().getText();
				} catch (SbException dse) {
					Log.e(TAG, "Error adding class", dse);
					mErrorMessage = dse.getServiceError().toString();
				}
				return folderDisplay;
			}

			@Override
			protected void onPostExecute(FolderDisplay result) {
				super.onPostExecute(result);
				// A null folder means the call failed, so the error callback receives the message
				// captured in doInBackground.
				if (result != null) {
					trackEvent(EventCategory.CLASS_PAIRING, EventAction.CLASS_ADDED, "success");
					mCallbacks.onClassAdded(ClassAddFragment.this, result);
				} else {
					trackEvent(EventCategory.CLASS_PAIRING, EventAction.CLASS_ADDED, "error: " + mErrorMessage);
					mCallbacks.onClassAddError(mErrorMessage);
				}
			}

		}.execute();
	}

}
