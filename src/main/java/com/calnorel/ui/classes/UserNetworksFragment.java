/*
 * Lists the user's networks sorted by name, with NetworkNode.ADD_SCHOOL appended as the last row.
 * Picking a network reports it to the host activity through Callbacks. Picking the add row, or
 * having no networks at all, opens SelectSchoolActivity for a result, which onActivityResult then
 * translates into one of the three callbacks. mCallbacks points at the host only between onAttach
 * and onDetach; outside that span it points at a no-op implementation.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.schoolpairing.DoneNowContinueActivity;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.ui.schoolpairing.SelectSchoolActivity;
import com.calnorel.util.Log;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Simple fragment to display a list of the user's networks and, optionally, an "Add School"
 * option.
 *
 *
 */
public class UserNetworksFragment extends AbstractSbListFragment {

    /**
     * Request code that onActivityResult matches to handle only the select-school result.
     */
    private static final int REQUEST_SELECT_SCHOOL = 0;

    /**
     * Sorted user networks with ADD_SCHOOL always as the last element, so its size is at least one
     * after initNetworks.
     */
    private ArrayList<NetworkNode> mNetworks;

    private static final String TAG = UserNetworksFragment.class.getSimpleName();

    public interface Callbacks {
        public void onNetworkSelected(NetworkNode networkNode);
        public void onDoneNowContinue(DoneNowContinueActivity.ActionType actionType);
        public void onNetworkSelectionCanceled();
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onNetworkSelected(NetworkNode networkNode) {
			// NO-OP
		}

		@Override
		public void onDoneNowContinue(DoneNowContinueActivity.ActionType actionType) {
			// NO-OP
		}

		@Override
		public void onNetworkSelectionCanceled() {
			// NO-OP
		}
    };

    /**
     * Starting with the no-op callbacks means a result arriving while detached is silently
     * dropped.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement Callbacks fails at attach time rather than at the first
        // callback.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so onCreate runs once and the list is not rebuilt
        // or re-sorted on rotation.
        setRetainInstance(true);

        initNetworks();

        // With no networks the user goes straight to school selection instead of seeing a list
        // containing only the add row.
        if (!networksExist()) {
            showAddSchool();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter( new NetworkNodeAdapter(getActivity(), mNetworks) );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /*
     * Returns true if the user's networks exists; that's all of the networks
     * plus the "Add School" option.
     */
    protected boolean networksExist() {
        // Compares against 1 because ADD_SCHOOL is always present. For example, one real network
        // plus ADD_SCHOOL gives a size of 2, which returns true.
        return mNetworks.size() > 1;
    }

    protected void initNetworks() {
    	ArrayList<NetworkNode> networks = null;

    	try {
            // If UserUtils returns null, networks.size() inside the copy throws. The catch below
            // then leaves an empty list.
            networks = copyUserNetworksArrayList();
            if (networks != null) {
                // Sort by Network node name
                Collections.sort(networks, new Comparator<NetworkNode>() {
                    @Override
                    public int compare(NetworkNode lhs, NetworkNode rhs) {
                        // The sort key drops a leading "The " or "the " after trimming. For
                        // example, " The Oak School" becomes "Oak School", which sorts after
                        // "Maple Academy" when compared ignoring case. The displayed name keeps
                        // its prefix.
                        String lhsNameTrimmed = lhs.getName().trim().replaceFirst("^[tT]he ", "");
                        String rhsNameTrimmed = rhs.getName().trim().replaceFirst("^[tT]he ", "");

                        return lhsNameTrimmed.compareToIgnoreCase(rhsNameTrimmed);
                    }
                });
            }
            else {
                networks = new ArrayList<>();
            }
        }
        catch (Throwable t) {
            Log.w(TAG, "Error retrieving user networks", t);
            networks = new ArrayList<>();
        }

        // Appended after sorting, so the add row always stays last.
        networks.add(NetworkNode.ADD_SCHOOL);
        mNetworks = networks;
    }

    private ArrayList<NetworkNode> copyUserNetworksArrayList() {
    	// Copied into a new list so the sort and the appended add row act on this copy, not on the
    	// list UserUtils returns.
    	List<NetworkNode> networks = UserUtils.getUserNetworks();
    	ArrayList<NetworkNode> networksArrayList = new ArrayList<>(networks.size());
    	networksArrayList.addAll(networks);

    	return networksArrayList;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        NetworkNode network = (NetworkNode)getListAdapter().getItem(position);
        // Identity comparison, since ADD_SCHOOL is a single shared constant.
        if (network == NetworkNode.ADD_SCHOOL) {
            showAddSchool();
        }
        else {
        	mCallbacks.onNetworkSelected( network );
        }
    }

    protected void showAddSchool() {
        Log.d(TAG, "showAddSchool");
        Log.w(TAG, "Logging:showAddSchool showAddSchool");

        Intent i = new Intent(getActivity(), SelectSchoolActivity.class);
        startActivityForResult(i, REQUEST_SELECT_SCHOOL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");

        switch (requestCode) {
            case REQUEST_SELECT_SCHOOL:
                // Result code 11 with data forwards the chosen node, or cancels if the node extra
                // is missing. Result code 12 with data forwards the action type, which may be
                // null. Any other combination, such as code 11 with null data, or a cancel while
                // networks exist, leaves the list open.
                if (resultCode == 11 && data != null) {
                    NetworkNode networkNode = (NetworkNode)data.getSerializableExtra("SCHOOL_NETWORK_NODE");

                    if (networkNode != null) {
                        mCallbacks.onNetworkSelected( networkNode );
                    }
                    else {
                    	mCallbacks.onNetworkSelectionCanceled();
                    }
                }
                else if (resultCode == 12 && data != null) {
                    DoneNowContinueActivity.ActionType actionType =
                            (DoneNowContinueActivity.ActionType)
                            data.getSerializableExtra("SCHOOL_REQUEST_RESULT");
                	mCallbacks.onDoneNowContinue(actionType);
                }
                else if (resultCode == Activity.RESULT_CANCELED && !networksExist()) {
                	// If there are not networks to display then this can be considered the same
                	// as a cancellation of the entire workflow
                	mCallbacks.onNetworkSelectionCanceled();
                }
                break;
        }
    }

    private class NetworkNodeAdapter extends ArrayAdapter<NetworkNode> {
        public NetworkNodeAdapter(Activity activity, List<NetworkNode> userNetworks) {
            super(activity, R.layout.simple_list_item_1, userNetworks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so both branches below must reset the text and its
            // drawable.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.simple_list_item_1, parent, false);
            }

            TextView textView = (TextView)convertView.findViewById(android.R.id.text1);

            // Special handling for the "Add School" option(s)
            if (getItem(position) == NetworkNode.ADD_SCHOOL) {
                textView.setText(R.string.school_not_found);

                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_old, 0, 0, 0);
                int dp = 5;
                // Converts 5dp to pixels for the current density. For example, at density 2.0 this
                // gives 10px, and the int cast truncates any fraction.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
                textView.setCompoundDrawablePadding(padding);
            }
            else {
                textView.setText(getItem(position).getName().trim());
                // Clears the add icon that a recycled row may still carry from the ADD_SCHOOL
                // branch.
                textView.setCompoundDrawables(null, null, null, null);
            }

            return convertView;
        }

    }

}
