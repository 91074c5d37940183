package com.dalvodex.gesturecontrol.gesture;

/**
 * Base of the path and graphical gestures: holds the enabled flag, new gestures start enabled.
 */
public abstract class AbstractGesture implements Gesture {

    private boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(final boolean v) {
        enabled = v;
    }
}
