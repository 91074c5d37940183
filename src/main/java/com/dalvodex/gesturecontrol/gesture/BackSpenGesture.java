/*
 * Built-in S Pen gesture for BACK: a one-point "DL-DR" pattern parsed with the S Pen flag set,
 * with metastate 1 and no starting zone set here.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class BackSpenGesture extends DefaultGesture {

    public BackSpenGesture() {
        super.setName("Back");
        super.setPointCount(1);
        super.parse("DL-DR", true);
        super.setMetastate(1);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
    }

}
