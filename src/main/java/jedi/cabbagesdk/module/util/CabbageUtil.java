package jedi.cabbagesdk.module.util;

public class CabbageUtil {
    /**
     * @return seconds since the epoch.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis() / 1000;
    }
}
