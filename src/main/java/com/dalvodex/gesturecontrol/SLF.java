package com.dalvodex.gesturecontrol;

import android.content.Context;
import android.util.Log;

import com.dalvodex.gesturecontrol.util.PropertiesRepository;

/**
 * Logging facade over logcat with the tag "GestureControl". v() logs only while verbose is on,
 * raw() only while verboseRaw is on; the arguments are joined only when the line is written.
 */
public class SLF {
    static final String TAG = "GestureControl";

    public static boolean verbose = false;

    public static boolean verboseRaw = false;

    /**
     * Loads the stored settings, which switch verbose logging on when developer mode asks for it.
     */
    public static void init(final Context context) {
        PropertiesRepository.getInstance(context);
    }

    private static String join(final Object... args) {
        final StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }

    public static void v(final Object... args) {
        if (verbose) {
            Log.v(TAG, join(args));
        }
    }

    public static void d(final Object... args) {
        Log.d(TAG, join(args));
    }

    public static void raw(final Object... args) {
        if (verboseRaw) {
            Log.v(TAG, join(args));
        }
    }

    public static void e(final String message, final Throwable e) {
        Log.e(TAG, message, e);
    }

    /**
     * Logs one line of the input device listing.
     */
    public static void devices(final String prefix, final String line) {
        Log.d(TAG, prefix + line);
    }
}
