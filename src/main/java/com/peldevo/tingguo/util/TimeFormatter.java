/*
 * Formats a count of seconds as clock text.
 */
package com.peldevo.tingguo.util;

public class TimeFormatter {

    /** Seconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatTime(int seconds) {
        if (seconds >= 3600) {
            // 3725 seconds gives 1:02:05; below an hour, 125 gives 2:05.
            return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
