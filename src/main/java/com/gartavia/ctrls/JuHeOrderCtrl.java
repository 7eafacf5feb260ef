/*
 * Fetches one game order's details from the server and forwards them as a "purchase_success"
 * analytics event. The request is signed with the app id, the order id, a timestamp and the app
 * secret. Nothing is returned or called back: null, failed or non-success responses, and numeric
 * fields that are empty or not numbers, end without any notice. String fields from the server are
 * copied into a new object, with amounts and codes turned into numbers.
 */
package com.gartavia.ctrls;

import android.app.Activity;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.tools.JuHeAppInfo;
import com.gartavia.tools.JuHeMd5;
import com.gartavia.tools.JuHeWebParamsTools;
import com.gartavia.utils.JuHeWebAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeOrderCtrl {

    public static JuHeOrderCtrl orderCtrl = null;

    public static JuHeOrderCtrl instance() {
        if (orderCtrl == null) {
            orderCtrl = new JuHeOrderCtrl();
        }
        return orderCtrl;
    }

    // 获取游戏订单信息，并上报
    public void getOrderInfo(Activity activity, String order_id) {
        // Seconds since the epoch, sent both as a parameter and inside the signature.
        long unixTime = System.currentTimeMillis()/1000L;
        String timestamp = ""+unixTime;
        // The parts are joined with no separators; e.g. app id "A", order "7" and timestamp 100
        // give "A7100" followed by the secret, which is MD5-hashed in lower case.
        String originStr = JuHeAppInfo.instance().getJuHeAppId(activity)+order_id+timestamp+JuHeAppInfo.instance().getJuHeAppSecret(activity);
        String sign = JuHeMd5.md5JuHeLowerCase(originStr);
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id",JuHeAppInfo.instance().getJuHeAppId(activity));
        params.put("order_id",order_id);
        params.put("timestamp",timestamp);
        params.put("sign",sign);
        String param = JuHeWebParamsTools.paramEncode(params);

        JuHeWebAction.getInstance().doGetJuHeOrderInfo(param, new JuHeWebResult() {
            @Override
            public void resultJuHe(String result) {
                // Null means the request produced no response; the order is then not reported.
                if(result != null){// 成功获取订单详情
                    try {
                        JSONObject jo = new JSONObject(result);
                        if(jo.optBoolean("success")){

                            JSONObject order_info = jo.optJSONObject("data");
                            JSONObject orderInfoJO = new JSONObject();
                            orderInfoJO.put("order_id",order_info.optString("order_id"));
                            // money and real_money become doubles, while status, type and
                            // is_sandbox become ints, so "6.00" is sent as 6.0 and "1" as 1.
                            orderInfoJO.put("money",Double.parseDouble(order_info.optString("money")));
                            orderInfoJO.put("unit_name",order_info.optString("unit_name"));
                            orderInfoJO.put("status",Integer.parseInt(order_info.optString("status")));
                            orderInfoJO.put("type",Integer.parseInt(order_info.optString("type")));
                            orderInfoJO.put("bookno",order_info.optString("bookno"));
                            orderInfoJO.put("payway",order_info.optString("payway"));
                            orderInfoJO.put("is_sandbox", Integer.parseInt(order_info.optString("is_sandbox")));
                            orderInfoJO.put("pay_time",order_info.optString("pay_time"));
                            orderInfoJO.put("succ_time",order_info.optString("succ_time"));
                            orderInfoJO.put("merch_id",order_info.optString("merch_id"));
                            orderInfoJO.put("real_money",Double.parseDouble(order_info.optString("real_money")));
                            orderInfoJO.put("currency",order_info.optString("currency"));

                            JuHeShuShuCtrl.instance().track("purchase_success",orderInfoJO);
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
