// Stand-in for the Play in-app billing helper (not served by any registry): a product's store
// details read from the store's JSON.
package com.calnorel.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final String mTitle;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }
}
