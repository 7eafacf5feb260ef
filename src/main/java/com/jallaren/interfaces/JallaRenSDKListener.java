/*
 * The one listener registered with JallaRenSDK.init; it hears init, login, logout and pay results.
 * Failures carry a code, a message and a detail text.
 */
package com.jallaren.interfaces;

import org.json.JSONObject;

public interface JallaRenSDKListener {
    void onInitSuccess(JSONObject jsonObject);

    void onInitFailed(String code, String message, String detail);

    void onLoginSuccess(String userid, String token);

    void onLoginFailed(String code, String message, String detail);

    void onLogoutSuccess();

    void onPaySuccess();

    void onPayFailed(String code, String message, String detail);
}
