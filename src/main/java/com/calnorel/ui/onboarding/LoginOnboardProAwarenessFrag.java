/*
 * Shows the onboarding choice between the free plan and Pro. Free taps call onFreeProAwareness and
 * paid taps call onShowProPricing on the host activity; both go through mCallbacks, which is the
 * activity while attached and a no-op otherwise. When attached, the fragment starts an
 * asynchronous billing-options request. The endpoint depends on the user type stored in
 * preferences, not on the user type in the arguments. A non-null result reaches setupDiscounts,
 * which computes hasDiscount and mAnyDiscount, and then applyDiscounts, which writes them into the
 * view held in mMainView. onViewCreated also calls applyDiscounts, so the discount text appears
 * whether the network reply arrives before or after the view exists.
 */
package com.calnorel.ui.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.R;
import com.calnorel.events.OnboardingEvent;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginOnboardProAwarenessFrag extends AbstractSbFragment {

    private static final String TAG = LoginOnboardProAwarenessFrag.class.getSimpleName();

    /**
     * Written only by the no-argument newInstance. onCreate reads it just to log it.
     */
    private static final String ARG_IS_CLASSESPATH = "ARG_IS_CLASSESPATH";
    private static final String ARG_USERTYPE = "ARG_USERTYPE";

    /**
     * Stays null when the fragment comes from the no-argument newInstance; null leaves every
     * stepper image visible.
     */
    private UserTypeEnum userType;
    /**
     * Set to true once any billing option carries a campaign offer, even if that offer has no
     * positive discount.
     */
    private boolean hasDiscount = false;
    /**
     * A value of -1 means no positive discount has been found, and applyDiscounts requires 0 or
     * more before it shows anything.
     */
    private int mAnyDiscount = -1;


    /**
     * Stores the enum name so onCreate can turn it back into a constant with valueOf.
     */
    public static LoginOnboardProAwarenessFrag newInstance(UserTypeEnum userType) {
        LoginOnboardProAwarenessFrag fragment = new LoginOnboardProAwarenessFrag();
        Bundle args = new Bundle();
        args.putString(ARG_USERTYPE, userType.name());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no user type, so onCreateView hides no stepper images.
     */
    public static LoginOnboardProAwarenessFrag newInstance() {
        LoginOnboardProAwarenessFrag fragment = new LoginOnboardProAwarenessFrag();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_CLASSESPATH, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement these. onAttach throws ClassCastException otherwise.
     */
    public interface Callbacks {
        public void onFreeProAwareness();
        public void onShowProPricing();
    }

    /**
     * Swapped in during onDetach so button taps after detach do nothing.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onFreeProAwareness() {}

        @Override
        public void onShowProPricing() {}
    };

    private Callbacks mCallbacks = sDummyCallbacks;

    // =========================================================


    private List<PremiumPurchaseDescription> mPurchaseOptions;
    /**
     * Null until onViewCreated runs. applyDiscounts checks it so a billing reply that arrives
     * before the view exists changes nothing.
     */
    private View mMainView;

    // Lifecycle Methods

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
        mCallbacks = (Callbacks) activity;
        // The request starts before the view is created; its reply is handled on the main thread
        // and may arrive at any later point.
        loadV2UserBillingOptions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fetched discount fields across configuration changes,
        // so the recreated view can show them through onViewCreated.
        setRetainInstance(true);
        // Logs a billing-popup activity each time the fragment is created. This happens in
        // addition to the log made on each paid tap.
        UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP,
                SourceType.onboarding.name());

        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isClassesPath = bundle.getBoolean(ARG_IS_CLASSESPATH, false);
            String userTypeStr = bundle.getString(ARG_USERTYPE, "");
            if (!StringUtils.isNullOrEmpty(userTypeStr)) {
                // The string is the name stored by newInstance, so valueOf gets it back; an empty
                // string is skipped and userType stays null.
                userType = UserTypeEnum.valueOf(userTypeStr);
            }
            Log.d(TAG,"Logging: isClassesPath " + isClassesPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_onboard_pro_aware, null);
        // Non-students skip two steps, so both the grey and blue images for steps 3 and 4 are
        // hidden.
        if(userType!= null && userType == UserTypeEnum.NONSTUDENT) {
            ImageView stepperGrey3 = (ImageView) view.findViewById(R.id.stepper_school3);
            stepperGrey3.setVisibility(View.GONE);
            ImageView stepperGrey4 = (ImageView) view.findViewById(R.id.stepper_school4);
            stepperGrey4.setVisibility(View.GONE);

            ImageView stepperBlue3 = (ImageView) view.findViewById(R.id.stepper_school3b);
            stepperBlue3.setVisibility(View.GONE);
            ImageView stepperBlue4 = (ImageView) view.findViewById(R.id.stepper_school4b);
            stepperBlue4.setVisibility(View.GONE);
        }else if(userType != null && userType == UserTypeEnum.TEACHER){
            ImageView stepperGrey4 = (ImageView) view.findViewById(R.id.stepper_school4);
            stepperGrey4.setVisibility(View.GONE);
            ImageView stepperBlue4 = (ImageView) view.findViewById(R.id.stepper_school4b);
            stepperBlue4.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved so the asynchronous billing reply can reach the view later through applyDiscounts.
        mMainView = view;

        View freeHeader = (View) view.findViewById(R.id.free_header);
        // The header tap takes the free path without posting the FREE onboarding event; only the
        // free button posts it.
        freeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.onFreeProAwareness();
            }
        });

        Button freeButton = (Button) view.findViewById(R.id.button_free);
        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the callback because the host may move on right after
                // being told.
                postOnboardingEvent(OnboardingEvent.FREE);
                mCallbacks.onFreeProAwareness();
            }
        });

        // With the PRO_FOR_ALL preference set, the Pro section and its separator are hidden. The
        // paid listeners are never attached and the discount is not applied from this method.
        if(PreferenceUtils.getSharedPrefValue(getActivity(), "PRO_FOR_ALL", false)){
            LinearLayout pro_layout_sep = (LinearLayout) view.findViewById(R.id.pro_awareness_seperator);
            pro_layout_sep.setVisibility(View.GONE);
            LinearLayout pro_layout = (LinearLayout) view.findViewById(R.id.pro_awareness_pro_lay);
            pro_layout.setVisibility(View.GONE);
        }else {
            Button paidButton = (Button) view.findViewById(R.id.button_paid);
            paidButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each paid tap logs another billing-popup activity with the onboarding source
                    // before it asks the host to show pricing.
                    UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP,
                            SourceType.onboarding.name());
                    mCallbacks.onShowProPricing();
                }
            });

            TextView paidHeader = (TextView) view.findViewById(R.id.paid_header);
            paidHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP,
                            SourceType.onboarding.name());
                    mCallbacks.onShowProPricing();
                }
            });
            // Covers the case where the billing reply arrived before the view existed. If it has
            // not arrived yet, nothing happens here and setupDiscounts applies it later.
            applyDiscounts();
        }
        // Runs last so the fonts cover every view set up above.
        applyBrandFont();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, taps reach the no-op callbacks instead of a detached activity.
        mCallbacks = sDummyCallbacks;
    }


    // ========================== Private methods ==============================

    private void postOnboardingEvent(OnboardingEvent eventType) {
        UserActivity.postOnboardingEvent(PreferenceUtils.getToken(), eventType);
    }

    /**
     * The light font goes on the whole view tree, then the thin font on the title_textvwsub
     * subtitle.
     */
    private void applyBrandFont() {
        FontUtils.applyFont((ViewGroup) getView(), R.string.font_light);
        FontUtils.setTypeface(getActivity(), R.id.title_textvwsub, R.string.font_thin);
    }

    /**
     * Walks every option in the order received. Each positive discount overwrites mAnyDiscount,
     * checking year, then semester, then month. The last positive value found therefore wins. For
     * example, options [year 20, month 10] and [semester 15] end with 15.
     */
    private void setupDiscounts(){
        for (PremiumPurchaseDescription upgradeDescription : mPurchaseOptions) {

            // An offer whose discounts are all null or 0 still sets hasDiscount. mAnyDiscount
            // keeps its earlier value, which may be -1, so applyDiscounts may still show nothing.
            if (upgradeDescription.getCampaignOffer() != null) {
                hasDiscount = true;
                if (upgradeDescription.getCampaignOffer().getYearDiscount() != null && upgradeDescription.getCampaignOffer().getYearDiscount() > 0) {
                    mAnyDiscount = upgradeDescription.getCampaignOffer().getYearDiscount();
                }

                if (upgradeDescription.getCampaignOffer().getSemesterDiscount() != null && upgradeDescription.getCampaignOffer().getSemesterDiscount() > 0) {
                    mAnyDiscount = upgradeDescription.getCampaignOffer().getSemesterDiscount();
                }

                if (upgradeDescription.getCampaignOffer().getMonthDiscount() != null && upgradeDescription.getCampaignOffer().getMonthDiscount() > 0) {
                    mAnyDiscount = upgradeDescription.getCampaignOffer().getMonthDiscount();
                }
            }

        }
        // Applies the result at once if the view exists; otherwise onViewCreated applies it later.
        applyDiscounts();
    }

    private void applyDiscounts() {
        // All three conditions are needed: a view to write into, a campaign offer, and a discount
        // of at least 0.
        if (mMainView != null && hasDiscount && mAnyDiscount >= 0) {

            TextView discountHeader = (TextView) mMainView.findViewById(R.id.dscnt_header);
            discountHeader.setVisibility(View.VISIBLE);

            // The percent sign is added here. For example, a discount of 25 passes the argument
            // "25%" into the feature text's format string.
            String discountString = String.format(getString(R.string.pro_awareness_student_features_dscnt), Integer.toString(mAnyDiscount) + "%");
            ((TextView) mMainView.findViewById(R.id.features)).setText(discountString);

            // The header uses the same percentage string formatted into its own template.
            String discountString2 = String.format(getString(R.string.dscnt_header), Integer.toString(mAnyDiscount) + "%");
            ((TextView) mMainView.findViewById(R.id.dscnt_header)).setText(discountString2);

            // The thin font is set after the new text, on the header that was just made visible.
            FontUtils.setTypeface(getActivity(), R.id.dscnt_header,  R.string.font_thin);
        }

    }

    private void loadV2UserBillingOptions() {
        // The stored user type chooses the endpoint: teachers use the teacher billing options and
        // every other type uses the general ones.
        boolean isTeacher = PreferenceUtils.getUserType().equals(UserTypeEnum.TEACHER);

        if (!isTeacher) {
            // The request runs on the io scheduler and the results come back on the main thread,
            // so onNext can touch views and show a Toast.
            ApiV2RestClient.getApiV2Client()
                    .getBillingOptionsRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<ArrayList<PremiumPurchaseDescription>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors are only logged. No retry is made, no message is
                                    // shown, and the discount fields keep their current values.
                                    Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                                }

                                @Override
                                public void onNext(ArrayList<PremiumPurchaseDescription> result) {
                                    // Skips the reply once the fragment is no longer added, since
                                    // getActivity and getString would have no activity to use.
                                    if (isAdded()) {
                                        if (result != null) {
                                            // The list is kept in a field because setupDiscounts
                                            // reads it from there rather than taking it as a
                                            // parameter.
                                            mPurchaseOptions = result;
                                            setupDiscounts();
                                        } else {
                                            Log.d(TAG, "no user billing options from V2 call");
                                            // A null list is treated as a server problem and the
                                            // user is asked to try again.
                                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                    );
        } else {
            // Teacher branch with the same handling as above, aimed at the teacher endpoint.
            ApiV2RestClient.getApiV2Client()
                    .getBillingOptionsTeacherRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<ArrayList<PremiumPurchaseDescription>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                                }

                                @Override
                                public void onNext(ArrayList<PremiumPurchaseDescription> result) {
                                    // Same added-check as the other branch, for the same reason.
                                    if (isAdded()) {
                                        if (result != null) {
                                            mPurchaseOptions = result;
                                            setupDiscounts();
                                        } else {
                                            Log.d(TAG, "no user billing options from V2 call");
                                            Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                    );
        }
    }
}
