/*
 * Built-in one-finger gesture with pattern "U-L" bound to TOGGLE_BAR, starting in RIGHT_TOP_THIRD,
 * the same zone as the one-finger Back gesture but with a different pattern.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BarSingletouchGesture extends DefaultGesture {

    public BarSingletouchGesture() {
        super.setPointCount(1);
        super.setName("Status Bar");
        super.parse("U-L", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
