/*
 * Exercises the JallaRenHttpsApi singleton end to end against the test server, with one test per
 * flow: init config and network failure, accounts, third-party logins with account binding,
 * orders, reports, and info with personal identity. Each request gets a Reply from ServerTestBase,
 * and the test blocks on its await for the JSON answer. The ok and refused helpers assert the
 * success flag and unwrap the data or the message. Names, emails and ids built from
 * System.nanoTime keep repeated runs from clashing with state the server already holds. Reports
 * that take no callback are checked by polling the server's stored role instead.
 */
package com.jallaren.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.JallaRenLoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import testsupport.ServerTestBase;

/** Every JallaRenHttpsApi call against the server stand-in, grouped by flow. */
@RunWith(RobolectricTestRunner.class)
public class JallaRenHttpsApiTest extends ServerTestBase {
    /**
     * Redirect URI passed unchanged to every token login and binding call that needs one.
     */
    private static final String REDIRECT = "jallarendemo://tiktok/auth";
    private JallaRenHttpsApi api;
    private String appId;
    private String device;
    private String bundle;

    /**
     * App id, device id and bundle id are read once per test and sent with most requests.
     */
    @Before
    public void setUpApi() {
        api = JallaRenHttpsApi.getInstance();
        appId = JallaRenAppInfo.getAppId(activity);
        device = JallaRenDeviceInfo.getDeviceID(activity);
        bundle = JallaRenAppInfo.getBundleId(activity);
    }

    /**
     * Turns a request into its JSON answer. The Reply acts as the callback, and await blocks until
     * it fires. The result is null after a network failure.
     */
    private JSONObject reply(Consumer<JallaRenHttpsResult> request) throws Exception {
        Reply reply = new Reply();
        request.accept(reply);
        return reply.await();
    }

    /** The data of a successful reply (a JSONObject or JSONArray). */
    private Object ok(Consumer<JallaRenHttpsResult> request) throws Exception {
        JSONObject json = reply(request);
        // The reply text is the assertion message, so a failure shows what the server sent.
        assertTrue(json.toString(), json.getBoolean("success"));
        return json.get("data");
    }

    private JSONObject okObject(Consumer<JallaRenHttpsResult> request) throws Exception {
        // The cast fails if data has the other shape, which points to using the wrong helper.
        return (JSONObject) ok(request);
    }

    private JSONArray okArray(Consumer<JallaRenHttpsResult> request) throws Exception {
        return (JSONArray) ok(request);
    }

    /** The message of a refused reply. */
    private String refused(Consumer<JallaRenHttpsResult> request) throws Exception {
        JSONObject json = reply(request);
        assertFalse(json.toString(), json.getBoolean("success"));
        // getString throws if a refusal carries no message.
        return json.getString("message");
    }

    private JSONObject quickLogin() throws Exception {
        // Login without credentials. The accounts test shows that two calls in a row return the
        // same user_id.
        return okObject(r -> api.jallarenQuickLogin(activity, appId, r));
    }

    @Test
    public void initConfigShowsTheLoadingDialogUntilTheReply() throws Exception {
        Reply reply = new Reply();
        // Nothing awaits yet, so the loading dialog is checked while the request is still open.
        api.jallarenGetInitConfig(activity, reply);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof JallaRenLoadingDialog && loading.isShowing());
        ViewGroup content = (ViewGroup) loading.findViewById(android.R.id.content);
        // The dialog content is a row whose second child is the label, so a layout change breaks
        // these index lookups.
        ViewGroup row = (ViewGroup) content.getChildAt(0);
        assertEquals("Loading…", ((TextView) row.getChildAt(1)).getText().toString());

        // After the answer arrives, the test expects the dialog to be closed.
        JSONObject config = reply.await().getJSONObject("data");
        assertFalse(loading.isShowing());
        // The user-center link is built on the test server's base URL.
        assertEquals(server.url() + "/page/usercenter", config.getString("user_center_url"));
    }

    @Test
    public void networkFailureAnswersNullAndClosesTheDialog() throws Exception {
        // A static URL with nothing listening makes the request fail. The finally points it back
        // at the test server so later tests can still connect.
        JallaRenSDKConstants.JallaRenSDK_SERVER_URL = "http://127.0.0.1:1";
        try {
            Reply reply = new Reply();
            api.jallarenGetInitConfig(activity, reply);
            // On a network failure the callback gets null rather than a JSON error object.
            assertNull(reply.await());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            JallaRenSDKConstants.JallaRenSDK_SERVER_URL = server.url();
        }
    }

    @Test
    public void accounts() throws Exception {
        // nanoTime makes the email unique, so registration is not refused as a duplicate.
        String email = "player" + System.nanoTime() + "@example.org";
        String code = okObject(r -> api.jallarenSendCode(activity, email, "", appId, r)).getString("code");
        String captchaUuid = "uuid-" + System.nanoTime();
        ok(r -> api.jallarenGetCodeImage(activity, appId, captchaUuid, r));
        // A wrong image code is refused with "captcha error" even when the email code is valid.
        // The next call, with an empty image code and uuid "1", succeeds.
        assertEquals("captcha error", refused(r -> api.jallarenEmailRegister(activity, email, code, "XXXX", "pw1",
                device, appId, bundle, captchaUuid, appId, r)));
        ok(r -> api.jallarenEmailRegister(activity, email, code, "", "pw1", device, appId, bundle, "1", appId, r));

        String user = "hero" + System.nanoTime();
        ok(r -> api.jallarenRegister(activity, user, "pw2", device, appId, bundle, appId, r));
        // Reusing a name is refused whatever password is sent.
        assertEquals("username already exists", refused(r -> api.jallarenRegister(activity, user, "x", device, appId, bundle, appId, r)));
        assertEquals(quickLogin().getString("user_id"), quickLogin().getString("user_id"));

        // Login takes steps: credentials give a one-time code, the code gives an access_token, and
        // the token gives user info.
        assertEquals("wrong password", refused(r -> api.jallarenGetLoginCode(activity, user, "bad", device, appId, bundle, appId, r)));
        String loginCode = okObject(r -> api.jallarenGetLoginCode(activity, user, "pw2", device, appId, bundle, appId, r)).getString("code");
        String token = okObject(r -> api.getTokenByCode(activity, loginCode, "1", appId, "secret", r)).getString("access_token");
        // The same code used twice is refused, so each login code works only once.
        assertEquals("invalid code", refused(r -> api.getTokenByCode(activity, loginCode, "1", appId, "secret", r)));
        assertEquals(user, okObject(r -> api.getUserInfoByToken(activity, token, r)).getString("username"));
        assertEquals("invalid access_token", refused(r -> api.getUserInfoByToken(activity, "nope", r)));

        // The random account comes with its password, and the login below shows it works.
        JSONObject random = okObject(r -> api.getRandomAccount(activity, r));
        String randomName = random.getString("username");
        String randomPassword = random.getString("password");
        ok(r -> api.jallarenGetLoginCode(activity, randomName, randomPassword, device, appId, bundle, appId, r));

        ok(r -> api.jallarenChangePwd(activity, user, "pw2", "pw3", "pw3", device, appId, appId, r));
        // After the change the old password is refused and the new one is accepted.
        refused(r -> api.jallarenGetLoginCode(activity, user, "pw2", device, appId, bundle, appId, r));
        ok(r -> api.jallarenGetLoginCode(activity, user, "pw3", device, appId, bundle, appId, r));

        String code2 = okObject(r -> api.jallarenSendCode(activity, email, "", appId, r)).getString("code");
        // A reset by email needs a fresh code. The email then works as a login name with the new
        // password.
        ok(r -> api.jallarenChangePwdByEmail(activity, email, code2, "pw4", appId, appId, r));
        ok(r -> api.jallarenGetLoginCode(activity, email, "pw4", device, appId, bundle, appId, r));
    }

    @Test
    public void thirdPartyLoginsAndTikTokBinding() throws Exception {
        // User ids gathered from six login providers. A set size of 6 shows no two providers
        // shared an account.
        Set<String> users = new HashSet<>();
        String fb = okObject(r -> api.jallarenVerifyFbLoginToken(activity, appId, "fb-1", device, bundle, appId, r)).getString("user_id");
        // The same provider token twice gives the same user, so a repeat login reuses the account.
        assertEquals(fb, okObject(r -> api.jallarenVerifyFbLoginToken(activity, appId, "fb-1", device, bundle, appId, r)).getString("user_id"));
        users.add(fb);
        users.add(okObject(r -> api.jallarenVerifyHuaWeiLoginToken(activity, appId, "hw-1", device, bundle, appId, r)).getString("user_id"));
        users.add(okObject(r -> api.jallarenVerifyGoogleLoginToken(activity, appId, "g-1", device, bundle, appId, r)).getString("user_id"));
        users.add(okObject(r -> api.jallarenVerifyAppleLoginToken(activity, appId, "auth", "a-1", device, bundle, appId, r)).getString("user_id"));
        users.add(okObject(r -> api.jallarenVerifyNaverLoginToken(activity, appId, "n-1", device, bundle, appId, r)).getString("user_id"));
        String tiktokUser = okObject(r -> api.jallarenVerifyTiktokLoginToken(activity, "tt-login", "verifier", REDIRECT, appId, r)).getString("user_id");
        users.add(tiktokUser);
        assertEquals(6, users.size());
        // A token login without a code verifier is refused.
        assertEquals("missing code_verifier", refused(r -> api.jallarenVerifyTiktokLoginToken(activity, "tt-login", "", REDIRECT, appId, r)));

        String token = quickLogin().getString("access_token");
        // Binding sets the bind flag to 1, both in the bind reply and in later user info.
        assertEquals(1, okObject(r -> api.bindTikTokId(activity, token, "tt-bind", "verifier", REDIRECT, r)).getInt("is_bind_tiktok"));
        assertEquals(1, okObject(r -> api.getUserInfoByToken(activity, token, r)).getInt("is_bind_tiktok"));
        // Binding a login code already tied to another user is refused.
        assertEquals("tiktok account already bound to another user",
                refused(r -> api.bindTikTokId(activity, token, "tt-login", "verifier", REDIRECT, r)));
    }

    @Test
    public void orders() throws Exception {
        // A unique provider token makes a new buyer with no past payments, so the totals below
        // start from zero.
        JSONObject login = okObject(r -> api.jallarenVerifyGoogleLoginToken(activity, appId, "buyer-" + System.nanoTime(), device, bundle, appId, r));
        String uid = login.getString("user_id");
        String token = login.getString("access_token");
        // The price travels inside the extra JSON string, and the totals later equal this price.
        String extra = new JSONObject().put("price", "4.99").toString();
        String order = okObject(r -> api.jallarenCreateOrder(activity, uid, token, "google", "JH1", "30 Gems", "com.demo.gem30",
                "", "ext", "s1", "", extra, "role-1", "Hero", appId, r)).getString("order_id");
        // Creating an order needs a valid token for the user.
        assertEquals("invalid access_token", refused(r -> api.jallarenCreateOrder(activity, uid, "bad", "google", "JH1", "30 Gems",
                "com.demo.gem30", "", "ext", "s1", "", extra, "role-1", "Hero", appId, r)));
        assertEquals("com.demo.gem30", okObject(r -> api.jallarenGetProductInfo(activity, "com.demo.gem30", appId, r)).getString("product_id"));
        // Lookups by order id echo the same id, while an unknown id is refused.
        assertEquals(order, okObject(r -> api.jallarenGetMyCardAuthCode(activity, device, appId, bundle, order, appId, r)).getString("order_id"));
        assertEquals(order, okObject(r -> api.jallarenGetPayermaxToken(activity, device, appId, bundle, order, appId, r)).getString("order_id"));
        assertEquals("unknown order", refused(r -> api.jallarenGetPayermaxToken(activity, device, appId, bundle, "JR0", appId, r)));
        // A new order stays in created state until a purchase is verified.
        assertEquals("created", okObject(r -> api.jallarenCheckOrderStatus(activity, device, appId, bundle, order, appId, r)).getString("status"));

        String paid = new JSONObject().put("productId", "com.demo.gem30").put("purchaseState", 0).toString();
        // A purchase with purchaseState 0 marks the order paid. A second verification of the same
        // purchase is refused.
        assertEquals("paid", okObject(r -> api.jallarenVerifyGoogleOrder(activity, uid, order, appId, bundle, "1", paid, appId, r)).getString("status"));
        assertEquals("order already paid", refused(r -> api.jallarenVerifyGoogleOrder(activity, uid, order, appId, bundle, "1", paid, appId, r)));
        // This verification path still answers paid for an order that is already paid, unlike the
        // repeat above.
        assertEquals("paid", okObject(r -> api.jallarenVerifyMyCardOrder(activity, device, appId, bundle, order, "d", appId, r)).getString("status"));

        String second = okObject(r -> api.jallarenCreateOrder(activity, uid, token, "huawei", "JH2", "6 Gems", "com.demo.gem6",
                "", "ext", "s1", "", "", "role-1", "Hero", appId, r)).getString("order_id");
        String wrongProduct = new JSONObject().put("productId", "com.demo.gem30").put("purchaseState", 2).toString();
        // A purchase whose productId differs from the ordered product is refused.
        assertEquals("productId does not match the order", refused(r -> api.jallarenVerifyHuaWeiOrder(activity, second, appId, bundle, "1", wrongProduct, appId, r)));
        String refunded = new JSONObject().put("productId", "com.demo.gem6").put("purchaseState", 2).toString();
        // purchaseState 2 with the right product marks the order refunded.
        assertEquals("refunded", okObject(r -> api.jallarenVerifyHuaWeiOrder(activity, second, appId, bundle, "1", refunded, appId, r)).getString("status"));

        JSONObject payData = okObject(r -> api.jallarenGetUserPayData(activity, token, r));
        // Only the paid first order counts, as one payment of 4.99. The refunded order adds
        // nothing.
        assertEquals(1, payData.getInt("pay_count"));
        assertEquals(4.99, payData.getDouble("total_amount"), 0.001);
        assertEquals(4.99, okObject(r -> api.jallarenGetRoleTotalAmount(activity, uid, "s1", "role-1", appId, r)).getDouble("total_amount"), 0.001);
        // Totals are kept per server and role, so another server id gives 0.
        assertEquals(0, okObject(r -> api.jallarenGetRoleTotalAmount(activity, uid, "s2", "role-1", appId, r)).getDouble("total_amount"), 0.001);
        // The refunded order is the first entry in the refund list.
        assertEquals(second, okArray(r -> api.getRefundOrderList(activity, uid, token, appId, r)).getJSONObject(0).getString("order_id"));
    }

    @Test
    public void reports() throws Exception {
        ok(r -> api.jallarenUploadActive(activity, r));
        ok(r -> api.uploadFirebasePushToken(activity, "fcm", "push-token", appId, device, appId, r));
        String uid = quickLogin().getString("user_id");
        // Role reports take no callback, so the test polls the server's stored role until it
        // appears.
        api.jallarenUploadRoleCreate(activity, uid, "role-9", "Mage", "1", "s2", "Server Two", "1766570000", appId);
        await(() -> server.reportedRole(uid, "s2", "role-9") != null);
        assertEquals("Mage", server.reportedRole(uid, "s2", "role-9").optString("role_name"));
        api.jallarenUploadRoleLevelUp(activity, uid, "role-9", "Mage", "5", "s2", "Server Two", "1766570000", appId);
        // Each report type sets last_report, which lets the test wait for this specific update
        // rather than the earlier record.
        await(() -> server.reportedRole(uid, "s2", "role-9").optString("last_report").equals("level"));
        assertEquals("5", server.reportedRole(uid, "s2", "role-9").optString("role_level"));
        // The login report also carries the VIP level and score as its last two arguments.
        api.jallarenUploadRoleLogin(activity, uid, "role-9", "Mage", "5", "s2", "Server Two", "1766570000", appId, "3", "250");
        await(() -> server.reportedRole(uid, "s2", "role-9").optString("last_report").equals("gameLogin"));
        JSONObject role = server.reportedRole(uid, "s2", "role-9");
        assertEquals("3", role.optString("vip_level"));
        assertEquals("250", role.optString("score"));
    }

    @Test
    public void infoAndPersonal() throws Exception {
        String uuid = "uuid-" + System.nanoTime();
        // The captcha image comes back as an inline base64 SVG data URI.
        assertTrue(okObject(r -> api.jallarenGetCodeImage(activity, appId, uuid, r)).getString("image").startsWith("data:image/svg+xml;base64,"));
        String token = quickLogin().getString("access_token");

        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(okObject(r -> api.checkVipStatus(activity, token, "s1", "role-1", r)).getBoolean("is_vip"));
        // assertSame on the latest dialog shows that the VIP check opened no new loading dialog.
        assertSame("checkVipStatus shows no loading dialog", before, ShadowDialog.getLatestDialog());
        // A new quick-login user has no refunds, so the list is empty.
        assertEquals(0, okArray(r -> api.getRefundOrderList(activity, "", token, appId, r)).length());
        // The notice list holds two entries on the test server.
        assertEquals(2, okArray(r -> api.getVFiveNoticeList(activity, appId, r)).length());

        String otp = okObject(r -> api.jallarenPersonalSendSms(activity, token, "+15550100", r)).getString("otp");
        // Picks a code that always differs from the real one, whatever digits were sent.
        String wrong = otp.equals("000000") ? "111111" : "000000";
        assertEquals("otp error", refused(r -> api.jallarenPersonalIdentity(activity, token, "Ann", "f", "2000-01-01", "+15550100", wrong, "", r)));
        // The matching code confirms the identity and returns the name and a non-empty user_id.
        JSONObject identity = okObject(r -> api.jallarenPersonalIdentity(activity, token, "Ann", "f", "2000-01-01", "+15550100", otp, "", r));
        assertEquals("Ann", identity.getString("name"));
        assertNotEquals("", identity.getString("user_id"));
    }
}
