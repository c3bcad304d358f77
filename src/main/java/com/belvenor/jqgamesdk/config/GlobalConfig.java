/*
 * Mutable static fields shared across the SDK with no locking. The session values start empty and
 * are filled at login, when LoginFragment writes token and userName. ConfigManager reads them
 * later for every session request, and UserCenterActivity reads the name.
 */
package com.belvenor.jqgamesdk.config;

/**
 * SDK-wide values: the session set at login, the device ids and the config that init receives.
 */
public class GlobalConfig {

    //session
    public static String uid = "";
    public static String token = "";
    public static String userName = "";

    //device
    public static String deviceId = "";
    public static String advertisingId = "";

    //init config
    public static boolean floatBallDisabled = false;
    public static String customerServicePhone = "";
    public static String linkQq = "";
    public static String fcHomePage = "";
    public static String thirdPartyParams = "";

    //Adjust event tokens, from thirdPartyParams
    public static String adjustRegister = "";
    public static String adjustLogin = "";
    public static String adjustPurchase = "";
    public static String adjustFbLogin = "";
    public static String adjustCreateRole = "";
    public static String adjustLevel = "";
    public static String adjustCompletedTutorial = "";
    public static String adjustFbRegister = "";
}
