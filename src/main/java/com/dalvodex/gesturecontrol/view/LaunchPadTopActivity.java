/*
 * Opens the launchpad on the top screen edge, mirroring the right-edge activity with the axes
 * swapped: a horizontal layout, a top-border drawable, and a gravity built from TOP plus a stored
 * position.
 */
package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;
import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

public class LaunchPadTopActivity extends AbstractLaunchPadActivity {
    /**
     * Type TOP is the key onCreate passes through getType() to read the stored horizontal
     * position.
     */
    public LaunchPadTopActivity() {
        super(LaunchpadTypeEnum.TOP);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");

        final PropertiesRepository prop = PropertiesRepository.getInstance(this);

        // Pinned to the top edge; the stored horizontal position supplies the other axis.
        super.onCreate(savedInstanceState,
                R.layout.launch_pad_horizontal_activity,
                Gravity.TOP | prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
                R.drawable.lp_top_border);
    }
}
