package com.jallaren.utils;

public class JallaRenSDKConstants {
    /**
     * Base URL of the channel server; not final so tests and the example can point it elsewhere.
     * Defaults to the local server stand-in, or the jallaren.server.url system property.
     */
    public static String JallaRenSDK_SERVER_URL = System.getProperty("jallaren.server.url", "http://127.0.0.1:8765");
}
