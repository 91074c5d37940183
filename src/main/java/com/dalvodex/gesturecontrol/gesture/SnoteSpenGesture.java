/*
 * Preset one-pointer gesture that parses the stroke "T-T" with the flag true and sets metastate 1.
 * It binds an ACTION launch of SAMSUNG_SNOTE with no starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class SnoteSpenGesture extends DefaultGesture {

    public SnoteSpenGesture() {
        super();

        super.setName("Samsung S Note");
        super.setPointCount(1);
        super.parse("T-T", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SAMSUNG_SNOTE);

        super.setLaunch(launch);
    }

}
