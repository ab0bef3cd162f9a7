// Stand-in for the Google Analytics SDK's tracker: adds the property id and screen name to each
// hit and queues it.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;
    private boolean mAdvertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // Has no effect on hits here, unlike the SDK, which then adds the advertising id to them.
        mAdvertisingIdCollection = enabled;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<String, String>();
        hit.put("v", "1");
        if (mTrackingId != null)
            hit.put("tid", mTrackingId);
        if (mScreenName != null)
            hit.put("cd", mScreenName);
        hit.putAll(params);
        mAnalytics.queue(hit);
    }
}
