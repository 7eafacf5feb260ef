package com.jallaren.tools;

import android.content.Context;

import java.util.Locale;

public class JallaRenLanguage {

    /** The language code of the app's current locale, e.g. "en". */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getLanguage();
    }
}
