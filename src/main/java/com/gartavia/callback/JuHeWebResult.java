package com.gartavia.callback;

/**
 * Response text of a JuHeWebAction request, null when the request failed.
 */
public interface JuHeWebResult {
    void resultJuHe(String result);
}
