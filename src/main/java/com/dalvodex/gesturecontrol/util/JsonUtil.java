/*
 * Reads typed values from a JSONObject. Each method returns the given default when the key is
 * absent, or when reading the value throws JSONException, which is then logged together with the
 * key.
 */
package com.dalvodex.gesturecontrol.util;

import com.dalvodex.gesturecontrol.SLF;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static int parse(JSONObject json, String key, int defaultValue) {
        try {
            if (json.has(key)) {
                defaultValue = json.getInt(key);
            }
        } catch (JSONException e) {
            SLF.e("Parsing key: " + key, e);
        }
        return defaultValue;
    }

    /**
     * The enum class is taken from defaultValue, so the default must be non-null. Only
     * JSONException falls back to the default; a name that matches no constant reaches
     * Enum.valueOf unhandled.
     */
    public static <T extends Enum<T>> T parse(JSONObject json, String key, T defaultValue) {
        try {
            if (json.has(key)) {
                @SuppressWarnings("unchecked")
                Class<T> enumType = (Class<T>) defaultValue.getClass();
                defaultValue = Enum.valueOf(enumType, json.getString(key));
            }
        } catch (JSONException e) {
            SLF.e("Parsing key: " + key, e);
        }
        return defaultValue;
    }

    public static String parse(JSONObject json, String key, String defaultValue) {
        try {
            if (json.has(key)) {
                defaultValue = json.getString(key);
            }
        } catch (JSONException e) {
            SLF.e("Parsing key: " + key, e);
        }
        return defaultValue;
    }

    public static boolean parse(JSONObject json, String key, boolean defaultValue) {
        try {
            if (json.has(key)) {
                defaultValue = json.getBoolean(key);
            }
        } catch (JSONException e) {
            SLF.e("Parsing key: " + key, e);
        }
        return defaultValue;
    }

    /**
     * When the key exists, the parsed array replaces the defaults entirely, so a JSON array of
     * length 0 gives an empty array. A JSONException on any entry discards the partial result and
     * returns the defaults.
     */
    public static <T extends Enum<T>> T[] parseArray(JSONObject json, String key, T... defaultValue) {
        try {
            if (json.has(key)) {
                JSONArray arr = json.getJSONArray(key);
                @SuppressWarnings("unchecked")
                Class<T> enumClass = (Class<T>) defaultValue.getClass().getComponentType();
                T[] result = (T[]) Array.newInstance(enumClass, arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    result[i] = Enum.valueOf(enumClass, arr.getString(i));
                }
                defaultValue = result;
            }
        } catch (JSONException e) {
            SLF.e("Parsing key: " + key, e);
        }
        return defaultValue;
    }

}
