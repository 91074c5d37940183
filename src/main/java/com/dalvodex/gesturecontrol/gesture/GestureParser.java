/*
 * Converts single gestures to and from JSON strings, using the "type" field to choose between
 * CustomGesture and GestureGroup.
 */
package com.dalvodex.gesturecontrol.gesture;

import android.content.Context;

import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.gesture.Gesture.GestureType;
import com.dalvodex.gesturecontrol.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureParser {

    public static Gesture fromJson(final Context ctx, final String val) {
        Gesture gesture = null;
        JSONObject json = null;
        try {
            json = new JSONObject(val);
        } catch (JSONException ex) {
            // Malformed JSON is logged and yields null instead of throwing.
            SLF.e("Error while parsing json: " + val, ex);
            return gesture;
        }
        // A record without a type tag defaults to PATH and is loaded as a CustomGesture.
        final GestureType type = JsonUtil.parse(json, "type", GestureType.PATH);
        if (type == GestureType.GRAPHICAL || type == GestureType.PATH) {
            gesture = new CustomGesture();
            ((CustomGesture) gesture).fromJson(ctx, json);
        } else if (type == GestureType.GROUP) {
            gesture = new GestureGroup();
            ((GestureGroup) gesture).fromJson(ctx, json);
        }
        return gesture;
    }

    public static String toJson(final Context ctx, final Gesture gesture) throws JSONException {
        JSONObject json = new JSONObject();
        gesture.toJson(ctx, json);
        // This is put after the gesture's own fields, so the tag overrides any "type" key the
        // gesture wrote itself.
        json.put("type", gesture.getType().name());
        return json.toString();
    }
}
