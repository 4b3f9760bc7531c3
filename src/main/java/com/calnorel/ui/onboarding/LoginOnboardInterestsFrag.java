/*
 * Runs the interest-picking screen in an onboarding mode or a plain mode. The user checks popular
 * interests, searches for others or creates a new one, and each choice is registered with the
 * server at once. Popular interests load once the activity exists and are sorted by document
 * count. Typing more than two characters swaps in a search list whose footer row opens a dialog
 * for a new interest. Checked items join selectedInterests, a queue registered one request at a
 * time, and the responses fill regdFolderDisplays and regdInterestsMap, which unchecking uses to
 * delete. The Next button hands the outcome to the host activity through Callbacks; in onboarding
 * mode it first waits for pending registrations to finish.
 */
package com.calnorel.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.search.InterestSearchResult;
import com.sb.data.client.user.UserKey;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.FolderKeyDeserializer;
import com.calnorel.retrofit.Deserializers.GroupKeyDeserializer;
import com.calnorel.retrofit.Deserializers.UserKeyDeserializer;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
 * Registers itself as the TextWatcher of the search field in onResume, and the host activity must
 * implement Callbacks or onAttach throws.
 */
public class LoginOnboardInterestsFrag extends AbstractSbFragment implements TextWatcher {
    private static final String TAG = LoginOnboardInterestsFrag.class.getSimpleName();
    private static final String ARG_IS_ONBOARDING = "ARG_IS_ONBOARDING";
    private static final String KEY_QUERY = "KEY_QUERY";

    /**
     * Row index of the last tapped popular item; the popular click listener reads popularInterests
     * through it.
     */
    private int classListItemPosition;

    private RecyclerView mRecyclerList;
    private RecyclerView mRecycSearchList;
    private TextView mPopularTv;
    private Button mNextBtn;

    /**
     * Search result currently shown in the single chosen card, or null once that card is
     * dismissed; both card click listeners drop it from the queue and delete its registration.
     */
    private InterestSearchResult mSearchInterestSearchResult;

    /**
     * Latest accepted search results, replaced wholesale by each matching response and indexed by
     * adapter position in the search click listener.
     */
    private List<InterestSearchResult> searchInterests;
    private List<String> searchChosenClassIdList;
    private OnboardInterestsRecycAdapter2 searchRecycAdapter;

    /**
     * Parallel to popularInterests: slot i holds the folder name of row i when checked and the
     * empty string when not, and the adapter is given this same list.
     */
    private List<String> chosenClassIdList;
    private List<InterestSearchResult> popularInterests;

    /**
     * Pending registrations in tap order. The head is the one being sent, and each error or
     * non-null success for a queued request removes index 0 and sends the next.
     */
    private List<InterestSearchResult> selectedInterests;

    private OnboardInterestsRecycAdapter onboardRecycAdapter;

    private TextView hiTextVw;
    private EditText editTxtSearch;
    private CheckBox singleItemCheckbox;
    private TextView searchItemTitle;
    private TextView searchItemStudntCnt;
    private CardView singleChosenSearchItem;
    private RelativeLayout mStepper_bar;
    private ImageView iconSchool;

    private LayoutInflater inflater;

    /**
     * Starts as the no-op sDummyCallbacks and goes back to it on detach, so late network responses
     * never reach a detached activity or need a null check.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private AlertDialog mAlertDialog;
    /**
     * Set once any registration succeeds; it lets Next proceed with an empty queue and lets a
     * failed last queued request still notify the host.
     */
    private boolean isClassInterestAdded;
    /**
     * FolderDisplay of each successful registration in order; plain-mode Next hands the host the
     * last one, and the delete handlers take entries out.
     */
    private List<FolderDisplay> regdFolderDisplays;

    /**
     * Set by Next in onboarding mode while registrations are pending; the registration handlers
     * then call the host once the queue is empty. Nothing clears it.
     */
    private boolean hasNextBtnPressed;
    /**
     * True from the moment the queue head is sent until its response, so another tap only appends
     * to selectedInterests instead of sending in parallel. New-interest requests neither check nor
     * set it.
     */
    private boolean isRegisteringQueue;

    private int parentId;
    /**
     * Interest name to the folder id returned on registration; deselection looks the id up here,
     * and isChosenInterest treats any key as checked.
     */
    private Map<String, Integer> regdInterestsMap;
    private FolderDisplay newInterestFldrDsply;
    /**
     * Id of the interest created through the dialog; the FolderDisplay overload of
     * removeSingleInterest sets it to -1 after deleting that interest, and the other overload
     * checks for -1 before hiding Next.
     */
    private int newInterestFldrId;
    private String newInterestName = "";
    /**
     * Each field first holds a 300 ms animator that keeps alpha at 0, then is replaced in its end
     * listener by the 500 ms fade to 1.
     */
    private ObjectAnimator anim1;
    private ObjectAnimator anim2;
    private ObjectAnimator anim3;
    private ObjectAnimator anim4;
    private boolean mIsOnboarding;

    /**
     * The flag goes into the arguments bundle, which the framework keeps when it re-creates the
     * fragment; onCreate reads it back with false as the default.
     */
    public static LoginOnboardInterestsFrag newInstance(boolean isOnboarding) {
        LoginOnboardInterestsFrag frag = new LoginOnboardInterestsFrag();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ONBOARDING, isOnboarding);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Fails fast with a ClassCastException naming the activity when it does not implement
     * Callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its lists, maps and flags, across activity re-creation. The
        // views are still rebuilt, and onActivityCreated reloads the popular list, which
        // isChosenInterest then re-marks from the kept state.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsOnboarding = bundle.getBoolean(ARG_IS_ONBOARDING, false);
        }
        // The working lists are created only when they do not already exist.
        if (selectedInterests == null) {
            selectedInterests = new ArrayList<InterestSearchResult>();
            regdFolderDisplays = new ArrayList<FolderDisplay>();
            regdInterestsMap = new HashMap<>();
        }
    }

    /**
     * Builds the view with its fading parts at alpha 0 and with the chosen-item card and search
     * list hidden, then wires the card and Next clicks. The popular list gets its adapter later,
     * in loadV2PopularListRx.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "Logging: onCreateView");
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.frag_onboard_interests, null);

        editTxtSearch = (EditText) view.findViewById(R.id.hint_edittextvw3);
        // Alpha 0 here pairs with the animators in onViewCreated, which fade these four views in
        // after a 300 ms pause.
        editTxtSearch.setAlpha(0);
        mStepper_bar = (RelativeLayout) view.findViewById(R.id.stepper_bar);
        mStepper_bar.setAlpha(0);
        iconSchool = (ImageView) view.findViewById(R.id.icon_school);
        iconSchool.setAlpha(0);
        mPopularTv = (TextView) view.findViewById(R.id.popular_on_sb);
        mPopularTv.setAlpha(0);

        singleChosenSearchItem = (CardView) view.findViewById(R.id.recyc_item_onboard);
        searchItemTitle = (TextView) singleChosenSearchItem.findViewById(R.id.placeName);
        searchItemStudntCnt = (TextView) singleChosenSearchItem.findViewById(R.id.placeName2);
        // Tapping the card deselects its search result: the result leaves the pending queue, and
        // if it is already registered its registration is deleted by name.
        // setupSingleItemNewInterest later replaces this listener. singleItemCheckbox is assigned
        // below, but it is only read when a click happens.
        singleChosenSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleItemCheckbox.setChecked(false);
                Log.d(TAG, "Logging: mSearchInterestSearchResult "+ mSearchInterestSearchResult);
                singleChosenSearchItem.setVisibility(View.GONE);
                if (mSearchInterestSearchResult != null) {
                    selectedInterests.remove(mSearchInterestSearchResult);
                    removeSingleInterest(mSearchInterestSearchResult);
                }
                mSearchInterestSearchResult = null;
                mRecyclerList.scrollToPosition(0);
            }
        });
        singleItemCheckbox = (CheckBox) singleChosenSearchItem.findViewById(R.id.item_checkbox);
        singleChosenSearchItem.setVisibility(View.GONE);

        mRecyclerList = (RecyclerView) view.findViewById(R.id.recyclelist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);
        mRecyclerList.setLayoutManager(linearLayoutManager);

        mRecycSearchList = (RecyclerView) view.findViewById(R.id.recyc_search_list);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycSearchList.setLayoutManager(linearLayoutManager2);
        mRecycSearchList.setItemAnimator(null);
        mRecycSearchList.setVisibility(View.GONE);

        hiTextVw = (TextView) view.findViewById(R.id.title_textvw);
        hiTextVw.setText(R.string.what_interested_learning);

        editTxtSearch.setHint(R.string.homebrewing);
        mNextBtn = (Button) view.findViewById(R.id.next_to_classes);

        mNextBtn = (Button) view.findViewById(R.id.next_to_classes);
        // Plain mode hides the step indicator and turns Next into Done.
        if (!mIsOnboarding) {
            mStepper_bar.setVisibility(View.GONE);
            mNextBtn.setText(getString(R.string.done));
        }
        FontUtils.setTypeface(mNextBtn, R.string.font_light);
        // In onboarding mode this never leaves the screen itself: with selections pending it only
        // sets hasNextBtnPressed, and the registration handlers call the host when the queue
        // empties. Plain mode reports at once and pops this fragment off the back stack.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsOnboarding) {
                    // Selections are pending, so the host is called from registerSingleInterest
                    // once the last one is answered.
                    if (selectedInterests != null && selectedInterests.size() > 0) {
                        hasNextBtnPressed = true;
                    } else if (!isClassInterestAdded && selectedInterests != null && selectedInterests.size() == 0) {
                        // Nothing is pending and nothing was ever registered, so the user must
                        // choose first.
                        Toast.makeText(getActivity(), R.string.error_add_interest_text, Toast.LENGTH_LONG)
                                .show();
                    } else if (isClassInterestAdded && selectedInterests != null && selectedInterests.size() == 0) {
                        // Nothing is pending, but at least one registration succeeded, so the host
                        // is told right away without a folder.
                        mCallbacks.selectedInterestsRegistered(null, false);
                    }
                } else {
                    if (regdFolderDisplays != null) {
                        // With one registered interest the host gets it and the drawer stays
                        // closed. With two or more the host gets the most recent one, at the end
                        // of regdFolderDisplays, and the drawer opens. With none the host gets
                        // null and the drawer opens.
                        if (regdFolderDisplays.size() == 1) {
                            mCallbacks.selectedInterestsRegistered(regdFolderDisplays.get(0), false);
                        } else if (regdFolderDisplays.size() > 1) {
                            mCallbacks.selectedInterestsRegistered(regdFolderDisplays.get(regdFolderDisplays.size()-1), true);
                        } else {
                            mCallbacks.selectedInterestsRegistered(null, true);
                        }
                    }
                    // Removes this screen right after the host call, whatever was reported.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The search and done keyboard actions only hide the keyboard and report the event as
        // consumed, since searching itself is driven by onTextChanged. Any other action returns
        // false so the default handling runs.
        editTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.d(TAG, "Logging: EditorInfo " + actionId);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editTxtSearch.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        // Each view is faded the same way. The first animator holds alpha at 0 for 300 ms as a
        // delay, and its end listener replaces the field with a 500 ms fade from 0 to 1. Adding
        // the listener just after start still catches the end, which comes 300 ms later.
        anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha", 0, 0);
        anim1.setDuration(300);
        anim1.start();
        anim1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim1 = ObjectAnimator.ofFloat(editTxtSearch, "alpha", 0, 1);
                anim1.setDuration(500);
                anim1.start();
            }
        });

        anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha", 0, 0);
        anim2.setDuration(300);
        anim2.start();
        anim2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim2 = ObjectAnimator.ofFloat(mStepper_bar, "alpha", 0, 1);
                anim2.setDuration(500);
                anim2.start();
            }
        });

        anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha", 0, 0);
        anim3.setDuration(300);
        anim3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim3 = ObjectAnimator.ofFloat(iconSchool, "alpha", 0, 1);
                anim3.setDuration(500);
                anim3.start();
            }
        });
        anim3.start();

        anim4 = ObjectAnimator.ofFloat(mPopularTv, "alpha", 0, 0);
        anim4.setDuration(300);
        anim4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                anim4 = ObjectAnimator.ofFloat(mPopularTv, "alpha", 0, 1);
                anim4.setDuration(500);
                anim4.start();
            }
        });
        anim4.start();
    }

    /**
     * Also runs after each view rebuild, so a retained instance reloads the popular list and
     * restores its checks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadV2PopularListRx();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared before the watcher is added, so on the first resume this clear does
        // not go through onTextChanged. The watcher from an earlier resume is removed first.
        editTxtSearch.removeTextChangedListener(this);
        editTxtSearch.setText("");
        editTxtSearch.addTextChangedListener(this);
        // Hides Intercom in-app messages while this screen is in front.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing.
     */
    private void closeKeyboard() {
        View viewFocus = getActivity().getCurrentFocus();
        if (viewFocus != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewFocus.getWindowToken(), 0);
        }
    }

    /**
     * True when the name has a successful registration in regdInterestsMap or is still waiting in
     * selectedInterests. A null name never matches in the pending list, but it is still looked up
     * in the map.
     */
    private boolean isChosenInterest(String folderName) {
        if (regdInterestsMap.containsKey(folderName)) {
            return true;
        }
        for (InterestSearchResult interest : selectedInterests) {
            if (folderName != null && folderName.equals(interest.getFolderName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the event with the stored token only in onboarding mode, so callers need not check the
     * mode.
     */
    private void postOnboardingEvent(OnboardingEvent event) {
        if (mIsOnboarding) {
            UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
        }
    }

    /**
     * Implemented by the host activity; it receives the folder to show, or null, and whether to
     * open the drawer.
     */
    public interface Callbacks {

        void selectedInterestsRegistered(FolderDisplay folderDisplay, boolean shouldOpenDrawer);
    }

    /**
     * Ignores every call; it is used before attach and after detach.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void selectedInterestsRegistered(FolderDisplay folderDisplay, boolean shouldOpenDrawer) {
        }
    };

    /**
     * Toggles the tapped popular row. Unchecking clears its slot and either drops the item from
     * the pending queue or, if it is no longer queued, deletes its registration. Checking fills
     * the slot, queues the item and starts the queue if it is idle. Either way Next becomes
     * visible.
     */
    private OnboardInterestsRecycAdapter.OnItemClickListener onItemClickListener = new OnboardInterestsRecycAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            classListItemPosition = position;
            CheckBox placeImage = (CheckBox) v.findViewById(R.id.item_checkbox);

            if (placeImage.isChecked()) {
                placeImage.setChecked(false);
                chosenClassIdList.set(position, "");

                // An item still queued is only dropped from the list. Otherwise
                // removeSingleInterest looks its id up by folder name, and it only logs if no id
                // is found.
                if (selectedInterests.contains(popularInterests.get(classListItemPosition))) {
                    selectedInterests.remove(popularInterests.get(classListItemPosition));
                } else {
                    removeSingleInterest(popularInterests.get(classListItemPosition));
                }

            } else {
                placeImage.setChecked(true);
                if (popularInterests.get(classListItemPosition) != null) {
                    // The slot takes the folder name, and notifyItemChanged redraws the row from
                    // it.
                    chosenClassIdList.set(position, popularInterests.get(position).getFolderName());
                    onboardRecycAdapter.notifyItemChanged(position);
                    selectedInterests.add(popularInterests.get(classListItemPosition));

                    // Sends the head only if no queued request is in flight; otherwise this item
                    // waits its turn.
                    registerTheSelectedInterests(selectedInterests);

                }
            }
            mNextBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A tap on the footer opens the new-interest dialog. A tap on a result queues it and starts
     * registering it, shows it in the single chosen card, and returns to the popular list with the
     * keyboard closed.
     */
    OnboardInterestsRecycAdapter2.OnItemClickListener onSearchListItemClickListener = new OnboardInterestsRecycAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            int type = searchRecycAdapter.getItemViewType(position);

            // The footer is the "add a new interest" row
            if (type == OnboardInterestsRecycAdapter2.TYPE_FOOTER) {
                setupNewInterestDialog(position);

            } else {
                // The card is filled from this same result, so a later search replacing
                // searchInterests does not change what the card removes.
                mSearchInterestSearchResult = searchInterests.get(position);
                if (searchInterests.get(position) != null) {
                    selectedInterests.add(searchInterests.get(position));
                    registerTheSelectedInterests(selectedInterests);
                }
                singleItemCheckbox.setChecked(true);
                searchItemTitle.setText(searchInterests.get(position).getFolderName());
                // Picks the singular suffix only for exactly one user: 1 gives "1" plus
                // space_person, while 0 or 7 take space_people.
                if (searchInterests.get(position).getNumUsers() == 1) {
                    searchItemStudntCnt
                            .setText(Integer.toString(searchInterests.get(position).getNumUsers()) +
                                    getResources().getString(R.string.space_person));
                } else {
                    searchItemStudntCnt
                            .setText(Integer.toString(searchInterests.get(position).getNumUsers()) +
                                    getResources().getString(R.string.space_people));
                }
                searchItemStudntCnt.setVisibility(View.VISIBLE);
                singleChosenSearchItem.setVisibility(View.VISIBLE);
                // Going back to the popular list hides the search results but leaves the typed
                // text in the field.
                mRecyclerList.setVisibility(View.VISIBLE);
                mRecyclerList.scrollToPosition(0);
                closeKeyboard();
                mRecycSearchList.setVisibility(View.GONE);
                mNextBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Runs on each edit once onResume has attached this watcher. Text longer than two characters
     * starts a search, so "ab" does nothing and "abc" searches. Each later keystroke sends its own
     * request, and loadV2SearchInterestsList drops responses whose query no longer matches the
     * field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean validQueryAvailable = !StringUtils.isNullOrEmpty(s);
        if (validQueryAvailable) {
            if (s.length() > 2) {
                Bundle queryBundle = new Bundle();
                queryBundle.putString(KEY_QUERY, s.toString());
                loadV2SearchInterestsList(s.toString());
            }
        } else {
            // Empty text, as after the user clears the field, restores the popular list and hides
            // the search results.
            mRecyclerList.setVisibility(View.VISIBLE);
            mRecyclerList.scrollToPosition(0);
            closeKeyboard();
            mRecycSearchList.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Shows a dialog-created interest in the single chosen card, without a user count. It replaces
     * the card's click listener with one that also deletes this new interest through the
     * FolderDisplay overload. It is called right after the registration request is sent, and
     * newInterestFldrDsply is read at click time, so a click before the response arrives deletes
     * only the search result.
     */
    private void setupSingleItemNewInterest(String newInterestName2) {
        editTxtSearch.clearFocus();
        singleItemCheckbox.setChecked(true);
        searchItemTitle.setText(newInterestName2);

        searchItemStudntCnt.setVisibility(View.INVISIBLE);

        singleChosenSearchItem.setVisibility(View.VISIBLE);
        singleChosenSearchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleItemCheckbox.setChecked(false);
                singleChosenSearchItem.setVisibility(View.GONE);
                if (newInterestFldrDsply != null) {
                    removeSingleInterest(newInterestFldrDsply);
                }
                if (mSearchInterestSearchResult != null) {
                    selectedInterests.remove(mSearchInterestSearchResult);
                    removeSingleInterest(mSearchInterestSearchResult);
                }
                mSearchInterestSearchResult = null;
                mRecyclerList.scrollToPosition(0);
            }
        });

        mRecyclerList.setVisibility(View.VISIBLE);
        mRecyclerList.scrollToPosition(0);

        mNextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Only the head of the list is sent. The rest are sent one by one from the success handler of
     * registerSingleInterest, and an empty list sends nothing, nor does a call while the head is
     * still awaiting its response.
     */
    private void registerTheSelectedInterests(List<InterestSearchResult> selectInterests) {
        if (selectInterests.size() > 0 && !isRegisteringQueue) {
            // Cleared by the response handlers of the queued request; until then, further calls
            // return without sending.
            isRegisteringQueue = true;
            String folderName = selectInterests.get(0).getFolderName();
            registerSingleInterest(folderName, false);
        }
    }

    private void setupNewInterestDialog(int pos) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);

        // The dialog layout is inflated with the inflater kept from onCreateView, so this must run
        // after the view was created.
        View view3 = inflater.inflate(R.layout.dialog_onboard_add_interest, null);

        final Button mJoinClassBtn = (Button) view3.findViewById(R.id.next_btn);

        final EditText newInterestEdTv = (EditText) view3.findViewById(R.id.interest_name);

        // Added before the text is prefilled, so the prefill itself runs afterTextChanged and
        // styles the button for the starting text.
        newInterestEdTv.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mJoinClassBtn.setBackgroundResource(R.color.bluelight_alpha);
                } else {
                    mJoinClassBtn.setBackgroundResource(R.color.bluelight);
                    mJoinClassBtn.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        newInterestEdTv.setText(editTxtSearch.getText().toString());
        // Puts the cursor after the prefilled text.
        newInterestEdTv.setSelection(newInterestEdTv.getText().length());

        newInterestEdTv.requestFocus();

        mJoinClassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty text shows an error toast and keeps the dialog open. Otherwise the name is
                // sent as a new interest outside the queue, the chosen card shows it at once, and
                // the dialog closes without waiting for the server.
                if (newInterestEdTv.getText() != null
                        && newInterestEdTv.getText().length() > 0) {
                    newInterestEdTv.clearFocus();
                    registerSingleInterest(newInterestEdTv.getText().toString(), true);
                    setupSingleItemNewInterest(newInterestEdTv.getText().toString());
                    mAlertDialog.dismiss();
                } else {
                    Toast
                            .makeText(getActivity(),
                                    R.string.error_add_all,
                                    Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setView(view3);

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG , "Logging: dialog_onboard_add_class setOnDismissListener" + " " + dialog);
            }
        });
        // Kept in a field so that the button listener, built before the dialog exists, can dismiss
        // it.
        mAlertDialog = builder.create();

        mAlertDialog.show();

    }

    /**
     * Fetches popular interests on an io thread and handles them on the main thread. A null or
     * empty list shows a toast, results that arrive after the fragment is removed are ignored, and
     * errors are only logged.
     */
    public void loadV2PopularListRx() {
        ApiV2RestClient
                .getApiV2Client()
                .getInterestsPopularRx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<InterestSearchResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getInterestsPopularRx " + e);
                    }

                    @Override
                    public void onNext(ArrayList<InterestSearchResult> result) {
                        if (isAdded()) {
                            if (result != null && result.size() > 0) {
                                // The list is replaced, so earlier row positions no longer apply,
                                // and chosenClassIdList is rebuilt to the new length.
                                popularInterests = result;

                                // one selection slot per popular interest
                                chosenClassIdList = new ArrayList<String>();
                                for (int i = 0; i < popularInterests.size(); i++) {
                                    chosenClassIdList.add("");
                                }

                                // Sorts by document count, largest first: counts 5, 12 and 7
                                // become 12, 7 and 5.
                                Collections.sort(popularInterests,
                                        new Comparator<InterestSearchResult>() {
                                            @Override
                                            public int compare(InterestSearchResult p1,
                                                               InterestSearchResult p2) {
                                                return p2.getNumDocuments() - p1.getNumDocuments();
                                            }
                                        });
                                // Runs after the sort so that each slot lines up with its sorted
                                // row; interests registered or queued before a reload come back
                                // checked.
                                for (int i = 0; i < popularInterests.size(); i++) {
                                    if (isChosenInterest(popularInterests.get(i).getFolderName())) {
                                        chosenClassIdList.set(i, popularInterests.get(i).getFolderName());
                                    }
                                }

                                // The adapter receives the space_person and space_people suffixes
                                // for user counts, and the click listener is attached after the
                                // adapter is set.
                                onboardRecycAdapter =
                                        new OnboardInterestsRecycAdapter(popularInterests,
                                                chosenClassIdList,
                                                getResources().getString(R.string.space_person),
                                                getResources().getString(R.string.space_people));
                                mRecyclerList.setAdapter(onboardRecycAdapter);
                                onboardRecycAdapter.setOnItemClickListener(onItemClickListener);

                               mPopularTv.setVisibility(View.VISIBLE);

                            } else {
                                Toast.makeText(getActivity(),
                                        R.string.error_suggested_interests,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                });
    }

    /**
     * Posts the search text with up to 200 results from offset 0. A reply is shown only while the
     * fragment is added and its query equals the current field text, so a late reply for "ski" is
     * dropped once the user has typed "skie". A shown reply replaces the search adapter, adds a
     * footer with the typed text, and hides the popular list and its heading.
     */
    private void loadV2SearchInterestsList(final String query) {
        Log.d(TAG, "Logging:query " + query);
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("text", query);
        bodyMap.put("limit", 200);
        bodyMap.put("offset", 0);

        ApiV2RestClient.getApiV2Client().getInterestsSearch(bodyMap, new Callback<ArrayList<InterestSearchResult>>() {
                    @Override
                    public void success(ArrayList result, Response response) {
                        if (isAdded()) {
                            // Any non-null result for the current search text is shown, even an
                            // empty one. The list then holds only the footer row for adding the
                            // typed text as a new interest.
                            if (result != null && result.size() >= 0
                                    && query.equals(editTxtSearch.getText().toString())) {
                                // The accepted result replaces the previous search list, and a
                                // fresh set of empty slots matches its length.
                                searchInterests = result;

                                // one selection slot per search result
                                searchChosenClassIdList = new ArrayList<>();
                                for (int i = 0; i < searchInterests.size(); i++) {
                                    searchChosenClassIdList.add("");
                                }

                                searchRecycAdapter = new OnboardInterestsRecycAdapter2(
                                        searchInterests,
                                        searchChosenClassIdList,
                                        getResources().getString(R.string.space_person),
                                        getResources().getString(R.string.space_people));
                                View mFooterView = inflater.inflate(R.layout.recyc_footer_item_add, null);

                                String interestEditTxtStr = "";
                                if (editTxtSearch.getText() != null
                                        && editTxtSearch.getText().length() > 0) {
                                    interestEditTxtStr = editTxtSearch.getText().toString();
                                }
                                searchRecycAdapter.addFooter(mFooterView, interestEditTxtStr);
                                mRecycSearchList.setAdapter(searchRecycAdapter);
                                mRecycSearchList.setVisibility(View.VISIBLE);
                                mRecyclerList.setVisibility(View.GONE);
                                searchRecycAdapter
                                        .setOnItemClickListener(onSearchListItemClickListener);
                                mPopularTv.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.e(TAG, "Logging: loadV2SearchInterestsList " + retrofitError);
                        // The toast needs an activity; without one the failure is only logged.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.search_error_unable_to_load_results,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }
    //register an interest for the user
    private void registerSingleInterest(final String interestName, final boolean isNewInterest) {

        // The body names the interest and carries a parent folder key built from parentId.
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("name", interestName);
        bodyMap.put("parent", new FolderKey(parentId));

        // This client is given deserializers for the folder, group and user key types, so the
        // returned FolderDisplay and its keys can be parsed.
        ApiV2RestClient
                .getApiV2Client(true, FolderKey.class, new FolderKeyDeserializer(), GroupKey.class,
                        new GroupKeyDeserializer(), UserKey.class, new UserKeyDeserializer())
                .addClassInterestPostV2Rx(bodyMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FolderDisplay>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed queued add drops the head of selectedInterests and moves on to
                    // the next one, or tells the host once the queue empties after Next.
                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: registerSingleInterest " + e);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    R.string.error_to_add_selection_poss_dupe,
                                    Toast.LENGTH_LONG).show();
                        }
                        // Only queued requests touch the queue; a failed new interest just shows
                        // the toast.
                        if (!isNewInterest) {
                            isRegisteringQueue = false;
                            if (selectedInterests.size() > 0) {
                                // Drops the failed head, then sends the next item if one follows.
                                selectedInterests.remove(0);
                                if (selectedInterests.size() > 0) {
                                    registerTheSelectedInterests(selectedInterests);
                                } else if (hasNextBtnPressed && isClassInterestAdded) {
                                    mCallbacks.selectedInterestsRegistered(null, false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNext(FolderDisplay result) {
                        // The queue flag is cleared before the added check, so a response after
                        // detach still frees the queue.
                        if (!isNewInterest) {
                            isRegisteringQueue = false;
                        }
                        // Responses that arrive after detach are dropped without updating any
                        // other state.
                        if (isAdded()) {
                            Log.d(TAG, "Logging: result " + result);

                            if (result != null) {
                                // Any success marks that an interest was added, which Next and the
                                // queue handlers use to let the user continue.
                                isClassInterestAdded = true;
                                if (mIsOnboarding) {
                                    postOnboardingEvent(OnboardingEvent.ADD_INTEREST);
                                }
                                Map<String, Object> params = new LinkedHashMap<>();
                                params.put(AmplitudeProp.interest.name(), interestName);
                                params.put(AmplitudeProp.onboarding.name(), mIsOnboarding);
                                // The analytics event records the interest name and whether this
                                // is onboarding.
                                Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Join_Interest, params);

                                // A dialog-created interest is remembered so that its card and the
                                // FolderDisplay overload of removeSingleInterest can delete it.
                                if (isNewInterest) {
                                    newInterestFldrDsply = result;
                                    newInterestFldrId = result.getFolderKey().getId();
                                    newInterestName = interestName;
                                }

                                // Push tags are set only for a positive folder id: id 42 sends
                                // has_interests and interest_42, both with value "1".
                                if (result.getFolderKey().getId() != null && result.getFolderKey().getId() > 0) {
                                    OneSignal.sendTag("has_interests", "1");
                                    OneSignal.sendTag("interest_" + result.getFolderKey().getId(), "1");
                                }
                                regdFolderDisplays.add(result); // used for deleting on deselect
                                Log.d(TAG, "Logging: registerSingleInterest regdFolderDisplays a " + String.valueOf(regdFolderDisplays));

                                // Keyed by the name that was sent, so deselection must look it up
                                // by that same name; sending a name again overwrites its earlier
                                // id.
                                regdInterestsMap.put(interestName, result.getFolderKey().getId());
                                Log.d(TAG, "Logging: registerSingleInterest regdInterestsMap a " + String.valueOf(regdInterestsMap));

                                closeKeyboard();
                                // A queued success removes the answered head and sends the next;
                                // once the queue is empty after Next, the host is called with no
                                // folder. A new interest calls the host only if Next was pressed
                                // and nothing is queued.
                                if (!isNewInterest && selectedInterests.size() > 0) {
                                    selectedInterests.remove(0);
                                    if (selectedInterests.size() > 0) {
                                        registerTheSelectedInterests(selectedInterests);
                                    } else if (hasNextBtnPressed) {
                                        mCallbacks.selectedInterestsRegistered(null, false);
                                    }
                                } else if (hasNextBtnPressed && selectedInterests.size() == 0) {
                                    mCallbacks.selectedInterestsRegistered(null, false);
                                }

                            } else {
                                // A null result shows the toast and leaves selectedInterests,
                                // regdFolderDisplays and regdInterestsMap unchanged.
                                Log.e(TAG, "Logging: registerSingleInterest fail");

                                Toast.makeText(getActivity(),
                                        R.string.error_to_add_selection_poss_dupe,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * Deletes the registration of a search or popular result, found by its folder name in
     * regdInterestsMap; a name with no entry, such as one never registered, is only logged. On
     * success, while still added, it clears the push tag, drops the matching FolderDisplay and the
     * map entry, and may hide Next.
     */
    private void removeSingleInterest(InterestSearchResult interestSearchResult2) {
            final String regdInterestName = interestSearchResult2.getFolderName();
            final Integer interestId = regdInterestsMap.get(regdInterestName);
            Log.d(TAG, "Logging: removeSingleInterest " + " interestId " + interestId);
            if (interestId != null) {
                ApiV2RestClient.getApiV2Client(true).deleteClassInterestV2Rx(interestId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "Logging: removeSingleInterest " + e);
                            }

                            @Override
                            public void onNext(Object result) {
                                if (isAdded()) {
                                    if (interestId != null && interestId > 0) {
                                        OneSignal.sendTag("interest_" + String.valueOf(interestId), "0");
                                    }
                                    if (regdFolderDisplays != null && regdFolderDisplays.size() > 0) {
                                        Log.d(TAG, "Logging: regdFolderDisplays.size() " + regdFolderDisplays.size());
                                        FolderDisplay tempFldrDisply = null;
                                        // Compares entity key ids with the id from the map; when
                                        // several match, the last one found is removed.
                                        for (FolderDisplay folderDisplay : regdFolderDisplays) {
                                            if (folderDisplay.getEntityKey()
                                                    .getId()
                                                    .equals(interestId)) {
                                                tempFldrDisply = folderDisplay;
                                            }
                                        }
                                        if (tempFldrDisply != null) {
                                            regdFolderDisplays.remove(tempFldrDisply);
                                        }
                                    }

                                    if (regdInterestsMap.size() > 0 && regdInterestsMap.containsKey(regdInterestName)) {
                                        regdInterestsMap.remove(regdInterestName);
                                        // Next is hidden only when no registration remains and the
                                        // dialog-created interest has already been deleted, which
                                        // is when newInterestFldrId is -1.
                                        if (regdInterestsMap.size() == 0 && newInterestFldrId == -1) {
                                            mNextBtn.setVisibility(View.GONE);
                                        }
                                    }


                                }
                            }
                        });
            } else {
                Log.e(TAG, "Logging: removeSingleInterest interestId null");
            }
    }

    //remove a newly added interest by its FolderDisplay
    private void removeSingleInterest(FolderDisplay folderDisplay2) {
        // Deletes the dialog-created interest by the entity key id of its FolderDisplay. On
        // success while added, it resets the new-interest fields to null, -1 and the empty string,
        // removes the name from regdInterestsMap, and hides Next once the map is empty. Id 0
        // passes the check and is sent, but the push tag update needs a positive id.
        final FolderDisplay folderDisplay = folderDisplay2;
        final String regdInterestName = folderDisplay2.getName();
        final Integer interestId = folderDisplay.getEntityKey().getId();
        if (interestId > -1) {
            ApiV2RestClient.getApiV2Client(true).deleteClassInterestV2Rx(interestId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: removeSingleInterest " + e);
                        }

                        @Override
                        public void onNext(Object result) {
                            if (isAdded()) {
                                if (interestId != null && interestId > 0) {
                                    OneSignal.sendTag("interest_" + String.valueOf(interestId), "0");
                                }
                                if (regdFolderDisplays != null
                                        && regdFolderDisplays.contains(folderDisplay)) {
                                    regdFolderDisplays.remove(folderDisplay);
                                }
                                newInterestFldrDsply = null;
                                newInterestFldrId = -1;
                                newInterestName = "";

                                if (regdInterestsMap.size() > 0 && regdInterestsMap.containsKey(regdInterestName)) {
                                    regdInterestsMap.remove(regdInterestName);
                                    Log.d(TAG, "Logging: removeSingleInterest regdInterestsMap b " + String.valueOf(regdInterestsMap));

                                    if (regdInterestsMap.size() == 0) {
                                        mNextBtn.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
        } else {
            Log.e(TAG, "Logging: removeSingleInterest interestId null");
        }
    }

}
