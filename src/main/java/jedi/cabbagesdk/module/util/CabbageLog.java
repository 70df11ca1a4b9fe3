/*
 * Sends debug lines to Logcat only while CabbageConf.showLog is on.
 */
package jedi.cabbagesdk.module.util;

import android.util.Log;

import jedi.cabbagesdk.module.conf.CabbageConf;

public class CabbageLog {
    public static void debug(String tag, String msg) {
        if (CabbageConf.showLog)
            Log.d(tag, msg);
    }
}
