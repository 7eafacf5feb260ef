/*
 * Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (not served on Maven Central).
 * Holds only what com.jallaren.controller.JallaRenAppsFlyerCtrl calls: one generated id per install
 * (kept in preferences "appsflyer_stub") and logEvent, which logs each event and records it in LOGGED.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static AppsFlyerLib mInstance;

    /** Every logged event as {event name, values as JSON text}, oldest first. */
    public static final List<String[]> LOGGED = Collections.synchronizedList(new ArrayList<String[]>());

    public static synchronized AppsFlyerLib getInstance() {
        if (mInstance == null) {
            mInstance = new AppsFlyerLib();
        }
        return mInstance;
    }

    /** A UUID generated on first use and kept for the life of the install. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String values = eventValues == null ? "{}" : new JSONObject(eventValues).toString();
        Log.d("kxd", "AppsFlyerLib stub logEvent " + eventName + " " + values);
        LOGGED.add(new String[]{eventName, values});
    }
}
