/*
 * Loads the premium purchase options on a background thread, choosing the teacher list when the
 * user type passed in is TEACHER and the general list otherwise.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.UserTypeEnum;
import com.sb.data.client.user.billing.PremiumPurchaseDescription;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Billing;

import java.util.List;

public class PurchaseOptionsLoader extends SbAsyncTaskLoader<List<PremiumPurchaseDescription>> {

	private String token;
	private final boolean isTeacher;

    public PurchaseOptionsLoader(Context context, String token, UserTypeEnum userTypeEnum) {
        super(context);
        this.token = token;
        // The user type is checked once here, so the choice stays fixed for the loader's whole
        // life.
        isTeacher = userTypeEnum.equals(UserTypeEnum.TEACHER);
    }

    @Override
    public List<PremiumPurchaseDescription> load() throws SbException {
        return isTeacher ? Billing.getPurchaseOptionsForTeacher(token)
                : Billing.getPurchaseOptions(token);
    }
}
