package com.calnorel.billing.util;

/**
 * Test-only switch of the billing stand-in to "paid": every purchase flow then ends with a
 * purchase of the asked SKU, carrying the app's developer payload (or another one), as the store
 * answers a bought item. Tests reset it afterwards.
 */
public final class PaidStore {

    private PaidStore() {
    }

    public static void payEveryPurchase() {
        payEveryPurchaseFor(null);
    }

    /** Purchases then carry the given payload instead of the app's (null: the app's). */
    public static void payEveryPurchaseFor(String payload) {
        IabHelper.sPurchaseFlow = (sku, appPayload, listener) -> {
            String developerPayload = payload == null ? appPayload : payload;
            String json = "{\"orderId\":\"GPA.0000-" + sku + "\",\"productId\":\"" + sku
                    + "\",\"purchaseState\":0,\"developerPayload\":\"" + developerPayload
                    + "\",\"purchaseToken\":\"token-" + sku + "\"}";
            try {
                listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(json, "signature-" + sku));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static void reset() {
        IabHelper.sPurchaseFlow = IabHelper.CANCELLED;
    }
}
