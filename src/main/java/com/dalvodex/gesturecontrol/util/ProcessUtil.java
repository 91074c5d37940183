package com.dalvodex.gesturecontrol.util;

import android.content.Context;
import android.provider.Settings;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.parser.TouchParserContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs shell commands as root (through su) or as the app, and drives the event reader: it tells
 * the reader to grab the touch device (SIGUSR1) or to release it (SIGUSR2) and ends it.
 */
public class ProcessUtil {

    private static final String READER = "/gmdgetevent";
    private static final String CAPTURE = "/gmdcapture";

    private static volatile boolean consumeEvents = false;
    private static volatile boolean launchPadStarted = false;
    private static Process statusBarShell;
    private static Process captureShell;

    /**
     * True when a root shell answers. A security context reported by the shell is kept for the
     * event reader.
     */
    public static boolean init() {
        final String id = execForOutput("su", "id");
        if (id == null) {
            return false;
        }
        final int idx = id.indexOf("context=");
        if (idx >= 0) {
            VersionUtil.setSELinuxContext(id.substring(idx + 8).trim().split("\\s")[0]);
        }
        return true;
    }

    public static synchronized boolean execAsRoot(String command) {
        return execForOutput("su", command) != null;
    }

    /**
     * With wait the command has finished when this returns; otherwise it runs on its own thread.
     */
    public static boolean execAsRoot(final String command, boolean wait) {
        if (wait) {
            return execAsRoot(command);
        }
        new Thread() {
            public void run() {
                execAsRoot(command);
            }
        }.start();
        return true;
    }

    public static boolean execAsApp(String command) {
        return execForOutput("sh", command) != null;
    }

    public static boolean execAsRootBB(Context context, String args) {
        return execAsRoot(context.getFilesDir().getAbsolutePath() + "/busybox " + args);
    }

    /**
     * Hands the script to a root shell kept for the status bar, without waiting for it.
     */
    public static synchronized void execAsStatusBarRoot(String script) {
        try {
            if (statusBarShell == null || !isAlive(statusBarShell)) {
                statusBarShell = startQuietRootShell();
            }
            final OutputStream out = statusBarShell.getOutputStream();
            out.write((script + "\n").getBytes());
            out.flush();
        } catch (Exception e) {
            SLF.e("ProcessUtil.execAsStatusBarRoot", e);
        }
    }

    public static boolean execKeyEvent(int keyCode, Context context) {
        return execAsRoot("input keyevent " + keyCode);
    }

    public static boolean execLongKeyEvent(int keyCode, Context context) {
        return execAsRoot("input keyevent --longpress " + keyCode);
    }

    /**
     * Kills the processes that run the given program and returns when they are signalled.
     */
    public static void killall(Context context, String path) {
        final List<String> pids = pidsOf(path);
        if (!pids.isEmpty()) {
            execAsRoot("kill " + join(pids));
        }
    }

    public static synchronized void destroy(Context context) {
        setConsumeEvents(context, false);
        if (statusBarShell != null) {
            statusBarShell.destroy();
            statusBarShell = null;
        }
    }

    public static boolean isConsumeEvents() {
        return consumeEvents;
    }

    /**
     * Sets the flag and asks the running reader to grab the touch device, so that other apps no
     * longer get its touches, or to release it. Nothing is sent when the flag does not change.
     */
    public static synchronized void setConsumeEvents(Context context, boolean consume) {
        if (consumeEvents == consume) {
            return;
        }
        consumeEvents = consume;
        final List<String> pids = pidsOf(context.getFilesDir().getAbsolutePath() + READER);
        if (!pids.isEmpty()) {
            execAsRoot("kill -" + (consume ? "USR1 " : "USR2 ") + join(pids));
        }
    }

    public static boolean isLaunchPadStarted() {
        return launchPadStarted;
    }

    public static void setLaunchPadStarted(boolean started) {
        launchPadStarted = started;
    }

    public static boolean isKeyboardVisible(Context context) {
        final String state = execForOutput("su", "dumpsys input_method");
        return state != null && state.contains("mInputShown=true");
    }

    public static boolean isNotificationPanelVisible(Context context) {
        final String state = execForOutput("su", "dumpsys window windows");
        if (state == null) {
            return false;
        }
        for (String line : state.split("\n")) {
            if (line.contains("mCurrentFocus") && (line.contains("StatusBar") || line.contains("NotificationShade"))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    public static boolean isAdbEnabledSecure(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
    }

    /**
     * Start: a copy of the reader, under its own name, writes the raw events of the touch devices
     * to the file. Stop: it is ended and the file is complete when this returns.
     */
    public static synchronized void captureEvents(Context context, boolean start, String file) {
        final String dir = context.getFilesDir().getAbsolutePath();
        try {
            if (captureShell != null) {
                killall(context, dir + CAPTURE);
                captureShell.waitFor();
                captureShell = null;
            }
            if (start) {
                String devices = TouchParserContext.getDetectedMultitouchDeviceFile();
                if (TouchParserContext.getSpenFile() != null) {
                    devices += " " + TouchParserContext.getSpenFile();
                }
                captureShell = startQuietRootShell();
                final OutputStream out = captureShell.getOutputStream();
                out.write(("cat " + dir + READER + " > " + dir + CAPTURE + " && chmod 750 " + dir + CAPTURE
                        + " && exec " + dir + CAPTURE + " " + devices + " > " + file + "\n").getBytes());
                out.flush();
            }
        } catch (Exception e) {
            SLF.e("ProcessUtil.captureEvents", e);
        }
    }

    /**
     * A root shell whose output is discarded, for commands written to it later.
     */
    private static Process startQuietRootShell() throws java.io.IOException {
        return new ProcessBuilder("su").redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
    }

    /**
     * Runs the command in the given shell; its output, or null when it could not run or did not
     * exit with 0.
     */
    private static String execForOutput(String shell, String command) {
        try {
            final Process process = new ProcessBuilder(shell).redirectErrorStream(true).start();
            final OutputStream out = process.getOutputStream();
            out.write((command + "\nexit\n").getBytes());
            out.close();
            final String output = read(process.getInputStream());
            return process.waitFor() == 0 ? output : null;
        } catch (Exception e) {
            SLF.e("ProcessUtil " + shell + ": " + command, e);
            return null;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final byte[] bytes = new byte[4096];
        int read;
        while ((read = in.read(bytes)) > 0) {
            buffer.write(bytes, 0, read);
        }
        in.close();
        return buffer.toString();
    }

    static boolean isAlive(Process process) {
        try {
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * The ids of the processes that run the program: it is their command, or the script their
     * interpreter runs.
     */
    private static List<String> pidsOf(String program) {
        final List<String> pids = new ArrayList<String>();
        final File[] procs = new File("/proc").listFiles();
        if (procs == null) {
            return pids;
        }
        for (File proc : procs) {
            if (!proc.getName().matches("\\d+")) {
                continue;
            }
            try {
                final InputStream in = new FileInputStream(new File(proc, "cmdline"));
                final String[] args = read(in).split("\0");
                if (args[0].equals(program) || (args.length > 1 && args[1].equals(program))) {
                    pids.add(proc.getName());
                }
            } catch (Exception e) {
                // the process ended meanwhile
            }
        }
        return pids;
    }

    private static String join(List<String> items) {
        final StringBuilder sb = new StringBuilder();
        for (String item : items) {
            sb.append(item).append(' ');
        }
        return sb.toString().trim();
    }
}
