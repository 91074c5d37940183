/*
 * Abstract base gesture that reports the border requirement it inherits from its parent gesture
 * class.
 */
package com.dalvodex.gesturecontrol.gesture;

public abstract class DefaultGesture extends CustomGesture {


    public boolean isBorderRequired() {
        return super.getRequiresBorder();
    }

    public void setBorderRequired(boolean borderRequired) {
    }
}
