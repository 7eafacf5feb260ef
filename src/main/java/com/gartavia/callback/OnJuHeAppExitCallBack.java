package com.gartavia.callback;

/**
 * Called when the game may exit.
 */
public interface OnJuHeAppExitCallBack {
    void JuHeGameExit();
}
