package com.utils;

import java.io.File;
import java.text.NumberFormat;

/**
 * This class provides utilities to help get formatted file size.
 * 
 */
public class FileSize {
    private static final String[] units = new String[] { "", "K", "M", "G" };
    private static NumberFormat formatter = NumberFormat.getNumberInstance();

    static {
        // At most one fractional digit, rounded by the default locale formatter.
        formatter.setMaximumFractionDigits(1);
    }

    /**
     * Returns a human-readable version of a file size.
     */
    public static String formatFileSize(long size) {

        float fsize = size;
        int i = 0;
        // Divides by 1024 until below 1024 or at the last unit: 1536 gives "1.5K", while 5
        // terabytes stays in G as "5,120G".
        while (fsize >= 1024.0f && i < units.length - 1) {
            fsize /= 1024.0f;
            i++;
        }

        return formatter.format(fsize) + units[i];
    }

    /**
     * Returns a human-readable version of a {@link File} size.
     */
    public static String formatFileSize(File file) {
        return formatFileSize(file.length());
    }
}
