/*
 * Hosts the add-launch list and routes every row click and Back press to whichever
 * ClickableAdapter the list holds at that moment. onCreate builds the AdapterManagerImpl and shows
 * the root list, and onStart then switches to the launch type given to the constructor. Adapters
 * return their choice through setResult, which calls one static listener shared by all dialogs.
 * The owner activity has to forward onActivityResult so that shortcut creation can finish.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.view.CreateShortcutActivity;

public class AddLaunchDialog extends Dialog {

	/**
	 * Static, so it is shared by every instance and holds the last listener set until it is
	 * replaced.
	 */
	private static OnAddLaunchResultListener resultListener;

	private boolean hideApplications;
	private AdapterManagerImpl manager;
	private Activity activity;
	private LaunchTypeEnum launchType;

	private boolean includeHomeApp;

	/**
	 * This constructor leaves launchType null and includeHomeApp false, so the dialog opens at the
	 * root list and the application list leaves out home activities.
	 */
	public AddLaunchDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOwnerActivity(activity);
	}

	public AddLaunchDialog(Activity activity, LaunchTypeEnum launchType) {
		super(activity);
		this.activity = activity;
		this.launchType = launchType;
		this.includeHomeApp = true;
		this.setOwnerActivity(activity);
	}
	
	public static void setResultListener(
			OnAddLaunchResultListener resultListener) {
		AddLaunchDialog.resultListener = resultListener;
	}

	/**
	 * Requests other than CREATE_SHORTCUT are ignored, and so are results that arrive before
	 * onCreate has built the manager. The cast requires the adapter returned for SHORTCUT to be a
	 * CreateShortcutActivity.ResultReceiver; getAdapter builds that adapter if it is not there
	 * yet.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal()) {
			if (manager != null) {
				CreateShortcutActivity.ResultReceiver resultReceiver = (CreateShortcutActivity.ResultReceiver) manager
						.getAdapter(LaunchTypeEnum.SHORTCUT);
				resultReceiver.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which the platform requires. The window title is hidden,
		// and the titles are written into the layout's own text view by the setTitle overrides
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_launch_dialog);
		// Must come after setContentView, because the overridden setTitle looks up the title view
		// inside the content.
		setTitle(R.string.add_launch_dialog);

		final ListView list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClickableAdapter adapter = (ClickableAdapter) list
						.getAdapter();
				adapter.onItemClick(parent, view, position, id);
			}
		});
		manager = new AdapterManagerImpl(this, list, includeHomeApp);
		// The manager reads this flag when it builds the root adapter during the next call, so
		// setHideApplications only has an effect if it is called before the dialog is first shown.
		manager.setHideApplications(hideApplications);
		manager.setLaunchType(null);
		
		Button buttonBack = (Button) findViewById(R.id.buttonBack);
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickableAdapter adapter = (ClickableAdapter) list
						.getAdapter();
				adapter.onBack(AddLaunchDialog.this, manager);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		manager.setLaunchType(launchType);
	}

	public void setHideApplications(boolean hideApplications) {
		this.hideApplications = hideApplications;
	}
	
	public void setListAdapter(ListAdapter adapter) {
	}
	
	@Override
	public void setTitle(int resid) {
		((TextView) findViewById(R.id.textViewTitle)).setText(resid);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.textViewTitle)).setText(title);
	}

	/**
	 * With no listener registered, the choice is dropped, although the adapters still close the
	 * dialog.
	 */
	public void setResult(Launch launch) {
		if (resultListener != null) {
			resultListener.onResult(launch);
		}
	}

}
