/*
 * Fetches the departments of one network through Departments.findDepartments, using the token and
 * network id fixed at construction, and returns that call's result as is.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.SubjectDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Departments;

import java.util.List;

public class SubjectLoader extends SbAsyncTaskLoader<List<SubjectDisplay>> {
    private static final String TAG = SubjectLoader.class.getSimpleName();

    private final String mToken;
    private final int mNetworkId;

    public SubjectLoader(final Context context, final String token,
            final int networkId) {
        super(context);

        mToken = token;
        mNetworkId = networkId;
    }

    @Override
    public List<SubjectDisplay> load() throws SbException {
        return Departments.findDepartments(mToken, mNetworkId);
    }

}
