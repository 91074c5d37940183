/*
 * Built-in single-pointer gesture whose constructor parses the path R-DL-R-UL and attaches a
 * launch that performs the disable-touch action.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class DisableTouchSpenGesture extends DefaultGesture {

    public DisableTouchSpenGesture() {
        super.setName("Disable Finger Touch");
        super.setPointCount(1);
        super.parse("R-DL-R-UL", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.DISABLE_TOUCH);
        super.setLaunch(launch);
    }

}
