/*
 * List adapter that renders gestures as rows: group entries become bold header rows on a divider
 * colour, and all other entries show an enabled checkbox, launch title and icon, a gesture preview
 * over the icon of the first starting zone, and a description. Non-group entries are cast to
 * CustomGesture for the template, path and zone data. A static helper sorts a CustomGesture list
 * by display name.
 */
package com.dalvodex.gesturecontrol.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.gesture.ContinuousGestureRecognizer.Template;
import com.dalvodex.gesturecontrol.gesture.CustomGesture;
import com.dalvodex.gesturecontrol.gesture.Gesture;
import com.dalvodex.gesturecontrol.gesture.Gesture.GestureType;
import com.dalvodex.gesturecontrol.launch.Launch;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GestureArrayAdapter extends ArrayAdapter<Gesture> {
    private Activity activity;
    private IconResizer resizer;

    public GestureArrayAdapter(Activity activity, int textViewResourceId,
                               List<Gesture> objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        resizer = new IconResizer(activity);
    }

    /**
     * Sorts the given list in place by comparing display names and returns that same list.
     */
    private static List<CustomGesture> sort(List<CustomGesture> objects, final Activity activity) {
        Collections.sort(
                objects, new Comparator<CustomGesture>() {
                    @Override
                    public int compare(CustomGesture d1, CustomGesture d2) {
                        return d1.getDisplayName(activity).compareTo(
                                d2.getDisplayName(activity)
                        );
                    }
                }
        );
        return objects;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        // Recycled row views are reused, so each branch below sets every visibility, colour and
        // typeface the other branch changes, stopping header styling from carrying over to item
        // rows.
        if (view == null) {

            view = activity.getLayoutInflater().inflate(
                    R.layout.gesture_list_item, parent, false
            );
            // New rows get a minimum height of 80 pixels.
            view.setMinimumHeight(80);
        }

        final Gesture gesture = getItem(position);


        final TextView textViewLaunch = (TextView) view
                .findViewById(R.id.textViewLaunch);

        final GestureImageView imageGestureIcon = (GestureImageView) view
                .findViewById(R.id.image_gesture_icon);

        final TextView textViewName = (TextView) view
                .findViewById(R.id.textViewGestureName);

        final TextView textViewDetails = (TextView) view
                .findViewById(R.id.textViewGestureDetails);

        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxGesture);

        if (gesture.getType() == GestureType.GROUP) {
            checkBox.setVisibility(View.GONE);
            textViewLaunch.setVisibility(View.GONE);
            imageGestureIcon.setVisibility(View.GONE);
            textViewDetails.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the icon's space, so header names stay aligned with
            // item names.
            icon.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(activity.getResources().getColor(
                    R.color.divider_panel));
            textViewName.setTextColor(activity.getResources().getColor(
                    android.R.color.primary_text_dark));
            textViewName.setTypeface(null, Typeface.BOLD);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            view.setBackgroundColor(activity.getResources().getColor(
                    android.R.color.transparent));
            textViewName.setTypeface(null, Typeface.NORMAL);
            icon.setVisibility(View.VISIBLE);
            textViewDetails.setVisibility(View.VISIBLE);
            textViewLaunch.setVisibility(View.VISIBLE);
            // A Launch built with null stands in when the gesture has no action, so a title and
            // icon can still be requested.
            Launch launch = (gesture.getLaunch() != null ? gesture.getLaunch()
                    : new Launch(null));
            // Any exception while getting the launch title or icon is dropped, and the rest of the
            // row is still filled in.
            try {
                textViewLaunch.setText(launch.getTitle(activity));
                textViewLaunch.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        resizer.createIconThumbnail(launch.getIcon(activity)), null,
                        null
                );
            } catch (Exception e) {
                // ignore
            }

            imageGestureIcon.setVisibility(View.VISIBLE);
            // Clears any image resource before the gesture preview is set.
            imageGestureIcon.setImageResource(0);
            imageGestureIcon.setGestureEnabled(gesture.isEnabled());

            // Every non-group entry is cast to CustomGesture; only GRAPHICAL and PATH types get a
            // preview, and every one uses its starting zones.
            if (gesture.getType() == GestureType.GRAPHICAL) {
                Template template = ((CustomGesture) gesture)
                        .getGraphicalGestureTemplate();
                imageGestureIcon.setGesture(template);
            } else if (gesture.getType() == GestureType.PATH) {
                imageGestureIcon.setGesture(
                        ((CustomGesture) gesture).getGesturePath(),
                        ((CustomGesture) gesture).getPointCount()
                );
            }
            // The icon of the first starting zone is drawn as the preview background.
            imageGestureIcon
                    .setBackgroundResource(((CustomGesture) gesture)
                            .getStartingZones()[0].getIcon());

            textViewDetails.setText(gesture.getDescription());
        }

        // Set for both branches, so headers and items both show their display name.
        textViewName
                .setText(gesture.getDisplayName(activity));

        return view;
    }
}
