/*
 * Runnable that keeps the SystemUI process stopped using root shell commands, then resumes and
 * restarts it. run chooses the busybox loop or the plain kill loop from a stored setting. Each
 * loop polls every 100 ms until quit is called or a root command reports failure. Afterwards the
 * process gets CONT, SystemUI is started through am, and the icon and settings status are
 * refreshed. run resets running and quit at the end, so the same instance can be run again.
 */
package com.dalvodex.gesturecontrol.util;

import android.app.ActivityManager;
import android.content.Context;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.SLF;

import java.util.List;

public class HideBarThread implements Runnable {

    /**
     * Application context, so the thread does not hold on to an activity.
     */
    private Context context;
    private boolean running = false;
    /**
     * Volatile because quit is set from another thread while the loop reads it.
     */
    private volatile boolean quit;

    public HideBarThread(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Finds the pid of the running SystemUIService by class name. Returns -1 when the service is
     * not listed, the manager is missing, or the lookup throws.
     */
    private int getPid() {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningServiceInfo> procList = am.getRunningServices(Integer.MAX_VALUE);
                if (procList != null) {
                    for (ActivityManager.RunningServiceInfo info : procList) {
                        if ("com.android.systemui.SystemUIService".equals(info.service.getClassName())) {
                            return info.pid;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SLF.e("Could not get status bar pid", ex);
        }
        return -1;
    }

    /**
     * Plain kill variant. statusBarPid tracks the last known pid, and myPid holds a fresh lookup,
     * where 0 means one is still needed.
     */
    private void nobusybox() {
        int myPid;
        int statusBarPid = getPid();
        boolean res = true;

        // If SystemUI is found, it is first sent SIGINT and myPid is set to 0 so the loop looks it
        // up again. Otherwise myPid keeps -1 and res stays true.
        if (statusBarPid > 0) {
            myPid = 0;
            res = ProcessUtil.execAsRoot("kill -2 " + statusBarPid);
        } else {
            myPid = statusBarPid;
        }
        while (!quit && res) {
            // Looked up again while SystemUI is absent (-1).
            if (myPid <= 0) {
                myPid = getPid();
            }
            if (myPid > 0) {
                res = ProcessUtil.execAsRoot("kill -s STOP " + myPid);
                // A new pid means SystemUI came back. The old process, if there was one, is also
                // sent SIGINT.
                if (myPid != statusBarPid && statusBarPid > 0) {
                    ProcessUtil.execAsRoot("kill -2 " + statusBarPid);
                }
                // The current pid becomes the one to compare against next time, and myPid is
                // cleared so the next pass looks it up again.
                statusBarPid = myPid;
                myPid = 0;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // Looked up again because the pid may have changed while the loop ran.
        statusBarPid = getPid();
        if (statusBarPid > 0) {
            ProcessUtil.execAsRoot("kill -s CONT " + statusBarPid);
        }

        // The start command runs twice: first as the app, then as root with LD_LIBRARY_PATH set to
        // the vendor and system library directories.
        ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
        ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");

    }

    /**
     * Busybox variant. It stops SystemUI by process name with pkill from the binary in the app's
     * files directory, so stopping needs no pid. The pid lookups only decide when to send SIGINT
     * to an older pid.
     */
    public void busybox() {
        running = true;

        String busyDir = context.getFilesDir().getAbsolutePath() + "/";

        int statusBarPid = getPid();
        int myPid = statusBarPid;
        boolean res = ProcessUtil.execAsRoot(busyDir + "busybox pkill com.android.systemui");
        while (!quit && res) {
            // A lookup happens only after myPid has been cleared; on the first pass myPid still
            // holds the pid found before the loop.
            if (myPid == 0) {
                myPid = getPid();
            }
            res = ProcessUtil.execAsRoot(busyDir + "busybox pkill -STOP com.android.systemui");

            if (myPid > 0) {
                if (myPid != statusBarPid) {
                    ProcessUtil.execAsRoot("kill -2 " + statusBarPid);
                }

                statusBarPid = myPid;
                myPid = 0;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        ProcessUtil.execAsRoot(busyDir + "busybox pkill -CONT com.android.systemui");

        ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
        ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");

        GestureControlSettingsActivity.updateStatus(true);
    }

    public boolean getQuit() {
        return quit;
    }

    public boolean isRunning() {
        return running;
    }

    public void quit() {
        quit = true;
    }

    @Override
    public void run() {
        running = true;
        // running is set here, before the branch, so isRunning is true for either variant.
        if (PropertiesRepository.getInstance(context).isUseBusyBox()) {
            busybox();
        } else {
            nobusybox();
        }
        BackgroundService.updateIcon(context);
        GestureControlSettingsActivity.updateStatus(true);
        running = false;
        quit = false;
    }

}
