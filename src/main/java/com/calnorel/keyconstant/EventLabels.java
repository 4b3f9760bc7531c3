package com.calnorel.keyconstant;

/**
 * Analytics event labels; the constant name is sent as the label.
 */
public enum EventLabels {
    // search categories
    HOMEWORK_HELP,
    DECKS,
    CLASSES,
    PEOPLE,

    // class page tabs
    MATERIALS,
    CLASSMATES,
    RELATED
}
