// Stand-in for the haibin CalendarView library's com.haibin.calendarview.Calendar (not available
// here): the day model handed to the listeners, with only what the app reads (year, 1-based month,
// day). Written from the callers in IndexFragment1 and recordFragment3.
package com.haibin.calendarview;

public class Calendar {

    private int year;
    private int month;
    private int day;

    Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    /** 1-based month (January is 1). */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    int key() {
        return year * 10000 + month * 100 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
