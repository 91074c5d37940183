/*
 * Shows the top level of the add-launch dialog: one row per launch type, each with its own icon.
 * Choosing EMPTY completes the dialog at once with an empty launch. Any other type asks the
 * manager to switch the list to that type's adapter. Back at this level closes the dialog.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddLaunchArrayAdapter extends ArrayAdapter<LaunchTypeEnum> implements ClickableAdapter {

	private Activity activity;
	private AddLaunchDialog dialog;
	private AdapterManager manager;
	
	public AddLaunchArrayAdapter(
			Activity activity, AddLaunchDialog dialog, AdapterManager manager, boolean hideApplications) {
		super(activity, android.R.layout.simple_spinner_item, getItems(hideApplications));
		this.activity = activity;
		this.manager = manager;
		this.dialog = dialog;
	}

	/**
	 * The values are copied into an ArrayList because the list from Arrays.asList has a fixed
	 * size, and remove would throw on it. With hideApplication set, SHORTCUT and APPLICATION are
	 * left out, so only the other types can be picked.
	 */
	private static List<LaunchTypeEnum> getItems(boolean hideApplication) {
		List<LaunchTypeEnum> launchTypeList = new ArrayList<LaunchTypeEnum>(Arrays.asList(LaunchTypeEnum.values()));
		if (hideApplication) {
			launchTypeList.remove(LaunchTypeEnum.SHORTCUT);
			launchTypeList.remove(LaunchTypeEnum.APPLICATION);
		}
		return launchTypeList;
	}
	
	@Override
	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_launch);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.add_launch_row, parent, false);
		}

		LaunchTypeEnum launchType = getItem(position);

		TextView item = (TextView) rowView.findViewById(R.id.label);
		item.setText(launchType.getTitle());
		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		// Types without a case here, such as EMPTY, set no icon.
		switch (launchType) {
		case LAUNCHPAD:
			icon.setImageResource(R.drawable.ic_launchpad);
			break;
		case ACTION:
			icon.setImageResource(R.drawable.ic_actions);
			break;
		case SHORTCUT:
			icon.setImageResource(R.drawable.ic_shortcuts);
			break;
		case APPLICATION:
			icon.setImageResource(R.drawable.ic_applications);
			break;
		default:
			break;
		}

		return rowView;
	}
	
	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		// Back at the root closes the dialog without a result.
		dialog.dismiss();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LaunchTypeEnum launchType = getItem(position);
		// EMPTY has no sub-list, so it is sent as the result straight away.
		if (launchType == LaunchTypeEnum.EMPTY) {
			Launch launch = new Launch(LaunchTypeEnum.EMPTY);
			dialog.setResult(launch);
			dialog.dismiss();
		} else {
			manager.setLaunchType(launchType);
		}
	}

}
