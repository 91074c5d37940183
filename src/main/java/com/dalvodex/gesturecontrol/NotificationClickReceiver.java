/*
 * Handles a broadcast by printing 0 to standard output, without reading the context or intent.
 */
package com.dalvodex.gesturecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println(0);
    }

}
