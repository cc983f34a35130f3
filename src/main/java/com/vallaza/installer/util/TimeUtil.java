/*
 * Formats the current local date and time as text, and splits the span between two millisecond
 * timestamps into days, hours, minutes, seconds and milliseconds.
 */
package com.vallaza.installer.util;

import java.util.Calendar;

public class TimeUtil {

    private static final long HOUR_IN_MILLISECONDS = 60 * 60 * 1000;

    public static String getDateTime() {
        Calendar now = Calendar.getInstance();
        StringBuffer lsbStartInfo = new StringBuffer();
        lsbStartInfo.append(now.get(Calendar.MONTH) + 1);
        lsbStartInfo.append("/");
        lsbStartInfo.append(now.get(Calendar.DAY_OF_MONTH));
        lsbStartInfo.append("/");
        lsbStartInfo.append(now.get(Calendar.YEAR));
        lsbStartInfo.append("  ");
        // No field is zero-padded, so 9 h 5 min and 12 ms print as 9:5.12.
        lsbStartInfo.append(now.get(Calendar.HOUR_OF_DAY));
        lsbStartInfo.append(":");
        lsbStartInfo.append(now.get(Calendar.MINUTE));

        lsbStartInfo.append(".");
        lsbStartInfo.append(now.get(Calendar.MILLISECOND));

        return lsbStartInfo.toString();
    }

    /**
     * The interval starts at one day in ms and is divided by 24, 60, 60 and 1000 after each unit,
     * and units under one are skipped; 90061001 ms gives 1d 1h 1m 1s 1ms.
     */
    public static String getElapsedInHours(long istartTime, long iendTime) {
        long elapsed = iendTime - istartTime;
        long interval = HOUR_IN_MILLISECONDS * 24;
        String[] units = new String[]{"d", "h", "m", "s"};
        int[] divisors = new int[]{24, 60, 60, 1000};
        String elapsedTime = "";
        for (int i = 0; i < units.length; i++) {
            if (elapsed >= interval) {
                elapsedTime = elapsedTime + (elapsed / interval) + units[i] + " ";
                elapsed = elapsed - ((elapsed / interval) * interval);
            }
            interval /= divisors[i];
        }
        elapsedTime = elapsedTime + elapsed + "ms";
        return elapsedTime;
    }

    public static String getVersion() throws Exception {
        return "2";
    }

}
