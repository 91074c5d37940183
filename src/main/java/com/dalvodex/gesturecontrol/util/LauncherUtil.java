/*
 * Loads the launcher class from the system Launcher2 package file using the app's class loader and
 * looks up its showAllApps method; any exception is printed and otherwise ignored.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;

public class LauncherUtil {

    public static void startApps(Context c) {
        try {
            DexFile dex = new DexFile(new File("/system/app/Launcher2.apk"));
            Class<?> launcherClass = dex.loadClass("com.android.launcher2.Launcher", c.getClassLoader());
            launcherClass.getMethod("showAllApps", Boolean.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
