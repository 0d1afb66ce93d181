/*
 * Runs a single login flow: login shows a loading dialog and opens the carrier authorization
 * screen, and AuthCallback receives its result. A valid access token goes to exchangeToken, which
 * posts encrypted parameters to the backend, parses the reply on an IO thread and caches the
 * merged user data both in a static field and, AES-encrypted, in preferences. The outcome returns
 * on the main thread as onLoginSuccess or onLoginFailed, which close the dialog and notify the
 * listener stored by the latest login call. getUserInfo later reads that cache back.
 */
package com.cn21.welfare.e;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

import com.alibaba.fastjson.JSONObject;
import com.cn21.welfare.R;
import com.cn21.welfare.WelfareApplication;
import com.cn21.welfare.c.ResultCallback;
import com.cn21.welfare.d.ApiFactory;
import com.cn21.welfare.d.CallbackObserver;
import com.cn21.welfare.util.AppUtils;
import com.cn21.welfare.util.WelfareJniHelper;
import com.cn21.welfare.util.WelfarePreferences;
import com.cn21.welfare.util.crypto.CryptoUtil;
import com.cn21.welfare.view.dialog.BaseNiceDialog;
import com.cn21.welfare.view.dialog.NiceDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class LoginManager {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LoginManager instance = null;
    /**
     * Holds in-flight backend requests; CallbackObserver adds each one on subscribe and deletes it
     * when it ends.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by AuthCallback before exchangeToken runs, and read again inside the response parser to
     * copy token fields into the cached user data.
     */
    private AuthResultModel authResult;
    public LoginListener listener;

    public static LoginManager getInstance(){
        if(instance == null){
            synchronized (LoginManager.class){
                if(instance == null){
                    instance = new LoginManager();
                }
            }
        }

        return instance;
    }

    private LoginManager(){}

    private BaseNiceDialog loadingDialog = null;
    /**
     * Builds the dialog once and reuses it; the isAdded check stops a second login call from
     * showing the same fragment twice.
     */
    private void showLoading(FragmentActivity activity){
        if(loadingDialog == null){
            loadingDialog = NiceDialog.create()
                    .setLayoutId(R.layout.dialog_loading_layout)
                    .setStyle(R.style.NiceDialogStyle)
                    .setWidth(100)
                    .setHeight(100)
                    .setDimAmount(0f);
        }
        if(!loadingDialog.isAdded()) {
            loadingDialog.show(activity.getSupportFragmentManager());
        }
    }

    /**
     * Assumes showLoading has already created the dialog.
     */
    private void hideLoading(){
        loadingDialog.dismissAllowingStateLoss();
    }

    /**
     * The context must be a FragmentActivity, since it is cast to one to host the loading dialog.
     */
    public void login(Context context, LoginListener listener){
        showLoading((FragmentActivity) context);

        this.listener = listener;
        // A new AuthCallback keeps this context so later failure toasts and dialog dismissal use
        // it.
        CtAuth.getInstance().openAuthActivity(context, new AuthCallback(context));
    }

    private void exchangeToken(Context context) {
        if (authResult != null && TextUtils.isEmpty(authResult.accessToken)) {
            onLoginFailed(context, true);
            return;
        }

        // The request is subscribed on the IO scheduler and observed on the main thread, so
        // parsing and preference writes run off the UI thread while the callbacks can touch views.
        ApiFactory.ApiClient
                .getInstance()
                .getApi()
                .login(buildParams(context, authResult))
                .flatMap(new Function<ResponseBody, Observable<JSONObject>>() {
                    @Override
                    public Observable<JSONObject> apply(ResponseBody body) throws Exception {
                        return parseResponse(body);
                    }

                    // Always emits one object; it stays empty unless every check passes, and
                    // downstream code treats emptiness as failure. An IOException while reading
                    // the body is caught and also yields the empty object, while other exceptions,
                    // such as a failed cast, reach onError.
                    public Observable<JSONObject> parseResponse(ResponseBody response){
                        JSONObject resultData = new JSONObject();

                        if(response != null){
                            try {
                                JSONObject data = JSONObject.parseObject(response.string());
                                // Both keys must be present, and resultCode must equal "10000"
                                // with success true, before the server's result map is copied.
                                if(data != null && data.containsKey("resultCode") && data.containsKey("success")){
                                    String resultCode = (String) data.get("resultCode");
                                    boolean success = (boolean) data.get("success");
                                    if("10000".equals(resultCode) && success) {
                                        resultData.putAll((JSONObject)data.get("result"));
                                        resultData.put("token", authResult.accessToken);
                                        // Stored as an absolute epoch time in milliseconds:
                                        // atExpiresIn 3600 taken at now = 1,000,000 gives
                                        // 3,600,000 + 1,000,000 = 4,600,000.
                                        resultData.put("atExpiresIn", authResult.atExpiresIn * 1000L + System.currentTimeMillis());
                                        resultData.put("openId", authResult.openId);

                                        // The static cache and the stored preference are only
                                        // updated when encryption returns a non-empty string, so
                                        // both change together.
                                        String encryptString = WelfareJniHelper.aesEncrypt(resultData.toJSONString(), resultData.toJSONString().length());
                                        if (!TextUtils.isEmpty(encryptString)) {
                                            WelfareApplication.userInfoJsonObject = resultData;
                                            //save
                                            WelfarePreferences.putString(context,"WelfareUserInfo", encryptString);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        return Observable.just(resultData);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallbackObserver<JSONObject>(disposables, new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject responseJson) {
                        // An empty object means the parser rejected the reply.
                        if(responseJson.isEmpty()){
                            onLoginFailed(context, false);
                        }else{
                            onLoginSuccess(context);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Network or parse errors take the same failure path as a rejected reply.
                        onLoginFailed(context, false);
                    }
                }));
    }

    /**
     * The listener is notified before the dialog is dismissed.
     */
    private void onLoginSuccess(Context context){
        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();

        if(listener != null){
            listener.onLoggedIn();
        }

        hideLoading();
    }

    /**
     * isRetry true only calls listener.onFailure; false shows a toast and later calls
     * listener.onRetry. With no listener set, only the dialog is closed.
     */
    private void onLoginFailed(final Context context, boolean isRetry){
        hideLoading();

        if(listener != null){
            if(isRetry){
                listener.onFailure();
            }else{
                Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();

                // notify the listener after a short delay on the main thread
                Observable.intervalRange(0, 2, 0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            // intervalRange emits at 0 s and 1 s and then completes, so onRetry
                            // fires about one second after the toast, on the main thread.
                            @Override
                            public void run() throws Exception {
                                listener.onRetry();
                            }
                        })
                        .subscribe();
            }
        }
    }

    /**
     * Receives the outcome of the last login call; exactly one method fires per finished attempt.
     */
    public interface LoginListener {
        void onLoggedIn();

        void onFailure();

        void onRetry();
    }

    /**
     * The server expects a single form field, "params", holding the encrypted JSON of device id,
     * token, expiry and open id.
     */
    private static HashMap<String, String> buildParams(Context context, AuthResultModel authResultModel) {

        // Without an auth result the map has no "params" entry at all.
        if (authResultModel == null) {

            return new HashMap<String, String>();
        }

        String params = "";

        HashMap<String, String> hashMap = new HashMap<>();

        try {
            JSONObject json = new JSONObject();

            json.put("deviceId", AppUtils.getDeviceImei(context));
            json.put("token", authResultModel.accessToken);
            json.put("atExpiresIn", authResultModel.atExpiresIn);
            json.put("openId", authResultModel.openId);

            params = CryptoUtil.encrypt(json.toString(), "YOUR_PARAMS_ENCRYPTION_KEY");
        } catch (Exception e) {

            e.printStackTrace();
        }

        // If building or encrypting the JSON throws, params keeps its empty value and is still
        // sent.
        hashMap.put("params", params);

        return hashMap;
    }

    /**
     * Inner class so it can set the enclosing authResult and call the manager's success and
     * failure paths.
     */
    public class AuthCallback implements AuthResultListener {
        private Context context;
        public AuthCallback(Context context){
            this.context = context;
        }

        @Override
        public void onSuccess(AuthResultModel authResultModel) {
            try {
                // Only result code 0 with a non-empty token proceeds; any other result, or an
                // exception from exchangeToken, ends in onLoginFailed with isRetry true.
                if (authResultModel != null && authResultModel.result == 0 && !TextUtils.isEmpty(authResultModel.accessToken)) {
                    authResult = authResultModel;
                    exchangeToken(context);
                } else {
                    onLoginFailed(context, true);
                }
            } catch (Exception e) {
                onLoginFailed(context, true);
            }
        }

        @Override
        public void onFail(AuthResultModel authResultModel) {
            onLoginFailed(context, true);
        }

        /**
         * Left empty, so this callback triggers no login outcome.
         */
        @Override
        public void onCustomDeal(int operator, String appId) {

        }
    }

    /**
     * Returns the in-memory user data, loading it once from the encrypted preference when the
     * static field is empty.
     */
    public JSONObject getUserInfo(Context context){
        if(WelfareApplication.userInfoJsonObject == null){
            try {
                String encryptString = WelfarePreferences.getString(context, "WelfareUserInfo", "");

                if(!TextUtils.isEmpty(encryptString)){
                    String decryptString = WelfareJniHelper.aesDecrypt(encryptString, encryptString.length());

                    if(!TextUtils.isEmpty(decryptString)){
                        WelfareApplication.userInfoJsonObject = JSONObject.parseObject(decryptString);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Null when nothing was ever saved, when decryption yields an empty string or when reading
        // fails.
        return WelfareApplication.userInfoJsonObject;
    }
}
