/*
 * Launch pad activity for the centre placement, using the vertical layout and the centre border.
 * Unlike the bottom pad, none of its gravity is fixed: it combines the stored vertical and
 * horizontal positions for this type.
 */
package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

public class LaunchPadCenterActivity extends AbstractLaunchPadActivity {
    public LaunchPadCenterActivity() {
        // The CENTER type given here selects which stored positions onCreate reads through
        // getType.
        super(LaunchpadTypeEnum.CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");


        final PropertiesRepository prop = PropertiesRepository.getInstance(this);

        super.onCreate(savedInstanceState,
                R.layout.launch_pad_vertical_activity,
                prop.getLaunchpadVerticalPosition(this, getType()).getGravity() | prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
                R.drawable.lp_center_border);
    }
}
