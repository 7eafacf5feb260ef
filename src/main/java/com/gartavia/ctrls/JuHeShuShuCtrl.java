package com.gartavia.ctrls;

import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;

/**
 * Hands analytics events to the ShuShu (ThinkingData) SDK.
 */
public class JuHeShuShuCtrl {

    public static JuHeShuShuCtrl shuShuCtrl;

    public static JuHeShuShuCtrl instance() {
        if (shuShuCtrl == null) {
            shuShuCtrl = new JuHeShuShuCtrl();
        }
        return shuShuCtrl;
    }

    /**
     * props may be null (the ctrls track most events without properties).
     */
    public void track(String event, JSONObject props) {
        Log.d("kxd", "shushu track " + event + " : " + props);
        TDAnalytics.track(event, props);
    }
}
