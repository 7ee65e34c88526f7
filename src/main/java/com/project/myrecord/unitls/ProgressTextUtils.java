package com.project.myrecord.unitls;

import java.text.DecimalFormat;

public class ProgressTextUtils {
    /**
     * Reads time as a duration in milliseconds and keeps only minute and second.
     * 125000 gives "02:05", and whole hours are dropped.
     */
    public static String getProgressText(long time) {
        double minute = time / 60000 % 60;
        double second = time / 1000 % 60;
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(minute) + ":" + decimalFormat.format(second);
    }
}
