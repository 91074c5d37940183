/*
 * Keeps one root helper process for the whole app and talks to it over its standard streams.
 * getRootContext lazily builds a single RootContext whose jar path comes from the app's files
 * directory and package name. runCommand starts the helper through su on first use or after it has
 * exited, writes one command line and blocks for one reply line. A missing reply destroys the
 * process so that the next call starts a fresh one; any reply other than "ok" is thrown as an
 * IllegalStateException.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.Context;

import com.dalvodex.gesturecontrol.SLF;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The root helper: RemoteContext.jar, extracted by SetupTask as <package>.jar, run as root with
 * app_process. It takes one command a line and answers each with one line, "ok" or an error.
 */
public class RootAppUtil {

    /**
     * Built once and shared by every caller; getRootContext is synchronized on the class, so two
     * threads cannot create two contexts.
     */
    private static RootContext rootContext;

    public static synchronized RootContext getRootContext(Context context) {
        if (rootContext == null) {
            // Only the first caller's context supplies the path, e.g. <filesDir>/<package>.jar;
            // later calls get the same object whatever context they pass.
            rootContext = new RootContext(context.getFilesDir().getAbsolutePath() + "/" + context.getPackageName() + ".jar");
        }
        return rootContext;
    }

    public static class RootContext {
        private final String jar;
        private Process process;
        private OutputStream out;
        private BufferedReader in;

        private RootContext(String jar) {
            this.jar = jar;
        }

        /**
         * Runs the command in the helper, starting it when it is not running; throws when the
         * helper can't be reached or refuses the command.
         */
        public synchronized void runCommand(String command) {
            String reply;
            try {
                // A helper that has exited is dropped here, so the block below starts a new one
                // instead of writing to a dead pipe.
                if (process != null && !ProcessUtil.isAlive(process)) {
                    process = null;
                }
                if (process == null) {
                    // exec makes the su shell become app_process, so the root process is the
                    // helper itself and its stdin and stdout are the command and reply channels.
                    process = new ProcessBuilder("su", "-c", "CLASSPATH=" + jar + " exec app_process /system/bin RemoteContext").start();
                    out = process.getOutputStream();
                    in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                }
                out.write((command + "\n").getBytes());
                out.flush();
                // Blocks until the helper answers; null means the helper closed its output.
                reply = in.readLine();
            } catch (Exception e) {
                SLF.e("RootContext " + command, e);
                // A failed start, write or read is handled like a closed stream, so the cleanup
                // below runs in both cases.
                reply = null;
            }
            if (reply == null) {
                if (process != null) {
                    // Destroying and clearing the process makes the next runCommand start a new
                    // helper.
                    process.destroy();
                    process = null;
                }
                throw new IllegalStateException("Root helper not reachable: " + command);
            }
            if (!reply.equals("ok")) {
                throw new IllegalStateException("Root helper: " + reply);
            }
        }
    }
}
