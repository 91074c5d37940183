/*
 * Preset one-pointer gesture for the stroke "U" (flag true, metastate 1) that starts from the
 * BOTTOM zone. Rather than an action, it opens a launchpad.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class RecentSpenGesture extends DefaultGesture {
    public RecentSpenGesture() {
        super();

        super.setName("Menu");
        super.setPointCount(1);
        super.parse("U", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        // A LAUNCHPAD launch carries a LaunchpadTypeEnum value, here BOTTOM, in place of an
        // ActionEnum value.
        launch.setLaunchpad(LaunchpadTypeEnum.BOTTOM);

        super.setLaunch(launch);
        setStartingZones(TriggerEnum.BOTTOM);
    }
}
