package com.dalvodex.gesturecontrol.gesture;

/**
 * All three callbacks do nothing, so this fills a listener slot without drawing.
 */
public class NullGraphicalGesturePathListener implements GraphicalGesturePathListener {

    @Override
    public void drawTo(int x, int y, int pointer) {

    }

    @Override
    public void finishRecording() {

    }

    @Override
    public void moveTo(int x, int y, int pointer) {

    }

}
