// Stand-in for the Android support library's WakefulBroadcastReceiver (no registry here serves its
// jar): GcmBroadcastReceiver only extends it.
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * Empty here, unlike the support library's class, which adds startWakefulService and
 * completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
