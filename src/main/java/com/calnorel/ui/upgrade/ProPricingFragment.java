/*
 * Presents the Pro upgrade choices and runs the chosen purchase through Google Play in-app
 * billing. On attach it fetches the purchase options and the user's current billing info from the
 * server. The options fill the month, semester and year buttons, using prices cached in shared
 * preferences by SKU. An IabHelper is then set up and Play is asked for live SKU prices,
 * subscriptions first and one-time products after. A click stores the button's SKU in currSku,
 * sets the developer payload and launches a Play flow, whose result comes back through
 * onActivityResult to mPurchaseFinishedListener. A completed purchase is registered with the
 * server; success reloads billing info and notifies the host's Callbacks, and failure saves the
 * receipt to preferences for a later retry.
 */
package com.calnorel.ui.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.calnorel.util.FontUtils;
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
 * Shows the Pro pricing options loaded from the server and runs the Play Store purchase flow.
 */
public class ProPricingFragment extends AbstractSbFragment implements View.OnClickListener {

	private static final String TAG = ProPricingFragment.class.getSimpleName();

    /**
     * Argument key read in onCreate into mHideFree; newInstance does not set it, so it stays false
     * unless a caller adds it to the bundle.
     */
    public static final String ARG_HIDE_FREE = "ARG_HIDE_FREE";
	/**
	 * newInstance stores the tracking string under this key and also under "SOURCE_TYPE"; the
	 * first value goes to postUserActivity and the second into the registration body as source.
	 */
	public static final String ARG_TRACKING_STRING = "ARG_TRACKING_STRING";

	/**
	 * Created in startIabSkuDetailRequest and set back to null on setup failure or in onDestroy;
	 * while it is null the inventory listeners return early and plan button clicks do nothing.
	 */
	private IabHelper mIabHelper;
	/**
	 * Request code handed to every Play purchase flow; handleActivityResult in onActivityResult
	 * uses it to recognise that flow's result.
	 */
	public static final int RC_UPGRADE_REQUEST = 10003;

	/**
	 * Item type strings passed to queryInventoryAsync to choose which Play catalogue the SKU list
	 * is looked up in.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Each plan has a container layout and a button. The container's visibility gates both header
	 * updates and the inventory listeners' price matching, and the button's tag holds the plan's
	 * Play SKU.
	 */
	private RelativeLayout mButtonAnnualLay;
	private RelativeLayout mButtonSemesterlyLay;
	private RelativeLayout mButtonMonthLay;
	private Button mButtonAnnual;
	private Button mButtonSemesterly;
	private Button mButtonMonth;

	private Button mButtonNoThanks;

	private TextView mTextAnnualHeader;
	private TextView mTextSemesterHeader;
	private TextView mTextMonthHeader;

	/**
	 * Shown while mPurchaseOptions is null and hidden once the server options exist.
	 */
	private View mProgressSpinner;

	private TextView mTextFeatures;

	private TextView mTextProAnnualPrice;
	private TextView mTextProSemesterlyPrice;
	private TextView mTextProMonthlyPrice;

	/**
	 * Default shared preferences. Each Play SKU maps to its Play price string, and failSafe writes
	 * the pending purchase under fixed keys. It is fetched again wherever a callback may run
	 * before onViewCreated has set it.
	 */
	private SharedPreferences mSharedPrefs;

	/**
	 * Null until the server options arrive in loadV2UserBillingOptions; every rendering method
	 * checks it.
	 */
	private List<PremiumPurchaseDescription> mPurchaseOptions;
	/**
	 * Never null: starts as the no-op sDummyCallbacks, is replaced by the host activity in
	 * onAttach and is reset in onDetach.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	private boolean mHideFree = false;
	private String mTrackingString = "";

	/**
	 * Set when any option carries a campaign offer. The discounts stay -1 until then, and headers
	 * only use a discount above 0. When several options carry offers, the last option's values
	 * win.
	 */
	private boolean hasDiscount = false;
	private int mYearDiscount = -1;
	private int mSemesterDiscount = -1;
	private int mMonthDiscount = -1;

	private String sourceTypeStr = "";
    /**
     * Full-period prices used for the per-month button text, the price lines below the buttons and
     * the price sent on registration; a value of 0 hides the matching price line.
     */
    private float annualPrice = 0;
    private float semesterlyPrice = 0;
	private float monthlyPrice = 0;
    /**
     * SKU of the last clicked plan button, taken from its tag. mPurchaseFinishedListener only
     * treats a purchase of this SKU as completed, and mReceivedInventoryListener consumes this
     * SKU.
     */
    private String currSku = "";
    /**
     * Set true when the Play subscription query returned the SKU on that plan's button and false
     * when the one-time query did. They choose between subscription and one-time purchase flows
     * and pick the header and price wording.
     */
    private boolean isYrlySubscription;
    private boolean isSemsSubscription;
    private boolean isMnthSubscription;
    private PlayStoreProduct playStoreProduct;
    /**
     * Filled by requestPlayStoreSkuPrices and iterated by the matching inventory listener, so they
     * are built before either query can return.
     */
    private ArrayList<String> inAppSkuList;
    private ArrayList<String> subsSkuList;

    /**
     * Copy of the last purchase sent for registration, kept so failSafe can store it if
     * registration fails.
     */
    private String productSkuId, productReceipt, productSignature;
    /**
     * SKU the server reports the user already subscribes to, set by loadV2UserBillingInfo(false);
     * when present, a new subscription is bought as a replacement for it.
     */
    private List<String> alreadyPurchasedSubsSkus;

	// Called once consumption of a purchase has finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				Log.d(TAG, "mConsumeFinishedListener isSuccess");
			}
			else {
				Log.d(TAG, "mConsumeFinishedListener error");
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Log.e(TAG, "mReceivedInventoryListener error");
			}
			else {
				// Consumes whatever purchase the inventory holds for currSku so the same SKU can
				// be bought again; consumeItem starts the query that lands here.
				mIabHelper.consumeAsync(inventory.getPurchase(currSku), mConsumeFinishedListener);
			}
		}
	};

	/**
	 * Developer payload: the user id as a string, set on each click before a flow starts and
	 * compared in verifyDeveloperPayload. The retained instance keeps it across configuration
	 * changes while Play is open.
	 */
	private String payload = "";

	/**
	 * Level of the plan being bought, copied from the per-plan level on click; it is sent on
	 * registration and saved by savePremiumLevel.
	 */
	private PremiumLevel mPremiumLevel = PremiumLevel.NONE;

	/**
	 * Per-plan levels taken from the server options in populateProButtonsFromServer.
	 */
	private PremiumLevel mPremiumAnnualLevel = PremiumLevel.NONE;
	private PremiumLevel mPremiumSemesterLevel = PremiumLevel.NONE;
	private PremiumLevel mPremiumMonthLevel = PremiumLevel.NONE;

	// Checks for user purchase events
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// The helper may have been disposed in onDestroy before Play returns; in that case the
			// result is ignored.
			if (mIabHelper != null) {
				if (result.isFailure()) {
                    Log.e(TAG, "error purchasing: " );
                    // A failure that still carries a purchase is consumed directly; without one,
                    // consumeItem queries the inventory to find the purchase.
                    if (purchase != null) {
						mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
					// 7: item already owned
					else if (result.getResponse() == 7) {
						Log.d(TAG, "error purchasing: consumeItem");
						consumeItem();
					}
				}

				else if (!verifyDeveloperPayload(purchase)) {
					Toast.makeText(getActivity(), R.string.error_purchase_auth, Toast.LENGTH_LONG).show();
					// Consume item if there is a valid "purchase" item but we failed to verify dev payload.
					if (purchase != null) {
						consumeItem();
					}
				}

				else if (purchase != null && purchase.getSku().equals(currSku)) {
					Log.d(TAG, "Purchase finished purchase.getPurchaseState()." + purchase.getPurchaseState());
					// State 0 is the only state treated as completed: only then is the purchase
					// registered with the server and the plan rows hidden.
					if (purchase.getPurchaseState() == 0) {
                            upgradePurchaseRegisterV2(purchase);
                            hideButtons();
					}
					else {
						Toast.makeText(getActivity(), R.string.cancel, Toast.LENGTH_LONG).show();
					}
					// Consumed whether or not the state was completed; registration has already
					// captured the receipt and signature by this point.
					consumeItem();
				}
			}
		}
	};

	/**
	 * Months of the plan last clicked (12, 6 or 1), or -1 before any click. It picks the price and
	 * productId on registration and the Callbacks method that runs afterwards.
	 */
	private int mTimePeriod = -1;
    /**
     * Receives the server's answer to upgradePurchaseRegisterV2. A 200 clears the saved retry data
     * and reloads billing info with purchaseCompleted set; any other status or a network error
     * saves the purchase through failSafe.
     */
    private Callback retrofitCallbackListener = new Callback<Object>() {

        @Override
        public void success(Object o, Response response) {
            if (response.getStatus() == 200) {
                clearFailSafe();
                loadV2UserBillingInfo(true);
                Toast.makeText(getActivity(), R.string.pro_purchased, Toast.LENGTH_LONG).show();
            } else {
                failSafe();
                Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            failSafe();
            Log.e(TAG, "Logging: retrofitError.getMessage() " + retrofitError.getMessage());
            Toast.makeText(getActivity(), R.string.error_pro_retry_registering, Toast.LENGTH_LONG).show();
        }
    };

	public ProPricingFragment() {
	}

	/**
	 * The tracking string is stored under two keys so that onCreate can fill both mTrackingString
	 * and sourceTypeStr.
	 */
	public static ProPricingFragment newInstance(String trackingString) {
		final ProPricingFragment frag = new ProPricingFragment();
		final Bundle args = new Bundle();
		args.putString(ARG_TRACKING_STRING, trackingString);
		args.putString("SOURCE_TYPE", trackingString);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Requires the activity to implement Callbacks. Both server requests start here, before the
	 * view exists, and their results arrive asynchronously.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName() + " must implement " + Callbacks.class.getName());
        }
		mCallbacks = (Callbacks) activity;
        mCallbacks.onLinkFragment(this);
        loadV2UserBillingOptions();
        loadV2UserBillingInfo(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance, and with it the prices, flags, payload and helper, across
		// configuration changes while a purchase or query is still pending.
		setRetainInstance(true);

		final Bundle args = getArguments();
		if(args != null) {
            mHideFree = args.getBoolean(ARG_HIDE_FREE, false);
			mTrackingString = args.getString(ARG_TRACKING_STRING, "");
			sourceTypeStr = args.getString("SOURCE_TYPE", "");
		}
		Log.d(TAG, "Logging: onCreate sourceTypeStr " + sourceTypeStr);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Inflating through a cloned inflater with a Holo Light wrapper gives these views that
	    // theme, whatever theme the host activity uses.
	    Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
	    return inflater.cloneInContext(contextThemeWrapper).inflate(R.layout.fragment_pro_pricing, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Log.logBundle(TAG, getArguments(), "onViewCreated: ", "arguments");

		mTextFeatures = (TextView) view.findViewById(R.id.features);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mTextFeatures.setText(R.string.pro_billing_student_features);
        view.findViewById(R.id.unlimited_studyguides).setVisibility(View.GONE);
        view.findViewById(R.id.spacer5).setVisibility(View.GONE);
        view.findViewById(R.id.not_include_studyguides).setVisibility(View.GONE);

		mButtonAnnualLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_annual);
        mButtonSemesterlyLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_semesterly);
        mButtonMonthLay = (RelativeLayout) view.findViewById(R.id.layout_sb_pro_monthly);

        mButtonAnnual = (Button) view.findViewById(R.id.button_sb_pro_annual);
        mButtonAnnual.setOnClickListener(this);

		mButtonSemesterly = (Button) view.findViewById(R.id.button_sb_pro_semester);
		mButtonSemesterly.setOnClickListener(this);

		mButtonMonth = (Button) view.findViewById(R.id.button_sb_pro_month);
		mButtonMonth.setOnClickListener(this);

		mTextMonthHeader = (TextView) view.findViewById(R.id.text_sb_pro_month);
		mTextSemesterHeader = (TextView) view.findViewById(R.id.text_sb_pro_semester);
        mTextAnnualHeader = (TextView) view.findViewById(R.id.text_sb_pro_annual);

		mButtonNoThanks = (Button) view.findViewById(R.id.no_thanks);
		mButtonNoThanks.setOnClickListener(this);

		mTextProMonthlyPrice = (TextView) view.findViewById(R.id.text_sb_pro_month_price);
		mTextProSemesterlyPrice = (TextView) view.findViewById(R.id.text_sb_pro_semester_monthly_price);
        mTextProAnnualPrice = (TextView) view.findViewById(R.id.text_sb_pro_annual_monthly_price);

		mProgressSpinner = view.findViewById(R.id.progress_spinner);

        // Headers are computed from the current state. On first creation every flag and
        // hasDiscount are false, which gives the default texts; on a retained instance the earlier
        // inventory results are reused.
        String monthHeaderStr;
        if(isMnthSubscription) {
            monthHeaderStr = getString(R.string.subs_month);
        } else if(hasDiscount && mMonthDiscount>0) {
            monthHeaderStr = String.format(getString(R.string.dscnt_month), Integer.toString(mMonthDiscount) + "%");
        } else {
            monthHeaderStr = getString(R.string.orig_onemonth);
        }
        // Only visible rows get a header; a hidden row keeps its layout text until
        // populateFeatures runs again.
        if(mButtonMonthLay.getVisibility()==View.VISIBLE) {
            mTextMonthHeader.setText(monthHeaderStr);
        }

        String semesterHeaderStr;
        if(isSemsSubscription) {
            semesterHeaderStr = getString(R.string.subs_semes);
        } else if(hasDiscount && mSemesterDiscount>0) {
            semesterHeaderStr = String.format(getString(R.string.dscnt_semester), Integer.toString(mSemesterDiscount) + "%");
        } else {
            semesterHeaderStr = getString(R.string.subs_semes);
        }
		if(mButtonSemesterlyLay.getVisibility()==View.VISIBLE) {
            mTextSemesterHeader.setText(semesterHeaderStr);
        }

        String yearHeaderStr;
        if(isYrlySubscription) {
            yearHeaderStr = getString(R.string.subs_year);
        } else if(hasDiscount && mYearDiscount>0) {
            yearHeaderStr = String.format(getString(R.string.dscnt_year), Integer.toString(mYearDiscount) + "%");
        } else {
            yearHeaderStr = getString(R.string.subs_year);
        }
        if(mButtonAnnualLay.getVisibility()==View.VISIBLE) {
            mTextAnnualHeader.setText(yearHeaderStr);
        }

		if (mPurchaseOptions == null) {
		}

		applyBrandFont();
	}

    @Override
    public void onPause() {
        super.onPause();
        // Intercom in-app messages are shown again when the fragment pauses; onResume hides them.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Logging: onResume sourceTypeStr " + sourceTypeStr);
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
	public void onDetach() {
		super.onDetach();
		getLoaderManager().destroyLoader(16);
		// Later server or Play callbacks that reach onFree or the purchase methods then hit the
		// no-op object instead of the detached activity.
		mCallbacks = sDummyCallbacks;
	}

	@Override
    public void onDestroy() {
		super.onDestroy();

        Log.d(TAG, "Destroying helper.");
        // Nulling the helper is what makes the inventory and purchase listeners stop.
        if (mIabHelper != null) {
        	mIabHelper.dispose();
        	mIabHelper = null;
        }
    }

	/**
	 * Applies the light font to the whole fragment view, then the thin font to the paid header.
	 */
	private void applyBrandFont() {
		final ViewGroup childContainer = (ViewGroup) getView();
		FontUtils.applyFont(childContainer, R.string.font_light);
		FontUtils.setTypeface(getActivity(), R.id.paid_header, R.string.font_thin);
	}

	/**
	 * Fills the three plan buttons from the server options. Each option's timePeriod (12, 6 or 1
	 * months) picks a button, whose tag gets the Play SKU. When a Play price for that SKU is
	 * already cached in preferences, the button text shows the cost per month. Headers and
	 * visibility are refreshed afterwards. Options with any other time period only contribute
	 * their campaign offer.
	 */
	private void populateProButtonsFromServer() {
		if (mPurchaseOptions != null) {
			if (mSharedPrefs == null) {
				mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			}
			// Every price uses US currency format; for example a cached "$59.99" gives 59.99/12 =
			// 4.999…, which formats as "$5.00" before StringUtils filters it.
			final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
			for (PremiumPurchaseDescription upgradeDescription : mPurchaseOptions) {
				final int timePeriod = upgradeDescription.getTimePeriod();
                if(upgradeDescription.getCampaignOffer() != null) {
                    hasDiscount = true;
                    mMonthDiscount = upgradeDescription.getCampaignOffer().getMonthDiscount();
                    mSemesterDiscount = upgradeDescription.getCampaignOffer().getSemesterDiscount();
                    mYearDiscount = upgradeDescription.getCampaignOffer().getYearDiscount();
                }
                String priceString = "";
				// Cached prices come from earlier Play queries. On a first run the cache is empty,
				// and the buttons keep their layout text until an inventory listener fills them.
				if(upgradeDescription.getplayStoreSKU() != null) {
					priceString = mSharedPrefs.getString(upgradeDescription.getplayStoreSKU(), "");
				}
				switch(timePeriod) {
	                case 12:
                        mButtonAnnual.setTag(upgradeDescription.getplayStoreSKU());
                        mPremiumAnnualLevel = upgradeDescription.getPremiumLevel();
                        if(!StringUtils.isNullOrEmpty(priceString)) {
                            annualPrice = getDollarValue(priceString);
                            String s = numberFormat.format(annualPrice/12);
                            s = StringUtils.filterDollarSign(s);
                            mButtonAnnual.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                        }
                        // The server price then replaces the Play price parsed above, so
                        // annualPrice holds the server value until an inventory listener writes
                        // the Play value.
                        this.annualPrice = upgradeDescription.getPrice().floatValue();
						break;
	                case 6:
                        mButtonSemesterly.setTag(upgradeDescription.getplayStoreSKU());
                        mPremiumSemesterLevel = upgradeDescription.getPremiumLevel();
                        if(!StringUtils.isNullOrEmpty(priceString)) {
                            semesterlyPrice = getDollarValue(priceString);
                            String s = numberFormat.format(semesterlyPrice/6);
                            s = StringUtils.filterDollarSign(s);
                            mButtonSemesterly.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                        }
                        this.semesterlyPrice = upgradeDescription.getPrice().floatValue();
						break;
	                case 1:
						mButtonMonth.setTag(upgradeDescription.getplayStoreSKU());
                        mPremiumMonthLevel = upgradeDescription.getPremiumLevel();
                        if(!StringUtils.isNullOrEmpty(priceString)) {
                            monthlyPrice = getDollarValue(priceString);
                            String s = numberFormat.format(monthlyPrice);
                            s = StringUtils.filterDollarSign(s);
                            // Only a monthly subscription gets the "/mo" suffix; a one-time
                            // monthly purchase shows the bare price.
                            if(isMnthSubscription) {
                                mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                            } else {
                                mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s)));
                            }
						}
                        this.monthlyPrice = upgradeDescription.getPrice().floatValue();
						break;
				}
			}
		}

		populateFeatures();
		filterVisiblePricingOptions();
	}

	/**
	 * Does nothing unless billing is supported. Successful setup chains into
	 * requestPlayStoreSkuPrices; a failed setup shows a toast and nulls the helper, so plan clicks
	 * are ignored.
	 */
	private void startIabSkuDetailRequest() {
		if(PreferenceUtils.isBillingSupported()) {
			String base64EncodedPublicKey = SbApplication.getHelperKey();
			mIabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.e(TAG, "Problem setting up in-app billing: " + result);
						Toast.makeText(getActivity(), R.string.error_in_app_billing, Toast.LENGTH_LONG).show();
						mIabHelper = null;
					}
					else {
						requestPlayStoreSkuPrices();
					}
				}
			});
		}
	}

	/**
	 * Splits the server options' SKUs into subscriptions and one-time products using
	 * PlayStoreProduct.isRecurring, and skips options with no Play SKU. When both kinds exist,
	 * only the subscription query starts here and its listener starts the one-time query, so the
	 * two never run at once.
	 */
	private void requestPlayStoreSkuPrices() {
		if(mIabHelper != null && mPurchaseOptions != null) {
			inAppSkuList = new ArrayList<String>();
            subsSkuList = new ArrayList<String>();
            for (PremiumPurchaseDescription upgradeDescription : mPurchaseOptions) {
				if(!StringUtils.isNullOrEmpty(upgradeDescription.getplayStoreSKU())) {
                    if(upgradeDescription.getPlayStoreProduct() != null) {
                        playStoreProduct = upgradeDescription.getPlayStoreProduct();
                        // The list gets the product's own ID, not the option's playStoreSKU.
                        if(playStoreProduct.isRecurring()) {
                            subsSkuList.add(playStoreProduct.getID());
                        } else {
                            inAppSkuList.add(playStoreProduct.getID());
                        }
                    } else {
                        // Without a product object the SKU is treated as a one-time in-app product.
                        inAppSkuList.add(upgradeDescription.getplayStoreSKU());
                    }
				}

			}
            if(subsSkuList != null && subsSkuList.size()>0) {
                mIabHelper.queryInventoryAsync(true, subsSkuList, ITEM_TYPE_SUBS, mSubsGotInventoryListener);
            } else if (inAppSkuList!= null && inAppSkuList.size()>0) {
                mIabHelper.queryInventoryAsync(true, inAppSkuList, ITEM_TYPE_INAPP, mInAppInventoryListener);
            }
		}
	}

    /**
     * Sets each visible plan header and the features text. Each header prefers the subscription
     * wording, then a discount above 0, then the plain wording; for example, mYearDiscount 20
     * formats dscnt_year with "20%". It runs before filterVisiblePricingOptions, so the visibility
     * it checks is the one left by the previous pass or by the layout.
     */
    private void populateFeatures() {
        String monthHeaderStr;
        if(isMnthSubscription) {
            monthHeaderStr = getString(R.string.subs_month);
        } else if(hasDiscount && mMonthDiscount>0) {
            monthHeaderStr = String.format(getString(R.string.dscnt_month), Integer.toString(mMonthDiscount) + "%");
        } else {
            monthHeaderStr = getString(R.string.orig_onemonth);
        }
        if(mButtonMonthLay.getVisibility()==View.VISIBLE) {
            mTextMonthHeader.setText(monthHeaderStr);
        }

        String semesterHeaderStr;
        if(isSemsSubscription) {
            semesterHeaderStr = getString(R.string.subs_semes);
        } else if(hasDiscount && mSemesterDiscount>0) {
            semesterHeaderStr = String.format(getString(R.string.dscnt_semester), Integer.toString(mSemesterDiscount) + "%");
        } else {
            semesterHeaderStr = getString(R.string.subs_semes);
        }
        if(mButtonSemesterlyLay.getVisibility()==View.VISIBLE) {
            mTextSemesterHeader.setText(semesterHeaderStr);
        }
        String yearHeaderStr;
        if(isYrlySubscription) {
            yearHeaderStr = getString(R.string.subs_year);
        } else {
            if(mPurchaseOptions != null) {
                // An empty option list falls back to the subscription wording for the year header
                // instead of the one-year wording.
                if(mPurchaseOptions.size() == 0) {
                    yearHeaderStr = getString(R.string.subs_year);
                } else {
                    if (hasDiscount && mYearDiscount > 0) {
                        yearHeaderStr = String.format(getString(R.string.dscnt_year), Integer.toString(mYearDiscount) + "%");
                    } else {
                        yearHeaderStr = getString(R.string.orig_oneyear);
                    }
                }
            }  else {
                if(hasDiscount && mYearDiscount>0) {
                    yearHeaderStr = String.format(getString(R.string.dscnt_year), Integer.toString(mYearDiscount) + "%");
                } else {
                    yearHeaderStr = getString(R.string.orig_oneyear);
                }
            }
        }
        if(mButtonAnnualLay.getVisibility()==View.VISIBLE) {
            mTextAnnualHeader.setText(yearHeaderStr);
        }

			// The features text follows the annual plan alone: subscription, discounted year, or
			// the plain wording.
			if (isYrlySubscription) {
				mTextFeatures.setText(R.string.pro_billing_student_features);
			} else if (hasDiscount && mYearDiscount > 0) {
				String featureStr = getString(R.string.pro_billing_student_features_dscnt_orig);
				CharSequence discountCharSeq = Html.fromHtml(featureStr);
				mTextFeatures.setText(discountCharSeq);
			} else {
					mTextFeatures.setText(R.string.pro_billing_student_features_orig);
		}
	}

	/**
	 * Works out which plan rows to show from the server options' product names, then applies them
	 * through the four-argument overload.
	 */
	private void filterVisiblePricingOptions() {
		int showMonth = View.GONE;
		int showSemester = View.GONE;
		int showAnnual = View.GONE;

		if(mPurchaseOptions==null) {
			mProgressSpinner.setVisibility(View.VISIBLE);
		} else {
			mProgressSpinner.setVisibility(View.GONE);
		}

		int showNoThanks = View.GONE;
		if (mPurchaseOptions != null) {
			for (PremiumPurchaseDescription purchaseOption : mPurchaseOptions) {
				if(purchaseOption != null && purchaseOption.getProductName() != null) {
					// Quarterly and semester names share the semester row, and the tier1 and tier2
					// names map to the same rows.
					switch (purchaseOption.getProductName()) {
					case "tier1.monthly":
						showMonth = View.VISIBLE;
						break;
					case "tier1.quarterly":
						showSemester = View.VISIBLE;
						break;
					case "tier1.semester":
						showSemester = View.VISIBLE;
						break;
					case "tier1.annual":
						showAnnual = View.VISIBLE;
						break;
					case "tier2.monthly":
						showMonth = View.VISIBLE;
						break;
                        case "tier2.semester":
                            showSemester = View.VISIBLE;
                            break;
					case "tier2.quarterly":
						showSemester = View.VISIBLE;
						break;
					case "tier2.annual":
						showAnnual = View.VISIBLE;
						break;
					}
				}
			}

			// The no-thanks label is replaced only when at least one of the three rows has no
			// matching option.
			if(showMonth == View.GONE || showSemester == View.GONE || showAnnual == View.GONE) {
				mButtonNoThanks.setText(getString(R.string.no_thanks));
			}

			// The annual option is always shown once the options are loaded
			showAnnual = View.VISIBLE;

			showNoThanks = View.VISIBLE;

			if (!mHideFree) {
				showNoThanks = View.VISIBLE;
			}
		}

		// In landscape the no-thanks button is hidden; otherwise it shows once options are loaded.
		int orientation = getActivity().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showNoThanks = View.GONE;
		}

		filterVisiblePricingOptions(showMonth, showSemester, showAnnual, showNoThanks);
	}

	/**
	 * Applies row visibility and the full-period price lines under the buttons. A price line is
	 * hidden when its price is 0 and otherwise follows its row. For example, semesterlyPrice 29.99
	 * formats as "$29.99", followed by the per-semester suffix for a subscription or placed in the
	 * discount format otherwise. The monthly line is emptied for a subscription and otherwise gets
	 * a fixed resource string.
	 */
	private void filterVisiblePricingOptions(int showMonth, int showSemester, int showAnnual, int showNoThanks) {
		final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);

        mButtonMonthLay.setVisibility(showMonth);
        mButtonSemesterlyLay.setVisibility(showSemester);

        if(isMnthSubscription) {
            mTextProMonthlyPrice.setText("");
        } else {
            mTextProMonthlyPrice.setText(R.string.pro_price_usd_format_one_month_dscnt);
        }
        if(semesterlyPrice > 0) {
            String s = numberFormat.format(semesterlyPrice);
            if(isSemsSubscription) {
                String semesterPriceString = String.format(getString(R.string.pro_price_usd_format_one_semester), StringUtils.filterZeroCents(s));
                mTextProSemesterlyPrice.setText(Html.fromHtml(semesterPriceString +
                        getString(R.string.html_slash_sems)));
            } else {
                mTextProSemesterlyPrice.setText(String.format(
                        getString(R.string.pro_price_usd_format_one_semester_dscnt), StringUtils.filterZeroCents(s)));
            }
            mTextProSemesterlyPrice.setVisibility(showSemester);
        } else {
            mTextProSemesterlyPrice.setVisibility(View.GONE);
        }
        mButtonAnnualLay.setVisibility(showAnnual);

        if(annualPrice > 0) {
            String s = numberFormat.format(annualPrice);
            if(isYrlySubscription) {
                String annualPriceString = String.format(getString(R.string.pro_price_usd_format_one_year), StringUtils.filterZeroCents(s));
                mTextProAnnualPrice.setText(Html.fromHtml(annualPriceString +
                        getString(R.string.html_slash_yr)));
            } else {
                mTextProAnnualPrice.setText(String.format(
                        getString(R.string.pro_price_usd_format_one_year_dscnt), StringUtils.filterZeroCents(s)));
            }
            mTextProAnnualPrice.setVisibility(showAnnual);
        } else {
            mTextProAnnualPrice.setVisibility(View.GONE);
        }

        mButtonNoThanks.setVisibility(showNoThanks);
	}

    // Extracts the numeric amount from a price such as "$9.99"; returns 0 when it does not match
    private float getDollarValue(CharSequence price) {
        // matches() needs the whole string to fit the pattern, so "$9.99" gives 9.99, but
        // "US$9.99", "9,99 €" or "$1,299.00" give 0.
        Pattern p = Pattern.compile("\\$([0-9.]+)");
        Matcher m = p.matcher(price);
        float dollarValue = 0;
        if (m.matches()) {
            if (m.group(1) != null) {
                String number = m.group(1);
                dollarValue = Float.parseFloat(number);
            }
        }
        return dollarValue;
    }

/**
 * A plan button's tag holds its SKU, copied to currSku before the flow starts. With billing
 * supported, a plan button needs a live helper and a non-empty SKU. It then logs the choice,
 * records its period and level, and launches either a subscription flow, replacing any known owned
 * SKUs, or a one-time purchase flow. No-thanks works with or without billing support; other clicks
 * without support show an error.
 */
@Override
public void onClick(View view) {
    Log.d(TAG,"Logging: onClick mIabHelper: " + mIabHelper);
    // Views without a tag, such as no-thanks, leave the previous currSku in place.
    if(view.getTag() != null) {
        //when initialized or prices changed
        this.currSku = (String) view.getTag();
    }
    if(PreferenceUtils.isBillingSupported()) {

        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, this.currSku);

        //set developer payload. This is used for auth and should contain challenge unique to the logged in user.
        payload = Integer.toString(PreferenceUtils.getUserId(getActivity()));


        // When the helper is null, because setup failed or has not finished, a plan click does
        // nothing.
        if (view == mButtonAnnual && mIabHelper != null) {

            sendOneSignalTag("annual");
            if(!StringUtils.isNullOrEmpty(currSku)) {
                postUserActivity(UserActivityEnum.YEARLY_OPTION);
                FacebookLoggerUtils.pricingButtonClicked("Annual", annualPrice);
                mTimePeriod = 12;
                this.mPremiumLevel = mPremiumAnnualLevel;
                if(isYrlySubscription) {
                    // When the server reported an owned subscription SKU, the new one is bought as
                    // a replacement for it.
                    if(alreadyPurchasedSubsSkus!=null && alreadyPurchasedSubsSkus.size() > 0) {
                        mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, currSku, RC_UPGRADE_REQUEST,
                                mPurchaseFinishedListener, payload);
                    } else {
                        mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST,
                                mPurchaseFinishedListener, payload);
                    }
                } else {
                    mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
            }
        }
        else if (view == mButtonSemesterly && mIabHelper != null) {

            sendOneSignalTag("semester");
            if(!StringUtils.isNullOrEmpty(currSku)) {
                postUserActivity(UserActivityEnum.SEMESTER_OPTION);
                FacebookLoggerUtils.pricingButtonClicked("Semester", semesterlyPrice);
                mTimePeriod = 6;
                this.mPremiumLevel = mPremiumSemesterLevel;
                if(isSemsSubscription) {
                    if(alreadyPurchasedSubsSkus!=null && alreadyPurchasedSubsSkus.size() > 0) {
                        mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, currSku, RC_UPGRADE_REQUEST,
                                mPurchaseFinishedListener, payload);
                    } else {
                        mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST,
                                mPurchaseFinishedListener, payload);
                    }
                } else {
                    mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
            }
        }
        else if (view == mButtonMonth && mIabHelper != null) {

            sendOneSignalTag("monthly");
            if(!StringUtils.isNullOrEmpty(currSku)) {
                postUserActivity(UserActivityEnum.MONTHLY_OPTION);
                FacebookLoggerUtils.pricingButtonClicked("Monthly", monthlyPrice);
                mTimePeriod = 1;
                this.mPremiumLevel = mPremiumMonthLevel;
                if(isMnthSubscription) {
                    if(alreadyPurchasedSubsSkus!=null && alreadyPurchasedSubsSkus.size() > 0) {
                        mIabHelper.launchSubscriptionPurchaseFlowWithOldSkus(getActivity(), alreadyPurchasedSubsSkus, currSku, RC_UPGRADE_REQUEST,
                                mPurchaseFinishedListener, payload);
                    } else {
                        mIabHelper.launchSubscriptionPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST,
                                mPurchaseFinishedListener, payload);
                    }
                } else {
                    mIabHelper.launchPurchaseFlow(getActivity(), currSku, RC_UPGRADE_REQUEST, mPurchaseFinishedListener, payload);
                }
            } else {
                Toast.makeText(getActivity(), R.string.no_purchase_options, Toast.LENGTH_LONG).show();
            }
        }
        else if(view == mButtonNoThanks) {
            onFree();
        }
	} else if (view == mButtonNoThanks) {
        onFree();
    }
    else {
        // The tracked label is the SKU with ".unsupported" appended.
        trackEvent(EventCategory.GENERAL, EventAction.BUTTON_CLICK, this.currSku + ".unsupported");
        showUnsupportedError();
    }
}

	/**
	 * Starts an inventory query whose listener consumes the purchase held for currSku; requires
	 * mIabHelper to be non-null.
	 */
	public void consumeItem() {
		mIabHelper.queryInventoryAsync(mReceivedInventoryListener);
	}

    /**
     * Tags the user with the plan last considered and the current time in epoch milliseconds.
     */
    private void sendOneSignalTag(String tagName) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("showed_purchase_intent", tagName);
        params.put("showed_purchase_intent_time", String.valueOf(System.currentTimeMillis()));
        OneSignal.sendTags(Utils.getOneSignalJson(params));
    }

	// Listener that's called when the in-app product details query finishes
    IabHelper.QueryInventoryFinishedListener mInAppInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Logging: mInAppInventoryListener finished." + result);

			// Have we been disposed of in the meantime? If so, quit.
			if (mIabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
			} else {
				Log.d(TAG, "Logging: Query inventory was successful.");

                if(mSharedPrefs == null) {
                    mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                }

                final SharedPreferences.Editor editor = mSharedPrefs.edit();
                final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
                // Each returned price is cached in preferences under its SKU, for
                // populateProButtonsFromServer to use next time. A SKU matching a visible button's
                // tag marks that plan as a one-time purchase and updates the button text.
                for(String playSku : inAppSkuList) {
                    if(inventory.getSkuDetails(playSku) != null) {
                        String sku = inventory.getSkuDetails(playSku).getSku();
                        String price = inventory.getSkuDetails(playSku).getPrice();
                        if (!StringUtils.isNullOrEmpty(sku)) {
                            if(!StringUtils.isNullOrEmpty(price)) {
                                editor.putString(sku, price);
                            }
                            // Only visible rows are matched, and a tag mismatch leaves the row
                            // untouched; the branches are exclusive, so one SKU updates at most
                            // one button.
                            if (mButtonMonthLay.getVisibility() == View.VISIBLE && mButtonMonth.getTag().equals(sku)) {
                                isMnthSubscription = false;
                                if(!StringUtils.isNullOrEmpty(price)) {
                                    monthlyPrice = getDollarValue(price);
                                }
                                String s = numberFormat.format(monthlyPrice);
                                if (!StringUtils.isNullOrEmpty(s)) {
                                    s = StringUtils.filterDollarSign(s);
                                    mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s)));
                                }
                            } else if (mButtonSemesterlyLay.getVisibility() == View.VISIBLE && mButtonSemesterly.getTag().equals(sku)) {
                                isSemsSubscription = false;
                                if(!StringUtils.isNullOrEmpty(price)) {
                                    semesterlyPrice = getDollarValue(price);
                                }
                                // Semester and annual buttons show a per-month figure; for example
                                // "$29.99" gives 29.99/6 ≈ 4.998, shown as "$5.00".
                                String s = numberFormat.format(semesterlyPrice/6);
                                if (!StringUtils.isNullOrEmpty(s)) {
                                    s = StringUtils.filterDollarSign(s);
                                    mButtonSemesterly.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                                }
                            } else if (mButtonAnnualLay.getVisibility() == View.VISIBLE && mButtonAnnual.getTag().equals(sku)) {
                                isYrlySubscription = false;
                                if(!StringUtils.isNullOrEmpty(price)) {
                                    annualPrice = getDollarValue(price);
                                }
                                String s = numberFormat.format(annualPrice/12);
                                if (!StringUtils.isNullOrEmpty(s)) {
                                    s = StringUtils.filterDollarSign(s);
                                    mButtonAnnual.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                                }
                            }
                        }
                    }
                }
                // Prices are written in one batch, then headers and price lines are redrawn with
                // the new flags.
                editor.apply();
                populateFeatures();
                filterVisiblePricingOptions();

            }
		}
    };

	// Listener that's called when the subscription details query finishes
	IabHelper.QueryInventoryFinishedListener mSubsGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mIabHelper == null) return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
			} else {

				if(mSharedPrefs == null) {
					mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				}

				final SharedPreferences.Editor editor = mSharedPrefs.edit();
				final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.US);
				// Same flow as the one-time listener, but matched plans are marked as
				// subscriptions, which also adds "/mo" to the monthly button.
				for(String playSku : subsSkuList) {
					if(inventory.getSkuDetails(playSku) != null) {
						String sku = inventory.getSkuDetails(playSku).getSku();
						String price = inventory.getSkuDetails(playSku).getPrice();
						if (!StringUtils.isNullOrEmpty(sku)) {
							if(!StringUtils.isNullOrEmpty(price)) {
								editor.putString(sku, price);
							}
							if (mButtonMonthLay.getVisibility() == View.VISIBLE && mButtonMonth.getTag().equals(sku)) {
                                isMnthSubscription = true;
                                if(!StringUtils.isNullOrEmpty(price)) {
                                    monthlyPrice = getDollarValue(price);
                                }
                                String s = numberFormat.format(monthlyPrice);
                                if (!StringUtils.isNullOrEmpty(s)) {
                                    s = StringUtils.filterDollarSign(s);
                                    mButtonMonth.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                                }
							} else if (mButtonSemesterlyLay.getVisibility() == View.VISIBLE && mButtonSemesterly.getTag().equals(sku)) {
                                isSemsSubscription = true;
                                if(!StringUtils.isNullOrEmpty(price)) {
                                    semesterlyPrice = getDollarValue(price);
                                }
                                String s = numberFormat.format(semesterlyPrice/6);
                                if (!StringUtils.isNullOrEmpty(s)) {
                                    s = StringUtils.filterDollarSign(s);
                                    mButtonSemesterly.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                                }
							} else if (mButtonAnnualLay.getVisibility() == View.VISIBLE && mButtonAnnual.getTag().equals(sku)) {
                                isYrlySubscription = true;
                                if(!StringUtils.isNullOrEmpty(price)) {
                                    annualPrice = getDollarValue(price);
                                }
                                String s = numberFormat.format(annualPrice/12);
                                if (!StringUtils.isNullOrEmpty(s)) {
                                    s = StringUtils.filterDollarSign(s);
                                    mButtonAnnual.setText(Html.fromHtml(getString(R.string.dollarsign_superscript_small) + StringUtils.filterZeroCents(s) + getString(R.string.html_slash_mo)));
                                }
                            }
                        }
                    }
                }
                editor.apply();
                populateFeatures();
                filterVisiblePricingOptions();

                // Chains the one-time product query after the subscription query, because
                // requestPlayStoreSkuPrices starts only one of the two.
                if(inAppSkuList!= null && inAppSkuList.size() > 0 ) {
                    mIabHelper.queryInventoryAsync(true, inAppSkuList, ITEM_TYPE_INAPP, mInAppInventoryListener);
                }
			}
		}
	};

	/**
	 * Play purchase results reach the helper first, and results it does not recognise go to super.
	 * While mIabHelper is null, nothing is forwarded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mIabHelper != null) {
			if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				Log.d(TAG, "onActivityResult(mIabHelper3 " + mIabHelper);
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * Compares the payload set on the last click with the one Play returns on the purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		return payload.equals(p.getDeveloperPayload());
	}

	private void showUnsupportedError() {
		Toast.makeText(getActivity(), R.string.buyUpgradeDisabled, Toast.LENGTH_LONG).show();
	}

	private void onFree() {
		mCallbacks.onFree();
	}

    /**
     * INVISIBLE rather than GONE keeps the rows' space in the layout.
     */
    private void hideButtons() {
        mButtonMonthLay.setVisibility(View.INVISIBLE);
        mButtonSemesterlyLay.setVisibility(View.INVISIBLE);
        mButtonAnnualLay.setVisibility(View.INVISIBLE);
    }

	/**
	 * Each purchase completion saves the premium level, tells the host which period was bought and
	 * hides the plan rows.
	 */
	private void onYearPurchase() {
		savePremiumLevel();
		mCallbacks.onYearPurchase();
        hideButtons();
	}

	private void onSemesterPurchase() {
		savePremiumLevel();
		mCallbacks.onSemesterPurchase();
        hideButtons();
	}

	private void onQuarterPurchase() {
		savePremiumLevel();
		mCallbacks.onQuarterPurchase();
        hideButtons();
	}

	private void onMonthPurchase() {
		savePremiumLevel();
		mCallbacks.onMonthPurchase();
        hideButtons();
	}

	/**
	 * Marks the user premium and saves mPremiumLevel. SILVER and GOLD each set their own tag to 1;
	 * any other level saves NONE with every tag at 0. The same tags are sent to OneSignal.
	 */
	private void savePremiumLevel() {
		PreferenceUtils.savePremium(true);
        Map<String, String> params = new LinkedHashMap<>();
		if (mPremiumLevel == PremiumLevel.SILVER) {
			PreferenceUtils.savePremiumLevel(PremiumLevel.SILVER);
            params.put("is_pro", "1");
            params.put("is_pro_silver", "1");
            params.put("is_pro_gold", "0");
		}
		else if (mPremiumLevel == PremiumLevel.GOLD) {
			PreferenceUtils.savePremiumLevel(PremiumLevel.GOLD);
            params.put("is_pro", "1");
            params.put("is_pro_silver", "0");
            params.put("is_pro_gold", "1");
		}
		else {
			PreferenceUtils.savePremiumLevel(PremiumLevel.NONE);
            params.put("is_pro", "0");
            params.put("is_pro_silver", "0");
            params.put("is_pro_gold", "0");
		}
        OneSignal.sendTags(Utils.getOneSignalJson(params));
	}

	/**
	 * Reports the click with the auth token and the tracking string from the arguments.
	 */
	private void postUserActivity(UserActivityEnum event) {
		UserActivity.postUserActivity(PreferenceUtils.getToken(), event, mTrackingString);
	}

    /**
     * Builds the registration body. productId is the period in months, productName the level, and
     * price the stored full-period price for that period: the server value or the Play value,
     * whichever was written last, with monthlyPrice used for any period other than 12 or 6. The
     * body also carries the Play receipt JSON and signature; source and skuId are added only when
     * source is set or a subscription flag is on.
     */
    private void upgradePurchaseRegisterV2(Purchase purchase) {
        Map<String, Object> bodyMap = new HashMap<String, Object>();

        bodyMap.put("productId", mTimePeriod);
        bodyMap.put("productName", mPremiumLevel.toString());
        if(mTimePeriod == 12) {
            bodyMap.put("price", annualPrice);
        } else if(mTimePeriod == 6) {
            bodyMap.put("price", semesterlyPrice);
        } else {
            bodyMap.put("price", monthlyPrice);
        }
        bodyMap.put("receipt", purchase.getOriginalJson());
        bodyMap.put("signature", purchase.getSignature());

        Log.d(TAG, "Logging: sourceTypeStr" + sourceTypeStr);
        if(!StringUtils.isNullOrEmpty(sourceTypeStr)) {
            bodyMap.put("source", sourceTypeStr);
        }

        if(isMnthSubscription || isSemsSubscription || isYrlySubscription) {
            bodyMap.put("skuId", purchase.getSku());
            productSkuId = purchase.getSku();
        }
        // Receipt and signature are kept even for one-time purchases, so that failSafe can store
        // them.
        productReceipt = purchase.getOriginalJson();
        productSignature = purchase.getSignature();

        Log.d(TAG, "Logging: upgradePurchaseRegisterV2 bodyMap" + bodyMap.toString());

        ApiV2RestClient.getApiV2Client().postUpgradePurchase(bodyMap, retrofitCallbackListener);
    }

    // Keeps the purchase data so that registration can be retried later
    private void failSafe() {
        // Nothing is saved before any purchase has been registered. The retry counter restarts at
        // 0 each time, and SKU_ID is written only for subscriptions.
        if (!StringUtils.isNullOrEmpty(productReceipt)) {
            if (mSharedPrefs == null) {
                mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }

            SharedPreferences.Editor editor = mSharedPrefs.edit();

			editor.putString("PRODUCT_ID", Integer.toString(mTimePeriod));
            editor.putString("PRODUCT_NAME", mPremiumLevel.toString());
            editor.putString("PRODUCT_RECEIPT", productReceipt);
            editor.putString("PRODUCT_SIG", productSignature);
            if(isMnthSubscription || isSemsSubscription || isYrlySubscription) {
                editor.putString("SKU_ID", productSkuId);
            }
			editor.putInt("PRODUCT_REG_RETRY_CNT", 0);
			editor.apply();
        }
    }

    /**
     * Blanks the saved purchase keys after a successful registration; the retry counter is left as
     * it is.
     */
    private void clearFailSafe() {
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        mSharedPrefs.edit().putString("PRODUCT_ID", "").putString("PRODUCT_NAME", "").
                putString("PRODUCT_RECEIPT", "").putString("PRODUCT_SIG", "").
                putString("SKU_ID", "").apply();

    }


    /**
     * Teachers and other users fetch from different endpoints, but results are handled the same
     * way. On the main thread, if the fragment is still added, the options are stored, the buttons
     * filled and Play setup started. A null result shows a retry toast; errors are only logged.
     */
    private void loadV2UserBillingOptions() {
        boolean isTeacher = PreferenceUtils.getUserType().equals(UserTypeEnum.TEACHER);
        if(!isTeacher) {
            ApiV2RestClient.getApiV2Client().getBillingOptionsRx().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Observer<ArrayList<PremiumPurchaseDescription>>() {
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
                            // Results arriving after the fragment was removed are dropped.
                            if (isAdded()) {
                                if (result != null) {
                                    mPurchaseOptions = result;
                                    populateProButtonsFromServer();
                                    startIabSkuDetailRequest();
                                } else {
                                    Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "no user billing options from V2 call");
                                }
                            }
                        }
                    }
            );
        } else {
            ApiV2RestClient.getApiV2Client().getBillingOptionsTeacherRx().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Observer<ArrayList<PremiumPurchaseDescription>>() {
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
                            if (isAdded()) {
                                if (result != null) {
                                    mPurchaseOptions = result;
                                    populateProButtonsFromServer();
                                    startIabSkuDetailRequest();
                                } else {
                                    Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "no user billing options from V2 call");
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Fetches the user's billing info and turns it into a map through a Gson round trip. After a
     * purchase it only dispatches on mTimePeriod to the matching completion method; otherwise it
     * records the server's skuId for a later subscription replacement.
     */
    private void loadV2UserBillingInfo(final boolean purchaseCompleted) {
        ApiV2RestClient.getApiV2Client().getUserBillingInfoObject(
                new Callback<Object>() {

                    @Override
                    public void success(Object result, Response response) {
                        if (result != null) {
                            HashMap<String,Object> map = null;
                            Gson gson = new Gson();
                            String json = gson.toJson(result);
                            map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {}.getType());
                            // getActivity() is checked because the registration response can
                            // arrive after the fragment has detached.
                            if(purchaseCompleted && getActivity() != null) {
                                if (mTimePeriod == 12) {
                                    onYearPurchase();
                                } else if (mTimePeriod == 6) {
                                    onSemesterPurchase();
                                } else if (mTimePeriod == 3) {
                                    onQuarterPurchase();
                                } else if (mTimePeriod == 1) {
                                    Log.d(TAG, "Logging: bodyMap monthlyPrice " + monthlyPrice);
                                    onMonthPurchase();
                                }
                            } else {
                                // When StringUtils reports skuId as null or empty, the list is
                                // left unchanged; otherwise it becomes a one-item list.
                                String skuId = (String) map.get("skuId");
                                if(!StringUtils.isNullOrEmpty(skuId)) {
                                    alreadyPurchasedSubsSkus = new ArrayList<String>();
                                    alreadyPurchasedSubsSkus.add(skuId);
                                }
                                Log.d(TAG, "Logging:alreadyPurchasedSubsSkus " + String.valueOf(alreadyPurchasedSubsSkus));
                            }
                        } else {
                            Log.e(TAG, "no getUserBillingInfo from V2 call");
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.e(TAG, retrofitError.getMessage());
                    }
                });
    }


	/**
	 * Contract for the host activity: onLinkFragment runs in onAttach, onFree on no-thanks, and
	 * one purchase method after a registered purchase whose billing info reload succeeded.
	 */
	public interface Callbacks {

		public void onLinkFragment(ProPricingFragment proPricingFragment);

		public void onFree();

		public void onYearPurchase();

		public void onSemesterPurchase();

		public void onQuarterPurchase();

		public void onMonthPurchase();
	}

	/**
	 * No-op implementation used before attach and after detach, so mCallbacks never needs a null
	 * check.
	 */
	private static final Callbacks sDummyCallbacks = new Callbacks() {

        @Override
        public void onLinkFragment(ProPricingFragment proPricingFragment) {}

        @Override
		public void onFree() {}

		@Override
		public void onYearPurchase() {}

		@Override
		public void onSemesterPurchase() {}

		@Override
		public void onQuarterPurchase() {
		}

		@Override
		public void onMonthPurchase() {}

	};
}
