package com.project.myrecord.unitls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as "yyyy-MM-dd" text in the default time zone. A new SimpleDateFormat is made per call
 * because it is not thread-safe (IndexFragment1 calls getDate from a polling thread).
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * Today, zero-padded, e.g. "2019-03-05".
     */
    public static String getDate() {
        return new SimpleDateFormat(PATTERN).format(new Date());
    }

    /**
     * The date moved by days (negative goes back), always returned zero-padded. The input may be
     * unpadded ("2019-3-5"). Text that cannot be parsed is returned unchanged.
     */
    public static String addDay(String date, int days) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.DAY_OF_MONTH, days);
            return format.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * The text as a Calendar (callers read YEAR, MONTH and DAY_OF_MONTH). Text that cannot be
     * parsed gives today, never null.
     */
    public static Calendar StrToDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(PATTERN).parse(date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return calendar;
    }
}
