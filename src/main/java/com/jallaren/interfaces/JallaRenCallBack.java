/*
 * Called once when a step (refund check, notice dialog) has finished.
 */
package com.jallaren.interfaces;

public interface JallaRenCallBack {
    void finish(String s);
}
