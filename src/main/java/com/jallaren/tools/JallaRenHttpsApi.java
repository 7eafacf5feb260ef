/*
 * Sends server requests as form-encoded HTTP POSTs and hands the response text back to a callback
 * on the UI thread. Each public method builds a key/value map from its arguments and from the app
 * and device helper classes. paramEncode turns that map into a URL-encoded body, and a new
 * HYGameAcyncTask posts the body to a path under JallaRenSDK_SERVER_URL (or, in
 * jallarenDoPostAction, to the caller's URL). All tasks run on one shared single-thread executor,
 * so requests go out one at a time in the order they were submitted. The singleton keeps the first
 * session cookie it receives and attaches it to every later request. Callers get the object
 * through getInstance, which also creates that executor.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jallaren.controller.JallaRenAppsFlyerCtrl;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JallaRenHttpsApi {

    private static final String LOG_TAG = "JallaRenHttpsApi";
    /**
     * Session cookie shared by all tasks. It stays null until a response carries a set-cookie
     * header; from then on it holds that cookie's name=value part and is sent as the cookie header
     * on each later request. Nothing in this class clears it, so set-cookie headers on later
     * responses are ignored.
     */
    private String sessionId = null;
    /**
     * Lazily created singleton; the private constructor forces creation through getInstance.
     */
    public static JallaRenHttpsApi mWebAPI;
    /**
     * Single worker thread used by every executeOnExecutor call in this class. Requests therefore
     * queue up, and a slow one (up to 30 s to connect plus 30 s to read) delays every request
     * behind it.
     */
    public static ExecutorService threadExecutor;

    private JallaRenHttpsApi() {

    }

    /**
     * Creates the instance and the executor on first use and returns the same instance afterwards.
     * The two fields are checked separately, so if the public executor field is set back to null
     * while the instance survives, a new executor is created on the next call.
     */
    public static JallaRenHttpsApi getInstance() {
        if (mWebAPI == null) {
            mWebAPI = new JallaRenHttpsApi();
        }
        if (threadExecutor == null) {
            threadExecutor = Executors.newSingleThreadExecutor();
        }
        return mWebAPI;
    }

    /**
     * Handles one POST request per instance. onPreExecute may show a loading dialog,
     * doInBackground sends the body and returns the response text or null, and onPostExecute
     * dismisses the dialog and passes the text to mRes on the UI thread. As an inner class it
     * reads and writes the enclosing singleton's sessionId. An AsyncTask runs only once, so every
     * public method builds a new task.
     */
    class HYGameAcyncTask extends AsyncTask<String, Integer, String> {
        private JallaRenHttpsResult mRes;
        private boolean bShowLoading = false;
        /**
         * Assigned in onPreExecute only when bShowLoading is true and the activity is alive, and
         * cleared in onPostExecute after dismissal; silent tasks leave it null.
         */
        private JallaRenLoadingDialog loadingDialog;
        private String loadingMsg;
        private Activity activity;

        /**
         * activity is used both to host the dialog and to decide whether the result is delivered;
         * res receives the response text, which may be null.
         */
        public HYGameAcyncTask(Activity activity, String loadingMsg, boolean bShowLoading, JallaRenHttpsResult res) {
            this.mRes = res;
            this.bShowLoading = bShowLoading;
            this.activity = activity;
            this.loadingMsg = loadingMsg;
        }

        /**
         * executeOnExecutor calls this synchronously on the caller's thread. When that thread is
         * the UI thread, runOnUiThread runs the Runnable at once, so the dialog is up before
         * executeOnExecutor returns; otherwise the Runnable is posted to the UI thread. Nothing is
         * shown when bShowLoading is false or the activity is null, finishing or destroyed.
         */
        @Override
        protected void onPreExecute() {
            Log.d(LOG_TAG, "onPreExecute >>>>>>>>>>>>>>>>>>");
            super.onPreExecute();
            if (bShowLoading) {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each task builds its own dialog and keeps it in its own field, so
                            // overlapping tasks each dismiss only the dialog they created.
                            loadingDialog = new JallaRenLoadingDialog(activity, loadingMsg);
                            if (!loadingDialog.isShowing()) {
                                loadingDialog.show();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Runs on the executor's worker thread. param[0] is the full URL and param[1] the encoded
         * body. The result is the response text for status 200, and null for any other status, a
         * malformed URL or an I/O failure, so callers must treat null as failure.
         */
        @Override
        protected String doInBackground(String[] param) {
            Log.d(LOG_TAG, "doInBackground >>>>>>>>>>>>>>>>>>  url = " + param[0]);
            // A null body is replaced by the literal text 0, so the write below always has bytes
            // to send.
            if (param[1] == null) {
                param[1] = "0";
            }

            String url = param[0];
            String parameters = param[1];
            HttpURLConnection connection = null;
            try {
                // Every request is a POST with a 30 s connect timeout and a 30 s read timeout;
                // setDoOutput is required before writing a request body.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("Accept", "application/json;charset=UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                // Attaches the cookie captured by an earlier task. Tasks run one after another on
                // the single executor, so a value stored by one task is visible to the tasks that
                // follow it.
                if (sessionId != null) {
                    connection.setRequestProperty("cookie", sessionId);
                }
                // Values are already percent-encoded by paramEncode, but keys are written as
                // given, and getBytes uses the platform default charset.
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(parameters.getBytes());
                dos.flush();
                dos.close();

                // 获取cookies
                if (sessionId == null) {
                    // Reading a header completes the request and waits for the response headers,
                    // so the body must be written and closed before this point. A cookie is
                    // captured only while none is stored yet.
                    String cookies = connection.getHeaderField("set-cookie");
                    if (cookies != null) {
                        int end = cookies.indexOf(";");
                        // Keeps the text before the first semicolon and drops the cookie
                        // attributes: for sid=abc; path=/ the stored value is sid=abc. A header
                        // with no semicolon is kept whole.
                        sessionId = end >= 0 ? cookies.substring(0, end) : cookies;
                    }
                }
                Log.d(LOG_TAG, "sessionId >>>>>>>>>>>>>>>> set = " + (sessionId != null));

                //解析Response
                int statusCode = connection.getResponseCode();
                Log.e(LOG_TAG, "statusCode = " + statusCode);
                // Only exactly 200 counts as success. Any other code, including other 2xx codes,
                // returns null and the body is never read.
                if (statusCode == 200) {
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    int i = 0;
                    // Copies the stream into memory 1024 bytes at a time. i is the byte count of
                    // each read, so a short final read writes only those bytes.
                    byte[] data = new byte[1024];
                    while ((i = is.read(data)) != -1) {
                        bo.write(data, 0, i);
                    }
                    is.close();
                    bo.close();
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    return new String(bo.toByteArray());
                } else {
                    return null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the early returns, so the connection is released
                // whether or not the read succeeded.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the UI thread with doInBackground's value. If the activity is null, finishing or
         * destroyed by then, nothing happens: the dialog is not dismissed here and mRes is never
         * called, so a caller waiting for a reply gets none.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // bShowLoading is checked again because silent tasks have no dialog.
                        // loadingDialog can also be null when the activity was already finishing
                        // as onPreExecute ran.
                        if (bShowLoading && loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        Log.e(LOG_TAG, "onPostExecute >>>>>>>>>>>>>>>>>result received = " + (result != null));
                        // result is null for any failure and otherwise the raw response text;
                        // parsing is left to the callback.
                        mRes.result(result);
                    }
                });
            }
        }

        @Override
        protected void onProgressUpdate(Integer[] values) {
            super.onProgressUpdate(values);
            Log.d(LOG_TAG, "onProgressUpdate >>>>>>>>>>>>>>>>>>");
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body in which each entry becomes key=value and
     * the pairs are joined by &. Values are URL-encoded as UTF-8 and keys are left as they are. A
     * HashMap has no fixed order, so the pair order can vary: {email=a b@c, language=en} yields
     * email=a+b%40c&language=en or the reverse order.
     */
    private String paramEncode(Map<String, String> map) {
        StringBuffer buffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Null and empty values both become key= with nothing after the equals sign, so a
                // missing argument is still sent as a present, empty field.
                if (entry.getValue() != null && !entry.getValue().equals("")) {
                    buffer.append(entry.getKey())
                            .append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"))
                            .append("&");
                } else {
                    buffer.append(entry.getKey())
                            .append("=").append("")
                            .append("&");
                }
            }
            // Drops the trailing &. With an empty map the buffer is empty, deleteCharAt(-1)
            // throws, the catch prints the exception and the empty string is returned.
            buffer.deleteCharAt(buffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    /**
     * Posts a caller-built map to a caller-given URL. The URL must be complete, because the server
     * base is not prepended. Any exception thrown while building or starting the task is printed
     * and logged, and res is then never called.
     */
    public void jallarenDoPostAction(Activity activity, String url, Map<String, String> map, boolean bShowLoading, String loadingMsg, JallaRenHttpsResult res) {
        try {
            // paramEncode runs here on the caller's thread, before the task is queued.
            new HYGameAcyncTask(activity, loadingMsg, bShowLoading, res).executeOnExecutor(threadExecutor, url, paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Fetches the config from /Interface/getConfig with the app id and current language, and shows
     * the web loading message.
     */
    public void jallarenGetInitConfig(Activity activity, JallaRenHttpsResult res) {
        try {
            new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_web"),true, res).executeOnExecutor(threadExecutor,
                    JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getConfig",
                    paramEncode(new HashMap<String, String>(){{
                        put("app_id", JallaRenAppInfo.getAppId(activity));
                        put("language", JallaRenLanguage.getLanguage(activity));
                    }}));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Requests a code by mail through /user/sendEmail. The captcha argument is sent under the key
     * type and the appId argument under sign, while app_id itself comes from JallaRenAppInfo
     * rather than from the appId argument.
     */
    public void jallarenSendCode(Activity activity, String email, String captcha, String appId, JallaRenHttpsResult res) {
        try {
            new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_getemailcode"),true, res).executeOnExecutor(threadExecutor,
                    JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/sendEmail",
                    paramEncode(new HashMap<String, String>(){{
                        put("app_id", JallaRenAppInfo.getAppId(activity));
                        put("email", email);
                        put("type", captcha);
                        put("sign", appId);
                        put("language", JallaRenLanguage.getLanguage(activity));
                    }}));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Registers through /oauth2/registerForEmail. appVersionCode is sent under the key uuid, and
     * the channel is read from JallaRenAppInfo instead of taken from the arguments.
     */
    public void jallarenEmailRegister(Activity activity, String email, String code, String captcha, String password, String deviceId, String appId, String bundleId, String appVersionCode, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_register"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("email", email);
            // code and captcha are added only when non-empty, so the server sees them missing
            // rather than empty. A null code or captcha throws at equals; the catch logs it, no
            // request is sent and res is never called.
            if (!code.equals("")) {
                map.put("code",code);
            }
            if (!captcha.equals("")) {
                map.put("captcha",captcha);
            }
            map.put("password", password);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("uuid", appVersionCode);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/registerForEmail", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Username registration through /oauth2/register. Unlike the email variant, every field is
     * always sent, with null ones as empty values.
     */
    public void jallarenRegister(Activity activity, String username, String password, String deviceId, String appId, String bundleId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_register"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("password", password);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/register", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Device-id login through /oauth2/DeviceIdLogin. Every identifier is read from
     * JallaRenDeviceInfo and JallaRenAppInfo, and the appId argument is used only as sign.
     */
    public void jallarenQuickLogin(Activity activity, String appId, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_getcode"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", appId);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/DeviceIdLogin", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends the username and password to /oauth2/login together with the OS version and device
     * model from JallaRenDeviceInfo, showing the getcode loading message.
     */
    public void jallarenGetLoginCode(Activity activity, String username, String password, String deviceId, String appId, String bundleId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_getcode"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("password", password);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/login", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Exchanges a code for a token at /oauth2/token using the OAuth 2 authorization_code grant,
     * with client_id and client_secret in the body. appVersionCode is sent as version.
     */
    public void getTokenByCode(Activity activity, String code, String appVersionCode, String clientId, String clientSecret, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_gettoken"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("grant_type", "authorization_code");
            map.put("client_id", clientId);
            map.put("client_secret", clientSecret);
            // redirect_uri is always the fixed text obb, whatever the caller passes.
            map.put("redirect_uri", "obb");
            map.put("code", code);
            map.put("version", appVersionCode);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/token", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reads the user profile from /user/me and passes access_token as a body field, not as a
     * header.
     */
    public void getUserInfoByToken(Activity activity, String access_token, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_getuserinfo"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("access_token", access_token);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/me", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Asks /oauth2/randomMember for an account. Only the language is sent, plus the session cookie
     * if one has been captured.
     */
    public void getRandomAccount(Activity activity, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_getrandom"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/randomMember", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sets a new password through /user/changePwdForEmail using the emailed code; the new password
     * is sent under the key newpwd.
     */
    public void jallarenChangePwdByEmail(Activity activity, String email, String code, String pwd, String appId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_changepwd"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("email", email);
            map.put("code", code);
            map.put("newpwd", pwd);
            map.put("app_id", appId);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/changePwdForEmail", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Changes the password at /oauth2/changePassWord with the old password and the new one twice,
     * as newpwd and newpwd2. This method does not compare the two, so any check happens on the
     * server.
     */
    public void jallarenChangePwd(Activity activity, String username, String oldPwd, String newPwd, String newPwd2, String deviceId, String appId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_changepwd"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("username", username);
            map.put("oldpwd", oldPwd);
            map.put("newpwd", newPwd);
            map.put("newpwd2", newPwd2);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/changePassWord", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends a Facebook access token to /oauth2/FaceBookLogin with the device fields shared by the
     * third-party logins: deviceid, channel, app_id, bundleId, version, device_name, sign and
     * language.
     */
    public void jallarenVerifyFbLoginToken(Activity activity, String appId, String fbToken, String deviceId, String bundleId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_fblogin"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("access_token", fbToken);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/FaceBookLogin", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same body shape as the Facebook login, with huaweiToken sent as access_token, posted to
     * /oauth2/HuaWeiLoginForClient.
     */
    public void jallarenVerifyHuaWeiLoginToken(Activity activity, String appId, String huaweiToken, String deviceId, String bundleId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_huaweilogin"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("access_token", huaweiToken);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/HuaWeiLoginForClient", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends a Google ID token under id_token rather than access_token to /oauth2/GoogleLogin; the
     * other fields match the Facebook login.
     */
    public void jallarenVerifyGoogleLoginToken(Activity activity, String appId, String idToken, String deviceId, String bundleId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_googlelogin"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("id_token", idToken);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/GoogleLogin", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends authCode as code and idToken as id_token to /oauth2/AppStoreLogin, along with the
     * shared device fields.
     */
    public void jallarenVerifyAppleLoginToken(Activity activity, String appId, String authCode, String idToken, String deviceId, String bundleId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_applelogin"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("code", authCode);
            map.put("id_token", idToken);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/AppStoreLogin", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Sends naverToken as access_token to /oauth2/NaverLogin, along with the shared device fields.
     */
    public void jallarenVerifyNaverLoginToken(Activity activity, String appId, String naverToken, String deviceId, String bundleId, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_naverlogin"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("access_token", naverToken);
            map.put("deviceid", deviceId);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("app_id", appId);
            map.put("bundleId", bundleId);
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/NaverLogin", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Creates a payment order at /pay/create_order_new. app_name, gamename, client_id, version and
     * imei are read from JallaRenAppInfo and JallaRenDeviceInfo instead of taken from the
     * arguments.
     */
    public void jallarenCreateOrder(Activity activity, String user_id, String access_token, String order_platform, String app_order_id, String product_name, String product_id, String pay_subtype, String extend, String server_id, String order_type, String extra_info, String role_id, String role_name, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_createorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("access_token", access_token);
            map.put("user_id", user_id);
            map.put("product_name", product_name);
            map.put("product_id", product_id);
            // Several argument names differ from their keys: pay_subtype is sent as account,
            // extra_info as extra, and server_id twice, as gateway and as server_id.
            map.put("account", pay_subtype);
            map.put("app_order_id", app_order_id);
            map.put("app_name", JallaRenAppInfo.getAppName(activity));
            map.put("gamename", JallaRenAppInfo.getBundleId(activity));
            map.put("client_id", JallaRenAppInfo.getAppId(activity));
            map.put("gateway", server_id);
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("platform", order_platform);
            map.put("order_type", order_type);
            map.put("extra", extra_info);
            map.put("extend", extend);
            map.put("version", JallaRenAppInfo.getAppVersionCode(activity));
            map.put("imei", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("server_id", server_id);
            map.put("role_id", role_id);
            map.put("role_name", role_name);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/create_order_new", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Looks up a product at /pay/getProduct, showing the create-order loading message. The appId
     * argument is sent as sign, and no language field is sent.
     */
    public void jallarenGetProductInfo(Activity activity, String productId, String appId, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_createorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("product_id", productId);
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("sign", appId);
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/getProduct", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Requests an auth code for an existing order from /Mycard/getAuthcode. Every field except
     * language comes from the arguments.
     */
    public void jallarenGetMyCardAuthCode(Activity activity, String device_id, String app_id, String bundle_id, String order_id, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_createorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("order_id", order_id);
            map.put("bundleId", bundle_id);
            map.put("deviceid", device_id);
            map.put("app_id", app_id);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Mycard/getAuthcode", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same fields as the auth-code request, posted to /pay/getPayerMaxParam.
     */
    public void jallarenGetPayermaxToken(Activity activity, String device_id, String app_id, String bundle_id, String order_id, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_createorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("order_id", order_id);
            map.put("bundleId", bundle_id);
            map.put("deviceid", device_id);
            map.put("app_id", app_id);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/getPayerMaxParam", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Adds description to the usual order fields and queries /mycard/tradeQuery, showing the
     * verify-order loading message.
     */
    public void jallarenVerifyMyCardOrder(Activity activity, String device_id, String app_id, String bundle_id, String order_id, String description, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_verifyorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("order_id", order_id);
            map.put("bundleId", bundle_id);
            map.put("deviceid", device_id);
            map.put("app_id", app_id);
            map.put("description", description);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/mycard/tradeQuery", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Passes a Google Play purchase to /pay/notifyGoogle. orderData is sent as originalJson,
     * version_code as client_version, and user_id is included.
     */
    public void jallarenVerifyGoogleOrder(Activity activity, String user_id, String orderId, String client_id, String client_package, String version_code, String orderData, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_verifyorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("orderid", orderId);  //订单号
            map.put("client_id", client_id);
            map.put("client_package", client_package );  //app包名
            map.put("client_version", version_code); //app当前版本
            map.put("originalJson", orderData);
            map.put("user_id", user_id);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/notifyGoogle", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Like the Google verification but without user_id, with orderData sent as InAppPurchaseData,
     * posted to /pay/notifyHuaWei.
     */
    public void jallarenVerifyHuaWeiOrder(Activity activity, String orderId, String client_id, String client_package, String version_code, String orderData, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_verifyorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("orderid", orderId);  //订单号
            map.put("client_id", client_id);
            map.put("client_package", client_package );  //app包名
            map.put("client_version", version_code); //app当前版本
            map.put("InAppPurchaseData", orderData);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/notifyHuaWei", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Queries order state at /pay/tradeQuery with the same fields as the auth-code request.
     */
    public void jallarenCheckOrderStatus(Activity activity, String device_id, String app_id, String bundle_id, String order_id, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_verifyorder"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("order_id", order_id);
            map.put("bundleId", bundle_id);
            map.put("deviceid", device_id);
            map.put("app_id", app_id);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/pay/tradeQuery", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reports an install to /data/install without a dialog. platform is fixed to android and
     * appsflyer_id comes from JallaRenAppsFlyerCtrl.
     */
    public void jallarenUploadActive(Activity activity, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("imei", JallaRenDeviceInfo.getDeviceID(activity));
            // An empty value is written by paramEncode as idfa= with nothing after it.
            map.put("idfa", "");
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("model", JallaRenDeviceInfo.getDeviceModel());
            map.put("os", JallaRenDeviceInfo.getSystemVersion());
            map.put("platform", "android");
            map.put("appsflyer_id", JallaRenAppsFlyerCtrl.instance().getAppsFlyerId(activity));
            map.put("gamename", JallaRenAppInfo.getBundleId(activity));
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/install", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reports a created role to /data/create without a dialog. The request still waits behind any
     * pending ones on the single executor.
     */
    public void jallarenUploadRoleCreate(Activity activity, String user_id, String role_id, String role_name, String role_level, String server_id, String server_name, String role_create_time, String sign) {
        try {
            // The callback ignores its data, so a failed report goes unnoticed by the caller.
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, new JallaRenHttpsResult() {
                @Override
                public void result(String data) {

                }
            });
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("user_id", user_id);
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("server_id", server_id);
            map.put("server_name", server_name);
            map.put("role_id", role_id);
            map.put("role_name", role_name);
            map.put("role_level", role_level);
            map.put("role_create_time", role_create_time);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/create", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same fields as the role-create report plus vip_level, and money sent as score, posted to
     * /data/gameLogin with a callback that ignores the reply.
     */
    public void jallarenUploadRoleLogin(Activity activity, String user_id, String role_id, String role_name, String role_level, String server_id, String server_name, String role_create_time, String sign, String vipLevel, String money) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, new JallaRenHttpsResult() {
                @Override
                public void result(String data) {

                }
            });
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("user_id", user_id);
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("server_id", server_id);
            map.put("server_name", server_name);
            map.put("role_id", role_id);
            map.put("role_name", role_name);
            map.put("role_level", role_level);
            map.put("role_create_time", role_create_time);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));

            map.put("vip_level", vipLevel);
            map.put("score", money);
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/gameLogin", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Same body as the role-create report, posted to /data/level with a callback that ignores the
     * reply.
     */
    public void jallarenUploadRoleLevelUp(Activity activity, String user_id, String role_id, String role_name, String role_level, String server_id, String server_name, String role_create_time, String sign) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, new JallaRenHttpsResult() {
                @Override
                public void result(String data) {

                }
            });
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("user_id", user_id);
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("server_id", server_id);
            map.put("server_name", server_name);
            map.put("role_id", role_id);
            map.put("role_name", role_name);
            map.put("role_level", role_level);
            map.put("role_create_time", role_create_time);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/data/level", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Fetches stats for the token holder from /User/getStatData without a dialog.
     */
    public void jallarenGetUserPayData(Activity activity, String access_token, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("access_token", access_token);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/User/getStatData", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Fetches from /Interface/getCodeImage for the given app_id and uuid, showing the web loading
     * message. The reply reaches res as text, because doInBackground decodes every body as a
     * string.
     */
    public void jallarenGetCodeImage(Activity activity, String app_id, String uuid, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_web"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("app_id", app_id);
            map.put("uuid", uuid);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getCodeImage", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    public void checkVipStatus(Activity activity, String access_token, String server_id, String role_id, JallaRenHttpsResult res) {
        try {
            // The loading text is looked up, but bShowLoading is false, so no dialog appears; no
            // language field is sent.
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_web"),false, res);
            Map<String, String> map = new HashMap<>();
            map.put("access_token", access_token);
            map.put("server_id", server_id);
            map.put("role_id", role_id);
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/queryVipService", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Registers a push token at /Interface/submitFireBaseToken with platform fixed to android. The
     * key here is device_id with an underscore, not the deviceid used by the other methods.
     */
    public void uploadFirebasePushToken(Activity activity, String type, String token, String app_id, String device_id, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("app_id", app_id);
            map.put("device_id", device_id);
            map.put("platform", "android");
            map.put("type", type);
            map.put("sign", sign);
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/submitFireBaseToken", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Lists refunded orders from /user/getRefundOrderList without a dialog. app_id, deviceid and
     * bundleId are read from the helpers, and no language field is sent.
     */
    public void getRefundOrderList(Activity activity, String user_id, String access_token, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("access_token", access_token);
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("user_id", user_id);
            map.put("sign", sign);
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/user/getRefundOrderList", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Fetches notices from /Interface/getNotice using only the app, device and bundle ids plus
     * sign, without a dialog.
     */
    public void getVFiveNoticeList(Activity activity, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("sign", sign);
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/Interface/getNotice", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }


    /**
     * Binds a TikTok account to the token holder at /personal/bindTikTokId, passing code,
     * code_verifier and redirect_uri as given; no language field is sent.
     */
    public void bindTikTokId(Activity activity, String access_token, String code, String codeVerifier, String redirectUri, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_gettoken"),true, res);

            Map<String, String> map = new HashMap<>();
            map.put("access_token", access_token);
            map.put("code_verifier", codeVerifier);
            map.put("redirect_uri", redirectUri);
            map.put("code", code);

            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/personal/bindTikTokId", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Logs in with a TikTok authorization code at /oauth2/TiktokLogin, sending code_verifier and
     * redirect_uri together with the shared device fields.
     */
    public void jallarenVerifyTiktokLoginToken(Activity activity, String code, String codeVerifier, String redirectUri, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, JallaRenRes.getString(activity, "jallaren_loading_gettoken"),true, res);
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("code", code);
            map.put("code_verifier", codeVerifier);
            map.put("redirect_uri", redirectUri);
            map.put("deviceid", JallaRenDeviceInfo.getDeviceID(activity));
            map.put("channel", JallaRenAppInfo.getAppChannel(activity));
            map.put("bundleId", JallaRenAppInfo.getBundleId(activity));
            map.put("version", JallaRenDeviceInfo.getSystemVersion());
            map.put("device_name", JallaRenDeviceInfo.getDeviceModel());
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/oauth2/TiktokLogin", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Asks /User/getTotalRechargeByRole for a role's recharge total without a dialog.
     */
    public void jallarenGetRoleTotalAmount(Activity activity, String user_id, String server_id, String role_id, String sign, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("app_id", JallaRenAppInfo.getAppId(activity));
            map.put("user_id", user_id);
            map.put("server_id", server_id);
            map.put("role_id", role_id);
            map.put("sign", sign);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/User/getTotalRechargeByRole", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Requests an SMS for phone from /personal/sendSms without a dialog, authenticated by the
     * access token in the body.
     */
    public void jallarenPersonalSendSms(Activity activity, String accessToken, String phone, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("access_token", accessToken);
            map.put("phone", phone);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/personal/sendSms", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Submits profile fields to /personal/identity without a dialog. sex is sent as gender, and
     * otp is passed on as given.
     */
    public void jallarenPersonalIdentity(Activity activity, String accessToken, String name, String sex, String birthday, String phone, String otp, String email, JallaRenHttpsResult res) {
        try {
            HYGameAcyncTask task = new HYGameAcyncTask(activity, "", false, res);
            Map<String, String> map = new HashMap<>();
            map.put("access_token", accessToken);
            map.put("name", name);
            map.put("gender", sex);
            map.put("birthday", birthday);
            map.put("phone", phone);
            map.put("otp", otp);
            map.put("email", email);
            map.put("language", JallaRenLanguage.getLanguage(activity));
            task.executeOnExecutor(threadExecutor, JallaRenSDKConstants.JallaRenSDK_SERVER_URL + "/personal/identity", paramEncode(map));
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
    }

}
