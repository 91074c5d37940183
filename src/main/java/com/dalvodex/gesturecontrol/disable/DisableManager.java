/*
 * Tracks, as a process-wide singleton, which broadcast-driven sources currently ask for touch
 * gestures to be disabled. A source adds or removes its class through setDisableTouchBroadcast.
 * isDisabled reports true while any class is present, unless S Pen mode is on, and onScreenOff
 * clears every request.
 */
package com.dalvodex.gesturecontrol.disable;

import android.content.Context;

import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.HashSet;
import java.util.Set;

public class DisableManager {

    private static volatile DisableManager instance;

    private Set<Class<?>> disableTouchBroadcastSet = new HashSet<>();

    private DisableManager() {
    }

    public static DisableManager getInstance() {
        if (instance == null) {
            instance = new DisableManager();
        }
        return instance;
    }

    public boolean isDisabled(Context context) {
        return !disableTouchBroadcastSet.isEmpty() && !VersionUtil.isSpenMode(context);
    }

    public void onScreenOff() {
        disableTouchBroadcastSet.clear();
    }

    public void setDisableTouchBroadcast(Class<?> clazz, boolean disable) {
        if (disable) {
            disableTouchBroadcastSet.add(clazz);
        } else {
            disableTouchBroadcastSet.remove(clazz);
        }
    }

}
