/*
 * Opens the launchpad on the right screen edge by handing the vertical layout, the right-border
 * drawable and a gravity to the shared launchpad activity's onCreate.
 */
package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;
import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

/**
 * Right-edge launchpad.
 */
public class LaunchPadRightActivity extends AbstractLaunchPadActivity {

	/**
	 * Passes type RIGHT to the base class; onCreate uses getType() as the key for the stored
	 * vertical position.
	 */
	public LaunchPadRightActivity() {
		super(LaunchpadTypeEnum.RIGHT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");
		final PropertiesRepository prop = PropertiesRepository.getInstance(this);
		// The gravity ORs the stored vertical gravity with Gravity.RIGHT, so only the place along
		// the edge can be configured.
		super.onCreate(
				savedInstanceState,
				R.layout.launch_pad_vertical_activity,
				prop.getLaunchpadVerticalPosition(this, getType()).getGravity()
						| Gravity.RIGHT,
				R.drawable.lp_right_border
				);
	}
}
