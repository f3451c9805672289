package app.account.request.model;

/**
 * An image captcha: the picture and the sc cookie that names it, sent back with the typed text
 * (uc).
 */
public class CaptchaData {

    public byte[] image;

    public String sc;
}
