package com.calnorel.analytics;

import android.text.TextUtils;

import com.adjust.sdk.AdjustAttribution;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Mapping helper class for UTM <-> Adjust parameters.
 */
public class SbAdjustMapper {

    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CONTENT = "utm_content";
    public static final String UTM_TERM = "utm_term";

    /**
     * Converts from Adjust language to UTM language.
     * @param attribution The Adjust attributon.
     * @return The UTM parameters as strings mapped to other strings.
     */
	public static Map<String, String> getUtmMap(AdjustAttribution attribution) {
        // A null attribution gives null, not an empty map. Null fields are left out rather than
        // stored as null values.
        Map<String, String> result;

        if (attribution == null) {
            result = null;
        } else {
            result = new HashMap<>();

            if (attribution.campaign != null) {
                result.put(UTM_CAMPAIGN, attribution.campaign);
            }

            // The Adjust network becomes utm_source, and below, adgroup becomes utm_medium,
            // creative utm_content and clickLabel utm_term.
            if (attribution.network != null) {
                result.put(UTM_SOURCE, attribution.network);
            }

            if (attribution.adgroup != null) {
                result.put(UTM_MEDIUM, attribution.adgroup);
            }

            if (attribution.creative != null) {
                result.put(UTM_CONTENT, attribution.creative);
            }

            if (attribution.clickLabel != null) {
                result.put(UTM_TERM, attribution.clickLabel);
            }
        }

        return result;
    }

    /**
     * Converts from Adjust language to UTM language, returning the string form.
     * @param attribution The Adjust attributon.
     * @return The UTM parameters as a single string.
     */
    public static String getUtmString(AdjustAttribution attribution) {
        // Keys come in a fixed order and values are not URL-encoded. For example, campaign
        // "spring" with network "fb" gives "utm_campaign=spring&utm_source=fb". All-null fields
        // give "", and a null attribution gives null.
        String result;

        if (attribution == null) {
            result = null;
        } else {
            ArrayList<String> resultList = new ArrayList<>();

            if (attribution.campaign != null) {
                resultList.add(UTM_CAMPAIGN + "=" + attribution.campaign);
            }

            if (attribution.network != null) {
                resultList.add(UTM_SOURCE + "=" + attribution.network);
            }

            if (attribution.adgroup != null) {
                resultList.add(UTM_MEDIUM + "=" + attribution.adgroup);
            }

            if (attribution.creative != null) {
                resultList.add(UTM_CONTENT + "=" + attribution.creative);
            }

            if (attribution.clickLabel != null) {
                resultList.add(UTM_TERM + "=" + attribution.clickLabel);
            }

            result = TextUtils.join("&", resultList);
        }

        return result;
    }
}
