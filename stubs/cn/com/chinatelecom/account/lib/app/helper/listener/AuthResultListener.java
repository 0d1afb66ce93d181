package cn.com.chinatelecom.account.lib.app.helper.listener;

import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

/**
 * Stand-in for the carrier sign-in SDK's listener (see CtAuth).
 */
public interface AuthResultListener {
    void onSuccess(AuthResultModel authResultModel);

    void onFail(AuthResultModel authResultModel);

    void onCustomDeal(int operator, String appId);
}
