/*
 * Opens the launchpad docked on the left edge: it fixes the pad type to LEFT and hands the base
 * class the vertical layout, the left border and a gravity joining the stored vertical position
 * with Gravity.LEFT.
 */
package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;
import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

public class LaunchPadLeftActivity extends AbstractLaunchPadActivity {

	public LaunchPadLeftActivity() {
		super(LaunchpadTypeEnum.LEFT);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logging is set up before the base onCreate runs.
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");
		final PropertiesRepository prop = PropertiesRepository.getInstance(this);
		super.onCreate(
				savedInstanceState, 
				R.layout.launch_pad_vertical_activity, 
				prop.getLaunchpadVerticalPosition(this,getType()).getGravity()
						| Gravity.LEFT, //gravity
				R.drawable.lp_left_border //border background
				);

	}
}
