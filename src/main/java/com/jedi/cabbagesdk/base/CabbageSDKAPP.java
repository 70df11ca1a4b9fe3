package com.jedi.cabbagesdk.base;

/**
 * What the SDK knows of the app and the device, filled once by CabbageApplication and sent with
 * every request. jh_userid is set by login and cleared by logout.
 */
public class CabbageSDKAPP {
    public static String packageName, signMd5;
    public static String packageId, o_package_id, thirdChannelID, gameID, appKey;
    public static String device_type, device_os, device_system, device_factory, device_screen;
    public static String androidID, net_work, uuid;
    // Android or a vendor SDK that this app lacks would give these; they stay empty.
    public static String imei = "", mac = "", oaid = "", vaid = "", aaid = "";
    public static String jh_userid;
}
