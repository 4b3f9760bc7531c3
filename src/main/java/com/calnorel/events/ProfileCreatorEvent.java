package com.calnorel.events;

/**
 * Posted when the profile photo is tapped.
 */
public class ProfileCreatorEvent {
}
