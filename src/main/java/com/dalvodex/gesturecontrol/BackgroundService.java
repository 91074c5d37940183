/*
 * Runs a foreground service that owns the touch-interception pipeline: onStartCommand registers a
 * screen on/off/user-present receiver, starts a MotionEventHandler thread and a
 * GlobalTouchObserverThread that feeds it, and starts the blacklist manager. Static helpers let
 * other code start, stop and restart the service and refresh its notification. The static running
 * flag is their shared view of whether an instance exists. restart relies on onDestroy counting
 * down stopLatch, so the new start waits until the old instance has torn down. Notification id 1
 * is shared by startForeground, updateIcon and the cancel in onDestroy.
 */
package com.dalvodex.gesturecontrol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.dalvodex.gesturecontrol.blacklist.BlacklistManager;
import com.dalvodex.gesturecontrol.overlay.PathViewManager;
import com.dalvodex.gesturecontrol.setup.RootAvailableTask;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Background service that manages touch input interception
 */
public class BackgroundService extends Service {
    static final String TAG = "GestureControl";

    private ScreenOffReceiver screenReceiver;

    private MotionEventHandler motionEventHandler;

    private GlobalTouchObserverThread touchObserverThread;

    private int startId;

    /**
     * Static, so the static helpers can read it without a service reference; set true in onCreate
     * and onStartCommand, false near the end of onDestroy.
     */
    private static boolean running = false;

    /**
     * Created by restart and counted down by onDestroy; it is null until the first restart, and
     * onDestroy then skips it.
     */
    private static CountDownLatch stopLatch;


    /**
     * Builds the ongoing notification whose tap opens the settings activity; the title and small
     * icon come from the VersionUtil edition checks and the stored user flags.
     */
    public static Notification getNotification(Context context) {

        final Intent intent = new Intent(context, GestureControlSettingsActivity.class);
        intent.putExtra(context.getPackageName() + ".notifyId", 1);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the extra
        // set above is the one delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        CharSequence contentTitle = "";
        if (VersionUtil.isSpenMode(context)) {
            contentTitle = context.getResources().getText(R.string.app_spen_name);
        } else if (VersionUtil.isFullVersion(context)) {
            contentTitle = context.getResources().getText(R.string.app_name);
        } else {
            // Neither S Pen mode nor the full version: the app name gets a " Lite" suffix.
            contentTitle = context.getResources().getText(R.string.app_name) + " Lite";
        }

        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        final boolean pauseGestures = PropertiesRepository.getInstance(context).getPauseGestures();
        final boolean disableTouchInput = PropertiesRepository.getInstance(context).isDisableTouchInput();
        // In low-profile mode no small icon is set at all; otherwise paused gestures win over
        // disabled touch input, which wins over the edition icon.
        if (!PropertiesRepository.getInstance(context).isRunInLowProfile()) {
            if (pauseGestures) {
                builder.setSmallIcon(R.drawable.ic_pause);
            } else if (disableTouchInput) {
                builder.setSmallIcon(R.drawable.ic_no_touch);
            } else {
                // A full, non-trial version with the service-icon preference off gets no small
                // icon; every other case picks an edition icon below.
                if(VersionUtil.isFullVersion(context) && (!VersionUtil.isSpenTrialVersion(context) && !PropertiesRepository.getInstance(context).getServiceIcon())){
                    //none
                } else {
                    if (VersionUtil.isSpenMode(context)) {
                        if (VersionUtil.isSpenLitePackage(context)) {
                            builder.setSmallIcon(VersionUtil.isSpenTrialVersion(context) ? R.drawable.ic_spen_launcher_lite : R.drawable.ic_spen_launcher_beta);
                        } else {
                            builder.setSmallIcon(R.drawable.ic_spen_launcher2);
                        }
                    } else if (VersionUtil.isFullVersion(context)){
                        builder.setSmallIcon(R.drawable.ic_launcher_gray);
                    } else {
                        builder.setSmallIcon(R.drawable.ic_launcher);
                    }
                }

            }
        }
        return builder.getNotification();

    }

    public static boolean isRunning(){
        return running;
    }

    /**
     * Stops the service and waits on a new thread for onDestroy to release stopLatch before
     * starting again. If the service was not running, stop sends nothing and the wait runs the
     * full 10 seconds before start.
     */
    public static void restart(final Context context){
        stopLatch = new CountDownLatch(1);
        stop(context);
        Thread thread = new Thread() {
            public void run() {
                try {
                    // A timeout and an interruption both fall through to start.
                    stopLatch.await(10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
                BackgroundService.start(context);
            }
        };
        thread.start();
    }

    /**
     * Start the service if it is not running
     */
    public static boolean start(final Context context) {
        SLF.init(context);
        SLF.v("BackgroundService start, running=", running);
        // Resetting pause and enabling autostart happen only when no instance is running; the
        // method returns true in every case.
        if (!running) {
            PropertiesRepository.getInstance(context).setPauseGestures(context, false);
            PropertiesRepository.getInstance(context).setAutostart(context, true);
            Intent intent = new Intent(context, BackgroundService.class);
            context.startService(intent);
        }
        return true;
    }

    /**
     * Stop the service if it is running
     */
    public static void stop(final Context context) {
        SLF.v("BackgroundService stop, running=", running);
        // Logs the caller's stack so the log shows who requested the stop.
        SLF.v("BackgroundService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));

        if (running) {
            Intent intent = new Intent(context, BackgroundService.class);
            context.stopService(intent);
        }
    }

    /**
     * Re-posts under id 1, the foreground id, so the shown icon follows the current flags.
     */
    public static void updateIcon(final Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, getNotification(context));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.v(TAG, "onBind");
        // Binding is not supported; clients control the service only through start and stop
        // intents.
        return null;
    }

    @Override
    public void onCreate() {

        SLF.init(this);
        SLF.v("BackgroundService onCreate");

        running = true;
        // Id 1 ties this notification to the service, so updateIcon can replace it and onDestroy
        // can cancel it.
        startForeground(1, getNotification(this));
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        if (VersionUtil.isSpenMode(this)) {
            PathViewManager.shutdown();
        }
        SystemBarUtil.showSystemBar(this, false);
        // Each thread is quit and then joined for at most one second; any failure is ignored so
        // the remaining teardown still runs.
        try {
            GlobalTouchObserverThread.quit(this);
            touchObserverThread.join(1000);
        } catch (Exception e) {

        }
        try {
            motionEventHandler.quit();
            motionEventHandler.join(1000);
        } catch (Exception e) {

        }

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
        // Cleared before the latch is released, so the start call in restart sees the service as
        // stopped and sends a new intent.
        running = false;

        if(stopLatch != null){
            stopLatch.countDown();
        }
        BlacklistManager.getInstance().stop();
    }

    @Override
    @Deprecated
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        SLF.v("BackgroundService onStart");
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        SLF.v("BackgroundService onStartCommand 0");

        // A command flagged UPDATE_NOTIFICATION only refreshes the notification and skips all
        // setup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent != null && intent.getBooleanExtra("UPDATE_NOTIFICATION", false)) {
            updateIcon(this);
            return Service.START_STICKY;
        }

        if (VersionUtil.isSpenMode(this)) {
            PathViewManager.setContext(this);
        }

        SLF.v("BackgroundService onStartCommand");
        running = true;
        this.startId = startId;

        // Unregisters the previous receiver so repeated start commands leave only one registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        screenReceiver = new ScreenOffReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);

        // A repeated start command keeps the handler and observer threads that are still running.
        if (touchObserverThread == null || !touchObserverThread.isAlive()) {
            motionEventHandler = new MotionEventHandler(this);
            motionEventHandler.start();

            new RootAvailableTask(this, false, null).execute();

            touchObserverThread = new GlobalTouchObserverThread(this);
            // The observer delivers events to the handler, which is why the handler thread is
            // started first.
            touchObserverThread.setListener(motionEventHandler);
            touchObserverThread.start();
        }

        BlacklistManager.getInstance().start(this);

        // re-post the notification through a second start command flagged to only update the icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent != null && !intent.getBooleanExtra("UPDATE_NOTIFICATION", false)) {
            // Marking the same intent sends the second command down the early-return path above,
            // so the re-post happens once per real start.
            intent.putExtra("UPDATE_NOTIFICATION", true);
            try {
                // The two-second sleep runs inside onStartCommand itself, delaying its return.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startService(intent);
        }

        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which is why the intent checks above test for null.
        return Service.START_STICKY;
    }
}
