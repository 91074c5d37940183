/*
 * Starts the background service after the device boots when both the "service" and "autostart"
 * preferences, each defaulting to true, are set.
 */
package com.dalvodex.gesturecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Booter extends BroadcastReceiver {
    static final String TAG = "GestureControl";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the boot-completed broadcast is acted on.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            final SharedPreferences prefs = context.getSharedPreferences("GestureControl", Context.MODE_PRIVATE);
            Log.d(TAG, "Booted....");
            final boolean isServiceRunning = prefs.getBoolean("service", true);
            // autoStart already includes isServiceRunning, so the test below reduces to autoStart.
            final boolean autoStart = isServiceRunning && prefs.getBoolean("autostart", true);

            if (isServiceRunning && autoStart) {
                Log.d(TAG, "starting service....");
                BackgroundService.start(context);
            } else {
                Log.d(TAG, "pffff service false....");
            }
        }

    }
}
