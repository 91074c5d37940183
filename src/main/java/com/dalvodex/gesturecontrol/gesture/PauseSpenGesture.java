/*
 * Preset one-pointer gesture for the stroke "D" (flag true, metastate 1). It starts from the TOP
 * zone, sets ignorePause to true and launches the PAUSE_GC action.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class PauseSpenGesture extends DefaultGesture {

    public PauseSpenGesture() {
        super();

        super.setName("Pause Gestures");
        super.setPointCount(1);
        super.parse("D", true);
        super.setMetastate(1);
        super.setStartingZones(TriggerEnum.TOP);
        super.setIgnorePause(true);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.PAUSE_GC);

        super.setLaunch(launch);
    }

    @Override
    public void setBorderRequired(boolean required) {
        // The argument is discarded and false is always passed to the parent, so no caller can
        // make this gesture require a border.
        super.setBorderRequired(false);
    }
}
