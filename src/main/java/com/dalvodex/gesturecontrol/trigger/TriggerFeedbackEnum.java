/*
 * Lists the feedback a trigger can give (none, vibration or a beep), each holding the string
 * resource id used for its label.
 */
package com.dalvodex.gesturecontrol.trigger;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.MessageContainer;

public enum TriggerFeedbackEnum implements MessageContainer.MessageKey {
    NONE(R.string.trigger_feedback_none),
    VIBRATE(R.string.trigger_feedback_vibrate),
    BEEP(R.string.trigger_feedback_beep);

    private int messageKey;

    private TriggerFeedbackEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }
}
