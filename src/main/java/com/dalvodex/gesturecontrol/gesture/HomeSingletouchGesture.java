/*
 * Built-in one-pointer Home gesture that parses "D-L" with flag false, launches HOME and starts
 * only in RIGHT_TOP_THIRD; the repository uses it in the non-pen single-touch set.
 */
package com.dalvodex.gesturecontrol.gesture;

import com.dalvodex.gesturecontrol.launch.ActionEnum;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchTypeEnum;
import com.dalvodex.gesturecontrol.trigger.TriggerEnum;

public class HomeSingletouchGesture extends DefaultGesture {

	public HomeSingletouchGesture() {
		super();
		super.setPointCount(1);
		super.setName("Home");
		super.parse("D-L", false);
		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(ActionEnum.HOME);
		super.setLaunch(launch);
		super.setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
	}
}
