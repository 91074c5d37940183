/*
 * Lists every launchpad type, each with the same launchpad icon and a label taken from the type's
 * message key. Tapping one completes the dialog with a LAUNCHPAD launch for that type, and Back
 * returns to the root list. Every row is enabled.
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
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.view.IconResizer;

public class AddLaunchPadArrayAdapter extends
		ArrayAdapter<LaunchpadTypeEnum> implements ClickableAdapter {

	private Activity activity;
	private AddLaunchDialog dialog;

	public AddLaunchPadArrayAdapter(Activity activity, AddLaunchDialog dialog) {
		super(activity, android.R.layout.simple_spinner_item,
				LaunchpadTypeEnum.values());
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_launchpad);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.add_launch_row, parent, false);
		}

		LaunchpadTypeEnum launchpadType = getItem(position);

		IconResizer resizer = new IconResizer(activity);

		TextView item = (TextView) rowView.findViewById(R.id.label);
		item.setText(activity.getString(launchpadType.getMessageKey()));

		// Because isEnabled below always returns true, this always takes the else branch and
		// clears the row's compound drawables.
		if (!isEnabled(position)) {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_launchpad, 0);
		} else {
			item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		icon.setImageDrawable(resizer.createIconThumbnail(activity
				.getResources().getDrawable(R.drawable.ic_launchpad)));

		return rowView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		manager.setLaunchType(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LaunchpadTypeEnum launchpadType = getItem(position);
		// The result goes to the dialog's static listener before the dialog is dismissed.
		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setLaunchpad(launchpadType);
		dialog.setResult(launch);
		dialog.dismiss();
	}

}
