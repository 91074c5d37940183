package com.dalvodex.gesturecontrol;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherStartsSettingsWithTabs() throws Exception {
        ActivityController<GestureControlSettingsActivity> controller = Robolectric.buildActivity(GestureControlSettingsActivity.class).setup();
        GestureControlSettingsActivity activity = controller.get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(activity.findViewById(R.id.buttonAddGesture));
        assertNotNull(activity.findViewById(R.id.webView));
    }
}
