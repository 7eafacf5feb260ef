package com.gartavia.callback;

import org.json.JSONObject;

/**
 * Answer of JuHeIpCtrl.getIp: the whole server response, or a failure message.
 */
public interface JuHeIpInfoCb {
    void onJuHeSuccess(JSONObject result);

    void onJuHeFail(String message);
}
