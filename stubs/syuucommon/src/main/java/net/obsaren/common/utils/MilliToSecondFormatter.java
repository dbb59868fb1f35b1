// Replaces SyuuCommon's MilliToSecondFormatter, written from its callers.
package net.obsaren.common.utils;

public class MilliToSecondFormatter {

    /** Milliseconds as seconds with one decimal, rounded down: 29950 gives "29.9". */
    public static String format(long millis) {
        long tenths = Math.max(millis, 0) / 100;
        return (tenths / 10) + "." + (tenths % 10);
    }
}
