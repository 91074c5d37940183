/*
 * Lists the actions of one action group, so that picking one completes the dialog with an ACTION
 * launch. The same list object is handed to ArrayAdapter and kept in items, so refilling it in
 * setActionGroup changes what the adapter shows. Rows whose action needs a newer SDK than the
 * device are flagged with an alert icon and reported as disabled.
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
import com.dalvodex.gesturecontrol.util.VersionUtil;
import com.dalvodex.gesturecontrol.view.IconResizer;

import java.util.List;

public class AddActionArrayAdapter extends ArrayAdapter<ActionEnum> implements ClickableAdapter {

	private Activity activity;
	private AddLaunchDialog dialog;
	private ActionGroupEnum actionGroup;
	
	/**
	 * The same list instance that backs the ArrayAdapter; it is cleared and refilled in place,
	 * never replaced.
	 */
	private List<ActionEnum> items;
	
	public AddActionArrayAdapter(
			Activity activity, AddLaunchDialog dialog, ActionGroupEnum actionGroup, List<ActionEnum> actionList) {
		super(activity, android.R.layout.simple_spinner_item, getItems(activity, actionList, actionGroup));
		this.activity = activity;
		this.dialog = dialog;
		this.items = actionList;
		this.actionGroup = actionGroup;
	}

	/**
	 * Static because it runs inside the super() call, before any field is set. It clears the
	 * caller's list before filling it, so the list ends up holding only the given group's actions.
	 */
	private static List<ActionEnum> getItems(Context context, List<ActionEnum> actionList, ActionGroupEnum actionGroup) {
		actionList.clear();
		actionList.addAll(actionGroup.getActions(context));
		return actionList;
	}
	
	@Override
	public CharSequence getTitle(Context context) {
		// Uses the live list size, so the count matches the current group after setActionGroup.
		return context.getText(actionGroup.getTitle()) + " (" + items.size() + ")";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.add_launch_row, parent, false);
		}

		ActionEnum action = getItem(position);
		IconResizer resizer = new IconResizer(activity);

		TextView item = (TextView) rowView.findViewById(R.id.label);
		item.setText(action.getTitle());

		if (!isEnabled(position)) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					android.R.drawable.ic_dialog_alert, 0);
		} else {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		icon.setImageDrawable(resizer.createIconThumbnail(activity
				.getResources().getDrawable(action.getIcon())));

		return rowView;
	}

	@Override
	public boolean isEnabled(int position) {
		ActionEnum action = getItem(position);
		return action.getMinSdk() <= VersionUtil.getSdk();
	}

	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		manager.setLaunchType(LaunchTypeEnum.ACTION);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ActionEnum action = getItem(position);
		// Completes the dialog: the chosen action is passed to the static result listener, then
		// the dialog closes.
		Launch launch = new Launch(LaunchTypeEnum.ACTION);
		launch.setAction(action);
		dialog.setResult(launch);
		dialog.dismiss();
	}

	/**
	 * Refills the shared list before the group changes. AdapterManagerImpl then sets this adapter
	 * on the list again, so the list reloads its rows and the title shows the new count.
	 */
	public void setActionGroup(ActionGroupEnum actionGroup) {
		getItems(activity, this.items, actionGroup);
		this.actionGroup = actionGroup;
	}
}
