/*
 * Two constants separating a launch-pad context from a gesture context.
 */
package com.dalvodex.gesturecontrol.launch;

public enum LaunchContextEnum {
	LAUNCH_PAD,
	GESTURE
}
