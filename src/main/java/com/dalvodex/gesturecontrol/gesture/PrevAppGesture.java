/*
 * Preset four-pointer gesture that parses the stroke "R" with the flag false and binds an ACTION
 * launch of APP_PREVIOUS. It sets no metastate or starting zone.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class PrevAppGesture extends DefaultGesture {

    public PrevAppGesture(){
        super();

        super.setPointCount(4);
        super.setName("Previous App");
        super.parse("R", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);

        super.setLaunch(launch);
    }
}
