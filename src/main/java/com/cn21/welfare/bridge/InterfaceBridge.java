/*
 * Exposes login, user identity, device and lifecycle calls to the page, each answering through the
 * callback with a JSON string whose errMsg marks success or failure. Every method that touches the
 * activity casts the stored context to Activity, and the login path also casts it to BaseActivity
 * and FragmentActivity, so the bridge must be built with such an activity. Login state comes from
 * AppUtils and LoginManager, and the device id comes from the deviceImei preference.
 */
package com.cn21.welfare.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.cn21.welfare.WelfareApplication;
import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.lib.okjsbridge.JsCallback;
import com.cn21.welfare.e.LoginManager;
import com.cn21.welfare.ui.BaseActivity;
import com.cn21.welfare.util.AppUtils;
import com.cn21.welfare.util.WelfarePreferences;

public class InterfaceBridge {

    private Context context;

    public InterfaceBridge(Context context) {
        this.context = context;
        // getImmerseValid and getVersionInfo are not added here, so checkJsApi reports them as
        // false although they can still be called.
        if (CommonBridge.registeredApis != null) {
            CommonBridge.registeredApis.add("toLogin");
            CommonBridge.registeredApis.add("checkLogin");
            CommonBridge.registeredApis.add("getClientToken");
            CommonBridge.registeredApis.add("getUserInfo");
            CommonBridge.registeredApis.add("getDeviceId");
            CommonBridge.registeredApis.add("finishSelf");
        }
    }

    @JavascriptInterface
    public void toLogin(Object data, JsCallback<String> callback) {
        // The callback completes at once; login runs later on the UI thread, and its outcome is
        // not reported through this callback.
        if(!((Activity) context).isFinishing()){
            startLogin();
        }
        callback.complete();
    }

    /**
     * Clears the cached user info in memory and in preferences before logging in, so old identity
     * is not read during login. On success the UI is refreshed, and on failure the activity
     * finishes. On retry the UI is refreshed and the whole sequence runs again, clearing the cache
     * once more.
     */
    private void startLogin() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WelfareApplication.userInfoJsonObject = null;

                WelfarePreferences.putString(context,"WelfareUserInfo","");

                ((BaseActivity) context).toLoginBase();
                LoginManager.getInstance().login(context, new LoginManager.LoginListener() {
                    @Override
                    public void onLoggedIn() {
                        ((BaseActivity) context).refreshUI();
                    }

                    @Override
                    public void onFailure() {
                        ((FragmentActivity) context).finish();
                    }

                    @Override
                    public void onRetry() {
                        ((BaseActivity) context).refreshUI();
                        startLogin();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void checkLogin(Object data, JsCallback<String> callback) {
        JSONObject resObj = new JSONObject();
        resObj.put("errMsg", "Interface.checkLogin:success");
        resObj.put("isLogin", AppUtils.isLoggedIn());
        callback.complete(resObj.toString());
    }

    @JavascriptInterface
    public void getClientToken(Object data, JsCallback<String> callback) {
        JSONObject resObj = new JSONObject();
        JSONObject jsonObject = LoginManager.getInstance().getUserInfo(context);
        // Success needs a token key; a user-info object without one is reported as fail with an
        // empty token.
        if (jsonObject != null && jsonObject.containsKey("token")) {
            resObj.put("errMsg", "Interface.getClientToken:success");
            resObj.put("token", jsonObject.get("token"));
        } else {
            resObj.put("errMsg", "Interface.getClientToken:fail");
            resObj.put("token", "");
        }
        callback.complete(resObj.toString());
    }

    @JavascriptInterface
    public void getUserInfo(Object data, JsCallback<String> callback) {
        JSONObject resObj = new JSONObject();
        JSONObject jsonObject = LoginManager.getInstance().getUserInfo(context);
        String imei = WelfarePreferences.getString(context, "deviceImei", "");
        // On success, deviceId is added to the user-info object and all of its keys are then
        // merged into the response with errMsg. On failure, only deviceId and errMsg are returned.
        if (jsonObject != null && jsonObject.containsKey("token")) {
            resObj.put("errMsg", "Interface.getUserInfo:success");
            jsonObject.put("deviceId", imei);
            resObj.putAll(jsonObject);
        } else {
            resObj.put("deviceId", imei);
            resObj.put("errMsg", "Interface.getUserInfo:fail");
        }
        callback.complete(resObj.toString());
    }

    @JavascriptInterface
    public void getDeviceId(Object data, JsCallback<String> callback) {
        JSONObject resObj = new JSONObject();
        resObj.put("deviceId", WelfarePreferences.getString(context, "deviceImei", ""));
        resObj.put("errMsg", "Interface.getDeviceId:success");
        callback.complete(resObj.toString());
    }

    /**
     * 获取Android手机是否可以实现沉浸式状态栏功能
     */
    @JavascriptInterface
    public void getImmerseValid(Object data, JsCallback<String> callback) {
        JSONObject resObj = new JSONObject();
        // KITKAT is API level 19, and the flag is sent as the string "true" or "false", not as a
        // boolean.
        resObj.put("valid", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT?"true":"false");
        resObj.put("errMsg", "Interface.getImmerseValid:success");
        callback.complete(resObj.toString());
    }

    @JavascriptInterface
    public void finishSelf(Object data, JsCallback<String> callback) {
        // Finishing is skipped if the activity is already finishing; the callback completes either
        // way.
        if(!((Activity) context).isFinishing()){
            ((Activity) context).finish();
        }
        callback.complete();
    }

    @JavascriptInterface
    public void getVersionInfo(Object data, JsCallback<String> callback){
        JSONObject resObj = new JSONObject();
        // versionName is null unless it has been assigned, and channel defaults to 0.
        resObj.put("version",AppConstants.versionName);
        resObj.put("channel",AppConstants.channel);
        resObj.put("errMsg", "Interface.getVersionInfo:success");
        callback.complete(resObj.toString());
    }
}
