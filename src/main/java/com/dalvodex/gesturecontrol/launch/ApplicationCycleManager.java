/*
 * Keeps a process-wide snapshot of recent tasks and a cursor into it, so repeated calls can step
 * back and forth through applications. Each public stepping call queries up to MAX recent tasks,
 * takes the first one as currentTask, and filters the list through cleanUp. nextApp and prevApp
 * rebuild the snapshot only when the filtered list differs from lastRecent; otherwise they move
 * position by one, wrapping through roundRobin when that setting is on. altTab rebuilds the
 * snapshot and clears lastRecent, so the next unforced step rebuilds again. getNextApp and
 * getPrevApp only peek and need actualList to have been set by an earlier altTab, nextApp or
 * prevApp.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;

import com.dalvodex.gesturecontrol.blacklist.BlacklistTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ApplicationCycleManager {
	public static final int MAX = 20;

	/**
	 * Filtered copy that position indexes into; it stays null until the first altTab, nextApp or
	 * prevApp.
	 */
	private static List<RecentTaskInfo> actualList = null;
	/**
	 * Filtered list from the last rebuild in nextApp or prevApp, compared with fresh lists to
	 * detect a change; null means the next unforced step rebuilds.
	 */
	private static List<RecentTaskInfo> lastRecent = null;
	private static RecentTaskInfo currentTask = null;

	/**
	 * Index into actualList of the task chosen last.
	 */
	private static int position = 0;

	/**
	 * Switches to the most recent application other than the current one and
	 * returns its task.
	 *
	 */
	public static RecentTaskInfo altTab(Context context, boolean reversalAllowed) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RecentTaskInfo> list = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		// The first entry of the recent-task list is taken as the foreground task.
		currentTask = list != null && list.size() > 0 ? list.get(0) : null;

		// Alert activity is not interesting; go to previous
		String shortName = currentTask != null ? currentTask.baseIntent.getComponent().flattenToShortString() : "";
        // When the foreground entry is one of these filtered components, the task behind it is
        // treated as current instead.
        if (shortName.contains("LaunchPad") || shortName.contains("AlertActivity")) {
        	currentTask = list != null && list.size() > 1 ? list.get(1) : null;
        }

		list = cleanUp(context, list);
		actualList = new ArrayList<ActivityManager.RecentTaskInfo>(list);

		// When the current app heads the filtered list, position 1 targets the task behind it;
		// e.g. filtered [A, B, C] with A current returns B. If the current app was filtered out,
		// position 0 returns the top entry.
		if (!actualList.isEmpty() && equalTasks(currentTask, actualList.get(0))) {
			position = 1;
		} else {
			position = 0;
		}

		RecentTaskInfo nextApp = null;
		// Only the upper clamp can fire here: a one-entry list headed by the current app gives
		// position 0 and returns null, and an empty list gives position -1.
		if (position < 0) {
			position = 0;
		} else if (position >= actualList.size()) {
			position = actualList.size() - 1;
		} else {
			nextApp = actualList.get(position);
		}

		// Clearing lastRecent makes the next unforced nextApp or prevApp rebuild the snapshot
		// instead of stepping.
		lastRecent = null;
		return nextApp;
	}

	private static List<RecentTaskInfo> cleanUp(Context context, List<RecentTaskInfo> list) {
		// A null query result becomes an empty list; otherwise entries are removed in place from
		// the list passed in.
		if (list == null) {
        	list = new ArrayList<RecentTaskInfo>();
        } else {
	        for (Iterator<RecentTaskInfo> iterator = list.iterator(); iterator.hasNext();) {
	        	RecentTaskInfo current = iterator.next();
	        	String shortName = current.baseIntent.getComponent().flattenToShortString();

	            if (shortName.contains("LaunchPad") || shortName.contains("AlertActivity")) {
	            	iterator.remove();
	            } else if (current.baseIntent.getCategories() != null && current.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
	            	// Tasks whose base intent carries the home category are dropped as well.
	            	iterator.remove();
	            } else {
	            	// Remove if contained in blacklist
	    	        String packageName = current.baseIntent.getComponent().getPackageName();
	    		    Set<String> blacklistSet = LaunchListRepository.getInstance().getPackageSet(context, BlacklistTypeEnum.BLACKLIST_APP_CYCLE);
	    		    if (blacklistSet.contains(packageName)) {
	    	        	iterator.remove();
	    		    }
	            }
	        }
        }
		return list;
	}

	public static boolean equalTasks(RecentTaskInfo task1, RecentTaskInfo task2) {
		String component1 = task1 != null ? task1.baseIntent.getComponent().flattenToString() : null;
		String component2 = task2 != null ? task2.baseIntent.getComponent().flattenToString() : null;
		// The identity check covers two null components, which count as equal; null against a
		// non-null component does not.
		if ((component1 == component2) || (component1 != null && component2 != null && component1.equals(component2))) {
			return true;
		} else {
			return false;
		}
	}

	public static RecentTaskInfo getCurrentApp() {
		return currentTask;
	}

	public static RecentTaskInfo getNextApp(Context context) {
		// Peeks one step toward index 0 without moving position.
		int newIndex = position - 1;

		newIndex = roundRobin(context, newIndex);

		RecentTaskInfo recentTask = null;
		// The newIndex != position test rejects a wrap that lands back on itself; e.g. a size-1
		// list at position 0 gives -1, which wraps to 0 and returns null.
		if (newIndex >= 0 && newIndex < actualList.size() && newIndex != position) {
			recentTask = actualList.get(newIndex);
		}
		return recentTask;
	}

	public static RecentTaskInfo getPrevApp(Context context, RecentTaskInfo currentApp) {
		RecentTaskInfo recentTask = null;

		// is last?
		if (position < actualList.size()) {
			// Peeks one step away from index 0 without moving position; with wrapping off,
			// stepping past the end returns null.
			int newIndex = position + 1;
			newIndex = roundRobin(context, newIndex);
			if (newIndex < actualList.size()) {
				recentTask = actualList.get(newIndex);
			}
		}

		return recentTask;
	}

	public static List<RecentTaskInfo> getRecentList(Context context) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RecentTaskInfo> list = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		list = cleanUp(context, list);
		return list;
	}

	private static boolean isListChanged(List<RecentTaskInfo> list) {
		// Needs lastRecent to be non-null, which callers check first. Lists count as changed when
		// their sizes differ or any pair at the same index fails equalTasks.
		if (list.size() == lastRecent.size()) {
			for (int i = 0; i < list.size(); i++) {
				if (!equalTasks(list.get(i), lastRecent.get(i))) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public static boolean isSameAsCurrent(RecentTaskInfo task) {
		return equalTasks(currentTask, task);
	}

	/**
	 * Steps to the next recent application (position - 1) and returns its task.
	 *
	 */
	public static RecentTaskInfo nextApp(Context context, boolean forceStep) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RecentTaskInfo> list = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		currentTask = list != null && list.size() > 0 ? list.get(0) : null;

		list = cleanUp(context, list);
		// Without forceStep, a first call or a changed list only rebuilds the snapshot, resets
		// position to 0 and returns null; a repeat call on the same list steps. With forceStep the
		// old snapshot is kept and stepped.
		if (!forceStep && (lastRecent == null || isListChanged(list))) {
			actualList = new ArrayList<RecentTaskInfo>(list);
			lastRecent = list;
			position = 0;
		} else {
			RecentTaskInfo nextApp = null;
			// For example, position 2 steps to 1. At position 0 with wrapping off, -1 yields null
			// and Math.max keeps position at 0; with wrapping on and a size of 3, -1 becomes 2.
			int newIndex = position - 1;
			newIndex = roundRobin(context, newIndex);
			if (newIndex >= 0 && newIndex < actualList.size()) {
				nextApp = actualList.get(newIndex);
			}
			position = Math.max(0, newIndex);
			return refresh(nextApp, list);
		}

		return null;
	}

	/**
	 * Steps to the previous recent application (position + 1) and returns its task.
	 */
	public static RecentTaskInfo prevApp(Context context, boolean forceStep) {
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RecentTaskInfo> list = activityManager.getRecentTasks(MAX, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
		currentTask = list != null && list.size() > 0 ? list.get(0) : null;

		// Alert activity is not interesting; go to previous
		String shortName = currentTask != null ? currentTask.baseIntent.getComponent().flattenToShortString() : "";
        if (shortName.contains("LaunchPad") || shortName.contains("AlertActivity")) {
        	currentTask = list != null && list.size() > 1 ? list.get(1) : null;
        }

		list = cleanUp(context, list);
		// On a rebuild, position targets the task behind the current app, as in altTab.
		if (!forceStep && (lastRecent == null || isListChanged(list))) {
			actualList = new ArrayList<RecentTaskInfo>(list);
			lastRecent = list;
			if (!actualList.isEmpty() && equalTasks(currentTask, actualList.get(0))) {
				position = 1;
			} else {
				position = 0;
			}
		} else if (forceStep || (position < actualList.size() && equalTasks(currentTask, actualList.get(position)))) {
			// This branch runs when forced, or when the entry at position is now in front, meaning
			// the last switch took effect; otherwise the same entry is offered again. E.g.
			// position 1 with B now current moves to 2.
			int newIndex = position + 1;
			newIndex = roundRobin(context, newIndex);
			position = newIndex;
		}

		RecentTaskInfo nextApp = null;
		if (position < 0) {
			position = 0;
		} else if (position >= actualList.size()) {
			// Past the end with wrapping off, position is pulled back to the last index but no
			// task is returned.
			position = actualList.size() - 1;
		} else {
			nextApp = actualList.get(position);
		}

		return refresh(nextApp, list);
	}

	private static RecentTaskInfo refresh(RecentTaskInfo nextApp, List<RecentTaskInfo> list) {
		// Returns the fresh list's entry for the same component, so the caller gets current task
		// data. The entry is also written into lastRecent at that index to keep the change check
		// in step.
		if (nextApp != null) {
			for (int i = 0; i < list.size(); i++) {
				if (equalTasks(list.get(i), nextApp)) {
					if (lastRecent != null && i < lastRecent.size()) {
						lastRecent.set(i, list.get(i));
					}
					return list.get(i);
				}
			}
			// Falls back to the snapshot entry when the fresh list no longer contains that
			// component.
			return nextApp;
		} else {
			return null;
		}
	}

	private static int roundRobin(Context context, int newIndex) {
		// Wraps by one list length only, which is enough because callers move by one; e.g. with
		// size 4, index 4 becomes 0 and -1 becomes 3.
		if (PropertiesRepository.getInstance(context).getAppCycleRoundRobin()) {
			if (newIndex < 0) {
				newIndex += actualList.size();
			} else if (newIndex >= actualList.size()) {
				newIndex -= actualList.size();
			}
			return newIndex;
		} else {
			// With wrapping off, the index is returned unchanged and the callers' bounds checks
			// turn it into null.
			return newIndex;
		}
	}

	public static void update(Context context, RecentTaskInfo task) {
		// Moves the task to the head of lastRecent, so a following nextApp or prevApp sees the
		// reordered recent list as unchanged and steps; it does nothing before the first rebuild
		// or after altTab.
		if (lastRecent != null) {
			lastRecent.remove(task);
			lastRecent.add(0, task);
		}
	}
}
