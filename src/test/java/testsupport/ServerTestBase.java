package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.utils.JallaRenSDKConstants;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server stand-in for a test class and gives each test a fresh Activity. */
public abstract class ServerTestBase {
    protected static StubServer server;
    protected Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        JuHeConstants.SJJH_SERVER_URL = server.url();
        JallaRenSDKConstants.JallaRenSDK_SERVER_URL = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Collects the one reply of a JallaRenHttpsApi request. */
    public static class Reply implements JallaRenHttpsResult {
        private String data;
        private boolean done;

        @Override
        public void result(String data) {
            this.data = data;
            done = true;
        }

        /** Waits for the reply; null when the request failed. */
        public JSONObject await() throws Exception {
            ServerTestBase.await(() -> done);
            return data == null ? null : new JSONObject(data);
        }
    }

    /** Registers a browser on the device, so web pages opened by ACTION_VIEW resolve. */
    public static void registerBrowser(Activity activity) {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    /** The first view of type under view; with text, the first Button showing that text. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The sample role that the example and the tests submit. */
    public static JuHeGameData role(String level) {
        JuHeGameData data = new JuHeGameData();
        data.setRoleId("role-1");
        data.setRoleName("Hero");
        data.setRoleLevel(level);
        data.setServerId("s1");
        data.setServerName("Server One");
        data.setRoleVip("2");
        data.setRolePower("1500");
        data.setRoleCreateTime("1766570000");
        return data;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
