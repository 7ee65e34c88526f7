package com.project.myrecord.unitls;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtil {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * Size of a file, or of a folder with everything under it, in the unit sizeType (one of the
     * SIZETYPE_ constants), rounded to 2 decimals. A path that does not exist locally (e.g. a
     * server path) gives 0; nothing is created.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = 0;
        if (filePath != null) {
            size = getSize(new File(filePath));
        }
        return formatSize(size, sizeType);
    }

    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static double formatSize(long size, int sizeType) {
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = size / 1024d;
                break;
            case SIZETYPE_MB:
                value = size / 1048576d;
                break;
            case SIZETYPE_GB:
                value = size / 1073741824d;
                break;
            default:
                value = size;
                break;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
