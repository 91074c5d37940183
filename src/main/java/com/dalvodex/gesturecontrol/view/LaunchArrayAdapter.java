/*
 * Shows Launch entries as rows of a title and an icon, and uses the same row for the spinner
 * drop-down. Each row reuses the recycled view when one is given, and icons pass through an
 * IconResizer at its default multiplier with upscaling off.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launch.Launch;

import java.util.List;

public class LaunchArrayAdapter extends ArrayAdapter<Launch> {
    private Activity activity;
    private int rowLayoutId;
    private IconResizer resizer;

    public LaunchArrayAdapter(Activity activity, int resid, List<Launch> objects) {
        super(activity, resid, objects);
        this.activity = activity;
        this.rowLayoutId = resid;
        resizer = new IconResizer(activity);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // Recycled rows are reused as they are; a new row is inflated without attaching it, and
        // the row layout must contain label and actionIcon.
        if ( rowView == null ) {
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(rowLayoutId, parent, false);
        }

        Launch launch = getItem(position);

        TextView label = (TextView) rowView.findViewById(R.id.label);
        ImageView icon = (ImageView) rowView.findViewById(R.id.actionIcon);

        // Title and icon errors are caught and logged separately, so a row still shows whichever
        // part worked.
        try {
            label.setText(launch.getTitle(activity));
        } catch (Exception e) {
            SLF.e("LaunchPad setText", e);
        }
        try {
            icon.setImageDrawable(resizer.createIconThumbnail(launch.getIcon(activity)));
        } catch (Exception e) {
            SLF.e("LaunchPad setIcon", e);
        }

        return rowView;
    }
}
