package com.gartavia.callback;

/**
 * General success / failure answer with one text each.
 */
public interface JuHeCommonCb {
    void onJuHeSuccess(String result);

    void onJuHeFail(String message);
}
