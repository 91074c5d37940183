/*
 * Lists four blacklist kinds; each carries the string resource id of its label and reports through
 * the implemented interfaces whether it is hidden or sortable.
 */
package com.dalvodex.gesturecontrol.blacklist;

import android.content.Context;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launch.LaunchListType;
import com.dalvodex.gesturecontrol.util.MessageContainer;
import com.dalvodex.gesturecontrol.util.VersionUtil;

public enum BlacklistTypeEnum implements LaunchListType, MessageContainer.Hideable,
        MessageContainer.MessageKey {

    BLACKLIST_PAUSE(R.string.blacklist_pause_gestures),
    BLACKLIST_TRIGGER(R.string.blacklist_trigger),
    BLACKLIST_HIDE_BAR(R.string.blacklist_hide_bar),
    BLACKLIST_APP_CYCLE(R.string.blacklist_app_cycle);

    /**
     * String resource id of the label, passed in by each constant.
     */
    private int messageKey;

    BlacklistTypeEnum(final int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }

    @Override
    public boolean isHidden(final Context context) {
        // Only HIDE_BAR and TRIGGER can be hidden, and only while VersionUtil.isSpenMode returns
        // true; PAUSE and APP_CYCLE are always shown.
        return (this == BlacklistTypeEnum.BLACKLIST_HIDE_BAR || this == BlacklistTypeEnum.BLACKLIST_TRIGGER)
                && VersionUtil.isSpenMode(context);
    }

    @Override
    public boolean isSortable() {
        // Every kind reports true, whatever its constant.
        return true;
    }
}
