/*
 * Defines the fixed list of reminder lead times, each with an English label, a list position and a
 * length in minutes. Lookups go by minutes or by position, and toStringArray turns the labels into
 * localized display strings in declaration order, so index i of that array matches
 * fromPosition(i).
 */
package com.calnorel.ui.reminder;

import com.calnorel.R;
import com.calnorel.SbApplication;

import java.util.ArrayList;

public enum ReminderTimeEnum {

    /**
     * Each position equals the constant's declaration index, which fromPosition relies on since it
     * indexes values() directly.
     */
    QUARTER     ("15 Minutes",  0,  15),
    HALF        ("30 Minutes",  1,  30),
    ONE         ("1 Hour",      2,  60),
    TWO         ("2 Hours",     3,  120),
    THREE       ("3 Hours",     4,  180),
    FOUR        ("4 Hours",     5,  240),
    FIVE        ("5 Hours",     6,  300),
    TEN         ("10 Hours",    7,  600),
    TWENTY_FOUR ("24 Hours",    8, 1440),
    FORTY_EIGHT ("48 Hours",    9, 2880);

    private final String label;
    private final int position;
    private final int value;

    ReminderTimeEnum(String label, int position, int value) {
        this.label = label;
        this.position = position;
        this.value = value;
    }

    public static String[] toStringArray() {

        String[] stringList = new String[ReminderTimeEnum.values().length];
        ArrayList<String> stringArrayList = new ArrayList<String>(ReminderTimeEnum.values().length);

        for (ReminderTimeEnum reminderTimeEnum : ReminderTimeEnum.values()) {

            String tempStr = reminderTimeEnum.label;
            // Only the number before the first space is kept; the unit word comes from string
            // resources, e.g. "1 Hour" gives "1" plus the hour string and "24 Hours" gives "24"
            // plus the hours string.
            String[] labelArr = tempStr.split(" ");
            String labelNum = labelArr[0];

            // Ie: Use the word Minutes instead of Minute(0); Hours  instead of Hour(1)
            if (tempStr.contains("Minutes")) {
                stringArrayList.add(labelNum + " " + SbApplication.getAppContext().getString(R.string.minutes));
            } else {
                if (labelNum.equals("1")) {
                    stringArrayList.add(labelNum + " " + SbApplication.getAppContext().getString(R.string.hour));
                }
                else {
                    stringArrayList.add(labelNum + " " + SbApplication.getAppContext().getString(R.string.hours));
                }
            }
        }

        // The list size equals the array length, so toArray fills stringList in place.
        stringArrayList.toArray(stringList);

        return stringList;
    }

    public static ReminderTimeEnum fromNumMinutes(int numMinutes) {
        // Any minute count not in the table, such as 45, falls back to QUARTER.
        ReminderTimeEnum result = ReminderTimeEnum.QUARTER;

        for (ReminderTimeEnum reminderTimeEnum : ReminderTimeEnum.values()) {
            if (reminderTimeEnum.value == numMinutes) {
                result = reminderTimeEnum;
                break;
            }
        }
        return result;
    }

    public static ReminderTimeEnum fromPosition(int position) {
        // No bounds check: a position outside 0 to 9 throws ArrayIndexOutOfBoundsException.
        return ReminderTimeEnum.values()[position];
    }


    public int getNumMinutes() {
        return value;
    }

    public int getPosition() {
        return position;
    }
}
