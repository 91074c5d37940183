/*
 * Contract that every entry in the gesture list fulfils: display name, description, order and
 * enabled flag, an optional launch, matching against a MotionMap, JSON round-tripping and running
 * its action.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;

import com.dalvodex.gesturecontrol.MotionMap;
import com.dalvodex.gesturecontrol.launch.Launch;

import org.json.JSONException;
import org.json.JSONObject;

public interface Gesture {

    /**
     * Type tag that GestureParser.toJson writes into each record and that GestureParser.fromJson
     * reads back to pick the class; PATH and GRAPHICAL both load as CustomGesture.
     */
    public enum GestureType {
        PATH,
        GRAPHICAL,
        GROUP
    }

    // GETTERS AND SETTERS

    public CharSequence getDisplayName(Context context);
    public GestureType getType();
    public int getOrder();
    public CharSequence getDescription();
    public Launch getLaunch();
    public boolean isEnabled();
    public void setEnabled(boolean v);
    public String getPathString();
    public void setOrder(int order);

    // FUNCTIONALITY
    public boolean hit(Context context, MotionMap motionMap, boolean consecutive, boolean ondrag);
    public boolean fromJson(Context context, JSONObject val);
    public void toJson(Context context, JSONObject val) throws JSONException;
    public boolean executeAction(Context ctx);

}
