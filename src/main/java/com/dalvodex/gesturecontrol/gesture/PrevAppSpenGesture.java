/*
 * Preset one-pointer gesture that parses "R" with the flag false and sets metastate 1. It binds an
 * ACTION launch of APP_PREVIOUS, and after the launch is set it takes
 * TriggerEnum.LEFT_CENTER_THIRD as its starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class PrevAppSpenGesture extends DefaultGesture {

    public PrevAppSpenGesture() {
        super();

        super.setName("Prev");
        super.setPointCount(1);
        super.parse("R", false);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);

        super.setLaunch(launch);
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }
}
