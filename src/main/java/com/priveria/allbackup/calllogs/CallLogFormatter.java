/*
 * Static helpers turn a call duration in seconds into an hours:minutes:seconds string and reduce a
 * phone number to its trailing digits.
 */
package com.priveria.allbackup.calllogs;

public final class CallLogFormatter {
    public static String formatDuration(long seconds) {
        String result = "";
        // Under an hour the hour field is a single "0", while an hour or more is padded to two
        // digits, so 59:59 gives "0:59:59" but 3600 gives "01:00:00".
        if (seconds < 60L) {
            result = "0:00:" + padTwoDigits(seconds);
        } else if ((seconds >= 60L) && (seconds < 3600L)) {
            long min = seconds / 60L;
            long sec = seconds % 60L;
            result = "0:" + padTwoDigits(min) + ":" + padTwoDigits(sec);
        } else if (seconds >= 3600L) {
            // For example, 3725 seconds gives hour 1, min 2 and sec 5, which becomes "01:02:05".
            long hour = seconds / 3600L;
            long min = seconds % 3600L / 60L;
            long sec = seconds % 3600L % 60L;
            result = padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
        }
        return result;
    }

    private static String padTwoDigits(long amount) {
        // Values under 10 get one leading zero, so 7 becomes "07".
        return amount >= 10L ? String.valueOf(amount) : "0" + amount;
    }

    /**
     * Returns null for null; otherwise it drops every non-digit, so "+1 (555) 123-4567" keeps
     * "15551234567", which the last-nine rule trims to "551234567".
     */
    public static String normalizeNumber(String str) {
        if (str == null) {
            return null;
        }
        str = str != null && !str.equals("") ? str : "";
        String buf = "";
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (Character.isDigit(c))
                buf += c;
        }
        // keep only the last nine digits
        if (buf.length() > 9)
            buf = buf.substring(buf.length() - 9, buf.length());
        return buf;
    }
}
