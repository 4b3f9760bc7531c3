package com.calnorel.events;

/**
 * Posted whenever the attribution state changes; subscribers re-read it from SbAttributionManager.
 */
public class AttributionStateChangeEvent {
}
