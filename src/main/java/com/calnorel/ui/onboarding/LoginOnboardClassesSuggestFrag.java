/*
 * Shows a list of suggested classes loaded from the V2 API, lets the user join each one under an
 * instructor, and reports the result to the hosting activity through Callbacks. Rows are tracked
 * by position in three parallel structures: suggestedClasses, chosenInstructorList and
 * chosenClassIdList. The flow for a row is: tap, load its groups (instructors), pick one or create
 * a new one with postInstructorRx, then register the class interest with
 * addChosenInstructorAndClass. Tapping the check image undoes a row and deletes its class interest
 * on the server. waitForDialog blocks further row taps while a group request or its dialog is
 * pending. The Next/Done button hands selectedClasses and a folder back to the activity.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.client.utils.StringClientUtils;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FamilyDisplayDeserializer;
import com.calnorel.retrofit.Deserializers.FamilyDisplayNetObjDeserializer;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Calls V2 endpoints
 */
public class LoginOnboardClassesSuggestFrag extends AbstractSbFragment{

	private static final String TAG = LoginOnboardClassesSuggestFrag.class.getSimpleName();
	/**
	 * Count passed to both suggestion requests as the number of classes to return.
	 */
	private static final int NUM_RESULTS_TO_GET = 10;
	/**
	 * Argument keys for the bundle built in newInstance; the folder name and family id use the
	 * literal keys "FOLDER_NAME" and "FAMILY_ID" instead.
	 */
	private static final String ARG_CHOSEN_INSTR_LIST = "ARG_CHOSEN_INSTR_LIST";
	private static final String ARG_CHOSEN_CLASSID_LIST = "ARG_CHOSEN_CLASSID_LIST";
	private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
	private static final String ARG_PRIMARY_FOLDERDISPLAY = "ARG_PRIMARY_FOLDERDISPLAY";

	private LinearLayout mTopLayout;
	private RelativeLayout mStepper_bar;
	private RecyclerView mRecyclerView; // declaring RecyclerView
	private Button mNextBtn, mJoinClassBtn;
	private TextView hiTextVw;
	private ImageView lastStepper;
	private EditText edittxtInstruct;
	private TextView dialogTxtVwName, dialogTxtVwNumStr;

	/**
	 * Family id of the row being joined, set on row tap and later sent to postInstructorRx as the
	 * class id string.
	 */
	private int familyId;
	/**
	 * Row position of the current tap; each dialog handler reads it to know which row to update.
	 */
	private int classListItemPosition;
	/**
	 * Row position copied from classListItemPosition just before a server call; the response
	 * handlers write the instructor name and folder id at this index.
	 */
	private int suggListCurrPosition;
	/**
	 * Family id from the arguments, used only by the family-scoped suggestion request.
	 */
	private int familyIdForSuggestions;

	/**
	 * Compared against LOLLIPOP so setElevation, which exists only from API 21, is called only
	 * there.
	 */
	private final int currentapiVersion = Build.VERSION.SDK_INT;
	private OnboardSuggClassesRecycAdapter onboardSuggClassesRecycAdapter;
	/**
	 * Set from the suggestions response; its indexes match the adapter positions and the two
	 * chosen lists.
	 */
	private List<FamilyDisplay> suggestedClasses;
	/**
	 * Classes the user has picked, added before the join request completes and removed again if it
	 * fails.
	 */
	private List<FamilyDisplay> selectedClasses;
	/**
	 * Folders registered so far; seeded with the primary folder from the arguments and grown by
	 * each successful join.
	 */
	private List<FolderDisplay> regdFolderDisplays;
	/**
	 * Groups of the tapped family, kept so a dialog list index maps straight to its GroupDisplay.
	 */
	private List<GroupDisplay> groupFamilyList;
	/**
	 * Holds whichever dialog was shown last; the instructor dialogs reassign it so
	 * postInstructorRx dismisses the right one.
	 */
	private AlertDialog alertDialog;
	private View view2;
	/**
	 * Kept from onCreateView so the dialog layouts can be inflated later in the async handlers.
	 */
	private LayoutInflater inflater;
	private String defClassStr, familyNameTitleCase;
	private boolean isProForAll;
	/**
	 * True from a row tap until its dialog is cancelled, an item is picked, the add button is
	 * pressed, or the group request fails or returns null.
	 */
	private boolean waitForDialog;
	private boolean mIsOnboarding;
	/**
	 * Button of the tapped row, deselected when an instructor dialog closes or a new instructor is
	 * saved.
	 */
	private Button currRecycItemBtn;
	/**
	 * Instructor name per row, an empty string meaning none chosen.
	 */
	private ArrayList<String> chosenInstructorList;
	/**
	 * Folder id per row, -1 meaning the row has no class interest registered yet.
	 */
	private ArrayList<Integer> chosenClassIdList;
	private FolderDisplay mFolderDisplay;

	/**
	 * Starts as the no-op implementation so calls made before onAttach or after onDetach are safe
	 * to make.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * Packs all inputs into the argument bundle so they are read back in onCreate.
	 */
	public static LoginOnboardClassesSuggestFrag newInstance(String className,
			 int familyIdForSuggestions, ArrayList<String> chosenInstructorList,
			 ArrayList<Integer> chosenClassIdList, FolderDisplay currFolderDisplay,
			boolean isOnboarding) {
		LoginOnboardClassesSuggestFrag fragment = new LoginOnboardClassesSuggestFrag();
		Bundle args = new Bundle();
		args.putString("FOLDER_NAME", className);
		args.putInt("FAMILY_ID", familyIdForSuggestions);
		args.putStringArrayList(ARG_CHOSEN_INSTR_LIST, chosenInstructorList);
		args.putIntegerArrayList(ARG_CHOSEN_CLASSID_LIST, chosenClassIdList);
		args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
		args.putSerializable(ARG_PRIMARY_FOLDERDISPLAY, currFolderDisplay);
		fragment.setArguments(args);
		return fragment;
	}

	public LoginOnboardClassesSuggestFrag() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new ClassCastException("" + activity.getClass().getName()
					+ " must implement " + Callbacks.class.getName());
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across activity re-creation, so the lists and positions built here
		// persist with it.
		setRetainInstance(true);

		// The selection and registered-folder lists are created when not already present.
		if (selectedClasses == null || regdFolderDisplays == null) {
			selectedClasses = new ArrayList<>();
			regdFolderDisplays = new ArrayList<>();
		}

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Defaults to "" when the key is absent; a non-empty name is title-cased for the
			// heading.
			defClassStr = bundle.getString("FOLDER_NAME", "");

			if (!StringUtils.isNullOrEmpty(defClassStr)) {
				defClassStr = StringUtils.titleCaseSkipAlphNum(defClassStr);
			}
			familyIdForSuggestions = bundle.getInt("FAMILY_ID", 0);
			chosenInstructorList = bundle.getStringArrayList(ARG_CHOSEN_INSTR_LIST);
			chosenClassIdList = bundle.getIntegerArrayList(ARG_CHOSEN_CLASSID_LIST);
			mIsOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
			mFolderDisplay = (FolderDisplay) bundle.getSerializable(ARG_PRIMARY_FOLDERDISPLAY);

			// Seeding the primary folder gives nextBtnClicked a folder to pass outside onboarding
			// even if nothing new is joined.
			if (mFolderDisplay != null) {
				regdFolderDisplays.add(mFolderDisplay);
			}
		}
		Log.d(TAG, "Logging: chosenInstructorList" + chosenInstructorList);
		Log.d(TAG, "Logging: chosenClassIdList" + chosenClassIdList);

		Log.d(TAG, "Logging: initAndLoadLists ");
		// Both chosen lists start empty here; the suggestions response then appends one
		// placeholder per row.
		chosenInstructorList = new ArrayList<>();
		chosenClassIdList = new ArrayList<>();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so mRecyclerView exists when the response arrives.
		loadV2SuggestedClassesNoFamilyRx();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		View rootView = inflater.inflate(
				R.layout.frag_onboard_classes_suggest, null);

		mStepper_bar = (RelativeLayout) rootView.findViewById(R.id.stepper_bar);
		// Defaults to false when the preference is unset; when true the fourth stepper image is
		// hidden.
		isProForAll = PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false);

		if (isProForAll) {
			lastStepper = (ImageView) rootView.findViewById(R.id.stepper_school4);
			lastStepper.setVisibility(View.GONE);
		}

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		mRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.recyclelist);

		// Scrolls to the top before attaching the manager to the list.
		mLayoutManager.scrollToPosition(0);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		mTopLayout = (LinearLayout) rootView.findViewById(R.id.classes_lay);
		if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			mTopLayout.setElevation(3.0F);
		}

		hiTextVw = (TextView) rootView.findViewById(R.id.title_textvwsub);
		String hiStr = getResources().getString(R.string.students_also_joined);

		// Wraps the name in bold tags before String.format, so a folder named "Bio 101" is
		// inserted as <b>Bio 101</b> and Html.fromHtml renders it bold.
		if (!StringUtils.isNullOrEmpty(defClassStr)) {
			hiTextVw.setText(Html.fromHtml(String.format(hiStr, "<b>"
					+ defClassStr + "</b>")));
		} else {
			hiTextVw.setText(Html.fromHtml(String.format(hiStr,"<b>" + "Your class's" + "</b>")));
		}

		mNextBtn = (Button) rootView.findViewById(R.id.next_to_classes);
		// Outside onboarding the stepper is hidden and the button reads "done" instead of next.
		if (!mIsOnboarding) {
			mStepper_bar.setVisibility(View.GONE);
			mNextBtn.setText(getString(R.string.done));
		}

		FontUtils.setTypeface(mTopLayout, R.string.font_light);

		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextBtnClicked();
			}
		});

		return rootView;
	}

	/**
	 * Hands selectedClasses to the host; onboarding always passes mFolderDisplay with isNext true,
	 * otherwise the folder and flag depend on how many folders are registered.
	 */
	private void nextBtnClicked() {
		if (mIsOnboarding) {
			// if onboarding: use the class they created (which will be done
			// by presenter)
			// go to next step
			mCallbacks.addSuggestedClasses(selectedClasses,
					mFolderDisplay, true);
		} else {
			// With only the seeded primary folder the size is 1, so that folder goes back with
			// isNext false; after one successful join the size is 2, and the newest folder goes
			// back with isNext true.
			if (regdFolderDisplays != null) {
				// if the user created a class (after onboarding)
				if (regdFolderDisplays.size() == 1) {
					mCallbacks.addSuggestedClasses(selectedClasses,
							regdFolderDisplays.get(0), false);

				} else if (regdFolderDisplays.size() > 1) {
					// use the last added class
					mCallbacks.addSuggestedClasses(selectedClasses,
							regdFolderDisplays.get(
									(regdFolderDisplays.size() - 1)), true);

				} else {
					// No registered folders: null folder, isNext true.
					mCallbacks.addSuggestedClasses(selectedClasses,
							null, true);
				}
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Swapping in the no-op callbacks means late network or Handler callbacks reach nothing
		// once the activity is gone.
		mCallbacks = sDummyCallbacks;
	}

	/**
	 * Load's suggested classes
	 */
	private void loadV2SuggestedClassesRx() {
        // Same as the startup request but scoped by familyIdForSuggestions; its response handling
        // matches loadV2SuggestedClassesNoFamilyRx except that its error path only logs.
        ApiV2RestClient.getApiV2Client(
                        FamilyDisplay.class, new FamilyDisplayNetObjDeserializer())
                .getClassesSuggestedRx(familyIdForSuggestions, NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<ArrayList<FamilyDisplay>>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable retrofitError) {
						Log.e(TAG, "Logging: loadV2SuggestedClassesRx retrofitError " + retrofitError);
						//Retrofit error
					}

					@Override
					public void onNext(ArrayList<FamilyDisplay> thisList) {
			       		 // Drops the result if the fragment is no longer attached, since
			       		 // getResources and getActivity need a host.
			       		 if (isAdded()) {
				            if (thisList != null) {
				                if (thisList.size() > 0) {
									if (mIsOnboarding) {
										// Reports the suggestion count, for example four results
										// post "VIEW_SUGGESTED_CLASS:4".
										UserActivity.postOnboardingEvent(PreferenceUtils
												.getToken(), OnboardingEvent.VIEW_SUGGESTED_CLASS.name() + ":" + thisList.size());
									}

									suggestedClasses = thisList;
									// Appends one "" and one -1 per suggestion so both lists line
									// up index for index with the rows.
									for (int i = 0; i < suggestedClasses.size(); i++) {
				                        chosenInstructorList.add("");
				                        chosenClassIdList.add(-1);
				                    }
				                    // Built with chosenInstructorList; later set calls on that
				                    // list are followed by notifyItemChanged for the same row.
				                    onboardSuggClassesRecycAdapter = new OnboardSuggClassesRecycAdapter(
				                    		suggestedClasses,
				                            chosenInstructorList,
				                            getResources().getString(R.string.space_people),
				                            getResources().getString(R.string.instructor_colon),
				                            mIsOnboarding);
				                    mRecyclerView
				                    .setAdapter(onboardSuggClassesRecycAdapter);

				                    onboardSuggClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
				                } else {
				                    Toast.makeText(getActivity(), R.string.error_no_sugg_classes_found, Toast.LENGTH_SHORT).show();

				                    // Waits 2000 ms so the toast is visible, then returns to the
				                    // host with isNext false.
				                    final Handler handler = new Handler();
				                    Runnable runnable = new Runnable() {
				                        public void run() {
				                            mCallbacks.addSuggestedClasses(selectedClasses,
				                                    mFolderDisplay, false);
				                        }
				                    };
				                    handler.postDelayed(runnable, 2000);
				                }
				            } else {
				                // A null list shows a retry toast and the screen stays as is.
				                Toast.makeText(getActivity(),
				                        R.string.error_server_try_again,
				                        Toast.LENGTH_LONG).show();

				                /*report error*/
				                Log.d(TAG, "no user billing options from V2 call");
				            }
			       		 }
					}
				});
	}

    /**
     * Load's suggested classes V2
     */
    private void loadV2SuggestedClassesNoFamilyRx() {
        // The request made at startup; it asks only for NUM_RESULTS_TO_GET classes without a
        // family id.
        ApiV2RestClient.getApiV2Client(
                        FamilyDisplay.class, new FamilyDisplayNetObjDeserializer())
                .getClassesSuggestedRx(NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FamilyDisplay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2SuggestedClassesNoFamilyRx retrofitError " + retrofitError);
                        //Retrofit error
						if (getActivity() != null) {
							// getActivity may be null if the error arrives after detach, so the
							// toast is guarded.
							Toast.makeText(getActivity(),
                                    R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<FamilyDisplay> thisList) {
                        // Same handling as the family-scoped variant: placeholders per row,
                        // adapter setup, or a delayed return when nothing is found.
                        if (isAdded()) {
                            if (thisList != null) {
                                if (thisList.size() > 0) {
									if (mIsOnboarding) {
										UserActivity.postOnboardingEvent(PreferenceUtils
												.getToken(), OnboardingEvent.VIEW_SUGGESTED_CLASS.name() + ":" + thisList.size());
									}

									suggestedClasses = thisList;
									// Appends to the lists cleared in onCreate, one entry per row.
									for (int i = 0; i < suggestedClasses.size(); i++) {
										chosenInstructorList.add("");
										chosenClassIdList.add(-1);
									}
									onboardSuggClassesRecycAdapter = new OnboardSuggClassesRecycAdapter(
											suggestedClasses,
											chosenInstructorList,
											getResources().getString(R.string.space_people),
											getResources().getString(R.string.instructor_colon),
											mIsOnboarding);
									mRecyclerView
											.setAdapter(onboardSuggClassesRecycAdapter);

									onboardSuggClassesRecycAdapter.setOnItemClickListener(onItemClickListener);
								} else {
									Toast.makeText(getActivity(), R.string.error_no_sugg_classes_found, Toast.LENGTH_SHORT).show();

									final Handler handler = new Handler();
									// Runs 2000 ms later through mCallbacks, which is the no-op
									// set if the fragment has detached by then.
									Runnable runnable = new Runnable() {
										public void run() {
											mCallbacks.addSuggestedClasses(selectedClasses,
													mFolderDisplay, false);
										}
									};
									handler.postDelayed(runnable, 2000);
								}
							} else {
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											R.string.error_server_try_again,
											Toast.LENGTH_LONG).show();
								}

                                /*report error*/
                                Log.d(TAG, "no user billing options from V2 call");
                            }
                        }
					}
				});
	}

	/**
	 * Shared by both suggestion loaders; the adapter reports row taps and check image taps here.
	 */
	OnboardSuggClassesRecycAdapter.OnItemClickListener onItemClickListener = new OnboardSuggClassesRecycAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			// Taps are ignored while a previous tap's group request or dialog is pending.
			if (!waitForDialog) {

				// Saved so the instructor dialog's dismiss handler can deselect this row's button.
				currRecycItemBtn = (Button) view.findViewById(R.id.placeBtn);
				ImageView checkImg = (ImageView) view.findViewById(R.id.img_checkbox);
				// A hidden check image means the row is not joined yet; joined rows are undone
				// through onCheckImgClick instead.
				if (checkImg.getVisibility() == View.GONE) {
					waitForDialog = true;
					classListItemPosition = position;

					// Placeholder title used when the row's entry is null.
					familyNameTitleCase = "No Name Available";
					if (suggestedClasses.get(classListItemPosition) != null) {
						familyNameTitleCase = StringUtils.titleCaseSkipAlphNum(suggestedClasses.get(classListItemPosition).getFullName());
					}

					// Stored in the familyId field because the new-instructor dialog posts with it
					// later.
					familyId = suggestedClasses.get(classListItemPosition).getFamilyKey().getId();
					loadV2GroupsForFamilyRx(familyId);
				}
			} //else ignore until the user responds to dialog
		}

		@Override
		public void onCheckImgClick(ImageView imgCheckbox, Button btnView, int position) {
			Log.d(TAG, "Logging: onCheckImgClick position " + position);

			imgCheckbox.setVisibility(View.GONE);
			btnView.setSelected(false);
			btnView.setVisibility(View.VISIBLE);
			chosenInstructorList.set(position, "");
			Log.d(TAG, "Logging: chosenClassIdList.get(position) " + chosenClassIdList.get(position));

			// Only ids above 0 came from a join response; -1 means nothing was registered, so no
			// delete is sent.
			if (chosenClassIdList.get(position) > 0) {
				removeSingleClass(chosenClassIdList.get(position));
			}
			chosenClassIdList.set(position, -1);
			// Redraws the row after its instructor is cleared.
			onboardSuggClassesRecycAdapter.notifyItemChanged(position);

			if (suggestedClasses.get(position) != null) {
				// List.remove(Object) removes the first element equal to this suggestion, if
				// present.
				selectedClasses.remove(suggestedClasses.get(position));
			}
			Log.d(TAG, "Logging: selectedClasses  " + selectedClasses);
		}
	};

	/**
	 * Fetches the tapped family's groups and shows either a pick-list dialog or, when there are
	 * none, the new-instructor dialog.
	 */
	private void loadV2GroupsForFamilyRx(int thisFamilyId) {
        ApiV2RestClient.getApiV2Client(
                        FamilyDisplay.class, new FamilyDisplayDeserializer(),
                        GroupKey.class, new GroupKeyDeserializer())
                .getGroupsForFamilyRx(thisFamilyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<GroupDisplay>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        Log.e(TAG, "Logging: loadV2GroupsForFamilyRx retrofitError " + retrofitError);
                        //Retrofit error
                        waitForDialog = false;

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.error_server_try_again,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onNext(ArrayList<GroupDisplay> thisList) {
                        if (isAdded()) {
							if (thisList != null) {
								if (thisList.size() > 0) {
									// Names are added in the same order as groupFamilyList, so
									// dialog index i maps to groupFamilyList.get(i).
									groupFamilyList = thisList;

									ArrayList<String> instructorList = new ArrayList<>();
									for (GroupDisplay groupDisplay : groupFamilyList) {
										instructorList.add(groupDisplay.getName());
									}

									ArrayAdapter<String> adapter;
									// Onboarding uses a custom black-text row layout; otherwise
									// the platform simple list item.
									if (mIsOnboarding) {
										adapter = new ArrayAdapter<>
												(getActivity(), R.layout.listview_item_simple_black, instructorList);
									} else {
										adapter = new ArrayAdapter<>
												(getActivity(), android.R.layout.simple_list_item_1, instructorList);
									}

									final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
											R.style.AppCompatAlertDialogStyle);

									// Custom title shows the title-cased class name captured on
									// tap.
									View view1 = inflater.inflate(R.layout.dialog_custom_title_choose_instruct, null);
									TextView classNameTxtVw = (TextView) view1.findViewById(R.id.class_name);
									classNameTxtVw.setText(familyNameTitleCase);

									dialogBuilder.setCustomTitle(view1);

									View view = inflater.inflate(R.layout.dialog_onboard_listitem, null);

									ListView listView = (ListView) view.findViewById(R.id.instrctListView);
									listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
											waitForDialog = false;
											if (classListItemPosition >= 0) {
												chosenInstructorList.set(classListItemPosition, adapterView.getItemAtPosition(i).toString());
												Log.d(TAG, "Logging: chosenClassIdList " + chosenClassIdList);
												onboardSuggClassesRecycAdapter.notifyItemChanged(classListItemPosition);

												// Added before the server call;
												// addChosenInstructorAndClass removes it again if
												// registration fails.
												selectedClasses.add(suggestedClasses.get(classListItemPosition));
												// Records the row whose instructor and id the join
												// response will update.
												suggListCurrPosition = classListItemPosition;
												Log.d(TAG, "Logging: suggListCurrPosition " + suggListCurrPosition);
												addChosenInstructorAndClass(groupFamilyList.get(i), -1);
											}
											// alertDialog is still the list dialog here, since
											// only the add-new path replaces it.
											alertDialog.dismiss();
										}
									});
									listView.setAdapter(adapter);

									dialogBuilder.setView(view);

									// The positive button swaps the list dialog for a dialog that
									// creates a new instructor.
									dialogBuilder.setPositiveButton(R.string.add_a_new_instructor, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
									/*Add an instructor view
									 */
											waitForDialog = false;
											AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
													R.style.AppCompatAlertDialogStyle); // Builder of the dialog

											view2 = inflater.inflate(R.layout.dialog_onboard_new_instructor, null); // get the custom dialog

											mJoinClassBtn = (Button) view2.findViewById(R.id.join_class);
											edittxtInstruct = (EditText) view2.findViewById(R.id.edittxtInstruct);

											edittxtInstruct.addTextChangedListener(new TextWatcher() {
												@Override
												public void beforeTextChanged(CharSequence s, int start, int count, int after) {

												}

												@Override
												public void onTextChanged(CharSequence s, int start, int before, int count) {

												}

												@Override
												public void afterTextChanged(Editable s) {
													// Empty text gives the faded color; any text gives
													// the full color and enables the button.
													if (s.length() == 0) {
														mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
													} else {
														mJoinClassBtn.setBackgroundResource(R.color.bluelight);
														mJoinClassBtn.setEnabled(true);
													}
												}
											});

											dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName); // set the title
											dialogTxtVwName.setText(familyNameTitleCase);

											dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);
											// Shows the class size, for example a size of 30
											// becomes "30" followed by the space_people string.
											dialogTxtVwNumStr.setText(
													Integer.toString(suggestedClasses.get(classListItemPosition).getSize())
													+ getResources().getString(R.string.space_people));

											mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Empty input shows a toast and leaves the dialog
													// open; otherwise the instructor is created for
													// familyId.
													if (edittxtInstruct.getText().length() > 0) {
														Log.d(TAG, "Logging: edittxtInstruct " + edittxtInstruct.getText());
														suggListCurrPosition = classListItemPosition;
														Log.d(TAG, "Logging: suggListCurrPosition " + suggListCurrPosition);
														postInstructorRx(Integer.toString(familyId), edittxtInstruct.getText().toString());
													} else {
														Toast.makeText(getActivity(),
																R.string.error_add_instructor,
																Toast.LENGTH_LONG).show();
													}
												}
											});

											dialogBuilder.setView(view2);
											// Deselects the tapped row's button however the dialog
											// closes.
											dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													Log.d(TAG, "Logging: add_an_instructor setOnDismissListener alertDialog " + dialog);
													currRecycItemBtn.setSelected(false);
												}
											});

											// Replaces alertDialog with this dialog so
											// postInstructorRx dismisses it on success.
											alertDialog = dialogBuilder.create();
											alertDialog.show();

											// Closes the list dialog after the new one is shown.
											dialog.dismiss();
										}
									});

									alertDialog = dialogBuilder.create();
									// Back or outside-tap cancellation also releases the tap gate.
									alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											waitForDialog = false;
										}
									});
									alertDialog.show();

									// getButton is called after show(), since the dialog's buttons
									// are created when it is shown.
									Button positive_button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
									positive_button.setTextSize(getResources().getInteger(R.integer.dialog_posbtn_txtsize_adjust));
								} else {
									// With no groups for the class, the user goes straight to
									// creating an instructor.
									AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
											R.style.AppCompatAlertDialogStyle);        // Builder of the dialog

									view2 = inflater.inflate(R.layout.dialog_onboard_new_instructor, null); // get the custom dialog


									mJoinClassBtn = (Button) view2.findViewById(R.id.join_class);
									edittxtInstruct = (EditText) view2.findViewById(R.id.edittxtInstruct);

									edittxtInstruct.addTextChangedListener(new TextWatcher() {
										@Override
										public void beforeTextChanged(CharSequence s, int start, int count, int after) {

										}

										@Override
										public void onTextChanged(CharSequence s, int start, int before, int count) {

										}

										// Any edit, including clearing the text, sets the full
										// color and enables the button; the click handler still
										// rejects empty text.
										@Override
										public void afterTextChanged(Editable s) {
											Log.d(TAG, "Logging: onEditorAction " + s);
											mJoinClassBtn.setBackgroundResource(R.color.bluelight);
											mJoinClassBtn.setEnabled(true);
										}
									});

									dialogTxtVwName = (TextView) view2.findViewById(R.id.placeName);
									dialogTxtVwName.setText(familyNameTitleCase);

									dialogTxtVwNumStr = (TextView) view2.findViewById(R.id.placeName2);
									dialogTxtVwNumStr.setText(
											Integer.toString(suggestedClasses.get(classListItemPosition).getSize()) +
													getResources().getString(R.string.space_people));

									mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// The gate is released on every press, even when the
											// empty-text toast is shown.
											waitForDialog = false;

											if (edittxtInstruct.getText().length() > 0) {
												Log.d(TAG, "Logging: edittxtInstruct " + edittxtInstruct.getText());
												suggListCurrPosition = classListItemPosition;
												postInstructorRx(Integer.toString(familyId), edittxtInstruct.getText().toString());
											} else {
												Toast.makeText(getActivity(),
														R.string.error_add_instructor,
														Toast.LENGTH_LONG).show();
											}
										}
									});

									dialogBuilder.setView(view2);
									dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											Log.d(TAG, "Logging: add_an_instructor setOnDismissListener alertDialog " + dialog);
											currRecycItemBtn.setSelected(false);
										}
									});

									alertDialog = dialogBuilder.create();
									alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											waitForDialog = false;
										}
									});
									alertDialog.show();
								}
							} else {
								// A null group list releases the gate and shows a retry toast.
								waitForDialog = false;
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											R.string.error_server_try_again,
											Toast.LENGTH_LONG).show();
								}
							}
						}
                    }
                });
	}

	/**
	 * Registers interest in the group's class; params carry the family's full name and the group
	 * id, and success records the new folder for the row.
	 */
	private void addChosenInstructorAndClass(final GroupDisplay selectedClass, int groupId) {
		final int familyId = selectedClass.getFamily().getFamilyKey().getId();
		// Captured now so the failure handlers remove the class for the row that started the
		// request.
		final int rowPosition = suggListCurrPosition;
		Map<String, Object> params = new HashMap<>();
		params.put("name", selectedClass.getFamily().getFullName());
		params.put("group", selectedClass.getGroupKey().getId());

		ApiV2RestClient.getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(),
						GroupKey.class, new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
				.addClassInterestPostV2Rx(params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<FolderDisplay>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable retrofitError) {
						Log.e(TAG, "Logging: postClassRx " + retrofitError);
						// Rolls back the selection added before the request.
						selectedClasses.remove(suggestedClasses.get(rowPosition));

						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									R.string.error_to_add_selection_poss_dupe,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onNext(FolderDisplay newMemToFldr) {
						if (isAdded()) {
							if (newMemToFldr != null) {
								// The new folder becomes the latest registered one and the folder
								// passed by nextBtnClicked during onboarding.
								regdFolderDisplays.add(newMemToFldr);
								mFolderDisplay = newMemToFldr;

								//mark it as done only after add response
								chosenClassIdList.set(suggListCurrPosition, newMemToFldr.getFolderKey().getId());

								// Lets the host keep both lists so the rows can be restored on
								// back navigation.
								mCallbacks.updateSuggListsForBackNav(chosenInstructorList, chosenClassIdList);

								// LinkedHashMap keeps insertion order; department and course
								// number are added only when present.
								Map<String, Object> analyticsMap = new LinkedHashMap<>();
								if (selectedClass.getFamily().getSubject() != null
										&& selectedClass.getFamily().getSubject().getName() != null) {
									String department = StringClientUtils.camelCase(selectedClass.getFamily().getSubject().getName());
									analyticsMap.put(AmplitudeProp.department.name(), department);
								}

								if (selectedClass.getFamily().getTitle() != null) {
									analyticsMap.put(AmplitudeProp.course_number.name(), selectedClass.getFamily().getTitle());
								}
								Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Join_Class, analyticsMap);

								if (mIsOnboarding) {
									// Posts the joined family id, for example
									// "ADD_SUGGESTED_CLASS:57" for family 57.
									UserActivity.postOnboardingEvent(PreferenceUtils
											.getToken(), OnboardingEvent.ADD_SUGGESTED_CLASS.name() + ":" + familyId);
								}

							} else {
								Log.e(TAG, "Logging: addChosenInstructorAndClass fail");
								selectedClasses.remove(suggestedClasses.get(rowPosition));
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											R.string.error_to_add_instructor,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
	}

	/**
	 * Creates a new group named currInstructorStr under the class id, then joins it through
	 * addChosenInstructorAndClass.
	 */
	private void postInstructorRx(String classIdStr, final String currInstructorStr) {
		Map<String, String> params = new HashMap<>();
		params.put("groupName", currInstructorStr);

		ApiV2RestClient.getApiV2Client(
						FamilyDisplay.class, new FamilyDisplayDeserializer(),
						GroupKey.class, new GroupKeyDeserializer())
				.addGroupPostRx(classIdStr, params)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<GroupDisplay>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable retrofitError) {
						Log.e(TAG, "Logging: postInstructorRx " + retrofitError);

						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									R.string.error_to_add_selection_poss_dupe,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onNext(GroupDisplay updatedGrpToFldr) {
						if (isAdded()) {
							if (updatedGrpToFldr != null) {
								// On success the row is marked with the typed name, selected,
								// redrawn and then registered.
								currRecycItemBtn.setSelected(false);
								chosenInstructorList.set(suggListCurrPosition,
										currInstructorStr);

								mCallbacks.updateSuggListsForBackNav(chosenInstructorList, chosenClassIdList);

								onboardSuggClassesRecycAdapter.notifyItemChanged(suggListCurrPosition);
								// Added before the join request, which removes it again if that
								// request fails.
								selectedClasses.add(suggestedClasses.get(suggListCurrPosition));
								addChosenInstructorAndClass(updatedGrpToFldr, -1);

								// Closes the new-instructor dialog, which alertDialog points to
								// since it was shown.
								alertDialog.dismiss();
							} else {
								// A null result keeps the dialog open so the user can retry.
								Log.e(TAG, "Logging: postInstructorRx fail");
								if (getActivity() != null) {
									Toast.makeText(getActivity(),
											R.string.error_to_add_instructor,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});
	}

	/**
	 * Removes this one class interest and drops its folder from the registered ones.
	 * @param classId
	 */
	private void removeSingleClass(final int classId) {
		// Callers pass only ids above 0, so the negative branch only logs.
		if (classId >= 0) {
			ApiV2RestClient
					.getApiV2Client(true)
					.deleteClassInterestV2Rx(classId)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<Object>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							Log.e(TAG, "Logging: removeSingleClass " + e);
						}

						@Override
						public void onNext(Object o) {
							if (isAdded()) {
								if (regdFolderDisplays != null && regdFolderDisplays.size() > 0) {
									Log.d(TAG, "Logging: regdFolderDisplays.size() " + regdFolderDisplays.size());

									FolderDisplay tempFldrDisply = null;
									// Keeps the last folder whose entity key id equals classId;
									// removal happens after the loop because removing inside a
									// for-each would throw ConcurrentModificationException.
									for (FolderDisplay folderDisplay : regdFolderDisplays) {
										if (folderDisplay.getEntityKey().getId().intValue() == classId) {
											tempFldrDisply = folderDisplay;
										}
									}
									if (tempFldrDisply != null) {
										regdFolderDisplays.remove(tempFldrDisply);
									}

									Log.d(TAG, "Logging:  .size()" + regdFolderDisplays.size());
								}
							}
						}
					});
		} else {
			Log.e(TAG, "Logging: removeSingleClass interestId null");
		}
	}

	/**
	 * Contract the host activity must implement, checked in onAttach: one call for leaving the
	 * screen with the selections, one for saving row state for back navigation.
	 */
	public interface Callbacks {
		void addSuggestedClasses(List<FamilyDisplay> selectedClasses, FolderDisplay folderDisplay, boolean isNext);
		void updateSuggListsForBackNav(ArrayList<String> chosenInstructorList,
									   ArrayList<Integer> chosenClassIdList);
	}

	private static final Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void addSuggestedClasses(List<FamilyDisplay> selectedClasses, FolderDisplay folderDisplay, boolean isNext) { }

		@Override
		public void updateSuggListsForBackNav(ArrayList<String> chosenInstructorList,
											   ArrayList<Integer> chosenClassIdList) { }
	};
}
