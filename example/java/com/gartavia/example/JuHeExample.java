/*
 * The example start: plays the game's aggregation layer (not in this repository) under Robolectric.
 * It starts the server stand-in, builds an Activity, creates JuHeSdkContainer_VFive and the ctrls and
 * drives them in order, printing one "[example]" line for each callback result. Its name keeps the
 * plain test command from running it; the README gives the command that does.
 */
package com.gartavia.example;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.ServerTestBase.find;
import static testsupport.ServerTestBase.registerBrowser;
import static testsupport.ServerTestBase.role;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.JuHeIpInfoCb;
import com.gartavia.callback.OnJuHeAppExitCallBack;
import com.gartavia.callback.OnJuHeChannelLoginCallback;
import com.gartavia.callback.OnJuHeInitCallBack;
import com.gartavia.callback.OnJuHeLogoutCallBack;
import com.gartavia.callback.OnJuHePayCallBack;
import com.gartavia.container.IJuHeContainer;
import com.gartavia.container.JuHeSdkContainer_VFive;
import com.gartavia.ctrls.JuHeAgeTipsCtrl;
import com.gartavia.ctrls.JuHeGoogleUmpCtrl;
import com.gartavia.ctrls.JuHeIpCtrl;
import com.gartavia.ctrls.JuHeOrderCtrl;
import com.gartavia.ctrls.JuHePrivacyCtrl;
import com.gartavia.utils.JuHeChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.view.JuHeAgeTipsPage;
import com.gartavia.view.JuHePrivacyView;
import com.jallaren.utils.JallaRenSDKConstants;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Runs under Robolectric's test runner, so the Activity, the main Looper and dialogs are
 * simulated; the one test method prints results and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class JuHeExample {
    /**
     * Built once at the start of run and then passed to every container and ctrl call;
     * startedIntent reads the activity starts recorded on its shadow.
     */
    private Activity activity;
    /**
     * Number of result lines printed so far. Every wait compares against it, so a callback that
     * prints nothing makes the following waitFor run its full five seconds before run carries on.
     */
    private int printed;

    /**
     * All output goes through here so that the printed count stays in step with what appears on
     * the console.
     */
    private void print(String line) {
        System.out.println("[example] " + line);
        printed++;
    }

    /** Runs the main looper until count result lines are printed or five seconds pass. */
    private void waitFor(int count) throws InterruptedException {
        // On timeout the loop just ends and run carries on; nothing fails.
        long end = System.currentTimeMillis() + 5000;
        while (printed < count && System.currentTimeMillis() < end) {
            // Idling runs tasks posted to the main looper, such as JuHeWebAction callbacks. The
            // short sleep gives background threads time to finish their requests between idles.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle, so tasks posted just as the count was reached still run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers what the player would: closes the dialog on top and reports a page opened. */
    private void settle() throws InterruptedException {
        // With count equal to printed the loop is skipped, so this only idles once to flush
        // pending work before looking for a dialog.
        waitFor(printed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Closing one dialog may lead to another, so it repeats until the latest dialog is gone or
        // hidden. Each close prints one line and then waits up to five seconds for a further line,
        // such as a callback the dismissal triggers.
        while (dialog != null && dialog.isShowing()) {
            print("dialog shown and closed");
            dialog.dismiss();
            waitFor(printed + 1);
            dialog = ShadowDialog.getLatestDialog();
        }
    }

    /**
     * Removes and returns the oldest recorded activity start, or null when there is none, so two
     * calls never return the same intent.
     */
    private Intent startedIntent() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Puts name in front of both outcomes, so each printed line shows which call it answers.
     */
    private JuHeCommonCb cb(final String name) {
        return new JuHeCommonCb() {
            @Override
            public void onJuHeSuccess(String result) {
                print(name + " success: " + result);
            }

            @Override
            public void onJuHeFail(String message) {
                print(name + " fail: " + message);
            }
        };
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        // Both server URL fields point at the local server before any container or ctrl call, so
        // every request made below reaches it.
        JuHeConstants.SJJH_SERVER_URL = server.url();
        JallaRenSDKConstants.JallaRenSDK_SERVER_URL = server.url();
        // setup() takes the activity through create, start and resume, so it has a window for
        // dialogs and added content views.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        registerBrowser(activity);
        IJuHeContainer container = new JuHeSdkContainer_VFive();
        print("channel sdk version " + container.getJuHeChannelSdkVersion());
        // Lifecycle calls come before init, in the order an Activity would make them.
        container.onCreate(activity);
        container.onStart(activity);
        container.onResume(activity);

        container.doJuHeChannelInit(activity, new OnJuHeInitCallBack() {
            @Override
            public void onJuHeInitSuccess(Object o) {
                print("init success");
            }

            @Override
            public void onJuHeInitFailed(String code, String message, String extra) {
                print("init failed: " + code + " " + message);
            }
        });
        // Each waitFor(printed + 1) blocks until the call's callback prints, or until five seconds
        // pass.
        waitFor(printed + 1);

        container.doJuHeChannelLogin(new OnJuHeChannelLoginCallback() {
            @Override
            public void onJuHeChannelLoginSuccess(JuHeChannelUserInfo info) {
                print("login success: user " + info.getChannel_userid() + ", token " + info.getChannel_token());
            }

            @Override
            public void onJuHeChannelLoginFailed(String code, String message, String extra) {
                print("login failed: " + code + " " + message);
            }

            @Override
            public void onJuHeChannelLogoutSuccess(String message) {
                print("logout success: " + message);
            }
        });
        waitFor(printed + 1);
        // Closes any dialog that login left open before role data is submitted.
        settle();

        // Game data submission has no callback, so there is no wait after these three calls; one
        // line is printed by hand to record them.
        container.doJuHeChannelSubmitGameData(role("1"), JuHeConstants.JUHE_DATA_CREATE_ROLE);
        container.doJuHeChannelSubmitGameData(role("2"), JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
        container.doJuHeChannelSubmitGameData(role("2"), JuHeConstants.JUHE_DATA_ROLE_LOGIN);
        print("role data submitted: create, level-up, login");

        JuHePayInfo pay = new JuHePayInfo();
        // The millisecond suffix gives each run a different order id.
        pay.setJuHeOrderId("JH" + System.currentTimeMillis());
        pay.setProductId("com.demo.gem6");
        pay.setProductName("6 Gems");
        pay.setProductPrice("0.99");
        pay.setServerId("s1");
        pay.setServerName("Server One");
        pay.setRoleId("role-1");
        pay.setRoleName("Hero");
        pay.setRoleLevel("2");
        container.doJuHeChannelPay(pay, new OnJuHePayCallBack() {
            @Override
            public void onJuHePaySuccess(String result) {
                print("pay success: " + result);
            }

            @Override
            public void onJuHePayFailed(String code, String message, String extra) {
                print("pay failed: " + code + " " + message);
            }
        });
        waitFor(printed + 1);

        // Every id is sent with an identical params object that is rebuilt on each pass.
        int[] ids = {1001, 1010, 1012, 1013, 1015, 1018, 1019, 1020, 1021, 1022, 1023, 1024, 1025, 1026};
        for (int id : ids) {
            JSONObject params = new JSONObject()
                    .put("fb_share_url", "https://example.org/game")
                    .put("event_name", "tutorial_done").put("step", "3")
                    .put("vip_level", "2").put("score", "88")
                    .put("ProductIds", new JSONArray().put("jf_6").put("jf_30").put("jf_128"))
                    .put("url", "https://example.org/official");
            // Saved so that an extension that neither answered nor opened a page still gets a
            // "done" line.
            int before = printed;
            container.doJuHeChannelExtendsApi(id, params, cb("extension " + id));
            waitFor(printed + 1);
            settle();
            // After settle has closed any dialogs, a recorded start shows that the extension
            // opened a page.
            Intent opened = startedIntent();
            if (opened != null) {
                print("extension " + id + " opened " + opened.getData());
                // For this id the state query parameter of the opened page is sent back in a
                // deep-link intent with a code, through onNewIntent, as a redirect back into the
                // app would arrive; the wait is for the callback that follows.
                if (id == 1019) {
                    Uri page = opened.getData();
                    container.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jallarendemo://tiktok/auth?code=demo-code&state="
                            + page.getQueryParameter("state"))));
                    waitFor(printed + 1);
                }
            } else if (printed == before) {
                print("extension " + id + " done");
            }
        }

        container.doJuHeChannelShowGameCenter();
        print("game center opened " + startedIntent().getData());
        print("dispatchKeyEvent -> " + container.dispatchKeyEvent(activity, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Result and lifecycle forwards with empty arguments; nothing is read back from them.
        container.onActivityResult(1, Activity.RESULT_OK, null);
        container.onRequestPermissionsResult(1, new String[0], new int[0]);
        container.onPause(activity);
        container.onStop(activity);
        container.onRestart(activity);

        // OnJuHeLogoutCallBack has no methods. The logout outcome is expected on
        // onJuHeChannelLogoutSuccess of the login callback registered earlier, and that is the
        // line this wait counts.
        container.doJuHeChannelLogout(new OnJuHeLogoutCallBack() {
        });
        waitFor(printed + 1);
        container.doJuHeChannelAppExit(new OnJuHeAppExitCallBack() {
            @Override
            public void JuHeGameExit() {
                print("exit: game may close");
            }
        });
        // The container part ends here; below, the ctrls are called directly, the way the
        // aggregation layer calls them.
        container.onDestroy(activity);

        // The ctrls, as the aggregation layer calls them.
        JSONObject privacy = new JSONObject().put("success", true).put("data", new JSONObject()
                .put("enable_status", "1").put("privacy_content", "We keep your account data to run the game.")
                .put("agreement_url", server.url() + "/page/official").put("policy_url", server.url() + "/page/official"));
        // The privacy object has the shape of a server answer, success plus data. The page this
        // check opens is taken from the recorded starts and used to build JuHePrivacyView, so its
        // Agree button can be clicked.
        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, privacy, cb("privacy"));
        settle();
        Intent privacyPage = startedIntent();
        Activity view = Robolectric.buildActivity(JuHePrivacyView.class, privacyPage).setup().get();
        print("privacy view opened; pressing Agree");
        find(view.getWindow().getDecorView(), Button.class, "Agree").performClick();
        waitFor(printed + 1);
        // The same check runs again after Agree was pressed, so the printed line shows how the
        // ctrl answers once the player has agreed.
        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, privacy, cb("privacy again"));
        waitFor(printed + 1);

        for (String status : new String[]{"NOT_REQUIRED", "REQUIRED", "UNKNOWN", "FAIL"}) {
            // Each status is tried in turn, and settle closes any consent dialog before the next
            // one.
            System.setProperty("ump.status", status);
            JuHeGoogleUmpCtrl.instance().showGoogleUmpView(activity, cb("ump " + status));
            waitFor(printed + 1);
            settle();
        }

        JuHeIpCtrl.getInstance().getIp(activity, new JuHeIpInfoCb() {
            @Override
            public void onJuHeSuccess(JSONObject info) {
                print("ip info: " + info);
            }

            @Override
            public void onJuHeFail(String message) {
                print("ip info fail: " + message);
            }
        });
        waitFor(printed + 1);

        // The order ctrl takes no callback, so the run waits for a new TDAnalytics.TRACKED entry
        // instead, idling the looper until the list grows or five seconds pass.
        int tracked = TDAnalytics.TRACKED.size();
        JuHeOrderCtrl.instance().getOrderInfo(activity, "JH20261224001");
        long end = System.currentTimeMillis() + 5000;
        while (TDAnalytics.TRACKED.size() == tracked && System.currentTimeMillis() < end) {
            waitFor(printed);
        }
        // Element 1 of the newest tracked entry is what the report shows.
        print("order report tracked: " + TDAnalytics.TRACKED.get(TDAnalytics.TRACKED.size() - 1)[1]);

        JSONObject ageTips = new JSONObject().put("success", true).put("data", new JSONObject()
                .put("icon", server.url() + "/page/official").put("content_url", server.url() + "/page/official")
                .put("pos_x", 0.9).put("pos_y", 0.1).put("enable_aat_first", true));
        // pos_x 0.9 and pos_y 0.1 are fractions of the screen, so the icon sits 90% across and 10%
        // down; enable_aat_first goes with the first-time page whose start is read next.
        JuHeAgeTipsCtrl.instance().showJuHeAgeTipsIcon(activity, ageTips, cb("age tips"));
        // waitFor(printed) only idles once; the page the ctrl started is then read from the
        // recorded starts.
        waitFor(printed);
        Intent agePage = startedIntent();
        print("age tips icon shown; first-time page opened " + agePage.getStringExtra("JUHE_AGE_FIT_URL"));
        Activity page = Robolectric.buildActivity(JuHeAgeTipsPage.class, agePage).setup().get();
        // The first-time page is closed before the icon is looked up in the activity's own decor
        // view.
        find(page.getWindow().getDecorView(), Button.class, "Close").performClick();
        waitFor(printed + 1);
        ImageView icon = find(activity.getWindow().getDecorView(), ImageView.class, null);
        // The tap runs JuHeAgeTipsIcon.openPage, and the short class name of the started component
        // is printed.
        icon.performClick();
        print("age tips icon tapped, opened " + startedIntent().getComponent().getShortClassName());
        JuHeAgeTipsCtrl.instance().hideJuHeAgeTipsIcon(activity);
        waitFor(printed);
        // Prints whether the ImageView lookup came back null after the icon was hidden.
        print("age tips icon hidden: " + (find(activity.getWindow().getDecorView(), ImageView.class, null) == null));
        server.stop();
    }
}
