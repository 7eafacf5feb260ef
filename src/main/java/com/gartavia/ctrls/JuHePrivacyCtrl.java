/*
 * Decides at startup whether to show the privacy-terms page and then tells the caller to go on. A
 * stored "privacy_ok" flag picks one of two paths: agreed users only have the server's privacy
 * texts cached, while others get the page when the server's enable_status is "1". Every route that
 * finishes calls checkJuHePermission, which only logs and reports "no permission"; no permission
 * request is made here. If the page opens, finishing waits on the callback exposed by
 * getJuHePrivacyCb, and a refusal there reaches the caller's onJuHeFail. checkJuHePrivacy must
 * run first, because the other entry points use the activity and callback it stores.
 */
package com.gartavia.ctrls;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.JuHePrivacyView;

import org.json.JSONObject;

/**
 *  隐私条款 控制类
 *  如果同意了隐私条款，就不再弹出页面
 *  如果不同意隐私条款，就按配置弹出隐私条款页面
 *  处理权限申请结果回调
 */

public class JuHePrivacyCtrl {

    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    public static JuHePrivacyCtrl privacyJuHeModel;

    public static JuHePrivacyCtrl getInstance() {
        if(privacyJuHeModel == null) {
            privacyJuHeModel = new JuHePrivacyCtrl();
        }
        return privacyJuHeModel;
    }

    /**
     * Preferences file holding the agreement flag; this class only reads it.
     */
    private String sp_file_nameJuHe = "jh_privacy";
    /**
     * Rebuilt on each checkJuHePrivacy call; null before the first call.
     */
    private JuHeCommonCb privacy_view_cbJuHe;
    public JuHeCommonCb getJuHePrivacyCb() {
        return privacy_view_cbJuHe;
    }
    // 1. 判断是否同意隐私条款
    private Boolean privacy_okJuHe = false;
    // 权限
    private Boolean need_request_permissionJuHe = false;

    // imei权限
    private String[] imei_permissionsJuHe = {Manifest.permission.READ_PHONE_STATE};
    // 存储写权限
    private String[] save_permissionsJuHe = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 2 隐私条款
    private String enable_statusJuHe;
    /**
     * Texts and URLs copied from the server data by both request methods.
     */
    private String privacy_contentJuHe;
    private String agreement_urlJuHe;
    private String policy_urlJuHe;
    // 是否不允许存储
    private String disable_save_messageJuHe;
    // “不允许”按键内容
    private String disable_save_hide_messageJuHe;
    // 是否不能拨打电话、获取imei
    private String disable_callphone_messageJuHe;
    // “不允许”按键内容
    private String disable_callphone_hide_messageJuHe;

    /**
     * Opened lazily on the first checkJuHePrivacy call.
     */
    private SharedPreferences sp_privacyJuHe;

    /**
     * Used by checkJuHePermission and openJuHePrivacyView; it is replaced on each checkJuHePrivacy
     * call.
     */
    private Activity activity;
    /**
     * The caller's callback; the permission-result handler also reports through it.
     */
    private JuHeCommonCb cb;
    //========================= 外部调用 start ==================================
    /**
     * 0. 加载隐私条款、判断权限
     * @param activity
     */
    public void checkJuHePrivacy(final Activity activity, JSONObject result, final JuHeCommonCb cb) {
        // Stored before anything else, because every path below ends in methods that read these
        // fields.
        this.activity = activity;
        this.cb = cb;
        if(sp_privacyJuHe==null) {
            sp_privacyJuHe = activity.getSharedPreferences(sp_file_nameJuHe, Context.MODE_PRIVATE);
        }
        // Missing on a fresh install, so the default false sends first runs down the not-agreed
        // path.
        privacy_okJuHe = sp_privacyJuHe.getBoolean("privacy_ok",false);
        need_request_permissionJuHe = sp_privacyJuHe.getBoolean("need_request_permission",true); // 默认为true，即要请求权限

        // onJuHeSuccess tracks the agree event and then finishes through checkJuHePermission.
        // onJuHeFail (the page's Disagree) passes the failure on to the caller.
        privacy_view_cbJuHe = new JuHeCommonCb() {
            @Override
            public void onJuHeSuccess(String result) {
                // 同意隐私条款后检查权限
                JuHeShuShuCtrl.instance().track("Terms_init_agree_success", null);
                checkJuHePermission();
            }

            @Override
            public void onJuHeFail(String message) {
                cb.onJuHeFail(message);
            }
        };

        if(privacy_okJuHe){ // 同意了
            requestJuHePrivacyStatus(result, cb);
        } else { // 不同意
            requestJuHePrivacyStatusWhenNotAgree(result, cb);
        }
    }
    //========================== 外部调用 end =================================

    // 同意隐私条款后：读取隐私条款信息备用
    private void requestJuHePrivacyStatus(final JSONObject result, final JuHeCommonCb cb) {
        // With no server result, the flow still finishes so startup is not blocked.
        if (result == null) {// 加载隐私条款失败
            checkJuHePermission();
            return;
        }
        // 成功--加载隐私条款信息
        if(result.optBoolean("success")){
            // The agreed path only caches the texts; it never opens the page, whatever
            // enable_status says.
            JSONObject data = result.optJSONObject("data");
            enable_statusJuHe = data.optString("enable_status");
            privacy_contentJuHe = data.optString("privacy_content");
            agreement_urlJuHe = data.optString("agreement_url");
            policy_urlJuHe = data.optString("policy_url");
            disable_save_messageJuHe = data.optString("disable_save_message");
            disable_save_hide_messageJuHe = data.optString("disable_save_hide_message");
            disable_callphone_messageJuHe = data.optString("disable_callphone_message");
            disable_callphone_hide_messageJuHe = data.optString("disable_callphone_hide_message");

            // Both outcomes finish the same way; success only changes whether the fields are
            // refreshed.
            checkJuHePermission();
        } else {
            checkJuHePermission();
        }
    }

    // 未同意隐私条款：读取隐私条款信息，按配置弹出隐私条款弹窗
    private void requestJuHePrivacyStatusWhenNotAgree(final JSONObject result, final JuHeCommonCb cb) {
        if (result == null) {// 加载隐私条款失败
            checkJuHePermission();
            return;
        }
        // 成功--加载隐私条款信息
        if(result.optBoolean("success")){
            JSONObject data = result.optJSONObject("data");
            enable_statusJuHe = data.optString("enable_status");
            privacy_contentJuHe = data.optString("privacy_content");
            agreement_urlJuHe = data.optString("agreement_url");
            policy_urlJuHe = data.optString("policy_url");
            disable_save_messageJuHe = data.optString("disable_save_message");
            disable_save_hide_messageJuHe = data.optString("disable_save_hide_message");
            disable_callphone_messageJuHe = data.optString("disable_callphone_message");
            disable_callphone_hide_messageJuHe = data.optString("disable_callphone_hide_message");

            // Only the value "1" opens the page; any other value finishes at once.
            if (enable_statusJuHe.equals("1")) {// 1--开启隐私弹窗提醒
                // The whole data object is passed as a string, and the caller's callback waits on
                // the page.
                openJuHePrivacyView(data.toString());
            } else { // 0--不开启隐私弹窗提醒
                checkJuHePermission();
            }
        } else {
            checkJuHePermission();
        }
    }


    //2. 权限检查，直接回调
    private void checkJuHePermission() {
        Log.d("kxd", "targetSdkVersion = " + activity.getApplicationInfo().targetSdkVersion);
        // Every call reports "no permission", whatever the actual grant state.
        cb.onJuHeSuccess("no permission");
    }

    /**
     * Only logs; nothing is requested or reported.
     */
    private void checkJuHeSavePermission() {
        Log.d("kxd", "checkJuHeSavePermission");
    }

    private void checkJuHeImeiPermission() {
        Log.d("kxd", "checkJuHeImeiPermission");
    }


    // 权限申请结果回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Handles only request code 39 and looks only at the first permission and result; an
        // interrupted request (empty arrays) is ignored.
        Log.e("kxd", "JuHePrivacy requestCode = " + requestCode +
                ", permissions.num = " + permissions.length
        + ", grantResults.num = " + grantResults.length);
        if(requestCode == 39 && permissions.length > 0) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 授予权限
                // A storage grant moves to the IMEI step, which only logs, so the caller is not
                // called for storage alone.
                if(permissions[0].equals(save_permissionsJuHe[0])) { // 存储
                    Log.i("kxd","获取到存储权限");
                    checkJuHeImeiPermission();
                }
                if(permissions[0].equals(imei_permissionsJuHe[0])) { // imei
                    Log.i("kxd","获取到imei权限");
                    // Only an IMEI result reaches the caller.
                    cb.onJuHeSuccess("all permission granted");
                }
            } else { // 权限  未授予
                // A storage denial still moves on to the IMEI step.
                if(permissions[0].equals(save_permissionsJuHe[0])) { // 存储
                    checkJuHeImeiPermission();
                }
                if(permissions[0].equals(imei_permissionsJuHe[0])) { // imei
                    // A denied IMEI permission still reports through onJuHeSuccess.
                    cb.onJuHeSuccess("permission not granted");
                }
            }
        }
    }


    // 页面返回结果回调
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("kxd", "JuHePrivacy requestCode = " + requestCode +
                ", resultCode = " + resultCode);
        // Codes 322 and 323 lead to the storage and IMEI steps, which only log; resultCode and
        // data are not used.
        if(requestCode == 322) { // 存储权限
            checkJuHeSavePermission();
        } else if(requestCode == 323) {
            checkJuHeImeiPermission();
        }
    }



    /**
     * 隐私政策
     * @param res
     */

    private void openJuHePrivacyView(final String res) {
        // Launching an activity runs on the UI thread, so callers on other threads are also
        // served.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Tracked just before the page is launched.
                JuHeShuShuCtrl.instance().track("Terms_init", null);
                Intent intent = new Intent(activity, JuHePrivacyView.class);
                // The page reads the privacy config from this extra key.
                intent.putExtra("JuHe_Privacy", res);
                activity.startActivity(intent);
            }
        });
    }



}
