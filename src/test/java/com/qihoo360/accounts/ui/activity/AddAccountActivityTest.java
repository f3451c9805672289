package com.qihoo360.accounts.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.q360.mobile.columbus.MainActivity;
import com.qihoo360.accounts.ui.AccountPageLauncher;
import com.qihoo360.accounts.ui.base.BasePageActivity;
import com.qihoo360.accounts.ui.base.PageCallback;
import com.qihoo360.accounts.ui.base.helper.LoginPageArgs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.account.request.model.LoginResult;
import app.account.request.model.ResultData;
import console.Host;

/**
 * The SMS login pages in their host, started from MainActivity as the account plugin starts them,
 * against the account server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddAccountActivityTest {
    private static final List<String> outcomes = new ArrayList<>();
    private Host host;

    /** What the plugin's listener hears, recorded. */
    static class Outcomes implements PageCallback {
        public boolean handleCode(int type, int code, String message) {
            return outcomes.add("error " + code + " " + message) && false;
        }

        public boolean handleResult(BasePageActivity activity, ResultData result) {
            return outcomes.add("login " + ((LoginResult) result).qid + " " + ((LoginResult) result).qCookie) && false;
        }

        public boolean handleErrorCode(int type, int code, String message) {
            return false;
        }

        public boolean handleErrorResult(BasePageActivity activity, ResultData result) {
            return false;
        }
    }

    @Before
    public void start() throws Exception {
        outcomes.clear();
        host = new Host(null);
        Bundle args = new LoginPageArgs().setFullPage(true).setPhoneLoginTitle("SMS login").setOnlyPhoneLogin(true)
                .setAgreementUrls("https://example.org/user", "https://example.org/privacy").build();
        AccountPageLauncher.startSmsPhoneLogin(host.top(), args, new Outcomes());
        host.idle();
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
            value = event.startsWith(prefix) ? event.substring(event.lastIndexOf(' ') + 1) : value;
        }
        return value;
    }

    private void askCode(String phone) {
        host.type("qihoo_accounts_phone_et", phone);
        host.tap("login_btn");
    }

    @Test
    public void smsLoginWithTheCaptchaTheServerAsksFor() {
        assertEquals("SMS login", text("qihoo_accounts_full_title"));
        host.tap("protocol_checkbox");
        askCode("13812345678");
        assertEquals("A code was sent to +86138*****678", text("qihoo_accounts_full_sub_title"));
        host.back();
        host.tap("qihoo_accounts_dialog_ok");
        host.tap("login_btn");
        host.type("qihoo_accounts_captcha", sent("captcha "));
        host.tap("login_btn");
        host.type("qihoo_accounts_sms_code", sent("sms +8613812345678 "));
        assertEquals(1, outcomes.size());
        assertTrue(outcomes.get(0), outcomes.get(0).matches("login 1000\\d\\d [0-9a-f]{16}"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void wrongCodeShowsTheServersErrorAndReportsIt() {
        host.tap("protocol_checkbox");
        askCode("13812345678");
        host.type("qihoo_accounts_sms_code", "000000");
        assertEquals("[error 1351 Wrong or used code]", outcomes.toString());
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
            if (event.startsWith("toast ") || event.startsWith("sms ")) {
                toasts.add(event);
            }
        }
        assertEquals("[toast Enter your phone number, toast Enter a valid phone number, toast Enter a valid phone number]",
                toasts.toString());
        assertTrue(host.top() instanceof FullScreenAddAccountActivity);
    }

    @Test
    public void anUntickedProtocolAsksForTheLicenceFirst() {
        askCode("13812345678");
        assertEquals(null, sent("sms "));
        assertTrue(host.screen().contains("content TextView \"Please read and accept the User Agreement and the Privacy Policy\""));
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
        int start = content.getSpanStart(links[1]), line = layout.getLineForOffset(start);
        int[] at = new int[2];
        protocol.getLocationInWindow(at);
        float x = at[0] + protocol.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start) + 2;
        float y = at[1] + protocol.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        host.touch(x, y, 0, x, y);
        assertEquals("Privacy Policy", text("qihoo_accounts_top_title"));
        assertTrue(host.screen(), host.screen().contains("web_view WebView \"https://example.org/privacy\""));
        host.back();
        assertFalse(host.screen().contains("web_view"));
        assertEquals("SMS login", text("qihoo_accounts_full_title"));
    }
}
