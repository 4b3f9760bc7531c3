// Stand-in for Google Analytics v3 (not served by any registry): a Tracker that keeps its
// parameters (set/get) and keeps every hit it is sent, merged with those parameters, in memory
// instead of dispatching it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mParams = new HashMap<String, String>();
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized String get(String key) {
        return mParams.get(key);
    }

    /**
     * Records the hit: the tracker's parameters overlaid with the hit's own fields.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mParams);
        if (params != null) {
            hit.putAll(params);
        }
        mSentHits.add(hit);
    }
}
