/*
 * Static helpers used across the app: screen width, login and network checks, the WebView cache
 * policy chosen from connectivity, a persisted 16-character device identifier, the consent dialog,
 * and manifest meta-data and version lookups. The identifier path goes from getDeviceImei or
 * initDeviceImei to WelfarePreferences under "deviceImei", generating a value through randomUuid
 * and padImeiTo16 only when none is stored. The consent dialog writes its confirmation flag
 * through AppPreferences before calling the listener. Both package lookups catch
 * NameNotFoundException and return a default.
 */
package com.cn21.welfare.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cn21.welfare.R;
import com.cn21.welfare.WelfareApplication;
import com.cn21.welfare.config.AppConstants;
import com.cn21.welfare.lib.okjsbridge.DWebView;
import com.cn21.welfare.ui.WebViewActivity;
import com.tencent.smtt.sdk.WebSettings;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class AppUtils {

    //获取屏幕宽度（像素）
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * 查看用户是否已登录
     *
     * @return true：已登录（并且token未过期）false：未登录
     */
    public static boolean isLoggedIn() {
        // Reads the user info held statically by WelfareApplication; with none held, the result is
        // false.
        JSONObject userInfoJsonObject = WelfareApplication.userInfoJsonObject;
        if (userInfoJsonObject != null) {
            String token = (String) userInfoJsonObject.get("token");
            // Requires atExpiresIn to be present as a Long of epoch milliseconds, since it is
            // unboxed directly.
            long atExpiresIn = (Long) userInfoJsonObject.get("atExpiresIn");

            // Logged in only when the token is non-empty and the expiry is now or later; an
            // atExpiresIn equal to the current millisecond still counts.
            if (!TextUtils.isEmpty(token) && atExpiresIn >= System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查网络是否连接
     *
     * @param context context
     * @return true：已连接。false：未连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is reported as not
        // connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * 设置使用本地缓存的判断
     * 有网拿服务器最新的，没网只用本地缓存
     */
    public static void applyCachePolicy(Context context, DWebView webView) {
        // LOAD_DEFAULT fetches from the server when online; LOAD_CACHE_ONLY serves only cached
        // content offline, so a page never cached cannot load then.
        if (AppUtils.isNetworkConnected(context)) {               //根据网络状态选择不同的缓存模式
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
    }

    /**
     * @return 是否大于等于6.0
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //未保存过设备标识时生成并保存一个
    public static void initDeviceImei(Context context) {
        // An empty stored value means no identifier was saved yet; a new one is generated and
        // saved under the same "deviceImei" key that getDeviceImei reads, so later calls reuse it.
        String deviceImei = WelfarePreferences.getString(context, "deviceImei", "");
        if (TextUtils.isEmpty(deviceImei)) {
            String imei = "";
            deviceImei = TextUtils.isEmpty(imei) ? generateImei() : padImeiTo16Prefixed(imei);
            WelfarePreferences.putString(context, "deviceImei", deviceImei);
        }
    }

    /**
     * 获取保存的设备标识，未保存过时生成并保存一个
     *
     * @param context context
     * @return IMEI
     */
    public static String getDeviceImei(Context context) {
        // Same lookup and generation as initDeviceImei, but returns the value, so the first call
        // on a fresh install both creates and returns it.
        String deviceImei = WelfarePreferences.getString(context, "deviceImei", "");
        if (TextUtils.isEmpty(deviceImei)) {
            String imei = "";
            deviceImei = TextUtils.isEmpty(imei) ? generateImei() : padImeiTo16Prefixed(imei);
            WelfarePreferences.putString(context, "deviceImei", deviceImei);
        }
        return deviceImei;
    }

    /**
     * 生成一个16位的随机字符串作为IMEI
     * @return imei 长度16位
     */
    public static String generateImei() {
        // randomUuid gives 32 hex characters, so padImeiTo16 keeps the first 16; the millisecond
        // fallback, being shorter than 16 digits, would instead be left-padded with zeros.
        String imei = randomUuid();
        if (TextUtils.isEmpty(imei)) {
            imei = String.valueOf(System.currentTimeMillis());    //获取的是毫秒数字符串
        }

        return padImeiTo16(imei);
    }

    /**
     * 32位长度的随机UUID字符串
     *
     * @return String UUID字符串
     */
    public static String randomUuid() {
        // UUID.toString gives 36 characters including four hyphens; removing them leaves 32 hex
        // digits.
        return UUID.randomUUID().toString().trim().replaceAll("-", "");
    }

    /**
     * 获取16位的IMEI
     * 如果不足16位前面补0，如果超过16位则截取前16位
     *
     * @param imei imei
     * @return 获取16位的IMEI
     */
    public static String padImeiTo16(String imei) {
        String newImeiText;
        // Exactly 16 characters are kept unchanged; longer input is cut to its first 16.
        if (imei.length() >= 16) {
            newImeiText = imei.substring(0, 16);
        } else {
            // Example: "12345" has length 5, so the format becomes "%011d" applied to 0, giving
            // eleven zeros, and the result "00000000000" + "12345" is 16 characters; an empty
            // string gives sixteen zeros.
            newImeiText = String.format("%0" + (16 - imei.length()) + "d", 0) + imei;
        }
        return newImeiText;
    }

    /**
     * Same truncate-or-left-pad rule as padImeiTo16.
     */
    public static String padImeiTo16Prefixed(String imei) {
        String newImeiText;
        if (imei.length() >= 16) {
            newImeiText = imei.substring(0, 16);
        } else {
            newImeiText = String.format("%0" + (16 - imei.length()) + "d", 0) + imei;
        }
        return newImeiText;
    }

    /**
     * Called after confirmation with the clicked view and the already dismissed dialog.
     */
    public interface PermissionDialogListener {
        void onConfirm(View view, Dialog dialog);
    }

    /**
     * context must be an Activity because it is cast directly; the dialog is built on the
     * outermost parent reached by walking getParent.
     */
    public static Dialog showPermissionDialog(final Context context, final PermissionDialogListener listener) {
        //获得最顶层的父Activity
        Activity activity = (Activity) context;
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        final Dialog dialog = new Dialog(activity, R.style.myDialog);

        // Any exception while building the dialog is printed and the dialog is still returned,
        // possibly never shown.
        try {
            View dialogView = View.inflate(context, R.layout.dialog_permission, null);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes it, so within this method only the confirm
            // button dismisses it.
            dialog.setCancelable(false);

            final TextView confirm = dialogView.findViewById(R.id.confirm);

            final ImageView checkImage = dialogView.findViewById(R.id.check_img);
            // Each tap toggles the check image, and confirm is enabled only while the image is
            // selected; the line below syncs confirm with the image's initial state.
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkImage.setSelected(!checkImage.isSelected());
                    confirm.setEnabled(checkImage.isSelected());
                }
            });
            confirm.setEnabled(checkImage.isSelected());

            TextView checkContent = dialogView.findViewById(R.id.check_content);
            String linkLoginText = "我已阅读并同意用户隐私政策 , 用户服务协议";
            SpannableStringBuilder style = new SpannableStringBuilder(linkLoginText);
            // Span bounds come from indexOf on the same literal: the prefix before "用户隐私政策 , " is
            // 7 characters, so the policy span is [7, 16), 9 characters including the " , ", and
            // the second link starts at 16, giving [16, 22); changing the text means updating both
            // lengths.
            int indexOfPolicy = linkLoginText.indexOf("用户隐私政策 , ");
            int indexOfTreaty = linkLoginText.indexOf("用户服务协议");
            //设置部分文字点击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NotNull View widget) {        //跳转到隐私政策页面
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", AppConstants.privacyPolicyUrl);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NotNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#eeab61"));
                    ds.setUnderlineText(false);
                }
            };
            style.setSpan(clickableSpan, indexOfPolicy, indexOfPolicy + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpanTreaty = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", AppConstants.serviceAgreementUrl);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#eeab61"));
                    ds.setUnderlineText(false);
                }
            };
            style.setSpan(clickableSpanTreaty, indexOfTreaty, indexOfTreaty + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //配置给TextView
            checkContent.setMovementMethod(LinkMovementMethod.getInstance());
            // The spans respond to taps only because LinkMovementMethod is set just above; the
            // transparent highlight hides the tap background.
            checkContent.setText(style);
            //点击时不显示高亮背景
            checkContent.setHighlightColor(Color.parseColor("#00000000"));

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed even with a null listener, but the
                    // "permissionDialogDispay" flag is saved asynchronously with apply() only when
                    // a listener exists, just before it runs.
                    dialog.dismiss();
                    if (listener != null) {
                        SharedPreferences prefs = AppPreferences.getDefaultPrefs(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("permissionDialogDispay", true);
                        editor.apply();

                        listener.onConfirm(v, dialog);
                    }
                }
            });

            dialog.show();

            // The window is sized after show(): its width comes from a dimension resource and its
            // height wraps the content.
            if (dialog.getWindow() != null) {
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_space_not_enough);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * 获取int型的配置参数
     *
     * @param context context
     * @param name    name
     * @return int value
     */
    public static int getMetaDataInt(Context context, String name) {
        // Returns 1 unless the meta-data value under name is stored as an Integer; for example a
        // value stored as a String is ignored and 1 is returned.
        int channel = 1;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            Object value = metaData.get(name);
            if (value instanceof Integer) {
                channel = (int) value;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channel;
    }

    public static String getVersionName(Context context) {
        //获取包管理器
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packInfo = null;
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            //获取包信息
            packInfo = pm.getPackageInfo(packageName, 0);
            //版本名称
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
