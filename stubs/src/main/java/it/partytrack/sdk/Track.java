// Stand-in for the Party Track install- and payment-tracking SDK (an ad-tracking service, not
// rebuilt): once started, each event and payment is written to the log with the optional
// parameters set so far.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Track {
    static final String TAG = "PartyTrack";
    private static boolean sStarted;
    private static boolean sDebugMode;
    private static boolean sAdvertisementOptimize = true;
    private static final Map<String, String> sOptionalParams = new LinkedHashMap<String, String>();

    public static void start(Context context, int appId, String appKey) {
        sStarted = true;
        Log.i(TAG, "start app_id=" + appId + " app_key=" + appKey);
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void setOptionalparam(String name, String value) {
        sOptionalParams.put(name, value);
    }

    public static void event(int eventId) {
        send("event id=" + eventId);
    }

    public static void event(String eventName) {
        send("event name=" + eventName);
    }

    public static void payment(String itemName, float price, String currency, int quantity) {
        send("payment item=" + itemName + " price=" + price + " currency=" + currency + " quantity=" + quantity);
    }

    public static void disableAdvertisementOptimize() {
        sAdvertisementOptimize = false;
    }

    private static void send(String what) {
        // Only writes to the log, where the SDK sends events and payments to its tracking server.
        if (sStarted)
            Log.i(TAG, what + " params=" + sOptionalParams + (sDebugMode ? " debug" : "")
                    + (sAdvertisementOptimize ? "" : " no-ad-optimize"));
    }
}
