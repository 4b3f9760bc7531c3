package com.calnorel.keyconstant;

/**
 * Amplitude events. The event name sent is the constant name with underscores replaced by spaces
 * (Search_QA is sent as "Search Q&A"), see Utils.sendAmplitudeTracking.
 */
public enum AmplitudeEvent {
    Sign_Up,
    Log_In,
    Search,
    Search_QA,
    Join_Class,
    Join_Interest,
    View_Class,
    View_Document,
    View_Study_Options,
    Create_Draft,
    Create_Document,
    Start_Flipper,
    Start_Quiz,
    Study_Flipper,
    Study_Quiz
}
