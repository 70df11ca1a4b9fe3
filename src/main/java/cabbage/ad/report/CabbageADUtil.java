package cabbage.ad.report;

/**
 * Reports what the ad network did to the callback that the game sets.
 */
public class CabbageADUtil {
    private static CabbageADCallback sCallback;

    public static void setCallback(CabbageADCallback callback) {
        sCallback = callback;
    }

    public static void setADLoadSuccess() {
        report("AD_LOAD_SUCCESS");
    }

    public static void setADReward() {
        report("AD_REWARD");
    }

    public static void setADClose() {
        report("AD_CLOSE");
    }

    private static void report(String flag) {
        if (sCallback != null)
            sCallback.callback(flag);
    }
}
