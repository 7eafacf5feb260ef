package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gartavia.utils.JuHeConstants;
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
