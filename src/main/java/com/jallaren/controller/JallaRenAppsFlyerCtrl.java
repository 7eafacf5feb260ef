/*
 * Forwards to the AppsFlyer library singleton. getAppsFlyerId reads the attribution id for a
 * context, and logEvent logs the event name and sends the event with its value map. The lazily
 * created instance keeps no state of its own.
 */
package com.jallaren.controller;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * Thin wrapper over AppsFlyerLib: the attribution id and custom events.
 */
public class JallaRenAppsFlyerCtrl {
    private static JallaRenAppsFlyerCtrl mInstance;

    public static JallaRenAppsFlyerCtrl instance() {
        if (mInstance == null) {
            mInstance = new JallaRenAppsFlyerCtrl();
        }
        return mInstance;
    }

    public String getAppsFlyerId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Log.d("kxd", "JallaRenAppsFlyerCtrl logEvent " + eventName);
        AppsFlyerLib.getInstance().logEvent(context, eventName, values);
    }
}
