// Stand-in for Google Play services' cloud messaging client (no registry here serves it): makes a
// registration id for this app and sender and delivers it to the app as the push service does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IOException("INVALID_SENDER");
        String key = mContext.getPackageName() + ":" + Arrays.toString(senderIds);
        // Made from the package name and sender ids alone, so the same inputs always give the same
        // id, unlike the service, which issues ids from its servers.
        String registrationId = "APA91" + UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString().replace("-", "");
        deliver("registration_id", registrationId);
        return registrationId;
    }

    public void unregister() throws IOException {
        deliver("unregistered", mContext.getPackageName());
    }

    private void deliver(String extra, String value) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(mContext.getPackageName());
        intent.addCategory(mContext.getPackageName());
        intent.putExtra(extra, value);
        mContext.sendBroadcast(intent);
    }
}
