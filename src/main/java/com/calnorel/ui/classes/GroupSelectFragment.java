/*
 * Shows a family's groups sorted by name, with an extra add row at the end, and reports the user's
 * choice to the hosting activity through Callbacks. The arguments give the family id and the
 * high-school flag. onResume starts a GroupLoader only while no list is held, and onLoadFinished
 * stores the result and redraws. The instance is retained, so the loaded list and the add row
 * survive a configuration change, and onViewCreated rebuilds the adapter from them without
 * reloading.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.data.client.network.structure.GroupDisplay;
import com.calnorel.R;
import com.calnorel.loader.GroupLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupSelectFragment extends AbstractSbListFragment implements SbLoaderCallbacks<List<GroupDisplay>> {

    private static final String ARG_FAMILY_ID = "ARG_FAMILY_ID";
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";
    private static final int GROUP_LOADER_ID = 0;

    /**
     * Starts as the no-op callbacks so that clicks before onAttach or after onDetach do nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private GroupDisplayAdapter mGroupAdapter;
    /**
     * A sentinel row that click handling and row rendering recognise by identity, not by name.
     */
    private GroupDisplay mAddGroup;

    private int mFamilyId;
    private boolean mIsHighSchool;

    /**
     * Null until the first load finishes, and onResume treats null as "a load is still needed".
     */
    private List<GroupDisplay> mAllGroups;

    public static GroupSelectFragment newInstance(int familyId, boolean isHighSchool){
        GroupSelectFragment frag = new GroupSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FAMILY_ID, familyId);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time instead of on the first click if the host does not implement
        // Callbacks.
        if (!(activity instanceof Callbacks))
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mAllGroups and mAddGroup across rotation, so onResume skips the loader
        // and onViewCreated redraws from the kept list.
        setRetainInstance(true);
        mFamilyId = getArguments().getInt(ARG_FAMILY_ID);
        mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The same add row object is reused across view rebuilds, but its label is reset each time
        // from the current flag and resources.
        if (mAddGroup == null)
            mAddGroup = new GroupDisplay(-1);
        if (mIsHighSchool) {
            ((TextView) view.findViewById(R.id.header)).setText(R.string.select_your_teacher);
            mAddGroup.setName(getString(R.string.add_your_teacher));
        } else {
            mAddGroup.setName(getString(R.string.add_your_instuctor));
        }
        mGroupAdapter = new GroupDisplayAdapter();
        setListAdapter(mGroupAdapter);
        // A retained instance shows its list at once, while a fresh one waits for onLoadFinished.
        if (mAllGroups != null) {
            showFilteredResults();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAllGroups == null) {
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(ARG_FAMILY_ID, mFamilyId);

            // Hides the list until showFilteredResults calls setListShown(true).
            setListShown(false);
            getLoaderManager().initLoader(GROUP_LOADER_ID, queryBundle, this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        GroupDisplay clicked = mGroupAdapter.getItem(position);

        // This is an identity check, so a real group whose name matches the add row's label is
        // still selected normally.
        if (clicked == mAddGroup) {
            mCallbacks.showAddNewGroup();
        } else {
            mCallbacks.onGroupSelected(mGroupAdapter.getItem(position));
        }
    }



    /**
     * No filtering happens here. The method copies every group, sorts the copy case-insensitively
     * by name (for example "biology", "Art", "chem" becomes "Art", "biology", "chem") and appends
     * the add row last so it always ends the list. With no groups, the add row appears alone.
     */
    public void showFilteredResults() {
        ArrayList<GroupDisplay> groups = new ArrayList<>();
        if (mAllGroups != null)
            groups.addAll(mAllGroups);

        Collections.sort(groups, new Comparator<GroupDisplay>() {
            @Override
            public int compare(GroupDisplay lhs, GroupDisplay rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
            }
        });

        mGroupAdapter.clear();
        mGroupAdapter.addAll(groups);
        mGroupAdapter.add(mAddGroup);
        setListShown(true);
    }

    @Override
    public Loader<SbLoaderResult<List<GroupDisplay>>> onCreateLoader(int loaderId, Bundle bundle) {
        Loader<SbLoaderResult<List<GroupDisplay>>> result = null;
        // Any other loader id yields a null loader.
        if (loaderId == GROUP_LOADER_ID) {
            result = new GroupLoader(getActivity(), PreferenceUtils.getToken(), mFamilyId);
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<GroupDisplay>>> sbLoaderResultLoader, SbLoaderResult<List<GroupDisplay>> listSbLoaderResult) {
        mGroupAdapter.clear();
        // Stores the loaded list so later view rebuilds can redraw without a new load.
        mAllGroups = listSbLoaderResult.getData();
        showFilteredResults();
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<GroupDisplay>>> sbLoaderResultLoader) {}

    private class GroupDisplayAdapter extends ArrayAdapter<GroupDisplay> {

        public GroupDisplayAdapter() {
            super(getActivity(), R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            assert v != null;

            TextView text1 = (TextView) v.findViewById(android.R.id.text1);
            // The name is trimmed and capitalized for display only, and the GroupDisplay keeps its
            // stored name.
            text1.setText(StringUtils.capitalizedString(getItem(position).getName().trim()));

            // Row views are recycled, so ordinary rows must clear the icon, or a view reused from
            // the add row would keep it.
            if (getItem(position) == mAddGroup) {
                text1.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_add, 0, 0, 0);
            } else {
                text1.setCompoundDrawables(null, null, null, null);
            }
            return v;
        }
    }

    public interface Callbacks {
        void onGroupSelected(GroupDisplay groupDisplay);
        void showAddNewGroup();
    }

    /**
     * Takes callbacks while no activity is attached and ignores them.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onGroupSelected(GroupDisplay groupDisplay) {}
        @Override
        public void showAddNewGroup() {}
    };
}
