/*
 * Lets a user pick a school and then a class section, and attaches the chosen school (network) to
 * the user's profile. onCreate binds SchoolService, restores the cached node lists and starts a
 * nearby search from the last known or saved location; LocationSearchCallback fills
 * locationSearchNodes for schoolAdapter. Typing calls updateAdapterContent, which filters the
 * nearby list locally and falls back to a name search through TextSearchCallback, with isQuerying
 * and lastQuery keeping only one search in flight. schoolListChoice animates the tapped row and
 * calls addSchool, whose success restarts loader 30; ClassLoaderManager then fills the expandable
 * class list. From then on isSchoolSelected makes the search box filter classes, and tapping a
 * section child runs the animateToFinish chain.
 */
package com.calnorel.ui.schoolpairing;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkInfo;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.FamilyAndGroupsAllLoader;
import com.calnorel.loader.FamilyLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.ui.widget.AnimatedExpandableListView;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * @brief Activity to search for and add schools to user profile.
 */
public class SelectSchoolActivity extends SbAbstractActivity implements TextWatcher {
    /**
     * Row and position captured in schoolListChoice so the anim2a end listener can hand them to
     * animListDown after the row pulse.
     */
    private int itemPosition;
    private View itemView;
    /**
     * Set only on the pre-HONEYCOMB path of schoolListChoice, as a 1 ms animator that places the
     * overlay because setY is unavailable there.
     */
    private ObjectAnimator schoolChoiceY;
    private Object expListViewObj;
    private TextView coloredTextView;
    private static final String TAG = SelectSchoolActivity.class.getSimpleName();

    /**
     * Key of the GroupDisplay that onGroupSelected puts in the result intent.
     */
    public static final String EXTRA_GROUP_DISPLAY = "EXTRA_GROUP_DISPLAY";


    /**
     * Keys of the instance-state bundle, written in onSaveInstanceState and read in onCreate and
     * onRestoreInstanceState.
     */
    private static final String KEY_LIST_FLIPPER_CHILD = "listFlipperChild";
    private static final String KEY_SEARCH_FLIPPER_CHILD = "searchFlipperChild";
    private static final String KEY_SCHOOL_NAME = "schoolName";
    private static final String KEY_LOCATION_SEARCH_NODES = "locationSearchNodes";
    private static final String KEY_FILTERED_LOCATION_SEARCH_NODES = "filteredLocationSearchNodes";
    private static final String KEY_TEXT_SEARCH_NODES = "textSearchNodes";
    private static final String KEY_LOCATION = "location";
    /**
     * Child indexes of listFlipper: FINDING_SCHOOLS shows the loading text (see turnOnSpinner) and
     * DISPLAY_SCHOOLS shows the lists; child 0 is what onCreate shows when no state was saved.
     */
    private final int FINDING_SCHOOLS = 1;
    private final int DISPLAY_SCHOOLS = 2;
    private final int LOCATION_LABEL = 0;
    private final int SEARCH_LABEL = 1;
    /**
     * Child indexes of searchFlipper; SEARCH_ACTIVE is shown while a name search is waiting on the
     * service.
     */
    private final int SEARCH_INACTIVE = 0;
    private final int SEARCH_ACTIVE = 1;
    /**
     * True once onCreate has a location, either a live last-known fix or one saved in the bundle;
     * when false, onCreate shows an empty list so only name search is left.
     */
    private boolean hasLocationService = false;
    private boolean isHighSchool;
    private final int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * Result code set by onSelectSubject when schoolListChoice gets a position past the adapter's
     * rows.
     */
    public static final int RESULT_SELECT_SUBJECT = 1;
    private ViewFlipper listFlipper;
    private ListView schoolListView;
    private AnimatedExpandableListView expListView;
    private ExampleAdapter expAdapter;
    private LinearLayout mJoinTitle;
    private View mheaderView;
    private View mheaderView2;
    private RelativeLayout mClassFooterView;
    private ProgressBar progressView;

    /**
     * Screen height in pixels, taken from the display metrics in onCreate; the slide animations
     * use it as their base offset so rows start or end off screen.
     */
    private float height;
    private SchoolContentAdapter schoolAdapter;
    private ObjectAnimator anim1, anim2, anim3, anim4, anim5,anim6;
    private ServiceConnection schoolSearchConnection;
    private TextView txt1, txt2, txtTitle;
    private EditText mClassName;

    private RelativeLayout mClassChoiceLay;
    private TextView mClassChoiceTv;
    private RelativeLayout mInstructChoiceLay;
    private TextView mInstructChoiceTv;
    private ImageButton CancelSchoolmBtn;
    private RelativeLayout mSchoolChoiceLay;
    /**
     * The 200 default holds only until onCreate sets it to 16.5% of the screen height. On a 1920
     * px screen that gives 316.8, so in animSchoolListIn row 2 starts 1920 + 2 × 316.8 = 2553.6 px
     * below its resting y.
     */
    private float multH = (float) 200.0;
    /**
     * Height of the tapped school row; the pre-HONEYCOMB placement of the overlay adds it to the
     * row's top.
     */
    private float itemH;
    private View listitemview;
    /**
     * y of listFlipper in the activity, added to a row's list-relative y to place overlays in
     * activity coordinates.
     */
    private float listheight;
    /**
     * Key id of the chosen school; stays -1 until schoolListChoice sets it, and addSchool acts
     * only when it is above 0.
     */
    private int mSchoolKeyId = -1;
    private NetworkNode mNetworkNode;
    private RelativeLayout mAddButtonLay;

    /**
     * HONEYCOMB is API 11, the same test as the currentapiVersion checks elsewhere.
     */
    private final boolean mIsNonGingerbrd = currentapiVersion >= Build.VERSION_CODES.HONEYCOMB;

    private RelativeLayout mAllSetLay;

    /**
     * Switches onTextChanged from school search (false) to filtering the loaded classes (true);
     * schoolListChoice sets it before clearing the search box.
     */
    private boolean isSchoolSelected = false;
    private TextView all_set_text2;
    private View mQaSeparator;
    /**
     * Choice fields filled by the child-row click listener in ExampleAdapter and logged by
     * animateToFinish; the ids stay -1 until a child is tapped.
     */
    private CharSequence mInstructorChoiceName = "";
    private String mClassChoiceName = "";
    private int mClassKeyId = -1;
    private int mInstructorChoiceId = -1;
    private int mClassChoiceId = -1;
    /**
     * Filled by ClassLoaderManager.onLoadFinished; showFilteredResults reads them and treats a
     * null family list as no classes.
     */
    private List<FamilyDisplay> mAllFamilies;
    private List<GroupDisplay> mAllGroups;
    /**
     * Set in addSchool's success callback from the network subtype; picks the teacher or professor
     * label in addInstructorRowForFamily.
     */
    private boolean mIsHighSchool;
    private int mNetworkId;
    private String mNetworkName;
    /**
     * Bundle keys for loader arguments: the network id for loaders 30 and 24, and an optional
     * subject id for loader 24.
     */
    private static final String KEY_NETWORK_ID = "KEY_NETWORK_ID";
    private static final String KEY_QUERY = "KEY_QUERY";
    private static final String KEY_SUBJECT_ID = "KEY_SUBJECT_ID";
    private float mHeadersHeight=0;
    private float mClassExpListRowHeight=0;
    /**
     * Group position last opened through openCloseExpListItem; -1 means none has been opened yet.
     */
    private int mCurrExpListPosition=-1;

    private SparseArray<Group> groups = new SparseArray<Group>();
    private float mGroupClassV;
    /**
     * Location used for the nearby search; onSaveInstanceState stores it so a recreated activity
     * can search again when no last-known fix exists.
     */
    private Location mLocation;

    /**
     * Simple holder of a title string and a list of child strings.
     */
    public class Group {
        public String string;
        public final List<String> children = new ArrayList<String>();

        public Group(String string) {
            this.string = string;
        }

    }

    /**
     * Replaced by the bound instance in onServiceConnected and set to null on disconnect. The
     * search that onCreate starts runs before binding can complete, so it goes through this
     * directly constructed instance.
     */
    private SchoolService schoolService = new SchoolService();
    /**
     * Callbacks for loader 30 (all families and groups of a network); mClassSearchLoaderManager
     * serves loader 24.
     */
    private ClassLoaderManager classLoaderManager = new ClassLoaderManager();
    private LocationManager mLocationManager;
    private ClassSearchLoaderManager mClassSearchLoaderManager = new ClassSearchLoaderManager();

    /**
     * isQuerying is true while a name search is in flight. lastQuery holds the newest filter text,
     * so TextSearchCallback can drop results after the box is cleared ("") or search again when
     * the text changed meanwhile.
     */
    private boolean isQuerying;
    private String lastQuery;
    private LinearLayout mAddingLay;

    /**
     * View holder cached in a group row's tag so recycled rows skip findViewById.
     */
    private static class GroupHolder{
        TextView title;
    }
    /**
     * Child view holder; besides the title it carries the group and family keys, so the click
     * listener can read them back from the view's tag.
     */
    private static class ChildHolder {
        int groupKey;
        int familyKey;
        TextView title;
        TextView hint;
    }

    /**
     * One section row under a class. The keys stay 0 for the unknown_caps placeholder that is
     * added when a class has no groups.
     */
    private static class ChildItem {
        public String hint;
        String title;
        int groupKey;
        int familyKey;
    }

    /**
     * One class (family) row with its sections as children.
     */
    private static class GroupItem {
        String title;
        List<ChildItem> items = new ArrayList<ChildItem>();
    }

    private LayoutInflater mInflater;
    /**
     * The three node lists are final and are cleared and refilled rather than replaced.
     * locationSearchNodes holds the nearby results after two header nodes,
     * filteredLocationSearchNodes holds the matching NODE rows only, and textSearchNodes holds the
     * name-search results.
     */
    private final ArrayList<NetworkNode> locationSearchNodes = new ArrayList<NetworkNode>();
    private final ArrayList<NetworkNode> filteredLocationSearchNodes = new ArrayList<NetworkNode>();
    private final ArrayList<NetworkNode> textSearchNodes = new ArrayList<NetworkNode>();

    public SelectSchoolActivity() {
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle bundle) {
        // Order matters: the layout must be set before any findViewById, and the service is bound
        // before the location search can start.
        super.onCreate(bundle);
        // The window, and with it the inflater, exists only from onCreate on.
        mInflater = getLayoutInflater();
        setContentView(R.layout.activity_school_select);

        // An empty bundle stands in for a fresh start, so the getInt, getParcelable and
        // getSerializable calls below return their defaults.
        if (bundle == null) {
            bundle = new Bundle();
        }
        Log.d(TAG, "Logging: SelectSchoolActivity onCreate" + bundle);

        bindServices();

        // Lists saved by onSaveInstanceState are appended to the empty final lists; a list that
        // was empty at save time was not stored and stays empty.
        loadNodesFromBundle(locationSearchNodes, bundle, KEY_LOCATION_SEARCH_NODES);
        loadNodesFromBundle(filteredLocationSearchNodes, bundle, KEY_FILTERED_LOCATION_SEARCH_NODES);
        loadNodesFromBundle(textSearchNodes, bundle, KEY_TEXT_SEARCH_NODES);

        // The "all set" panel stays hidden until animateToFinish2 fades it in.
        mAllSetLay = (RelativeLayout) findViewById(R.id.finishSB);
        mAllSetLay.getHeight();
        mAllSetLay.setVisibility(View.GONE);
        mSchoolChoiceLay = (RelativeLayout)findViewById(R.id.list_choice_lay);
        mClassChoiceLay  = (RelativeLayout)findViewById(R.id.class_choice_lay);
        mClassChoiceTv = (TextView)findViewById(R.id.class_choice_tv);
        mInstructChoiceLay = (RelativeLayout)findViewById(R.id.instructor_choice_lay);
        mAddButtonLay = (RelativeLayout)findViewById(R.id.btn_finish_layout);

        // The listener does nothing, but setting it makes the layout clickable, so taps on it are
        // consumed there.
        mAddButtonLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mInstructChoiceTv = (TextView)findViewById(R.id.instructor_choice_tv);

        txt1 = (TextView) findViewById(R.id.school_choice_tv);
        txt2 = (TextView) findViewById(R.id.textview_school_info);

        FontUtils.setTypeface(this, R.id.all_set_text, R.string.font_light);
        all_set_text2 = (TextView) findViewById(R.id.all_set_text2);
        FontUtils.setTypeface(this, R.id.all_set_text2, R.string.font_light);
        mJoinTitle = (LinearLayout) findViewById(R.id.join_title);
        txtTitle = (TextView) findViewById(R.id.join_title_txt);
        FontUtils.setTypeface(this, R.id.join_title_txt, R.string.font_light);

        // The chosen-school overlay stays hidden until schoolListChoice places it over the tapped
        // row.
        mSchoolChoiceLay.setVisibility(View.GONE);
        CancelSchoolmBtn = (ImageButton)findViewById(R.id.cancelbtn);
        // Cancel restarts this activity with its own intent. FLAG_ACTIVITY_FORWARD_RESULT passes
        // the caller's pending result on to the new instance, and then this instance finishes.
        CancelSchoolmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        // multH is the extra slide distance per row index, used by animSchoolListIn,
        // animClassListIn and animListDown.
        multH = height * 0.165f;


        listFlipper = (ViewFlipper) this.findViewById(R.id.list_flipper);
        progressView = (ProgressBar) findViewById(R.id.location_spinner);
        // Restores which panels were shown before recreation; without saved state the list flipper
        // shows child 0 and the search flipper its inactive child.
        listFlipper.setDisplayedChild(bundle.getInt(KEY_LIST_FLIPPER_CHILD, 0));
        searchFlipper = (ViewFlipper) this.findViewById(R.id.search_flipper);
        searchFlipper.setDisplayedChild(bundle.getInt(KEY_SEARCH_FLIPPER_CHILD, SEARCH_INACTIVE));


        // Empty Criteria with enabledOnly true picks any enabled provider. A live last-known fix
        // comes first, then the location saved in the bundle; if neither exists the user sees the
        // loc_quick_search toast and no nearby search runs.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider != null) {
            mLocation = mLocationManager.getLastKnownLocation(provider);
            if (mLocation != null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            }
            else {
                mLocation = (Location)bundle.getParcelable(KEY_LOCATION);
                if(bundle != null && mLocation != null) {
                    hasLocationService = true;
                    onLocationFound(mLocation);
                }
                else {
                    hasLocationService = false;
                    Toast.makeText(this, getString(R.string.loc_quick_search), Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            mLocation = (Location)bundle.getParcelable(KEY_LOCATION);
            if(bundle != null && mLocation != null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            }
            else {
                hasLocationService = false;
                Toast.makeText(this, getString(R.string.loc_quick_search), Toast.LENGTH_SHORT).show();
            }
        }

        // The school list adapter is created here; onLocationFound's callback later fills it
        // through updateContent.
        schoolListView = (ListView) findViewById(R.id.listView_schools);
        schoolAdapter = new SchoolContentAdapter(this);
        schoolListView.setAdapter(schoolAdapter);

        //Expandable list construction

        expListView = (AnimatedExpandableListView) findViewById(R.id.listView_classes);
        // The two header views are added here, before expListView gets an adapter in
        // onLoadFinished or showFilteredResults; ListView on older platforms accepts headers only
        // before setAdapter. Both are inflated without a parent because the list lays them out.
        mheaderView =  mInflater.inflate(R.layout.listview_item_class_header, null);
        TextView tv = (TextView) mheaderView.findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView, R.id.folder_name, R.string.font_light);
        tv.setText(getString(R.string.class_name_message));
        mheaderView2 =  mInflater.inflate(R.layout.listview_item_class_header, null);
        TextView tv2 = (TextView) mheaderView2.findViewById(R.id.folder_name);
        FontUtils.setTypeface(mheaderView2, R.id.folder_name, R.string.font_thinitalic);
        tv2.setText(getString(R.string.class_name_popular));
        if (mheaderView != null) {
            expListView.addHeaderView(mheaderView);
        }
        if (mheaderView2 != null) {
            expListView.addHeaderView(mheaderView2);
        }

        // Group rows draw no indicator, and the class list stays hidden until a school's classes
        // are loaded.
        expListView.setGroupIndicator(null);
        expListView.setVisibility(View.GONE);
        expListView.setVerticalScrollBarEnabled(true);


        editTextView = (EditText) findViewById(R.id.school_name_search_et);
        mQaSeparator = findViewById(R.id.qa_separator);
        // Search and Done only close the keyboard, and returning true consumes the action.
        // Filtering happens in onTextChanged as the user types, not here.
        editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide the soft keyboard now that the editText was "used".
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);

                    result = true;
                }
                return result;
            }
        });

        // Without a location the list panel shows an empty school list, so the user can only find
        // a school by typing its name.
        if (!hasLocationService) {
            super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_NO_LOCATION_SERVICE);
            listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
            locationSearchNodes.clear();
            schoolAdapter.updateContent(locationSearchNodes);
        }
    }

    /**
     * Appends the serialized list under key to nodes, if one is there; an absent key leaves nodes
     * unchanged. The cast is unchecked and relies on onSaveInstanceState having stored an
     * ArrayList of NetworkNode.
     */
    private void loadNodesFromBundle(final List<NetworkNode> nodes, final Bundle bundle, final String key) {
        List<NetworkNode> serializableValue = (List<NetworkNode>) bundle.getSerializable(key);
        if(serializableValue != null) {
            nodes.addAll(serializableValue);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // The watcher is attached only while resumed. The EditText restores its text before
        // onResume, so that restore fires no onTextChanged; onRestoreInstanceState refilters
        // explicitly instead.
        editTextView.addTextChangedListener(this);
    }




    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        editTextView.removeTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection made in bindServices.
        super.onDestroy();
        if(schoolSearchConnection != null) {
            unbindService(schoolSearchConnection);
        }
        mLocationManager = null;
    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Empty lists are skipped, so loadNodesFromBundle finds no key and leaves them empty. A
        // null mLocation is stored as null, which makes onCreate fall through to the toast.
        super.onSaveInstanceState(outState);
        if(locationSearchNodes.size() > 0) {
            outState.putSerializable(KEY_LOCATION_SEARCH_NODES, locationSearchNodes);
        }
        if(filteredLocationSearchNodes.size() > 0) {
            outState.putSerializable(KEY_FILTERED_LOCATION_SEARCH_NODES, filteredLocationSearchNodes);
        }
        if(textSearchNodes.size() > 0) {
            outState.putSerializable(KEY_TEXT_SEARCH_NODES, textSearchNodes);
        }
        outState.putInt(KEY_LIST_FLIPPER_CHILD, listFlipper.getDisplayedChild());
        outState.putInt(KEY_SEARCH_FLIPPER_CHILD, searchFlipper.getDisplayedChild());

        outState.putString(KEY_SCHOOL_NAME, editTextView.getText().toString());

        outState.putParcelable(KEY_LOCATION, mLocation);
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // Refilters with the saved text without a network call. If no nearby school matches, for
        // example a saved "lin", lastQuery becomes "lin" and
        // TextSearchCallback.onSchoolsLoaded("lin") shows the restored textSearchNodes; no new
        // search starts because lastQuery equals the filter.
        updateAdapterContent(state.getString(KEY_SCHOOL_NAME), false);
    }

    /**
     * Binds service used for text search
     */
    private void bindServices() {
        // The binder is cast to SchoolService.LocalBinder, so the service runs in this process and
        // is used directly once connected.
        Intent schoolSearchServiceIntent = new Intent(getApplicationContext(), SchoolService.class);
        schoolSearchConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                schoolService = null;
            }

            @Override
            public void onServiceConnected(ComponentName arg0, IBinder arg1) {
                SchoolService.LocalBinder binder = (SchoolService.LocalBinder) arg1;
                schoolService = binder.getService();
            }
        };

        bindService(schoolSearchServiceIntent, schoolSearchConnection, BIND_AUTO_CREATE);
    }

    /**
     * Load list and set to adapter once location callback has returned
     * @param location location of the user
     */
    private void onLocationFound(final Location location) {
        // Switches the panel to the loading child and requests schools near the point. A null
        // location sends 0, 0; the result arrives in LocationSearchCallback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listFlipper.setDisplayedChild(FINDING_SCHOOLS);
                float lat = 0;
                float lng = 0;
                mLocation = location;
                if (location != null) {
                    lat = (float) location.getLatitude();
                    lng = (float) location.getLongitude();
                }
                schoolService.getSchoolsByLocation(PreferenceUtils.getToken(), lat, lng,
                        new LocationSearchCallback());
            }
        });
    }

    @SuppressLint("NewApi")
    private void animSchoolListIn() {
        // Walks i from the last visible position down to 0. Each child starts height + multH × i
        // below its current y and slides back up over 1000 ms, so lower rows travel farther. i
        // serves both as child index and as multiplier. The branch below HONEYCOMB reads getTop,
        // since getY does not exist there.
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i=schoolListView.getLastVisiblePosition() ; i >=0 ;i--) {
                listitemview = schoolListView.getChildAt(i);
                    ObjectAnimator anim = ObjectAnimator.ofFloat(listitemview,"y", new float[]{listitemview.getY()+(height+multH*i), listitemview.getY()});
                anim.setDuration(1000);
                anim.start();
            }
        }
        else {
            for (int i=schoolListView.getLastVisiblePosition() ; i >=0 ;i--) {
                listitemview = schoolListView.getChildAt(i);
                ObjectAnimator anim = ObjectAnimator.ofFloat(listitemview,"y", new float[]{listitemview.getTop()+(height+multH*i), listitemview.getTop()});
                anim.setDuration(1000);
                anim.start();
            }
        }
        // The list was made invisible before being filled; it is shown only after every animator
        // has started, so rows never flash at their final spots.
        schoolListView.setVisibility(View.VISIBLE);

    }

    @SuppressLint("NewApi")
    private void animClassListIn() {
        // Same staggered slide-in as animSchoolListIn, applied to the class list; its two header
        // views are made visible together with the list.
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i=expListView.getLastVisiblePosition() ; i >=0 ;i--) {
                Log.d(TAG, "Logging: animClassListIn");
                listitemview = expListView.getChildAt(i);
                ObjectAnimator anim = ObjectAnimator.ofFloat(listitemview,"y", new float[]{listitemview.getY()+(height+multH*i),  listitemview.getY()});
                anim.setDuration(1000);
                anim.start();
            }
        }
        else {
            for (int i=expListView.getLastVisiblePosition() ; i >=0 ;i--) {
                listitemview = expListView.getChildAt(i);
            ObjectAnimator anim = ObjectAnimator.ofFloat(listitemview,"y", new float[]{listitemview.getTop()+(height+multH*i), listitemview.getTop()});
                anim.setDuration(1000);
                anim.start();
            }
        }
        mheaderView.setVisibility(View.VISIBLE);
        mheaderView2.setVisibility(View.VISIBLE);
        expListView.setVisibility(View.VISIBLE);

    }


    @SuppressLint("NewApi")
    private void animateToFinish() {
        Log.d(TAG, "Logging: animateToFinish");
        editTextView.setVisibility(View.INVISIBLE);
        mQaSeparator.setVisibility(View.INVISIBLE);
            // Position 3 counts the two header views, so it is the second row below them.
            Object thisLvItem = expListView.getItemAtPosition(3);
            Log.d(TAG, "Logging: thisLvItem.toString() "+thisLvItem.toString());

            anim2 = ObjectAnimator.ofFloat(expListView,"alpha", 1, 0);
            anim2.setDuration(800);
            anim2.start();
        if (mIsNonGingerbrd) {
            anim6 = ObjectAnimator.ofFloat(expListView,"y", expListView.getY(), height);
            anim6.setDuration(800);
            anim6.start();
        } else {
            anim6 = ObjectAnimator.ofFloat(expListView,"y", expListView.getTop(), height);
            anim6.setDuration(800);
            anim6.start();
        }

        // The instructor bar fades in over 100 ms and on its end switches to a white background
        // with blue text.
        anim5 = ObjectAnimator.ofFloat(mInstructChoiceLay,"alpha", 0, 1);
        anim5.setDuration(100);
        anim5.start();

        anim5.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mInstructChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
                mInstructChoiceTv.setTextColor(getResources().getColor(R.color.blue_txt));
            }
        });
        // Targets are offsets from the onboard_welcome_top dimension: if it resolves to 100 px,
        // the class bar goes to y = 600 and the instructor bar to y = 750, 150 px lower.
        anim6.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                final float allsetHeight = getResources().getDimension(R.dimen.onboard_welcome_top) ;
                if (mIsNonGingerbrd) {
                    Log.d(TAG, "Logging:mAllSetLay.getY() "+mAllSetLay.getY());
                    Log.d(TAG, "Logging:mAllSetLay.getHeight() "+mAllSetLay.getHeight());
                    anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", new float[]{mClassChoiceLay.getY(), allsetHeight+500});
                    anim1.setDuration(1000);
                    anim1.start();
                    anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", new float[]{mInstructChoiceLay.getY(), allsetHeight+650});
                    anim4.setDuration(1000);
                    anim4.start();
                }
                else {
                    anim1 = ObjectAnimator.ofFloat(mClassChoiceLay, "y", new float[]{mClassChoiceLay.getTop(), allsetHeight+500});
                    anim1.setDuration(1000);
                    anim1.start();
                    anim4 = ObjectAnimator.ofFloat(mInstructChoiceLay, "y", new float[]{mInstructChoiceLay.getTop(), allsetHeight+650});
                    anim4.setDuration(1000);
                    anim4.start();
                }
                anim4.setDuration(1000);
                anim4.start();
                // The listener is attached after start, but the end callback comes about 1000 ms
                // later, so it still runs and starts animateToFinish2.
                anim4.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
        animateToFinish2();

                    }
                });
            }
        });

        // Both bars become visible in the same pass that starts the animators.
        mClassChoiceLay.setVisibility(View.VISIBLE);
        mInstructChoiceLay.setVisibility(View.VISIBLE);
        Log.d(TAG, "Logging:mInstructorChoiceId "+mInstructorChoiceId);
        Log.d(TAG, "Logging:mInstructorChoiceName "+mInstructorChoiceName);
        Log.d(TAG, "Logging:mSchoolKeyId "+mSchoolKeyId);
        Log.d(TAG, "Logging:mClassChoiceId "+mClassChoiceId);

    }
    @SuppressLint("NewApi")
    private void animateToFinish2() {
        if (mIsNonGingerbrd) {
            mAllSetLay.setAlpha(0);
        }
        mAllSetLay.setVisibility(View.VISIBLE);
        anim1 = ObjectAnimator.ofFloat(mAllSetLay, "alpha", 0, 1);
        anim1.setDuration(1000);
        anim1.start();
        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                all_set_text2.setVisibility(View.VISIBLE);
                anim3 = ObjectAnimator.ofFloat(all_set_text2, "alpha", 0, 1);
                anim3.setDuration(1000);
                anim3.start();
                mAddButtonLay.setVisibility(View.VISIBLE);
                anim6 = ObjectAnimator.ofFloat(mAddButtonLay,"alpha", 0, 1);
                anim6.setDuration(3000);
                anim6.start();
            }
        });

    }

    @SuppressLint("NewApi")
    public void schoolListChoice (final int position, final View v, ViewGroup parent, int schoolId, boolean isHighSchool, NetworkNode networkNode) {
        isSchoolSelected = true;
        Log.d(TAG, "Logging: testtest");

        Log.d(TAG, "Logging:position "+position);
        Log.d(TAG, "Logging:v "+v);
        Log.d(TAG, "Logging:parent "+parent);
        Log.d(TAG, "Logging:schoolId "+schoolId);
        Log.d(TAG, "Logging:isHighSchool "+isHighSchool);
        Log.d(TAG, "Logging:isHighSchool "+networkNode);
        mSchoolKeyId = schoolId;
        this.isHighSchool = isHighSchool;
        mNetworkNode = networkNode;
        // isSchoolSelected is already true, so the onTextChanged fired by clearing the box goes to
        // showFilteredResults instead of school search.
        editTextView.setText("");

        if (position < schoolAdapter.getCount()) {
            this.itemView = v;
            this.itemPosition = position;
        FontUtils.setTypeface(this, R.id.school_choice_tv, R.string.font_light);
        TextView tv1 = (TextView)v.findViewById(R.id.school_choice_tv);
        String txt1Str = tv1.getText().toString();
        txt1.setText(txt1Str);
        FontUtils.setTypeface(this, R.id.textview_school_info, R.string.font_light);
        TextView tv2 = (TextView)v.findViewById(R.id.textview_school_info);
        String txt2Str = tv2.getText().toString();
        txt2.setText(txt2Str);
        itemH = v.getHeight();
        Log.d(TAG, "Logging: itemH "+itemH);
            Log.d(TAG, "Logging: v.getTop() "+v.getTop());

        // Row y is relative to the list, so listFlipper's y is added. For a row at y = 240 in a
        // flipper at y = 180, the overlay sits at 420. Below HONEYCOMB the top-based position also
        // adds itemH, applied through a 1 ms animator.
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            listheight = listFlipper.getY();
            mSchoolChoiceLay.setY(v.getY()+listheight);
        }
        else {
            listheight = listFlipper.getTop();
                schoolChoiceY = ObjectAnimator.ofFloat(mSchoolChoiceLay,"y", new float[]{mSchoolChoiceLay.getTop(), v.getTop()+listheight+itemH});
                schoolChoiceY.setDuration(1);
                schoolChoiceY.start();
        }

        mSchoolChoiceLay.setVisibility(View.VISIBLE);
        // Pulse: scale to 0.96 over 20 ms, then back to 1 over 40 ms.
        ObjectAnimator anim1a = ObjectAnimator.ofFloat(mSchoolChoiceLay,"scaleX", 0.96f);
        ObjectAnimator anim1b = ObjectAnimator.ofFloat(mSchoolChoiceLay,"scaleY", 0.96f);
        anim1a.setDuration(20);
        anim1b.setDuration(20);
        ObjectAnimator anim2a = ObjectAnimator.ofFloat(mSchoolChoiceLay,"scaleX", 1f);
        ObjectAnimator anim2b = ObjectAnimator.ofFloat(mSchoolChoiceLay,"scaleY", 1f);
        anim2a.setDuration(40);
        anim2b.setDuration(40);
        ObjectAnimator anim3;
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            listheight = listFlipper.getY();
            anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay, "y", new float[]{v.getY()+listheight, 36});
        }
        else {
            listheight = listFlipper.getTop();
            anim3 = ObjectAnimator.ofFloat(mSchoolChoiceLay,"y", new float[]{v.getTop()+listheight+itemH, 36});
        }
        anim3.setDuration(1100);
        anim3.setInterpolator(new DecelerateInterpolator());
        final ObjectAnimator anim4 = ObjectAnimator.ofFloat(mSchoolChoiceLay,"alpha", 1, 0);
        anim4.setDuration(200);
        final ObjectAnimator anim3b = ObjectAnimator.ofFloat(txtTitle,"alpha", 1, 0);
        anim3b.setDuration(200);
        // When the pulse ends, the list rows slide off downward and the title fades out, while
        // anim3 moves the overlay.
        anim2a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animListDown(schoolListView, itemView, itemPosition);
                anim3b.start();
            }
        });
        anim4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSchoolChoiceLay.setBackgroundColor(getResources().getColor(R.color.white));
                CancelSchoolmBtn.setVisibility(View.VISIBLE);
                txt1.setEllipsize(null);
                txt1.setSingleLine(false);
                txt1.setMaxLines(2);
                txt1.setTextColor(getResources().getColor(R.color.blue_txt));
                txt2.setVisibility(View.GONE);
                anim5 = ObjectAnimator.ofFloat(mSchoolChoiceLay,"alpha", 0, 1);
                anim5.setDuration(200);
                anim5.start();
                anim5.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d(TAG, "Logging: start classes search");
                        mJoinTitle.setVisibility(View.INVISIBLE);
                        addSchool();
                    }
                });
            }
        });

        // Order: anim1a with anim1b, then anim2a with anim2b, then the 1100 ms decelerating slide
        // anim3, then the 200 ms fade anim4 whose listener restyles the overlay.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anim1a).with(anim1b).before(anim2a);
        animatorSet.play(anim2a).with(anim2b);
        animatorSet.play(anim3).after(anim2a);
        animatorSet.play(anim4).after(anim3);
        animatorSet.start();

        }
        else {
    onSelectSubject();

        }
    }

    @SuppressLint("NewApi")
    private void animListDown(ListView listView, View v, int position) {
        Log.d(TAG, "Logging:animSchoolChoice ");
         listView.getFirstVisiblePosition();
        if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            for (int i = listView.getLastVisiblePosition() ; i>=0 ; i--) {
                if (i-listView.getFirstVisiblePosition()>=0 ) {
                    listitemview = listView.getChildAt(i - listView.getFirstVisiblePosition());
                        ObjectAnimator anim = ObjectAnimator.ofFloat(listitemview, "y", new float[]{listitemview.getY(), listitemview.getY() + (height + multH * i)});
                    anim.setDuration(1200);
                    anim.start();
                }
            }}
        else {
            for (int i = listView.getLastVisiblePosition() ; i>=0 ; i--) {
                Log.d(TAG, "Logging:position "+i);
                if (i-listView.getFirstVisiblePosition()>=0 ) {
                    listitemview = listView.getChildAt(i - listView.getFirstVisiblePosition());
                    Log.d(TAG, "Logging:listitemview.getTop() "+listitemview.getTop());
                    Log.d(TAG, "Logging:height + (multH*i) "+(height + (multH*i)));
                    ObjectAnimator anim = ObjectAnimator.ofFloat(listitemview, "y", new float[]{listitemview.getTop(), listitemview.getTop() + (height + multH * i)});
                    anim.setDuration(1200);
                    anim.start();
                }
            }

        }
    }






    /**
     * Student has chosen a group, return result.
     */
    public void onGroupSelected(GroupDisplay groupDisplay) {
        // Sets RESULT_OK with the group in EXTRA_GROUP_DISPLAY; the activity keeps running until
        // something finishes it.
        Log.d(TAG, "Logging:onGroupSelected callback " +groupDisplay);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_GROUP_DISPLAY, groupDisplay);
        setResult(RESULT_OK, resultIntent);
    }
    public void onSelectSubject() {
        Log.d(TAG, "Logging: callback onSelectSubject");
        // Result only, with no extras and no finish.
        setResult(RESULT_SELECT_SUBJECT);
    }

    /******************** SEARCH AND FILTER AREA *********************/

    /** Search text box */
    private EditText editTextView;
    /**
     * Flipper next to the search box; updateAdapterContent and TextSearchCallback switch it
     * between SEARCH_INACTIVE and SEARCH_ACTIVE.
     */
    private ViewFlipper searchFlipper;

    /** {@inheritDoc} */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /** {@inheritDoc} */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /** {@inheritDoc} */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Before a school is chosen, each keystroke filters schools and may start a network
        // search. After the choice it refilters the loaded class list.
        if(!isSchoolSelected) {
            updateAdapterContent(charSequence.toString(), true);
        }
    else {
        Log.d(TAG, "Logging: onTextChanged "+charSequence.toString());
        showFilteredResults();

    }

    }

    /**
     * Rebuilds the class list from mAllFamilies and mAllGroups for the current query. Titles are
     * matched by lowercase substring, and an empty query keeps every family; matches are sorted
     * case-insensitively by title. Unlike onLoadFinished, this shows the list at once without the
     * slide-in. Before the loader has delivered, mAllFamilies is null and an empty list is shown.
     */
    public void showFilteredResults() {
        final String query = getQuery();
        Log.d(TAG, "Logging: "+query);
        ArrayList<FamilyDisplay> families = new ArrayList<FamilyDisplay>();

        if (mAllFamilies != null) {
            if (isValidQuery(query)) {
                for (FamilyDisplay family: mAllFamilies) {
                    if(family.getTitle().toLowerCase().contains(query)) {
                        families.add(family);
                    }
                }
            }
            else {
                families.addAll(mAllFamilies);
            }
        }


        // getQuery is already lowercased, and titles are lowercased before contains, so matching
        // ignores case; sorting ignores case too.
        Collections.sort(families, new Comparator<FamilyDisplay>()
        {
            public int compare(FamilyDisplay lhs, FamilyDisplay rhs) {
                return String.CASE_INSENSITIVE_ORDER.compare(lhs.getTitle(), rhs.getTitle());
            }
        });
        Log.d(TAG, "Logging: families.size() "+families.size());
        List<GroupItem> items = new ArrayList<GroupItem>();

        // Families with an empty title are skipped. Each remaining family collects every group
        // with an equal family key, so the cost is families × groups.
        for (FamilyDisplay familyDisplay : families) {
            familyDisplay.getGroupNames();
            // skip FamilyDisplay, if there is no title
            if(StringUtils.isNullOrEmpty(familyDisplay.getTitle())) {
                continue;
            }
            GroupItem groupItem = new GroupItem();
            groupItem.title = familyDisplay.getFullName();
            boolean foundGroup = false;

            for(GroupDisplay groupDisplay : mAllGroups) {
                if(groupDisplay.getFamilyKey().equals(familyDisplay.getFamilyKey())) {
                    ChildItem ci = new ChildItem();
                    ci.title = groupDisplay.getName().toUpperCase();
                    ci.groupKey= groupDisplay.getGroupKey().getId();
                    ci.familyKey = groupDisplay.getFamilyKey().getId();
                    groupItem.items.add(ci);
                    foundGroup=true;

                }
            }

            // A family with no matching group still gets one unknown_caps child, so its row can
            // open and be tapped.
            if(!foundGroup) {
                ChildItem ci = new ChildItem();
                ci.title = getString(R.string.unknown_caps);
                groupItem.items.add(ci);
            }
            items.add(groupItem);
        }


        Log.d(TAG, "listAllGroupsAndFamilies2: System.currentTimeMillis() = " + System.currentTimeMillis());

        Log.d(TAG, "Logging:groups.size( "+groups.size());
                // A fresh adapter is set on each call, so earlier expansions in the list do not
                // carry over.
                expAdapter = new ExampleAdapter(this);
                expAdapter.setData(items);
                schoolListView.setVisibility(View.INVISIBLE);
                expListView.setAdapter(expAdapter);
                expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        openCloseExpListItem(groupPosition);
                        return true;
                    }
                });
                expListView.setVisibility(View.VISIBLE);
    }


    /**
     * Trimmed and lowercased, e.g. "  Bio " becomes "bio".
     */
    protected String getQuery() {
        return editTextView.getText().toString().trim().toLowerCase();
    }

    protected boolean isValidQuery(CharSequence charSequence) {
        return !StringUtils.isNullOrEmpty(charSequence);
    }


    /**
     * Filter local list, depending on search filter
     */
    protected void updateAdapterContent(String currentSearchFilter, boolean requestFromNetwork) {
        // An empty filter restores the full nearby list and clears lastQuery, so late search
        // results are dropped. Otherwise NODE rows whose lowercase name contains the trimmed,
        // lowercased filter are kept; " Lin" matches "Lincoln High". Header rows are never kept.
        // With no local match and no search in flight, a name search starts, or with
        // requestFromNetwork false the cached textSearchNodes are shown. During a search only
        // lastQuery is updated, and TextSearchCallback searches again for it.
        Log.d(TAG, "Logging: updateAdapterContent");
        if(StringUtils.isNullOrEmpty(currentSearchFilter)) {
            schoolAdapter.updateContent(locationSearchNodes);
            lastQuery = "";
            searchFlipper.setDisplayedChild(SEARCH_INACTIVE);
        }
        else {
            filteredLocationSearchNodes.clear();
            boolean hasFoundItem = false;

            String normilizedFilter = currentSearchFilter.trim().toLowerCase();

            for(NetworkNode node : locationSearchNodes) {
                if(node.getRowType() == NetworkNode.RowType.NODE) {
                    int index = node.getName().toLowerCase().indexOf(normilizedFilter);
                    if(index >= 0) {
                        hasFoundItem = true;
                        filteredLocationSearchNodes.add(node);
                    }
                }
            }

            if(hasFoundItem) {
                // Event to measure how many times the user filters the "nearby" list
                super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOCATION_LIST_FILTERED);

                schoolAdapter.updateContent(filteredLocationSearchNodes);
            }
            else if(!isQuerying) {
                searchFlipper.setDisplayedChild(SEARCH_ACTIVE);
                lastQuery = currentSearchFilter;
                isQuerying = true;

                if(requestFromNetwork) {
                    schoolService.searchSchoolsByName(PreferenceUtils.getToken(), currentSearchFilter, new TextSearchCallback());
                } else {
                    new TextSearchCallback().onSchoolsLoaded(currentSearchFilter);
                }
            }
            else {
                lastQuery = currentSearchFilter;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode){
            case 11:{
                Intent intent = new Intent();

                if(data != null && data.getExtras() != null) {
                    intent.putExtra("SCHOOL_NETWORK_NODE", data.getExtras().getSerializable("SCHOOL_NETWORK_NODE"));
                }

                setResult(11, intent);

                finish();
                break;
            }
            case 12: {

                if(data != null && data.getExtras() != null) {
                    Intent intent = new Intent();

                    DoneNowContinueActivity.ActionType actionType = (DoneNowContinueActivity.ActionType) data.getExtras().getSerializable("SCHOOL_REQUEST_RESULT");
                    intent.putExtra("SCHOOL_REQUEST_RESULT", actionType);

                    setResult(12, intent);

                    super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_NEW_SCHOOL_REQUEST);

                    finish();
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.d(TAG, "Logging: onOptionsItemSelected");
        boolean handled = false;

        // The action-bar home button closes the activity without setting a result.
        if(menuItem.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    /**
     * Runs only after schoolListChoice stored a node and a positive key. On success it updates the
     * cached user settings, tracks how the school was found and stores the network's id, type and
     * name. It then restarts loader 30 to fetch its classes. On failure it opens
     * DoneNowContinueActivity in its Error state.
     */
    public void addSchool() {
        if (mNetworkNode!= null && mSchoolKeyId > 0) {
            Log.d(TAG, "Logging: addSchool");

            schoolService.addNetworkForUser(PreferenceUtils.getToken(), mNetworkNode.getKey().getId() ,
                    new SchoolService.UserSchoolAttachCallback() {

                        @Override
                        public void onSuccessfulAdd() {
                            updateCachedUserSettings(mNetworkNode);

                            switch(mNetworkNode.getSearchType()) {
                                case LOCATION:
                                    // Distance is tracked in tenths
                                    final int distance = (int)(mNetworkNode.getDistance() * 10f);
                                    // For a distance of 2.37 the product is 23.7, which the cast
                                    // truncates to 23.
                                    SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_SEARCH_PAIRED, distance);
                                    break;

                                case TEXT:
                                    // Event to measure how many times a school was found in a text search
                                    SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_TEXT_SEARCH_PAIRED);
                                    break;

                                default:
                                    break;
                            }


                            Log.d(TAG, "Logging: final finish, start class search");

                        mNetworkId = mNetworkNode.getKey().getId();
                        mIsHighSchool = mNetworkNode.getNetworkSubType() == NetworkSubTypeEnum.HIGH_SCHOOL;
                        mNetworkName = mNetworkNode.getName();

                        Log.d(TAG, "Logging:mNetworkName "+mNetworkName);
                        Bundle queryBundle = new Bundle();
                            Log.d(TAG, "Logging:KEY_NETWORK_ID KEY_NETWORK_ID");
                            Log.d(TAG, "Logging:mNetworkId "+mNetworkId);
                            // Loader 30's onCreateLoader reads the network id from this bundle.
                            queryBundle.putInt(KEY_NETWORK_ID, mNetworkId);

                            // Loader 30 loads all families and groups of the network. The
                            // callback comes on the service's thread, and loaders are managed
                            // on the main thread only.
                            final Bundle loaderBundle = queryBundle;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // initLoader alone would reuse an existing loader 30 with its
                                    // old arguments, so it is destroyed first to load the newly
                                    // chosen network.
                                    getSupportLoaderManager().destroyLoader(30);
                                    getSupportLoaderManager().initLoader(30, loaderBundle, classLoaderManager);
                                }
                            });


                        }

                        /** {@inheritDoc} */
                        @Override
                        public void onFailedAdd(String message) {
                            Intent intent = new Intent();
                            intent.putExtra("SCHOOL_REQUEST_RESULT", DoneNowContinueActivity.ActionType.Error);
                            intent.setClass(SelectSchoolActivity.this, DoneNowContinueActivity.class);

                            // Request code 11; the result comes back through onActivityResult,
                            // which switches on the result code.
                            startActivityForResult(intent, 11);
                        }
                    });
        }
    }


    /**
     * Adds the network to the cached user and promotes a NONSTUDENT user to STUDENT; other user
     * types are kept.
     */
    protected void updateCachedUserSettings(final NetworkNode node) {
        UserUtils.addUserNetwork(node);

        // Switch user type from Nonstudent to Student
        if(PreferenceUtils.getUserType() == UserTypeEnum.NONSTUDENT) {
            PreferenceUtils.saveUserType(UserTypeEnum.STUDENT);
        }
    }


    @SuppressLint("NewApi")
    private class ClassLoaderManager implements LoaderManager.LoaderCallbacks<SbLoaderResult<NetworkInfo>> {

        /** {@inheritDoc} */
        @Override
        public Loader<SbLoaderResult<NetworkInfo>> onCreateLoader(int loaderId, Bundle bundle) {
            Loader<SbLoaderResult<NetworkInfo>> loader = null;

            // Any id other than 30 returns null.
            if(loaderId == 30) {
                Log.d(TAG, "Logging:bundle.getInt(KEY_NETWORK_ID) "+bundle.getInt(KEY_NETWORK_ID));
                turnOnSpinner();
                loader = new FamilyAndGroupsAllLoader(SelectSchoolActivity.this, PreferenceUtils.getToken(), bundle.getInt(KEY_NETWORK_ID));
            }
            return loader;
        }

        /** {@inheritDoc} */
        @Override
        public void onLoadFinished(Loader<SbLoaderResult<NetworkInfo>> sbLoaderResultLoader, SbLoaderResult<NetworkInfo> listSbLoaderResult) {
            // A null result or null data returns early and leaves the (still hidden) school list
            // panel on screen. Otherwise every titled family becomes a group row, in the order the
            // loader returned them, with its sections as children.
            listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);
            Log.d(TAG, "Logging:onLoadFinished ");
            FamilyDisplay family = null;
            List <Integer> userGroupIds = UserUtils.getUserGroupIds();
            Log.d(TAG, "Logging: "+userGroupIds);
            Log.d(TAG, "Logging: "+userGroupIds.size());
            List<GroupItem> items = new ArrayList<GroupItem>();

            NetworkInfo networkInfo = listSbLoaderResult != null ? listSbLoaderResult.getData() : null;



            Log.d(TAG, "listAllGroupsAndFamilies: networkInfo = " + networkInfo);

            if (networkInfo != null) {
                Log.d(TAG, "listAllGroupsAndFamilies: System.currentTimeMillis() = " + System.currentTimeMillis());

                Log.d(TAG, "listAllGroupsAndFamilies: network = " + networkInfo.getNetwork());

                // Kept in fields so showFilteredResults can refilter them as the user types.
                mAllFamilies = networkInfo.getFamilies();
                mAllGroups = networkInfo.getGroups();
                Log.d(TAG, "listAllGroupsAndFamilies: groupsall size = " + mAllGroups.size());
                Log.d(TAG, "listAllGroupsAndFamilies: families size = " + mAllFamilies.size());

                if (mAllFamilies != null) {
                    Log.d(TAG, "listAllGroupsAndFamilies: " + mAllFamilies.size() + " families = " + String.valueOf(mAllFamilies));
                }

                if (mAllGroups != null) {
                    Log.d(TAG, "listAllGroupsAndFamilies: " + mAllGroups.size() + " groups = " + String.valueOf(mAllGroups));
                }
            } else {
                Log.d(TAG, "listAllGroupsAndFamilies: " + networkInfo);
                return;
            }



            Log.d(TAG, "Logging:listSbLoaderResult ");

            for (FamilyDisplay familyDisplay : mAllFamilies) {
                familyDisplay.getGroupNames();
                // skip FamilyDisplay, if there is no title
                if (StringUtils.isNullOrEmpty(familyDisplay.getTitle())) {
                    continue;
                }
                GroupItem groupItem = new GroupItem();
                groupItem.title = familyDisplay.getFullName();
                boolean foundGroup = false;

                for (GroupDisplay groupDisplay : mAllGroups) {
                    if (groupDisplay.getFamilyKey().equals(familyDisplay.getFamilyKey())) {
                        ChildItem ci = new ChildItem();
                        ci.title = groupDisplay.getName().toUpperCase();
                        ci.groupKey = groupDisplay.getGroupKey().getId();
                        ci.familyKey = groupDisplay.getFamilyKey().getId();
                        groupItem.items.add(ci);
                        foundGroup = true;

                    }
                }

                if (!foundGroup) {
                    ChildItem ci = new ChildItem();
                    ci.title = getString(R.string.unknown_caps);
                    groupItem.items.add(ci);
                }
                items.add(groupItem);



                // family is declared null above and never reassigned in this loop, so this call
                // gets null.
                addInstructorRowForFamily(family);
            }


                Log.d(TAG, "listAllGroupsAndFamilies2: System.currentTimeMillis() = " + System.currentTimeMillis());

                Log.d(TAG, "Logging:groups.size( "+groups.size());
                expAdapter = new ExampleAdapter(SelectSchoolActivity.this);
                expAdapter.setData(items);
                schoolListView.setVisibility(View.INVISIBLE);
                expListView.setAdapter(expAdapter);
                expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        openCloseExpListItem(groupPosition);
                        return true;
                    }
                });
                // Kept invisible until after layout; the posted animClassListIn then reads
                // laid-out child positions, and shows the list once its animators have started.
                expListView.setVisibility(View.INVISIBLE);

                expListView.post(new Runnable() {
                    @Override
                    public void run() {
                        animClassListIn();
                    }
                });



              }

                /**
                 * For a non-null family, builds a GroupDisplay with key -1 whose name is
                 * add_your_teacher for a high school (mIsHighSchool) or add_your_professor
                 * otherwise. A null family builds nothing.
                 */
                private void addInstructorRowForFamily(FamilyDisplay familyDisplay) {
                    GroupDisplay addInstructor = null;
                    if (familyDisplay != null) {
                        addInstructor = new GroupDisplay(-1);
                        addInstructor.setFamily(familyDisplay);
                        if (mIsHighSchool) {
                            addInstructor.setName(getString(R.string.add_your_teacher));
                        } else {
                            addInstructor.setName(getString(R.string.add_your_professor));
                        }
                    }

                }


            /**
             * Nothing to release, because the adapter keeps its own item list built in
             * onLoadFinished.
             */
            @Override
        public void onLoaderReset(Loader<SbLoaderResult<NetworkInfo>> sbLoaderResultLoader) {
        }
    }


    /**
     * Replaces the loading text with finding_classes and shows the loading child. Posting to the
     * UI thread keeps the view changes on the main thread wherever the call comes from.
     */
    private void turnOnSpinner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.schools_loading_text)).setText(R.string.finding_classes);
                listFlipper.setDisplayedChild(FINDING_SCHOOLS);
            }
        });
    }

    /**
     * Callbacks for loader id 24, a FamilyLoader for the network and an optional subject id
     * (default -1); its finish and reset callbacks do nothing.
     */
    private class ClassSearchLoaderManager implements SbLoaderCallbacks<List<FamilyDisplay>> {

        /** {@inheritDoc} */
        @Override
        public Loader<SbLoaderResult<List<FamilyDisplay>>> onCreateLoader(int loaderId, Bundle bundle) {
            Loader<SbLoaderResult<List<FamilyDisplay>>> loader = null;

            if(loaderId == 24) {

                loader = new FamilyLoader(SelectSchoolActivity.this, PreferenceUtils.getToken(), bundle.getInt(KEY_NETWORK_ID), bundle.getInt(KEY_SUBJECT_ID, -1));
            }

            return loader;
        }

        /** {@inheritDoc} */
        @Override
        public void onLoadFinished(Loader<SbLoaderResult<List<FamilyDisplay>>> sbLoaderResultLoader, SbLoaderResult<List<FamilyDisplay>> listSbLoaderResult) {
        }

        /** {@inheritDoc} */
        @Override
        public void onLoaderReset(Loader<SbLoaderResult<List<FamilyDisplay>>> sbLoaderResultLoader) {
        }
    }

    /**
     * True when the field was never assigned or its text is null or empty.
     */
    private boolean isClassNameEmpty() {
        return mClassName == null || StringUtils.isNullOrEmpty(mClassName.getText());
    }



    /**
     * Keeps at most one group open. With group 2 open, tapping 5 collapses 2 and expands 5.
     * Tapping 5 again collapses it, because the first check is false for the same position and
     * isGroupExpanded is true.
     */
    private void openCloseExpListItem(int selectedPos) {
        Log.d(TAG, "Logging: openCloseExpListItem "+selectedPos );
        if (selectedPos != mCurrExpListPosition && mCurrExpListPosition >= 0) {
            expListView.collapseGroupWithAnimation(mCurrExpListPosition);
        }
        mCurrExpListPosition = selectedPos;
        if (expListView.isGroupExpanded(selectedPos)) {
            expListView.collapseGroupWithAnimation(selectedPos);
        } else {
            expListView.expandGroupWithAnimation(selectedPos);
        }
    }

    /**
     * Adapter over GroupItem rows, where each child is a section. Its child click listener records
     * the chosen class and section and starts animateToFinish.
     */
    private class ExampleAdapter extends  AnimatedExpandableListView.AnimatedExpandableListAdapter {
        private LayoutInflater inflater;

        private List<GroupItem> items;

        public ExampleAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<GroupItem> items) {
            this.items = items;
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returns true because each filter or load sets
            // a new adapter instead of changing this one's data.
            return childPosition;
        }

        @SuppressLint("NewApi")
        @Override
        public View getRealChildView(int groupPosition,  final int childPosition,
                               boolean isLastChild,  View convertView,
                               ViewGroup parent) {
            // The click listener captures this child's position and its group's title at bind
            // time. mClassChoiceName is overwritten on every bind, so it holds the group of the
            // last bound child, not of the tapped one.
            final int thisPos = childPosition;
            ChildItem item = getChild(groupPosition, childPosition);
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = inflater.inflate(R.layout.listview_exp_subitem_instructor, parent, false);
                holder.title = (TextView) convertView
                        .findViewById(R.id.textView1);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            mClassChoiceName = getGroup(groupPosition).title;
            final String mClassChoiceStr = mClassChoiceName;

            holder.title.setText(getChild(groupPosition, childPosition).title);
            holder.groupKey = item.groupKey;
            holder.familyKey = item.familyKey;

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Log.d(TAG, "Logging:getRealChildView  "+thisPos );

                    // The keys are read from the tag of the clicked view, which getRealChildView
                    // filled for the child bound to it.
                    ChildHolder row_view  = (ChildHolder) v.getTag();
                    mClassChoiceTv.setText(mClassChoiceStr);
                    mInstructorChoiceName = row_view.title.getText();

                    mInstructorChoiceId = row_view.groupKey;
                    mClassChoiceId = row_view.familyKey;
                    mInstructChoiceTv.setText(mInstructorChoiceName);
                    int listitemH = v.getHeight();
                    Log.d(TAG, "Logging:listitemH  "+listitemH);

                    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                        Log.d(TAG, "Logging:v.getY()   "+v.getY());
                        // Places the bars around the tapped row before animateToFinish moves them.
                        // With rows 98 px high, a child at y = 500 and child position 0, the class
                        // bar goes to 500 − 100 × (0 − 2) = 700 and the instructor bar to 500 +
                        // 100 × 4 = 900.
                        mClassChoiceLay.setY(v.getY() - (listitemH + 2) * (thisPos - 2));
                        mInstructChoiceLay.setY(v.getY() + (listitemH + 2) * 4);
                    }
                    else {
                        // Below HONEYCOMB the same positions are set through 1 ms animators using
                        // getTop, since setY is unavailable.
                        ObjectAnimator schoolChoiceY = ObjectAnimator.ofFloat(mClassChoiceLay,"y", new float[]{mClassChoiceLay.getTop(), v.getTop() - (listitemH + 2) * (thisPos - 2)});
                        schoolChoiceY.setDuration(1);
                        ObjectAnimator schoolChoiceYb = ObjectAnimator.ofFloat(mInstructChoiceLay,"y", new float[]{mInstructChoiceLay.getTop(), v.getTop()+ (listitemH + 2)* 4});
                        schoolChoiceYb.setDuration(1);
                        schoolChoiceY.start();
                        schoolChoiceYb.start();
                    }
                    animateToFinish();

                }
            });

            return convertView;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Every group has at least one child, because families without groups get the
            // unknown_caps placeholder.
            return items.get(groupPosition).items.size();
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return items.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupItem item = getGroup(groupPosition);
            GroupHolder holder;


            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.listview_exp_item_class, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.class_listitem_tv);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.title.setText(item.title);

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    };


    /**
     * Nearby search result handler; the work is posted to the UI thread. The list always starts
     * with the two header nodes. A null result leaves only the headers and tracks nothing;
     * otherwise each school becomes a node and the count is tracked.
     */
    private class LocationSearchCallback implements SchoolService.SchoolLocationCallback {
        /** {@inheritDoc} */
        @Override
        public void onSchoolsLoaded(final List<NetworkDistanceDisplay> schoolList, String filter) {
            Log.d(TAG, "Logging: onSchoolsLoaded");
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);

                    locationSearchNodes.clear();
                    locationSearchNodes.add(NetworkNode.HEADER_ADDING_SCHOOL);
                    locationSearchNodes.add(NetworkNode.SCHOOLS_HEADER);

                    if(schoolList != null) {
                        for (NetworkDistanceDisplay school : schoolList) {
                            locationSearchNodes.add(new NetworkNode(school));
                        }

                        // Event to measure how many schools were found with each location search
                        SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_LOC_SEARCH_RETURNED, schoolList.size());
                    }

                    // Hidden while refilled, then revealed by the posted animSchoolListIn after
                    // the new rows are laid out.
                    schoolListView.setVisibility(View.INVISIBLE);
                    schoolAdapter.updateContent(locationSearchNodes);
                    Log.d(TAG, "Logging:x onSchoolsLoaded");

                    schoolListView.post(new Runnable() {
                        @Override
                        public void run() {
                            animSchoolListIn();
                        }
                    });
                }
            });
        }
    }

    /**
     * Name search result handler. isQuerying is cleared first. If lastQuery is empty the box was
     * cleared meanwhile, and the results are dropped. Otherwise textSearchNodes becomes a tip
     * header plus the results when the result is not null, and always ends with the ADD_SCHOOL
     * node.
     */
    private class TextSearchCallback implements SchoolService.SchoolSearchCallback {
        /** {@inheritDoc} */
        @Override
        public void onSchoolsLoaded(final List<NetworkDisplay> schools, final String currentFilter) {
            Log.d(TAG, "Logging:1 onSchoolsLoaded");
            isQuerying = false;

            if(!lastQuery.equals("")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        textSearchNodes.clear();
                        if(schools != null) {
                            // Event to measure how often schools are found by text search
                            SelectSchoolActivity.super.trackEvent(EventCategory.NETWORK_PAIRING, EventAction.NETWORK_TEXT_SEARCH_RETURNED, schools.size());
                            Log.d(TAG, "Logging:1 textSearchNodes.add SCHOOLS_SEARCHTIP_HEADER_ID" );
                            textSearchNodes.add(NetworkNode.SCHOOLS_SEARCHTIP_HEADER);

                            for (NetworkDisplay school : schools) {
                                Log.d(TAG, "Logging:1 textSearchNodes.add" );

                                textSearchNodes.add(new NetworkNode(school));
                            }
                        }

                        textSearchNodes.add(NetworkNode.ADD_SCHOOL);

                        onSchoolsLoaded(currentFilter);
                    }
                });
            }
        }

        /**
         * Shows textSearchNodes with the box's current text. If the text changed during the
         * search, it searches again: typing "lin", then "linc" before the reply, shows the "lin"
         * results and then starts a search for "linc". When called directly from
         * updateAdapterContent, lastQuery equals the filter, so no new search starts.
         */
        public void onSchoolsLoaded(final String currentFilter) {
            Log.d(TAG, "Logging:2 onSchoolsLoaded");
            isQuerying = false;
            if(!lastQuery.equals("")) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                            listFlipper.setDisplayedChild(DISPLAY_SCHOOLS);

                            schoolAdapter.updateContent(textSearchNodes, editTextView.getText().toString());
                            searchFlipper.setDisplayedChild(SEARCH_INACTIVE);

                            // The query changed while searching, so search again for the latest text
                            if (!lastQuery.equals(currentFilter)) {

                                isQuerying = true;
                                searchFlipper.setDisplayedChild(SEARCH_ACTIVE);
                                schoolService.searchSchoolsByName(PreferenceUtils.getToken(), lastQuery, new TextSearchCallback());
                            }
                    }
                });
            }


        }
    }
}
