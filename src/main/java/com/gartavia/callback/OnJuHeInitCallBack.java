package com.gartavia.callback;

/**
 * Channel init result. The container passes null to onJuHeInitSuccess, so its parameter carries
 * no fixed type.
 */
public interface OnJuHeInitCallBack {
    void onJuHeInitSuccess(Object result);

    void onJuHeInitFailed(String code, String message, String detail);
}
