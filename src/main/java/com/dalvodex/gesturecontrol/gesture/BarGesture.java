/*
 * Built-in four-finger gesture with pattern "U" that toggles the status bar through the TOGGLE_BAR
 * action.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BarGesture extends DefaultGesture {

    public BarGesture() {
        super.setPointCount(4);
        super.setName("Status Bar");
        super.parse("U", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
        setBorderRequired(true);
    }

    @Override
    public void setBorderRequired(boolean required) {
        // Unlike BackGesture, the constructor passes true, so the default zone is BOTTOM; passing
        // false clears it to NONE.
        setStartingZones(required ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
    }

}
