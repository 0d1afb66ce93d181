/*
 * Copies the package version name and the integer CHANNEL meta-data into AppConstants at process
 * start, and keeps the signed-in user and server time in static fields.
 */
package com.cn21.welfare;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.util.AppUtils;

public class WelfareApplication extends Application {

    public static JSONObject userInfoJsonObject;

    public static long serverTime;

    @Override
    public void onCreate() {
        super.onCreate();
        AppConstants.versionName = AppUtils.getVersionName(this);
        AppConstants.channel = AppUtils.getMetaDataInt(this, "CHANNEL");
    }
}
