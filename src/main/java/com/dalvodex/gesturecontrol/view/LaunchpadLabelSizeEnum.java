/*
 * Launchpad label sizes in inches, where 无 carries 0.
 */
package com.dalvodex.gesturecontrol.view;

import android.util.DisplayMetrics;

/**
 * Label size of a launchpad item in inches; 0 hides the label.
 */
public enum LaunchpadLabelSizeEnum {
	无(0f),
	小(0.065f),
	标准(0.08f),
	大(0.1f);

	private float size;

	private LaunchpadLabelSizeEnum(float size) {
		this.size = size;
	}

	/**
	 * Returns the size given with the constant; 标准 yields 0.08 and 无 yields 0.
	 */
	public float getSize(DisplayMetrics metrics) {
		return size;
	}
}
