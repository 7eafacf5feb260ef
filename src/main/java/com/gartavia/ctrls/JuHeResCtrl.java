package com.gartavia.ctrls;

import android.content.Context;
import android.util.Log;

/**
 * Looks up the app's resources by name.
 */
public class JuHeResCtrl {

    public static JuHeResCtrl resCtrl;

    public static JuHeResCtrl instance() {
        if (resCtrl == null) {
            resCtrl = new JuHeResCtrl();
        }
        return resCtrl;
    }

    /**
     * The string resource with this name in the app's package, null when there is none.
     */
    public String getJuHeString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            Log.d("kxd", "JuHeResCtrl missing string " + name);
            return null;
        }
        return context.getString(id);
    }
}
