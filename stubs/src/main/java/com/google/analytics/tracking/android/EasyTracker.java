// Stand-in for the Google Analytics SDK's EasyTracker: records an activity's start as a screen view
// named after the activity.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EasyTracker {
    private static EasyTracker sInstance;
    private final Tracker mTracker;

    private EasyTracker(Context context) {
        // Uses no tracking id, where the SDK's EasyTracker reads one from the app's analytics.xml
        // resources.
        mTracker = GoogleAnalytics.getInstance(context).newTracker(null);
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null)
            sInstance = new EasyTracker(context);
        return sInstance;
    }

    public void activityStart(Activity activity) {
        mTracker.setScreenName(activity.getClass().getName());
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
