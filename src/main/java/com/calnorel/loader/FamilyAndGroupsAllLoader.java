/*
 * Fetches all groups and families for one network id in a single call to
 * Classes.listAllGroupsAndFamilies, returning its NetworkInfo unchanged.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.NetworkInfo;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classes;

public class FamilyAndGroupsAllLoader extends SbAsyncTaskLoader<NetworkInfo> {

  private final String mToken;
  private final int mNetworkId;

  public FamilyAndGroupsAllLoader(Context context, String token, int networkId) {
    super(context);
    mToken = token;
    mNetworkId = networkId;
  }

  public NetworkInfo load() throws SbException {
    return Classes.listAllGroupsAndFamilies(mToken, mNetworkId);
  }
}
