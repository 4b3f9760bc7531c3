package com.calnorel.keyconstant;

/**
 * Analytics event categories; the lowercased constant name is sent as the category.
 */
public enum EventCategory {
    GENERAL,
    SUCCESS,

    // logged out
    LOGGED_OUT_VIEW,
    LOGIN_VIEW,
    SIGNUP_VIEW,
    FORGOT_VIEW,

    // onboarding and classes
    NETWORK_PAIRING,
    CLASS_PAIRING,
    JOIN_CLASS,
    CLASS_VIEW,
    TEXTBOOK_SOLUTIONS_INTRO,

    // home and library
    RECENTS_VIEW,
    BACKPACK_VIEW,
    FOLDER_VIEW,
    FILE_VIEW,
    DECK_VIEW,
    OFFLINE_SYNC,

    // study
    STUDY_START_VIEW,
    FLASHCARD_VIEW,
    FLASHCARD_EDIT,
    QUIZ_VIEW,
    STUDY_GUIDES,

    // search
    SEARCH,
    SEARCH_RESULTS,

    NOTIFICATIONS,
    REFERRAL,
    POWER_CREATOR_PROGRAM,
    TRIGGERED_BILLING_POPUP,
    REVIEW_PROMPT
}
