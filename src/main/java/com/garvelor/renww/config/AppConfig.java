package com.garvelor.renww.config;

public class AppConfig {
    /** The app server's base URL. */
    public static String BASE_URL = "http://app.example/";

    /** A share that the page wants answered (callBackByWeixin) when the app comes back. */
    public static boolean IS_SHARE = false;
}
