/*
 * Builds the string body for each SDK HTTP request from one shared static map. Every builder first
 * calls getExtraParams, which clears the map and refills it with package, channel and device
 * fields from CabbageSDKAPP. The builder then adds its own fields, usually including a time stamp.
 * All builders except submitCertificationInfo then sign the map with CabbageMD5 using
 * CabbageSDKAPP.appKey, and every builder serialises the map with CabbageMap2String. Because every
 * builder writes the same map, builds on different threads at the same time would mix fields, so
 * calls need to run one at a time.
 */
package jedi.cabbagesdk.module.http;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import channel.m4399.sdk.CabbageClientSDK;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.HashMap;
import java.util.Map;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.model.CabbageSDKACHV;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageMD5;
import jedi.cabbagesdk.module.util.CabbageMap2String;
import jedi.cabbagesdk.module.util.CabbageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common http req params
 */
public class CabbageClientParams {
    /**
     * This map is reused by every builder. getExtraParams returns it directly, so a caller that
     * keeps the returned map sees it cleared by the next build.
     */
    private static Map<String, Object> httpReqData = new HashMap<String, Object>();

    public static Map<String, Object> getExtraParams() {
        // Clearing removes the fields left by the previous build; without it, for example,
        // goods_id from a pay request would leak into a later heartReport and change that
        // request's sign.
        if (!httpReqData.isEmpty())
            httpReqData.clear();

        httpReqData.put("package_name", CabbageSDKAPP.packageName);
        httpReqData.put("sign_md5", CabbageSDKAPP.signMd5);
        httpReqData.put("package_id", CabbageSDKAPP.packageId);
        httpReqData.put("o_package_id", CabbageSDKAPP.o_package_id);
        httpReqData.put("channel", CabbageSDKAPP.thirdChannelID);
        httpReqData.put("game_id", CabbageSDKAPP.gameID);
        httpReqData.put("device_type", CabbageSDKAPP.device_type);
        httpReqData.put("imei", CabbageSDKAPP.imei);
        // device_num carries the same imei value as the imei field.
        httpReqData.put("device_num", CabbageSDKAPP.imei);
        httpReqData.put("device_os", CabbageSDKAPP.device_os);
        httpReqData.put("device_system", CabbageSDKAPP.device_system);
        httpReqData.put("sdk_version", CabbageConf.SDK_VERSION);
        httpReqData.put("device_factory", CabbageSDKAPP.device_factory);
        httpReqData.put("device_screen", CabbageSDKAPP.device_screen);
        httpReqData.put("android_id", CabbageSDKAPP.androidID);
        httpReqData.put("net_work", CabbageSDKAPP.net_work);
        httpReqData.put("uuid", CabbageSDKAPP.uuid);
        httpReqData.put("mac", CabbageSDKAPP.mac);

        httpReqData.put("oaid", CabbageSDKAPP.oaid);
        httpReqData.put("vaid", CabbageSDKAPP.vaid);
        httpReqData.put("aaid", CabbageSDKAPP.aaid);

        // channel_version is a fixed "1.7.0", independent of CabbageConf.SDK_VERSION ("2.6.0").
        httpReqData.put("channel_version", "1.7.0");

        return httpReqData;
    }

    public static String firstActivation() {
        // Add extra common params.
        getExtraParams();
        // Set request params.
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        // The time is added before signing, so the sign covers it.
        httpReqData.put("time", timeStamp);
        // The sign covers only the fields present at this moment; the sign field itself is added
        // afterwards and is not part of its own input.
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);

        CabbageLog.debug("JEDI_XCC", "First_requestParams :" + CabbageMap2String.mapToString(httpReqData));

        return CabbageMap2String.mapToString(httpReqData);
    }


    public static String getLoginData(Bundle mBundle) {
        // Add extra common params.
        getExtraParams();
        // A "time" supplied in the bundle is used instead of the current time, so the login is
        // signed with the caller's time stamp.
        String timeStamp=null;

        // Set request params.
        if (mBundle.getString("time") != null) {
            timeStamp=mBundle.getString("time");
        } else {
            timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        }

        httpReqData.put("nickname", mBundle.getString("nickname"));
        httpReqData.put("headurl", mBundle.getString("headurl"));
        // The extend fields default to "" when absent, whereas nickname and headurl go in as null
        // when the bundle lacks them.
        httpReqData.put("extend_1", mBundle.getString("extend_1",""));
        httpReqData.put("extend_2", mBundle.getString("extend_2",""));
        httpReqData.put("extend_3", mBundle.getString("extend_3",""));
        httpReqData.put("extend_4", mBundle.getString("extend_4",""));
        httpReqData.put("extend_5", mBundle.getString("extend_5",""));
        String access_token=mBundle.getString("access_token");
        // access_token becomes "0" when it is null or empty. openid becomes "0" only when it is
        // null, so an empty openid is sent as "".
        if(!TextUtils.isEmpty(access_token)){
            httpReqData.put("access_token", access_token);
        }else{
            httpReqData.put("access_token", "0");
        }
        if(mBundle.getString("openid")!=null){
            httpReqData.put("openid", mBundle.getString("openid"));
        }else{
            httpReqData.put("openid", "0");
        }


        httpReqData.put("time", timeStamp);
        // Putting headurl and nickname again with the same bundle values leaves the map unchanged.
        httpReqData.put("headurl", mBundle.getString("headurl"));
        httpReqData.put("nickname", mBundle.getString("nickname"));

        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);

        // The access token is masked in the log output.
        Map<String, Object> logData = new HashMap<String, Object>(httpReqData);
        logData.put("access_token", "***");
        CabbageLog.debug("JEDI_XCC", "Login_requestParams :" + CabbageMap2String.mapToString(logData));

        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String getPayData(Bundle mBundle) {
        // Add extra common params.
        getExtraParams();
        // Set request params.
        CabbageSDK.getsInst().getmClientSDK();
        // The channel SDK's order data is expected to be JSON text that is later unwrapped to its
        // sdk_info member.
        String sdkInfo = CabbageClientSDK.getInstance().getChannelOrderData();

        mBundle.getString("jh_token");


        String jh_goods_id = mBundle.getString("goods_id");
        String jh_channel_openid = mBundle.getString("channel_openid");
        String jh_goods_name = mBundle.getString("goods_name");
        String jh_cost_fee = mBundle.getString("amount");
        String jh_trade_no = mBundle.getString("game_trade_no");
        String jh_server_id = mBundle.getString("server_id");
        String jh_server = mBundle.getString("server_name");
        String jh_role_id = mBundle.getString("role_id");
        String jh_role_name = mBundle.getString("role_name");
        // getInt returns 0 when role_level is missing.
        int jh_role_level = mBundle.getInt("role_level");
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());


        if (sdkInfo != null) {
            try {
                // If parsing succeeds, the inner member replaces the whole text; for example
                // {"sdk_info":{"a":1}} becomes {"a":1}. If the text is not JSON or lacks the key,
                // the JSONException is caught and the raw text is sent. A null value adds no
                // sdk_info key at all.
                JSONObject jsonObj = new JSONObject(sdkInfo);
                sdkInfo = jsonObj.get("sdk_info").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpReqData.put("sdk_info", sdkInfo);
        }

        httpReqData.put("goods_id", jh_goods_id);
        httpReqData.put("channel_openid", jh_channel_openid);
        // toLowerCase uses the default locale and runs before signing, so the sign covers the
        // lowercased values. goods_name, server_name and role_name must therefore be non-null,
        // while the other bundle values may be null.
        httpReqData.put("goods_name", jh_goods_name.toLowerCase());
        httpReqData.put("amount", jh_cost_fee);
        httpReqData.put("game_trade_no", jh_trade_no);
        httpReqData.put("server_id", jh_server_id);
        httpReqData.put("server_name", jh_server.toLowerCase());
        httpReqData.put("role_id", jh_role_id);
        httpReqData.put("role_name", jh_role_name.toLowerCase());
        httpReqData.put("role_level",  jh_role_level);
        httpReqData.put("time", timeStamp);

        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);

        CabbageLog.debug("JEDI_XCC", "pay_requestParams :" + CabbageMap2String.mapToString(httpReqData));

        return CabbageMap2String.mapToString(httpReqData);

    }

    public static String pushEventData(CabbageSDKACHV cabbageSDKACHV) {
        // Add extra common params.
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());

        httpReqData.put("user_id", cabbageSDKACHV.getUser_id());
        httpReqData.put("role_id", cabbageSDKACHV.getRoleId());
        httpReqData.put("role_name", cabbageSDKACHV.getRoleName());
        httpReqData.put("server_id", cabbageSDKACHV.getServerID());
        httpReqData.put("role_level", cabbageSDKACHV.getLevel());
        httpReqData.put("vip", cabbageSDKACHV.getVip());
        httpReqData.put("server_name", cabbageSDKACHV.getServerName());
        httpReqData.put("yuanbao", cabbageSDKACHV.getYuanbao());
        httpReqData.put("time", timeStamp);


        httpReqData.put("event_type", cabbageSDKACHV.getDataType());

        // The event type chooses the extra fields: 1 adds register_time, 2 adds login_time, 3 adds
        // the old and new level and level_time, 4 adds the yuanbao change fields and 5 adds
        // logout_time. Any other value sends only the common fields, but event_type is still
        // included.
        switch (cabbageSDKACHV.getDataType()) {
            case 1:
                httpReqData.put("register_time", cabbageSDKACHV.getRoleCTime());
                break;
            case 2:
                httpReqData.put("login_time", cabbageSDKACHV.getLoginTime());
                break;
            case 3:
                httpReqData.put("level_old", cabbageSDKACHV.getLevelOld());
                httpReqData.put("level_new", cabbageSDKACHV.getLevelNew());
                httpReqData.put("level_time", cabbageSDKACHV.getRoleLevelMTime());
                break;
            case 4:
                httpReqData.put("yuanbao_time", cabbageSDKACHV.getYuanbaoTime());
                httpReqData.put("yuanbao_old", cabbageSDKACHV.getYuanbaoOld());
                httpReqData.put("yuanbao_change", cabbageSDKACHV.getYuanbaoChange());
                httpReqData.put("yuanbao_type", cabbageSDKACHV.getYuanbaoType());
                httpReqData.put("yuanbao_change_msg", cabbageSDKACHV.getYuanbaoChangeMsg());

                break;
            case 5:
                httpReqData.put("logout_time", cabbageSDKACHV.getLogoutTime());
                break;
            default:
                break;
        }


        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        CabbageLog.debug("JEDI_XCC", "pushEventData_requestParams :" + CabbageMap2String.mapToString(httpReqData));
        return CabbageMap2String.mapToString(httpReqData);

    }


    public static String questPayResult(Bundle mBundle) {
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("time", timeStamp);
        String sdkInfo = mBundle.getString("sdk_info");
        // A null, empty or "0" value sends sdk_info as "0". Otherwise the inner sdk_info member is
        // sent; if parsing fails, no sdk_info key is added, unlike getPayData, which sends the raw
        // text.
        if (!TextUtils.isEmpty(sdkInfo) && !sdkInfo.equals("0")) {
            try {
                JSONObject jsonObj = new JSONObject(mBundle.getString("sdk_info"));
                sdkInfo = jsonObj.get("sdk_info").toString();
            httpReqData.put("sdk_info", sdkInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            httpReqData.put("sdk_info", "0");
        }

        httpReqData.put("purchase_data", mBundle.getString("purchase_data"));
        httpReqData.put("signature", mBundle.getString("signature"));
        httpReqData.put("v", mBundle.getString("v"));
        httpReqData.put("jh_trade_no", mBundle.getString("jh_trade_no"));
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        // This builder logs the full body through Log.d rather than CabbageLog.debug.
        Log.d("questPayResult", CabbageMap2String.mapToString(httpReqData));

        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String submitCertificationInfo(){
        // This body carries only the common fields, with no time stamp and no sign.
        getExtraParams();
        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String reportError(Bundle mBundle){
        getExtraParams();
        // reportError adds no time stamp; its sign covers the common fields plus event and
        // content.
        httpReqData.put("event", mBundle.getString("event"));
        httpReqData.put("content", mBundle.getString("content"));
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        return CabbageMap2String.mapToString(httpReqData);
    }

    public static String ordersCallClient() {
        getExtraParams();
        String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
        httpReqData.put("time", timeStamp);
        // ordersCallClient and heartReport build identical bodies: the common fields, the time,
        // user_id from CabbageSDKAPP.jh_userid, and the sign.
        httpReqData.put("user_id", CabbageSDKAPP.jh_userid);
        String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
        httpReqData.put("sign", sign);
        return CabbageMap2String.mapToString(httpReqData);
    }

	public static String heartReport() {
		getExtraParams();
		String timeStamp = Long.toString(CabbageUtil.getTimeStamp());
		httpReqData.put("time", timeStamp);
		httpReqData.put("user_id", CabbageSDKAPP.jh_userid);
		String sign = CabbageMD5.md5(httpReqData, CabbageSDKAPP.appKey);
		httpReqData.put("sign", sign);
		return CabbageMap2String.mapToString(httpReqData);
	}
}
