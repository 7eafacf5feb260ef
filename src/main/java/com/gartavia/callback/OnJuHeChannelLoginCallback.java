package com.gartavia.callback;

import com.gartavia.utils.JuHeChannelUserInfo;

/**
 * Channel login results; channel logouts also arrive here.
 */
public interface OnJuHeChannelLoginCallback {
    void onJuHeChannelLoginSuccess(JuHeChannelUserInfo info);

    void onJuHeChannelLoginFailed(String code, String message, String detail);

    void onJuHeChannelLogoutSuccess(String message);
}
