/*
 * Lists every action group as the second level under ACTION. Each row shows the group's title and
 * its action count. Tapping a group asks the manager for that group's action list, and Back
 * returns to the root list.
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
import com.dalvodex.gesturecontrol.view.IconResizer;

public class AddActionGroupArrayAdapter extends ArrayAdapter<ActionGroupEnum> implements ClickableAdapter {

	private Activity activity;
	private AdapterManager manager;
	
	public AddActionGroupArrayAdapter(Activity activity, AdapterManager manager) {
		super(activity, android.R.layout.simple_spinner_item, ActionGroupEnum.values());
		this.activity = activity;
		this.manager = manager;
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_action_group);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.add_launch_row, parent, false);
		}

		ActionGroupEnum actionGroup = getItem(position);
		IconResizer resizer = new IconResizer(activity);

		TextView item = (TextView) rowView.findViewById(R.id.label);
		// The count is computed again each time the row is bound; for example, a group with three
		// actions is shown as its title followed by " (3)".
		item.setText(activity.getString(actionGroup.getTitle()) + " (" + actionGroup.getActions(activity).size() + ")");

		if (!isEnabled(position)) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					android.R.drawable.ic_dialog_alert, 0);
		} else {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		icon.setImageDrawable(resizer.createIconThumbnail(activity
				.getResources().getDrawable(actionGroup.getIcon())));

		return rowView;
	}
	
	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		manager.setLaunchType(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the actions of the tapped group through the manager's two-argument setLaunchType,
		// which refills the one shared action adapter.
		manager.setLaunchType(LaunchTypeEnum.ACTION, getItem(position));
	}

}
