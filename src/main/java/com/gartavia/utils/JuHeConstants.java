package com.gartavia.utils;

public class JuHeConstants {
    /** submitType values for doJuHeChannelSubmitGameData. */
    public static final String JUHE_DATA_CREATE_ROLE = "createRole";
    public static final String JUHE_DATA_ROLE_LEVELUP = "levelUp";
    public static final String JUHE_DATA_ROLE_LOGIN = "enterServer";

    /**
     * Aggregation server base URL; not final so tests and the example can point it elsewhere.
     * Defaults to the local server stand-in.
     */
    public static String SJJH_SERVER_URL = System.getProperty("juhe.server.url", "http://127.0.0.1:8765");
}
