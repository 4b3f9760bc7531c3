package com.calnorel.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date formatting for display, in the device locale.
 */
public class DateUtils {

    /**
     * Medium date, e.g. "Jan 12, 2018".
     */
    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Short date, e.g. "1/12/18".
     */
    public static String formatSimpleDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }
}
