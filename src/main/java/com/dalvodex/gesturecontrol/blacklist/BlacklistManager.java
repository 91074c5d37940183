/*
 * Runs one low-priority background thread that, every two seconds, reads the package of the top
 * running task. When that package differs from the last one seen, it is compared against three
 * launch lists, and the result pauses or resumes gestures, hides or shows the system bar, and
 * disables or enables trigger areas. A pause or bar hide is undone only if this loop applied it,
 * which executedPause and executedHideBar track; triggers simply follow list membership. The same
 * loop finishes a registered settings activity when another app comes to the front, and it caches
 * keyboard visibility. start and stop share the scheduler field, and calling start while a
 * scheduler is running does nothing.
 */
package com.dalvodex.gesturecontrol.blacklist;

import android.app.ActivityManager;
import android.content.Context;

import com.dalvodex.gesturecontrol.GestureControlSettingsActivity;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.UIHandler;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.launch.LaunchListRepository;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;
import com.dalvodex.gesturecontrol.util.VersionUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Periodically checks the foreground app against the blacklists and pauses gestures,
 * hides the system bar or disables triggers accordingly.
 */
public class BlacklistManager {
    public static int i = 0;
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static BlacklistManager instance;
    /**
     * Null before start and again after stop; start uses a null or shut-down scheduler to decide
     * whether to build a new one.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Last foreground package processed. The blacklist checks run only when this changes, so a
     * switch sequence A, A, B checks A once and then B. The own app is ignored and leaves this
     * unchanged, so going A, own app, A does not re-check A.
     */
    private String lastTask;
    /**
     * True only while a pause applied by this loop is active, so a pause set by other means is
     * never lifted just because a non-blacklisted app comes forward.
     */
    private boolean executedPause;
    /**
     * True only while a bar hide applied by this loop is active; the bar is restored only in that
     * case.
     */
    private boolean executedHideBar;
    /**
     * Time of the last notification panel query; it starts at 0, so the first
     * isNotificationPanelVisible call always queries.
     */
    private long lastNotificationPanelCheck;
    private long lastKeyboardCheck;
    private boolean notificationPanelVisible;
    /**
     * Written by the scheduled loop on every tick and only read by isKeyboardVisible.
     */
    private boolean keyboardVisible;
    /**
     * Settings activity registered from outside; the loop finishes it when another app comes to
     * the front and then drops the reference.
     */
    private GestureControlSettingsActivity settingsActivity;

    private BlacklistManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BlacklistManager getInstance() {
        if (instance == null) {
            instance = new BlacklistManager();
        }
        return instance;
    }

    /**
     * Only the toast depends on the user setting; callers change the gesture, bar or trigger state
     * regardless.
     */
    private void showToast(Context context, String msg, int icon) {
        if (PropertiesRepository.getInstance(context).getShowBlacklistNotification()) {
            UIHandler.showGestureToast(context, msg, icon);
        }
    }

    public void checkAppAsync(final Context context) {
    }

    public GestureControlSettingsActivity getSettingsActivity() {
        return settingsActivity;
    }

    public void setSettingsActivity(GestureControlSettingsActivity newSettingsActivity) {
        settingsActivity = newSettingsActivity;
    }

    public boolean isExecutedPause() {
        return executedPause;
    }

    /**
     * Returns the value cached by the scheduled loop; it stays false until the first tick has run.
     */
    public boolean isKeyboardVisible(final Context context) {
        return keyboardVisible;
    }

    /**
     * Returns whether the notification panel is visible, re-checking it at most once per second.
     */
    public boolean isNotificationPanelVisible(final Context context) {
        // Throttle: calls at 0 ms and 500 ms after a query share its result, while a call at 1000
        // ms or later queries ProcessUtil again.
        if (System.currentTimeMillis() - lastNotificationPanelCheck >= 1000) {
            lastNotificationPanelCheck = System.currentTimeMillis();
            notificationPanelVisible = ProcessUtil.isNotificationPanelVisible(context);
            lastNotificationPanelCheck = System.currentTimeMillis();
        }
        return notificationPanelVisible;
    }

    public void start(final Context context) {
        // Creates a scheduler only when none exists or the previous one was shut down, so repeated
        // start calls don't stack loops; the context captured is the one from this call.
        if (scheduler == null || scheduler.isShutdown()) {
            // Named, minimum-priority thread so the polling yields to other work.
            scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = Executors.defaultThreadFactory().newThread(runnable);
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.setName("GMD-Blacklist");
                    return thread;
                }
            });

            // Captured once and reused by every tick of this scheduler.
            final PropertiesRepository prop = PropertiesRepository.getInstance(context);

            // With a fixed delay, each run starts 2000 ms after the previous one ends, and the
            // first run starts 2000 ms after start.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // Everything runs inside a try, because an exception escaping run would cancel
                    // all later runs of scheduleWithFixedDelay.
                    try {
                        ActivityManager manager = (ActivityManager) context
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        // Asks for just one entry, the top task.
                        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                        if (tasks != null && !tasks.isEmpty()) {

                            String currentTask = null;
                            try {
                                // If topActivity is missing, the inner catch leaves currentTask
                                // null and this tick skips the blacklist checks.
                                currentTask = tasks.get(0).topActivity.getPackageName();
                                if (currentTask.equals(context.getPackageName())) {
                                    //our own app is never checked against the blacklists
                                    currentTask = null;
                                } else if (settingsActivity != null) {
                                    //settings activity is closed when another app comes to front
                                    if (!tasks.get(0).topActivity.getClassName()
                                            .contains("LaunchPad")) {
                                        // The activity is finished only when the top class name
                                        // lacks "LaunchPad"; clearing the reference stops later
                                        // ticks from finishing it again.
                                        settingsActivity.finish();
                                        settingsActivity = null;
                                    }
                                }
                            } catch (Exception ex) {
                                //top activity may be unavailable
                                SLF.e("BlacklistManager currentTask", ex);
                            }

                            // The checks run only on a change of foreground package; the first
                            // real package seen always counts as a change, because lastTask starts
                            // null.
                            if (currentTask != null && (lastTask == null || !lastTask.equals(currentTask)))
                            {
                                lastTask = currentTask;

                                //we check for blacklist of disabling gesture
                                boolean found = false;
                                // Exact package match against each entry; the loop stops at the
                                // first hit, so duplicate entries make no difference.
                                List<Launch> launchForTypeList = LaunchListRepository.getInstance()
                                        .getLaunchList(context, BlacklistTypeEnum.BLACKLIST_PAUSE);
                                for (Launch entity : launchForTypeList) {
                                    if (entity.getApplicationPackage().equals(currentTask)) {
                                        found = true;
                                        break;
                                    }
                                }

                                // Read fresh on each check, so a pause set elsewhere counts as
                                // paused, and then no toast is shown and executedPause is not set.
                                boolean paused = PropertiesRepository.getInstance(context)
                                        .getPauseGestures();

                                //if we are not paused and we are in the blacklisted activity - pause
                                if (found) {
                                    if (!paused) {
                                        // Marks the pause as owned by this loop, so the resume
                                        // branch below may later undo it.
                                        executedPause = true;
                                        showToast(context, "手势控制-黑名单\n手势控制 : 禁用",
                                                R.drawable.ic_pause);
                                        prop.setPauseGestures(context, true);
                                        //elements cannot be triggered if we stopped gestures
                                        ProcessUtil.setConsumeEvents(context, false);
                                        // Refreshes the pause state shown by the settings screen.
                                        GestureControlSettingsActivity.updatePause();
                                    }
                                } else { //paused but there is no application from blacklist displayed
                                    //resume only if the pause was done here
                                    if (paused && executedPause) {
                                        // Cleared first, so the resume happens once per pause
                                        // applied by this loop.
                                        executedPause = false;
                                        showToast(context, "手势控制-黑名单\n手势控制 : 启用",
                                                R.drawable.ic_pause);
                                        prop.setPauseGestures(context, false);
                                        GestureControlSettingsActivity.updatePause();
                                    }
                                }

                                //we check for blacklist of hiding status/action bars
                                found = false;
                                launchForTypeList = LaunchListRepository.getInstance().getLaunchList(context,
                                        BlacklistTypeEnum.BLACKLIST_HIDE_BAR);
                                for (Launch entity : launchForTypeList) {
                                    if (entity.getApplicationPackage().equals(currentTask)) {
                                        found = true;
                                        break;
                                    }
                                }

                                // Queried fresh, so a bar already hidden by other means leaves
                                // executedHideBar false and is not restored later.
                                boolean visible = SystemBarUtil.isSystemBarVisible(context);
                                if (found) { //hide if there is entry
                                    if (visible) {
                                        executedHideBar = true;
                                        showToast(context, "手势控制-黑名单\n状态栏 : 禁用",
                                                R.drawable.ic_bar);
                                        SystemBarUtil.hideSystemBar(context, false);
                                    }
                                } else { //show status/action bar if there is no entry
                                    if (!visible
                                            && executedHideBar) {
                                        executedHideBar = false;

                                        // The bar is shown again only when
                                        // VersionUtil.isFullVersion is true; executedHideBar is
                                        // cleared either way, so the restore is not retried on
                                        // later app changes.
                                        if (VersionUtil.isFullVersion(context)) {
                                            showToast(context, "手势控制-黑名单\n状态栏 : 启用",
                                                    R.drawable.ic_bar);
                                            SystemBarUtil.showSystemBar(context, false);
                                        }
                                    }
                                }

                                //we check for blacklist of disabling gesture triggers
                                found = false;
                                launchForTypeList = LaunchListRepository.getInstance()
                                        .getLaunchList(context, BlacklistTypeEnum.BLACKLIST_TRIGGER);
                                for (Launch entity : launchForTypeList) {
                                    if (entity.getApplicationPackage().equals(currentTask)) {
                                        found = true;
                                        break;
                                    }
                                }

                                // Triggers have no ownership flag: any switch to a non-blacklisted
                                // app re-enables them, even if they were disabled by other means.
                                boolean triggersEnabled = prop.getTriggersEnabled();
                                //disable if presented on blacklist
                                if (found) {
                                    if (triggersEnabled) {
                                        showToast(context, "手势控制-黑名单\n触发区域 : 禁用",
                                                R.drawable.ic_bar);
                                        prop.setTriggersEnabled(false);
                                    }
                                } else { //enable automatically
                                    if (!triggersEnabled) {
                                        showToast(context, "手势控制-黑名单\n触发区域 : 启用",
                                                R.drawable.ic_bar);
                                        prop.setTriggersEnabled(true);
                                    }
                                }
                            }
                        }

                        // Updated on every tick, whether or not the foreground app changed.
                        keyboardVisible = ProcessUtil.isKeyboardVisible(context);
                    } catch (Exception e) {
                        // Catch-all that logs the error and keeps the schedule alive.
                        SLF.e("BlacklistManager", e);
                    }
                }
            }, 2000, 2000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * shutdown lets a running tick finish, and nulling the field lets the next start build a fresh
     * scheduler; lastTask and the executed flags keep their values.
     */
    public void stop() {
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
    }
}
