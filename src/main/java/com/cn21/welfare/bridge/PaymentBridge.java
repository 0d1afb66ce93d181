/*
 * Produces a payment code for the logged-in user through a native helper, keyed on user id, token
 * and a server-aligned time in seconds. With no server time cached, it fetches one on an IO
 * thread, stores the absolute time and its offset from the device clock, and builds the code on
 * the main thread. Otherwise it adds the stored offset to the device clock. Each path completes
 * the callback once, with the code on success or with no payload on failure.
 */
package com.cn21.welfare.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.cn21.welfare.WelfareApplication;
import com.cn21.welfare.lib.okjsbridge.JsCallback;
import com.cn21.welfare.e.LoginManager;
import com.cn21.welfare.d.ApiFactory;
import com.cn21.welfare.util.WelfareJniHelper;
import com.cn21.welfare.util.WelfarePreferences;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

public class PaymentBridge {

    private Context context;

    public PaymentBridge(Context context) {
        this.context = context;
        if (CommonBridge.registeredApis != null) {
            CommonBridge.registeredApis.add("qrCode");
        }
    }

    @JavascriptInterface
    public void qrCode(Object data, JsCallback<String> callback) {
        JSONObject jsonObject = LoginManager.getInstance().getUserInfo(context);
        // A missing or empty userId completes with no payload. userId must parse as an int,
        // because Integer.valueOf's parse error is not caught here.
        if (jsonObject != null && !TextUtils.isEmpty(jsonObject.getString("userId"))) {
            final long userId = Integer.valueOf(jsonObject.getString("userId"));
            final String token = jsonObject.getString("token");
            final int validitySeconds = token.length();


            // The offset defaults to 0 when it was never stored, leaving the raw device clock. For
            // example, a server time of 1,000,500 ms against a device time of 1,000,000 ms gives
            // an offset of 500.
            long diffTime = WelfarePreferences.getLong(context, "serverTimeDiff", 0L);
            final long currentTime = System.currentTimeMillis() + diffTime;
            // serverTime stays 0 until a response carrying it has been stored in this process, so
            // the network path runs until then.
            if (WelfareApplication.serverTime == 0) {

                // Fetch the server time first, then generate the code from it
                ApiFactory.ApiClient.getInstance().getService().getServerTime().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        handleResponse(responseBody);
                    }

                    public void handleResponse(ResponseBody responseBody) {
                        try {
                            JSONObject responseJson = JSONObject.parseObject(responseBody.string());
                            // A response without serverTime leaves the cache at 0 and falls
                            // through to an empty completion, so the next call fetches again.
                            if (responseJson != null && responseJson.getLong("serverTime") != null) {
                                WelfareApplication.serverTime = responseJson.getLong("serverTime");

                                long globalDiffTime = WelfareApplication.serverTime - System.currentTimeMillis();
                                WelfarePreferences.putLong(context, "serverTimeDiff", globalDiffTime);

                                try {
                                    // Uses the freshly fetched server time, converted from
                                    // milliseconds to seconds, instead of the offset-adjusted
                                    // device clock.
                                    String result = WelfareJniHelper.generatedCode(userId, token, validitySeconds, WelfareApplication.serverTime / 1000);

                                    JSONObject resObj = new JSONObject();
                                    resObj.put("code", result);
                                    resObj.put("errMsg", "Payment.qrCode:success");

                                    callback.complete(resObj.toString());
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached on an unreadable body, a missing serverTime, or a failed code
                        // generation.
                        callback.complete();

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors complete without a payload and leave serverTime at 0.
                        callback.complete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                try {
                    // Dividing by 1000 truncates to whole seconds.
                    String result = WelfareJniHelper.generatedCode(userId, token, validitySeconds, currentTime / 1000);
                    JSONObject resObj = new JSONObject();
                    resObj.put("code", result);
                    resObj.put("errMsg", "Payment.qrCode:success");

                    callback.complete(resObj.toString());
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.complete();
                }
            }
        } else {
            callback.complete();
        }
    }
}
