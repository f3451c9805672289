package app.account.request.rpc;

import android.app.Application;
import android.os.Build;

/**
 * The app's registration with the account server: the host requests go to, the app key the
 * server knows the app by (sent as "src") and the app secret.
 */
public class AppConfig {

    private static final AppConfig DEFAULT = new AppConfig("account.example", null);

    private static String appId;

    private static String language = "zh_CN";

    final String host;

    private String key;

    private ParamsProvider paramsProvider;

    public AppConfig(String host, String key) {
        this.host = host;
        this.key = key;
    }

    public static AppConfig getInstance() {
        return DEFAULT;
    }

    /**
     * Called once with the key and secret the account server gave the app.
     */
    public static void initialize(Application application, String appKey, String appSecret) {
        appId = appKey;
        DEFAULT.key = appSecret;
    }

    public static String getDefaultKey() {
        return DEFAULT.key;
    }

    /**
     * The language the server words its messages in, e.g. "zh_CN".
     */
    public static void setLanguage(String lang) {
        language = lang;
    }

    static String getLanguage() {
        return language;
    }

    public String getAppId() {
        return appId;
    }

    public String getAgentInfo() {
        return "Android/" + Build.VERSION.RELEASE + " " + appId;
    }

    public ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    public void setParamsProvider(ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;
    }
}
