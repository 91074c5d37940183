/*
 * Checks for root access on a background thread, optionally behind an indeterminate progress
 * dialog that cannot be cancelled, and then calls the listener on the UI thread. The result lives
 * in static fields, so every instance and caller shares it. Once a check has succeeded, later
 * tasks skip the probe entirely.
 */
package com.dalvodex.gesturecontrol.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.util.ProcessUtil;

import java.util.List;
import java.util.concurrent.Callable;

public class RootAvailableTask extends AsyncTask<Void, Void, Void> {

	private ProgressDialog dialog = null;
	private Context context = null;

	private boolean showProgress;
	private Callable<Void> rootListener;
	private List<String> suResult = null;

	/**
	 * Null means no check has run yet. It is volatile so a value written on the background thread
	 * is seen by UI-thread callers of isSuAvailable and isSuTested.
	 */
	private static volatile Boolean suAvailable;
	private static String suVersion = "none";
	private static String suVersionInternal = "not available";

	public RootAvailableTask(Context context, boolean showProgress, Callable<Void> rootListener) {
		this.context = context;
		this.showProgress = showProgress;
		this.rootListener = rootListener;
	}

	public RootAvailableTask setContext(Context context) {
		return this;
	}

	public static String getSuVersion() {
		return suVersion;
	}

	public static String getSuVersionInternal() {
		return suVersionInternal;
	}

	public static boolean isSuAvailable() {
		return (suAvailable != null && suAvailable == true);
	}

	public static boolean isSuTested() {
		return (suAvailable != null);
	}

	@Override
	protected Void doInBackground(Void... params) {

		// A previous failure is probed again, but a previous success is reused without calling
		// ProcessUtil.
		if (suAvailable == null || suAvailable == false) {
			// Retry the root check a few times before giving up
			for (int i = 0; i < 10; i++) {
				// There are at most ten probes with 200 ms pauses, so a device without root waits
				// about two seconds; suAvailable keeps the last probe's result.
				suAvailable = ProcessUtil.init();
				if (suAvailable) {
					break;
				}
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}

			if (suAvailable) {
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}

		if (rootListener != null) {
			try {
				// The listener runs whether or not root was found and should read isSuAvailable
				// itself; its exceptions are logged, not rethrown.
				rootListener.call();
			} catch (Exception e) {
				SLF.e("RootAvailableTask", e);
			}
		}

	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			dialog = new ProgressDialog(context);
			dialog.setTitle("检查权限");
			dialog.setMessage("检查 Root 权限...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

}
