/*
 * Combines the date picked in a CalendarView with the current time rounded up to the hour.
 */
package com.prirarix.calendar.util;

import com.prirarix.baselib.util.TimeUtils;
import com.prirarix.baselib.widget.calendarview.CalendarView;

import java.util.Calendar;

public class CalendarTimeUtils {

    /** The day selected in the view, at the rounded time of day now. */
    public static long getSelectedTime(CalendarView view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.roundTime(System.currentTimeMillis()));
        com.prirarix.baselib.widget.calendarview.Calendar selected = view.getSelectedCalendar();
        // Only year, month and day are replaced, so the rounded hour stays: at 14:20 the result is
        // 15:00 on the selected day. At 23:30, rounding reaches midnight of the next day, and the
        // date set here then moves it to the selected day.
        calendar.set(selected.getYear(), selected.getMonth() - 1, selected.getDay());
        return calendar.getTimeInMillis();
    }
}
