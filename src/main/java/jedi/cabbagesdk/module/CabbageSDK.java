/*
 * Runs the game's account flow: a one-time agreement dialog, then init, login, logout, pay, exit
 * and permission checks, each result reaching the game's callback through send. Login and pay
 * chain two asynchronous steps, the channel adapter from getmClientSDK and a CabbageHttp request
 * whose answer serverData unpacks, so their results arrive later on the main looper. The singleton
 * holds the current activity, one preferences file that remembers agreement, first activation and
 * the login token, and the one dialog it shows at a time. onCreate must come first, since it sets
 * mActivity and mPrefs; onResume refreshes the activity and finishes a pending Authorize.
 */
package jedi.cabbagesdk.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import channel.m4399.sdk.CabbageClientSDK;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.http.CabbageClientParams;
import jedi.cabbagesdk.module.http.CabbageHttp;
import jedi.cabbagesdk.module.util.CabbageLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The aggregation SDK. Every result goes to the callback that the game sets, as a flag with its
 * JSON or null.
 */
public class CabbageSDK implements SDKActivityLifecycle {
    private static final String AGREEMENT_TITLE = "用户协议与隐私政策";
    private static final String AGREEMENT = "请您仔细阅读《用户协议》和《隐私政策》。为了登录、充值和账号安全，"
            + "我们会收集设备信息并申请电话权限。点击“同意”即表示您已同意上述协议。";
    /**
     * Set true when the user taps agree; once stored, later launches skip the dialog and go
     * straight to init.
     */
    private static final String AGREED = "CABBAGE_AGREED";
    /**
     * Set true only after the server answers first activation with code 0, so every init repeats
     * the request until one succeeds.
     */
    private static final String FIRST_UP = "CABBAGE_FIRST_UP";

    private static CabbageSDK sInst;
    private CabbageSDKCallback mCallback;
    /**
     * Replaced by onCreate and onResume and cleared by onDestroy; dialogs and permission requests
     * go through it, so they need a live activity.
     */
    private Activity mActivity;
    private SharedPreferences mPrefs;
    private AlertDialog mDialog;
    // Permissions that Authorize asked for, inspected again at the next onResume.
    private List<String> mPendingPermissions;
    /**
     * Shared by the agreement's refuse button and the exit dialog's confirm button; it only
     * reports EXIT_SUCCESS, and nothing in this class finishes the activity.
     */
    private final DialogInterface.OnClickListener mExit = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            send("EXIT_SUCCESS", null);
        }
    };

    public static CabbageSDK getsInst() {
        if (sInst == null)
            sInst = new CabbageSDK();
        return sInst;
    }

    public void setCabbageSDKCallback(CabbageSDKCallback callback) {
        mCallback = callback;
    }

    public CabbageClientSDK getmClientSDK() {
        return CabbageClientSDK.getInstance();
    }

    /**
     * With no callback set, a result is only logged.
     */
    private void send(String flag, JSONObject data) {
        CabbageLog.debug(CabbageConf.LOG_TAG, flag + "#" + data);
        if (mCallback != null)
            mCallback.onResult(flag, data);
    }

    /**
     * Puts alternating key, value arguments into the given object and returns that same object,
     * e.g. json(o, "msg", "x") adds "msg":"x" to o; keys sit at even positions and must be
     * strings, and a JSONException comes out unchecked.
     */
    private static JSONObject json(JSONObject json, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2)
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * Not cancelable, so only a button closes it; a button with a null listener still closes it
     * without sending anything.
     */
    private void showDialog(String title, String message, String positive, DialogInterface.OnClickListener onPositive,
                            String negative, DialogInterface.OnClickListener onNegative) {
        if (mDialog != null)
            mDialog.dismiss();
        mDialog = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative).show();
    }

    @Override
    public void onCreate(Activity act, final List<String> permissionList, final CabbageSDKCallback cabbageSDKCallback) {
        mActivity = act;
        mPrefs = act.getSharedPreferences(CabbageConf.PREFERCENT_FILE_NAME, Context.MODE_PRIVATE);
        final Runnable agreed = new Runnable() {
            @Override
            public void run() {
                send("FIRST_AUTHORIZATION_SUCCESS", null);
                init(permissionList, cabbageSDKCallback);
            }
        };
        if (mPrefs.getBoolean(AGREED, false)) {
            // Posted: the activity installs its callback right after onCreate returns.
            new Handler(Looper.getMainLooper()).post(agreed);
            return;
        }
        // Agree stores AGREED before going on; refuse stores nothing, so the dialog comes back at
        // the next launch.
        showDialog(AGREEMENT_TITLE, AGREEMENT, "同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPrefs.edit().putBoolean(AGREED, true).apply();
                agreed.run();
            }
        }, "不同意", mExit);
    }

    /**
     * Asks for the ungranted permissions with request code 1 (Authorize uses 2) without waiting
     * for the answer, and sends INIT_SUCCESS to the callback given to onCreate, not mCallback,
     * while first activation may still be in flight.
     */
    private void init(List<String> permissionList, CabbageSDKCallback cabbageSDKCallback) {
        List<String> missing = missing(permissionList);
        if (!missing.isEmpty())
            mActivity.requestPermissions(missing.toArray(new String[0]), 1);
        if (!mPrefs.getBoolean(FIRST_UP, false)) {
            CabbageHttp.post(CabbageConf.CABBAGE_SDK_FIRST, CabbageClientParams.firstActivation(), new CabbageSDKCallback() {
                @Override
                public void onResult(String url, JSONObject result) {
                    // A null result or any other code leaves FIRST_UP false, so the next init
                    // posts again.
                    if (result != null && result.optInt("code", -1) == 0)
                        mPrefs.edit().putBoolean(FIRST_UP, true).apply();
                }
            });
        }
        cabbageSDKCallback.onResult("INIT_SUCCESS", null);
    }

    // The server's data when its code is 0; else null, with the failure sent as flag.
    private JSONObject serverData(JSONObject result, String flag) {
        // E.g. {"code":0,"data":{"user_id":"7"}} yields the data object; {"code":2,"msg":"x"}
        // sends flag with {"msg":"x"}; an absent code reads as -1, and code 0 without a data
        // object also fails.
        JSONObject data = result == null ? null : result.optJSONObject("data");
        if (data != null && result.optInt("code", -1) == 0)
            return data;
        // A null result only comes from a failed CabbageHttp request, so it gets a fixed network
        // message.
        send(flag, json(new JSONObject(), "msg", result == null ? "网络错误，请稍后重试" : result.optString("msg")));
        return null;
    }

    /**
     * Two stages: the channel signs the user in, then the server exchanges openid, access_token
     * and nickname for its own user; a channel failure is forwarded as it came.
     */
    public void login() {
        getmClientSDK().login(mActivity, new CabbageSDKCallback() {
            @Override
            public void onResult(String flag, final JSONObject user) {
                if (!"LOGIN_SUCCESS".equals(flag)) {
                    send(flag, user);
                    return;
                }
                Bundle bundle = new Bundle();
                for (String key : new String[]{"openid", "access_token", "nickname"})
                    bundle.putString(key, user.optString(key));
                CabbageHttp.post(CabbageConf.CABBAGE_SDK_LOGIN, CabbageClientParams.getLoginData(bundle), new CabbageSDKCallback() {
                    @Override
                    public void onResult(String url, JSONObject result) {
                        JSONObject data = serverData(result, "LOGIN_FAIL");
                        if (data == null)
                            return;
                        // jh_userid and the token are stored before the game hears of the sign-in;
                        // LOGIN_SUCCESS carries the server's data object with the channel openid
                        // and nickname added into it.
                        CabbageSDKAPP.jh_userid = data.optString("user_id");
                        mPrefs.edit().putString(CabbageConf.LOGIN_TOKEN, data.optString("token")).apply();
                        send("LOGIN_SUCCESS", json(data, "openid", user.optString("openid"), "nickname", user.optString("nickname")));
                    }
                });
            }
        });
    }

    /**
     * No server call is made and LOGOUT_SUCCESS is always sent.
     */
    public void logout() {
        getmClientSDK().logout();
        CabbageSDKAPP.jh_userid = null;
        mPrefs.edit().remove(CabbageConf.LOGIN_TOKEN).apply();
        send("LOGOUT_SUCCESS", null);
    }

    /**
     * The server creates the order first; its jh_trade_no is then billed through the channel,
     * whose flag is forwarded. If the server refuses, PAY_FAIL carries its msg and the channel is
     * never called.
     */
    public void pay(Bundle bundle) {
        CabbageHttp.post(CabbageConf.CABBAGE_SDK_PAY, CabbageClientParams.getPayData(bundle), new CabbageSDKCallback() {
            @Override
            public void onResult(String url, JSONObject result) {
                JSONObject data = serverData(result, "PAY_FAIL");
                if (data == null)
                    return;
                getmClientSDK().pay(data.optString("jh_trade_no"), new CabbageSDKCallback() {
                    @Override
                    public void onResult(String flag, JSONObject order) {
                        send(flag, order);
                    }
                });
            }
        });
    }

    public void exitApp() {
        // Cancel has no listener: the dialog closes and nothing is sent.
        showDialog("提示", "确定退出游戏吗？", "确定", mExit, "取消", null);
    }

    public void agreementPrivacy() {
        showDialog(AGREEMENT_TITLE, AGREEMENT, "我知道了", null, null, null);
    }

    private List<String> missing(List<String> permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions)
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        return missing;
    }

    // isAutoInspect: request the missing permissions and report at the next onResume.
    public void Authorize(String permissions, boolean isAutoInspect) {
        // Splits on commas and trims around each, e.g. " A , B " becomes [A, B].
        List<String> list = Arrays.asList(permissions.trim().split("\\s*,\\s*"));
        List<String> denied = missing(list);
        if (isAutoInspect && !denied.isEmpty()) {
            // The whole list is kept, not only the denied part, so the later report lists both
            // granted and denied.
            mPendingPermissions = list;
            mActivity.requestPermissions(denied.toArray(new String[0]), 2);
            return;
        }
        reportAuthorize(list);
    }

    /**
     * E.g. [PHONE, CAMERA] with only CAMERA missing gives granted [PHONE], denied [CAMERA] and
     * AUTHORIZE_FAIL; removeAll drops every copy of a denied name.
     */
    private void reportAuthorize(List<String> permissions) {
        List<String> denied = missing(permissions);
        List<String> granted = new ArrayList<String>(permissions);
        granted.removeAll(denied);
        send(denied.isEmpty() ? "AUTHORIZE_SUCCESS" : "AUTHORIZE_FAIL",
                json(new JSONObject(), "granted", new JSONArray(granted), "denied", new JSONArray(denied)));
    }

    @Override
    public void onResume(Activity act) {
        mActivity = act;
        // Cleared before reporting, so each Authorize that asked for permissions is reported once,
        // at the first resume after it.
        if (mPendingPermissions != null) {
            List<String> permissions = mPendingPermissions;
            mPendingPermissions = null;
            reportAuthorize(permissions);
        }
    }

    @Override
    public void onDestroy(Activity act) {
        // Closing the dialog here leaves none attached to a destroyed activity; with mActivity
        // null, dialog and permission calls need a new onCreate or onResume first.
        if (mDialog != null)
            mDialog.dismiss();
        mDialog = null;
        mActivity = null;
    }

    // This channel has nothing to do at these points.
    @Override
    public void onStop(Activity act) { }
    @Override
    public void onPause(Activity act) { }
    @Override
    public void onStart(Activity act) { }
    @Override
    public void onRestart(Activity act) { }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override
    public void onNewIntent(Intent intent) { }
}
