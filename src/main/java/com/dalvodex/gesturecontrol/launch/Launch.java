/*
 * Holds one assignable action as a type plus title, icon and data strings, and converts it to and
 * from a pipe-separated record through toURI and fromURI. The meaning of data depends on type:
 * "package#class" or a package for applications, an intent URI for shortcuts, and an enum name for
 * actions and launchpads. The icon is "bitmap#" plus Base64 PNG, "package#resourceName", or
 * "package#$id", and getIcon decodes whichever form is present, falling back to the package's own
 * icon. The setters fill the fields from package-manager data, and the getters resolve titles and
 * icons on demand, turning failures into null or the raw data.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;

import java.io.ByteArrayOutputStream;

/**
 * Represents an executable action.
 * Supports different launch types: e.g. application, shortcut, action.
 */
public class Launch {
	/**
	 * Field separator for the record; the fields round-trip through fromURI only if none of title,
	 * icon or data contains it.
	 */
	private static final String SEPARATOR = "|";

	private LaunchTypeEnum type;
	private String data;
	private CharSequence title;
	private String icon;
	/**
	 * Set only by setApplication(Context, RecentTaskInfo); neither copy nor toURI carries it.
	 */
	private RecentTaskInfo recentTask;

	public Launch(LaunchTypeEnum type) {
		this.type = type;
	}

	public void copy(Launch other) {
		this.type = other.type;
		this.data = other.data;
		this.title = other.title;
		this.icon = other.icon;
	}

	/**
	 * Recreate object from string
	 *
	 */
	public int fromURI(String uri) {
		// The pipe is escaped because split takes a regex. E.g. "3|ACTION|||PAUSE_GC" gives
		// position 3, type ACTION, null title and icon, and data "PAUSE_GC". Trailing empty fields
		// are dropped by split, hence the length checks.
		String[] parts = uri.split("\\" + SEPARATOR);

		// Malformed input throws here or in valueOf, and the exception reaches the caller.
		int position = Integer.parseInt(parts[0]);
		type = LaunchTypeEnum.valueOf(parts[1]);
		title = parts.length > 2 && parts[2].length() > 0? parts[2] : null;
		icon = parts.length > 3 && parts[3].length() > 0? parts[3] : null;
		data = parts.length > 4 && parts[4].length() > 0? parts[4] : null;

		return position;
	}

	public Intent getApplicationIntent(Context context) {
	    String[] splits = data.split("#");
	    Intent intent;

	    // "pkg#Class" gives an explicit ACTION_MAIN intent for that activity; a bare package asks
	    // the package manager for its launcher intent, which can be null.
	    if (splits.length > 1) {
	        intent = new Intent(Intent.ACTION_MAIN);
	        intent.setClassName(splits[0], splits[1]);
	    } else {
	    	PackageManager packageManager = context.getPackageManager();
	        intent = packageManager.getLaunchIntentForPackage(data);
	    }
	    return intent;
	}

	public String getApplicationPackage() {
	    String[] splits = data.split("#");
	    return splits.length > 1 ? splits[0] : data;
	}

	public String getData() {
		return data;
	}

	public Drawable getIcon(Context context) {
		Drawable returnValue = null;
		try {
			// A null type gets the system placeholder frame.
			if (type == null) {
				returnValue = context.getResources().getDrawable(android.R.drawable.alert_dark_frame);
			} else if (type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager packageManager = context.getPackageManager();

                    if (icon != null) {
                        // icon cached at data build time
                        String[] iconSplits = icon.split("#");
                        // icon stored as Base64 encoded bitmap
                        if (iconSplits[0].equals("bitmap")) {
                            byte[] decodedByte = Base64.decode(icon.substring("bitmap#".length()), Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                            return new BitmapDrawable(bitmap);
                        }

                        // icon should be available in separate package
                        Resources resources = packageManager.getResourcesForApplication(iconSplits[0]);
                        // A "$" prefix marks a numeric resource id, as written by
                        // setApplication(Context, RecentTaskInfo); e.g. "$123" gives 123. Any
                        // other value is looked up by name as a drawable in that package.
                        int id = iconSplits[1].startsWith("$") ?
                                Integer.parseInt(iconSplits[1].substring(1)) :
                                resources.getIdentifier(iconSplits[1], "drawable", iconSplits[0]);
                        returnValue = resources.getDrawable(id);                  
                    } else {
    					String packageName = getApplicationPackage();
    	                ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);

                        // Create a context for the application
                        Context packageContext = context.createPackageContext(packageName,
                                Context.CONTEXT_IGNORE_SECURITY);
                        Resources packageResources = packageContext.getResources();

                        // Fool the android resource systems so that it thinks the DPI of the screen is higher then it really is
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getMetrics(metrics);
                        // The display density is raised to XXHIGH only while the icon loads, so a
                        // higher-density drawable is picked, and then restored.
                        int previousDpi = metrics.densityDpi;
                        metrics.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
                        packageContext.getResources().updateConfiguration(null, metrics);

                        // Load an icon
                        returnValue = packageResources.getDrawable(info.icon);

                        // Set the real DPI back in
                        metrics.densityDpi = previousDpi;
                        packageContext.getResources().updateConfiguration(null, metrics);
                    }
				} catch (NameNotFoundException e) {
					// Ignore
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				try {
					PackageManager packageManager = context.getPackageManager();
                    if (icon != null) {
                        String[] iconSplits = icon.split("#");
                        if (iconSplits[0].equals("bitmap")) {
                            byte[] decodedByte = Base64.decode(icon.substring("bitmap#".length()), Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
                            return new BitmapDrawable(bitmap);
                        }

                        // Find icon
                        Resources resources = packageManager.getResourcesForApplication(iconSplits[0]);
                        // Shortcut icons are looked up by resource name only; the "$id" form is
                        // not handled here.
                        int iconId = resources.getIdentifier(iconSplits[1], "drawable", iconSplits[0]);
                        returnValue = resources.getDrawable(iconId);
                    } else {
				        // For shortcuts, data holds the intent URI written by setShortcut. A
				        // missing package ends in the catch, which leaves null.
				        Intent intent = Intent.getIntent(data);
    					String packageName = intent.getPackage();
                        returnValue = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
    				}
				}
				catch (Exception e) {
					// Ignore
				}
			} else if (type == LaunchTypeEnum.ACTION) {
				// For ACTION, data must be an ActionEnum name; any other value throws and leaves
				// the icon null through the outer catch.
				ActionEnum action = ActionEnum.valueOf(data);
				returnValue = context.getResources().getDrawable(action.getIcon());
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				returnValue = context.getResources().getDrawable(R.drawable.ic_launchpad);
			}
		} catch (Exception e) {
			// Ignore icon render issue
		}
		return returnValue;
	}

	public int getIconId() {
		// Only ACTION and LAUNCHPAD have icon ids of their own; every other type gets the
		// placeholder.
		int iconId = android.R.drawable.alert_dark_frame;
		if (type == LaunchTypeEnum.ACTION) {
			ActionEnum action = ActionEnum.valueOf(data);
			iconId = action.getIcon();
		} else if (type == LaunchTypeEnum.LAUNCHPAD) {
			iconId = R.drawable.ic_launchpad;
		}
		return iconId;
	}

	public RecentTaskInfo getRecentTask() {
		return recentTask;
	}

	public CharSequence getTitle(Context context) {
		try {
			// A stored title always wins; otherwise the title is derived from the type, and any
			// exception falls through to the raw data.
			if (title != null) {
				return title;
			} else if (type == null || type == LaunchTypeEnum.EMPTY) {
				return LaunchTypeEnum.EMPTY.getTitle();
			} else if (type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager packageManager = context.getPackageManager();
	                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(data, 0);
	                return packageManager.getApplicationLabel(applicationInfo);
				} catch (NameNotFoundException e) {
					return data;
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				return title;
			} else if (type == LaunchTypeEnum.ACTION) {
				ActionEnum action = ActionEnum.valueOf(data);
				return action.getTitle();
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				// A launchpad without data shows the type's title; otherwise the title is the
				// string for that launchpad kind.
				return data == null? LaunchTypeEnum.LAUNCHPAD.getTitle() : context.getString(LaunchpadTypeEnum.valueOf(data).getMessageKey());
			}
		} catch (Exception e) {
			// Fall back to the raw data
		}
		return data;
	}

	/**
	 * Has meaning only for actions.
	 *
	 */
	public int getToggleState(Context context) {
		try {
			// Returns 0 when the tested flag is true (gestures paused, system bar visible, touch
			// input disabled), 1 when it is false, and -1 for other actions, other types or
			// errors.
			int result = -1;
			if (type == LaunchTypeEnum.ACTION) {
				ActionEnum actionEnum = ActionEnum.valueOf(getData());
				if (actionEnum == ActionEnum.PAUSE_GC) {
					result = PropertiesRepository.getInstance(context).getPauseGestures()? 0 : 1;
				} else if (actionEnum == ActionEnum.TOGGLE_BAR) {
					result = SystemBarUtil.isSystemBarVisible(context)? 0 : 1;
				} else if (actionEnum == ActionEnum.DISABLE_TOUCH) {
					result = PropertiesRepository.getInstance(context).isDisableTouchInput()? 0 : 1;
				}
			}
			return result;
		} catch (Exception e) {
			// Ignore toggle state issue
			return -1;
		}
	}

	public LaunchTypeEnum getType() {
		return type;
	}

	public void setAction(ActionEnum actionEnum) {
		// Clearing title and icon makes both derive from the enum. The type is not changed here,
		// so it must already be ACTION.
		title = null;
		icon = null;
		data = actionEnum.name();
	}

	/**
	 * Sets a running app.
	 *
	 */
	public void setApplication(Context context, RecentTaskInfo application) {
	    // Fills only title, icon and recentTask; data is left as it was.
	    PackageManager packageManager = context.getPackageManager();
	    try {
	        ApplicationInfo info = packageManager.getApplicationInfo(application.baseIntent.getComponent().getPackageName(), 0);
	        title = packageManager.getApplicationLabel(info);
	    } catch (NameNotFoundException e) {
	        title = "";
        }
	    ResolveInfo resolveInfo = packageManager.resolveActivity(application.baseIntent, 0);
	    if (resolveInfo != null) {
            // The "$" before the numeric icon resource tells getIcon to parse an id instead of
            // looking up a name.
            icon = application.baseIntent.getComponent().getPackageName() + "#$" + resolveInfo.getIconResource();
	    }
	    this.recentTask = application;
	}

	/**
	 * Sets a launchable app.
	 *
	 */
	public void setApplication(Context context, ResolveInfo application) {
		// "package#class" makes getApplicationIntent target this exact activity.
		data = application.activityInfo.packageName + "#" + application.activityInfo.name;
		try {
			title = application.loadLabel(context.getPackageManager());
		} catch (Exception e) {
			// Ignore
		}

		// Save external resource id
		try {
			PackageManager packageManager = context.getPackageManager();
			Resources resources = packageManager.getResourcesForApplication(application.activityInfo.packageName);
			// Stores the resource name rather than the id; getIcon turns it back into an id with
			// getIdentifier.
			String resName = resources.getResourceName(application.activityInfo.icon);
			icon = application.activityInfo.packageName + "#" + resName;
		} catch (Exception e) {
			// Ignore
		}
	}

	public void setApplication(CharSequence title, String data) {
		this.title = title;
		this.data = data;
		// A null icon makes getIcon fall back to the package's own application icon.
		this.icon = null;
	}

	public void setLaunchpad(LaunchpadTypeEnum launchpadTypeEnum) {
		data = launchpadTypeEnum.name();
	}

	/**
	 * Sets launchable shortcuts.
	 * Saves also external resource id if exists.
	 *
	 */
	public void setShortcut(Context context, ResolveInfo application, CharSequence title, Intent intent, ShortcutIconResource iconResource, Bitmap icon) {
		this.title = title;
		// getIcon parses this back with Intent.getIntent when no icon string is stored.
		this.data = intent.toURI();
		// Icon sources in priority order: the returned resource, then the returned bitmap, then
		// the provider activity's own icon.
		if (iconResource != null) {
			this.icon = iconResource.packageName + "#" + iconResource.resourceName;
	    } else if (icon != null) {
            // Store the bitmap as Base64 encoded PNG
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect on the bytes.
            icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
            this.icon = "bitmap#" + Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
	    } else {
			try {
				// Save external resource id
				PackageManager packageManager = context.getPackageManager();
				Resources resources = packageManager.getResourcesForApplication(application.activityInfo.packageName);
				String resName = resources.getResourceName(application.activityInfo.icon);
				this.icon = application.activityInfo.packageName + "#" + resName;
			} catch (Exception e) {
				// Ignore
			}
	    }
	}

	/**
	 * Encodes Launch as a string.
	 *
	 */
	public String toURI(int position) {
		// Type must be non-null. E.g. position 2, SHORTCUT, title "Mail", no icon and data "x"
		// give "2|SHORTCUT|Mail||x"; fromURI reads the empty fields back as null.
		return position + SEPARATOR + type.name() + SEPARATOR
			+ (title != null? title : "") + SEPARATOR
			+ (icon != null? icon : "") + SEPARATOR
			+ (data != null? data : "");
	}

}
