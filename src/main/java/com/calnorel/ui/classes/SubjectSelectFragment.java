/*
 * Loads the subjects of one network and shows them in a list narrowed by the text in a search
 * field, reporting a tapped subject to the host through Callbacks. The loaded list is kept in
 * mAllSubjects. Text changes, view rebuilds and load completion each run showFilteredResults,
 * which filters and sorts that list into the adapter. The fragment is retained, so a kept list
 * survives rotation without a reload. The text listener is added in onResume and removed in
 * onPause.
 */
package com.calnorel.ui.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.R;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.SubjectLoader;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubjectSelectFragment extends AbstractSbListFragment
        implements TextWatcher, SbLoaderCallbacks<List<SubjectDisplay>> {

    /**
     * Key inside the loader's argument bundle. onCreateLoader reads the network id back from this
     * bundle, not from the field.
     */
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";

    private static final String ARG_NETWORK_ID = "ARG_NETWORK_ID";
    private static final String ARG_SUBJECT_NAME = "ARG_SUBJECT_NAME";

    private Callbacks mCallbacks = sDummyCallbacks;
    private SubjectDisplayAdapter mSubjectAdapter;
    private int mNetworkId;

    private EditText mSubjectName;
    private List<SubjectDisplay> mAllSubjects;

    /**
     * Android recreates fragments through a public no-argument constructor. Callers use
     * newInstance so the arguments are set.
     */
    @Deprecated
    public SubjectSelectFragment() {
    }

    public static SubjectSelectFragment newInstance(int networkId, String subjectName){
        SubjectSelectFragment frag = new SubjectSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NETWORK_ID, networkId);
        args.putString(ARG_SUBJECT_NAME, subjectName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks))
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subject_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here, before onResume passes it to the loader.
        mNetworkId = getArguments().getInt(ARG_NETWORK_ID);
        mSubjectName = ((EditText) view.findViewById(R.id.subject_name));
        mSubjectName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the done and search actions hide the keyboard. Other actions return false
                // so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Dismiss keyboard
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSubjectName.getWindowToken(), 0);

                    handled = true;
                }
                return handled;
            }
        });
        // Every view rebuild pre-fills the field with the passed name and selects it, so typing
        // replaces it. The text listener is not attached yet, so this does not trigger a refilter.
        mSubjectName.setText(getArguments().getString(ARG_SUBJECT_NAME));
        mSubjectName.selectAll();
        mSubjectAdapter = new SubjectDisplayAdapter();
        setListAdapter(mSubjectAdapter);
        if (mAllSubjects != null) {
            showFilteredResults();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAllSubjects == null) {
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkId);

            setListShown(false);
            // Id 23 must match the check in onCreateLoader. initLoader reuses an existing loader
            // with that id instead of creating a new one.
            getLoaderManager().initLoader(23, queryBundle, this);
        }

        mSubjectName.addTextChangedListener(this);
        // With non-empty search text, the same id is requested again. initLoader returns the
        // existing loader and delivers its data, if it has any, to onLoadFinished.
        if (isValidQuery()) {
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkId);

            getLoaderManager().initLoader(23, queryBundle, this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume, so the listener is attached once per resume and edits
        // while paused do not refilter.
        mSubjectName.removeTextChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        mCallbacks.onSubjectSelected(mSubjectAdapter.getItem(position));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke refilters the list already in memory, with no new load.
        showFilteredResults();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps subjects whose lowercased name contains the query, or all of them for an empty query.
     * It then sorts names that start with the query first and the rest alphabetically. Example:
     * query "bio" with "Microbiology", "Biology" and "Art" keeps the first two, and "biology"
     * sorts first because it starts with "bio". With an empty query, every name starts with "", so
     * the order is purely alphabetical. While nothing is loaded, the list is shown empty.
     */
    public void showFilteredResults() {
        final String query = getQuery();
        ArrayList<SubjectDisplay> subjects = new ArrayList<>();
        if (mAllSubjects != null) {
            if (isValidQuery(query)) {
                for (SubjectDisplay subject : mAllSubjects) {
                    // The query is already trimmed and lowercased by getQuery. The name is
                    // lowercased here but not trimmed, whereas the comparator trims.
                    if (subject.getName().toLowerCase().contains(query)) {
                        subjects.add(subject);
                    }
                }
            } else {
                subjects.addAll(mAllSubjects);
            }

            Collections.sort(subjects, new Comparator<SubjectDisplay>() {
                @Override
                public int compare(SubjectDisplay lhs, SubjectDisplay rhs) {
                    final String leftName = lhs.getName().trim().toLowerCase();
                    final String rightName = rhs.getName().trim().toLowerCase();
                    // Returning -1 and 1 only in these one-sided cases keeps the order consistent.
                    // When both or neither name starts with the query, the order falls back to
                    // plain string order.
                    if (leftName.startsWith(query) && !rightName.startsWith(query)) {
                        return -1;
                    } else if (rightName.startsWith(query) && !leftName.startsWith(query)) {
                        return 1;
                    } else {
                        return leftName.compareTo(rightName);
                    }
                }
            });
        }

        mSubjectAdapter.clear();
        mSubjectAdapter.addAll(subjects);
        setListShown(true);
    }

    protected String getQuery() {
        // Trimming and lowercasing make matching case-insensitive and ignore surrounding spaces,
        // so "  Bio " becomes "bio".
        return mSubjectName.getText().toString().trim().toLowerCase();
    }

    protected boolean isValidQuery() {
        return isValidQuery(getQuery());
    }

    protected boolean isValidQuery(CharSequence s) {
        // Because getQuery trims first, whitespace-only text counts as an empty query.
        return !StringUtils.isNullOrEmpty(s);
    }

    @Override
    public Loader<SbLoaderResult<List<SubjectDisplay>>> onCreateLoader(int loaderId, Bundle bundle) {
        Loader<SbLoaderResult<List<SubjectDisplay>>> result = null;
        if (loaderId == 23) {
            // Any other loader id yields a null loader.
            result = new SubjectLoader(getActivity(), PreferenceUtils.getToken(), bundle.getInt(KEY_NETWORK_ID));
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<List<SubjectDisplay>>> sbLoaderResultLoader, SbLoaderResult<List<SubjectDisplay>> listSbLoaderResult) {
        mSubjectAdapter.clear();
        // Kept so later text changes and view rebuilds can filter without reloading.
        mAllSubjects = listSbLoaderResult.getData();
        showFilteredResults();
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<List<SubjectDisplay>>> sbLoaderResultLoader) {
        // Do nothing.
    }

    public interface Callbacks {
        void onSubjectSelected(SubjectDisplay subjectDisplay);
    }

    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onSubjectSelected(SubjectDisplay subjectDisplay) {}
    };

    private class SubjectDisplayAdapter extends ArrayAdapter<SubjectDisplay> {

        public SubjectDisplayAdapter() {
            super(getActivity(), R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView text1 = (TextView) v.findViewById(android.R.id.text1);
            // The name is trimmed and capitalized for display only, and the adapter item keeps its
            // stored name.
            text1.setText(StringUtils.capitalizedString(getItem(position).getName().trim()));

            return v;
        }
    }

}
