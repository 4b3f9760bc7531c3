package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.referrers.ReferralCredit;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Referrals;
import com.calnorel.util.Log;

import java.util.Iterator;
import java.util.List;

/**
 * Loader for retrieving list of referrals (invites sent) from backend, filtered to only include those that have been earned.
 * Results are returned as List<ReferralCredit>
 */
public class ReferralsGetLoader extends SbAsyncTaskLoader<List<ReferralCredit>> {

    private static final String TAG = ReferralsGetLoader.class.getSimpleName();

    private String mToken;

    public ReferralsGetLoader(Context context, String token) {
        super(context, true);
        mToken = token;
    }

    @Override
    public List<ReferralCredit> load() throws SbException {
        List<ReferralCredit> result = Referrals.getReferralCredits(mToken);
        if (result != null) {
            /* 
             * filter out non 'Earned' credits
             */
            for (Iterator<ReferralCredit> i = result.iterator(); i.hasNext();) {
                ReferralCredit ref = i.next();
                if (ref.getStatus() != ReferralCredit.ReferralStatus.EARNED) {
                    i.remove();
                }
            }
        }
        Log.d(TAG, "load: return " + result);
        // Null when the backend returned null; otherwise only EARNED credits remain.
        return result;
    }

}
