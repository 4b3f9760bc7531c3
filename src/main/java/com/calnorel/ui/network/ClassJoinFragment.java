/*
 * Shows a class the user has not joined: its name, its school and a list of class materials
 * grouped by relevancy, with a join button. onCreate reads the arguments (class name, ids and the
 * FamilyDisplay) and may open the unjoined-class screen once. onCreateView builds the views and
 * the sticky, parallax header. onActivityCreated fills in the school, may look up the network
 * name, creates the adapter and then starts loader 11 when online. Loader results rebuild the list
 * that the adapter wraps, with header markers before sections. Join requests from the button or
 * from the unjoined screen go to the host activity through Callbacks.
 */
package com.calnorel.ui.network;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.referrers.ReferralSource;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.search.SearchResult;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.ClassMaterialsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.retrofit.ApiV1RestClient;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.classes.UnjoinedClassActivity;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.network.classmaterials.ClassMaterialsAdapter;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassJoinFragment extends AbstractSbFragment {

    private static final String TAG = ClassJoinFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in onCreate and matched in onActivityResult.
     */
    private static final int REQUEST_JOIN_CLASS = 690;

    public ClassJoinFragment() {
        // The loader callbacks are created here if the device is online when the fragment is
        // constructed; otherwise they are created when the loader is first started.
        if (NetworkReceiver.isOnline()) {
            classMaterialsLoaderCallbackHandler = new ClassMaterialsLoaderCallbackHandler();
        }
        // Empty until initAdapters replaces it with the class name.
        title = "";
    }

    /** MEMBER VARIABLES **/
    private Callbacks mCallbacks = sDummyCallbacks;

    private String title;
    private String className;
    /**
     * Holds "-1" when the CLASS_ID argument is missing or empty, as set in onCreate.
     */
    private String classFamilyId;
    /**
     * Decimal form of the network key id from familyDisplay, used for the school lookup.
     */
    private String networkIdStr;
    private FamilyDisplay familyDisplay;
    /**
     * Holds "-1" when the GROUP_ID argument is missing or empty, as set in onCreate.
     */
    private String groupId;

    /**
     * The same list instance the adapter wraps; onLoadFinished edits it in place, so assigning a
     * new list here would leave the adapter showing the old one.
     */
    private List<DocumentDisplay> classMaterialsList;

    private ClassMaterialsAdapter classMaterialsAdapter;

    private ClassMaterialsLoaderCallbackHandler classMaterialsLoaderCallbackHandler;

    private TextView schoolTextView;
    private LinearLayout stickyHeaderView, topScrollingHeaderLay;
    private ListView listView;
    /**
     * Placeholder inside the list header; its top, offset by the header's scroll position, decides
     * where the sticky header is drawn.
     */
    private View stickyViewSpacer;

    /**
     * Loads class materials and flattens the relevancy-grouped search result into
     * classMaterialsList, adding a header marker before each section that has documents.
     */
    private class ClassMaterialsLoaderCallbackHandler implements
            SbLoaderCallbacks<SearchResult<DocumentDisplay>> {

        @Override
        public Loader<SbLoaderResult<SearchResult<DocumentDisplay>>> onCreateLoader(int id, Bundle args) {
            // Both ids may be "-1" when the arguments lacked them; the token comes from the stored
            // preferences.
            return new ClassMaterialsLoader(getActivity(), PreferenceUtils.getToken(), groupId, classFamilyId);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<SearchResult<DocumentDisplay>>> loader,
                                   SbLoaderResult<SearchResult<DocumentDisplay>> loaderResult) {

            // The dialog appears only while the fragment is visible, and the exception is cleared
            // so the same result object, if delivered again, does not raise it a second time.
            if (loaderResult.getException() != null && isVisible()) {
                activityHelper.showErrorDialog(getFragmentManager(), loaderResult.getException(),
                        "Unable to load class materials.");
                loaderResult.setException(null);
            }

            // update lists.
            if (loaderResult.getData() != null) {
                Map<SearchRelevancy, List<DocumentDisplay>> searchResults = loaderResult.getData().getSearchResults();
                ArrayList<DocumentDisplay> tempStudyGuideList = new ArrayList<>();
                // The whole list is rebuilt from the latest result, so stale entries from an
                // earlier load disappear.
                classMaterialsList.clear();

                // Sections follow SearchRelevancy declaration order, not map order. Example: 2
                // documents under MY_GROUP and 3 under MY_FAMILY give 7 rows, two header markers
                // plus five documents.
                for (SearchRelevancy relevancy : SearchRelevancy.values()) {
                    List<DocumentDisplay> relevancyDisplays = searchResults.get(relevancy);
                    // Empty sections are skipped, so no header marker appears without documents
                    // under it.
                    if (relevancyDisplays == null || relevancyDisplays.size() == 0) {
                        continue;
                    }

                    // Header markers are plain list entries; onItemClick recognises them by name
                    // and opens nothing for them.
                    if (relevancy == SearchRelevancy.MY_GROUP) {
                        classMaterialsList.add(DocumentDisplay.WITH_MY_INSTRUCTOR);
                    }

                    if (relevancy == SearchRelevancy.MY_FAMILY) {
                        classMaterialsList.add(DocumentDisplay.WITH_OTHER_INSTRUCTORS);
                    }

                    // each relevancy section only lists its own documents
                    tempStudyGuideList.clear();
                    tempStudyGuideList.addAll(relevancyDisplays);

                    // Sorting a copy puts study guides first within each section without
                    // reordering the loader's own lists.
                    Collections.sort(tempStudyGuideList, DocumentBase.STUDY_GUIDES_ON_TOP);

                    if (tempStudyGuideList.size() > 0) {
                        classMaterialsList.addAll(tempStudyGuideList);
                    }
                }
                // Needed because the list was changed in place rather than given to the adapter
                // anew.
                classMaterialsAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Nothing is released; the last loaded rows stay in the list.
         */
        @Override
        public void onLoaderReset(Loader<SbLoaderResult<SearchResult<DocumentDisplay>>> loader) {
        }
    }

    /**
     * Must run after onCreateView has set listView and before the loader delivers data, because
     * onLoadFinished writes into classMaterialsList; onActivityCreated keeps that order.
     */
    private void initAdapters(String className) {
        this.title = className;

        this.classMaterialsList = new ArrayList<>();

        classMaterialsAdapter = new ClassMaterialsAdapter(getActivity(), classMaterialsList);
        listView.setAdapter(classMaterialsAdapter);

        // The action bar shows the class name, which onCreate set to "a class" when none was
        // given.
        activityHelper.setActionBarToStandardMode(getActionBar(), this.title);
    }

    /** ACTIVITY LIFE-CYCLE **/
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_class_join, null);

        topScrollingHeaderLay = (LinearLayout) rootView.findViewById(R.id.topHeaderLay);
        TextView classTextView = (TextView) rootView.findViewById(R.id.classTextView);
        schoolTextView = (TextView) rootView.findViewById(R.id.schoolTextView);

        stickyHeaderView = (LinearLayout) rootView.findViewById(R.id.stickyView);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // className was set in onCreate, which runs before this; it stays null if there were no
        // arguments.
        classTextView.setText(className);
        Button joinButton = (Button) rootView.findViewById(R.id.button_join);

        // The scroll stuff
        View listViewHeader = inflater.inflate(R.layout.list_header_join_class, null);
        stickyViewSpacer = listViewHeader.findViewById(R.id.stickyViewPlaceholder);
        // The header is added here, before initAdapters sets the adapter, which older ListView
        // versions require.
        listView.addHeaderView(listViewHeader);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Header placement is updated only while the list header (position 0) is the first
                // visible row; once it scrolls away, the last positions stay.
                if (listView.getFirstVisiblePosition() == 0) {
                    /* Check if the first item is already reached to top.*/
                    View firstChild = listView.getChildAt(0);
                    int parallaxScrollTop = 0;
                    if (firstChild != null) {
                        // The first child's top goes negative as the header scrolls up, and that
                        // offset drives both the sticky header and the parallax.
                        parallaxScrollTop = firstChild.getTop();
                    }
                    int heroTop = stickyViewSpacer.getTop();
                    // The sticky header tracks the spacer but stops at 0. Example: spacer top 300,
                    // scrolled 120 gives y 180; scrolled 350 gives max(0, -50) = 0, pinned to the
                    // top.
                    stickyHeaderView.setY(Math.max(0, heroTop + parallaxScrollTop));
                        /* change this to whatever you want for parallax */
                    topScrollingHeaderLay.setY(parallaxScrollTop * 0.5f);
                }
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.CLASS_VIEW, EventAction.join_class_click, "button");
                // Goes to the host activity, or to the empty dummy callbacks while detached.
                mCallbacks.openAddClassToJoin(familyDisplay);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list header has no data item, so a click on it matches none of the branches
                // below and does nothing.
                Object object = parent.getItemAtPosition(position);
                Log.d(TAG, "Logging: onItemClick object " + object);
                // The more specific types are tested before the general DocumentBase branch, so
                // folders open as folders and user documents use their own openDocument call.
                if (object instanceof FolderContentNode) {
                    FolderContentNode node = (FolderContentNode) object;
                    activityHelper.openFolder(getActivity(), node, true, false, false);
                }  else if (object instanceof DocumentUserDisplay) {
                    Log.d(TAG, "Logging: openDocument " + object);
                    activityHelper.openDocument(getActivity(), (DocumentUserDisplay) object);
                } else if (object instanceof DocumentBase) {
                    String testStr = ((DocumentBase) object).getName();
                    // Section header markers are recognised by matching their names against the
                    // two header strings.
                    if (testStr.equals(getString(R.string.with_my_instr)) || testStr.equals(getString(R.string.with_other_instr))) {
                        // These are Headers
                    } else {
                        activityHelper.openDocument(getActivity(), (DocumentBase) object);
                    }
                }
            }

        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setDivider(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is kept across configuration changes, so fields set in onCreate survive
        // while the views are rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The school saved in preferences is shown first, falling back to the no-school text when
        // it is missing or empty.
        String school = sharedPreferences.getString("PROFILE_SCHOOL", "");
        if (StringUtils.isNullOrEmpty(school)) {
            school = getString(R.string.no_school_found);
        }
        schoolTextView.setText(school);
        if (!StringUtils.isNullOrEmpty(networkIdStr)) {
            // The network (school) lookup runs only when a network id came in the arguments. Its
            // result overrides the school saved in preferences.
            loadV2NetorkInfo();
        }
        // The adapter is created only now, after the views exist and before the loader can deliver
        // data.
        initAdapters(className);
        if (NetworkReceiver.isOnline()) {
            // The handler is null here if the device was offline when the constructor ran.
            if (classMaterialsLoaderCallbackHandler == null) {
                classMaterialsLoaderCallbackHandler = new ClassMaterialsLoaderCallbackHandler();
            }
            Bundle b = new Bundle();
            b.putInt("VIEWPAGER_POSITION", 0);
            // initLoader reuses an existing loader with id 11 and hands over its last result
            // instead of loading again; onCreateLoader does not read the bundle.
            getLoaderManager().initLoader(11, b,
                    classMaterialsLoaderCallbackHandler);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** GET ARGUMENTS PASSED TO THIS FRAGMENT **/
        Bundle args = getArguments();
        // Without arguments every id, familyDisplay and networkIdStr stay null.
        if (args != null) {
            className = args.getString("CLASS_NAME");
            if (StringUtils.isNullOrEmpty(className)) {
                className = "a class";
            }
            classFamilyId = args.getString("CLASS_ID");
            familyDisplay = (FamilyDisplay) args.getSerializable("FAMILY");
            // The FAMILY argument is required here, since its network key is read without a null
            // check.
            networkIdStr = Integer.toString(familyDisplay.getNetworkKey().getId().intValue());
            groupId = args.getString("GROUP_ID");
            Log.d(TAG, "Logging: onCreate groupId " + groupId);
            if (!StringUtils.isNullOrEmpty(classFamilyId)) {
                // Crashlytics records the last ids for crash reports; missing ids become "-1" for
                // the loader.
                Crashlytics.setString("LAST_CLASS_ID", classFamilyId);
            } else {
                classFamilyId = "-1";
            }
            if (!StringUtils.isNullOrEmpty(groupId)) {
                Crashlytics.setString("LAST_GROUP_ID", groupId);
            } else {
                groupId = "-1";
            }
        }

        /**
         * show the unjoined class screen if a certain preference is set, but don't do it more than once
         **/
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One-shot flag: it is cleared before the screen is launched, so the unjoined screen opens
        // at most once per time the flag is set.
        if (sharedPreferences.getBoolean("SHOW_UNJOINED_CLASS_SCREEN", false)) {
            sharedPreferences.edit().putBoolean("SHOW_UNJOINED_CLASS_SCREEN", false).apply();
            Intent i = new Intent(getActivity(), UnjoinedClassActivity.class);
            startActivityForResult(i, REQUEST_JOIN_CLASS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "requestCode: " + requestCode);
        Log.d(TAG, "resultCode: " + resultCode);
        switch (requestCode) {
            case REQUEST_JOIN_CLASS:
                // An OK result from the unjoined screen takes the same path as the join button.
                if (resultCode == Activity.RESULT_OK) {
                    mCallbacks.openAddClassToJoin(familyDisplay);
                }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // Fails at attach time instead of at the first join click.
            throw new ClassCastException(activity.getClass().getName() + " must implement "
                    + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the activity's indeterminate progress indicator when this view goes away.
        getActivity().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A callback interface all activities containing this fragment must
     * implement.
     */
    public interface Callbacks {
        void openAddClassToJoin(FamilyDisplay family);
    }

    /**
     * Empty callbacks implementation, used while no activity is attached.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void openAddClassToJoin(FamilyDisplay familyDisplay) {
        }
    };

    /**
     * Posts a join request to the V1 API with the platform name and the version values read from
     * the manifest metadata.
     */
    public void joinClassOrInterest(String classInterest, String familyIdString, String groupIdString) {
        /** SETUP PARAMS ON THE POST OBJECT TO BE SENT **/
        String pl = "ANDROID";
        String majorVersion = Utils.getManifestMetadata("ver_major");
        String minorVersion = Utils.getManifestMetadata("ver_minor");

        retrofit.Callback apiCallback = new Callback<Object>() {
            @Override
            public void success(Object responsePost, Response response) {
                // Only a 200 response counts as success; any other status is only logged.
                if (response != null && response.getStatus() == 200) {
                    Log.d(TAG, "Logging: joinClassOrInterest " + response.getStatus());
                    // Results that arrive after the fragment is detached are ignored.
                    if (isAdded()) {
                        Log.d(TAG, "Logging:folderDisplay() " + familyDisplay);
                        if (familyDisplay != null) {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), R.string.class_added, Toast.LENGTH_SHORT).show();
                            trackEvent(EventCategory.SUCCESS, EventAction.join_class_success, "");
                            // When there are back-stack entries, the top one is popped immediately
                            // before the add-class fragment is shown; otherwise the fragment is
                            // shown directly.
                            if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                FragmentActivity activity = getActivity();
                                activity.getSupportFragmentManager().popBackStackImmediate();
                                activityHelper.showAddClassFragment(activity);
                            } else {
                                activityHelper.showAddClassFragment(getActivity());
                            }
                        } else {
                            // Without familyDisplay an error toast is shown even though the
                            // request succeeded.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(),
                                        R.string.error_add_class, Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    Log.e(TAG, "joinClassOrInterest V1 POST fail ");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Network failures are only logged; the user sees nothing.
                Log.e(TAG, "joinClassOrInterest V1 " + retrofitError.getMessage());
            }
        };

        /** MAKE THE POST CALL ON THE API CLIENT **/
        ApiV1RestClient.getApiV1Client().postAddClassInterest(
                classInterest, familyIdString, groupIdString, PreferenceUtils.getToken(), pl, majorVersion, minorVersion, apiCallback);
    }


    private void startShare(String urlStr) {
        // The share uses className and the url from the share-url response; tracking runs only
        // when familyDisplay is present.
        activityHelper.shareClass(getActivity(), className, urlStr);
        if (familyDisplay != null) {
            activityHelper.trackEvent(getActivity(),
                    EventCategory.CLASS_VIEW, EventAction.share_class_click,
                    familyDisplay.getFullName());
        }
    }

    /**
     * Handles the share-url response: the untyped body is written back to JSON and parsed as a
     * String map so its "url" field can be read and passed to startShare.
     */
    private Callback retrofitCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object object, Response response) {

            // Responses that arrive after the fragment is detached are dropped.
            if (isAdded()) {
                if (response.getStatus() == 200) {
                    if (object != null) {
                        Gson gson = new Gson();
                        String json = gson.toJson(object);
                        Type stringStringMap = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        Map<String, String> info = new Gson().fromJson(json, stringStringMap);
                        String urlStr = info.get("url");
                        Log.d(TAG, "Logging: urlStr " + urlStr);
                        startShare(urlStr);
                    } else {
                        Log.d(TAG, "no share url from V2 call");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, "Logging: loadV2ShareUrl " + error.getMessage());
            Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Asks the V2 API for a share url, keyed by the given group id, with referral type
     * INVITECLASSMATE and source OTHER.
     */
    private void loadV2ShareUrl(final String groupIdStr) {
        // set up data
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", ReferralContent.INVITECLASSMATE.name());
        paramMap.put("key", groupIdStr);
        paramMap.put("source", ReferralSource.OTHER.name());

        Log.d(TAG, "Logging: bodyMap  " + paramMap);
        ApiV2RestClient.getApiV2Client().getShareUrl(
                paramMap, retrofitCallbackListener);
    }

    /**
     * Looks up the network by networkIdStr and shows its "name" as the school.
     */
    private void loadV2NetorkInfo() {

        Callback v2Callback = new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                if (object != null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(object);
                    // Parsed as String to Object because other fields need not be strings; only
                    // "name" is cast.
                    Type stringStringMap = new TypeToken<HashMap<String, Object>>() {
                    }.getType();
                    Map<String, Object> info = new Gson().fromJson(json, stringStringMap);
                    String schoolName = (String) info.get("name");
                    // An empty or missing name keeps the school text already set from preferences.
                    if (!StringUtils.isNullOrEmpty(schoolName)) {
                        schoolTextView.setText(schoolName);
                    }
                    Log.d(TAG, "Logging:schoolName " + schoolName);
                } else {
                    Log.d(TAG, "no getUserBillingInfo from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, error.getMessage());
            }

        };
        ApiV2RestClient.getApiV2Client().getNetworkInfo(networkIdStr, v2Callback);
    }

}
