/*
 * Collects statistics for one group: totals, per-user counts, and per-signature counts with their
 * text. setSignatureCounts is the only place signatureCountArray is filled, rebuilding it from the
 * maps passed in, so the sorted list is meaningful only after that call. Getters return the live
 * collections, not copies.
 */
package com.sb.data.client.analytics;

import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassStatData {
    private Map<Long, Integer> signatureCounts = new HashMap<Long, Integer>();
    private Map<UserKey, Integer> userStudiedSignatures = new HashMap<UserKey, Integer>();
    private Map<Long, String> signatureContents = new HashMap<Long, String>();
    /**
     * Signatures ordered by count, highest first; empty until setSignatureCounts runs.
     */
    private List<SignatureCount> signatureCountArray = new ArrayList<SignatureCount>();
    private GroupKey groupKey;
    private int totalCards;
    private int uniqueTerms;

    public ClassStatData(GroupKey groupKey) {
        this.groupKey = groupKey;
    }

    public Map<Long, String> getSignatureContents() {
        return signatureContents;
    }

    public GroupKey getGroupKey() {
        return groupKey;
    }

    public int getTotalCards() {
        return totalCards;
    }

    public void setTotalCards(int totalCards) {
        this.totalCards = totalCards;
    }

    public int getUniqueTerms() {
        return uniqueTerms;
    }

    public void setUniqueTerms(int uniqueTerms) {
        this.uniqueTerms = uniqueTerms;
    }

    public Map<UserKey, Integer> getUserStudiedSignatures() {
        return userStudiedSignatures;
    }

    public void setUserStudiedSignatures(
            Map<UserKey, Integer> userStudiedSignatures) {
        this.userStudiedSignatures = userStudiedSignatures;
    }

    public List<SignatureCount> getSignatureCountArray() {
        return signatureCountArray;
    }

    /**
     * Replaces both maps and sorts the keys by count descending, e.g. counts {7=2, 9=5} give [9,
     * 7]. The sort is stable, so equal counts keep the key set's iteration order. A signature
     * absent from signatureContents gets null text.
     */
    public void setSignatureCounts(Map<Long, String> signatureContents,
            final Map<Long, Integer> signatureCounts) {
        this.signatureContents = signatureContents;
        this.signatureCounts = signatureCounts;
        signatureCountArray = new ArrayList<SignatureCount>();
        List<Long> sigsInOrder = new ArrayList<Long>();

        // Keys are copied into a list because a map's key set cannot be sorted in place.
        for (Long sig : signatureCounts.keySet()) {
            sigsInOrder.add(sig);
        }

        Collections.sort(sigsInOrder, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                int count1 = signatureCounts.get(o1);
                int count2 = signatureCounts.get(o2);
                return new Integer(count2).compareTo(new Integer(
                        count1));
            }
        });

        for (Long sig : sigsInOrder) {
            signatureCountArray.add(new SignatureCount(sig,
                    signatureContents.get(sig), signatureCounts.get(sig)
                            .intValue()));
        }
    }

    public Map<Long, Integer> getSignatureCounts() {
        return signatureCounts;
    }
}
