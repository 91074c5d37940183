/*
 * Owns a single PathView and a HandlerThread whose Looper this handler runs on. setContext must be
 * called first: the handler instance and the PathView are created only after the thread's looper
 * is ready, so getPathView returns null until then. handleMessage attaches the view on that thread
 * whatever the message's what value is. shutdown detaches the view and quits the thread.
 */
package com.dalvodex.gesturecontrol.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class PathViewManager extends Handler {
	public static final int HIDE_VIEW = 1;
  public static final int SHOW_VIEW = 0;
  public static final int SHUTDOWN_VIEW = 1;

  private static PathView pathView;

  private static Context context;

  private static PathViewManager instance;

  private static HandlerThread uiThread;

  private PathViewManager(Looper looper) {
    super(looper);

  }

  public static PathView getPathView() {
  	return pathView;
  }
  
  public static void setContext(Context context) {
    PathViewManager.context = context.getApplicationContext();

    uiThread = new HandlerThread("PathViewManager") {
      @Override
      protected void onLooperPrepared() {
        super.onLooperPrepared();
        instance = new PathViewManager(getLooper());
        // The PathView is built with the application context kept in the static field and receives
        // this handler so that show can post attach requests to it.
        pathView = new PathView(PathViewManager.context, instance);
        pathView.init(PathViewManager.context);
      }
    };
    uiThread.start();
  }

  public static void shutdown() {
    if (pathView != null) {
      pathView.shutdown(context);
    }

    if (uiThread != null) {
      uiThread.quit();
    }
  }

  @Override
  public void handleMessage(Message msg) {
    try {
          pathView.addView();
    } catch (Exception e) {
    	e.printStackTrace();
    }
  }

  protected void postAddView() {
    this.sendMessage(obtainMessage());
  }
}
