/*
 * Carries each SDK request to the server: every call starts its own thread for the blocking HTTP
 * work and posts the result back to the main looper, so callers such as CabbageSDK can touch
 * dialogs and preferences inside the callback.
 */
package jedi.cabbagesdk.module.http;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONObject;

public class CabbageHttp {
    /**
     * POSTs a builder's body, form-encoded, to a CabbageConf URL on a background thread. The
     * callback gets the URL and the parsed JSON answer (null on any failure) on the main looper.
     */
    public static void post(final String url, final String body, final CabbageSDKCallback callback) {
        // Bound to the main looper, so the callback runs there whichever thread called post.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(CabbageConf.MAX_HTTP_CONNECTION_TIME);
                    conn.setReadTimeout(CabbageConf.MAX_HTTP_CONNECTION_TIME);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // The "\\A" delimiter reads the whole body as one token; an error status makes
                    // getInputStream throw and an empty body makes next() throw, both caught here,
                    // leaving answer null.
                    answer = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                } catch (Exception e) {
                    CabbageLog.debug(CabbageConf.LOG_TAG, "post " + url + " failed: " + e);
                }
                // answer is reassigned above, so the inner Runnable needs this final copy.
                final JSONObject result = answer;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(url, result);
                    }
                });
            }
        }).start();
    }
}
