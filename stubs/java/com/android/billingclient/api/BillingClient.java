/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (not served on
 * Maven Central), reduced to the two calls JallaRenSDK makes. Product details come from
 * billing_catalog.json on the class path. A purchase answers USER_CANCELED (unpaid) unless the
 * private purchasesApproved flag is true; it has no setter, only test code flips it by reflection.
 * Answers are delivered on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /**
     * Play Billing keeps these codes, with the same values, in the nested class
     * BillingClient.BillingResponseCode; here they sit on BillingClient itself.
     */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;

    private static BillingClient mInstance;
    private static boolean purchasesApproved = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ProductDetailsListener {
        /** Known ids only, keyed by product id. */
        void onProductDetails(JSONObject byId);
    }

    public interface PurchasesUpdatedListener {
        /** purchaseJson is null unless responseCode is OK. */
        void onPurchasesUpdated(int responseCode, String purchaseJson);
    }

    /**
     * Play Billing has no such accessor: clients come from BillingClient.newBuilder and need
     * startConnection first, a step this stub skips.
     */
    public static synchronized BillingClient instance() {
        if (mInstance == null) {
            mInstance = new BillingClient();
        }
        return mInstance;
    }

    public void queryProductDetails(Context context, List<String> ids, final ProductDetailsListener listener) {
        final JSONObject byId = new JSONObject();
        try {
            JSONObject catalog = catalog();
            if (ids != null) {
                for (String id : ids) {
                    if (catalog.has(id)) {
                        byId.put(id, new JSONObject(catalog.getJSONObject(id).toString()));
                    }
                }
            }
        } catch (Exception e) {
            Log.d("kxd", "BillingClient stub catalog error " + e);
        }
        Log.d("kxd", "BillingClient stub queryProductDetails " + ids + " -> " + byId.length());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetails(byId);
            }
        });
    }

    /**
     * Play Billing's launchBillingFlow takes BillingFlowParams, returns a BillingResult and
     * reports to the listener set at build time; this one returns nothing and answers the listener
     * passed in.
     */
    public void launchBillingFlow(Activity activity, String productId, String obfuscatedAccountId, final PurchasesUpdatedListener listener) {
        int code;
        String json = null;
        try {
            if (!catalog().has(productId)) {
                code = ITEM_UNAVAILABLE;
            } else if (!purchasesApproved) {
                code = USER_CANCELED;
            } else {
                code = OK;
                json = new JSONObject()
                        .put("orderId", "GPA.STUB-" + UUID.randomUUID().toString().substring(0, 8))
                        .put("packageName", activity.getPackageName())
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("obfuscatedAccountId", obfuscatedAccountId)
                        .toString();
            }
        } catch (Exception e) {
            Log.d("kxd", "BillingClient stub launchBillingFlow error " + e);
            code = ITEM_UNAVAILABLE;
        }
        Log.d("kxd", "BillingClient stub launchBillingFlow " + productId + " -> " + code);
        final int responseCode = code;
        final String purchaseJson = json;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(responseCode, purchaseJson);
            }
        });
    }

    /** billing_catalog.json (an array of products) keyed by productId. */
    private static JSONObject catalog() throws Exception {
        JSONObject byId = new JSONObject();
        InputStream is = BillingClient.class.getClassLoader().getResourceAsStream("billing_catalog.json");
        if (is == null) {
            return byId;
        }
        JSONArray list;
        try (InputStream in = is) {
            list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            byId.put(p.getString("productId"), p);
        }
        return byId;
    }
}
