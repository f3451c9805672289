/*
 * Runs each account job from its first page: password and SMS login, registration by phone or
 * e-mail, password recovery and change, e-mail activation, country choice and QR login for a PC.
 * start seeds one user with a phone, an e-mail and the password "right-horse-7". Codes the server
 * sends show up as event lines such as "sms <number> <code>", "email <address> <code>" or "captcha
 * <code>", and sent takes the last word of the latest such line so a test can type it back. line
 * returns the whole latest line, so tests can check logins and registrations, and the events also
 * count how many logins happened.
 */
package com.qihoo360.accounts.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.q360.mobile.columbus.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import console.Host;

/**
 * The account pages other than the SMS login's, each job from its first page in the page host (as
 * the console's page command starts it), against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountPagesTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // A new Host for each test gives every test a fresh account server and screen stack.
        host = new Host(null);
        host.accountServer.addUser("alice", "+8613811112222", "alice@example.org", "right-horse-7");
    }

    @After
    public void stop() {
        host.close();
    }

    /**
     * extra holds key, value pairs, and an odd count throws; a pair with the key
     * qihoo_account_is_full_page overrides the default true.
     */
    private void page(String key, Object... extra) {
        Map<String, Object> args = new HashMap<>();
        args.put("qihoo_account_is_full_page", true);
        for (int i = 0; i < extra.length; i += 2) {
            args.put((String) extra[i], extra[i + 1]);
        }
        host.page(key, args);
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The last word of the last event line starting with prefix (a code the server sent ...). */
    private String sent(String prefix) {
        String value = null;
        for (String event : host.events) {
            // The word after the last space is taken, so for "sms +8613811112222 123456" it is the
            // code; the result is null when no line matches.
            value = event.startsWith(prefix) ? event.substring(event.lastIndexOf(' ') + 1) : value;
        }
        return value;
    }

    /** The last event line starting with prefix. */
    private String line(String prefix) {
        // Starts from "" rather than null, so contains and endsWith on a missing line return false
        // instead of throwing.
        String line = "";
        for (String event : host.events) {
            line = event.startsWith(prefix) ? event : line;
        }
        return line;
    }

    /**
     * Types the account and the password and then submits; the protocol box has to be ticked
     * beforehand.
     */
    private void login(String account, String password) {
        host.type("qihoo_accounts_auto_complete_input", account);
        host.type("qihoo_accounts_password", password);
        host.tap("login_btn");
    }

    @Test
    public void passwordLoginFromTheOtherWaysAsksForTheCaptchaAfterTwoWrongPasswords() {
        page("qihoo_account_sms_phone_login_view");
        host.tap("qihoo_accounts_umc_more_way");
        host.tap("Account login");
        host.tap("protocol_checkbox");
        login("alice", "wrong-horse-1");
        // The first wrong password answers with a toast counting the tries left.
        assertTrue(host.events.contains("toast Wrong password, 4 tries left"));
        host.tap("login_btn");
        // The second wrong password brings up a dialog, and after that the correct password also
        // needs the image captcha code.
        assertEquals("Wrong password again. Forgot your password?", text("qihoo_accounts_dialog_prompt_message"));
        host.tap("qihoo_accounts_dialog_ok");
        login("alice", "right-horse-7");
        host.type("qihoo_accounts_captcha", sent("captcha "));
        host.tap("login_btn");
        // The login event names the account by its username field.
        assertTrue(line("account login").contains(" username=alice "));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void aPasswordLoginWithAShortPasswordSaysItIsTooShort() {
        page("qihoo_account_login_view");
        host.tap("protocol_checkbox");
        login("alice", "horse");
        // "horse" has five characters, one below the minimum of six.
        assertTrue(host.events.contains("toast The password is shorter than 6 characters"));
    }

    @Test
    public void backFromTheCaptchaOverTheSmsLoginDialogClosesTheCaptcha() {
        host.accountServer.addUser("dave", "+8613811113333", "dave@example.org", "calm-sea-51");
        // A code sent before makes the next one to the number ask for the image captcha.
        page("qihoo_account_find_pwd_input");
        host.type("qihoo_accounts_phone_et", "13811113333");
        host.tap("reset_pwd_btn");
        // Opens the SMS page as a dialog, neither full page nor covering, to check that back
        // closes only the captcha on top of it.
        page("qihoo_account_sms_phone_login_view", "qihoo_account_is_full_page", false, "qihoo_account_be_cover", false);
        host.tap("protocol_checkbox");
        host.type("qihoo_accounts_phone_et", "13811113333");
        host.tap("login_btn");
        assertTrue(host.screen().contains("qihoo_accounts_captcha_verify"));
        host.back();
        assertFalse(host.screen().contains("qihoo_accounts_captcha_verify"));
        assertTrue(host.screen().contains("qihoo_accounts_phone_et"));
    }

    @Test
    public void fiveWrongPasswordsLockTheAccount() {
        page("qihoo_account_phone_pwd_login_view");
        host.tap("protocol_checkbox");
        host.type("qihoo_accounts_phone_et", "13811112222");
        host.type("qihoo_accounts_password", "wrong-horse-1");
        // At most 12 rounds: an open dialog is dismissed, a captcha field gets the latest code,
        // and otherwise the same wrong password is submitted again, until the screen mentions
        // "locked".
        for (int tries = 0; tries < 12 && !host.screen().contains("locked"); tries++) {
            if (host.screen().contains("\ndialog ")) {
                host.back();
            } else if (host.screen().contains("qihoo_accounts_captcha EditText")) {
                host.type("qihoo_accounts_captcha", sent("captcha "));
                host.tap("login_btn");
            } else {
                host.tap("login_btn");
            }
        }
        assertEquals("The account is locked after too many wrong passwords", text("qihoo_accounts_dialog_prompt_message"));
    }

    @Test
    public void registerByPhoneEndsLoggedInAndARegisteredNumberLeadsToTheLoginPage() {
        page("qihoo_account_mobile_register_input");
        host.tap("protocol_checkbox");
        host.type("qihoo_accounts_phone_et", "13900001111");
        host.tap("register_btn");
        host.type("qihoo_accounts_sms_code", sent("sms +8613900001111 "));
        // "abc" fails the length check after the code has been entered, and the page stays open
        // for a second try.
        host.type("qihoo_accounts_password", "abc");
        host.tap("register_btn");
        assertTrue(host.events.contains("toast The password is shorter than 6 characters"));
        host.type("qihoo_accounts_password", "bright-lake-42");
        host.tap("register_btn");
        // Registration records the number with its +86 prefix.
        assertTrue(line("account registered").contains(" mobile=+8613900001111 "));
        page("qihoo_account_mobile_register_input");
        host.tap("protocol_checkbox");
        host.type("qihoo_accounts_phone_et", "13900001111");
        host.tap("register_btn");
        // A number that is already registered raises a dialog, and confirming it opens the SMS
        // login page with the number filled in without the prefix.
        host.tap("qihoo_accounts_dialog_ok");
        assertEquals("Log in by SMS", text("qihoo_accounts_full_title"));
        assertEquals("13900001111", text("qihoo_accounts_phone_et"));
    }

    @Test
    public void registerByPhoneWithAChosenCountrySendsTheCodeToItsDiallingCode() {
        page("qihoo_account_mobile_register_input", "support_oversea_type", true);
        host.tap("country_code_layout");
        // "G" jumps the list to that letter's section before the country is picked.
        host.tap("G");
        host.tap("United Kingdom");
        host.tap("protocol_checkbox");
        host.type("qihoo_accounts_phone_et", "7700900123");
        host.tap("register_btn");
        // The country's dialling code replaces the default one: 7700900123 is sent as
        // +447700900123.
        assertTrue(line("sms ").startsWith("sms +447700900123 "));
    }

    @Test
    public void registerByEmailEndsLoggedIn() {
        page("qihoo_account_email_register_input");
        host.tap("protocol_checkbox");
        host.type("qihoo_accounts_auto_complete_input", "bob@example");
        host.tap("register_btn");
        // An address without a dot after the @ is rejected before any mail is sent.
        assertTrue(host.events.contains("toast Enter a valid e-mail address"));
        host.type("qihoo_accounts_auto_complete_input", "bob@example.org");
        host.tap("register_btn");
        host.type("qihoo_accounts_sms_code", sent("email bob@example.org "));
        host.type("qihoo_accounts_password", "quiet-river-7");
        host.tap("register_btn");
        assertTrue(line("account login").endsWith(" email=bob@example.org"));
    }

    @Test
    public void findPasswordByPhoneThenTheNewPasswordLogsIn() {
        page("qihoo_account_find_password_enter_view");
        host.tap("reset_pwd_phone_btn");
        host.type("qihoo_accounts_phone_et", "13900009999");
        host.tap("reset_pwd_btn");
        // This number belongs to no account, and the page answers with the toast asking for a
        // valid phone number.
        assertTrue(host.events.contains("toast Enter a valid phone number"));
        host.type("qihoo_accounts_phone_et", "13811112222");
        host.tap("reset_pwd_btn");
        host.type("qihoo_accounts_sms_code", sent("sms +8613811112222 "));
        host.type("qihoo_accounts_password", "new-lake-88");
        host.tap("reset_pwd_btn");
        // The reset ends with a login of the account that owns the number.
        assertTrue(line("account login").contains(" username=alice "));
        page("qihoo_account_login_view");
        host.tap("protocol_checkbox");
        login("alice", "new-lake-88");
        // Two logins: one from the reset and one with the new password.
        assertEquals(2, host.events.stream().filter(e -> e.startsWith("account login")).count());
    }

    @Test
    public void findPasswordByEmailThenTheNewPasswordLogsIn() {
        page("qihoo_account_find_password_enter_view");
        host.tap("reset_pwd_email_btn");
        host.type("qihoo_accounts_auto_complete_input", "alice@example.org");
        host.tap("reset_pwd_btn");
        host.type("qihoo_accounts_sms_code", "000000");
        host.type("qihoo_accounts_password", "calm-sea-51");
        host.tap("reset_pwd_btn");
        // A wrong code keeps the page, and the password typed before stays for the retry with the
        // right code.
        assertTrue(host.events.contains("toast Wrong or used code"));
        host.type("qihoo_accounts_sms_code", sent("email alice@example.org "));
        host.tap("reset_pwd_btn");
        page("qihoo_account_login_view");
        host.tap("protocol_checkbox");
        login("alice@example.org", "calm-sea-51");
        assertEquals(2, host.events.stream().filter(e -> e.startsWith("account login")).count());
    }

    @Test
    public void anUnactivatedEmailIsActivatedBeforeItLogsIn() throws Exception {
        host.accountServer.addUnactivatedUser("carol@example.org", "calm-sea-51");
        page("qihoo_account_login_view");
        host.tap("protocol_checkbox");
        login("carol@example.org", "calm-sea-51");
        // Confirming the dialog for an unactivated address opens the activation page showing that
        // address.
        host.tap("qihoo_accounts_dialog_ok");
        assertEquals("carol@example.org", text("register_email_addr"));
        // The mail line's last word is a server path; fetching it below activates the address.
        String link = sent("email carol@example.org ");
        host.tap("register_email_submit");
        // Submitting before activation and cancelling the dialog only tells the user the mail was
        // sent already.
        host.tap("qihoo_accounts_dialog_cancel");
        assertTrue(host.events.contains("toast The activation mail was sent already"));
        // Opening the link on the account server's port performs the activation, so the next
        // submit logs in.
        try (InputStream activation = new URL("http://127.0.0.1:" + host.accountServer.port() + link).openStream()) {
            activation.readAllBytes();
        }
        host.tap("register_email_submit");
        host.tap("qihoo_accounts_dialog_ok");
        assertTrue(line("account login").endsWith(" email=carol@example.org"));
    }

    @Test
    public void changingThePasswordByEmailGivesTheNewPassword() {
        page("qihoo_account_login_view");
        host.tap("protocol_checkbox");
        login("alice", "right-horse-7");
        // The page needs q and t, which host.account holds only after the login above.
        page("qihoo_account_modify_password_enter_view", "qihoo_account_q", host.account.q, "qihoo_account_t", host.account.t,
                "qihoo_account_verify_email", "alice@example.org");
        host.tap("reset_pwd_email_btn");
        assertEquals("alice@example.org", text("mask_email"));
        host.tap("qihoo_accounts_send_sms_code");
        host.type("qihoo_accounts_sms_code", sent("email alice@example.org "));
        host.type("qihoo_accounts_password", "12345678");
        host.tap("reset_pwd_btn");
        // "12345678" is a run of consecutive characters and is refused even though it is eight
        // long.
        assertTrue(host.events.contains("toast The password cannot be a run of consecutive characters"));
        host.type("qihoo_accounts_password", "deep-pond-64");
        host.tap("reset_pwd_btn");
        page("qihoo_account_login_view");
        host.tap("protocol_checkbox");
        login("alice", "deep-pond-64");
        // Three logins: the first one, one that comes with the password change and the one with
        // the new password.
        assertEquals(3, host.events.stream().filter(e -> e.startsWith("account login")).count());
    }

    @Test
    public void theChosenCountryFromTheServersListReturnsToThePhonePage() {
        page("qihoo_account_sms_phone_login_view", "support_oversea_type", true);
        host.tap("country_code_layout");
        // The country list comes from the server and is shown before any letter is chosen.
        assertTrue(host.screen().contains("qihoo_accounts_country_name TextView \"United Kingdom\""));
        host.tap("G");
        assertEquals("Country or region", text("qihoo_accounts_top_title"));
        host.tap("United Kingdom");
        // The chosen country's code returns to the phone page with a trailing space.
        assertEquals("+44 ", text("qihoo_accounts_country_code"));
    }

    @Test
    public void aQrLoginOfAnAccountWithoutPhoneBindsOneThroughTheSecurityWaysFirst() throws Exception {
        // An empty phone gives a user without a bound number, which the QR login asks to fix.
        host.accountServer.addUser("erin", "", "erin@example.org", "calm-sea-51");
        page("qihoo_account_login_view");
        host.tap("protocol_checkbox");
        login("erin", "calm-sea-51");
        host.qrscan(null);
        assertEquals("Bind a phone number to log in on a PC", text("qihoo_accounts_remind_txt"));
        host.tap("qihoo_accounts_qrcode_login_btn");
        // Verifies by the login e-mail first; binding the phone comes after that step.
        host.tap("Login e-mail");
        host.tap("qihoo_accounts_send_sms_code");
        host.type("qihoo_accounts_sms_code", sent("email erin@example.org "));
        host.tap("next_btn");
        host.type("qihoo_accounts_phone_et", "13700002222");
        host.tap("qihoo_accounts_send_sms_code");
        host.type("qihoo_accounts_sms_code", sent("sms +8613700002222 "));
        host.tap("bind_btn");
        // After binding, the prompt shows the account name and asks to confirm the PC login.
        assertEquals("erin\nLog in on the PC with this account?", text("qihoo_accounts_remind_txt"));
        host.tap("qihoo_accounts_qrcode_login_btn");
        // The QR URL's code is the text after "data=", five characters past where it starts.
        String code = sent("qrcode https://").substring(sent("qrcode https://").indexOf("data=") + 5);
        // The server logged the PC side in as qid 100002, the second seeded user.
        assertTrue(host.events.contains("qrcode " + code + " logged in 100002"));
        host.qrscan(sent("qrcode https://"));
        // Scanning the same URL again shows it as expired, so a code logs in once.
        assertEquals("The QR code has expired. Scan a new one.", text("qihoo_accounts_remind_txt"));
    }
}
