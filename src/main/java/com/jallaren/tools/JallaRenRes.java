package com.jallaren.tools;

import android.content.Context;
import android.util.Log;

public class JallaRenRes {

    /**
     * The string resource with this name in the app's package, or the name itself when there is
     * no such resource.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            Log.d("kxd", "JallaRenRes missing string " + name);
            return name;
        }
        return context.getString(id);
    }
}
