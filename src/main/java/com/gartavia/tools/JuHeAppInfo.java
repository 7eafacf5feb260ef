package com.gartavia.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The app's aggregation settings from the manifest meta-data.
 */
public class JuHeAppInfo {

    public static JuHeAppInfo appInfo;

    public static JuHeAppInfo instance() {
        if (appInfo == null) {
            appInfo = new JuHeAppInfo();
        }
        return appInfo;
    }

    public String getJuHePackageId(Context context) {
        return getMetaData(context, "JUHE_PACKAGE_ID");
    }

    public String getJuHeAppId(Context context) {
        return getMetaData(context, "JUHE_APP_ID");
    }

    public String getJuHeAppSecret(Context context) {
        return getMetaData(context, "JUHE_APP_SECRET");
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
            Log.d("kxd", "JuHeAppInfo getMetaData " + key + " failed: " + e);
            return null;
        }
    }
}
