// Stand-in for the Google Analytics SDK (no registry here serves it): queues hits on the device and
// dispatches them to the log, a line a hit, since the collection server can't be had.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    static final String TAG = "GAv4";
    private static GoogleAnalytics sInstance;

    private final List<Map<String, String>> mQueue = new ArrayList<Map<String, String>>();
    private final Logger mLogger = new Logger();
    private boolean mDryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public void setDryRun(boolean dryRun) {
        mDryRun = dryRun;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    synchronized void queue(Map<String, String> hit) {
        mQueue.add(hit);
    }

    /** Hands the queued hits on (to the log) and empties the queue; a dry run hands on nothing. */
    public synchronized void dispatchLocalHits() {
        // Hits leave the queue only when this is called, unlike the SDK, which also dispatches on
        // its own at a set interval.
        for (Map<String, String> hit : mDryRun ? new ArrayList<Map<String, String>>() : mQueue) {
            StringBuilder line = new StringBuilder();
            for (Map.Entry<String, String> param : hit.entrySet())
                line.append(line.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
            Log.i(TAG, line.toString());
        }
        mQueue.clear();
    }
}
