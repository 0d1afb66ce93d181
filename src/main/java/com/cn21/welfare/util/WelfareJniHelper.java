package com.cn21.welfare.util;

/**
 * <p>
 * <b>jni调用</b><br/>
 */
public class WelfareJniHelper {
    static {
        System.loadLibrary("welfare");
    }

    public native static String generatedCode(long l, String imei, int i, long timestamp);

    //aes加密
    public native static String aesEncrypt(String paramString, int paramInt);

    //aes解密
    public native static String aesDecrypt(String paramString, int paramInt);

}
