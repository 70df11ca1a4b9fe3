package channel.m4399.sdk;

import android.app.Activity;

import channel.service.ChannelService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

import org.json.JSONObject;

/**
 * The channel adapter: signs in, signs out and bills through the channel's service and hands each
 * result to the SDK as a flag with its JSON.
 */
public class CabbageClientSDK {
    private static CabbageClientSDK sInst;
    private String mUid;

    public static CabbageClientSDK getInstance() {
        if (sInst == null)
            sInst = new CabbageClientSDK();
        return sInst;
    }

    // LOGIN_SUCCESS with openid, access_token and nickname, or LOGIN_FAIL with msg.
    public void login(Activity act, final CabbageSDKCallback callback) {
        ChannelService.login(act, new ChannelService.LoginListener() {
            @Override
            public void onSuccess(String uid, String token, String nickname) {
                mUid = uid;
                Map<String, String> user = new HashMap<String, String>();
                user.put("openid", uid);
                user.put("access_token", token);
                user.put("nickname", nickname);
                callback.onResult("LOGIN_SUCCESS", new JSONObject(user));
            }

            @Override
            public void onFail(String reason) {
                callback.onResult("LOGIN_FAIL", new JSONObject(Collections.singletonMap("msg", reason)));
            }
        });
    }

    public void logout() {
        ChannelService.logout();
        mUid = null;
    }

    // PAY_SUCCESS when the channel says paid, else PAY_FAIL, both with jh_trade_no.
    public void pay(final String jhTradeNo, final CabbageSDKCallback callback) {
        ChannelService.pay(jhTradeNo, new ChannelService.PayListener() {
            @Override
            public void onResult(boolean paid) {
                callback.onResult(paid ? "PAY_SUCCESS" : "PAY_FAIL", new JSONObject(Collections.singletonMap("jh_trade_no", jhTradeNo)));
            }
        });
    }

    // {"sdk_info":{"uid":...}} for the signed-in channel user, or null before sign-in.
    public String getChannelOrderData() {
        if (mUid == null)
            return null;
        JSONObject uid = new JSONObject(Collections.singletonMap("uid", mUid));
        return new JSONObject(Collections.singletonMap("sdk_info", uid)).toString();
    }
}
