/*
 * Built-in three-finger gesture with pattern "D" bound to the BACK action, whose border option
 * maps to a starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class BackGesture extends DefaultGesture {

    public BackGesture() {
        super.setPointCount(3);
        super.setName("Back");
        super.parse("D", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
        setBorderRequired(false);
    }

    @Override
    public void setBorderRequired(boolean required) {
        // True selects TOP and false selects NONE; the constructor passes false, so the default
        // zone is NONE.
        setStartingZones(required ? TriggerEnum.TOP : TriggerEnum.NONE);
    }
}
