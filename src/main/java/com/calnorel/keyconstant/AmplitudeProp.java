package com.calnorel.keyconstant;

/**
 * Amplitude event property keys; the constant name is the key (underscores are sent as spaces).
 */
public enum AmplitudeProp {
    type,
    id,
    string,
    creator,
    cards,
    copy,
    documents,
    joined,
    textbook_materials,
    studyguide,
    department,
    course_number,
    interest,
    onboarding,
    how_many,
    in_what_order
}
