// Stand-in for the Facebook SDK 3.x (a sign-in service's client, not rebuilt): records an app's
// activation in the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        // Only logs, where the SDK reports the activation to Facebook.
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }
}
