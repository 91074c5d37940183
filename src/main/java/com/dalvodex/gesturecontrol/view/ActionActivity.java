/*
 * Executes a launch passed as a URI string in the intent's "launch" extra, then always finishes,
 * so the activity shows nothing lasting. It acts only when the background service is running, or
 * is enabled with autostart, in which case the service is started first. Otherwise it shows a
 * toast saying the service is not running.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.os.Bundle;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchContextEnum;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.setup.RootAvailableTask;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;

public class ActionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent() != null) {
            // && binds tighter than ||, so this reads as running, or else service enabled and
            // autostart set.
            if (BackgroundService.isRunning() || PropertiesRepository.getInstance(this).getService() && PropertiesRepository.getInstance(this).getAutostart()) {
                if (!BackgroundService.isRunning()) {
                    //start service if it's not running
                    new RootAvailableTask(this, false, null).execute();
                    // The root check task is started first, then the service itself.
                    BackgroundService.start(this);
                }

                String uri = getIntent().getStringExtra("launch");
                if (uri != null) {
                    try {
                        Launch launch = new Launch(null);
                        // Parsing and execution errors are both caught and printed, and the
                        // activity still finishes.
                        launch.fromURI(uri);
                        LaunchExecutor.execute(this, launch, LaunchContextEnum.LAUNCH_PAD, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                //service is not running and it's disabled/not configured
                UIHandler.showToast(this,VersionUtil.isSpenMode(this) ? "GMD SPenControl service is not running." : "GMD GestureControl service is not running.");
            }
        }
        // Reached on every path, including a missing intent or a missing extra.
        finish();
    }
}
