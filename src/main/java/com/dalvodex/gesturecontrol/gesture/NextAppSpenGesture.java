/*
 * Preset one-pointer gesture that parses "L" with the flag true and sets metastate 1. It binds an
 * ACTION launch of APP_NEXT, and after the launch is set it takes TriggerEnum.RIGHT_CENTER_THIRD
 * as its starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class NextAppSpenGesture extends DefaultGesture {

    public NextAppSpenGesture() {
        super();

        super.setName("Next");
        super.setPointCount(1);
        super.parse("L", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);

        super.setLaunch(launch);
        setStartingZones(TriggerEnum.RIGHT_CENTER_THIRD);
    }
}
