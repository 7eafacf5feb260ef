/*
 * Pay callback: success carries one result string, failure a code, message and detail.
 */
package com.gartavia.callback;

/**
 * Channel pay results.
 */
public interface OnJuHePayCallBack {
    void onJuHePaySuccess(String result);

    void onJuHePayFailed(String code, String message, String detail);
}
