package cabbage.ad.module;

import android.app.Activity;

import yd.empty.ad.CabbageEmpty;

/**
 * The ad module; its one network is the test ad CabbageEmpty, which has nothing to do on pause,
 * resume or restart.
 */
public class CabbageADModule {
    private static CabbageEmpty sAd;

    public static void onCreat(Activity act) {
        sAd = new CabbageEmpty();
    }

    public static void onLoadAD(int adType, int adId, String extras, int customId) {
        sAd.loadAd(adId, adType, extras, customId);
    }

    public static void onShowReawardAD(Activity act) {
        sAd.showRewardAD(act);
    }

    public static void onPause(Activity act) {
    }

    public static void onResume(Activity act) {
    }

    public static void onRestart(Activity act) {
    }

    public static void onDestroy(Activity act) {
        sAd = null;
    }
}
