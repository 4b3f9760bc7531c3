/*
 * Lets a user search their school's classes, pick or create an instructor group for one, and
 * register interest in it, then hands the result to the host activity through Callbacks. Typing
 * three or more characters runs a class search that fills the RecyclerView plus an add-new-class
 * footer. A row tap opens a teacher confirmation or an instructor picker, and the footer opens an
 * add-class dialog. Each choice shows the chosen-class card at once and posts to the server; on
 * success addChosenInstructorAndClass stores the folder and finishExit calls selectedClassRegd
 * after a delay. The row lists share positions, and waitForDialog blocks taps while a dialog is
 * pending.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.BindingAdapter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.sb.client.utils.StringClientUtils;
import com.sb.data.client.Entity;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.network.structure.SubjectDisplay;
import com.sb.data.client.network.structure.SubjectKey;
import com.sb.data.client.search.SearchRelevancy;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyKeyDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.NetworkKeyDeserializer;
import com.calnorel.retrofit.Deserializers.SubjectDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.EditTextBackEvent;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Pick the Classes for the user's network.
 */
public class LoginOnboardClassesFrag extends AbstractSbFragment implements TextWatcher,
									EditTextBackEvent.EditTextImeBackListener
{
	// Constants
	private static final String TAG = LoginOnboardClassesFrag.class.getSimpleName();
	/**
	 * Bundle keys written by newInstance and read back in onCreate. The network id is stored under
	 * the literal "SCHOOL_NETWORK_ID" rather than one of these constants, so both sides must keep
	 * that literal in step.
	 */
	private static final String ARG_SCHOOLTYPE = "ARG_SCHOOLTYPE";
	private static final String ARG_INSTR_NAME = "ARG_INSTR_NAME";
	private static final String ARG_CLASS_NAME = "ARG_CLASS_NAME";
	private static final String ARG_GROUP_ID = "ARG_GROUP_ID";
	private static final String ARG_CLASS_ID = "ARG_CLASS_ID";
	private static final String ARG_REGD_CLASS_NAMES = "ARG_REGD_CLASS_NAMES";
	private static final String ARG_USERTYPE = "ARG_USERTYPE";
	private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
	private static final String KEY_QUERY = "KEY_QUERY";
	/**
	 * NUM_RESULTS_TO_GET is sent as the "limit" of the search and popular-class requests.
	 * NUM_RESULTS_TO_SHOW caps each network group in unrollHelper, and the overflow is folded into
	 * one SearchResultMore entry.
	 */
	private static final int NUM_RESULTS_TO_GET = 50;
	private static final int NUM_RESULTS_TO_SHOW = 10;
	private final int currentapiVersion = Build.VERSION.SDK_INT;

	// Views
	private AutoCompleteTextView mEdTxtDeptName;
	/**
	 * Root view inflated in onCreateView; its global layout listener keeps mKeyboardOpened current
	 * on every layout pass.
	 */
	private View mFragView;
	/**
	 * Spinner row shown by showSingleItem during onboarding while registration runs, and hidden
	 * again when addChosenInstructorAndClass fails or gets no folder back.
	 */
	private LinearLayout googleProgressBar;
	private LinearLayout mChosenClassLay;
	/**
	 * Chosen-class card; classNameTextVw and instrNameTextVw are looked up inside it, so they only
	 * exist after onCreateView.
	 */
	private View chosenClassCard;
	private RecyclerView mRecyclerView;
	/**
	 * Visible only while the chosen-class card is on screen; hidden when the list is shown again.
	 */
	private Button mNextBtnFooter;
	/**
	 * Reassigned to the confirm button of whichever dialog was built last, so the text watchers
	 * and click handlers always tint and read the current dialog's button.
	 */
	private Button mJoinClassBtn;
	private Button mSkipBtn;
	/**
	 * Set from the tapped row in the student path before the groups load; the new-instructor
	 * dialog deselects it when dismissed.
	 */
	private Button currRecycItemBtn;
	/**
	 * Class search field; the fragment itself is its TextWatcher, registered in onResume, so each
	 * edit reaches onTextChanged below.
	 */
	private EditTextBackEvent editTxtSearch;
	private RelativeLayout mStepper_bar;
	/**
	 * Instructor field of the dialog built last. Teacher paths fill it with the stored last name
	 * and hide it, so the same length checks pass without input.
	 */
	private EditText edittxtInstruct;
	/**
	 * Class number field of the university add-class dialog; the department watcher reads it to
	 * decide whether to light the confirm button.
	 */
	private EditText dialogClassNumEdTv;
	private TextView titleTxtVw;
	private TextView classNameTextVw;
	private TextView instrNameTextVw;
	private TextView dialogTxtVwName;
	private TextView dialogTxtVwNumStr;

	// Vars
	private LinearLayout mHeaderLay;
	private GifImageView googleProgressBarGif;
	/**
	 * Set on each row tap. The title-cased copy becomes the dialog titles and the fallback shown
	 * when a row is null.
	 */
	private String familyName;
	private String familyNameTitleCase;
	/**
	 * Group id from ARG_GROUP_ID, -1 when absent. While positive, loadV2GroupsForFamilyRx offers
	 * only that group and a pick also shows the spinner; a failed registration sets it back to -1.
	 */
	private int adjustGroupId;
	/**
	 * From the arguments while onboarding, otherwise from preferences. TEACHER turns a row tap
	 * into a confirmation dialog and hides the instructor inputs of the add-class dialogs.
	 */
	private UserTypeEnum userType;
	/**
	 * UNIVERSITY loads departments in onCreate and uses the department add-class dialog; any other
	 * value uses the high-school dialog. Outside onboarding it is fixed to UNIVERSITY.
	 */
	private NetworkSubTypeEnum schoolType;
	/**
	 * Current instructor and class names passed to selectedClassRegd; both are set to "" after a
	 * class interest is deleted.
	 */
	private String newInstructorStr;
	private String newClassName;
	/**
	 * Department names offered by the add-class autocomplete, in the same order as mAllSubjects.
	 * Starts empty and is filled only when loadV2DeptList succeeds.
	 */
	private String[] schoolTypeArr;
	/**
	 * True when a non-empty instructor name came in the arguments or after showSingleItem;
	 * onCreateView uses it to show the card instead of the list.
	 */
	private boolean hasChosenClass;
	private boolean waitForDialog;
	/**
	 * One instructor name per list row, "" meaning none chosen. It is handed to the adapter and
	 * indexed by the same positions as popularFamilyDisplayList.
	 */
	private ArrayList<String> chosenInstructorList;
	/**
	 * One folder id per row, -1 meaning nothing registered. addChosenInstructorAndClass fills a
	 * slot and onCheckImgClick deletes the interest when the slot is positive.
	 */
	private List<Integer> chosenClassIdList;
	/**
	 * Copy of the tapped row index, used by addChosenInstructorAndClass to know which
	 * chosenClassIdList slot gets the new folder id.
	 */
	private int suggListCurrPosition;
	private int parentId;
	/**
	 * Subject of the tapped row or of the department picked in the add-class dialog; sent with
	 * postClassRx.
	 */
	private int subjectId;
	/**
	 * Family id of the tapped row; the new-instructor and teacher dialogs post the group under
	 * this id.
	 */
	private int familyId;
	/**
	 * School network from the arguments; networkList wraps it as a one-element list for the search
	 * request body.
	 */
	private int networkId;
	private ArrayList<Integer> networkList;
	/**
	 * Holds the family id once a group is picked, then the folder id after registration succeeds;
	 * -1 means nothing chosen. Passed to the host as currClassId, and any value above -1 is
	 * deleted by removeSingleItemReset.
	 */
	private int currFolderOrFamilyId;
	/**
	 * Departments from loadV2DeptList, null until that call succeeds; the department dropdown
	 * looks up the picked name here.
	 */
	private List<SubjectDisplay> mAllSubjects;
	/**
	 * Rows currently shown in the RecyclerView; replaced by each search result or single-class
	 * load.
	 */
	private List<FamilyDisplay> popularFamilyDisplayList;
    /**
     * Last group list returned by loadV2GroupsForFamilyRx.
     */
    private List<GroupDisplay> groupDisplayList;
    /**
     * Family read from the "FAMILY_DISPLAY" argument; when present, onViewCreated shows it as the
     * only row and skips the other start paths.
     */
    private FamilyDisplay mClassJoinFamilyDisplay;
	/**
	 * Names of classes already registered. The popular list drops rows with matching names, and
	 * its size numbers the next class_name tag.
	 */
	private ArrayList<String> regdClassNames;
	private SubjectKey mSubjectKey;
	/**
	 * True while the per-row lists still need one placeholder per row. The first load that fills
	 * them clears it, and removeSingleItemReset sets it again.
	 */
	private boolean initAndLoadLists;
	private boolean isOnboarding;
	/**
	 * Row index of the current choice; a 400 rollback in addChosenInstructorAndClass sets it to
	 * -1.
	 */
	private int classListItemPosition;
	/**
	 * Folder returned by registration and passed to the host; removeSingleClass clears it after a
	 * delete.
	 */
	private FolderDisplay currFolderDisplay;
	/**
	 * True for skip and for a newly created class, in which case finishExit passes no family row
	 * to the host.
	 */
	private boolean isNewClassOrSkip;
	/**
	 * Kept from onCreateView so dialogs and the search footer can be inflated later, after the
	 * view exists.
	 */
	private LayoutInflater inflater;
	/**
	 * Rebuilt whenever the row list changes; onItemClickListener has to be attached again to each
	 * new adapter.
	 */
	private OnboardClassesRecycAdapter onboardClassesRecycAdapter;
	/**
	 * Dialog built last. Click handlers dismiss it, and opening a nested dialog replaces it, so a
	 * handler closes the dialog current at the time it runs.
	 */
	private AlertDialog alertDialog;
	private View view2;
	private View view3;
	/**
	 * True while a delayed skip-button reveal is pending, so repeated keyboard closes do not stack
	 * runnables.
	 */
	private boolean isRunnableSet;
	/**
	 * Set by the global layout listener when the visible frame is more than 15% shorter than the
	 * root view.
	 */
	private boolean mKeyboardOpened;
    /**
     * Starts as the no-op sDummyCallbacks, is replaced in onAttach and restored in onDetach, so
     * callbacks fired after detach do nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Watcher for the department autocomplete in the university add-class dialog.
	 */
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d(TAG, "Logging:onTextChanged mSubjectKey = null");
			// Any edit drops the chosen subject, so a department that is only typed leaves
			// mSubjectKey null; picking from the dropdown sets it again in the item click
			// listener.
			mSubjectKey = null;
		}

		public void afterTextChanged(Editable s)
		{
			// Empty text only dims the button and leaves it enabled; the click handler checks
			// every field itself. Non-empty text lights it once the instructor and number fields
			// have text, without looking at mSubjectKey.
			if(s.length() == 0)
				mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
			else if(edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv.getText().length() > 0)
			{
				mJoinClassBtn.setBackgroundResource(R.color.bluelight);
				mJoinClassBtn.setEnabled(true);
			}
		}
	};


	/**
	 * Packs the arguments read in onCreate. userType must not be null because name() is called on
	 * it. A null schoolType is simply not stored, but while onboarding onCreate then calls valueOf
	 * on "", which throws IllegalArgumentException.
	 */
	public static LoginOnboardClassesFrag newInstance(int networkId, UserTypeEnum userType, NetworkSubTypeEnum schoolType, String newInstructorStr,
													  String newClassName, int currGroupId, int currClassId, boolean isOnboarding, ArrayList<String> regdClassNames)
	{

		LoginOnboardClassesFrag frag = new LoginOnboardClassesFrag();

		Log.d(TAG, "Logging: newInstance currGroupId " + currGroupId);
		Bundle args = new Bundle();
		args.putInt("SCHOOL_NETWORK_ID", networkId);
		args.putString(ARG_USERTYPE, userType.name());
		if(schoolType != null)
			args.putString(ARG_SCHOOLTYPE, schoolType.name());
		args.putString(ARG_INSTR_NAME, newInstructorStr);
		args.putString(ARG_CLASS_NAME, newClassName);
		args.putInt(ARG_CLASS_ID, currClassId);
		args.putInt(ARG_GROUP_ID, currGroupId);
		args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
		args.putStringArrayList(ARG_REGD_CLASS_NAMES, regdClassNames);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Public no-argument constructor, needed so the framework can re-create the fragment; state
	 * travels in the arguments bundle.
	 */
	public LoginOnboardClassesFrag()
	{
	}

	/**
	 * The host activity must implement Callbacks; attaching to any other activity throws
	 * ClassCastException.
	 */
	@Override public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if (!(activity instanceof Callbacks))
		{
			throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the lists, loaded departments and choice
		// fields survive while only the view is rebuilt.
		setRetainInstance(true);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// With no arguments bundle none of these fields are set and userType stays null, which
			// the switch in onCreateView does not accept.
			networkId = bundle.getInt("SCHOOL_NETWORK_ID", 0);
			networkList = new ArrayList<>();
			parentId = bundle.getInt("PARENT_ID", 0);
			isOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
			if (isOnboarding)
			{
				// valueOf needs the exact enum names stored by newInstance; a missing name falls
				// back to "" and throws.
				userType = UserTypeEnum.valueOf(bundle.getString(ARG_USERTYPE, ""));
				schoolType = NetworkSubTypeEnum.valueOf(bundle.getString(ARG_SCHOOLTYPE, ""));
			}
			else
			{
				// Outside onboarding the user type comes from preferences and the school is
				// treated as a university, so the department dialog is used.
				userType = PreferenceUtils.getUserType();
				schoolType = NetworkSubTypeEnum.UNIVERSITY;
			}
			networkList.add(networkId);
			newInstructorStr = bundle.getString(ARG_INSTR_NAME, newInstructorStr);
			newClassName = bundle.getString(ARG_CLASS_NAME, newClassName);
			// -1 defaults mean no class and no group were passed; onViewCreated only runs the
			// adjust load when both are positive.
			currFolderOrFamilyId = bundle.getInt(ARG_CLASS_ID, -1);
			adjustGroupId = bundle.getInt(ARG_GROUP_ID, -1);
			Log.d(TAG, "Logging: networkId " + networkId);
			Log.d(TAG, "Logging: adjustGroupId " + adjustGroupId);
			Log.d(TAG, "Logging: currFolderOrFamilyId " + currFolderOrFamilyId);
			regdClassNames = bundle.getStringArrayList(ARG_REGD_CLASS_NAMES);
			mClassJoinFamilyDisplay = (FamilyDisplay) bundle.getSerializable("FAMILY_DISPLAY");
		}
		// A non-empty instructor from the arguments means a class was already chosen, so
		// onCreateView shows the card.
		if (!StringUtils.isNullOrEmpty(newInstructorStr))
			hasChosenClass = true;

		// The lists are created once; initAndLoadLists makes the first load add one placeholder
		// per row.
		if (chosenInstructorList == null)
		{
			schoolTypeArr = new String[0];
			chosenInstructorList = new ArrayList<>();
			chosenClassIdList = new ArrayList<>();
			initAndLoadLists = true;
		}
		Log.d(TAG, "Logging: initAndLoadLists " + initAndLoadLists);
		// Departments are fetched up front so the autocomplete has names by the time the add-class
		// dialog opens.
		if (schoolType == NetworkSubTypeEnum.UNIVERSITY)
			loadV2DeptList();
	}

	@Override public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(TAG, "Logging: onCreateView ");
		this.inflater = inflater;
		// Inflated without a parent and returned as the fragment's view.
		mFragView = inflater.inflate(R.layout.frag_onboard_classes, null);

		// Recomputes keyboard state on every global layout pass by comparing the visible window
		// frame with the root view height.
		mFragView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener()
			{

				@Override
				public void onGlobalLayout()
				{
					Rect r = new Rect();

					mFragView.getWindowVisibleDisplayFrame(r);
					int screenHeight = mFragView.getRootView().getHeight();

					// r.bottom is the position above soft keypad or device button.
					// if keypad is shown, the r.bottom is smaller than that before.
					int keypadHeight = screenHeight - r.bottom;

					// 0.15 ratio is perhaps enough to determine keypad height.
					if (keypadHeight > screenHeight * 0.15)
					{
						mKeyboardOpened = true;
					}
					else
					{
						mKeyboardOpened = false;
					}
				}
			});

		mStepper_bar = (RelativeLayout) mFragView.findViewById(R.id.stepper_bar);
		googleProgressBar = (LinearLayout) mFragView.findViewById(R.id.google_progress);
		googleProgressBarGif  = (GifImageView) mFragView.findViewById(R.id.google_progress_gif);
		mChosenClassLay = (LinearLayout) mFragView.findViewById(R.id.item_onboard_class_lay);
		chosenClassCard = (CardView) mFragView.findViewById(R.id.chosen_class_card);
		classNameTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName);
		instrNameTextVw = (TextView) chosenClassCard.findViewById(R.id.placeName2);
		// When the "PRO_FOR_ALL" preference is set, the last stepper image is hidden.
		if (PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false))
		{
			ImageView lastStepper = (ImageView) mFragView.findViewById(R.id.stepper_school4);
			lastStepper.setVisibility(View.GONE);
		}
		mRecyclerView = (RecyclerView) mFragView.findViewById(R.id.recyclelist);

		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);
		mRecyclerView.setLayoutManager(layoutManager);
		// No item animator and a fixed size, since the adapter is swapped rather than changed item
		// by item for most updates.
		mRecyclerView.setItemAnimator(null);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setVisibility(View.VISIBLE);
		// Scrolling the list while the keyboard is open hides it; during onboarding the skip
		// button then comes back after a short delay.
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, final int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				if (mKeyboardOpened)
				{
					closeKeyboard();
					if (isOnboarding)
					{
						showSkipBtnOnKeyboardClose();
					}
				}
			}
		});

		mHeaderLay = (LinearLayout) mFragView.findViewById(R.id.classes_lay);

		mSkipBtn = (Button) mFragView.findViewById(R.id.skip_school_btn);
		// Skip reports no family and newClass true, along with whatever names and ids are current.
		mSkipBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				postOnboardingEvent(OnboardingEvent.SKIP_CLASS);
				isNewClassOrSkip = true;
				mCallbacks.selectedClassRegd(null, userType, isNewClassOrSkip, newInstructorStr, newClassName, currFolderOrFamilyId, currFolderDisplay);
			}
		});

		mNextBtnFooter = (Button) mFragView.findViewById(R.id.next_to_classes);
		// Outside onboarding there is no stepper and no skip; this hides them once, and later code
		// only shows skip when isOnboarding holds.
		if (!isOnboarding)
		{
			mStepper_bar.setVisibility(View.GONE);
			mSkipBtn.setVisibility(View.GONE);
		}
		mNextBtnFooter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A choice from the list is not a new class, so finishExit later passes the chosen
				// row to the host.
				isNewClassOrSkip = false;
				// Passes the row at classListItemPosition. When the list is not loaded (the card was
				// restored from the arguments), no row is passed and the host moves on as for a
				// created class.
				FamilyDisplay chosenFamily = (popularFamilyDisplayList != null && classListItemPosition >= 0 && classListItemPosition < popularFamilyDisplayList.size())
					? popularFamilyDisplayList.get(classListItemPosition) : null;
				mCallbacks.selectedClassRegd(chosenFamily, userType, chosenFamily == null, newInstructorStr, newClassName, currFolderOrFamilyId, currFolderDisplay);
			}
		});

		titleTxtVw = (TextView) mFragView.findViewById(R.id.title_textvw);

		editTxtSearch = (EditTextBackEvent) mFragView.findViewById(R.id.hint_edittextvw3);
		// Only onboarding wires these: the back key with the keyboard open reveals skip, and
		// touching the field hides it.
		if(isOnboarding)
		{
			editTxtSearch.setOnEditTextImeBackListener(this);
			editTxtSearch.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if(event.getAction() == MotionEvent.ACTION_DOWN && mSkipBtn.getVisibility() == View.VISIBLE)
						mSkipBtn.setVisibility(View.GONE);
					// Returning false lets the touch reach the EditText so it still gains focus
					// and opens the keyboard.
					return false;
				}
			});
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Transition name for a shared-element transition, set only on Lollipop and later
			// where the call exists.
			titleTxtVw.setTransitionName("txtview1");
		}

		// Teachers get the teaching title and both fourth stepper images hidden; every other type
		// gets the study title.
		switch (userType)
		{
			case TEACHER:
				titleTxtVw.setText(R.string.what_class_teaching);
				ImageView imageStepper4 = (ImageView) mFragView.findViewById(R.id.stepper_school4);
				imageStepper4.setVisibility(View.GONE);
				ImageView imageStepper4b = (ImageView) mFragView.findViewById(R.id.stepper_school4b);
				imageStepper4b.setVisibility(View.GONE);
				break;
			default:
				titleTxtVw.setText(R.string.what_class_study);
				break;
		}

		FontUtils.setTypeface(mHeaderLay, R.string.font_light);
		editTxtSearch.setHint(R.string.example_class_bio);

		// Restores the card from the argument names: the list, skip button are hidden and next is
		// shown. Tapping the card or its checkbox undoes the choice through removeSingleItemReset.
		if (hasChosenClass)
		{
			mChosenClassLay.setVisibility(View.VISIBLE);
			mChosenClassLay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					removeSingleItemReset();
				}
			});

			CheckBox checkBox = (CheckBox) mFragView.findViewById(R.id.item_checkbox);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					removeSingleItemReset();
				}
			});

			if (!StringUtils.isNullOrEmpty(newClassName))
				classNameTextVw.setText(newClassName);

			if (!StringUtils.isNullOrEmpty(newInstructorStr))
				instrNameTextVw.setText(getString(R.string.instructor_colon) + newInstructorStr);
			mRecyclerView.setVisibility(View.GONE);
			mSkipBtn.setVisibility(View.GONE);
			mNextBtnFooter.setVisibility(View.VISIBLE);
		}
		else
		{
			mNextBtnFooter.setVisibility(View.GONE);
		}
		return mFragView;
	}

	@Override public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "Logging:onViewCreated hasChosenClass " + hasChosenClass);
		// Search and Done only close the keyboard; the search itself already runs from
		// onTextChanged as the user types.
		editTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		// Three start paths: a family from the arguments is shown as the only row; with both
		// adjust ids positive that single class is loaded and the host is told to reset; otherwise
		// the search field gets focus and the keyboard.
		if (mClassJoinFamilyDisplay != null)
		{
			displaySearchedForClass(mClassJoinFamilyDisplay);
		}
		else
		{
			if (adjustGroupId > 0 && currFolderOrFamilyId > 0)
			{
				loadV2singleClassRx(currFolderOrFamilyId);
				// Called as soon as the load is started, before its result arrives.
				mCallbacks.resetAdjust();
			}
			else
			{
				editTxtSearch.setSelection(editTxtSearch.getText().length());
				editTxtSearch.requestFocus();
				// Skip stays hidden while the keyboard is up; it returns through
				// showSkipBtnOnKeyboardClose.
				mSkipBtn.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_IMPLICIT asks for the keyboard as if the user had not explicitly requested
				// it, so the system may decline.
				imm.showSoftInput(editTxtSearch, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	@Override public void onImeBack(EditTextBackEvent ctrl, String text)
	{
		showSkipBtnOnKeyboardClose();
	}

	public void showSkipBtnOnKeyboardClose()
	{
		// Only one reveal can be pending; the runnable clears isRunnableSet when it runs.
		if (isOnboarding && !isRunnableSet)
		{
			// The Handler binds to the calling thread's looper, which is the UI thread for every
			// caller here.
			Handler handler = new Handler() ;
			Runnable runnable = new Runnable(){
				public void run()
				{
					mSkipBtn.setVisibility(View.VISIBLE);
					isRunnableSet = false;
				}
			};
			isRunnableSet = true;
			// Delay in milliseconds so skip appears after the keyboard has finished closing.
			handler.postDelayed(runnable, 200);
		}
	}

	private void closeKeyboard()
	{
		// Hides the keyboard through the focused view's window token; does nothing when no view
		// has focus.
		View viewFocus = getActivity().getCurrentFocus();
		if (viewFocus != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The text is cleared before this fragment registers as the watcher, so clearing it does
		// not run onTextChanged. The watcher from an earlier resume is removed first.
		editTxtSearch.removeTextChangedListener(this);
		editTxtSearch.setText("");
		editTxtSearch.addTextChangedListener(this);
		// Hides the chat library's in-app messages while this screen is resumed.
		Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Back to the no-op host so delayed runnables and late network results after detach call
		// nothing.
		mCallbacks = sDummyCallbacks;
	}

	private void postOnboardingEvent(OnboardingEvent event)
	{
		// Onboarding events are only sent while onboarding; otherwise this does nothing.
		if (isOnboarding)
		{
			UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
		}
	}

	/**
	 * Shows one class as the only list row, adding a "" and -1 placeholder only when
	 * initAndLoadLists is set. A null class shows a toast instead, if the fragment still has an
	 * activity.
	 */
	private void displayClassFromAdjust(FamilyDisplay familyDisplay)
	{
		if (familyDisplay != null)
		{
			popularFamilyDisplayList = new ArrayList<>();
			popularFamilyDisplayList.add(familyDisplay);
			Log.d(TAG, "Logging: displaySearchedForClass familyDisplay " + familyDisplay);
			for (int i = 0; i < popularFamilyDisplayList.size(); i++)
			{
				if (initAndLoadLists)
				{
					chosenInstructorList.add("");
					chosenClassIdList.add(-1);
				}
			}
			initAndLoadLists = false;

		// Built without a footer, so no add-new-class row appears under the single class.
		onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
				getResources().getString(R.string.space_people), getResources().getString(R.string.add_new_class), getResources().getString(R.string.instructor_colon), userType);
			mRecyclerView.setAdapter(onboardClassesRecycAdapter);
			onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
		}
		else if (getActivity() != null)
			Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same single-row display as displayClassFromAdjust; onViewCreated uses it for a class passed
	 * in the arguments.
	 */
	private void displaySearchedForClass(FamilyDisplay familyDisplay)
	{
		if (familyDisplay != null)
		{
			popularFamilyDisplayList = new ArrayList<>();
			popularFamilyDisplayList.add(familyDisplay);
			Log.d(TAG, "Logging: displaySearchedForClass familyDisplay " + familyDisplay);
			// The loop runs once because the list has one element, so at most one placeholder pair
			// is added.
			for (int i = 0; i < popularFamilyDisplayList.size(); i++)
			{
				if (initAndLoadLists)
				{
					chosenInstructorList.add("");
					chosenClassIdList.add(-1);
				}
			}
			initAndLoadLists = false;

			onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
				getResources().getString(R.string.space_people), getResources().getString(R.string.add_new_class), getResources().getString(R.string.instructor_colon), userType);
			mRecyclerView.setAdapter(onboardClassesRecycAdapter);
			onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
		}
		else if (getActivity() != null)
			Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only swaps the card back to the list; server state and the per-row lists are left as they
	 * are. Used after a 400 rollback.
	 */
	private void removeSingleItem()
	{
		Log.d(TAG, "Logging: removeSingleItemReset currFolderOrFamilyId " + currFolderOrFamilyId);

		mChosenClassLay.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
		mNextBtnFooter.setVisibility(View.GONE);
	}

	/**
	 * Undoing a card: any id above -1 is sent to removeSingleClass for deletion, the list comes
	 * back, and the per-row lists are replaced.
	 */
	private void removeSingleItemReset()
	{
		Log.d(TAG, "Logging: removeSingleItemReset currFolderOrFamilyId " + currFolderOrFamilyId);
		if (currFolderOrFamilyId > -1)
			removeSingleClass(currFolderOrFamilyId);
		mChosenClassLay.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.VISIBLE);
		mNextBtnFooter.setVisibility(View.GONE);

		// reset so the lists are rebuilt on the next load
		initAndLoadLists = true;
		chosenInstructorList = new ArrayList<>();
		chosenClassIdList = new ArrayList<>();
	}

	/**
	 * Data binding adapter for a "font" attribute: loads the named file from the assets fonts
	 * folder on every bind.
	 */
	@BindingAdapter("font")
	public static void setFont(TextView textView, String fontName)
	{
		textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + fontName));
	}

	/**
	 * Detaches adapter, department watcher and click listener from mEdTxtDeptName; it is called
	 * right after the field is taken from a freshly inflated dialog.
	 */
	private void clearAutoCompleteEditText()
	{
		if (mEdTxtDeptName != null)
		{
			mEdTxtDeptName.setAdapter(null);
			mEdTxtDeptName.removeTextChangedListener(mTextWatcher);
			mEdTxtDeptName.setOnClickListener(null);
		}
	}

	OnboardClassesRecycAdapter.OnItemClickListener onItemClickListener = new OnboardClassesRecycAdapter.OnItemClickListener()
	{
		// Taps are ignored while waitForDialog is set; a footer tap opens the add-class dialog for
		// the school type, and a row tap opens either the teacher confirmation or the instructor
		// picker.
		public void onItemClick(View view, int position)
		{
			Log.d(TAG, "Logging: onItemClick position " + position);
			// While a dialog or the instructor lookup is pending, waitForDialog ignores further
			// taps. It is cleared by a pick in the instructor list, by the add-instructor button,
			// by cancelling the picker, by dismissing the teacher or add-class dialog, or by a
			// failed or null group load.
			if (!waitForDialog)
			{
				waitForDialog = true;
				Utils.hideSoftKeyboard(getActivity());
				// The adapter decides which positions are the footer; only search results add one.
				int itemViewType = onboardClassesRecycAdapter.getItemViewType(position);
				// The footer is the "add a new class" row
				if (itemViewType == OnboardClassesRecycAdapter.TYPE_FOOTER)
				{
					if (schoolType == NetworkSubTypeEnum.UNIVERSITY)
						setupAddClassDialogUniv(position);
					else
						setupAddClassDialogHS(position);

					// The event is posted for the footer whichever dialog opens.
					postOnboardingEvent(OnboardingEvent.CLASS_NOT_FOUND);
				}
				else
				{
					classListItemPosition = position;	// used for changing item in recyclerview when adding items
					// Kept separately so addChosenInstructorAndClass still knows the slot after
					// classListItemPosition changes.
					suggListCurrPosition = classListItemPosition;
					familyName = "";
					// Fallback title used if the row is null.
					familyNameTitleCase = getResources().getString(R.string.no_class_avail);
					if (popularFamilyDisplayList.get(classListItemPosition) != null)
					{
						familyName = popularFamilyDisplayList.get(classListItemPosition).getFullName();
						familyNameTitleCase = StringUtils.titleCaseSkipAlphNum(familyName);
						Log.d(TAG, "Logging: familyNameTitleCase ? " + familyNameTitleCase);
					}

					// The family id is needed by both branches: teachers post a group under it and
					// students load its groups.
					familyId = popularFamilyDisplayList.get(classListItemPosition).getFamilyKey().getId();
					Log.d(TAG, "Logging: onItemClick familyId " + familyId);
					// Teachers confirm joining as the instructor under their own last name instead
					// of choosing from a group list.
					if (userType == UserTypeEnum.TEACHER)
					{
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
							R.style.AppCompatAlertDialogStyle);

						view2 = inflater.inflate(R.layout.dialog_onboard_teach_class, null);
						mJoinClassBtn = (Button) view2.findViewById(R.id.teach_class);
						// Read from preferences on every dialog open, so a changed last name is
						// picked up the next time.
						tempTeacherLastNm = PreferenceUtils.getUserLastName();
						String bodyPrefixStr = String.format(getResources().getString(R.string.note_teacher_for_this_class),
						tempTeacherLastNm);
						TextView subTxtVwName = (TextView) view2.findViewById(R.id.subtitle_txt);
						subTxtVwName.setText(bodyPrefixStr);

						dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);
						dialogTxtVwName.setText(familyNameTitleCase);
						dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);
						// Row member count followed by the localized people suffix, e.g. 24
						// becomes "24" plus that suffix.
						dialogTxtVwNumStr.setText(Integer.toString(popularFamilyDisplayList.get(classListItemPosition).getSize()) + getResources().getString(R.string.space_people));

						mJoinClassBtn.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// An empty stored last name blocks joining with a toast and leaves
								// the dialog open.
								if (tempTeacherLastNm.length() > 0)
								{
									newClassName = familyNameTitleCase;
									newInstructorStr = tempTeacherLastNm;
									isNewClassOrSkip = false;
                                    // The card is shown before the server answers;
                                    // postInstructorRx creates the group named after the teacher
                                    // and then registers the interest.
                                    showSingleItem(newClassName, tempTeacherLastNm);
									Log.d(TAG, "Logging: onItemClick postInstructorRx familyId " + familyId);
									Log.d(TAG, "Logging: onItemClick postInstructorRx tempTeacherLastNm " + tempTeacherLastNm);
									postInstructorRx(Integer.toString(familyId), tempTeacherLastNm);
									// Dismissing runs the dismiss listener, which clears
									// waitForDialog.
									alertDialog.dismiss();
								}
								else
								{
									Toast.makeText(getActivity(), R.string.error_add_instructor, Toast.LENGTH_LONG).show();
								}
							}
						});

						dialogBuilder.setView(view2);
						dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
							// Clearing here covers every way the teacher dialog closes, including
							// back and outside taps.
							waitForDialog = false;
							mJoinClassBtn.setSelected(false);
							}
						});

						alertDialog = dialogBuilder.create();
						alertDialog.show();
					}
					else
					{
						// Students choose an instructor from the family's groups. The subject id
						// is only updated when the row has a subject, so otherwise the previous
						// value stays.
						currRecycItemBtn = (Button) view.findViewById(R.id.placeBtn);
						if (popularFamilyDisplayList.get(classListItemPosition).getSubject() != null)
						subjectId = popularFamilyDisplayList.get(classListItemPosition).getSubject().getSubjectKey().getId();
						loadV2GroupsForFamilyRx(familyId);
					}
				}
			}
		}

    // When the row's check image is visible, the row goes back to its button, its instructor is
    // cleared, and a stored folder id above 0 is deleted on the server and reset to -1.
    @Override
    public void onCheckImgClick(ImageView imgCheckbox, Button v, int position)
    {
        Log.d(TAG, "Logging: onCheckImgClick onClick " + imgCheckbox.toString());
        if (imgCheckbox.getVisibility() == View.VISIBLE)
        {
            v.setVisibility(View.VISIBLE);
            imgCheckbox.setVisibility(View.GONE);
            hasChosenClass = false;
            // Guards against positions beyond the per-row list, e.g. after the lists were
            // replaced.
            if (chosenInstructorList != null && position < chosenInstructorList.size())
			{
				chosenInstructorList.set(position, "");
				// -1 is the placeholder for a row with nothing registered, so only real folder ids
				// trigger a delete.
				if (chosenClassIdList.get(position) > 0)
				{
					removeSingleClass(chosenClassIdList.get(position));
					currFolderOrFamilyId = -1;
					chosenClassIdList.set(position, -1);
				}
			}
        }
    }
};

	/**
	 * University add-class dialog: department from the autocomplete, class number, and instructor.
	 * The confirm button lights when all three are present and a department was picked from the
	 * dropdown.
	 */
	private void setupAddClassDialogUniv(int pos)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
			R.style.AppCompatAlertDialogStyle);
		view3 = inflater.inflate(R.layout.dialog_onboard_add_class, null);
		mJoinClassBtn = (Button) view3.findViewById(R.id.next_btn);
		edittxtInstruct = (EditText) view3.findViewById(R.id.instructor_name);
		dialogClassNumEdTv = (EditText) view3.findViewById(R.id.class_number_ed);
		mEdTxtDeptName = (AutoCompleteTextView) view3.findViewById(R.id.class_type);
		// Clears listeners before adding new ones so the department watcher is not attached twice.
		clearAutoCompleteEditText();
		mEdTxtDeptName.setText("");
		ArrayAdapter<String> adapter;
		// Backed by schoolTypeArr, so before the departments load the dropdown is empty and
		// mSubjectKey cannot be set.
		if (isOnboarding)
			adapter = new ArrayAdapter<>(getActivity(), R.layout.listview_item_simple_black, schoolTypeArr);
		else
			adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, schoolTypeArr);
		mEdTxtDeptName.setAdapter(adapter);
		mEdTxtDeptName.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {

		// Looks up the picked name in mAllSubjects by exact equality with the field text; the
		// first match wins when names repeat, and its key becomes mSubjectKey.
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
        {
            if (position < mAllSubjects.size())
			{
					int tempSize = mAllSubjects.size();
					String tempStr = mEdTxtDeptName.getText().toString();
					for (int i = 0; i < tempSize; i++)
					{
						if (mAllSubjects.get(i).getName().equals(tempStr))
						{
							mSubjectKey = mAllSubjects.get(i).getSubjectKey();
							if(edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv.getText().length() > 0)
							{
								mJoinClassBtn.setBackgroundResource(R.color.bluelight);
								mJoinClassBtn.setEnabled(true);
							}
							break;
						}
					}
				}
			}
		});
		// Added after the item listener; any later edit to the department text clears mSubjectKey
		// again.
		mEdTxtDeptName.addTextChangedListener(mTextWatcher);

		// Teachers do not enter an instructor: the field is hidden and prefilled with the stored
		// last name, so only the department and class number are required.
		if (userType == UserTypeEnum.TEACHER)
		{
			tempTeacherLastNm = PreferenceUtils.getUserLastName();
			String bodyPrefixStr = String.format(getResources().getString(R.string.note_teacher_for_this_class),
			tempTeacherLastNm);
			TextView subTxtVwName = (TextView) view3.findViewById(R.id.subtitle_txt);
			subTxtVwName.setText(bodyPrefixStr);
			subTxtVwName.setVisibility(View.VISIBLE);
			edittxtInstruct.setVisibility(View.GONE);
			LinearLayout instructTitle = (LinearLayout) view3.findViewById(R.id.instructor_title);
			instructTitle.setVisibility(View.GONE);
			edittxtInstruct.setText(tempTeacherLastNm);
			// For teachers the button lights once the number has text and a department was picked.
			dialogClassNumEdTv.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void afterTextChanged(Editable s)
				{
					if(s.length() == 0)
						mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
					else if(mSubjectKey != null)
					{
						mJoinClassBtn.setBackgroundResource(R.color.bluelight);
						mJoinClassBtn.setEnabled(true);
					}
				}
			});
		}
		else
		{
			// Students need all three fields; each watcher lights the button only when the other
			// two conditions also hold.
			edittxtInstruct.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Until a number and a department are present, edits to the instructor field
					// change nothing.
					if (dialogClassNumEdTv.getText().length() > 0 && mSubjectKey != null) {
						if (s.length() == 0)
							mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
						else {
							mJoinClassBtn.setBackgroundResource(R.color.bluelight);
							mJoinClassBtn.setEnabled(true);
						}
					}
				}
			});
			dialogClassNumEdTv.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void afterTextChanged(Editable s)
				{
					if(s.length() == 0)
						mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
					else if(edittxtInstruct.getText().length() > 0 && mSubjectKey != null)
					{
						mJoinClassBtn.setBackgroundResource(R.color.bluelight);
						mJoinClassBtn.setEnabled(true);
					}
				}
			});
		}

		// Example: department "Biology" picked, number "101" and an instructor typed give
		// newClassName "Biology 101", the card is shown, and postClassRx("101", subjectId,
		// instructor) creates the class.
		mJoinClassBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv.getText().length() > 0 && mSubjectKey != null)
				{
					subjectId = mSubjectKey.getId();
					newClassName = mEdTxtDeptName.getText().toString() +" "+ dialogClassNumEdTv.getText().toString();
					mEdTxtDeptName.clearFocus();
					dialogClassNumEdTv.clearFocus();
					Utils.hideSoftKeyboard(alertDialog);
					Log.d(TAG, "Logging: mJoinClassBtn.setOnClickListener newClassName " + newClassName);
					isNewClassOrSkip = true;
                    showSingleItem(newClassName, edittxtInstruct.getText().toString());
					postClassRx(dialogClassNumEdTv.getText().toString(), subjectId, edittxtInstruct.getText().toString());
					alertDialog.dismiss();
				}
				else if (edittxtInstruct.getText().length() > 0 && dialogClassNumEdTv.getText().length() > 0 && mSubjectKey == null)
				{
					mEdTxtDeptName.setText("");
					mEdTxtDeptName.requestFocus();
					Toast.makeText(getActivity(), R.string.error_add_department, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(getActivity(), R.string.error_add_all, Toast.LENGTH_LONG).show();
				}
			}
		});

		builder.setView(view3);
		// Dismissing the dialog in any way lets the list accept taps again.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				waitForDialog = false;
				Log.d(TAG, "Logging: dialog_onboard_add_class setOnDismissListener " + dialog);
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * High-school add-class dialog: the class name is prefilled from the search text and no
	 * subject is sent.
	 */
	private void setupAddClassDialogHS(int pos)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
			R.style.AppCompatAlertDialogStyle);

		view3 = inflater.inflate(R.layout.dialog_onboard_add_highschool_class, null);

		final EditText classNameEdTv = (EditText) view3.findViewById(R.id.class_name);
		classNameEdTv.setText(editTxtSearch.getText().toString());
		classNameEdTv.setSelection(classNameEdTv.getText().length());
		classNameEdTv.requestFocus();
		mJoinClassBtn = (Button) view3.findViewById(R.id.next_btn);
		edittxtInstruct = (EditText) view3.findViewById(R.id.instructor_name);

		// Teachers get the stored last name as a hidden instructor, so only the class name is
		// required.
		if (userType == UserTypeEnum.TEACHER)
		{
			tempTeacherLastNm = PreferenceUtils.getUserLastName();
			String bodyPrefixStr = String.format(getResources().getString(R.string.note_teacher_for_this_class),
			tempTeacherLastNm);

			TextView subTxtVwName = (TextView) view3.findViewById(R.id.subtitle_txt);
			// The subtitle and title views are null-checked before use in this layout.
			if(subTxtVwName != null && !StringUtils.isNullOrEmpty(bodyPrefixStr))
			{
				subTxtVwName.setText(bodyPrefixStr);
				subTxtVwName.setVisibility(View.VISIBLE);
			}
			edittxtInstruct.setText(tempTeacherLastNm);
			edittxtInstruct.setVisibility(View.GONE);
			LinearLayout instructTitle = (LinearLayout) view3.findViewById(R.id.instructor_title);
			if(instructTitle != null)
				instructTitle.setVisibility(View.GONE);
			classNameEdTv.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void afterTextChanged(Editable s)
				{
					if(s.length() == 0)
						mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
					else
					{
						mJoinClassBtn.setBackgroundResource(R.color.bluelight);
						mJoinClassBtn.setEnabled(true);
					}
				}
			});
		}
		else
		{
			// Students need both fields; each watcher lights the button only when the other field
			// also has text.
			classNameEdTv.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void afterTextChanged(Editable s)
				{
					if(s.length() == 0)
						mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
					else if(edittxtInstruct.getText().length() > 0)
					{
						mJoinClassBtn.setBackgroundResource(R.color.bluelight);
						mJoinClassBtn.setEnabled(true);
					}
				}
			});
			edittxtInstruct.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void afterTextChanged(Editable s)
				{
					if(s.length() == 0)
						mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
					else if(classNameEdTv.getText().length() > 0)
					{
						mJoinClassBtn.setBackgroundResource(R.color.bluelight);
						mJoinClassBtn.setEnabled(true);
					}
				}
			});
		}

		// Both fields are required; the class is posted with subject -1, so postClassRx leaves the
		// subject out of the body.
		mJoinClassBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(classNameEdTv.getText().length() > 0 && edittxtInstruct.getText().length() > 0)
				{
					newClassName = classNameEdTv.getText().toString();
					Log.d(TAG, "Logging: mJoinClassBtn.setOnClickListener classNameEdTv newClassName " + newClassName);
					Utils.hideSoftKeyboard(alertDialog);
					isNewClassOrSkip = true;
                    showSingleItem(newClassName, edittxtInstruct.getText().toString());
					postClassRx(classNameEdTv.getText().toString(), -1, edittxtInstruct.getText().toString());
					alertDialog.dismiss();
				}
				else
				{
					Toast.makeText(getActivity(), R.string.error_add_all, Toast.LENGTH_LONG).show();
				}
			}
		});

		builder.setView(view3);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				waitForDialog = false;
				Log.d(TAG, "Logging: dialog_onboard_add_class setOnDismissListener " + dialog);
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The fragment's own watcher methods serve the search field; only onTextChanged does work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Because onResume attaches this after clearing the field, it runs on user edits. Example:
		// "bi" does nothing and keeps the old rows, "bio" starts a search, and deleting all text
		// empties the list.
		boolean validQueryAvailable = (!StringUtils.isNullOrEmpty(s)) ? true : false;
		if (validQueryAvailable)
		{

			if (s.length() > 2)
			{
				Bundle queryBundle = new Bundle();
				queryBundle.putString(KEY_QUERY, s.toString());
				loadV2SearchClassesListRx(s.toString());
			}
		}
		else
		{
			// An empty field rebuilds the adapter with empty lists and no footer, but only once an
			// adapter exists.
			if(mRecyclerView != null && onboardClassesRecycAdapter != null)
			{
				chosenInstructorList = new ArrayList<>();
						popularFamilyDisplayList = new ArrayList<>();
				onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
					getResources().getString(R.string.space_people), getResources().getString(R.string.add_new_class), getResources().getString(R.string.instructor_colon), userType);
				mRecyclerView.setAdapter(onboardClassesRecycAdapter);
				onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Last name from preferences, read when a teacher dialog opens; it becomes the instructor and
	 * group name.
	 */
	private String tempTeacherLastNm;

	/**
	 * Shows the chosen-class card like showSingleItem, then reports to the host itself after 2200
	 * ms while onboarding or 300 ms otherwise.
	 */
	private void setSingleItemBeforeExit(String newClassNameStr, String instructName)
	{
		newClassName = newClassNameStr;
		onboardClassesRecycAdapter.notifyItemChanged(classListItemPosition);
		mChosenClassLay.setVisibility(View.VISIBLE);
		mSkipBtn.setVisibility(View.GONE);
		hasChosenClass = true;
		if (newClassName != null)
			classNameTextVw.setText(newClassName);
		else
			classNameTextVw.setText(StringUtils.titleCaseSkipAlphNum(popularFamilyDisplayList.get(classListItemPosition).getFullName()));
		instrNameTextVw.setText(getString(R.string.instructor_colon) + instructName);
		final Handler handler = new Handler() ;
		Runnable runnable = new Runnable(){
			public void run()
			{
				// A non-null class name is reported as a new class with no row; otherwise the row
				// at classListItemPosition is passed.
				if(newClassName!=null)
					mCallbacks.selectedClassRegd(null, userType, true, newInstructorStr, newClassName, currFolderOrFamilyId, currFolderDisplay);
				else
					mCallbacks.selectedClassRegd(popularFamilyDisplayList.get(classListItemPosition), userType, false, newInstructorStr, newClassName, currFolderOrFamilyId, currFolderDisplay);

			}
		};
		if (isOnboarding)
			handler.postDelayed(runnable, 2200);
		else
			handler.postDelayed(runnable, 300);
	}

	/**
	 * Shows the chosen class before the server confirms it: the card replaces the list and skip,
	 * and during onboarding the spinner appears. A null class name falls back to the row's
	 * title-cased name when the index is in range.
	 */
	private void showSingleItem(String newClassNameStr, String instructName)
	{
		newClassName = newClassNameStr;
		// Redraws the chosen row so it shows the instructor set in chosenInstructorList.
		onboardClassesRecycAdapter.notifyItemChanged(classListItemPosition);
		mChosenClassLay.setVisibility(View.VISIBLE);
		mSkipBtn.setVisibility(View.GONE);
		hasChosenClass = true;
		if (newClassName != null)
			classNameTextVw.setText(newClassName);
		else if (classListItemPosition > -1 && classListItemPosition < popularFamilyDisplayList.size())
			classNameTextVw.setText(StringUtils.titleCaseSkipAlphNum(popularFamilyDisplayList.get(classListItemPosition).getFullName()));
		instrNameTextVw.setText(getString(R.string.instructor_colon) + instructName);
		mRecyclerView.setVisibility(View.GONE);
		if (isOnboarding)
			googleProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Reports the choice to the host after a delay so the card and spinner stay visible: 1800 ms
	 * while onboarding, 200 ms otherwise. The parameters shadow the fields of the same name.
	 */
	private void finishExit(final String newClassName, final String newInstructorStr)
	{
		Log.d(TAG, "Logging: finishExit() called with: newClassName = [" + newClassName + "], newInstructorStr = [" + newInstructorStr + "]");
		final Handler handler = new Handler();
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				// isNewClassOrSkip is read when the runnable runs, not when it was posted.
				if (isNewClassOrSkip)
					mCallbacks.selectedClassRegd(null, userType, true, newInstructorStr, newClassName, currFolderOrFamilyId, currFolderDisplay);
				else
					mCallbacks.selectedClassRegd(popularFamilyDisplayList.get(classListItemPosition), userType, false, newInstructorStr, newClassName, currFolderOrFamilyId, currFolderDisplay);
			}
		};
		if (isOnboarding)
			handler.postDelayed(runnable, 1800);
		else
			handler.postDelayed(runnable, 200);
	}

	/**
	 * Flattens relevancy-grouped results in SearchRelevancy order. Entries are added only for the
	 * MY_NETWORK category when the user has networks: a header per network, then that network's
	 * results.
	 */
	private List<Entity> unrollFamilySearchResults(Map<SearchRelevancy,
		List<FamilyDisplay>> searchResults, UserContainer user)
	{
		List<Entity> allResults = new ArrayList<Entity>();
		for (SearchRelevancy relevancy : SearchRelevancy.values())
		{
			List<FamilyDisplay> results = searchResults.get(relevancy);
			//Skip to next iteration of loop if there are no results for this relevancy category
			if (results == null || results.size() == 0)
			{
				continue;
			}

			// An absent user or network list is treated as empty.
			List<NetworkDisplay> userNetworks = Collections.emptyList();
			if (user != null && user.getNetworks() != null)
			{
				userNetworks = user.getNetworks();
			}
			//If this is MyNetwork categorization, add a header with name of each network and then its results
			if (relevancy.equals(SearchRelevancy.MY_NETWORK) && !userNetworks.isEmpty())
			{
				// Groups results by network id; results without a network key are left out.
				SparseArray<List<FamilyDisplay>> separatedResults = new SparseArray<List<FamilyDisplay>>();
				for (FamilyDisplay result : results)
				{
					if (result.getNetworkKey() == null)
					{
						continue;
					}
					Integer id = result.getNetworkKey().getId();
					if (separatedResults.get(id) == null)
					{
						separatedResults.put(id, new ArrayList<FamilyDisplay>());
					}
					separatedResults.get(id).add(result);
				}
				//One header for each network
				for (int i = 0; i < separatedResults.size(); i++)
				{
					Integer id = separatedResults.keyAt(i);

					// Used when the id matches none of the user's networks.
					String networkName = "My School";
					for (NetworkDisplay network : userNetworks)
					{
						if (network.getEntityKey().getId().equals(id))
						{
							networkName = network.getName();
							break;
						}
					}
					allResults.add(new SearchResultLoader.
						SearchResultHeader(networkName));
					// Each header is followed by at most NUM_RESULTS_TO_SHOW results.
					unrollHelper(allResults, separatedResults.valueAt(i));
				}
			}
			Log.d(TAG, "Logging: relevancy " + relevancy);
		}
		return allResults;
	}

	/**
	 * Example: 13 results add the first 10, then one SearchResultMore holding the other 3; 10 or
	 * fewer are added as they are.
	 */
	private void unrollHelper(List<Entity> allResults,
		List<? extends Entity> results)
	{

		if (results.size() > NUM_RESULTS_TO_SHOW)
		{
			allResults.addAll(results.subList(0, NUM_RESULTS_TO_SHOW));
			allResults.add(new SearchResultLoader.SearchResultMore(
				results.subList(NUM_RESULTS_TO_SHOW, results.size())));
		}
		else
		{
			allResults.addAll(results);
		}
	}

	/**
	 * Fetches up to NUM_RESULTS_TO_GET popular classes for the network, drops any whose full name
	 * exactly equals a registered class name, adds placeholders on the first fill, and shows them
	 * without a footer.
	 */
	private void loadV2PopularClassesRx()
	{
		int limit = NUM_RESULTS_TO_GET;

		ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayDeserializer())
			.getClassesPopularRx(networkId, limit)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<ArrayList<FamilyDisplay>>()
			{
				@Override
				public void onCompleted()
				{
				}

				@Override public void onError(Throwable e)
				{
					Log.e(TAG, "Logging: loadV2PopularClassesRx retrofitError " + e);
					// Unlike the other loaders, this toast does not check that the fragment still
					// has an activity.
					Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
				}

				@Override public void onNext(ArrayList<FamilyDisplay> result)
				{
					if (isAdded()) {
						if (result != null) {
							if (result.size() > 0) {
								boolean alreadyChosen;
								if (regdClassNames != null && regdClassNames.size() > 0) {
									popularFamilyDisplayList = new ArrayList<>();
									for (int i = 0; i < result.size(); i++) {
										alreadyChosen = false;
										for (int j = 0; j < regdClassNames.size(); j++) {
											// Exact, case-sensitive comparison against every
											// registered name.
											if (result.get(i).getFullName().equals(regdClassNames.get(j)))
												alreadyChosen = true;
										}
										if (!alreadyChosen)
											popularFamilyDisplayList.add(result.get(i));
									}
								} else
									popularFamilyDisplayList = result;

								for (int i = 0; i < popularFamilyDisplayList.size(); i++) {
									if (initAndLoadLists) {
										chosenInstructorList.add("");
										chosenClassIdList.add(-1);
									}
								}
								initAndLoadLists = false;

								onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
									getResources().getString(R.string.space_people), getResources().getString(R.string.add_new_class), getResources().getString(R.string.instructor_colon), userType);
								mRecyclerView.setAdapter(onboardClassesRecycAdapter);
								onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
							} else {
								Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
					}
				}
			});
	}
	/**
	 * Searches classes in the user's network for the typed text, up to NUM_RESULTS_TO_GET, and
	 * shows them with an add-new-class footer that carries the search text.
	 */
	private void loadV2SearchClassesListRx(final String query)
	{

		Map<String, Object> bodyMap = new HashMap<String, Object>();
		bodyMap.put("text", query);
		bodyMap.put("limit", NUM_RESULTS_TO_GET);
		// Sent as a one-element list holding networkId.
		bodyMap.put("networks", networkList);
		ApiV2RestClient.getApiV2Client(NetworkKey.class, new NetworkKeyDeserializer(),
			SubjectDisplay.class, new SubjectDisplayDeserializer(),
			GroupKey.class, new GroupKeyDeserializer(),
			FamilyKey.class, new FamilyKeyDeserializer()).addClassSearchQuery(bodyMap)
			.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ArrayList<FamilyDisplay>>()
				{
					@Override
					public void onCompleted()
					{
					}
					@Override
					public void onError(Throwable e)
					{
						Log.e(TAG, "Logging: getRecentSearchesRx " + e);
						if (getActivity() != null)
							Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
					}

					@Override
					public void onNext(ArrayList<FamilyDisplay> result) {
						// Only the response for the query currently in the field is applied.
						if (isAdded() && query.equals(String.valueOf(editTxtSearch.getText())))
						{
							if (result != null) {
								if (editTxtSearch.getText() != null && editTxtSearch.getText().length() > 2 && result.size() >= 0) {

									// Each search result starts with no instructor chosen, one ""
									// per row.
									popularFamilyDisplayList = result;
									chosenInstructorList = new ArrayList<>();
									for (int i = 0; i < popularFamilyDisplayList.size(); i++) {
										chosenInstructorList.add("");
									}
									// The footer row becomes the add-new-class item; the adapter
									// receives the current search text with it.
									View mFooterView = inflater.inflate(R.layout.recyc_item_class_add_new, null);
									String schoolName = "";
									if (editTxtSearch.getText() != null && editTxtSearch.getText().length() > 0)
										schoolName = editTxtSearch.getText().toString();
									onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
										getResources().getString(R.string.space_people), getResources().getString(R.string.add_new_class), getResources().getString(R.string.instructor_colon), userType);
									// pass in schoolName
									onboardClassesRecycAdapter.addFooter(mFooterView, schoolName);
									mRecyclerView.setAdapter(onboardClassesRecycAdapter);
									onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
								} else if (editTxtSearch.getText() != null && editTxtSearch.getText().length() > 2) {
									Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_SHORT).show();
								}
							} else
								Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Creates a class and its first instructor group in one request, handled by
	 * retrofitPostClassRegisterCallbackListener. A negative subject id, as from the high-school
	 * dialog, leaves "subject" out of the body.
	 */
	private void postClassRx(String familyStr, int thisSubjectId, String instructor)
	{
		postOnboardingEvent(OnboardingEvent.SUBMIT_CLASS_ADD);
		// Set before the request so finishExit and the host see the instructor even while the post
		// is running.
		newInstructorStr = instructor;
		Map<String, Object> bodyMap = new HashMap<String, Object>();
		bodyMap.put("familyName", familyStr);
		bodyMap.put("groupName", newInstructorStr);
		if (thisSubjectId >= 0)
			bodyMap.put("subject", thisSubjectId);
		bodyMap.put("network", networkId);
		ApiV2RestClient.getApiV2Client(
			FamilyDisplay.class, new FamilyDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer())
			.addFamilyPost(bodyMap, retrofitPostClassRegisterCallbackListener);
	}

	/**
	 * Creates an instructor group under the given family id; a returned group is then registered
	 * through addChosenInstructorAndClass.
	 */
	private void postInstructorRx(String classIdStr, String currInstructorStr)
	{
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("groupName", currInstructorStr);

		ApiV2RestClient.getApiV2Client(FamilyDisplay.class,
			new FamilyDisplayDeserializer(), GroupKey.class,
			new GroupKeyDeserializer())
			.addGroupPostRx(classIdStr, bodyMap)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<GroupDisplay>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
					Log.e(TAG, "Logging: postInstructorRx " + e);
					if (getActivity() != null) {
						// A failed create is reported as a possible duplicate selection.
						Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onNext(GroupDisplay groupDisplay) {
					if (isAdded()) {
						// The event is posted for any response that arrives while attached,
						// including a null group.
						postOnboardingEvent(OnboardingEvent.PROF_NOT_FOUND);
						if (groupDisplay != null)
							addChosenInstructorAndClass(groupDisplay, -1);
						else {
							Log.e(TAG, "Logging: postInstructorRx fail");
							Toast.makeText(getActivity(), R.string.error_to_add_instructor, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
	}

	/**
	 * Result of postClassRx: a status of 200 with a group registers interest in it, any other
	 * status shows the possible-duplicate toast, and a transport failure shows the same toast.
	 */
	private Callback retrofitPostClassRegisterCallbackListener = new Callback<GroupDisplay>()
	{
		@Override
		public void success(GroupDisplay groupDisplay, Response response)
		{
			if (response.getStatus() == 200)
			{
				if (isAdded())
				{
					if (groupDisplay != null)
					{
						Log.d(TAG, "Logging: postClassRx o " + groupDisplay.toString());
						addChosenInstructorAndClass(groupDisplay, -1);
					}
					else
					{

						Log.e(TAG, "Logging: postInstructorRx fail");
						Toast.makeText(getActivity(), R.string.error_to_add_instructor, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (response != null)
					Log.e(TAG, "Logging: addChosenInstructorAndClass postClassRx " + response.getStatus());
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void failure(RetrofitError retrofitError)
		{
			Log.e(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
			if (getActivity() != null)
				Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Loads the family's instructor groups and shows them as a picker dialog with an
	 * add-new-instructor button. offeredGroups is built in step with instructorList so a list
	 * position maps to its group.
	 */
	private void loadV2GroupsForFamilyRx(int thisFamilyId)
	{
		Log.d(TAG, "Logging: thisFamilyId "+thisFamilyId);
		ApiV2RestClient.getApiV2Client(FamilyDisplay.class, new FamilyDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer())
			.getGroupsForFamilyRx(thisFamilyId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<ArrayList<GroupDisplay>>()
			{
				@Override
				public void onCompleted()
				{

				}

				@Override
				public void onError(Throwable e)
				{
					Log.e(TAG, "Logging: loadV2GroupsForFamilyRx retrofitError " + e);
					// A failed load clears waitForDialog so the list accepts taps again.
					waitForDialog = false;
				}

				@Override
				public void onNext(ArrayList<GroupDisplay> result)
				{
					if (isAdded())
					{
						Log.d(TAG, "Logging: loadV2GroupsForFamilyRx result " + result);
						if (result != null)
						{
							if (result.size() > 0)
							{
								groupDisplayList = result;
								ArrayList<String> instructorList = new ArrayList<>();
								final ArrayList<GroupDisplay> offeredGroups = new ArrayList<>();
								for (GroupDisplay groupDisplay : groupDisplayList)
								{
									// Example: with adjustGroupId 42 and groups 41 and 42, only 42
									// is offered; groups without a key are left out while an
									// adjust id is set.
									if (adjustGroupId > 0 && groupDisplay.getGroupKey() != null)
									{
										if (groupDisplay.getGroupKey().getId() == adjustGroupId)
										{
											instructorList.add(groupDisplay.getName());
											offeredGroups.add(groupDisplay);
										}
									}
									else
									{
										Log.d(TAG, "Logging: loadV2GroupsForFamilyRx groupDisplay.getName() " + groupDisplay.getName());
										instructorList.add(groupDisplay.getName());
										offeredGroups.add(groupDisplay);
									}
								}
								final ArrayAdapter<String> adapter;
								if (isOnboarding)
									adapter = new ArrayAdapter<>(getActivity(), R.layout.listview_item_simple_black, instructorList);
								else
									adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, instructorList);

								final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
									R.style.MatlDesignDialogTheme);
								final View customTitleView = inflater.inflate(R.layout.dialog_custom_title_choose_instruct, null);
								TextView titleClassName = (TextView) customTitleView.findViewById(R.id.class_name);
								titleClassName.setText(familyNameTitleCase);
								// Set Custom Title
								dialogBuilder.setCustomTitle(customTitleView);
								final View instructorListView = inflater.inflate(R.layout.dialog_onboard_listitem, null);

								final ListView listView = (ListView) instructorListView.findViewById(R.id.instrctListView);
								// The picker is only built when there are rows to attach the
								// choice to.
								if (popularFamilyDisplayList != null && !popularFamilyDisplayList.isEmpty())
								{
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
									{

										@Override
										public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
										{
											waitForDialog = false;
											// Records the pick on the row, shows the card, then
											// registers interest in the matching group.
											if (classListItemPosition >= 0 && position < adapterView.getCount())
											{
												chosenInstructorList.set(classListItemPosition, adapterView.getItemAtPosition(position).toString());
												onboardClassesRecycAdapter.notifyItemChanged(classListItemPosition);
												// Holds the family id until registration replaces it
												// with the folder id.
												currFolderOrFamilyId = popularFamilyDisplayList.get(classListItemPosition).getFamilyKey().getId();
												newClassName = popularFamilyDisplayList.get(classListItemPosition).getFullName();
												newClassName = StringUtils.titleCaseSkipAlphNum(newClassName);

												Log.d(TAG, "Logging: loadV2GroupsForFamilyRx newClassName " + newClassName);
												newInstructorStr = adapterView.getItemAtPosition(position).toString();
												isNewClassOrSkip = false;

												showSingleItem(newClassName, newInstructorStr);
												// In the adjust flow the spinner appears outside
												// onboarding too.
												if (adjustGroupId > 0)
												{
													Log.d(TAG, "Logging: googleProgressBarGif onNext ");

													googleProgressBar.setVisibility(View.VISIBLE);
												}
												// offeredGroups has the same order as the adapter's
												// names, so this is the group the user tapped.
												addChosenInstructorAndClass(offeredGroups.get(position), -1);
											}
											alertDialog.dismiss();
										}
									});

									listView.setAdapter(adapter);

									dialogBuilder.setView(instructorListView);
									// Add "Add a new Instructor" button
									dialogBuilder.setPositiveButton(R.string.add_a_new_instructor, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{
											waitForDialog = false;
											AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
												R.style.AppCompatAlertDialogStyle);

											view2 = inflater.inflate(R.layout.dialog_onboard_new_instructor, null);
											mJoinClassBtn = (Button) view2.findViewById(R.id.join_class);
											edittxtInstruct = (EditText) view2.findViewById(R.id.edittxtInstruct);
											edittxtInstruct.addTextChangedListener(new TextWatcher()
											{
												public void beforeTextChanged(CharSequence s, int start, int count, int after) {
												}

												public void onTextChanged(CharSequence s, int start, int before, int count) {
												}
												public void afterTextChanged(Editable s)
												{
													if(s.length() == 0)
														mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
													else
													{
														mJoinClassBtn.setBackgroundResource(R.color.bluelight);
														mJoinClassBtn.setEnabled(true);
													}
												}
											});

											dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);
											dialogTxtVwName.setText(familyNameTitleCase);
											dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);
											dialogTxtVwNumStr.setText(Integer.toString(popularFamilyDisplayList.get(classListItemPosition).getSize()) + getResources().getString(R.string.space_people));

											mJoinClassBtn.setOnClickListener(new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													if (edittxtInstruct.getText().length() > 0)
													{
														newClassName = popularFamilyDisplayList.get(classListItemPosition).getFullName();
														newClassName = StringUtils.titleCaseSkipAlphNum(newClassName);
														newInstructorStr = edittxtInstruct.getText().toString();
														Utils.hideSoftKeyboard(alertDialog);
														isNewClassOrSkip = false;
														showSingleItem(newClassName, newInstructorStr);
														postInstructorRx(Integer.toString(familyId), newInstructorStr);
														alertDialog.dismiss();
													}
													else
													{
														Toast.makeText(getActivity(), R.string.error_add_instructor, Toast.LENGTH_LONG).show();
													}
												}
											});
											dialogBuilder.setView(view2);
											// Deselects the tapped row's button; waitForDialog was
											// already cleared when the button was pressed.
											dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													currRecycItemBtn.setSelected(false);
												}
											});

											alertDialog = dialogBuilder.create();
											alertDialog.show();

											dialog.dismiss();
										}
									});
									alertDialog = dialogBuilder.create();
			                        // Back or an outside tap cancels the picker and releases the
			                        // tap lock; a pick goes through the item listener instead.
			                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			                        {
			                            @Override
			                            public void onCancel(DialogInterface dialog)
			                            {
			                                waitForDialog = false;
			                            }
			                        });
									alertDialog.show();
									// Buttons exist only after show(), so the text size is set
									// afterwards.
									alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(getResources().getInteger(R.integer.dialog_posbtn_txtsize_adjust));
								}
							}
						}
						else
						{
							waitForDialog = false;
							Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
	}

	/**
	 * Registers interest in the group's class. On success the folder is stored on the row and in
	 * the fields, tracking and notification tags are sent, and finishExit reports to the host.
	 */
	private void addChosenInstructorAndClass(GroupDisplay selectedClass, int groupId)
	{
        Map<String, Object> bodyMap = new HashMap<>();
        // The class's full name and the group id form the request body.
        bodyMap.put("name", selectedClass.getFamily().getFullName());        // familyName
        bodyMap.put("group", selectedClass.getGroupKey().getId());

        ApiV2RestClient.getApiV2Client(true,
            FolderKey.class, new FolderKeyDeserializer(), GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
            .addClassInterestPostV2Rx(bodyMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<FolderDisplay>()
        {
            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable e)
            {
                Log.e(TAG, "Logging: addChosenInstructorAndClass sdf " + e);
                if (getActivity() != null)
				{
					googleProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.error_to_add_selection_poss_dupe, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "Logging: reset Adjust 2 " + e.toString());
					adjustGroupId = -1;
				}
				// The 400 case is matched on the exception's text, not on a status code. Only then
				// is the optimistic card from showSingleItem rolled back: the card is hidden, the
				// list is shown again and the row's instructor is cleared. Other errors keep the
				// card on screen and hide the spinner.
				currFolderOrFamilyId = -1;
				// A text match is used because the error is only known here as its string form.
				if (e.toString().contains("400 Bad Request"))
				{
					removeSingleItem();
						Log.d(TAG, "Logging: classListItemPosition " + classListItemPosition);
						if (classListItemPosition >= 0 && classListItemPosition < chosenInstructorList.size())
						{
							chosenInstructorList.set(classListItemPosition, "");
							onboardClassesRecycAdapter.notifyItemChanged(classListItemPosition);
							classListItemPosition = -1;
						}
				}
            }

            @Override
            public void onNext(FolderDisplay result)
            {
                if (isAdded())
                {
                    if (result != null)
                    {
                        currFolderDisplay = result;
                        // From here on the id passed to the host and used for deletion is the
                        // folder id.
                        currFolderOrFamilyId = result.getFolderKey().getId();
                        Log.d(TAG, "Logging: currFolderDisplay currFolderOrFamilyId " + currFolderOrFamilyId);
                        // Bounds-checked because the per-row lists may have been replaced since
                        // the tap.
                        if (suggListCurrPosition > -1 && suggListCurrPosition < chosenClassIdList.size())
                            chosenClassIdList.set(suggListCurrPosition, result.getFolderKey().getId());

						// LinkedHashMap keeps the tracking properties in insertion order.
						Map<String, Object> params = new LinkedHashMap<>();
						if (selectedClass.getFamily().getSubject() != null && selectedClass.getFamily().getSubject().getName() != null)
						{
							String deptStr = StringClientUtils.camelCase(selectedClass.getFamily().getSubject().getName());
							params.put(AmplitudeProp.department.name(), deptStr);
						}
						if (selectedClass.getFamily().getTitle() != null)
							params.put(AmplitudeProp.course_number.name(), selectedClass.getFamily().getTitle());

						Utils.sendAmplitudeTracking(LoginOnboardClassesFrag.this.getContext(), AmplitudeEvent.Join_Class, params);

						// Marks the class as joined. The name tag is numbered after the registered
						// classes, e.g. 2 registered names give "class_name_3".
						OneSignal.sendTag("class_" + currFolderOrFamilyId, "1");
						if (regdClassNames != null && regdClassNames.size() > 0)
							OneSignal.sendTag("class_name_" + (regdClassNames.size() + 1), result.getName());
						else
							OneSignal.sendTag("class_name_1", result.getName());
						postOnboardingEvent(OnboardingEvent.ADD_CLASS);
                        finishExit(newClassName, newInstructorStr);
                    }
                    else
                    {
                        // With no folder returned the card stays; only the spinner is hidden and a
                        // toast shown.
                        Log.e(TAG, "Logging: addChosenInstructorAndClass fail");
						if (getActivity() != null)
						{
							googleProgressBar.setVisibility(View.GONE);
							Toast.makeText(getActivity(), R.string.error_to_add_instructor, Toast.LENGTH_LONG).show();
						}
                    }
                }
            }
        });
    }
    /**
     *  get list of university departments
     */
    private void loadV2DeptList()
    {
        // Fetches the network's departments; a status of 200 with results fills mAllSubjects and
        // schoolTypeArr in the same order. An empty result, other status or failure only logs,
        // leaving any earlier names.
        ApiV2RestClient.getApiV2Client(SubjectDisplay.class, new SubjectDisplayDeserializer())
			.getDeptList(Integer.toString(networkId), new Callback<ArrayList<SubjectDisplay>>()
			{
				@Override
				public void success(ArrayList<SubjectDisplay> result, Response response)
				{
					if (response.getStatus() == 200)
					{

						if (result != null && result.size() > 0)
						{
							mAllSubjects = result;
							schoolTypeArr = new String[mAllSubjects.size()];
							int SubjectListSize = mAllSubjects.size();
							for (int i = 0; i < SubjectListSize; i++)
							{
								schoolTypeArr[i] = mAllSubjects.get(i).getName();
							}
						}
						else
							Log.d(TAG, "Logging: no loadV2DeptList from V2 call");
					}
					else
						Log.d(TAG, "Logging: no loadV2DeptList from V2 call" + response.getStatus());
				}
				@Override
				public void failure(RetrofitError retrofitError)
				{
					Log.e(TAG, String.valueOf(retrofitError.getMessage()), retrofitError);
					Log.d(TAG, "Logging: no loadV2DeptList from V2 call");
				}
			});
	}

	/**
	 * Deletes a class interest on the server; on success it resets the choice fields, tells the
	 * host, and marks the class tag as "0". Errors are only logged.
	 */
	private void removeSingleClass(Integer classId)
    {
		Log.d(TAG, "Logging: removeSingleClass classId " + classId);
		if (classId != null)
		{
			ApiV2RestClient.getApiV2Client(true)
					.deleteClassInterestV2Rx(classId)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<Object>()
					{
						@Override
						public void onCompleted()
						{

						}

						@Override
						public void onError(Throwable e)
						{
							Log.e(TAG, "Logging: removeSingleClass " + e);

						}
						@Override
						public void onNext(Object result)
						{
							Log.d(TAG, "Logging: removeSingleClass onNext   " + result);
							// Reset only while attached, so a late response does not touch a
							// detached fragment.
							if (isAdded())
							{
								isNewClassOrSkip = false;
								currFolderDisplay = null;
								currFolderOrFamilyId = -1;
								newInstructorStr = "";
								newClassName = "";
								// The host receives the cleared names and -1 so its back
								// navigation state matches.
								mCallbacks.updateListsForBackNav(newInstructorStr, newClassName, currFolderOrFamilyId);
								OneSignal.sendTag("class_" + String.valueOf(classId), "0");
								Toast.makeText(getActivity(), getString(R.string.class_removed), Toast.LENGTH_LONG).show();
							}
						}
					});
		}
		else
			Log.e(TAG, "Logging: removeSingleClass classId null");
	}

	/**
	 * Loads the class for a group and offers that single instructor in the same picker layout as
	 * loadV2GroupsForFamilyRx, with an add-new-instructor button.
	 */
	private void loadV2singleClassFromAdjustGroupRx(int thisGroupId)
	{
		Log.d(TAG, "Logging: loadV2singleClassFromAdjustGroupRx thisGroupId " + thisGroupId);
	ApiV2RestClient.getApiV2Client(NetworkKey.class, new NetworkKeyDeserializer(), SubjectDisplay.class, new SubjectDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer(), FamilyKey.class,
			new FamilyKeyDeserializer())
			.getClassFromGroupRx(thisGroupId)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<GroupDisplay>()
			{
				@Override
				public void onCompleted()
				{
				}

				@Override
				public void onError(Throwable e)
				{
					Log.e(TAG, "Logging: loadV2singleClassFromAdjustGroupRx retrofitError " + e);
					if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onNext(GroupDisplay groupDisplay)
				{
					if (isAdded())
					{
						if (groupDisplay != null)
						{
							Log.d(TAG, "Logging: groupDisplay.getName() o " + groupDisplay.getName());
							Log.d(TAG, "Logging: groupDisplay.getFamilyKey() o " + groupDisplay.getFamilyKey());
							ArrayList<String> instructorList = new ArrayList<>();
							instructorList.add(groupDisplay.getName());
							final ArrayAdapter<String> adapter;
							if (isOnboarding)
								adapter = new ArrayAdapter<>(getActivity(), R.layout.listview_item_simple_black, instructorList);
							else
								adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, instructorList);

							AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
								R.style.MatlDesignDialogTheme);
							View customTitleView = inflater.inflate(R.layout.dialog_custom_title_choose_instruct, null);
							TextView titleClassName = (TextView) customTitleView.findViewById(R.id.class_name);
							titleClassName.setText(familyNameTitleCase);
							// Set Custom Title
							dialogBuilder.setCustomTitle(customTitleView);
							View instructorListView = inflater.inflate(R.layout.dialog_onboard_listitem, null);

							ListView listView = (ListView) instructorListView.findViewById(R.id.instrctListView);

							listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{

								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
								{
									waitForDialog = false;
									// Requires a tapped row; the pick is recorded on it, the card
									// shown and interest registered.
									if (classListItemPosition >= 0)
									{
										chosenInstructorList.set(classListItemPosition, adapterView.getItemAtPosition(position).toString());
										onboardClassesRecycAdapter.notifyItemChanged(classListItemPosition);
										currFolderOrFamilyId = popularFamilyDisplayList.get(classListItemPosition).getFamilyKey().getId();
										newClassName = popularFamilyDisplayList.get(classListItemPosition).getFullName();
                                        newClassName = StringUtils.titleCaseSkipAlphNum(newClassName);
                                        Log.d(TAG, "Logging: loadV2GroupsForFamilyRx newClassName " + newClassName);
										newInstructorStr = adapterView.getItemAtPosition(position).toString();
										isNewClassOrSkip = false;

										showSingleItem(newClassName, newInstructorStr);
										addChosenInstructorAndClass(groupDisplayList.get(position), -1);
									}
									alertDialog.dismiss();
								}
							});

							listView.setAdapter(adapter);

							dialogBuilder.setView(instructorListView);
							// Add "Add a new Instructor" button
							dialogBuilder.setPositiveButton(R.string.add_a_new_instructor, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									waitForDialog = false;
									AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
										R.style.AppCompatAlertDialogStyle);

									view2 = inflater.inflate(R.layout.dialog_onboard_new_instructor, null);
									mJoinClassBtn = (Button) view2.findViewById(R.id.join_class);
									edittxtInstruct = (EditText) view2.findViewById(R.id.edittxtInstruct);
									edittxtInstruct.addTextChangedListener(new TextWatcher()
									{
										public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										}

										public void onTextChanged(CharSequence s, int start, int before, int count) {
										}
										public void afterTextChanged(Editable s)
										{
											if(s.length() == 0)
												mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
											else
											{
												mJoinClassBtn.setBackgroundResource(R.color.bluelight);
												mJoinClassBtn.setEnabled(true);
											}
										}
									});

									dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);
									dialogTxtVwName.setText(familyNameTitleCase);
									dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);
									dialogTxtVwNumStr.setText(Integer.toString(popularFamilyDisplayList.get(classListItemPosition).getSize()) + getResources().getString(R.string.space_people));

									mJoinClassBtn.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											if (edittxtInstruct.getText().length() > 0)
											{
                                                newClassName = popularFamilyDisplayList.get(classListItemPosition).getFullName();
                                                newClassName = StringUtils.titleCaseSkipAlphNum(newClassName);
                                                newInstructorStr = edittxtInstruct.getText().toString();
												Utils.hideSoftKeyboard(alertDialog);
												isNewClassOrSkip = false;
                                                showSingleItem(newClassName, newInstructorStr);
												postInstructorRx(Integer.toString(familyId), newInstructorStr);
												alertDialog.dismiss();
											}
											else
											{
												Toast.makeText(getActivity(), R.string.error_add_instructor, Toast.LENGTH_LONG).show();
											}
										}
									});
									dialogBuilder.setView(view2);
									dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											currRecycItemBtn.setSelected(false);
										}
									});
									alertDialog = dialogBuilder.create();
									alertDialog.show();
									dialog.dismiss();
								}
							});
							alertDialog = dialogBuilder.create();
	                        // Cancelling releases the tap lock, as in the family picker.
	                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	                        {
	                            @Override
	                            public void onCancel(DialogInterface dialog)
	                            {
	                                waitForDialog = false;
	                            }
	                        });
							alertDialog.show();
							alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(getResources().getInteger(R.integer.dialog_posbtn_txtsize_adjust));
						}
						else
						{
							Log.e(TAG, "Logging: postInstructorRx fail");
							Toast.makeText(getActivity(), R.string.error_no_classes_found, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
	}
	/**
	 * Loads one class by family id and shows it as the only row without a footer, adding
	 * placeholders only on the first fill.
	 */
	private void loadV2singleClassRx(int thisFamilyId)
	{
		Log.d(TAG, "Logging: loadV2singleClassRx thisFamilyId " + thisFamilyId);
		ApiV2RestClient.getApiV2Client(NetworkKey.class, new NetworkKeyDeserializer(), SubjectDisplay.class, new SubjectDisplayDeserializer(), GroupKey.class, new GroupKeyDeserializer(), FamilyKey.class,
		new FamilyKeyDeserializer()).getSingleClass(thisFamilyId)

		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Observer<FamilyDisplay>()
		{
			@Override
			public void onCompleted()
			{

			}

			@Override
			public void onError(Throwable e)
			{
				Log.e(TAG, "Logging: loadV2singleClassRx retrofitError " + e);
				if (getActivity() != null)
					Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
			}

			@Override public void onNext(FamilyDisplay result)
			{
				if (isAdded())
				{
					if (result != null)
					{
						popularFamilyDisplayList = new ArrayList<>();
						popularFamilyDisplayList.add(result);
						for (int i = 0; i < popularFamilyDisplayList.size(); i++)
						{
							if (initAndLoadLists)
							{
								chosenInstructorList.add("");
								chosenClassIdList.add(-1);
							}
						}
						initAndLoadLists = false;

					onboardClassesRecycAdapter = new OnboardClassesRecycAdapter(popularFamilyDisplayList, chosenInstructorList,
						getResources().getString(R.string.space_people), getResources().getString(R.string.add_new_class), getResources().getString(R.string.instructor_colon), userType);
						mRecyclerView.setAdapter(onboardClassesRecycAdapter);
						onboardClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
					}
					else
					{
						if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Host contract: selectedClassRegd receives the choice, with a null family when a class was
	 * created or skipped; updateListsForBackNav reports a deletion; resetAdjust follows the start
	 * of an adjust load.
	 */
	public interface Callbacks
	{
		void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userType, boolean newClass, String newInstructorStr, String newClassName, int currClassId, FolderDisplay currFolderDisplay);
		void updateListsForBackNav(String newInstructorStr, String newClassName, int currClassId);
		void resetAdjust();

	}

	private static final Callbacks sDummyCallbacks = new Callbacks()
	{
		@Override
		public void selectedClassRegd(FamilyDisplay familyDisplay, UserTypeEnum userType, boolean newClass, String newInstructorStr, String newClassName, int currClassId, FolderDisplay currFolderDisplay)
		{

		}

		@Override
		public void updateListsForBackNav(String newInstructorStr, String newClassName, int currClassId)
		{
		}

		@Override
		public void resetAdjust()
		{
		}
	};
}
