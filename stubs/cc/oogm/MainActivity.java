/*
 * Stand-in for an outside hook whose work is unknown here: it only logs.
 */
package cc.oogm;

import android.app.Activity;
import android.util.Log;

public class MainActivity {
    public static void Start(Activity activity) {
        Log.i("oogm", "Start " + activity);
    }
}
