/*
 * Pen Home gesture with one pointer that parses "U" with flag true and metastate 1 and launches
 * HOME; the repository uses it only in pen mode.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;

public class HomeSpenGesture extends DefaultGesture {

	public HomeSpenGesture() {
		super();
		super.setName("Home");
		super.setPointCount(1);
		super.parse("U", true);
		super.setMetastate(1);
		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.HOME);
		super.setLaunch(launch);
	}
}
