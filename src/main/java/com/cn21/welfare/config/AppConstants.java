/*
 * Holds app-wide settings. The page, privacy and agreement URLs are built from baseUrl once, when
 * the class loads, so later changes to baseUrl do not reach them.
 */
package com.cn21.welfare.config;

public class AppConstants {

    /**
     * Stays null until it is assigned.
     */
    public static String versionName;
    public static String baseUrl = "https://welfare.example/pointsability/";
    public static long timeoutMillis = 10000L;
    public static int channel = 0;

    public final static String[] pageUrls = new String[]{
            baseUrl + "access/homeIndex",
            baseUrl + "access/canteenIndex",
            baseUrl + "access/mallIndex",
            baseUrl + "access/shopCartIndex",
            baseUrl + "access/userIndex"
    };

    public final static String privacyPolicyUrl = baseUrl + "access/privacyPolicy";

    public final static String serviceAgreementUrl = baseUrl + "access/serviceAgreement";

}
