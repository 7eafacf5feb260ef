/*
 * Shows a floating age-rating icon built from server config and, on the app's first launch, can
 * open the full age-tips page. The singleton keeps the icon view, the last config values and the
 * caller's callback between calls; hiding the icon clears the view so the next show builds a new
 * one. A first-launch flag in preferences is switched off the first time it is read, so only one
 * call per install sees it as true. When the page is launched, the callback is not called here but
 * stays available through getJuHeAgeFitCb.
 */
package com.gartavia.ctrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.JuHeAgeTipsIcon;
import com.gartavia.view.JuHeAgeTipsPage;

import org.json.JSONObject;

public class JuHeAgeTipsCtrl {
    /**
     * Created on the first instance() call and reused afterwards.
     */
    public static JuHeAgeTipsCtrl ageTipsJuHeModel;

    public static JuHeAgeTipsCtrl instance() {
        if (ageTipsJuHeModel == null) {
            ageTipsJuHeModel = new JuHeAgeTipsCtrl();
        }
        return ageTipsJuHeModel;
    }

    /**
     * Null until the first successful show and reset to null by hide; while it exists, later show
     * calls reuse it and do not apply new URLs or positions.
     */
    private JuHeAgeTipsIcon ageTipsJuHeIcon = null;
    private String iconJuHeUrl;
    private String contentJuHeUrl;
    /**
     * JSONObject.optDouble returns NaN when pos_x or pos_y is missing.
     */
    private Double x;
    private Double y;
    private boolean enable_aat_firstJuHe;

    private JuHeCommonCb cb;

    /**
     * Returns the callback passed to the latest show call, or null if show has never run.
     */
    public JuHeCommonCb getJuHeAgeFitCb() {
        return cb;
    }

    public void showJuHeAgeTipsIcon(final Activity activity, JSONObject jo, final JuHeCommonCb cb) {
        this.cb = cb;
        // When the config is not successful, no icon is shown and the caller is answered at once
        // with an empty string.
        if (jo.optBoolean("success")) {
            JSONObject data = jo.optJSONObject("data");
            iconJuHeUrl = data.optString("icon");
            contentJuHeUrl = data.optString("content_url");
            x = data.optDouble("pos_x");
            y = data.optDouble("pos_y");
            enable_aat_firstJuHe = data.optBoolean("enable_aat_first");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ageTipsJuHeIcon == null) {
                        ageTipsJuHeIcon = new JuHeAgeTipsIcon(activity, iconJuHeUrl, contentJuHeUrl, x, y);
                    }
                    if (!ageTipsJuHeIcon.isShowing()) {
                        ageTipsJuHeIcon.show();
                    }
                    // The first-launch flag is consumed even when enable_aat_first is false, so
                    // the page will not appear on any later launch either.
                    if (checkIsFirstOpenJuHeApp(activity)) {
                        if (enable_aat_firstJuHe) {
                            // The callback is not called on this path; it stays in the cb field.
                            showJuHeAgeTipsPageFirstTime(activity, contentJuHeUrl);
                        } else {
                            cb.onJuHeSuccess("");
                        }
                    } else {
                        cb.onJuHeSuccess("");
                    }
                }
            });
        } else {
            cb.onJuHeSuccess("");
        }
    }

    /**
     * 关闭 适龄标识icon
     * @param activity
     */
    public void hideJuHeAgeTipsIcon(final Activity activity) {
        // Posted to the UI thread because the icon is a view and must be dismissed there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ageTipsJuHeIcon != null) {
                    if (ageTipsJuHeIcon.isShowing()) {
                        ageTipsJuHeIcon.dismiss();
                    }
                    ageTipsJuHeIcon = null;
                }
            }
        });
    }

    /**
     * 首次启动 适龄标识页面
     * @param activity
     * @param url
     */
    private void showJuHeAgeTipsPageFirstTime(final Activity activity, final String url) {
        // Called from a UI-thread runnable, where runOnUiThread runs the block at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("JUHE_AGE_FIT_URL", url);
                // Marks this page launch as the first-launch case.
                bundle.putBoolean("JUHE_AGE_FIT_FIRST_TIME", true);
                intent.putExtras(bundle);
                intent.setClass(activity, JuHeAgeTipsPage.class);
                activity.startActivity(intent);
                // Zero resources turn off the open animation.
                activity.overridePendingTransition(0,0);
            }
        });
    }

    private boolean checkIsFirstOpenJuHeApp(Activity activity) {
        SharedPreferences sp_age_fit = activity.getSharedPreferences("SJJH_AGE_FIT_STATUS",Context.MODE_PRIVATE);
        Log.e("kxd","SJJH_AGE_FIT_STATUS, FIRST_OPEN : "+sp_age_fit.getBoolean("FIRST_OPEN",true));
        if(sp_age_fit.getBoolean("FIRST_OPEN",true)){
            // commit writes synchronously, so the flag is stored as false before true is returned.
            sp_age_fit.edit().putBoolean("FIRST_OPEN",false).commit();
            return true;
        } else {
            return false;
        }
    }

}
