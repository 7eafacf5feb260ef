/*
 * Runs a browser-based TikTok authorization with a PKCE verifier and a random state, then finishes
 * it when the redirect comes back. start builds the authorization URL, stores the pending request
 * in the singleton's fields and opens the browser. onNewIntent matches the redirect against the
 * stored redirect URI and state, clears the pending callback and hands the code either to the
 * TikTok login check or to the bind request on JallaRenHttpsApi. bindTiktok is shared with
 * JallaRenSDK, which clears it before each login, and a new start fails any older pending callback
 * with "-2".
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenHttpsApi;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * TikTok authorization (OAuth 2 with PKCE) in the browser. The redirect comes back to the activity
 * through onNewIntent; its code is then either bound to the logged-in account (bind mode) or used
 * to log in (login mode). Only one authorization is pending at a time.
 */
public class JallaRenTiktokApi {
    private static final String AUTH_URL = "https://www.tiktok.com/v2/auth/authorize/";
    /** URL-safe Base64 without padding, from android.util (java.util.Base64 needs Android 8). */
    private static final int URL_BASE64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    /**
     * The unreserved characters PKCE allows in a code verifier. This set has 66 characters, and 64
     * of them are drawn per authorization.
     */
    private static final String VERIFIER_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
    private static JallaRenTiktokApi mInstance;

    /**
     * One SecureRandom serves both the verifier and the state.
     */
    private final SecureRandom random = new SecureRandom();
    private boolean bindTiktok = false;

    /** The pending authorization; cb is null when none is pending. */
    private Activity activity;
    /**
     * The account token to bind to; null in login mode.
     */
    private String accessToken;
    private boolean loginMode;
    /**
     * Kept until the redirect arrives, because the code exchange must send the verifier whose
     * SHA-256 went out as the challenge.
     */
    private String codeVerifier;
    /**
     * Compared with the redirect's state parameter; a redirect carrying a different value is
     * ignored.
     */
    private String state;
    /**
     * A redirect is taken only if its full URI text starts with this value. The value is sent to
     * the server again together with the code.
     */
    private String redirectUri;
    private JallaRenStrCallBack cb;

    public static JallaRenTiktokApi instance() {
        if (mInstance == null) {
            mInstance = new JallaRenTiktokApi();
        }
        return mInstance;
    }

    /** True after a bind, a TikTok login, or when the account info says TikTok is bound. */
    public boolean isBindTiktok() {
        return bindTiktok;
    }

    public void setBindTiktok(boolean bind) {
        bindTiktok = bind;
    }

    /** Binds a TikTok account to the account behind token; cb.onSuccess gets the reply's data text. */
    public void startTiktokAuthForGame(Activity activity, String token, JallaRenStrCallBack cb) {
        // Fails at once and leaves any pending authorization untouched.
        if (token == null || token.isEmpty()) {
            cb.onFailed("-1", "not logged in", null);
            return;
        }
        start(activity, token, false, cb);
    }

    /** Logs in with TikTok; cb.onSuccess gets the raw TiktokLogin reply (null when no reply). */
    public void startTiktokAuthForLogin(Activity activity, JallaRenStrCallBack cb) {
        start(activity, null, true, cb);
    }

    private void start(Activity activity, String token, boolean loginMode, JallaRenStrCallBack cb) {
        // cb is cleared before the older caller is told, so if that caller's handler starts
        // another authorization it finds nothing pending and is not failed a second time.
        if (this.cb != null) {
            JallaRenStrCallBack old = this.cb;
            this.cb = null;
            old.onFailed("-2", "replaced by a new authorization", null);
        }
        String clientKey = JallaRenAppInfo.getMetaData(activity, "JALLAREN_TIKTOK_CLIENT_KEY");
        String redirect = JallaRenAppInfo.getMetaData(activity, "JALLAREN_TIKTOK_REDIRECT_URI");
        // Both values come from manifest meta-data through JallaRenAppInfo. When either is
        // missing, nothing is started, and an earlier request that was failed above is not
        // restored.
        if (clientKey == null || redirect == null) {
            cb.onFailed("-3", "tiktok client key or redirect uri missing", null);
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            // 64 characters, which is inside the 43 to 128 character range PKCE allows for a
            // verifier.
            for (int i = 0; i < 64; i++) {
                sb.append(VERIFIER_CHARS.charAt(random.nextInt(VERIFIER_CHARS.length())));
            }
            String verifier = sb.toString();
            // The S256 challenge is the SHA-256 of the verifier's ASCII bytes, encoded as URL-safe
            // Base64 without padding. The 32-byte hash becomes 43 characters.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            String challenge = Base64.encodeToString(hash, URL_BASE64);
            // 16 random bytes encode to a 22-character state.
            byte[] st = new byte[16];
            random.nextBytes(st);
            String newState = Base64.encodeToString(st, URL_BASE64);

            Uri uri = Uri.parse(AUTH_URL).buildUpon()
                    .appendQueryParameter("client_key", clientKey)
                    .appendQueryParameter("scope", "user.info.basic")
                    .appendQueryParameter("response_type", "code")
                    .appendQueryParameter("redirect_uri", redirect)
                    .appendQueryParameter("state", newState)
                    .appendQueryParameter("code_challenge", challenge)
                    .appendQueryParameter("code_challenge_method", "S256")
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checked before any pending field is set. On a device with no app that can open the
            // URL, nothing stays pending, and the URI is returned as the detail.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                cb.onFailed("-4", "no app can open the tiktok authorization page", uri.toString());
                return;
            }
            // The pending fields are set only once the browser can actually be started;
            // onNewIntent reads all of them.
            this.activity = activity;
            this.accessToken = token;
            this.loginMode = loginMode;
            this.codeVerifier = verifier;
            this.state = newState;
            this.redirectUri = redirect;
            this.cb = cb;
            Log.d("kxd", "tiktok auth start, login = " + loginMode);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any exception, from the digest through startActivity, drops the pending callback and
            // reports "-5".
            this.cb = null;
            cb.onFailed("-5", "tiktok authorization failed: " + e, null);
        }
    }

    /**
     * Takes the redirect of the pending authorization; other intents are ignored. An error in the
     * redirect fails the callback; a code is bound (bind mode) or verified (login mode).
     */
    public void onNewIntent(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // A null cb means nothing is pending, so stray or repeated redirects are dropped here.
        if (cb == null || data == null || !data.toString().startsWith(redirectUri)) {
            return;
        }
        // A wrong state leaves cb pending, so the matching redirect can still complete it later.
        if (!state.equals(data.getQueryParameter("state"))) {
            Log.d("kxd", "tiktok redirect with a wrong state, ignored");
            return;
        }
        // Taken and cleared before any answer goes out, so a second redirect or a new start cannot
        // answer this caller again.
        final JallaRenStrCallBack callBack = cb;
        cb = null;
        String code = data.getQueryParameter("code");
        String error = data.getQueryParameter("error");
        Log.d("kxd", "tiktok redirect, code = " + (code != null) + ", error = " + error);
        // An error parameter takes precedence over a code. For example, a redirect with error=x
        // reports "-6" with x as the message and error_description as the detail, even when a code
        // is present.
        if (error != null || code == null || code.isEmpty()) {
            callBack.onFailed("-6", error != null ? error : "no code", data.getQueryParameter("error_description"));
            return;
        }
        // Login mode passes the raw reply on even when it is null or a refusal, and
        // JallaRenSDK.onLoginReply judges it. Only the binding flag here depends on success.
        if (loginMode) {
            JallaRenHttpsApi.getInstance().jallarenVerifyTiktokLoginToken(activity, code, codeVerifier, redirectUri,
                    JallaRenAppInfo.getAppId(activity), new JallaRenHttpsResult() {
                        @Override
                        public void result(String data) {
                            if (successData(data) != null) {
                                bindTiktok = true;
                            }
                            callBack.onSuccess(data);
                        }
                    });
        } else {
            // Bind mode judges the reply itself. Success sets both binding flags and returns the
            // data object as text. Failure gives "-1" when there is no reply and "-7" otherwise,
            // with the server's message and the raw reply.
            JallaRenHttpsApi.getInstance().bindTikTokId(activity, accessToken, code, codeVerifier, redirectUri, new JallaRenHttpsResult() {
                @Override
                public void result(String data) {
                    JSONObject obj = successData(data);
                    if (obj != null) {
                        bindTiktok = true;
                        JallaRenStatus.instance().isBindThirdPlatformAccount = true;
                        callBack.onSuccess(obj.toString());
                    } else {
                        callBack.onFailed(data == null ? "-1" : "-7", message(data), data);
                    }
                }
            });
        }
    }

    /** The data object of a success reply, otherwise null. */
    private static JSONObject successData(String data) {
        // Any exception while parsing, including a null reply, lands in the catch and yields null.
        try {
            JSONObject json = new JSONObject(data);
            if (!json.optBoolean("success")) {
                return null;
            }
            JSONObject obj = json.optJSONObject("data");
            // A success without a data object becomes an empty object, so callers only need to
            // test for null.
            return obj == null ? new JSONObject() : obj;
        } catch (Exception e) {
            return null;
        }
    }

    private static String message(String data) {
        try {
            // A reply without a message field gives empty text; a reply that cannot be parsed,
            // null included, gives "network error".
            return new JSONObject(data).optString("message");
        } catch (Exception e) {
            return "network error";
        }
    }
}
