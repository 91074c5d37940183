/*
 * Built-in one-finger gesture with pattern "L" bound to BACK, set to the RIGHT_TOP_THIRD starting
 * zone; unlike the three-finger Back gesture, it has no border option of its own.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BackSingletouchGesture extends DefaultGesture {


    public BackSingletouchGesture() {
        super.setPointCount(1);
        super.setName("Back");
        super.parse("L", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }

}
