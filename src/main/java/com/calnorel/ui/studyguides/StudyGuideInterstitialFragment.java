/*
 * Shows a purchase screen for one study guide that offers either the single guide or an annual
 * premium upgrade, and runs the Google Play in-app billing flow for both. On attach it starts two
 * loaders: the server's purchase options (loader 16) and the user's billing info (loader 2). It
 * also sets up an IabHelper that queries Play Store SKU details, and these results fill in the
 * price labels and reveal the upgrade layout once both loader results are in. A button click reads
 * the SKU from the view's tag and launches the purchase flow, and mPurchaseFinishedListener checks
 * the developer payload, registers the receipt with the API v2 server and consumes the item
 * through an inventory query. currSku, payload, mPlayStoreInventory and mIabHelper are shared
 * between the click handler and these asynchronous listeners, and the host activity must implement
 * Callbacks.
 */
package com.calnorel.ui.studyguides;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.billing.util.IabHelper;
import com.calnorel.billing.util.IabResult;
import com.calnorel.billing.util.Inventory;
import com.calnorel.billing.util.Purchase;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.loader.PurchaseOptionsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.loader.UserBillingInfoLoader;
import com.calnorel.openapi.UserActivity;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.view.LayoutInflater;
import org.holoeverywhere.widget.Toast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The instance is retained across configuration changes (see onCreate), so fields such as
 * mPlayStoreInventory and the loaded flags survive a re-attach, while onDetach still disposes the
 * billing helper.
 */
public class StudyGuideInterstitialFragment extends AbstractSbFragment implements View.OnClickListener  {
    /**
     * Request code passed to launchPurchaseFlow for the single-guide purchase; onActivityResult
     * hands it on to IabHelper.handleActivityResult.
     */
    public static final int RC_SG_REQUEST = 10002;
    /**
     * Request code for the annual upgrade purchase flow, handled the same way as RC_SG_REQUEST.
     */
    public static final int RC_SG_UPGRADE_REQUEST = 10004;

    private static final String TAG = StudyGuideInterstitialFragment.class.getSimpleName();
    private static final String ARG_DOCUMENT_BASE = "ARG_DOCUMENT_BASE";
    private static final int REQ_PRO_PRICING = 0;
    /**
     * No-op Callbacks used before onAttach and after onDetach, so listeners that finish late call
     * into nothing instead of a detached activity.
     */
    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onDocumentPurchase(int docId) {
        }
        @Override
        public void onYearPurchase() { }
        @Override
        public void onSemesterPurchase() {
        }
        @Override
        public void onQuarterPurchase() {
        }
        @Override
        public void onMonthPurchase() {
        }
        @Override
        public void onLinkFragment(StudyGuideInterstitialFragment fragment) {
        }
    };

    private Button mButtonSingleGuide2;
    private RelativeLayout mButtonAnnualLay;
    private Button mButtonAnnual;
    private TextView mTextProAnnualPrice;
    private TextView mTextProAnnualPricPerMonth;
    /**
     * Annual price in dollars, parsed from the server's purchase options; it stays 0 until an
     * option with a 12-month period arrives, and 0 hides the annual price label.
     */
    private float annualPrice = 0;
    private DocumentBase mDocument;
    private TextView mTextPrice;
    private Button mBtnCancel;
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Sent with postUserActivity events; nothing in this class assigns it, so it stays empty.
     */
    private String mTrackingString = "";

    /**
     * Set once setupPricingAndProType has run; together with isUserBillingInfoLoaded it decides
     * when mSilverLayout is shown.
     */
    private boolean hasPurchaseInfo = false;
    private boolean isSilverPro = false;
    private boolean isUserBillingInfoLoaded = false;
    private boolean isPurchaseInfoLoaded = false;
    private boolean isIabSkuDetailLoaded = false;

    private LinearLayout mSilverLayout;

    /**
     * SKU of the last clicked button, taken from its tag; the purchase listener compares the
     * returned purchase against it and consumeItem consumes it.
     */
    private String currSku = "";

    private UserBillingInfoManager userBillingInfoManager;
    /**
     * Created eagerly because startSkuDetailRequest hands it to the loader manager from onAttach,
     * before any view exists.
     */
    private PurchaseOptionsLoaderManager purchaseOptionsLoaderManager = new PurchaseOptionsLoaderManager();
    private List<PremiumPurchaseDescription> mPurchaseOptions;
    /**
     * Period in months and premium level of the annual option found in the purchase options;
     * upgradePurchaseRegisterV2 sends both to the server.
     */
    private int mTimePeriod;
    private PremiumLevel mPremiumLevel;

    // In-app billing
    private IabHelper mIabHelper;
    private Inventory mPlayStoreInventory;
    /**
     * Developer payload for the current purchase: the user ID as a string, set on each click and
     * checked by verifyDeveloperPayload when the purchase returns.
     */
    private String payload;

    /**
     * Host activity contract; onAttach rejects any activity that does not implement it.
     */
    public interface Callbacks {
        public void onDocumentPurchase(int docId);
        public void onLinkFragment(StudyGuideInterstitialFragment fragment);
        public void onYearPurchase();
        public void onSemesterPurchase();
        public void onQuarterPurchase();
        public void onMonthPurchase();
    }

    /**
     * The document travels as a serializable argument so it is restored with the fragment; null is
     * rejected here and again in onCreate.
     */
    public static StudyGuideInterstitialFragment newInstance(DocumentBase document) {
        if (document == null) {
            throw new IllegalArgumentException("document cannot be null");
        }
        StudyGuideInterstitialFragment frag = new StudyGuideInterstitialFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_BASE, document);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;
        // Gives the host a reference to this fragment right away, before the view is inflated.
        mCallbacks.onLinkFragment(this);

        Log.d(TAG, "Logging:startSkuDetailRequest ");
        // Billing info and server purchase options are requested before the view exists; their
        // loader callbacks later write into the views.
        testIfSilverUser();
        startSkuDetailRequest();

        // Initialize in-app billing
        if (mIabHelper == null || mPlayStoreInventory == null) {
            // onDetach nulls mIabHelper, so after every detach and re-attach the billing setup and
            // SKU query run again.
            Log.d(TAG, "Logging:startIabSkuDetailRequest ");
            startIabSkuDetailRequest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance means onCreate runs once, so the document is read from the
        // arguments only once.
        setRetainInstance(true);
        mDocument = (DocumentBase) getArguments().getSerializable(ARG_DOCUMENT_BASE);
        if (mDocument == null) {
            throw new IllegalStateException("mDocument cannot be null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studygd_proannual_interstl, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSilverLayout = (LinearLayout) view.findViewById(R.id.layout_sg_interstitial2);

        mButtonAnnualLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_annual);

        mButtonAnnual = (Button) view.findViewById(R.id.button_sb_pro_annual);
        mButtonAnnual.setOnClickListener(this);
        // The tag doubles as the SKU sent to the Play Store; setupPricingAndProType may replace it
        // with the product ID from the server's annual option.
        mButtonAnnual.setTag("tier2.annual");
        mTextProAnnualPrice = (TextView) view.findViewById(R.id.text_sb_pro_annual_price);
        mTextProAnnualPricPerMonth = (TextView) view.findViewById(R.id.text_sb_pro_annual_buy);

        mTextPrice = (TextView) view.findViewById(R.id.tv_single_guide_price);

        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // Underlines the cancel text so the button reads like a link.
        mBtnCancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mBtnCancel.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.title2)).setText(mDocument.getName());
        mButtonSingleGuide2 = (Button) view.findViewById(R.id.button_single_guide2);
        // As with the annual button, the tag is the SKU that onClick launches, and the same key
        // supplies the price shown in mTextPrice.
        mButtonSingleGuide2.setTag("document.studyguide");
        mButtonSingleGuide2.setOnClickListener(this);

        applyBrandFont();
    }

    /**
     * Sends a UserActivity event
     * @param event UserActivityEnum type of the user event
     */
    private void postUserActivity(UserActivityEnum event) {
        UserActivity.postUserActivity(PreferenceUtils.getToken(), event, mTrackingString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers pricing that loaded before the view resumed; unlike setupGoldOrSilver, this path
        // does not wait for the billing info.
        if (hasPurchaseInfo) {
            mSilverLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // close IAB service
        if (mIabHelper != null) {
            // Releases the Play billing service connection; nulling the field also makes a pending
            // purchase callback return early.
            mIabHelper.dispose();
        }
        mIabHelper = null;

        // Drops the purchase-options loader so the next attach starts a fresh load.
        getLoaderManager().destroyLoader(16);
        mCallbacks = sDummyCallbacks;
    }

    private void applyBrandFont() {
        FontUtils.applyFont((ViewGroup) getView(), R.string.font_light);
        FontUtils.setTypeface(getActivity(), R.id.text_top, R.string.font_thin);
    }

    private void startSkuDetailRequest() {
        // Destroying before init forces a new load, because initLoader alone would reuse an
        // existing loader and redeliver its cached result.
        getLoaderManager().destroyLoader(16);
        getLoaderManager().initLoader(16, null, purchaseOptionsLoaderManager);
    }

    private void startIabSkuDetailRequest() {
        // Billing is set up only when the stored preference says the device supports it; otherwise
        // mIabHelper stays null and clicks show the unsupported message.
        if (PreferenceUtils.isBillingSupported()) {
            String helperKey = SbApplication.getHelperKey();
            mIabHelper = new IabHelper(getSupportActivity(), helperKey);
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.e(TAG, "Problem setting up in-app billing: " + result);
                        Toast.makeText(getSupportActivity(), R.string.error_in_app_billing, Toast.LENGTH_LONG).show();
                        // A null helper makes requestSkuDetails and onActivityResult return
                        // without doing anything.
                        mIabHelper = null;
                    }
                    else {
                        Log.d(TAG, "onIabSetupFinished: success");
                        // IAB is fully set up. Now query the details of the items for sale.
                        requestSkuDetails();
                    }
                }
            });
        }
    }

    private void requestSkuDetails() {
        // Guards against a setup that failed, or a helper disposed between startSetup and this
        // call.
        if (mIabHelper == null || !PreferenceUtils.isBillingSupported()) {
            return;
        }
        // Stuff to buy
        final List<String> skuList = new ArrayList<String>();
        skuList.add("document.studyguide");
        skuList.add("tier2.annual");
        skuList.add("tier1.annual");

        // The first argument asks for SKU details as well as owned purchases; on success the
        // inventory is cached for later price lookups and receipt registration.
        mIabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (!result.isFailure()) {
                    mPlayStoreInventory = inv;
                    for (String sku : skuList) {
                        if (mPlayStoreInventory != null && mPlayStoreInventory.getSkuDetails(sku) != null) {
                            Log.d(TAG, "SkuDetails: " + mPlayStoreInventory.getSkuDetails(sku).getTitle() +
                                    " = " + mPlayStoreInventory.getSkuDetails(sku).getPrice());
                        }
                    }
                    populatePriceButtons();
                } else {
                    Log.e(TAG, "Query inventory failure: " + result);
                    // Clearing the inventory leaves the guide price label unchanged and makes both
                    // register methods leave out the price field.
                    mPlayStoreInventory = null;
                }
            }
        });
    }

    private void testIfSilverUser() {
        // A new manager object is made on every attach, but the loader is started only while
        // billing info has not yet arrived.
        userBillingInfoManager = new UserBillingInfoManager();
        if (!isUserBillingInfoLoaded) {
            getLoaderManager().initLoader(2, null, userBillingInfoManager);
        }
    }

    /**
     * Walks the server's purchase options and keeps the last 12-month SILVER or GOLD option as the
     * annual offer. Example: a GOLD 12-month option whose formatted string is "$60.00" gives
     * annualPrice 60.0. The per-month label becomes "$5" plus the slash-month text, because 60/12
     * = 5.0 prints as "5.0" and is then trimmed. The year label is built from "60".
     */
    private void setupPricingAndProType() {

        for (PremiumPurchaseDescription upgradeDescription : mPurchaseOptions) {
            int timePeriod = upgradeDescription.getTimePeriod();
            Log.d(TAG, "Logging:timePeriod " + timePeriod);
            // get the price
            String priceString = String.format(getString(R.string.premium_price_usd_format), upgradeDescription.getPrice().toPlainString());
            switch (upgradeDescription.getPremiumLevel()) {
                case SILVER:
                    // Any SILVER option marks the offer as silver, whatever its period.
                    isSilverPro = true;
                    if (timePeriod == 12) {
                        mTimePeriod = 12;
                        mPremiumLevel = PremiumLevel.SILVER;
                        annualPrice = getDollarValue(priceString);
                        // From here on, the annual button launches the server's product ID instead
                        // of its default tag.
                        mButtonAnnual.setTag(upgradeDescription.getProductId());
                        mTextProAnnualPricPerMonth.setText("$" + filterZeroCents(annualPrice / 12f) + getString(R.string.slash_month));
                    }
                    break;

                case GOLD:
                    if (timePeriod == 12) {
                        mTimePeriod = 12;
                        mPremiumLevel = PremiumLevel.GOLD;
                        annualPrice = getDollarValue(priceString);
                        mButtonAnnual.setTag(upgradeDescription.getProductId());
                        mTextProAnnualPricPerMonth.setText("$" + filterZeroCents(annualPrice / 12f) + getString(R.string.slash_month));
                    }
                    break;
            }
            // annualPrice is a field, so once an annual option has set it, later options in the
            // loop keep the label visible.
            if (annualPrice > 0) {
                String annualPriceString = String.format(getString(R.string.pro_price_usd_format_one_year),
                        filterZeroCents(annualPrice));
                mTextProAnnualPrice.setText(annualPriceString);
                mTextProAnnualPrice.setVisibility(View.VISIBLE);
            } else {
                mTextProAnnualPrice.setVisibility(View.GONE);
            }
        }
        // Marks pricing as ready; setupGoldOrSilver then shows the layout only if billing info has
        // also loaded.
        hasPurchaseInfo = true;
        setupGoldOrSilver();
    }

    private void setupGoldOrSilver() {
        // Both flags are needed because the two loaders can finish in either order; whichever
        // finishes second shows the layout.
        if (hasPurchaseInfo && isUserBillingInfoLoaded) {
            mSilverLayout.setVisibility(View.VISIBLE);
        }
        // also set up the study guide purchase
        if (mPlayStoreInventory != null) {
            // Re-applies the Play Store guide price in case the inventory arrived before pricing.
            mTextPrice.setText(getPriceString("document.studyguide"));
        }
    }

    private void populatePriceButtons() {
        // Called from the inventory query callback; the label is left alone when no inventory is
        // cached.
        if (mPlayStoreInventory != null) {
            mTextPrice.setText(getPriceString("document.studyguide"));
        }
    }

    /**
     * Returns the number after a leading dollar sign, or 0 when the whole string is not "$"
     * followed by digits and dots. For example, "$4.99" gives 4.99, while "4.99" or "US$4.99"
     * gives 0, because matches() needs the entire input to fit the pattern.
     */
    private float getDollarValue(final CharSequence price) {
        final float value = 0;
        final Pattern p = Pattern.compile("\\$([0-9.]+)");
        final Matcher m = p.matcher(price);
        if (m != null && m.matches() && m.group(1) != null) {
            String number = m.group(1);
            return Float.parseFloat(number);
        }
        else {
            return value;
        }
    }

    /**
     * Relies on the inventory being cached and holding details for the SKU; callers check
     * mPlayStoreInventory first.
     */
    private String getPriceString(final String sku) {
        return filterZeroCents(mPlayStoreInventory.getSkuDetails(sku).getPrice());
    }

    /**
     * String.valueOf on a float always includes a decimal point, so 5.0f becomes "5.0", which the
     * string overload trims to "5".
     */
    private String filterZeroCents(float price) {
        return filterZeroCents(String.valueOf(price));
    }

    /**
     * Passes null through unchanged.
     */
    private String filterZeroCents(String price) {
        if (price == null) {
            price = null;
        }
        // Strips a trailing ".0" or ".00", e.g. "$29.0" or "$29.00"
        else if (price.endsWith(".0")) {
            // For "$29.0" this gives "$29"; "$29.00" does not end with ".0" and falls through to
            // the next branch.
            price = price.replace(".0", "");
        } else if (price.endsWith(".00")) {
            price = price.replace(".00", "");
        }
        return price;
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick: " + view.getTag());
        // Tracking text for the study-guide intent event, built from the document key's ID.
        final String trackingString = "study_guide;" + mDocument.getKey().getId();
        if (view == mBtnCancel) {
            getActivity().finish();
        }

        // The clicked view's tag is the SKU; the purchase listener and consumeItem read this field
        // later.
        currSku = (String) view.getTag();
        Log.d(TAG, "Logging:currSku " + currSku);

        if (PreferenceUtils.isBillingSupported()) {
            trackEvent(EventCategory.STUDY_GUIDES, EventAction.BUTTON_CLICK, currSku);
            // The user ID becomes the developer payload attached to the purchase and is checked
            // when the purchase completes.
            payload = Integer.toString(PreferenceUtils.getUserId(getSupportActivity()));
            if (view == mButtonSingleGuide2) {
                Integer docId = mDocument.getDocumentKey().getId();
                Log.d(TAG, "onClick: docId = " + docId);
                UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.INTENT_TO_PURCHASE_STUDY_GUIDE, trackingString);
                // The result comes back through onActivityResult, which forwards it to IabHelper,
                // and IabHelper then calls mPurchaseFinishedListener.
                mIabHelper.launchPurchaseFlow(getSupportActivity(), currSku, RC_SG_REQUEST,
                        mPurchaseFinishedListener, payload);
            } else if (view == mButtonAnnual) {
                postUserActivity(UserActivityEnum.YEARLY_OPTION);
                mIabHelper.launchPurchaseFlow(getSupportActivity(), currSku, RC_SG_UPGRADE_REQUEST,
                        mPurchaseFinishedListener, payload);
            }
        }
        else {
            // Tags the analytics event with ".unsupported" so blocked clicks are counted apart
            // from real purchase attempts.
            trackEvent(EventCategory.STUDY_GUIDES, EventAction.BUTTON_CLICK, currSku + ".unsupported");
            showUnsupportedError(view == mButtonSingleGuide2);
        }

    }

    /**
     * Consumption takes two steps: query the owned purchases, then mReceivedInventoryListener
     * consumes the one for currSku so the same SKU can be bought again.
     */
    public void consumeItem() {
        mIabHelper.queryInventoryAsync(mReceivedInventoryListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Without a helper no purchase flow can be pending, so the result is dropped, including
        // the plan result codes handled below.
        if (mIabHelper == null) {
            return;
        }

        // IabHelper claims the results of the purchase flows it launched; only other results reach
        // the switch.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by IabHelper, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
            // Maps result codes from another screen to the plan callbacks (3 year, 6 semester, 4
            // quarter, 5 month); any other code is ignored.
            switch (resultCode) {
                case 3:
                    mCallbacks.onYearPurchase();
                    break;
                case 6:
                    mCallbacks.onSemesterPurchase();
                    break;
                case 4:
                    mCallbacks.onQuarterPurchase();
                    break;
                case 5:
                    mCallbacks.onMonthPurchase();
                    break;
            }
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Looks up the purchase for whichever SKU was clicked last, since currSku is read only
        // when the query finishes.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Log.d(TAG, "mReceivedInventoryListener error");
            } else {
                mIabHelper.consumeAsync(inventory.getPurchase(currSku), mConsumeFinishedListener);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs; no UI or state change follows a consumption.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                Log.d(TAG, "mConsumeFinishedListener isSuccess");
            } else {
                Log.d(TAG, "mConsumeFinishedListener error");
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs after IabHelper handles the activity result of a purchase flow; the branches below
        // choose between consuming, rejecting and registering the purchase.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            Log.d(TAG, "Purchase finished: " + result.getResponse());

                // if we were disposed of in the meantime, quit.
                if (mIabHelper == null) return;

                if (result.isFailure()) {
                    // Appends the IabResult text to the message shown to the user.
                    Toast.makeText(getSupportActivity(), getString(R.string.no_purchase) + result, Toast.LENGTH_LONG).show();
                    // if result is failure and purchase is not null, we probably got an error
                    if (purchase != null) {
                        // Consumes a purchase that came back with a failure, so the SKU is not
                        // left owned.
                        mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                    else if (result.getResponse() == 7) {
                        // result is failure and purchase == null and we got code 7
                        // Re-consume because probably we have an item already and this is called (result == 7)
                        Log.d(TAG, "error purchasing: consumeItem");
                        // With no purchase object, the owned item is found through a fresh
                        // inventory query and consumed from there.
                        consumeItem();
                    }
                }
                else if (!verifyDeveloperPayload(purchase)) {
                    // A purchase whose payload differs from the user ID stored at click time is
                    // never registered with the server, only consumed.
                    Toast.makeText(getSupportActivity(), R.string.error_purchase_auth, Toast.LENGTH_LONG).show();
                    if (purchase != null) {
                        consumeItem();
                    }
                } else if (purchase.getSku().equals(currSku)) {
                    // Only a guide purchase in state 0 is registered; the guide button is disabled
                    // at once so it cannot be bought twice while the request is in flight.
                    if (currSku.startsWith("document") && purchase.getPurchaseState() == 0) {
                        mButtonSingleGuide2.setEnabled(false);
                        studyguidePurchaseRegisterV2(purchase);
                    } else if (purchase.getSku().endsWith("annual")) {
                        upgradePurchaseRegisterV2(purchase);
                    } else {
                        Toast.makeText(getSupportActivity(), R.string.cancel, Toast.LENGTH_LONG).show();
                    }

                    /* TODO: We are consuming items right away, but we will need
                     * to wait until the webservice says that we've gotten the items
                     * and that our premium status was updated.
                     */
                    consumeItem();
                }
        }
    };

    /**
     * Compares the payload returned by the Play Store with the one stored at click time.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        return payload.equals(p.getDeveloperPayload());
    }

    /**
     * Handles the server's reply to a guide registration; only HTTP 200 counts as success and
     * updates local state.
     */
    private Callback retrofitCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            if (response.getStatus() == 200) {
                Toast.makeText(getSupportActivity(), R.string.study_guide_purchased, Toast.LENGTH_LONG).show();
                onDocumentPurchase();
            } else {
                Toast.makeText(getSupportActivity(), R.string.error_study_guide_registering, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.d(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            Toast.makeText(getSupportActivity(), R.string.error_study_guide_registering, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Same pattern for the upgrade registration; a 200 reply saves premium status and notifies the
     * host.
     */
    private Callback retrofitProCallbackListener = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            if (response.getStatus() == 200) {
                Toast.makeText(getSupportActivity(), R.string.pro_purchased, Toast.LENGTH_LONG).show();
                onYearPurchase();
            } else {
                Toast.makeText(getSupportActivity(), R.string.error_pro_registering, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            Log.d(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            Toast.makeText(getSupportActivity(), R.string.error_pro_registering, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Posts the receipt JSON and signature so the server can record the guide purchase; productId
     * here is the document ID, not the SKU.
     */
    private void studyguidePurchaseRegisterV2(Purchase purchase) {
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("productId", mDocument.getDocumentKey().getId());
        bodyMap.put("receipt", purchase.getOriginalJson());
        bodyMap.put("signature", purchase.getSignature());

        // The price is optional: it is included only when the inventory is cached, as a dollar
        // number from getDollarValue, which is 0 if the price is not in "$n" form.
        if (mPlayStoreInventory != null && mPlayStoreInventory.getSkuDetails(currSku).getPrice() != null) {
            bodyMap.put("price", getDollarValue(mPlayStoreInventory.getSkuDetails(currSku).getPrice()));
            Log.d(TAG, "Logging:mPlayStoreInventory.getSkuDetails(currSku).getPrice() "
                    + getDollarValue(mPlayStoreInventory.getSkuDetails(currSku).getPrice()));
        }

        ApiV2RestClient.getApiV2Client().postStudyGuidePurchase(bodyMap, retrofitCallbackListener);
    }

    /**
     * Sends the annual period and premium level captured in setupPricingAndProType; an annual
     * option must have set them before an upgrade purchase completes.
     */
    private void upgradePurchaseRegisterV2(Purchase purchase) {
        Log.d(TAG, "Logging: " + mTimePeriod);
        Log.d(TAG, "Logging: " + mPremiumLevel.toString());
        Log.d(TAG, "Logging: " + purchase.getOriginalJson());

        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("productId", mTimePeriod);
        bodyMap.put("productName", mPremiumLevel.toString());
        bodyMap.put("receipt", purchase.getOriginalJson());
        bodyMap.put("signature", purchase.getSignature());
        if (mPlayStoreInventory != null && mPlayStoreInventory.getSkuDetails(currSku).getPrice() != null) {
            bodyMap.put("price", getDollarValue(mPlayStoreInventory.getSkuDetails(currSku).getPrice()));
       }
        // The reply goes to retrofitProCallbackListener.
        ApiV2RestClient.getApiV2Client().postUpgradePurchase(bodyMap, retrofitProCallbackListener);
    }

    private void trackUpgrade() {
        UserActivity.postUpgradeFromStudyGuide(PreferenceUtils.getToken(), mDocument.getDocumentKey().getId());
    }

    /**
     * Picks the message by the button pressed; any button other than the guide button gets the
     * upgrade text.
     */
    private void showUnsupportedError(boolean isGuideButton) {
        if (isGuideButton) {
            Toast.makeText(getSupportActivity(), R.string.buyGuideDisabled, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getSupportActivity(), R.string.buyUpgradeDisabled, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after the server confirms a guide purchase; records it locally and passes the document
     * ID to the host.
     */
    private void onDocumentPurchase() {
        // disable the buttons since we just purchased something
        mButtonAnnual.setEnabled(false);
        mButtonSingleGuide2.setEnabled(false);
        UserUtils.setDocumentPurchased(mDocument.getDocumentKey().getId());
        mCallbacks.onDocumentPurchase(mDocument.getDocumentKey().getId());
    }

    private void onYearPurchase() {
        // Any level other than SILVER, including a null mPremiumLevel, is saved as GOLD.
        PreferenceUtils.savePremium(true);
        if (mPremiumLevel == PremiumLevel.SILVER) {
            PreferenceUtils.savePremiumLevel(PremiumLevel.SILVER);
        } else {
            PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
        }
        mCallbacks.onYearPurchase();
        mButtonAnnual.setEnabled(false);
        mButtonSingleGuide2.setEnabled(false);
    }

    /**
     * Loader callbacks for the user's billing info, loader ID 2.
     */
    private class UserBillingInfoManager implements SbLoaderCallbacks<UserBillingInfo> {

        @Override
        public Loader<SbLoaderResult<UserBillingInfo>> onCreateLoader(int loaderId, Bundle bundle) {
            // Returns null for any other ID, so only loader 2 is created here.
            return (loaderId == 2)
                    ? new UserBillingInfoLoader(getSupportActivity(), PreferenceUtils.getToken())
                    : null;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<SbLoaderResult<UserBillingInfo>> loader,
                                   SbLoaderResult<UserBillingInfo> result) {
            // Set even when the load failed, which also stops testIfSilverUser from starting the
            // loader again on a later attach.
            isUserBillingInfoLoaded = true;
            if (result.getException() != null && isVisible()) {
                // Clears the error while the fragment is visible; nothing else here reads it.
                result.setException(null);
            }
            if (result.getData() != null) {
                UserBillingInfo userBillingInfo = result.getData();
                if (userBillingInfo.getPremiumLevel() == PremiumLevel.SILVER) {
                    isSilverPro = true;
                }
                setupGoldOrSilver();
            }
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<SbLoaderResult<UserBillingInfo>> loader) {
        }
    }

    /**
     * Loader callbacks for the server's purchase options, loader ID 16.
     */
    private class PurchaseOptionsLoaderManager implements SbLoaderCallbacks<List<PremiumPurchaseDescription>> {
        @Override
        public Loader<SbLoaderResult<List<PremiumPurchaseDescription>>> onCreateLoader(int loaderId, Bundle bundle) {
            PurchaseOptionsLoader loader = null;
            // Without a login token no loader is created and no options arrive, so the annual
            // pricing stays unset.
            if (loaderId == 16 && !StringUtils.isNullOrEmpty(PreferenceUtils.getToken())) {
                loader = new PurchaseOptionsLoader(getSupportActivity(), PreferenceUtils.getToken(), PreferenceUtils.getUserType());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(android.support.v4.content.Loader<SbLoaderResult<List<PremiumPurchaseDescription>>> listLoader,
                                   SbLoaderResult<List<PremiumPurchaseDescription>> result) {
            // A result with null data leaves pricing unset and hasPurchaseInfo false, so the
            // upgrade layout stays hidden.
            if (result.getData() != null) {
                Log.d(TAG, "Logging:onLoadFinished " + String.valueOf(result.getData()));
                mPurchaseOptions = result.getData();
                setupPricingAndProType();
            }
        }

        @Override
        public void onLoaderReset(android.support.v4.content.Loader<SbLoaderResult<List<PremiumPurchaseDescription>>> listLoader) {
        }
    }


}
