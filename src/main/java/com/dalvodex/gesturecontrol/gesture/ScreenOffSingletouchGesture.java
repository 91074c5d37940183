/*
 * Preset one-pointer gesture that parses "U" with the flag false and binds an ACTION launch of
 * SCREEN_OFF. After the launch is set, it limits its starting zone to TriggerEnum.RIGHT_TOP_THIRD.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class ScreenOffSingletouchGesture extends DefaultGesture {

    public ScreenOffSingletouchGesture() {
        super();

        super.setPointCount(1);
        super.setName("Screen Off");
        super.parse("U", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);

        super.setLaunch(launch);
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }
}
