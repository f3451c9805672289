// Stand-in for the account (sign-in) server: a local HTTP server, reached as the app's HTTP proxy,
// that answers the request layer's calls (a form POST of "method" and its parameters, the user's
// Q/T in the Cookie header; https is refused so the layer falls back to http) from its own users,
// SMS and e-mail codes, captchas, tokens, third-party bindings and profile fields. It "sends"
// each code by reporting it as an event ("sms <phone> <code>", "email <address> <code>",
// "captcha <sc> <text>") for the user at the console to type. It offers the carriers' one-tap
// logins named in oneTap, and redeems a carrier's login token or a WeChat auth code with the outside
// services that issued it (device.OutsideServices) for the phone number or WeChat user.
package console.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import device.OutsideServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AccountServer {
    // The errno values the app branches on, and the server's own (1020, 1351).
    static final int WRONG_PASSWORD = 5009, NEED_CAPTCHA = 5010, WRONG_CAPTCHA = 5011, NOT_LOGGED_IN = 1042,
            NO_ACCOUNT = 1105, REGISTERED = 1106, PHONE_BOUND = 1109, EMAIL_REGISTERED = 1037, BAD_PHONE = 1660,
            WEAK_PASSWORD = 1020, WRONG_CODE = 1351, NOT_ACTIVE = 20000, LOCKED = 155000, NICKNAME_TAKEN = 260,
            BOUND_ELSEWHERE = 5049, TOO_OFTEN = 1020801, BAD_TICKET = 1008,
            QR_EXPIRED = 1020202, QR_USED = 1020203, QR_NEEDS_PHONE = 1020205;
    /** Wrong passwords before a captcha is asked for, and before the account is locked. */
    static final int CAPTCHA_AFTER = 2, LOCK_AFTER = 5;

    static final class User {
        String qid, username, nickname = "", mobile = "", email = "", password = "", headPic = "";
        boolean active = true;
        int failures;
        final Map<String, String> profile = new HashMap<>();
        final Map<String, String> bindings = new LinkedHashMap<>();
    }

    /** What a call answers: the JSON, the cookies to set, or an image. */
    static final class Reply {
        final JSONObject json = new JSONObject();
        final Map<String, String> cookies = new LinkedHashMap<>();
        byte[] image;

        Reply put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }
    }

    private final HttpServer server;
    private final String passwordKey;
    private final Consumer<String> events;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> sent = new HashSet<>();
    private final Map<String, String> vts = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> bindings = new HashMap<>();
    private final Map<String, String> pendingOauth = new HashMap<>();
    private final Map<String, User> activations = new HashMap<>();
    /** The uploaded avatars by their path. */
    private final Map<String, byte[]> heads = new HashMap<>();
    /** The carriers whose one-tap login the app is to offer: "cm", "ct", "cu". */
    public final Set<String> oneTap = new HashSet<>(List.of("cm", "ct", "cu"));
    /** The QR login codes PCs show: when each was shown, and who scanned it. */
    private final Map<String, Long> qrCodes = new HashMap<>();
    private final Map<String, User> qrScans = new HashMap<>();

    /**
     * packageName: the app's, from which the key of encrypted passwords is derived.
     */
    public AccountServer(String packageName, Consumer<String> events) throws IOException {
        this.passwordKey = md5(packageName).substring(0, 16);
        this.events = events;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a user with a password, as registered earlier. */
    public synchronized void addUser(String username, String mobile, String email, String password) {
        User user = newUser(mobile);
        user.username = username;
        user.email = email;
        user.password = md5(password);
    }

    /** Adds a user who registered by e-mail elsewhere and has not activated the address yet. */
    public synchronized void addUnactivatedUser(String email, String password) {
        User user = newUser("");
        user.email = email;
        user.password = md5(password);
        user.active = false;
    }

    /** A PC's login page shows a new QR code: the link in it, good for two minutes. */
    public synchronized String newQrCode() {
        String code = newToken();
        qrCodes.put(code, System.currentTimeMillis());
        String link = "https://account.example/qrlogin?target=qucmsec&data=" + code;
        events.accept("qrcode " + link);
        return link;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] upload = null;
        if (type != null && type.startsWith("multipart/")) {
            upload = body;
        } else {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, String> cookies = new HashMap<>();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        for (String pair : cookie == null ? new String[0] : cookie.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2) {
                cookies.put(kv[0], kv[1]);
            }
        }
        Reply reply;
        try {
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                reply = path.equals("/activate") ? activate(params.get("code"))
                        : heads.containsKey(path) ? avatar(heads.get(path)) : call(params.getOrDefault("method", ""), params, auth(cookies), upload);
            }
        } catch (Exception e) {
            reply = error(1, "server error " + e);
        }
        for (Map.Entry<String, String> c : reply.cookies.entrySet()) {
            exchange.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; path=/");
        }
        byte[] out = reply.image != null ? reply.image : reply.json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.image != null ? "image/png" : "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Reply call(String method, Map<String, String> p, User me, byte[] upload) throws Exception {
        String account = p.getOrDefault("account", "").trim();
        switch (method) {
            case "CommonAccount.getAppConfigInfo":
                return ok("data", new JSONObject().put("cmLoginShow", oneTap.contains("cm"))
                        .put("ctLoginShow", oneTap.contains("ct")).put("cuLoginShow", oneTap.contains("cu")));
            case "CommonAccount.checkPhone":
                return !isPhone(account) ? error(BAD_PHONE, "Not a phone number")
                        : find(account) != null ? error(PHONE_BOUND, "The number has an account") : ok();
            case "UserIntf.checkAccount":
                return find(account) == null ? error(NO_ACCOUNT, "No such account") : ok();
            case "CommonAccount.checkAccountExist":
                return find(account) != null ? error(EMAIL_REGISTERED, "The account exists") : ok();
            case "UserIntf.getCaptcha":
                return captcha();
            case "CommonAccount.sendSmsCodeNew":
                return sendCode("sms", account.isEmpty() && me != null ? me.mobile : account, p, me);
            case "CommonAccount.sendCodeByEmail":
            case "CommonAccount.sendEmsCode":
                String email = p.getOrDefault("email", account);
                return sendCode("email", email.isEmpty() && me != null ? me.email : email, p, me);
            case "UserIntf.login":
                return login(p);
            case "UserIntf.getUserInfo":
                return me == null ? notLoggedIn() : ok("user", userJson(me));
            case "CommonAccount.register":
                return register(account, p);
            case "CommonAccount.sendActiveEmail":
                return sendActivation(account);
            case "CommonAccount.checkWeakPwd":
                return weak(decrypt(p.get("pwd")), account) ? error(WEAK_PASSWORD, "The password is too weak") : ok();
            case "CommonAccount.findAccountPwd":
                return resetPassword(account.isEmpty() && me != null ? me : find(account), p);
            case "CommonAccount.getSortStateList":
                return ok("data", countries());
            case "CommonAccount.oauthLoginNew":
                return oauthLogin(p);
            case "UserIntf.logout":
                sessions.values().removeIf(u -> u == me);
                return ok("data", true);
            case "UserIntf.reportLog":
                events.accept("report " + p.get("log_type") + " " + p.get("log_key") + " " + p.get("log_msg"));
                return ok();
        }
        if (me == null) {
            return notLoggedIn();
        }
        switch (method) {
            case "UserInfo.get":
                return ok("data", profile(me));
            case "CommonAccount.modifyUserCustomInfo":
                JSONObject fields = new JSONObject(p.get("fields_data"));
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    me.profile.put(key, fields.getString(key));
                }
                return ok();
            case "UserIntf.modifyNickName":
                return modifyNickname(me, p.getOrDefault("nickname", ""));
            case "UserIntf.modifyUserName":
                if (find(p.get("username")) != null) {
                    return error(REGISTERED, "The name is taken");
                }
                me.username = p.get("username");
                return session(ok(), me);
            case "UserIntf.modifyUserHeadShot":
                me.headPic = "http://account.example/head/" + me.qid + "-" + upload.length + ".png";
                heads.put(me.headPic.substring(me.headPic.indexOf("/head/")), picture(upload));
                return session(ok("head_shot", me.headPic), me);
            case "CommonAccount.bindEmail":
            case "CommonAccount.modifyLoginEmail":
                String address = p.getOrDefault("bindEmail", p.get("loginEmail"));
                if (!codeOk(address, p.get("emscode"))) {
                    return wrongCode();
                }
                me.email = address;
                return session(ok(), me);
            case "CommonAccount.checkSecWay":
            case "AccountToken.getSecWays":
                String target = "secMobile".equals(p.get("vtype")) ? me.mobile : me.email;
                if (p.containsKey("vc") && !codeOk(target, p.get("vc"))) {
                    return wrongCode();
                }
                // A mobile is kept with its country code; the number is its last 11 digits.
                int split = Math.max(0, me.mobile.length() - 11);
                return ok("vt", newVt(target)).put("secways", new JSONObject().put("loginEmail", me.email)
                        .put("secEmail", "").put("secMobile", me.mobile.isEmpty() ? null : new JSONObject()
                                .put("zone", me.mobile.substring(0, split)).put("number", me.mobile.substring(split))));
            case "CommonAccount.bindMobileCheck":
                User owner = find(p.get("mobile"));
                return ok("status", owner == null || "1".equals(p.get("multi_bind")) ? 0 : owner == me ? 1 : 2);
            case "CommonAccount.bindMobile":
            case "CommonAccount.modifyMobile":
                String mobile = p.getOrDefault("mobile", p.get("newmobile"));
                if (!codeOk(mobile, p.get("smscode"))) {
                    return wrongCode();
                }
                me.mobile = mobile;
                return session(ok(), me);
            case "UserInfo.bindThird":
                return bindThird(me, p);
            case "UserInfo.rebind":
                bindings.put(p.get("bindapp") + ":" + p.get("binduid"), me);
                me.bindings.put(p.get("bindapp") + ":" + p.get("binduid"), p.get("bindapp"));
                return ok();
            case "UserInfo.getThirdByApp":
                JSONArray list = new JSONArray();
                for (String id : me.bindings.keySet()) {
                    if (id.startsWith(p.get("bindapp") + ":")) {
                        String uid = id.substring(id.indexOf(':') + 1);
                        list.put(new JSONObject().put("bind_app", p.get("bindapp")).put("bind_uid", uid).put("bind_uname", uid));
                    }
                }
                return ok("data", list);
            case "UserInfo.unbindThird":
                bindings.remove(p.get("bindapp") + ":" + p.get("binduid"));
                me.bindings.remove(p.get("bindapp") + ":" + p.get("binduid"));
                return ok();
            case "CommonAccount.scanQrcodeOK":
                Long shown = qrCodes.get(p.get("code"));
                if (shown == null || System.currentTimeMillis() - shown > 120000) {
                    return error(QR_EXPIRED, "The QR code has expired");
                }
                if (qrScans.containsKey(p.get("code"))) {
                    return error(QR_USED, "The QR code was used");
                }
                if (me.mobile.isEmpty()) {
                    return error(QR_NEEDS_PHONE, "Bind a phone number to log in on a PC");
                }
                qrScans.put(p.get("code"), me);
                return ok();
            case "CommonAccount.upLoginQrcodeInfo":
                if (qrScans.get(p.get("code")) != me || qrCodes.remove(p.get("code")) == null) {
                    return error(QR_EXPIRED, "The QR code has expired");
                }
                events.accept("qrcode " + p.get("code") + " logged in " + me.qid);
                return ok();
        }
        return error(1, "Unknown method " + method);
    }

    private Reply login(Map<String, String> p) throws JSONException {
        for (String[] carrier : new String[][] {{"cm", "cmtoken"}, {"ct", "cttoken"}, {"cu", "cuAccessToken"}}) {
            if (p.containsKey(carrier[1])) {
                String number = OutsideServices.redeem(carrier[0], p.get(carrier[1]));
                if (number == null) {
                    return error(BAD_TICKET, "The carrier does not know this token");
                }
                User user = find(number) != null ? find(number) : newUser(number);
                return session(ok("user", userJson(user)), user);
            }
        }
        String name = p.getOrDefault("username", "");
        if (p.containsKey("smscode")) {
            if (!codeOk(name, p.get("smscode"))) {
                return wrongCode();
            }
            User user = find(name);
            user = user != null ? user : newUser(name);
            return session(ok("user", userJson(user)), user);
        }
        User user = find(name);
        if (user == null) {
            return error(NO_ACCOUNT, "No such account");
        }
        if (user.failures >= LOCK_AFTER) {
            return error(LOCKED, "The account is locked after too many wrong passwords");
        }
        if (user.failures >= CAPTCHA_AFTER) {
            Reply captcha = checkCaptcha(p);
            if (captcha != null) {
                return captcha;
            }
        }
        if (!user.password.equals(p.get("password"))) {
            user.failures++;
            return error(WRONG_PASSWORD, "Wrong password").put("restTimes", String.valueOf(LOCK_AFTER - user.failures));
        }
        if (!user.active) {
            return error(NOT_ACTIVE, "The e-mail address is not activated").put("loginEmail", user.email)
                    .put("mailHostUrl", "http://mail." + user.email.substring(user.email.indexOf('@') + 1));
        }
        user.failures = 0;
        return session(ok("user", userJson(user)), user);
    }

    /** Null when a right captcha came with the call; 5010 without one, 5011 for a wrong one. */
    private Reply checkCaptcha(Map<String, String> p) {
        String sc = p.get("sc");
        if (sc == null || sc.isEmpty()) {
            return error(NEED_CAPTCHA, "Type the image code");
        }
        String text = captchas.remove(sc);
        return text != null && text.equals(p.get("uc")) ? null : error(WRONG_CAPTCHA, "Wrong image code");
    }

    /**
     * The first code to an address goes out at once; a later one needs the vt of an earlier send or
     * a captcha, unless the logged-in user asks for it at an address of their own. condition "1"
     * wants an existing account, "2" a new one.
     */
    private Reply sendCode(String kind, String target, Map<String, String> p, User me) throws JSONException {
        if (kind.equals("sms") && !isPhone(target)) {
            return error(BAD_PHONE, "Not a phone number");
        }
        if ("1".equals(p.get("condition")) && find(target) == null) {
            return error(NO_ACCOUNT, "No such account");
        }
        if ("2".equals(p.get("condition")) && find(target) != null) {
            return error(REGISTERED, "The account is registered already");
        }
        boolean own = me != null && (target.equals(me.email) || target.equals(me.mobile));
        if (sent.contains(target) && !target.equals(vts.get(p.get("vt"))) && !own) {
            Reply captcha = checkCaptcha(p);
            if (captcha != null) {
                return captcha;
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(target, code);
        sent.add(target);
        events.accept(kind + " " + target + " " + code);
        return ok("data", new JSONObject().put("vt", newVt(target)));
    }

    private Reply register(String account, Map<String, String> p) throws Exception {
        boolean email = "8".equals(p.get("type"));
        if (find(account) != null) {
            return email ? error(EMAIL_REGISTERED, "The e-mail address is registered") : error(REGISTERED, "The number is registered");
        }
        if (!codeOk(account, p.get(email ? "emailcode" : "smscode"))) {
            return wrongCode();
        }
        User user = email ? newUser("") : newUser(account);
        user.email = email ? account : "";
        user.password = p.get("password");
        user.active = !"1".equals(p.get("is_need_active"));
        return session(ok("data", userJson(user)), user);
    }

    private Reply sendActivation(String email) {
        User user = find(email);
        if (user == null) {
            return error(NO_ACCOUNT, "No such account");
        }
        if (activations.containsValue(user)) {
            return error(TOO_OFTEN, "The activation mail was sent already");
        }
        String code = newToken();
        activations.put(code, user);
        events.accept("email " + email + " /activate?code=" + code);
        return ok();
    }

    private Reply activate(String code) {
        User user = activations.remove(code);
        if (user == null) {
            return error(NO_ACCOUNT, "Unknown activation code");
        }
        user.active = true;
        return ok();
    }

    private Reply resetPassword(User user, Map<String, String> p) throws Exception {
        if (user == null) {
            return error(NO_ACCOUNT, "No such account");
        }
        boolean byEmail = p.containsKey("emailcode");
        if (!codeOk(byEmail ? user.email : user.mobile, p.get(byEmail ? "emailcode" : "smscode"))) {
            return wrongCode();
        }
        user.password = p.get("newpwd");
        user.failures = 0;
        return "1".equals(p.get("autoLogin")) ? session(ok("user", userJson(user)), user) : ok();
    }

    /**
     * A third-party identity bound to a user logs that user in. Otherwise the identity gets an
     * access token to complete the profile with (a phone and its SMS code), unless skip_fill asks
     * for a new user at once.
     */
    private Reply oauthLogin(Map<String, String> p) throws Exception {
        String identity = pendingOauth.get(p.get("access_token"));
        String id = identity == null ? thirdPartyId(p) : "";
        if (id == null) {
            return error(BAD_TICKET, "WeChat does not know this code");
        } else if (identity == null) {
            identity = p.get("platform") + ":" + id;
        }
        User user = bindings.get(identity);
        if (user == null && p.containsKey("mobile")) {
            if (!codeOk(p.get("mobile"), p.get("smscode"))) {
                return wrongCode();
            }
            user = find(p.get("mobile")) != null ? find(p.get("mobile")) : newUser(p.get("mobile"));
            if (p.containsKey("password")) {
                user.password = p.get("password");
            }
        } else if (user == null && p.containsKey("email")) {
            if (!codeOk(p.get("email"), p.get("emailcode"))) {
                return wrongCode();
            }
            user = find(p.get("email")) != null ? find(p.get("email")) : newUser("");
            user.email = p.get("email");
        } else if (user == null && "1".equals(p.get("skip_fill"))) {
            user = newUser("");
        }
        if (user == null) {
            String token = newToken();
            pendingOauth.put(token, identity);
            return ok("token_info", new JSONObject().put("access_token", token)
                    .put("openid", identity.substring(identity.indexOf(':') + 1))).put("must", false);
        }
        bindings.put(identity, user);
        user.bindings.put(identity, p.get("platform"));
        return session(ok("user", userJson(user)), user);
    }

    private Reply bindThird(User me, Map<String, String> p) throws Exception {
        String id = thirdPartyId(p);
        if (id == null) {
            return error(BAD_TICKET, "WeChat does not know this code");
        }
        String identity = p.get("platform") + ":" + id;
        User owner = bindings.get(identity);
        if (owner != null && owner != me) {
            return error(BOUND_ELSEWHERE, "The account is bound to another user").put("nickname", owner.nickname)
                    .put("mobile", owner.mobile).put("binduid", identity.substring(identity.indexOf(':') + 1))
                    .put("bindqid", owner.qid);
        }
        bindings.put(identity, me);
        me.bindings.put(identity, p.get("platform"));
        return ok();
    }

    /**
     * The third-party user: its openid; for a WeChat auth code, the user WeChat issued it for (null
     * for a code WeChat does not know); else the authorization code or access token.
     */
    private static String thirdPartyId(Map<String, String> p) {
        if ("weixin".equals(p.get("platform")) && p.get("code") != null && p.get("openid") == null) {
            return OutsideServices.redeem("weixin", p.get("code"));
        }
        for (String key : new String[] {"openid", "code", "access_token"}) {
            if (p.get(key) != null && !p.get(key).isEmpty()) {
                return p.get(key);
            }
        }
        return "";
    }

    private Reply modifyNickname(User me, String nickname) throws Exception {
        for (User user : users) {
            if (user != me && nickname.equals(user.nickname)) {
                return error(NICKNAME_TAKEN, "The nickname is taken").put("data", new JSONObject()
                        .put("nicknames", new JSONArray().put(nickname + random.nextInt(100)).put(nickname + "_" + me.qid)));
            }
        }
        me.nickname = nickname;
        return session(ok(), me);
    }

    private Reply captcha() throws IOException {
        String text = String.format("%04d", random.nextInt(10000));
        String sc = newToken();
        captchas.put(sc, text);
        events.accept("captcha " + sc + " " + text);
        Reply reply = new Reply();
        reply.image = digits(text);
        reply.cookies.put("sc", sc);
        return reply;
    }

    private static Reply avatar(byte[] image) {
        Reply reply = new Reply();
        reply.image = image;
        return reply;
    }

    /** The file of a one-file multipart body: what lies between its part's headers and the closing boundary. */
    private static byte[] picture(byte[] multipart) {
        String text = new String(multipart, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        return Arrays.copyOfRange(multipart, start, text.lastIndexOf("\r\n--"));
    }

    /** The digits drawn as seven-segment figures, dark on light. */
    private static byte[] digits(String text) throws IOException {
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] bars = {{2, 0, 8, 2}, {10, 2, 2, 8}, {10, 12, 2, 8}, {2, 20, 8, 2}, {0, 12, 2, 8}, {0, 2, 2, 8}, {2, 10, 8, 2}};
        BufferedImage image = new BufferedImage(16 * text.length() + 8, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xf0f0f0);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            int lit = segments[text.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((lit >> s & 1) != 0) {
                    for (int x = 0; x < bars[s][2]; x++) {
                        for (int y = 0; y < bars[s][3]; y++) {
                            image.setRGB(6 + 16 * i + bars[s][0] + x, 4 + bars[s][1] + y, 0x202060);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JSONObject profile(User me) throws JSONException {
        JSONObject info = userJson(me);
        for (Map.Entry<String, String> field : me.profile.entrySet()) {
            info.put(field.getKey(), field.getValue());
        }
        JSONObject bind = new JSONObject();
        for (Map.Entry<String, String> binding : me.bindings.entrySet()) {
            String uid = binding.getKey().substring(binding.getKey().indexOf(':') + 1);
            if (!bind.has(binding.getValue())) {
                bind.put(binding.getValue(), new JSONArray());
            }
            bind.getJSONArray(binding.getValue()).put(new JSONObject().put("bind_app", binding.getValue()).put("bind_uid", uid)
                    .put("bind_uname", uid));
        }
        return new JSONObject().put("info", info).put("edit_uname", 1).put("is_shadow", 0).put("bind", bind);
    }

    private static JSONArray countries() throws JSONException {
        String[][] rows = {{"Common", "China", "+86", "^1\\d{10}$"}, {"Common", "Hong Kong", "+852", "^\\d{8}$"},
                {"G", "Germany", "+49", "^\\d{10,11}$"}, {"U", "United Kingdom", "+44", "^\\d{10}$"},
                {"U", "United States", "+1", "^\\d{10}$"}};
        JSONArray groups = new JSONArray();
        for (String[] row : rows) {
            if (groups.length() == 0 || !groups.getJSONObject(groups.length() - 1).getString("title").equals(row[0])) {
                groups.put(new JSONObject().put("title", row[0]).put("countries", new JSONArray()));
            }
            groups.getJSONObject(groups.length() - 1).getJSONArray("countries")
                    .put(new JSONObject().put("name", row[1]).put("code", row[2]).put("pattern", row[3]));
        }
        return groups;
    }

    private User newUser(String mobile) {
        User user = new User();
        user.qid = String.valueOf(100001 + users.size());
        user.username = "u" + user.qid;
        user.mobile = mobile;
        users.add(user);
        return user;
    }

    private User find(String account) {
        for (User user : users) {
            if (account != null && !account.isEmpty() && (account.equals(user.username) || account.equals(user.mobile)
                    || account.equalsIgnoreCase(user.email))) {
                return user;
            }
        }
        return null;
    }

    private User auth(Map<String, String> cookies) {
        User user = sessions.get(cookies.get("Q"));
        return user != null && ("t." + cookies.get("Q")).equals(cookies.get("T")) ? user : null;
    }

    /** Logs the user in on this reply: a new Q/T pair in the Set-Cookie headers. */
    private Reply session(Reply reply, User user) {
        String q = newToken();
        sessions.put(q, user);
        reply.cookies.put("Q", q);
        reply.cookies.put("T", "t." + q);
        return reply;
    }

    /** A code is good once, for the address it was sent to. */
    private boolean codeOk(String target, String code) {
        return code != null && target != null && code.equals(codes.get(target)) && codes.remove(target) != null;
    }

    private String newVt(String target) {
        String vt = newToken();
        vts.put(vt, target);
        return vt;
    }

    private String newToken() {
        return String.format("%016x", random.nextLong());
    }

    private boolean weak(String password, String account) {
        return password.length() < 8 || password.chars().allMatch(Character::isDigit) || password.equals(account);
    }

    private String decrypt(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(passwordKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    private static boolean isPhone(String account) {
        return account != null && account.matches("\\+?\\d{6,15}");
    }

    private static JSONObject userJson(User user) throws JSONException {
        return new JSONObject().put("qid", user.qid).put("username", user.username).put("nickname", user.nickname)
                .put("loginemail", user.email).put("head_pic", user.headPic).put("mobile", user.mobile)
                .put("head_flag", !user.headPic.isEmpty());
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok() {
        return error(0, "");
    }

    private static Reply ok(String key, Object value) {
        return ok().put(key, value);
    }

    private static Reply error(int errno, String errmsg) {
        return new Reply().put("errno", errno).put("errmsg", errmsg);
    }

    private static Reply wrongCode() {
        return error(WRONG_CODE, "Wrong or used code");
    }

    private static Reply notLoggedIn() {
        return error(NOT_LOGGED_IN, "Log in again");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
