/*
 * Runs a multi-step onboarding flow inside one fragment container, starting from a user-type
 * picker. Students and teachers then pick a school and a class (students may also pick suggested
 * classes), and non-students pick interests. Most paths end on a pro-awareness screen or go
 * straight to the main activity. Each fragment reports back through a callback here, which swaps
 * the container and pushes a named back-stack entry; onBackPressed reads those names to decide
 * what back does. Selections are cached in fields so screens can be rebuilt with earlier choices
 * on back navigation, and startMainActivity is the single exit that reads them before finishing.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.view.View;
import android.widget.TextView;

import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.user.UserTypeEnum;
import com.calnorel.R;
import com.calnorel.events.ClassAddedEvent;
import com.calnorel.events.InterestAddedEvent;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.fragment.AbstractSbFragmentContainerActivity;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.referral.AcceptProDialogFragment;
import com.calnorel.ui.upgrade.ProPricingFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.GCMUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

public class LoginOnboardingActivity extends AbstractSbFragmentContainerActivity implements ISbTrackingActivity,
    AcceptProDialogFragment.Callbacks, LoginOnboardUserTypeFrag.Callbacks, LoginOnboardSchoolsFrag.Callbacks,
    LoginOnboardInterestsFrag.Callbacks, LoginOnboardClassesFrag.Callbacks, LoginOnboardClassesSuggestFrag.Callbacks, LoginOnboardProAwarenessFrag.Callbacks,
    ProPricingFragment.Callbacks {
protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();
/**
 * Request codes matched in onActivityResult; a REQ_PRO_AWARENESS result is looked at even when it
 * is cancelled and carries no data.
 */
private static final int GET_USER_TYPE = 60063;
private static final int REQ_PRO_AWARENESS = 60064;
/**
 * Result codes set on this activity as soon as a user type is chosen, so the caller can tell which
 * type was picked.
 */
public static final int RESULT_STUDENT = 2;
public static final int RESULT_TEACHER = 3;
public static final int RESULT_NONSTUDENT = 4;
/**
 * Transition names set on the tapped views in the student branch and passed to addSharedElement,
 * so those views animate into the schools screen.
 */
private static final String TRANSITION_NAME_USERTYPE = "btn_usertype_lay1";
private static final String TRANSITION_NAME_TEXTVIEW = "txtview1";
private static final String TAG = LoginOnboardingActivity.class.getSimpleName();
/**
 * Duration in milliseconds of the ChangeBounds shared-element animation.
 */
private static final int TRANS_TIME = 500;

/**
 * Set in onCreate from the LOGIN_TYPE extra and read only when deciding whether the join-class
 * screen should appear.
 */
private boolean mIsNewUser;

/**
 * Post login actions
 */
public enum PostLoginEvent {
    ACCEPT_PRO_MODAL,
    ONBOARDING,
    PRO_AWARENESS;
}

/**
 * Class choices cached across screens; currClassId of -1 means no current class, and any value
 * below 1 (including the default 0) counts as none in startMainActivity.
 */
private String newInstructorStr;
private String newClassName;
private int currClassId;
/**
 * Null until the schools screen reports picks; passed back into the schools screen so returning to
 * it shows earlier choices.
 */
private ArrayList<Integer> chosenSchoolList;
private ArrayList<String> chosenSuggInstructorList;
private ArrayList<Integer> chosenSuggClassIdList;
/**
 * Forwarded to the main activity only when non-empty.
 */
private String loginType;
/**
 * Keeps the first pricing fragment that links itself; later links are ignored.
 */
private ProPricingFragment mProPricingFragment;
/**
 * Set when a type is chosen; the join-class decision needs it to be STUDENT.
 */
private UserTypeEnum userType;

/**
 * {@inheritDoc}
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Locks the screen to portrait before the first screen is shown.
    lockOrientation(true);

    Intent intent = getIntent();
    // May be null; comparing from the literal side avoids a null dereference.
    loginType = getIntent().getStringExtra("LOGIN_TYPE");
    // A sign-up brings a new user, who may be sent to the join-class screen at the end.
    mIsNewUser = "SIGN_UP".equals(loginType);
    Log.d(TAG, "Logging: intent getDataString " + intent);
    Log.d(TAG, "Logging: intent getDataString " + intent.getExtras());
    Log.d(TAG, "Logging: intent getDataString " + intent.getDataString());

    trackEvent(EventCategory.LOGGED_OUT_VIEW, EventAction.splash_screen);
}

/**
 * Get the event category for the analytics tracker.
 *
 * @return the event category
 */
@Override
protected EventCategory getAnalyticsEventCategory() {
    return EventCategory.GENERAL;
}

@Override
protected Fragment onCreateFragment() {
    // The first screen is the user-type picker; with an empty back stack, onBackPressed finishes
    // the activity.
    return LoginOnboardUserTypeFrag.newInstance(true);
}

@Override
public void onResume() {
    super.onResume();

    // Hides Intercom in-app messages while onboarding is visible; applied on every resume, not
    // just the first.
    Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

}

private void lockOrientation(boolean lockPortrait) {
    if (lockPortrait) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}

/**
 * callback from fragment for when a user selects their type
 *
 * @param userType UserTypeEnum
 */
@Override
public void onUserTypeSelected(UserTypeEnum userType, View thisView, TextView thisTxtView, TextView thisTxtView2) {
    Log.d(TAG, "Logging: onUserTypeSelected: " + userType);
    // dispatch on the chosen user type
    if (userType != null) {
        Log.d(TAG, "Logging: userType: " + userType);
        // Saved to preferences before any navigation, so the choice persists even if the next step
        // is abandoned.
        PreferenceUtils.saveUserType(userType);
        Fragment endFragment;
        Fragment interestsFrag;
        switch (userType) {
            case STUDENT:
                this.userType = UserTypeEnum.STUDENT;
                // chosenSchoolList is null on a first visit and holds earlier picks after coming
                // back from a later screen.
                endFragment = LoginOnboardSchoolsFrag.newInstance(userType, chosenSchoolList, true);

                // Shared-element transitions need API 21; on older devices the fragment still
                // replaces the picker, only without the ChangeBounds animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Transition changeBoundsTransition = new ChangeBounds();
                    changeBoundsTransition.setDuration(TRANS_TIME);
                    endFragment.setSharedElementEnterTransition(changeBoundsTransition);
                }
                endFragment.setAllowEnterTransitionOverlap(true);
                endFragment.setAllowReturnTransitionOverlap(true);
                // Reports the chosen type to the caller; startMainActivity may later replace this
                // with result 29.
                setResult(RESULT_STUDENT);

                postOnboardingEvent(OnboardingEvent.STUDENT_USER);
                // The views get their transition names here, before addSharedElement refers to
                // them.
                ViewCompat.setTransitionName(thisView, TRANSITION_NAME_USERTYPE);
                ViewCompat.setTransitionName(thisTxtView, TRANSITION_NAME_TEXTVIEW);

                // The back-stack name "loginOnboardSchoolsFrag" is what onBackPressed matches to
                // clear the cached selections.
                getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, endFragment)
                    .addToBackStack("loginOnboardSchoolsFrag")
                    .addSharedElement(thisView, TRANSITION_NAME_USERTYPE)
                    .addSharedElement(thisTxtView, TRANSITION_NAME_TEXTVIEW)
                    .commit();
                break;
            case TEACHER:
                this.userType = UserTypeEnum.TEACHER;
                endFragment = LoginOnboardSchoolsFrag.newInstance(userType, chosenSchoolList, true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Transition changeBoundsTransition = new ChangeBounds();
                    changeBoundsTransition.setDuration(TRANS_TIME);
                    endFragment.setSharedElementEnterTransition(changeBoundsTransition);
                }
                endFragment.setAllowEnterTransitionOverlap(true);
                endFragment.setAllowReturnTransitionOverlap(true);
                setResult(RESULT_TEACHER);

                postOnboardingEvent(OnboardingEvent.TEACHER_USER);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, endFragment)
                    .addToBackStack("loginOnboardSchoolsFrag")
                    .addSharedElement(thisView, "btn_usertype_lay2")
                    .addSharedElement(thisTxtView, "txtview2").commit();
                break;
            case NONSTUDENT:
                this.userType = UserTypeEnum.NONSTUDENT;
                // Non-students skip schools and classes; the interests screen reports back through
                // selectedInterestsRegistered.
                interestsFrag = LoginOnboardInterestsFrag.newInstance(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Transition changeBoundsTransition = new ChangeBounds();
                    changeBoundsTransition.setDuration(TRANS_TIME);
                    interestsFrag.setSharedElementEnterTransition(changeBoundsTransition);
                }
                interestsFrag.setAllowEnterTransitionOverlap(true);
                interestsFrag.setAllowReturnTransitionOverlap(true);
                setResult(RESULT_NONSTUDENT);

                postOnboardingEvent(OnboardingEvent.NON_STUDENT_USER);
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, interestsFrag)
                    .addToBackStack("loginOnboardInterestsFrag")
                    .addSharedElement(thisView, "btn_usertype_lay3")
                    .addSharedElement(thisTxtView, "txtview3").commit();
                break;
        }
    }
}

/**
 * callback from onboarding fragment for when a user selects their school
 *
 * @param networkId        school ID
 * @param schoolType       school type - MIL, K-12, etc.
 * @param chosenSchoolList list of school IDs chosen
 */
@Override
public void onSchoolSelected(int networkId, UserTypeEnum userType, NetworkSubTypeEnum schoolType,
                             ArrayList<Integer> chosenSchoolList) {
    // Cached so the schools screen can be rebuilt with these picks later.
    this.chosenSchoolList = chosenSchoolList;

    // networkId picks the route: above 0 opens the classes screen for that school, seeded with the
    // cached class values; 0 goes to the end step; below 0 shows the finish screen. Example:
    // networkId -1 with STUDENT builds LoginOnboardNonProAwareFinishFrag with true, any other type
    // with false.
    if (networkId > 0) {
        Fragment loginOnboardClassesFrag = LoginOnboardClassesFrag.newInstance(networkId, userType,
            schoolType, newInstructorStr, newClassName, -1, currClassId, true, null);
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(R.id.container, loginOnboardClassesFrag).addToBackStack("loginOnboardClassesFrag")
            .commit();
    } else {
        if (networkId == 0) {
            finishSuggestedFrag(userType);
        } else {
            if (userType == UserTypeEnum.STUDENT) {
                Fragment endFragment = LoginOnboardNonProAwareFinishFrag.newInstance(null, true);
                getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.container, endFragment)
                    .addToBackStack("loginOnboardNonProAwareFinishFrag").commit();
            } else {
                Fragment endFragment = LoginOnboardNonProAwareFinishFrag.newInstance(null, false);
                getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                    .replace(R.id.container, endFragment)
                    .addToBackStack("loginOnboardNonProAwareFinishFrag").commit();
            }
        }
    }
}

/**
 * Clears the school, class and suggestion selections when navigating back.
 */
@Override
public void updateSchoolForBackNav() {
    // Clears the same fields as the schools branch of onBackPressed; currClassId goes to -1 so no
    // class counts as chosen.
    chosenSchoolList = null;
    newInstructorStr = null;
    newClassName = null;
    currClassId = -1;

    chosenSuggInstructorList = null;
    chosenSuggClassIdList = null;

    Log.d(TAG, "Logging: chosenSchoolList " + chosenSchoolList);
}

private void postOnboardingEvent(OnboardingEvent event) {
    // Sent with the stored user token.
    UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), event);
}

@Override
public void selectedInterestsRegistered(FolderDisplay folderDisplay, boolean shouldOpenDrawer) {
    // Finishing interests leads to the same end step as the class paths, treated as a non-student.
    finishSuggestedFrag(UserTypeEnum.NONSTUDENT);
}

/**
 * called when a class is registered for the user by the LoginOnBoardClassesFrag
 *
 * @param contentNode      the selected class details
 * @param isNewClassOrSkip whether it was created by user or skipped, or selected from pre-populated list
 * @param newInstructorStr instructor of selected class
 */
@Override
public void selectedClassRegd(FamilyDisplay contentNode, UserTypeEnum userType, boolean isNewClassOrSkip,
                              String newInstructorStr, String newClassName, int currClassId, FolderDisplay currFolderDisplay) {
    this.newInstructorStr = newInstructorStr;
    this.newClassName = newClassName;
    this.currClassId = currClassId;

    // Without a current class, suggestion picks tied to an earlier class no longer apply and are
    // dropped.
    if (currClassId == -1) {
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    // A new class or a skip goes to the end step. An existing class sends students to the
    // suggestions screen, seeded with earlier suggestion picks, and sends teachers to the end
    // step.
    if (isNewClassOrSkip) {
        finishSuggestedFrag(userType);
    } else {
        if (userType == UserTypeEnum.STUDENT) {
            String thisStr = contentNode.getFullName();
            Fragment
                endFragment =
                LoginOnboardClassesSuggestFrag.newInstance(thisStr, contentNode.getFamilyKey().getId(),
                    chosenSuggInstructorList, chosenSuggClassIdList, currFolderDisplay, true);

            getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.container, endFragment)
                .addToBackStack("loginOnboardClassesSuggestFrag").commit();

        } else {
            finishSuggestedFrag(userType);
        }
    }
}

@Override
public void resetAdjust() {
}

@Override
public void addSuggestedClasses(List<FamilyDisplay> familyDisplays, FolderDisplay folderDisplay,
                                boolean shouldOpenDrawer) {
    // Adding suggested classes ends the student path through the same end step.
    finishSuggestedFrag(UserTypeEnum.STUDENT);
}

@Override
public void updateSuggListsForBackNav(ArrayList<String> chosenInstructorList, ArrayList<Integer> chosenClassIdList) {
    // Kept so reopening the suggestions screen shows the same picks; a non-null class id list also
    // stops the join-class screen in startMainActivity.
    this.chosenSuggInstructorList = chosenInstructorList;
    this.chosenSuggClassIdList = chosenClassIdList;
}

@Override
public void updateListsForBackNav(String newInstructorStr, String newClassName, int currClassId) {
    this.newInstructorStr = newInstructorStr;
    this.newClassName = newClassName;
    this.currClassId = currClassId;

    // Same rule as in selectedClassRegd: -1 drops the cached suggestion picks.
    if (currClassId == -1) {
        chosenSuggInstructorList = null;
        chosenSuggClassIdList = null;
    }

    Log.d(TAG, "Logging: updateListsForBackNav currClassId " + currClassId);
}

@Override
public void onFreeProAwareness() {
    Log.d(TAG, "Logging: onFreeProAwareness ");
    startMainActivity();
}

/**
 * Start the upgrade interstitial. Called when clicking Upgrade buttons.
 */
@Override
public void onShowProPricing() {
    // Logs the billing popup trigger with the onboarding source before the upgrade screen opens.
    UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP,
        SourceType.onboarding.name());

    Intent intent = new Intent(this, UpgradeInterstitialActivity.class);
    intent.putExtra("SOURCE_TYPE", SourceType.sliding_menu.name());
    // Request code 10003 is handled in onActivityResult, where only some result codes end
    // onboarding.
    startActivityForResult(intent, 10003);
}

@Override
public void onFree() {
    // Each pricing outcome below ends onboarding the same way, by going to the main activity.
    Log.d(TAG, "Logging: onFree ");
    startMainActivity();
}

@Override
public void onYearPurchase() {
    startMainActivity();
}

@Override
public void onSemesterPurchase() {
    startMainActivity();
}

@Override
public void onQuarterPurchase() {
    startMainActivity();
}

@Override
public void onMonthPurchase() {
    Log.d(TAG, "Logging: onMonthPurchase ");

    startMainActivity();
}

@Override
public void onLinkFragment(ProPricingFragment fragment) {
    Log.d(TAG, "Logging:onLinkFragment1 " + fragment);
    // Only the first fragment to link is kept.
    if (mProPricingFragment == null) {
        Log.d(TAG, "Logging:onLinkFragment " + fragment);

        mProPricingFragment = fragment;
    }
}

@Override
public void onBackPressed() {
    // Reads the name of the top back-stack entry. When it is the user-type, pro-awareness or
    // non-pro finish screen, back does nothing. When it is the schools screen, the cached
    // selections are cleared and the entry is popped. An empty stack finishes the activity, and
    // any other top entry is just popped. Example: with the classes screen on top, back pops it
    // and the cached class values stay.
    if (!(getSupportFragmentManager().getBackStackEntryCount() > 0) ||
        !getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
            .getName()
            .toString()
            .equals("loginOnboardUserTypeFrag")) {
        if (!(getSupportFragmentManager().getBackStackEntryCount() > 0) ||
            !getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
                .getName()
                .toString()
                .equals("loginOnboardProAwarenessFrag")) {
            if (!(getSupportFragmentManager().getBackStackEntryCount() > 0) ||
                !getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
                    .getName()
                    .toString()
                    .equals("loginOnboardNonProAwareFinishFrag")) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0 &&
                    getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1)
                        .getName()
                        .toString()
                        .equals("loginOnboardSchoolsFrag")) {
                    // Leaving the schools screen drops every choice made after it, matching
                    // updateSchoolForBackNav.
                    chosenSchoolList = null;
                    newInstructorStr = null;
                    newClassName = null;
                    currClassId = -1;
                    chosenSuggInstructorList = null;
                    chosenSuggClassIdList = null;
                    getSupportFragmentManager().popBackStackImmediate();
                } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                } else {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
        }
    }
}

@Override
public void onAcceptProDialogDismiss() {
    // Dismissing the accept-pro dialog ends onboarding.
    startMainActivity();
}

/**
 * {@inheritDoc}
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
    super.onActivityResult(requestCode, resultCode, data);

    // Results pass this filter if they are for pro awareness, are not cancelled, or carry data; a
    // cancelled upgrade with no data is ignored.
    if (requestCode == REQ_PRO_AWARENESS || resultCode != Activity.RESULT_CANCELED || data != null) {
        switch (requestCode) {
            // Any result that passes the filter ends onboarding for this request code.
            case GET_USER_TYPE:         //set user info
                startMainActivity();
                break;
            case REQ_PRO_AWARENESS: // pro awareness flow
                // Pro awareness goes on only with RESULT_OK; other results keep the user here.
                if (resultCode == Activity.RESULT_OK) {
                    startMainActivity();
                }
                break;
            case 10003: // upgrade screen; on completion of purchase, start main activity
                switch (resultCode) {
                    // Only result codes 3, 5 and 6 from the upgrade screen lead to the main
                    // activity; any other code leaves onboarding open.
                    case 3:
                    case 5:
                    case 6:
                        startMainActivity();
                        break;
                }
                break;
        }
    }
}

private void finishSuggestedFrag(UserTypeEnum thisUserType) {
    // PRO_FOR_ALL defaults to false; when true, the pro-awareness screen is skipped and onboarding
    // ends at once.
    if (PreferenceUtils.getSharedPrefValue(this, "PRO_FOR_ALL", false)) {
        startMainActivity();
    } else {
        Fragment endFragment = LoginOnboardProAwarenessFrag.newInstance(thisUserType);
        // The name "loginOnboardProAwarenessFrag" makes back a no-op on this screen (see
        // onBackPressed).
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            .replace(R.id.container, endFragment).addToBackStack("loginOnboardProAwarenessFrag").commit();
    }
}

/**
 * starts the main activity
 *
 * @param isNewUser indicates if the log in user was a new user (not existing registered with us)
 */
private void startMainActivity(boolean isNewUser) {
    mIsNewUser = isNewUser;
    startMainActivity();
}

private void startMainActivity() {

    Log.d(TAG, "startMainActivity: event queue is empty - launching SbMainActivity");

    // The push-notification check runs only when Utils.isAmazon() is false.
    if (!Utils.isAmazon()) {
        // start a push notifications check for main activity
        GCMUtils.Companion.handleGcm(this);
    }

    Intent intent = new Intent(this, SbMainActivity.class);
    // CLEAR_TOP removes any activities above an existing main activity instance.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear this activity and all Activities on top of it

    Log.d(TAG, "Logging: loginType " + loginType);
    if(!StringUtils.isNullOrEmpty(loginType)) {
        intent.putExtra("LOGIN_TYPE", loginType);
    }

    // decide to launch populate classes based on the onboarding selections
    boolean showJoinClassScreen = mIsNewUser && userType == UserTypeEnum.STUDENT && currClassId < 1 && chosenSuggClassIdList == null;

    // if POPULATE classes is to be shown, don't open sliding menu
    if (showJoinClassScreen) {
        // The sliding menu stays closed when the join-class screen is going to be shown.
        intent.putExtra("SLIDING_MENU_OPEN", false);
    } else {
        intent.putExtra("SLIDING_MENU_OPEN", true);
    }

    // flag to indicate "join a class" screen needs to appear
    PreferenceManager.getDefaultSharedPreferences(this)
        .edit()
        .putBoolean("EXTRA_SHOW_JOIN_CLASS", showJoinClassScreen)
        .apply();

    // Check to see if 'interest added' was broadcast
    InterestAddedEvent thisEvent = EventBus.getDefault().getStickyEvent(InterestAddedEvent.class);
    // Sticky events are only read here, not removed; either event sets result 29 together with the
    // launch intent.
    if (thisEvent != null) {
        setResult(29, intent);
    }

    // Check to see if class was added and user has gone through sign up flow
    ClassAddedEvent thisClassEvent = EventBus.getDefault().getStickyEvent(ClassAddedEvent.class);
    if (thisClassEvent != null) {
        setResult(29, intent);
    }

    // pass on the data in order to direct to class page
    if (getIntent() != null && getIntent().getData() != null) {
        intent.setData(getIntent().getData());
    }

    startActivity(intent);
    // Finishes after starting the main activity, so back from the main activity does not return to
    // onboarding.
    finish();
}

private void showOnboarding() {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager != null) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
        transaction.replace(R.id.container, new LoginOnboardUserTypeFrag()).addToBackStack("loginOnboardUserTypeFrag")
            .commit();
    }
}
}
