// Stand-in for the Play in-app billing helper (not served by any registry). It never contacts
// the store and always answers "unpaid": setup succeeds, every inventory query succeeds with no
// purchases, every purchase flow ends as cancelled by the user, and consuming fails because
// nothing is owned. Product details, as a store lists them, are answered for the asked SKUs that
// the server's billing options price (billing/purchaseOptions/{sku}). Listeners are called on the
// main thread after the call returns, as with the real helper.
package com.calnorel.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calnorel.exception.SbException;
import com.calnorel.openapi.Billing;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final int IABHELPER_USER_CANCELLED = -1005;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mDisposed;

    /** How a purchase flow ends. */
    interface PurchaseFlow {
        void finish(String sku, String developerPayload, OnIabPurchaseFinishedListener listener);
    }

    /** Every flow is cancelled by the user. */
    static final PurchaseFlow CANCELLED = new PurchaseFlow() {
        @Override
        public void finish(String sku, String developerPayload, OnIabPurchaseFinishedListener listener) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
    };

    /** Always CANCELLED in the app; only tests in this package set another. */
    static PurchaseFlow sPurchaseFlow = CANCELLED;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** Drops the results still waiting to be delivered. */
    public void dispose() {
        mDisposed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        postInventory(null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        postInventory(querySkuDetails ? moreSkus : null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, String itemType,
            QueryInventoryFinishedListener listener) {
        postInventory(querySkuDetails ? moreSkus : null, listener);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        postPurchase(sku, extraData, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        postPurchase(sku, extraData, listener);
    }

    public void launchSubscriptionPurchaseFlowWithOldSkus(Activity act, List<String> oldSkus, String sku,
            int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        postPurchase(sku, extraData, listener);
    }

    /** No purchase activity is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase,
                        new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
            }
        });
    }

    /** Looks the SKUs up off the main thread, then answers on it. */
    private void postInventory(final List<String> skus, final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                if (skus != null) {
                    for (String sku : skus) {
                        addSkuDetails(inventory, sku);
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed) {
                            listener.onQueryInventoryFinished(
                                    new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /** A SKU the server has no billing option for is not listed, as a store leaves out unknown SKUs. */
    private static void addSkuDetails(Inventory inventory, String sku) {
        try {
            PremiumPurchaseDescription option = Billing.getPurchaseOption(sku);
            if (option != null && option.getPrice() != null) {
                JSONObject details = new JSONObject();
                details.put("productId", sku);
                details.put("price", "$" + option.getPrice().toPlainString());
                details.put("title", option.getProductName());
                inventory.addSkuDetails(new SkuDetails(details.toString()));
            }
        } catch (SbException | JSONException e) {
            // not listed
        }
    }

    private void postPurchase(final String sku, final String developerPayload,
            final OnIabPurchaseFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sPurchaseFlow.finish(sku, developerPayload, listener);
            }
        });
    }
}
