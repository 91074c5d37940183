/*
 * Built-in one-finger gesture that triggers ALT_TAB for the pattern "U-R", with LEFT_CENTER_THIRD
 * set as its starting zone; it shares that zone with the one-finger LaunchBar gesture.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class AltTabSingletouchGesture extends DefaultGesture {

    public AltTabSingletouchGesture() {
        super.setName("Alt-Tab");
        super.setPointCount(1);
        super.parse("U-R", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.ALT_TAB);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }

}
