/*
 * Reacts to screen-off, screen-on and user-present broadcasts by updating the shared
 * PropertiesRepository and the system bar. On screen off it notifies DisableManager, optionally
 * restores touch input and shows the bar, marks the screen locked, and ends the gesture pause
 * unless BlacklistManager applied it. On screen on, the unlock path runs only when the keyguard is
 * not restricting input; user-present always runs it.
 */
package com.dalvodex.gesturecontrol;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvodex.gesturecontrol.blacklist.BlacklistManager;
import com.dalvodex.gesturecontrol.disable.DisableManager;
import com.dalvodex.gesturecontrol.launch.LaunchExecutor;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;
import com.dalvodex.gesturecontrol.util.SystemBarUtil;

public class ScreenOffReceiver extends BroadcastReceiver {

	/**
	 * Shared by both unlock routes: it clears the locked flag, optionally hides the bar, and
	 * reapplies disabled touch input when that setting is on.
	 */
	private void onUnlock(Context context, PropertiesRepository pref) {
		pref.setScreenLocked(false);

		if( pref.getHideBarOnScreenUnlock() ) {
			SystemBarUtil.hideSystemBar(context, false);
		}
		
		if (pref.isDisableTouchInput()) {
			LaunchExecutor.disableTouch(context, true);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		SLF.v("ScreenOffReceiver.onReceive: " + intent.getAction());

		final PropertiesRepository pref = PropertiesRepository.getInstance(context);

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
		    DisableManager.getInstance().onScreenOff();
			
			if (pref.getRestoreTouchInputOnScreenOff()) {
				pref.setDisableTouchInput(context, false);
			}
			
            if (pref.getShowBarOnScreenLock()) {
                SystemBarUtil.showSystemBar(context, false);
            }
            
			pref.setScreenLocked(true);

			// A pause applied by the blacklist is kept; any other pause is ended.
			if (!BlacklistManager.getInstance().isExecutedPause()) {
				pref.setPauseGestures(context, false);
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

			if (!km.inKeyguardRestrictedInputMode()) {
				onUnlock(context, pref);
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			onUnlock(context, pref);
		}
	}
}
