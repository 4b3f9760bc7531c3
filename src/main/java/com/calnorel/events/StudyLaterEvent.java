package com.calnorel.events;

/**
 * Posted when the user chooses to study later from the study stats.
 */
public class StudyLaterEvent {
}
