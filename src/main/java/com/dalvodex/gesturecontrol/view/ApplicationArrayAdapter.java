/*
 * Lists installed activities as rows of label and icon, for both the closed spinner and its
 * drop-down. The constructor sorts the caller's list in place by label before handing it to
 * ArrayAdapter, so the caller's list order changes too. Null entries are allowed and get a
 * placeholder label and a stock alert icon.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> {
	private Activity activity;

	public ApplicationArrayAdapter(Activity activity, int resourceId, List<ResolveInfo> apps) {
		super(activity, resourceId, sort(apps, activity));
		this.activity = activity;
	}

	/**
	 * A null entry gets a fixed placeholder; otherwise the package manager's label is used,
	 * falling back to the activity's class name when no label loads.
	 */
	private static CharSequence getLabel(ResolveInfo appInfo, Activity activity) {
		if (appInfo == null) {
			return "<\u65e0\u6548>";
		}
		CharSequence label = appInfo.loadLabel(activity.getPackageManager());
		return label != null ? label : appInfo.activityInfo.name;
	}

	/**
	 * Sorts with String.compareTo, which is case-sensitive: "Zoo" comes before "apple" because
	 * upper-case letters sort first.
	 */
	private static List<ResolveInfo> sort(List<ResolveInfo> apps, final Activity activity) {
		Collections.sort(apps, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo g1, ResolveInfo g2) {
				return getLabel(g1, activity).toString().compareTo(getLabel(g2, activity).toString());
			}
		});
		return apps;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled row when one is given, and inflates a new one only otherwise.
		if (null == convertView) {
			view = activity.getLayoutInflater().inflate(R.layout.application_list, parent, false);
		}

		final ResolveInfo info = getItem(position);

		TextView textViewApplicationName = (TextView) view.findViewById(R.id.text_app_name);
		textViewApplicationName.setText(getLabel(info, activity));

		// Loaded icons pass through IconResizer before display; null entries skip loading and show
		// the stock alert frame.
		IconResizer iconResizer = new IconResizer(activity);
		ImageView icon = (ImageView) view.findViewById(R.id.image_app_icon);

		if (info != null) {
			Drawable iconDrawable = info.loadIcon(activity.getPackageManager());
			icon.setImageDrawable(iconResizer.createIconThumbnail(iconDrawable));
		} else {
			icon.setImageResource(android.R.drawable.alert_dark_frame);
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use the same layout and binding as the closed spinner.
		return getView(position, convertView, parent);
	}
}
