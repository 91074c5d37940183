/*
 * Launch pad activity for the bottom edge of the screen. It starts logging before anything else,
 * then gives the base class the horizontal layout, a gravity that combines BOTTOM with the stored
 * horizontal position for this type, and the bottom border drawable.
 */
package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;
import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

public class LaunchPadBottomActivity extends AbstractLaunchPadActivity {
    public LaunchPadBottomActivity() {
        // The type passed here is what getType returns when onCreate reads the stored position.
        super(LaunchpadTypeEnum.BOTTOM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SLF is initialised before the first log line is written.
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");

        final PropertiesRepository prop = PropertiesRepository.getInstance(this);

        super.onCreate(savedInstanceState,
                R.layout.launch_pad_horizontal_activity,
                Gravity.BOTTOM | prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
                R.drawable.lp_bottom_border);
    }
}
