// Stand-in for the Play in-app billing helper (not served by any registry). It never contacts
// the store and always answers "unpaid": setup succeeds, every inventory query succeeds with an
// empty inventory (no purchases, no product details), every purchase flow ends as cancelled by
// the user, and consuming fails because nothing is owned. Listeners are called on the main
// thread after the call returns, as with the real helper.
package com.calnorel.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final int IABHELPER_USER_CANCELLED = -1005;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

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
        mHandler.removeCallbacksAndMessages(null);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        postEmptyInventory(listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        postEmptyInventory(listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, String itemType,
            QueryInventoryFinishedListener listener) {
        postEmptyInventory(listener);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        postCancelledPurchase(listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        postCancelledPurchase(listener);
    }

    public void launchSubscriptionPurchaseFlowWithOldSkus(Activity act, List<String> oldSkus, String sku,
            int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        postCancelledPurchase(listener);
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

    private void postEmptyInventory(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    private void postCancelledPurchase(final OnIabPurchaseFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            }
        });
    }
}
