/*
 * Shows the upgrade pricing page. It fetches purchase options from the server, tags the annual,
 * semester and monthly buttons with their Play Store SKUs, and fills in prices: first from price
 * strings cached in default SharedPreferences, then from a live Play Store query. A button click
 * launches a subscription or one-time purchase through IabHelper. The result returns through
 * onActivityResult to mPurchaseFinishedListener, which checks the developer payload and SKU before
 * posting the receipt to the server. A 200 reply records premium status, sets an activity result
 * and reloads billing info, which then finishes the activity; any other outcome stores the
 * purchase details in SharedPreferences with a retry count of zero. mTimePeriod, the price fields
 * and the subscription flags are shared state: the price queries and clicks write them, and
 * registration reads them.
 */
package com.calnorel.ui.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PlayStoreProduct;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.billing.util.IabResult;
import com.calnorel.billing.util.Inventory;
import com.calnorel.billing.util.Purchase;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FacebookLoggerUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Upgrade interstitial pricing selection fragment.
 */
public class UpgradeInterstitialPricingFragment extends AbstractSbFragment {

    /**
     * Log tag built from the class's simple name.
     */
    private static final String TAG = UpgradeInterstitialPricingFragment.class.getSimpleName();

    /**
     * Item type strings passed to IabHelper.queryInventoryAsync, selecting one-time products or
     * subscriptions.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Request code passed to every purchase flow; onActivityResult forwards to the helper only
     * results that carry this code.
     */
    public static final int RC_UPGRADE_REQUEST = 10003;
    /**
     * Result codes set on the host activity after the server accepts a purchase, one per period:
     * 12 months gives 3, 6 gives 6, 3 gives 4 and 1 gives 5.
     */
    public static final int RESULT_YEAR_PURCHASED = 3;
    public static final int RESULT_QUARTER_PURCHASED = 4;
    public static final int RESULT_MONTH_PURCHASED = 5;
    public static final int RESULT_SEMESTER_PURCHASED = 6;
    /**
     * Selected period in months. It stays -1 until a price button is clicked, which sets it to 12,
     * 6 or 1. Registration sends it as productId and uses it to pick the price and the result
     * code.
     */
    private int mTimePeriod = -1;

    /**
     * Dollar prices of the three options. populateProButtonsFromServer leaves each holding the
     * server's price, and a later Play Store query replaces it with the parsed store price. They
     * feed the shown per-month text, analytics and the registration body.
     */
    private float monthlyPrice = 0;
    private float semesterlyPrice = 0;
    private float annualPrice = 0;
    /**
     * Level of the option being bought. A click copies it from the matching per-period level
     * below, and registration sends its string form as productName.
     */
    private PremiumLevel mPremiumLevel = PremiumLevel.NONE;
    /**
     * Per-period levels, filled from the server options in populateProButtonsFromServer.
     */
    private PremiumLevel mPremiumAnnualLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumSemesterLevel = PremiumLevel.NONE;
    private PremiumLevel mPremiumMonthLevel = PremiumLevel.NONE;
    /**
     * Value of the SOURCE_TYPE argument, sent as "source" in the registration body when non-empty.
     */
    private String mSourceTypeStr = "";

    /**
     * Server purchase options; null until the options request returns a list.
     */
    private List<PremiumPurchaseDescription> mPurchaseOptions;
    /**
     * Each flag becomes true when its period's SKU is found by the subscription query and false
     * when found by the in-app query. Together they choose the purchase flow and decide whether
     * the SKU id is sent and saved.
     */
    private boolean isMnthSubscription;
    private boolean isSemsSubscription;
    private boolean isYrlySubscription;
    /**
     * Holds at most the single SKU reported by the billing info call. When it is non-empty,
     * subscription purchases use the flow that also receives old SKUs.
     */
    private List<String> alreadyPurchasedSubsSkus;

    /**
     * Each layout's tag holds its option's Play Store SKU. populateProButtonsFromServer sets the
     * tag; click handlers and both price listeners read it to map a SKU to a period.
     */
    private RelativeLayout mAnnualLayout, mMonthLayout, mSemesterLayout;
    private TextView mAnnualText, mMonthText, mSemesterText;
    /**
     * Rebuilt on each price request, split by whether the option's store product is recurring.
     */
    private List<String> inAppSkuList;
    private List<String> subsSkuList;
    public static final String ARG_TRACKING_STRING = "ARG_TRACKING_STRING";
    /**
     * Tracking text from the fragment arguments, attached to each posted user activity.
     */
    private String mTrackingString = "";
    /**
     * SKU of the option last clicked with a non-empty tag. The purchase listener accepts only
     * purchases of this SKU, and consumeItem consumes it.
     */
    private String mCurrentSku = "";
    /**
     * The user id as text, sent as developer payload with each purchase and compared when the
     * purchase returns.
     */
    private String mPayload = "";
    /**
     * Copies of the last registered purchase, kept so failSafe can store them if registration
     * fails.
     */
    private String mProductSkuId;
    private String mProductReceipt;
    private String mProductSignature;

    /**
     * Null until startIabSkuDetailRequest builds it. It is reset to null on failed setup and in
     * onDestroy, and the listeners return early while it is null.
     */
    private IabHelper mIabHelper;

    /**
     * Receives the outcome of a launched purchase flow, delivered through onActivityResult and
     * handleActivityResult.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (mIabHelper == null) {
                        return;
                    }
                    // On failure, a purchase object that came back is consumed directly. With no
                    // purchase and response code 7, consumeItem looks up and consumes the purchase
                    // for mCurrentSku. Other failures are only logged.
                    if (result.isFailure()) {
                        Log.e(TAG, "error purchasing: ");
                        if (purchase != null) {
                            mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (result.isSuccess()) {
                                        Log.d(TAG, "mConsumeFinishedListener isSuccess");
                                    } else {
                                        Log.d(TAG, "mConsumeFinishedListener error");
                                    }
                                }
                            });
                        } else if (result.getResponse() == 7) {
                            Log.d(TAG, "error purchasing: consumeItem");
                            consumeItem();
                        }
                    } else if (!mPayload.equals(purchase.getDeveloperPayload())) {
                        Toast.makeText(getActivity(), R.string.error_purchase_auth, Toast.LENGTH_LONG).show();
                        consumeItem();
                    } else if (purchase.getSku().equals(mCurrentSku)) {
                        Log.d(TAG, "Purchase finished purchase.getPurchaseState()." + purchase.getPurchaseState());
                        if (purchase.getPurchaseState() == 0) {
                            upgradePurchaseRegisterV2(purchase);
                        } else {
                            Toast.makeText(getActivity(), R.string.cancel, Toast.LENGTH_LONG).show();
                        }
                        // Runs right after the registration request is sent, without waiting for
                        // the server's reply.
                        consumeItem();
                    }
                }
            };

    /**
     * Applies in-app prices. It runs chained after the subscription query, or alone when there are
     * no subscription SKUs, so its results are applied last.
     */
    private IabHelper.QueryInventoryFinishedListener mInAppInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (mIabHelper == null) {
                        return;
                    }

                    if (result.isFailure()) {
                        Log.e(TAG, "Failed to query inventory: " + result);
                    } else {
                        Log.d(TAG, "Logging: Query inventory was successful.");
                        // Formatting is fixed to US dollars, and getDollarValue reads only text
                        // that is "$" followed by digits and dots.
                        NumberFormat mCurrencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);
                        // Only SKUs the inventory has details for are used. Each non-empty price
                        // string is cached under its SKU so that populateProButtonsFromServer can
                        // show it before the next query completes.
                        for (String playSku : inAppSkuList) {
                            if (inventory.getSkuDetails(playSku) != null) {
                                String sku = inventory.getSkuDetails(playSku).getSku();
                                String realPrice = inventory.getSkuDetails(playSku).getPrice();

                                if (StringUtils.isNullOrEmpty(sku)) {
                                    continue;
                                }

                                if (!StringUtils.isNullOrEmpty(realPrice)) {
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(sku, realPrice).apply();
                                }

                                // The SKU is matched against the layout tags; a match marks that
                                // period as a one-time product and redraws its price. Monthly
                                // shows the full price without a per-month suffix.
                                if (mMonthLayout.getTag() != null && mMonthLayout.getTag().equals(sku)) {
                                    isMnthSubscription = false;
                                    if (!StringUtils.isNullOrEmpty(realPrice)) {
                                        // The price field keeps its previous value when the store
                                        // gives no price string.
                                        monthlyPrice = getDollarValue(realPrice);
                                    }
                                    String cost = mCurrencyFormatter.format(monthlyPrice);
                                    if (!StringUtils.isNullOrEmpty(cost)) {
                                        cost = StringUtils.filterDollarSign(cost);
                                        mMonthText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost)));
                                    }
                                } else if (mSemesterLayout.getTag() != null && mSemesterLayout.getTag().equals(sku)) {
                                    isSemsSubscription = false;
                                    if (!StringUtils.isNullOrEmpty(realPrice)) {
                                        semesterlyPrice = getDollarValue(realPrice);
                                    }
                                    // Shown as a per-month amount. For example "$29.99" parses to
                                    // 29.99, and 29.99 / 6 = 4.998 formats as "$5.00" before
                                    // filterDollarSign and filterZeroCents are applied.
                                    String cost = mCurrencyFormatter.format(semesterlyPrice / 6);
                                    if (!StringUtils.isNullOrEmpty(cost)) {
                                        cost = StringUtils.filterDollarSign(cost);
                                        mSemesterText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                                    }
                                } else if (mAnnualLayout.getTag() != null && mAnnualLayout.getTag().equals(sku)) {
                                    isYrlySubscription = false;
                                    if (!StringUtils.isNullOrEmpty(realPrice)) {
                                        annualPrice = getDollarValue(realPrice);
                                    }
                                    // Same per-month display over 12 months: "$59.99" gives 59.99
                                    // / 12 = 4.999..., formatted as "$5.00".
                                    String cost = mCurrencyFormatter.format(annualPrice / 12);
                                    if (!StringUtils.isNullOrEmpty(cost)) {
                                        cost = StringUtils.filterDollarSign(cost);
                                        mAnnualText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                                    }
                                }
                            }
                        }

                    }
                }
            };

    /**
     * Handles the server's reply to the registration posted by upgradePurchaseRegisterV2.
     */
    private Callback registerUpgradeCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            // Only status 200 counts as registered; any other status takes the same failSafe path
            // as a network error.
            if (response.getStatus() == 200) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.pro_purchased, Toast.LENGTH_LONG).show();
                }
                // The period chosen at click time picks the analytics event and the result code
                // returned to the caller, and each of the four periods marks the user premium.
                // Period 3 sets its result without an analytics event.
                if (mTimePeriod == 12) {
                    FacebookLoggerUtils.purchaseCompleted("Annual", annualPrice);
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_YEAR_PURCHASED, getActivity().getIntent());
                } else if (mTimePeriod == 6) {
                    FacebookLoggerUtils.purchaseCompleted("Semester", semesterlyPrice);
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_SEMESTER_PURCHASED, getActivity().getIntent());
                } else if (mTimePeriod == 3) {
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_QUARTER_PURCHASED, getActivity().getIntent());
                } else if (mTimePeriod == 1) {
                    FacebookLoggerUtils.purchaseCompleted("Monthly", monthlyPrice);
                    PreferenceUtils.savePremium(true);
                    getActivity().setResult(RESULT_MONTH_PURCHASED, getActivity().getIntent());
                }

                // Saves the purchased level and mirrors it into three OneSignal tags of "1" or
                // "0". A level other than silver or gold saves NONE and sends all zeros.
                Map<String, String> map = new LinkedHashMap<>();
                if (mPremiumLevel == PremiumLevel.SILVER) {
                    PreferenceUtils.savePremiumLevel(PremiumLevel.SILVER);
                    map.put("is_pro", "1");
                    map.put("is_pro_silver", "1");
                    map.put("is_pro_gold", "0");
                } else if (mPremiumLevel == PremiumLevel.GOLD) {
                    PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
                    map.put("is_pro", "1");
                    map.put("is_pro_silver", "0");
                    map.put("is_pro_gold", "1");
                } else {
                    PreferenceUtils.savePremiumLevel(PremiumLevel.NONE);
                    map.put("is_pro", "0");
                    map.put("is_pro_silver", "0");
                    map.put("is_pro_gold", "0");
                }
                OneSignal.sendTags(Utils.getOneSignalJson(map));

                // After a successful registration the stored retry data is blanked. Reloading
                // billing info with true finishes the activity when the reply arrives.
                clearFailSafe();
                loadV2UserBillingInfo(true);

            } else {
                Log.e(TAG, "Logging: postUpgradePurchase status not 200, starting failsafe");
                // Saves the receipt so a later attempt can register it, then tells the user to
                // retry.
                failSafe();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // A network or conversion error also keeps the purchase details for retry.
            failSafe();
            Log.e(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, its fields and its IabHelper across activity recreation, so
        // callbacks already in flight still find their state.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            // Both arguments default to empty text when absent; an empty source is then left out
            // of the registration body.
            mTrackingString = args.getString(ARG_TRACKING_STRING, "");
            mSourceTypeStr = args.getString("SOURCE_TYPE", "");
        }
        Log.d(TAG, "Logging: onCreate mSourceTypeStr " + mSourceTypeStr);
        Log.d(TAG, "Logging: onCreate mSourceTypeStr " + mSourceTypeStr);
        // The purchase listener rejects any purchase whose returned payload differs from this
        // value.
        mPayload = Integer.toString(PreferenceUtils.getUserId(getActivity()));
        // Both requests start before the view exists. The options reply leads to button setup and
        // the price query; the info reply fills alreadyPurchasedSubsSkus.
        loadV2UserBillingOptions();
        loadV2UserBillingInfo(false);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager adds the view to the
        // container.
        final View root = inflater.inflate(R.layout.fragment_upgrade_interstitial_pricing, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton close = (ImageButton) view.findViewById(R.id.interstitial_pricing_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the close event and finishes the whole host activity.
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_close);
                getActivity().finish();
            }
        });

        // Each price button reads its SKU tag at click time and checks billing support before
        // starting a purchase.
        mAnnualLayout = (RelativeLayout) view.findViewById(R.id.interstitial_pricing_annual);
        mAnnualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until the server options have tagged the layout; an empty or
                // null tag leaves the previous mCurrentSku in place.
                final String tag = (String) v.getTag();
                if (PreferenceUtils.isBillingSupported()) {
                    annualButtonClicked(tag);
                } else {
                    showUnsupportedError();
                }
            }
        });

        mSemesterLayout = (RelativeLayout) view.findViewById(R.id.interstitial_pricing_semester);
        mSemesterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tag = (String) v.getTag();
                if (PreferenceUtils.isBillingSupported()) {
                    semesterButtonClicked(tag);
                } else {
                    showUnsupportedError();
                }
            }
        });

        mMonthLayout = (RelativeLayout) view.findViewById(R.id.interstitial_pricing_monthly);
        mMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tag = (String) v.getTag();
                if (PreferenceUtils.isBillingSupported()) {
                    monthlyButtonClicked(tag);
                } else {
                    showUnsupportedError();
                }
            }
        });

        // Price text views that both the server population and the store price listeners rewrite.
        mMonthText = (TextView) view.findViewById(R.id.month_price_text);
        mSemesterText = (TextView) view.findViewById(R.id.semester_price_text);
        mAnnualText = (TextView) view.findViewById(R.id.annual_price_text);

        TextView goBack = (TextView) view.findViewById(R.id.interstitial_pricing_go_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracks the event and asks the host to show page 0; this happens only when the
                // host is UpgradeInterstitialActivity.
                trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_back);
                Activity activity = getActivity();
                if (activity instanceof UpgradeInterstitialActivity) {
                    ((UpgradeInterstitialActivity) getActivity()).switchPage(0);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The in-app messenger is hidden while this page is in the foreground and shown again in
        // onPause.
        Log.d(TAG, "Logging: onResume mSourceTypeStr " + mSourceTypeStr);
        // Hide the intercom avatar icon
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Show the intercom avatar icon again
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);

    }

    @Override
    public void onDestroy() {
        // Releases the billing helper. Nulling it makes any later billing callback return early
        // through its null check.
        if (mIabHelper != null) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data
                + ")");
        super.onActivityResult(requestCode, resultCode, data);
        // Results with RC_UPGRADE_REQUEST go to the helper, which parses the purchase and calls
        // mPurchaseFinishedListener. A result the helper does not handle is passed to the
        // superclass a second time.
        if (requestCode == RC_UPGRADE_REQUEST && mIabHelper != null) {
            Log.d(TAG, "onActivityResult(mIabHelper " + mIabHelper);
            if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "onActivityResult(mIabHelper3 " + mIabHelper);
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Reads the layout and text fields set in onViewCreated and the options stored by
     * loadV2UserBillingOptions.
     */
    private void populateProButtonsFromServer() {
        if (mPurchaseOptions != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            NumberFormat mCurrencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);
            for (PremiumPurchaseDescription upgradeDescription : mPurchaseOptions) {
                // Options are keyed by period: 12 is annual, 6 is semester and 1 is monthly.
                // Options with any other period are skipped.
                int timePeriod = upgradeDescription.getTimePeriod();
                String realPrice = "";
                // A previous store query may have cached a price string under this SKU. If so,
                // that price is shown at once, before this session's query answers.
                if (upgradeDescription.getplayStoreSKU() != null) {
                    realPrice = pref.getString(upgradeDescription.getplayStoreSKU(), "");
                }
                String cost;

                switch (timePeriod) {
                    case 12:
                        mAnnualLayout.setTag(upgradeDescription.getplayStoreSKU());
                        mPremiumAnnualLevel = upgradeDescription.getPremiumLevel();
                        if (!StringUtils.isNullOrEmpty(realPrice)) {
                            annualPrice = getDollarValue(realPrice);
                            // For example, a cached "$59.99" gives 59.99, and 59.99 / 12 =
                            // 4.999..., which the US currency format rounds to "$5.00".
                            cost = mCurrencyFormatter.format(annualPrice / 12);
                            cost = StringUtils.filterDollarSign(cost);
                            mAnnualText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                        }
                        // The field ends up holding the server's price whether or not a cached
                        // price was shown. The store query later overwrites it with the parsed
                        // store price.
                        annualPrice = upgradeDescription.getPrice().floatValue();
                        break;
                    case 6:
                        mSemesterLayout.setTag(upgradeDescription.getplayStoreSKU());
                        mPremiumSemesterLevel = upgradeDescription.getPremiumLevel();
                        if (!StringUtils.isNullOrEmpty(realPrice)) {
                            semesterlyPrice = getDollarValue(realPrice);
                            cost = mCurrencyFormatter.format(semesterlyPrice / 6);
                            cost = StringUtils.filterDollarSign(cost);
                            mSemesterText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                        }
                        semesterlyPrice = upgradeDescription.getPrice().floatValue();
                        break;
                    case 1:
                        mMonthLayout.setTag(upgradeDescription.getplayStoreSKU());
                        mPremiumMonthLevel = upgradeDescription.getPremiumLevel();
                        if (!StringUtils.isNullOrEmpty(realPrice)) {
                            monthlyPrice = getDollarValue(realPrice);
                            cost = mCurrencyFormatter.format(monthlyPrice);
                            cost = StringUtils.filterDollarSign(cost);
                            // The subscription flags are set only by the store queries, which
                            // start after this method. So on the first call the monthly price has
                            // no per-month suffix.
                            if (isMnthSubscription) {
                                mMonthText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                            } else {
                                mMonthText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost)));
                            }
                        }
                        monthlyPrice = upgradeDescription.getPrice().floatValue();
                        break;
                }
            }
        }
    }

    /**
     * Returns the number after "$" only when the whole text is "$" followed by digits and dots,
     * and 0 otherwise. For example, "$4.99" gives 4.99, while "4.99" or "$1,299.00" gives 0.
     */
    private float getDollarValue(CharSequence priceText) {
        String dollarRegex = "\\$([0-9.]+)";
        Pattern p = Pattern.compile(dollarRegex);
        Matcher m = p.matcher(priceText);
        float toReturn = 0;
        if (m.matches()) {
            if (m.group(1) != null) {
                String number = m.group(1);
                toReturn = Float.parseFloat(number);
            }
        }
        return toReturn;
    }

    private void startIabSkuDetailRequest() {
        // Does nothing when billing is unsupported. Setup runs asynchronously, and on success it
        // goes on to query store prices. On failure it shows a toast and nulls the helper, so
        // pending listeners return early.
        if (PreferenceUtils.isBillingSupported()) {
            String helperKey = SbApplication.getHelperKey();
            mIabHelper = new IabHelper(getActivity(), helperKey);
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        requestPlayStoreSkuPrices();
                    } else {
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                        Toast.makeText(getActivity(), R.string.error_in_app_billing, Toast.LENGTH_LONG).show();
                        mIabHelper = null;
                    }
                }
            });
        }
    }

    private void requestPlayStoreSkuPrices() {
        if (mIabHelper == null && mPurchaseOptions == null) {
            return;
        }
        // Options with an empty SKU are skipped. If an option has a store product, its id goes to
        // the subscription list when it is recurring and to the in-app list otherwise; if it has
        // none, the option's own SKU goes to in-app.
        inAppSkuList = new ArrayList<>();
        subsSkuList = new ArrayList<>();
        for (PremiumPurchaseDescription upgradeDescription : mPurchaseOptions) {
            if (!StringUtils.isNullOrEmpty(upgradeDescription.getplayStoreSKU())) {
                if (upgradeDescription.getPlayStoreProduct() != null){
                   PlayStoreProduct playStoreProduct = upgradeDescription.getPlayStoreProduct();
                   if(playStoreProduct.isRecurring()){
                       subsSkuList.add(playStoreProduct.getID());
                   }else{
                       inAppSkuList.add(playStoreProduct.getID());
                   }
                }else{
                    inAppSkuList.add(upgradeDescription.getplayStoreSKU());
                }
            }
        }

        // Subscriptions are queried first, and the in-app query is chained inside the subscription
        // callback, so the two queries never run at once. If the subscription query fails, the
        // in-app query is not started.
        if(subsSkuList != null && subsSkuList.size() > 0){
            mIabHelper.queryInventoryAsync(true, subsSkuList, ITEM_TYPE_SUBS, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (mIabHelper == null) {
                        return;
                    }

                    if (result.isFailure()) {
                        Log.e(TAG, "Failed to query inventory: " + result);
                    } else {
                        // One editor is reused, and apply is called after each put, so every
                        // cached price is written on its own.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                        NumberFormat mCurrencyFormatter = NumberFormat.getCurrencyInstance(Locale.US);

                        for (String playSku : subsSkuList) {
                            if (inventory.getSkuDetails(playSku) != null) {
                                String sku = inventory.getSkuDetails(playSku).getSku();
                                String realPrice = inventory.getSkuDetails(playSku).getPrice();

                                if (StringUtils.isNullOrEmpty(sku)) {
                                    continue;
                                }


                                if (!StringUtils.isNullOrEmpty(realPrice)) {
                                    editor.putString(sku, realPrice).apply();
                                }

                                // Matches SKUs as the in-app listener does, but a match marks the
                                // period as a subscription. Here every period, monthly included,
                                // gets the per-month suffix.
                                if (mMonthLayout.getTag() != null && mMonthLayout.getTag().equals(sku)) {
                                    isMnthSubscription = true;
                                    if (!StringUtils.isNullOrEmpty(realPrice)) {
                                        monthlyPrice = getDollarValue(realPrice);
                                    }
                                    String cost = mCurrencyFormatter.format(monthlyPrice);
                                    if (!StringUtils.isNullOrEmpty(cost)) {
                                        cost = StringUtils.filterDollarSign(cost);
                                        mMonthText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                                    }
                                } else if (mSemesterLayout.getTag() != null && mSemesterLayout.getTag().equals(sku)) {
                                    isSemsSubscription = true;
                                    if (!StringUtils.isNullOrEmpty(realPrice)) {
                                        semesterlyPrice = getDollarValue(realPrice);
                                    }
                                    String cost = mCurrencyFormatter.format(semesterlyPrice / 6);
                                    if (!StringUtils.isNullOrEmpty(cost)) {
                                        cost = StringUtils.filterDollarSign(cost);
                                        mSemesterText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                                    }
                                } else if (mAnnualLayout.getTag() != null && mAnnualLayout.getTag().equals(sku)) {
                                    isYrlySubscription = true;
                                    if (!StringUtils.isNullOrEmpty(realPrice)) {
                                        annualPrice = getDollarValue(realPrice);
                                    }
                                    String cost = mCurrencyFormatter.format(annualPrice / 12);
                                    if (!StringUtils.isNullOrEmpty(cost)) {
                                        cost = StringUtils.filterDollarSign(cost);
                                        mAnnualText.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(cost) + getString(R.string.html_slash_mo)));
                                    }
                                }
                            }
                        }

                        if(inAppSkuList != null && inAppSkuList.size() > 0){
                            mIabHelper.queryInventoryAsync(true, inAppSkuList,
                                    ITEM_TYPE_INAPP, mInAppInventoryListener);
                        }
                    }
                }
            });
        }else if(inAppSkuList != null && inAppSkuList.size() > 0){
            // With no subscription SKUs, in-app prices are queried directly.
            mIabHelper.queryInventoryAsync(true, inAppSkuList,
                    ITEM_TYPE_INAPP, mInAppInventoryListener);
        }


    }

    /**
     * A non-empty tag replaces mCurrentSku; an empty tag reuses the last SKU. Tags and analytics
     * are sent before the SKU check, so they fire even when the toast reports no options.
     */
    private void annualButtonClicked(final String tag) {
        if (!StringUtils.isNullOrEmpty(tag)) {
            mCurrentSku = tag;
        }
        sendOneSignalTag("annual");
        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, mCurrentSku);
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_upgrade_button, "Annual");
        FacebookLoggerUtils.pricingButtonClicked("Annual", annualPrice);
        // Period and level are set before the launch so that the purchase listener and
        // registration see the chosen option.
        if (!StringUtils.isNullOrEmpty(mCurrentSku)) {
            postUserActivity(UserActivityEnum.YEARLY_OPTION);
            mTimePeriod = 12;
            mPremiumLevel = mPremiumAnnualLevel;
            // A subscription uses the old-SKU flow when billing info reported an existing SKU,
            // passing that list with the new SKU; otherwise it uses the plain subscription flow. A
            // one-time product uses launchPurchaseFlow. Every flow carries the request code and
            // the payload.
            if (isYrlySubscription) {
                if (alreadyPurchasedSubsSkus!= null && alreadyPurchasedSubsSkus.size() > 0) {
                    mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                } else {
                    mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mCurrentSku,
                            RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                }
            } else {
                mIabHelper.launchPurchaseFlow(getActivity(), mCurrentSku,
                        RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
            }

        } else {
            Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as annualButtonClicked, but with the semester level, period 6 and the semester
     * subscription flag.
     */
    private void semesterButtonClicked(final String tag) {
        if (!StringUtils.isNullOrEmpty(tag)) {
            mCurrentSku = tag;
        }
        sendOneSignalTag("semester");
        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, mCurrentSku);
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_upgrade_button, "Semester");
        FacebookLoggerUtils.pricingButtonClicked("Semester", semesterlyPrice);
        if (!StringUtils.isNullOrEmpty(mCurrentSku)) {
            postUserActivity(UserActivityEnum.SEMESTER_OPTION);
            mTimePeriod = 6;
            mPremiumLevel = mPremiumSemesterLevel;
            // Chooses among the subscription flow with old SKUs, the plain subscription flow and
            // the one-time flow, by the same rules as the annual button.
            if (isSemsSubscription) {
                if (alreadyPurchasedSubsSkus!= null && alreadyPurchasedSubsSkus.size() > 0) {
                    mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                } else {
                    mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mCurrentSku,
                            RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                }
            } else {
                mIabHelper.launchPurchaseFlow(getActivity(), mCurrentSku,
                        RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same steps as annualButtonClicked, but with the monthly level, period 1 and the monthly
     * subscription flag.
     */
    private void monthlyButtonClicked(final String tag) {
        if (!StringUtils.isNullOrEmpty(tag)) {
            mCurrentSku = tag;
        }
        sendOneSignalTag("monthly");
        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, mCurrentSku);
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_second_upgrade_button, "Monthly");
        FacebookLoggerUtils.pricingButtonClicked("Monthly", monthlyPrice);
        if (!StringUtils.isNullOrEmpty(mCurrentSku)) {
            postUserActivity(UserActivityEnum.MONTHLY_OPTION);
            mTimePeriod = 1;
            mPremiumLevel = mPremiumMonthLevel;
            if (isMnthSubscription) {
                Log.d(TAG, "Logging: onClick isMnthSubscription: " + isMnthSubscription);
                if (alreadyPurchasedSubsSkus != null && alreadyPurchasedSubsSkus.size() > 0) {
                    mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, mCurrentSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                } else {
                    mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), mCurrentSku,
                            RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
                }
            } else {
                mIabHelper.launchPurchaseFlow(getActivity(), mCurrentSku,
                        RC_UPGRADE_REQUEST, mPurchaseFinishedListener, mPayload);
            }

        } else {
            Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shown instead of a purchase flow when billing is unsupported.
     */
    private void showUnsupportedError() {
        Toast.makeText(getActivity(), R.string.buyUpgradeDisabled, Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries the items the user owns, then consumes the one for mCurrentSku. It requires a
     * non-null helper and is called from the purchase listener after registration, after a payload
     * mismatch and on response code 7.
     */
    public void consumeItem() {
        mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // If we've failed, there's no reason to continue.
                if (result.isFailure()) {
                    Log.e(TAG, "mReceivedInventoryListener error");
                    return;
                }
                // Consume success or failure is only logged; nothing else depends on it.
                mIabHelper.consumeAsync(inventory.getPurchase(mCurrentSku), new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        if (result.isSuccess()) {
                            Log.i(TAG, "mConsumeFinishedListener isSuccess");
                        } else {
                            Log.e(TAG, "mConsumeFinishedListener error");
                        }
                    }
                });

            }
        });
    }

    /**
     * Tags the user with the option clicked and the click time in epoch milliseconds as text. Each
     * click sends new values for the same two keys.
     */
    private void sendOneSignalTag(String timePeriod) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("showed_purchase_intent", timePeriod);
        map.put("showed_purchase_intent_time", String.valueOf(System.currentTimeMillis()));
        OneSignal.sendTags(Utils.getOneSignalJson(map));
    }

    /**
     * Builds the registration body. productId is the period in months, for example 12, and
     * productName is the level's string form. price is the annual or semester price for 12 or 6,
     * and the monthly price for any other period.
     */
    private void upgradePurchaseRegisterV2(Purchase purchase) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("productId", mTimePeriod);
        bodyMap.put("productName", mPremiumLevel.toString());
        if (mTimePeriod == 12) {
            bodyMap.put("price", annualPrice);
        } else if (mTimePeriod == 6) {
            bodyMap.put("price", semesterlyPrice);
        } else {
            bodyMap.put("price", monthlyPrice);
        }
        bodyMap.put("receipt", purchase.getOriginalJson());
        bodyMap.put("signature", purchase.getSignature());
        Log.d(TAG, "Logging: mSourceTypeStr" + mSourceTypeStr);
        if (!StringUtils.isNullOrEmpty(mSourceTypeStr)) {
            bodyMap.put("source", mSourceTypeStr);
        }
        // The SKU id is sent and remembered whenever any of the three options was found as a
        // subscription.
        if (isMnthSubscription || isSemsSubscription || isYrlySubscription) {
            bodyMap.put("skuId", purchase.getSku());
            mProductSkuId = purchase.getSku();
        }
        // Receipt and signature are kept before the post, so failSafe can save them whichever way
        // the post fails.
        mProductReceipt = purchase.getOriginalJson();
        mProductSignature = purchase.getSignature();
        Log.d(TAG, "Logging: upgradePurchaseRegisterV2 bodyMap" + bodyMap.keySet().toString());
        ApiV2RestClient.getApiV2Client().postUpgradePurchase(bodyMap, registerUpgradeCallbackListener);
    }

    /**
     * Does nothing until upgradePurchaseRegisterV2 has captured a receipt. It stores the period,
     * level name, receipt and signature as text, plus the SKU id when any option is a
     * subscription, and resets the retry count to 0.
     */
    private void failSafe() {
        if (!StringUtils.isNullOrEmpty(mProductReceipt)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putString("PRODUCT_ID", Integer.toString(mTimePeriod))
                    .putString("PRODUCT_NAME", mPremiumLevel.toString())
                    .putString("PRODUCT_RECEIPT", mProductReceipt)
                    .putString("PRODUCT_SIG", mProductSignature);
            if (isMnthSubscription || isSemsSubscription || isYrlySubscription) {
                editor.putString("SKU_ID", mProductSkuId);
            }

            editor.putInt("PRODUCT_REG_RETRY_CNT", 0);
            editor.apply();
        }
    }

    /**
     * Blanks the stored purchase strings with empty values instead of removing the keys; the retry
     * count is left unchanged.
     */
    private void clearFailSafe() {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .edit()
                .putString("PRODUCT_ID", "")
                .putString("PRODUCT_NAME", "")
                .putString("PRODUCT_RECEIPT", "")
                .putString("PRODUCT_SIG", "")
                .putString("SKU_ID", "")
                .apply();
    }

    /**
     * Posts the chosen option with the session token and the tracking text from the arguments.
     */
    private void postUserActivity(UserActivityEnum event) {
        UserActivity.postUserActivity(PreferenceUtils.getToken(), event, mTrackingString);
    }

    private void loadV2UserBillingOptions() {
        // Teachers and other users call different endpoints but handle the reply the same way. The
        // reply is observed on the main thread because it updates views.
        final boolean isTeacher = PreferenceUtils.getUserType().equals(UserTypeEnum.TEACHER);
        if (isTeacher) {
            ApiV2RestClient.getApiV2Client().getBillingOptionsTeacherRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<PremiumPurchaseDescription>>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "Logging: onCompleted");

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                        }

                        @Override
                        public void onNext(ArrayList<PremiumPurchaseDescription> result) {
                            // Drops replies that arrive after the fragment is detached, because
                            // getActivity and getString need an attached fragment.
                            if (!isAdded()) {
                                return;
                            }
                            // A non-null list is stored before the buttons are filled.
                            // startIabSkuDetailRequest needs both the list and the SKU tags, so
                            // the price query starts only after population.
                            if (result != null) {
                                mPurchaseOptions = result;
                                populateProButtonsFromServer();
                                startIabSkuDetailRequest();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                Log.d(TAG, "no user billing options from V2 call");
                            }
                        }
                    });
        } else {
            // Same handling for users who are not teachers: store the list, fill the buttons, then
            // query store prices; a null list shows a server error toast.
            ApiV2RestClient.getApiV2Client().getBillingOptionsRx()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ArrayList<PremiumPurchaseDescription>>() {
                        @Override
                        public void onCompleted() {
                            Log.d(TAG, "Logging: onCompleted");

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged; the buttons stay untagged and clicks find no
                            // SKU.
                            Log.e(TAG, "Logging: getBillingOptions retrofitError " + e);
                        }

                        @Override
                        public void onNext(ArrayList<PremiumPurchaseDescription> result) {
                            if (!isAdded()) {
                                return;
                            }
                            if (result != null) {
                                mPurchaseOptions = result;
                                populateProButtonsFromServer();
                                startIabSkuDetailRequest();
                            } else {
                                Log.d(TAG, "no user billing options from V2 call");
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /*
     * Loads the user's billing info; after a completed purchase the activity is finished,
     * otherwise an existing subscription sku is remembered for upgrades.
     */
    private void loadV2UserBillingInfo(final boolean purchaseCompleted) {
        ApiV2RestClient.getApiV2Client().getUserBillingInfoObject(new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {

                if (object != null) {
                    // The untyped reply is converted to JSON and back so its fields can be read by
                    // name from a map.
                    Gson gson = new Gson();
                    String mResponseRawString = gson.toJson(object);

                    HashMap<String, Object> billingInfo = new Gson().fromJson(mResponseRawString, new TypeToken<HashMap<String, Object>>() {
                    }.getType());

                    // When purchaseCompleted is true and the activity is still attached, the
                    // activity finishes and skuId is not read.
                    if (purchaseCompleted && getActivity() != null) {
                        getActivity().finish();
                    } else {
                        // A non-empty skuId replaces the list with a single entry; an empty or
                        // missing value leaves any earlier list as it was.
                        String skuId = (String) billingInfo.get("skuId");
                        if (!StringUtils.isNullOrEmpty(skuId)) {
                            alreadyPurchasedSubsSkus = new ArrayList<>();
                            alreadyPurchasedSubsSkus.add(skuId);
                        }
                        Log.d(TAG, "Logging:alreadyPurchasedSubsSkus " + String.valueOf(alreadyPurchasedSubsSkus));
                    }
                } else {
                    // A null body is only logged, so alreadyPurchasedSubsSkus stays unset and
                    // subscriptions use the plain flow.
                    Log.e(TAG, "no getUserBillingInfo from V2 call");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure nothing changes; a completed purchase then does not finish the
                // activity from here.
                Log.e(TAG, retrofitError.getMessage());
            }
        });
    }

}
