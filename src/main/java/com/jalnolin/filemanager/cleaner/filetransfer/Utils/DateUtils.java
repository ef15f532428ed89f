/*
 * Tells whether a time falls on today's or yesterday's calendar date, in the device's default time
 * zone.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import java.util.Calendar;

public class DateUtils {
    public static boolean isToday(long millis) {
        return isDaysAgo(millis, 0);
    }

    public static boolean isYesterday(long millis) {
        return isDaysAgo(millis, 1);
    }

    private static boolean isDaysAgo(long millis, int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls the year over, so on 1 January one day back is 31 December of the
        // year before, and that date still matches.
        day.add(Calendar.DAY_OF_YEAR, -days);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        return day.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }
}
