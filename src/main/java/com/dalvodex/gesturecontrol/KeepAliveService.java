/*
 * Keeps a service running until it is told to stop. start launches it at most once and uses the
 * static intent as its running marker. stop sets a flag, stops the service and clears the intent.
 * While the service runs, a thread started in onCreate sleeps in one-second steps until the flag
 * is set.
 */
package com.dalvodex.gesturecontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Arrays;

public class KeepAliveService extends Service {

    static final String TAG = "GestureControl";

    /**
     * Non-null only between start() and stop(), so isRunning reports this, not whether the system
     * service exists.
     */
    private static Intent intent = null;

    private static volatile boolean stopService = false;

    private int startId;

    public static boolean isRunning() {
        return null != KeepAliveService.intent;
    }

    public static void restart(Context context) {
        stop(context);
        start(context);
    }

    public static boolean start(final Context context) {
        // Cleared first so that, after an earlier stop, the thread started in onCreate does not
        // exit at once.
        stopService = false;
        SLF.init(context);

        SLF.v("KeepAliveService start, intent=", KeepAliveService.intent);
        if ( null == intent ) {

            KeepAliveService.intent = new Intent(context, KeepAliveService.class);
            context.startService(intent);
        }
        return true;
    }

    public static void stop(final Context context) {
        SLF.v("KeepAliveService stop, intent=", KeepAliveService.intent);
        SLF.v("KeepAliveService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));
        if ( null != KeepAliveService.intent ) {

            // Set before stopping so the polling thread exits on its next wake-up, within about a
            // second.
            KeepAliveService.stopService = true;
            context.stopService(KeepAliveService.intent);
            KeepAliveService.intent = null;
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Waits on its own thread, off the main thread, until stop() sets the flag; polled once
        // per second.
        new Thread() {
            @Override
            public void run() {
                while (!stopService) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }
}
