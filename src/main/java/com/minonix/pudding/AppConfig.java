package com.minonix.pudding;

/**
 * 应用配置：版本、渠道、屏幕尺寸和服务器地址
 */
public class AppConfig {
    public static int CLIENT_VERSION_CODE;
    public static String CLIENT_VERSION_NAME;
    public static String APP_CHANNEL_NAME;
    public static String APP_CHANNEL_NUMBER;
    public static boolean DEBUGGABLE;
    /**
     * Filled by ViewUtil.initSize() from the display.
     */
    public static int WINDOW_WIDTH;
    public static int WINDOW_HEIGHT;
    /**
     * The base address "http://<host>/"; every request path is relative to it.
     */
    public static String URL_HOST;

    /**
     * Server hosts of the environments: 0 dev, 1 alpha, 2 online.
     */
    private static final String[] NETHUB_HOSTS = {"dev.nethub.invalid", "alpha.nethub.invalid", "nethub.invalid"};

    /**
     * Picks URL_HOST for the environment. The system property "nethub.host" (host[:port]), when
     * set, is the host of every environment.
     */
    public static void chooseNethubCfg(int env) {
        String host = System.getProperty("nethub.host");
        if (host == null || host.length() == 0) {
            host = NETHUB_HOSTS[env];
        }
        URL_HOST = "http://" + host + "/";
    }
}
