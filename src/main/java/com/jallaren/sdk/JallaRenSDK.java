/*
 * Static facade for the game over the channel's server, TikTok authorization, billing and
 * AppsFlyer events. init and the lifecycle calls keep the activity in a static field that most
 * later requests and dialogs use. The init config supplies the web-page URLs, and a successful
 * login stores the user id and token used by logout and the web pages. Each server request gets
 * one JallaRenHttpsResult whose reply goes through parse, and failures take their fields from code
 * and message. All state lives in static fields read and written without locking.
 */
package com.jallaren.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.jallaren.controller.JallaRenAppsFlyerCtrl;
import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenHttpsApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static entry of the channel SDK. Keeps the current activity, the listener given to init, the init
 * config and the logged-in user. Server replies already arrive on the UI thread (JallaRenHttpsApi
 * posts them with runOnUiThread), and so do the billing stand-in's answers.
 * Failure codes: "-1" no reply, "-2" refused by the server, "-3" unreadable reply or other error,
 * "-4" not ready (no activity, not initialized or not logged in); billing failures carry the
 * billing response code.
 */
public class JallaRenSDK {
    /**
     * Replaced by init, onCreate and onResume, so the most recently resumed activity is used.
     * onDestroy clears it only when that same activity is destroyed.
     */
    private static Activity sActivity;
    /**
     * Only one listener is kept; a second init replaces it.
     */
    private static JallaRenSDKListener sListener;
    /** The data object of the getConfig reply; null until init succeeds. */
    private static JSONObject sConfig;
    /**
     * Set only by an accepted login-style reply and cleared by logout.
     */
    private static String sUserId;
    /**
     * Read by showAIHelperView and showVFiveNoticeV2View; onLoginReply compares it to drop stale
     * account-info answers.
     */
    private static String sToken;
    /**
     * The floating user-center button while it is attached; null after hideUserCenter or after its
     * activity is destroyed.
     */
    private static Button sUserCenterButton;

    public static void init(Activity activity, JallaRenSDKListener listener) {
        Log.d("kxd", "JallaRenSDK init");
        // The activity is stored before the request is made, so login can run even when the config
        // request later fails.
        sActivity = activity;
        sListener = listener;
        JallaRenHttpsApi.getInstance().jallarenGetInitConfig(activity, new JallaRenHttpsResult() {
            @Override
            public void result(String data) {
                Log.d("kxd", "JallaRenSDK init reply = " + data);
                JSONObject json = parse(data);
                JSONObject config = json == null ? null : json.optJSONObject("data");
                // Success needs both the success flag and a data object. Otherwise, for example, a
                // null reply gives "-1" with "network error", and a refused reply gives "-2" with
                // the server's message.
                if (json != null && json.optBoolean("success") && config != null) {
                    // A failed init does not clear a config kept from an earlier success.
                    sConfig = config;
                    if (sListener != null) {
                        sListener.onInitSuccess(config);
                    }
                } else if (sListener != null) {
                    sListener.onInitFailed(code(data, json), message(data, json), data);
                }
            }
        });
    }

    /** Device login (/oauth2/DeviceIdLogin); the app id is the sign. */
    public static void login() {
        Log.d("kxd", "JallaRenSDK login");
        // Only an activity is needed; a failed or missing init does not block login.
        if (sActivity == null) {
            loginFailed("-4", "not initialized", null);
            return;
        }
        // Cleared so the TikTok flag reflects only the account about to log in.
        JallaRenTiktokApi.instance().setBindTiktok(false);
        JallaRenHttpsApi.getInstance().jallarenQuickLogin(sActivity, JallaRenAppInfo.getAppId(sActivity), new JallaRenHttpsResult() {
            @Override
            public void result(String data) {
                onLoginReply(data);
            }
        });
    }

    /** The third-party login entry: TikTok authorization, then /oauth2/TiktokLogin. */
    public static void geleilogin() {
        Log.d("kxd", "JallaRenSDK geleilogin");
        if (sActivity == null) {
            loginFailed("-4", "not initialized", null);
            return;
        }
        JallaRenTiktokApi.instance().setBindTiktok(false);
        // The TikTok login reply, null included, goes through the same onLoginReply check as a
        // device login. Authorization failures go straight to onLoginFailed with
        // JallaRenTiktokApi's codes.
        JallaRenTiktokApi.instance().startTiktokAuthForLogin(sActivity, new JallaRenStrCallBack() {
            @Override
            public void onSuccess(String data) {
                onLoginReply(data);
            }

            @Override
            public void onFailed(String code, String message, String detail) {
                loginFailed(code, message, detail);
            }
        });
    }

    /**
     * A login-style reply: keeps user id and token, sets the binding state, refreshes the TikTok
     * binding from the account info, then reports the login.
     */
    private static void onLoginReply(String data) {
        Log.d("kxd", "JallaRenSDK login reply = " + data);
        JSONObject json = parse(data);
        JSONObject user = json == null ? null : json.optJSONObject("data");
        // Accepted only with the success flag, a data object and a non-empty access_token. For
        // example, a success with an empty token reports "-2" with the server's message.
        if (json == null || !json.optBoolean("success") || user == null
                || user.optString("access_token").isEmpty()) {
            loginFailed(code(data, json), message(data, json), data);
            return;
        }
        sUserId = user.optString("user_id");
        sToken = user.optString("access_token");
        // The third-party flag is overwritten on every login. is_bind_tiktok can only set the
        // TikTok flag, which login and geleilogin cleared beforehand.
        JallaRenStatus.instance().isBindThirdPlatformAccount = user.optInt("is_bind_third") == 1;
        if (user.optInt("is_bind_tiktok") == 1) {
            JallaRenTiktokApi.instance().setBindTiktok(true);
        }
        // The login reply has no TikTok flag; the account info has it (queued before anything
        // the listener starts).
        final String token = sToken;
        if (sActivity != null) {
            JallaRenHttpsApi.getInstance().getUserInfoByToken(sActivity, token, new JallaRenHttpsResult() {
                @Override
                public void result(String info) {
                    JSONObject me = parse(info);
                    JSONObject d = me == null ? null : me.optJSONObject("data");
                    // token.equals(sToken) drops an answer that arrives after a logout or another
                    // login has changed the token.
                    if (d != null && me.optBoolean("success") && token.equals(sToken) && d.optInt("is_bind_tiktok") == 1) {
                        JallaRenTiktokApi.instance().setBindTiktok(true);
                    }
                }
            });
        }
        // The listener hears of the login before the account info comes back, so isBindTiktok may
        // turn true only after onLoginSuccess.
        if (sListener != null) {
            sListener.onLoginSuccess(sUserId, sToken);
        }
    }

    private static void loginFailed(String code, String message, String detail) {
        Log.d("kxd", "JallaRenSDK login failed " + code + " " + message);
        if (sListener != null) {
            sListener.onLoginFailed(code, message, detail);
        }
    }

    public static void logout() {
        Log.d("kxd", "JallaRenSDK logout");
        // Runs first, while sActivity is still kept; logout itself never clears the activity.
        hideUserCenter();
        sUserId = null;
        sToken = null;
        JallaRenStatus.instance().isBindThirdPlatformAccount = false;
        JallaRenTiktokApi.instance().setBindTiktok(false);
        if (sListener != null) {
            sListener.onLogoutSuccess();
        }
    }

    /** Adds a floating "User" button at the top left of the activity; a tap opens the user center. */
    public static void showUserCenter(final String token) {
        final Activity activity = sActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A button that is already attached means the user center is already shown. A
                // second call adds nothing, and the token captured by the first call stays in use.
                if (sUserCenterButton != null && sUserCenterButton.getParent() != null) {
                    return;
                }
                Button button = new Button(activity);
                button.setText("User");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserCenter(activity, token);
                    }
                });
                // addContentView places the button over the activity's existing content, at the
                // top left.
                activity.addContentView(button, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
                sUserCenterButton = button;
            }
        });
    }

    public static void hideUserCenter() {
        final Button button = sUserCenterButton;
        sUserCenterButton = null;
        // With no kept activity, the button is only forgotten and is not removed from its parent.
        if (button == null || sActivity == null) {
            return;
        }
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removed on the UI thread, and only if the button is still attached to a parent.
                if (button.getParent() instanceof ViewGroup) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
            }
        });
    }

    public static void openUserCenter(Activity activity, String token) {
        openConfigPage(activity, "user_center_url", token);
    }

    public static void jumpToAccountCancellation(Activity activity, String token) {
        openConfigPage(activity, "cancellation_url", token);
    }

    public static void jumpToBindPage(Activity activity, String token) {
        openConfigPage(activity, "bind_url", token);
    }

    public static void jumpToCustomService(Activity activity, String token) {
        openConfigPage(activity, "service_url", token);
    }

    /**
     * Uses the kept activity and the logged-in token. With no login, the URL carries an empty
     * access_token.
     */
    public static void showAIHelperView() {
        openConfigPage(sActivity, "aihelper_url", sToken);
    }

    /** Opens url, or the config's official_url when url is empty. */
    public static void openOfficialWeb(Activity activity, String url) {
        // The fallback applies only after init has succeeded; without it, an empty url opens
        // nothing.
        if ((url == null || url.isEmpty()) && sConfig != null) {
            url = sConfig.optString("official_url");
        }
        openUrl(activity, url);
    }

    /** The config page URL for key with ?access_token=<token> appended. */
    private static void openConfigPage(Activity activity, String key, String token) {
        // With no config, or no such key, the call only logs. For example, a value p/uc with token
        // "a b" opens p/uc?access_token=a%20b, and p/uc?l=en becomes p/uc?l=en&access_token=a%20b.
        String url = sConfig == null ? "" : sConfig.optString(key);
        if (url.isEmpty()) {
            Log.d("kxd", "JallaRenSDK no " + key + " in the init config");
            return;
        }
        openUrl(activity, url + (url.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(token == null ? "" : token));
    }

    private static void openUrl(Activity activity, String url) {
        Log.d("kxd", "JallaRenSDK open " + url);
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        try {
            // Only ActivityNotFoundException is caught: when no app can open the URL, that is
            // logged and dropped.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.d("kxd", "JallaRenSDK nothing opens " + url);
        }
    }

    /**
     * Lists the user's refunded orders in a dialog; cb.finish gets the order array as JSON text
     * when the dialog closes, or "[]" at once when there are none or the request fails.
     */
    public static void checkRefund(String userid, String token, final JallaRenCallBack cb) {
        final Activity activity = sActivity;
        // With no activity there is nowhere to show a dialog, so the caller is answered at once
        // with an empty array.
        if (activity == null) {
            cb.finish("[]");
            return;
        }
        JallaRenHttpsApi.getInstance().getRefundOrderList(activity, userid, token, JallaRenAppInfo.getAppId(activity), new JallaRenHttpsResult() {
            @Override
            public void result(String data) {
                Log.d("kxd", "JallaRenSDK refund reply = " + data);
                JSONObject json = parse(data);
                // A refusal, a missing array and an empty array all end with "[]", so the caller
                // cannot tell them apart.
                JSONArray orders = json == null || !json.optBoolean("success") ? null : json.optJSONArray("data");
                if (orders == null || orders.length() == 0) {
                    cb.finish("[]");
                    return;
                }
                StringBuilder msg = new StringBuilder();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.optJSONObject(i);
                    // Entries that are not objects are left out of the text but stay in the array
                    // passed to cb.
                    if (o == null) {
                        continue;
                    }
                    // Each order gives two lines, for example "Gems (p1) 4.99" and then "Order
                    // 77", followed by a blank line; trim removes the final blank lines.
                    msg.append(o.optString("product_name")).append(" (").append(o.optString("product_id")).append(") ")
                            .append(o.optString("amount")).append("\nOrder ").append(o.optString("order_id")).append("\n\n");
                }
                // After dismissal the caller receives the full array as JSON text, not the dialog
                // text.
                showDialog(activity, "Refunded orders", msg.toString().trim(), cb, orders.toString());
            }
        });
    }

    /** The app's notices in one dialog; cb.finish("") after it closes, at once when none or failure. */
    public static void showVFiveNoticeView(String token, final JallaRenCallBack cb) {
        final Activity activity = sActivity;
        if (activity == null) {
            cb.finish("");
            return;
        }
        JallaRenHttpsApi.getInstance().getVFiveNoticeList(activity, JallaRenAppInfo.getAppId(activity), new JallaRenHttpsResult() {
            @Override
            public void result(String data) {
                Log.d("kxd", "JallaRenSDK notice reply = " + data);
                JSONObject json = parse(data);
                JSONArray notices = json == null || !json.optBoolean("success") ? null : json.optJSONArray("data");
                if (notices == null || notices.length() == 0) {
                    cb.finish("");
                    return;
                }
                StringBuilder msg = new StringBuilder();
                for (int i = 0; i < notices.length(); i++) {
                    JSONObject n = notices.optJSONObject(i);
                    if (n != null) {
                        msg.append(n.optString("title")).append("\n").append(n.optString("content")).append("\n\n");
                    }
                }
                // All notices share one dialog: a title line, its content, and a blank line
                // between notices.
                showDialog(activity, "Notice", msg.toString().trim(), cb, "");
            }
        });
    }

    public static void showVFiveNoticeV2View() {
        showVFiveNoticeView(sToken, new JallaRenCallBack() {
            @Override
            public void finish(String s) {
                // This entry only logs when the notice dialog closes.
                Log.d("kxd", "JallaRenSDK notice v2 closed");
            }
        });
    }

    /**
     * Shared by the refund and notice dialogs. cb.finish runs once per dismissal, whether by OK,
     * back or an outside tap.
     */
    private static void showDialog(Activity activity, String title, String msg, final JallaRenCallBack cb, final String result) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cb.finish(result);
                    }
                })
                .show();
    }

    /**
     * Creates a "google" order, runs the billing purchase with our order id as the obfuscated
     * account id, and has the server verify the purchase. app_order_id is the game's order id,
     * extend the seventh argument; price, server name and role level go along in extra as JSON.
     */
    public static void pay(final String userid, String token, String orderId, String productName, final String productId,
                           String productPrice, String extend, String serverId, String serverName, String roleId,
                           String roleName, String roleLevel) {
        Log.d("kxd", "JallaRenSDK pay " + productId);
        final Activity activity = sActivity;
        // Only the activity and the token are checked before the order is created.
        if (activity == null || token == null) {
            payFailed("-4", activity == null ? "not initialized" : "not logged in", null);
            return;
        }
        String extra = "";
        try {
            // For example, price 4.99, server S1 and level 30 give an object with price,
            // server_name and role_level as text. A null argument leaves its key out, and any
            // exception leaves extra empty while the order still goes ahead.
            extra = new JSONObject().put("price", productPrice).put("server_name", serverName)
                    .put("role_level", roleLevel).toString();
        } catch (Exception e) {
            Log.d("kxd", "JallaRenSDK pay extra " + e);
        }
        final String appId = JallaRenAppInfo.getAppId(activity);
        JallaRenHttpsApi.getInstance().jallarenCreateOrder(activity, userid, token, "google", orderId, productName, productId,
                "", extend, serverId, "", extra, roleId, roleName, appId, new JallaRenHttpsResult() {
                    @Override
                    public void result(String data) {
                        Log.d("kxd", "JallaRenSDK create order reply = " + data);
                        JSONObject json = parse(data);
                        JSONObject order = json == null ? null : json.optJSONObject("data");
                        final String ourOrderId = order == null ? "" : order.optString("order_id");
                        if (json == null || !json.optBoolean("success") || ourOrderId.isEmpty()) {
                            payFailed(code(data, json), message(data, json), data);
                            return;
                        }
                        // Billing starts only after the server has accepted the order, so a
                        // refused order never reaches the store.
                        BillingClient.instance().launchBillingFlow(activity, productId, ourOrderId, new BillingClient.PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(int responseCode, String purchaseJson) {
                                Log.d("kxd", "JallaRenSDK billing response = " + responseCode);
                                // A cancel is reported with its billing code and "purchase
                                // canceled". Any other non-OK code, or OK without purchase data,
                                // is reported as "purchase failed". The detail is our order id in
                                // both cases.
                                if (responseCode != BillingClient.OK || purchaseJson == null) {
                                    payFailed(String.valueOf(responseCode), responseCode == BillingClient.USER_CANCELED
                                            ? "purchase canceled" : "purchase failed", ourOrderId);
                                    return;
                                }
                                verifyPurchase(activity, userid, ourOrderId, purchaseJson, appId);
                            }
                        });
                    }
                });
    }

    private static void verifyPurchase(Activity activity, String userid, String orderId, String purchaseJson, String appId) {
        // The purchase JSON is sent with our order id, the app id (passed twice), the bundle id
        // and the version code.
        JallaRenHttpsApi.getInstance().jallarenVerifyGoogleOrder(activity, userid, orderId, appId, JallaRenAppInfo.getBundleId(activity),
                JallaRenAppInfo.getAppVersionCode(activity), purchaseJson, appId, new JallaRenHttpsResult() {
                    @Override
                    public void result(String data) {
                        Log.d("kxd", "JallaRenSDK verify order reply = " + data);
                        JSONObject json = parse(data);
                        // Only the success flag is checked; no data object is needed, and the
                        // listener receives no purchase details.
                        if (json != null && json.optBoolean("success")) {
                            if (sListener != null) {
                                sListener.onPaySuccess();
                            }
                        } else {
                            payFailed(code(data, json), message(data, json), data);
                        }
                    }
                });
    }

    private static void payFailed(String code, String message, String detail) {
        Log.d("kxd", "JallaRenSDK pay failed " + code + " " + message);
        if (sListener != null) {
            sListener.onPayFailed(code, message, detail);
        }
    }

    /** Store details of the known ids, one JSON object per id, keyed by product id. */
    public static void getGoogleIapInfo(Activity activity, List<String> ids, final JallaRenCommonCallBack cb) {
        // A null answer from the query is reported as "-3"; anything else passes through
        // unchanged.
        BillingClient.instance().queryProductDetails(activity, ids, new BillingClient.ProductDetailsListener() {
            @Override
            public void onProductDetails(JSONObject byId) {
                if (byId == null) {
                    cb.onFailed("-3", "no product details", null);
                } else {
                    cb.onSuccess(byId);
                }
            }
        });
    }

    public static void uploadRoleCreate(String userid, String roleId, String roleName, String roleLevel, String serverId,
                                        String serverName, String roleCreateTime, String sign) {
        // Role reports expect no answer: with no kept activity nothing is sent, and no result ever
        // comes back to the caller.
        if (sActivity == null) {
            return;
        }
        JallaRenHttpsApi.getInstance().jallarenUploadRoleCreate(sActivity, userid, roleId, roleName, roleLevel, serverId,
                serverName, roleCreateTime, sign(sign));
    }

    public static void uploadRoleLevelUp(String userid, String roleId, String roleName, String roleLevel, String serverId,
                                         String serverName, String roleCreateTime, String sign) {
        // Same rule as uploadRoleCreate: no activity means nothing is sent.
        if (sActivity == null) {
            return;
        }
        JallaRenHttpsApi.getInstance().jallarenUploadRoleLevelUp(sActivity, userid, roleId, roleName, roleLevel, serverId,
                serverName, roleCreateTime, sign(sign));
    }

    /** vipLevel is sent as vip_level and power as score. */
    public static void uploadRoleLogin(String userid, String roleId, String roleName, String roleLevel, String serverId,
                                       String serverName, String roleCreateTime, String vipLevel, String power, String sign) {
        if (sActivity == null) {
            return;
        }
        JallaRenHttpsApi.getInstance().jallarenUploadRoleLogin(sActivity, userid, roleId, roleName, roleLevel, serverId,
                serverName, roleCreateTime, sign(sign), vipLevel, power);
    }

    /** The sign as given, or the app id when none is given. */
    private static String sign(String sign) {
        // Only null falls back to the app id; an empty sign is sent as it is.
        return sign != null ? sign : JallaRenAppInfo.getAppId(sActivity);
    }

    /** params: "event_name" names the event, every other key is a value of it. */
    public static void customEvent(Activity activity, JSONObject params) {
        // For example, {event_name: buy, level: 5} logs "buy" with {level=5}. Null params or a
        // missing name only logs.
        String name = params == null ? "" : params.optString("event_name");
        if (name.isEmpty()) {
            Log.d("kxd", "JallaRenSDK customEvent without event_name");
            return;
        }
        Map<String, Object> values = new HashMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("event_name")) {
                // opt keeps each JSON value's type, so numbers stay numbers in the map.
                values.put(key, params.opt(key));
            }
        }
        JallaRenAppsFlyerCtrl.instance().logEvent(activity, name, values);
    }

    /** Opens Facebook's web sharer for url. */
    public static void fbShare(Activity activity, String url, JallaRenShareCallBack cb) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url == null ? "" : url)));
        // Checked before opening. Success only means the sharer page was opened, since nothing
        // reports whether a post was made.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            cb.onFailed("-4", "no app can open the share page", url);
            return;
        }
        activity.startActivity(intent);
        JSONObject result = new JSONObject();
        try {
            result.put("url", url);
        } catch (Exception e) {
            Log.d("kxd", "JallaRenSDK fbShare " + e);
        }
        cb.onSuccess(result);
    }

    public static void onCreate(Activity activity) {
        Log.d("kxd", "JallaRenSDK onCreate");
        sActivity = activity;
    }

    public static void onStart(Activity activity) {
        Log.d("kxd", "JallaRenSDK onStart");
    }

    public static void onRestart(Activity activity) {
        Log.d("kxd", "JallaRenSDK onRestart");
    }

    public static void onResume(Activity activity) {
        Log.d("kxd", "JallaRenSDK onResume");
        // Re-taking the activity on each resume keeps requests tied to the foreground activity.
        sActivity = activity;
    }

    public static void onPause(Activity activity) {
        Log.d("kxd", "JallaRenSDK onPause");
    }

    public static void onStop(Activity activity) {
        Log.d("kxd", "JallaRenSDK onStop");
    }

    /** Forgets the activity (and its user-center button) when it is the one kept. */
    public static void onDestroy(Activity activity) {
        Log.d("kxd", "JallaRenSDK onDestroy");
        // Destroying another activity leaves the kept one alone. The button is only forgotten,
        // because it goes away with its activity's views.
        if (activity == sActivity) {
            sUserCenterButton = null;
            sActivity = null;
        }
    }

    /** The container hands the intent to JallaRenTiktokApi itself, so this only logs. */
    public static void onNewIntent(Intent intent) {
        Log.d("kxd", "JallaRenSDK onNewIntent " + (intent == null ? null : intent.getData()));
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("kxd", "JallaRenSDK onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "JallaRenSDK onRequestPermissionsResult " + requestCode);
    }

    /**
     * Returns null both for no reply and for text that is not a JSON object; code and message tell
     * the two apart by checking data.
     */
    private static JSONObject parse(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static String code(String data, JSONObject json) {
        // For example, a reply of "oops" parses to null and gives "-3"; a parsed reply that was
        // refused gives "-2".
        return data == null ? "-1" : json == null ? "-3" : "-2";
    }

    private static String message(String data, JSONObject json) {
        // For a refused reply the message is the server's message field, which is empty when the
        // field is missing.
        return data == null ? "network error" : json == null ? "bad reply" : json.optString("message");
    }
}
