/*
 * Success with a text, or failure with a code, a message and a detail text.
 */
package com.jallaren.interfaces;

public interface JallaRenStrCallBack {
    void onSuccess(String s);

    void onFailed(String code, String message, String detail);
}
