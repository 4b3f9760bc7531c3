/*
 * Loads the popular families for a network, unwraps each search result to its FamilyDisplay and
 * returns them sorted by title, ignoring case.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.FamilySearchResult;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FamilyGroupsPopularLoader extends SbAsyncTaskLoader<List<FamilyDisplay>> {
  private static final String TAG = FamilyGroupsPopularLoader.class.getSimpleName();

  private final String mToken;
  private final int mNetworkId;

  public FamilyGroupsPopularLoader(Context context, String token, int networkId) {
    super(context);
    mToken = token;
    mNetworkId = networkId;
  }

  public List<FamilyDisplay> load() throws SbException {
    List<FamilyDisplay> familyDisplayList = new ArrayList<>();
    // A negative network id skips the server call and yields an empty list; a null response does
    // the same.
    if (mNetworkId >= 0) {
      ArrayList<FamilySearchResult> searchResultContainer =
          Classes.listPopularGroupsAndFamilies(mToken, mNetworkId);

      if (searchResultContainer != null) {
        for (FamilySearchResult result : searchResultContainer) {
          // Each search result is unwrapped as is, so the list holds entries in the order received
          // until sorted below.
          FamilyDisplay group = result.getWrappedObject();
          familyDisplayList.add(group);
        }
      }
    }

    // Titles are compared with String.CASE_INSENSITIVE_ORDER, so "biology" sorts before
    // "Chemistry"; equal titles keep their received order because Collections.sort is stable.
    Collections.sort(familyDisplayList, new Comparator<FamilyDisplay>() {
      @Override
      public int compare(FamilyDisplay lhs, FamilyDisplay rhs) {
        int result =
            String.CASE_INSENSITIVE_ORDER.compare(lhs.getTitle(),
                rhs.getTitle());
        if (result == 0) {
          result = 0;
        }
        return result;
      }
    });
    return familyDisplayList;
  }
}
