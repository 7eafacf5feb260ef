package com.gartavia.callback;

/**
 * Passed to the container's logout and switch-account calls; the container never calls it.
 */
public interface OnJuHeLogoutCallBack {
}
