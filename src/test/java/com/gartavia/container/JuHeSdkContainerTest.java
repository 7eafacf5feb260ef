/*
 * Drives JuHeSdkContainer_VFive under Robolectric through init, login, logout, payment, role
 * reporting, numbered extension calls and lifecycle calls, against the server that ServerTestBase
 * exposes as server. Every callback appends a short string to the shared events list, and tests
 * wait on that list's size or read its last entry to check outcomes and their order. Alerts are
 * checked and closed through ShadowAlertDialog, and opened pages are read from the data URI of the
 * next started activity. Tests that point a static server URL field at an unreachable port restore
 * it in a finally block.
 */
package com.gartavia.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHePayInfo;
import com.jallaren.sdk.JallaRenSDK;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.utils.JallaRenSDKConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import testsupport.ServerTestBase;

/** The container, driven as the aggregation layer drives it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JuHeSdkContainerTest extends ServerTestBase {
    /**
     * Callback log in arrival order; assertions compare exact strings such as "pay failed -4 not
     * logged in", so any change to a callback's wording changes what the tests expect.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * A new container is built and given onCreate before each test, as a host activity would do.
     */
    private JuHeSdkContainer_VFive container;
    /**
     * Set only by loginCb's success path; later asserts build expected page URLs and server
     * lookups from userId and token.
     */
    private String userId;
    private String token;

    private final OnJuHeInitCallBack initCb = new OnJuHeInitCallBack() {
        @Override
        public void onJuHeInitSuccess(Object o) {
            events.add("init ok");
        }

        @Override
        public void onJuHeInitFailed(String code, String message, String extra) {
            events.add("init failed " + code + " " + message);
        }
    };

    /**
     * Keeps the channel user id and token from each successful login, so a later login overwrites
     * the earlier values.
     */
    private final OnJuHeChannelLoginCallback loginCb = new OnJuHeChannelLoginCallback() {
        @Override
        public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo info) {
            userId = info.getChannel_userid();
            token = info.getChannel_token();
            events.add("login " + userId);
        }

        @Override
        public void onJuHeChannelLoginFailed(String code, String message, String extra) {
            events.add("login failed " + code + " " + message);
        }

        @Override
        public void onJuHeChannelLogoutSuccess(String message) {
            events.add("logout");
        }
    };

    private final OnJuHePayCallBack payCb = new OnJuHePayCallBack() {
        @Override
        public void onJuHePaySuccess(String result) {
            events.add("pay " + result);
        }

        @Override
        public void onJuHePayFailed(String code, String message, String detail) {
            events.add("pay failed " + code + " " + message);
        }
    };

    /**
     * Prefixes each result with name, so answers to different extension ids can be told apart;
     * cb("1018") succeeding with "bind" logs "1018 ok bind".
     */
    private JuHeCommonCb cb(final String name) {
        return new JuHeCommonCb() {
            @Override
            public void onJuHeSuccess(String result) {
                events.add(name + " ok " + result);
            }

            @Override
            public void onJuHeFail(String message) {
                events.add(name + " fail " + message);
            }
        };
    }

    @Before
    public void setUpContainer() {
        // Lets view intents resolve, so pages the container opens are recorded as started
        // activities.
        registerBrowser(activity);
        container = new JuHeSdkContainer_VFive();
        container.onCreate(activity);
    }

    private String last() {
        // Gives an empty string instead of throwing when nothing has been logged yet.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    /** Waits for the next event and returns it. */
    private String next(int before) {
        // Polls until more than before events exist, then returns the one at index before rather
        // than the newest, so a count taken beforehand yields the first answer to the call under
        // test.
        await(() -> events.size() > before);
        return events.get(before);
    }

    private void init() {
        container.doJuHeChannelInit(activity, initCb);
        // Init is the first event of a fresh test, hence index 0.
        assertEquals("init ok", next(0));
    }

    /** Init and device login, with the notice dialog closed. */
    private void login() {
        init();
        container.doJuHeChannelLogin(loginCb);
        assertTrue(next(1).startsWith("login 1"));
        // Device login is followed by a notice alert, which is closed here so later closeAlert
        // calls find their own dialogs.
        closeAlert("Notice");
    }

    /** Waits for an alert titled title, closes it and returns its message. */
    private String closeAlert(String title) {
        // The alert may not be up yet when a callback has already fired, so this polls until one
        // is showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        // Drains the main looper so work queued by the dismissal runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private String opened() {
        // Each call consumes one started intent, so calls must follow the order in which the
        // container opened pages.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private String extension(int id, JSONObject params) {
        // Counting first makes next return this call's answer even when earlier events exist.
        int before = events.size();
        container.doJuHeChannelExtendsApi(id, params, cb(String.valueOf(id)));
        return next(before);
    }

    private static JSONObject data(Reply reply) throws Exception {
        // The response payload sits under "data" in the JSON that Reply.await returns.
        return reply.await().getJSONObject("data");
    }

    @Test
    public void initSucceedsAndAFailingServerFailsIt() {
        init();
        // Port 1 on loopback refuses connections, so the second init reports a network error as
        // event 1.
        JallaRenSDKConstants.JallaRenSDK_SERVER_URL = "http://127.0.0.1:1";
        try {
            container.doJuHeChannelInit(activity, initCb);
            assertEquals("init failed -1 network error", next(1));
        } finally {
            // Restored in finally because the field is static and later tests rely on it.
            JallaRenSDKConstants.JallaRenSDK_SERVER_URL = server.url();
        }
    }

    @Test
    public void deviceLoginChecksRefundsShowsNoticesAndLogsOut() throws Exception {
        // A refunded order of this device's account, made beforehand.
        JallaRenHttpsApi api = JallaRenHttpsApi.getInstance();
        // The server is prepared directly: quick login yields the same account the container's
        // device login returns, an order is made for it, and verifying it with purchaseState 2
        // leaves it refunded.
        String appId = JallaRenAppInfo.getAppId(activity);
        Reply quick = new Reply();
        api.jallarenQuickLogin(activity, appId, quick);
        JSONObject account = data(quick);
        Reply created = new Reply();
        api.jallarenCreateOrder(activity, account.getString("user_id"), account.getString("access_token"), "huawei", "JH9",
                "6 Gems", "com.demo.gem6", "", "", "s1", "", "", "role-1", "Hero", appId, created);
        String order = data(created).getString("order_id");
        Reply refunded = new Reply();
        api.jallarenVerifyHuaWeiOrder(activity, order, appId, "", "1",
                new JSONObject().put("productId", "com.demo.gem6").put("purchaseState", 2).toString(), appId, refunded);
        refunded.await();

        init();
        container.doJuHeChannelLogin(loginCb);
        assertEquals("login " + account.getString("user_id"), next(1));
        assertTrue(token.startsWith("at_"));
        // The refunded-orders alert comes before the notice; closeAlert checks titles, so this
        // order is required.
        assertTrue(closeAlert("Refunded orders").contains(order));
        assertTrue(closeAlert("Notice").contains("Welcome"));

        // Clicking the floating User button on the decor view opens the user centre with the login
        // token.
        find(activity.getWindow().getDecorView(), Button.class, "User").performClick();
        assertEquals(server.url() + "/page/usercenter?access_token=" + token, opened());
        container.doJuHeChannelLogout(null);
        assertEquals("logout", last());
        shadowOf(Looper.getMainLooper()).idle();
        // The button is removed only once the main looper runs, hence the idle call before the
        // lookup.
        assertNull(find(activity.getWindow().getDecorView(), Button.class, "User"));
        container.doJuHeChannelSwitchAccount(null);
        container.doJuHeChannelPay(new JuHePayInfo(), payCb);
        // Switching account also reports logout, and paying after it fails with -4; the full list
        // pins the event order.
        assertEquals(List.of("init ok", "login " + userId, "logout", "logout", "pay failed -4 not logged in"), events);
    }

    @Test
    public void tiktokLoginGoesThroughTheRedirectAndARefusalFailsIt() {
        login();
        String deviceUser = userId;
        // channel_config.xml ships Only_Third_Login false; this is the entry the container takes when it is true.
        JallaRenSDK.geleilogin();
        // The authorization page carries client_key and a state value that the redirect must echo
        // back.
        Uri page = Uri.parse(opened());
        assertEquals("www.tiktok.com", page.getHost());
        assertEquals("demo_tiktok_key", page.getQueryParameter("client_key"));
        String redirect = "jallarendemo://tiktok/auth?state=" + page.getQueryParameter("state");
        // onNewIntent delivers the redirect as a browser would; a matching state plus a code logs
        // in as a different account.
        container.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect + "&code=tt-player")));
        assertTrue(next(2).startsWith("login 1"));
        assertNotEquals(deviceUser, userId);
        // After this login the account counts as bound, so 1018 succeeds and 1021 fails.
        assertEquals("1018 ok bind", extension(1018, new JSONObject()));
        assertEquals("1021 fail bind", extension(1021, new JSONObject()));

        JallaRenSDK.geleilogin();
        page = Uri.parse(opened());
        container.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jallarendemo://tiktok/auth?state=wrong&code=x")));
        container.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("jallarendemo://tiktok/auth?error=access_denied&state=" + page.getQueryParameter("state"))));
        // Only the last event is checked, which the access_denied redirect carrying the right
        // state must produce as -6.
        assertEquals("login failed -6 access_denied", last());
    }

    @Test
    public void userCenterPagesCarryTheToken() throws Exception {
        login();
        String base = server.url() + "/page/";
        container.doJuHeChannelShowGameCenter();
        assertEquals(base + "usercenter?access_token=" + token, opened());
        // Ids map by index to pages, and each page URL gets the login token appended.
        int[] ids = {1015, 1022, 1023, 1025};
        String[] pages = {"cancellation", "bind", "service", "aihelper"};
        for (int i = 0; i < ids.length; i++) {
            container.doJuHeChannelExtendsApi(ids[i], new JSONObject(), cb("page"));
            assertEquals(base + pages[i] + "?access_token=" + token, opened());
        }
        // 1026 opens a given url unchanged and, without one, the official page with no token.
        container.doJuHeChannelExtendsApi(1026, new JSONObject().put("url", "https://example.org/news"), cb("page"));
        assertEquals("https://example.org/news", opened());
        container.doJuHeChannelExtendsApi(1026, new JSONObject(), cb("page"));
        assertEquals(base + "official", opened());
    }

    private static void approvePurchases(boolean approved) throws Exception {
        // Reflection sets the static purchasesApproved flag on BillingClient: false ends purchases
        // as canceled and true lets them complete.
        Field field = BillingClient.class.getDeclaredField("purchasesApproved");
        field.setAccessible(true);
        field.setBoolean(null, approved);
    }

    @Test
    public void payFailsUnpaidAndIsVerifiedWhenPaid() throws Exception {
        login();
        JuHePayInfo pay = new JuHePayInfo();
        pay.setJuHeOrderId("JH100");
        pay.setProductId("com.demo.gem30");
        pay.setProductName("30 Gems");
        pay.setProductPrice("4.99");
        pay.setServerId("s1");
        pay.setRoleId("role-1");
        container.doJuHeChannelPay(pay, payCb);
        // With purchases unapproved the payment reports code 1, purchase canceled.
        assertEquals("pay failed 1 purchase canceled", next(2));

        approvePurchases(true);
        try {
            container.doJuHeChannelPay(pay, payCb);
            assertEquals("pay success", next(3));
        } finally {
            // Reset in finally so later tests start with purchases unapproved again.
            approvePurchases(false);
        }
        Reply total = new Reply();
        JallaRenHttpsApi.getInstance().jallarenGetRoleTotalAmount(activity, userId, "s1", "role-1", "", total);
        // The verified 4.99 payment shows up in the role's total amount on the server.
        assertEquals(4.99, data(total).getDouble("total_amount"), 0.001);
    }

    @Test
    public void roleDataUploadsReachTheServerAndOtherTypesOnlyCache() throws Exception {
        login();
        // Create, level-up and role-login each upload, so each await polls the server's stored
        // role until the expected field changes.
        container.doJuHeChannelSubmitGameData(role("1"), JuHeConstants.JUHE_DATA_CREATE_ROLE);
        await(() -> server.reportedRole(userId, "s1", "role-1") != null);
        assertEquals("Hero", server.reportedRole(userId, "s1", "role-1").optString("role_name"));
        container.doJuHeChannelSubmitGameData(role("2"), JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        await(() -> server.reportedRole(userId, "s1", "role-1").optString("role_level").equals("2"));
        container.doJuHeChannelSubmitGameData(role("2"), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        await(() -> server.reportedRole(userId, "s1", "role-1").optString("last_report").equals("gameLogin"));
        assertEquals("1500", server.reportedRole(userId, "s1", "role-1").optString("score"));

        // exitServer is not an upload type; the server keeps level 2 while the VIP alert shows the
        // cached level 9.
        container.doJuHeChannelSubmitGameData(role("9"), "exitServer");
        // Requests run one after another, so an upload sent before this one would have landed.
        assertEquals("1013 ok null", extension(1013, new JSONObject()));
        assertEquals("2", server.reportedRole(userId, "s1", "role-1").optString("role_level"));
        int before = events.size();
        container.doJuHeChannelExtendsApi(1012, new JSONObject().put("vip_level", "2").put("score", "88"), cb("1012"));
        assertTrue(closeAlert("VIP").startsWith("Role: Hero (role-1), level 9"));
        assertEquals("1012 ok null", next(before));
    }

    @Test
    public void tiktokBindingExtensions() {
        login();
        // Before any binding, 1018 answers that the account is not bound.
        assertEquals("1018 fail not bind", extension(1018, new JSONObject()));
        int before = events.size();
        // 1019 opens the authorization page and answers only once the redirect with that state
        // arrives, so the count is taken first.
        container.doJuHeChannelExtendsApi(1019, new JSONObject(), cb("1019"));
        Uri page = Uri.parse(opened());
        container.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("jallarendemo://tiktok/auth?code=tt-bind&state=" + page.getQueryParameter("state"))));
        assertEquals("1019 ok bind success", next(before));
        assertEquals("1018 ok bind", extension(1018, new JSONObject()));
        assertEquals("1021 fail bind", extension(1021, new JSONObject()));
    }

    @Test
    public void iapPricesAreKeyedByJifei() throws Exception {
        JSONObject params = new JSONObject().put("ProductIds", new JSONArray().put("jf_6").put("jf_30").put("jf_128").put("jf_x"));
        String answer = extension(1020, params);
        // Strips the "1020 ok " prefix to parse the JSON passed to the callback.
        JSONObject prices = new JSONObject(answer.substring("1020 ok ".length()));
        assertEquals("$0.99", prices.getJSONObject("jf_6").getString("price"));
        assertEquals("com.demo.gem30", prices.getJSONObject("jf_30").getString("productId"));
        // Only two of the four requested ids come back, and answers are keyed by the requested id,
        // not by store product id.
        assertEquals(2, prices.length());

        // 1020 goes to SJJH_SERVER_URL rather than JallaRenSDK_SERVER_URL, so breaking it yields
        // the weak-network message.
        JuHeConstants.SJJH_SERVER_URL = "http://127.0.0.1:1";
        try {
            assertEquals("1020 fail The network is weak, please try again.", extension(1020, params));
        } finally {
            JuHeConstants.SJJH_SERVER_URL = server.url();
        }
    }

    @Test
    public void shareEventAndNoticeExtensions() throws Exception {
        login();
        assertEquals("1001 ok null", extension(1001, new JSONObject().put("fb_share_url", "https://example.org/game")));
        // The share url is percent-encoded into the sharer's u parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fexample.org%2Fgame", opened());
        container.doJuHeChannelExtendsApi(1010, new JSONObject().put("event_name", "tutorial_done").put("step", "3"), cb("1010"));
        // Each logged entry is the event name plus the remaining params as JSON; event_name itself
        // is not in the JSON.
        String[] logged = AppsFlyerLib.LOGGED.get(AppsFlyerLib.LOGGED.size() - 1);
        assertEquals("tutorial_done", logged[0]);
        assertEquals("{\"step\":\"3\"}", logged[1]);
        // On the device account 1021 answers ok unbind, whereas after a third-party login it
        // fails.
        assertEquals("1021 ok unbind", extension(1021, new JSONObject()));
        container.doJuHeChannelExtendsApi(1024, new JSONObject(), cb("1024"));
        // 1024 reports through an alert titled Notice rather than through a callback event the
        // test checks.
        assertTrue(closeAlert("Notice").contains("Maintenance"));
    }

    @Test
    public void exitKeysAndLifecycle() {
        init();
        // Logging out with nobody logged in adds no logout event, as the final assert confirms.
        container.doJuHeChannelLogout(null);
        container.doJuHeChannelAppExit(() -> events.add("exit"));
        assertEquals("exit", last());
        // The back key is consumed by the container, which returns true.
        assertTrue(container.dispatchKeyEvent(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        container.onStart(activity);
        container.onResume(activity);
        container.onActivityResult(1, 0, null);
        container.onRequestPermissionsResult(1, new String[0], new int[0]);
        container.onPause(activity);
        container.onStop(activity);
        container.onRestart(activity);
        container.onDestroy(activity);
        container.doJuHeChannelLogin(loginCb);
        // After onDestroy the container acts as uninitialized, so login fails with -4.
        assertEquals("login failed -4 not initialized", last());
        assertFalse(events.contains("logout"));
    }
}
