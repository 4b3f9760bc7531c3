package com.calnorel.events;

/**
 * Asks the card editor to request the camera and audio recording permissions.
 */
public class MediaPermissionsEvent {
}
