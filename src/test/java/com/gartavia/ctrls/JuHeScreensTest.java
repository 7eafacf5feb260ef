/*
 * Robolectric tests for the age-tips icon, the privacy prompt, the privacy permission results and
 * the consent form flow. Each flow reports through one shared JuHeCommonCb that appends "ok
 * <result>" or "fail <message>" to a list, so tests assert the exact order and count of answers.
 * Posted UI work runs when the main looper is idled. Started screens are taken from the shadow
 * activity's started-intent queue and built by hand with Robolectric. Static models on the
 * age-tips and privacy controllers are cleared before each test, and the ump.status property is
 * cleared after it, because both outlive a single test.
 */
package com.gartavia.ctrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ServerTestBase.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.JuHeAgeTipsPage;
import com.gartavia.view.JuHePrivacyView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The age-tips, privacy and UMP consent flows. */
@RunWith(RobolectricTestRunner.class)
public class JuHeScreensTest {
    /**
     * Every callback answer in order. Comparing the whole list with List.of catches both duplicate
     * and missing answers.
     */
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    private final JuHeCommonCb cb = new JuHeCommonCb() {
        @Override
        public void onJuHeSuccess(String result) {
            answers.add("ok " + result);
        }

        @Override
        public void onJuHeFail(String message) {
            answers.add("fail " + message);
        }
    };

    @Before
    public void setUp() {
        // A new activity for each test, so its decor view holds no icon from an earlier test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nulling the cached models makes each test start as if no config had been loaded.
        JuHeAgeTipsCtrl.ageTipsJuHeModel = null;
        JuHePrivacyCtrl.privacyJuHeModel = null;
    }

    @After
    public void clearUmp() {
        // The property picks the consent answer, and clearing it keeps one test's value out of the
        // next.
        System.clearProperty("ump.status");
    }

    private static void idle() {
        // Runs pending main-looper tasks, so posted view changes and activity starts happen before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an age-tips config. With success false it is an answer without usable config, and
     * firstPage sets enable_aat_first.
     */
    private JSONObject ageTips(boolean success, boolean firstPage) throws Exception {
        return new JSONObject().put("success", success).put("data", new JSONObject()
                .put("icon", "http://127.0.0.1:9/icon.png").put("content_url", "http://127.0.0.1:9/age")
                .put("pos_x", 0.5).put("pos_y", 0.2).put("enable_aat_first", firstPage));
    }

    @Test
    public void ageTipsIconOpensPageFirstTimeAnswersOnCloseAndHides() throws Exception {
        JuHeAgeTipsCtrl.instance().showJuHeAgeTipsIcon(activity, ageTips(true, true), cb);
        idle();
        // With enable_aat_first the page opens on the first show, flagged as first time, and the
        // callback holds its answer until the page closes.
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertTrue(first.getBooleanExtra("JUHE_AGE_FIT_FIRST_TIME", false));
        assertTrue(answers.isEmpty());
        // Robolectric does not launch the started intent, so the page is built from it to reach
        // its Close button.
        Activity page = Robolectric.buildActivity(JuHeAgeTipsPage.class, first).setup().get();
        find(page.getWindow().getDecorView(), Button.class, "Close").performClick();
        assertTrue(page.isFinishing());
        // Closing the page answers with an empty success result, which shows as "ok ".
        assertEquals(List.of("ok "), answers);

        // A null text matches the icon by type alone. Clicking it opens the page again with the
        // content URL and first-time false.
        ImageView icon = find(activity.getWindow().getDecorView(), ImageView.class, null);
        icon.performClick();
        Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertEquals(JuHeAgeTipsPage.class.getName(), tapped.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/age", tapped.getStringExtra("JUHE_AGE_FIT_URL"));
        assertFalse(tapped.getBooleanExtra("JUHE_AGE_FIT_FIRST_TIME", true));

        JuHeAgeTipsCtrl.instance().hideJuHeAgeTipsIcon(activity);
        idle();
        // Hiding removes the icon from the decor view, so the lookup finds nothing.
        assertNull(find(activity.getWindow().getDecorView(), ImageView.class, null));

        // A later launch shows the icon again but no longer opens the page.
        JuHeAgeTipsCtrl.instance().showJuHeAgeTipsIcon(activity, ageTips(true, true), cb);
        idle();
        // With no page to wait for, the callback answers right away, which makes two answers in
        // all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("ok ", "ok "), answers);
    }

    @Test
    public void ageTipsAnswersAtOnceWithoutConfig() throws Exception {
        JuHeAgeTipsCtrl.instance().showJuHeAgeTipsIcon(activity, ageTips(false, true), cb);
        // Without success the callback answers at once and no icon is added to the window.
        assertEquals(List.of("ok "), answers);
        assertNull(find(activity.getWindow().getDecorView(), ImageView.class, null));
    }

    /**
     * Privacy config whose enable_status string turns the prompt on ("1") or off ("0").
     */
    private JSONObject privacy(String enable) throws Exception {
        return new JSONObject().put("success", true).put("data", new JSONObject().put("enable_status", enable)
                .put("privacy_content", "We keep your data.").put("agreement_url", "https://example.org/a")
                .put("policy_url", "https://example.org/p"));
    }

    /**
     * Runs posted work, checks that the next started screen is the privacy view and builds it from
     * the intent.
     */
    private Activity openPrivacyView() {
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JuHePrivacyView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JuHePrivacyView.class, intent).setup().get();
    }

    @Test
    public void privacyAgreeIsStoredAndSkipsTheViewNextTime() throws Exception {
        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, privacy("1"), cb);
        Activity view = openPrivacyView();
        Button agree = find(view.getWindow().getDecorView(), Button.class, "Agree");
        agree.performClick();
        // The second click must not answer again, so the list holds one entry.
        agree.performClick();
        assertEquals(List.of("ok no permission"), answers);
        // The agreement is kept in jh_privacy under privacy_ok.
        assertTrue(activity.getSharedPreferences("jh_privacy", 0).getBoolean("privacy_ok", false));

        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, privacy("1"), cb);
        idle();
        // No screen starts on the second check, and the stored flag gives the same answer an agree
        // gave.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("ok no permission", "ok no permission"), answers);
    }

    @Test
    public void privacyDisagreeFailsAndStoresNothing() throws Exception {
        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, privacy("1"), cb);
        Activity view = openPrivacyView();
        find(view.getWindow().getDecorView(), Button.class, "Disagree").performClick();
        assertEquals(List.of("fail disagree"), answers);
        answers.clear();
        // Disagree leaves privacy_ok unset.
        assertFalse(activity.getSharedPreferences("jh_privacy", 0).getBoolean("privacy_ok", false));

        // Disabled prompt or no server answer finish at once.
        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, privacy("0"), cb);
        // A null config gets the same answer as a disabled prompt.
        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, null, cb);
        assertEquals(List.of("ok no permission", "ok no permission"), answers);
    }

    @Test
    public void privacyPermissionResultsGoWhereTheCtrlSendsThem() throws Exception {
        // The disabled check leaves the callback in place for the permission results that follow.
        // Its own answer is cleared, so only permission answers remain.
        JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, privacy("0"), cb);
        answers.clear();
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        JuHePrivacyCtrl ctrl = JuHePrivacyCtrl.getInstance();
        // None of the next four calls answers. The test expects request code 39 to count only with
        // the phone-state permission and a non-empty result, and code 40 and the activity result
        // to give nothing.
        ctrl.onRequestPermissionsResult(39, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, granted);
        ctrl.onRequestPermissionsResult(40, new String[]{"android.permission.READ_PHONE_STATE"}, granted);
        ctrl.onActivityResult(322, Activity.RESULT_OK, null);
        ctrl.onRequestPermissionsResult(39, new String[0], new int[0]);
        assertTrue(answers.isEmpty());
        ctrl.onRequestPermissionsResult(39, new String[]{"android.permission.READ_PHONE_STATE"}, granted);
        ctrl.onRequestPermissionsResult(39, new String[]{"android.permission.READ_PHONE_STATE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Granted and denied phone-state results map to two different success strings.
        assertEquals(List.of("ok all permission granted", "ok permission not granted"), answers);
    }

    @Test
    public void umpReachesTheCallbackOnEveryAnswer() {
        // Each pair is a consent status and the single answer it must produce. FAIL maps to "ok
        // fail", so even a failure arrives through onJuHeSuccess.
        String[][] cases = {{"NOT_REQUIRED", "ok NOT_REQUIRED"}, {"UNKNOWN", "ok UNKNOWN"},
                {"FAIL", "ok fail"}, {"REQUIRED", "ok success"}};
        for (String[] c : cases) {
            answers.clear();
            System.setProperty("ump.status", c[0]);
            JuHeGoogleUmpCtrl.instance().showGoogleUmpView(activity, cb);
            idle();
            // Only REQUIRED shows a form, and it holds the answer until the form is dismissed.
            // Dismissing it and idling then give "ok success".
            if (c[0].equals("REQUIRED")) {
                assertTrue(answers.isEmpty());
                Dialog form = ShadowDialog.getLatestDialog();
                assertTrue(form.isShowing());
                form.dismiss();
                idle();
            }
            assertEquals(List.of(c[1]), answers);
        }
    }
}
