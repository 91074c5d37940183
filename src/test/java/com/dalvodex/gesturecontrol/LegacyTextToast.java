/*
 * Replaces Toast.makeText under Robolectric: ShadowToast builds the toast, then a TextView
 * carrying android.R.id.message and the same text becomes its view, so a lookup by that id inside
 * the toast's view finds a view holding the first text.
 */
package com.dalvodex.gesturecontrol;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast with its text view, as the platform makes it for an app that targets SDK 19 and
 * Robolectric's toast leaves out: UIHandler shows later texts in that view.
 */
@Implements(Toast.class)
public class LegacyTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        // Without this id the view would be set but a lookup by android.R.id.message would not
        // find it.
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
