/*
 * Two plain constants for the S Pen trigger events, carrying no data.
 */
package com.dalvodex.gesturecontrol.util;

/**
 * S Pen trigger events: the pen put back into or taken out of the device.
 */
public enum SpenTriggerEventEnum {
    ATTACH,
    DETACH
}
