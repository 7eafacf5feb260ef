package com.jallaren.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class JallaRenAppInfo {

    /** JALLAREN_APP_ID from the manifest meta-data. */
    public static String getAppId(Context context) {
        return getMetaData(context, "JALLAREN_APP_ID");
    }

    /** JALLAREN_CHANNEL from the manifest meta-data. */
    public static String getAppChannel(Context context) {
        return getMetaData(context, "JALLAREN_CHANNEL");
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            return "";
        }
    }

    /** The version code as text, "0" when it cannot be read. */
    public static String getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode needs Android 9.
            return String.valueOf(Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * A meta-data value as text, null when absent. Numeric-looking values come back from the
     * Bundle as Integer, so the value is read with get and String.valueOf.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle == null || bundle.get(key) == null) {
                return null;
            }
            return String.valueOf(bundle.get(key));
        } catch (Exception e) {
            Log.d("kxd", "JallaRenAppInfo getMetaData " + key + " failed: " + e);
            return null;
        }
    }
}
