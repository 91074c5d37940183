/*
 * Extracts bundled assets into the app's private files directory on a background thread, sets
 * their permissions through root, and then starts a root context; the listener runs on the UI
 * thread afterwards. With versionUpdate set, existing copies are always replaced and a progress
 * dialog is shown. Without it, an existing file is kept if it has no checksum or its checksum
 * matches.
 */
package com.dalvodex.gesturecontrol.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.util.MD5;
import com.dalvodex.gesturecontrol.util.ProcessUtil;
import com.dalvodex.gesturecontrol.util.RootAppUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SetupTask extends AsyncTask<Void, Void, Void> {

    private Context context = null;

    private boolean versionUpdate;
    private ProgressDialog dialog = null;

    private boolean showProgress = true;

    private Runnable setupListener;

    public SetupTask(Context context, boolean versionUpdate, Runnable setupListener) {
        this.versionUpdate = versionUpdate;
        this.context = context;
        this.setupListener = setupListener;
    }

    /**
     * Returns true only when a fresh copy was written, and false both for kept files and for
     * failures. A null fileName reuses the asset name, a null dest makes the private copy the
     * final location, and a negative permission skips chmod. dest is joined directly to fileName,
     * so it must end with a separator.
     */
    private boolean prepareExecutable(String entryName, String fileName, String dest, int permission, String md5) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File f = null;

        try {
            new File(context.getFilesDir().getAbsolutePath()).mkdirs();

            if (fileName == null) {
                fileName = entryName;
            }

            f = context.getFileStreamPath(fileName);

            in = new BufferedInputStream(context.getAssets().open(entryName));

            SLF.d("Setup lib: " + fileName);

            // With dest set, the existence and checksum tests apply to the root-owned target
            // rather than the private copy.
            File dstFile = dest == null ? f : new File(dest + fileName);
            if (dstFile.exists()) {
                if (versionUpdate) {
                    SLF.d("File exists. Update: " + fileName);
                    context.deleteFile(fileName);
                } else {
                    if (md5 == null || MD5.checkMD5(md5, dstFile)) {
                        SLF.d("File confirmed: " + fileName);
                        return false;
                    } else {
                        SLF.d("MD5 is different: " + fileName);
                        context.deleteFile(fileName);
                    }
                }
            }

            out = new BufferedOutputStream(new FileOutputStream(f));

            int c;
            // Copies byte by byte; the buffered streams keep this from costing one system call per
            // byte.
            while ((c = in.read()) != -1) {
                out.write(c);
            }
        } catch (Exception e) {
            SLF.e("ERROR " + entryName, e);
            // A copy that failed partway is not kept.
            if (out != null) {
                context.deleteFile(fileName);
            }
            return false;
        } finally {
            try {

                if (out != null) {
                    out.close();
                }

                if (in != null) {
                    in.close();
                }

                // This runs in finally, so chmod is also applied after the early return for a
                // confirmed file and after a failed copy. The int prints as "750", which chmod
                // reads as octal mode digits.
                if (permission >= 0) {
                    ProcessUtil.execAsRoot("chmod " + permission + " " + f.getAbsolutePath(), true);
                }
            } catch (Exception e) {
                SLF.e("ERROR " + entryName, e);
            }
        }

        // Copy the extracted file to the destination directory as root
        if (dest != null) {
            // The private copy is written into dest by a root shell redirect, then owned by uid
            // and gid 0 and given the same mode.
            ProcessUtil.execAsRoot("cat " + f.getAbsolutePath() + " > " + dest + fileName);
            ProcessUtil.execAsRoot("chown 0.0 " + dest + fileName);
            ProcessUtil.execAsRoot("chmod " + permission + " " + dest + fileName);
        }

        return true;
    }

    @Override
    public Void doInBackground(Void... params) {
        boolean success = false;

        // Both binaries get mode 750, while the jar is renamed after the package and left without
        // chmod.
        success |= prepareExecutable("busybox", null, null, 750, null);
        success |= prepareExecutable("gmdgetevent", null, null,
                750,
                "9ccb7aa18b0976a4979756f5348c735a");
        success |= prepareExecutable("RemoteContext.jar",
                context.getPackageName() + ".jar",
                null,
                -1, "a299b01e132be4709672ab5872d7aa9c");

        // This only runs after all three extractions have finished, so the root context can rely
        // on the files being in place.
        RootAppUtil.getRootContext(context).runCommand("ping");

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            if (setupListener != null) {
                // The listener runs before the dialog is dismissed, and its exceptions are caught
                // so that dismissal still happens.
                setupListener.run();
            }
        } catch (Exception e) {
            SLF.e("setup", e);
        }
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                SLF.e("setup", e);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // The dialog needs both flags, so setShowProgress must be called before execute for it to
        // take effect.
        if (showProgress && versionUpdate) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("配置");
            dialog.setMessage("配置环境...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

}
