/*
 * Built-in one-finger gesture with pattern "D-R" that opens the BOTTOM launchpad, starting in
 * LEFT_CENTER_THIRD like the one-finger Alt-Tab gesture, which uses "U-R" instead.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BottomPadSingletouchGesture extends DefaultGesture {

    public BottomPadSingletouchGesture() {
        super.setPointCount(1);
        super.setName("LaunchBar");
        super.parse("D-R", false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpad(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }

}
