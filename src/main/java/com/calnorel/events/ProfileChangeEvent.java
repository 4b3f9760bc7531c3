package com.calnorel.events;

/**
 * Posted when the profile info changed and the profile screen should reload it.
 */
public class ProfileChangeEvent {
}
