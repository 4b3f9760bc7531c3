package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Users;

/**
 * Loads the billing status (premium level and state) of the signed-in user.
 */
public class UserBillingInfoLoader extends SbAsyncTaskLoader<UserBillingInfo> {

    private final String token;

    public UserBillingInfoLoader(Context context, String token) {
        super(context, true);
        this.token = token;
    }

    @Override
    public UserBillingInfo load() throws SbException {
        return Users.findUserBillingDetail(token);
    }
}
