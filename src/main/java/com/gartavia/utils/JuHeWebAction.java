/*
 * Sends form-encoded POST requests to the aggregation server and hands the response body back
 * through a JuHeWebResult. doJuHePostAction queues each request on one single-thread executor, so
 * requests run in the order they were submitted and never overlap. post does the blocking HTTP
 * exchange and turns any exception or non-200 status into null. The result is then posted to the
 * main looper, so callbacks may touch views. The endpoint helpers read
 * JuHeConstants.SJJH_SERVER_URL on each call, so changing that field affects later requests.
 */
package com.gartavia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs to the aggregation server. Requests run one at a time on a background thread; the
 * response text (null on any failure or a non-200 status) is handed back on the main thread.
 */
public class JuHeWebAction {

    /**
     * Public and not final, so it can be replaced or reset to null; getInstance then builds a new
     * instance with its own executor.
     */
    public static JuHeWebAction webAction;

    public static JuHeWebAction getInstance() {
        if (webAction == null) {
            webAction = new JuHeWebAction();
        }
        return webAction;
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void doJuHePostAction(final String url, final String param, final JuHeWebResult res) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = post(url, param);
                // The Handler is created on the worker thread but bound to the main looper, so
                // resultJuHe runs on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        res.resultJuHe(result);
                    }
                });
            }
        });
    }

    public void doJuHeGetIpInfo(String param, JuHeWebResult res) {
        doJuHePostAction(JuHeConstants.SJJH_SERVER_URL + "/Api/Ip/getIpInfo", param, res);
    }

    public void doGetJuHeOrderInfo(String param, JuHeWebResult res) {
        doJuHePostAction(JuHeConstants.SJJH_SERVER_URL + "/Api/Order/getOrderInfo", param, res);
    }

    private String post(String url, String param) {
        HttpURLConnection conn = null;
        try {
            Log.d("kxd", "juhe post " + url + " : " + param);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            // A null param is sent as an empty body.
            os.write((param == null ? "" : param).getBytes(StandardCharsets.UTF_8));
            os.close();
            int code = conn.getResponseCode();
            // Any status other than 200, other 2xx codes included, yields null without reading the
            // body.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d("kxd", "juhe post " + url + " http " + code);
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            String result = bos.toString("UTF-8");
            Log.d("kxd", "juhe result " + url + " : " + result);
            return result;
        } catch (Exception e) {
            Log.d("kxd", "juhe post " + url + " failed: " + e);
            return null;
        } finally {
            // The connection is closed on every path: success, non-200 and exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
