/*
 * Drives the SMS login pages through a Host that turns plugin calls, taps, typing and back presses
 * into actions and records what happens as event strings in host.events. Each test starts from the
 * plugin's init and jumpToLogin, then reads results back from that list: codes the account server
 * sent and messages the plugin passed to Dart. The helpers scan the whole list and keep the last
 * match, so the newest event decides.
 */
package com.qihoo360.accounts.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.q360.app.qihu_app_utils.auth.QuickLoginHelper;
import com.q360.mobile.columbus.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import console.Host;

/**
 * The SMS login pages in their host, as the account plugin's init and jumpToLogin open them from
 * MainActivity, against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddAccountActivityTest {
    private Host host;

    @Before
    public void start() throws Exception {
        // A new app process: the login helper holds no keys and no carrier's number.
        for (Field field : QuickLoginHelper.class.getDeclaredFields()) {
            // Fields are written with a null receiver, so this relies on every declared field of
            // QuickLoginHelper being static and not final; booleans go to false because a
            // primitive cannot take null.
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        host = new Host(null);
        host.call("qihu_app_utils", "init", new HashMap<>(Map.of("src", "src-1", "app_secret", "secret-1")));
        // The sub_title shows as the page's subtitle, which the first test checks, and privacy_url
        // is the address the privacy link must open.
        host.call("qihu_app_utils", "jumpToLogin", new HashMap<>(Map.of("user_url", "https://example.org/user",
                "privacy_url", "https://example.org/privacy", "sub_title", "Welcome")));
    }

    @After
    public void stop() {
        host.close();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** The last value of the account server's event lines starting with prefix ("sms ", "captcha "). */
    private String sent(String prefix) {
        String value = null;
        for (String event : host.events) {
            // Keeps the last word of each matching line, so a later code replaces an earlier one;
            // for example a line "sms +8613812345678 4821" gives 4821. Stays null when nothing
            // matches.
            value = event.startsWith(prefix) ? event.substring(event.lastIndexOf(' ') + 1) : value;
        }
        return value;
    }

    /** What the plugin last told Dart with this method. */
    private String dart(String method) {
        String value = null;
        for (String event : host.events) {
            // Cuts from the first brace, so it returns the JSON payload and suits only messages
            // whose payload is a JSON object.
            value = event.startsWith("-> qihu_app_utils " + method + " ") ? event.substring(event.indexOf('{')) : value;
        }
        return value;
    }

    private void askCode(String phone) {
        host.type("qihoo_accounts_phone_et", phone);
        // On the number page the login button asks the server for an SMS code rather than logging
        // in.
        host.tap("login_btn");
    }

    @Test
    public void smsLoginWithTheCaptchaTheServerAsksFor() throws Exception {
        assertEquals("Welcome", text("qihoo_accounts_full_sub_title"));
        host.tap("protocol_checkbox");
        askCode("13812345678");
        assertEquals("A code was sent to +86138*****678", text("qihoo_accounts_full_sub_title"));
        // Going back from the code page brings up a dialog whose OK returns to the number page;
        // asking a second time then needs an image code first.
        host.back();
        host.tap("qihoo_accounts_dialog_ok");
        host.tap("login_btn");
        host.type("qihoo_accounts_captcha", sent("captcha "));
        host.tap("login_btn");
        // Typing the full code is enough to log in: no tap comes before the result is read.
        host.type("qihoo_accounts_sms_code", sent("sms +8613812345678 "));
        JSONObject user = new JSONObject(dart("onLoginSuccess"));
        // The user sent to Dart carries a qid of the form 1000dd, a 16-hex-digit q and a userName
        // made of u plus the qid.
        assertTrue(user.toString(), user.getString("qid").matches("1000\\d\\d") && user.getString("q").matches("[0-9a-f]{16}")
                && user.getString("userName").equals("u" + user.getString("qid")) && user.has("avatarFlag"));
        // The same session is kept in the default shared preferences under QIHU_ACCOUNT_INFO,
        // matched through its t.
        JSONObject saved = new JSONObject(PreferenceManager.getDefaultSharedPreferences(host.top()).getString("QIHU_ACCOUNT_INFO", ""));
        assertEquals(user.getString("t"), saved.getString("t"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndReportsIt() {
        host.tap("protocol_checkbox");
        askCode("13812345678");
        host.type("qihoo_accounts_sms_code", "000000");
        // The server's message reaches Dart as errorMessage and is also toasted, and the button is
        // back to its idle label.
        assertEquals("{\"errorMessage\":\"Wrong or used code\"}", dart("onLoginError"));
        assertTrue(host.events.contains("toast Wrong or used code"));
        assertEquals("Log in", text("login_btn"));
    }

    @Test
    public void emptyOrMalformedNumbersAreRefusedWithoutARequest() {
        host.tap("protocol_checkbox");
        askCode("");
        askCode("12ab");
        askCode("123");
        List<String> toasts = new ArrayList<>();
        for (String event : host.events) {
            // Collecting sms lines with the toasts makes any code request show up in the list and
            // fail the comparison.
            if (event.startsWith("toast ") || event.startsWith("sms ")) {
                toasts.add(event);
            }
        }
        assertEquals("[toast Enter your phone number, toast Enter a valid phone number, toast Enter a valid phone number]",
                toasts.toString());
        assertTrue(host.top() instanceof FullScreenAddAccountActivity);
    }

    @Test
    public void aNumberIsCheckedByTheRuleOfTheShownCountry() {
        host.tap("protocol_checkbox");
        // Eleven digits starting with 2 do not pass the shown country's rule, so no code is asked
        // for.
        askCode("23812345678");
        assertTrue(host.events.contains("toast Enter a valid phone number"));
        assertEquals(null, sent("sms "));
    }

    @Test
    public void anUntickedProtocolAsksForTheLicenceFirst() {
        askCode("13812345678");
        assertEquals(null, sent("sms "));
        assertTrue(host.screen().contains("content TextView \"Please read and accept the User Agreement and the Privacy Policy\""));
        // Accepting in the licence dialog sends the code request at once and ticks the box, as the
        // last check shows after leaving the code page.
        host.tap("button2");
        assertTrue(sent("sms ") != null);
        host.back();
        host.tap("qihoo_accounts_dialog_ok");
        assertTrue(((CheckBox) host.find("protocol_checkbox")).isChecked());
    }

    @Test
    public void protocolLinksOpenTheWebPage() {
        TextView protocol = (TextView) host.find("protocol_content");
        Spanned content = (Spanned) protocol.getText();
        ClickableSpan[] links = content.getSpans(0, content.length(), ClickableSpan.class);
        Layout layout = protocol.getLayout();
        // The second clickable span is the privacy link; x is its first character's offset plus
        // two pixels and y the middle of its line, both moved into window coordinates.
        int start = content.getSpanStart(links[1]), line = layout.getLineForOffset(start);
        int[] at = new int[2];
        protocol.getLocationInWindow(at);
        float x = at[0] + protocol.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start) + 2;
        float y = at[1] + protocol.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        // Down and up at one point, so the span's click handler fires as for a tap.
        host.touch(x, y, 0, x, y);
        assertEquals("Privacy Policy", text("qihoo_accounts_top_title"));
        assertTrue(host.screen(), host.screen().contains("web_view WebView \"https://example.org/privacy\""));
        host.back();
        assertFalse(host.screen().contains("web_view"));
        assertEquals("手机短信登录", text("qihoo_accounts_full_title"));
    }
}
