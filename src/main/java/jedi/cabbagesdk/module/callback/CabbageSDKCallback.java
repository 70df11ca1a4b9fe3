package jedi.cabbagesdk.module.callback;

import org.json.JSONObject;

public interface CabbageSDKCallback {
    /**
     * @param flag result flag, such as "LOGIN_SUCCESS".
     * @param data the result's data, or null when it has none.
     */
    void onResult(String flag, JSONObject data);
}
