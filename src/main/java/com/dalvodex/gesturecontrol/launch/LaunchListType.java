/*
 * Lets a launch list kind tell LaunchListRepository whether its entries are sorted by title.
 */
package com.dalvodex.gesturecontrol.launch;

public interface LaunchListType {
	boolean isSortable();
}
