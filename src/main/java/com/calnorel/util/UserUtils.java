/*
 * Keeps the signed-in user's session data in static fields: the network list, the group ids and
 * the ids of purchased documents. Getters create defaults when a field is null, and setters store
 * the list they are given. cleanupOnLogout sets all three fields back to null, so the next user
 * starts empty.
 */
package com.calnorel.util;

import com.sb.data.client.network.NetworkDisplay;
import com.sb.data.client.user.UserKey;
import com.calnorel.ui.schoolpairing.NetworkNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserUtils {

    private static List<NetworkNode> sUserNetworks;
    private static List<Integer> sUserGroupIds;
    private static Set<Integer> sPurchasedDocumentIds;

    public static void cleanupOnLogout() {
        clearUserNetworks();
        clearUserGroupIds();
        clearPurchasedDocuments();
    }

    public static boolean isSuperUser(UserKey userKey) {
        // True for one fixed user id; every other id returns false.
        return userKey.getId() == 33333;
    }

    /**
     * Lazily creates a mutable empty list, so callers and addUserNetwork never see null, even
     * after clearUserNetworks.
     */
    public static List<NetworkNode> getUserNetworks() {
        if (sUserNetworks == null) {
            sUserNetworks = new ArrayList<NetworkNode>();
        }
        return sUserNetworks;
    }

    /**
     * Wraps each display in a NetworkNode, keeping input order. A null input stores null, which
     * the next getUserNetworks call replaces with an empty list.
     */
    public static void setUserNetworkDisplays(List<NetworkDisplay> userNetworkDisplays) {
        List<NetworkNode> userNetworkNodes = null;
        if (userNetworkDisplays != null) {
            userNetworkNodes = new ArrayList<NetworkNode>(userNetworkDisplays.size());
            for(NetworkDisplay networkDisplay : userNetworkDisplays) {
                NetworkNode networkNode = new NetworkNode(networkDisplay);
                userNetworkNodes.add(networkNode);
            }
        }
        setUserNetworks(userNetworkNodes);
    }

    public static void setUserNetworks(List<NetworkNode> userNetworks) {
        // Stores the caller's list itself, so later addUserNetwork calls change that same list.
        sUserNetworks = userNetworks;
    }

    public static void clearUserNetworks() {
        setUserNetworks(null);
    }

    public static void addUserNetwork(NetworkNode userNetwork) {
        // Inserts at index 0, so the most recently added network comes first.
        getUserNetworks().add(0, userNetwork);
    }

    public static boolean userHasNetworks() {
        return getUserNetworks().size() > 0;
    }

    public static List<Integer> getUserGroupIds() {
        if (sUserGroupIds == null) {
            // The stored default is Collections.emptyList(), which is immutable, so adding to the
            // returned list throws until setUserGroupIds supplies a real list.
            sUserGroupIds = Collections.emptyList();
        }
        return sUserGroupIds;
    }

    public static void setUserGroupIds(ArrayList<Integer> userGroupIds) {
        sUserGroupIds = userGroupIds;
    }

    public static void clearUserGroupIds() {
        sUserGroupIds = null;
    }


    public static boolean isDocumentPurchased(int docId) {
        // A null set means nothing has been recorded since startup or logout, so every id reads as
        // not purchased.
        return sPurchasedDocumentIds != null && sPurchasedDocumentIds.contains(docId);
    }

    public static void setDocumentPurchased(int docId) {
        if (sPurchasedDocumentIds == null) {
            sPurchasedDocumentIds = new HashSet<Integer>();
        }
        // The set ignores repeats, so marking the same document twice keeps one entry.
        sPurchasedDocumentIds.add(docId);
    }

    public static void clearPurchasedDocuments() {
        sPurchasedDocumentIds =  null;
    }
}
