/*
 * Shows plain toasts, gesture and app-cycle popups, alert screens, beeps, vibration and the input
 * method picker by sending each request through one Handler that runs on its own HandlerThread.
 * Every static entry point creates that single instance on first use, binds it to the application
 * context of the caller at that moment, and then posts a Message. The Message's what code picks a
 * branch in handleMessage, and its arg1, arg2 and obj carry the payload. All popups share one
 * Toast object, and its view is swapped between the stock text view, the inflated gesture view and
 * the app-cycle view, so each branch resets what the previous one left behind.
 */
package com.dalvodex.gesturecontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.GestureToastTypeEnum;
import com.dalvodex.gesturecontrol.launch.ApplicationCycleManager;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.view.AlertActivity;
import com.dalvodex.gesturecontrol.view.IconResizer;

public final class UIHandler extends Handler {
	public static final int DISPLAY_UI_TOAST = 0;
	public static final int DISPLAY_GESTURE_TOAST = 1;
	public static final int VIBRATE = 2;
	public static final int DISPLAY_APP_CYCLE = 3;
	public static final int DISPLAY_ALERT = 4;
    public static final int BEEP = 5;
    /**
     * These what codes are dispatched in handleMessage; DISPLAY_IM_PICKER is private and is
     * reached only through showIMPicker.
     */
    private static final int DISPLAY_IM_PICKER = 6;
	
	/**
	 * Whichever popup branch runs first creates this toast, and every later branch reuses it
	 * through setView and setDuration.
	 */
	private Toast toast = null;
	/**
	 * Stock view of the first text toast, kept so DISPLAY_UI_TOAST can put it back after a gesture
	 * or app-cycle view replaced it.
	 */
	private View textToastView;
	private View gestureToastView;
	private View appCycleToastView;
	private Context context;
	/**
	 * Two resizers are kept because the gesture one keeps a fixed 1/density multiplier, while the
	 * app-cycle one has its multiplier changed before each icon.
	 */
	private IconResizer gestureResizer;
	private IconResizer resizer;
	/**
	 * Created by the first static entry point that runs; its context comes from that first caller,
	 * and contexts passed later are not stored.
	 */
	private static UIHandler instance = null;
	/**
	 * Latest task requested through showAppCycle; handleMessage compares queued tasks to it by
	 * reference.
	 */
	private static ActivityManager.RecentTaskInfo appCycleNotification = null;


	/**
	 * Private, so instances come only from the static entry points, bound to the looper of the
	 * dedicated thread.
	 */
	private UIHandler(Looper looper) {
	    super(looper);
	  }
	
	public static void beep(Context c, int count) {
	    
	    // Same setup as every entry point: start the thread, build the handler on its looper, and
	    // bind the context before the first message is sent.
	    if(instance == null) {
	      HandlerThread thread = new HandlerThread("UIHandler");
	      thread.start();
	      instance = new UIHandler(thread.getLooper());
	      instance.setContext(c);
	    }

	    // count travels in arg1; the BEEP branch of handleMessage hands off to playSound.
	    Message msg = instance.obtainMessage(BEEP);
	    msg.arg1 = count;
	    instance.sendMessage(msg);
	  }

    /**
     * Runs on the handler thread and skips the tone when the music stream volume is 0, since the
     * tone plays on that stream.
     */
    private void playSound(Context c) {
        try {
            AudioManager mAudioManager = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
            int musicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(musicVolume!=0) {
                // Volume 50 is on ToneGenerator's 0 to 100 scale.
                final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);
                toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
                // released once the short beep is over
                postDelayed(new Runnable() {
                    public void run() {
                        toneG.release();
                    }
                }, 500);
            }
        } catch (Exception e) {
        }
    }
	
	
	/**
	 * arg1 0 marks a plain alert; showBuyAlert sends the same message with 1, which handleMessage
	 * turns into the boolean "buy" extra.
	 */
	public static void showAlert(Context c, String message) {
	    
	    if(instance == null) {
	      HandlerThread thread = new HandlerThread("UIHandler");
	      thread.start();
	      instance = new UIHandler(thread.getLooper());
	      instance.setContext(c);
	    }

	    Message msg = instance.obtainMessage(DISPLAY_ALERT, message);
	    msg.arg1 = 0;
	    instance.sendMessage(msg);
	  }
	
	/**
	 * Does nothing when app-cycle icons are disabled. The task is stored before the message is
	 * sent, so a later call replaces it and makes an earlier message still in the queue stale. For
	 * example, tasks A then B sent in quick succession queue both, but only B matches when they
	 * are handled, so A is skipped.
	 */
	public static void showAppCycle(Context c, ActivityManager.RecentTaskInfo task) {
	  if (PropertiesRepository.getInstance(c).getDisplayAppCycleIcons()) {
	    appCycleNotification = task;
	    
	    if(instance == null) {
	      HandlerThread thread = new HandlerThread("UIHandler");
	      thread.start();
	      instance = new UIHandler(thread.getLooper());
	      instance.setContext(c);
	    }

	    Message msg = instance.obtainMessage(DISPLAY_APP_CYCLE, task);
	    // The current time, truncated to int, travels in arg1 and reaches showAppCycle as its wait
	    // parameter.
	    msg.arg1 = (int)System.currentTimeMillis();
	    instance.sendMessage(msg);
	  }
	}
	
	public static void showBuyAlert(Context c, String message) {
	    
	    if(instance == null) {
	      HandlerThread thread = new HandlerThread("UIHandler");
	      thread.start();
	      instance = new UIHandler(thread.getLooper());
	      instance.setContext(c);
	    }

	    Message msg = instance.obtainMessage(DISPLAY_ALERT, message);
	    msg.arg1 = 1;
	    instance.sendMessage(msg);
	  }
	
	
	@Override
	public void handleMessage(Message msg) {
	    try {
	      if(msg.what == DISPLAY_UI_TOAST) {
      // Every branch that creates this.toast also sets textToastView, so a null view here means no
      // toast exists yet; the toast from makeText already carries the text and duration.
      if (textToastView == null) {
          Toast toast = Toast.makeText(context, (String)msg.obj, msg.arg1);
          textToastView = toast.getView();

          if (this.toast == null) {
              this.toast = toast;
          }
      } else {
          // Later text toasts write into the stock message TextView and restore that view if a
          // gesture or app-cycle view was swapped in last.
          TextView text = (TextView)textToastView.findViewById(android.R.id.message);
          text.setText((String)msg.obj);

          if (this.toast.getView() != textToastView) {
              this.toast.setView(textToastView);
          }

          this.toast.setDuration(msg.arg1);
      }
      
      this.toast.show();
	      } else if (msg.what == DISPLAY_GESTURE_TOAST) {
	        // CustomGesture payloads come from showGestureToast with the toggle state in arg2,
	        // which getNameWithState uses to build the label.
	        if (msg.obj instanceof CustomGesture) {
	            CustomGesture gesture = (CustomGesture) msg.obj;
	            Drawable iconDrawable = null;
	            if (gesture.getLaunch() != null) {
	                iconDrawable = gesture.getLaunch().getIcon(context);
	            }
	            showGesture(gesture.getNameWithState(context,msg.arg2), iconDrawable);
	        } else if (msg.obj instanceof UIMessage) {
	            UIMessage message = (UIMessage) msg.obj;
	            Drawable iconDrawable = null;
	            try {
	                // An explicit drawable wins; otherwise the resource id is resolved. A
	                // UIMessage built with a null drawable keeps id 0, so the lookup fails, is
	                // caught, and the toast shows without an icon.
	                iconDrawable = message.getIconDrawable()!=null?message.getIconDrawable():context.getResources().getDrawable(message.getIcon());
	            } catch (Exception e) {
	                iconDrawable = null;
	            }
	            showGesture(message.getMessage(), iconDrawable);
	          }

      } else if (msg.what == VIBRATE) {
          // arg1 holds the duration in milliseconds passed to vibrate().
          Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
          vibrator.vibrate(msg.arg1);
      }else if(msg.what == BEEP) {
          playSound(context);
      }else if (msg.what == DISPLAY_APP_CYCLE) {
          // The reference check drops app-cycle messages that a newer request replaced while they
          // were queued.
          if (msg.obj == appCycleNotification) {
              showAppCycle((ActivityManager.RecentTaskInfo) msg.obj, msg.arg1);
          }
      }else if(msg.what == DISPLAY_ALERT) {
          Intent i = new Intent(context,AlertActivity.class);
          i.putExtra("message", (String)msg.obj);
          i.putExtra("buy", msg.arg1==1);
          // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
          // application context, not from an activity.
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(i);
      }else if(msg.what == DISPLAY_IM_PICKER) {
          InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          mInputMethodManager.showInputMethodPicker();
      }
	    } catch (Exception e) {
	      SLF.e("handleMessage",e);
	    }

	}

	/**
	 * Keeps the application context rather than the caller's, so the long-lived handler holds no
	 * reference to a short-lived activity or service passed in.
	 */
	public void setContext(Context context) {
		this.context = context.getApplicationContext();

	}
	
	public static void showGestureToast(Context c, CustomGesture gesture) {
	    // Toggle state stays -1 when the gesture has no launch.
	    int state = -1;
	    if (gesture.getLaunch()!=null) {
	        state = gesture.getLaunch().getToggleState(c);
	    }
	    // Returns early only for a full version with toast notifications turned off; any other
	    // version always gets the toast.
	    if (!PropertiesRepository.getInstance(c).getShowToastNotifications()&&VersionUtil.isFullVersion(c)) {
	        return;
	    }
        if(instance == null) {
            HandlerThread thread = new HandlerThread("UIHandler");
            thread.start();
            instance = new UIHandler(thread.getLooper());
            instance.setContext(c);
          }
        // WHITE_BLUE sends the gesture itself so the icon toast can load its launch icon; any
        // other type sends only the label as a short plain-text toast.
        if (PropertiesRepository.getInstance(c).getGestureToastType()==GestureToastTypeEnum.WHITE_BLUE) {
            Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, gesture);
            msg.arg1 = 0;
            msg.arg2 = state;
            instance.sendMessage(msg);
        } else {
            Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, gesture.getNameWithState(c,state));
            msg.arg1 = Toast.LENGTH_SHORT;
            instance.sendMessage(msg);
        }
	  }
	
	public static void showToast(Context c, String text) {
	    
	    if(instance == null) {
	      // A null context is tolerated only before setup, because the first call must supply one
	      // to bind.
	      if (c==null) return;
	      HandlerThread thread = new HandlerThread("UIHandler");
	      thread.start();
	      instance = new UIHandler(thread.getLooper());
	      instance.setContext(c);
	    }

	    Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, text);
	    msg.arg1 = Toast.LENGTH_SHORT;
	    instance.sendMessage(msg);
	  }
	public static void showIMPicker(Context c) {
        
        if(instance == null) {
          HandlerThread thread = new HandlerThread("UIHandler");
          thread.start();
          instance = new UIHandler(thread.getLooper());
          instance.setContext(c);
        }

        Message msg = instance.obtainMessage(DISPLAY_IM_PICKER);
        instance.sendMessage(msg);
      }
	/**
	 * Same gate as the CustomGesture overload written the other way round: shown when toasts are
	 * enabled or the version is not full. The resource id is resolved into a drawable only when
	 * the message is displayed.
	 */
	public static void showGestureToast(Context c, String text, int id) {
        if (PropertiesRepository.getInstance(c).getShowToastNotifications()||!VersionUtil.isFullVersion(c)) {
	        if(instance == null) {
	          HandlerThread thread = new HandlerThread("UIHandler");
	          thread.start();
	          instance = new UIHandler(thread.getLooper());
	          instance.setContext(c);
	        }
            if (PropertiesRepository.getInstance(c).getGestureToastType()==GestureToastTypeEnum.WHITE_BLUE) {
                Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(text, id));
                msg.arg1 = 0;
                instance.sendMessage(msg);
            } else {
                Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, text);
                msg.arg1 = Toast.LENGTH_SHORT;
                instance.sendMessage(msg);
            }
        }
      }
	/**
	 * The drawable is passed through unchanged and is scaled only in showGesture.
	 */
	public static void showGestureToast(Context c, String text, Drawable iconDrawable) {
        if (PropertiesRepository.getInstance(c).getShowToastNotifications()||!VersionUtil.isFullVersion(c)) {
            if(instance == null) {
              HandlerThread thread = new HandlerThread("UIHandler");
              thread.start();
              instance = new UIHandler(thread.getLooper());
              instance.setContext(c);
            }
            if (PropertiesRepository.getInstance(c).getGestureToastType()==GestureToastTypeEnum.WHITE_BLUE) {
                Message msg = instance.obtainMessage(DISPLAY_GESTURE_TOAST, new UIMessage(text, iconDrawable));
                msg.arg1 = 0;
                instance.sendMessage(msg);
            } else {
                Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, text);
                msg.arg1 = Toast.LENGTH_SHORT;
                instance.sendMessage(msg);
            }
        }
      }
	
	@SuppressWarnings("deprecation")
	private void showGesture(String text, Drawable iconDrawable) {

	    if (gestureToastView==null) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        gestureToastView = inflater.inflate(R.layout.gesture_toast_layout, null);
	    }
	    
	    if (gestureResizer==null) {

	        gestureResizer = new IconResizer(context);
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics metrics = new DisplayMetrics();
	        wm.getDefaultDisplay().getMetrics(metrics);
	        
	        // Multiplier is the inverse of screen density, for example 0.5 on a density-2.0
	        // screen; it is computed only when gestureResizer is first built.
	        gestureResizer.setMultiplier(1/metrics.density);
	        
	    }

	    TextView tv = (TextView) gestureToastView.findViewById(R.id.gestureMessage);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablePadding(5);
        // Failures while scaling the icon are ignored, so the text still shows.
        try {
            if (iconDrawable!=null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(gestureResizer.createIconThumbnail(iconDrawable), null, null, null);
            } else {
                // Clearing is needed because the view is reused, so a previous gesture's icon
                // would otherwise stay.
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            
        } catch (Exception e) {
        }
        tv.setBackgroundResource(R.drawable.gesture_toast_border);
	    

	    // With no toast yet, an empty text toast is made so its stock view can be saved for later
	    // plain-text toasts to restore.
	    if (this.toast==null) {
	        toast = Toast.makeText(context, "",Toast.LENGTH_SHORT); 
	        textToastView = toast.getView();
	    }
        toast.setView(gestureToastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
	
	/**
	 * Payload for DISPLAY_GESTURE_TOAST holding text plus a drawable or a resource id; each
	 * constructor sets one of them and leaves the other null or 0.
	 */
	public static class UIMessage {
	  private String message;
	  private Drawable iconDrawable;
	  private int icon;
	  
	  /**
	   * Private, so resource-id messages are created only inside UIHandler.
	   */
	  private UIMessage(String message, int icon) {
	    this.message = message;
	    this.icon = icon;
	  }
      public UIMessage(String message, Drawable icon) {
        this.message = message;
        this.iconDrawable = icon;
      }
      public int getIcon() {
        return icon;
      }
	public Drawable getIconDrawable() {
	    return iconDrawable;
	  }
	  public String getMessage() {
	    return message;
	  }
	}
	public static void vibrate(Context c, int milliseconds) {
        
        if(instance == null) {
          HandlerThread thread = new HandlerThread("UIHandler");
          thread.start();
          instance = new UIHandler(thread.getLooper());
          instance.setContext(c);
        }

        Message msg = instance.obtainMessage(VIBRATE);
        msg.arg1 = milliseconds;
        instance.sendMessage(msg);
    }
	public static void showLongToast(Context c, String text) {
        
        if(instance == null) {
          HandlerThread thread = new HandlerThread("UIHandler");
          thread.start();
          instance = new UIHandler(thread.getLooper());
          instance.setContext(c);
        }

        Message msg = instance.obtainMessage(DISPLAY_UI_TOAST, text);
        msg.arg1 = Toast.LENGTH_LONG;
        instance.sendMessage(msg);
    }

    /**
     * Fills the app-cycle view with the current task's icon and the neighbouring tasks from
     * ApplicationCycleManager, then shows it on the shared toast.
     */
    public void showAppCycle(ActivityManager.RecentTaskInfo task, int wait) {
        if (resizer == null) {
            resizer = new IconResizer(context);
            // Created once with upscaling on; its multiplier is changed before each icon, so each
            // setMultiplier call must come right before its createIconThumbnail call.
            resizer.setUpscale(true);
        }

        if (appCycleToastView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appCycleToastView = inflater.inflate(R.layout.app_cycle_toast, null);
        }

        // prev is looked up relative to the given task, next without it.
        ActivityManager.RecentTaskInfo prev = ApplicationCycleManager.getPrevApp(context,task);
        ActivityManager.RecentTaskInfo next = ApplicationCycleManager.getNextApp(context);

        // invert next and prev on icons if requested
        if (PropertiesRepository.getInstance(context).getAppCycleInvertIconsOrder()) {
            ActivityManager.RecentTaskInfo temp = prev;
            prev = next;
            next = temp;
        }

        if (task != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // Any failure here, such as an unknown package or a base intent with no component,
                // clears the slot so the icon from the previous popup does not stay.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(task.baseIntent.getComponent().getPackageName(), 0);
                ImageView view = (ImageView) appCycleToastView.findViewById(R.id.appCurrent);
                // The current app uses multiplier 2.0, the neighbours below use 1.0.
                resizer.setMultiplier(2.0F);
                view.setImageDrawable(resizer.createIconThumbnail(appInfo.loadIcon(packageManager)));
            } catch (Exception e) {
                ((ImageView) appCycleToastView.findViewById(R.id.appCurrent)).setImageDrawable(null);
            }
        } else {
            ((ImageView) appCycleToastView.findViewById(R.id.appCurrent)).setImageDrawable(null);
        }

        if (prev != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(prev.baseIntent.getComponent().getPackageName(), 0);
                ImageView view = (ImageView) appCycleToastView.findViewById(R.id.appPrev);
                resizer.setMultiplier(1.0F);
                view.setImageDrawable(resizer.createIconThumbnail(appInfo.loadIcon(packageManager)));
            } catch (Exception e) {
                ((ImageView) appCycleToastView.findViewById(R.id.appPrev)).setImageDrawable(null);
            }
        } else {
            ((ImageView) appCycleToastView.findViewById(R.id.appPrev)).setImageDrawable(null);
        }

        if (next != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(next.baseIntent.getComponent().getPackageName(), 0);
                ImageView view = (ImageView) appCycleToastView.findViewById(R.id.appNext);
                resizer.setMultiplier(1.0F);
                view.setImageDrawable(resizer.createIconThumbnail(appInfo.loadIcon(packageManager)));
            } catch (Exception e) {
                ((ImageView) appCycleToastView.findViewById(R.id.appNext)).setImageDrawable(null);
            }
        } else {
            ((ImageView) appCycleToastView.findViewById(R.id.appNext)).setImageDrawable(null);
        }

        // Same toast creation as in showGesture, saving the stock view for plain-text toasts.
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            textToastView = toast.getView();
        }

        // View and duration are set on every call because the previous branch may have left its
        // own on the shared toast.
        toast.setView(appCycleToastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
	
}
