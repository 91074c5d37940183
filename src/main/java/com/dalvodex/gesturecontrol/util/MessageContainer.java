/*
 * Wraps message-key values so that toString returns the localized string for each one. asArray
 * wraps every value, while asArrayVisibleOnly skips values whose isHidden returns true for the
 * given context.
 */
package com.dalvodex.gesturecontrol.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Class uses to associate GUI message from string resources
 * 
 * @param <T> type implementing MessageKey
 */
public class MessageContainer<T extends MessageContainer.MessageKey> {

    /**
     * Interface to be implemented by all objects required visualization
     */
    public static interface MessageKey {
        int getMessageKey();
    }

    /**
     * Interface to be implemented by keys that may be hidden
     */
    public static interface Hideable {
        boolean isHidden(Context c);
    }

    private T value;
    private Context context;

    /**
     * Keeps the application context, so a wrapper can outlive the activity that created it.
     */
    private MessageContainer(Context context, T value) {
        this.value = value;
        this.context = context.getApplicationContext();
    }

    public static <T extends MessageKey> MessageContainer<T>[] asArray(Context context, T... values) {
        @SuppressWarnings("unchecked")
        final MessageContainer<T>[] result = new MessageContainer[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = new MessageContainer<T>(context, values[i]);
        }
        return result;
    }

    public static <T extends MessageKey> MessageContainer<T>[] asArrayVisibleOnly(Context context, T... values) {
        List<MessageContainer<T>> result = new ArrayList<MessageContainer<T>>(values.length);
        for (int i = 0; i < values.length; i++) {
            final MessageKey messageKey = values[i];
            // Every value passed here must also implement Hideable; otherwise the cast throws
            // ClassCastException.
            if (!((Hideable) messageKey).isHidden(context)) {
                result.add(new MessageContainer<T>(context, values[i]));
            }
        }
        @SuppressWarnings("unchecked")
        final MessageContainer<T>[] resultArray = result.toArray(new MessageContainer[result.size()]);
        return resultArray;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The string is looked up on every call, so it always reflects the current resources.
        return context.getString(value.getMessageKey());
    }
}
