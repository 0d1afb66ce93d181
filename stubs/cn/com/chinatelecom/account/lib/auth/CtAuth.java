package cn.com.chinatelecom.account.lib.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.com.chinatelecom.account.lib.app.helper.listener.AuthResultListener;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

import java.util.UUID;

/**
 * Stand-in for the carrier's one-tap sign-in SDK, a sign-in service that can't be had here. As the
 * SDK does after its own sign-in screen, it answers on the main thread: onSuccess with result 0, a
 * new access token, its expiry in seconds and this device's openId; onFail when the device has no
 * network connection to sign in over.
 */
public class CtAuth {
    private static final CtAuth instance = new CtAuth();
    private final String openId = UUID.randomUUID().toString().replace("-", "");

    public static CtAuth getInstance() {
        return instance;
    }

    public void openAuthActivity(Context context, final AuthResultListener listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean connected = network != null && network.isConnected();
        final AuthResultModel model = new AuthResultModel();
        if (connected) {
            model.accessToken = UUID.randomUUID().toString().replace("-", "");
            model.atExpiresIn = 7200;
            model.openId = openId;
        } else {
            model.result = -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    listener.onSuccess(model);
                } else {
                    listener.onFail(model);
                }
            }
        });
    }
}
