package cabbage.ad.report;

public interface CabbageADCallback {
    /**
     * @param flag AD_LOAD_SUCCESS, AD_REWARD or AD_CLOSE.
     */
    void callback(String flag);
}
