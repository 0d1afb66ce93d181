package cn.com.chinatelecom.account.lib.base.entities;

/**
 * Stand-in for the carrier sign-in SDK's result (see CtAuth): result 0 on success, the access
 * token, its expiry in seconds and the signed-in number's openId.
 */
public class AuthResultModel {
    public int result;
    public String accessToken;
    public long atExpiresIn;
    public String openId;
}
