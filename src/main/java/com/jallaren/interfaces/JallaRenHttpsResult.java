/*
 * Receives the response text of one JallaRenHttpsApi request on the UI thread; null means the
 * request failed.
 */
package com.jallaren.interfaces;

public interface JallaRenHttpsResult {
    void result(String data);
}
