/*
 * Loads the native library "welfare" when the class is initialized and exposes three static native
 * methods implemented there; if loading fails, the class cannot be used.
 */
package com.cn21.welfare.util;

/**
 * <p>
 * <b>jni调用</b><br/>
 */
public class WelfareJniHelper {
    static {
        System.loadLibrary("welfare");
    }

    public native static String generatedCode(long userId, String token, int validitySeconds, long timestampSeconds);

    //aes加密
    public native static String aesEncrypt(String text, int length);

    //aes解密
    public native static String aesDecrypt(String text, int length);

}
