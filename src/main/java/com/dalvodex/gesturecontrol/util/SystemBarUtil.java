/*
 * Hides and shows the system bar with root shell commands, and keeps the app's idea of bar
 * visibility in step. hideSystemBar and showSystemBar share a 500 ms cooldown. They store the new
 * visibility and pick a method by device model and Android version: killing or restarting the
 * system UI service, a busybox kill loop, or a HideBarThread. After the system UI is killed, a
 * background task re-applies the static wallpaper that was captured just before.
 * isSystemBarVisible combines the busybox flag, the hide thread's state and the stored preference.
 * The panel and recent-apps actions bring the bar back first when it is hidden.
 */
package com.dalvodex.gesturecontrol.util;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.BackgroundService;
import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemBarUtil {
    /**
     * Show and hide requests that arrive within 500 ms of the last actual change are ignored.
     * lastTime moves only when a change is made, so rejected calls don't extend the window.
     */
    private static final long COOLDOWN = 500;
    private static long lastTime = 0;
    private static HideBarThread hideBarThread;

    /**
     * Build.MODEL is matched exactly and case-sensitively, so the lowercase "sgh-t989" entry
     * matches only that spelling.
     */
    private static final Set<String> LEGACY_MODEL = new HashSet<String>(
            Arrays.asList("GT-I9300", "GT-I9305", "GT-N7100", "GT-N7105", "SGH-I317", "SGH-I747",
                    "PadFone 2", "SGH-T889", "sgh-t989", "GT-P3100", "SPH-L710", "IM-A830S"));
    /**
     * Set when the busybox kill loop is started. While it is true, the bar counts as hidden
     * whatever the stored preference says.
     */
    private static boolean hiddenWithBusybox;

    /**
     * Convert the drawable to a bitmap.
     */
    private static Bitmap convertToBitmap(Drawable drawable) {
        // A BitmapDrawable gives back its own bitmap. Any other drawable is drawn into a new
        // ARGB_8888 bitmap at its intrinsic size. A drawable with no intrinsic size reports -1,
        // which makes createBitmap throw, and callers catch that.
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Creates the single HideBarThread on first use and keeps it. The first context passed in is
     * the one it holds.
     */
    private static synchronized HideBarThread getHideThread(Context context) {
        if (hideBarThread == null) {
            hideBarThread = new HideBarThread(context);
        }

        return hideBarThread;
    }

    /**
     * Scans the running services for SystemUIService and returns its pid. It returns -1 when the
     * service isn't running, the service list is null, or an exception occurs.
     */
    private static int getSystemUiPid(Context context) {
        int uiPid = -1;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (manager != null) {
                // Integer.MAX_VALUE asks for every running service, so the system UI can't be cut
                // off by the limit.
                final List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(
                        Integer.MAX_VALUE);
                if (runningServices != null) {
                    for (final ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
                        if ("com.android.systemui.SystemUIService".equals(
                                serviceInfo.service.getClassName())) {
                            uiPid = serviceInfo.pid;
                            break;
                        }
                    }
                }
            }
        } catch (final Exception e) {
            SLF.e("Could not get status bar pid", e);
        }

        return uiPid;
    }

    /**
     * hide selects the value written to qemu.hw.mainkeys.
     */
    public static void hideNavigationBar(Context context, boolean hide) {
        RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (hide) {
            rootContext.runCommand("sysprop qemu.hw.mainkeys 1");
        } else {
            rootContext.runCommand("sysprop qemu.hw.mainkeys 0");
        }

        rootContext.runCommand("fds " + display.getDisplayId() + " -1 -1");

        WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
        // A static wallpaper is captured before the system UI goes down, so the task below can put
        // it back. With a live wallpaper, getWallpaperInfo is non-null and nothing is captured.
        final Drawable wallpaper = (wallpaperManager.getWallpaperInfo() == null) ? wallpaperManager.getDrawable() : null;

        final int pid = getSystemUiPid(context);

        // The kill and the wallpaper restore run off the calling thread, in that order.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // -1 (no system UI found) would signal every process.
                if (pid > 0) {
                    ProcessUtil.execAsRoot("kill " + pid);
                }

                Log.d("WPP", "doInBackground start");
                if (wallpaper != null) {
                    try {
                        Log.d("WPP", "before convert");
                        Bitmap wallpaperBitmap = convertToBitmap(wallpaper);

                        // restore the wallpaper after the system UI is killed
                        for (int i = 0; i < 1; i++) {
                            Log.d("WPP", "set " + i);
                            wallpaperManager.setBitmap(wallpaperBitmap);

                            Log.d("WPP", "check " + i);
                            if (wallpaperBitmap.sameAs(convertToBitmap(wallpaperManager.getDrawable()))) {
                                Log.d("WPP", "done " + i);
                                break;
                            } else {
                                Log.d("WPP", "bad, sleep " + i);
                                Thread.sleep(100);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d("WPP", "doInBackground end");
                return null;
            }
        }.execute();
    }

    /**
     * Returns whether the bar is visible after the call. A non-full version shows the upgrade
     * alert and returns true without hiding anything. With ADB disabled, inside the cooldown, or
     * with the bar already hidden, it returns the current visibility unchanged.
     */
    public static synchronized boolean hideSystemBar(Context context, boolean showToast) {
        boolean result;

        if (!VersionUtil.isFullVersion(context)) {
            result = true;
            UIHandler.showBuyAlert(context, "Status bar hiding is experimental feature that is enabled only in FULL version.\n\n"
                    + "Please upgrade and support further development.\n\n"
                    + "If Google Play is not available in your country you can buy key to unlock Lite version directly from me using PayPal.\n"
                    + "Please enter your Google account email when buying using Paypal.");
            return result;
        }

        result = isSystemBarVisible(context);

        long currentTime = System.currentTimeMillis();
        if (ProcessUtil.isAdbEnabled(context)) {
            if (currentTime - lastTime > COOLDOWN) {

                // A hide is attempted only for a visible bar. For example, a call 300 ms after the
                // last change returns the current state and leaves lastTime as it was.
                if (result) {
                    lastTime = currentTime;
                    PropertiesRepository repository = PropertiesRepository.getInstance(context);
                    // The hidden state is stored before any command runs, so the repository
                    // reports hidden even if the commands below fail.
                    repository.setStatusBarVisible(context, false);

                    if (showToast) {
                        UIHandler.showToast(context, "隐藏状态栏");
                    }

                    // legacy device hide hack
                    if (LEGACY_MODEL.contains(Build.MODEL)) {
                        // On legacy models, the result comes from hideSystemBarLegacy, and that
                        // method returns false.
                        result = hideSystemBarLegacy(context, showToast);
                    } else {
                        if (!VersionUtil.isIcs()) { // pre ics hide
                            try {
                                RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);

                                Intent intent = new Intent();
                                intent.setClassName("com.android.systemui", "SystemUIService");

                                rootContext.runCommand("kill com.android.systemui");
                            } catch (Exception e) {
                                SLF.e("SystemBarUtil.hideSystemBar", e);
                            }
                        } else { // ICS
                            WallpaperManager wm =
                                    (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
                            // Captured only for a static wallpaper, for the same restore as in
                            // hideNavigationBar.
                            Drawable wallpaper = (wm.getWallpaperInfo() == null) ? wm.getDrawable() : null;

                            Log.d("WPP", "kill");
                            // Issued as root. The task below then re-applies the wallpaper
                            // captured just before.
                            ProcessUtil.execAsRoot("service call activity 42 s16 com.android.systemui");
                            Log.d("WPP", "after kill");

                            final Drawable finalWallpaper = wallpaper;
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    Log.d("WPP", "doInBackground start");
                                    if (finalWallpaper != null) {
                                        try {
                                            Log.d("WPP", "before convert");
                                            Bitmap wallpaperBitmap = convertToBitmap(finalWallpaper);

                                            // restore the wallpaper, retrying until it sticks
                                            for (int i = 0; i < 5; i++) {
                                                Log.d("WPP", "set " + i);
                                                wm.setBitmap(wallpaperBitmap);

                                                Log.d("WPP", "check " + i);
                                                if (wallpaperBitmap.sameAs(convertToBitmap(wm.getDrawable()))) {
                                                    Log.d("WPP", "done " + i);
                                                    break;
                                                } else {
                                                    Log.d("WPP", "bad, sleep " + i);
                                                    Thread.sleep(100);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    Log.d("WPP", "doInBackground end");
                                    return null;
                                }
                            }.execute();
                        } // ics

                        BackgroundService.updateIcon(context);
                        GestureControlSettingsActivity.updateStatus(false);
                        // Reports the bar as hidden once the commands have been issued; their
                        // success isn't checked.
                        result = false;
                    } // legacy hacks
                }
            }
        } else {
            SLF.v("hideSystemBar ignored, adb disabled");
        }

        return result;
    }

    /**
     * Always returns false, meaning hidden, whichever branch runs. Failures are only logged.
     */
    public static synchronized boolean hideSystemBarLegacy(Context context, boolean showToast) {
        if (!VersionUtil.isIcs()) { // pre ics hide
            try {
                RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);

                Intent intent = new Intent();
                intent.setClassName("com.android.systemui", "SystemUIService");

                rootContext.runCommand("kill com.android.systemui");
            } catch (Exception e) {
                SLF.e("SystemBarUtil.hideSystemBar", e);
            }
        } else { // ICS
            // With busybox, a root shell loop keeps killing the system UI. Without it, the shared
            // HideBarThread is used.
            if (PropertiesRepository.getInstance(context).isUseBusyBox()) {
                try {
                    // Root shell loop: while the lock file exists, the system UI is killed once
                    // per second; when showSystemBarLegacy deletes the file, the loop ends and
                    // SystemUIService is restarted. The file path must match the one removed in
                    // showSystemBarLegacy.
                    StringBuffer sb = new StringBuffer();
                    sb.append("touch /sdcard/gmdbar-lock\n");
                    sb.append("while [ -f /sdcard/gmdbar-lock ]\n");
                    sb.append("do\n");
                    // The busybox binary is expected in the app's private files directory.
                    sb.append(context.getFilesDir().getAbsolutePath()).append("/").append("busybox killall com.android.systemui\n");
                    sb.append("sleep 1\n");
                    sb.append("done\n");
                    sb.append("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService\n");

                    ProcessUtil.execAsStatusBarRoot(sb.toString());

                    // isSystemBarVisible reports hidden while this is set; only showSystemBarLegacy
                    // clears it.
                    hiddenWithBusybox = true;
                } catch (Exception e) {
                    SLF.e("hide with busybox", e);
                }
            } else {
                // A new thread is started only when the shared HideBarThread isn't already
                // running, so two loops never run on it at once.
                if (!getHideThread(context).isRunning()) {
                    new Thread(getHideThread(context)).start();
                }
            }
        } // ics

        BackgroundService.updateIcon(context);
        GestureControlSettingsActivity.updateStatus(false);
        return false;
    }

    /**
     * Checks in order: the busybox flag, then a running hide thread that hasn't been asked to
     * quit, and only then the stored visibility preference.
     */
    public static boolean isSystemBarVisible(Context context) {
        boolean result;

        if (hiddenWithBusybox) {
            result = false;
        } else if (getHideThread(context).isRunning() && !getHideThread(context).getQuit()) {
            result = false;
        } else {
            result = PropertiesRepository.getInstance(context).isStatusBarVisible();
        }

        return result;
    }

    /**
     * When the bar is hidden, it is shown first and the caller's thread is then blocked for 2 s
     * before the panel command. Returns true whether or not the command succeeds.
     */
    public static boolean notificationPanel(Context context, int tabIndex) {
        if (!isSystemBarVisible(context)) {
            showSystemBar(context, false);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        try {
            RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
            rootContext.runCommand("expandbar " + tabIndex);
        } catch (Exception e) {
            SLF.e("Error SystemBarUtil.notificationPanel", e);
        }

        return true;
    }

    /**
     * Same show-wait-run sequence as notificationPanel, for the recent-apps command. It also
     * always returns true.
     */
    public static boolean recentAppsList(Context context) {
        if (!isSystemBarVisible(context)) {
            showSystemBar(context, false);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        try {
            RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
            rootContext.runCommand("recentapps");
        } catch (Exception e) {
            SLF.e("Error SystemBarUtil.recentAppsList", e);
        }

        return true;
    }

    /**
     * Returns whether the bar is visible after the call. If the bar is already visible, or the
     * call is inside the cooldown, it returns the current visibility without running anything.
     */
    public static synchronized boolean showSystemBar(Context context, boolean showToast) {
        long currentTime = System.currentTimeMillis();
        boolean barVisible = isSystemBarVisible(context);
        boolean result = barVisible;

        if (currentTime - lastTime > COOLDOWN) {
            if (!barVisible) {
                lastTime = currentTime;
                PropertiesRepository repository = PropertiesRepository.getInstance(context);
                // The visible state is stored before the restart commands are issued, so the
                // repository shows it even if they fail.
                repository.setStatusBarVisible(context, true);

                if (showToast) {
                    UIHandler.showToast(context, "显示状态栏");
                }

                if (LEGACY_MODEL.contains(Build.MODEL)) {
                    result = showSystemBarLegacy(context, showToast);
                } else {
                    if (!VersionUtil.isIcs()) {
                        ProcessUtil.execAsRoot("am startservice -n com.android.systemui/.SystemUIService");
                    } else {
                        // On ICS and later, the service is started both as the app and as root,
                        // with the system library path set.
                        ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
                        ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
                    }

                    BackgroundService.updateIcon(context);
                    GestureControlSettingsActivity.updateStatus(true);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Always returns true. It ends whichever hidden state is active: it removes the busybox lock
     * file, clears hiddenWithBusybox and asks the hide thread to quit, then restarts
     * SystemUIService.
     */
    public static synchronized boolean showSystemBarLegacy(Context context, boolean showToast) {
        boolean result = true;

        if (!VersionUtil.isIcs()) { // pre ics show
            ProcessUtil.execAsRoot("am startservice -n com.android.systemui/.SystemUIService");
        } else {
            try {
                // Deleting the lock file ends the busybox kill loop started in hideSystemBarLegacy; it
                // is done even if that loop was never started.
                ProcessUtil.execAsRoot("rm /sdcard/gmdbar-lock\n");

                hiddenWithBusybox = false;
            } catch (Exception e) {
                SLF.e("show with busybox", e);
            }

            // The null check covers the case where no hide thread was ever created.
            if (hideBarThread != null) {
                hideBarThread.quit();
            }

            ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
            ProcessUtil.execAsRoot("LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
        } // ICS

        BackgroundService.updateIcon(context);
        GestureControlSettingsActivity.updateStatus(true);
        return result;
    }

    /**
     * A hidden bar is shown and a visible one is hidden; either way, the result is the bar's
     * visibility afterwards.
     */
    public static synchronized boolean toggleSystemBar(Context context, boolean showToast) {
        return !isSystemBarVisible(context) ? showSystemBar(context, showToast) : hideSystemBar(context, showToast);
    }
}
