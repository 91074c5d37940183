/*
 * GraphicalGesturePathListener that does nothing. All three callbacks ignore their arguments, for
 * use where a listener is required but nothing should be drawn.
 */
package com.dalvodex.gesturecontrol.gesture;

public class NullGraphicalGesturePathListener implements GraphicalGesturePathListener {

    @Override
    public void drawTo(int pointerId, int x, int y) {

    }

    @Override
    public void finishRecording() {

    }

    @Override
    public void moveTo(int pointerId, int x, int y) {

    }

}
