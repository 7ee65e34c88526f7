package com.project.myrecord.unitls;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class ProgressTextUtils {
    /**
     * Reads time as epoch milliseconds in the default time zone and keeps only minute and second.
     * 125000 gives "02:05", and whole hours are dropped.
     */
    public static String getProgressText(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        double minute = c.get(Calendar.MINUTE);
        double second = c.get(Calendar.SECOND);
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(minute) + ":" + decimalFormat.format(second);
    }
}
