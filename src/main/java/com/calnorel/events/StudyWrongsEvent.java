package com.calnorel.events;

/**
 * Posted when the user chooses to study only the wrong cards from the study stats.
 */
public class StudyWrongsEvent {
}
