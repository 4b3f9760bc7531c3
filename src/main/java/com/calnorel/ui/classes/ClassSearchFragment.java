/*
 * Searches the groups (classes) of one network as the user types and lists them by family, below
 * two header rows. Each family's rows end with an add-instructor row. Text changes restart a
 * GroupLoader keyed on the network id and the query, and onLoadFinished rebuilds the adapter,
 * leaving out groups the user already belongs to. While the search box holds text, the adapter
 * appends one extra row that asks for a subject. Taps are mapped from list positions to adapter
 * positions and passed to the host activity, which must implement Callbacks.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.calnorel.R;
import com.calnorel.loader.GroupLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.List;

public class ClassSearchFragment extends AbstractSbListFragment implements TextWatcher, SbLoaderCallbacks<List<GroupDisplay>> {

    public interface Callbacks {
        public void onGroupSelected(GroupDisplay g);

        public void onSelectSubject();
    }

    /**
     * Used before attach and after detach, so callback calls never hit null once the host is gone.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onGroupSelected(GroupDisplay g) {}

        @Override
        public void onSelectSubject() {}
    };

    private static final String TAG = ClassSearchFragment.class.getSimpleName();
    /**
     * ARG_ keys belong to the fragment arguments; KEY_ keys belong to the bundle handed to the
     * loader.
     */
    private static final String ARG_NETWORK_ID = "ARG_NETWORK_ID";
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";
    private static final String KEY_QUERY = "KEY_QUERY";
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";
    private static final String ARG_NETWORK_NAME = "ARG_NETWORK_NAME";
    private static final int GROUP_SEARCH_LOADER = 22;

    private int mNetworkId;
    private boolean mIsHighSchool;
    private String mNetworkName;
    private EditText mClassName;
    private GroupDisplayAdapter mGroupAdapter;
    private Callbacks mCallbacks = sDummyCallbacks;
    private View mheaderView;
    private View mheaderView2;

    /**
     * The framework recreates fragments through this public no-argument constructor; callers use
     * newInstance so that the arguments are set.
     */
    @Deprecated
    public ClassSearchFragment() {}

    /**
     * The arguments stored here are read back in onViewCreated.
     */
    public static ClassSearchFragment newInstance(int networkId, boolean isHighSchool, String networkName) {
        ClassSearchFragment frag = new ClassSearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NETWORK_ID, networkId);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        args.putString(ARG_NETWORK_NAME, networkName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast if the host activity cannot receive the callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes; the adapter is rebuilt for each
        // new activity in onActivityCreated.
        setRetainInstance(true);
        // This adapter is replaced by the one built in onActivityCreated.
        mGroupAdapter = new GroupDisplayAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        // The headers come from onCreateView, which runs earlier. They are added before
        // setListAdapter, the order that older ListView versions require.
        if (mheaderView != null) {getListView().addHeaderView(mheaderView);}
        if (mheaderView2 != null) {getListView().addHeaderView(mheaderView2);}
        mGroupAdapter = new GroupDisplayAdapter();
        setListAdapter(mGroupAdapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list_root = inflater.inflate(R.layout.fragment_class_search, container, false);

        // Inflated with no parent so they can be attached as list headers. The first shows a
        // message in the light font, the second the popular label in thin italic.
        mheaderView = inflater.inflate(R.layout.listview_item_class_header, null);
        TextView headerTextView = (TextView) mheaderView.findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView, R.id.folder_name, R.string.font_light);
        headerTextView.setText(getString(R.string.class_name_message));
        mheaderView2 = inflater.inflate(R.layout.listview_item_class_header, null);
        TextView headerTextView2 = (TextView) mheaderView2.findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView2, R.id.folder_name, R.string.font_thinitalic);
        headerTextView2.setText(getString(R.string.class_name_popular));
        return list_root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The network name fills the school_choice_tv label.
        mNetworkId = getArguments().getInt(ARG_NETWORK_ID);
        mIsHighSchool = getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false);
        mNetworkName = getArguments().getString(ARG_NETWORK_NAME);
        TextView tv1 = (TextView) view.findViewById(R.id.school_choice_tv);


        tv1.setText(mNetworkName);


        mClassName = (EditText)view.findViewById(R.id.class_name);
        // Search and Done only hide the keyboard and consume the action; searching is driven by
        // onTextChanged. Other actions are not handled.
        mClassName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mClassName.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // An initial load runs with the fixed query "d" before anything is typed.
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(KEY_NETWORK_ID, mNetworkId);
        queryBundle.putString(KEY_QUERY, "d");

        // initLoader reuses an existing loader with the same id and ignores the new bundle.
        // Destroying the loader first forces a fresh one with this query.
        getLoaderManager().destroyLoader(GROUP_SEARCH_LOADER);
        // The list stays hidden until onLoadFinished shows it.
        setListShown(false);
        getLoaderManager().initLoader(GROUP_SEARCH_LOADER, queryBundle, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The watcher is attached only while the fragment is resumed, so text set while it is not
        // resumed starts no query; the check below runs that query instead.
        mClassName.addTextChangedListener(this);


        if (!StringUtils.isNullOrEmpty(mClassName.getText())) {
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkId);
            if (mClassName.getText() != null) {
                queryBundle.putString(KEY_QUERY, mClassName.getText().toString());
            }
            // Restarted so the loader runs with the typed text rather than an earlier query.
            getLoaderManager().restartLoader(GROUP_SEARCH_LOADER, queryBundle, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        mClassName.removeTextChangedListener(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // List positions count the two header rows first; the adapter's do not.
        position -= l.getHeaderViewsCount();
        // A tap on a header gives a negative position and is ignored. With two headers, list
        // position 2 maps to adapter position 0.
        if (position < 0) {
            return;
        }
        // Add-instructor rows are part of the group count, so a tap on one also reaches
        // onGroupSelected. Only the trailing row past the groups asks for a subject.
        if (position < mGroupAdapter.getGroupCount()) {
            mCallbacks.onGroupSelected(mGroupAdapter.getItem(position));
        } else {
            mCallbacks.onSelectSubject();
        }
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any change re-queries with the full text, using the same destroy-then-init sequence as
        // onViewCreated.
        boolean validQueryAvailable = !StringUtils.isNullOrEmpty(s);
        if (validQueryAvailable) {
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkId);
            queryBundle.putString(KEY_QUERY, s.toString());

            getLoaderManager().destroyLoader(GROUP_SEARCH_LOADER);
            setListShown(false);
            getLoaderManager().initLoader(GROUP_SEARCH_LOADER, queryBundle, this);

        } else {
            // An empty box clears the results and stops loading. getCount then also drops the
            // subject row, since the box is empty.
            mGroupAdapter.clear();

            getLoaderManager().destroyLoader(GROUP_SEARCH_LOADER);
            setListShown(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public Loader<SbLoaderResult<List<GroupDisplay>>> onCreateLoader(int loaderId, Bundle bundle) {
        // Returns null for any loader id other than GROUP_SEARCH_LOADER.
        Loader<SbLoaderResult<List<GroupDisplay>>> result = null;

        if (loaderId == GROUP_SEARCH_LOADER) {
            // The loader gets the stored user token together with the network id and query from
            // the bundle.
            result = new GroupLoader(getActivity(), PreferenceUtils.getToken(), bundle.getInt(KEY_NETWORK_ID), bundle.getString(KEY_QUERY));
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<GroupDisplay>>> sbLoaderResultLoader, SbLoaderResult<List<GroupDisplay>> listSbLoaderResult) {
        // The adapter is rebuilt from scratch. family holds the family of the current run of
        // groups, or null before the first kept group.
        mGroupAdapter.clear();

        FamilyDisplay family = null;

        // Ids of the groups the user already belongs to, checked against each result below.
        List<Integer> userGroupIds = UserUtils.getUserGroupIds();
        Log.d(TAG, "Logging: " + userGroupIds);

        if ((listSbLoaderResult != null) && (listSbLoaderResult.getData() != null)) {
            for (GroupDisplay group : listSbLoaderResult.getData()) {

                int groupId = group.getGroupKey().getId();
                // skip groups the user already belongs to and groups without a family
                if (!userGroupIds.contains(groupId) && (group.getFamily() != null)) {

                    // Assumes results arrive grouped by family. When the family changes, the
                    // previous family gets its instructor row. For example, A1, A2, B1 becomes A1,
                    // A2, [add A], B1, [add B]. Groups with no family are not listed, since every
                    // row needs one.
                    if ((group.getFamily() != null) && !group.getFamily().equals(family)) {
                        addInstructorRowForFamily(family);
                        family = group.getFamily();
                    }
                    mGroupAdapter.add(group);
                }
            }
        }

        // Closes the last family's run. If no group was kept, family is still null and no row is
        // added.
        addInstructorRowForFamily(family);

        mGroupAdapter.notifyDataSetChanged();

        setListShown(true);
    }

    private void addInstructorRowForFamily(final FamilyDisplay family) {
        if (family != null) {
            // The id -1 marks a made-up row that carries the family and a teacher or professor
            // label, chosen by mIsHighSchool.
            GroupDisplay addInstructor = new GroupDisplay(-1);
            addInstructor.setFamily(family);
            if (mIsHighSchool) {
                addInstructor.setName(getString(R.string.add_your_teacher));
            } else {
                addInstructor.setName(getString(R.string.add_your_professor));
            }

            mGroupAdapter.add(addInstructor);
        }
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<GroupDisplay>>> sbLoaderResultLoader) {

    }

    /**
     * Also true before onViewCreated has found the field, so getCount then adds no subject row.
     */
    private boolean isClassNameEmpty() {
        return (mClassName == null) || StringUtils.isNullOrEmpty(mClassName.getText());
    }

    /**
     * Rows up to getGroupCount are groups and add-instructor rows. When the search box has text,
     * getCount adds one more row at the end, and any position at or past getGroupCount is that
     * row.
     */
    private class GroupDisplayAdapter extends ArrayAdapter<GroupDisplay> {

        private static final int VIEW_TYPE_GROUP_ITEM = 0;
        private static final int VIEW_TYPE_ADD_GROUP = 1;

        public GroupDisplayAdapter() {
            super(getActivity(), R.layout.listview_item_class, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For example, with 3 groups and text in the box the count is 4, and position 3 gets
            // the add view.
            return (position < getGroupCount()) ? getGroupItemView(position, convertView, parent) : getAddGroupView();
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep the list from passing a recycled view of one kind to the builder
            // of the other.
            return (position < getGroupCount()) ? VIEW_TYPE_GROUP_ITEM : VIEW_TYPE_ADD_GROUP;
        }

        @Override
        public int getViewTypeCount() {
           return 2;
        }

        protected View getGroupItemView(int position, View convertView, ViewGroup parent) {
            // ArrayAdapter's getView inflates listview_item_class and fills text1 from the item.
            // Both texts are then overwritten with family data.
            View view = super.getView(position, convertView, parent);
            assert view != null;

            // Family name
            TextView familyName = (TextView) view.findViewById(android.R.id.text1);
            FontUtils.setTypeface(view, android.R.id.text1, R.string.font_light);
            GroupDisplay g = getItem(position);
            familyName.setText(StringUtils.capitalizedString(g.getFamily().getFullName()));

            // Student count
            TextView studentCnt = (TextView) view.findViewById(android.R.id.text2);
            FontUtils.setTypeface(view, android.R.id.text2, R.string.font_light);
            // Shows the student-count prefix followed by the family size.
            studentCnt.setText(getString(R.string.prefix_student_cnt) + " " + g.getFamily().getSize());

            return view;
        }


        protected View getAddGroupView() {
            // A new view is inflated on each call, without reusing a recycled one.
            View view = getActivity().getLayoutInflater().inflate(R.layout.simple_list_item_1, null);
            TextView text1 = (TextView)view.findViewById(android.R.id.text1);
            text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            text1.setText(R.string.class_not_found);
            text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_add_old, 0, 0, 0);
            int dp = 5;
            // Converts 5 dp to pixels for the screen density; at density 2.0 this gives 10 px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
            text1.setCompoundDrawablePadding(px);

            return view;
        }

        @Override
        public int getCount() {
            // Example: 3 groups with a non-empty box gives 4 rows; with an empty box it gives 3.
            int count = getGroupCount();

            if (!isClassNameEmpty()) {
                count++;
            }

            return count;
        }

        public int getGroupCount() {
            return super.getCount();
        }

    }


}
