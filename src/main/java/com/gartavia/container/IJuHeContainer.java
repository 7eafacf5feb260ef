/*
 * The channel container as the aggregation host holds it: every public method of
 * JuHeSdkContainer_VFive.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.callback.OnJuHeShiMingCallBack;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.json.JSONObject;

/**
 * Results reach the host through the callbacks passed in. getJuHeChannelSdkVersion and
 * dispatchKeyEvent are the only methods that return a value.
 */
public interface IJuHeContainer {

    String getJuHeChannelSdkVersion();

    void doJuHeChannelInit(Activity activity, OnJuHeInitCallBack icb);

    /**
     * The same callback also receives later channel logouts, through onJuHeChannelLogoutSuccess.
     */
    void doJuHeChannelLogin(OnJuHeChannelLoginCallback lcb);

    /**
     * OnJuHeLogoutCallBack has no methods, so the outcome cannot come back through lcb.
     */
    void doJuHeChannelSwitchAccount(OnJuHeLogoutCallBack lcb);

    /**
     * Same as switch account: lcb has no methods, and the example waits for the logout line on the
     * login callback.
     */
    void doJuHeChannelLogout(OnJuHeLogoutCallBack lcb);

    void onPause(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void doJuHeChannelShowGameCenter();

    void doJuHeChannelShowFloat();

    void doJuHeChannelShowFloat(Activity activity);

    void doJuHeChannelHideFloat();

    void doJuHeChannelChooseServer(String serverid, OnJuHeChannelLoginCallback cb);

    void doJuHeChannelPay(JuHePayInfo info, OnJuHePayCallBack cb);

    /**
     * submitType is one of the JUHE_DATA_ constants in JuHeConstants. No callback follows.
     */
    void doJuHeChannelSubmitGameData(JuHeGameData juHeGameData, String submitType);

    boolean dispatchKeyEvent(Activity activity, KeyEvent event);

    void doJuHeChannelAppExit(OnJuHeAppExitCallBack juHeAppExitCallBack);

    void onCreate(Activity activity);

    /**
     * Deep-link intents are forwarded here; the example passes a redirect carrying code and state
     * after extension 1019.
     */
    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void doJuHeChannelShiMing(int paramInt, OnJuHeShiMingCallBack juHeShiMingCallBack);

    /**
     * The outcome of the extension, or its failure, arrives through cb.
     */
    void doJuHeChannelExtendsApi(int apiId, JSONObject params, JuHeCommonCb cb);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
