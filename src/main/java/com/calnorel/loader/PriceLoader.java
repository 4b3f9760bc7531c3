package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbHttpUsingCacheException;
import com.calnorel.openapi.Billing;

public class PriceLoader extends SbAsyncTaskLoader<String> {

    private final String mProductId;
    private final int mNumMonths;

    public PriceLoader(Context context, String productId) {
        // Defaults to a single month.
        this(context, productId, 1);
    }

    /** 
     * @param numMonths number of total months for which to retrieve pricing, e.g. -- 
     *                  to show a price of "$11/mo" for an $11/mo subscription for the next 3 months, 
     *                  you'd pass in 3
     */
    public PriceLoader(Context context, String productId, int numMonths) {
        super(context, true);
        mProductId = productId;
        mNumMonths = numMonths;
    }

    @Override
    public String load() throws SbException {
        PremiumPurchaseDescription toReturn;
        try {
            toReturn = Billing.getPurchaseOption(mProductId);
        } catch (SbHttpUsingCacheException e) {
            // The cached option is used and the error reported with it, as RecentsLoader does; the
            // base class would hand on the cached object in place of this loader's price.
            toReturn = (PremiumPurchaseDescription) e.getResult();
            setException(e);
        }
        // Only the integer part of the price is used before multiplying, e.g. a price of 11.99
        // over 3 months gives "$33". With no purchase option the result is "$" alone.
        return toReturn != null ? "$" + (toReturn.getPrice().intValue() * mNumMonths) : "$";
    }

}
