package com.calnorel.events;

/**
 * Posted after the user was sent to the app settings to change permissions.
 */
public class PermissionsChangeEvent {
}
