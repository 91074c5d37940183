/*
 * Built-in three-finger gesture named "LaunchBar" with pattern "U" that opens the BOTTOM
 * launchpad.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BottomPadGesture extends DefaultGesture {

    public BottomPadGesture() {
        super.setPointCount(3);
        super.setName("LaunchBar");
        super.parse("U", false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpad(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        setBorderRequired(false);
    }

    @Override
    public void setBorderRequired(boolean required) {
        // The constructor passes false, so the default zone is NONE and true selects BOTTOM; this
        // is the same mapping as BarGesture, with the opposite default.
        setStartingZones(required ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
    }
}
