package com.jallaren.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class JallaRenDeviceInfo {

    /** One UUID generated on first use and kept in preferences for the life of the install. */
    public static String getDeviceID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jallaren_device", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
