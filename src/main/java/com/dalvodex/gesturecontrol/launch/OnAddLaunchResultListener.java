/*
 * Single-method callback interface that receives a Launch result.
 */
package com.dalvodex.gesturecontrol.launch;

public interface OnAddLaunchResultListener {
	void onResult(Launch result);
}
