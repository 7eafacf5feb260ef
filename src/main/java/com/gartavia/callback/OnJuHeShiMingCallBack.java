package com.gartavia.callback;

/**
 * Passed to the container's real-name (ShiMing) call; the container never calls it.
 */
public interface OnJuHeShiMingCallBack {
}
