/*
 * Shows a one-off alert dialog described by the starting intent, or opens the system input method
 * picker. With a "message" extra, the text appears in a dialog titled and iconed for the current
 * mode. A true "buy" extra adds a button that opens the app's store page in a new task. Every
 * dialog button and a cancel finish the activity, so it lives only as long as the dialog.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.util.VersionUtil;

public class AlertActivity extends Activity {
	static final String TAG = "GestureControl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.launch_pad_activity);
		super.onCreate(savedInstanceState);

		// The message extra takes precedence; IME_ACTION is checked only when no message is
		// present.
		if (getIntent().hasExtra("message")) {
			String messageBody = getIntent().getStringExtra("message");
			boolean directLink = getIntent().getBooleanExtra("buy", false);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(VersionUtil.getAppTitle(this));
			builder.setMessage(messageBody);
			builder.setIcon(VersionUtil.isSpenMode(this) ? R.drawable.ic_spen_launcher : R.drawable.ic_launcher);
			if (directLink) {
				builder.setPositiveButton("Buy with Google Play", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, VersionUtil.getBuyMarketUri(AlertActivity.this));
						// The store page starts in its own task, and this activity then finishes.
						goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(goToMarket);
						AlertActivity.this.finish();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						AlertActivity.this.finish();
					}
				});
			} else {
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						AlertActivity.this.finish();
					}
				});
			}
			builder.setCancelable(true);
			// Back or a tap outside also ends the activity.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					AlertActivity.this.finish();
				}
			});
			AlertDialog alert = builder.create();
			try {
				alert.show();
			} catch (Exception e) {
				// no matter
			}
		} else if (getIntent().hasExtra("IME_ACTION")) {
			// Asks the system to show its keyboard chooser.
			InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imeManager.showInputMethodPicker();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
