/*
 * Stand-in for an outside hook whose work is unknown here: it only logs.
 */
package top.niunaijun.pushnews;

import android.app.Activity;
import android.util.Log;

public class Newsoogm {
    public static void supoortsystem(Activity activity) {
        Log.i("Newsoogm", "supoortsystem " + activity);
    }
}
