/*
 * Date arithmetic, UTC field extraction and readable date strings, built on the deprecated
 * java.util.Date API. UTC fields come from splitting toGMTString output into day, month
 * abbreviation, year and HH:mm:ss, while local fields come from the Date getters. Both follow
 * Date's convention of a zero-based month and a year minus 1900, so they can be passed back into
 * Date.UTC. The recency formatters compare a date with now and with now minus ONE_DAY field by
 * field, and fall back to shortDateString, dateString or miniDateString for older dates.
 */
package com.sb.client.utils;

import java.util.Date;

public class ClientDateUtils {
    /**
     * The 1000l literal makes each product a long, which matters for ONE_YEAR: 31,536,000,000 ms
     * would overflow the int limit of 2,147,483,647.
     */
    public static final long ONE_DAY = 1000l * 60 * 60 * 24;

    private static final long ONE_HOUR = 1000l * 60 * 60;
    private static final long ONE_MIN = 1000l * 60;
    private static final long ONE_YEAR = 1000l * 60 * 60 * 24 * 365;

    private static final String[] FULL_MONTHS = new String[] { "January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December" };

    /**
     * addDays, addHours, addMinutes and addYears shift by an exact number of milliseconds, not by
     * calendar units, so a local wall-clock time can move by a daylight-saving difference, and a
     * year is 365 days, which across a leap day ends one calendar day early.
     */
    public static Date addDays(final Date d, final long days) {
        return new Date(d.getTime() + (ONE_DAY * days));
    }

    public static Date addHours(final Date d, final long h) {
        return new Date(d.getTime() + (ONE_HOUR * h));
    }

    public static Date addMinutes(final Date d, final long min) {
        return new Date(d.getTime() + (ONE_MIN * min));
    }

    public static Date addYears(final Date d, final long y) {
        return new Date(d.getTime() + (ONE_YEAR * y));
    }

    /**
     * Unlike the other add methods, this one changes and returns the Date passed in; setMonth
     * normalizes overflow, so month 11 plus 2 becomes month 1 of the next year, and day 31 in a
     * 30-day month rolls into the following month.
     */
    public static Date addMonths(final Date d, final int m) {
        int month = (d.getMonth() + m);
        d.setMonth(month);
        return d;
    }

    /**
     * Maps the month abbreviation, the second toGMTString token, to a zero-based month; a token
     * matching none of the first eleven names gives 11.
     */
    public static int getUTCMonth(final Date d) {
        String[] s = d.toGMTString().split(" ");
        int mon;
        // find a better way
        if (s[1].equals("Jan")) {
            mon = 0;
        } else if (s[1].equals("Feb")) {
            mon = 1;
        } else if (s[1].equals("Mar")) {
            mon = 2;
        } else if (s[1].equals("Apr")) {
            mon = 3;
        } else if (s[1].equals("May")) {
            mon = 4;
        } else if (s[1].equals("Jun")) {
            mon = 5;
        } else if (s[1].equals("Jul")) {
            mon = 6;
        } else if (s[1].equals("Aug")) {
            mon = 7;
        } else if (s[1].equals("Sep")) {
            mon = 8;
        } else if (s[1].equals("Oct")) {
            mon = 9;
        } else if (s[1].equals("Nov")) {
            mon = 10;
        } else {
            mon = 11;
        }
        return mon;
    }

    /**
     * Returns the third token minus 1900, the same base as Date.getYear, so a parsed year of 2024
     * gives 124.
     */
    public static int getUTCYear(final Date d) {
        String[] s = d.toGMTString().split(" ");
        int y = Integer.parseInt(s[2]);
        y -= 1900;
        return y;
    }

    public static int getUTCDay(final Date d) {
        String[] s = d.toGMTString().split(" ");
        return Integer.parseInt(s[0]);
    }

    // use wisely, these are for specialty use
    public static Date getHackUTCDate(final int month, final int day, final int year, final int hr, final int mi,
            final int sec) {
        // Date.UTC builds the instant in January, and setMonth then applies the month on local
        // calendar fields, so the result equals getNormalUTCDate's only when that local adjustment
        // lands on the same instant, for example when the local zone is UTC.
        Date ret = new Date(Date.UTC(year, 0, day, hr, mi, sec));
        ret.setMonth(month);
        return ret;
    }

    public static Date getNormalUTCDate(final int month, final int day, final int year, final int hr, final int mi,
            final int sec) {
        return new Date(Date.UTC(year, month, day, hr, mi, sec));
    }

    public static Date getHackUTCDate(final Date d, final int hr, final int mi, final int sec) {
        int m = getUTCMonth(d);
        int dd = getUTCDay(d);
        int y = getUTCYear(d);
        Date ret = new Date(Date.UTC(y, 0, dd, hr, mi, sec));
        ret.setMonth(m);
        return ret;
    }

    /**
     * Takes the UTC year, month and day of d but d's local hours, minutes and seconds, then
     * applies the month in the same way as the other getHackUTCDate overloads.
     */
    public static Date getHackUTCDate(final Date d) {
        int m = getUTCMonth(d);
        int dd = getUTCDay(d);
        int y = getUTCYear(d);
        Date ret = new Date(Date.UTC(y, 0, dd, d.getHours(), d.getMinutes(), d.getSeconds()));
        ret.setMonth(m);
        return ret;
    }

    /**
     * Reinterprets the current local wall-clock fields as UTC: at 09:00 local in a zone five hours
     * behind UTC, the result is 09:00 UTC, five hours before the actual instant.
     */
    public static Date getUTCDateNow() {
        return convertToNormalUTCDate(new Date());
    }

    /**
     * Keeps d's UTC calendar date and replaces the time with the given UTC hour, minute and
     * second.
     */
    public static Date getNormalUTCDate(final Date d, final int hr, final int mi, final int sec) {
        int m = getUTCMonth(d);
        int dd = getUTCDay(d);
        int y = getUTCYear(d);
        return new Date(Date.UTC(y, m, dd, hr, mi, sec));
    }

    /**
     * Both convertToNormalUTCDate overloads read d's local date fields and write them back as UTC,
     * which shifts the instant by the local offset, as in getUTCDateNow.
     */
    public static Date convertToNormalUTCDate(final Date d, final int hr, final int mi, final int sec) {
        int m = d.getMonth();
        int dd = d.getDate();
        int y = d.getYear();
        return new Date(Date.UTC(y, m, dd, hr, mi, sec));
    }

    public static Date convertToNormalUTCDate(final Date d) {
        int m = d.getMonth();
        int dd = d.getDate();
        int y = d.getYear();
        return new Date(Date.UTC(y, m, dd, d.getHours(), d.getMinutes(), d.getSeconds()));
    }

    public static String getUTCDayOfTheWeek(final Date d) {
        // getTimezoneOffset is in minutes and positive west of UTC, so adding it makes the local
        // toString show the UTC fields; the first toString token is the weekday abbreviation.
        Date dotw = new Date(d.getTime() + ((d.getTimezoneOffset()) * 60 * 1000));
        return dotw.toString().split(" ")[0];
    }

    public static String getUTCMonthString(final Date d) {
        return d.toGMTString().split(" ")[1];
    }

    public static String getUTCTimeString(final Date d) {
        String timeStr = d.toGMTString();
        int ln = timeStr.length();
        String time = "";
        // The last twelve characters of toGMTString are HH:mm:ss GMT, so these offsets cut out the
        // hour and minutes: 14:05:09 gives 2:05 pm, and hour 00 gives 12 am.
        int hr = Integer.parseInt(timeStr.substring(ln - 12, ln - 10));
        hr %= 12;
        if (hr == 0) {
            hr = 12;
        }
        time += hr;
        time += ":";
        time += timeStr.substring(ln - 9, ln - 7);
        // am/pm comes from the 24-hour value, not the 12-hour one
        if (Integer.parseInt(timeStr.substring(ln - 12, ln - 10)) > 11) {
            time += " pm";
        } else {
            time += " am";
        }
        return time;
    }


    public static int getUTCHour(final Date d) {
        String[] s = d.toGMTString().split(" ");
        String[] t = s[3].split(":");
        return Integer.parseInt(t[0]);
    }

    public static int getUTCMin(final Date d) {
        String[] s = d.toGMTString().split(" ");
        String[] t = s[3].split(":");
        return Integer.parseInt(t[1]);
    }

    public static int getUTCSec(final Date d) {
        String[] s = d.toGMTString().split(" ");
        String[] t = s[3].split(":");
        return Integer.parseInt(t[2]);
    }

    public static String getLocalTimeString(final Date d) {
        String local = "";
        if (d.getHours() > 11) {
            local = " pm";
        } else {
            local = " am";
        }
        local = getBaseLocalTimeString(d) + local;
        return local;
    }

    public static String getLocalLongTimeString(final Date d) {
        int secs = d.getSeconds();
        String secsString = String.valueOf(secs);
        if (secs < 10) {
            secsString = "0" + secsString;
        }
        String local = "";
        if (d.getHours() > 11) {
            local = " pm";
        } else {
            local = " am";
        }
        local = getBaseLocalTimeString(d) + ":" + secsString + local;
        return local;
    }

    /**
     * Turns the local 24-hour value into 1 to 12, with 0 and 12 both shown as 12, and pads minutes
     * to two digits, so 13:07 becomes 1:07.
     */
    private static String getBaseLocalTimeString(final Date d) {
        int h = d.getHours();
        h %= 12;
        if (h == 0) {
            h = 12;
        }
        int m = d.getMinutes();
        String mStr = String.valueOf(m);
        if (m < 10) {
            mStr = "0" + mStr;
        }
        return "" + h + ":" + mStr;
    }

    /**
     * Local date as MM-dd-yy followed by a trailing space; month index 2 and day 9 give 03-09.
     */
    public static String dateString(final Date d) {

        String month = "";
        if (d.getMonth() + 1 < 10) {
            month = "0" + (d.getMonth() + 1);
        } else {
            month = "" + (d.getMonth() + 1);
        }
        String date = "";
        if (d.getDate() < 10) {
            date = "0" + d.getDate();
        } else {
            date = "" + d.getDate();
        }
        String ds = "";
        // The year part is getYear() minus 100, which gives two digits for years 2000 to 2099;
        // 2005 gives 105 - 100 = 5, padded to 05.
        if (d.getYear() % 100 < 10) {
            ds = month + "-" + date + "-0" + (d.getYear() - 100) + " ";
        } else {
            ds = month + "-" + date + "-" + (d.getYear() - 100) + " ";
        }
        return ds;
    }

    /**
     * Hours 0 and 12 both print as 12, and other hours print their remainder mod 12 without
     * padding.
     */
    public static String timeString(final Date d) {
        String hour = "12";
        String min = "";
        String ampm = "";
        int time = d.getHours();
        if ((time == 0) || (time == 12)) {
            hour = "12";
        } else {
            hour = String.valueOf(time % 12);
        }
        // A one-digit minute yields a two-character string such as :7, which is rebuilt as :07.
        min += ":" + d.getMinutes();
        if (min.length() == 2) {
            min = ":0" + d.getMinutes();
        }
        if (time >= 12) {
            ampm = " pm";
        } else {
            ampm = " am";
        }
        return hour + min + ampm;
    }

    public static String timeAndDayString(final Date d) {
        String s = "";
        s = timeString(d);
        s += " " + getDayOfWeek(d);
        return s;
    }

    public static String longDateString(final Date d) {
        String ds = "";
        if (d.getYear() % 100 < 10) {
            ds = (d.getMonth() + 1) + "-" + (d.getDate()) + "-0" + (d.getYear() - 100);
        } else {
            ds = (d.getMonth() + 1) + "-" + (d.getDate()) + "-" + (d.getYear() - 100);
        }
        String hour = "12";
        String min = "";
        String ampm = "";
        int time = d.getHours();
        if ((time == 0) || (time == 12)) {
            hour = "12";
        } else {
            hour = String.valueOf(time % 12);
        }
        min += ":" + d.getMinutes();
        if (min.length() == 2) {
            min = ":0" + d.getMinutes();
        }
        if (time >= 12) {
            ampm = " pm";
        } else {
            ampm = " am";
        }
        return ds + " " + hour + min + ampm;
    }

    /**
     * Date.toString lays out weekday, month, day, time, zone and year, so tokens 1, 2 and 5 give
     * MMM dd, yyyy; a null date gives an empty string.
     */
    public static String shortDateString(final Date d) {
        String s = "";
        if (d != null) {
            String[] s1 = d.toString().split(" ");
            s = s1[1] + " " + s1[2] + ", " + s1[5];
        }
        return s;
    }

    public static String miniDateString(final Date d) {
        String s = "";
        if (d != null) {
            String[] s1 = d.toString().split(" ");
            s = s1[1] + " " + s1[2];
        }
        return s;
    }

    /**
     * Compares d's UTC year, month and day with now and with exactly one day earlier; for the same
     * day it counts differences of clock fields, not elapsed time, so 10:59 and 11:01 count as 1
     * hour.
     */
    public static String forumDateString(final Date d) {
        String s = "";
        Date today = new Date();
        Date yesterday = new Date(today.getTime() - ONE_DAY);
        if ((getUTCYear(d) == getUTCYear(today)) && (getUTCMonth(today) == getUTCMonth(d))
                && (getUTCDay(d) == getUTCDay(today))) {
            int hoursAgo = getUTCHour(today) - getUTCHour(d);
            if (hoursAgo == 0) {
                int minAgo = getUTCMin(today) - getUTCMin(d);
                if (minAgo <= 1) {
                    // With a minute difference of 0 or 1, the seconds are combined: a difference
                    // of 1 minute, with now at :05 and d at :50, gives 60 + 5 - 50 = 15 seconds.
                    int secondsAgo = (minAgo * 60) + getUTCSec(today) - getUTCSec(d);
                    s = "Posted " + secondsAgo + " seconds ago.";
                } else {
                    s = "Posted " + minAgo + " minutes ago.";
                }
            } else if (hoursAgo == 1) {
                s = "Posted 1 hour ago.";
            } else {
                s = "Posted " + hoursAgo + " hours ago.";
            }
        } else if ((getUTCYear(d) == getUTCYear(yesterday)) && (getUTCMonth(yesterday) == getUTCMonth(d))
                && (getUTCDay(d) == getUTCDay(yesterday))) {
            s = "Posted yesterday.";
        } else {
            s = "Posted " + shortDateString(d) + ".";
        }
        return s;
    }

    /**
     * Same rules as forumDateString, but on local fields and without the Posted wording; here only
     * a zero minute difference falls back to seconds.
     */
    public static String getTimeRecency(final Date d) {
        String s = "";
        Date today = new Date();
        final Date yesterday = new Date(today.getTime() - ONE_DAY);
        if ((d.getYear() == today.getYear()) && (today.getMonth() == d.getMonth()) && (d.getDate() == today.getDate())) {
            int hoursAgo = today.getHours() - d.getHours();
            if (hoursAgo == 0) {
                int minAgo = today.getMinutes() - d.getMinutes();
                if (minAgo == 0) {
                    int sec = (today.getSeconds() - d.getSeconds());
                    s = sec + " seconds";
                } else {
                    s = minAgo + " minute" + ((minAgo > 1) ? "s" : "");
                }
            } else if (hoursAgo == 1) {
                s = "1 hour";
            } else {
                s = hoursAgo + " hours";
            }
        } else if ((d.getYear() == yesterday.getYear()) && (yesterday.getMonth() == d.getMonth())
                && (d.getDate() == yesterday.getDate())) {
            s = "yesterday";
        } else {
            s = shortDateString(d);
        }
        return s;
    }

    public static String shortDateWithRecency(final Date d) {
        String s = "";
        Date today = new Date();
        final Date yesterday = new Date(today.getTime() - ONE_DAY);
        if ((d.getYear() == today.getYear()) && (today.getMonth() == d.getMonth() && today.getDate() == d.getDate())) {
            s = "Today";
        } else if ((d.getYear() == yesterday.getYear()) && (yesterday.getMonth() == d.getMonth())
                && (yesterday.getDate() == d.getDate())) {
            s = "Yesterday";
        } else {
            s = dateString(d);
        }
        return s;
    }

    /**
     * Checks run in order: anything after 23:59:59 local tomorrow shows only month and day, then
     * tomorrow, today and yesterday each get a time, and older dates get a count of days.
     */
    public static String reminderDateString(final Date d) {
        String s = "";
        Date today = new Date();
        final Date yesterday = new Date(today.getTime() - ONE_DAY);
        final Date tomorrow = new Date(today.getTime() + ONE_DAY);
        final Date longAgo = new Date(yesterday.getYear(), yesterday.getMonth(), yesterday.getDate());
        final Date farAway = new Date(tomorrow.getYear(), tomorrow.getMonth(), tomorrow.getDate(), 23, 59, 59);
        if (d.after(farAway)) {
            s = "" + miniDateString(d);
        } else if ((d.getYear() == tomorrow.getYear()) && (tomorrow.getMonth() == d.getMonth())
                && (tomorrow.getDate() == d.getDate())) {
            s = "Tomorrow " + timeString(d);
        } else if ((d.getYear() == today.getYear()) && (today.getMonth() == d.getMonth())
                && (today.getDate() == d.getDate())) {
            s = "Today " + timeString(d);
        } else if ((d.getYear() == yesterday.getYear()) && (yesterday.getMonth() == d.getMonth())
                && (yesterday.getDate() == d.getDate())) {
            s = "Yesterday " + timeString(d);
        } else {
            // longAgo is the local midnight that starts yesterday, and integer division truncates:
            // a date at noon three days back lies 36 hours before longAgo and gives 1 day ago.
            int daysAgo = (int) ((longAgo.getTime() - d.getTime()) / ONE_DAY);
            if (daysAgo == 1) {
                s = "1 day ago";
            } else {
                s = "" + daysAgo + " days ago";
            }
        }
        return s;
    }

    /**
     * Compares the local calendar date of now with the UTC calendar date of d; getUTCYear shares
     * getYear's minus-1900 base.
     */
    public static boolean isToday(final Date d) {
        Date today = new Date();

        return ((today.getYear() == getUTCYear(d)) && (today.getMonth() == getUTCMonth(d))
                && (today.getDate() == getUTCDay(d)));
    }

    /**
     * todayUTC carries today's local date in its UTC fields, and d's UTC year, month and day are
     * compared with it in that order; the same day is not before.
     */
    public static boolean beforeTodayUTC(final Date d) {
        boolean before = true;
        Date todayUTC = convertToNormalUTCDate(new Date());
        if (getUTCYear(d) < getUTCYear(todayUTC)) {
            before = true;
        } else if (getUTCYear(d) > getUTCYear(todayUTC)) {
            before = false;
        } else {// same year
            if (getUTCMonth(d) < getUTCMonth(todayUTC)) {
                before = true;
            } else if (getUTCMonth(d) > getUTCMonth(todayUTC)) {
                before = false;
            } else {
                // same month
                if (getUTCDay(d) < getUTCDay(todayUTC)) {
                    before = true;
                } else if (getUTCDay(d) > getUTCDay(todayUTC)) {
                    before = false;
                } else { // same day
                    before = false;
                }
            }
        }
        return before;
    }

    public static int getYear() {
        return (new Date()).getYear() + 1900;
    }
    
    /**
     * The test is strictly after, so an expiration equal to the current instant is not overdue.
     */
    public static boolean isOverdue(Date expiration){
    	Date today = new Date();
    	return today.after(expiration);
    }

    public static int getMonth() {
        return (new Date()).getMonth() + 1;
    }

    /**
     * Date.getDay numbers Sunday as 0, so 6 reaches the default and gives Saturday.
     */
    public static String getDayOfWeek(final Date d) {
        String day = "";
        switch (d.getDay()) {
            case 0:
                day = "Sunday";
                break;
            case 1:
                day = "Monday";
                break;
            case 2:
                day = "Tuesday";
                break;
            case 3:
                day = "Wednesday";
                break;
            case 4:
                day = "Thursday";
                break;
            case 5:
                day = "Friday";
                break;
            default:
                day = "Saturday";
                break;
        }
        return day;
    }

    /**
     * Builds the full name from FULL_MONTHS by the zero-based local month, then the unpadded day,
     * then getYear plus 1900.
     */
    public static String getFullDate(Date expiration) {
        return FULL_MONTHS[expiration.getMonth()] + " " + expiration.getDate() + ", " + (expiration.getYear() + 1900);
    }

    /**
     * Counts whole days from date1 to date2, truncated toward zero: 36 hours gives 1, and date2 36
     * hours before date1 gives -1.
     */
    public static int daysBetween(Date date1, Date date2) {
        long diff = date2.getTime() - date1.getTime();
        return (int) (diff / (ONE_DAY));
    }
}
