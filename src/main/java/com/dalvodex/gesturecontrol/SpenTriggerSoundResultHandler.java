package com.dalvodex.gesturecontrol;

import android.content.Intent;

/**
 * Callback for an activity result with its request code, result code and data.
 */
public interface SpenTriggerSoundResultHandler {

	void onActivityResult(int requestCode, final int resultCode, Intent data);
}
