/*
 * Tests for the IP-info controller and the order-report controller, run under Robolectric against
 * the test server from ServerTestBase. The IP tests pass a callback that writes "ok <ip>" or "fail
 * <message>" into a one-slot array, then poll with await until it is set. The order test polls the
 * TDAnalytics.TRACKED list instead. The @Before step clears the static controller, the auth-key
 * property and the tracked events, so each test starts without state left from the one before.
 */
package com.gartavia.ctrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.gartavia.callback.JuHeIpInfoCb;
import com.gartavia.utils.JuHeConstants;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.ServerTestBase;

/** The IP-info and order-report flows against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JuHeIpOrderCtrlTest extends ServerTestBase {
    /**
     * One-slot holder, so the anonymous callback can leave a result for the test thread to read.
     * Tests set it back to null before each new request, so await waits for the next answer rather
     * than the old one.
     */
    private final String[] answer = new String[1];

    @Before
    public void freshCtrl() {
        JuHeIpCtrl.controller = null;
        System.clearProperty("juhe.ip.auth.key");
        TDAnalytics.TRACKED.clear();
    }

    private JuHeIpInfoCb ipCb() {
        return new JuHeIpInfoCb() {
            @Override
            public void onJuHeSuccess(JSONObject info) {
                answer[0] = "ok " + info.optJSONObject("data").optString("ip");
            }

            @Override
            public void onJuHeFail(String message) {
                answer[0] = "fail " + message;
            }
        };
    }

    @Test
    public void ipInfoIsFetchedThenServedFromCache() {
        JuHeIpCtrl.getInstance().getIp(activity, ipCb());
        await(() -> answer[0] != null);
        assertEquals("ok 127.0.0.1", answer[0]);
        // The first fetch must have stored the info in the jh_ip_info preferences, and the second
        // call below relies on that entry.
        assertNotNull(activity.getSharedPreferences("jh_ip_info", 0).getString("ip_info", null));

        answer[0] = null;
        String url = JuHeConstants.SJJH_SERVER_URL;
        // Points the controller at an address the test expects no reply from, so a success can
        // only come from the stored entry. The finally puts back the shared static URL for later
        // tests.
        JuHeConstants.SJJH_SERVER_URL = "http://127.0.0.1:9";
        try {
            JuHeIpCtrl.getInstance().getIp(activity, ipCb());
        } finally {
            JuHeConstants.SJJH_SERVER_URL = url;
        }
        // There is no await here, so the stored answer must reach the callback before getIp
        // returns.
        assertEquals("ok 127.0.0.1", answer[0]);
    }

    @Test
    public void ipInfoFailsOnWrongSignAndOnNoAnswer() {
        // A different auth key makes the reply's signature check fail, which gives "sign error".
        System.setProperty("juhe.ip.auth.key", "another-key");
        JuHeIpCtrl.getInstance().getIp(activity, ipCb());
        await(() -> answer[0] != null);
        assertEquals("fail sign error", answer[0]);

        answer[0] = null;
        String url = JuHeConstants.SJJH_SERVER_URL;
        JuHeConstants.SJJH_SERVER_URL = "http://127.0.0.1:9";
        try {
            JuHeIpCtrl.getInstance().getIp(activity, ipCb());
            await(() -> answer[0] != null);
        } finally {
            JuHeConstants.SJJH_SERVER_URL = url;
        }
        // No successful fetch has stored an entry in this test, so the unreachable URL ends in the
        // null-data failure.
        assertEquals("fail data from jhserver is null", answer[0]);
    }

    @Test
    public void orderReportTracksTypedFieldsAndSkipsUnknownAndPendingOrders() throws Exception {
        JuHeOrderCtrl.instance().getOrderInfo(activity, "JH20261224001");
        // Reports arrive asynchronously, so the test waits for the first tracked event. Each entry
        // holds an event name and a JSON props string.
        await(() -> !TDAnalytics.TRACKED.isEmpty());
        assertEquals("purchase_success", TDAnalytics.TRACKED.get(0)[0]);
        JSONObject props = new JSONObject(TDAnalytics.TRACKED.get(0)[1]);
        assertEquals(6.0, props.getDouble("money"), 0.001);
        // Using get rather than getInt checks the stored type: status and is_sandbox must be
        // Integer values, not strings or booleans.
        assertEquals(1, props.get("status"));
        assertEquals(1, props.get("is_sandbox"));
        assertEquals("USD", props.getString("currency"));

        JuHeOrderCtrl.instance().getOrderInfo(activity, "JH-unknown");
        // A pending order has no real_money yet.
        JuHeOrderCtrl.instance().getOrderInfo(activity, "JH20261224002");
        JuHeOrderCtrl.instance().getOrderInfo(activity, "JH20261224003");
        // Three more requests give only one more event, because the unknown id and the pending
        // order track nothing. The count stops at 2, and the second entry carries the large
        // real_money 199999.99.
        await(() -> TDAnalytics.TRACKED.size() == 2);
        assertEquals(2, TDAnalytics.TRACKED.size());
        assertEquals(199999.99, new JSONObject(TDAnalytics.TRACKED.get(1)[1]).getDouble("real_money"), 0.001);
    }
}
