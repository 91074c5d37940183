/*
 * Callbacks that feed per-pointer move and draw points, then end a recording.
 */
package com.dalvodex.gesturecontrol.gesture;

public interface GraphicalGesturePathListener {
    public void moveTo(int pointerId, int x, int y);

    public void drawTo(int pointerId, int x, int y);

    public void finishRecording();
}
