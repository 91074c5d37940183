/*
 * Answers licensing and device questions for the rest of the app: whether it is a full, registered
 * or trial build, which store page to open, and what the kernel and SDK are. Results are cached in
 * static fields, so the first Context passed decides the pen mode for the life of the process. The
 * full-version flag is shared by isFullVersion and isSpenTrialVersion; resetFullCheck clears it so
 * that the next call reads the manifest meta-data again. checkRegistration updates the
 * registration key in the background, and isRegisteredWithKey reads it back from
 * PropertiesRepository.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.GestureRepository;
import com.dalvodex.gesturecontrolkey.IRegistrationKeyService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class VersionUtil {
	private static String	seLinuxContext;
	/**
	 * Cached result of the manifest key check; null means not yet checked, and resetFullCheck sets
	 * it back to null.
	 */
	private static Boolean	fullVersion;
	/**
	 * Null means the stored key has not been read yet, or was just cleared; isRegisteredWithKey
	 * then reads it again.
	 */
	private static Boolean	registrationKey;
	private static Boolean	spenMode;
	private final static String KEY = "REPLACE_WITH_FULL_VERSION_KEY";
	private final static String SPEN_KEY = "REPLACE_WITH_SPEN_KEY"; 

	/**
	 * Binds to the separate key service and returns at once; the stored key is updated later, on
	 * the main thread, when the connection arrives.
	 */
	public static void checkRegistration(final Context context) {
		try {
			ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
						IBinder service) {
					try {
						PackageManager pm = context.getPackageManager();
						// A key is accepted only from a package signed with this app's
						// certificate; otherwise any stored key is cleared.
						if (className == null
								|| pm.checkSignatures(context.getPackageName(),
										className.getPackageName()) != PackageManager.SIGNATURE_MATCH) {
							PropertiesRepository.getInstance(context)
									.setRegistrationKey(context, null);
							registrationKey = null;
							return;
						}
						IRegistrationKeyService mService = IRegistrationKeyService.Stub
								.asInterface(service);
						String info = mService.getRegistrationInfo();
						// The five-character prefix is stripped, so "_key_ABC" stores "ABC". A
						// reply without the prefix leaves the stored key unchanged.
						if (info.startsWith("_key_")) {
							PropertiesRepository.getInstance(context)
									.setRegistrationKey(context,
											info.substring(5));
							registrationKey = true;
						}
					} catch (Exception e) {
						PropertiesRepository.getInstance(context)
								.setRegistrationKey(context, null);
						registrationKey = null;
					} finally {
						// Unbinding after a single read means each checkRegistration call gets one
						// answer.
						context.unbindService(this);
					}
				}

				public void onServiceDisconnected(ComponentName className) {
					// Nothing so far
				}
			};

			// When the bind fails, the connection is still unbound, ignoring errors, and the key
			// is cleared, so an app without the key service counts as unregistered.
			if (!context.bindService(
					new Intent(
							"com.dalvodex.gesturecontrolkey.RegistrationKeyService"),
					mConnection, Context.BIND_AUTO_CREATE)) {
				try {
					context.unbindService(mConnection);
				} catch (Exception e) {
					
				}
				PropertiesRepository.getInstance(context).setRegistrationKey(
						context, null);
				registrationKey = null;
			}

		} catch (Exception e) {
			// do nothing
		}

	}

	/**
	 * Uses the label from the package manager; any failure falls back to the fixed default title.
	 */
	public static String getAppTitle(Context context) {
		String appTitle = "GMD GestureControl";

		try {
			PackageManager packageManager = context.getPackageManager();
			return packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).loadLabel(packageManager)
					.toString();
		} catch (Exception e) {
			// ok, we do nothing
		}

		return appTitle;

	}

	/**
	 * Pen-mode builds point to the pen package's store page; all others point to this app's page.
	 */
	public static Uri getBuyMarketUri(Context context) {
		if (isSpenMode(context))
			return Uri.parse("market://details?id=com.gmd.spencontrol");

		return Uri.parse("market://details?id=com.dalvodex.gesturecontrol");
	}
	
	public static String getSELinuxContext() {
		return seLinuxContext;
	}

	public static int getSdk() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns null if the own package cannot be found; registered builds get " registered to " and
	 * the stored key appended.
	 */
	public static String getVersionName(Context context) {
		String v = null;
		try {

			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			v = packageInfo.versionName;
			if (isRegisteredWithKey(context))
				v = v
						+ " registered to "
						+ PropertiesRepository.getInstance(context)
								.getRegistrationKey(context);
		} catch (NameNotFoundException e) {
			SLF.e("VersionUtil.getVersionName", e);
		}

		return v;
	}

	/**
	 * Falls back to returning the input unchanged if MD5 is unavailable.
	 */
	private static String hash(String s) {
		String digest = s;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(s.getBytes());
			digest = new String(digester.digest());
		} catch (NoSuchAlgorithmException e) {
			SLF.e("Digester", e);
		}
		return digest;
	}

	/**
	 * The stamp in key1 and its salted hash in key2 are what isExpiredTrialVersion later checks.
	 */
	public static void initSpenKey(final Context context) {
		if (!isSpenMode(context))
			return;

		SharedPreferences preferences = context.getSharedPreferences("spenkey",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		long time = System.currentTimeMillis();

		if (isSpenTrialVersion(context)) {
			// A trial stamp is written only on a fresh install, so reinstalling over existing data
			// does not restart the trial.
			if (isFreshInstall(context)) {
				editor.putLong("key1", time);
				editor.putString("key2",
						hash("REPLACE_WITH_SPEN_TRIAL_SALT" + String.valueOf(time)));
				editor.commit();
			}
		} else {
			// A full build rewrites its stamp with the full salt on every call; a later trial run
			// turns this into a new trial period.
			editor.putLong("key1", time);
			editor.putString("key2",
					hash("REPLACE_WITH_SPEN_FULL_SALT" + String.valueOf(time)));
			editor.commit();
		}

	}

	/**
	 * Looks for the substring in the kernel version string reported by the JVM property
	 * os.version.
	 */
	public static boolean isCMKernel() {
		String kernelVersion = System.getProperty("os.version");
		return kernelVersion.contains("cyanogenmod");
	}

	public static boolean isExpiredTrialVersion(Context context) {
		if (!isSpenMode(context))
			return false;

		if (!isSpenTrialVersion(context))
			return false;

		try {

			long now = System.currentTimeMillis();

			SharedPreferences preferences = context.getSharedPreferences(
					"spenkey", Context.MODE_PRIVATE);
			// A missing stamp reads as -1 and counts as expired.
			long sTime = preferences.getLong("key1", -1);
			if (sTime < 0)
				return true;

			String hashFull = hash("REPLACE_WITH_SPEN_FULL_SALT"
					+ String.valueOf(sTime));
			String hashTrial = hash("REPLACE_WITH_SPEN_TRIAL_SALT"
					+ String.valueOf(sTime));

			String knownKey = preferences.getString("key2", "");

			// A full-salt record means the user had the full build; the trial starts now and is
			// rewritten with the trial salt.
			if (knownKey.equals(hashFull)) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("key1", now);
				editor.putString("key2", hash("REPLACE_WITH_SPEN_TRIAL_SALT"
						+ String.valueOf(now)));
				editor.commit();
				return false;
			}

			// Any key2 that matches neither hash, including a missing one, counts as expired.
			if (!knownKey.equals(hashTrial))
				return true;

			// The window is 1*1000*60*60*24*2 = 172,800,000 ms, or two days. With sTime 1000, any
			// now from 1000 to 172,801,000 is valid, and a clock set back before sTime expires the
			// trial.
			if (now < sTime || now > sTime + 1 * 1000 * 60 * 60 * 24*2)
				return true;
		} catch (Exception e) {
			// Any error while reading counts as expired.
			return true;
		}

		return false;
	}

	/**
	 * True only when both preference files are empty and no custom gestures exist.
	 */
	public static boolean isFreshInstall(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("spenkey",
				Context.MODE_PRIVATE);
		Map<String, ?> map = preferences.getAll();
		if (map.size() == 0) {
			preferences = context.getSharedPreferences("GestureControl",
					Context.MODE_PRIVATE);
			map = preferences.getAll();
			if (map.size() == 0)
				if (GestureRepository.getInstance(context)
						.getCustomGestures(context).size() == 0)
					return true;

		}

		return false;
	}
	
	public static boolean isFullVersion(Context context ) {
		if (isSpenMode(context))
			return true;
		
		if (fullVersion == null) {
			PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle meta = appInfo.metaData;
				String key = null;
				if (meta != null)
					key = appInfo.metaData.getString("key");
				// A missing meta-data bundle or key gives false.
				fullVersion = key != null && key.equals(KEY);
			} catch (NameNotFoundException e) {
				fullVersion = false;
			}
		}

		// Called for its side effect of filling registrationKey before it is unboxed below.
		if (!fullVersion)
			isRegisteredWithKey(context);

		return (fullVersion || registrationKey );
	}

	
	/**
	 * True only in pen mode, with a stored rotation-0 width of exactly 800, and a model name not
	 * starting with "GT-N5".
	 */
	public static boolean isGalaxyNote1(Context context) {
		int width = PropertiesRepository.getInstance(context).getRotation0DisplayWidth(context);

		if (!isSpenMode(context))
			return false;
		
		if (width != 800)
			return false;
		
		if (Build.MODEL.startsWith("GT-N5"))
			return false;
			
		return true;
	}

	public static boolean isIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Treats any kernel version starting with "3" as a match.
	 */
	public static boolean isIcsKernel() {
		String kernelVersion = System.getProperty("os.version");
		return kernelVersion.startsWith("3");
	}

	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	/**
	 * The cached value is true whenever any registration key is stored.
	 */
	public static boolean isRegisteredWithKey(Context context) {
		if (registrationKey == null) {
			String key = PropertiesRepository.getInstance(context)
					.getRegistrationKey(context);
			registrationKey = key != null;
		}

		return registrationKey;
	}

	public static boolean isSpenFullInstalled(Context context) {
		try {
			PackageManager pm = context.getPackageManager();		
			pm.getApplicationInfo("com.gmd.spencontrol", PackageManager.GET_META_DATA);
			return true;
		} catch (NameNotFoundException e) {
			// do nothing
		}
		return false;
	}

	public static boolean isSpenLitePackage(Context context) {
		return context.getPackageName().equals("com.gmd.spencontrollite");
	}

	/**
	 * Computed once from the first Context and cached for the process.
	 */
	public static boolean isSpenMode(Context context) {
		if (spenMode==null)
			spenMode = context.getPackageName().startsWith("com.gmd.spencontrol");
		return spenMode;
	}
	
	/**
	 * Fills the same fullVersion cache, here from the "spen_key" entry. isFullVersion returns
	 * early in pen mode, so the two checks never both write it.
	 */
	public static boolean isSpenTrialVersion(Context context) {
		if (!isSpenMode(context))
			return false;
		
		if (fullVersion == null) {
			PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle meta = appInfo.metaData;
				String key = null;
				if (meta != null)
					key = appInfo.metaData.getString("spen_key");
				fullVersion = key != null && key.equals(SPEN_KEY);
				
				// The lite package uses the full pen package's meta-data instead. If that package
				// is not installed, the lookup throws and the build counts as a trial.
				if (context.getPackageName().equals("com.gmd.spencontrollite")) {					
					appInfo = packageManager.getApplicationInfo(
							"com.gmd.spencontrol", PackageManager.GET_META_DATA);
					meta = appInfo.metaData;
					key = null;
					if (meta != null)
						key = appInfo.metaData.getString("spen_key");
					fullVersion = key != null && key.equals(SPEN_KEY);					
				}
			} catch (NameNotFoundException e) {
				fullVersion = false;
			}
		}

		return !fullVersion;
	}

	public static void resetFullCheck() {
		fullVersion = null;
	}

	public static void setSELinuxContext(String seLinuxContext) {
		VersionUtil.seLinuxContext = seLinuxContext;
	}
}
