/*
 * Hosts a UnityPlayer as the activity's whole content view and forwards each lifecycle, input,
 * focus and memory event to it, while also passing lifecycle calls to the CabbageSDK singleton
 * and, for some of them, to CabbageADModule. onCreate builds the player, starts the SDK with a
 * READ_PHONE_STATE permission list and then registers the callbacks that turn SDK and ad results
 * into UnitySendMessage calls on the "GameSDK" object. The public wrappers other than
 * SetSDKCallBack and the two id getters each post one SDK or ad call to the UI thread through
 * runOnUiThread and return at once. mAgree is state shared with the SDK callback: it decides
 * whether an exit result ends the process.
 */
package com.calnelia.survivordangerzone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import cabbage.ad.module.CabbageADModule;
import cabbage.ad.report.CabbageADCallback;
import cabbage.ad.report.CabbageADUtil;

import cc.oogm.MainActivity;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import jedi.cabbagesdk.module.CabbageSDK;
import jedi.cabbagesdk.module.callback.CabbageSDKCallback;

import org.json.JSONObject;

import top.niunaijun.pushnews.Newsoogm;

public class UnityPlayerActivity extends Activity {
    private Context context;

    protected UnityPlayer mUnityPlayer;
    /**
     * Becomes true only when the SDK reports FIRST_AUTHORIZATION_SUCCESS and is never reset, so it
     * holds for the rest of this activity instance.
     */
    private boolean mAgree = false;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Newsoogm.supoortsystem(this);
        MainActivity.Start(this);

        // requestWindowFeature has to run before any content is added, so it precedes
        // super.onCreate and setContentView; adding content first makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The player gets focus so that key events reach it before the activity's own handlers
        // below.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        List<String> permissionList = Arrays.asList(Manifest.permission.READ_PHONE_STATE);
        // The callback passed here ignores every result; the flags forwarded to Unity go through
        // the callback registered later by SetSDKCallBack.
        CabbageSDK.getsInst().onCreate(this, permissionList, new CabbageSDKCallback() {
            @Override
            public void onResult(String msg, JSONObject jsonObject) {

            }
        });

        CabbageADModule.onCreat(this);
        SetSDKCallBack();
        context = this;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent available through getIntent().
        setIntent(intent);
        // The SDK gets the same intent only after it has been stored, so getIntent() already
        // returns it during this call.
        CabbageSDK.getsInst().onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass runs first, then the SDK gets the unchanged request code, result code and
        // data.
        CabbageSDK.getsInst().onActivityResult(requestCode, resultCode, data);
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        // The player is shut down before the superclass and the two SDK modules are told about the
        // destroy.
        mUnityPlayer.quit();
        super.onDestroy();
        CabbageSDK.getsInst().onDestroy(this);
        CabbageADModule.onDestroy(this);
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume use the same order (superclass, player, SDK, ad module), so the player
        // is always paused or resumed before the SDK modules.
        mUnityPlayer.pause();
        CabbageSDK.getsInst().onPause(this);
        CabbageADModule.onPause(this);
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();

        CabbageSDK.getsInst().onResume(this);
        CabbageADModule.onResume(this);
    }

    // This ensures the layout will be correct.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop reach only the player and the SDK; the ad module is told about pause,
        // resume, restart and destroy, but not start or stop.
        mUnityPlayer.start();
        CabbageSDK.getsInst().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player has no restart hook, so only the SDK and the ad module are told.
        CabbageSDK.getsInst().onRestart(this);
        CabbageADModule.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        CabbageSDK.getsInst().onStop(this);
    }

    // Low Memory Unity
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL triggers lowMemory; a level such as
        // TRIM_MEMORY_UI_HIDDEN or TRIM_MEMORY_RUNNING_LOW goes only to the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The superclass is not called, so Activity's default key handling, such as the back key
        // finishing the activity, is skipped and the player alone decides whether the event is
        // consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Generic motion events, such as joystick or mouse movement, go to the player in the same way
     * as touches.
     */
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events (repeated keys or key-character strings) go straight to the
        // player; all other key events take normal dispatch and reach onKeyDown and onKeyUp above.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Registers the two result listeners; SDK results go to Unity as one "flag#data" string, while
     * ad results go as the bare flag.
     */
    public void SetSDKCallBack() {
        CabbageSDK.getsInst().setCabbageSDKCallback(new CabbageSDKCallback() {
            @Override
            public void onResult(String flag, JSONObject extensionData) {
                Log.i("====", "SDKCallback==flag===" + flag);
                // After setting mAgree, this flag still falls through and is forwarded to Unity
                // like any other.
                if("FIRST_AUTHORIZATION_SUCCESS".equals(flag)){
                    mAgree = true;
                }else if("EXIT_SUCCESS".equals(flag)){
                    //没有同意隐私协议，直接退出游戏
                    if(mAgree == false){
                        System.exit(0);
                        return;
                    }
                }
                if (extensionData != null) {
                    // The message is the flag, a '#', then the JSON text of the data; for example
                    // flag A with {"k":1} gives "A#{"k":1}", and A with null data gives "A#". A
                    // null flag becomes the text "null".
                    String msg = "" + flag + "#" + extensionData;
                    Log.i("====", "SDKCallback==flag===" + flag+"===Msg=="+msg);
                    // This calls method SDKCallback on the Unity GameObject named GameSDK, with
                    // the message as its only argument.
                    UnityPlayer.UnitySendMessage("GameSDK", "SDKCallback", msg);
                } else {
                    String msg = "" + flag + "#";
                    Log.i("====", "SDKCallback==flag===" + flag+"===Msg=="+msg);
                    UnityPlayer.UnitySendMessage("GameSDK", "SDKCallback", msg);
                }

            }
        });
        CabbageADUtil.setCallback(new CabbageADCallback() {
            @Override
            public void callback(String flag) {
                Log.d("====", "SDKADCallback==flag===" + flag);
                // Ad results skip the '#' format and send the flag string alone to SDKAdCallback.
                UnityPlayer.UnitySendMessage("GameSDK", "SDKAdCallback", flag);
            }
        });
    }
    //登录
    public void Login() {
        Log.i("Activity===", "Login: ==========");
        // Login runs on the UI thread later; this method returns before the SDK login call starts.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                CabbageSDK.getsInst().login();
            }
        });
    }
    //政策与协议
    public void GreementPrivacy() {
        Log.i("Activity===", "GreementPrivacy: ==========");
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                CabbageSDK.getsInst().agreementPrivacy();
            }
        });
    }
    //获取包号
    public String GetPackageId() {
        Log.i("======", "GetPackageId: ====CabbageSDKAPP.packageId==" + CabbageSDKAPP.packageId);
        // Both getters read the CabbageSDKAPP static fields directly on the caller's thread, with
        // no UI-thread hop, and return whatever those fields hold at that moment.
        return CabbageSDKAPP.packageId;
    }
    //获取渠道号
    public String GetChannelId() {
        Log.i("========", "GetChannelId: ===CabbageSDKAPP.thirdChannelID==" + CabbageSDKAPP.thirdChannelID);
        return CabbageSDKAPP.thirdChannelID;
    }
    //注销
    public void Logout() {
        Log.i("======", "Logout=============");
        runOnUiThread(new Runnable()
        {
            public void run()
            {

                Log.i("======", "Logout=============");
                CabbageSDK.getsInst().logout();
            }
        });
    }

    //充值
    public void Pay(String channel_openid, String goods_name, String goods_id, String amount, String game_trade_no, String server_id
    ,String server_name, String role_id,String role_name,int role_level) {
        Log.d("===", " Pay()==openId==" + channel_openid + "==amount==" + amount);

        // The bundle is filled on the calling thread before it is posted, so the Runnable always
        // sees every key. CabbageClientParams.getPayData reads these same keys, reading role_level
        // with getInt and calling toLowerCase on goods_name, server_name and role_name.
        Bundle bundle = new Bundle();
        bundle.putString("channel_openid", channel_openid);
        bundle.putString("goods_name", goods_name);
        bundle.putString("goods_id", goods_id);
        bundle.putString("amount", amount);
        bundle.putString("game_trade_no", game_trade_no);
        bundle.putString("server_id", server_id);
        bundle.putString("server_name", server_name);
        bundle.putString("role_id", role_id);
        bundle.putString("role_name", role_name);
        bundle.putInt("role_level", role_level);
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                CabbageSDK.getsInst().pay(bundle);
            }
        });
    }
    //退出
    public void ExitApp() {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                CabbageSDK.getsInst().exitApp();
            }
        });
    }
//授权
    public void Authorize(String permissions,boolean isAutoInspect) {
        runOnUiThread(new Runnable() {
            public void run(){
                // The permissions string and the flag are passed to the SDK unchanged.
                CabbageSDK.getsInst().Authorize(permissions,isAutoInspect);
            }
        });
    }
    //加载广告
    public void LoadAd(int adId,String extras,int customId) {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The log prints adId, extras and customId under other labels, in that order.
                Log.i("====", "LoadAd: ===userId=="+adId+"==itemName=="+extras+"==count=="+customId);
                // The first argument is fixed at 2 for every call; the other three are passed
                // through unchanged.
                CabbageADModule.onLoadAD(2,adId,extras,customId);
            }
        });
    }
    //播放广告
    public void ShowAd() {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Log.i("====", "ShowAd: ======");
                // The activity itself is passed, because the Runnable's own this would not be an
                // Activity.
                CabbageADModule.onShowReawardAD(UnityPlayerActivity.this);
            }
        });
    }
}
