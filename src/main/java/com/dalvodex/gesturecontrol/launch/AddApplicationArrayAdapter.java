/*
 * Lists the installed activities that can be started from the launcher, plus home-screen
 * activities when requested, sorted by label with case ignored. The list is queried and sorted
 * once, when the adapter is built; because AdapterManagerImpl caches the adapter, later installs
 * do not show up while it lives. Tapping a row completes the dialog with an APPLICATION launch.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.view.IconResizer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> implements ClickableAdapter {

	private Activity activity;
	private AddLaunchDialog dialog;
	private boolean includeHomeApp;
	
	public AddApplicationArrayAdapter(
			Activity activity, AddLaunchDialog dialog, boolean includeHomeApp) {
		super(activity, android.R.layout.simple_spinner_item, getApplicationList(activity, includeHomeApp));
		this.activity = activity;
		this.dialog = dialog;
		this.includeHomeApp = includeHomeApp;
	}

	/**
	 * Home activities are appended to the launcher results without removing duplicates, so an
	 * activity that matches both queries appears once for each match.
	 */
	private static List<ResolveInfo> getApplicationList(Context context, boolean includeHomeApp) {
		Intent appIntent = new Intent(Intent.ACTION_MAIN, null);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(appIntent, 0);
		if (includeHomeApp) {
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			appList.addAll(context.getPackageManager().queryIntentActivities(homeIntent, 0));
		}
		return sort(appList, context);
	}

	/**
	 * A null entry gets a fixed placeholder label. When the package manager yields no label, the
	 * activity's class name is used instead, so sorting and rows always have text.
	 */
	private static CharSequence getLabel(ResolveInfo info, Context context) {
		CharSequence result;
		if (info == null) {
			result = "<无效>";
		} else {
			result = info.loadLabel(context.getPackageManager());
			if (result == null) {
				result = info.activityInfo.name;
			}
		}
		return result;
	}
	
	private static List<ResolveInfo> sort(List<ResolveInfo> appList,
			final Context context) {
		// For example, "camera" and "Calendar" compare as "camera" and "calendar", so Calendar
		// sorts first; the sort changes the queried list in place.
		Collections.sort(appList, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				return getLabel(lhs, context).toString().compareToIgnoreCase(getLabel(rhs, context).toString());
			}
		});
		return appList;
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_application);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = activity
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.add_launch_row, parent, false);
		}
		
		ResolveInfo app = getItem(position);

		TextView item = (TextView) rowView.findViewById(R.id.label);
		item.setText(getLabel(app, activity));

		IconResizer resizer = new IconResizer(activity);

		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		// A null entry cannot load an icon, so it gets a stock alert image instead.
		if (app != null) {
			icon.setImageDrawable(resizer.createIconThumbnail(app
					.loadIcon(activity.getPackageManager())));
		} else {
			icon.setImageResource(android.R.drawable.alert_dark_frame);
		}

		return rowView;
	}
	
	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		manager.setLaunchType(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ResolveInfo app = getItem(position);
		Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
		// Passes the activity as a context along with the chosen entry; the result goes to the
		// dialog's listener, then the dialog closes.
		launch.setApplication(activity, app);
		dialog.setResult(launch);
		dialog.dismiss();
	}

}
