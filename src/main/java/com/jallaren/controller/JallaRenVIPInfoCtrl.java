/*
 * Asks the server for a role's VIP status and hands the result either straight to the caller or
 * through an information dialog. Both entry points pass the reply to answer, which turns it into
 * success with the data object or one of three failure codes. showVIPInfoDialog wraps the caller's
 * callback: on success it builds the dialog and passes the data on only when the dialog is
 * dismissed. Failures go through unchanged.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.tools.JallaRenHttpsApi;

import org.json.JSONObject;

/**
 * VIP status of a role, from /user/queryVipService (JallaRenHttpsApi.checkVipStatus).
 */
public class JallaRenVIPInfoCtrl {
    private static JallaRenVIPInfoCtrl mInstance;

    public static JallaRenVIPInfoCtrl instance() {
        if (mInstance == null) {
            mInstance = new JallaRenVIPInfoCtrl();
        }
        return mInstance;
    }

    /**
     * Asks the VIP status; onSuccess gets the reply's data object, onFailed a code, the message and
     * the raw reply ("-1" no reply, "-2" refused by the server, "-3" unreadable reply).
     */
    public void getVipStatus(Activity activity, String access_token, String server_id, String role_id, final JallaRenCommonCallBack cb) {
        Log.d("kxd", "getVipStatus server_id = " + server_id + ", role_id = " + role_id);
        JallaRenHttpsApi.getInstance().checkVipStatus(activity, access_token, server_id, role_id, new JallaRenHttpsResult() {
            @Override
            public void result(String data) {
                answer(data, cb);
            }
        });
    }

    /**
     * Asks the VIP status and shows role, server, VIP level, score and the reply in a dialog;
     * onSuccess (with the reply's data) runs when the dialog closes, onFailed at once on failure.
     */
    public void showVIPInfoDialog(final Activity activity, String access_token, final String server_id, final String server_name,
                                  final String role_id, final String role_name, final String role_level, final String vip_level,
                                  final String score, final JallaRenCommonCallBack cb) {
        Log.d("kxd", "showVIPInfoDialog server_id = " + server_id + ", role_id = " + role_id);
        JallaRenHttpsApi.getInstance().checkVipStatus(activity, access_token, server_id, role_id, new JallaRenHttpsResult() {
            @Override
            public void result(String data) {
                answer(data, new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(final JSONObject vip) {
                        // Role, server, VIP level and score are the caller's values; only is_vip,
                        // total_amount and vip_threshold come from the reply. opt returns null for
                        // a missing field, which then prints as "null".
                        String msg = "Role: " + role_name + " (" + role_id + "), level " + role_level
                                + "\nServer: " + server_name + " (" + server_id + ")"
                                + "\nVIP level: " + vip_level
                                + "\nScore: " + score
                                + "\nVIP: " + (vip.optBoolean("is_vip") ? "yes" : "no")
                                + "\nTotal amount: " + vip.opt("total_amount")
                                + "\nVIP threshold: " + vip.opt("vip_threshold");
                        // Built on the thread the reply arrives on, which JallaRenHttpsResult
                        // delivers on the UI thread.
                        new AlertDialog.Builder(activity)
                                .setTitle("VIP")
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        cb.onSuccess(vip);
                                    }
                                })
                                .show();
                    }

                    @Override
                    public void onFailed(String code, String message, String detail) {
                        cb.onFailed(code, message, detail);
                    }
                });
            }
        });
    }

    private void answer(String data, JallaRenCommonCallBack cb) {
        Log.d("kxd", "queryVipService reply = " + data);
        // A null reply means the request itself failed; it is reported before any parsing.
        if (data == null) {
            cb.onFailed("-1", "network error", null);
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            JSONObject obj = json.optJSONObject("data");
            // The success flag alone is not enough. A success with no data object is reported as
            // "-2" with the server's message and the raw reply.
            if (json.optBoolean("success") && obj != null) {
                cb.onSuccess(obj);
            } else {
                cb.onFailed("-2", json.optString("message"), data);
            }
        } catch (Exception e) {
            cb.onFailed("-3", "bad reply", data);
        }
    }
}
