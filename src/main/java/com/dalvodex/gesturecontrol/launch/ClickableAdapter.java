/*
 * Contract for dialog list adapters: handle a row click, handle back through the adapter manager,
 * and supply a title.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

public interface ClickableAdapter {
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
	void onBack(Dialog dialog, AdapterManager adapterManager);
	CharSequence getTitle(Context context);
}
