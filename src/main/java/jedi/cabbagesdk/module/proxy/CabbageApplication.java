/*
 * Runs once when the process starts and fills the static CabbageSDKAPP fields that requests read:
 * ids and key from the manifest's meta-data, the signing certificate's MD5, device model, system
 * version, maker, screen size, Android ID, network type and a per-install uuid.
 * Application.onCreate runs before any activity, so these are set before the SDK sends anything.
 */
package jedi.cabbagesdk.module.proxy;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.jedi.cabbagesdk.base.CabbageSDKAPP;

import java.util.UUID;

import jedi.cabbagesdk.module.conf.CabbageConf;
import jedi.cabbagesdk.module.util.CabbageLog;
import jedi.cabbagesdk.module.util.CabbageMD5;

/**
 * Fills CabbageSDKAPP from the manifest's meta-data and the device when the process starts.
 */
public class CabbageApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PackageManager pm = getPackageManager();
        CabbageSDKAPP.packageName = getPackageName();
        try {
            Bundle metaData = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Numeric values come back as Integer.
            CabbageSDKAPP.packageId = String.valueOf(metaData.get("CABBAGE_PACKAGE_ID"));
            CabbageSDKAPP.o_package_id = String.valueOf(metaData.get("CABBAGE_O_PACKAGE_ID"));
            CabbageSDKAPP.thirdChannelID = String.valueOf(metaData.get("CABBAGE_CHANNEL_ID"));
            CabbageSDKAPP.gameID = String.valueOf(metaData.get("CABBAGE_GAME_ID"));
            CabbageSDKAPP.appKey = String.valueOf(metaData.get("CABBAGE_APP_KEY"));
            // Only the first signature is hashed; with none, signMd5 is empty.
            Signature[] signatures = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            CabbageSDKAPP.signMd5 = signatures == null || signatures.length == 0 ? "" : CabbageMD5.md5(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            CabbageLog.debug(CabbageConf.LOG_TAG, "package info: " + e);
        }
        CabbageSDKAPP.device_type = Build.MODEL;
        CabbageSDKAPP.device_os = "android";
        CabbageSDKAPP.device_system = Build.VERSION.RELEASE;
        CabbageSDKAPP.device_factory = Build.MANUFACTURER;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Pixels as width x height in the current orientation, e.g. "1080x2340".
        CabbageSDKAPP.device_screen = dm.widthPixels + "x" + dm.heightPixels;
        CabbageSDKAPP.androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // No active network gives "none"; Wi-Fi gives "wifi", and every other type counts as
        // "mobile".
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        CabbageSDKAPP.net_work = network == null ? "none"
                : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";

        SharedPreferences prefs = getSharedPreferences(CabbageConf.PREFERCENT_FILE_NAME, MODE_PRIVATE);
        // Read from the same preferences file CabbageSDK uses, so the uuid is generated once per
        // install and reused on later starts.
        CabbageSDKAPP.uuid = prefs.getString("uuid", null);
        if (CabbageSDKAPP.uuid == null) {
            CabbageSDKAPP.uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", CabbageSDKAPP.uuid).apply();
        }
    }
}
