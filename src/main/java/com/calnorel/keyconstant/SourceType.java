package com.calnorel.keyconstant;

/**
 * Where the user came from (upgrade screens, notifications); the constant name is sent to the
 * server and to analytics.
 */
public enum SourceType {
    // upgrade entry points
    account_page,
    onboarding,
    sliding_menu,
    copy_deck,
    view_limit_locked,
    study_later,
    blurred_card,
    pre_study_preview,
    post_study_preview,

    // notifications
    one_signal,
    new_content,
    study_reminder,
    new_message
}
