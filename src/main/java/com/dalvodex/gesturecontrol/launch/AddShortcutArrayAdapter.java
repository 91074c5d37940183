/*
 * Lists the activities that answer ACTION_CREATE_SHORTCUT as dialog rows and runs the
 * shortcut-creation handshake with the one the user picks. A click stores the chosen provider and
 * starts it for a result. When the hosting activity passes the result to onActivityResult, a
 * SHORTCUT Launch is built from the returned extras plus the stored provider, handed to the
 * dialog, and the dialog is dismissed. onItemClick must therefore run before onActivityResult for
 * the same pick.
 */
package com.dalvodex.gesturecontrol.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.OnResultEnum;
import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.view.CreateShortcutActivity;
import com.dalvodex.gesturecontrol.view.IconResizer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddShortcutArrayAdapter extends ArrayAdapter<ResolveInfo> implements ClickableAdapter, CreateShortcutActivity.ResultReceiver {

    private Activity activity;
    private AddLaunchDialog dialog;
    /**
     * Set by onItemClick and read by onActivityResult; it stays null until the first click.
     */
    private ResolveInfo selectedShortcut;

    public AddShortcutArrayAdapter(Activity context, AddLaunchDialog dialog) {
        // The provider list is queried and sorted once, here in the constructor, so providers
        // installed later appear only in a newly built adapter.
        super(context, android.R.layout.simple_spinner_item, getApplicationList(context));
        this.activity = context;
        this.dialog = dialog;
    }

    private static List<ResolveInfo> getApplicationList(final Context context) {
        Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
   		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(createShortcutIntent, 0);
   		Collections.sort(list, new Comparator<ResolveInfo>() {
			@Override
   			public int compare(ResolveInfo o1, ResolveInfo o2) {
   				// The comparison ignores case, so "alpha" sorts before "Beta"; a plain compareTo
   				// would put "Beta" first because uppercase letters order before lowercase ones.
   				return getLabel(o1, context).toString().compareToIgnoreCase(getLabel(o2, context).toString());
   			}
  		});
  		return list;
    }

    /**
     * Falls back to the activity class name when no label loads, and to a fixed placeholder string
     * for a null item.
     */
    private static CharSequence getLabel(ResolveInfo item, Context context) {
        if (item != null) {
            CharSequence result = item.loadLabel(context.getPackageManager());
            if (result == null) {
                result = item.activityInfo.name;
            }
            return result;
        } else {
        	return "<无效>";
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
    	return context.getText(R.string.title_add_shortcut);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        // A recycled row is reused as it is; a new row is inflated only when none is passed in.
        if (view == null) {
            row = activity.getLayoutInflater().inflate(R.layout.add_launch_row, parent, false);
          }
        // get text
        ResolveInfo item = getItem(position);

        TextView textView = (TextView) row.findViewById(R.id.label);
        textView.setText(getLabel(item, activity));

        // get icon
        IconResizer resizer = new IconResizer(activity);
        ImageView iconView = (ImageView) row.findViewById(R.id.icon);
        if (item != null) {
            iconView.setImageDrawable(resizer.createIconThumbnail(item.loadIcon(activity.getPackageManager())));
          } else {
              // A null item gets a system placeholder frame instead of an app icon.
              iconView.setImageResource(android.R.drawable.alert_dark_frame);
          }
        return row;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	ResolveInfo selectedItem = getItem(position);

		// Save clicked shortcut item for later
		selectedShortcut = selectedItem;

        // Ask the selected shortcut provider to create a shortcut
        Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Setting the explicit component makes only the chosen provider receive the request, not
        // every activity that handles the action.
        shortcutIntent.setClassName(selectedItem.activityInfo.packageName, selectedItem.activityInfo.name);
        // The request code is the ordinal of CREATE_SHORTCUT.
        activity.startActivityForResult(shortcutIntent, OnResultEnum.CREATE_SHORTCUT.ordinal());
	}

	@Override
	public void onBack(Dialog dialog, AdapterManager manager) {
		// Going back clears the launch type on the manager rather than closing the dialog.
		manager.setLaunchType(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, and the dialog stays open for another pick.
		if (resultCode == Activity.RESULT_OK) {
		    Intent intent = data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
		    Intent.ShortcutIconResource iconResource = data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		    // The bitmap is read only when no icon resource came back, so setShortcut receives at
		    // most one of the two.
		    Bitmap iconBitmap = iconResource != null ? null : (Bitmap)data.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON);
		    String shortcutName = data.getExtras().getString(Intent.EXTRA_SHORTCUT_NAME);

		    Launch launch = new Launch(LaunchTypeEnum.SHORTCUT);
		    // selectedShortcut supplies the fallback icon when the provider returned neither an
		    // icon resource nor a bitmap.
		    launch.setShortcut(activity, selectedShortcut, shortcutName, intent, iconResource, iconBitmap);
		    dialog.setResult(launch);
		    dialog.dismiss();
		}
	}
}
