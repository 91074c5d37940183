/*
 * Turns a broadcast's boolean "active" extra into a disable request keyed by this receiver's
 * class, so repeated broadcasts replace rather than stack requests.
 */
package com.dalvodex.gesturecontrol.disable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisableTouchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent data) {
        boolean disable = data.getBooleanExtra("active", false);
        DisableManager disableManager = DisableManager.getInstance();
        disableManager.setDisableTouchBroadcast(getClass(), disable);
    }
}
