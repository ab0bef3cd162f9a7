// Stand-in for the Google Analytics SDK's logger: keeps its level.
package com.google.android.gms.analytics;

public class Logger {
    private int mLogLevel;

    public void setLogLevel(int level) {
        // The level changes no output here, unlike the SDK's, where it sets how much gets logged.
        mLogLevel = level;
    }
}
