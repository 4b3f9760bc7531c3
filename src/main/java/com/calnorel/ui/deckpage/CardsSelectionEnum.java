package com.calnorel.ui.deckpage;

import java.util.ArrayList;

/**
 * Enum indicating the count of cards to be included.
 */
public enum CardsSelectionEnum {

    /**
     * Each position must equal the constant's declaration index. fromPosition indexes values()
     * directly, and toStringArray lists labels in declaration order.
     */
    FIVE("5", 0, 5),
    TWENTY("20", 1, 20),
    /**
     * ALL is represented by a count of 5000, so fromNumCards(5000) returns ALL.
     */
    ALL("All", 2, 5000)
    ;

    /** The string to be displayed for this card selection. */
    private final String label;

    /** The position at which this card selection should be displayed. */
    private final int position;

    /** The number of cards to use for this option. */
    private final int value;

    /**
     * Constructor.
     * @param value of this card selection.
     */
    CardsSelectionEnum(String label, int position, int value) {
        this.label = label;
        this.position = position;
        this.value = value;
    }

    /**
     * Return a string array of String objects of the label strings. These are used as options
     * when talking with the user.
     * @return a string array of the label strings.
     */
    public static String[] toStringArray() {
        // The array has one slot per constant. toArray fills it in declaration order: "5", "20",
        // "All".
        String[] stringList = new String[values().length];
        ArrayList<String> stringArrayList = new ArrayList<String>(values().length);
        for (CardsSelectionEnum cardsSelectionEnum : CardsSelectionEnum.values()) {
            stringArrayList.add(cardsSelectionEnum.label);
        }
        stringArrayList.toArray(stringList);
        return stringList;
    }

    /**
     * Find the CardSelection option corresponding to the given number of cards, or return ALL
     * if no match is found.
     * @param numCards a number of cards.
     * @return the enum value corresponding to the given number, or enum value ALL.
     */
    public static CardsSelectionEnum fromNumCards(int numCards) {
        // Any count without an exact match yields ALL, for example 10 or 0.
        CardsSelectionEnum result = ALL;
        for (CardsSelectionEnum cardsSelectionEnum : CardsSelectionEnum.values()) {
            if (cardsSelectionEnum.value == numCards) {
                result = cardsSelectionEnum;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the card selection option that should be shown at the given position in the list.
     * @param position the requested position.
     * @return the card selection to be displayed at the given position in a list of options.
     */
    public static CardsSelectionEnum fromPosition(int position) {
        // A position outside 0..2 throws ArrayIndexOutOfBoundsException.
        return CardsSelectionEnum.values()[position];
    }

    /** Number of cards to be shown. */
    public int getNumCards() {
        return value;
    }

    /** Position at which this item should be shown in a list of options. */
    public int getPosition() {
        return position;
    }
}
