/*
 * Callback that receives either a typed success result or an error message.
 */
package com.cn21.welfare.c;

public interface ResultCallback<T> {
    void onSuccess(T responseData);
    void onError(String message);
}
