/*
 * Three-valued setting (default, true or false), where each value carries the string resource id
 * that getMessageKey returns.
 */
package com.dalvodex.gesturecontrol.util;

import com.dalvodex.gesturecontrol.R;

public enum TriStateEnum implements MessageContainer.MessageKey {
    DEFAULT(R.string.tristate_default),
    TRUE(R.string.tristate_true),
    FALSE(R.string.tristate_false);

    private int messageKey;

    private TriStateEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }
}
