/*
 * Success with a JSON object, or failure with a code, a message and a detail text.
 */
package com.jallaren.interfaces;

import org.json.JSONObject;

public interface JallaRenShareCallBack {
    void onSuccess(JSONObject jsonObject);

    void onFailed(String code, String message, String detail);
}
