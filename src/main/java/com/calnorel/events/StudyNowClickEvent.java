package com.calnorel.events;

/**
 * Posted when the user starts studying from the study options.
 */
public class StudyNowClickEvent {
}
