package com.jallaren.tools;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class JallaRenLanguage {

    /** The language code of the app's current locale, e.g. "en". */
    public static String getLanguage(Context context) {
        // getLocales needs Android 7; older versions have only the single locale field.
        Locale locale = Build.VERSION.SDK_INT >= 24 ? context.getResources().getConfiguration().getLocales().get(0)
                : context.getResources().getConfiguration().locale;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }
}
