/*
 * Drives the account request classes end to end on Robolectric. Each request is started, its
 * callback appends one line to a shared log, and the test pumps the main looper until that line
 * arrives before checking it. SMS and captcha codes are never hard-coded: they are read back from
 * the host's event list, where the server records what it sent. Steps inside a test build on each
 * other, so their order matters: a login needs the SMS sent before it, and a captcha answer needs
 * the captcha fetched first.
 */
package app.account.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.account.request.callback.CaptchaCallback;
import app.account.request.callback.IRefreshListener;
import app.account.request.callback.LoginCallback;
import app.account.request.callback.PhoneCheckListener;
import app.account.request.callback.SmsSendCallback;
import app.account.request.callback.UserInfoCallback;
import app.account.request.callback.WeakPasswordListener;
import app.account.request.model.CaptchaData;
import app.account.request.model.LoginResult;
import app.account.request.rpc.AppConfig;
import app.account.request.rpc.response.SmsResult;
import app.qos.AccountInfo;
import console.Host;

/**
 * The request layer against the account server stand-in, as console.Host points the app at it (an
 * https URL through the proxy setting, answered after the fall-back to http).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {
    /**
     * The number in full international form. checkPhone receives the same number split into "+86"
     * and "13900001111".
     */
    private static final String PHONE = "+8613900001111";
    private Host host;
    private Context context;
    /**
     * Holds one line per callback invocation. await compares its size against a total, so each
     * answer must add exactly one line.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Set by the success callbacks and read by later steps of the same test: login supplies the
     * tokens, captcha supplies sc and the image, and vt is the token that lets a repeat SMS
     * through.
     */
    private LoginResult login;
    private CaptchaData captcha;
    private String vt;

    @Before
    public void start() throws Exception {
        host = new Host(null);
        // The host's top activity serves as the Context for every request object.
        context = host.top();
    }

    @After
    public void stop() {
        host.close();
    }

    /** Runs the main looper until the callback has logged count lines. */
    private void await(int count) throws InterruptedException {
        // Sets a 10-second deadline. Each pass idles the main looper so that posted callbacks run,
        // then sleeps 10 ms to give other threads time.
        long end = System.currentTimeMillis() + 10000;
        // count is a total, not an increment: await(3) returns once the log holds three lines,
        // whatever the earlier lines are.
        while (log.size() < count) {
            // Fails with the log so far once the deadline passes, instead of looping forever.
            assertTrue("no answer: " + log, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String last() {
        // Throws on an empty log. Every caller runs it only after an await.
        return log.get(log.size() - 1);
    }

    /** The last code the server "sent" to the address. */
    private String code(String kind, String to) {
        // The trailing space stops an event for a longer address that begins with this one from
        // matching, and it leaves exactly the code after the prefix.
        String prefix = kind + " " + to + " ";
        String line = null;
        for (String event : host.events) {
            // Keeps overwriting, so the last matching event wins. After two SMS sends to one
            // number, the newer code is returned.
            line = event.startsWith(prefix) ? event : line;
        }
        // If no event matched, line is still null and this throws, which fails the test.
        return line.substring(prefix.length());
    }

    /**
     * The test treats onNeedVerifyCode as the first demand for a captcha and onNeedCaptcha as a
     * refused answer. Both use the same wording as smsCallback, so both flows are asserted with
     * the same strings.
     */
    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onSuccess(LoginResult result) {
            login = result;
            log.add("success");
        }

        @Override
        public void onError(int type, int code, String message, JSONObject json) {
            // Appends restTimes when the error JSON has it. For example, the first wrong password
            // logs "error 10000 5009 rest 4".
            log.add("error " + type + " " + code + (json != null && json.has("restTimes") ? " rest " + json.optString("restTimes") : ""));
        }

        @Override
        public void onNeedVerifyCode() {
            log.add("need captcha");
        }

        @Override
        public void onNeedCaptcha() {
            log.add("wrong captcha");
        }

        @Override
        public void onNeedActivateEmail(String email, String mailHostUrl) {
            log.add("activate " + email);
        }

        @Override
        public void onCheckFailed(int code, String message, JSONObject json) {
            log.add("check failed " + code);
        }
    };

    private final SmsSendCallback smsCallback = new SmsSendCallback() {
        @Override
        public void onSmsSendSuccess(SmsResult result) {
            // Keeps vt so that a later send to the same number can present it.
            vt = result.vt;
            log.add("sent");
        }

        @Override
        public void onAuthRequired() {
            log.add("need captcha");
        }

        @Override
        public void onCaptchaRequired() {
            log.add("wrong captcha");
        }

        @Override
        public void onSmsSendError(int type, int code, String message) {
            log.add("error " + type + " " + code);
        }
    };

    private final CaptchaCallback captchaCallback = new CaptchaCallback() {
        @Override
        public void onCaptchaSuccess(CaptchaData data) {
            captcha = data;
            log.add("captcha");
        }

        @Override
        public void onCaptchaError(int code) {
            log.add("error " + code);
        }
    };

    /**
     * Uses a new CaptchaManager each time and waits for one more log line, which is "captcha" on
     * success or an error line.
     */
    private void fetchCaptcha() throws InterruptedException {
        new CaptchaManager(context, AppConfig.getInstance(), captchaCallback).fetchCaptcha();
        await(log.size() + 1);
    }

    private String captchaText() {
        // Looks up the answer the server recorded under the captcha's sc, so tests solve the
        // captcha without reading the image.
        return code("captcha", captcha.sc);
    }

    @Test
    public void smsLoginCreatesTheUserWhoseTokensThenLogInAgain() throws Exception {
        PhoneCheckListener check = new PhoneCheckListener() {
            @Override
            public void onSuccess() {
                log.add("new number");
            }

            @Override
            public void onPhoneBound() {
                log.add("bound");
            }

            @Override
            public void onError(int type, int code, String message) {
                log.add("error " + type + " " + code);
            }
        };
        // Before any login, the number is reported as new.
        new PhoneChecker(context, AppConfig.getInstance(), check).checkPhone("+86", "13900001111");
        await(1);
        assertEquals("new number", last());

        SmsCaptchaSender sender = new SmsCaptchaSender.SmsCaptchaSenderBuilder(context).setSmsScene("0")
                .setCallback(smsCallback).build();
        sender.send(PHONE);
        await(2);
        assertEquals("sent", last());
        // A made-up code "000000" is rejected first. The next login then reads the real code the
        // server sent to PHONE.
        new LoginManager(context, AppConfig.getInstance(), loginCallback)
                .loginByPhone(PHONE, "000000", null, null, "s", "bool", null);
        await(3);
        assertEquals("error 10000 1351", last());
        new LoginManager(context, AppConfig.getInstance(), loginCallback)
                .loginByPhone(PHONE, code("sms", PHONE), null, null, "s", "bool", null);
        await(4);
        assertEquals("success", last());
        AccountInfo account = login.getData();
        assertEquals(PHONE, login.mobile);
        assertEquals(PHONE, account.account);
        assertNotNull(account.q);

        // The same check after the login now answers bound, showing that the login created the
        // user.
        new PhoneChecker(context, AppConfig.getInstance(), check).checkPhone("+86", "13900001111");
        await(5);
        assertEquals("bound", last());

        UserInfoCallback info = new UserInfoCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                // Logs whether the returned cookie equals the q that was sent, so one line checks
                // both the user id and the token round trip.
                log.add("user " + result.qid + " " + result.qCookie.equals(account.q));
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onError(int type, int code, String message) {
                log.add("error " + type + " " + code);
            }

            @Override
            public void onFail(int type, int code, String message) {
                log.add("fail " + code);
            }
        };
        new LoginRpcTask(context, AppConfig.getInstance(), info).execute(PHONE, account.q, account.t);
        await(6);
        assertEquals("user " + account.qid + " true", last());

        // Sends the real q with "forged" as the second token. Only the three-argument onInvalidQT
        // logs anything; a call to the one-argument overload would leave await to time out.
        new RefreshUser(context, AppConfig.getInstance(), new IRefreshListener() {
            @Override
            public void onRefreshSuccess(LoginResult result) {
                log.add("refreshed");
            }

            @Override
            public void onInvalidQT(String message) {
            }

            @Override
            public void onInvalidQT(int type, int code, String message) {
                log.add("invalid " + code);
            }

            @Override
            public void onRefreshError(int type, int code, String message) {
                log.add("error " + code);
            }
        }).refresh(PHONE, account.q, "forged");
        await(7);
        assertEquals("invalid 1042", last());
    }

    @Test
    public void passwordLoginAsksForACaptchaAfterTwoFailuresAndLocksAfterFive() throws Exception {
        host.accountServer.addUser("traveller", "+8613700002222", "", "right-horse-7");
        LoginManager manager = new LoginManager(context, AppConfig.getInstance(), loginCallback);
        manager.loginByUsername("traveller", "wrong", null, null, "s", "bool", null);
        await(1);
        // The very first wrong password already carries restTimes 4 in the error JSON.
        assertEquals("error 10000 5009 rest 4", last());
        manager.loginByUsername("traveller", "wrong", null, null, "s", "bool", null);
        await(2);
        // After two failures, even the right password without a captcha is answered with
        // onNeedVerifyCode.
        manager.loginByUsername("traveller", "right-horse-7", null, null, "s", "bool", null);
        await(3);
        assertEquals("need captcha", last());

        fetchCaptcha();
        assertNotNull(BitmapFactory.decodeByteArray(captcha.image, 0, captcha.image.length));
        manager.loginByUsername("traveller", "right-horse-7", captcha.sc, "x", "s", "bool", null);
        // await(5) counts the captcha line as 4 and this login's reply as 5.
        await(5);
        assertEquals("wrong captcha", last());
        fetchCaptcha();
        manager.loginByUsername("traveller", "right-horse-7", captcha.sc, captchaText(), "s", "bool", null);
        // Log size 5, plus 1 from fetchCaptcha, plus 1 from this login, gives 7.
        await(7);
        assertEquals("success", last());
        assertEquals("traveller", login.account);

        // Each round fetches a fresh captcha and answers it correctly, so only the password is
        // wrong. log.size() + 1 waits relative to the growing log.
        for (int i = 0; i < 5; i++) {
            fetchCaptcha();
            manager.loginByUsername("traveller", "wrong", captcha.sc, captchaText(), "s", "bool", null);
            await(log.size() + 1);
        }
        manager.loginByUsername("traveller", "right-horse-7", null, null, "s", "bool", null);
        await(log.size() + 1);
        // After these five failures, the right password without a captcha ends in onCheckFailed
        // instead of a success.
        assertEquals("check failed 155000", last());
    }

    @Test
    public void anotherSmsToTheSameNumberNeedsTheTokenOrACaptcha() throws Exception {
        SmsCaptchaSender sender = new SmsCaptchaSender.SmsCaptchaSenderBuilder(context).setSmsScene("0")
                .setCallback(smsCallback).build();
        sender.send(PHONE);
        await(1);
        // A second send with neither token nor captcha reaches onAuthRequired.
        sender.send(PHONE);
        await(2);
        assertEquals("need captcha", last());
        sender.send(PHONE, vt);
        await(3);
        assertEquals("sent", last());
        fetchCaptcha();
        // The wrong answer "x": the captcha line makes 4 and this reply makes 5.
        sender.send(PHONE, captcha.sc, "x");
        await(5);
        assertEquals("wrong captcha", last());
        fetchCaptcha();
        sender.send(PHONE, captcha.sc, captchaText());
        await(7);
        assertEquals("sent", last());

        // A new sender with condition "2" and no scene, sending to "12", must end in error 1660.
        new SmsCaptchaSender.SmsCaptchaSenderBuilder(context).setCondition("2").setCallback(smsCallback).build()
                .send("12");
        await(8);
        assertEquals("error 10000 1660", last());
    }

    @Test
    public void theServerReadsTheEncryptedPasswordOfTheWeakCheck() throws Exception {
        WeakPasswordListener listener = new WeakPasswordListener() {
            @Override
            public void onSuccess() {
                log.add("strong");
            }

            @Override
            public void onError(int type, int code, String message) {
                log.add("error " + type + " " + code);
            }
        };
        // A plain numeric password draws error 1020 while a mixed one succeeds, so the answer
        // depends on the password the request carried.
        new PasswordChecker(context, AppConfig.getInstance(), listener).checkWeakPassword(PHONE, "12345678");
        await(1);
        assertEquals("error 10000 1020", last());
        new PasswordChecker(context, AppConfig.getInstance(), listener).checkWeakPassword(PHONE, "pale-river-42");
        await(2);
        assertEquals("strong", last());
    }

    @Test
    public void aServerThatCannotBeReachedIsATransportError() throws Exception {
        host.accountServer.stop();
        new LoginManager(context, AppConfig.getInstance(), loginCallback)
                .loginByUsername("traveller", "x", null, null, "s", "bool", null);
        await(1);
        // The server is stopped before the request, so the login fails with type 10001. Only the
        // start of the line is matched.
        assertTrue(last(), last().startsWith("error 10001 2010"));
    }
}
