/*
 * Looks up the device's IP information from the server once and caches the raw response in
 * preferences. Later calls answer from the cache without a network request. Only responses whose
 * success flag is true are cached. Cache hits and network results both give the callback the whole
 * response object, not just its data part.
 */
package com.gartavia.ctrls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.gartavia.callback.JuHeIpInfoCb;
import com.gartavia.callback.JuHeWebResult;
import com.gartavia.tools.JuHeMd5;
import com.gartavia.tools.JuHeWebParamsTools;
import com.gartavia.utils.JuHeWebAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取ip信息
 */

public class JuHeIpCtrl {

    public static JuHeIpCtrl controller;

    public static JuHeIpCtrl getInstance() {
        if(controller == null) {
            controller = new JuHeIpCtrl();
        }
        return controller;
    }

    /**
     * Opened lazily by whichever of save or get runs first, then shared by both.
     */
    private SharedPreferences sp_ip_info;
    private static final String sp_file_name = "jh_ip_info";

    public void getIp(final Activity activity, final JuHeIpInfoCb ipInfoCb) {
        // Any stored value ends the method here, so once cached the info is not fetched again by
        // this class.
        String info = getIpInfo(activity);
        if(info != null) {
            try {
                JSONObject data = new JSONObject(info);
                ipInfoCb.onJuHeSuccess(data);
                return;
            } catch (JSONException e) {
                // An unparsable cached entry is reported as a failure and left in place, so later
                // calls fail the same way.
                ipInfoCb.onJuHeFail("json exception");
                return;
            }
        }

        // The request always sends "0" as the ip value.
        String ip = "0";
        long unixTime = System.currentTimeMillis()/1000L;
        String timestamp = ""+unixTime;
        // The signed text joins key names and values, then the auth key; e.g. a timestamp of 12345
        // gives "ip0timestamp12345" followed by the key, which is then MD5-hashed in lower case.
        String originStr = "ip"+ip+"timestamp"+timestamp+ "YOUR_IP_AUTH_KEY";
        String sign = JuHeMd5.md5JuHeLowerCase(originStr);
        Map<String, String> params = new HashMap<String, String>();
        params.put("ip",ip);
        params.put("timestamp",timestamp);
        params.put("sign",sign);
        String param = JuHeWebParamsTools.paramEncode(params);

        JuHeWebAction.getInstance().doJuHeGetIpInfo(param, new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                if(result == null) {
                    ipInfoCb.onJuHeFail("data from jhserver is null");
                } else {
                    try {
                        JSONObject jo = new JSONObject(result);
                        if(jo.optBoolean("success")) {
                            // The full response string is stored, so the cache path later rebuilds
                            // the same object.
                            saveIpInfo(activity, result);
                            ipInfoCb.onJuHeSuccess(jo);
                        } else {
                            ipInfoCb.onJuHeFail(jo.optString("message"));
                        }
                    } catch (JSONException e) {
                        ipInfoCb.onJuHeFail("json exception");
                    }
                }
            }
        });

    }

    /**
     * apply stores asynchronously; the value is already readable from this preferences object.
     */
    private void saveIpInfo(Activity activity, String info) {
        if(sp_ip_info==null) {
            sp_ip_info = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }
        sp_ip_info.edit().putString("ip_info",info).apply();
    }

    private String getIpInfo(Activity activity) {
        if(sp_ip_info==null) {
            sp_ip_info = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        }
        String info = sp_ip_info.getString("ip_info", null);
        Log.e("kxd","sIpInfo,  : "+info);
        return info;
    }



}
