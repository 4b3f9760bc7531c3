/*
 * Builds a sorted list of groups in one of two modes chosen by constructor: a name search within a
 * network, or the professors of a family. Either way the groups are sorted by family name, then
 * group name.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.network.structure.GroupDisplay;
import com.sb.data.client.search.GroupSearchResult;
import com.sb.data.client.search.SearchResultContainer;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Professors;
import com.calnorel.openapi.Search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupLoader extends SbAsyncTaskLoader<List<GroupDisplay>> {

  private final String mToken;
  private final int mNetworkId;
  private final String mQuery;
  private final int mFamilyId;

  /**
   * Search mode; mFamilyId is set to -1 so load never takes the family branch.
   */
  public GroupLoader(Context context, String token, int networkId, final String query) {
    super(context);
    mToken = token;
    mNetworkId = networkId;
    mQuery = query;
    mFamilyId = -1;
  }

  /**
   * Family mode; mNetworkId is -1 so the search branch is skipped.
   */
  public GroupLoader(Context context, String token, int familyId) {
    super(context);
    mToken = token;
    mNetworkId = -1;
    mQuery = null;
    mFamilyId = familyId;
  }

  @Override
  public List<GroupDisplay> load() throws SbException {
    List<GroupDisplay> groupDisplayList = new ArrayList<>();
    // A negative id in either mode leaves the list empty, since only non-negative ids select a
    // branch.
    if (mNetworkId >= 0) {
      // Asks for the first 100 matches at offset 0.
      SearchResultContainer<GroupSearchResult> searchResultContainer =
          Search.searchGroups(mToken, mQuery, mNetworkId, 100, 0);

      if (searchResultContainer != null) {
        List<GroupSearchResult> resultsList = searchResultContainer.getResults();
        if (resultsList != null) {
          for (GroupSearchResult result : resultsList) {
            GroupDisplay group = result.getWrappedObject();
            groupDisplayList.add(group);
          }
        }
      }
    } else if (mFamilyId >= 0) {
      List<GroupDisplay> groups = Professors.getProfessors(mToken, mFamilyId);
      if (groups != null) {
        groupDisplayList.addAll(groups);
      }
    }

    // Sorts by family full name, then by group name, both ignoring case; a group without a family
    // sorts as an empty family name.
    Collections.sort(groupDisplayList, new Comparator<GroupDisplay>() {
      @Override
      public int compare(GroupDisplay lhs, GroupDisplay rhs) {
        // For example families "algebra" and "Biology" give a negative result, so the algebra
        // group comes first.
        int result =
            String.CASE_INSENSITIVE_ORDER.compare(
                lhs.getFamily() == null ? "" : lhs.getFamily().getFullName(),
                rhs.getFamily() == null ? "" : rhs.getFamily().getFullName());
        if (result == 0) {
          // Same family name, so the group name decides, again ignoring case.
          result = String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
        }
        return result;
      }
    });
    return groupDisplayList;
  }
}
