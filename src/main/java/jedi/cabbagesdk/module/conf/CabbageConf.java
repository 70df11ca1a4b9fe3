/*
 * Holds the SDK-wide constants and mutable static settings: version string, cache and token key
 * names, logging switches, HTTP timeout and endpoint URLs. Every endpoint is built from test_host
 * when the class is initialised, so a different host takes effect only if the system property is
 * set before first use. showLog, LOG_LEVEL, LOG_PATH and the timeout are plain public statics that
 * any code can change at runtime. SDK_VERSION goes into every request body as sdk_version through
 * CabbageClientParams.getExtraParams.
 */
package jedi.cabbagesdk.module.conf;

public class CabbageConf {
    public static final String SDK_VERSION                      = "2.6.0";
    public static final String PREFERCENT_FILE_NAME             = "CABBAGE_CACHE_FILE";
    public static final String LOGIN_TOKEN                      = "CABBAGE_LOGIN_TOKEN";
    public static boolean showLog = true;
    public static boolean writeLogFile = false;
    public static String LOG_TAG = "JEDI_XCC";
    public static String LOG_PATH = "/CABBAGE_SDK/log/";
    public static int LOG_LEVEL = 4;

    /**
     * The host comes from the "cabbage.host" system property and falls back to the given default
     * when the property is unset; it is read once, at class initialisation.
     */
    public static final String test_host           = System.getProperty("cabbage.host", "https://sdk-server.example");

    public static final String CABBAGE_SDK_FIRST         = test_host+"/api/user/first_up";
    public static final String CABBAGE_SDK_LOGIN         = test_host+"/api/user/login";
    public static final String CABBAGE_SDK_PAY           = test_host+"/api/pay/create";
    public static final String CABBAGE_CHANNEL_CERTIFICATION = test_host+"/api/game/need_idcard";
	public static final String CABBAGE_CLIENT_CALLBACK   = test_host + "/api/pay/client_callback";
	public static final String CABBAGE_ORDERS_CALL       = test_host + "/api/pay/orders_call_client";
	public static final String CABBAGE_REPORT_ERROR      = test_host + "/api/log/error";
	public static final String CABBAGE_EVENT_PUSH      = test_host + "/api/game/event_push";
    public static final String CABBAGE_HEART_REPORT      = test_host + "/api/user/heart";
    public static final String CABBAGE_CHANNEL_HUAWEI      = test_host + "/api/hw/monitor";

    /**
     * 60*1000 is 60000 ms, which is one minute.
     */
    public static int MAX_HTTP_CONNECTION_TIME  = 60*1000;         // Unit: MILLISECOND.
    public static int requestGet                = 1;
}
