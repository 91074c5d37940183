/*
 * Named, ordered entry in the gesture list that never matches motion or runs anything. hit and
 * executeAction always return false, and the path, description and launch are null. Only the name
 * and order go to JSON, and enabled starts out true.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;

import com.dalvodex.gesturecontrol.MotionMap;
import com.dalvodex.gesturecontrol.launch.Launch;
import com.dalvodex.gesturecontrol.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureGroup implements Gesture{

    private boolean enabled;
    private String name;
    private int order;

    /**
     * A new group starts enabled and named "Gestures", with order 0 until setOrder or fromJson
     * sets it.
     */
    public GestureGroup() {
        enabled = true;
        name = "Gestures";
    }

    // GESTURE IMPLEMENTATION


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean v) {
    }

    public String getPathString() {
        return null;
    }

    public CharSequence getDescription() {
        return null;
    }

    public Launch getLaunch() {
        return null;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public GestureType getType() {
        return GestureType.GROUP;
    }

    public CharSequence getDisplayName(final Context context) {
        return name;
    }

    public boolean hit(final Context context, final MotionMap motionMap,
                       final boolean consecutive, final boolean ongoing) {
        return false;
    }

    public boolean fromJson(final Context context, final JSONObject val) {
        // Missing keys fall back to "Gestures" and order -1, so even an empty object yields a
        // group, and the method always reports success.
        name = JsonUtil.parse(val, "name", "Gestures");
        order = JsonUtil.parse(val, "order", -1);
        return true;
    }

    public void toJson(final Context context, final JSONObject val) throws JSONException {
        // The type key is not written here; GestureParser.toJson adds it after this call.
        val.put("name", name);
        val.put("order", order);
    }

    public boolean executeAction(final Context context) {
        return false;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
