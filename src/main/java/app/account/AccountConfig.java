/*
 * Holds static account settings: a proxy host and port, a captcha type that captcha requests read,
 * and tags for response value types.
 */
package app.account;

public class AccountConfig {

    public static String proxyHost;

    public static int proxyPort;

    /**
     * 验证码类型，-1 时不向服务端传递
     */
    private static int captchaType = -1;

    public static int getCaptchaType() {
        return captchaType;
    }

    public static enum ResponseType {
        RESPONSE_INT, RESPONSE_BOOL, RESPONSE_STRING, RESPONSE_JSONOBJECT
    }

}
