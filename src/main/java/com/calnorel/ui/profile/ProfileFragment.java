/*
 * Builds and runs the settings screen for the signed-in user: profile details, account and billing
 * rows, push and email notification settings, privacy levels, storage, about links and, in
 * debuggable builds, debug tools. Five sources fill it. User container, billing info and privacy
 * settings arrive through loaders with ids 1, 2 and 19, while push and email notification settings
 * come from RxJava calls. Each source writes its data to the default SharedPreferences and sets
 * its own loaded flag. The list stays behind a progress view until updateUI sees all five flags
 * true, and the flags survive recreation so finished loads are skipped. User edits go to the
 * server first and reach the cache and the widget only when the call succeeds.
 */
package com.calnorel.ui.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserProfile;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumState;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;
import com.calnorel.R;
import com.calnorel.db.SbJsonCache;
import com.calnorel.events.ProfileChangeEvent;
import com.calnorel.events.ProfileCreatorEvent;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.PrivacySettingsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.UserBillingInfoLoader;
import com.calnorel.loader.UserContainerLoader;
import com.calnorel.openapi.Settings;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.DateUtils;
import com.calnorel.util.FontUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.LoginUtils;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Hosts the preference hierarchy from R.xml.preferences. It receives CreatorDialogFragment
 * callbacks through the target fragment set in showCreatorDialog. Between onResume and onPause it
 * is registered on the default EventBus, which delivers ProfileChangeEvent and ProfileCreatorEvent
 * to the two onEvent methods by their signatures.
 */
public class ProfileFragment extends PreferenceFragment implements CreatorDialogFragment.CreatorDialogCallback {

    /**
     * Request code for the upgrade interstitial; onActivityResult reacts only to results that
     * carry this code.
     */
    private static final int REQUEST_PRO_PRICING = 0;
    private static final int TITLE_ID = R.string.profile_title;
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Set by saveProfile from the loaded user display. showCreatorDialog formats it into the
     * free-creator message, and a null value selects the message without a date.
     */
    private Date vipExpirationDate;
    /**
     * Mirrors the PRO_FOR_ALL shared preference, which is read again on every onActivityCreated
     * and not kept in the instance state. When true, the billing loader is skipped, the account
     * category is removed, the upgrade menu is not inflated and updateProfile leaves the
     * account-type summary alone.
     */
    private boolean isProForAll = false;
    /**
     * True once the subscription-status POST has answered 200 with a premium state. It is restored
     * in onCreate so a recreated fragment does not send the request again.
     */
    private boolean isSubscriptionStatusLoaded;
    /**
     * Set by saveBillingPreferences when the shown date is a next bill date rather than an end
     * date. updateProfile adds the month, year or semester suffix only when this flag and
     * isSubscription are both true.
     */
    private boolean hasRecurringBillDate = false;

    /**
     * Gates both the creator dialog and the certified icon in updateProfile. While it is false,
     * showCreatorDialog shows nothing and the icon argument stays -1.
     */
    private boolean isPcpVipProgramActive = false;
    /**
     * Read from the IS_POWERCREATOR cache entry by updateProfile while the program is active;
     * showCreatorDialog picks its congratulation variants from it.
     */
    private boolean isPowerCreator = false;
    /**
     * These account flags and the four below are derived from PremiumState in
     * saveBillingPreferences, which only ever sets them to true. setUpBillOrExpireDate and
     * updateProfile combine them to choose which billing rows and which account-type text appear.
     */
    private boolean isFreeUser = false;
    /**
     * True after saveBillingPreferences has run once. On a recreated fragment it lets
     * initAccountBillingPreferences rebuild the billing rows from the restored fields, and
     * setUpBillOrExpireDate handles the amount row only when it is set.
     */
    private boolean hasInit;
    private boolean isCompUser;
    private boolean isSubscription;
    private boolean isGoogleSubscription;
    private boolean isItunesSubscription;

    /**
     * Default SharedPreferences, assigned in onActivityCreated; onOptionsItemSelected assigns it
     * itself when it is still null.
     */
    private SharedPreferences sharedPreferences;

    protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();
    /**
     * Date text in MM/dd/yyyy form, holding either the next bill date or the end date. A null
     * value makes setUpBillOrExpireDate and setCancelledExpireDate remove the date row.
     */
    private String nextBillOrExpireDateStr;
    /**
     * Renewal price with a dollar sign in front: a price whose toString is 4.99 gives "$4.99".
     * onSaveInstanceState stores it only when it is non-empty.
     */
    private String amountText;

    /**
     * Loader callbacks for the three loader-backed sources. Each manager's onCreateLoader answers
     * only to its own id (1, 2 or 19) and returns null for any other id.
     */
    private UserContainerManager userContainerManager = new UserContainerManager();
    private UserBillingInfoManager userBillingInfoManager = new UserBillingInfoManager();
    private PrivacySettingsManager privacySettingsManager = new PrivacySettingsManager();
    /**
     * One flag per data source. Each flag is set true only on its source's success path.
     * onActivityCreated starts loads only for flags still false, and updateUI reveals the list
     * only when all five are true.
     */
    private boolean isUserContainerLoaded = false;
    private boolean isUserBillingInfoLoaded = false;
    private boolean isPushNotificationSettingsLoaded = false;
    private boolean isEmailNotificationSettingsLoaded = false;
    private boolean isPrivacySettingsLoaded = false;
    /**
     * Limits the error dialog to one per fragment instance, so several failing sources produce a
     * single dialog. It is not saved, so a recreated fragment may show one again.
     */
    private boolean hasShownErrorDialog = false;

    /**
     * Push switches and email level lists under the notifications category.
     * initAndHidePushSubPrefs looks them up once and detaches them, so these fields are the only
     * way the toggle methods can attach them again.
     */
    private SbSwitchOnOffPreference pushContentSwitchPref;
    private SbSwitchOnOffPreference pushMessagesSwitchPref;
    private SbSwitchOnOffPreference pushRemindersSwitchPref;
    private SbListPreference emailPushClassContentPref;
    private SbListPreference emailPushMessagesPref;
    private SbListPreference emailPushClassMatesPref;
    private SbListPreference emailPushAutoReminderPref;

    /**
     * Whether each group of sub-preferences is attached. Both start false, matching the detached
     * state left by initAndHidePushSubPrefs, and each toggle flips its flag together with the
     * attach or detach.
     */
    private boolean isPushNotifsVisible;
    private boolean isPushEmailNotifsVisible;

    /**
     * Parents of the rows that can be detached: notificationsCategory holds the notification
     * sub-preferences, and preferenceAcctType holds the billing date and manage-subscription rows.
     */
    private PreferenceCategory notificationsCategory;
    private PreferenceCategory preferenceAcctType;

    /**
     * View state for the list-or-progress switch done by ensureList and setListShown; mListShown
     * records which of the two containers is visible.
     */
    private ListAdapter mAdapter;
    private View mEmptyView;
    private ListView mList;
    private View mListContainer;
    private boolean mListShown;
    protected View mProgressContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flags and strings written by onSaveInstanceState. The keys here must match
        // the ones written there, and each value defaults to false or an empty string when absent.
        // After a restore, onActivityCreated uses the loaded flags to skip requests already done.
        if (savedInstanceState != null) {
            isSubscriptionStatusLoaded = savedInstanceState.getBoolean("IS_SUBS_STATUS_LOADED", false);
            isUserContainerLoaded = savedInstanceState.getBoolean("IS_USER_CONTAINER_LOADED", false);
            isUserBillingInfoLoaded = savedInstanceState.getBoolean("IS_USER_BILLING_INFO_LOADED", false);
            isPushNotificationSettingsLoaded = savedInstanceState.getBoolean("IS_PUSH_NOTIFICATION_SETTINGS_LOADED", false);
            isEmailNotificationSettingsLoaded = savedInstanceState.getBoolean("IS_NOTIFICATION_SETTINGS_LOADED", false);
            isPrivacySettingsLoaded = savedInstanceState.getBoolean("IS_PRIVACY_SETTINGS_LOADED", false);
            isPowerCreator = savedInstanceState.getBoolean("IS_POWERCREATOR", false);

            isFreeUser = savedInstanceState.getBoolean("IS_FREE_USER", false);
            hasInit = savedInstanceState.getBoolean("HAS_INIT", false);
            isCompUser = savedInstanceState.getBoolean("IS_COMP_USER", false);
            isSubscription = savedInstanceState.getBoolean("IS_SUBSCRIPTION_USER", false);
            isGoogleSubscription = savedInstanceState.getBoolean("IS_GOOGLE_SUBSCRIPTION", false);
            hasRecurringBillDate = savedInstanceState.getBoolean("HAS_RECUR_BILL_DATE", false);
            nextBillOrExpireDateStr = savedInstanceState.getString("HAS_RECUR_BILL_DATE_STR", "");
            amountText = savedInstanceState.getString("BILL_AMOUNT_STR", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the action bar title and enables the options menu before the view exists. The
        // inflated layout must hold the list, listContainer and progressContainer ids that
        // ensureList looks up.
        activityHelper.setActionBarToStandardMode(((AppCompatActivity)getActivity()).getSupportActionBar(), R.string.profile_title);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_profile, null);
    }

    /**
     * Wires every preference, then starts whatever loads are still pending. Order matters here.
     * Preferences are added before the categories are looked up. The categories are looked up
     * before the init methods that detach rows from them. The pro-for-all flag is read before the
     * billing choice.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // set content
        if (getListView().getCount() == 0) {
            // Adds the XML preferences only while the list is empty, so running this again on an
            // existing list does not add a second copy of every row.
            addPreferencesFromResource(R.xml.preferences);
            getListView().setDividerHeight(0);
        }
        super.onActivityCreated(savedInstanceState);

        if(PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false)){
            isProForAll = true;
        }

        notificationsCategory = (PreferenceCategory) findPreference(
                getString(R.string.key_notifications_category));
        preferenceAcctType = (PreferenceCategory)findPreference(
                getString(R.string.key_account_billing_category));

        initProfile();
        initAccountBillingPreferences();
        initNotificationPreferences();
        initAndHidePushSubPrefs();
        initPrivacyPreferences();
        initOtherPreferences();
        initDebugPreferences();

        // setup user settings
        if(!isUserContainerLoaded) {
            // initLoader reuses a running loader with the same id after recreation. The ids 1, 2
            // and 19 must match the checks in the managers' onCreateLoader.
            getLoaderManager().initLoader(1, null, userContainerManager);
        }

        if(!isProForAll){
            if(!isUserBillingInfoLoaded) {
                getLoaderManager().initLoader(2, null, userBillingInfoManager);
            }
        }else{

            // With pro for all there is no billing data to fetch. Billing counts as loaded at
            // once, so updateUI can reveal the list as soon as the other four sources finish.
            updateProfile();
            isUserBillingInfoLoaded = true;
            updateUI();
        }

        if(!isPushNotificationSettingsLoaded) {
            loadPushNotificationsSettings();
        }

        if(!isEmailNotificationSettingsLoaded) {
            loadEmailNotificationsSettings();
        }

        if(!isPrivacySettingsLoaded) {
            getLoaderManager().initLoader(19, null, privacySettingsManager);
        }

        // All five flags are true here only when they were restored from a bundle, and the cached
        // values are then enough to fill the rows. Otherwise the progress view covers the list
        // until updateUI reveals it.
        if (isUserContainerLoaded && isUserBillingInfoLoaded && isEmailNotificationSettingsLoaded && isPushNotificationSettingsLoaded &&
                isPrivacySettingsLoaded) {
            updateProfile();
        } else {
            setListShown(false);
        }

        // get Subscription status date from API
        if (!isSubscriptionStatusLoaded) {

            Map<String, Object> bodyMap = new HashMap<>();
            // Posts an empty body to the subscription-status endpoint. A 200 reply with a premium
            // state marks the status loaded, but only a CANCELED state with an end date changes
            // the screen, retitling the date row as an expiry. A 400 reply is only logged. Any
            // other status, or a network failure, shows a connection toast and leaves the flag
            // false, so the next onActivityCreated asks again.
            ApiV2RestClient.getApiV2Client(true)
                    .postSubscriptionStatusInfo(bodyMap, new retrofit.Callback<UserBillingInfo>() {
                        @Override
                        public void success(UserBillingInfo userBillingInfo, Response response) {
                            if (response.getStatus() == 200) {

                                // isAdded guards the callback, which can arrive after the fragment
                                // has been detached.
                                if (isAdded() && userBillingInfo != null && userBillingInfo.getPremiumState() != null) {

                                    if (userBillingInfo.getPremiumEndDate() != null &&
                                            userBillingInfo.getPremiumState() == PremiumState.CANCELED) {
                                        // Locale.US keeps the digits of the MM/dd/yyyy text in
                                        // ASCII form whatever the device locale.
                                        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                                        nextBillOrExpireDateStr = s.format(userBillingInfo.getPremiumEndDate());

                                        setCancelledExpireDate();
                                        }

                                    isSubscriptionStatusLoaded = true;

                                }
                            } else if (response.getStatus() == 400) {
                                Log.e(TAG,
                                        "Logging: /billing/mobile/subscriptionStatus  User's receipt data is invalid. "
                                );

                            } else if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_data_connection, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.e(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());

                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_data_connection, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }


    /**
     * Only REQUEST_PRO_PRICING results are handled. Result codes 3, 4, 5 and 6 each switch the
     * host SbMainActivity to navigation drawer item 0, and any other code leaves the screen as it
     * is. The cast assumes the host activity is an SbMainActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_PRO_PRICING:
                switch (resultCode) {
                    case 3:
                        ((SbMainActivity) getActivity()).SelectNavDrwrItem(0);
                        break;
                    case 4:
                        ((SbMainActivity) getActivity()).SelectNavDrwrItem(0);
                        break;
                    case 5:
                        ((SbMainActivity) getActivity()).SelectNavDrwrItem(0);
                        break;
                    case 6:
                        ((SbMainActivity) getActivity()).SelectNavDrwrItem(0);
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Attaches or detaches the three push switches as one group; addPreference places them after
     * the rows already in notificationsCategory.
     */
    private void togglePushSubNotifications() {
        if (!isPushNotifsVisible) {
            notificationsCategory.addPreference(pushContentSwitchPref);
            notificationsCategory.addPreference(pushMessagesSwitchPref);
            notificationsCategory.addPreference(pushRemindersSwitchPref);
            isPushNotifsVisible = true;
        } else {
            notificationsCategory.removePreference(pushContentSwitchPref);
            notificationsCategory.removePreference(pushMessagesSwitchPref);
            notificationsCategory.removePreference(pushRemindersSwitchPref);
            isPushNotifsVisible = false;
        }
    }

    /**
     * Email counterpart of the push toggle. After attaching the four lists, it copies the cached
     * levels into them, so values stored by the email settings load while the lists were detached
     * appear when the lists are shown.
     */
    private void togglePushEmailSubNotifications() {
        if (!isPushEmailNotifsVisible) {
            notificationsCategory.addPreference(emailPushClassContentPref);
            notificationsCategory.addPreference(emailPushClassMatesPref);
            notificationsCategory.addPreference(emailPushMessagesPref);
            notificationsCategory.addPreference(emailPushAutoReminderPref);
            isPushEmailNotifsVisible = true;
            updateEmailNotificationPreferencesAfterToggle();
        } else {
            notificationsCategory.removePreference(emailPushClassContentPref);
            notificationsCategory.removePreference(emailPushClassMatesPref);
            notificationsCategory.removePreference(emailPushMessagesPref);
            notificationsCategory.removePreference(emailPushAutoReminderPref);
            isPushEmailNotifsVisible = false;
        }
    }

    /**
     * Each preference is looked up while still attached, given a listener bound to its
     * NotificationType, and then detached so the category starts collapsed. The push switches get
     * PushNotifBooleanChangeListener and the email lists get NotificationPreferenceChangeListener.
     * CLASSMATE exists only as an email list.
     */
    private void initAndHidePushSubPrefs() {
        pushContentSwitchPref = (SbSwitchOnOffPreference) findPreference(
                getString(R.string.key_notifications_push_class_content));
        pushContentSwitchPref.setOnPreferenceChangeListener(
                new PushNotifBooleanChangeListener(NotificationType.CONTENT));
        notificationsCategory.removePreference(pushContentSwitchPref);

        pushMessagesSwitchPref = (SbSwitchOnOffPreference) findPreference(
                getString(R.string.key_notifications_push_messages));
        pushMessagesSwitchPref.setOnPreferenceChangeListener(
                new PushNotifBooleanChangeListener(NotificationType.MESSAGE));
        notificationsCategory.removePreference(pushMessagesSwitchPref);

        pushRemindersSwitchPref = (SbSwitchOnOffPreference) findPreference(
                getString(R.string.key_notifications_push_study_reminders));
        pushRemindersSwitchPref.setOnPreferenceChangeListener(
                new PushNotifBooleanChangeListener(NotificationType.STUDY_GROUP));
        notificationsCategory.removePreference(pushRemindersSwitchPref);


        emailPushClassContentPref = (SbListPreference) findPreference(
                getString(R.string.key_notification_push_email_classcontent));
        emailPushClassContentPref.setOnPreferenceChangeListener(
                new NotificationPreferenceChangeListener(NotificationType.CONTENT));
        notificationsCategory.removePreference(emailPushClassContentPref);

        emailPushMessagesPref = (SbListPreference) findPreference(
                getString(R.string.key_notification_new_messages));
        emailPushMessagesPref.setOnPreferenceChangeListener(
                new NotificationPreferenceChangeListener(NotificationType.MESSAGE));
        notificationsCategory.removePreference(emailPushMessagesPref);

        emailPushClassMatesPref = (SbListPreference) findPreference(
                getString(R.string.key_notification_new_classmates));
        emailPushClassMatesPref.setOnPreferenceChangeListener(
                new NotificationPreferenceChangeListener(NotificationType.CLASSMATE));
        notificationsCategory.removePreference(emailPushClassMatesPref);

        emailPushAutoReminderPref = (SbListPreference) findPreference(
                getString(R.string.key_notification_new_studygroup_reminders));
        emailPushAutoReminderPref.setOnPreferenceChangeListener(
                new NotificationPreferenceChangeListener(NotificationType.STUDY_GROUP));
        notificationsCategory.removePreference(emailPushAutoReminderPref);
    }

    /**
     * Reads each email level from the cache, defaulting to "NEVER" when the key is absent. The
     * stored strings are NotificationLevel names written by saveEmailNotificationPreferences or
     * putEmailNotificationsSettings.
     */
    private void updateEmailNotificationPreferencesAfterToggle() {

        String prefValueStr = sharedPreferences.getString(
                getString(R.string.key_notification_push_email_classcontent), "NEVER");
        emailPushClassContentPref.setValue(prefValueStr);

        prefValueStr = sharedPreferences.getString(
                getString(R.string.key_notification_new_classmates), "NEVER");
        emailPushClassMatesPref.setValue(prefValueStr);

        prefValueStr = sharedPreferences.getString(
                getString(R.string.key_notification_new_messages), "NEVER");
        emailPushMessagesPref.setValue(prefValueStr);

        prefValueStr = sharedPreferences.getString(
                getString(R.string.key_notification_new_studygroup_reminders), "NEVER");
        emailPushAutoReminderPref.setValue(prefValueStr);
    }

    /**
     * updateProfile runs on every resume so edits made elsewhere show on return. Registering here
     * and unregistering in onPause limits event delivery to the resumed fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateProfile();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Without pro for all, the upgrade item is inflated, and its title becomes the pro label when
     * the user is already pro or premium.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(!isProForAll){
            //inflate pro account menu
            inflater.inflate(R.menu.profile_contribute, menu);
            MenuItem upgradeButton = menu.findItem(R.id.upgrade_account);

            // Get user's current premium level.
            if (PreferenceUtils.isSBPro() || (PreferenceUtils.isPremium() )) {
                upgradeButton.setTitle(getString(R.string.calnorel_pro));
            }
        }


    }


    /**
     * An upgrade click logs the billing page offline and tracks the event when the host is an
     * SbMainActivity. It then posts a user activity and opens the interstitial for a result, which
     * onActivityResult handles. The method returns false for every item, the handled one included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case R.id.upgrade_account:
                // log billing account page
                OfflineEventTrackerUtils.notifyBillingAccountPage();
                // track event
                if(isAdded() && getActivity() instanceof SbMainActivity) {
                    ((SbMainActivity) getActivity()).trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_account_upgrade);
                }

                if(sharedPreferences == null){
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                }
                //Profile pro click Activity
                UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.account_page.name());

                Intent intent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
                intent.putExtra("SOURCE_TYPE", SourceType.account_page.name());
                startActivityForResult(intent, REQUEST_PRO_PRICING);

                break;
        }
        return false;
    }

    /**
     * Saves the state that onCreate restores. The amount is written only when non-empty; otherwise
     * onCreate falls back to an empty string, so both paths end the same.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_SUBS_STATUS_LOADED", isSubscriptionStatusLoaded);
        outState.putBoolean("IS_USER_CONTAINER_LOADED", isUserContainerLoaded);
        outState.putBoolean("IS_USER_BILLING_INFO_LOADED", isUserBillingInfoLoaded);
        outState.putBoolean("IS_PUSH_NOTIFICATION_SETTINGS_LOADED", isPushNotificationSettingsLoaded);
        outState.putBoolean("IS_NOTIFICATION_SETTINGS_LOADED", isEmailNotificationSettingsLoaded);
        outState.putBoolean("IS_PRIVACY_SETTINGS_LOADED", isPrivacySettingsLoaded);
        outState.putBoolean("IS_POWERCREATOR", isPowerCreator);
        outState.putBoolean("IS_FREE_USER", isFreeUser);
        outState.putBoolean("HAS_INIT", hasInit);
        outState.putBoolean("IS_COMP_USER", isCompUser);
        outState.putBoolean("IS_SUBSCRIPTION_USER", isSubscription);
        outState.putBoolean("IS_GOOGLE_SUBSCRIPTION", isGoogleSubscription);
        outState.putBoolean("HAS_RECUR_BILL_DATE", hasRecurringBillDate);
        outState.putString("HAS_RECUR_BILL_DATE_STR", nextBillOrExpireDateStr);

        if(!StringUtils.isNullOrEmpty(amountText)) {
            outState.putString("BILL_AMOUNT_STR", amountText);
        }
    }

    /**
     * Shows or hides the list with a fade.
     */
    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    /**
     * Resolves the list and the two containers from the root view once, then caches them. A root
     * that is itself a ListView leaves mProgressContainer null, and setListShown then throws. When
     * mAdapter is null, the progress container is shown at once without animation.
     */
    private void ensureList() {
        if (mList != null) {
            return;
        }
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        if (root instanceof ListView) {
            mList = (ListView)root;
        } else {
            TextView standardEmptyView = (TextView)root.findViewById(R.id.internalEmpty);
            // A layout with internalEmpty hides that view; otherwise android.R.id.empty, if
            // present, becomes the list's empty view.
            if (standardEmptyView == null) {
                mEmptyView = root.findViewById(android.R.id.empty);
            } else {
                standardEmptyView.setVisibility(View.GONE);
            }
            mProgressContainer = root.findViewById(R.id.progressContainer);
            mListContainer = root.findViewById(R.id.listContainer);
            View rawListView = root.findViewById(android.R.id.list);
            if (!(rawListView instanceof ListView)) {
                if (rawListView == null) {
                    throw new RuntimeException(
                            "Your content must have a ListView whose id attribute is " +
                                    "'android.R.id.list'");
                }
                throw new RuntimeException(
                        "Content has view with id attribute 'android.R.id.list' "
                                + "that is not a ListView class");
            }
            mList = (ListView)rawListView;
            if (mEmptyView != null) {
                mList.setEmptyView(mEmptyView);
            }
        }
        // Starts as shown so that the following setListShown(false, false) is not skipped by its
        // equality check.
        mListShown = true;
        if (mAdapter != null) {
            mAdapter = null;
        } else {
            if (mProgressContainer != null) {
                setListShown(false, false);
            }
        }
    }

    /**
     * Returns early when the requested state is already current, so repeated calls start no
     * animation. Showing fades the progress view out and the list in; hiding does the reverse.
     * Without animation, any running animation is cleared before the visibility switch.
     */
    private void setListShown(boolean shown, boolean animate) {
        ensureList();
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the list once every source has finished. It never hides the list, so a late success
     * on one source cannot cover the screen again.
     */
    private void updateUI() {
        if (isUserContainerLoaded && isUserBillingInfoLoaded && isEmailNotificationSettingsLoaded &&
                isPushNotificationSettingsLoaded && isPrivacySettingsLoaded) {
            setListShown(true);
        }
    }

    /**
     * Applies the font through FontUtils to a text view inside this fragment's root view.
     */
    public void setTypeface(int textViewId, int fontStringId) {
        FontUtils.setTypeface(getView(), textViewId, fontStringId);
    }

    /**
     * The exception may be null, as when saveProfile fails or a notification load errors; the same
     * fixed message string is passed either way.
     */
    private void showErrorDialog(Exception exception) {
        if (!hasShownErrorDialog) {
            hasShownErrorDialog = true;
            activityHelper.showErrorDialog(
                    getFragmentManager(), exception, getString(R.string.error_unable_upd_profile));
        }
    }

    /**
     * Binds the two email rows to ProfileChangeListener. Each gets the preference key used for the
     * cache and the parameter name sent to the server, such as "contactEmail" for the contact
     * address.
     */
    private void initProfile() {
        SbEditTextPreference signupEmailPref = (SbEditTextPreference)findPreference(
                getString(R.string.key_profile_signup_email));
        signupEmailPref.setOnPreferenceChangeListener(new ProfileChangeListener(
                getString(R.string.key_profile_signup_email), "signupEmail"));

        SbEditTextPreference contactEmailPref = (SbEditTextPreference)findPreference(
                getString(R.string.key_profile_contact_email));
        contactEmailPref.setOnPreferenceChangeListener(new ProfileChangeListener(
                getString(R.string.key_profile_contact_email), "contactEmail"));
    }

    /**
     * Builds the arguments for CreatorDialogFragment. A power creator who is a free user gets the
     * free congratulation, formatted with vipExpirationDate when it is known. A paying power
     * creator gets the paid congratulation, and anyone else gets the introduction. All variants
     * share the learn-more link, the cancel button and a card position of -1. The target fragment
     * routes the positive button back to onKeepCreating.
     */
    private void showCreatorDialog() {
        if (isPcpVipProgramActive) {

            CreatorDialogFragment creatorDialogFragment = new CreatorDialogFragment();

            Bundle bundle = new Bundle();

            if (isPowerCreator) {

                if (isFreeUser) {

                    bundle.putString("BTN_POS", getString(R.string.keep_creating));
                    bundle.putString("TITLE", getString(R.string.free_creator_congrats_new_title));

                    if (vipExpirationDate != null) {
                        final String dateStr =  DateUtils.formatSimpleDate(vipExpirationDate);
                        final String messStr = String.format(getString(R.string.free_creator_congrats_new), dateStr);
                        bundle.putString("MESSAGE", messStr);
                    } else {
                        bundle.putString("MESSAGE", getString(R.string.free_creator_congrats_new_no_expr));
                    }
                } else {
                    bundle.putString("BTN_POS", getString(R.string.keep_creating));
                    bundle.putString("TITLE", getString(R.string.paid_creator_congrats_new_title));
                    bundle.putString("MESSAGE", getString(R.string.paid_creator_congrats_new));
                }

            } else {
                bundle.putString("BTN_POS", getString(R.string.keep_creating));
                bundle.putString("TITLE", getString(R.string.creator_intro_title));
                bundle.putString("MESSAGE", getString(R.string.creator_intro));
            }

            bundle.putString("BTN_NEUT", getString(R.string.learn_more));
            bundle.putString("URL", getString(R.string.creator_url));
            bundle.putInt("CARD_POSITION", -1);

            bundle.putString("BTN_NEG", getString(R.string.cancel));
            creatorDialogFragment.setArguments(bundle);
            creatorDialogFragment.setTargetFragment(this, 0);
            creatorDialogFragment.show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onKeepCreating(int position) {
        // Starts deck creation from the menu; the card position passed by the dialog is not used
        // here.
        activityHelper.createDeckFromMenu(getActivity(), null);
    }

    /**
     * Required by CreatorDialogCallback and left empty here.
     */
    @Override
    public void onShareDoc() {
    }

    /**
     * Called by EventBus while registered; re-reads the cache so profile changes made elsewhere
     * appear.
     */
    public void onEvent(ProfileChangeEvent event) {
        updateProfile();
    }

    /**
     * Called by EventBus while registered; the dialog still appears only when
     * isPcpVipProgramActive is true.
     */
    public void onEvent(ProfileCreatorEvent event) {
        showCreatorDialog();
    }

    /**
     * The header rows act as expanders: each click flips the matching group between attached and
     * detached and returns true.
     */
    private void initNotificationPreferences() {
        SbPreference pushHeaderPref = (SbPreference) findPreference(
                getString(R.string.key_notifications_push));
        pushHeaderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "Logging: onPreferenceClick listPreferenceHeader " );
                togglePushSubNotifications();
                return true;
            }
        });

        SbPreference pushEmailHeaderPref = (SbPreference) findPreference(
                getString(R.string.key_notifications_push_email));
        pushEmailHeaderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "Logging: onPreferenceClick listPreferenceHeader2 " );
                togglePushEmailSubNotifications();
                return true;
            }
        });
    }

    /**
     * Each privacy list gets a listener bound to its UserPrivacyType, which sends the chosen level
     * to the server before the list shows it.
     */
    private void initPrivacyPreferences() {
        ListPreference emailPref = (ListPreference)findPreference(
                getString(R.string.key_privacy_email));
        emailPref.setOnPreferenceChangeListener(
                new PrivacyPreferenceChangeListener(UserPrivacyType.EMAIL));

        ListPreference phonePref = (ListPreference)findPreference(
                getString(R.string.key_privacy_phone));
        phonePref.setOnPreferenceChangeListener(
                new PrivacyPreferenceChangeListener(UserPrivacyType.PHONE));

        ListPreference addressPref = (ListPreference)findPreference(
                getString(R.string.key_privacy_address));
        addressPref.setOnPreferenceChangeListener(
                new PrivacyPreferenceChangeListener(UserPrivacyType.ADDRESS));
    }

    /**
     * The manage-subscriptions row is kept only for Google Play subscriptions, with its summary
     * coloured as a link; for any other user it is removed from the account category. A click
     * opens the app's store page through the market scheme. It falls back to the web page when no
     * app handles that scheme.
     */
    private void setUpPlayStoreLink() {

        // set up manage subscription link
        SbSubscriptionsLinkPreference preferenceSubs = (SbSubscriptionsLinkPreference) findPreference(
                getString(R.string.key_preference_mng_subs));
        if(preferenceSubs != null ) {

            if(isGoogleSubscription) {
                String managSubsStr = getString(R.string.manage_subs);
                Spannable subsLinkSpan = new SpannableString(managSubsStr);
                subsLinkSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_txt_light)), 0,
                        subsLinkSpan.length(), 0);
                preferenceSubs.setSummary(subsLinkSpan);

                preferenceSubs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        final String appPackageName =
                                getActivity().getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }

                        return true;
                    }
                });

            } else {
                preferenceAcctType.removePreference(preferenceSubs);
            }
        }
    }

    /**
     * Decides the date and amount rows from the billing fields. When there is a date, a paying or
     * comp subscriber keeps the default title and shows the date, and a paying or comp
     * non-subscriber gets the Expires title. A free user who is not comp loses the row. For
     * example, COMP sets both isFreeUser and isCompUser, so the row stays, while NOT_PREMIUM sets
     * only isFreeUser, so the row is removed.
     */
    private void setUpBillOrExpireDate() {

        SbPreference preferenceBill = (SbPreference) findPreference(
                getString(R.string.key_profile_account_next_bill_date_expire));

        if(preferenceBill != null) {

            if(nextBillOrExpireDateStr != null) {

                if (!isFreeUser || isCompUser) {

                    if (isSubscription) {
                        preferenceBill.setSummary(nextBillOrExpireDateStr);
                    } else {
                        preferenceBill.setTitle(getString(R.string.expires));
                        preferenceBill.setSummary(nextBillOrExpireDateStr);
                    }

                } else {

                    preferenceAcctType.removePreference(preferenceBill);
                }

            } else {

                preferenceAcctType.removePreference(preferenceBill);
            }
        }

        SbPreference amountPreference = (SbPreference) findPreference(
                getString(R.string.key_profile_account_amount));
        if(amountPreference != null && hasInit ) {


            if(!StringUtils.isNullOrEmpty(amountText)  ) {

                amountPreference.setSummary(amountText);
            }
            else {

                getPreferenceScreen().removePreference(amountPreference);
            }
        }
    }



    /**
     * Used by the subscription-status reply for a cancelled plan. Whatever the subscription flags,
     * the date row is retitled Expires, or it is removed when there is no date text.
     */
    private void setCancelledExpireDate() {

        SbPreference preferenceBill = (SbPreference) findPreference(
                getString(R.string.key_profile_account_next_bill_date_expire));

        if(preferenceBill != null) {

            if(nextBillOrExpireDateStr != null) {

                preferenceBill.setTitle(getString(R.string.expires));
                preferenceBill.setSummary(nextBillOrExpireDateStr);
            } else {
                preferenceAcctType.removePreference(preferenceBill);
            }
        }
    }

    private void initOtherPreferences() {
        // Storage limit picker whose value is shown through the "%s MB" format, so a value of 50
        // reads "50 MB".
        NumberPickerPreference numberPickerPreference = (NumberPickerPreference) findPreference(
                getString(R.string.key_preference_max_space));
        numberPickerPreference.setFormat("%s MB");
        numberPickerPreference.update();
        numberPickerPreference.setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // A value of "0" first empties the image disc cache and the JSON cache.
                        // For any value, the image loader is then re-created and the JSON cache
                        // resized. Returning false keeps the framework from storing newValue
                        // itself.
                        Log.d(TAG, "max space set to " + newValue.toString());
                        if (newValue.equals("0")) {
                            ImageLoader.getInstance().clearDiscCache();
                            SbJsonCache.getInstance().clear();
                        }
                        ImageUtils.initImageLoader();
                        SbJsonCache.getInstance().updateSize();
                        return false;
                    }
                });

        Preference preference = findPreference(getString(R.string.key_preference_version));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Click counter kept by the listener; every fifth click (5, 10, 15 and so on) opens
            // the version details dialog.
            private int count = 0;

            @Override
            public boolean onPreferenceClick(Preference preference) {
                count++;

                if ((count % 5 == 0)) {
                    VersionInfoPreference versionInfoPreference = new VersionInfoPreference();
                    versionInfoPreference.show(
                            getFragmentManager(), VersionInfoPreference.class.getSimpleName());
                }
                return true;
            }
        });
        // The version comes from the package info. If the package is not found, it is built from
        // manifest metadata. A null or "0" patch drops the third part: major 3, minor 2 and patch
        // 0 give "3.2", while patch 7 gives "3.2.7".
        String versionString;
        try {
            versionString = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            String verMajor = Utils.getManifestMetadata("ver_major");
            String verMinor = Utils.getManifestMetadata("ver_minor");
            String verPatch = Utils.getManifestMetadata("bamboo_ver");
            if ((verPatch == null) || (verPatch.equals("0"))) {
                versionString = String.format("%s.%s", verMajor, verMinor);
            } else {
                versionString = String.format("%s.%s.%s", verMajor, verMinor, verPatch);
            }
        }
        preference.setSummary(versionString);

        preference = findPreference(getString(R.string.key_preference_faq));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_url)));
                startActivity(intent);
                return true;
            }
        });

        preference = findPreference(getString(R.string.key_preference_terms));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.legal_url)));
                startActivity(intent);
                return true;
            }
        });

        // Starts from the stored wifi-only flag. A change records an analytics event naming the
        // new mode together with the user id, saves the flag, and returns true so the box updates.
        CheckBoxPreference checkboxPreference =
            (CheckBoxPreference)findPreference(getString(R.string.key_preference_offline_sync));
        checkboxPreference.setChecked(PreferenceUtils.isWifiSyncOnly());
        checkboxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean)newValue == true) {
                    activityHelper.trackEvent(
                            getActivity(), EventCategory.OFFLINE_SYNC, EventAction.WIFI_ONLY,
                            Integer.toString(PreferenceUtils.getUserId(getActivity())));
                } else {
                    activityHelper.trackEvent(
                            getActivity(), EventCategory.OFFLINE_SYNC, EventAction.DATA_WIFI,
                            Integer.toString(PreferenceUtils.getUserId(getActivity())));
                }
                PreferenceUtils.saveWifiOnlySync((Boolean)newValue);
                return true;
            }
        });

        // Logout is handed to LoginUtils.
        preference = findPreference(getString(R.string.key_preference_logout));
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                logout();
                return true;
            }
        });
    }

    /**
     * With pro for all, the whole account category is removed. Otherwise the billing rows are
     * rebuilt here only if restored state shows billing data already loaded; on a first run,
     * saveBillingPreferences builds them when the loader finishes.
     */
    private void initAccountBillingPreferences() {
        if(isProForAll){
            getPreferenceScreen().removePreference(preferenceAcctType);
        }else{
            if(hasInit){
                setUpPlayStoreLink();
                setUpBillOrExpireDate();
            }
        }
    }

    /**
     * Non-debuggable builds lose the debug category; debuggable builds show the API server and a
     * send-log action.
     */
    private void initDebugPreferences() {

        if (!PreferenceUtils.isDebuggable()) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(
                    getString(R.string.key_preference_category_debug));
            getPreferenceScreen().removePreference(preferenceCategory);
        } else {
            Preference preference = findPreference(getString(R.string.key_preference_openapi_server));
            preference.setSummary(PreferenceUtils.getApiServer());

            Preference sendLog = findPreference(getString(R.string.key_preference_send_log));
            sendLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sendLog();
                    return true;
                }
            });
        }
    }

    /**
     * Reads the log on a background thread. Back on the main thread, it offers the file through a
     * share chooser with read permission on its URI. A failure shows a toast with the caught
     * IOException appended.
     */
    private void sendLog() {
        new AsyncTask<Void, Void, Uri>() {
            private IOException mError;

            @Override
            protected void onPreExecute() {
                Toast.makeText(getActivity(), R.string.prepare_logs, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected Uri doInBackground(Void... params) {
                Uri uri = null;
                try {
                    uri = readLogContents();
                } catch (IOException e) {
                    Log.e(TAG, "Failed to read log", e);
                    mError = e;
                }
                return uri;
            }

            @Override
            protected void onPostExecute(Uri logContents) {
                if (logContents != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "CalnoRel Android log from " +
                        PreferenceUtils.getUserDisplayName() + " (" + new Date() + ")");
                    intent.putExtra(Intent.EXTRA_STREAM, logContents);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"app-errors@support.example"});
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.logIntentWithExtras(TAG, intent, "sendLog");
                    intent = Intent.createChooser(intent, "Send log with...");
                    Log.logIntentWithExtras(TAG, intent, "sendLog (chooser)");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(),
                        getActivity().getString(R.string.error_logs_fail) + mError, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private Uri readLogContents() throws IOException {
        // -d makes logcat dump the current buffer and exit, so the read loop below ends; -v
        // threadtime adds time and thread ids to each line.
        Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
        Log.d(TAG, "readLogContents: process = " + process);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream()));
            File logFileDir = logFileDir();
            // Without a writable external cache directory there is nowhere to write. The
            // IOException then reaches doInBackground, and the task takes the toast path.
            if (logFileDir == null) {
                throw new IOException("No writable log directory");
            }
            logFileDir.mkdirs();
            File logFile = new File(logFileDir,"calnorel.log");
            // Each run overwrites calnorel.log rather than appending to it.
            PrintWriter logOut = new PrintWriter(new FileWriter(logFile, false));
            String line;
            // Copies the dump line by line until logcat closes its output.
            while ((line = bufferedReader.readLine()) != null) {
                logOut.println(line);
            }
            logOut.close();
            return Uri.fromFile(logFile);
        } finally {
            // Only the reader is closed here; a failure to close it is logged and does not replace
            // the result or the exception already thrown.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "readLogContents", e);
                }
            }
        }
    }

    /**
     * Only the app's external cache directory is used. The method returns null when that directory
     * does not exist or cannot be written.
     */
    private File logFileDir() {
        File dir;

        dir = getActivity().getExternalCacheDir();
        if (dir != null) {
            Log.d(TAG, "logFileDir: Trying external: " + dir.getAbsolutePath());
            if (dir.canWrite()) {
                return dir;
            } else {
                Log.d(TAG, "logFileDir: External not writable");
            }
        } else {
            Log.d(TAG, "logFileDir: No external storage exists");
        }

        return null;
    }


    /**
     * Fills the visible rows from the cache and the billing fields. It does no network work, so it
     * can run on every resume or event. Placeholder defaults show until saveProfile stores real
     * values.
     */
    private void updateProfile() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                getActivity());

        // -1 means no icon; it becomes the certified drawable only for a power creator while the
        // program is active.
        int pcpIconInt = -1;
        if (isPcpVipProgramActive) {
            isPowerCreator = sharedPreferences.getBoolean("IS_POWERCREATOR", false);

            if (isPowerCreator) {
                pcpIconInt = R.drawable.ic_pcp_certified;
            }
        }

        ProfileInfoPreference profileInfoPreference = ((ProfileInfoPreference)findPreference
                (getString(R.string.key_profile_user_info)));

        String userTypeStr;
        // NONSTUDENT and TEACHER get their own labels; every other user type is shown as a
        // student.
        UserTypeEnum userTypeEnum = PreferenceUtils.getUserType();

        switch (userTypeEnum) {
            case NONSTUDENT:
                userTypeStr = getString(R.string.profile_non_student);
                break;
            case TEACHER:
                userTypeStr = getString(R.string.profile_teacher);
                break;
            default:
                userTypeStr = getString(R.string.profile_student);
                break;
        }

        // The placeholders "CalnoRel", "User" and "School" appear until saveProfile has stored
        // real values.
        profileInfoPreference.init(
                sharedPreferences.getString("PROFILE_FIRST_NAME", "CalnoRel") + " " +
                        sharedPreferences.getString("PROFILE_LAST_NAME", "User"),
                userTypeStr,
                sharedPreferences.getString("PROFILE_SCHOOL", "School"),
                sharedPreferences.getString("PROFILE_PICTURE", ""),
                pcpIconInt, sharedPreferences.getString("PROFILE_CREATORTYPE", ""));


        if (!isProForAll) {

            SbPreference preference = (SbPreference) findPreference(
                    getString(R.string.key_profile_account_type));

            // The stored account type is a PremiumLevel name written by saveProfile; NONE is used
            // when nothing has been stored yet.
            final PremiumLevel premiumLevel = PremiumLevel.valueOf(
                    sharedPreferences.getString(
                            getString(R.string.key_profile_account_type),
                            PremiumLevel.NONE.name()));

            String premiumText;

            // A subscription takes precedence over comp, and comp over the stored level. For
            // example, a GOOGLE_SUBSCRIBED user gets the pro-subscription text even if the level
            // is NONE. SILVER and GOLD without either flag both show the pro label.
            if (isSubscription) {
                if (isGoogleSubscription) {
                    premiumText = getString(R.string.calnorel_pro_subs);
                } else if(isItunesSubscription) {
                    premiumText = getString(R.string.pro_itunes_subs);
                } else {
                    premiumText = getString(R.string.pro_only);
                }
            } else if (isCompUser) {
                premiumText = getString(R.string.pro_complimentary);
            } else {
                switch (premiumLevel) {
                    case SILVER:
                        premiumText = getString(R.string.calnorel_pro);

                        break;
                    case GOLD:
                        premiumText = getString(R.string.calnorel_pro);
                        break;
                    default:
                        premiumText = getString(R.string.calnorel_free);
                        break;
                }
            }

            if (isSubscription && hasRecurringBillDate) {
                // TIME_PERIOD_KEY holds the last purchase period saved by saveBillingPreferences
                // and defaults to "0". A period of 1 adds the month suffix and 12 adds the year
                // suffix. Any other value, 0 included, adds the semester suffix.
                int timePeriod = Integer.parseInt(
                        sharedPreferences.getString("TIME_PERIOD_KEY", "0"));

                if (timePeriod == 1) {
                    premiumText =  premiumText + " (" +  getString(R.string.subs_month) + ")";
                } else if (timePeriod == 12) {
                    premiumText = premiumText + " (" + getString(R.string.subs_year) + ")";
                } else {
                    //default to semester pricing
                    premiumText = premiumText + " (" + getString(R.string.subs_semes) + ")";
                }
            }

            preference.setSummary(premiumText);

        }

        // The email and class rows are refreshed from the cache, which saveProfile writes, as does
        // ProfileChangeListener after a successful save.
        SbEditTextPreference contactEmailPref = (SbEditTextPreference) findPreference(
                getString(R.string.key_profile_contact_email));
        contactEmailPref.setText(sharedPreferences.getString(
                getString(R.string.key_profile_contact_email), ""));

        SbEditTextPreference signupEmailPref = (SbEditTextPreference) findPreference(
                getString(R.string.key_profile_signup_email));
        signupEmailPref.setText(sharedPreferences.getString(
                getString(R.string.key_profile_signup_email), ""));

        SbEditTextPreference classesPref = (SbEditTextPreference) findPreference(
                getString(R.string.key_profile_classes));
        classesPref.setText(sharedPreferences.getString(getString(R.string.key_profile_classes), ""));

    }

    /**
     * The map is keyed by UserPrivacyType names. Each list gets the level's name, matching the
     * entry values that PrivacyPreferenceChangeListener parses.
     */
    private void updatePrivacyPreferences(Map<String, UserPrivacyLevel> values) {
        ListPreference emailPref = (SbListPreference) findPreference(
                getString(R.string.key_privacy_email));
        emailPref.setValue(values.get(UserPrivacyType.EMAIL.name()).name());

        ListPreference addressPref = (SbListPreference) findPreference(
                getString(R.string.key_privacy_address));
        addressPref.setValue(values.get(UserPrivacyType.ADDRESS.name()).name());

        ListPreference phonePref = (SbListPreference) findPreference(
                getString(R.string.key_privacy_phone));
        phonePref.setValue(values.get(UserPrivacyType.PHONE.name()).name());
    }

    /**
     * Returns false without writing when the container or either nested user is null. Otherwise it
     * writes all profile fields through one editor and returns the result of commit, which writes
     * synchronously and reports whether storage succeeded.
     */
    private boolean saveProfile(UserContainer userContainer) {
        boolean savedCorrectly;
        if ((userContainer == null)
            || (userContainer.getUser() == null)
            || (userContainer.getUser().getUser() == null)) {
            savedCorrectly = false;
        } else {
            UserProfile userProfile = userContainer.getUser();
            UserDisplay userDisplay = userProfile.getUser();
            vipExpirationDate = userDisplay.getVipExpirationDate();
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = settings.edit();
            String url = userContainer.getUser().getUser().getPicLink();
            // The picture link is written only when present, so a picture cached earlier survives
            // a container without one.
            if (url != null) {
                editor.putString("PROFILE_PICTURE", url);
            }
            editor.putString("PROFILE_FIRST_NAME", userDisplay.getFirstName());
            editor.putString("PROFILE_LAST_NAME", userDisplay.getLastName());
            editor.putString("PROFILE_USER_TYPE", userProfile.getUserType().name());
            PreferenceUtils.saveUserType(getActivity(), userProfile.getUserType());

            // Network names are joined with line breaks, so networks A and B give A, a line break,
            // then B; no networks give an empty string.
            StringBuilder schoolBuilder = new StringBuilder();
            for (NetworkDisplay network: userContainer.getNetworks()) {
                if (schoolBuilder.length() > 0) {
                    schoolBuilder.append('\n');
                }
                schoolBuilder.append(network.getName());
            }
            editor.putString("PROFILE_SCHOOL", schoolBuilder.toString());

            editor.putString(getString(R.string.key_profile_signup_email),
                    userDisplay.getSignupEmail());
            editor.putString(getString(R.string.key_profile_contact_email),
                    userDisplay.getContactEmail());
            editor.putString(getString(R.string.key_profile_account_type),
                    userProfile.getPremiumLevel().name());

            StringBuilder classesBuilder = new StringBuilder();
            // Class titles are title-cased and joined one per line in the same way.
            for (GroupUserProfile group: userContainer.getGroups()) {
                if (classesBuilder.length() > 0) {
                    classesBuilder.append('\n');
                }
                classesBuilder.append(
                        StringUtils.titleCase(StringUtils.titleCase(group.getUniqueTitle())));
            }
            editor.putString(getString(R.string.key_profile_classes), classesBuilder.toString());
            savedCorrectly = editor.commit();
        }
        return savedCorrectly;
    }

    /**
     * Derives the account flags from the premium state, fills the manage-subscription, date and
     * amount rows, and saves the last purchase period. GIFT sets only isCompUser. COMP and
     * VIP_COMP set both isCompUser and isFreeUser, and NOT_PREMIUM sets only isFreeUser.
     * SUBSCRIBED, GOOGLE_SUBSCRIBED and IOS_SUBSCRIBED set isSubscription.
     */
    private void saveBillingPreferences(UserBillingInfo userBillingInfo) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (userBillingInfo.getPremiumState() == PremiumState.COMP ||
                userBillingInfo.getPremiumState() == PremiumState.VIP_COMP ||
                userBillingInfo.getPremiumState() == PremiumState.GIFT) {
            isCompUser = true;
        }

        if (userBillingInfo.getPremiumState() == PremiumState.NOT_PREMIUM ||
                userBillingInfo.getPremiumState() == PremiumState.COMP ||
                userBillingInfo.getPremiumState() == PremiumState.VIP_COMP) {
            isFreeUser = true;
        }

        if (userBillingInfo.getPremiumState() == PremiumState.SUBSCRIBED ||
                userBillingInfo.getPremiumState() == PremiumState.GOOGLE_SUBSCRIBED ||
                userBillingInfo.getPremiumState() == PremiumState.IOS_SUBSCRIBED) {
            isSubscription = true;
        }

        if (userBillingInfo.getPremiumState() == PremiumState.IOS_SUBSCRIBED) {
            isItunesSubscription = true;
        }

        // A cancelled plan shows its end date; the date block below may set the text again.
        if (userBillingInfo.getPremiumState() != null &&
                userBillingInfo.getPremiumState() == PremiumState.CANCELED ) {
            SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
            nextBillOrExpireDateStr = s.format(userBillingInfo.getPremiumEndDate());
        }

        SbSubscriptionsLinkPreference preferenceSubs = (SbSubscriptionsLinkPreference) findPreference(
                getString(R.string.key_preference_mng_subs));

        // Only a GOOGLE_SUBSCRIBED state keeps the manage-subscription row; any other state
        // removes it when it is present.
        if (userBillingInfo.getPremiumState() != null &&
                userBillingInfo.getPremiumState() == PremiumState.GOOGLE_SUBSCRIBED) {
            isGoogleSubscription = true;
            setUpPlayStoreLink();

        } else {
            if(preferenceSubs != null) {
                preferenceAcctType.removePreference(preferenceSubs);
            }
        }

        SbPreference preferenceBill = (SbPreference) findPreference(
                getString(R.string.key_profile_account_next_bill_date_expire));

        // A paying or comp user with either date gets a date row, and the end date takes
        // precedence over the next bill date. Only a next bill date marks the date as recurring.
        // For example, a subscriber with a next bill date and no end date gets
        // hasRecurringBillDate true and the next bill date as text.
        if ((isCompUser || !isFreeUser) &&
                (userBillingInfo.getNextBillDate() != null || userBillingInfo.getPremiumEndDate() != null)) {

            if (userBillingInfo.getPremiumEndDate() != null) {
                SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
                nextBillOrExpireDateStr = s.format(userBillingInfo.getPremiumEndDate());
            } else {
                hasRecurringBillDate = true;

                SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
                nextBillOrExpireDateStr = s.format(userBillingInfo.getNextBillDate());
            }

            setUpBillOrExpireDate();

        } else {
            if(preferenceBill != null) {
                preferenceAcctType.removePreference(preferenceBill);
            }
        }

        SbPreference amountPreference = (SbPreference) findPreference(
                getString(R.string.key_profile_account_amount));

        // A null renewal price removes the amount row. Otherwise amountText always starts with a
        // dollar sign and is never empty, so the summary is set.
        if(amountPreference != null) {

            if(userBillingInfo.getRenewalPrice() != null) {

                amountText = "$" + userBillingInfo.getRenewalPrice().toString();

                if(!StringUtils.isNullOrEmpty(amountText)  ) {

                    amountPreference.setSummary(amountText);
                }
                else {

                    getPreferenceScreen().removePreference(amountPreference);
                }
            }
            else {

                getPreferenceScreen().removePreference(amountPreference);
            }

        }

        // Marks the billing rows as built so initAccountBillingPreferences can rebuild them after
        // recreation.
        hasInit = true;

        // apply updates the in-memory preferences at once, so updateProfile, which the loader
        // callback calls right after, already reads this period.
        editor.putString("TIME_PERIOD_KEY", Integer.toString(
                userBillingInfo.getLastPurchaseTimePeriod()));
        editor.apply();

    }

    /**
     * Copies the push flags present in the map into the cache under the switch keys; a type absent
     * from the reply keeps its earlier cached value.
     */
    private void savePushNotificationPreferences(Map<String, Boolean> notificationPreferences) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();

        //Push
        Boolean contentValue = notificationPreferences.get(NotificationType.CONTENT.name());
        if (contentValue != null) {
            editor.putBoolean(
                    getString(R.string.key_notifications_push_class_content), contentValue);
        }
        Boolean messageValue = notificationPreferences.get(NotificationType.MESSAGE.name());
        if (messageValue != null) {
            editor.putBoolean(
                    getString(R.string.key_notifications_push_messages), messageValue);
        }
        Boolean studyGroupValue = notificationPreferences.get(NotificationType.STUDY_GROUP.name());
        if (studyGroupValue != null) {
            editor.putBoolean(
                    getString(R.string.key_notifications_push_study_reminders), studyGroupValue);
        }

        editor.apply();
    }

    /**
     * Follows the same pattern for the four email levels, stored as NotificationLevel names.
     */
    private void saveEmailNotificationPreferences(Map<String, NotificationLevel> notificationPreferences) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();

        NotificationLevel contentLevel = notificationPreferences.get(NotificationType.CONTENT.name());
        if (contentLevel != null) {
            editor.putString(getString(
                    R.string.key_notification_push_email_classcontent), contentLevel.name());
        }
        NotificationLevel classmateLevel = notificationPreferences.get(NotificationType.CLASSMATE.name());
        if (classmateLevel != null) {
            editor.putString(getString(R.string.key_notification_new_classmates), classmateLevel.name());
        }
        NotificationLevel messageLevel = notificationPreferences.get(NotificationType.MESSAGE.name());
        if (messageLevel != null) {
            editor.putString(getString(R.string.key_notification_new_messages), messageLevel.name());
        }
        NotificationLevel studyGroupLevel = notificationPreferences.get(NotificationType.STUDY_GROUP.name());
        if (studyGroupLevel != null) {
            editor.putString(getString(
                    R.string.key_notification_new_studygroup_reminders), studyGroupLevel.name());
        }

        editor.apply();
    }

    /**
     * Follows the same pattern for the three privacy levels.
     */
    private void savePrivacyPreferences(Map<String, UserPrivacyLevel> privacyPreferences) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();

        UserPrivacyLevel addressLevel = privacyPreferences.get(UserPrivacyType.ADDRESS.name());
        if (addressLevel != null) {
            editor.putString(getString(R.string.key_privacy_address), addressLevel.name());
        }
        UserPrivacyLevel emailLevel = privacyPreferences.get(UserPrivacyType.EMAIL.name());
        if (emailLevel != null) {
            editor.putString(getString(R.string.key_privacy_email), emailLevel.name());
        }
        UserPrivacyLevel phoneLevel = privacyPreferences.get(UserPrivacyType.PHONE.name());
        if (phoneLevel != null) {
            editor.putString(getString(R.string.key_privacy_phone), phoneLevel.name());
        }

        editor.apply();
    }

    private void logout() {
        LoginUtils.logout(getActivity(), false);
    }

    /**
     * Loader callbacks for billing info, loader id 2.
     */
    private class UserBillingInfoManager implements SbLoaderCallbacks<UserBillingInfo> {
        @Override
        public Loader<SbLoaderResult<UserBillingInfo>> onCreateLoader(int id, Bundle bundle) {
            return ((id == 2) ?
                    new UserBillingInfoLoader(getActivity(), PreferenceUtils.getToken()) : null);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<UserBillingInfo>> loader, SbLoaderResult<UserBillingInfo> result) {
            // An error is shown only while the fragment is visible, then cleared on the result so
            // a redelivered result does not show it twice. The data is handled whether or not
            // there was an error.
            if ((result.getException() != null) && isVisible()) {
                ProfileFragment.this.showErrorDialog(result.getException());
                result.setException(null);
            }
            // The save derives the flags and rows, then updateProfile redraws the account text
            // from them, and only then do the flag and updateUI allow the list to be revealed.
            if (result.getData() != null) {
                saveBillingPreferences(result.getData());
                updateProfile();    // now save changes into user profile display
                isUserBillingInfoLoaded = true;
                updateUI();
            }
        }
        @Override
        public void onLoaderReset(Loader<SbLoaderResult<UserBillingInfo>> loader) {
        }
    }

    private class UserContainerManager implements SbLoaderCallbacks<UserContainer> {
        @Override
        public Loader<SbLoaderResult<UserContainer>> onCreateLoader(int id, Bundle bundle) {
            return ((id == 1) ?
                    new UserContainerLoader(getActivity(), PreferenceUtils.getToken()) : null);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<UserContainer>> loader, SbLoaderResult<UserContainer> result) {
            // Unlike the other managers, showing an error here skips the data in the same result.
            // When the fragment is not visible, the data branch still runs.
            if ((result.getException() != null) && isVisible()) {
                ProfileFragment.this.showErrorDialog(result.getException());
                result.setException(null);
            } else if (result.getData() != null) {
                // A failed save shows the error dialog without an exception and leaves
                // isUserContainerLoaded false, so the list stays covered.
                if (!saveProfile(result.getData())) {
                    showErrorDialog(null);
                } else {
                    updateProfile();    // now save changes into user profile display
                    isUserContainerLoaded = true;
                    updateUI();
                }
            }
        }
        @Override
        public void onLoaderReset(Loader<SbLoaderResult<UserContainer>> loader) {
        }
    }

    /**
     * Privacy settings, loader id 2 aside, use id 19: the map is cached and pushed into the three
     * lists, and then the flag is set.
     */
    private class PrivacySettingsManager implements SbLoaderCallbacks<Map<String, UserPrivacyLevel>> {
        @Override
        public Loader<SbLoaderResult<Map<String, UserPrivacyLevel>>> onCreateLoader(int id, Bundle bundle) {
            return ((id == 19) ?
                    new PrivacySettingsLoader(getActivity(), PreferenceUtils.getToken()) : null);
        }

        @Override
        public void onLoadFinished(Loader<SbLoaderResult<Map<String, UserPrivacyLevel>>> loader,
                SbLoaderResult<Map<String, UserPrivacyLevel>> result) {
            if ((result.getException() != null) && ProfileFragment.this.isVisible()) {
                showErrorDialog(result.getException());
                result.setException(null);
            }
            if (result.getData() != null) {
                savePrivacyPreferences(result.getData());
                updatePrivacyPreferences(result.getData());
                isPrivacySettingsLoaded = true;
                updateUI();
            }
        }

        @Override
        public void onLoaderReset(Loader<SbLoaderResult<Map<String, UserPrivacyLevel>>> loader) {
        }
    }

    /**
     * Sends the new text to the server on a background task before showing it. onPreferenceChange
     * returns false, so the framework neither stores nor shows the value; onPostExecute does both
     * only when the server accepts it.
     */
    private class ProfileChangeListener implements Preference.OnPreferenceChangeListener {
        private SbEditTextPreference preference;
        private String value;
        private String key;
        private String param;

        ProfileChangeListener(String key, String param) {
            this.key = key;
            this.param = param;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            this.preference = (SbEditTextPreference)preference;
            this.value = value.toString();
            new ProfileSaverTask().execute();
            return false;
        }

        /**
         * An SbException is logged and reported as false, which shows the error toast instead of
         * the new text.
         */
        private class ProfileSaverTask extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean jsonResult;
                try {
                    jsonResult = Settings.postDetails(PreferenceUtils.getToken(), param, value);
                } catch (SbException e) {
                    Log.e(TAG, "Error saving profile change.", e);
                    jsonResult = false;
                }
                return jsonResult;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(key, value)
                            .apply();
                    preference.setText(value);
                    preference.setSummary(value);
                } else {
                    Toast.makeText(
                            getActivity(), R.string.error_unable_save_profile, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Converts the chosen entry value to a UserPrivacyLevel, so the list's values must be exact
     * enum names. It then sends the level for its type before the list shows it.
     */
    private class PrivacyPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        private UserPrivacyLevel level;
        private SbListPreference preference;
        private UserPrivacyType type;

        private PrivacyPreferenceChangeListener(UserPrivacyType type) {
            this.type = type;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            this.preference = (SbListPreference)preference;
            level = UserPrivacyLevel.valueOf((String)value);
            new PrivacyPreferenceSaverTask().execute();
            return false;
        }

        private class PrivacyPreferenceSaverTask extends AsyncTask<Void, Void, Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean success;
                try {
                    success = Settings.postPrivacy(PreferenceUtils.getToken(), type, level);
                } catch (SbException e) {
                    Log.e(TAG, "Error saving privacy preference.", e);
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    int id;
                    // Maps the type back to its cache key; any type other than EMAIL or PHONE
                    // falls through to the address key.
                    switch (type) {
                        case EMAIL:
                            id = R.string.key_privacy_email;
                            break;
                        case PHONE:
                            id = R.string.key_privacy_phone;
                            break;
                        default:
                            id = R.string.key_privacy_address;
                            break;
                    }
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString(getString(id), level.name()).apply();
                    preference.setValue(level.name());
                    preference.setSummary(level.name());
                } else {
                    Toast.makeText(
                            getActivity(), R.string.error_unable_save_priv, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Sends the switch's new state for its notification type. Returning false leaves the switch
     * unchanged until putPushNotificationsSettings checks it on success.
     */
    private class PushNotifBooleanChangeListener implements Preference.OnPreferenceChangeListener {
        private Boolean onOffBool;
        private SbSwitchOnOffPreference preference;
        private NotificationType type;

        private PushNotifBooleanChangeListener(NotificationType type) {
            this.type = type;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            this.preference = (SbSwitchOnOffPreference)preference;
            onOffBool = (Boolean)value;
            putPushNotificationsSettings(this.preference, type.name(), onOffBool);
            return false;
        }
    }

    /**
     * Email counterpart of the push listener: the chosen value must be a NotificationLevel name,
     * and the list changes only when the server accepts it.
     */
    private class NotificationPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
        private NotificationLevel level;
        private SbListPreference preference;
        private NotificationType type;

        private NotificationPreferenceChangeListener(NotificationType type) {
            this.type = type;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            this.preference = (SbListPreference)preference;
            level = NotificationLevel.valueOf((String)value);
            putEmailNotificationsSettings(this.preference, type.name(), level.name());
            return false;
        }
    }


    /////////////////// API V2 /////////////////

    private void loadPushNotificationsSettings() {

        // Fetches the push settings on an IO thread and handles the reply on the main thread. A
        // Gson round trip turns the untyped reply into a String-to-Boolean map: the reply is
        // serialised to JSON, then parsed with a TypeToken. A null reply shows a toast and leaves
        // the flag false.
        ApiV2RestClient.getApiV2Client()
                .getPushNotificationsSettingsV2Rx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onCompleted() {
                    }

                    // An error is logged and shown as the other sources show theirs, and
                    // isPushNotificationSettingsLoaded stays false. updateUI will not reveal the
                    // list from this path, and the next onActivityCreated requests the settings
                    // again.
                    @Override
                    public void onError(Throwable retrofitError) {
                        if (getActivity() != null) {
                            Log.e(TAG, "Logging: loadPushNotificationsSettings retrofitError " + retrofitError);
                            showErrorDialog(null);
                        }
                    }

                    @Override
                    public void onNext(Object result) {
                        // isAdded skips replies that arrive after the fragment has left its
                        // activity, since the cache and UI calls below need the activity.
                        if (isAdded()) {

                            if (result != null) {
                                Log.d(TAG, "Logging: getPushNotificationsSettingsV2Rx result " + result);
                                Gson gson = new Gson();
                                String json = gson.toJson(result);

                                Type type = new TypeToken<HashMap<String, Boolean>>() {
                                }.getType();
                                HashMap<String, Boolean> map = new Gson().fromJson(json, type);

                                savePushNotificationPreferences(map);

                                isPushNotificationSettingsLoaded = true;
                                updateUI();

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_pass_reset), Toast.LENGTH_LONG).show();
                                Log.e(TAG, "no reset Password For User from V2 call");
                            }
                        }
                    }
                });
    }

    private void loadEmailNotificationsSettings() {

        // Fetches the email levels the same way, maps them to NotificationLevel through a Gson
        // round trip and caches them.
        ApiV2RestClient.getApiV2Client()
                .getEmailNotificationsSettingsV2Rx()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        if (getActivity() != null) {
                            Log.e(TAG, "Logging: loadPushNotificationsSettings retrofitError " + retrofitError);
                            showErrorDialog(null);
                        }
                    }

                    @Override
                    public void onNext(Object result) {
                        if (isAdded()) {

                            if (result != null) {
                                Log.d(TAG, "Logging: loadEmailNotificationsSettings result " + result);
                                Gson gson = new Gson();
                                String json = gson.toJson(result);

                                Type type = new TypeToken<HashMap<String, NotificationLevel>>() {
                                }.getType();
                                HashMap<String, NotificationLevel> map = new Gson().fromJson(json, type);

                                // reset MOBILE and MONTHLY levels to NEVER on the server and locally
                                Map<String, String> bodyMap = new HashMap<>();
                                // A reply of CONTENT MONTHLY and MESSAGE NEVER yields a request
                                // body holding only CONTENT NEVER, and the cached map then holds
                                // NEVER for both. The PUT is not awaited; the cache is written
                                // right away.
                                for (Map.Entry<String, NotificationLevel> entry : map.entrySet()) {

                                    if(entry.getValue() == NotificationLevel.MOBILE ||
                                       entry.getValue() == NotificationLevel.MONTHLY ) {

                                        bodyMap.put(entry.getKey(), NotificationLevel.NEVER.name());
                                        entry.setValue(NotificationLevel.NEVER);
                                    }
                                }

                                if(bodyMap.size() > 0) {
                                    putEmailNotificationsSettingsMap(bodyMap);
                                    Log.d(TAG, "Logging: set MOBILE MONTHLY send " + bodyMap);
                                }

                                saveEmailNotificationPreferences(map);

                                isEmailNotificationSettingsLoaded = true;
                                updateUI();

                            } else {
                                Toast.makeText(getActivity(), getString(R.string.error_pass_reset), Toast.LENGTH_LONG).show();
                                Log.e(TAG, "no reset Password For User from V2 call");
                            }
                        }
                    }
                });
    }

    /**
     * Sends one type's push flag. On a 200 reply it stores "true" or "false" under tipKey, which
     * is the NotificationType name passed by the listener, and checks the switch. Any other status
     * changes nothing, and a failure shows a toast.
     */
    private void putPushNotificationsSettings(final SbSwitchOnOffPreference preference,
                                              final String tipKey, final Boolean tipValue) {

        Map<String, Boolean> bodyMap = new HashMap<>();
        bodyMap.put(tipKey, tipValue);

        ApiV2RestClient.getApiV2Client()
                .putPushNotificationsSettingsV2Rx(bodyMap, new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object result, Response response) {
                        if (response.getStatus() == 200) {
                            Log.d(TAG, "Logging: putPushNotificationsSettings success " );
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(tipKey,
                                    Boolean.toString(tipValue)).apply();
                            preference.setChecked(tipValue);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(getActivity(), R.string.error_unable_save_notif, Toast.LENGTH_LONG).show();
                    }
                });
    }


    /**
     * Bulk update used by the email load; success is only logged and failure shows a toast, with
     * no change to the cache either way.
     */
    private void putEmailNotificationsSettingsMap(final Map<String, String> bodyMap) {

        ApiV2RestClient.getApiV2Client()
                .putEmailNotificationsSettingsV2Rx(bodyMap, new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object result, Response response) {
                        if (response.getStatus() == 200) {
                            Log.d(TAG, "Logging: putEmailNotificationsSettingsMap success " );
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(getActivity(), R.string.error_unable_save_notif, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends one type's email level. On a 200 reply it stores the level name under tipKey, the
     * NotificationType name, and sets the list's value and summary to that name.
     */
    private void putEmailNotificationsSettings(final SbListPreference preference,
                                               final String tipKey, final String tipValue) {

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put(tipKey, tipValue);

        ApiV2RestClient.getApiV2Client()
                .putEmailNotificationsSettingsV2Rx(bodyMap, new retrofit.Callback<Object>() {
                    @Override
                    public void success(Object result, Response response) {
                        if (response.getStatus() == 200) {
                            Log.d(TAG, "Logging: putEmailNotificationsSettings success " );
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(tipKey, tipValue).apply();
                            if(preference != null) {
                                preference.setValue(tipValue);
                                preference.setSummary(tipValue);
                            }

                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(getActivity(), R.string.error_unable_save_notif, Toast.LENGTH_LONG).show();
                    }
                });
    }

}
