/*
 * Lists the families loaded for a network and subject, narrows them by the text in a search field,
 * and reports a pick, an add request or an empty load to the host through Callbacks. onResume
 * starts loader 24 while mAllFamilies is still null, and onLoadFinished stores the data.
 * showFilteredResults rebuilds the adapter from mAllFamilies after each load and on every text
 * change. The list always ends with mAddFamily, an add item whose title depends on the high-school
 * argument; clicking it asks the host to open the add screen with the trimmed search text. The
 * instance is retained, so loaded data outlives view recreation while the adapter and views are
 * rebuilt in onViewCreated.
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

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.loader.FamilyLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FamilySelectFragment extends AbstractSbListFragment
        implements TextWatcher, SbLoaderCallbacks<List<FamilyDisplay>> {
    // Argument keys.
    private static final String ARG_NETWORK_ID = "ARG_NETWORK_ID";
    private static final String ARG_SUBJECT_ID = "ARG_SUBJECT_ID";
    private static final String ARG_FAMILY_TITLE = "ARG_FAMILY_TITLE";
    private static final String ARG_IS_HIGH_SCHOOL = "ARG_IS_HIGH_SCHOOL";

    // Loader bundle keys.
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";
    private static final String KEY_SUBJECT_ID = "KEY_SUBJECT_ID";

    // Callbacks to the activity.
    private Callbacks mCallbacks;
    /**
     * No-op implementation used while no activity is attached, so calls to mCallbacks need no null
     * check.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override public void onFamilySelected(FamilyDisplay familyDisplay) {
        }

        @Override public void showAddNewFamily(String defaultFamilyTitle) {
        }

        @Override public void onNoFamiliesAvailable() {
        }

    };

    // Network ID to load families for.
    private int mNetworkId;
    // Subject ID to load families for, or -1.
    private int mSubjectId;

    // Views.
    private EditText mSearchField;

    // Adapter for the families list.
    private FamilyDisplayAdapter mFamilyAdapter;
    // Pseudo-item for adding a new family.
    private FamilyDisplay mAddFamily;
    // All loaded families, before filtering.
    private List<FamilyDisplay> mAllFamilies;


    /**
     * subjectId may be -1, as FamilySelectActivity passes when its extra is absent; a null
     * familyTitle leaves the search field empty.
     */
    public static FamilySelectFragment newInstance(int networkId,
                                                   int subjectId,
                                                   String familyTitle,
                                                   boolean isHighSchool) {
        FamilySelectFragment frag = new FamilySelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NETWORK_ID, networkId);
        args.putInt(ARG_SUBJECT_ID, subjectId);
        args.putString(ARG_FAMILY_TITLE, familyTitle);
        args.putBoolean(ARG_IS_HIGH_SCHOOL, isHighSchool);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Standard constructor.
     */
    public FamilySelectFragment() {
        // Starts with the no-op callbacks so mCallbacks is never null before onAttach.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Hook into the {@link Activity} to receive event callbacks.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() +
                    " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        // The instance is retained, so mAllFamilies survives rotation and onResume skips
        // reloading. The adapter is built per view in onViewCreated.
    }

    // ** View / Activity Lifecycle
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_select, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read here, before onResume builds the loader bundle from them; a missing network id
        // reads as 0 and a missing subject id as -1.
        mNetworkId = getArguments().getInt(ARG_NETWORK_ID);
        mSubjectId = getArguments().getInt(ARG_SUBJECT_ID, -1);

        // Initialize views.
        mSearchField = (EditText) view.findViewById(R.id.search_field);
        String familyTitle = getArguments().getString(ARG_FAMILY_TITLE);
        if (familyTitle != null) {
            // Set before onResume registers the text listener, so this does not trigger filtering
            // itself; showFilteredResults reads it later through getQuery.
            mSearchField.setText(familyTitle);
            mSearchField.selectAll();
        }

        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search and Done only hide the keyboard, because filtering already runs on every
                // text change; other actions return false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide soft input.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Add the "add new family" item.
        if (mAddFamily == null) {
            // Created once and kept on the retained instance; onListItemClick and getView
            // recognise it by reference, so it must stay the same object.
            mAddFamily = new FamilyDisplay(-1);
        }

        // the "add a class" hint should either say "number" or "name" depending on whether it's high school or not
        if (getArguments().getBoolean(ARG_IS_HIGH_SCHOOL, false)) {
            TextView header = (TextView) view.findViewById(R.id.header);
            header.setText(R.string.select_your_class);

            // The title is set again on each view creation, from the argument flag.
            mAddFamily.setTitle(getString(R.string.add_your_class));

            TextView hint = (TextView) view.findViewById(R.id.hint);
            hint.setText(R.string.class_number_message_highschool);
        } else {
            mAddFamily.setTitle(getString(R.string.add_your_class_number));
        }
        // A new adapter is made for each view because its constructor takes the current activity
        // from getActivity().
        mFamilyAdapter = new FamilyDisplayAdapter();
        setListAdapter(mFamilyAdapter);
        // After a rotation the data is already loaded and onResume will not reload it, so the list
        // is filled here; on first creation it waits for onLoadFinished.
        if (mAllFamilies != null) {
            showFilteredResults();
        }
    }

    @Override public void onResume() {
        super.onResume();

        // If data hasn't yet been loaded, trigger the loader that will load the families to display.
        if (mAllFamilies == null) {
            // Set up bundle args for network and subject ID.
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(KEY_NETWORK_ID, mNetworkId);
            queryBundle.putInt(KEY_SUBJECT_ID, mSubjectId);
            // Hides the list until onLoadFinished reaches showFilteredResults, which calls
            // setListShown(true).
            setListShown(false);
            // initLoader reuses an existing loader with id 24 if one exists; otherwise
            // onCreateLoader builds a new one from queryBundle.
            getLoaderManager().initLoader(24, queryBundle, this);
        }
        // Paired with the removal in onPause, so the fragment is registered on the field at most
        // once.
        mSearchField.addTextChangedListener(this);
    }

    @Override public void onPause() {
        super.onPause();
        mSearchField.removeTextChangedListener(this);
    }

    @Override public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }


    /**
     * On item click, the item should be selected as the user's family association.
     */
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
        // If this is the "add new family" option, ask the activity to show the add screen.
        FamilyDisplay clicked = mFamilyAdapter.getItem(position);
        // Reference comparison: only the mAddFamily object counts as the add item, even if a
        // loaded family has the same title.
        if (clicked == mAddFamily) {
            String familyTitle = null;
            // The trimmed search text becomes the default title for the add screen; an empty
            // search yields an empty string, not null.
            if (mSearchField.getText() != null) {
                familyTitle = mSearchField.getText().toString().trim();
            }
            mCallbacks.showAddNewFamily(familyTitle);
        } else {
            mCallbacks.onFamilySelected(mFamilyAdapter.getItem(position));
        }
    }

    //*********************************** Searching/Filtering **********************************

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change filters again from the full list, so deleting characters widens the results
        // again.
        showFilteredResults();
    }

    /**
     * Example: with families "b2", "A1" and "a3" and the query "a", the list shows A1, then a3,
     * then the add item; with mAllFamilies null, only the add item is shown.
     */
    public void showFilteredResults() {
        String query = getQuery();
        ArrayList<FamilyDisplay> families = new ArrayList<FamilyDisplay>();
        if (mAllFamilies != null) {
            if (isValidQuery(query)) {
                for (FamilyDisplay family : mAllFamilies) {
                    // Case-insensitive substring match: getQuery has already lower-cased the
                    // query, so only the title is lower-cased here, with the same default locale;
                    // every title must be non-null here and in the sort.
                    if (family.getTitle().toLowerCase(Locale.getDefault()).contains(query)) {
                        families.add(family);
                    }
                }
            } else {
                families.addAll(mAllFamilies);
            }
        }
        // Sorting happens before the add item is appended, so it is never sorted in and always
        // stays last.
        Collections.sort(families, new Comparator<FamilyDisplay>() {
            @Override public int compare(FamilyDisplay lhs, FamilyDisplay rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.getTitle(), rhs.getTitle());
            }
        });

        mFamilyAdapter.clear();
        mFamilyAdapter.addAll(families);
        mFamilyAdapter.add(mAddFamily);

        // The list is shown even when it holds only the add item.
        setListShown(true);
    }

    /**
     * Trimmed and lower-cased, so a query made only of spaces counts as empty and shows every
     * family.
     */
    protected String getQuery() {
        return (mSearchField.getText() != null) ?
               mSearchField.getText().toString().trim().toLowerCase(Locale.getDefault()) : "";
    }

    /**
     * Overridable hook; a null or empty query turns filtering off.
     */
    protected boolean isValidQuery(CharSequence query) {
        return !StringUtils.isNullOrEmpty(query);
    }

    public void afterTextChanged(Editable s) {
    }

    //*********************************** Loading **********************************
    /**
     * Loader callback handlers.
     */
    @Override public Loader<SbLoaderResult<List<FamilyDisplay>>> onCreateLoader(int loaderId, Bundle bundle) {
        // Any loader id other than 24 yields null.
        Loader<SbLoaderResult<List<FamilyDisplay>>> result = null;
        if (loaderId == 24) {
            // The token is read when the loader is created; the ids come from the bundle onResume
            // built, with the subject defaulting to -1.
            result = new FamilyLoader(getActivity(),
                                      PreferenceUtils.getToken(),
                                      bundle.getInt(KEY_NETWORK_ID),
                                      bundle.getInt(KEY_SUBJECT_ID, -1));

        }
        return result;
    }

    @Override public void onLoadFinished(Loader<SbLoaderResult<List<FamilyDisplay>>> sbLoaderResultLoader,
                                         SbLoaderResult<List<FamilyDisplay>> listSbLoaderResult) {
        mFamilyAdapter.clear();
        // Null data leaves mAllFamilies null, so the next onResume calls initLoader again.
        mAllFamilies = listSbLoaderResult.getData();

        if (mAllFamilies == null|| mAllFamilies.size() == 0){
            // The host is told first; showFilteredResults then still fills the list, holding only
            // the add item.
            mCallbacks.onNoFamiliesAvailable();
        }

        // Update UI.
        showFilteredResults();
    }

    @Override public void onLoaderReset(Loader<SbLoaderResult<List<FamilyDisplay>>> sbLoaderResultLoader) {
    }

    /**
     * An array adapter to show families with titles.
     */
    private class FamilyDisplayAdapter extends ArrayAdapter<FamilyDisplay> {
        public FamilyDisplayAdapter() {
            // Uses getActivity() as its context, so it must be created while the fragment is
            // attached.
            super(getActivity(), R.layout.simple_list_item_1);
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Fall back to the superclass version.
            View v = super.getView(position, convertView, parent);
            assert (v != null);

            // Set the text via the text view child.
            TextView text1 = (TextView) v.findViewById(android.R.id.text1);
            // Shown titles are trimmed and passed through StringUtils.capitalizedString, while
            // filtering and sorting use the raw titles.
            text1.setText(StringUtils.capitalizedString(this.getItem(position).getTitle().trim()));

            // Only the add item gets the platform add icon; other rows clear their drawables
            // because a recycled row view may still carry the icon.
            if (this.getItem(position) == mAddFamily) {
                text1.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_add, 0, 0, 0);
            } else {
                text1.setCompoundDrawables(null, null, null, null);
            }

            return (v);
        }
    }

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    public interface Callbacks {
        public void onFamilySelected(FamilyDisplay familyDisplay);
        /**
         * Receives the trimmed search text, which may be empty.
         */
        public void showAddNewFamily(String defaultFamilyTitle);
        /**
         * Called when the load returns null or an empty list.
         */
        public void onNoFamiliesAvailable();
    }
}
