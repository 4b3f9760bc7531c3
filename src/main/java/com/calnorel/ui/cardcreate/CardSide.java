/*
 * Names the two card sides, each paired with a lowercase short name.
 */
package com.calnorel.ui.cardcreate;

public enum CardSide {
    CARD_SIDE_FRONT  ("front"),
    CARD_SIDE_BACK   ("back");

    CardSide(String shortName) {
        mShortName = shortName;
    }

    private final String mShortName;

    public String getShortName() {
        return mShortName;
    }
}
