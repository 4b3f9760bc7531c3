/*
 * Shows a school picker that fills itself from schools near the device's last known location, from
 * text search, or from the user's own networks, and lets the user join, leave or request a new
 * school. onCreate reads the arguments and builds the country and state lists. onStart asks for
 * coarse location, and a grant runs loadSchools, then loadLocalSchools, then
 * loadNetworksByLatLongRx, which fills the recycler. Typing three or more characters swaps in a
 * search adapter whose footer holds an add-new-school form. Picks go to the server through
 * Retrofit, and the host hears the result through Callbacks.onSchoolSelected. The shared state is
 * mNetworkId, hasChosenSchool and chosenSchoolList, which holds one 1 or -1 flag per row of the
 * shown list.
 */
package com.calnorel.ui.onboarding;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkDistanceDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.NetworkTypeEnum;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.NetworkDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.NetworkKeyDeserializerInt;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.schoolpairing.NetworkNode;
import com.calnorel.util.EditTextBackEvent;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment for the school step, used both during onboarding and afterwards. It watches the main
 * search box through its own TextWatcher methods and hears the IME back key through
 * EditTextBackEvent, so it can show the skip button again. The host activity must implement
 * Callbacks.
 */
public class LoginOnboardSchoolsFrag extends AbstractSbFragment implements TextWatcher,
        EditTextBackEvent.EditTextImeBackListener {

    private static final String TAG = LoginOnboardSchoolsFrag.class.getSimpleName();
    private static final String ARG_CHOSEN_SCHOOL_LIST = "ARG_CHOSEN_SCHOOL_LIST";
    private static final String ARG_USERTYPE = "ARG_USERTYPE";
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    private static final String KEY_QUERY = "KEY_QUERY";
    /**
     * Sent as "limit" with offset 0, so each search asks for one page of at most fifty schools.
     */
    private static final int NUM_RESULTS_TO_GET = 50;
    private LinearLayout mHeaderLay, mChosenClassLay;
    private UserTypeEnum userType;
    private View fragView;
    /**
     * Starts as the no-op implementation, so a callback that fires before onAttach or after
     * onDetach does nothing instead of throwing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private String mQueryStr = "";
    private Button mNextBtn, mNextBtnFooter;
    private Button mSkipBtn;
    /**
     * isOnboarding picks between the two flows. isAdjust is used once in onCreateView and then
     * cleared. alreadyChosen stops a second tap in the multi-school list until the delayed
     * callback has run.
     */
    private boolean isOnboarding, isAdjust, alreadyChosen;
    private Location mLocation;
    /**
     * hasLocationService becomes true once a location fix reaches onLocationFound and false in
     * locationNotFound. locationAccepted decides whether removeSingleItemReset reloads nearby
     * schools.
     */
    private boolean hasLocationService, locationAccepted;
    private ObjectAnimator anim1, anim2, anim3;
    private TextView classNameTextVw, schoolInfoTextVw, hiTextVw;
    /**
     * Set when the single-school card is tapped and cleared by the delayed runnable in
     * singleItemClicked or in onResume, so a double tap cannot report the school twice.
     */
    private boolean isBlockingClick;
    private EditTextBackEvent editTxtSearch;
    private CheckBox checkBox;
    private RelativeLayout mStepper_bar;
    private ImageView iconSchool;
    /**
     * Kept current by the global layout listener in onCreateView; the scroll listener reads it to
     * decide whether to close the keyboard.
     */
    private boolean mKeyboardOpened;
    /**
     * School handed in by the host outside onboarding; when present it preselects that school.
     */
    private NetworkNode postOnbrdNetworkNode;
    private String schoolName = "";
    private CountryDisplay country = null;
    private StateDisplay state = null;
    /**
     * Chooses whether the location dialog lists US states (true) or countries (false). The
     * school-type dialog and the "high" check in the footer click set it.
     */
    private boolean mIsState = true;
    private LinearLayout footerExpandedLay;
    /**
     * Subtype of the chosen or new school, passed to onSchoolSelected and to postNewNetworkRx.
     * Defaults to UNIVERSITY until a row or a school type is picked.
     */
    private NetworkSubTypeEnum typeEnum = NetworkSubTypeEnum.UNIVERSITY;
    /**
     * Id of the chosen school. It is -1 after a removal, and callers compare against -1 before
     * contacting the server. The callback is also sent 0 on skip and -1 after a new-school
     * request.
     */
    private int mNetworkId;
    private LocationManager mLocationManager;
    private String bestLocation;
    private RelativeLayout mGetLocationBtnLay;
    private View chosenClassCard;
    private String schoolInfo;
    /**
     * addChosensDefaults means chosenSchoolList is empty and must be filled with one flag per row
     * on the next nearby-schools load.
     */
    private boolean hasMultiSchools, addChosensDefaults, hasChosenSchool;
    /**
     * Parallel to the rows of the current list adapter: 1 marks the chosen row and -1 an unchosen
     * one. It is passed to the host on every onSchoolSelected.
     */
    private ArrayList<Integer> chosenSchoolList;
    private List<NetworkNode> SchoolNetworkNodeList;
    private ArrayList<NetworkDistanceDisplay> networkDistDispList;
    private List<NetworkDisplay> networkDisplaySearchList;
    private ArrayList<NetworkNode> searchedSchoolNodes;
    private OnboardSchoolsRecycAdapter schoolAdapter;
    private RecyclerView mSchoolsRecyclerView;
    private OnboardSchoolsSearchRecycAdapter schoolAdapterV2;
    private OnboardMultiSchoolsRecycAdapter schoolAdapterMulti;
    private ArrayList<CountryDisplay> countries;
    private ArrayList<String> countryNames;
    private ArrayList<StateDisplay> states;
    private ArrayList<String> stateNames;
    /**
     * Five text slots shared with the search adapter's footer row: 0 is the school name, 1 the add
     * or cancel label, 2 the school type label, 3 the state or country label and 4 the string
     * "false". Every slot exists from onCreate, so set(i) never goes out of range.
     */
    private ArrayList<String> footerStringParamList;
    private EditText schoolNmEditText;
    private TextView schoolNmText;
    /**
     * True while a delayed "show skip" runnable is pending, so repeated keyboard closes queue only
     * one.
     */
    private boolean isRunnableSet;
    /**
     * Location of a new school. US types set countryAbbrev to "US" and later a state;
     * international types set only a country. onNewSchoolNextBtn requires at least one of them to
     * be non-null.
     */
    private String countryAbbrev = null, stateAbbrev = null;
    private LayoutInflater inflater;
    private ArrayList<String> schoolTypeArray;

    /**
     * Builds the fragment with its arguments. The user type is stored by enum name and parsed back
     * with valueOf in onCreate. The school list may be null, and onCreate then starts an empty
     * one.
     */
    public static LoginOnboardSchoolsFrag newInstance(UserTypeEnum userType, ArrayList<Integer> thisChosenSchoolList, boolean isOnboarding) {
        LoginOnboardSchoolsFrag frag = new LoginOnboardSchoolsFrag();
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARG_CHOSEN_SCHOOL_LIST, thisChosenSchoolList);
        args.putString(ARG_USERTYPE, userType.name());
        args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        frag.setArguments(args);
        return frag;
    }

    public LoginOnboardSchoolsFrag() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance and its fields survive configuration changes, while the views are
        // rebuilt in onCreateView from those fields.
        setRetainInstance(true);
        Log.d(TAG, "Logging: onCreate");

        Bundle bundle = getArguments();
        if (bundle != null) {

            // During onboarding the arguments must carry ARG_USERTYPE. valueOf on the empty
            // default throws IllegalArgumentException.
            isOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
            if (isOnboarding) {
                Log.d(TAG, "Logging: isOnboarding" + isOnboarding);
                userType = UserTypeEnum.valueOf(bundle.getString(ARG_USERTYPE, ""));
                chosenSchoolList = bundle.getIntegerArrayList(ARG_CHOSEN_SCHOOL_LIST);
            } else {
                // Outside onboarding the user type comes from preferences. The keys
                // "SCHOOL_CLASS_ADJUST_LINK" and "SCHOOL_NETWORK_NODE" are not written by
                // newInstance, so a caller has to add them to the arguments bundle itself.
                userType = PreferenceUtils.getUserType();
                isAdjust = bundle.getBoolean("SCHOOL_CLASS_ADJUST_LINK", false);
                postOnbrdNetworkNode = (NetworkNode) bundle.getSerializable("SCHOOL_NETWORK_NODE");
                // A passed node preselects that school: its id, its name and hasChosenSchool drive
                // the chosen-card layout in onCreateView.
                if (postOnbrdNetworkNode != null) {
                    mNetworkId = postOnbrdNetworkNode.getKey().getId();
                    schoolName = postOnbrdNetworkNode.getName();
                    hasChosenSchool = true;
                }
                chosenSchoolList = bundle.getIntegerArrayList(ARG_CHOSEN_SCHOOL_LIST);
            }

        }

        // Labels are added in enum declaration order, so index 0 to 3 in the school-type dialog
        // lines up with the switch cases in setupSchoolTypeDialog.
        schoolTypeArray = new ArrayList<>();
        for (SchoolType schoolType : SchoolType.values()) {
            schoolTypeArray.add(getString(schoolType.getStringId()));
        }

        // Pre-sizes the footer slots with empty strings so later set(0..4) calls are always in
        // range.
        footerStringParamList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            footerStringParamList.add("");
        }

        countries = new ArrayList<>();
        countryNames = new ArrayList<>();
        // Each entry must have the form "Name|ABBR", for example "Canada|CA", which gives the name
        // "Canada" and the abbreviation "CA". The pipe is escaped because split takes a regex. An
        // entry without a pipe throws ArrayIndexOutOfBoundsException at pair[1].
        String[] countryArray = getResources().getStringArray(R.array.countries);
        for (String country : countryArray) {
            String[] pair = country.split("\\|");
            String countryName = pair[0];
            String abbrev = pair[1];

            CountryDisplay tempCountryDisplay = new CountryDisplay();
            tempCountryDisplay.setCountryKey(new CountryKey(abbrev));
            tempCountryDisplay.setFullName(countryName);
            countries.add(tempCountryDisplay);
            countryNames.add(countryName);
        }

        // Every state is keyed under country "US". states and stateNames share indexes, which lets
        // setupSchoolLocDialog map a list position straight back to the StateDisplay.
        states = new ArrayList<>();
        stateNames = new ArrayList<>();
        String[] stateArray = getResources().getStringArray(R.array.states);
        for (String state : stateArray) {
            String[] pair = state.split("\\|");
            String stateName = pair[0];
            String abbrev = pair[1];

            StateDisplay tempStateDisplay = new StateDisplay();
            tempStateDisplay.setStateKey(new StateKey(new CountryKey("US"), abbrev));
            tempStateDisplay.setFullName(stateName);
            states.add(tempStateDisplay);
            stateNames.add(stateName);
        }

        // A missing list becomes empty and is flagged so that the first nearby load fills one
        // default flag per row.
        if (chosenSchoolList == null) {
            chosenSchoolList = new ArrayList<>();
            addChosensDefaults = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated without a parent, so the layout's root layout params are not applied.
        fragView = inflater.inflate(R.layout.frag_onboard_schools, null);

        // Treats the soft keyboard as open when the hidden strip at the bottom of the window is
        // more than 15% of the root height. For example, a root of 2000 px with a visible bottom
        // at 1200 gives 800 > 300, so it counts as open.
        fragView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // visible area of the window
                Rect r = new Rect();
                fragView.getWindowVisibleDisplayFrame(r);

                // screen height - visible bottom ..... if large enough, then there is a soft keyboard
                int screenHeight = fragView.getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    mKeyboardOpened = true;

                } else {
                    mKeyboardOpened = false;

                }
            }
        });

        // In adjust mode only the passed school is listed, and isAdjust is cleared. Because the
        // instance is retained, a later onCreateView then falls back to the user's full network
        // list.
        if (isAdjust && postOnbrdNetworkNode != null) {
            Log.d(TAG, "Logging: SchoolNetworkNodeList.add(postOnbrdNetworkNode) ");
            SchoolNetworkNodeList = new ArrayList<>();
            SchoolNetworkNodeList.add(postOnbrdNetworkNode);
            isAdjust = false;
        } else {
            SchoolNetworkNodeList = UserUtils.getUserNetworks();
        }

        networkDistDispList = new ArrayList<>();
        searchedSchoolNodes = new ArrayList<>();
        mHeaderLay = (LinearLayout) fragView.findViewById(R.id.header_lay);


        // With the "PRO_FOR_ALL" preference set, the stepper_school4 icon is hidden.
        if (PreferenceUtils.getSharedPrefValue(getActivity(),
                "PRO_FOR_ALL", false)) {
            ImageView conceive_image = (ImageView) fragView.findViewById(R.id.stepper_school4);
            conceive_image.setVisibility(View.GONE);
        }

        mChosenClassLay = (LinearLayout) fragView.findViewById(R.id.item_onboard_class_lay);

        mNextBtnFooter = (Button) fragView.findViewById(R.id.next_to_classes);
        // Reports whatever is currently selected: mNetworkId, the type and the flag list.
        mNextBtnFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
            }
        });

        // init and set onClick
        mGetLocationBtnLay = (RelativeLayout) fragView.findViewById(R.id.getlocation_lay);
        // On API 23 and above the dialog opens this app's settings page, where the location
        // permission can be granted; below that it opens the system location settings.
        mGetLocationBtnLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    settingsDialog();
                } else {
                    settingsDialogPreM();
                }
            }
        });
        chosenClassCard = (CardView) fragView.findViewById(R.id.chosen_class_card);
        classNameTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName);
        schoolInfoTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName2);

        mSkipBtn = (Button) fragView.findViewById(R.id.skip_school_btn);
        // Skip logs the event during onboarding and reports network id 0 to the host.
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postOnboardingEvent(OnboardingEvent.SKIP_SCHOOL);
                mCallbacks.onSchoolSelected(0, userType, typeEnum, chosenSchoolList);
            }
        });

        hiTextVw = (TextView) fragView.findViewById(R.id.title_textvw);
        editTxtSearch = (EditTextBackEvent) fragView.findViewById(R.id.hint_edittextvw3);

        // The back-key and touch hooks exist only during onboarding, because the skip button is
        // hidden otherwise.
        if (isOnboarding) {
            editTxtSearch.setOnEditTextImeBackListener(this);

            editTxtSearch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hides skip as soon as the field is touched, while the keyboard is coming up.
                    // Returning false lets the EditText still take focus and place the cursor.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mSkipBtn.getVisibility() == View.VISIBLE) {
                            mSkipBtn.setVisibility(View.GONE);
                        }
                    }
                    return false;
                }
            });
        }

        // The search box, stepper and icon start fully transparent; onViewCreated fades them in.
        editTxtSearch.setAlpha(0);
        mStepper_bar = (RelativeLayout) fragView.findViewById(R.id.stepper_bar);
        mStepper_bar.setAlpha(0);

        if (!isOnboarding) {
            mStepper_bar.setVisibility(View.GONE);
            mSkipBtn.setVisibility(View.GONE);
        }

        iconSchool = (ImageView) fragView.findViewById(R.id.icon_school);
        iconSchool.setAlpha(0);
        // setTransitionName needs API 21. Each user type gets its own names, matching the
        // shared-element transition from the user-type step.
        if (isOnboarding && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            switch (userType) {
                case STUDENT:
                    mHeaderLay.setTransitionName("btn_usertype_lay1");
                    hiTextVw.setTransitionName("txtview1");
                    break;
                case TEACHER:
                    mHeaderLay.setTransitionName("btn_usertype_lay2");
                    hiTextVw.setTransitionName("txtview2");
                    break;
                case NONSTUDENT:
                    mHeaderLay.setTransitionName("btn_usertype_lay3");
                    hiTextVw.setTransitionName("txtview3");
                    break;
            }
        }

        // Teachers get their own title and hide both fourth stepper icons. A null user type falls
        // back to the student wording.
        if(userType != null) {
            switch (userType) {
                case TEACHER:
                    hiTextVw.setText(R.string.where_teach);
                    editTxtSearch.setHint(R.string.type_schools_name);
                    ImageView stepperGrey4 = (ImageView) fragView.findViewById(R.id.stepper_school4);
                    stepperGrey4.setVisibility(View.GONE);
                    ImageView stepperBlue4 = (ImageView) fragView.findViewById(R.id.stepper_school4b);
                    stepperBlue4.setVisibility(View.GONE);
                    break;
                default:
                    hiTextVw.setText(R.string.where_go_to_school);
                    editTxtSearch.setHint(R.string.type_schools_name);
                    break;
            }
        } else {
            hiTextVw.setText(R.string.where_go_to_school);
            editTxtSearch.setHint(R.string.type_schools_name);
        }

        FontUtils.setTypeface(mHeaderLay, R.string.font_light);

        // Swallows clicks on the header layout
        mHeaderLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);

        mSchoolsRecyclerView = (RecyclerView) fragView.findViewById(R.id.recyclerview_schools);
        mSchoolsRecyclerView.setLayoutManager(layoutManager);
        // With no item animator, notifyItemChanged redraws a row at once without a cross-fade.
        mSchoolsRecyclerView.setItemAnimator(null);


        // Any change of scroll state closes an open keyboard. During onboarding it then schedules
        // the skip button to show again.
        mSchoolsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (mKeyboardOpened) {
                    closeKeyboard();
                    if (isOnboarding) {
                        showSkipBtnOnKeyboardClose();
                    }
                }
            }
        });


        Log.d(TAG, "Logging: onCreateView hasChosenSchool " + hasChosenSchool);
        Log.d(TAG, "Logging: SchoolNetworkNodeList " + SchoolNetworkNodeList);

        // Restores the chosen-school layout when the view is built. Outside onboarding, one
        // network shows a tappable card that reports it, and several networks show a multi-pick
        // list. During onboarding, the card acts as a "remove" control.
        if (hasChosenSchool) {

            if (!isOnboarding) {
                if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() > 0) {

                    if (SchoolNetworkNodeList.size() == 1) {

                        hasMultiSchools = false;
                        hiTextVw.setText(R.string.where_class_taught);
                        mChosenClassLay.setVisibility(View.VISIBLE);
                        // The checkbox starts hidden and unchecked; the first tap reveals it,
                        // checks it and reports the school.
                        checkBox = (CheckBox) fragView.findViewById(R.id.item_checkbox);
                        checkBox.setVisibility(View.INVISIBLE);
                        checkBox.setChecked(false);
                        // Card and checkbox share the isBlockingClick guard. singleItemClicked
                        // reports after 300 ms and only then clears the guard.
                        mChosenClassLay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!isBlockingClick) {
                                    isBlockingClick = true;
                                    checkBox.setVisibility(View.VISIBLE);
                                    checkBox.setChecked(true);
                                    singleItemClicked();
                                }
                            }
                        });

                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!isBlockingClick) {
                                    isBlockingClick = true;
                                    checkBox.setVisibility(View.VISIBLE);
                                    singleItemClicked();
                                }
                            }
                        });

                        if (!StringUtils.isNullOrEmpty(schoolName))
                            classNameTextVw.setText(schoolName);
                        if (!StringUtils.isNullOrEmpty(schoolInfo))
                            schoolInfoTextVw.setText(schoolInfo);

                        mSchoolsRecyclerView.setVisibility(View.GONE);
                        mSkipBtn.setVisibility(View.GONE);
                        mNextBtnFooter.setVisibility(View.VISIBLE);
                        mGetLocationBtnLay.setVisibility(View.GONE);

                    } else {
                        hasMultiSchools = true;
                        hiTextVw.setText(R.string.where_class_taught);

                        // A fresh flag list with one -1 per network keeps its size equal to the
                        // adapter's data, so the listener's position checks always succeed.
                        chosenSchoolList = new ArrayList<>();
                        for (int i = 0; i < SchoolNetworkNodeList.size(); i++) {
                            chosenSchoolList.add(-1);
                        }

                        schoolAdapterMulti = new OnboardMultiSchoolsRecycAdapter(getActivity(), SchoolNetworkNodeList, chosenSchoolList);
                        schoolAdapterMulti.setOnItemClickListener(onMultiItemClickListener);
                        mSchoolsRecyclerView.setAdapter(schoolAdapterMulti);

                        mSchoolsRecyclerView.setVisibility(View.VISIBLE);

                    }

                } else {
                    hasMultiSchools = false;
                }

            } else {
                // During onboarding, tapping the card or its checkbox undoes the choice through
                // removeSingleItemReset.
                mChosenClassLay.setVisibility(View.VISIBLE);
                mChosenClassLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeSingleItemReset();
                    }
                });
                CheckBox checkBox = (CheckBox) fragView.findViewById(R.id.item_checkbox);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeSingleItemReset();
                    }
                });
                if (!StringUtils.isNullOrEmpty(schoolName)) {
                    classNameTextVw.setText(schoolName);
                }
                if (!StringUtils.isNullOrEmpty(schoolInfo)) {
                    schoolInfoTextVw.setText(schoolInfo);
                }
                mSchoolsRecyclerView.setVisibility(View.GONE);
                mSkipBtn.setVisibility(View.GONE);
                mNextBtnFooter.setVisibility(View.VISIBLE);
                mGetLocationBtnLay.setVisibility(View.GONE);
            }
        } else {
            mNextBtnFooter.setVisibility(View.GONE);
        }

        // A passed school keeps the footer Next visible unless the multi-pick list is in charge,
        // where picking a row reports instead.
        if (postOnbrdNetworkNode != null && !hasMultiSchools) {
            mNextBtnFooter.setVisibility(View.VISIBLE);
        }

        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each fade has two stages: a 300 ms hold at alpha 0, then a 500 ms rise to 1, so the view
        // appears about 800 ms after creation. The listener is added right after start on the same
        // thread, before the first stage can end, so the second stage still runs.
        anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha", 0, 0);
        anim1.setDuration(300L);
        anim1.start();
        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha", 0, 1);
                anim1.setDuration(500L);
                anim1.start();
            }
        });

        anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha", 0, 0);
        anim2.setDuration(300L);
        anim2.start();
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha", 0, 1);
                anim2.setDuration(500L);
                anim2.start();
            }
        });

        anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha", 0, 0);
        anim3.setDuration(300L);
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha", 0, 1);
                anim3.setDuration(500L);
                anim3.start();
            }
        });
        anim3.start();
    }

    /**
     * Code 200 matches the request in onStart. Only the first result is checked because only
     * coarse location is requested.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        switch (permsRequestCode) {

            case 200:

                // An empty or null result array, which the platform can deliver when the request
                // is interrupted, counts as a denial.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mGetLocationBtnLay.setVisibility(View.GONE);
                    loadSchools();
                } else {
                    locationNotFound();
                }
                break;
        }
    }

    /**
     * Picks the best enabled provider with no criteria. Nearby schools load only when nothing is
     * chosen yet, so an existing choice is not overwritten by the list.
     */
    private void loadSchools() {
        Criteria criteria = new Criteria();
        bestLocation = mLocationManager.getBestProvider(criteria, true);

        // If no item has been chosen
        if (!hasChosenSchool && !hasMultiSchools) {
            loadLocalSchools();
        }
    }

    /**
     * Uses the first entry only; it is called only from the single-network card, where the list
     * has exactly one node. The 300 ms delay lets the checked box show before the host moves on.
     */
    private void singleItemClicked() {

        hasChosenSchool = true;
        Utils.hideSoftKeyboard(getActivity());
        typeEnum = SchoolNetworkNodeList.get(0).getNetworkSubType();
        mNetworkId = SchoolNetworkNodeList.get(0).getKey().getId();
        schoolName = SchoolNetworkNodeList.get(0).getName();

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
                isBlockingClick = false;
            }
        };
        handler.postDelayed(runnable, 300);
    }

    /**
     * During onboarding with a real id, the server enrollment is removed and the host is told so
     * back navigation reflects it. The state is then reset to "nothing chosen", and the flag list
     * is marked for refilling.
     */
    private void removeSingleItemReset() {

        if (isOnboarding && mNetworkId > -1) {
            deleteFromExistingNetwork(mNetworkId);
            mCallbacks.updateSchoolForBackNav();
        }

        // -1 marks "no school" for the later > -1 checks in the enroll and delete methods.
        mNetworkId = -1;
        mChosenClassLay.setVisibility(View.GONE);
        chosenSchoolList = new ArrayList<>();
        addChosensDefaults = true;
        hasChosenSchool = false;
        if (locationAccepted) {
            loadLocalSchools();
        }
    }

    /**
     * With a provider, reads that provider's last known fix. Without one, reuses any fix from
     * earlier. No request for a fresh fix is made, so a device with no cached fix ends in
     * locationNotFound.
     */
    private void loadLocalSchools() {
        if (bestLocation != null) {
            mLocation = mLocationManager.getLastKnownLocation(bestLocation);

            if (mLocation != null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            } else if (mLocation != null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            } else {
                // We really can't proceed too much further w/o location
                locationNotFound();
            }

        } else {

            if (mLocation != null) {
                hasLocationService = true;
                onLocationFound(mLocation);
            } else {

                // We really can't proceed too much further w/o location
                locationNotFound();
            }
        }
    }

    private void settingsDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);

        alertDialogBuilder.setTitle(getString(R.string.perms_location_check));
        alertDialogBuilder.setMessage(getString(R.string.error_perms_location_message))
                .setCancelable(true)
                .setPositiveButton(R.string.allow_only, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The "package:" URI opens the details page of this app, not a list of all
                        // apps.
                        i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        getActivity().startActivity(i);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.dismiss_only, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void settingsDialogPreM() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);

        alertDialogBuilder.setTitle(getString(R.string.perms_location_check));
        alertDialogBuilder.setMessage(getString(R.string.error_perms_location_message))
                .setCancelable(true)
                .setPositiveButton(R.string.allow_only, new DialogInterface.OnClickListener() {
                    // Opens the system location settings; unlike the API 23 dialog, this button
                    // does not cancel the dialog itself.
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.dismiss_only, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Event raised by edittext after hiding keyboard
    @Override
    public void onImeBack(EditTextBackEvent ctrl, String text) {
        // Shows skip again after a short delay once the user backs out of the keyboard.
        showSkipBtnOnKeyboardClose();
    }

    /**
     * Shows skip after 200 ms, which is enough for the keyboard to finish closing. isRunnableSet
     * keeps it to one pending post, so a scroll and a back press within 200 ms still post only
     * once.
     */
    public void showSkipBtnOnKeyboardClose() {
        if (isOnboarding) {
            if (!isRunnableSet) {
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mSkipBtn.setVisibility(View.VISIBLE);
                        isRunnableSet = false;
                    }
                };
                isRunnableSet = true;
                handler.postDelayed(runnable, 200);
            }
        }
    }

    private void closeKeyboard() {
        // The window token comes from the focused view; with nothing focused there is no keyboard
        // to hide and nothing happens.
        View viewFocus = getActivity().getCurrentFocus();
        if (viewFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
        }
    }

    @TargetApi(23)
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "Logging: onStart userType " + userType);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
        int permsRequestCode = 200;
        // The location manager must be set before the permission answer, because loadSchools and
        // loadLocalSchools dereference it.
        requestPermissions(perms, permsRequestCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userType == null) {
            userType = PreferenceUtils.getUserType();
        }
        isBlockingClick = false;
        editTxtSearch.setText("");
        editTxtSearch.removeTextChangedListener(this);
        editTxtSearch.addTextChangedListener(this);

        // Intercom in-app messages are hidden while this screen is showing.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item of the selected school is made.
         */

        void onSchoolSelected(int networkId, UserTypeEnum userType, NetworkSubTypeEnum typeEnum, ArrayList<Integer> chosenSchoolList);

        /**
         * Asks the host to refresh whatever it shows for back navigation after the user's school
         * enrollment changed.
         */
        void updateSchoolForBackNav();

    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onSchoolSelected(int networkId, UserTypeEnum userType, NetworkSubTypeEnum typeEnum, ArrayList<Integer> chosenSchoolList) {
        }

        @Override
        public void updateSchoolForBackNav() {
        }
    };


    /**
     * Onboarding analytics are sent only during onboarding, with the stored auth token.
     */
    private void postOnboardingEvent(OnboardingEvent event) {
        if (isOnboarding) {
            UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        boolean validQueryAvailable = (!StringUtils.isNullOrEmpty(s));

        // If query is valid, search with it. Otherwise restore the chosen school view
        if (validQueryAvailable) {
            if (!isOnboarding) {
                mNextBtnFooter.setVisibility(View.INVISIBLE);
            }

            // Three or more characters are needed before a search request is made.
            if (s.length() > 2) {
                Bundle queryBundle = new Bundle();
                queryBundle.putString(KEY_QUERY, s.toString());
                mQueryStr = s.toString();
                Log.d(TAG, "Logging: mQueryStr " + mQueryStr);

                // A search replaces the location prompt, so the prompt is hidden while results are
                // expected.
                if (mGetLocationBtnLay.getVisibility() == View.VISIBLE) {
                    mGetLocationBtnLay.setVisibility(View.GONE);
                }

                loadV2SearchNetworksRx(s.toString());
            }

        } else {

            if (hasChosenSchool) {

                if (!isOnboarding) {
                    if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() > 0) {

                        if (SchoolNetworkNodeList.size() == 1) {

                            hasMultiSchools = false;
                            hiTextVw.setText(R.string.where_class_taught);
                            mChosenClassLay.setVisibility(View.VISIBLE);

                            if (!StringUtils.isNullOrEmpty(schoolName))
                                classNameTextVw.setText(schoolName);
                            if (!StringUtils.isNullOrEmpty(schoolInfo))
                                schoolInfoTextVw.setText(schoolInfo);

                            mSchoolsRecyclerView.setVisibility(View.GONE);
                            mSkipBtn.setVisibility(View.GONE);
                            mNextBtnFooter.setVisibility(View.VISIBLE);
                            mGetLocationBtnLay.setVisibility(View.GONE);

                        } else {
                            hasMultiSchools = true;
                            hiTextVw.setText(R.string.where_class_taught);

                            chosenSchoolList = new ArrayList<>();
                            for (int i = 0; i < SchoolNetworkNodeList.size(); i++) {
                                chosenSchoolList.add(-1);
                            }

                            schoolAdapterMulti = new OnboardMultiSchoolsRecycAdapter(getActivity(), SchoolNetworkNodeList, chosenSchoolList);
                            schoolAdapterMulti.setOnItemClickListener(onMultiItemClickListener);
                            mSchoolsRecyclerView.setAdapter(schoolAdapterMulti);
                            mSchoolsRecyclerView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        hasMultiSchools = false;
                    }

                } else {
                    mChosenClassLay.setVisibility(View.VISIBLE);
                    mChosenClassLay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeSingleItemReset();
                        }
                    });
                    if (!StringUtils.isNullOrEmpty(schoolName)) {
                        classNameTextVw.setText(schoolName);
                    }
                    if (!StringUtils.isNullOrEmpty(schoolInfo)) {
                        schoolInfoTextVw.setText(schoolInfo);
                    }
                    mSchoolsRecyclerView.setVisibility(View.GONE);
                    mSkipBtn.setVisibility(View.GONE);
                    mNextBtnFooter.setVisibility(View.VISIBLE);
                    mGetLocationBtnLay.setVisibility(View.GONE);
                }
            } else {
                mNextBtnFooter.setVisibility(View.GONE);
            }

            // Same rule as at the end of onCreateView: a passed school keeps Next visible unless
            // the multi list is showing.
            if (postOnbrdNetworkNode != null && !hasMultiSchools) {
                mNextBtnFooter.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }


    /**
     * Watches the name field of the add-school footer. An empty name dims the Next color, and a
     * name plus a location enables Next. The item click in setupSchoolLocDialog covers the other
     * order, where the location is picked after the name.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() == 0) {
                mNextBtn.setBackgroundResource(R.color.bluelight_alpha);
            } else {
                if (mNextBtn != null && (countryAbbrev != null || stateAbbrev != null)) {
                    mNextBtn.setBackgroundResource(R.color.bluelight);
                    mNextBtn.setEnabled(true);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clears both parts of the new-school location, so neither counts as chosen.
     */
    private void clearLocation() {

        countryAbbrev = null;
        stateAbbrev = null;
    }

    /**
     * Index 0 and 1 are the US types: country is preset to "US" and the state is cleared, so a
     * state still has to be picked. Index 2 and 3 are international: both are cleared, so a
     * country must be picked. Slot 3 is reset to the matching prompt and slot 2 shows the picked
     * label, then the footer row is rebound.
     */
    private void setupSchoolTypeDialog(int pos) {
        final int position = pos;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.select_school_type));
        String[] items = schoolTypeArray.toArray(new String[schoolTypeArray.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0: //US college
                        if (states != null) {
                            footerStringParamList.set(3, getString(R.string.select_state_only));
                            mIsState = true;
                            typeEnum = NetworkSubTypeEnum.UNIVERSITY;
                            stateAbbrev = null;
                            countryAbbrev = "US";
                        }
                        break;
                    case 1: // US high school
                        if (states != null) {
                            footerStringParamList.set(3, getString(R.string.select_state_only));
                            mIsState = true;
                            typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
                            stateAbbrev = null;
                            countryAbbrev = "US";
                        }
                        break;
                    case 2: // Intl College
                        if (countryNames != null) {
                            footerStringParamList.set(3, getString(R.string.select_country_only));
                            mIsState = false;
                            typeEnum = NetworkSubTypeEnum.UNIVERSITY;
                            stateAbbrev = null;
                            countryAbbrev = null;
                        }
                        break;
                    case 3: // Intl High school
                        if (countryNames != null) {
                            footerStringParamList.set(3, getString(R.string.select_country_only));
                            typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
                            mIsState = false;
                            stateAbbrev = null;
                            countryAbbrev = null;

                        }
                        break;
                }

                // which indexes schoolTypeArray directly, which is valid because the dialog items
                // are that same list.
                footerStringParamList.set(2, schoolTypeArray.get(which).toString());
                schoolAdapterV2.notifyItemChanged(position);
                dialog.dismiss();
            }
        });
        String negativeText = getString(android.R.string.cancel);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists states or countries depending on mIsState, and writes the picked abbreviations. The
     * list position indexes the parallel name and object lists built in onCreate. footerListPos is
     * the footer's adapter position, used to rebind it.
     */
    private void setupSchoolLocDialog(int pos) {
        Log.d(TAG, "Logging: setupSchoolLocDialogsetupSchoolLocDialog");
        final int footerListPos = pos;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        View view4 = inflater.inflate(R.layout.dialog_school_search_list_title, null);
        TextView textView3 = (TextView) view4.findViewById(R.id.select_name);
        textView3.setText(getResources().getString(R.string.select_school_loc));
        builder.setCustomTitle(view4);
        String items[];

        if (mIsState) {
            items = stateNames.toArray(new String[stateNames.size()]);
        } else {
            items = countryNames.toArray(new String[countryNames.size()]);
        }
        String negativeText = getString(android.R.string.cancel);

        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The dialog is created first so the item listener can dismiss it. Its content view is set
        // later with setView, before show.
        final android.support.v7.app.AlertDialog dialog = builder.create();

        View view1 = inflater.inflate(R.layout.dialog_onboard_listitem, null);
        ListView listView = (ListView) view1.findViewById(R.id.instrctListView);
        ArrayAdapter<String> adapter;
        if (isOnboarding) {
            adapter = new ArrayAdapter<>(getActivity(), R.layout.listview_item_simple_black, items);
        } else {
            adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_list_item_1, items);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A state pick also fixes the country to "US". A country pick clears the state, so
                // postNewNetworkRx sends a null state abbreviation.
                if (mIsState) {
                    state = states.get(position);
                    footerStringParamList.set(3, stateNames.get(position).toString());
                    stateAbbrev = state.getStateKey().getAbbrev();
                    countryAbbrev = "US";

                } else {
                    country = countries.get(position);
                    footerStringParamList.set(3, countryNames.get(position).toString());
                    countryAbbrev = country.getCountryKey().getAbbrev();
                    stateAbbrev = null;
                }
                schoolAdapterV2.notifyItemChanged(footerListPos);

                // dialog listview
                if (mNextBtn != null && schoolNmEditText != null &&
                        !StringUtils.isNullOrEmpty(schoolNmEditText.getText().toString())) {
                    mNextBtn.setBackgroundResource(R.color.bluelight);
                    mNextBtn.setEnabled(true);
                }

                dialog.dismiss();
            }
        });

        dialog.setView(view1);
        dialog.show();
    }

    /**
     * Same decision as the provider branch of loadLocalSchools, but for a provider named by the
     * caller.
     */
    private void noSchoolHaveLocationShowList(String best) {
        mLocation = mLocationManager.getLastKnownLocation(best);

        if (mLocation != null) {
            hasLocationService = true;

            onLocationFound(mLocation);

        } else if (mLocation != null) {

            hasLocationService = true;
            onLocationFound(mLocation);

        } else {

            // We really can't proceed too much further w/o location
            locationNotFound();
        }
    }

    /**
     * A null location falls back to 0, 0. The cast to float keeps about seven significant digits,
     * enough for a city-level lookup.
     */
    private void onLocationFound(Location location) {

        float latitude = 0;
        float longitude = 0;

        if (location != null) {
            latitude = (float) location.getLatitude();
            longitude = (float) location.getLongitude();
        }
        loadNetworksByLatLongRx(latitude, longitude);
    }

    /**
     * Clears the flag. During onboarding it also shows the location button, hides the list and
     * explains why with a toast. In both flows it moves the cursor to the end of the search box,
     * focuses it, hides skip and asks for the keyboard so the user can type instead.
     */
    private void locationNotFound() {

        hasLocationService = false;

        if (isOnboarding) {
            mGetLocationBtnLay.setVisibility(View.VISIBLE);
            mSchoolsRecyclerView.setVisibility(View.GONE);
            Toast.makeText(getActivity(), R.string.signin_location_error, Toast.LENGTH_LONG).show();
        }

        editTxtSearch.setSelection(editTxtSearch.getText().length());
        editTxtSearch.requestFocus();
        mSkipBtn.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline, for example when a hardware keyboard
        // is attached.
        imm.showSoftInput(editTxtSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Requests nearby schools on an IO thread and handles the answer on the main thread. isAdded
     * guards UI work after the fragment has left. Each answer replaces networkDistDispList and
     * installs a new OnboardSchoolsRecycAdapter.
     */
    private void loadNetworksByLatLongRx(float latitude, float longitude) {
        ApiV2RestClient.getApiV2Client(NetworkKey.class, new NetworkKeyDeserializerInt())
                .getNetworksByLatLongRx(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<NetworkDistanceDisplay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadNetworksByLatLongRx retrofitError " + e);
                        if (isAdded())
                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(ArrayList<NetworkDistanceDisplay> result) {
                        if (isAdded()) {

                            if (result != null) {

                                if (result.size() > 0) {

                                    networkDistDispList = new ArrayList<>();
                                    for (NetworkDistanceDisplay networkDisplay : result) {
                                        networkDistDispList.add(networkDisplay);

                                        // fill in the default selection states
                                        if (addChosensDefaults) {
                                            // mark the already chosen school as selected
                                            if (mNetworkId > 0 &&
                                                    mNetworkId == networkDisplay.getEntityKey().getId()) {
                                                chosenSchoolList.add(1);

                                            } else {
                                                chosenSchoolList.add(-1);
                                            }
                                        }
                                    }

                                    // Cleared so a later reload keeps the flags the user has set
                                    // instead of appending a second set.
                                    addChosensDefaults = false;
                                    schoolAdapter = new OnboardSchoolsRecycAdapter(getActivity(), networkDistDispList, chosenSchoolList);
                                    schoolAdapter.setOnItemClickListener(onItemClickListener);
                                    mSchoolsRecyclerView.setAdapter(schoolAdapter);
                                    mSchoolsRecyclerView.setVisibility(View.VISIBLE);

                                } else {
                                    Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                Log.e(TAG, "no getNetworksByLatLongRx from V2 call");
                            }
                        }
                    }
                });
    }


    /**
     * Sends text, limit and offset as the search body. A response is used only if the box still
     * holds exactly the query that was sent, so a slow answer for "abc" is dropped once the user
     * has typed "abcd".
     */
    private void loadV2SearchNetworksRx(final String query) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("text", query);
        bodyMap.put("limit", NUM_RESULTS_TO_GET);
        bodyMap.put("offset", 0);

        ApiV2RestClient.getApiV2Client(NetworkKey.class, new NetworkKeyDeserializerInt()).networkSearchQuery(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<NetworkDisplay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getRecentSearchesRx " + e);
                    }

                    @Override
                    public void onNext(ArrayList<NetworkDisplay> result) {

                        if (isAdded()) {
                            // Checks for more than two characters, matching the threshold in
                            // onTextChanged; this drops answers that arrive after the box was
                            // shortened.
                            if (result != null && editTxtSearch.getText() != null && editTxtSearch.getText().length() > 2
                                    && query.equals(editTxtSearch.getText().toString())) {
                                if (result.size() >= 0) {
                                    networkDisplaySearchList = result;
                                    searchedSchoolNodes = new ArrayList<>();

                                    // Each result is wrapped as a NetworkNode, and
                                    // searchedSchoolNodes indexes match the adapter rows used by
                                    // onSearchedListItemClickListener.
                                    for (NetworkDisplay networkDisplay : networkDisplaySearchList) {
                                        searchedSchoolNodes.add(new NetworkNode(networkDisplay));
                                    }

                                    // The footer is rebuilt for each result set with fresh slots:
                                    // the typed name, the add label, the first school type, the
                                    // state prompt and "false".
                                    View mFooterView = inflater.inflate(R.layout.recyc_item_school_add_new, null);
                                    footerStringParamList.set(0, editTxtSearch.getText().toString());
                                    footerStringParamList.set(1, getString(R.string.add_school));
                                    footerStringParamList.set(2, schoolTypeArray.get(0));
                                    footerStringParamList.set(3, getString(R.string.select_state_only));
                                    footerStringParamList.set(4, "false");
                                    schoolAdapterV2 = new OnboardSchoolsSearchRecycAdapter(getActivity(), searchedSchoolNodes, footerStringParamList);
                                    // This local variable shadows the schoolName field, which
                                    // stays unchanged by a search.
                                    String schoolName = "";
                                    if (editTxtSearch.getText() != null && editTxtSearch.getText().length() > 0) {
                                        schoolName = editTxtSearch.getText().toString();
                                    }
                                    schoolAdapterV2.addFooter(mFooterView, schoolName);

                                    schoolAdapterV2.setOnItemClickListener(onSearchedListItemClickListener);
                                    mSchoolsRecyclerView.setAdapter(schoolAdapterV2);
                                    mSchoolsRecyclerView.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Rows of the nearby list. Tapping the checked row unchecks it, resets every flag to -1 and
     * removes the enrollment. Tapping an unchecked row only works while no school is chosen: it
     * checks the row, sets its flag to 1, remembers the school and enrolls, so at most one nearby
     * school is chosen.
     */
    OnboardSchoolsRecycAdapter.OnItemClickListener onItemClickListener = new OnboardSchoolsRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, final int position) {

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.item_checkbox);
            TextView schoolInfoTextVw = (TextView) v.findViewById(R.id.placeName2);
            if (checkBox.isChecked()) {
                Log.d(TAG, "Logging: OnboardSchoolsRecycAdapter isChecked " + position);
                checkBox.setChecked(false);
                schoolInfo = "";
                hasChosenSchool = false;

                if (chosenSchoolList != null && position < chosenSchoolList.size()) {
                    for (int i = 0; i < chosenSchoolList.size(); i++) {
                        chosenSchoolList.set(i, -1);
                    }
                }

                schoolAdapter.notifyItemChanged(position);
                // The id is taken from the tapped row, not from mNetworkId, which may already have
                // been cleared by an earlier removal.
                deleteFromExistingNetwork(networkDistDispList.get(position).getNetworkKey().getId());

            } else {

                if (!hasChosenSchool) {
                    checkBox.setChecked(true);
                    hasChosenSchool = true;
                    if (schoolInfoTextVw != null) {
                        schoolInfo = schoolInfoTextVw.getText().toString();
                    } else {
                        schoolInfo = "";
                    }

                    if (chosenSchoolList != null && position < chosenSchoolList.size()) {
                        chosenSchoolList.set(position, 1);
                    }

                    Utils.hideSoftKeyboard(getActivity());
                    // Type, id and name are stored before the request, because
                    // networkAddCallbackListener reports them to the host when the server answers.
                    typeEnum = networkDistDispList.get(position).getSubType();
                    mNetworkId = networkDistDispList.get(position).getNetworkKey().getId();
                    schoolName = networkDistDispList.get(position).getName();
                    postUserToExistingNetworkRx(mNetworkId);
                }
            }
        }
    };

    /**
     * Rows of the search list. The footer toggles the add-new-school form, and the other rows
     * enroll or remove as in the nearby list. These rows do not check hasChosenSchool or update
     * chosenSchoolList.
     */
    OnboardSchoolsSearchRecycAdapter.OnItemClickListener onSearchedListItemClickListener = new OnboardSchoolsSearchRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, final int position) {

            int itemViewType = schoolAdapterV2.getItemViewType(position);
            OnboardSchoolsSearchRecycAdapter adapterV2 = schoolAdapterV2;
            if (itemViewType == OnboardSchoolsSearchRecycAdapter.TYPE_FOOTER) {

                // The footer views are looked up on each tap; mNextBtn and schoolNmEditText keep
                // the latest ones for the watcher and the location dialog. A new text watcher is
                // added to the name field on each footer tap.
                footerExpandedLay = (LinearLayout) v.findViewById(R.id.expanded_lay);
                schoolNmEditText = (EditText) v.findViewById(R.id.school_name);
                schoolNmEditText.addTextChangedListener(mTextWatcher);
                schoolNmText = (TextView) v.findViewById(R.id.school_name_tv);
                mNextBtn = (Button) v.findViewById(R.id.next_btn);

                if (footerExpandedLay != null) {
                    if (footerExpandedLay.getVisibility() == View.GONE) {
                        footerExpandedLay.setVisibility(View.VISIBLE);
                        footerStringParamList.set(1, getString(R.string.cancel));
                        schoolNmText.setVisibility(View.GONE);
                        schoolNmEditText.setVisibility(View.VISIBLE);
                        // Opening the form copies the shown name into slot 0 so the rebind puts it
                        // into the edit field.
                        footerStringParamList.set(0, schoolNmText.getText().toString());

                        if (editTxtSearch.getText() != null) {
                            String tempSchooStr = editTxtSearch.getText().toString();
                            // A query containing "high", in any letter case, presets the form to
                            // US high school, so only a state still needs to be picked.
                            if (tempSchooStr != null && tempSchooStr.toLowerCase().contains("high")) {
                                footerStringParamList.set(2, schoolTypeArray.get(1).toString()); // HS
                                mIsState = true;
                                typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
                                stateAbbrev = null;
                                countryAbbrev = "US";
                            }
                        }
                        // Scrolls one row past the footer so the expanded form is pulled into
                        // view.
                        mSchoolsRecyclerView.smoothScrollToPosition(position + 1);
                        postOnboardingEvent(OnboardingEvent.SCHOOL_NOT_FOUND);

                    } else {
                        footerStringParamList.set(1, getString(R.string.add_school));
                        schoolNmText.setVisibility(View.VISIBLE);
                        schoolNmEditText.setVisibility(View.GONE);
                        footerExpandedLay.setVisibility(View.GONE);
                    }

                    schoolAdapterV2.notifyItemChanged(position);
                    Utils.hideSoftKeyboard(getActivity());
                }


            } else {
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.item_checkbox);
                TextView schoolInfoTextVw = (TextView) v.findViewById(R.id.placeName2);

                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    schoolInfo = "";
                    hasChosenSchool = false;
                    // Indexes searchedSchoolNodes with the adapter position, so this assumes that
                    // footer positions never reach this branch.
                    deleteFromExistingNetwork(searchedSchoolNodes.get(position).getKey().getId());

                } else {
                    checkBox.setChecked(true);
                    hasChosenSchool = true;
                    if (schoolInfoTextVw != null) {
                        schoolInfo = schoolInfoTextVw.getText().toString();
                    } else {
                        schoolInfo = "";
                    }

                    Utils.hideSoftKeyboard(getActivity());
                    typeEnum = searchedSchoolNodes.get(position).getNetworkSubType();
                    mNetworkId = searchedSchoolNodes.get(position).getKey().getId();
                    schoolName = searchedSchoolNodes.get(position).getName();
                    postUserToExistingNetworkRx(mNetworkId);
                }
            }
        }

        @Override
        public void onNewSchoolNextBtn(View imgCheckbox, LinearLayout v, int position, CharSequence editTxt, CharSequence stateOrCountry) {
            // submit a new school with the entered name and location
            Utils.hideSoftKeyboard(getActivity());

            if (editTxt != null && !StringUtils.isNullOrEmpty(editTxt.toString())) {
                schoolName = editTxt.toString();

                if (countryAbbrev != null || stateAbbrev != null) {
                    postNewNetworkRx(schoolName, NetworkTypeEnum.SCHOOL.name(), typeEnum.name(), stateAbbrev, countryAbbrev);

                } else {
                    Toast.makeText(getActivity(), R.string.error_add_your_school, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), R.string.type_schools_name, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNewSchoolTypeTxtVw(TextView schoolTypeTxtVw, LinearLayout v, int position) {
            // Both footer hooks pass the footer's position so the dialogs can rebind that row
            // after a change.
            setupSchoolTypeDialog(position);

        }

        @Override
        public void onNewSchoolLocTxtVw(TextView schoolLocTxtVw, LinearLayout v, int position) {
            setupSchoolLocDialog(position);

        }
    };

    /**
     * Rows of the user's own networks. The first tap checks the row, flags it and stores the
     * school. The host is told after 300 ms, and alreadyChosen ignores taps until then.
     */
    OnboardMultiSchoolsRecycAdapter.OnItemClickListener onMultiItemClickListener = new OnboardMultiSchoolsRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, final int position) {

            if (!alreadyChosen) {
                alreadyChosen = true;
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.item_checkbox);
                TextView schoolInfoTextVw = (TextView) v.findViewById(R.id.placeName2);
                checkBox.setChecked(true);
                hasChosenSchool = true;
                if (schoolInfoTextVw != null) {
                    schoolInfo = schoolInfoTextVw.getText().toString();
                } else {
                    schoolInfo = "";
                }

                if (chosenSchoolList != null && position < chosenSchoolList.size()) {
                    chosenSchoolList.set(position, 1);
                }

                Utils.hideSoftKeyboard(getActivity());
                typeEnum = SchoolNetworkNodeList.get(position).getNetworkSubType();
                mNetworkId = SchoolNetworkNodeList.get(position).getKey().getId();
                schoolName = SchoolNetworkNodeList.get(position).getName();

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        alreadyChosen = false;
                        mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
                    }
                };
                handler.postDelayed(runnable, 300);
            }
        }
    };

    /**
     * Result of enrolling in an existing school; only status 200 counts as success. Outside
     * onboarding it refreshes the host and sends OneSignal tags. The school name goes under the
     * next index: with two networks already loaded, the tag is "school_name_3".
     */
    private Callback networkAddCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object object, Response response) {
            if (response.getStatus() == 200) {
                if (isAdded()) {
                    postOnboardingEvent(OnboardingEvent.ADD_SCHOOL);
                    if (!isOnboarding) {
                        mCallbacks.updateSchoolForBackNav();
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("has_schools", "1");
                        params.put("school_" + mNetworkId, "1");
                        // Tag the school name under the next free index
                        if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() > 0) {
                            OneSignal.sendTag("school_name_"
                                    + (SchoolNetworkNodeList.size() + 1), schoolName);
                        } else {
                            OneSignal.sendTag("school_name_1", schoolName);
                        }
                        OneSignal.sendTags(Utils.getOneSignalJson(params));
                    }
                    // Marks the choice and reports it, so the host can move to the next step.
                    hasChosenSchool = true;
                    mCallbacks.onSchoolSelected(mNetworkId, userType, typeEnum, chosenSchoolList);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG, "Logging: networkAddNewCallbackListener " + retrofitError);
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();

            }
        }
    };

    /**
     * Result of leaving a school. Success brings skip back and hides Next, since nothing is chosen
     * now. When the user has no networks left, the "has_schools" tag is set to "0".
     */
    private Callback networkDelCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object object, Response response) {
            if (response.getStatus() == 200) {
                if (isAdded()) {
                    mSkipBtn.setVisibility(View.VISIBLE);
                    mNextBtnFooter.setVisibility(View.GONE);

                    // Reloads the user's networks into a local variable that shadows the field, so
                    // the list used by other flows is not replaced.
                    List<NetworkNode> SchoolNetworkNodeList = UserUtils.getUserNetworks();
                    if (SchoolNetworkNodeList != null && SchoolNetworkNodeList.size() == 0) {
                        OneSignal.sendTag("has_schools", "0");
                    }
                    Toast.makeText(getActivity(), getString(R.string.school_removed), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_remove_school), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.e(TAG, "Logging: networkAddNewCallbackListener " + retrofitError);
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_remove_school), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Stores the id before the request so the success callback reports it. Ids of -1 or below send
     * nothing.
     */
    private void postUserToExistingNetworkRx(int networkId) {
        mNetworkId = networkId;
        Utils.hideSoftKeyboard(getActivity());
        if (networkId > -1) {
            ApiV2RestClient.getApiV2Client(NetworkDisplay.class, new NetworkDisplayDeserializer()).networkEnrollInExisting(networkId, networkAddCallbackListener);
        }
    }

    /**
     * Clears mNetworkId before the request, so a later Next or removal does not act on the removed
     * school. Negative ids are ignored.
     */
    private void deleteFromExistingNetwork(int networkId) {
        Log.d(TAG, "Logging: deleteFromExistingNetwork networkId " + networkId);
        Utils.hideSoftKeyboard(getActivity());
        if (networkId > -1) {
            mNetworkId = -1;
            ApiV2RestClient.getApiV2Client(NetworkDisplay.class, new NetworkDisplayDeserializer()).deleteFromExisting(networkId, networkDelCallbackListener);
        }
    }

    /**
     * Result of a new-school request. 202 means the request was accepted: the host is told with
     * network id -1, since no existing network was joined. 200 means the school already exists,
     * and any other status is an error.
     */
    private Callback networkAddNewCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object object, Response response) {
            if (response.getStatus() == 202) {
                if (isAdded()) {
                    postOnboardingEvent(OnboardingEvent.SUBMIT_SCHOOL_REQUEST);

                    if (!isOnboarding) {
                        Toast.makeText(getActivity(), getString(R.string.school_added), Toast.LENGTH_LONG).show();
                        mSchoolsRecyclerView.setVisibility(View.GONE);
                    }
                    hasChosenSchool = true;

                    if (!isOnboarding) {
                        mCallbacks.updateSchoolForBackNav();
                    }
                    mCallbacks.onSchoolSelected(-1, userType, typeEnum, chosenSchoolList);
                }
            } else if (response.getStatus() == 200) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.school_already_exists), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();

            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_add_school), Toast.LENGTH_LONG).show();
            }
            Log.e(TAG, "Logging: networkAddNewCallbackListener " + retrofitError);
        }

    };

    /**
     * Builds the nested request body. The state map repeats the country map under "countryKey".
     * For a US high school this gives country {abbrev: US}, state {abbrev: the picked state,
     * countryKey: {abbrev: US}}, plus name, type and subtype. For an international school the
     * state abbreviation is null.
     */
    private void postNewNetworkRx(String name, String type, String subtype, String state, String country) {

        Map<String, Object> countryMap = new HashMap<>();
        countryMap.put("abbrev", country);

        Map<String, Object> stateMap = new HashMap<>();
        stateMap.put("abbrev", state);
        stateMap.put("countryKey", countryMap);

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("country", countryMap);
        bodyMap.put("state", stateMap);
        bodyMap.put("name", name);
        bodyMap.put("networkType", type);
        bodyMap.put("networkSubType", subtype); // HIGH_SCHOOL OR UNIVERSITY

        Utils.hideSoftKeyboard(getActivity());

        ApiV2RestClient.getApiV2Client(NetworkDisplay.class, new NetworkDisplayDeserializer()).networkAddNew(bodyMap, networkAddNewCallbackListener);
    }

    /**
     * The declaration order sets the dialog indexes 0 to 3 that setupSchoolTypeDialog switches on.
     * Reordering the constants would change which case each label runs.
     */
    private enum SchoolType {
        US_COLLEGE(R.string.us_college),
        US_HIGHSCHOOL(R.string.us_highschool),
        INTL_COLLEGE(R.string.intl_college),
        INTL_HIGHSCHOOL(R.string.intl_highschool);

        private final int resourceId;

        SchoolType(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getStringId() {
            return resourceId;
        }
    }
}
